/*
 * Stores the line items of a sale scan in their own table, one row per SellscanSEQ under a
 * CompanyID, PdaID and SellscanID header key. Like SellScan, it keeps row values in inherited
 * fields and reports the outcome of writes and single-row reads through rid. The list queries
 * build new objects from the cursor and leave this object unchanged. getCount supplies the highest
 * existing sequence number. The user-scoped delete reaches detail rows through the SellScan header
 * table, so it relies on the header rows still being present. SellScan.getSellScanListForUpload
 * calls queryBySellScan to skip headers that have no lines.
 */
package com.torbeno.android.sell.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.torbeno.core.LikDBAdapter;

import java.util.ArrayList;
import java.util.List;

public class SellScanDetail extends BaseSellScanDetail {
	private static final long serialVersionUID = -2033653413649739527L;

	/**
	 * Not read from the table. It is used only as the bound UserNO in
	 * deleteSellScanDetailByUserNoPdaID.
	 */
	private String userNO;

	public SellScanDetail() {
		super();
	}

	@Override
	public SellScanDetail doInsert(LikDBAdapter db) {
		getdb(db);
		// Uses the adapter's InsertHelper for this table instead of ContentValues. getdb is still
		// called first, but its result is not used here.
		DatabaseUtils.InsertHelper ih = db.getInsertHelper(this.getTableName());
		ih.prepareForInsert();
		// InsertHelper binds by column index in table order, starting at 1, so indexes 2 to 11
		// must match the table's column order. Index 1 is not bound.
		ih.bind(2, getCompanyID());
		ih.bind(3, getPdaID());
		ih.bind(4, getSellscanID());
		ih.bind(5, getSellscanSEQ());
		ih.bind(6, getOrderID());
		ih.bind(7, getOrderSEQ());
		ih.bind(8, getItemID());
		ih.bind(9, getQuantity());
		ih.bind(10, getUnit());
		ih.bind(11, getRemark());
		long rc = ih.execute();
		// rid is set to 0 only on success. When execute returns -1, rid keeps whatever value it
		// had before.
		if (rc != -1) {
			setRid(0);
		}
		return this;
	}

	@Override
	public SellScanDetail doUpdate(LikDBAdapter db) {
		SQLiteDatabase database = getdb(db);
		ContentValues args = new ContentValues();
		args.put("CompanyID", getCompanyID());
		args.put("PdaID", getPdaID());
		args.put("SellscanID", getSellscanID());
		args.put("SellscanSEQ", getSellscanSEQ());
		args.put("OrderID", getOrderID());
		args.put("OrderSEQ", getOrderSEQ());
		args.put("ItemID", getItemID());
		args.put("Quantity", getQuantity());
		args.put("Unit", getUnit());
		args.put("Remark", getRemark());

		// Which row to update, based on SerialID
		String where = "SerialID=?";
		String[] whereArgs = { String.valueOf(getSerialID()) };
		// rid is the number of rows changed, or -1 when no row has this SerialID.
		long rid = database.update(getTableName(), args, where, whereArgs);
		setRid(rid);
		if (rid == 0) {
			setRid(-1);
		}
		closedb(db);
		return this;
	}

	@Override
	public SellScanDetail doDelete(LikDBAdapter db) {
		SQLiteDatabase database = getdb(db);
		String where = "SerialID=" + getSerialID();
		if (isDebug) {
			Log.d(TAG, where);
		}
		int rc = database.delete(getTableName(), where, null);
		// rid is the deleted-row count, or -1 when nothing matched.
		setRid(rc);
		if (rc == 0) {
			setRid(-1);
		}
		closedb(db);
		return this;
	}

	@Override
	public SellScanDetail findByKey(LikDBAdapter db) {
		SQLiteDatabase database = getdb(db);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(this.getTableName());
		qb.setProjectionMap(projectionMap);
		// The full key of one detail line is CompanyID, PdaID, SellscanID and SellscanSEQ. On a
		// match every field is filled in, including SerialID.
		qb.appendWhere("CompanyID=" + getCompanyID());
		qb.appendWhere(" and PdaID=" + getPdaID());
		qb.appendWhere(" and SellscanID=" + getSellscanID());
		qb.appendWhere(" and SellscanSEQ=" + getSellscanSEQ());
		Cursor c = qb.query(database, READ_SELLSCANDETAIL_PROJECTION, null,
				null, null, null, null);
		if (c == null) {
			setRid(-1);
			return this;
		}
		if (c.moveToFirst()) {
			// Indexes 0 to 10 must follow the order of READ_SELLSCANDETAIL_PROJECTION. Quantity at
			// index 8 is read as a double.
			setSerialID(c.getInt(0));
			setCompanyID(c.getInt(1));
			setPdaID(c.getInt(2));
			setSellscanID(c.getInt(3));
			setSellscanSEQ(c.getInt(4));
			setOrderID(c.getInt(5));
			setOrderSEQ(c.getInt(6));
			setItemID(c.getInt(7));
			setQuantity(c.getDouble(8));
			setUnit(c.getString(9));
			setRemark(c.getString(10));
			setRid(0);
		} else {
			setRid(-1);
		}
		c.close();
		closedb(db);
		return this;
	}

	@Override
	public SellScanDetail queryBySerialID(LikDBAdapter db){
		SQLiteDatabase database = getdb(db);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(this.getTableName());
		qb.setProjectionMap(projectionMap);
		// Same field mapping as findByKey, with rid set to 0 on a match and -1 otherwise.
		qb.appendWhere("SerialID=" + getSerialID());
		Cursor c = qb.query(database, READ_SELLSCANDETAIL_PROJECTION, null,
				null, null, null, null);
		if (c == null) {
			setRid(-1);
			return this;
		}
		if (c.moveToFirst()) {
			setSerialID(c.getInt(0));
			setCompanyID(c.getInt(1));
			setPdaID(c.getInt(2));
			setSellscanID(c.getInt(3));
			setSellscanSEQ(c.getInt(4));
			setOrderID(c.getInt(5));
			setOrderSEQ(c.getInt(6));
			setItemID(c.getInt(7));
			setQuantity(c.getDouble(8));
			setUnit(c.getString(9));
			setRemark(c.getString(10));
			setRid(0);
		} else {
			setRid(-1);
		}
		c.close();
		closedb(db);
		return this;
	}

	/**
	 * Returns every line of one scan header, highest SellscanSEQ first, or an empty list. Any
	 * non-empty result means the header has at least one line.
	 */
	public List<SellScanDetail> queryBySellScan(LikDBAdapter db) {
		List<SellScanDetail> ssds = new ArrayList<SellScanDetail>();
		SQLiteDatabase database = getdb(db);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(this.getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("CompanyID=" + getCompanyID());
		qb.appendWhere(" and PdaID=" + getPdaID());
		qb.appendWhere(" and SellscanID=" + getSellscanID());
		Cursor c = qb.query(database, READ_SELLSCANDETAIL_PROJECTION, null, null, null, null,
				"SellscanSEQ desc");
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					SellScanDetail d = new SellScanDetail();
					d.setSerialID(c.getInt(0));
					d.setCompanyID(c.getInt(1));
					d.setPdaID(c.getInt(2));
					d.setSellscanID(c.getInt(3));
					d.setSellscanSEQ(c.getInt(4));
					d.setOrderID(c.getInt(5));
					d.setOrderSEQ(c.getInt(6));
					d.setItemID(c.getInt(7));
					d.setQuantity(c.getDouble(8));
					d.setUnit(c.getString(9));
					d.setRemark(c.getString(10));
					ssds.add(d);
				} while (c.moveToNext());
			}
		}
		c.close();
		closedb(db);
		return ssds;
	}

	public List<SellScanDetail> queryByOrder(LikDBAdapter db) {
		List<SellScanDetail> ssds = new ArrayList<SellScanDetail>();
		SQLiteDatabase database = getdb(db);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(this.getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("CompanyID=" + getCompanyID());
		qb.appendWhere(" and PdaID=" + getPdaID());
		qb.appendWhere(" and SellscanID=" + getSellscanID());
		// Narrows queryBySellScan to the lines of one scan header that belong to a single order
		// line, identified by OrderID and OrderSEQ.
		qb.appendWhere(" and OrderID=" + getOrderID());
		qb.appendWhere(" and OrderSEQ=" + getOrderSEQ());
		Cursor c = qb.query(database, READ_SELLSCANDETAIL_PROJECTION, null, null, null, null,
				"SellscanSEQ desc");
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					SellScanDetail d = new SellScanDetail();
					d.setSerialID(c.getInt(0));
					d.setCompanyID(c.getInt(1));
					d.setPdaID(c.getInt(2));
					d.setSellscanID(c.getInt(3));
					d.setSellscanSEQ(c.getInt(4));
					d.setOrderID(c.getInt(5));
					d.setOrderSEQ(c.getInt(6));
					d.setItemID(c.getInt(7));
					d.setQuantity(c.getDouble(8));
					d.setUnit(c.getString(9));
					d.setRemark(c.getString(10));
					ssds.add(d);
				} while (c.moveToNext());
			}
		}
		c.close();
		closedb(db);
		return ssds;
	}

	@Override
	public int getCount(LikDBAdapter db) {
		int count = 0;
		SQLiteDatabase database = getdb(db);
		String sql = "select max(SellscanSEQ) from " + this.getTableName()
				+ " where CompanyID=" + getCompanyID() + " and PdaID="
				+ getPdaID() + " and SellscanID=" + getSellscanID();
		Log.d(TAG, sql);
		Cursor c = database.rawQuery(sql, null);
		if (c != null) {
			// max() gives one row even when the header has no lines, and its value is then NULL.
			if (c.getCount() > 0) {
				c.moveToFirst();
				count = c.getInt(0);
				Log.d(TAG, "max ViewOrder=" + count);
			}
		}
		c.close();
		closedb(db);
		return count;
	}

	public String getUserNO() {
		return userNO;
	}

	public void setUserNO(String userNO) {
		this.userNO = userNO;
	}

	/**
	 * 删除该pda用户对应的所有收货单详细
	 */
	public void deleteSellScanDetailByUserNoPdaID(LikDBAdapter db) {
		// Removes every detail line under any header belonging to this company, PDA and user.
		// setUserNO must be called first, because a null userNO is bound as the text "null".
		SQLiteDatabase database = getdb(db);
		// Detail rows of this company and PDA are matched on SellscanID through a subquery on
		// SellScan. This must run before SellScan.deleteAllSellScanByUserNoPdaID removes those
		// header rows.
		String sql = "delete from " + this.getTableName() + " where CompanyID=" + getCompanyID()
				+ " and PdaID=" + getPdaID() + " and SellscanID in( select SellscanID from SellScan where CompanyID="
				+ getCompanyID() + " and PdaID=" + getPdaID() + " and "
				+ "UserNO=?)";
		Log.d(TAG, sql);
		database.execSQL(sql, new Object[] { String.valueOf(getUserNO()) });
		closedb(db);
	}
}
