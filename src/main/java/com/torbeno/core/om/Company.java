/*
 * Stores the companies in one shared table whose name carries no company id. Rows get an
 * autoincrement SerialID, are found by CompanyID and are written by SerialID, so an update needs a
 * prior lookup or insert to have set serialID. processDownload chains these steps into an
 * insert-or-update of one downloaded row.
 */
package com.torbeno.core.om;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbeno.core.LikDBAdapter;

import java.util.Map;

/**
 * 公司資料: one table for all companies, filled by the init and by every download (never cleared).
 */
public class Company extends BaseOM<Company> implements ProcessDownloadInterface {

	private static final long serialVersionUID = -1185233541466035385L;

	public static final String TABLE_NAME = "Company";
	protected static final String[] READ_COMPANY_PROJECTION = { "SerialID", "CompanyID", "CompanyNM", "DateFormat", "BsqtyDecimal" };

	private long serialID;
	private int companyID;
	private String companyNM;
	/** 日期格式: "2" 西元年, otherwise 民國年 */
	private String dateFormat;
	/** 數量小數位數 */
	private int bsqtyDecimal;

	@Override
	public boolean processDownload(LikDBAdapter db, Map<String, String> m, boolean needDel) {
		// CompanyID is parsed first because findByKey searches by it; a missing or non-numeric
		// value throws NumberFormatException.
		setCompanyID(Integer.parseInt(m.get("CompanyID")));
		// With needDel true the lookup is skipped and the row is always inserted.
		if (!needDel)
			findByKey(db);
		setCompanyNM(m.get("CompanyNM"));
		setDateFormat(m.get("DateFormat"));
		String decimal = m.get("BsqtyDecimal");
		// An absent or empty BsqtyDecimal counts as 0 decimals.
		setBsqtyDecimal(decimal == null || decimal.length() == 0 ? 0 : Integer.parseInt(decimal));
		// For example, CompanyID 5 found sets rid 0 and updates the row at its loaded SerialID;
		// CompanyID 5 not found sets rid -1 and inserts a new row.
		if (needDel || getRid() < 0)
			doInsert(db);
		else
			doUpdate(db);
		// True when the insert gave a row id or the update changed at least one row.
		return getRid() >= 0;
	}

	@Override
	public String getTableName() { return TABLE_NAME; }

	@Override
	public String getCreateCMD() {
		// CompanyID is only indexed, not unique, so keeping one row per company rests on
		// processDownload looking the company up first.
		return "CREATE TABLE IF NOT EXISTS " + getTableName() + " (SerialID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "CompanyID INTEGER,CompanyNM TEXT,DateFormat TEXT,BsqtyDecimal INTEGER);";
	}

	@Override
	public String[] getCreateIndexCMD() {
		return new String[] { "CREATE INDEX IF NOT EXISTS " + getTableName() + "P1 ON " + getTableName() + " (CompanyID);" };
	}

	private ContentValues toValues() {
		ContentValues args = new ContentValues();
		args.put("CompanyID", getCompanyID());
		args.put("CompanyNM", getCompanyNM());
		args.put("DateFormat", getDateFormat());
		args.put("BsqtyDecimal", getBsqtyDecimal());
		return args;
	}

	@Override
	public Company doInsert(LikDBAdapter db) {
		// The new row id becomes serialID only on success, so later doUpdate and doDelete calls
		// address that row.
		if (insertRow(db, toValues()) != -1)
			setSerialID(getRid());
		return this;
	}

	@Override
	public Company doUpdate(LikDBAdapter db) {
		changeRows(db, toValues(), "SerialID", getSerialID());
		return this;
	}

	@Override
	public Company doDelete(LikDBAdapter db) {
		changeRows(db, null, "SerialID", getSerialID());
		return this;
	}

	/** 以 CompanyID 查詢 */
	@Override
	public Company findByKey(LikDBAdapter db) {
		return query(db, "CompanyID=?", String.valueOf(getCompanyID()));
	}

	@Override
	public Company queryBySerialID(LikDBAdapter db) {
		return query(db, "SerialID=?", String.valueOf(getSerialID()));
	}

	private Company query(LikDBAdapter db, String where, String arg) {
		// Values are read by position in projection order; only the first matching row is used.
		Cursor c = getdb(db).query(getTableName(), READ_COMPANY_PROJECTION, where, new String[] { arg }, null, null, null);
		if (c.moveToFirst()) {
			setSerialID(c.getLong(0));
			setCompanyID(c.getInt(1));
			setCompanyNM(c.getString(2));
			setDateFormat(c.getString(3));
			setBsqtyDecimal(c.getInt(4));
			setRid(0);
		} else
			setRid(-1);
		c.close();
		closedb(db);
		return this;
	}

	public long getSerialID() { return serialID; }
	public void setSerialID(long serialID) { this.serialID = serialID; }
	public int getCompanyID() { return companyID; }
	public void setCompanyID(int companyID) { this.companyID = companyID; }
	public String getCompanyNM() { return companyNM; }
	public void setCompanyNM(String companyNM) { this.companyNM = companyNM; }
	public String getDateFormat() { return dateFormat; }
	public void setDateFormat(String dateFormat) { this.dateFormat = dateFormat; }
	public int getBsqtyDecimal() { return bsqtyDecimal; }
	public void setBsqtyDecimal(int bsqtyDecimal) { this.bsqtyDecimal = bsqtyDecimal; }
}
