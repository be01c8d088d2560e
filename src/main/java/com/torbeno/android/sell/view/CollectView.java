/*
 * Serializable row model for the picking list, filled by CollectDataAdapter.gatherData and read by
 * its getView. It holds the order-line keys and quantities copied from the order, and the pda and
 * sell-scan ids the row was gathered under. It also holds the product name, the scanned total, the
 * composed scan remark and an activated flag that getView mirrors onto the cell.
 */
package com.torbeno.android.sell.view;

import java.io.Serializable;

public class CollectView implements Serializable{	
	/**
	 * 集貨明細畫面
	 */
	private static final long serialVersionUID = 7417908403844907066L;
	/**
	 * Copied from the order's serial id.
	 */
	private long serialID;
	private int companyID;
	private int pdaID;
	private int sellscanID;
	
	private int cuspID;
	private int orderID;
	private int orderSEQ;
	private String orderNO;
	private String cuspOrno;
	private int itemID;
	private double qty;
	private double stock;
	/**
	 * The order's own remark, separate from sremark.
	 */
	private String remark;
	/**
	 * Total scanned for the order line, already converted through unit package factors.
	 */
	private double sellscan;
	private String itemNM;
	
	/**
	 * Composed scan summary such as "12*2+3+1", or a scan remark for product types "2" and "4";
	 * shown as the shipping remark line.
	 */
	private String sremark;
	
	/**
	 * Read by getView to set the cell's activated state.
	 */
	private boolean isActivated;
	
	
	public long getSerialID() {
		return serialID;
	}
	public void setSerialID(long serialID) {
		this.serialID = serialID;
	}
	public int getCompanyID() {
		return companyID;
	}
	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}
	public int getPdaID() {
		return pdaID;
	}
	public void setPdaID(int pdaID) {
		this.pdaID = pdaID;
	}
	public int getSellscanID() {
		return sellscanID;
	}
	public void setSellscanID(int sellscanID) {
		this.sellscanID = sellscanID;
	}
	public int getCuspID() {
		return cuspID;
	}
	public void setCuspID(int cuspID) {
		this.cuspID = cuspID;
	}
	public int getOrderID() {
		return orderID;
	}
	public void setOrderID(int orderID) {
		this.orderID = orderID;
	}
	public int getOrderSEQ() {
		return orderSEQ;
	}
	public void setOrderSEQ(int orderSEQ) {
		this.orderSEQ = orderSEQ;
	}
	public String getOrderNO() {
		return orderNO;
	}
	public void setOrderNO(String orderNO) {
		this.orderNO = orderNO;
	}
	public String getCuspOrno() {
		return cuspOrno;
	}
	public void setCuspOrno(String cuspOrno) {
		this.cuspOrno = cuspOrno;
	}
	public int getItemID() {
		return itemID;
	}
	public void setItemID(int itemID) {
		this.itemID = itemID;
	}
	public double getQty() {
		return qty;
	}
	public void setQty(double qty) {
		this.qty = qty;
	}
	public double getStock() {
		return stock;
	}
	public void setStock(double stock) {
		this.stock = stock;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public double getSellscan() {
		return sellscan;
	}
	public void setSellscan(double sellscan) {
		this.sellscan = sellscan;
	}
	public String getItemNM() {
		return itemNM;
	}
	public void setItemNM(String itemNM) {
		this.itemNM = itemNM;
	}
	public String getSremark() {
		return sremark;
	}
	public void setSremark(String sremark) {
		this.sremark = sremark;
	}
	public boolean isActivated() {
		return isActivated;
	}
	public void setActivated(boolean isActivated) {
		this.isActivated = isActivated;
	}	
	
}
