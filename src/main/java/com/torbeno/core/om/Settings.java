/*
 * Stores tagged key/value pairs in one shared table. Values are found by Tag and SettingKey,
 * written by SerialID, and a whole tag is removed at once by doDeleteByTag. To change a stored
 * value, a lookup must first fill serialID before doUpdate is called.
 */
package com.torbeno.core.om;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbeno.core.LikDBAdapter;

/**
 * 設定值: key/value rows grouped by tag (a list screen keeps its column order and widths under
 * its class name); an app update removes the tags it names.
 */
public class Settings extends BaseOM<Settings> {

	private static final long serialVersionUID = 2851264040361735580L;

	public static final String TABLE_NAME = "Settings";
	protected static final String[] READ_SETTINGS_PROJECTION = { "SerialID", "Tag", "SettingKey", "SettingValue" };

	private long serialID;
	private String tag;
	private String key;
	private String value;

	@Override
	public String getTableName() { return TABLE_NAME; }

	@Override
	public String getCreateCMD() {
		// Tag and SettingKey are indexed but not unique, so inserting the same pair twice leaves
		// two rows, and a lookup reads only the first.
		return "CREATE TABLE IF NOT EXISTS " + getTableName()
				+ " (SerialID INTEGER PRIMARY KEY AUTOINCREMENT,Tag TEXT,SettingKey TEXT,SettingValue TEXT);";
	}

	@Override
	public String[] getCreateIndexCMD() {
		return new String[] { "CREATE INDEX IF NOT EXISTS " + getTableName() + "P1 ON " + getTableName() + " (Tag,SettingKey);" };
	}

	private ContentValues toValues() {
		ContentValues args = new ContentValues();
		args.put("Tag", getTag());
		args.put("SettingKey", getKey());
		args.put("SettingValue", getValue());
		return args;
	}

	@Override
	public Settings doInsert(LikDBAdapter db) {
		// A failed insert leaves serialID as it was and sets rid to -1.
		if (insertRow(db, toValues()) != -1)
			setSerialID(getRid());
		return this;
	}

	@Override
	public Settings doUpdate(LikDBAdapter db) {
		// Matches by SerialID, so without a prior lookup or insert it targets serialID 0, matches
		// no autoincrement row and leaves rid -1.
		changeRows(db, toValues(), "SerialID", getSerialID());
		return this;
	}

	@Override
	public Settings doDelete(LikDBAdapter db) {
		changeRows(db, null, "SerialID", getSerialID());
		return this;
	}

	/** 刪除此 tag 的所有設定; rid is the count removed */
	public Settings doDeleteByTag(LikDBAdapter db) {
		// Unlike changeRows, rid here is the plain delete count, which is 0 when the tag had no
		// rows.
		setRid(getdb(db).delete(getTableName(), "Tag=?", new String[] { String.valueOf(getTag()) }));
		closedb(db);
		return this;
	}

	@Override
	public Settings findByKey(LikDBAdapter db) {
		return findByTagAndKey(db);
	}

	/** 以 Tag, Key 查詢 */
	public Settings findByTagAndKey(LikDBAdapter db) {
		// A null tag or key is matched as the text "null".
		return query(db, "Tag=? and SettingKey=?", new String[] { String.valueOf(getTag()), String.valueOf(getKey()) });
	}

	@Override
	public Settings queryBySerialID(LikDBAdapter db) {
		return query(db, "SerialID=?", new String[] { String.valueOf(getSerialID()) });
	}

	private Settings query(LikDBAdapter db, String where, String[] args) {
		Cursor c = getdb(db).query(getTableName(), READ_SETTINGS_PROJECTION, where, args, null, null, null);
		// On a miss the fields keep their values and rid is -1.
		if (c.moveToFirst()) {
			setSerialID(c.getLong(0));
			setTag(c.getString(1));
			setKey(c.getString(2));
			setValue(c.getString(3));
			setRid(0);
		} else
			setRid(-1);
		c.close();
		closedb(db);
		return this;
	}

	public long getSerialID() { return serialID; }
	public void setSerialID(long serialID) { this.serialID = serialID; }
	public String getTag() { return tag; }
	public void setTag(String tag) { this.tag = tag; }
	public String getKey() { return key; }
	public void setKey(String key) { this.key = key; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
}
