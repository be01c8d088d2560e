package com.torbeno.android.sell.om;

import com.torbeno.core.om.BaseOM;

import java.util.HashMap;

/**
 * <p>Orders 對應 ORDERS 資料表</p>
 */
public abstract class BaseOrders extends BaseOM<Orders> {

	/** 資料表名稱 */
	public static final String TABLE_NAME = "Orders";
	/** 資料表中文名稱 */
	public static final String TABLE_CH_NAME = "訂單資料";
	/**  SERIALID in Table  ORDERS */
	public static final String COLUMN_NAME_SERIALID = "SerialID";
	/**  COMPANYID in Table  ORDERS */
	public static final String COLUMN_NAME_COMPANYID = "CompanyID";
	/**  ORDERID in Table  ORDERS */
	public static final String COLUMN_NAME_ORDERID = "OrderID";
	/**  ORDERSEQ in Table  ORDERS */
	public static final String COLUMN_NAME_ORDERSEQ = "OrderSEQ";
	/**  ORDERNO in Table  ORDERS */
	public static final String COLUMN_NAME_ORDERNO = "OrderNO";
	/**  CUSPORNO in Table  ORDERS */
	public static final String COLUMN_NAME_CUSPORNO = "CuspOrno";
	/**  VIEWORDER in Table  ORDERS */
	public static final String COLUMN_NAME_VIEWORDER = "ViewOrder";
	/**  CUSTID in Table  ORDERS */
	public static final String COLUMN_NAME_CUSTID = "CustID";
	/**  ITEMID in Table  ORDERS */
	public static final String COLUMN_NAME_ITEMID = "ItemID";
	/**  QTY in Table  ORDERS */
	public static final String COLUMN_NAME_QTY = "Qty";
	/**  STOCK in Table  ORDERS */
	public static final String COLUMN_NAME_STOCK = "Stock";
	/**  REMARK in Table  ORDERS */
	public static final String COLUMN_NAME_REMARK = "Remark";
	/**  CANOVER in Table  ORDERS */
	public static final String COLUMN_NAME_CANOVER = "CanOver";
	
	/** 指定每個欄位回傳順序 */
	protected static final int READ_ORDERS_SERIALID_INDEX = 0;
	/**
	 * Each index is the position of its column in READ_ORDERS_PROJECTION below. Inserting,
	 * removing or reordering a column there shifts every later index, so both lists must change
	 * together.
	 */
	protected static final int READ_ORDERS_COMPANYID_INDEX = 1;
	protected static final int READ_ORDERS_ORDERID_INDEX = 2;
	protected static final int READ_ORDERS_ORDERSEQ_INDEX = 3;
	protected static final int READ_ORDERS_ORDERNO_INDEX = 4;
	protected static final int READ_ORDERS_CUSPORNO_INDEX = 5;
	protected static final int READ_ORDERS_VIEWORDER_INDEX = 6;
	protected static final int READ_ORDERS_CUSTID_INDEX = 7;
	protected static final int READ_ORDERS_ITEMID_INDEX = 8;
	protected static final int READ_ORDERS_QTY_INDEX = 9;
	protected static final int READ_ORDERS_STOCK_INDEX = 10;
	protected static final int READ_ORDERS_REMARK_INDEX = 11;
	/**
	 * 12 is the last index, so the projection holds 13 columns. A new column added at the end as
	 * 13 keeps the earlier positions stable.
	 */
	protected static final int READ_ORDERS_CANOVER_INDEX = 12;
	
	/** 查詢欄位 */
	protected static final String[] READ_ORDERS_PROJECTION =
		{
			BaseOrders.COLUMN_NAME_SERIALID,
			BaseOrders.COLUMN_NAME_COMPANYID,
			BaseOrders.COLUMN_NAME_ORDERID,
			BaseOrders.COLUMN_NAME_ORDERSEQ,
			BaseOrders.COLUMN_NAME_ORDERNO,
			BaseOrders.COLUMN_NAME_CUSPORNO,
			BaseOrders.COLUMN_NAME_VIEWORDER,
			BaseOrders.COLUMN_NAME_CUSTID,
			BaseOrders.COLUMN_NAME_ITEMID,
			BaseOrders.COLUMN_NAME_QTY,
			BaseOrders.COLUMN_NAME_STOCK,
			BaseOrders.COLUMN_NAME_REMARK,
			BaseOrders.COLUMN_NAME_CANOVER
		};
	
	/**
	 * Serialization version of this class. Changing it makes objects serialized under the old
	 * value unreadable.
	 */
	private static final long serialVersionUID = 3319737644762997311L;

	// Attributes //
    /** SERIALID*/
    private long serialID;
    /** COMPANYID*/
    private int companyID;
    /** ORDERID*/
    private int orderID;
    /** ORDERSEQ*/
    private int orderSEQ;
    /** ORDERNO*/
    private String orderNO;
    /** CUSPORNO*/
    private String cuspOrno;
    /** VIEWORDER*/
    private int viewOrder;
    /** CUSTID*/
    private int custID;
    /** ITEMID*/
    private int itemID;
    /** QTY*/
    private double qty;
    /** STOCK*/
    private double stock;
    /** REMARK*/
    private String remark;
    /** CANOVER*/
    private String canOver;
    /** 欄位名稱對應 */
    HashMap<String, String> projectionMap;
	

	// Constructors //
    /**
     * Constructor
     */
   public BaseOrders() {
	super();
	// Each column name maps to itself. The thirteen entries match READ_ORDERS_PROJECTION one for
	// one.
	projectionMap = new HashMap<String, String>();
	projectionMap.put(BaseOrders.COLUMN_NAME_SERIALID, BaseOrders.COLUMN_NAME_SERIALID);
	projectionMap.put(BaseOrders.COLUMN_NAME_COMPANYID, BaseOrders.COLUMN_NAME_COMPANYID);
	projectionMap.put(BaseOrders.COLUMN_NAME_ORDERID, BaseOrders.COLUMN_NAME_ORDERID);
	projectionMap.put(BaseOrders.COLUMN_NAME_ORDERSEQ, BaseOrders.COLUMN_NAME_ORDERSEQ);
	projectionMap.put(BaseOrders.COLUMN_NAME_ORDERNO, BaseOrders.COLUMN_NAME_ORDERNO);
	projectionMap.put(BaseOrders.COLUMN_NAME_CUSPORNO, BaseOrders.COLUMN_NAME_CUSPORNO);
	projectionMap.put(BaseOrders.COLUMN_NAME_VIEWORDER, BaseOrders.COLUMN_NAME_VIEWORDER);
	projectionMap.put(BaseOrders.COLUMN_NAME_CUSTID, BaseOrders.COLUMN_NAME_CUSTID);
	projectionMap.put(BaseOrders.COLUMN_NAME_ITEMID, BaseOrders.COLUMN_NAME_ITEMID);
	projectionMap.put(BaseOrders.COLUMN_NAME_QTY, BaseOrders.COLUMN_NAME_QTY);
	projectionMap.put(BaseOrders.COLUMN_NAME_STOCK, BaseOrders.COLUMN_NAME_STOCK);
	projectionMap.put(BaseOrders.COLUMN_NAME_REMARK, BaseOrders.COLUMN_NAME_REMARK);
	projectionMap.put(BaseOrders.COLUMN_NAME_CANOVER, BaseOrders.COLUMN_NAME_CANOVER);
   }

   /**
    * 取得資料表名稱
    */
   public String getTableName(){ return TABLE_NAME + "_" + getTableCompanyID(); }

   /**
    * 產生建立資料表的SQL指令
    */
   public String getCreateCMD(){
 	StringBuffer sb = new StringBuffer();
 	// With IF NOT EXISTS, repeating the command does nothing. An existing table keeps its old
 	// columns, so a column added here does not reach it.
 	sb.append("CREATE TABLE IF NOT EXISTS ");
 	// The table name carries the company suffix from getTableName. For example, a company value of
 	// 12 gives "Orders_12", so each company has its own table.
 	sb.append(getTableName());
 	sb.append(" ");
 	sb.append("(");
 	sb.append(BaseOrders.COLUMN_NAME_SERIALID);
 	// SerialID is the autoincrement row key. Ids grow and are not reused after deletes, and the
 	// long field holds the full 64-bit range.
 	sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
 	sb.append(",");
 	sb.append(BaseOrders.COLUMN_NAME_COMPANYID);
 	sb.append(" INTEGER");
 	sb.append(",");
 	sb.append(BaseOrders.COLUMN_NAME_ORDERID);
 	sb.append(" INTEGER");
 	sb.append(",");
 	sb.append(BaseOrders.COLUMN_NAME_ORDERSEQ);
 	sb.append(" INTERER");
 	sb.append(",");
 	sb.append(BaseOrders.COLUMN_NAME_ORDERNO);
 	sb.append(" TEXT");
 	sb.append(",");
 	sb.append(BaseOrders.COLUMN_NAME_CUSPORNO);
 	sb.append(" TEXT");
 	sb.append(",");
 	sb.append(BaseOrders.COLUMN_NAME_VIEWORDER);
 	sb.append(" INTEGER");
 	sb.append(",");
 	sb.append(BaseOrders.COLUMN_NAME_CUSTID);
 	sb.append(" INTEGER");
 	sb.append(",");
 	sb.append(BaseOrders.COLUMN_NAME_ITEMID);
 	sb.append(" INTEGER");
 	sb.append(",");
 	sb.append(BaseOrders.COLUMN_NAME_QTY);
 	// Qty and Stock are REAL to match their double fields, so fractional amounts are kept.
 	sb.append(" REAL");
 	sb.append(",");
 	sb.append(BaseOrders.COLUMN_NAME_STOCK);
 	sb.append(" REAL");
 	sb.append(",");
 	sb.append(BaseOrders.COLUMN_NAME_REMARK);
 	sb.append(" TEXT");
 	sb.append(",");
 	sb.append(BaseOrders.COLUMN_NAME_CANOVER);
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
	   // The index name is the table name plus "P1", for example "Orders_12P1". Because the table
	   // name includes the company, each company's table gets a distinct index name.
	   cmds[0] = "CREATE  INDEX IF NOT EXISTS " + getTableName() + "P1 ON " + getTableName() + " "  ;
	   // The index covers CompanyID, OrderID and OrderSEQ in that order. It serves lookups by
	   // CompanyID alone, by CompanyID with OrderID, or by all three. It is not UNIQUE, so
	   // duplicate triples are allowed.
	   cmds[0] = cmds[0] + "(" + BaseOrders.COLUMN_NAME_COMPANYID + "," +BaseOrders.COLUMN_NAME_ORDERID + "," + BaseOrders.COLUMN_NAME_ORDERSEQ +
			   		");"  ;
	   return cmds;
   }

   /**
    * 產生移除資料表的SQL指令
    */
   public String getDropCMD(){
	   StringBuffer sb = new StringBuffer();
	   // IF EXISTS lets a drop of a table that was never created pass without error. Only the
	   // current company's table is removed.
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
    	// SerialID is assigned by the database on insert. This setter only changes the in-memory
    	// value.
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
     * Get ORDERID(OrderID)
     * @return ORDERID
     */
    public int getOrderID() {
    	return orderID;
    }

    /**
     * Set ORDERID(OrderID)
     * @param pOrderID ORDERID
     */
    public void setOrderID(int pOrderID) {
    	this.orderID = pOrderID;
    }
    
    /**
     * Get ORDERSEQ(OrderSEQ)
     * @return ORDERSEQ
     */
    public int getOrderSEQ() {
    	return orderSEQ;
    }

    /**
     * Set ORDERSEQ(OrderSEQ)
     * @param pOrderSEQ ORDERSEQ
     */
    public void setOrderSEQ(int pOrderSEQ) {
    	this.orderSEQ = pOrderSEQ;
    }
    
    /**
     * Get ORDERNO(OrderNO)
     * @return ORDERNO
     */
    public String getOrderNO() {
    	return orderNO;
    }

    /**
     * Set ORDERNO(OrderNO)
     * @param pOrderNO ORDERNO
     */
    public void setOrderNO(String pOrderNO) {
    	this.orderNO = pOrderNO;
    }
    
    /**
     * Get CUSPORNO(CuspOrno)
     * @return CUSPORNO
     */
    public String getCuspOrno() {
    	return cuspOrno;
    }

    /**
     * Set CUSPORNO(CuspOrno)
     * @param pCuspOrno CUSPORNO
     */
    public void setCuspOrno(String pCuspOrno) {
    	this.cuspOrno = pCuspOrno;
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
     * Get CUSTID(CustID)
     * @return CUSTID
     */
    public int getCustID() {
    	return custID;
    }

    /**
     * Set CUSTID(CustID)
     * @param pCustID CUSTID
     */
    public void setCustID(int pCustID) {
    	this.custID = pCustID;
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
     * Get QTY(Qty)
     * @return QTY
     */
    public double getQty() {
    	return qty;
    }

    /**
     * Set QTY(Qty)
     * @param pQty QTY
     */
    public void setQty(double pQty) {
    	this.qty = pQty;
    }
    
    /**
     * Get STOCK(Stock)
     * @return STOCK
     */
    public double getStock() {
    	return stock;
    }

    /**
     * Set STOCK(Stock)
     * @param pStock STOCK
     */
    public void setStock(double pStock) {
    	this.stock = pStock;
    }
    
    /**
     * Get REMARK(Remark)
     * @return REMARK
     */
    public String getRemark() {
    	return remark;
    }

    /**
     * Set REMARK(Remark)
     * @param pRemark REMARK
     */
    public void setRemark(String pRemark) {
    	this.remark = pRemark;
    }
    
    /**
     * Get CANOVER(CanOver)
     * @return CANOVER
     */
    public String getCanOver() {
    	return canOver;
    }

    /**
     * Set CANOVER(CanOver)
     * @param pCanOver CANOVER
     */
    public void setCanOver(String pCanOver) {
    	this.canOver = pCanOver;
    }
    

}
