/*
 * Maps the SysProfile table, one row per company and system pair, onto this object. read turns the
 * cursor's current row into a new SysProfile. The private query copies the first such row into
 * this object and sets rid to 0, or sets rid to -1 and leaves the fields alone. getAllSysProfile
 * collects every row. Writes go through toValues and are keyed on SerialID, and the last modified
 * date is kept as text formatted and parsed with the inherited sdf.
 */
package com.torbeno.core.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbeno.core.LikDBAdapter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * 系統設定檔: the registered company and system of this tablet.
 */
public class SysProfile extends BaseOM<SysProfile> {

	private static final long serialVersionUID = 3190265722871503322L;

	public static final String TABLE_NAME = "SysProfile";
	/**
	 * The column order here fixes the indexes 0 to 8 that read uses, so adding a column means
	 * changing both.
	 */
	protected static final String[] READ_SYSPROFILE_PROJECTION = { "SerialID", "CompanyNo", "SystemNo",
			"VersionInfo", "StockInfo", "LastModifiedDate", "HistoryPeriod", "ButtonAlign", "PdaId" };

	private long serialID;
	private String companyNo;
	private String systemNo;
	private String versionInfo;
	private String stockInfo;
	private Date lastModifiedDate;
	private int historyPeriod;
	private String buttonAlign;
	private int pdaId;

	@Override
	public String getTableName() { return TABLE_NAME; }

	@Override
	public String getCreateCMD() {
		return "CREATE TABLE IF NOT EXISTS " + getTableName() + " (SerialID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "CompanyNo TEXT,SystemNo TEXT,VersionInfo TEXT,StockInfo TEXT,LastModifiedDate TEXT,"
				+ "HistoryPeriod INTEGER,ButtonAlign TEXT,PdaId INTEGER);";
	}

	@Override
	public String[] getCreateIndexCMD() { return new String[0]; }

	private ContentValues toValues() {
		ContentValues args = new ContentValues();
		args.put("CompanyNo", getCompanyNo());
		args.put("SystemNo", getSystemNo());
		args.put("VersionInfo", getVersionInfo());
		args.put("StockInfo", getStockInfo());
		// A null date is stored as SQL NULL instead of being formatted, and read maps a NULL
		// column back to null.
		args.put("LastModifiedDate", getLastModifiedDate() == null ? null : sdf.format(getLastModifiedDate()));
		args.put("HistoryPeriod", getHistoryPeriod());
		args.put("ButtonAlign", getButtonAlign());
		args.put("PdaId", getPdaId());
		return args;
	}

	private SysProfile read(Cursor c) {
		SysProfile p = new SysProfile();
		p.setSerialID(c.getLong(0));
		p.setCompanyNo(c.getString(1));
		p.setSystemNo(c.getString(2));
		p.setVersionInfo(c.getString(3));
		p.setStockInfo(c.getString(4));
		// A stored date that sdf cannot parse becomes null, so a bad value does not stop the row
		// from loading.
		try {
			p.setLastModifiedDate(c.isNull(5) ? null : sdf.parse(c.getString(5)));
		} catch (ParseException e) {
			p.setLastModifiedDate(null);
		}
		p.setHistoryPeriod(c.getInt(6));
		p.setButtonAlign(c.getString(7));
		p.setPdaId(c.getInt(8));
		// rid 0 marks each object built from a row, the same mark the single-row queries give this
		// object.
		p.setRid(0);
		return p;
	}

	/** 新增; SerialID receives the new row id */
	@Override
	public SysProfile doInsert(LikDBAdapter db) {
		if (insertRow(db, toValues()) != -1)
			setSerialID(getRid());
		return this;
	}

	@Override
	public SysProfile doUpdate(LikDBAdapter db) {
		changeRows(db, toValues(), "SerialID", getSerialID());
		return this;
	}

	@Override
	public SysProfile doDelete(LikDBAdapter db) {
		changeRows(db, null, "SerialID", getSerialID());
		return this;
	}

	/** 以 CompanyNo, SystemNo 查詢 */
	@Override
	public SysProfile findByKey(LikDBAdapter db) {
		// Both values must match; a null field is sent as the text null by String.valueOf and so
		// matches only that text.
		return query(db, "CompanyNo=? and SystemNo=?", new String[] { String.valueOf(getCompanyNo()), String.valueOf(getSystemNo()) });
	}

	@Override
	public SysProfile queryBySerialID(LikDBAdapter db) {
		return query(db, "SerialID=?", new String[] { String.valueOf(getSerialID()) });
	}

	private SysProfile query(LikDBAdapter db, String where, String[] args) {
		Cursor c = getdb(db).query(getTableName(), READ_SYSPROFILE_PROJECTION, where, args, null, null, null);
		if (c.moveToFirst()) {
			// The row goes through read and its fields are copied over, so a caller holding this
			// object sees the result in it; only the first match is used.
			SysProfile p = read(c);
			setSerialID(p.getSerialID());
			setCompanyNo(p.getCompanyNo());
			setSystemNo(p.getSystemNo());
			setVersionInfo(p.getVersionInfo());
			setStockInfo(p.getStockInfo());
			setLastModifiedDate(p.getLastModifiedDate());
			setHistoryPeriod(p.getHistoryPeriod());
			setButtonAlign(p.getButtonAlign());
			setPdaId(p.getPdaId());
			setRid(0);
		} else
			setRid(-1);
		c.close();
		closedb(db);
		return this;
	}

	/** 所有系統設定檔 */
	public ArrayList<SysProfile> getAllSysProfile(LikDBAdapter db) {
		ArrayList<SysProfile> list = new ArrayList<SysProfile>();
		// Ordered by SerialID, so rows come back in the order they were inserted; an empty table
		// gives an empty list, not null.
		Cursor c = getdb(db).query(getTableName(), READ_SYSPROFILE_PROJECTION, null, null, null, null, "SerialID");
		while (c.moveToNext())
			list.add(read(c));
		c.close();
		closedb(db);
		return list;
	}

	public long getSerialID() { return serialID; }
	public void setSerialID(long serialID) { this.serialID = serialID; }
	public String getCompanyNo() { return companyNo; }
	public void setCompanyNo(String companyNo) { this.companyNo = companyNo; }
	public String getSystemNo() { return systemNo; }
	public void setSystemNo(String systemNo) { this.systemNo = systemNo; }
	public String getVersionInfo() { return versionInfo; }
	public void setVersionInfo(String versionInfo) { this.versionInfo = versionInfo; }
	public String getStockInfo() { return stockInfo; }
	public void setStockInfo(String stockInfo) { this.stockInfo = stockInfo; }
	public Date getLastModifiedDate() { return lastModifiedDate; }
	public void setLastModifiedDate(Date lastModifiedDate) { this.lastModifiedDate = lastModifiedDate; }
	public int getHistoryPeriod() { return historyPeriod; }
	public void setHistoryPeriod(int historyPeriod) { this.historyPeriod = historyPeriod; }
	public String getButtonAlign() { return buttonAlign; }
	public void setButtonAlign(String buttonAlign) { this.buttonAlign = buttonAlign; }
	public int getPdaId() { return pdaId; }
	public void setPdaId(int pdaId) { this.pdaId = pdaId; }
}
