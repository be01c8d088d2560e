/*
 * Keeps a local SQLite table of salespeople in step with downloaded records and reads it back.
 * processDownload sets CompanyID and SaleID, calls findByKey on that pair unless needDel is set,
 * then inserts or updates the row by SerialID. Single-row lookups (by key, SerialID or SaleNO)
 * fill this object and set Rid to 0 when found or -1 when not. queryByCompanyID instead returns a
 * list of new objects. Cursor columns are read in the order SerialID, CompanyID, SaleID, SaleNO,
 * SaleName.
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

/**
 * 業務員/開單員資料表
 * 
 */
public class Sales extends BaseSales implements ProcessDownloadInterface {

	private static final long serialVersionUID = 449655453981922041L;

	@Override
	public boolean processDownload(LikDBAdapter mDbHelper, Map<String, String> m, boolean needDel) {

		// parseInt throws on a missing or non-numeric CompanyID or SaleID, so such a record is not
		// written.
		this.setCompanyID(Integer.parseInt(m.get("CompanyID")) );
		this.setSaleID(Integer.parseInt(m.get("SaleID")) );
		// findByKey must run between the key setters and the SaleNO and SaleName setters. It loads
		// SerialID for the later update and would otherwise overwrite the downloaded names with
		// the stored ones.
		if (!needDel)
			this.findByKey(mDbHelper);
		this.setSaleNO( m.get("SaleNO") );
		this.setSaleName( m.get("SaleName") );

		// needDel skips the lookup and always inserts; otherwise Rid -1 from findByKey inserts and
		// 0 updates.
		if (needDel)
			this.doInsert(mDbHelper);
		else
		{
			if (this.getRid() < 0 )
				this.doInsert(mDbHelper);
			else
				this.doUpdate(mDbHelper);
		}

		// Returns true when Rid is not negative, e.g. after an update that changed one row Rid is
		// 1.
		if (this.getRid() >= 0 )
			return true;
		else
			return false;
		
	}
	

	@Override
	public Sales doInsert(LikDBAdapter mDbHelper) {
		this.getdb(mDbHelper);

		DatabaseUtils.InsertHelper ih = mDbHelper.getInsertHelper(this.getTableName());
		ih.prepareForInsert();
		//插入欄位 CompanyID , SaleID, SaleNO, SaleName
		ih.bind(2, getCompanyID());
		ih.bind(3, getSaleID());
		ih.bind(4, getSaleNO());
		ih.bind(5, getSaleName());

		long serialID = ih.execute();

		// execute gives -1 on failure, in which case Rid is not changed here.
		if ( serialID != -1 )
		{	//處理成功
			this.setRid(0);	//處理成功
		}		
		
		return this;
	}

	@Override
	public Sales doUpdate(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = this.getdb(mDbHelper);
        
        // Modify field values
        ContentValues args = new ContentValues();
		
		args.put( "SaleNO", this.getSaleNO() );
		args.put( "SaleName", this.getSaleName() );

        /* SerialID where clause */
        String where = "SerialID=?";

        /* SerialID where clause arguments */
        String[] whereArgs = { String.valueOf(this.getSerialID()) };
		
		// Only SaleNO and SaleName are rewritten; Rid becomes the count of changed rows, and 0
		// turns into -1 below.
		long x = db.update(this.getTableName(), args, where, whereArgs);
		
		this.setRid(x);
		if ( x == 0 )
			this.setRid(-1);	//處理失敗
		
		this.closedb(mDbHelper);
		return this;		
	}

	@Override
	public Sales doDelete(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = this.getdb(mDbHelper);
		String strWhere = "SerialID=" + this.getSerialID();
		if (isDebug) Log.d( TAG, strWhere );
		int x = db.delete(this.getTableName(), strWhere , null);

		// Rid becomes the number of deleted rows, or -1 when no row had this SerialID.
		this.setRid(x);
		if ( x == 0 )
			this.setRid(-1);	//處理失敗
		
		this.closedb(mDbHelper);
		return this;
	}



	@Override
	public Sales findByKey(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = this.getdb(mDbHelper);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables( this.getTableName() );
        qb.setProjectionMap( Sales.projectionMap );
        
        //設定條件
        qb.appendWhere( "CompanyID=" + this.getCompanyID() );
        qb.appendWhere( " and SaleID=" + this.getSaleID() );
		
        Cursor c = qb.query(db, Sales.READ_SALES_PROJECTION, null, null, null, null, null);
		if (c==null)
		{	//Cursor為null時表示處理失敗
			this.setRid(-1);
			return this;	//查詢失敗
		}
		
        // Only the first match is used; CompanyID and SaleID stay as set because they were the
        // search key.
        if (c.moveToFirst())
        {
	        this.setSerialID(c.getInt(0));
			this.setSaleNO(c.getString(3));
	        this.setSaleName(c.getString(4));

			this.setRid(0);	//處理成功
		}
        else
        	this.setRid(-1);

        c.close();
  		this.closedb( mDbHelper );
        return this;
	}

	@Override
	public Sales queryBySerialID(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = this.getdb(mDbHelper);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables( this.getTableName() );
        qb.setProjectionMap( Sales.projectionMap );
        
        //設定條件
        qb.appendWhere( "SerialID=" + this.getSerialID() );
        
        Cursor c = qb.query(db, Sales.READ_SALES_PROJECTION, null, null, null, null, null);
		if (c==null)
		{	//Cursor為null時表示處理失敗
			this.setRid(-1);
			return this;	//查詢失敗
		}
		
        if (c.moveToFirst())
        {
			this.setSerialID(c.getInt(0));
			this.setCompanyID(c.getInt(1));
			this.setSaleID(c.getInt(2));
			this.setSaleNO(c.getString(3));
	        this.setSaleName(c.getString(4));

			this.setRid(0);	//處理成功
		}
        else
        	this.setRid(-1);

        c.close();
  		this.closedb( mDbHelper );
        return this;
	}
	
	/**
	 * 利用業務員/開單員代號查詢業務員/開單員基本資料物件
	 * @param mDbHelper 資料庫物件
	 * @return Sales	回傳業務員/開單員基本資料物件
	 */		
	public Sales queryBySaleNO(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = this.getdb(mDbHelper);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables( this.getTableName() );
        qb.setProjectionMap( Sales.projectionMap );
        
        //設定條件
        qb.appendWhere( "CompanyID=" + this.getCompanyID() );
        // SaleNO is quoted with sqlEscapeString and scoped to this CompanyID; a null SaleNO
        // becomes the literal text null.
        qb.appendWhere( " and SaleNO=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.getSaleNO())) );
        
        Cursor c = qb.query(db, Sales.READ_SALES_PROJECTION, null, null, null, null, null);
		if (c==null)
		{	//Cursor為null時表示處理失敗
			this.setRid(-1);
			return this;	//查詢失敗
		}
		
        if (c.moveToFirst())
        {
			this.setSerialID(c.getInt(0));
			this.setCompanyID(c.getInt(1));
			this.setSaleID(c.getInt(2));
			this.setSaleNO(c.getString(3));
	        this.setSaleName(c.getString(4));

			this.setRid(0);	//處理成功
		}
        else
        	this.setRid(-1);

        c.close();
  		this.closedb( mDbHelper );
        return this;
	}

	
	/**
	 * 利用公司代碼查詢業務員/開單員基本資料物件集合
	 * @param mDbHelper 資料庫物件
	 * @return List<Sales>	回傳業務員/開單員基本資料物件集合
	 */	
	public List<Sales> queryByCompanyID(LikDBAdapter mDbHelper) 
	{
		List<Sales> mSalesList = new ArrayList<Sales>();
		Sales mSales;
		
		SQLiteDatabase db = this.getdb(mDbHelper);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables( this.getTableName() );
        qb.setProjectionMap( Sales.projectionMap );
        
        qb.appendWhere( "CompanyID=" + this.getCompanyID() );
        // Rows come back sorted by SaleNO, the last argument to query.
        Cursor c = qb.query(db, Sales.READ_SALES_PROJECTION, null, null, null, null, "SaleNO");
		if ( c != null && c.moveToFirst() ) 
		{
			do{
				mSales = new Sales();
				mSales.setSerialID(c.getInt(0));
				mSales.setCompanyID(c.getInt(1));
				mSales.setSaleID(c.getInt(2));
				mSales.setSaleNO(c.getString(3));
				mSales.setSaleName(c.getString(4));
				// Each list entry gets Rid 0; this object's own Rid changes only when no row is
				// found.
				mSales.setRid(0);	//處理成功

				mSalesList.add(mSales);
				mSales = null;
			}while (c.moveToNext());
			
		}else
		{	//查無資料
			// An empty result gives an empty list and also sets this object's Rid to -1, so a
			// caller can check either.
			this.setRid(-1);
		}	
		
        c.close();
  		this.closedb( mDbHelper );
		
		return mSalesList;
	}
	
	
}
