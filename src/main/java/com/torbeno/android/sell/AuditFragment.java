/*
 * Shows audit rows for the SellScan passed in the arguments, one row set for all items or only for
 * differences. A radio group sets displayType and reloads the inherited adapter with the company,
 * PDA, SellScan ID and customer ID. The header is built as in the other fragments: columns are
 * reordered from the adapter's sequences and resized from its column widths. If the first load
 * yields no rows, a separate auditfinish layout is returned instead of the list.
 */
package com.torbeno.android.sell;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torbeno.android.sell.view.AuditDataAdapter;
import com.torbeno.android.sell.view.QuerySellScanView;

import java.util.TreeMap;

public class AuditFragment extends SellScanMainMenuFragment {
	private static final String TAG = AuditFragment.class.getName();
	/**
	 * Passed to the adapter as the last gatherData argument.
	 */
	public static final String DISPLAY_TYPE_ALL = "1";
	public static final String DISPLAY_TYPE_DIFF = "2";
	
	QuerySellScanView omQSSV;
	/**
	 * Starts at DIFF, so the first load shows only differences.
	 */
	String displayType = DISPLAY_TYPE_DIFF;
	
	public static SellScanMainMenuFragment newInstance(int index) {
		Log.v(TAG, "in AuditFragment newInstance(" + index + ")");
		AuditFragment f = new AuditFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return queryAudit(inflater, container, savedInstanceState);
	}

	private View queryAudit(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_audit, container, false);
		// Must be present. Its customer number, name and keys are read directly below.
		omQSSV = (QuerySellScanView)getArguments().getSerializable(QuerySellScanFragment.SELLSCAN_BUNDLE_KEY);
		
		((TextView)view.findViewById(R.id.audit_textView1))
			.setText(omQSSV.getCustomerNO() + " " + omQSSV.getFullName());
		
		RadioGroup rg = (RadioGroup) view.findViewById(R.id.audit_radioGroup1);
		final RadioButton rb1 = (RadioButton) view.findViewById(R.id.audit_radio1);
		final RadioButton rb2 = (RadioButton) view.findViewById(R.id.audit_radio2);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String checkedText;
				// Any other checked ID returns before reloading. displayType changes only when the
				// matching button reports itself checked.
				switch( checkedId ) {
				case R.id.audit_radio1:
					checkedText = rb1.getText().toString();
					if(rb1.isChecked()) {
						displayType = DISPLAY_TYPE_ALL;
					}
					break;
				case R.id.audit_radio2:
					checkedText = rb2.getText().toString();
					if(rb2.isChecked()) {
						displayType = DISPLAY_TYPE_DIFF;
					}
					break;
				default:
					return;
				}//switch
				// Reloads with the same four keys plus the new display type and then redraws the
				// list.
				adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()),
						String.valueOf(omQSSV.getPdaID()),
						String.valueOf(omQSSV.getSellscanID()),
						String.valueOf(omQSSV.getCuspID()),
						displayType);
				
				adapter.notifyDataSetChanged();
				Log.d(TAG, "onCheckedChanged:" + checkedText);
			}//onCheckedChanged
		});//rg.setOnCheckedChangeListener
		
		// Created before the headers, since their order and widths come from the adapter. The
		// radio listener reads it only when a click happens.
		adapter = new AuditDataAdapter(myActivity, DBAdapter);
		
		TextView tv1 = (TextView)view.findViewById(R.id.audit_header_textView1);
		tv1.setOnLongClickListener(this);
		tv1.setOnClickListener(this);
		
		TextView tv2 = (TextView)view.findViewById(R.id.audit_header_textView2);
		tv2.setOnLongClickListener(this);
		tv2.setOnClickListener(this);
		
		TextView tv3 = (TextView)view.findViewById(R.id.audit_header_textView3);
		tv3.setOnLongClickListener(this);
		tv3.setOnClickListener(this);
		
		TextView tv4 = (TextView)view.findViewById(R.id.audit_header_textView4);
		tv4.setOnLongClickListener(this);
		tv4.setOnClickListener(this);
		
		TextView tv5 = (TextView)view.findViewById(R.id.audit_header_textView5);
		tv5.setOnLongClickListener(this);
		tv5.setOnClickListener(this);
		
		TextView tv6 = (TextView)view.findViewById(R.id.audit_header_textView6);
		tv6.setOnLongClickListener(this);
		tv6.setOnClickListener(this);
		
		TextView tv7 = (TextView)view.findViewById(R.id.audit_header_textView7);
		tv7.setOnLongClickListener(this);
		tv7.setOnClickListener(this);
		
		// re-add the header columns in the configured order
		ViewGroup vg = (ViewGroup) tv1.getParent();
		vg.removeAllViews();
		// Example: sequences 6,0,1 re-add tv7, tv1, tv2. Headers not named stay detached, and
		// values outside 0 to 6 are skipped.
		for(int i : adapter.getSequences() ) {
			switch(i) {
			case 0:
				vg.addView(tv1);
				break;
			case 1:
				vg.addView(tv2);
				break;
			case 2:
				vg.addView(tv3);
				break;
			case 3:
				vg.addView(tv4);
				break;
			case 4:
				vg.addView(tv5);
				break;
			case 5:
				vg.addView(tv6);
				break;
			case 6:
				vg.addView(tv7);
				break;
			}
		}
		
		TreeMap<Integer,Integer> temp = adapter.getColumns();
		// Zero widths keep the inflated width. The other widths assume a LinearLayout parent.
		for(int i : temp.keySet() ) {
			int wdth = temp.get(i);
			if( wdth == 0 ) continue;
			switch(i) {
			case 0:
				((LinearLayout.LayoutParams)tv1.getLayoutParams()).width = wdth;
				break;
			case 1:
				((LinearLayout.LayoutParams)tv2.getLayoutParams()).width = wdth;
				break;
			case 2:
				((LinearLayout.LayoutParams)tv3.getLayoutParams()).width = wdth;
				break;
			case 3:
				((LinearLayout.LayoutParams)tv4.getLayoutParams()).width = wdth;
				break;
			case 4:
				((LinearLayout.LayoutParams)tv5.getLayoutParams()).width = wdth;
				break;
			case 5:
				((LinearLayout.LayoutParams)tv6.getLayoutParams()).width = wdth;
				break;
			case 6:
				((LinearLayout.LayoutParams)tv7.getLayoutParams()).width = wdth;
				break;
			}
		}


		adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()),
				String.valueOf(omQSSV.getPdaID()),
				String.valueOf(omQSSV.getSellscanID()),
				String.valueOf(omQSSV.getCuspID()),
				displayType);

		ListView lv = (ListView) view.findViewById(R.id.audit_listView1);
		lv.setAdapter(adapter);
		
		// An empty result for the initial DIFF load, meaning no differences, replaces the whole
		// screen with auditfinish. The inflated view and its listeners are then dropped.
		if( adapter.getCount() == 0) {
			return inflater.inflate(R.layout.auditfinish, container, false);
		}else {
			return view;
		}//if
	}
}
