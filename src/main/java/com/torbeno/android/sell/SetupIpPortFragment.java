/*
 * Edits the site server address used for both download ("D") and upload ("U"). The form is filled
 * from the "D" record. Saving parses both ports first, then writes the same IP and ports into each
 * existing record through doUpdate and shows the result. The second button leaves for the
 * sell-scan query screen.
 */
package com.torbeno.android.sell;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torbeno.core.om.SiteIPList;

/**
 * 設定site server的IP, http port與queue port (下載"D"與上傳"U"的SiteIPList)
 */
public class SetupIpPortFragment extends SellScanMainMenuFragment {
	private static final String TAG = SetupIpPortFragment.class.getName();
	/**
	 * Order in which records are written on save; a type with no record is skipped.
	 */
	private static final String[] TYPES = { "D", "U" };

	public static SellScanMainMenuFragment newInstance(int index) {
		Log.v(TAG, "in SetupIpPortFragment newInstance(" + index + ")");
		SetupIpPortFragment f = new SetupIpPortFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return setupIpPort(inflater, container, savedInstanceState);
	}

	private View setupIpPort(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.uir003, container, false);
		final EditText et1 = (EditText) v.findViewById(R.id.uir003_editText1);
		final EditText et2 = (EditText) v.findViewById(R.id.uir003_editText2);
		final EditText et3 = (EditText) v.findViewById(R.id.uir003_editText3);
		final TextView tv = (TextView) v.findViewById(R.id.uir003_textView11);
		// 顯示目前下載用的設定
		SiteIPList omSIP = getSiteIP("D");
		// With no "D" record the three fields stay empty.
		if (omSIP != null) {
			et1.setText(omSIP.getIp());
			et2.setText(String.valueOf(omSIP.getWebPort()));
			et3.setText(String.valueOf(omSIP.getQueuePort()));
		}

		Button b1 = (Button) v.findViewById(R.id.uir003_button1);
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v2) {
				int webPort, queuePort;
				// Both ports are parsed, after trimming (" 8080 " gives 8080), before any record
				// is touched, so a bad entry leaves both records unchanged and its exception
				// message, e.g. for an empty field, is shown in tv.
				try {
					webPort = Integer.parseInt(et2.getText().toString().trim());
					queuePort = Integer.parseInt(et3.getText().toString().trim());
				} catch (NumberFormatException e) {
					tv.setText(e.getMessage());
					return;
				}
				// 下載與上傳共用同一台site server
				for (String type : TYPES) {
					SiteIPList sip = getSiteIP(type);
					if (sip == null) continue;
					// The IP text is stored as typed, only trimmed, with no format check.
					sip.setIp(et1.getText().toString().trim());
					sip.setWebPort(webPort);
					sip.setQueuePort(queuePort);
					sip.doUpdate(DBAdapter);
					Log.d(TAG, "SiteIPList " + type + " saved, rid=" + sip.getRid());
				}
				// Shows, e.g., host:8080/9000, even when neither record existed and nothing was
				// saved.
				tv.setText(et1.getText().toString().trim() + ":" + webPort + "/" + queuePort);
			}
		});

		Button b2 = (Button) v.findViewById(R.id.uir003_button2);
		b2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v2) {
				SellScanMainMenuFragment fragment = QuerySellScanFragment
						.newInstance(R.id.mainmenu_item32);
				myActivity.showMainMenuFragment(fragment);
			}
		});
		return v;
	}
}
