/*
 * Keeps local order lines in step with downloaded data and reads them back, keyed by CompanyID,
 * OrderID and OrderSEQ. processDownload parses a row map and may look up the existing line. It
 * then overwrites the line's fields and inserts or updates it. The single-row methods report their
 * outcome through rid: 0 or a row count means success, and -1 means nothing matched. Updates and
 * deletes go by SerialID, which findByKey, queryBySerialID or queryByOrderNOViewOrder must load
 * first. getOrdersList collects every line for one customer as new objects, sorted by OrderNO and
 * ViewOrder.
 */
package com.torbeno.android.sell.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.om.ProcessDownloadInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Orders extends BaseOrders implements ProcessDownloadInterface {

	private static final long serialVersionUID = 6775163921840168161L;

	@Override
	public boolean processDownload(LikDBAdapter dbAdapter, Map<String, String> rowMap, boolean needDel) {

		// All three key fields go through Integer.parseInt, which throws NumberFormatException
		// when a value is missing or is not an integer.
		setCompanyID(Integer.parseInt(rowMap.get("CompanyID")));
		setOrderID(Integer.parseInt(rowMap.get("OrderID")));
		setOrderSEQ(Integer.parseInt(rowMap.get("OrderSEQ")));
		if (!needDel){
			findByKey(dbAdapter);
		}

		setOrderNO(rowMap.get("OrderNO"));
		setCuspOrno(rowMap.get("CuspOrno"));
		// ViewOrder, CustID and ItemID must be integers too. Qty and Stock use Double.parseDouble,
		// which throws NullPointerException on a missing value and NumberFormatException on bad
		// text.
		setViewOrder(Integer.parseInt(rowMap.get("ViewOrder")));
		setCustID(Integer.parseInt(rowMap.get("CustID")));
		setItemID(Integer.parseInt(rowMap.get("ItemID")));
		setQty(Double.parseDouble(rowMap.get("Qty")));
		setStock(Double.parseDouble(rowMap.get("Stock")));
		setRemark(rowMap.get("Remark"));
		setCanOver(rowMap.get("CanOver"));

		// With needDel rows are always inserted. Otherwise a row found by key (rid 0) is updated by its
		// SerialID, and a missing one (rid -1) is inserted.
		if (needDel) {
			doInsert(dbAdapter);
		} else {
			if(getRid() < 0){
				doInsert(dbAdapter);
			}else {
				doUpdate(dbAdapter);
			}
		}

		// Reports success as a rid of 0 or more after the insert or update just run.
		return getRid() >= 0;
	}

	@Override
	public Orders doInsert(LikDBAdapter dbAdapter) {

		getdb(dbAdapter);
		DatabaseUtils.InsertHelper insertHelper = dbAdapter.getInsertHelper(getTableName());
		insertHelper.prepareForInsert();

		// Twelve values fill insert positions 2 to 13 and the first position is left unbound, so
		// these calls must follow the table's column order.
		int column = 2;
		insertHelper.bind(column++, this.getCompanyID());
		insertHelper.bind(column++, this.getOrderID());
		insertHelper.bind(column++, this.getOrderSEQ());
		insertHelper.bind(column++, this.getOrderNO());
		insertHelper.bind(column++, this.getCuspOrno());
		insertHelper.bind(column++, this.getViewOrder());
		insertHelper.bind(column++, this.getCustID());
		insertHelper.bind(column++, this.getItemID());
		insertHelper.bind(column++, this.getQty());
		insertHelper.bind(column++, this.getStock());
		insertHelper.bind(column++, this.getRemark());
		insertHelper.bind(column++, this.getCanOver());

		// When execute returns -1, rid is left unchanged.
		if (insertHelper.execute() != -1)
			setRid(0);

		return this;
	}

	@Override
	public Orders doUpdate(LikDBAdapter dbAdapter) {
		// The three key columns are not part of the update, so a line keeps the CompanyID, OrderID
		// and OrderSEQ it was found by.
		SQLiteDatabase db = getdb(dbAdapter);
		ContentValues values = new ContentValues();
		values.put("OrderNO", this.getOrderNO());
		values.put("CuspOrno", this.getCuspOrno());
		values.put("ViewOrder", this.getViewOrder());
		values.put("CustID", this.getCustID());
		values.put("ItemID", this.getItemID());
		values.put("Qty", this.getQty());
		values.put("Stock", this.getStock());
		values.put("Remark", this.getRemark());
		values.put("CanOver", this.getCanOver());
		

		String whereClause = "SerialID=?";
		String[] whereArgs = new String[] { String.valueOf(this.getSerialID()) };
		long rowCount = db.update(getTableName(), values, whereClause, whereArgs);
		// One matched SerialID normally gives rid 1, and zero rows give -1, which processDownload
		// then reports as failure.
		setRid(rowCount);
		if(rowCount == 0L)setRid(-1L);

		closedb(dbAdapter);
		return this;
	}

	@Override
	public Orders doDelete(LikDBAdapter dbAdapter) {
		SQLiteDatabase db = getdb(dbAdapter);
		// SerialID is a long written inline, giving text such as SerialID=42; rid becomes the
		// delete count, or -1 when nothing was deleted.
		String whereClause = new StringBuffer()
				.append("SerialID")
				.append("=")
				.append(getSerialID())
				.toString();

		if(isDebug) Log.d(TAG, whereClause);

		int deleteCount = db.delete(getTableName(), whereClause, null);
		setRid(deleteCount);
		if(deleteCount == 0)setRid(-1);
		closedb(dbAdapter);
		return this;
	}

	@Override
	public Orders findByKey(LikDBAdapter dbAdapter) {

		SQLiteDatabase db = getdb(dbAdapter);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		// appendWhere concatenates with no separator, so each later part starts with and. With
		// CompanyID 1, OrderID 20 and OrderSEQ 3 the clause reads CompanyID=1 and OrderID=20 and
		// OrderSEQ=3.
		qb.appendWhere("CompanyID=" + getCompanyID());
		qb.appendWhere(" and OrderID=" + getOrderID());
		qb.appendWhere(" and OrderSEQ=" + getOrderSEQ());

		Cursor c = qb.query(db,
				READ_ORDERS_PROJECTION,
				null,
				null,
				null,
				null,
				null);

		if (c == null) {
			setRid(-1L);
			return this;
		} else if (c.moveToFirst()) {
			// Cursor columns 1 to 3 hold the key just matched and are not read back; positions 4
			// to 12 map to the same fields that queryBySerialID reads.
			setSerialID(c.getInt(0));
			setOrderNO(c.getString(4));
			setCuspOrno(c.getString(5));
			setViewOrder(c.getInt(6));
			setCustID(c.getInt(7));
			setItemID(c.getInt(8));
			setQty(c.getDouble(9));
			setStock(c.getDouble(10));
			setRemark(c.getString(11));
			setCanOver(c.getString(12));

			setRid(0L);
		} else {
			setRid(-1L);
		}

		c.close();
		closedb(dbAdapter);

		return this;
	}
	
	@Override
	public Orders queryBySerialID(LikDBAdapter dbAdapter) {
		// Fills every field, key fields included, from the row with this object's SerialID.
		SQLiteDatabase db = getdb(dbAdapter);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("SerialID=" + getSerialID());

		Cursor c = qb.query(db,
				READ_ORDERS_PROJECTION,
				null,
				null,
				null,
				null,
				null);

		if (c == null) {
			setRid(-1L);
			return this;
		} else if (c.moveToFirst()) {
			setSerialID(c.getInt(0));
			setCompanyID(c.getInt(1));
			setOrderID(c.getInt(2));
			setOrderSEQ(c.getInt(3));
			setOrderNO(c.getString(4));
			setCuspOrno(c.getString(5));
			setViewOrder(c.getInt(6));
			setCustID(c.getInt(7));
			setItemID(c.getInt(8));
			setQty(c.getDouble(9));
			setStock(c.getDouble(10));
			setRemark(c.getString(11));
			setCanOver(c.getString(12));

			setRid(0L);
		} else {
			setRid(-1L);
		}

		c.close();
		closedb(dbAdapter);

		return this;
	
	}
	
	
	/**
	 * by CompanyID and OrderNO And ViewOrder 
	 */
	public Orders queryByOrderNOViewOrder(LikDBAdapter dbAdapter) {
		SQLiteDatabase db = getdb(dbAdapter);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("CompanyID=" + getCompanyID());
		// OrderNO passes through String.valueOf, so a null OrderNO is matched as the quoted text
		// 'null'; sqlEscapeString doubles any single quote inside it.
		qb.appendWhere(" and OrderNO=" + DatabaseUtils.sqlEscapeString(String.valueOf(getOrderNO())));
		qb.appendWhere(" and ViewOrder=" + getViewOrder());

		Cursor c = qb.query(db,
				READ_ORDERS_PROJECTION,
				null,
				null,
				null,
				null,
				null);

		// Only the first match is loaded, and any further lines with the same OrderNO and
		// ViewOrder are ignored.
		if (c == null) {
			setRid(-1L);
			return this;
		} else if (c.moveToFirst()) {
			setSerialID(c.getInt(0));
			setCompanyID(c.getInt(1));
			setOrderID(c.getInt(2));
			setOrderSEQ(c.getInt(3));
			setOrderNO(c.getString(4));
			setCuspOrno(c.getString(5));
			setViewOrder(c.getInt(6));
			setCustID(c.getInt(7));
			setItemID(c.getInt(8));
			setQty(c.getDouble(9));
			setStock(c.getDouble(10));
			setRemark(c.getString(11));
			setCanOver(c.getString(12));

			setRid(0L);
		} else {
			setRid(-1L);
		}

		c.close();
		closedb(dbAdapter);

		return this;
	
	}

	/**
	 * by CompanyID and CustID
	 */
	public List<Orders> getOrdersList(LikDBAdapter dbAdapter){
		List<Orders> result = new ArrayList<Orders>();
		
		SQLiteDatabase db = getdb(dbAdapter);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		// Lines are ordered by OrderNO and then ViewOrder, so the lines of one order stay together
		// and are sorted by ViewOrder within it.
		qb.appendWhere("CompanyID=" + getCompanyID());
		qb.appendWhere(" and CustID=" + getCustID());

		Cursor c = qb.query(db,
				READ_ORDERS_PROJECTION,
				null,
				null,
				null,
				null,
				"OrderNO asc,ViewOrder asc");

		// Unlike the single-row queries, these new objects are not given a rid value; no rows give
		// an empty list.
		if (null != c && c.getCount() > 0) {		       
			c.moveToFirst();
	       do {			
	    	   Orders om = new Orders();
	    	    om.setSerialID(c.getInt(0));
	    	    om.setCompanyID(c.getInt(1));
	    	    om.setOrderID(c.getInt(2));
	    	    om.setOrderSEQ(c.getInt(3));
	    	    om.setOrderNO(c.getString(4));
	    	    om.setCuspOrno(c.getString(5));
	    	    om.setViewOrder(c.getInt(6));
	    	    om.setCustID(c.getInt(7));
	    	    om.setItemID(c.getInt(8));
	    	    om.setQty(c.getDouble(9));
	    	    om.setStock(c.getDouble(10));
	    	    om.setRemark(c.getString(11));			  
	    	    om.setCanOver(c.getString(12));
	    	    
	    	    result.add(om);
			  

	       } while (c.moveToNext());

		}

		c.close();
		closedb(dbAdapter);
		return result;
	}
	
}
