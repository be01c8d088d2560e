/*
 * Shows the collection rows for one sell-scan customer and lets the user pick one to continue
 * with. queryCollect reads a QuerySellScanView and a start position from the fragment arguments.
 * It orders and sizes the list header from the adapter's sequence and column settings, then loads
 * rows keyed by company, pdaID, sellscanID and cuspID. lastSelectedPosition holds the selection
 * and is shared by the item listener, the button and the startup restore. The button hands the
 * chosen CollectView, the sell scan and that position to SubScanInputFragment.
 */
package com.torbeno.android.sell;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torbeno.android.sell.view.CollectDataAdapter;
import com.torbeno.android.sell.view.CollectView;
import com.torbeno.android.sell.view.QuerySellScanView;

import java.util.Iterator;
import java.util.TreeMap;

public class CollectFragment extends SellScanMainMenuFragment {

	/**
	 * newInstance stores only the index, so callers must add the SELLSCAN_BUNDLE_KEY and
	 * POSITION_BUNDLE_KEY entries to the arguments before the view is built, because queryCollect
	 * reads both.
	 */
	public static final String COLLECT_BUNDLE_KEY = "CollectBundleKey";
	public static final String POSITION_BUNDLE_KEY = "PositionBundleKey";
	public static final String SELLSCAN_BUNDLE_KEY = "SellScanBundleKey";

	/**
	 * Index of the highlighted row, or -1 when none is chosen; the button will not move on while
	 * it is -1.
	 */
	protected int lastSelectedPosition = -1;

	QuerySellScanView omQSSV;
	/**
	 * Row to preselect when the view is built; Bundle.getInt returns 0 when the key is absent,
	 * which would preselect the first row.
	 */
	protected int position;
	
	private static final String TAG = CollectFragment.class.getName();
	
	public static SellScanMainMenuFragment newInstance(int index) {
		Log.v(TAG, "in CollectFragment newInstance(" + index + ")");
		CollectFragment fragment = new CollectFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

			super.onCreateView(inflater, container, savedInstanceState);

			return queryCollect(inflater, container, savedInstanceState);

	}

	private View queryCollect(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.main_collect, container,
				false);

		Bundle bundle = this.getArguments();
		omQSSV = (QuerySellScanView) bundle
				.getSerializable(SELLSCAN_BUNDLE_KEY);
		position = bundle.getInt(POSITION_BUNDLE_KEY);

		TextView textView = (TextView) rootView
				.findViewById(R.id.collect_textView1);
		textView.setText(omQSSV.getCustomerNO() + " "
				+ omQSSV.getFullName());

		adapter = new CollectDataAdapter(myActivity, DBAdapter);

		TextView tvCollectHeader1 = (TextView) rootView
				.findViewById(R.id.collect_header_textView1);
		tvCollectHeader1.setOnLongClickListener(this);
		tvCollectHeader1.setOnClickListener(this);
		
		// The header is detached and re-added only if the adapter's sequence list contains 0, so a
		// sequence list without 0 leaves the header row empty.
		ViewGroup vg = (ViewGroup) tvCollectHeader1.getParent();
		vg.removeAllViews();
		
		Iterator<Integer> iterator = adapter.getSequences().iterator();
		int sequence;
		while (iterator.hasNext()) {
			sequence = iterator.next();
			switch (sequence) {
			case 0:
				vg.addView(tvCollectHeader1);
				break;
			}
		}
		
		TreeMap<Integer, Integer> columns = adapter.getColumns();
		Iterator<Integer> columnIterator = columns.keySet().iterator();
		int column, width;
		
		while (columnIterator.hasNext()) {
			column = columnIterator.next();
			width = columns.get(column);
			// A zero width is skipped and the header keeps its layout width; e.g. columns {0: 0}
			// changes nothing, while {0: 120} sets the header to 120 pixels.
			if (width == 0) continue;
			
			switch (column) {
			case 0:
				((LinearLayout.LayoutParams) tvCollectHeader1.getLayoutParams()).width = width;
				break;
			}
		}

		adapter.gatherData(
				String.valueOf(myActivity.currentCompany.getCompanyID()),
				String.valueOf(omQSSV.getPdaID()),
				String.valueOf(omQSSV.getSellscanID()),
				String.valueOf(omQSSV.getCuspID()));

		ListView listView = (ListView) rootView
				.findViewById(R.id.collect_listView1);
		listView.setAdapter(adapter);
		listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The old row is cleared only if its index is still below the current row
						// count, which covers a list that has shrunk; the tapped row is then
						// marked and notifyDataSetChanged redraws both.
						if (lastSelectedPosition != -1
								&& lastSelectedPosition < adapter.getCount()) {
							CollectView currentCollectView = (CollectView) adapter
									.getItem(lastSelectedPosition);
							currentCollectView.setActivated(false);
						}
						lastSelectedPosition = position;
						CollectView newSelectedView = (CollectView) adapter
								.getItem(lastSelectedPosition);
						newSelectedView.setActivated(true);
						
						adapter.notifyDataSetChanged();
					}
				});

		Button buttonCollect = (Button) rootView.findViewById(R.id.collect_button1);
		buttonCollect
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (lastSelectedPosition == -1) {
							String message = getResources().getString(
									R.string.collect_dialogMessage3);
							AlertDialog dialog = getAlertDialogForMessage(getResources()
									.getString(R.string.Message34a), message);
							dialog.show();
						} else {
							CollectView cv = (CollectView) adapter
									.getItem(lastSelectedPosition);

							// The three entries go into the arguments bundle of the new fragment,
							// so it receives the row, the sell scan and the selection index
							// together.
							SellScanMainMenuFragment fragment = SubScanInputFragment.newInstance(R.id.mainmenu_item11);
							Bundle args = fragment.getArguments();
							args.putSerializable(COLLECT_BUNDLE_KEY, cv);
							args.putSerializable(SELLSCAN_BUNDLE_KEY, omQSSV);
							args.putInt(POSITION_BUNDLE_KEY, lastSelectedPosition);
							myActivity.showMainMenuFragment(fragment);
							
						}
					}
				});

		// Restores a passed-in selection: -1, or an index at or past the row count, is ignored;
		// otherwise the row is marked and the list scrolls to it.
		if (position != -1 && position < adapter.getCount()) {
			lastSelectedPosition = position;
			CollectView collectView = (CollectView) adapter.getItem(lastSelectedPosition);
			collectView.setActivated(true);
			listView.setSelection(lastSelectedPosition);
		}
		
		return rootView;
	}

}
