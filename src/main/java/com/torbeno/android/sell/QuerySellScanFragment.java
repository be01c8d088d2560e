/*
 * Lists the sell scans for the current company, PDA and account, and handles the actions on one
 * selected row. querySellScan restores lastSelectedPosition from the activity's private
 * preferences and orders and sizes five headers from the adapter settings. It then loads the rows
 * and wires list taps, long presses and two buttons; onStop saves the position back and clears the
 * row highlight. A long press offers deletion only when the sell scan has no detail rows, and
 * confirming reloads the list and flags a needed backup to the activity. The collect button opens
 * CollectFragment only for a customer that has orders.
 */
package com.torbeno.android.sell;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeno.android.sell.om.Orders;
import com.torbeno.android.sell.om.SellScan;
import com.torbeno.android.sell.om.SellScanDetail;
import com.torbeno.android.sell.view.QuerySellScanDataAdapter;
import com.torbeno.android.sell.view.QuerySellScanView;
import com.torbeno.core.om.BaseOM;

import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class QuerySellScanFragment extends SellScanMainMenuFragment {
	public static final String POSITION_BUNDLE_KEY = "PositionBundleKey";
	/**
	 * Highlighted row index, -1 for none. It is shared by the tap, long-press and button
	 * listeners, the delete dialog and onStop, and is kept between views through
	 * LAST_SELECTED_POSITION_KEY.
	 */
	protected int lastSelectedPosition = -1;

	public static final String SELLSCAN_BUNDLE_KEY = "SellScanBundleKey";
	public static final String LAST_SELECTED_POSITION_KEY = "QuerySellScanFragment.LastSelectedPositionKey";
	
	public static SellScanMainMenuFragment newInstance(int index) {
		Log.v(TAG, "in QuerySellScanFragment newInstance(" + index + ")");
		QuerySellScanFragment fragment = new QuerySellScanFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return querySellScan(inflater, container, savedInstanceState);
	}

	private View querySellScan(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.main_sellscan, container, false);

		// getPreferences is scoped to the hosting activity, so the position saved in onStop comes
		// back here the next time the view is built. A stored index can exceed the new row count,
		// e.g. 3 with only 2 rows, so each use checks it against getCount.
		SharedPreferences preferences = myActivity.getPreferences(Context.MODE_PRIVATE);
		lastSelectedPosition = preferences.getInt(LAST_SELECTED_POSITION_KEY, -1);
		
		adapter = new QuerySellScanDataAdapter(myActivity,
				DBAdapter);

		TextView tvSellscanHeader1 = (TextView) rootView
				.findViewById(R.id.sellscan_header_textView1);
		tvSellscanHeader1.setOnLongClickListener(this);
		tvSellscanHeader1.setOnClickListener(this);

		TextView tvSellscanHeader2 = (TextView) rootView
				.findViewById(R.id.sellscan_header_textView2);
		tvSellscanHeader2.setOnLongClickListener(this);
		tvSellscanHeader2.setOnClickListener(this);
		
		TextView tvSellscanHeader3 = (TextView) rootView
				.findViewById(R.id.sellscan_header_textView3);
		tvSellscanHeader3.setOnLongClickListener(this);
		tvSellscanHeader3.setOnClickListener(this);
		
		TextView tvSellscanHeader4 = (TextView) rootView
				.findViewById(R.id.sellscan_header_textView4);
		tvSellscanHeader4.setOnLongClickListener(this);
		tvSellscanHeader4.setOnClickListener(this);
		
		TextView tvSellscanHeader5 = (TextView) rootView
				.findViewById(R.id.sellscan_header_textView5);
		tvSellscanHeader5.setOnLongClickListener(this);
		tvSellscanHeader5.setOnClickListener(this);

		// All headers are detached and re-added in the order of the adapter's sequence list; e.g.
		// sequences [2, 0] show header 3 then header 1 and drop the other three, while values
		// outside 0 to 4 add nothing.
		ViewGroup vg = (ViewGroup) tvSellscanHeader1.getParent();
		vg.removeAllViews();
		
		Iterator<Integer> iterator = adapter.getSequences().iterator();
		int sequence;
		while (iterator.hasNext()) {
			sequence = iterator.next();
			switch (sequence) {
			case 0:
				vg.addView(tvSellscanHeader1);
				break;
			case 1:
				vg.addView(tvSellscanHeader2);
				break;
			case 2:
				vg.addView(tvSellscanHeader3);
				break;
			case 3:
				vg.addView(tvSellscanHeader4);
				break;
			case 4:
				vg.addView(tvSellscanHeader5);
				break;
			}
		}
		
		TreeMap<Integer, Integer> columns = adapter.getColumns();
		Iterator<Integer> columnIterator = columns.keySet().iterator();
		int column, width;
		
		while (columnIterator.hasNext()) {
			column = columnIterator.next();
			width = columns.get(column);
			// Zero widths are skipped so those headers keep their layout widths; e.g. columns {1:
			// 0, 3: 200} changes only header 4, setting it to 200 pixels.
			if (width == 0) continue;
			
			switch (column) {
			case 0:
				((LinearLayout.LayoutParams) tvSellscanHeader1.getLayoutParams()).width = width;
				break;
			case 1:
				((LinearLayout.LayoutParams) tvSellscanHeader2.getLayoutParams()).width = width;
				break;
			case 2:
				((LinearLayout.LayoutParams) tvSellscanHeader3.getLayoutParams()).width = width;
				break;
			case 3:
				((LinearLayout.LayoutParams) tvSellscanHeader4.getLayoutParams()).width = width;
				break;
			case 4:
				((LinearLayout.LayoutParams) tvSellscanHeader5.getLayoutParams()).width = width;
				break;
			}
		}
		
		final ListView lv = (ListView) rootView.findViewById(R.id.sellscan_listView1);

		adapter
				.gatherData(
						String.valueOf(myActivity.currentCompany
								.getCompanyID()),
						String.valueOf(myActivity.omCurrentSysProfile
								.getPdaId()),
						myActivity.omCurrentAccount.getAccountNo());
		
		// With no rows, menu item mainmenu_item1 is disabled, and a row tap enables it again; the
		// menu and item may not exist yet, hence the null checks.
		if (adapter.getCount() == 0 && myActivity.menu != null) {
			MenuItem mi = myActivity.menu.findItem(R.id.mainmenu_item1);
			if (mi != null) mi.setEnabled(false);
		}

		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clears the previous row if its index is still in range, marks the tapped row and
				// redraws; the long-press handler reuses this listener to select.
				if (lastSelectedPosition != -1
						&& lastSelectedPosition < adapter.getCount()) {
					QuerySellScanView currentQSSV = (QuerySellScanView) adapter
							.getItem(lastSelectedPosition);
					currentQSSV.setActivated(false);
				}
				lastSelectedPosition = position;
				QuerySellScanView newQSSV = (QuerySellScanView) adapter
						.getItem(lastSelectedPosition);
				newQSSV.setActivated(true);
				adapter.notifyDataSetChanged();
				
				MenuItem mi = myActivity.menu.findItem(R.id.mainmenu_item1);
				if (mi != null) mi.setEnabled(true);
			}
		});
		
		lv.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int index, long id) {
				Log.d(TAG, "list view onLongItemClick index=" + index);
				
				// The pressed view is taken as the row layout, or its parent when it is not a
				// ViewGroup. The tap listener is then called directly with a null parent, which it
				// does not read, so a long press also selects the row.
				ViewGroup itemLayout = null;
				if (view instanceof ViewGroup) {
					itemLayout = (ViewGroup) view;
				} else {
					itemLayout = (ViewGroup) view.getParent();
				}
				
				if (itemLayout != null) {
					lv.getOnItemClickListener().onItemClick(null, itemLayout, index, adapter.getItemId(index));
				}
				
				QuerySellScanView querySellScanView = (QuerySellScanView) adapter.getItem(index);
				SellScan sellScan = new SellScan();
				sellScan.setSerialID(querySellScanView.getSerialID());
				// The sell scan is reloaded by serial ID; a negative rid after the query means no
				// match, and nothing further happens.
				sellScan.queryBySerialID(DBAdapter);
				if (sellScan.getRid() >= 0) {
					SellScanDetail sellScanDetail = new SellScanDetail();
					sellScanDetail.setCompanyID(sellScan.getCompanyID());
					sellScanDetail.setPdaID(sellScan.getPdaID());
					sellScanDetail.setSellscanID(sellScan.getSellscanID());
					List<? extends BaseOM<?>> list = sellScanDetail.queryBySellScan(DBAdapter);
					// Any detail row linked through company, pdaID and sellscanID blocks deletion,
					// and only a message is shown; with none, a confirm dialog names the row by
					// its short name.
					if (list.size() > 0) {
						Log.i(TAG, "SellScan can not be deleted!");
						String message = getResources().getString(R.string.sellscan_dialogMessage1);
						AlertDialog dialog = getAlertDialogForMessage(getResources().getString(R.string.Message34a), message);
						dialog.show();
					} else {
						Log.i(TAG, "SellScan can be deleted!, bring dialog...");
						String title = getResources().getString(R.string.sellscan_dialogMessage2);
						String message = getResources().getString(R.string.sellscan_dialogMessage3) + querySellScanView.getShortName();
						AlertDialog dialog = getAlertDialogForSellScanDelete(title, message, sellScan);
						dialog.show();
					}
				}
				// Returning false reports the long press as not consumed.
				return false;
			}
		});

		Button buttonAddCustomer = (Button) rootView
				.findViewById(R.id.sellscan_button1);
		buttonAddCustomer
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						SellScanMainMenuFragment fragment = AddCustomerFragment.newInstance(R.id.mainmenu_item4);
						Bundle args = fragment.getArguments();
						// The selected row is passed only when its index is in range; otherwise
						// AddCustomerFragment gets arguments without SELLSCAN_BUNDLE_KEY.
						if (lastSelectedPosition != -1
								&& lastSelectedPosition < adapter.getCount()) {
							QuerySellScanView qssv = (QuerySellScanView) adapter.getItem(lastSelectedPosition);
							args.putSerializable(SELLSCAN_BUNDLE_KEY, qssv);
						}
						myActivity.showMainMenuFragment(fragment);
					}
				});

		Button buttonCollect = (Button) rootView
				.findViewById(R.id.sellscan_button2);
		buttonCollect
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Collecting needs a valid selection and at least one order for that row's
						// company and customer; each failed check shows its own message and stops.
						if (lastSelectedPosition == -1 || lastSelectedPosition >= adapter.getCount()) {
							String message = getResources().getString(
									R.string.collect_dialogMessage1);
							AlertDialog dialog = getAlertDialogForMessage(getResources()
									.getString(R.string.Message34a), message);
							dialog.show();
						} else {
							QuerySellScanView qssv = (QuerySellScanView) adapter
									.getItem(lastSelectedPosition);
							
							Orders orders = new Orders();
							orders.setCompanyID(qssv.getCompanyID());
				            orders.setCustID(qssv.getCuspID());

				            List<? extends BaseOM<?>> list = 
				            		orders.getOrdersList(DBAdapter);
				            if (list.size() <= 0) {
				            	String message = getResources().getString(R.string.collect_dialogMessage2);
								AlertDialog dialog = getAlertDialogForMessage(getResources()
										.getString(R.string.Message34a), message);
								dialog.show();
								return;
				            }
				            
				            SellScanMainMenuFragment fragment = CollectFragment.newInstance(R.id.mainmenu_item1);
				            Bundle args = fragment.getArguments();
							args.putSerializable(SELLSCAN_BUNDLE_KEY, qssv);
							// Position -1 makes CollectFragment start with no collection row
							// selected.
							args.putInt(POSITION_BUNDLE_KEY, -1);
							myActivity.showMainMenuFragment(fragment);
						}
					}
				});
		
		// Re-marks the restored selection so the row is highlighted as soon as the list is drawn.
		if (lastSelectedPosition != -1
				&& lastSelectedPosition < adapter.getCount()) {
			QuerySellScanView newQSSV = (QuerySellScanView) adapter.getItem(lastSelectedPosition);
			newQSSV.setActivated(true);
		}
		
		return rootView;
	}
	
	/**
	 * Builds a confirm dialog whose positive button deletes omSS and whose negative button does
	 * nothing.
	 */
	private AlertDialog getAlertDialogForSellScanDelete(String title, String message, final SellScan omSS) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(myActivity);
		dialog.setTitle(title);
		dialog.setMessage(message);
		
		dialog.setPositiveButton(getResources().getString(R.string.Button1), // okey
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						omSS.doDelete(DBAdapter);
						// A non-negative rid after doDelete triggers the refresh. The list is
						// reloaded with the same three keys, the menu item is disabled and the
						// selection is cleared, because the old index may now point at a different
						// row.
						if (omSS.getRid() >= 0) {
							adapter.gatherData(
									String.valueOf(myActivity.currentCompany.getCompanyID()),
									String.valueOf(myActivity.omCurrentSysProfile.getPdaId()), 
									myActivity.omCurrentAccount.getAccountNo());
							
							myActivity.menu.findItem(R.id.mainmenu_item1).setEnabled(false);
							adapter.notifyDataSetChanged();
							
							lastSelectedPosition = -1;
							Log.d(TAG, "SellScan deleted!");
							Toast.makeText(getActivity().getBaseContext(), "SellScan deleted!", Toast.LENGTH_SHORT).show();
							
							// notify must be called while holding myActivity's monitor, or Java
							// throws IllegalMonitorStateException; setting the flag in the same
							// block means a thread waiting on the activity sees it when woken.
							synchronized (myActivity) {
								myActivity.setNeedBackup(true);
								myActivity.notify();
							}
						}
					}
				});


		dialog.setNegativeButton(getResources().getString(R.string.Button2), // cancel
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				});

		return dialog.create();
	}

	@Override
	public void onStop() {
		super.onStop();
		SharedPreferences preferences = myActivity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(LAST_SELECTED_POSITION_KEY, lastSelectedPosition);
		// commit writes the preference synchronously, so the position is stored before onStop
		// returns.
		editor.commit();
		
		// Only the row object's highlight is cleared here; the saved position stays, and
		// querySellScan marks that row again next time.
		if (adapter != null && lastSelectedPosition != -1 && lastSelectedPosition < adapter.getCount()) {
			// change view status to normal
			QuerySellScanView newQSSV = (QuerySellScanView) adapter.getItem(lastSelectedPosition);
			newQSSV.setActivated(false);
		}
	}
}
