/*
 * Shows vendor name, phone numbers and version by copying eight string resources into eight text
 * views of a fixed layout.
 */
package com.torbeno.android.sell;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 顯示開發廠商資訊: 名稱, 電話與版本
 */
public class ShowDevelopInfoFragment extends SellScanMainMenuFragment {
	private static final String TAG = ShowDevelopInfoFragment.class.getName();
	/** 欄位id與字串一一對應 */
	private static final int[] IDS = { R.id.main_show_develop_info_textView11,
			R.id.main_show_develop_info_textView12, R.id.main_show_develop_info_textView21,
			R.id.main_show_develop_info_textView22, R.id.main_show_develop_info_textView32,
			R.id.main_show_develop_info_textView42, R.id.main_show_develop_info_textView51,
			R.id.main_show_develop_info_textView52 };
	/**
	 * Parallel to IDS: TEXTS[i] goes into the view IDS[i]. Both arrays must keep the same length
	 * and order, or text lands in the wrong field or the loop runs past TEXTS.
	 */
	private static final int[] TEXTS = { R.string.likname_label, R.string.likname,
			R.string.liktel_label, R.string.liktel1, R.string.liktel2, R.string.liktel3,
			R.string.version_label, R.string.version };

	public static SellScanMainMenuFragment newInstance(int index) {
		Log.v(TAG, "in ShowDevelopInfoFragment newInstance(" + index + ")");
		ShowDevelopInfoFragment f = new ShowDevelopInfoFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.main_show_develop_info, container, false);
		// setText with an int looks up a string resource, so TEXTS holds resource ids, not literal
		// text.
		for (int i = 0; i < IDS.length; i++) {
			((TextView) v.findViewById(IDS[i])).setText(TEXTS[i]);
		}
		return v;
	}
}
