/*
 * Keeps a local SQLite table of product units in step with downloaded records and reads it back by
 * different keys. processDownload turns one record into field values, looks up an existing row by
 * CompanyID, ItemID and Unit through findByKey, then calls doInsert or doUpdate. Outcomes go into
 * Rid: negative means failure or no row, and zero or more means success. Most methods return this
 * so the caller can read Rid and the loaded fields; update and delete find the row by SerialID.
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
 * 商品單位表(商品序號表)
 * 
 */
public class PrdtUnits extends BasePrdtUnits implements ProcessDownloadInterface {

	private static final long serialVersionUID = -1222898414474275335L;

	@Override
	public boolean processDownload(LikDBAdapter mDbHelper, Map<String, String> m, boolean needDel) {

		// Integer.parseInt throws on a missing or non-numeric value, so a bad record stops here
		// before any database call.
		this.setCompanyID(Integer.parseInt(m.get("CompanyID")) );
		this.setItemID(Integer.parseInt(m.get("ItemID")) );
		this.setUnit( m.get("Unit") );
		// The lookup must sit after the three key setters and before the downloaded values. A
		// found row overwrites BarCode, Packages and MasterRatio and sets SerialID. The lines
		// below then replace those values, while SerialID stays for doUpdate.
		if (!needDel)
			this.findByKey(mDbHelper);
		this.setBarCode( m.get("BarCode") );
		this.setPackages(Double.parseDouble(m.get("Packages")) );
		this.setMasterRatio(Integer.parseInt(m.get("MasterRatio")) );

		// With needDel the record is inserted without a lookup; otherwise Rid from findByKey picks
		// the path, e.g. -1 (no match) inserts and 0 updates.
		if (needDel)
			this.doInsert(mDbHelper);
		else
		{
			if (this.getRid() < 0 )
				this.doInsert(mDbHelper);
			else
				this.doUpdate(mDbHelper);
		}

		// Rid after the write decides the result, e.g. an update that changed one row leaves Rid
		// at 1 and returns true.
		if (this.getRid() >= 0 )
			return true;
		else
			return false;
		
	}
	

	@Override
	public PrdtUnits doInsert(LikDBAdapter mDbHelper) {
		this.getdb(mDbHelper);

		DatabaseUtils.InsertHelper ih = mDbHelper.getInsertHelper(this.getTableName());
		ih.prepareForInsert();
		//插入欄位
		ih.bind(2, getCompanyID());
		ih.bind(3, getItemID());
		ih.bind(4, getUnit());
		ih.bind(5, getBarCode());
		ih.bind(6, getPackages());
		ih.bind(7, getMasterRatio());

		long serialID = ih.execute();

		// execute returns the new row ID, or -1 when the insert failed; Rid is changed only on
		// success.
		if ( serialID != -1 )
		{	//處理成功
			this.setRid(0);	//處理成功
		}		
		
		return this;
	}

	@Override
	public PrdtUnits doUpdate(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = this.getdb(mDbHelper);
        
        // Modify field values
        ContentValues args = new ContentValues();
		
		args.put( "BarCode", this.getBarCode() );
		args.put( "Packages", this.getPackages() );
		args.put( "MasterRatio", this.getMasterRatio() );

        /* SerialID where clause */
        String where = "SerialID=?";

        /* SerialID where clause arguments */
        String[] whereArgs = { String.valueOf(this.getSerialID()) };
		
		// Only BarCode, Packages and MasterRatio are rewritten, and update returns the count of
		// changed rows, which becomes Rid.
		long x = db.update(this.getTableName(), args, where, whereArgs);
		
		this.setRid(x);
		if ( x == 0 )
			this.setRid(-1);	//處理失敗
		
		this.closedb(mDbHelper);
		return this;		
	}	
	
	@Override
	public PrdtUnits doDelete(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = this.getdb(mDbHelper);
		String strWhere = "SerialID=" + this.getSerialID();
		if (isDebug) Log.d( TAG, strWhere );
		int x = db.delete(this.getTableName(), strWhere , null);

		this.setRid(x);
		if ( x == 0 )
			this.setRid(-1);	//處理失敗
		
		this.closedb(mDbHelper);
		return this;
	}



	
	@Override
	public PrdtUnits findByKey(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = this.getdb(mDbHelper);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables( this.getTableName() );
        qb.setProjectionMap( PrdtUnits.projectionMap );
        
        //設定條件
        qb.appendWhere( "CompanyID=" + this.getCompanyID() );
        qb.appendWhere( " and ItemID=" + this.getItemID() );
        // String.valueOf turns a null Unit into the text null, which is then quoted and matched
        // literally.
        qb.appendWhere( " and Unit=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.getUnit())) );
		
        Cursor c = qb.query(db, PrdtUnits.READ_PRDTUNITS_PROJECTION, null, null, null, null, null);
		if (c==null)
		{	//Cursor為null時表示處理失敗
			this.setRid(-1);
			return this;	//查詢失敗
		}
		
        // Cursor columns are read by position: 0 SerialID, 4 BarCode, 5 Packages, 6 MasterRatio;
        // only the first matching row is used.
        if (c.moveToFirst())
        {
			this.setSerialID(c.getInt(0));
			this.setBarCode(c.getString(4));
	        this.setPackages(c.getDouble(5));
			this.setMasterRatio(c.getInt(6));

			this.setRid(0);	//處理成功
		}
        else
        	this.setRid(-1);

        c.close();
  		this.closedb( mDbHelper );
        return this;
	}

	/**
	 * Loads every column of the row whose SerialID is already set on this object, with Rid 0 when
	 * found and -1 when not.
	 */
	@Override
	public PrdtUnits queryBySerialID(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = this.getdb(mDbHelper);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables( this.getTableName() );
        qb.setProjectionMap( PrdtUnits.projectionMap );
        
        //設定條件
        qb.appendWhere( "SerialID=" + this.getSerialID() );
        
        Cursor c = qb.query(db, PrdtUnits.READ_PRDTUNITS_PROJECTION, null, null, null, null, null);
		if (c==null)
		{	//Cursor為null時表示處理失敗
			this.setRid(-1);
			return this;	//查詢失敗
		}
		
        if (c.moveToFirst())
        {
			this.setSerialID(c.getInt(0));
			this.setCompanyID(c.getInt(1));
			this.setItemID(c.getInt(2));
			this.setUnit(c.getString(3));
			this.setBarCode(c.getString(4));
	        this.setPackages(c.getDouble(5));
			this.setMasterRatio(c.getInt(6));

			this.setRid(0);	//處理成功
		}
        else
        	this.setRid(-1);

        c.close();
  		this.closedb( mDbHelper );
        return this;
	}

	
	/**
	 * 利用商品的 Barcode 查詢可能對應的商品單位物件
	 * @param mDbHelper 資料庫物件
	 * @return List<PrdtUnits>	回傳商品單位物件集合
	 */
	public List<PrdtUnits> getProductsByBarCode(LikDBAdapter mDbHelper) {
		List<PrdtUnits> mPrdtUnitsList = new ArrayList<PrdtUnits>();
		PrdtUnits mPrdtUnits;
		
		SQLiteDatabase db = this.getdb( mDbHelper );
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables( this.getTableName() );
        qb.setProjectionMap( PrdtUnits.projectionMap );
        
        //設定條件
        qb.appendWhere( "BarCode=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.getBarCode())) );
        Cursor c = qb.query(db, PrdtUnits.READ_PRDTUNITS_PROJECTION, null, null, null, null, null);

		// All rows with this BarCode are returned; with no match the list is empty and this
		// object's Rid is not changed.
		if (c != null && c.moveToFirst() ) 
		{
			do{
				mPrdtUnits = new PrdtUnits();
				mPrdtUnits.setSerialID(c.getInt(0));
				mPrdtUnits.setCompanyID(c.getInt(1));
				mPrdtUnits.setItemID(c.getInt(2));
				mPrdtUnits.setUnit(c.getString(3));
				mPrdtUnits.setBarCode(c.getString(4));
				mPrdtUnits.setPackages(c.getDouble(5));
				mPrdtUnits.setMasterRatio(c.getInt(6));
				// Each copy gets Rid 0, like a row found by queryBySerialID.
				mPrdtUnits.setRid(0);	//處理成功

				mPrdtUnitsList.add(mPrdtUnits);
				mPrdtUnits = null;
			}while (c.moveToNext());
		}

		c.close();
  		this.closedb( mDbHelper );
		
		return mPrdtUnitsList;
	}	//public List<PrdtUnits> getProductsByBarCode(LikDBAdapter mDbHelper)

	
	
	
}
