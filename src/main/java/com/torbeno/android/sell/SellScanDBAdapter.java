/*
 * Specialises the core LikDBAdapter for the sell-scan app by naming, in getUpDownTables, the model
 * types it handles; the constructors only forward their arguments to the base class.
 */
package com.torbeno.android.sell;

import android.content.Context;

import com.torbeno.android.sell.om.Customers;
import com.torbeno.android.sell.om.Orders;
import com.torbeno.android.sell.om.PrdtUnits;
import com.torbeno.android.sell.om.Products;
import com.torbeno.android.sell.om.Sales;
import com.torbeno.android.sell.om.SellScan;
import com.torbeno.android.sell.om.SellScanDetail;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.om.BaseOM;
import com.torbeno.core.om.Phrase;

/**
 * Database adapter class for easy access of SQLite DB.
 *
 */
public class SellScanDBAdapter extends LikDBAdapter {

	public SellScanDBAdapter(Context context, boolean updateClientDb) {
		super(context, updateClientDb);
	}
	
	public SellScanDBAdapter(Context context, boolean updateClientDb, int timeout) {
		super(context, updateClientDb, timeout);
	}

    public SellScanDBAdapter(Context context) {
    	super(context);
    }

	/**
	 * Each call returns a new array of eight fresh model instances, in this order: products,
	 * product units, customers, sales, orders, phrases, sell scans and sell-scan details.
	 */
	@Override
	public BaseOM<?>[] getUpDownTables() {
		return new BaseOM[]{new Products(), new PrdtUnits(), new Customers(), new Sales(), 
				new Orders(), new Phrase(), new SellScan(), new SellScanDetail()};
	}

}
