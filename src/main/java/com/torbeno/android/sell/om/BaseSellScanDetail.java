/*
 * Defines the local SQLite table for sell-scan detail rows: its column names, the SQL that
 * creates, indexes and drops it, the fields one row holds, and an XML form of a row. The column
 * constants feed the DDL, the read projection and the identity projection map, so all three must
 * be kept in step when a column is added or moved. The class is abstract and holds no query code
 * itself, only the names, indexes and statements that query code works with. getTableName supplies
 * the name every statement is built from, and toXML turns the current field values into one Root
 * element.
 */
package com.torbeno.android.sell.om;

import android.text.TextUtils;

import com.torbeno.core.om.BaseOM;

import java.util.HashMap;

public abstract class BaseSellScanDetail extends BaseOM<SellScanDetail> {

	private static final long serialVersionUID = 273161931119416113L;

	/**
	 * Every statement below takes the table name from getTableName, which returns this constant.
	 */
	public static final String TABLE_NAME = "SellScanDetail";
	public static final String TABLE_CH_NAME = "平板出貨掃描明細資料";

	/**欄位名稱-SERIALID*/
	public static final String COLUMN_NAME_SERIALID = "SerialID";
	/**欄位名稱-COMPANYID*/
	public static final String COLUMN_NAME_COMPANYID = "CompanyID";
	/**欄位名稱-PDAID*/
	public static final String COLUMN_NAME_PDAID = "PdaID";
	/**欄位名稱-SELLSCANID*/
	public static final String COLUMN_NAME_SELLSCANID = "SellscanID";
	/**欄位名稱-SELLSCANSEQ*/
	public static final String COLUMN_NAME_SELLSCANSEQ = "SellscanSEQ";
	/**欄位名稱-ORDERID*/
	public static final String COLUMN_NAME_ORDERID = "OrderID";
	/**欄位名稱-ORDERSEQ*/
	public static final String COLUMN_NAME_ORDERSEQ = "OrderSEQ";
	/**欄位名稱-ITEMID*/
	public static final String COLUMN_NAME_ITEMID = "ItemID";
	/**欄位名稱-QUANTITY*/
	public static final String COLUMN_NAME_QUANTITY = "Quantity";
	/**欄位名稱-UNIT*/
	public static final String COLUMN_NAME_UNIT = "Unit";
	/**欄位名稱-REMARK*/
	public static final String COLUMN_NAME_REMARK = "Remark";

	/**讀取記錄時, SERIALID在陣列中的位置索引編號 */
	protected static final int READ_SELLSCANDETAIL_SERIALID_INDEX = 0;
	/**讀取記錄時, COMPANYID在陣列中的位置索引編號 */
	protected static final int READ_SELLSCANDETAIL_COMPANYID_INDEX = 1;
	/**讀取記錄時, PDAID在陣列中的位置索引編號 */
	protected static final int READ_SELLSCANDETAIL_PDAID_INDEX = 2;
	/**讀取記錄時, SELLSCANID在陣列中的位置索引編號 */
	protected static final int READ_SELLSCANDETAIL_SELLSCANID_INDEX = 3;
	/**讀取記錄時, SELLSCANSEQ在陣列中的位置索引編號 */
	protected static final int READ_SELLSCANDETAIL_SELLSCANSEQ_INDEX = 4;
	/**讀取記錄時, ORDERID在陣列中的位置索引編號 */
	protected static final int READ_SELLSCANDETAIL_ORDERID_INDEX = 5;
	/**讀取記錄時, ORDERSEQ在陣列中的位置索引編號 */
	protected static final int READ_SELLSCANDETAIL_ORDERSEQ_INDEX = 6;
	/**讀取記錄時, ITEMID在陣列中的位置索引編號 */
	protected static final int READ_SELLSCANDETAIL_ITEMID_INDEX = 7;
	/**讀取記錄時, QUANTITY在陣列中的位置索引編號 */
	protected static final int READ_SELLSCANDETAIL_QUANTITY_INDEX = 8;
	/**讀取記錄時, UNIT在陣列中的位置索引編號 */
	protected static final int READ_SELLSCANDETAIL_UNIT_INDEX = 9;
	/**讀取記錄時, REMARK在陣列中的位置索引編號 */
	protected static final int READ_SELLSCANDETAIL_REMARK_INDEX = 10;
	
	/**
	 * Column order here must match the READ_SELLSCANDETAIL_*_INDEX constants: a cursor read with
	 * this projection has SerialID at 0 and Remark at 10, so moving an entry without renumbering
	 * the indexes reads the wrong column.
	 */
	protected static final String READ_SELLSCANDETAIL_PROJECTION[] = new String[] {
			COLUMN_NAME_SERIALID, COLUMN_NAME_COMPANYID, COLUMN_NAME_PDAID, COLUMN_NAME_SELLSCANID, COLUMN_NAME_SELLSCANSEQ, COLUMN_NAME_ORDERID,
			COLUMN_NAME_ORDERSEQ, COLUMN_NAME_ITEMID, COLUMN_NAME_QUANTITY, COLUMN_NAME_UNIT, COLUMN_NAME_REMARK };

	
	/**
	 * Maps each column name to itself. When SQLiteQueryBuilder is given a projection map, it
	 * rejects a requested column that is not in the map, so a new column must be added here as
	 * well as to the projection.
	 */
	HashMap<String, String> projectionMap = new HashMap<String, String>();
	
	/**
	 * Fills projectionMap for each instance; the map is not static, so every new object builds its
	 * own eleven entries.
	 */
	public BaseSellScanDetail() {
		super();
		
		projectionMap.put(COLUMN_NAME_SERIALID, COLUMN_NAME_SERIALID);
		projectionMap.put(COLUMN_NAME_COMPANYID, COLUMN_NAME_COMPANYID);
		projectionMap.put(COLUMN_NAME_PDAID, COLUMN_NAME_PDAID);
		projectionMap.put(COLUMN_NAME_SELLSCANID, COLUMN_NAME_SELLSCANID);
		projectionMap.put(COLUMN_NAME_SELLSCANSEQ, COLUMN_NAME_SELLSCANSEQ);
		projectionMap.put(COLUMN_NAME_ORDERID, COLUMN_NAME_ORDERID);
		projectionMap.put(COLUMN_NAME_ORDERSEQ, COLUMN_NAME_ORDERSEQ);
		projectionMap.put(COLUMN_NAME_ITEMID, COLUMN_NAME_ITEMID);
		projectionMap.put(COLUMN_NAME_QUANTITY, COLUMN_NAME_QUANTITY);
		projectionMap.put(COLUMN_NAME_UNIT, COLUMN_NAME_UNIT);
		projectionMap.put(COLUMN_NAME_REMARK, COLUMN_NAME_REMARK);
	}

	@Override
	public String getCreateCMD() {
		// Builds the CREATE TABLE statement, where IF NOT EXISTS makes a repeated run a no-op when
		// the table is already there. SerialID is the AUTOINCREMENT key, Quantity is REAL to hold
		// the double field, Unit and Remark are TEXT, and the other ids are INTEGER.
		return new StringBuffer()
		.append("CREATE TABLE IF NOT EXISTS ").append(getTableName()).append(" (")
		.append(COLUMN_NAME_SERIALID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append(COLUMN_NAME_COMPANYID).append(" INTEGER,")
		.append(COLUMN_NAME_PDAID).append(" INTEGER,")
		.append(COLUMN_NAME_SELLSCANID).append(" INTEGER,")
		.append(COLUMN_NAME_SELLSCANSEQ).append(" INTEGER,")
		.append(COLUMN_NAME_ORDERID).append(" INTEGER,")
		.append(COLUMN_NAME_ORDERSEQ).append(" INTEGER,")
		.append(COLUMN_NAME_ITEMID).append(" INTEGER,")
		.append(COLUMN_NAME_QUANTITY).append(" REAL,")
		.append(COLUMN_NAME_UNIT).append(" TEXT,")
		.append(COLUMN_NAME_REMARK).append(" TEXT")
		.append(");").toString();
	}
	@Override
	public String[] getCreateIndexCMD() {
		// Creates one composite index named by appending P1 to the table name, giving
		// SellScanDetailP1, on CompanyID, PdaID, SellscanID and SellscanSEQ. A lookup that filters
		// on a leading prefix of these columns, such as CompanyID and PdaID, can use it.
		String p1 = new StringBuffer("CREATE  INDEX IF NOT EXISTS ")
			.append(getTableName())
			.append("P1 ON ")
			.append(getTableName())
			.append(" (").append(COLUMN_NAME_COMPANYID).append(",").append(COLUMN_NAME_PDAID).append(",").append(COLUMN_NAME_SELLSCANID).append(",").append(COLUMN_NAME_SELLSCANSEQ).append(")").append(";").toString();
		
		return new String[]{p1};
	}
	@Override
	public String getDropCMD() {
		// IF EXISTS keeps the drop from failing when the table is absent; unlike the create
		// statements it carries no trailing semicolon.
		return new StringBuffer("DROP TABLE IF EXISTS ")
			.append(getTableName()).toString();
	}
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/** SerialID */
	private long serialID;
	/** CompanyID */
	private int companyID;
	/** 配合SFA之專用平板機號碼 */
	private int pdaID;
	/** 交貨掃描編號 */
	private int sellscanID;
	/** 交貨掃描順序 */
	private int sellscanSEQ;
	/** 出貨單編號 */
	private int orderID;
	/** 出貨單項次 */
	private int orderSEQ;
	/** 產品編號 */
	private int itemID;
	/** 數量 */
	private double quantity;
	/** 單位 */
	private String unit;
	/** 說明 */
	private String remark;

	/**
	 * SerialID is kept as a long, matching the AUTOINCREMENT key column, while the other ids are
	 * int.
	 */
	public long getSerialID() {
		return this.serialID;
	}
	public void setSerialID(long serialID) {
		this.serialID = serialID;
	}

	public int getCompanyID() {
		return this.companyID;
	}
	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}

	public int getPdaID() {
		return this.pdaID;
	}
	public void setPdaID(int pdaID) {
		this.pdaID = pdaID;
	}

	public int getSellscanID() {
		return this.sellscanID;
	}
	public void setSellscanID(int sellscanID) {
		this.sellscanID = sellscanID;
	}

	public int getSellscanSEQ() {
		return this.sellscanSEQ;
	}
	public void setSellscanSEQ(int sellscanSEQ) {
		this.sellscanSEQ = sellscanSEQ;
	}

	public int getOrderID() {
		return this.orderID;
	}
	public void setOrderID(int orderID) {
		this.orderID = orderID;
	}

	public int getOrderSEQ() {
		return this.orderSEQ;
	}
	public void setOrderSEQ(int orderSEQ) {
		this.orderSEQ = orderSEQ;
	}

	public int getItemID() {
		return this.itemID;
	}
	public void setItemID(int itemID) {
		this.itemID = itemID;
	}

	/**
	 * Quantity is a double held in the REAL column, so a whole amount such as 3 reads back and
	 * prints as 3.0.
	 */
	public double getQuantity() {
		return this.quantity;
	}
	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public String getUnit() {
		return this.unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getRemark() {
		return this.remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Builds one Root element tagged SELLSCANDETAIL, one tag per line, with every field except
	 * SerialID, and DetailSize is always 0. Numbers are appended as Java prints them, so quantity
	 * 2 becomes 2.0. Unit and Remark pass through String.valueOf before htmlEncode, so a null
	 * value is written as the text null rather than an empty tag, and characters such as < or &
	 * are escaped.
	 */
	public String toXML() {
		return new StringBuffer()
			.append("<Root TableName='SELLSCANDETAIL'>").append("\n")
			.append("<DetailSize>").append(0).append("</DetailSize>").append("\n")
			.append("<CompanyID>").append(getCompanyID()).append("</CompanyID>").append("\n")
			.append("<PdaID>").append(getPdaID()).append("</PdaID>").append("\n")
			.append("<SellscanID>").append(getSellscanID()).append("</SellscanID>").append("\n")
			.append("<SellscanSEQ>").append(getSellscanSEQ()).append("</SellscanSEQ>").append("\n")
			.append("<OrderID>").append(getOrderID()).append("</OrderID>").append("\n")
			.append("<OrderSEQ>").append(getOrderSEQ()).append("</OrderSEQ>").append("\n")
			.append("<ItemID>").append(getItemID()).append("</ItemID>").append("\n")
			.append("<Quantity>").append(getQuantity()).append("</Quantity>").append("\n")
			.append("<Unit>").append(TextUtils.htmlEncode(String.valueOf(getUnit()))).append("</Unit>").append("\n")
			.append("<Remark>").append(TextUtils.htmlEncode(String.valueOf(getRemark()))).append("</Remark>").append("\n")
			.append("</Root>").append("\n").toString();
	};
}
