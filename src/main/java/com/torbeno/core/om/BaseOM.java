package com.torbeno.core.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.torbeno.core.LikDBAdapter;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 資料表物件的父類別. Each om method opens the database with getdb, which also takes the adapter's
 * company id for the table name, and reports its outcome through rid (&lt; 0 failed).
 */
public abstract class BaseOM<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TAG = "LikSys";
	protected boolean isDebug = false;
	/** 日期時間欄位格式 */
	protected SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	/** 日期欄位格式 */
	protected SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	/** 處理結果: row id or row count, &lt; 0 when failed */
	private long rid = -1;
	/** 資料表所屬公司 */
	private int tableCompanyID;

	public abstract String getTableName();

	public abstract String getCreateCMD();

	public abstract String[] getCreateIndexCMD();

	public String getDropCMD() {
		return "DROP TABLE IF EXISTS " + getTableName();
	}

	public abstract T doInsert(LikDBAdapter db);

	public abstract T doUpdate(LikDBAdapter db);

	public abstract T doDelete(LikDBAdapter db);

	public abstract T findByKey(LikDBAdapter db);

	public abstract T queryBySerialID(LikDBAdapter db);

	public SQLiteDatabase getdb(LikDBAdapter db) {
		setTableCompanyID(db.getCompanyID());
		return db.getdb();
	}

	public void closedb(LikDBAdapter db) {
		db.closedb();
	}

	/** 新增一筆; rid is the new row's id, -1 when the insert failed */
	protected long insertRow(LikDBAdapter db, ContentValues values) {
		setRid(getdb(db).insert(getTableName(), null, values));
		closedb(db);
		return getRid();
	}

	/**
	 * 更新 (values) 或刪除 (values null) column=value 的資料; rid is the row count, -1 when nothing matched
	 */
	protected void changeRows(LikDBAdapter db, ContentValues values, String column, Object value) {
		String[] args = new String[] { String.valueOf(value) };
		int x = values == null ? getdb(db).delete(getTableName(), column + "=?", args)
				: getdb(db).update(getTableName(), values, column + "=?", args);
		setRid(x == 0 ? -1 : x);
		closedb(db);
	}

	/** 資料表是否存在 */
	public boolean testTableExists(LikDBAdapter db) {
		SQLiteDatabase database = getdb(db);
		Cursor c = database.rawQuery("select count(*) from sqlite_master where type='table' and name=?",
				new String[] { getTableName() });
		boolean exists = c.moveToFirst() && c.getInt(0) > 0;
		c.close();
		closedb(db);
		return exists;
	}

	/** 清除資料表 (the rows downloaded for the account's company) */
	public boolean deleteAllData(LikDBAdapter db, String accountNo) {
		try {
			getdb(db).delete(getTableName(), null, null);
			return true;
		} catch (SQLException e) {
			return false;
		} finally {
			closedb(db);
		}
	}

	/** 資料筆數 */
	public int getCount(LikDBAdapter db) {
		Cursor c = getdb(db).rawQuery("select count(*) from " + getTableName(), null);
		int count = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		closedb(db);
		return count;
	}

	public long getRid() {
		return rid;
	}

	public void setRid(long rid) {
		this.rid = rid;
	}

	public int getTableCompanyID() {
		return tableCompanyID;
	}

	public void setTableCompanyID(int tableCompanyID) {
		this.tableCompanyID = tableCompanyID;
	}
}
