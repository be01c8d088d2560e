/*
 * Lets the user walk the file system and pick a backup directory, which is saved in the activity's
 * preferences under BackupDirKey. onCreateView starts from the saved path, or from the activity's
 * default when none is saved, and calls browse to fill the list. A click on row 0 saves
 * currentDir. A click on row 1 moves to the parent, and any later row moves into the named
 * subdirectory. Every move rebuilds the list through browse.
 */
package com.torbeno.android.sell;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbeno.android.sell.view.SetupBackupDirDataAdapter;
import com.torbeno.android.sell.view.SetupBackupDirDataView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 選擇備份目錄: 第一列選用目前目錄, 第二列回上一層, 其餘為子目錄
 */
public class SetupBackupDirFragment extends SellScanMainMenuFragment {
	private static final String TAG = SetupBackupDirFragment.class.getName();
	/** 備份目錄的preference key, 與SellScanMainMenuActivity讀取的相同 */
	public static final String BackupDirKey = "SetupBackupDirFragment.BackupDirKey";

	/**
	 * Set in onCreateView and changed by each move in the click handler; browse lists whatever it
	 * points to.
	 */
	File currentDir;
	ListView lv;
	TextView tvDir, tvMessage;

	public static SellScanMainMenuFragment newInstance(int index) {
		Log.v(TAG, "in SetupBackupDirFragment newInstance(" + index + ")");
		SetupBackupDirFragment f = new SetupBackupDirFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.main_setup_backupdir, container, false);
		tvDir = (TextView) v.findViewById(R.id.main_setup_backupdir_textView1);
		tvMessage = (TextView) v.findViewById(R.id.main_setup_backupdir_textView2);
		lv = (ListView) v.findViewById(R.id.main_setup_backupdir_listView1);

		// getPreferences keeps one file per activity class, so the saved path is shared only with
		// code that reads this same activity's preferences.
		final SharedPreferences pref = myActivity.getPreferences(Activity.MODE_PRIVATE);
		currentDir = new File(pref.getString(BackupDirKey, myActivity.getBackupDir()));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					// 選用目前目錄
					if (currentDir.isDirectory() && currentDir.canWrite()) {
						SharedPreferences.Editor editor = pref.edit();
						editor.putString(BackupDirKey, currentDir.getAbsolutePath());
						// commit writes synchronously, so the new path is stored before the
						// success message shows.
						editor.commit();
						tvMessage.setText(getResources().getString(R.string.backupdir_Message1));
					} else {
						// A path that is missing, is a plain file or is read-only is not saved,
						// and the previous value stays.
						tvMessage.setText(getResources().getString(R.string.backupdir_Message2));
					}
					return;
				}
				// Row 1 goes up; at the root getParentFile gives null, so the check below leaves
				// currentDir unchanged. Rows from 2 on hold subdirectory names, e.g. row 2 named
				// backup under /sdcard gives /sdcard/backup.
				File next = position == 1 ? currentDir.getParentFile()
						: new File(currentDir, ((SetupBackupDirDataView) adapter.getItem(position)).getName());
				if (next != null) {
					currentDir = next;
					tvMessage.setText("");
					browse();
				}
			}
		});
		browse();
		return v;
	}

	/** 列出目前目錄的子目錄 */
	private void browse() {
		List<SetupBackupDirDataView> list = new ArrayList<SetupBackupDirDataView>();
		list.add(row(getResources().getString(R.string.backupdir_current_dir)));
		list.add(row(getResources().getString(R.string.backupdir_up_one_level)));
		// listFiles gives null when the directory can't be read, and then only the two fixed rows
		// are shown.
		File[] dirs = currentDir.listFiles();
		if (dirs != null) {
			// File sorts by path name, so folders appear in lexical order, with upper case before
			// lower case on Unix paths.
			Arrays.sort(dirs);
			for (File dir : dirs) {
				if (dir.isDirectory()) list.add(row(dir.getName()));
			}
		}
		// A new adapter is built on every move, and the click handler reads names back from it by
		// position, so list order and row positions must stay in step.
		adapter = new SetupBackupDirDataAdapter(myActivity, list);
		lv.setAdapter(adapter);
		tvDir.setText(getResources().getString(R.string.backupdir_TextView1) + currentDir.getAbsolutePath());
	}

	private SetupBackupDirDataView row(String name) {
		SetupBackupDirDataView view = new SetupBackupDirDataView();
		view.setName(name);
		return view;
	}
}
