/*
 * Base mapping of a customer record to a per-company SQLite table. It carries one field per column
 * and the list of columns to read, and it builds the CREATE TABLE, CREATE INDEX and DROP TABLE
 * statements. Every statement goes through getTableName, which appends the company id from
 * getTableCompanyID, so each company gets its own Customers_<id> table. All three commands must
 * therefore be built with the same company id in effect.
 */
package com.torbeno.android.sell.om;

import com.torbeno.core.om.BaseOM;

import java.util.HashMap;

/**
 * <p>Customers 對應 CUSTOMERS 資料表</p>
 */
public abstract class BaseCustomers extends BaseOM<Customers> {

	/** 資料表名稱 */
	public static final String TABLE_NAME = "Customers";
	/** 資料表中文名稱 */
	public static final String TABLE_CH_NAME = "客戶資料";
	/**  SERIALID in Table  CUSTOMERS */
	public static final String COLUMN_NAME_SERIALID = "SerialID";
	/**  COMPANYID in Table  CUSTOMERS */
	public static final String COLUMN_NAME_COMPANYID = "CompanyID";
	/**  CUSTOMERID in Table  CUSTOMERS */
	public static final String COLUMN_NAME_CUSTOMERID = "CustomerID";
	/**  CUSTOMERNO in Table  CUSTOMERS */
	public static final String COLUMN_NAME_CUSTOMERNO = "CustomerNO";
	/**  SHORTNAME in Table  CUSTOMERS */
	public static final String COLUMN_NAME_SHORTNAME = "ShortName";
	/**  FULLNAME in Table  CUSTOMERS */
	public static final String COLUMN_NAME_FULLNAME = "FullName";
	/**  TEL1 in Table  CUSTOMERS */
	public static final String COLUMN_NAME_TEL1 = "Tel1";
	/**  ACTTEL in Table  CUSTOMERS */
	public static final String COLUMN_NAME_ACTTEL = "ActTel";


	/** 查詢欄位 */
	protected static final String[] READ_CUSTOMERS_PROJECTION =
		{
			BaseCustomers.COLUMN_NAME_SERIALID,
			BaseCustomers.COLUMN_NAME_COMPANYID,
			BaseCustomers.COLUMN_NAME_CUSTOMERID,
			BaseCustomers.COLUMN_NAME_CUSTOMERNO,
			BaseCustomers.COLUMN_NAME_SHORTNAME,
			BaseCustomers.COLUMN_NAME_FULLNAME,
			BaseCustomers.COLUMN_NAME_TEL1,
			BaseCustomers.COLUMN_NAME_ACTTEL
		};

	/** 欄位名稱對應 */
	protected static final HashMap<String, String> projectionMap = new HashMap<String, String>();
	static {
		// Each column maps to itself; adding a column means adding it here, to
		// READ_CUSTOMERS_PROJECTION and to getCreateCMD.
		projectionMap.put(BaseCustomers.COLUMN_NAME_SERIALID, BaseCustomers.COLUMN_NAME_SERIALID);
		projectionMap.put(BaseCustomers.COLUMN_NAME_COMPANYID, BaseCustomers.COLUMN_NAME_COMPANYID);
		projectionMap.put(BaseCustomers.COLUMN_NAME_CUSTOMERID, BaseCustomers.COLUMN_NAME_CUSTOMERID);
		projectionMap.put(BaseCustomers.COLUMN_NAME_CUSTOMERNO, BaseCustomers.COLUMN_NAME_CUSTOMERNO);
		projectionMap.put(BaseCustomers.COLUMN_NAME_SHORTNAME, BaseCustomers.COLUMN_NAME_SHORTNAME);
		projectionMap.put(BaseCustomers.COLUMN_NAME_FULLNAME, BaseCustomers.COLUMN_NAME_FULLNAME);
		projectionMap.put(BaseCustomers.COLUMN_NAME_TEL1, BaseCustomers.COLUMN_NAME_TEL1);
		projectionMap.put(BaseCustomers.COLUMN_NAME_ACTTEL, BaseCustomers.COLUMN_NAME_ACTTEL);
	}

	private static final long serialVersionUID = 7710392117215069540L;

	// Attributes //
	/** SERIALID */
	private long serialID;
	/** COMPANYID */
	private int companyID;
	/** CUSTOMERID */
	private int customerID;
	/** CUSTOMERNO */
	private String customerNO;
	/** SHORTNAME */
	private String shortName;
	/** FULLNAME */
	private String fullName;
	/** TEL1 */
	private String tel1;
	/** ACTTEL */
	private String actTel;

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
		sb.append(BaseCustomers.COLUMN_NAME_SERIALID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(BaseCustomers.COLUMN_NAME_COMPANYID).append(" INTEGER,");
		sb.append(BaseCustomers.COLUMN_NAME_CUSTOMERID).append(" INTEGER,");
		sb.append(BaseCustomers.COLUMN_NAME_CUSTOMERNO).append(" TEXT,");
		sb.append(BaseCustomers.COLUMN_NAME_SHORTNAME).append(" TEXT,");
		sb.append(BaseCustomers.COLUMN_NAME_FULLNAME).append(" TEXT,");
		sb.append(BaseCustomers.COLUMN_NAME_TEL1).append(" TEXT,");
		sb.append(BaseCustomers.COLUMN_NAME_ACTTEL).append(" TEXT");
		// For company 3 the result reads CREATE TABLE IF NOT EXISTS Customers_3 (SerialID INTEGER
		// PRIMARY KEY AUTOINCREMENT,CompanyID INTEGER,...,ActTel TEXT);
		sb.append(");");
		return sb.toString();
	}

	/**
	 * 產生建立索引的SQL指令
	 */
	public String[] getCreateIndexCMD(){
		// One composite index on (CompanyID, CustomerID), named after the table plus P1, e.g.
		// Customers_3P1 on Customers_3, so each company table has its own index name.
		String[] cmds = new String[1];
		cmds[0] = "CREATE  INDEX IF NOT EXISTS " + getTableName() + "P1 ON " + getTableName() + " ("
				+ BaseCustomers.COLUMN_NAME_COMPANYID + "," + BaseCustomers.COLUMN_NAME_CUSTOMERID + ");";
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
	public int getCustomerID() { return customerID; }
	public void setCustomerID(int pCustomerID) { this.customerID = pCustomerID; }
	public String getCustomerNO() { return customerNO; }
	public void setCustomerNO(String pCustomerNO) { this.customerNO = pCustomerNO; }
	public String getShortName() { return shortName; }
	public void setShortName(String pShortName) { this.shortName = pShortName; }
	public String getFullName() { return fullName; }
	public void setFullName(String pFullName) { this.fullName = pFullName; }
	public String getTel1() { return tel1; }
	public void setTel1(String pTel1) { this.tel1 = pTel1; }
	public String getActTel() { return actTel; }
	public void setActTel(String pActTel) { this.actTel = pActTel; }
}
