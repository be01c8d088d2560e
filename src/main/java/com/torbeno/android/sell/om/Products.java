/*
 * Keeps a local SQLite table of basic product data in step with downloaded records and reads it
 * back. processDownload sets CompanyID and ItemID from the record, calls findByKey on that pair
 * unless needDel is set, then inserts or updates; doUpdate and doDelete find the row by SerialID.
 * Results go into Rid, negative for failure or no row and zero or more for success. Cursor columns
 * are read in the order SerialID, CompanyID, ItemID, ItemNO, ItemNM, Dimension, Type, Unit.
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

import java.util.Map;

/**
 * 商品基本資料表
 * 
 */
public class Products extends BaseProducts implements ProcessDownloadInterface {

	private static final long serialVersionUID = 7543792711582753599L;

	@Override
	public boolean processDownload(LikDBAdapter mDbHelper, Map<String, String> m, boolean needDel) {

		// A missing or non-numeric CompanyID or ItemID makes parseInt throw before any database
		// call.
		this.setCompanyID(Integer.parseInt(m.get("CompanyID")) );
		this.setItemID(Integer.parseInt(m.get("ItemID")) );
		// The lookup runs before the downloaded text fields are set, since a found row would
		// otherwise overwrite them. It keeps the stored SerialID for doUpdate and leaves Rid at 0
		// when found or -1 when not.
		if (!needDel)
			this.findByKey(mDbHelper);
		this.setItemNO( m.get("ItemNO") );
		this.setItemNM( m.get("ItemNM") );
		this.setDimension( m.get("Dimension") );
		this.setType( m.get("Type") );
		this.setUnit( m.get("Unit") );

		if (needDel)
			this.doInsert(mDbHelper);
		else
		{
			// -1 from findByKey means no row for this CompanyID and ItemID, so a new row is
			// inserted; otherwise the found row is updated.
			if (this.getRid() < 0 )
				this.doInsert(mDbHelper);
			else
				this.doUpdate(mDbHelper);
		}

		// True when Rid is not negative, e.g. an update that changed one row sets Rid to 1.
		if (this.getRid() >= 0 )
			return true;
		else
			return false;
		
	}
	


	@Override
	public Products doInsert(LikDBAdapter mDbHelper) {
		this.getdb(mDbHelper);

		DatabaseUtils.InsertHelper ih = mDbHelper.getInsertHelper(this.getTableName());
		ih.prepareForInsert();
		//插入欄位 CompanyID , ItemID, ItemNO, ItemNM, Dimension, Type, Unit
		ih.bind(2, getCompanyID());
		ih.bind(3, getItemID());
		ih.bind(4, getItemNO());
		ih.bind(5, getItemNM());
		ih.bind(6, getDimension());
		ih.bind(7, getType());
		ih.bind(8, getUnit());

		long serialID = ih.execute();

		// -1 from execute means the insert failed, and Rid is left as it was.
		if ( serialID != -1 )
		{	//處理成功
			this.setRid(0);	//處理成功
		}		
		
		return this;
	}

	@Override
	public Products doUpdate(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = this.getdb(mDbHelper);
        
        // Modify field values
        ContentValues args = new ContentValues();
		
		args.put( "ItemNO", this.getItemNO() );
		args.put( "ItemNM", this.getItemNM() );
		args.put( "Dimension", this.getDimension() );
		args.put( "Type", this.getType() );
		args.put( "Unit", this.getUnit() );

        /* SerialID where clause */
        String where = "SerialID=?";

        /* SerialID where clause arguments */
        String[] whereArgs = { String.valueOf(this.getSerialID()) };
		
		// Only the descriptive columns are rewritten; CompanyID and ItemID stay as stored, and Rid
		// becomes the count of changed rows.
		long x = db.update(this.getTableName(), args, where, whereArgs);
		
		this.setRid(x);
		if ( x == 0 )
			this.setRid(-1);	//處理失敗
		
		this.closedb(mDbHelper);
		return this;		
	}	
	
	@Override
	public Products doDelete(LikDBAdapter mDbHelper) {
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
	public Products findByKey(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = this.getdb(mDbHelper);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables( this.getTableName() );
        qb.setProjectionMap( Products.projectionMap );
        
        //設定條件
        qb.appendWhere( "CompanyID=" + this.getCompanyID() );
        qb.appendWhere( " and ItemID=" + this.getItemID() );
		
        Cursor c = qb.query(db, Products.READ_PRODUCTS_PROJECTION, null, null, null, null, null);
		if (c==null)
		{	//Cursor為null時表示處理失敗
			this.setRid(-1);
			return this;	//查詢失敗
		}
		
        // Only the first matching row is read; CompanyID and ItemID are not read back because they
        // were the search key.
        if (c.moveToFirst())
        {
	        this.setSerialID(c.getInt(0));
			this.setItemNO(c.getString(3));
	        this.setItemNM(c.getString(4));
			this.setDimension(c.getString(5));
			this.setType(c.getString(6));
			this.setUnit(c.getString(7));			

			this.setRid(0);	//處理成功
		}
        else
        	this.setRid(-1);

        c.close();
  		this.closedb( mDbHelper );
        return this;
	}

	@Override
	public Products queryBySerialID(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = this.getdb(mDbHelper);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables( this.getTableName() );
        qb.setProjectionMap( Products.projectionMap );
        
        //設定條件
        qb.appendWhere( "SerialID=" + this.getSerialID() );
        
        Cursor c = qb.query(db, Products.READ_PRODUCTS_PROJECTION, null, null, null, null, null);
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
			this.setItemNO(c.getString(3));
	        this.setItemNM(c.getString(4));
			this.setDimension(c.getString(5));
			this.setType(c.getString(6));
			this.setUnit(c.getString(7));			

			this.setRid(0);	//處理成功
		}
        else
        	this.setRid(-1);

        c.close();
  		this.closedb( mDbHelper );
        return this;
	}

	/**
	 * 利用商品貨號查詢商品基本資料物件
	 * @param mDbHelper 資料庫物件
	 * @return Products	回傳商品基本資料物件
	 */	
	public Products queryByItemNO(LikDBAdapter mDbHelper) {
		SQLiteDatabase db = this.getdb(mDbHelper);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables( this.getTableName() );
        qb.setProjectionMap( Products.projectionMap );
        
        //設定條件
        qb.appendWhere( "CompanyID=" + this.getCompanyID() );
        // ItemNO is quoted with sqlEscapeString and the search is limited to this CompanyID, so
        // the same ItemNO under another company is not found.
        qb.appendWhere( " and ItemNO=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.getItemNO())) );
        
        Cursor c = qb.query(db, Products.READ_PRODUCTS_PROJECTION, null, null, null, null, null);
		if (c==null)
		{	//Cursor為null時表示處理失敗
			this.setRid(-1);
			return this;	//查詢失敗
		}
		
        // When several rows match, only the first is loaded; with none, Rid is -1 and the fields
        // keep their earlier values.
        if (c.moveToFirst())
        {
			this.setSerialID(c.getInt(0));
			this.setCompanyID(c.getInt(1));
			this.setItemID(c.getInt(2));
			this.setItemNO(c.getString(3));
	        this.setItemNM(c.getString(4));
			this.setDimension(c.getString(5));
			this.setType(c.getString(6));
			this.setUnit(c.getString(7));			

			this.setRid(0);	//處理成功
		}
        else
        	this.setRid(-1);

        c.close();
  		this.closedb( mDbHelper );
        return this;
	}	//public Products queryByItemNO(LikDBAdapter mDbHelper)
	
	
}
