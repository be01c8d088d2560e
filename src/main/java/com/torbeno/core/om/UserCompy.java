/*
 * Maps the UserCompy table, which pairs an account number with a company id, onto objects. Every
 * read goes through the private query, which returns the matching rows sorted by CompanyID.
 * findByKey and queryBySerialID then use fill to copy the first of those rows into this object and
 * set rid to 0, or set rid to -1 when the list is empty. getUserCompyByAccountNo instead returns
 * the whole list, one object per company the account has.
 */
package com.torbeno.core.om;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbeno.core.LikDBAdapter;

import java.util.ArrayList;

/**
 * 使用者公司: the companies an account may log in to.
 */
public class UserCompy extends BaseOM<UserCompy> {

	private static final long serialVersionUID = 7305810985143460227L;

	public static final String TABLE_NAME = "UserCompy";
	protected static final String[] READ_USERCOMPY_PROJECTION = { "SerialID", "AccountNo", "CompanyID" };

	private long serialID;
	private String accountNo;
	private int companyID;

	@Override
	public String getTableName() { return TABLE_NAME; }

	@Override
	public String getCreateCMD() {
		return "CREATE TABLE IF NOT EXISTS " + getTableName()
				+ " (SerialID INTEGER PRIMARY KEY AUTOINCREMENT,AccountNo TEXT,CompanyID INTEGER);";
	}

	@Override
	public String[] getCreateIndexCMD() {
		// With AccountNo first, the index serves both the two-column lookup of findByKey and the
		// account-only lookup of getUserCompyByAccountNo.
		return new String[] { "CREATE INDEX IF NOT EXISTS " + getTableName() + "P1 ON " + getTableName() + " (AccountNo,CompanyID);" };
	}

	private ContentValues toValues() {
		ContentValues args = new ContentValues();
		args.put("AccountNo", getAccountNo());
		args.put("CompanyID", getCompanyID());
		return args;
	}

	@Override
	public UserCompy doInsert(LikDBAdapter db) {
		if (insertRow(db, toValues()) != -1)
			setSerialID(getRid());
		return this;
	}

	@Override
	public UserCompy doUpdate(LikDBAdapter db) {
		changeRows(db, toValues(), "SerialID", getSerialID());
		return this;
	}

	@Override
	public UserCompy doDelete(LikDBAdapter db) {
		changeRows(db, null, "SerialID", getSerialID());
		return this;
	}

	/** 以 AccountNo, CompanyID 查詢 */
	@Override
	public UserCompy findByKey(LikDBAdapter db) {
		return fill(query(db, "AccountNo=? and CompanyID=?", new String[] { String.valueOf(getAccountNo()), String.valueOf(getCompanyID()) }));
	}

	@Override
	public UserCompy queryBySerialID(LikDBAdapter db) {
		return fill(query(db, "SerialID=?", new String[] { String.valueOf(getSerialID()) }));
	}

	private UserCompy fill(ArrayList<UserCompy> list) {
		// When several rows match, only the one with the lowest CompanyID is copied, because query
		// sorts on that column.
		if (list.size() > 0) {
			setSerialID(list.get(0).getSerialID());
			setAccountNo(list.get(0).getAccountNo());
			setCompanyID(list.get(0).getCompanyID());
			setRid(0);
		} else
			setRid(-1);
		return this;
	}

	/** 帳號可使用的公司, by CompanyID */
	public ArrayList<UserCompy> getUserCompyByAccountNo(LikDBAdapter db) {
		// Only AccountNo is used; an account with no rows gives an empty list.
		return query(db, "AccountNo=?", new String[] { String.valueOf(getAccountNo()) });
	}

	private ArrayList<UserCompy> query(LikDBAdapter db, String where, String[] args) {
		ArrayList<UserCompy> list = new ArrayList<UserCompy>();
		// Each row becomes a new object with rid 0, so the returned list never contains this
		// object itself.
		Cursor c = getdb(db).query(getTableName(), READ_USERCOMPY_PROJECTION, where, args, null, null, "CompanyID");
		while (c.moveToNext()) {
			UserCompy u = new UserCompy();
			u.setSerialID(c.getLong(0));
			u.setAccountNo(c.getString(1));
			u.setCompanyID(c.getInt(2));
			u.setRid(0);
			list.add(u);
		}
		c.close();
		closedb(db);
		return list;
	}

	public long getSerialID() { return serialID; }
	public void setSerialID(long serialID) { this.serialID = serialID; }
	public String getAccountNo() { return accountNo; }
	public void setAccountNo(String accountNo) { this.accountNo = accountNo; }
	public int getCompanyID() { return companyID; }
	public void setCompanyID(int companyID) { this.companyID = companyID; }
}
