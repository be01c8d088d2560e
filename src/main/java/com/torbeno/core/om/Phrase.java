/*
 * Keeps phrases in a separate table for each company. getTableName appends the company id that
 * getdb copies from the adapter on every call, so each read and write lands in the adapter's
 * company table. processDownload looks a row up by CompanyID and PhraseID, then updates it at its
 * SerialID or inserts it.
 */
package com.torbeno.core.om;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbeno.core.LikDBAdapter;

import java.util.Map;

/**
 * 片語資料: a per-company table (Phrase_&lt;companyID&gt;) that every download fills.
 */
public class Phrase extends BaseOM<Phrase> implements ProcessDownloadInterface {

	private static final long serialVersionUID = 6101580861725349015L;

	public static final String TABLE_NAME = "Phrase";
	protected static final String[] READ_PHRASE_PROJECTION = { "SerialID", "CompanyID", "PhraseID", "PhraseNO", "PhraseName" };

	private long serialID;
	private int companyID;
	private int phraseID;
	private String phraseNO;
	private String phraseName;

	@Override
	public boolean processDownload(LikDBAdapter db, Map<String, String> m, boolean needDel) {
		// Both key parts are parsed before the lookup; a missing or non-numeric value throws
		// NumberFormatException.
		setCompanyID(Integer.parseInt(m.get("CompanyID")));
		setPhraseID(Integer.parseInt(m.get("PhraseID")));
		if (!needDel)
			findByKey(db);
		setPhraseNO(m.get("PhraseNO"));
		setPhraseName(m.get("PhraseName"));
		// For example, CompanyID 3 with PhraseID 10 already stored updates that row; otherwise, or
		// when needDel is true, a new row is inserted.
		if (needDel || getRid() < 0)
			doInsert(db);
		else
			doUpdate(db);
		return getRid() >= 0;
	}

	@Override
	public String getTableName() { return TABLE_NAME + "_" + getTableCompanyID(); }

	@Override
	public String getCreateCMD() {
		// The name uses the current tableCompanyID, so that value must be set to the target
		// company before this command is built.
		return "CREATE TABLE IF NOT EXISTS " + getTableName() + " (SerialID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "CompanyID INTEGER,PhraseID INTEGER,PhraseNO TEXT,PhraseName TEXT);";
	}

	@Override
	public String[] getCreateIndexCMD() {
		// The index name carries the suffix too, for example Phrase_7P1, which keeps index names
		// apart between companies.
		return new String[] { "CREATE INDEX IF NOT EXISTS " + getTableName() + "P1 ON " + getTableName() + " (CompanyID,PhraseID);" };
	}

	private ContentValues toValues() {
		ContentValues args = new ContentValues();
		args.put("CompanyID", getCompanyID());
		args.put("PhraseID", getPhraseID());
		args.put("PhraseNO", getPhraseNO());
		args.put("PhraseName", getPhraseName());
		return args;
	}

	@Override
	public Phrase doInsert(LikDBAdapter db) {
		if (insertRow(db, toValues()) != -1)
			setSerialID(getRid());
		return this;
	}

	@Override
	public Phrase doUpdate(LikDBAdapter db) {
		changeRows(db, toValues(), "SerialID", getSerialID());
		return this;
	}

	@Override
	public Phrase doDelete(LikDBAdapter db) {
		changeRows(db, null, "SerialID", getSerialID());
		return this;
	}

	/** 以 CompanyID, PhraseID 查詢 */
	@Override
	public Phrase findByKey(LikDBAdapter db) {
		// Searches with the two columns covered by the P1 index.
		return query(db, "CompanyID=? and PhraseID=?", new String[] { String.valueOf(getCompanyID()), String.valueOf(getPhraseID()) });
	}

	@Override
	public Phrase queryBySerialID(LikDBAdapter db) {
		return query(db, "SerialID=?", new String[] { String.valueOf(getSerialID()) });
	}

	private Phrase query(LikDBAdapter db, String where, String[] args) {
		// getdb runs before its call's arguments are evaluated, so getTableName already sees the
		// adapter's company id.
		Cursor c = getdb(db).query(getTableName(), READ_PHRASE_PROJECTION, where, args, null, null, null);
		if (c.moveToFirst()) {
			setSerialID(c.getLong(0));
			setCompanyID(c.getInt(1));
			setPhraseID(c.getInt(2));
			setPhraseNO(c.getString(3));
			setPhraseName(c.getString(4));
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
	public int getPhraseID() { return phraseID; }
	public void setPhraseID(int phraseID) { this.phraseID = phraseID; }
	public String getPhraseNO() { return phraseNO; }
	public void setPhraseNO(String phraseNO) { this.phraseNO = phraseNO; }
	public String getPhraseName() { return phraseName; }
	public void setPhraseName(String phraseName) { this.phraseName = phraseName; }
}
