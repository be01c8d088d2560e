/*
 * Serializable holder of one company's ID, name, date-format code and quantity decimal places, set
 * and read only through plain getters and setters, so the whole object can travel as an Intent
 * extra.
 */
package com.torbeno.core.view;

import java.io.Serializable;

/**
 * 帳號可選的公司, 由Intent傳遞目前公司
 */
public class CompanyNameView implements Serializable {
	private static final long serialVersionUID = 3620481187032563714L;
	/**
	 * A new instance leaves this at 0; the menu tests pass such a blank view to make the menu open
	 * on the company screen.
	 */
	private int companyID;
	private String companyNM;
	/** "2" 為西元日期, 其他為民國日期 */
	private String dateFormat;
	/** 數量小數位數 */
	private int bsqtyDecimal;

	public int getCompanyID() {
		return companyID;
	}
	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}
	public String getCompanyNM() {
		return companyNM;
	}
	public void setCompanyNM(String companyNM) {
		this.companyNM = companyNM;
	}
	public String getDateFormat() {
		return dateFormat;
	}
	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}
	public int getBsqtyDecimal() {
		return bsqtyDecimal;
	}
	public void setBsqtyDecimal(int bsqtyDecimal) {
		this.bsqtyDecimal = bsqtyDecimal;
	}
}
