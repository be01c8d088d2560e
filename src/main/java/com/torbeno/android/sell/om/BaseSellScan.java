/*
 * Holds one scan record for a single SellScan table, builds its create, index and drop SQL, and
 * turns a record into an XML string. Unlike the per-company tables, getTableName returns the bare
 * name, so rows for all companies share one table and are told apart by the CompanyID column. The
 * two Date fields are stored as TEXT columns, and toXML formats them with date formats from
 * Constant. Column constants, READ_SELLSCAN_PROJECTION and the READ_SELLSCAN_*_INDEX positions
 * must be kept in the same order.
 */
package com.torbeno.android.sell.om;

import com.torbeno.core.Constant;
import com.torbeno.core.om.BaseOM;

import java.util.Date;
import java.util.HashMap;

/**
 * <p>SellScan 對應 SELLSCAN 資料表</p>
 */
public abstract class BaseSellScan extends BaseOM<SellScan> {

	/**  UPLOADFLAG in Table  SELLSCAN */
	public static final String UPLOADFLAG_N = "N";
	/**
	 * These are the two values meant for UploadFlag. This class only defines them: neither toXML
	 * nor any other method here reads or sets the flag.
	 */
	public static final String UPLOADFLAG_Y = "Y";
	
	/** 資料表名稱 */
	public static final String TABLE_NAME = "SellScan";
	/** 資料表中文名稱 */
	public static final String TABLE_CH_NAME = "平板出貨掃描資料";
	/**  SERIALID in Table  SELLSCAN */
	public static final String COLUMN_NAME_SERIALID = "SerialID";
	/**  VIEWORDER in Table  SELLSCAN */
	public static final String COLUMN_NAME_VIEWORDER = "ViewOrder";
	/**  COMPANYID in Table  SELLSCAN */
	public static final String COLUMN_NAME_COMPANYID = "CompanyID";
	/**  PDAID in Table  SELLSCAN */
	public static final String COLUMN_NAME_PDAID = "PdaID";
	/**  SELLSCANID in Table  SELLSCAN */
	public static final String COLUMN_NAME_SELLSCANID = "SellscanID";
	/**  USERNO in Table  SELLSCAN */
	public static final String COLUMN_NAME_USERNO = "UserNO";
	/**  SELLSCANDT in Table  SELLSCAN */
	public static final String COLUMN_NAME_SELLSCANDT = "SellscanDT";
	/**  CUSPID in Table  SELLSCAN */
	public static final String COLUMN_NAME_CUSPID = "CuspID";
	/**  DELIVERMANID in Table  SELLSCAN */
	public static final String COLUMN_NAME_DELIVERMANID = "DelivermanID";
	/**  SELLDT in Table  SELLSCAN */
	public static final String COLUMN_NAME_SELLDT = "SellDT";
	/**  UPLOADFLAG in Table  SELLSCAN */
	public static final String COLUMN_NAME_UPLOADFLAG = "UploadFlag";
	
	/** 指定每個欄位回傳順序 */
	protected static final int READ_SELLSCAN_SERIALID_INDEX = 0;
	/**
	 * ViewOrder sits at position 1, straight after SerialID, matching its place in both the
	 * projection and the CREATE TABLE column list.
	 */
	protected static final int READ_SELLSCAN_VIEWORDER_INDEX = 1;
	protected static final int READ_SELLSCAN_COMPANYID_INDEX = 2;
	protected static final int READ_SELLSCAN_PDAID_INDEX = 3;
	protected static final int READ_SELLSCAN_SELLSCANID_INDEX = 4;
	protected static final int READ_SELLSCAN_USERNO_INDEX = 5;
	protected static final int READ_SELLSCAN_SELLSCANDT_INDEX = 6;
	protected static final int READ_SELLSCAN_CUSPID_INDEX = 7;
	protected static final int READ_SELLSCAN_DELIVERMANID_INDEX = 8;
	protected static final int READ_SELLSCAN_SELLDT_INDEX = 9;
	protected static final int READ_SELLSCAN_UPLOADFLAG_INDEX = 10;
	
	/** 查詢欄位 */
	protected static final String[] READ_SELLSCAN_PROJECTION =
		{
			BaseSellScan.COLUMN_NAME_SERIALID,
			BaseSellScan.COLUMN_NAME_VIEWORDER,
			BaseSellScan.COLUMN_NAME_COMPANYID,
			BaseSellScan.COLUMN_NAME_PDAID,
			BaseSellScan.COLUMN_NAME_SELLSCANID,
			BaseSellScan.COLUMN_NAME_USERNO,
			BaseSellScan.COLUMN_NAME_SELLSCANDT,
			BaseSellScan.COLUMN_NAME_CUSPID,
			BaseSellScan.COLUMN_NAME_DELIVERMANID,
			BaseSellScan.COLUMN_NAME_SELLDT,
			BaseSellScan.COLUMN_NAME_UPLOADFLAG
		};
	
	/**
	 * Identifies the serialized layout of this class; when fields change, it must change along
	 * with them.
	 */
	private static final long serialVersionUID = -248767315610571451L;

	// Attributes //
    /** SERIALID*/
    private long serialID;
    /** VIEWORDER*/
    private int viewOrder;
    /** COMPANYID*/
    private int companyID;
    /** PDAID*/
    private int pdaID;
    /** SELLSCANID*/
    private int sellscanID;
    /** USERNO*/
    private String userNO;
    /** SELLSCANDT*/
    private Date sellscanDT;
    /** CUSPID*/
    private int cuspID;
    /** DELIVERMANID*/
    private int delivermanID;
    /** SELLDT*/
    private Date sellDT;
    /** UPLOADFLAG*/
    private String uploadFlag;
    /** 欄位名稱對應 */
    HashMap<String, String> projectionMap;
	

	// Constructors //
    /**
     * Constructor
     */
   public BaseSellScan() {
	super();
	// Here projectionMap is an instance field, not static as in PrdtUnits and Sales. Each object
	// builds its own map of the eleven column names, each mapped to itself.
	projectionMap = new HashMap<String, String>();
	projectionMap.put(BaseSellScan.COLUMN_NAME_SERIALID, BaseSellScan.COLUMN_NAME_SERIALID);
	projectionMap.put(BaseSellScan.COLUMN_NAME_VIEWORDER, BaseSellScan.COLUMN_NAME_VIEWORDER);
	projectionMap.put(BaseSellScan.COLUMN_NAME_COMPANYID, BaseSellScan.COLUMN_NAME_COMPANYID);
	projectionMap.put(BaseSellScan.COLUMN_NAME_PDAID, BaseSellScan.COLUMN_NAME_PDAID);
	projectionMap.put(BaseSellScan.COLUMN_NAME_SELLSCANID, BaseSellScan.COLUMN_NAME_SELLSCANID);
	projectionMap.put(BaseSellScan.COLUMN_NAME_USERNO, BaseSellScan.COLUMN_NAME_USERNO);
	projectionMap.put(BaseSellScan.COLUMN_NAME_SELLSCANDT, BaseSellScan.COLUMN_NAME_SELLSCANDT);
	projectionMap.put(BaseSellScan.COLUMN_NAME_CUSPID, BaseSellScan.COLUMN_NAME_CUSPID);
	projectionMap.put(BaseSellScan.COLUMN_NAME_DELIVERMANID, BaseSellScan.COLUMN_NAME_DELIVERMANID);
	projectionMap.put(BaseSellScan.COLUMN_NAME_SELLDT, BaseSellScan.COLUMN_NAME_SELLDT);
	projectionMap.put(BaseSellScan.COLUMN_NAME_UPLOADFLAG, BaseSellScan.COLUMN_NAME_UPLOADFLAG);
   }

   /**
    * 取得資料表名稱
    */
   public String getTableName(){ return TABLE_NAME; }

   /**
    * 產生建立資料表的SQL指令
    */
   public String getCreateCMD(){
 	// SellscanDT and SellDT are declared TEXT because SQLite has no date column type. Code that
 	// writes or reads rows must therefore turn the Date fields into text and back.
 	StringBuffer sb = new StringBuffer();
 	sb.append("CREATE TABLE IF NOT EXISTS ");
 	sb.append(getTableName());
 	sb.append(" ");
 	sb.append("(");
 	sb.append(BaseSellScan.COLUMN_NAME_SERIALID);
 	// SerialID is the only column the database generates. SellscanID is an ordinary INTEGER column
 	// filled from its field.
 	sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
 	sb.append(",");
 	sb.append(BaseSellScan.COLUMN_NAME_VIEWORDER);
 	sb.append(" INTEGER");
 	sb.append(",");
 	sb.append(BaseSellScan.COLUMN_NAME_COMPANYID);
 	sb.append(" INTEGER");
 	sb.append(",");
 	sb.append(BaseSellScan.COLUMN_NAME_PDAID);
 	sb.append(" INTEGER");
 	sb.append(",");
 	sb.append(BaseSellScan.COLUMN_NAME_SELLSCANID);
 	sb.append(" INTEGER");
 	sb.append(",");
 	sb.append(BaseSellScan.COLUMN_NAME_USERNO);
 	sb.append(" TEXT");
 	sb.append(",");
 	sb.append(BaseSellScan.COLUMN_NAME_SELLSCANDT);
 	sb.append(" TEXT");
 	sb.append(",");
 	sb.append(BaseSellScan.COLUMN_NAME_CUSPID);
 	sb.append(" INTEGER");
 	sb.append(",");
 	sb.append(BaseSellScan.COLUMN_NAME_DELIVERMANID);
 	sb.append(" INTEGER");
 	sb.append(",");
 	sb.append(BaseSellScan.COLUMN_NAME_SELLDT);
 	sb.append(" TEXT");
 	sb.append(",");
 	sb.append(BaseSellScan.COLUMN_NAME_UPLOADFLAG);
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
	   // The table name has no company suffix, so this yields one index, SellScanP1, covering
	   // every company's rows.
	   cmds[0] = "CREATE  INDEX IF NOT EXISTS " + getTableName() + "P1 ON " + getTableName() + " "  ;
	   // The key is CompanyID, PdaID, SellscanID in that order, so a lookup by company alone, by
	   // company and PdaID, or by all three can use it.
	   cmds[0] = cmds[0] + "(" + BaseSellScan.COLUMN_NAME_COMPANYID + "," +BaseSellScan.COLUMN_NAME_PDAID + "," + BaseSellScan.COLUMN_NAME_SELLSCANID +
			   		");"  ;
	   return cmds;
   }

   /**
    * 產生移除資料表的SQL指令
    */
   public String getDropCMD(){
	   // The table is shared, so this drops the scan rows of every company at once.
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
     * Get VIEWORDER(ViewOrder)
     * @return VIEWORDER
     */
    public int getViewOrder() {
    	return viewOrder;
    }

    /**
     * Set VIEWORDER(ViewOrder)
     * @param pViewOrder VIEWORDER
     */
    public void setViewOrder(int pViewOrder) {
    	this.viewOrder = pViewOrder;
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
     * Get PDAID(PdaID)
     * @return PDAID
     */
    public int getPdaID() {
    	return pdaID;
    }

    /**
     * Set PDAID(PdaID)
     * @param pPdaID PDAID
     */
    public void setPdaID(int pPdaID) {
    	this.pdaID = pPdaID;
    }
    
    /**
     * Get SELLSCANID(SellscanID)
     * @return SELLSCANID
     */
    public int getSellscanID() {
    	return sellscanID;
    }

    /**
     * Set SELLSCANID(SellscanID)
     * @param pSellscanID SELLSCANID
     */
    public void setSellscanID(int pSellscanID) {
    	this.sellscanID = pSellscanID;
    }
    
    /**
     * Get USERNO(UserNO)
     * @return USERNO
     */
    public String getUserNO() {
    	return userNO;
    }

    /**
     * Set USERNO(UserNO)
     * @param pUserNO USERNO
     */
    public void setUserNO(String pUserNO) {
    	this.userNO = pUserNO;
    }
    
    /**
     * Get SELLSCANDT(SellscanDT)
     * @return SELLSCANDT
     */
    public Date getSellscanDT() {
    	// Returns the stored Date object itself, so a caller that changes it also changes this
    	// record.
    	return sellscanDT;
    }

    /**
     * Set SELLSCANDT(SellscanDT)
     * @param pSellscanDT SELLSCANDT
     */
    public void setSellscanDT(Date pSellscanDT) {
    	this.sellscanDT = pSellscanDT;
    }
    
    /**
     * Get CUSPID(CuspID)
     * @return CUSPID
     */
    public int getCuspID() {
    	return cuspID;
    }

    /**
     * Set CUSPID(CuspID)
     * @param pCuspID CUSPID
     */
    public void setCuspID(int pCuspID) {
    	this.cuspID = pCuspID;
    }
    
    /**
     * Get DELIVERMANID(DelivermanID)
     * @return DELIVERMANID
     */
    public int getDelivermanID() {
    	return delivermanID;
    }

    /**
     * Set DELIVERMANID(DelivermanID)
     * @param pDelivermanID DELIVERMANID
     */
    public void setDelivermanID(int pDelivermanID) {
    	this.delivermanID = pDelivermanID;
    }
    
    /**
     * Get SELLDT(SellDT)
     * @return SELLDT
     */
    public Date getSellDT() {
    	return sellDT;
    }

    /**
     * Set SELLDT(SellDT)
     * @param pSellDT SELLDT
     */
    public void setSellDT(Date pSellDT) {
    	this.sellDT = pSellDT;
    }
    
    /**
     * Get UPLOADFLAG(UploadFlag)
     * @return UPLOADFLAG
     */
    public String getUploadFlag() {
    	return uploadFlag;
    }

    /**
     * Set UPLOADFLAG(UploadFlag)
     * @param pUploadFlag UPLOADFLAG
     */
    public void setUploadFlag(String pUploadFlag) {
    	this.uploadFlag = pUploadFlag;
    }
    
    /**
     * Get SellScan xml格式
     */
    public String toXML() {
    	// DetailSize is always written as 0, and this method adds no detail elements after it.
    	int detailSize = 0;
    	StringBuffer sb = new StringBuffer();
    	
    	// Elements are written in a fixed order. SerialID and UploadFlag are never written, so the
    	// XML carries only the other nine fields.
    	sb.append("<").append("Root").append(" ").append("TableName='SELLSCAN'").append(">").append("\n");
    	sb.append("<").append("DetailSize").append(">").append(detailSize).append("</").append("DetailSize").append(">").append("\n");
    	sb.append("<").append("ViewOrder").append(">").append(getViewOrder()).append("</").append("ViewOrder").append(">").append("\n");
    	sb.append("<").append("CompanyID").append(">").append(getCompanyID()).append("</").append("CompanyID").append(">").append("\n");
    	sb.append("<").append("PdaID").append(">").append(getPdaID()).append("</").append("PdaID").append(">").append("\n");
    	sb.append("<").append("SellscanID").append(">").append(getSellscanID()).append("</").append("SellscanID").append(">").append("\n");
    	// StringBuffer.append writes the text null for a null String, so a missing UserNO comes
    	// out as <UserNO>null</UserNO> rather than as an empty element.
    	sb.append("<").append("UserNO").append(">").append(getUserNO()).append("</").append("UserNO").append(">").append("\n");
    	// A null SellscanDT leaves out the whole element instead of writing it empty. This date
    	// uses Constant.sqliteDF, while SellDT below uses Constant.sqliteDFS.
    	if (getSellscanDT() != null) {
    		sb.append("<").append("SellscanDT").append(">").append(Constant.sqliteDF.format(getSellscanDT())).append("</").append("SellscanDT").append(">").append("\n");
    	}
    	sb.append("<").append("CuspID").append(">").append(getCuspID()).append("</").append("CuspID").append(">").append("\n");
    	sb.append("<").append("DelivermanID").append(">").append(getDelivermanID()).append("</").append("DelivermanID").append(">").append("\n");
    	if (getSellDT() != null) {
    		// As with SellscanDT, a null SellDT leaves the element out. When present, it is
    		// formatted with sqliteDFS rather than sqliteDF.
    		sb.append("<").append("SellDT").append(">").append(Constant.sqliteDFS.format(getSellDT())).append("</").append("SellDT").append(">").append("\n");
    	}
    	
    	// Closes Root and returns the whole document, with each element on its own line ending in
    	// a newline.
    	return sb.append("</").append("Root").append(">").append("\n").toString();
    }

}
