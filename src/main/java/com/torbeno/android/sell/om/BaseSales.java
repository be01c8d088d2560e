/*
 * Maps one row of a per-company Sales table onto a Java object, and builds the SQL to create,
 * index and drop that table. It follows the same pattern as the PrdtUnits class. Column names,
 * their read order in READ_SALES_PROJECTION and the READ_SALES_*_INDEX positions must stay in
 * step. Every statement takes its table name from getTableName, which adds the value from
 * getTableCompanyID as a suffix. Nothing here checks field values; the accessors only store and
 * return them.
 */
package com.torbeno.android.sell.om;

import com.torbeno.core.om.BaseOM;

import java.util.HashMap;

/**
 * <p>Sales 對應 SALES 資料表</p>
 */
public abstract class BaseSales extends BaseOM<Sales> {

	/** 資料表名稱 */
	public static final String TABLE_NAME = "Sales";
	/** 資料表中文名稱 */
	public static final String TABLE_CH_NAME = "司機資料";
	/**  SERIALID in Table  SALES */
	public static final String COLUMN_NAME_SERIALID = "SerialID";
	/**  COMPANYID in Table  SALES */
	public static final String COLUMN_NAME_COMPANYID = "CompanyID";
	/**  SALEID in Table  SALES */
	public static final String COLUMN_NAME_SALEID = "SaleID";
	/**  SALENO in Table  SALES */
	public static final String COLUMN_NAME_SALENO = "SaleNO";
	/**  SALENAME in Table  SALES */
	public static final String COLUMN_NAME_SALENAME = "SaleName";
	
	/** 指定每個欄位回傳順序 */
	protected static final int READ_SALES_SERIALID_INDEX = 0;
	/**
	 * Positions 0 to 4 mirror READ_SALES_PROJECTION entry for entry. A new column has to go in the
	 * same place in both lists.
	 */
	protected static final int READ_SALES_COMPANYID_INDEX = 1;
	protected static final int READ_SALES_SALEID_INDEX = 2;
	protected static final int READ_SALES_SALENO_INDEX = 3;
	protected static final int READ_SALES_SALENAME_INDEX = 4;
	
	/** 查詢欄位 */
	protected static final String[] READ_SALES_PROJECTION =
		{
			BaseSales.COLUMN_NAME_SERIALID,
			BaseSales.COLUMN_NAME_COMPANYID,
			BaseSales.COLUMN_NAME_SALEID,
			BaseSales.COLUMN_NAME_SALENO,
			BaseSales.COLUMN_NAME_SALENAME
		};
	
	private static final long serialVersionUID = -5213560868889154121L;

	// Attributes //
    /** SERIALID*/
    private long serialID;
    /** COMPANYID*/
    private int companyID;
    /** SALEID*/
    private int saleID;
    /** SALENO*/
    private String saleNO;
    /** SALENAME*/
    private String saleName;
    /** 欄位名稱對應 */
    static HashMap<String, String> projectionMap;
	

	// Constructors //
    /**
     * Constructor
     */
   public BaseSales() {
	super();
	// projectionMap is static, so each new instance overwrites the shared map with a fresh map of
	// the five column names, each mapped to itself.
	projectionMap = new HashMap<String, String>();
	projectionMap.put(BaseSales.COLUMN_NAME_SERIALID, BaseSales.COLUMN_NAME_SERIALID);
	projectionMap.put(BaseSales.COLUMN_NAME_COMPANYID, BaseSales.COLUMN_NAME_COMPANYID);
	projectionMap.put(BaseSales.COLUMN_NAME_SALEID, BaseSales.COLUMN_NAME_SALEID);
	projectionMap.put(BaseSales.COLUMN_NAME_SALENO, BaseSales.COLUMN_NAME_SALENO);
	projectionMap.put(BaseSales.COLUMN_NAME_SALENAME, BaseSales.COLUMN_NAME_SALENAME);
   }

   /**
    * 取得資料表名稱
    */
   public String getTableName(){ return TABLE_NAME + "_" + getTableCompanyID(); }

   /**
    * 產生建立資料表的SQL指令
    */
   public String getCreateCMD(){
 	// If getTableCompanyID gives 7, this builds CREATE TABLE IF NOT EXISTS Sales_7 (SerialID
 	// INTEGER PRIMARY KEY AUTOINCREMENT,CompanyID INTEGER,SaleID INTEGER,SaleNO TEXT,SaleName
 	// TEXT);
 	StringBuffer sb = new StringBuffer();
 	sb.append("CREATE TABLE IF NOT EXISTS ");
 	sb.append(getTableName());
 	sb.append(" ");
 	sb.append("(");
 	sb.append(BaseSales.COLUMN_NAME_SERIALID);
 	sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
 	sb.append(",");
 	sb.append(BaseSales.COLUMN_NAME_COMPANYID);
 	sb.append(" INTEGER");
 	sb.append(",");
 	sb.append(BaseSales.COLUMN_NAME_SALEID);
 	sb.append(" INTEGER");
 	sb.append(",");
 	sb.append(BaseSales.COLUMN_NAME_SALENO);
 	sb.append(" TEXT");
 	sb.append(",");
 	sb.append(BaseSales.COLUMN_NAME_SALENAME);
 	sb.append(" TEXT");
 	sb.append(")");
 	sb.append(";");

 	return sb.toString();
   }
   
   /**
    * 產生建立索引的SQL指令
    */
   public String[] getCreateIndexCMD(){
	   
	   String[] cmds = new String[1];
	   cmds[0] = "CREATE  INDEX IF NOT EXISTS " + getTableName() + "P1 ON " + getTableName() + " "  ;
	   // This index covers only two columns, CompanyID then SaleID. For company 7 it is named
	   // Sales_7P1, and it is the single statement in the array.
	   cmds[0] = cmds[0] + "(" + BaseSales.COLUMN_NAME_COMPANYID + "," +BaseSales.COLUMN_NAME_SALEID +
			   		");"  ;
	   return cmds;
   }

   /**
    * 產生移除資料表的SQL指令
    */
   public String getDropCMD(){
	   // Drops only the current company's Sales table; the other company tables are left
	   // untouched.
	   StringBuffer sb = new StringBuffer();
	   sb.append("DROP TABLE IF EXISTS ");
	   sb.append(getTableName());
	   
	   return sb.toString();
   }
    
    /**
     * Get SERIALID(SerialID)
     * @return SERIALID
     */
    public long getSerialID() {
    	return serialID;
    }

    /**
     * Set SERIALID(SerialID)
     * @param pSerialID SERIALID
     */
    public void setSerialID(long pSerialID) {
    	this.serialID = pSerialID;
    }
    
    /**
     * Get COMPANYID(CompanyID)
     * @return COMPANYID
     */
    public int getCompanyID() {
    	return companyID;
    }

    /**
     * Set COMPANYID(CompanyID)
     * @param pCompanyID COMPANYID
     */
    public void setCompanyID(int pCompanyID) {
    	this.companyID = pCompanyID;
    }
    
    /**
     * Get SALEID(SaleID)
     * @return SALEID
     */
    public int getSaleID() {
    	return saleID;
    }

    /**
     * Set SALEID(SaleID)
     * @param pSaleID SALEID
     */
    public void setSaleID(int pSaleID) {
    	this.saleID = pSaleID;
    }
    
    /**
     * Get SALENO(SaleNO)
     * @return SALENO
     */
    public String getSaleNO() {
    	return saleNO;
    }

    /**
     * Set SALENO(SaleNO)
     * @param pSaleNO SALENO
     */
    public void setSaleNO(String pSaleNO) {
    	this.saleNO = pSaleNO;
    }
    
    /**
     * Get SALENAME(SaleName)
     * @return SALENAME
     */
    public String getSaleName() {
    	return saleName;
    }

    /**
     * Set SALENAME(SaleName)
     * @param pSaleName SALENAME
     */
    public void setSaleName(String pSaleName) {
    	this.saleName = pSaleName;
    }
    

}
