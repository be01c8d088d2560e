/*
 * Lets the user pick a customer and start a new pending SellScan for them, then returns to the
 * SellScan list with the new entry focused. addCustomer inflates the layout and wires four
 * buttons: search, clear, create and cancel. It fills the inherited adapter for the current
 * company and reorders and sizes the header columns from the adapter's settings.
 * lastSelectedPosition is the shared state. Row taps set it, a reload resets it, and the create
 * button reads it to find the chosen customer.
 */
package com.torbeno.android.sell;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeno.android.sell.om.SellScan;
import com.torbeno.android.sell.view.AddCustomerDataAdapter;
import com.torbeno.android.sell.view.AddCustomerView;
import com.torbeno.android.sell.view.QuerySellScanView;
import com.torbeno.core.om.DailySequence;

import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class AddCustomerFragment extends SellScanMainMenuFragment {
	private static final String TAG = AddCustomerFragment.class.getName();
	/**
	 * Keys for the two DailySequence counters that supply the new SellScan's sellscanID and
	 * viewOrder.
	 */
	public static final String SEQUENCE_SELLSCANID_KEY = "SELLSCANID";
	public static final String SEQUENCE_VIEWORDERID_KEY = "VIEWORDERID";

	/**
	 * SellScan handed in through the arguments; it may be null, and when present its customer is
	 * pre-selected.
	 */
	QuerySellScanView omQSSV;
	ListView lv;
	
	/**
	 * Starts at -1, the value of ListView.INVALID_POSITION, so "nothing picked" and "never picked"
	 * look the same to the create button.
	 */
	protected int lastSelectedPosition = -1;

	/**
	 * Stores only the index under "index"; the caller must also add the QuerySellScanView under
	 * SELLSCAN_BUNDLE_KEY if a customer should be pre-selected.
	 */
	public static SellScanMainMenuFragment newInstance(int index) {
		Log.v(TAG, "in AddCustomerFragment newInstance(" + index + ")");
		AddCustomerFragment f = new AddCustomerFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return addCustomer(inflater, container, savedInstanceState);
	}

	private View addCustomer(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_addcustomer, container, false);
		// getSerializable returns null when the key is absent, which initSetToPreSelected
		// tolerates.
		omQSSV = (QuerySellScanView)getArguments().getSerializable(QuerySellScanFragment.SELLSCAN_BUNDLE_KEY);
		
		final EditText et1 = (EditText) view.findViewById(R.id.addcustomer_editText1);
		final EditText et2 = (EditText) view.findViewById(R.id.addcustomer_editText2);
		
		lv = (ListView) view.findViewById(R.id.addcustomer_listView1);

		Button b1 = (Button) view.findViewById(R.id.addcustomer_button1);
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloading drops the pick, whose index may now point at another customer.
				adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()),
						et1.getText().toString(),
						et2.getText().toString());
				lastSelectedPosition = ListView.INVALID_POSITION;
			    adapter.notifyDataSetChanged();
			}
		}); 
		
		Button b2 = (Button) view.findViewById(R.id.addcustomer_button2);
		b2.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// Clears only the filter fields; the list keeps its current rows until search is
		    	// pressed again.
		    	et1.setText("");
		    	et2.setText("");
		    }
		});
		
		Button b3 = (Button) view.findViewById(R.id.addcustomer_button3);
		b3.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// The three guards share one message: an empty list, no pick, or a pick past the
		    	// end of the current rows.
		    	if(adapter.getCount() == 0) {
		    		getAlertDialogForMessage(
		    			getResources().getString(R.string.Message34a),
		    			getResources().getString(R.string.addcustomer_dialogMessage1)).show();
		    		return;
		    	}
		    	if( lastSelectedPosition == ListView.INVALID_POSITION) {
		    		getAlertDialogForMessage(
		    			getResources().getString(R.string.Message34a),
		    			getResources().getString(R.string.addcustomer_dialogMessage1)).show();
		    		return;
		    	}
		    	
		    	if( lastSelectedPosition >= adapter.getCount() ) {
		    		getAlertDialogForMessage(
			    			getResources().getString(R.string.Message34a),
			    			getResources().getString(R.string.addcustomer_dialogMessage1)).show();
		    		adapter.notifyDataSetChanged();
		    		return;
		    	}
		    	
		    	Log.d(TAG, "companyID,pdaID,userNO:" + 
		    			myActivity.currentCompany.getCompanyID() + "," +
		    			myActivity.omCurrentSysProfile.getPdaId()+ "," + 
		    			myActivity.omCurrentAccount.getAccountNo());
		    	
		    	// omSS holds only company, PDA, user and the N upload flag when the list below is
		    	// fetched, so the duplicate check runs over that result.
		    	SellScan omSS = new SellScan();
		    	omSS.setCompanyID(myActivity.currentCompany.getCompanyID());
		    	omSS.setPdaID(myActivity.omCurrentSysProfile.getPdaId());
		    	omSS.setUserNO(myActivity.omCurrentAccount.getAccountNo());
		    	omSS.setUploadFlag(SellScan.UPLOADFLAG_N);
		    	List<SellScan>lst = omSS.getSellScanList(DBAdapter);
		    	boolean exists = false;
		    	// the selected customer must not already have a pending SellScan
		    	for( SellScan i : lst ) {
		    		if( i.getCuspID() == 
		    				((AddCustomerView)adapter.getItem(lastSelectedPosition)).getCustomerID() ) {
		    			exists = true;
		    			break;
		    		}
		    	}
		    	// Stops if the customer already has an entry in the list fetched above.
		    	if( exists ) {
		    		getAlertDialogForMessage(
			    			getResources().getString(R.string.Message34a),
			    			getResources().getString(R.string.addcustomer_dialogMessage2)).show();
		    		return;
		    	}
		    	
		    	// Each getSequence call draws the next value for its key from the database;
		    	// viewOrder is drawn before sellscanID.
		    	DailySequence dsSellscanID = new DailySequence(SEQUENCE_SELLSCANID_KEY);
		    	DailySequence dsViewOrderID = new DailySequence(SEQUENCE_VIEWORDERID_KEY);
		    	omSS.setViewOrder(dsViewOrderID.getSequence(DBAdapter));
		    	omSS.setSellscanID(dsSellscanID.getSequence(DBAdapter));
		    	omSS.setSellscanDT( new Date() );
				
		    	omSS.setCuspID(
		    			((AddCustomerView)adapter.getItem(lastSelectedPosition)).getCustomerID() );
				
		    	omSS.doInsert(DBAdapter);
				/**
				 *
				 * before back to QuerySellScanFragment,
				 *         reset the Shared Preference of LastSelectedPosition
				 *         and set the newly created SellScan index to focus it.
				 **/
				if( omSS.getRid() >= 0 ) {
					// A non-negative rid is taken as a successful insert; otherwise nothing else
					// happens and the fragment stays open.
					Toast.makeText(myActivity,
		    				"SellScan created!",
		    				Toast.LENGTH_LONG).show();
					// notify needs the activity's monitor held, or Java throws
					// IllegalMonitorStateException; this wakes any thread waiting on the activity
					// after the backup flag is set.
					synchronized(myActivity) {
						myActivity.setNeedBackup(true);
						myActivity.notify();
					}
					Log.d(TAG, "Orders created! ViewOrder:CompanyID:PdaID:SellscanID:UserNO:CuspID->"
							+ omSS.getViewOrder() + ":" + omSS.getCompanyID() + ":" + omSS.getPdaID() + ":"
							+ omSS.getSellscanID() + ":" + omSS.getUserNO() + ":" + omSS.getCuspID());
					
					/**
					 * Set the newly created record index to Preference for the 
					 * 			inital setting of QuerySellScanFragment
					 **/
					omSS.findByKey(DBAdapter);
					// The serial ID is read after findByKey reloads the row, then searched for in
					// the refreshed list.
					long to_focus_serialID = omSS.getSerialID();
					List<SellScan> listSellScan = omSS.getSellScanList(DBAdapter);
					// Stays 0 if the serial is not found. Example: a list of 5 with the new serial
					// at index 3 stores 3.
					int to_focus_index = 0;
					for( int i = 0; i < listSellScan.size(); i++ ) {
						if( to_focus_serialID == listSellScan.get(i).getSerialID() ) {
							to_focus_index = i;
							break;
						}
					}
					// commit writes synchronously, so the index is stored before
					// QuerySellScanFragment is created and shown.
					SharedPreferences prefs = myActivity.getPreferences(Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = prefs.edit();
					edit.putInt(QuerySellScanFragment.LAST_SELECTED_POSITION_KEY, to_focus_index);
					edit.commit();
					Log.d(TAG, "test1");
					SellScanMainMenuFragment f = QuerySellScanFragment.newInstance(
							R.id.mainmenu_item32);
					myActivity.showMainMenuFragment(f);
					synchronized(myActivity) {
						myActivity.setNeedBackup(true);
						myActivity.notify();
					}
				}
			}
		}); 
		
		Button b4 = (Button) view.findViewById(R.id.addcustomer_button4);
		b4.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// Leaves without inserting anything.
		    	SellScanMainMenuFragment f = QuerySellScanFragment.newInstance(
						R.id.mainmenu_item32);
				myActivity.showMainMenuFragment(f);
		    }
		});
		
		// Starts with empty filters, so the first load covers the whole current company.
		adapter = new AddCustomerDataAdapter(myActivity, DBAdapter);
		adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()),
				"",
				"");
		lv.setAdapter(adapter);
		// Must follow gatherData and setAdapter, because it scans the adapter's items and scrolls
		// lv.
		initSetToPreSelected();
		
		TextView tv1 = (TextView)view.findViewById(R.id.addcustomer_header_textView1);
		tv1.setOnClickListener(this);
		tv1.setOnLongClickListener(this);
		
		TextView tv2 = (TextView)view.findViewById(R.id.addcustomer_header_textView2);
		tv2.setOnClickListener(this);
		tv2.setOnLongClickListener(this);
		
		TextView tv3 = (TextView)view.findViewById(R.id.addcustomer_header_textView3);
		tv3.setOnClickListener(this);
		tv3.setOnLongClickListener(this);
		
		TextView tv4 = (TextView)view.findViewById(R.id.addcustomer_header_textView4);
		tv4.setOnClickListener(this);
		tv4.setOnLongClickListener(this);
		
		// re-add the header columns in the configured order
		ViewGroup vg = (ViewGroup) tv1.getParent();
		vg.removeAllViews();
		// Example: sequences 2,0,1,3 re-add tv3, tv1, tv2, tv4. A value outside 0 to 3 adds
		// nothing, and any header it does not name stays detached.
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
			}
		}
		
		TreeMap<Integer,Integer> temp = adapter.getColumns();
		// A width of 0 keeps the layout's width. Example: {0:120, 1:0} sets tv1 to 120 and leaves
		// tv2 as inflated. The cast assumes the header parent is a LinearLayout.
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
			}
		}
		Log.d(TAG, "getHeaderViewsCount=" + lv.getHeaderViewsCount());
		// Captured once here. ListView positions count header views, so the tap position is
		// shifted by it. Example: one header and a tap at position 3 select item 2.
		final int HeaderViewsCount = lv.getHeaderViewsCount();
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	
		    	Log.d(TAG, "onItemClick index=" + position);
		    	
		    	// Deactivates the previous row only while its index is still inside the current
		    	// data.
		    	if( lastSelectedPosition != ListView.INVALID_POSITION ) {
		    		if(lastSelectedPosition < adapter.getCount()) {
		    			((AddCustomerView)adapter.getItem(lastSelectedPosition)).setActivated(false);
		    		}//if
		    	}//if
		    	
		    	lastSelectedPosition = position - HeaderViewsCount;
		    	((AddCustomerView)adapter.getItem(lastSelectedPosition)).setActivated(true);
		    	adapter.notifyDataSetChanged();
		    }
		});
		
		return view;
	}

	/**
	 * Finds the first row whose customer ID equals omQSSV's, marks it activated, records it and
	 * scrolls to it. If there is no match or no omQSSV, lastSelectedPosition keeps its value.
	 */
	private void initSetToPreSelected() {
		if( omQSSV != null ) {
			int toSelect = -1;
			for( int i = 0; i < adapter.getCount(); i++) {
				AddCustomerView av = (AddCustomerView) adapter.getItem(i);
				if( av.getCustomerID() == omQSSV.getCuspID()) {
					av.setActivated(true);
					toSelect = i;
					break;
				}
			}
			if( toSelect != -1 ) {
				lastSelectedPosition = toSelect;
				lv.smoothScrollToPosition(toSelect);
			}
		}
	}
}
