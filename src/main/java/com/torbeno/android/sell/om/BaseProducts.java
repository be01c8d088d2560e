/*
 * Base mapping of a product record to a per-company SQLite table. It carries one field per column
 * and the list of columns to read, and it builds the CREATE TABLE, CREATE INDEX and DROP TABLE
 * statements. Every statement goes through getTableName, which appends the company id from
 * getTableCompanyID, so each company gets its own Products_<id> table. All three commands must
 * therefore be built with the same company id in effect.
 */
package com.torbeno.android.sell.om;

import com.torbeno.core.om.BaseOM;

import java.util.HashMap;

/**
 * <p>Products 對應 PRODUCTS 資料表</p>
 */
public abstract class BaseProducts extends BaseOM<Products> {

	/** 資料表名稱 */
	public static final String TABLE_NAME = "Products";
	/** 資料表中文名稱 */
	public static final String TABLE_CH_NAME = "商品資料";
	/**  SERIALID in Table  PRODUCTS */
	public static final String COLUMN_NAME_SERIALID = "SerialID";
	/**  COMPANYID in Table  PRODUCTS */
	public static final String COLUMN_NAME_COMPANYID = "CompanyID";
	/**  ITEMID in Table  PRODUCTS */
	public static final String COLUMN_NAME_ITEMID = "ItemID";
	/**  ITEMNO in Table  PRODUCTS */
	public static final String COLUMN_NAME_ITEMNO = "ItemNO";
	/**  ITEMNM in Table  PRODUCTS */
	public static final String COLUMN_NAME_ITEMNM = "ItemNM";
	/**  DIMENSION in Table  PRODUCTS */
	public static final String COLUMN_NAME_DIMENSION = "Dimension";
	/**  TYPE in Table  PRODUCTS */
	public static final String COLUMN_NAME_TYPE = "Type";
	/**  UNIT in Table  PRODUCTS */
	public static final String COLUMN_NAME_UNIT = "Unit";


	/** 查詢欄位 */
	protected static final String[] READ_PRODUCTS_PROJECTION =
		{
			BaseProducts.COLUMN_NAME_SERIALID,
			BaseProducts.COLUMN_NAME_COMPANYID,
			BaseProducts.COLUMN_NAME_ITEMID,
			BaseProducts.COLUMN_NAME_ITEMNO,
			BaseProducts.COLUMN_NAME_ITEMNM,
			BaseProducts.COLUMN_NAME_DIMENSION,
			BaseProducts.COLUMN_NAME_TYPE,
			BaseProducts.COLUMN_NAME_UNIT
		};

	/** 欄位名稱對應 */
	protected static final HashMap<String, String> projectionMap = new HashMap<String, String>();
	static {
		// Each column maps to itself; adding a column means adding it here, to
		// READ_PRODUCTS_PROJECTION and to getCreateCMD.
		projectionMap.put(BaseProducts.COLUMN_NAME_SERIALID, BaseProducts.COLUMN_NAME_SERIALID);
		projectionMap.put(BaseProducts.COLUMN_NAME_COMPANYID, BaseProducts.COLUMN_NAME_COMPANYID);
		projectionMap.put(BaseProducts.COLUMN_NAME_ITEMID, BaseProducts.COLUMN_NAME_ITEMID);
		projectionMap.put(BaseProducts.COLUMN_NAME_ITEMNO, BaseProducts.COLUMN_NAME_ITEMNO);
		projectionMap.put(BaseProducts.COLUMN_NAME_ITEMNM, BaseProducts.COLUMN_NAME_ITEMNM);
		projectionMap.put(BaseProducts.COLUMN_NAME_DIMENSION, BaseProducts.COLUMN_NAME_DIMENSION);
		projectionMap.put(BaseProducts.COLUMN_NAME_TYPE, BaseProducts.COLUMN_NAME_TYPE);
		projectionMap.put(BaseProducts.COLUMN_NAME_UNIT, BaseProducts.COLUMN_NAME_UNIT);
	}

	private static final long serialVersionUID = -2781538340312975713L;

	// Attributes //
	/** SERIALID */
	private long serialID;
	/** COMPANYID */
	private int companyID;
	/** ITEMID */
	private int itemID;
	/** ITEMNO */
	private String itemNO;
	/** ITEMNM */
	private String itemNM;
	/** DIMENSION */
	private String dimension;
	/** TYPE */
	private String type;
	/** UNIT */
	private String unit;

	/**
	 * 取得資料表名稱
	 */
	public String getTableName(){ return TABLE_NAME + "_" + getTableCompanyID(); }

	/**
	 * 產生建立資料表的SQL指令 (columns in the order doInsert binds them)
	 */
	public String getCreateCMD(){
		// Built with IF NOT EXISTS, so calling it again is harmless, but a column added here never
		// reaches a table that already exists.
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(getTableName());
		sb.append(" (");
		// In SQLite this makes SerialID the rowid alias, assigned on insert and never reused after
		// deletes.
		sb.append(BaseProducts.COLUMN_NAME_SERIALID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(BaseProducts.COLUMN_NAME_COMPANYID).append(" INTEGER,");
		sb.append(BaseProducts.COLUMN_NAME_ITEMID).append(" INTEGER,");
		sb.append(BaseProducts.COLUMN_NAME_ITEMNO).append(" TEXT,");
		sb.append(BaseProducts.COLUMN_NAME_ITEMNM).append(" TEXT,");
		sb.append(BaseProducts.COLUMN_NAME_DIMENSION).append(" TEXT,");
		sb.append(BaseProducts.COLUMN_NAME_TYPE).append(" TEXT,");
		sb.append(BaseProducts.COLUMN_NAME_UNIT).append(" TEXT");
		// For company 3 the result reads CREATE TABLE IF NOT EXISTS Products_3 (SerialID INTEGER
		// PRIMARY KEY AUTOINCREMENT,CompanyID INTEGER,...,Unit TEXT);
		sb.append(");");
		return sb.toString();
	}

	/**
	 * 產生建立索引的SQL指令
	 */
	public String[] getCreateIndexCMD(){
		// One composite index on (CompanyID, ItemID), named after the table plus P1, e.g.
		// Products_3P1 on Products_3, so each company table has its own index name.
		String[] cmds = new String[1];
		cmds[0] = "CREATE  INDEX IF NOT EXISTS " + getTableName() + "P1 ON " + getTableName() + " ("
				+ BaseProducts.COLUMN_NAME_COMPANYID + "," + BaseProducts.COLUMN_NAME_ITEMID + ");";
		return cmds;
	}

	/**
	 * 產生移除資料表的SQL指令
	 */
	public String getDropCMD(){
		// Dropping the table removes its index as well, so no separate index drop is needed.
		return "DROP TABLE IF EXISTS " + getTableName();
	}

	/**
	 * Plain accessors; none of them reads or writes the database.
	 */
	public long getSerialID() { return serialID; }
	public void setSerialID(long pSerialID) { this.serialID = pSerialID; }
	public int getCompanyID() { return companyID; }
	public void setCompanyID(int pCompanyID) { this.companyID = pCompanyID; }
	public int getItemID() { return itemID; }
	public void setItemID(int pItemID) { this.itemID = pItemID; }
	public String getItemNO() { return itemNO; }
	public void setItemNO(String pItemNO) { this.itemNO = pItemNO; }
	public String getItemNM() { return itemNM; }
	public void setItemNM(String pItemNM) { this.itemNM = pItemNM; }
	public String getDimension() { return dimension; }
	public void setDimension(String pDimension) { this.dimension = pDimension; }
	public String getType() { return type; }
	public void setType(String pType) { this.type = pType; }
	public String getUnit() { return unit; }
	public void setUnit(String pUnit) { this.unit = pUnit; }
}
