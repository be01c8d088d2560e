/*
 * Keeps local customer rows in step with downloaded data and reads them back. processDownload
 * parses the key from a row map and may look the row up by CompanyID and CustomerID. It then
 * overwrites the fields and either inserts or updates. The single-row methods report their outcome
 * through rid: 0 or a row count means success, and -1 means nothing matched. Updates and deletes
 * address a row by SerialID, so a SerialID must first be loaded by findByKey or queryBySerialID.
 * queryByKeyWord returns new objects for a prefix and substring search, leaving this one
 * untouched.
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

public class Customers extends BaseCustomers implements ProcessDownloadInterface {

	private static final long serialVersionUID = 449655453981922041L;


	@Override
	public boolean processDownload(LikDBAdapter dbAdapter, Map<String, String> rowMap, boolean needDel) {

		// CompanyID and CustomerID must be present and numeric: Integer.parseInt throws
		// NumberFormatException on null or on text such as 12a.
		setCompanyID(Integer.parseInt(rowMap.get("CompanyID")));
		setCustomerID(Integer.parseInt(rowMap.get("CustomerID")));
		// With needDel the lookup is skipped and the row is always inserted. Otherwise
		// findByKey sets rid to 0 and loads SerialID when the row exists, or sets it to -1 when
		// not. The downloaded values below then overwrite what it loaded.
		if (!needDel){
			findByKey(dbAdapter);
		}

		setCustomerNO(rowMap.get("CustomerNO"));
		setShortName(rowMap.get("ShortName"));
		setFullName(rowMap.get("FullName"));
		setTel1(rowMap.get("Tel1"));
		setActTel(rowMap.get("ActTel"));

		if (needDel) {
			doInsert(dbAdapter);
		} else {
			if(getRid() < 0){
				doInsert(dbAdapter);
			}else {
				doUpdate(dbAdapter);
			}
		}

		// Returns true when the insert, update or lookup last run left rid at 0 or above; a
		// successful update sets it to its row count, for example 1.
		return getRid() >= 0;
	}

	@Override
	public Customers doInsert(LikDBAdapter dbAdapter) {

		getdb(dbAdapter);
		DatabaseUtils.InsertHelper insertHelper = dbAdapter.getInsertHelper(getTableName());
		insertHelper.prepareForInsert();

		// InsertHelper indexes are 1-based and binding starts at 2, leaving the first column of
		// the insert unbound, so the bind order must follow the table's columns from the second
		// onward.
		int column = 2;
		insertHelper.bind(column++, this.getCompanyID());
		insertHelper.bind(column++, this.getCustomerID());
		insertHelper.bind(column++, this.getCustomerNO());
		insertHelper.bind(column++, this.getShortName());
		insertHelper.bind(column++, this.getFullName());
		insertHelper.bind(column++, this.getTel1());
		insertHelper.bind(column++, this.getActTel());

		// execute returns -1 on error, and rid then keeps whatever value it had before.
		if (insertHelper.execute() != -1)
			setRid(0);

		return this;
	}

	@Override
	public Customers doUpdate(LikDBAdapter dbAdapter) {
		// CompanyID and CustomerID are not written, so the key that findByKey matched stays as it
		// was.
		SQLiteDatabase db = getdb(dbAdapter);
		ContentValues values = new ContentValues();
		values.put("CustomerNO", this.getCustomerNO());
		values.put("ShortName", this.getShortName());
		values.put("FullName", this.getFullName());
		values.put("Tel1", this.getTel1());
		values.put("ActTel", this.getActTel());

		String whereClause = "SerialID=?";
		String[] whereArgs = new String[] { String.valueOf(this.getSerialID()) };
		long rowCount = db.update(getTableName(), values, whereClause, whereArgs);
		// rid becomes the number of rows changed, normally 1 for a SerialID match; zero rows
		// become -1, so processDownload reports failure.
		setRid(rowCount);
		if(rowCount == 0L)setRid(-1L);

		closedb(dbAdapter);
		return this;
	}

	@Override
	public Customers doDelete(LikDBAdapter dbAdapter) {
		SQLiteDatabase db = getdb(dbAdapter);
		// SerialID is a long written inline rather than bound as an argument, so the clause is
		// plain digits, such as SerialID=42.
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
	public Customers findByKey(LikDBAdapter dbAdapter) {

		SQLiteDatabase db = getdb(dbAdapter);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		// Both key parts are ints written straight into the WHERE text; appendWhere adds no
		// separator, which is why the second call starts with and.
		qb.appendWhere("CompanyID=" + getCompanyID());
		qb.appendWhere(" and CustomerID=" + getCustomerID());

		Cursor c = qb.query(db,
				READ_CUSTOMERS_PROJECTION,
				null,
				null,
				null,
				null,
				null);

		if (c == null) {
			setRid(-1);
			return this;
		} else if (c.moveToFirst()) {
			// Only the first matching row is read. CompanyID and CustomerID, at cursor columns 1
			// and 2, are skipped because they are the values just matched.
			setSerialID(c.getInt(0));
			setCustomerNO(c.getString(3));
			setShortName(c.getString(4));
			setFullName(c.getString(5));
			setTel1(c.getString(6));
			setActTel(c.getString(7));

			setRid(0);
		} else {
			setRid(-1);
		}

		c.close();
		closedb(dbAdapter);

		return this;
	}
	
	@Override
	public Customers queryBySerialID(LikDBAdapter dbAdapter) {
		SQLiteDatabase db = getdb(dbAdapter);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		// Loads every column, key fields included, from the row whose SerialID is already set on
		// this object.
		qb.appendWhere("SerialID=" + getSerialID());

		Cursor c = qb.query(db,
				READ_CUSTOMERS_PROJECTION,
				null,
				null,
				null,
				null,
				null);

		if (c == null) {
			setRid(-1);
			return this;
		} else if (c.moveToFirst()) {
			setSerialID(c.getInt(0));
			setCompanyID(c.getInt(1));
			setCustomerID(c.getInt(2));
			setCustomerNO(c.getString(3));
			setShortName(c.getString(4));
			setFullName(c.getString(5));
			setTel1(c.getString(6));
			setActTel(c.getString(7));

			setRid(0);
		} else {
			setRid(-1);
		}

		c.close();
		closedb(dbAdapter);

		return this;
	
	}

	
	/**
	 * by CompanyID and CustomerNO And ShortName  ----- CustomerNO asc
	 */
	public List<Customers> queryByKeyWord(LikDBAdapter dbAdapter){
		List<Customers> result = new ArrayList<Customers>();
		
		SQLiteDatabase db = getdb(dbAdapter);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		qb.setTables(getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("CompanyID=" + getCompanyID());
		// A null CustomerNO or ShortName drops that filter, so with both null every customer of
		// the company is returned. CustomerNO is matched as a prefix and ShortName as a substring:
		// CustomerNO A1 yields CustomerNO like 'A1%'. sqlEscapeString quotes the pattern and
		// doubles any single quote in it.
		if(getCustomerNO() != null)
			qb.appendWhere(" and CustomerNO like " + DatabaseUtils.sqlEscapeString(getCustomerNO() + "%"));
		if(getShortName() != null)
			qb.appendWhere(" and ShortName like " + DatabaseUtils.sqlEscapeString("%" + getShortName() + "%"));

		Cursor c = qb.query(db,
				READ_CUSTOMERS_PROJECTION,
				null,
				null,
				null,
				null,
				"CustomerNO");

		// Each row becomes a new Customers object with rid 0; no rows or a null cursor give an
		// empty list.
		if (null != c && c.getCount() > 0) {		       
			 c.moveToFirst();	       
	       do {
	    	   Customers om = new Customers();
	    	    om.setSerialID(c.getInt(0));
	    	    om.setCompanyID(c.getInt(1));
	    	    om.setCustomerID(c.getInt(2));
	    	    om.setCustomerNO(c.getString(3));
	    	    om.setShortName(c.getString(4));
	    	    om.setFullName(c.getString(5));
	    	    om.setTel1(c.getString(6));
	    	    om.setActTel(c.getString(7));
			  
	    	    om.setRid(0);
	    	    result.add(om);

	       } while (c.moveToNext());
		}
		if (null != c)
			c.close();

		closedb(dbAdapter);
		return result;
	}
	
}
