/*
 * Holds one line of the scan input list. It carries the sell-scan detail keys (serial, company,
 * pdaID, sell-scan id and sequence), the order line it belongs to, the product, the quantity with
 * unit, a remark and the row's activated flag. It does no work of its own; each setter just stores
 * its value.
 */
package com.torbeno.android.sell.view;

import java.io.Serializable;

/**
 * One row of the scan input list: a sell scan detail line with its order and product.
 */
public class SubScanInputView implements Serializable {
	private static final long serialVersionUID = 5829058196386796823L;
	/**
	 * serialID is a long, unlike the int ids beside it.
	 */
	private long serialID;
	private int companyID;
	private int pdaID;
	private int sellscanID;
	private int sellscanSEQ;
	private int orderID;
	private int orderSEQ;
	private String orderNO;
	private int viewOrder;
	private int itemID;
	private String itemNO;
	private String itemNM;
	/**
	 * quantity is a double, so fractional amounts are kept; the unit text beside it is stored as
	 * given and not checked against it.
	 */
	private double quantity;
	private String unit;
	private String remark;
	/**
	 * isActivated starts false and is not derived from any other field.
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
	public int getSellscanSEQ() {
		return sellscanSEQ;
	}
	public void setSellscanSEQ(int sellscanSEQ) {
		this.sellscanSEQ = sellscanSEQ;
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
	public int getViewOrder() {
		return viewOrder;
	}
	public void setViewOrder(int viewOrder) {
		this.viewOrder = viewOrder;
	}
	public int getItemID() {
		return itemID;
	}
	public void setItemID(int itemID) {
		this.itemID = itemID;
	}
	public String getItemNO() {
		return itemNO;
	}
	public void setItemNO(String itemNO) {
		this.itemNO = itemNO;
	}
	public String getItemNM() {
		return itemNM;
	}
	public void setItemNM(String itemNM) {
		this.itemNM = itemNM;
	}
	public double getQuantity() {
		return quantity;
	}
	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public boolean isActivated() {
		return isActivated;
	}
	public void setActivated(boolean isActivated) {
		this.isActivated = isActivated;
	}
}
