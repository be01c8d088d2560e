/*
 * Builds an audit list that compares each ordered quantity for one customer with the quantity
 * scanned so far, and shows it as seven-cell rows. gatherData walks the customer's order lines and
 * adds the product number and name. It sums the matching scan details after converting them
 * through unit package factors, then stores the scanned total and the difference. A row is kept
 * only when the display type asks for all rows or the difference is non-zero. getView lays out and
 * sizes the cells like the other adapters, formats quantities with the company's decimal setting
 * and colours each row by scan progress.
 */
package com.torbeno.android.sell.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbeno.android.sell.AuditFragment;
import com.torbeno.android.sell.R;
import com.torbeno.android.sell.SellScanMainMenuActivity;
import com.torbeno.android.sell.om.Orders;
import com.torbeno.android.sell.om.PrdtUnits;
import com.torbeno.android.sell.om.Products;
import com.torbeno.android.sell.om.SellScanDetail;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.view.BaseDataAdapter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class AuditDataAdapter  extends BaseDataAdapter<AuditView> {
	
	/**
	 * Taken from args[4] on each gatherData call and compared against
	 * AuditFragment.DISPLAY_TYPE_ALL.
	 */
	String displayType;
	
	/**
	 * Parsed from args[1] and args[2]; together with the order keys they select the scan details
	 * summed for each order line.
	 */
	int pdaID,sellscanID;
	private static final int COLUMN_SIZE=7;
	/**
	 * Formatter for the three quantity cells; both digit limits equal the company decimal count,
	 * so with 2 the value 5 shows as "5.00" and 1.234 as "1.23".
	 */
	NumberFormat nf=NumberFormat.getInstance();
	public AuditDataAdapter(SellScanMainMenuActivity context,LikDBAdapter dbAdapter) {
		super(context, dbAdapter);
		init(COLUMN_SIZE);
		// context.currentCompany must already be set when the adapter is constructed.
		nf.setMaximumFractionDigits(context.currentCompany.getBsqtyDecimal());
		nf.setMinimumFractionDigits(context.currentCompany.getBsqtyDecimal());		
	}	
	
	private static class ViewHolder {

		public TextView tv[]=new TextView[COLUMN_SIZE];
	}	
	

	/**
	 * gather the data from DB
	 * args[0] : selected company id (String)
	 * args[1] : pda id (String)
	 * args[2] : sell scan id (String)
	 * args[3] : customer id (String)
	 * args[4] : display type, "1" shows all rows, otherwise only rows with a difference (String)
	 */
	@Override
	public void gatherData(String... args) {
		pdaID=Integer.parseInt(args[1]);
		sellscanID=Integer.parseInt(args[2]);
		displayType=args[4];
		
		data=new ArrayList<AuditView>();

		Orders qOrders=new Orders();
		qOrders.setCompanyID(Integer.parseInt(args[0]));
		qOrders.setCustID(Integer.parseInt(args[3]));		
		List<Orders> oList=qOrders.getOrdersList(DBAdapter);
		
		for(Orders order:oList){
			AuditView abv=new AuditView();
			abv.setCompanyID(order.getCompanyID());
			abv.setCustID(order.getCustID());
			abv.setOrderID(order.getOrderID());
			abv.setOrderSEQ(order.getOrderSEQ());
			abv.setItemID(order.getItemID());
			abv.setQty(order.getQty());
			abv.setOrderNO(order.getOrderNO());
			abv.setViewOrder(order.getViewOrder());
			
			Products qProducts =new Products();
			qProducts.setCompanyID(order.getCompanyID());
			qProducts.setItemID(order.getItemID());
			qProducts.findByKey(DBAdapter);
			// A non-negative rid counts as found; when it is negative, the item number and name
			// are left unset.
			if(qProducts.getRid()>=0){
				abv.setItemNO(qProducts.getItemNO());
				abv.setItemNM(qProducts.getItemNM());
			}
				
			
			SellScanDetail qSellScanDetail =new SellScanDetail();
			qSellScanDetail.setCompanyID(order.getCompanyID());
			qSellScanDetail.setPdaID(pdaID);
			qSellScanDetail.setSellscanID(sellscanID);
			qSellScanDetail.setOrderID(order.getOrderID());
			qSellScanDetail.setOrderSEQ(order.getOrderSEQ());
					
			
			
			double sellQty=0;
			
			// Each scan quantity is multiplied by the packages of its unit when that unit row
			// exists, and used as is otherwise. For example, 2 scanned in a unit with packages 12
			// plus 3 in an unknown unit gives 27.
			List<SellScanDetail> sList=qSellScanDetail.queryByOrder(DBAdapter);
			for(SellScanDetail scanDetail:sList){
				
				PrdtUnits qPrdtUnits=new PrdtUnits();
				qPrdtUnits.setCompanyID(scanDetail.getCompanyID());
				qPrdtUnits.setItemID(scanDetail.getItemID());
				qPrdtUnits.setUnit(scanDetail.getUnit());
				qPrdtUnits.findByKey(DBAdapter);		
				
				sellQty=sellQty+(qPrdtUnits.getRid()>=0 ? (scanDetail.getQuantity()*qPrdtUnits.getPackages()):scanDetail.getQuantity());			

			}
			
			abv.setSellQty(sellQty);			
			// Positive means more was scanned than ordered and negative means less; an order of 10
			// with 27 scanned gives 17.
			double diff=abv.getSellQty()-abv.getQty();
			abv.setDiff(diff);
			
			// Rows with a zero difference are dropped unless every row was requested.
			if(displayType.equals(AuditFragment.DISPLAY_TYPE_ALL)||diff!=0)
				data.add(abv);
		}
	
	
	}
	@Override
	public View getView(int pos, View inView, ViewGroup parent) {
		View v = inView;

		if (v == null) {
			LayoutInflater li=context.getLayoutInflater();
			v = li.inflate(R.layout.audit_row, null);
			ViewHolder vh = new ViewHolder();
			
			vh.tv[0] = (TextView) v.findViewById(R.id.audit_row_textView1); //產品代號

			vh.tv[1] = (TextView) v.findViewById(R.id.audit_row_textView2); //產品品名
			vh.tv[2] = (TextView) v.findViewById(R.id.audit_row_textView3); //已掃數量
			vh.tv[3] = (TextView) v.findViewById(R.id.audit_row_textView4); //訂單數量
			vh.tv[4] = (TextView) v.findViewById(R.id.audit_row_textView5); //差異
			vh.tv[5] = (TextView) v.findViewById(R.id.audit_row_textView6); //訂單單號
			vh.tv[6] = (TextView) v.findViewById(R.id.audit_row_textView7); //排序號碼
			

			v.setTag(vh);
		}
		ViewHolder vh=(ViewHolder)v.getTag();
		
		// The cells are reattached in sequences order so a recycled row follows the current column
		// arrangement.
		ViewGroup vg=(ViewGroup)vh.tv[0].getParent();
		vg.removeAllViews();

		for (int s:sequences){
			vg.addView(vh.tv[s]);
		}
		
		for(int id:columns.keySet()){
			int width=columns.get(id);
			if (width==0)
				continue;
			// replace the width of the existing layout params
			LinearLayout.LayoutParams oldLp = (LinearLayout.LayoutParams) vh.tv[id].getLayoutParams();
			oldLp.width = width;
		}
		
		
		vh.tv[0].setText(data.get(pos).getItemNO());
		vh.tv[1].setText(data.get(pos).getItemNM());
		vh.tv[2].setText(nf.format(data.get(pos).getSellQty()));
		vh.tv[3].setText(nf.format(data.get(pos).getQty()));
		vh.tv[4].setText(nf.format(data.get(pos).getDiff()));
		vh.tv[5].setText(data.get(pos).getOrderNO());
		vh.tv[6].setText(String.valueOf(data.get(pos).getViewOrder()));
		
		// The tests run in order, so nothing scanned is orange even when the ordered quantity is
		// also 0. Otherwise reaching the order is greenyellow and falling short is mistyrose.
		if(data.get(pos).getSellQty()==0){
			v.setBackgroundResource(R.color.orange);
		}else if(data.get(pos).getSellQty()>=data.get(pos).getQty()){		
			v.setBackgroundResource(R.color.greenyellow);
		}else if(data.get(pos).getSellQty()<data.get(pos).getQty()){	
			v.setBackgroundResource(R.color.mistyrose);
		}
		
		
		return v;
	}	

}
