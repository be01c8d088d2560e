/*
 * Shows the companies available to the current account in a spinner. Selecting one makes it
 * current: it sets the activity's company, points the shared DB adapter at it, creates each
 * up/down table and its indexes for that company, and shows the name in the activity's global text
 * view. A button moves on to QuerySellScanFragment. The spinner starts on the current company and
 * is locked when the system profile's version info is "1".
 */
package com.torbeno.android.sell;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeno.core.om.BaseOM;
import com.torbeno.core.view.BaseDataAdapter;
import com.torbeno.core.view.CompanyNameDataAdapter;
import com.torbeno.core.view.CompanyNameView;

public class SetCompanyFragment extends SellScanMainMenuFragment {
	/**
	 * The index is kept in the arguments bundle so it survives re-creation of the fragment.
	 */
	public static SellScanMainMenuFragment newInstance(int index) {
		Log.v(TAG, "in SetCompanyFragment newInstance(" + index + ")");
		SetCompanyFragment f = new SetCompanyFragment();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return setCompany(inflater, container, savedInstanceState);
	}

	private View setCompany(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.main_set_company, container,
				false);
		// 公司資料
		final BaseDataAdapter adapter = new CompanyNameDataAdapter(myActivity,
				DBAdapter);
		// Loads the company list for the logged-in account number before the spinner is bound to
		// it.
		adapter.gatherData(myActivity.omCurrentAccount.getAccountNo());
		Log.d(TAG, "company size=" + adapter.getCount());
		// 建立Spinner物件
		Spinner mySpinner1 = (Spinner) v.findViewById(R.id.set_company_spinner1);
		// 預先配置好的Adapter
		mySpinner1.setAdapter(adapter);
		// 選取目前公司, so the spinner's first selection keeps it
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((CompanyNameView) adapter.getItem(i)).getCompanyID() == myActivity.currentCompany.getCompanyID())
				mySpinner1.setSelection(i);
		}
		// equals is called on the version info, so the profile must supply a non-null value.
		if (myActivity.omCurrentSysProfile.getVersionInfo().equals("1")) {
			mySpinner1.setEnabled(false);
		} else {
			mySpinner1.setEnabled(true);
		}

		// Android also calls onItemSelected when the spinner first lays out its selection, so this
		// setup runs for the preselected company without any user action.
		mySpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int index, long id) {
				// 傳回選擇項目的索引
				Log.d("LikSys", "onItemClick index=" + index);
				if (adapter != null) {
					CompanyNameView company = (CompanyNameView) adapter
							.getItem(index);
					Toast.makeText(myActivity,
							"You have selected item : " + company.getCompanyNM(),
							Toast.LENGTH_SHORT).show();
					// 改變目前公司變數
					myActivity.currentCompany = company;
					// 更改DBAdapter
					DBAdapter.setCompanyID(company.getCompanyID());
					// 產生或更新 UpDownTables
					SQLiteDatabase db = DBAdapter.getdb();
					// Each table object gets the company ID before its create and index statements
					// are built. A null create statement is skipped. An SQLException is logged and
					// the loop goes on to the next table, dropping that table's remaining index
					// statements.
					for (int i = 0; i < DBAdapter
							.getUpDownTables().length; i++) {
						BaseOM down = DBAdapter
								.getUpDownTables()[i];
						down.setTableCompanyID(company.getCompanyID());
						try {
							String cmd = down.getCreateCMD();
							if (null != cmd) {
								db.execSQL(cmd);
							}
							String[] cmdIndex = down.getCreateIndexCMD();
							for (int j = 0; j < cmdIndex.length; j++) {
								String cmdStr = cmdIndex[j];
								DBAdapter.getdb().execSQL(cmdStr);
							}
						} catch (SQLException e) {
							Log.w(TAG, "exception while creating table..."
									+ down.getTableName());
							e.printStackTrace();
						}
					}
					// Closes the database once all tables have been handled.
					DBAdapter.closedb();
					TextView view2 = (TextView) myActivity
							.findViewById(R.id.global_textView1);
					view2.setText(company.getCompanyNM());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Opens the scan query screen with the mainmenu_item32 index.
		Button btn = (Button) v.findViewById(R.id.set_company_button1);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v2) {
				// 查詢掃描資料
				SellScanMainMenuFragment fragment = QuerySellScanFragment
						.newInstance(R.id.mainmenu_item32);
				myActivity.showMainMenuFragment(fragment);
			}

		});
		return v;
	}
}
