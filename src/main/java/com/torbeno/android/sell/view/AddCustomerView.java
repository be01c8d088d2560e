/*
 * Carries one customer search result to the list: the Customers columns copied as plain fields,
 * plus a flag for the row's activated state. It is Serializable, so it can be placed in a Bundle
 * or Intent extra.
 */
package com.torbeno.android.sell.view;

import java.io.Serializable;

/**
 * One row of the customer search list.
 */
public class AddCustomerView implements Serializable {
	private static final long serialVersionUID = 4453034879562468381L;
	private long serialID;
	private int companyID;
	private int customerID;
	private String customerNO;
	private String shortName;
	private String fullName;
	private String tel1;
	private String actTel;
	/**
	 * isActivated has no Customers column behind it; it belongs to the list row only and starts
	 * false.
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
	public int getCustomerID() {
		return customerID;
	}
	public void setCustomerID(int customerID) {
		this.customerID = customerID;
	}
	public String getCustomerNO() {
		return customerNO;
	}
	public void setCustomerNO(String customerNO) {
		this.customerNO = customerNO;
	}
	public String getShortName() {
		return shortName;
	}
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	public String getTel1() {
		return tel1;
	}
	public void setTel1(String tel1) {
		this.tel1 = tel1;
	}
	public String getActTel() {
		return actTel;
	}
	public void setActTel(String actTel) {
		this.actTel = actTel;
	}
	public boolean isActivated() {
		return isActivated;
	}
	public void setActivated(boolean isActivated) {
		this.isActivated = isActivated;
	}
}
