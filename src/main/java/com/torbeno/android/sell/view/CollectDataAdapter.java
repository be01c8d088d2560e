/*
 * Builds a picking list of one customer's order lines, with each row shown as a single multi-line
 * text cell. For each order line, gatherData copies the order fields and the pda and sell-scan ids
 * into a CollectView and looks up the product name. It then sums the scanned quantities in base
 * units and composes a shipping remark from the individual scans, using fmt for compact numbers.
 * getView writes labelled lines into the cell, alternates the background by position and turns the
 * text red once anything has been scanned.
 */
package com.torbeno.android.sell.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class CollectDataAdapter extends BaseDataAdapter<CollectView> {
	/**
	 * One cell holds the whole row text, so the holder and loops cover index 0 only.
	 */
	private static final int COLUMN_SIZE=1;
	/**
	 * Fraction digits fixed to the company decimal count, applied to the ordered and scanned
	 * quantities in the row text.
	 */
	NumberFormat nf=NumberFormat.getInstance();
	public CollectDataAdapter(SellScanMainMenuActivity context,LikDBAdapter dbAdapter) {
		super(context, dbAdapter);
		init(COLUMN_SIZE);
		nf.setMinimumFractionDigits(context.currentCompany.getBsqtyDecimal());
		nf.setMaximumFractionDigits(context.currentCompany.getBsqtyDecimal());
	}	
	
	private static class ViewHolder {
		public TextView tv[]=new TextView[COLUMN_SIZE];
	}	
	
	/**
	 * Prints whole numbers without a decimal point and other values through %s, so 3.0 becomes "3"
	 * and 2.5 becomes "2.5".
	 */
	public static String fmt(double d)
	{
	    if(d == (long) d)
	        return String.format("%d",(long)d);
	    else
	        return String.format("%s",d);
	}	

	/**
	 * gather the data from DB
	 * args[0] : selected company id (String)
	 * args[1] : pda id (String)
	 * args[2] : sell scan id (String)
	 * args[3] : customer id (String)
	 */
	@Override
	public void gatherData(String... args) {
	
		data=new ArrayList<CollectView>();

		Orders qOrders=new Orders();
		qOrders.setCompanyID(Integer.parseInt(args[0]));
		qOrders.setCustID(Integer.parseInt(args[3]));		
		List<Orders> oList=qOrders.getOrdersList(DBAdapter);
		
		for(Orders order:oList){
			CollectView abv=new CollectView();
			
			abv.setSerialID(order.getSerialID());
			
			abv.setCompanyID(order.getCompanyID());
			abv.setPdaID(Integer.parseInt(args[1]));
			abv.setSellscanID(Integer.parseInt(args[2]));
			
			
			abv.setCuspID(order.getCustID());
			abv.setOrderID(order.getOrderID());
			abv.setOrderSEQ(order.getOrderSEQ());
			abv.setOrderNO(order.getOrderNO());
			abv.setCuspOrno(order.getCuspOrno());
			abv.setItemID(order.getItemID());
			abv.setQty(order.getQty());
			abv.setStock(order.getStock());
			abv.setRemark(order.getRemark());
			
			
			Products qProducts =new Products();
			qProducts.setCompanyID(order.getCompanyID());
			qProducts.setItemID(order.getItemID());
			// The lookup result is not checked, and the name is copied as returned.
			qProducts.findByKey(DBAdapter);					
			abv.setItemNM(qProducts.getItemNM());
			
			
			SellScanDetail qSellScanDetail =new SellScanDetail();
			qSellScanDetail.setCompanyID(order.getCompanyID());
			qSellScanDetail.setPdaID(Integer.parseInt(args[1]));
			qSellScanDetail.setSellscanID(Integer.parseInt(args[2]));
			qSellScanDetail.setOrderID(order.getOrderID());
			qSellScanDetail.setOrderSEQ(order.getOrderSEQ());
					
			
			
			double sellQty=0;
			double otherUnitQty=0;		
			double package_value=0;

			String sell_detail="";
			List<SellScanDetail> sList=qSellScanDetail.queryByOrder(DBAdapter);
			for(SellScanDetail scanDetail:sList){
				
				PrdtUnits qPrdtUnits=new PrdtUnits();
				qPrdtUnits.setCompanyID(scanDetail.getCompanyID());
				qPrdtUnits.setItemID(scanDetail.getItemID());
				qPrdtUnits.setUnit(scanDetail.getUnit());
				qPrdtUnits.findByKey(DBAdapter);		
				
				// Same conversion as the audit: quantity times unit packages when the unit row
				// exists, otherwise the raw quantity.
				sellQty=sellQty+(qPrdtUnits.getRid()>=0 ? (scanDetail.getQuantity()*qPrdtUnits.getPackages()):scanDetail.getQuantity());			
				// For product type "2" or "4", the remark is replaced by the latest non-empty scan
				// remark instead of being built from quantities. getType must not return null.
				if(qProducts.getType().equals("2")||qProducts.getType().equals("4")){
					if(scanDetail.getRemark()!=null&&!scanDetail.getRemark().equals("")){
						sell_detail=scanDetail.getRemark();
					}					

				}else{
					// Scans in a unit other than the product's own are counted together, and the
					// packages of the latest such unit are kept. Scans in the product's own unit
					// are appended as "+qty".
					if(!scanDetail.getUnit().equals(qProducts.getUnit())){
						otherUnitQty=otherUnitQty+scanDetail.getQuantity();
						package_value=qPrdtUnits.getPackages();
					}else{
						sell_detail=sell_detail+"+"+fmt(scanDetail.getQuantity());
					}
				}

			}
			abv.setSellscan(sellQty);
			
			// Prepends "packages*count". Suppose the product unit is PCS, with 2 BOX scanned
			// (packages 12), then 3 PCS and 1 PCS; this gives "12*2+3+1". When only own-unit scans
			// exist, the remark starts with "+", for example "+3+1".
			if(!qProducts.getType().equals("2")&&!qProducts.getType().equals("4")&&otherUnitQty!=0)
				sell_detail=fmt(package_value)+"*"+fmt(otherUnitQty)+sell_detail;
			
			abv.setSremark(sell_detail);
			
			data.add(abv);
		}
	
	
	}
    @Override
	public View getView(int pos, View inView, ViewGroup parent) {
		View v = inView;

		if (v == null) {
			LayoutInflater li=context.getLayoutInflater();
			v = li.inflate(R.layout.collect_row, null);
			ViewHolder vh = new ViewHolder();
			vh.tv[0] = (TextView) v.findViewById(R.id.collect_row_textView1); //no view

			v.setTag(vh);
		}
		ViewHolder vh=(ViewHolder)v.getTag();
		
		ViewGroup vg=(ViewGroup)vh.tv[0].getParent();
		vg.removeAllViews();

		for (int s:sequences){
			vg.addView(vh.tv[s]);
		}
		
		for(int id:columns.keySet()){
			int width=columns.get(id).intValue();
			if (width==0)
				continue;
			// replace the width of the existing layout params
			LinearLayout.LayoutParams oldLp = (LinearLayout.LayoutParams) vh.tv[id].getLayoutParams();
			oldLp.width = width;
		}		
		// Null or empty values become "" so the labelled line shows blank instead of "null".
		String cuspOrno= (((data.get(pos).getCuspOrno()!=null))&&!(data.get(pos).getCuspOrno().equals("")))?data.get(pos).getCuspOrno():"";
		String sremark= (((data.get(pos).getSremark()!=null))&&!(data.get(pos).getSremark().equals("")))?data.get(pos).getSremark():"";
		vh.tv[0].setText("排列序號:"+(pos+1)+"\n訂單單號:"+data.get(pos).getOrderNO()+"\n客戶訂單:"+cuspOrno+"\n產品品名:"+data.get(pos).getItemNM()+"\n訂單數量:"+nf.format(data.get(pos).getQty())+"\n已掃數量:"+nf.format(data.get(pos).getSellscan())+"\n出貨備註:"+sremark);

		// Even positions are light yellow and odd ones light green, so the stripes follow list
		// position, not data.
		if (pos%2==0){
			v.setBackgroundResource(R.color.lightyellow);
		}else{
			v.setBackgroundResource(R.color.lightgreen);
		}
		
		// Text turns red as soon as any quantity has been scanned and stays black at 0.
		if(data.get(pos).getSellscan()>0){
			for(int i=0;i<COLUMN_SIZE;i++){
				vh.tv[i].setTextColor(context.getResources().getColor(R.color.red));
			}
		}else{
			for(int i=0;i<COLUMN_SIZE;i++){
				vh.tv[i].setTextColor(context.getResources().getColor(R.color.black));
			}			
		}
		
		// Set on every call because recycled views keep their previous activated state.
		if(data.get(pos).isActivated()) {
			for(int i=0;i<COLUMN_SIZE;i++){
				vh.tv[i].setActivated(true);
		}
		} else {
			for(int i=0;i<COLUMN_SIZE;i++){
				vh.tv[i].setActivated(false);
			}
		}
		
		return v;
	}	

}
