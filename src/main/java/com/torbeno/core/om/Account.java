/*
 * Maps the Account table, one row per AccountNo. A caller sets the key fields, calls a lookup or a
 * write, and reads the outcome from rid. A lookup leaves 0 for found and -1 for missing, and a
 * write leaves a row id or a row count.
 */
package com.torbeno.core.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbeno.core.LikDBAdapter;

import java.text.ParseException;
import java.util.Date;

/**
 * 使用者帳號: an account verified by the site server, with the password it logs in with.
 */
public class Account extends BaseOM<Account> {

	private static final long serialVersionUID = -6920419410387514770L;

	public static final String TABLE_NAME = "Account";
	/**
	 * The column order here fixes the cursor indexes 0 to 3 used in query.
	 */
	protected static final String[] READ_ACCOUNT_PROJECTION = { "AccountNo", "Password", "SerialID", "LastModifiedDate" };

	private String accountNo;
	private String password;
	/** SysProfile 的 SerialID */
	private long serialID;
	private Date lastModifiedDate;

	@Override
	public String getTableName() { return TABLE_NAME; }

	@Override
	public String getCreateCMD() {
		// AccountNo is the primary key, so inserting an account that is already stored makes
		// insert return -1.
		return "CREATE TABLE IF NOT EXISTS " + getTableName()
				+ " (AccountNo TEXT PRIMARY KEY,Password TEXT,SerialID INTEGER,LastModifiedDate TEXT);";
	}

	@Override
	public String[] getCreateIndexCMD() { return new String[0]; }

	private ContentValues toValues() {
		ContentValues args = new ContentValues();
		args.put("AccountNo", getAccountNo());
		args.put("Password", getPassword());
		args.put("SerialID", getSerialID());
		// A null date becomes SQL NULL; otherwise it is stored as text in the yyyy-MM-dd HH:mm:ss
		// form of sdf, the same form that query parses back.
		args.put("LastModifiedDate", getLastModifiedDate() == null ? null : sdf.format(getLastModifiedDate()));
		return args;
	}

	@Override
	public Account doInsert(LikDBAdapter db) {
		insertRow(db, toValues());
		return this;
	}

	/** 新增帳號 */
	public Account insertAccount(LikDBAdapter db) {
		return doInsert(db);
	}

	@Override
	public Account doUpdate(LikDBAdapter db) {
		// Matches by AccountNo; rid becomes -1 when no row has it.
		changeRows(db, toValues(), "AccountNo", getAccountNo());
		return this;
	}

	@Override
	public Account doDelete(LikDBAdapter db) {
		// Null values make changeRows delete instead of update.
		changeRows(db, null, "AccountNo", getAccountNo());
		return this;
	}

	@Override
	public Account findByKey(LikDBAdapter db) {
		// String.valueOf sends a null account number as the text "null".
		return query(db, "AccountNo=?", String.valueOf(getAccountNo()));
	}

	/** 以帳號查詢; rid &lt; 0 when the account is not stored */
	public Account getAccountByAccountNo(LikDBAdapter db) {
		return findByKey(db);
	}

	@Override
	public Account queryBySerialID(LikDBAdapter db) {
		return query(db, "SerialID=?", String.valueOf(getSerialID()));
	}

	private Account query(LikDBAdapter db, String where, String arg) {
		SQLiteDatabase database = getdb(db);
		Cursor c = database.query(getTableName(), READ_ACCOUNT_PROJECTION, where, new String[] { arg }, null, null, null);
		// Only the first row is read; on a miss the fields keep their previous values.
		if (c.moveToFirst()) {
			setAccountNo(c.getString(0));
			setPassword(c.getString(1));
			setSerialID(c.getLong(2));
			try {
				// A stored date that fails to parse is read as null instead of failing the lookup.
				setLastModifiedDate(c.isNull(3) ? null : sdf.parse(c.getString(3)));
			} catch (ParseException e) {
				setLastModifiedDate(null);
			}
			setRid(0);
		} else
			setRid(-1);
		c.close();
		closedb(db);
		return this;
	}

	public String getAccountNo() { return accountNo; }
	public void setAccountNo(String accountNo) { this.accountNo = accountNo; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public long getSerialID() { return serialID; }
	public void setSerialID(long serialID) { this.serialID = serialID; }
	public Date getLastModifiedDate() { return lastModifiedDate; }
	public void setLastModifiedDate(Date lastModifiedDate) { this.lastModifiedDate = lastModifiedDate; }
}
