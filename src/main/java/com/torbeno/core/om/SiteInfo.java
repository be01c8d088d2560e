/*
 * Maps one row of the SiteInfo table onto this object. Every read fills the object in place and
 * sets its rid: 0 when a row was found, -1 when none was. Insert, update and delete write from the
 * fields and key on SerialID. Both lookups share the private query: findByKey and
 * getSiteInfoBySiteName search by SiteName, and queryBySerialID searches by SerialID.
 */
package com.torbeno.core.om;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbeno.core.LikDBAdapter;

/**
 * 站台資料: a site (a tablet's site name is its device id) and the site it hangs under.
 */
public class SiteInfo extends BaseOM<SiteInfo> {

	private static final long serialVersionUID = 5630702174914387401L;

	public static final String TABLE_NAME = "SiteInfo";
	protected static final String[] READ_SITEINFO_PROJECTION = { "SerialID", "SiteName", "Parent" };

	private long serialID;
	private String siteName;
	private String parent;

	@Override
	public String getTableName() { return TABLE_NAME; }

	@Override
	public String getCreateCMD() {
		return "CREATE TABLE IF NOT EXISTS " + getTableName()
				+ " (SerialID INTEGER PRIMARY KEY AUTOINCREMENT,SiteName TEXT,Parent TEXT);";
	}

	@Override
	public String[] getCreateIndexCMD() {
		// The SiteName index serves findByKey, which searches on that column alone.
		return new String[] { "CREATE INDEX IF NOT EXISTS " + getTableName() + "P1 ON " + getTableName() + " (SiteName);" };
	}

	private ContentValues toValues() {
		ContentValues args = new ContentValues();
		args.put("SiteName", getSiteName());
		args.put("Parent", getParent());
		return args;
	}

	@Override
	public SiteInfo doInsert(LikDBAdapter db) {
		// Only when insertRow returns something other than -1 is the rid it leaves taken as the
		// new SerialID; otherwise SerialID keeps its old value.
		if (insertRow(db, toValues()) != -1)
			setSerialID(getRid());
		return this;
	}

	@Override
	public SiteInfo doUpdate(LikDBAdapter db) {
		changeRows(db, toValues(), "SerialID", getSerialID());
		return this;
	}

	@Override
	public SiteInfo doDelete(LikDBAdapter db) {
		// Passes null values where doUpdate passes the row's columns, on the same SerialID key.
		// The object must therefore carry the SerialID that an insert or a query filled in.
		changeRows(db, null, "SerialID", getSerialID());
		return this;
	}

	@Override
	public SiteInfo findByKey(LikDBAdapter db) {
		// String.valueOf turns a null site name into the text null, so such a lookup matches only
		// a site stored under that text.
		return query(db, "SiteName=?", String.valueOf(getSiteName()));
	}

	/** 以站台名稱查詢; rid &lt; 0 and the fields unchanged when absent */
	public SiteInfo getSiteInfoBySiteName(LikDBAdapter db) {
		return findByKey(db);
	}

	@Override
	public SiteInfo queryBySerialID(LikDBAdapter db) {
		return query(db, "SerialID=?", String.valueOf(getSerialID()));
	}

	private SiteInfo query(LikDBAdapter db, String where, String arg) {
		Cursor c = getdb(db).query(getTableName(), READ_SITEINFO_PROJECTION, where, new String[] { arg }, null, null, null);
		// Only the first matching row is read; with no match the fields keep whatever they held
		// before.
		if (c.moveToFirst()) {
			setSerialID(c.getLong(0));
			setSiteName(c.getString(1));
			setParent(c.getString(2));
			setRid(0);
		} else
			setRid(-1);
		c.close();
		closedb(db);
		return this;
	}

	public long getSerialID() { return serialID; }
	public void setSerialID(long serialID) { this.serialID = serialID; }
	public String getSiteName() { return siteName; }
	public void setSiteName(String siteName) { this.siteName = siteName; }
	public String getParent() { return parent; }
	public void setParent(String parent) { this.parent = parent; }
}
