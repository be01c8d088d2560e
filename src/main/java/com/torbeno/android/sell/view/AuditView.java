/*
 * Holds one line of the audit list: the order line, identified by company, customer, order id,
 * sequence and number, with the product and three quantities. All fields are plain storage with no
 * checks.
 */
package com.torbeno.android.sell.view;

import java.io.Serializable;

/**
 * One row of the audit list: an order line's ordered and scanned quantities.
 */
public class AuditView implements Serializable {
	private static final long serialVersionUID = 291283488522994755L;
	private int companyID;
	private int custID;
	private int orderID;
	private int orderSEQ;
	private String orderNO;
	/**
	 * viewOrder is stored as given; nothing here sorts by it.
	 */
	private int viewOrder;
	private int itemID;
	private String itemNO;
	private String itemNM;
	/**
	 * qty, sellQty and diff are independent fields, and no setter recomputes diff, so whoever
	 * fills the row must set it to agree with the other two.
	 */
	private double qty;
	private double sellQty;
	private double diff;

	public int getCompanyID() {
		return companyID;
	}
	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}
	public int getCustID() {
		return custID;
	}
	public void setCustID(int custID) {
		this.custID = custID;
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
	public double getQty() {
		return qty;
	}
	public void setQty(double qty) {
		this.qty = qty;
	}
	public double getSellQty() {
		return sellQty;
	}
	public void setSellQty(double sellQty) {
		this.sellQty = sellQty;
	}
	public double getDiff() {
		return diff;
	}
	public void setDiff(double diff) {
		this.diff = diff;
	}
}
