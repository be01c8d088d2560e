/*
 * Holds one row of the sell-scan query list: the record's keys, its deliverman and sell date, the
 * customer's number and names, the sale text and the detail count, plus a flag for the selected
 * look. QuerySellScanDataAdapter fills it in gatherData and updates it when the deliverman or the
 * date is edited.
 */
package com.torbeno.android.sell.view;

import java.io.Serializable;
import java.util.Date;

public class QuerySellScanView implements Serializable {	
	private static final long serialVersionUID = -267264132793497089L;
	
	/**
	 * Serial id used to reload the record when its sell date is edited.
	 */
	private long serialID;
	/**
	 * Together with pdaID and sellscanID, this is the key used to find the record when its
	 * deliverman changes.
	 */
	private int companyID;
	private int pdaID;
	private int sellscanID;
	private int cuspID;
	private int delivermanID;
	private Date sellDT;
	private String customerNO;
	private String shortName;
	private String fullName;
	/**
	 * Text shown in the deliverman spinner, either "saleNO saleName" or the Message34 text after a
	 * failed sale lookup; it must equal a spinner entry to be preselected.
	 */
	private String sale;
	
	private int sellscanCount; //此筆銷貨掃描的明細筆數
	/**
	 * Read in getView to set the activated state of every view in the row.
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
	public int getDelivermanID() {
		return delivermanID;
	}
	public void setDelivermanID(int delivermanID) {
		this.delivermanID = delivermanID;
	}
	public Date getSellDT() {
		return sellDT;
	}
	public void setSellDT(Date sellDT) {
		this.sellDT = sellDT;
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
	public String getSale() {
		return sale;
	}
	public void setSale(String sale) {
		this.sale = sale;
	}
	public int getSellscanCount() {
		return sellscanCount;
	}
	public void setSellscanCount(int sellscanCount) {
		this.sellscanCount = sellscanCount;
	}
	public boolean isActivated() {
		return isActivated;
	}
	public void setActivated(boolean isActivated) {
		this.isActivated = isActivated;
	}
	
	

}
