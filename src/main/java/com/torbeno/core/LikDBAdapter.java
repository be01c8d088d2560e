package com.torbeno.core;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbeno.core.om.Account;
import com.torbeno.core.om.BaseOM;
import com.torbeno.core.om.Company;
import com.torbeno.core.om.DailySequence;
import com.torbeno.core.om.Settings;
import com.torbeno.core.om.SiteIPList;
import com.torbeno.core.om.SiteInfo;
import com.torbeno.core.om.SysProfile;
import com.torbeno.core.om.UserCompy;

/**
 * Database adapter of the app: one SQLite database for all companies. The core tables are made
 * with the database; the per-company tables (getUpDownTables) are made at login and download.
 */
public abstract class LikDBAdapter {

	/** 資料庫名稱 */
	public static final String DATABASE_NAME = "liksys.db";
	/** 資料庫版本 */
	public static final int DATABASE_VERSION = 1;

	/** One helper per application, so every adapter shares one connection and its transactions. */
	private static DatabaseHelper sHelper;

	private Context mCtx;
	private int companyID;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		private final Context appCtx;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			appCtx = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createCoreTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			createCoreTables(db);
		}
	}

	/** The tables every company shares; their names carry no company id. */
	public static BaseOM<?>[] getCoreTables() {
		return new BaseOM[]{new Account(), new SysProfile(), new SiteInfo(), new SiteIPList(),
				new UserCompy(), new Settings(), new Company(), new DailySequence(null)};
	}

	private static void createCoreTables(SQLiteDatabase db) {
		for (BaseOM<?> om : getCoreTables()) {
			db.execSQL(om.getCreateCMD());
			for (String idx : om.getCreateIndexCMD())
				db.execSQL(idx);
		}
	}

	/**
	 * @param updateClientDb when true, the core tables are made again if missing (an older
	 *                       database gains the tables of this version)
	 */
	public LikDBAdapter(Context context, boolean updateClientDb) {
		this(context, updateClientDb, 0);
	}

	/**
	 * @param companyID the company whose per-company tables this adapter addresses
	 */
	public LikDBAdapter(Context context, boolean updateClientDb, int companyID) {
		this.companyID = companyID;
		setCtx(context);
		if (updateClientDb)
			createCoreTables(getdb());
	}

	public LikDBAdapter(Context context) {
		this(context, false);
	}

	/**
	 * 回傳上傳/下載的資料表
	 */
	public abstract BaseOM<?>[] getUpDownTables();

	public void setCtx(Context ctx) {
		this.mCtx = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	public int getCompanyID() {
		return companyID;
	}

	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}

	/**
	 * 開啟資料庫 (the open database, opened on first use)
	 */
	public SQLiteDatabase getdb() {
		synchronized (LikDBAdapter.class) {
			if (sHelper == null || sHelper.appCtx != mCtx) {
				sHelper = new DatabaseHelper(mCtx);
			}
			return sHelper.getWritableDatabase();
		}
	}

	/**
	 * The database stays open for the adapter's whole life: a download holds a transaction open
	 * from HEADER to FOOTER across many om calls, and closing would break it.
	 */
	public void closedb() {
	}

	/**
	 * 結束未完成的交易 (ends, without committing, a transaction this thread left open)
	 */
	public void endTransaction() {
		SQLiteDatabase db = getdb();
		while (db.inTransaction())
			db.endTransaction();
	}

	@SuppressWarnings("deprecation")
	public DatabaseUtils.InsertHelper getInsertHelper(String tableName) {
		return new DatabaseUtils.InsertHelper(getdb(), tableName);
	}
}
