/*
 * Shows the inherited DEVICEID value in a single text view of its own layout.
 */
package com.torbeno.android.sell;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 顯示平板序號(DEVICEID)
 */
public class ShowTabletSerialNoFragment extends SellScanMainMenuFragment {
	private static final String TAG = ShowTabletSerialNoFragment.class.getName();

	public static SellScanMainMenuFragment newInstance(int index) {
		Log.v(TAG, "in ShowTabletSerialNoFragment newInstance(" + index + ")");
		ShowTabletSerialNoFragment f = new ShowTabletSerialNoFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// DEVICEID is copied once when the view is built; the text view is not refreshed
		// afterward.
		View v = inflater.inflate(R.layout.main_show_tablet_serail_no, container, false);
		((TextView) v.findViewById(R.id.main_show_tablet_serail_no_textView1)).setText(DEVICEID);
		return v;
	}
}
