/*
 * Lists the sell-scan detail lines booked against one order line. Each row shows the order number,
 * the view order, the item number and name, the formatted quantity, the unit and the remark.
 * gatherData must run first: it queries the detail rows by order and joins each one with its order
 * and its product. getView then reorders and sizes the seven text views from the inherited column
 * order and widths and binds them.
 */
package com.torbeno.android.sell.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbeno.android.sell.R;
import com.torbeno.android.sell.SellScanMainMenuActivity;
import com.torbeno.android.sell.om.Orders;
import com.torbeno.android.sell.om.Products;
import com.torbeno.android.sell.om.SellScanDetail;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.view.BaseDataAdapter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SubScanInputDataAdapter extends BaseDataAdapter<SubScanInputView> {
	
	private static final int COLUMN_SIZE = 7;
	/**
	 * Quantities are formatted with exactly the company's bsqtyDecimal fraction digits, which the
	 * constructor sets; with 2, a quantity of 3 shows two decimals, as in 3.00.
	 */
	NumberFormat nf = NumberFormat.getInstance();
	/**
	 * 建構子
	 */
	public SubScanInputDataAdapter(SellScanMainMenuActivity parent, LikDBAdapter db){
		super(parent, db);
	    init(COLUMN_SIZE);
		// currentCompany must already be set on the activity, because it is read here.
		nf.setMinimumFractionDigits(parent.currentCompany.getBsqtyDecimal());
		nf.setMaximumFractionDigits(parent.currentCompany.getBsqtyDecimal());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;
		ViewHolder holder = null;
		
		// ****** 假如 convertView 為 null 時,則必須自行建立 row 物件 ****** //
		if (null == convertView) {
			row = context.getLayoutInflater().inflate(R.layout.sub_scaninput_row,null);

			holder = new ViewHolder();
			holder.tv[0] = (TextView) row.findViewById(R.id.scaninput_row_textView1);
			holder.tv[1] = (TextView) row.findViewById(R.id.scaninput_row_textView2);
			holder.tv[2] = (TextView) row.findViewById(R.id.scaninput_row_textView3);
			holder.tv[3] = (TextView) row.findViewById(R.id.scaninput_row_textView4);
			holder.tv[4] = (TextView) row.findViewById(R.id.scaninput_row_textView5);
			holder.tv[5] = (TextView) row.findViewById(R.id.scaninput_row_textView6);
			holder.tv[6] = (TextView) row.findViewById(R.id.scaninput_row_textView7);
			
			row.setTag(holder);
		}else{
			row = convertView;
		}
		// ****** 取出 holder ****** //
		holder = (ViewHolder) row.getTag();
		
		// ****** 從 holder 中取出物件,並設置資料,欄位順序不可以調換 ****** //
		ViewGroup tempParent = (ViewGroup)holder.tv[0].getParent();
		// Views are added back in the order given by sequences, whose entries index tv directly
		// and so must lie between 0 and 6.
		tempParent.removeAllViews();
		
		// 根據視埠順序,循序加入view
		for (int viewOrder:sequences){
			tempParent.addView(holder.tv[viewOrder]);
		}
		
		// 根據視埠順序,循序設定width
		for (Iterator<Integer> itr = columns.keySet().iterator() ; itr.hasNext() ;) {
			// Each entry of columns is a column index and its width; a width of 0 keeps the width
			// from the layout.
			int i = itr.next();
			int width = columns.get(i).intValue();
			
			if (width==0){
				continue;
			}
			((LinearLayout.LayoutParams) holder.tv[i].getLayoutParams()).width = width;
			
		}
		
		// 設置對應資料
		holder.tv[0].setText(data.get(position).getOrderNO());
		// 設置對應資料
		holder.tv[1].setText(String.valueOf(data.get(position).getViewOrder()));
		// 設置對應資料
		holder.tv[2].setText(data.get(position).getItemNO());
		// 設置對應資料
		holder.tv[3].setText(data.get(position).getItemNM());
		// 設置對應資料
		holder.tv[4].setText(nf.format(data.get(position).getQuantity()));
		// 設置對應資料
		holder.tv[5].setText(data.get(position).getUnit());
		// 設置對應資料
		holder.tv[6].setText(data.get(position).getRemark());
		
		// 行內容背景變色,判斷 item 是否被選中,然後改變對應背景
		if (data.get(position).isActivated()) {
			// Sets or clears the activated look on all seven text views together, from the item's
			// flag.
			for (int i=0;i<COLUMN_SIZE;i++){
				holder.tv[i].setActivated(true);	
			}
		} else {
			for (int i=0;i<COLUMN_SIZE;i++){
				holder.tv[i].setActivated(false);	
			}
		}
		
		return row;
	}
	
	/** 查詢要顯示的資料資料 */
	public void gatherData(String... params) {
		// params[0] to params[4] are the company, PDA, sell-scan, order id and order sequence,
		// each parsed with Integer.parseInt, so any non-numeric value throws
		// NumberFormatException. The list is replaced on each call.
		data = new ArrayList<SubScanInputView>();
		
		SellScanDetail od = new SellScanDetail();
		od.setCompanyID(Integer.parseInt(params[0]));
		od.setPdaID(Integer.parseInt(params[1]));
		od.setSellscanID(Integer.parseInt(params[2]));
		od.setOrderID(Integer.parseInt(params[3]));
		od.setOrderSEQ(Integer.parseInt(params[4]));

		List<SellScanDetail> queryList = od.queryByOrder(this.DBAdapter);
		
		for (SellScanDetail ood : queryList) {
			// 建立要放置SellScanDetail資料用的 omview
			SubScanInputView omview = new SubScanInputView();
			omview.setSerialID(ood.getSerialID());
			omview.setCompanyID(ood.getCompanyID());
			omview.setPdaID(ood.getPdaID());
			omview.setSellscanID(ood.getSellscanID());
			omview.setSellscanSEQ(ood.getSellscanSEQ());
			omview.setOrderID(ood.getOrderID());
			omview.setOrderSEQ(ood.getOrderSEQ());
			omview.setItemID(ood.getItemID());

			omview.setQuantity(ood.getQuantity());
			omview.setUnit(ood.getUnit());
			omview.setRemark(ood.getRemark());
			
			/* 查詢OrderNO */
			Orders order = new Orders();
			// The order number and view order come from the order keyed by company, order id and
			// sequence; the view order is shown in the second column.
			order.setCompanyID(ood.getCompanyID());
			order.setOrderID(ood.getOrderID());
			order.setOrderSEQ(ood.getOrderSEQ());
			order.findByKey(this.DBAdapter);
			omview.setOrderNO(order.getOrderNO());
			omview.setViewOrder(order.getViewOrder());
			
			// The item number and name come from the product keyed by company and item id.
			Products product = new Products();
			product.setCompanyID(ood.getCompanyID());
			product.setItemID(ood.getItemID());
			product.findByKey(this.DBAdapter);
			omview.setItemNO(product.getItemNO());
			omview.setItemNM(product.getItemNM());
			
			// 建立完成,加入集合中
			data.add(omview);
		}
	
		
		
	}
	
	/**
	 * One text view per column, sized by COLUMN_SIZE so that indexes from sequences and columns
	 * fit.
	 */
	private static class ViewHolder {
		public TextView tv[] = new TextView[COLUMN_SIZE];
	}



}
