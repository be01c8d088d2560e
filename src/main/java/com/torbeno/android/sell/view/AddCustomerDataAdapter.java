/*
 * Loads customers matching a company and optional customer-number or short-name filters, and shows
 * each one as a row of four text cells. gatherData builds a Customers query from its string
 * arguments and copies every match into an AddCustomerView in the inherited data list. getView
 * then reads that list by position. It reuses a cached row, puts the cells in the order given by
 * the inherited sequences, and applies widths from columns. Last, it sets the text and mirrors
 * each row's activated flag.
 */
package com.torbeno.android.sell.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbeno.android.sell.R;
import com.torbeno.android.sell.SellScanMainMenuActivity;
import com.torbeno.android.sell.om.Customers;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.view.BaseDataAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddCustomerDataAdapter extends BaseDataAdapter<AddCustomerView> {
	protected static final String TAG="com.torbeno.android.sell.view.AddCustomerDataAdapter";
	/**
	 * Number of text cells per row; it sizes the holder array, bounds the activation loops and is
	 * passed to init.
	 */
	private static final int COLUMN_SIZE=4;
	
	
	public AddCustomerDataAdapter(SellScanMainMenuActivity context,List<AddCustomerView> data) {
		super(context, data);
		init(COLUMN_SIZE);
	}
	
	public AddCustomerDataAdapter(SellScanMainMenuActivity context,LikDBAdapter dbAdapter) {
		super(context, dbAdapter);
		init(COLUMN_SIZE);
	}

	/**
	 * Holds a row's TextViews, cached on the inflated view with setTag so a recycled row skips the
	 * findViewById lookups.
	 */
	private static class ViewHolder {
		public TextView tv[]=new TextView[COLUMN_SIZE];
	}
	
	
	/**
	 * gather the data from DB
	 * args[0] : selected company id (String)
	 * args[1] : customer no (String)
	 * args[2] : short name (String)
	 */
	@Override
	public void gatherData(String... args) {
		// A new list replaces the old one, so each call drops the previous results instead of
		// appending.
		data=new ArrayList<AddCustomerView>();

		Customers qCustomers=new Customers();
		// args[0] must parse as an int, or NumberFormatException is thrown before any query runs.
		qCustomers.setCompanyID(Integer.parseInt(args[0]));
		// An empty string means no filter on that field; args[1] and args[2] must not be null. For
		// example ("3","","ab") searches company 3 by short name only.
		if (!args[1].equals(""))
			qCustomers.setCustomerNO(args[1]);
		if (!args[2].equals("")) {
			qCustomers.setShortName(args[2]);
		}
		
		List<Customers> cList=qCustomers.queryByKeyWord(DBAdapter);
		
		for(Customers customers:cList){
			AddCustomerView abv=new AddCustomerView();
			abv.setSerialID(customers.getSerialID());
			abv.setCompanyID(customers.getCompanyID());
			abv.setCustomerID(customers.getCustomerID());
			abv.setCustomerNO(customers.getCustomerNO());
			abv.setShortName(customers.getShortName());
			abv.setFullName(customers.getFullName());
			abv.setTel1(customers.getTel1());
			abv.setActTel(customers.getActTel());			
			data.add(abv);
		}
	}
	
    @Override
	public View getView(int pos, View inView, ViewGroup parent) {
		View v = inView;

		if (v == null) {
			LayoutInflater li=context.getLayoutInflater();
			v = li.inflate(R.layout.addcustomer_row, null);
			ViewHolder vh = new ViewHolder();
			
			vh.tv[0] = (TextView) v.findViewById(R.id.addcustomer_row_textView1); //no view
						
			vh.tv[1] = (TextView) v.findViewById(R.id.addcustomer_row_textView2);  //shortname view
			vh.tv[2] = (TextView) v.findViewById(R.id.addcustomer_row_textView3);  //tel1 view
			vh.tv[3] = (TextView) v.findViewById(R.id.addcustomer_row_textView4);  //acttel view

			v.setTag(vh);
		}
		ViewHolder vh=(ViewHolder)v.getTag();
		
		// The cells are detached and re-added in sequences order, so a recycled row follows the
		// current column order; every index in sequences must be 0..3.
		ViewGroup vg=(ViewGroup)vh.tv[0].getParent();
		vg.removeAllViews();

		for (int s:sequences){
			vg.addView(vh.tv[s]);
		}
		
		// Each entry maps a cell index to a width; 0 keeps the layout's own width.
		for(int id:columns.keySet()){
			int width=columns.get(id);
			if (width==0)
				continue;
			// replace the width of the existing layout params
			LinearLayout.LayoutParams oldLp = (LinearLayout.LayoutParams) vh.tv[id].getLayoutParams();
			oldLp.width = width;
		}		
		
		vh.tv[0].setText(data.get(pos).getCustomerNO());
		vh.tv[1].setText(data.get(pos).getShortName());
		vh.tv[2].setText(data.get(pos).getTel1());
		vh.tv[3].setText(data.get(pos).getActTel());
		
		
		// Set on every call, because a recycled view may still carry the previous row's state.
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
