package com.torbeno.android.sell.view;

/**
 * One folder of the backup directory list.
 */
public class SetupBackupDirDataView {
	private String name;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
