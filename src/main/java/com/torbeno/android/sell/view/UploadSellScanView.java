/*
 * Holds one sell scan waiting for upload: its serial id, customer id and the customer's short
 * name.
 */
package com.torbeno.android.sell.view;

import java.io.Serializable;

/**
 * One sell scan of the upload list; the list shows its customer's short name.
 */
public class UploadSellScanView implements Serializable {
	private static final long serialVersionUID = 7809777984468168751L;
	private long serialID;
	private int cuspID;
	private String shortName;

	public long getSerialID() {
		return serialID;
	}
	public void setSerialID(long serialID) {
		this.serialID = serialID;
	}
	public int getCuspID() {
		return cuspID;
	}
	public void setCuspID(int cuspID) {
		this.cuspID = cuspID;
	}
	public String getShortName() {
		return shortName;
	}
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	/**
	 * Returning shortName makes any list adapter that shows toString display the customer's name.
	 */
	@Override
	public String toString() {
		return shortName;
	}
}
