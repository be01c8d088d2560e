/*
 * Keeps one row per key, holding the day of the key's last number and that day's count.
 * getSequence reads the row, resets or bumps the count, writes it back and composes the result.
 * All of this happens inside one transaction under a class-wide lock.
 */
package com.torbeno.core.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbeno.core.LikDBAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 每日序號: hands out the next number of a key. The count starts again each day and the number
 * carries the day (yyDDD * 10000 + count), so a key's numbers do not repeat from day to day.
 */
public class DailySequence extends BaseOM<DailySequence> {

	private static final long serialVersionUID = -4512273904433571186L;

	public static final String TABLE_NAME = "DailySequence";
	protected static final String[] READ_DAILYSEQUENCE_PROJECTION = { "SeqKey", "SeqDate", "Seq" };
	/** 每日序號上限 */
	private static final int DAY_SIZE = 10000;

	/**
	 * A two-digit year followed by the three-digit day of the year; this forms the day part of
	 * every number.
	 */
	private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyDDD", Locale.US);
	private String key;
	private String seqDate;
	private int seq;

	public DailySequence(String key) {
		this.key = key;
	}

	/** 取得下一個序號 */
	public int getSequence(LikDBAdapter db) {
		SQLiteDatabase database = getdb(db);
		String today = dayFormat.format(new Date());
		// The lock and the transaction together keep two callers from reading the same count for
		// one key.
		synchronized (DailySequence.class) {
			database.beginTransaction();
			try {
				findByKey(db);
				// A missing row, or a stored day other than today, starts the count at 1;
				// otherwise the stored count goes up by one, so 41 becomes 42.
				if (getRid() < 0 || !today.equals(seqDate)) {
					seqDate = today;
					seq = 1;
				} else
					seq++;
				if (getRid() < 0)
					doInsert(db);
				else
					doUpdate(db);
				// Marked successful only after the write; an exception leaves the transaction to
				// be rolled back by endTransaction.
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
		closedb(db);
		// The largest day part, 99366, times 10000 gives 993,660,000, which still fits in an int.
		return Integer.parseInt(seqDate) * DAY_SIZE + seq;
	}

	@Override
	public String getTableName() { return TABLE_NAME; }

	@Override
	public String getCreateCMD() {
		// SeqKey is the primary key, so each key has exactly one row.
		return "CREATE TABLE IF NOT EXISTS " + getTableName() + " (SeqKey TEXT PRIMARY KEY,SeqDate TEXT,Seq INTEGER);";
	}

	@Override
	public String[] getCreateIndexCMD() { return new String[0]; }

	private ContentValues toValues() {
		ContentValues args = new ContentValues();
		args.put("SeqKey", key);
		args.put("SeqDate", seqDate);
		args.put("Seq", seq);
		return args;
	}

	@Override
	public DailySequence doInsert(LikDBAdapter db) {
		insertRow(db, toValues());
		return this;
	}

	@Override
	public DailySequence doUpdate(LikDBAdapter db) {
		changeRows(db, toValues(), "SeqKey", key);
		return this;
	}

	@Override
	public DailySequence doDelete(LikDBAdapter db) {
		changeRows(db, null, "SeqKey", key);
		return this;
	}

	@Override
	public DailySequence findByKey(LikDBAdapter db) {
		Cursor c = getdb(db).query(getTableName(), READ_DAILYSEQUENCE_PROJECTION, "SeqKey=?",
				new String[] { String.valueOf(key) }, null, null, null);
		if (c.moveToFirst()) {
			seqDate = c.getString(1);
			seq = c.getInt(2);
			setRid(0);
		} else
			setRid(-1);
		c.close();
		closedb(db);
		return this;
	}

	/** The key is this table's serial. */
	@Override
	public DailySequence queryBySerialID(LikDBAdapter db) {
		return findByKey(db);
	}
}
