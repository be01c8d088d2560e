/*
 * Maps one row of a per-company PrdtUnits SQLite table onto a Java object, and builds the SQL that
 * creates, indexes and drops that table. Column names are held as constants, and
 * READ_PRDTUNITS_PROJECTION lists them in the order a query returns them. The
 * READ_PRDTUNITS_*_INDEX constants give each column's position in that list. The table name comes
 * from getTableCompanyID in BaseOM, so every statement built here depends on that value being set
 * first. The getters and setters only store and return field values.
 */
package com.torbeno.android.sell.om;

import com.torbeno.core.om.BaseOM;

import java.util.HashMap;

/**
 * <p>PrdtUnits 對應 PRDTUNITS 資料表</p>
 */
public abstract class BasePrdtUnits extends BaseOM<PrdtUnits> {

	/** 資料表名稱 */
	public static final String TABLE_NAME = "PrdtUnits";
	/** 資料表中文名稱 */
	public static final String TABLE_CH_NAME = "單位資料";
	/**  SERIALID in Table  PRDTUNITS */
	public static final String COLUMN_NAME_SERIALID = "SerialID";
	/**  COMPANYID in Table  PRDTUNITS */
	public static final String COLUMN_NAME_COMPANYID = "CompanyID";
	/**  ITEMID in Table  PRDTUNITS */
	public static final String COLUMN_NAME_ITEMID = "ItemID";
	/**  UNIT in Table  PRDTUNITS */
	public static final String COLUMN_NAME_UNIT = "Unit";
	/**  BARCODE in Table  PRDTUNITS */
	public static final String COLUMN_NAME_BARCODE = "BarCode";
	/**  PACKAGES in Table  PRDTUNITS */
	public static final String COLUMN_NAME_PACKAGES = "Packages";
	/**  MASTERRATIO in Table  PRDTUNITS */
	public static final String COLUMN_NAME_MASTERRATIO = "MasterRatio";
	
	/** 指定每個欄位回傳順序 */
	protected static final int READ_PRDTUNITS_SERIALID_INDEX = 0;
	/**
	 * Each index must equal its column's position in READ_PRDTUNITS_PROJECTION, from SerialID at 0
	 * to MasterRatio at 6. Reordering one list without the other makes a read take its value from
	 * the wrong column.
	 */
	protected static final int READ_PRDTUNITS_COMPANYID_INDEX = 1;
	protected static final int READ_PRDTUNITS_ITEMID_INDEX = 2;
	protected static final int READ_PRDTUNITS_UNIT_INDEX = 3;
	protected static final int READ_PRDTUNITS_BARCODE_INDEX = 4;
	protected static final int READ_PRDTUNITS_PACKAGES_INDEX = 5;
	protected static final int READ_PRDTUNITS_MASTERRATIO_INDEX = 6;
	
	/** 查詢欄位 */
	protected static final String[] READ_PRDTUNITS_PROJECTION =
		{
			BasePrdtUnits.COLUMN_NAME_SERIALID,
			BasePrdtUnits.COLUMN_NAME_COMPANYID,
			BasePrdtUnits.COLUMN_NAME_ITEMID,
			BasePrdtUnits.COLUMN_NAME_UNIT,
			BasePrdtUnits.COLUMN_NAME_BARCODE,
			BasePrdtUnits.COLUMN_NAME_PACKAGES,
			BasePrdtUnits.COLUMN_NAME_MASTERRATIO
		};
	
	/**
	 * Identifies the serialized layout of this class; when fields change, it must change along
	 * with them.
	 */
	private static final long serialVersionUID = -4245037689707062062L;

	// Attributes //
    /** SERIALID*/
    private long serialID;
    /** COMPANYID*/
    private int companyID;
    /** ITEMID*/
    private int itemID;
    /** UNIT*/
    private String unit;
    /** BARCODE*/
    private String barCode;
    /** PACKAGES*/
    private double packages;
    /** MASTERRATIO*/
    private int masterRatio;
    /** 欄位名稱對應 */
    static HashMap<String, String> projectionMap;
	

	// Constructors //
    /**
     * Constructor
     */
   public BasePrdtUnits() {
	super();
	// projectionMap is static, so each constructor call swaps the single map shared by all
	// instances for a new one. That new map holds the same seven entries, each mapping a column
	// name to itself.
	projectionMap = new HashMap<String, String>();
	projectionMap.put(BasePrdtUnits.COLUMN_NAME_SERIALID, BasePrdtUnits.COLUMN_NAME_SERIALID);
	projectionMap.put(BasePrdtUnits.COLUMN_NAME_COMPANYID, BasePrdtUnits.COLUMN_NAME_COMPANYID);
	projectionMap.put(BasePrdtUnits.COLUMN_NAME_ITEMID, BasePrdtUnits.COLUMN_NAME_ITEMID);
	projectionMap.put(BasePrdtUnits.COLUMN_NAME_UNIT, BasePrdtUnits.COLUMN_NAME_UNIT);
	projectionMap.put(BasePrdtUnits.COLUMN_NAME_BARCODE, BasePrdtUnits.COLUMN_NAME_BARCODE);
	projectionMap.put(BasePrdtUnits.COLUMN_NAME_PACKAGES, BasePrdtUnits.COLUMN_NAME_PACKAGES);
	projectionMap.put(BasePrdtUnits.COLUMN_NAME_MASTERRATIO, BasePrdtUnits.COLUMN_NAME_MASTERRATIO);
   }

   /**
    * 取得資料表名稱
    */
   public String getTableName(){ return TABLE_NAME + "_" + getTableCompanyID(); }

   /**
    * 產生建立資料表的SQL指令
    */
   public String getCreateCMD(){
 	// IF NOT EXISTS makes this statement do nothing when the company table is already there.
 	// SerialID becomes the autoincrement primary key. Packages is REAL to match its double field,
 	// and MasterRatio is INTEGER to match its int field.
 	StringBuffer sb = new StringBuffer();
 	sb.append("CREATE TABLE IF NOT EXISTS ");
 	sb.append(getTableName());
 	sb.append(" ");
 	sb.append("(");
 	sb.append(BasePrdtUnits.COLUMN_NAME_SERIALID);
 	sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
 	sb.append(",");
 	sb.append(BasePrdtUnits.COLUMN_NAME_COMPANYID);
 	sb.append(" INTEGER");
 	sb.append(",");
 	sb.append(BasePrdtUnits.COLUMN_NAME_ITEMID);
 	sb.append(" INTEGER");
 	sb.append(",");
 	sb.append(BasePrdtUnits.COLUMN_NAME_UNIT);
 	sb.append(" TEXT");
 	sb.append(",");
 	sb.append(BasePrdtUnits.COLUMN_NAME_BARCODE);
 	sb.append(" TEXT");
 	sb.append(",");
 	sb.append(BasePrdtUnits.COLUMN_NAME_PACKAGES);
 	sb.append(" REAL");
 	sb.append(",");
 	sb.append(BasePrdtUnits.COLUMN_NAME_MASTERRATIO);
 	sb.append(" INTEGER");
 	sb.append(")");
 	sb.append(";");

 	return sb.toString();
   }
   
   /**
    * 產生建立索引的SQL指令
    */
   public String[] getCreateIndexCMD(){
	   
	   String[] cmds = new String[1];
	   // The index name is the table name with P1 appended, such as PrdtUnits_3P1 on PrdtUnits_3.
	   // Each company table therefore gets its own index, and the statement can be run again
	   // safely.
	   cmds[0] = "CREATE  INDEX IF NOT EXISTS " + getTableName() + "P1 ON " + getTableName() + " "  ;
	   // The key is CompanyID, ItemID, Unit, so for company 3 the whole text reads CREATE  INDEX
	   // IF NOT EXISTS PrdtUnits_3P1 ON PrdtUnits_3 (CompanyID,ItemID,Unit); with the array
	   // holding just this one statement.
	   cmds[0] = cmds[0] + "(" + BasePrdtUnits.COLUMN_NAME_COMPANYID + "," +BasePrdtUnits.COLUMN_NAME_ITEMID + "," + BasePrdtUnits.COLUMN_NAME_UNIT +
			   		");"  ;
	   return cmds;
   }

   /**
    * 產生移除資料表的SQL指令
    */
   public String getDropCMD(){
	   // Drops only the current company's table, and IF EXISTS turns a missing table into a no-op.
	   // Unlike the create command, no trailing semicolon is added.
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
     * Get ITEMID(ItemID)
     * @return ITEMID
     */
    public int getItemID() {
    	return itemID;
    }

    /**
     * Set ITEMID(ItemID)
     * @param pItemID ITEMID
     */
    public void setItemID(int pItemID) {
    	this.itemID = pItemID;
    }
    
    /**
     * Get UNIT(Unit)
     * @return UNIT
     */
    public String getUnit() {
    	return unit;
    }

    /**
     * Set UNIT(Unit)
     * @param pUnit UNIT
     */
    public void setUnit(String pUnit) {
    	this.unit = pUnit;
    }
    
    /**
     * Get BARCODE(BarCode)
     * @return BARCODE
     */
    public String getBarCode() {
    	return barCode;
    }

    /**
     * Set BARCODE(BarCode)
     * @param pBarCode BARCODE
     */
    public void setBarCode(String pBarCode) {
    	this.barCode = pBarCode;
    }
    
    /**
     * Get PACKAGES(Packages)
     * @return PACKAGES
     */
    public double getPackages() {
    	return packages;
    }

    /**
     * Set PACKAGES(Packages)
     * @param pPackages PACKAGES
     */
    public void setPackages(double pPackages) {
    	this.packages = pPackages;
    }
    
    /**
     * Get MASTERRATIO(MasterRatio)
     * @return MASTERRATIO
     */
    public int getMasterRatio() {
    	return masterRatio;
    }

    /**
     * Set MASTERRATIO(MasterRatio)
     * @param pMasterRatio MASTERRATIO
     */
    public void setMasterRatio(int pMasterRatio) {
    	this.masterRatio = pMasterRatio;
    }
    

}
