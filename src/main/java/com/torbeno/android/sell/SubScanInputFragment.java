/*
 * Provides the screen where a user records sale-scan quantities and remarks for one collected item
 * and keeps them as SellScanDetail rows shown in a list. Its input comes from the fragment
 * arguments: a QuerySellScanView, a CollectView and a position. When the CollectView is missing,
 * the screen swaps itself back to the query fragment. An on-screen keypad writes into whichever
 * field last gained focus, and the check button inserts a new row or updates the selected one;
 * barcode scans go through doAddByBarCode, and a long press deletes a row after confirmation.
 * After a successful change the adapter reloads its rows and resetToScanMode clears the inputs and
 * raises the activity's backup flag.
 */
package com.torbeno.android.sell;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbeno.android.sell.om.Orders;
import com.torbeno.android.sell.om.PrdtUnits;
import com.torbeno.android.sell.om.Products;
import com.torbeno.android.sell.om.SellScanDetail;
import com.torbeno.android.sell.view.CollectView;
import com.torbeno.android.sell.view.QuerySellScanView;
import com.torbeno.android.sell.view.SubScanInputDataAdapter;
import com.torbeno.android.sell.view.SubScanInputView;
import com.torbeno.core.om.DailySequence;

import java.util.List;
import java.util.TreeMap;

public class SubScanInputFragment extends SellScanMainMenuFragment implements View.OnFocusChangeListener, View.OnTouchListener, TextWatcher {
	private static final String TAG = SubScanInputFragment.class.getName();
	public static final String SELLSCAN_BUNDLE_KEY = "SellScanBundleKey";
	public static final String POSITION_BUNDLE_KEY = "PositionBundleKey";
	/**
	 * Names the DailySequence counter that supplies a fresh sellscanSEQ for every inserted
	 * SellScanDetail, both from the check button and from barcode scans.
	 */
	public static final String SEQUENCE_SELLSCANSEQ_KEY = "SELLSCANSEQ";
	Button bnNM;
	/**
	 * View id of the EditText the keypad, backspace and clear buttons act on. It starts as et1 and
	 * is changed by onFocusChange, which both et1 and et2 register.
	 */
	protected int currentInputFocus;
	EditText et1, et2;
	ListView lv;
	/**
	 * Read from the arguments and handed back unchanged to CollectFragment when the user leaves
	 * this screen.
	 */
	protected int position;
	/**
	 * -1 means no list row is selected, so the check button inserts a new row; any other value is
	 * the adapter index of the row to update. Item clicks set it, and resetToScanMode puts it back
	 * to -1.
	 */
	protected int lastSelectedLVposition = -1;
	protected View mRoot;
	private InputMethodManager imm;
	/**
	 * Quantity and remark of the most recent save; each save path overwrites both before building
	 * its SellScanDetail.
	 */
	private double quantity;
	private String remark;
	/**
	 * Fed by onTouch from et1 only; its listener just logs double taps and reports them as
	 * handled.
	 */
	GestureDetector gestureDetector;
	CollectView omCV;
	QuerySellScanView omQSSV;

	/**
	 * Shared handler for the digit, dot and bnNM keys; it edits the focused field directly.
	 * Example: text "12" with the cursor at 1 and key "5" gives "152" with the cursor at 2.
	 */
	private View.OnClickListener myListener = new View.OnClickListener() {
		public void onClick(View v) {
			View view = mRoot.findViewById(currentInputFocus);
			if(view instanceof EditText){
				EditText editText = (EditText) view;
				Button b = (Button)v;
				// On the quantity field, bnNM puts its label in front of the whole text and moves
				// the cursor to the end instead of inserting at the cursor.
				if(b.getId()==bnNM.getId() && editText.getId()==et1.getId()){
					editText.setText(b.getText().toString() + editText.getText().toString());
					editText.setSelection(editText.getText().length());
				} else {
					int tlen = editText.getText().length();
					int tpos = editText.getSelectionStart();
					String text1 = editText.getText().toString().substring(0, tpos);
					String text2 = editText.getText().toString().substring(tpos, tlen);
					editText.setText(text1 + b.getText().toString() + text2);
					// Sets the cursor only when the new text is long enough to hold it, so
					// setSelection is never given an index past the end.
					if(editText.getText().length()>=tpos+b.getText().toString().length())
						editText.setSelection(tpos + b.getText().toString().length());
				}
				// Hides the soft keyboard so input comes from the on-screen keypad; imm is set in
				// onActivityCreated, so keypad clicks depend on that having run.
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				editText.requestFocus();
			}
		}
	};
	/**
	 * The caller adds SELLSCAN_BUNDLE_KEY, CollectFragment.COLLECT_BUNDLE_KEY and POSITION_BUNDLE_KEY to these
	 * arguments before showing the fragment.
	 */
	public static SellScanMainMenuFragment newInstance(int index) {
		Log.v(TAG, "in SubScanInputFragment newInstance("+index+")");
		SubScanInputFragment f = new SubScanInputFragment();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		// Only the index is stored here; the caller fetches this same Bundle with getArguments and
		// adds the sale-scan, collect and position entries to it.
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated start!");
		super.onActivityCreated(savedInstanceState);
		// Keeps the input method service used by myListener to hide the soft keyboard after each
		// keypad press.
		imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return querySubScanInput(inflater, container, savedInstanceState);
	}

	private View querySubScanInput(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflates the layout first, because the early return when CollectView is missing still
		// has to give back a root view.
		mRoot = inflater.inflate(R.layout.sub_scaninput, container, false);
		// Because onDoubleTap returns true, a double tap on et1 is consumed by onTouch and only
		// logged.
		gestureDetector = new GestureDetector(myActivity,
				new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				android.util.Log.d(TAG, "onDoubleTap called");
				return true;
			}

		});
		Bundle bundle = this.getArguments();
		// The arguments come from newInstance plus the caller's additions, so getArguments is not
		// null when newInstance built this fragment.
		omQSSV = (QuerySellScanView) bundle.getSerializable(SubScanInputFragment.SELLSCAN_BUNDLE_KEY);
		omCV = (CollectView) bundle.getSerializable(CollectFragment.COLLECT_BUNDLE_KEY);
		this.position = bundle.getInt(SubScanInputFragment.POSITION_BUNDLE_KEY);

		// With no CollectView there is nothing to edit, so the frame is replaced with the query
		// screen and the bare root is returned. No fields or listeners are set up in that case,
		// which leaves et1 null; resetToScanMode checks for this.
		if (this.omCV == null) {
			FragmentManager fragmentManager = this.getFragmentManager();
			fragmentManager.findFragmentById(R.id.main_frameLayout1);
			SellScanMainMenuFragment newFragment = QuerySellScanFragment.newInstance(R.id.mainmenu_item32);
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.replace(R.id.main_frameLayout1, newFragment);
			transaction.commit();

			return mRoot;
		}
		TextView textView1 = (TextView) mRoot.findViewById(R.id.scaninput_textView1);
		// A null or empty remark leaves the last label line blank instead of printing "null".
		if (this.omCV.getRemark() == null || this.omCV.getRemark().equals(""))
			textView1.setText("品名:" + this.omCV.getItemNM() + "\n庫存:"
					+ this.omCV.getStock() + "\n備註:");
		else
			textView1.setText("品名:" + this.omCV.getItemNM() + "\n庫存:"
					+ this.omCV.getStock() + "\n備註:" + this.omCV.getRemark());

		et1 = (EditText) mRoot.findViewById(R.id.scaninput_editText1);
		// The keypad writes to the quantity field until another field takes focus.
		currentInputFocus = et1.getId();
		et1.setOnFocusChangeListener(this);
		et1.setOnTouchListener(this);
		// Registers this fragment as a TextWatcher, but all three watcher methods are empty.
		et1.addTextChangedListener(this);
		et2 = (EditText) mRoot.findViewById(R.id.scaninput_editText2);
		et2.setOnFocusChangeListener(this);

		// 品項型態為2或4時才可輸入備註
		Products omP = new Products();
		omP.setCompanyID(omCV.getCompanyID());
		omP.setItemID(omCV.getItemID());
		// Loads the product by the collected company and item so its type can decide whether the
		// remark field is editable.
		omP.findByKey(this.DBAdapter);
		if (omP.getType().equals("2") || omP.getType().equals("4"))
			et2.setEnabled(true);
		else
			et2.setEnabled(false);

		Button button1 = (Button) mRoot.findViewById(R.id.scaninput_buttonCheck);
		button1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// An empty quantity passes, because the save code then uses 1. Non-numeric text
				// shows dialogMessage2 and zero or negative text shows dialogMessage2a; both stop
				// the save. Example: "0" fails with 2a, "abc" fails with 2.
				boolean checkFlag = false;
				String msg = "";
				if (!SubScanInputFragment.this.et1.getText().toString().equals("")) {
					try {
						if (Double.parseDouble(SubScanInputFragment.this.et1.
								getText().toString()) <= 0) {
							msg = SubScanInputFragment.this.getResources().getString(
									R.string.scaninput_dialogMessage2a);
							checkFlag = true;
						} else {
							checkFlag = false;
						}
					} catch (NumberFormatException e) {
						msg = SubScanInputFragment.this.getResources().getString(
								R.string.scaninput_dialogMessage2);
						checkFlag = true;
					}
				} else {
					checkFlag = false;
				}
				if (checkFlag) {
					Log.d(TAG, "data input error!");
					AlertDialog al = SubScanInputFragment.this.getAlertDialogForMessage(SubScanInputFragment.this.getResources()
							.getString(R.string.Message34a), msg);
					al.show();
					return;
				}

				// No row selected, so a new SellScanDetail is built from the collected item's
				// keys.
				if (SubScanInputFragment.this.lastSelectedLVposition == -1) {
					// new record
					SellScanDetail omSSD = new SellScanDetail();
					omSSD.setCompanyID(SubScanInputFragment.this.myActivity.currentCompany.getCompanyID());
					omSSD.setPdaID(SubScanInputFragment.this.omCV.getPdaID());
					omSSD.setSellscanID(SubScanInputFragment.this.omCV.getSellscanID());
					// A fresh sequence number is drawn from the daily counter for each insert.
					DailySequence omDS = new DailySequence(SEQUENCE_SELLSCANSEQ_KEY);
					omSSD.setSellscanSEQ(omDS.getSequence(SubScanInputFragment.this.DBAdapter));
					omSSD.setOrderID(SubScanInputFragment.this.omCV.getOrderID());
					omSSD.setOrderSEQ(SubScanInputFragment.this.omCV.getOrderSEQ());
					omSSD.setItemID(SubScanInputFragment.this.omCV.getItemID());
					if (!SubScanInputFragment.this.et1.getText().toString().equals("")) {
						SubScanInputFragment.this.quantity = Double.parseDouble(SubScanInputFragment.this.et1.getText().toString());
					} else {
						// An empty quantity field stores one unit.
						SubScanInputFragment.this.quantity = 1;
					}
					omSSD.setQuantity(SubScanInputFragment.this.quantity);
					// Manual entry takes the unit from the product record, unlike barcode entry,
					// which takes the scanned unit.
					Products omP = new Products();
					omP.setCompanyID(SubScanInputFragment.this.myActivity.currentCompany.getCompanyID());
					omP.setItemID(SubScanInputFragment.this.omCV.getItemID());
					omP.findByKey(SubScanInputFragment.this.DBAdapter);
					omSSD.setUnit(omP.getUnit());

					if (!SubScanInputFragment.this.et2.getText().toString().equals("")) {
						SubScanInputFragment.this.remark = SubScanInputFragment.this.et2.getText().toString();
					} else {
						SubScanInputFragment.this.remark = "";
					}
					omSSD.setRemark(SubScanInputFragment.this.remark);

					omSSD.doInsert(SubScanInputFragment.this.DBAdapter);
					// The inputs are cleared before the result is checked, so they are emptied
					// even when the insert does not succeed.
					resetToScanMode();
					// A negative rid marks a failed database call; only success reloads the list,
					// scrolls to the first row and vibrates.
					if (omSSD.getRid() >= 0) {
						SubScanInputFragment.this.adapter.gatherData(String.valueOf(SubScanInputFragment.this.myActivity.currentCompany.getCompanyID()),
								String.valueOf(SubScanInputFragment.this.omCV.getPdaID()),
								String.valueOf(SubScanInputFragment.this.omCV.getSellscanID()),
								String.valueOf(SubScanInputFragment.this.omCV.getOrderID()),
								String.valueOf(SubScanInputFragment.this.omCV.getOrderSEQ()));
						adapter.notifyDataSetChanged();
						SubScanInputFragment.this.lv.smoothScrollToPosition(0);
						SubScanInputFragment.this.myVibrator.vibrate(300);
						Log.i(TAG, "SellScanDetail inserted successfully!");
					} else {
						Log.i(TAG, "SellScanDetail inserted fail!");
					}
				} else {
					// update
					if (SubScanInputFragment.this.adapter.getCount() == 0) {
						SubScanInputFragment.this.getAlertDialogForMessage(getResources().getString(R.string.Message34a), getResources().getString(R.string.scaninput_dialogMessage3)).show();
						return;
					} else if (SubScanInputFragment.this.lastSelectedLVposition >= SubScanInputFragment.this.adapter.getCount()) {
						SubScanInputFragment.this.getAlertDialogForMessage(getResources().getString(R.string.Message34a), getResources().getString(R.string.scaninput_dialogMessage3)).show();
						SubScanInputFragment.this.adapter.notifyDataSetChanged();
						return;
					}
					// Copies every key field from the selected row so doUpdate targets that
					// record; only quantity and remark come from the inputs.
					SubScanInputView tmp = (SubScanInputView) SubScanInputFragment.this.adapter.getItem(SubScanInputFragment.this.lastSelectedLVposition);
					SellScanDetail omSSD = new SellScanDetail();
					omSSD.setSerialID(tmp.getSerialID());
					omSSD.setCompanyID(tmp.getCompanyID());
					omSSD.setPdaID(tmp.getPdaID());
					omSSD.setSellscanID(tmp.getSellscanID());
					omSSD.setSellscanSEQ(tmp.getSellscanSEQ());
					omSSD.setOrderID(tmp.getOrderID());
					omSSD.setOrderSEQ(tmp.getOrderSEQ());
					omSSD.setItemID(tmp.getItemID());
					if (!SubScanInputFragment.this.et1.getText().toString().equals("")) {
						SubScanInputFragment.this.quantity = Double.parseDouble(SubScanInputFragment.this.et1.getText().toString());
					} else {
						SubScanInputFragment.this.quantity = 1;
					}
					omSSD.setQuantity(SubScanInputFragment.this.quantity);
					omSSD.setUnit(tmp.getUnit());

					if (!SubScanInputFragment.this.et2.getText().toString().equals("")) {
						SubScanInputFragment.this.remark = SubScanInputFragment.this.et2.getText().toString();
					} else {
						SubScanInputFragment.this.remark = "";
					}
					omSSD.setRemark(SubScanInputFragment.this.remark);

					omSSD.doUpdate(SubScanInputFragment.this.DBAdapter);

					if (omSSD.getRid() >= 0) {
						SubScanInputFragment.this.adapter.gatherData(String.valueOf(SubScanInputFragment.this.myActivity.currentCompany.getCompanyID()),
								String.valueOf(SubScanInputFragment.this.omCV.getPdaID()),
								String.valueOf(SubScanInputFragment.this.omCV.getSellscanID()),
								String.valueOf(SubScanInputFragment.this.omCV.getOrderID()),
								String.valueOf(SubScanInputFragment.this.omCV.getOrderSEQ()));
						adapter.notifyDataSetChanged();
						// On this path the inputs and selection are reset only after a successful
						// update, so a failed update leaves them in place for another try.
						resetToScanMode();
						SubScanInputFragment.this.myVibrator.vibrate(300);
						Log.i(TAG, "SellScanDetail updated successfully!");
					} else {
						Log.i(TAG, "SellScanDetail updated fail!");
					}
				}
			}
		});
		Button button2 = (Button) mRoot.findViewById(R.id.scaninput_buttonB);
		button2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Backspace deletes the character before the cursor. Example: "152" with the
				// cursor at 2 becomes "12" with the cursor at 1. It does nothing on empty text or
				// with the cursor at the start.
				View view = mRoot.findViewById(currentInputFocus);
				if(view instanceof EditText){
					EditText editText = (EditText) view;
					int tlen = editText.getText().length();
					int tpos = editText.getSelectionStart();
					if(tlen==0||tpos==0)return;
					String text1 = editText.getText().toString().substring(0, tpos-1);
					String text2 = editText.getText().toString().substring(tpos, tlen);
					editText.setText(text1+text2);
					editText.setSelection(text1.length());
					editText.requestFocus();
				}

			}
		});
		Button button3 = (Button) mRoot.findViewById(R.id.scaninput_buttonC);
		button3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Clears only the focused field and keeps focus there.
				View view = mRoot.findViewById(currentInputFocus);
				if(view instanceof EditText){
					EditText editText = (EditText)view;
					editText.setText("");
					editText.requestFocus();
				}
			}
		});
		// The ten digit keys, in order 1 to 9 then 0, all use myListener, as do the dot and bnNM
		// keys below.
		Button[] btnNArray=new Button[10];
		btnNArray[0] = (Button) mRoot.findViewById(R.id.scaninput_buttonN1);
		btnNArray[1] = (Button) mRoot.findViewById(R.id.scaninput_buttonN2);
		btnNArray[2] = (Button) mRoot.findViewById(R.id.scaninput_buttonN3);
		btnNArray[3] = (Button) mRoot.findViewById(R.id.scaninput_buttonN4);
		btnNArray[4] = (Button) mRoot.findViewById(R.id.scaninput_buttonN5);
		btnNArray[5] = (Button) mRoot.findViewById(R.id.scaninput_buttonN6);
		btnNArray[6] = (Button) mRoot.findViewById(R.id.scaninput_buttonN7);
		btnNArray[7] = (Button) mRoot.findViewById(R.id.scaninput_buttonN8);
		btnNArray[8] = (Button) mRoot.findViewById(R.id.scaninput_buttonN9);
		btnNArray[9] = (Button) mRoot.findViewById(R.id.scaninput_buttonN0);
		for(Button b : btnNArray){
			b.setOnClickListener(myListener);
		}
		Button btnNDot = (Button) mRoot.findViewById(R.id.scaninput_buttonNDOT);
		btnNDot.setOnClickListener(myListener);
		bnNM = (Button) mRoot.findViewById(R.id.scaninput_buttonNM);
		bnNM.setOnClickListener(myListener);

		// The adapter is created before the headers are arranged, because the column order and
		// widths below come from it.
		adapter = new SubScanInputDataAdapter(myActivity, this.DBAdapter);

		// adjust column width
		TextView textView_header_1 = (TextView) mRoot
				.findViewById(R.id.scaninput_header_textView1);
		// Header clicks and long clicks go to this fragment's inherited handlers.
		textView_header_1.setOnLongClickListener(this);
		textView_header_1.setOnClickListener(this);

		TextView textView_header_2 = (TextView) mRoot
				.findViewById(R.id.scaninput_header_textView2);
		textView_header_2.setOnLongClickListener(this);
		textView_header_2.setOnClickListener(this);

		TextView textView_header_3 = (TextView) mRoot
				.findViewById(R.id.scaninput_header_textView3);
		textView_header_3.setOnLongClickListener(this);
		textView_header_3.setOnClickListener(this);

		TextView textView_header_4 = (TextView) mRoot
				.findViewById(R.id.scaninput_header_textView4);
		textView_header_4.setOnLongClickListener(this);
		textView_header_4.setOnClickListener(this);

		TextView textView_header_5 = (TextView) mRoot
				.findViewById(R.id.scaninput_header_textView5);
		textView_header_5.setOnLongClickListener(this);
		textView_header_5.setOnClickListener(this);

		TextView textView_header_6 = (TextView) mRoot
				.findViewById(R.id.scaninput_header_textView6);
		textView_header_6.setOnLongClickListener(this);
		textView_header_6.setOnClickListener(this);

		TextView textView_header_7 = (TextView) mRoot
				.findViewById(R.id.scaninput_header_textView7);
		textView_header_7.setOnLongClickListener(this);
		textView_header_7.setOnClickListener(this);

		// Rebuilds the header row in the order the adapter gives: each value 0 to 6 adds headers 1
		// to 7, and any other value adds nothing. Example: sequences starting 2, 0 put header 3
		// first and header 1 second.
		ViewGroup parent = (ViewGroup) textView_header_1.getParent();
		parent.removeAllViews();
		for (int sequence : adapter.getSequences()) {
			switch (sequence) {
				case 0:
					parent.addView(textView_header_1);
					break;
				case 1:
					parent.addView(textView_header_2);
					break;
				case 2:
					parent.addView(textView_header_3);
					break;
				case 3:
					parent.addView(textView_header_4);
					break;
				case 4:
					parent.addView(textView_header_5);
					break;
				case 5:
					parent.addView(textView_header_6);
					break;
				case 6:
					parent.addView(textView_header_7);
					break;
			}

		}

		// Applies stored column widths keyed by column 0 to 6; a width of 0 keeps the layout's own
		// width.
		TreeMap<Integer,Integer> columns = adapter.getColumns();
		for (Integer colId : columns.keySet()) {
			int cid = colId;
			int cwidth = columns.get(cid);
			if (cwidth == 0)
				continue;
			switch (cid) {
				case 0:
					LinearLayout.LayoutParams lparam1 = (LinearLayout.LayoutParams) textView_header_1.getLayoutParams();
					lparam1.width = cwidth;
					break;
				case 1:
					LinearLayout.LayoutParams lparam2 = (LinearLayout.LayoutParams) textView_header_2.getLayoutParams();
					lparam2.width = cwidth;
					break;
				case 2:
					LinearLayout.LayoutParams lparam3 = (LinearLayout.LayoutParams) textView_header_3.getLayoutParams();
					lparam3.width = cwidth;
					break;
				case 3:
					LinearLayout.LayoutParams lparam4 = (LinearLayout.LayoutParams) textView_header_4.getLayoutParams();
					lparam4.width = cwidth;
					break;
				case 4:
					LinearLayout.LayoutParams lparam5 = (LinearLayout.LayoutParams) textView_header_5.getLayoutParams();
					lparam5.width = cwidth;
					break;
				case 5:
					LinearLayout.LayoutParams lparam6 = (LinearLayout.LayoutParams) textView_header_6.getLayoutParams();
					lparam6.width = cwidth;
					break;
				case 6:
					LinearLayout.LayoutParams lparam7 = (LinearLayout.LayoutParams) textView_header_7.getLayoutParams();
					lparam7.width = cwidth;
					break;
			}
		}

		// Loads the rows matching the current company and the collected PDA, sale-scan, order and
		// order sequence; every refresh in this class uses the same five keys.
		adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()),
				String.valueOf(this.omCV.getPdaID()),
				String.valueOf(this.omCV.getSellscanID()),
				String.valueOf(this.omCV.getOrderID()),
				String.valueOf(this.omCV.getOrderSEQ()));

		lv = (ListView) mRoot.findViewById(R.id.scaninput_listView1);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
									int index, long id) {
				Log.d("LikSys", "onItemClick index=" + index);
				// Deactivates the previously selected row if its index is still valid, marks the
				// clicked row, and copies its quantity and remark into the inputs. A quantity of 3
				// shows as "3.0" because it is a double.
				if (SubScanInputFragment.this.lastSelectedLVposition != -1
						&& SubScanInputFragment.this.lastSelectedLVposition < SubScanInputFragment.this.adapter
						.getCount()) {
					SubScanInputView tmp4aclick = (SubScanInputView) SubScanInputFragment.this.adapter
							.getItem(SubScanInputFragment.this.lastSelectedLVposition);
					tmp4aclick.setActivated(false);
				}
				SubScanInputFragment.this.lastSelectedLVposition = index;
				SubScanInputView tmp4click = (SubScanInputView) SubScanInputFragment.this.adapter.getItem(SubScanInputFragment.this.lastSelectedLVposition);
				tmp4click.setActivated(true);
				SubScanInputView tmp = (SubScanInputView) SubScanInputFragment.this.adapter.getItem(index);
				SubScanInputFragment.this.et1.setText(String.valueOf(tmp.getQuantity()));
				if (tmp.getRemark() == null
						|| tmp.getRemark().equals(""))
					SubScanInputFragment.this.et2.setText("");
				else
					SubScanInputFragment.this.et2.setText(tmp.getRemark());
				SubScanInputFragment.this.adapter.notifyDataSetChanged();

			}
		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int index, long id) {
				Log.d(TAG, "list view onLongItemClick index=" + index);
				ViewGroup row = null;
				// Passes the row view on to the item click handler so the long-pressed row is
				// selected before the delete dialog opens.
				if (view instanceof ViewGroup) {
					row = (ViewGroup) view;
				} else {
					row = (ViewGroup) view.getParent();
				}

				if (row != null)
					SubScanInputFragment.this.lv.getOnItemClickListener().onItemClick(null,
							row, index, SubScanInputFragment.this.adapter.getItemId(index));

				SubScanInputView tmp = (SubScanInputView) SubScanInputFragment.this.adapter.getItem(index);
				SellScanDetail omSSD = new SellScanDetail();
				omSSD.setSerialID(tmp.getSerialID());
				// Re-reads the row from the database by serial id; if it is no longer there, rid
				// is negative and no dialog is shown.
				omSSD.queryBySerialID(SubScanInputFragment.this.DBAdapter);
				if (omSSD.getRid() < 0)
					return true;

				String s1 = SubScanInputFragment.this.getResources().getString(
						R.string.scaninput_dialogMessage4);
				String s2 = SubScanInputFragment.this.getResources().getString(
						R.string.scaninput_dialogMessage5);
				AlertDialog ad = SubScanInputFragment.this
						.getAlertDialogForSellScanDetailDelete(s1, s2, omSSD);
				ad.show();
				return true;
			}
		});
		Button b = (Button) mRoot.findViewById(R.id.scaninput_button1);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Orders omO = new Orders();
				omO.setCompanyID(SubScanInputFragment.this.omCV.getCompanyID());
				omO.setOrderID(SubScanInputFragment.this.omCV.getOrderID());
				omO.setOrderSEQ(SubScanInputFragment.this.omCV.getOrderSEQ());
				omO.findByKey(SubScanInputFragment.this.DBAdapter);
				// When the order cannot be exceeded, the scanned rows for the order are totaled in
				// package units before leaving. Example: 2 of a unit with 12 packages plus 5 of a
				// unit with no PrdtUnits record gives 29, which blocks an order quantity of 24.
				if (omO.getCanOver().equals("N")) {
					// 不可超出訂貨量
					SellScanDetail omSSD = new SellScanDetail();
					omSSD.setCompanyID(SubScanInputFragment.this.omCV.getCompanyID());
					omSSD.setPdaID(SubScanInputFragment.this.omCV.getPdaID());
					omSSD.setSellscanID(SubScanInputFragment.this.omCV.getSellscanID());
					omSSD.setOrderID(SubScanInputFragment.this.omCV.getOrderID());
					omSSD.setOrderSEQ(SubScanInputFragment.this.omCV.getOrderSEQ());
					List<SellScanDetail> ltSSD = omSSD.queryByOrder(SubScanInputFragment.this.DBAdapter);
					double tqty = 0;
					for (SellScanDetail o : ltSSD) {
						// 加總掃描單位量
						PrdtUnits omPU = new PrdtUnits();
						omPU.setCompanyID(o.getCompanyID());
						omPU.setItemID(o.getItemID());
						omPU.setUnit(o.getUnit());
						omPU.findByKey(SubScanInputFragment.this.DBAdapter);
						if (omPU.getRid() >= 0) {
							tqty = tqty + o.getQuantity() * omPU.getPackages();
						} else {
							tqty = tqty + o.getQuantity();
						}
					}
					if (tqty > omO.getQty()) {
						String smsg = SubScanInputFragment.this.getResources().getString(
								R.string.scaninput_dialogMessage8);
						AlertDialog ad = SubScanInputFragment.this.getAlertDialogForMessage(
								SubScanInputFragment.this.getResources().getString(
										R.string.Message34a), smsg);
						ad.show();
						return;
					}
				}
				// Returns to the collect screen with the same sale-scan view and position this
				// screen received.
				SellScanMainMenuFragment newFragment = CollectFragment.newInstance(R.id.mainmenu_item1);
				Bundle args = newFragment.getArguments();
				args.putSerializable(SubScanInputFragment.SELLSCAN_BUNDLE_KEY,
                        SubScanInputFragment.this.omQSSV);
				args.putInt(SubScanInputFragment.POSITION_BUNDLE_KEY,
                        SubScanInputFragment.this.position);
				SubScanInputFragment.this.myActivity.showMainMenuFragment(newFragment);
			}
		});
		return mRoot;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The result tells Android whether the gesture detector consumed the event; false lets et1
		// handle the touch normally.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			Log.d(TAG, "input focus=" + v.getId());
			// et1 and et2 register this listener, so the keypad writes to the field in focus.
			currentInputFocus = v.getId();
		} else
			Log.d(TAG, "input leave focus=" + v.getId());
	}

	/**
	 * Returns the screen to its ready-to-scan state: both fields emptied, quantity focused,
	 * selection cleared. It returns early when et1 is null, which happens when the view was built
	 * without a CollectView.
	 */
	public void resetToScanMode() {
		if (this.et1 == null)
			return;

		this.et1.setText("");
		this.et1.setHint("");
		this.et1.setEnabled(true);
		this.et1.requestFocus();
		this.et2.setText("");
		this.et2.setHint("");
		// disable selected ListView row
		if (adapter != null && this.lastSelectedLVposition != -1
				&& this.lastSelectedLVposition < adapter.getCount()) {
			SubScanInputView tmp0 = (SubScanInputView) adapter
					.getItem(this.lastSelectedLVposition);
			tmp0.setActivated(false);
			adapter.notifyDataSetChanged();
		}
		this.lastSelectedLVposition = -1;
		// notify must be called while holding myActivity's monitor, hence the synchronized block;
		// it wakes a thread waiting on the activity after the backup flag is set.
		synchronized (myActivity) {
			myActivity.setNeedBackup(true);
			myActivity.notify();
		}
	}

	/**
	 * Builds a confirm dialog; the positive button deletes the given row and the negative button
	 * closes without changes.
	 */
	private AlertDialog getAlertDialogForSellScanDetailDelete(String title,
															  String message, final SellScanDetail omSSD) {

		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		builder.setTitle(title);
		builder.setMessage(message);

		// 按下button1執行刪除資料
		builder.setPositiveButton(getResources().getString(R.string.Button1),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						omSSD.doDelete(SubScanInputFragment.this.DBAdapter);
						// Only a successful delete resets the inputs, reloads the list and shows a
						// toast; a failure does nothing visible.
						if (omSSD.getRid() >= 0) {
							// all ok!
							SubScanInputFragment.this.resetToScanMode();
							SubScanInputFragment.this.adapter
									.gatherData(
											String.valueOf(SubScanInputFragment.this.myActivity.currentCompany.getCompanyID()),
											String.valueOf(SubScanInputFragment.this.omCV.getPdaID()),
											String.valueOf(SubScanInputFragment.this.omCV.getSellscanID()),
											String.valueOf(SubScanInputFragment.this.omCV.getOrderID()),
											String.valueOf(SubScanInputFragment.this.omCV.getOrderSEQ()));
							adapter.notifyDataSetChanged();
							Log.d(TAG, "SellScanDetail deleted!");
							android.widget.Toast toast = Toast.makeText(getActivity().getBaseContext(),
									"SellScanDetail deleted!", Toast.LENGTH_LONG);
							toast.show();
						}
					}
				});
		// 按下button2放棄刪除資料
		builder.setNegativeButton(getResources().getString(R.string.Button2),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		return builder.create();
	}

	/**
	 * Handles a scanned barcode. The quantity field is checked the same way as for the check
	 * button, then product units matching the trimmed barcode are looked up. Several matches open
	 * a chooser, one match is added directly, and none shows a warning that includes the barcode.
	 */
	protected void doAddByBarCode(String barCode) {
		boolean checkFlag = false;
		String msg = "";
		if (!this.et1.getText().toString().equals("")) {
			try {
				if (Double.parseDouble(this.et1.getText().toString()) <= 0) {
					msg = getResources().getString(
							R.string.scaninput_dialogMessage2a);
					checkFlag = true;
				} else {
					checkFlag = false;
				}
			} catch (NumberFormatException e) {
				msg = getResources().getString(R.string.scaninput_dialogMessage2);
				checkFlag = true;
			}
		} else {
			checkFlag = false;
		}
		if (checkFlag) {
			Log.d(TAG, "data input error!");
			AlertDialog al = getAlertDialogForMessage(getResources()
					.getString(R.string.Message34a), msg);
			al.show();
			return;
		}
		PrdtUnits omPU = new PrdtUnits();
		omPU.setBarCode(barCode.trim());
		List<PrdtUnits> ltPU = omPU.getProductsByBarCode(this.DBAdapter);
		int len = ltPU.size();
		if (len > 1) {
			String s1 = getResources().getString(R.string.Message34);
			AlertDialog ad = getAlertDialogForSelectBarCode(s1, null, ltPU);
			ad.show();
			return;
		} else if (len == 1) {

			doAddScanInputByBarCode(ltPU.get(0));
			return;
		}
		Log.w(TAG, "can not find products, BarCode=" + barCode);
		String s1 = getResources().getString(R.string.Message34a);
		String s2 = barCode
				+ getResources().getString(R.string.scaninput_dialogMessage6);
		getAlertDialogForMessage(s1, s2).show();

	}

	/**
	 * Builds a chooser with one entry per matching unit, labelled item number, item name and unit
	 * separated by colons; the chosen index points to the same PrdtUnits in ltPU.
	 */
	private AlertDialog getAlertDialogForSelectBarCode(String title,
													   String message, final List<PrdtUnits> ltPU) {

		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		builder.setTitle(title);
		if (message != null)
			builder.setMessage(message);

		final String[] barcodes = new String[ltPU.size()];
		for (int i = 0; i < ltPU.size(); i++) {
			PrdtUnits o = ltPU.get(i);
			Products omP = new Products();
			omP.setCompanyID(o.getCompanyID());
			omP.setItemID(o.getItemID());
			// One product lookup runs per matching unit to build its label.
			omP.findByKey(DBAdapter);
			barcodes[i] = omP.getItemNO() + ":" + omP.getItemNM() + ":"
					+ o.getUnit();
		}
		builder.setItems(barcodes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String barcode = barcodes[which];
				Log.d(TAG, barcode + " selected!");
				doAddScanInputByBarCode(ltPU.get(which));
				dialog.dismiss();
			}
		});
		// 按下button2放棄
		builder.setNegativeButton(getResources().getString(R.string.Button2),
				null);
		return builder.create();
	}

	/**
	 * Inserts a new row for a scanned unit after checking that it belongs to the item being
	 * collected; a different item only shows a warning. Unlike the check button, it stores the
	 * scanned unit, always inserts even when a row is selected, and does not vibrate.
	 */
	protected void doAddScanInputByBarCode(PrdtUnits omPU) {
			// is the same products
			if(omPU.getItemID()!=this.omCV.getItemID()){
				// show warn message
				String s1 = getResources().getString(R.string.Message34a);
				String s2 = getResources().getString(R.string.scaninput_dialogMessage7);
				getAlertDialogForMessage(s1, s2).show();
				return;
			}

			// new record
			SellScanDetail omSSD = new SellScanDetail();
			omSSD.setCompanyID(myActivity.currentCompany.getCompanyID());
			omSSD.setPdaID(this.omCV.getPdaID());
			omSSD.setSellscanID(this.omCV.getSellscanID());
			// Each barcode insert draws its own sellscanSEQ from the daily counter.
			DailySequence omDS = new DailySequence(SEQUENCE_SELLSCANSEQ_KEY);
			omSSD.setSellscanSEQ(omDS.getSequence(this.DBAdapter));
			omSSD.setOrderID(this.omCV.getOrderID());
			omSSD.setOrderSEQ(this.omCV.getOrderSEQ());
			omSSD.setItemID(omPU.getItemID());
			if(!this.et1.getText().toString().equals("")){
				this.quantity = Double.parseDouble(this.et1.getText().toString());
			} else {
				this.quantity = 1;
			}
			omSSD.setQuantity(this.quantity);
			omSSD.setUnit(omPU.getUnit());

			if(!this.et2.getText().toString().equals("")){
				this.remark=this.et2.getText().toString();
			} else {
				this.remark="";
			}
			omSSD.setRemark(this.remark);

			omSSD.doInsert(this.DBAdapter);
			// The inputs are reset before the result is checked, so they are cleared even when the
			// insert does not succeed.
			resetToScanMode();
			if(omSSD.getRid()>=0){
				//all ok!
				adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()),
						String.valueOf(this.omCV.getPdaID()),
						String.valueOf(this.omCV.getSellscanID()),
						String.valueOf(this.omCV.getOrderID()),
						String.valueOf(this.omCV.getOrderSEQ()));
				adapter.notifyDataSetChanged();
				this.lv.smoothScrollToPosition(0);
				Log.i(TAG,"SellScanDetail inserted successfully!");
			}
			else{
				Log.i(TAG,"SellScanDetail inserted fail!");
			}


	}
	/**
	 * The TextWatcher callbacks are empty, so typing in et1 triggers nothing beyond the EditText's
	 * own behavior.
	 */
	@Override
	public void afterTextChanged(Editable arg0) {

	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
