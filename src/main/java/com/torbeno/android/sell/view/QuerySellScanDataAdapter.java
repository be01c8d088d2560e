/*
 * Lists the sell-scan records of one company, PDA and user that are not yet uploaded. Each row
 * shows the customer number, the short name, the detail count, an editable deliverman spinner and
 * an editable sell date. gatherData must run first: it rebuilds the data list from the database
 * and joins each record with its customer, its sale person and its detail rows. getView lays each
 * row out in the inherited column order and widths, then binds it. Choosing a spinner item writes
 * the deliverman, and picking a date in the dialog writes the sell date; both go through DBAdapter
 * into the stored record and into the row's view object. onTouch moves focus between rows and
 * spinners.
 */
package com.torbeno.android.sell.view;

import android.app.DatePickerDialog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torbeno.android.sell.R;
import com.torbeno.android.sell.SellScanMainMenuActivity;
import com.torbeno.android.sell.om.Customers;
import com.torbeno.android.sell.om.Sales;
import com.torbeno.android.sell.om.SellScan;
import com.torbeno.android.sell.om.SellScanDetail;
import com.torbeno.core.Constant;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.view.BaseDataAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Registers itself as the touch listener of every row and spinner it inflates, so onTouch below
 * sees both kinds of view.
 */
public class QuerySellScanDataAdapter extends BaseDataAdapter<QuerySellScanView> implements View.OnTouchListener{
	
	/**
	 * Five columns: indices 0 to 4 map to tv[0], tv[1], tv[2], sp[0] and tv[3] in the switches of
	 * getView.
	 */
	private static final int COLUMN_SIZE = 5;
	
	public QuerySellScanDataAdapter(SellScanMainMenuActivity parent, LikDBAdapter db) {
		super(parent, db);
		init(COLUMN_SIZE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;
		ViewHolder holder = null;
		
		// ****** 假如 convertView 為 null 時,則必須自行建立 row 物件 ****** //
		if (null == convertView) {
			// New rows only: the holder, its tag and the touch listeners are set up once here and
			// kept when Android passes the row back as convertView.
			row = context.getLayoutInflater().inflate(R.layout.sellscan_row,
					null);

			holder = new ViewHolder();
			holder.tv[0] = (TextView) row.findViewById(R.id.sellscan_row_textView1);
			holder.tv[1] = (TextView) row.findViewById(R.id.sellscan_row_textView2);
			holder.tv[2] = (TextView) row.findViewById(R.id.sellscan_row_textView3);
			holder.sp[0] = (Spinner) row.findViewById(R.id.sellscan_row_textView4);
			holder.tv[3] = (TextView) row.findViewById(R.id.sellscan_row_textView5);

			row.setTag(holder);
			row.setOnTouchListener(this);
			holder.sp[0].setOnTouchListener(this);
		}else{
			row = convertView;
		}
		// ****** 取出 holder ****** //
		holder = (ViewHolder) row.getTag();
		
		// ****** 從 holder 中取出物件,並設置資料,欄位順序不可以調換 ****** //
		ViewGroup tempParent = (ViewGroup)holder.tv[0].getParent();
		// All column views are taken off their shared parent and added back in the order of
		// sequences, so a changed column order also reaches recycled rows; a column index missing
		// from sequences leaves that view out of the row.
		tempParent.removeAllViews();
		
		// 根據視埠順序,循序加入view
		for (int viewOrder:sequences){
			switch (viewOrder){
			case 0:
				tempParent.addView(holder.tv[0]);
				break;
			case 1:
				tempParent.addView(holder.tv[1]);
				break;
			case 2:
				tempParent.addView(holder.tv[2]);
				break;
			case 3:
				tempParent.addView(holder.sp[0]);
				break;
			case 4:
				tempParent.addView(holder.tv[3]);
				break;
			}
		}
		
		// 根據視埠順序,循序設定width
		for (Iterator<Integer> itr = columns.keySet().iterator() ; itr.hasNext() ;) {
			// columns maps a column index to a width. A width of 0 keeps the width the layout
			// already has, and index 3 sets the spinner's width.
			int i = itr.next();
			int width = columns.get(i).intValue();
			if (width==0){
				continue;
			}
			
			switch(i){
			case 0:
				((LinearLayout.LayoutParams) holder.tv[0].getLayoutParams()).width = width;
				break;
			case 1:
				((LinearLayout.LayoutParams) holder.tv[1].getLayoutParams()).width = width;
				break;
			case 2:
				((LinearLayout.LayoutParams) holder.tv[2].getLayoutParams()).width = width;
				break;
			case 3:
				((LinearLayout.LayoutParams)holder.sp[0].getLayoutParams()).width = width;
				break;
			case 4:
				((LinearLayout.LayoutParams) holder.tv[3].getLayoutParams()).width = width;
				break;
			}
		}
		
		// ****** 設置資料 ****** //
		holder.tv[0].setText(data.get(position).getCustomerNO());
		// 設置對應資料
		holder.tv[1].setText(data.get(position).getShortName());
		// 設置對應資料
		holder.tv[2].setText(String.valueOf(data.get(position).getSellscanCount()));
		// Sale persons are queried again for every row on every bind. Slot 0 holds the Message34
		// text, followed by one "saleNO saleName" entry per sale; with two sales the array has
		// three items and the second sale sits at index 2.
		Sales sale = new Sales();
		sale.setCompanyID(data.get(position).getCompanyID());
		List<Sales> saleList = sale.queryByCompanyID(this.DBAdapter);
		// 第一筆為預設項目
		String[] saleArray = new String[saleList.size()+1];
		saleArray[0] = context.getResources().getString(R.string.Message34);
		for (int i=0;i<saleList.size();i++){
			String saleNO=saleList.get(i).getSaleNO();
			String saleNM=saleList.get(i).getSaleName();
			saleArray[i+1]=saleNO+" "+saleNM;
		}

		ArrayAdapter<String> saleAdapter = new ArrayAdapter<String>(this.context,
				R.layout.sellscan_deliverman,saleArray);
		holder.sp[0].setAdapter(saleAdapter);
		// The row's view object is stored as the spinner's tag, so the listener reads the current
		// item from the tag instead of a captured position and stays right when the row is
		// recycled.
		holder.sp[0].setTag(data.get(position));
		holder.sp[0].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				QuerySellScanView omview = (QuerySellScanView)adapterView.getTag();
				
				if (omview!=null){
					SellScan sellscan = new SellScan();
					sellscan.setCompanyID(omview.getCompanyID());
					sellscan.setPdaID(omview.getPdaID());
					sellscan.setSellscanID(omview.getSellscanID());
					sellscan.findByKey(DBAdapter);
					// getRid() >= 0 is the success test for findByKey, queryBySaleNO and doUpdate
					// alike; when the record lookup fails nothing is written and only a warning is
					// logged.
					if (sellscan.getRid()>=0){
						Sales sale = new Sales();
						sale.setCompanyID(sellscan.getCompanyID());
						// The sale number is the text before the first space of the chosen entry,
						// so it relies on the "saleNO saleName" format built above. Choosing the
						// Message34 entry finds no matching sale and takes the else branch.
						sale.setSaleNO(((String)adapterView.getSelectedItem()).split(" ")[0]);
						sale.queryBySaleNO(DBAdapter);
						if (sale.getRid()>=0){
							//存在
							sellscan.setDelivermanID(sale.getSaleID());
							sellscan.doUpdate(DBAdapter);
							if (sellscan.getRid()>=0){
								// The view object is changed only after the update succeeds, so it
								// stays in step with the stored record.
								omview.setDelivermanID(sellscan.getDelivermanID());
								omview.setSale(sale.getSaleNO()+" "+sale.getSaleName());
							}	
						}else{
							// 不存在
							sellscan.setDelivermanID(0);
							// When no sale matches, the deliverman is set to 0 and the view object
							// shows the Message34 text.
							sellscan.doUpdate(DBAdapter);
							if (sellscan.getRid()>=0){
								omview.setDelivermanID(sellscan.getDelivermanID());
								omview.setSale(context.getResources().getString(R.string.Message34));
							}
						}

					}else{
						Log.w(TAG,"SellScan not found!");
					}
				}else{
					Log.w(TAG,"omview is null!");
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				
			}
		});
		
		// 設置對應資料
		int indexNumber=0;
		// Finds the entry equal to the view object's sale string, which gatherData builds as
		// "saleNO saleName". If several entries match, the last one wins; with no match, index 0
		// (the Message34 entry) is selected.
		for (int i=0;i<saleArray.length;i++){
			if (saleArray[i].equals(data.get(position).getSale())){
				indexNumber=i;
			}
		}
		holder.sp[0].setSelection(indexNumber);

		// 設置對應資料
		String invalidMessage = context.getResources().getString(R.string.Message34);
		// A null sell date shows the Message34 text, and the date dialog then opens on today
		// because that text does not parse as a date.
		if (data.get(position).getSellDT()!=null){
			holder.tv[3].setText(Constant.getDateFormat(data.get(position).getSellDT(),dateFormat));	
		}else{
			holder.tv[3].setText(invalidMessage);	
		}

		// The click handler reads rowHolder.position when clicked, not when bound. Position is
		// stored on the holder at the end of every bind, so a recycled row edits its current item.
		final ViewHolder rowHolder = holder;
		holder.tv[3].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Log.d(TAG,"item is clicked! "+((TextView)view).getText()+",index="+rowHolder.position);
				
				String title = context.getResources().getString(R.string.sellscan_headerTextView5);
				String invalidMessage = context.getResources().getString(R.string.Message34);

				DatePickerDialog dateDialog = getDatePickerDialogForInput(title, invalidMessage,view,rowHolder.position);
				dateDialog.setTitle(title);
				dateDialog.setMessage(invalidMessage);
				dateDialog.show();
				
			}
		});
		
		// 行內容背景變色,判斷 item 是否被選中,然後改變對應背景
				if (data.get(position).isActivated()) {
					// The item's activated flag drives the selected look of all five views.
					holder.tv[0].setActivated(true);
					holder.tv[1].setActivated(true);
					holder.tv[2].setActivated(true);
					holder.sp[0].setActivated(true);
					holder.tv[3].setActivated(true);
				} else {
					holder.tv[0].setActivated(false);
					holder.tv[1].setActivated(false);
					holder.tv[2].setActivated(false);
					holder.sp[0].setActivated(false);
					holder.tv[3].setActivated(false);
				}

				holder.position = position;

				return row;
	}
	
	/** 查詢要顯示的資料資料 */
	public void gatherData(String... params) {
		// params[0] and params[1] are parsed as the company and PDA ids, so a non-numeric value
		// throws NumberFormatException; params[2] is the user number. The old list is replaced,
		// not appended to.
		data = new ArrayList<QuerySellScanView>();
		
		SellScan sellScan = new SellScan();
		sellScan.setCompanyID(Integer.parseInt(params[0]));
		sellScan.setPdaID(Integer.parseInt(params[1]));
		sellScan.setUserNO(params[2]);
		// Only records whose upload flag is UPLOADFLAG_N are listed.
		sellScan.setUploadFlag(SellScan.UPLOADFLAG_N);
		List<SellScan> sellScanList = sellScan.getSellScanList(DBAdapter);
		
		for (SellScan os : sellScanList) {
			// 建立要放置資料用的 omview
			QuerySellScanView omview = new QuerySellScanView();
			omview.setSerialID(os.getSerialID());
			omview.setCompanyID(os.getCompanyID());
			omview.setPdaID(os.getPdaID());
			omview.setSellscanID(os.getSellscanID());
			omview.setCuspID(os.getCuspID());
			omview.setDelivermanID(os.getDelivermanID());
			omview.setSellDT(os.getSellDT());
			
			
			/* 查詢CustomerNO */
			Customers customers = new Customers();
			// Each record costs three more queries: its customer, its deliverman and its detail
			// rows.
			customers.setCompanyID(os.getCompanyID());
			customers.setCustomerID(os.getCuspID());
			customers.findByKey(this.DBAdapter);
			omview.setCustomerNO(customers.getCustomerNO());
			omview.setShortName(customers.getShortName());
			omview.setFullName(customers.getFullName());
			
			Sales sale = new Sales();
			sale.setCompanyID(os.getCompanyID());
			sale.setSaleID(os.getDelivermanID());
			sale.findByKey(this.DBAdapter);
			// The sale string uses the same "saleNO saleName" form as the spinner entries, so
			// getView can preselect it.
			omview.setSale(sale.getSaleNO()+" "+sale.getSaleName());
			
			SellScanDetail sellScanDetail = new SellScanDetail();
			sellScanDetail.setCompanyID(os.getCompanyID());
			sellScanDetail.setPdaID(os.getPdaID());
			sellScanDetail.setSellscanID(os.getSellscanID());
			List<SellScanDetail> sellScanDetailList = sellScanDetail.queryBySellScan(this.DBAdapter);
			// Only the number of detail rows is kept; getView shows it in the third column.
			omview.setSellscanCount(sellScanDetailList.size());
			
			// 建立完成,加入集合中
			data.add(omview);
		}

	}
	
	/**
	 * Holds the three text views, the spinner and the date text view of one row, plus the list
	 * index the row was last bound to.
	 */
	private static class ViewHolder {
		public TextView[] tv = new TextView[4];
		public Spinner[] sp = new Spinner[1];
		/** 儲存 ListView 對應的 index */
		public int position;
	}
	
	/***編輯日期**/
	private DatePickerDialog getDatePickerDialogForInput(final String title, 
			String messageText,final View view,final int viewPosition){
		// When a date is chosen, the cell text, the in-memory item and the stored record are all
		// updated; the stored record is reloaded by serial id before its sell date is set.
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener(){

			@Override
			public void onDateSet(DatePicker picker, int year, int monthOfYear,
					int dayOfMonth) {
				TextView dateText = (TextView)view;
				Log.d(TAG,"original date="+dateText.getText());
				
				// Only year, month and day are replaced in a calendar taken from now, so the saved
				// date keeps the current time of day. monthOfYear is zero-based, as Calendar.MONTH
				// expects, so picking March gives 2.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar. YEAR , year);
				calendar.set(Calendar. MONTH , monthOfYear);
				calendar.set(Calendar. DAY_OF_MONTH , dayOfMonth);
				Date sellDate = calendar.getTime();
				Log.d(TAG,"set date="+Constant.getDateFormat(sellDate,dateFormat));
				dateText.setText(Constant.getDateFormat(sellDate,dateFormat));
				
				data.get(viewPosition).setSellDT(sellDate);
				// 需要更新的話
				SellScan ss = new SellScan();
				ss.setSerialID(data.get(viewPosition).getSerialID());
				ss.queryBySerialID(DBAdapter);
				ss.setSellDT(sellDate);
				ss.doUpdate(DBAdapter);
				// notifyDataSetChanged runs only when the update succeeded, but the cell text and
				// the in-memory date were already changed either way.
				if (ss.getRid()>=0){
					Log.d(TAG,"update SellScan success!, serialID="+ss.getSerialID());
					notifyDataSetChanged();
				}
			
				
			}
			
		};
		TextView dateView = (TextView)view;

		// The dialog opens on the date shown in the cell; when the text parses to null, as the
		// Message34 text does, it opens on today.
		Date date = new Date();
		if (null!=dateView.getText()){
			Date sysDate = Constant.getDateFromFormat(dateView.getText().toString(), dateFormat);
			if (sysDate!=null){
				date = sysDate;
			}
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int y = calendar.get(Calendar. YEAR);
		int m = calendar.get(Calendar. MONTH);
		int d = calendar.get(Calendar. DAY_OF_MONTH);
		DatePickerDialog dateDia = new DatePickerDialog(this.context,listener,y,m,d);
		return dateDia;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		Log.d(TAG,"onTouch, class="+view.getClass()+",action.getAction()="+event.getAction());
		
		// On ACTION_DOWN a spinner opens its list at once and becomes focusable, while a touch on
		// the row itself makes that row's spinner unfocusable again. Returning false lets the
		// event go on to the view's own handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if(view instanceof Spinner){
				((Spinner)view).performClick();
				view.setFocusable(true);
				view.setFocusableInTouchMode(true);
				
			}else{
				// Only rows reach this branch, because only rows and spinners get this listener,
				// and each row's tag is its ViewHolder.
				ViewHolder holder = (ViewHolder) view.getTag();
				for (int i=0;i<holder.sp.length;i++){
					holder.sp[i].setFocusable(false);
					holder.sp[i].setFocusableInTouchMode(false);
				}
			}
		}
		return false;
	}



}
