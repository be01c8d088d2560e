/*
 * Stores sale-scan header rows in one SQLite table and reads them back, keeping each row's values
 * in the fields inherited from BaseSellScan. Writes and single-row reads report their outcome
 * through rid rather than a return value. Inserts, updates and deletes all identify a row by
 * SerialID. Lookups use either SerialID or the CompanyID, PdaID and SellscanID triple. The list
 * queries filter by company, PDA and user, and the upload query also checks the SellScanDetail
 * table. Each method opens the adapter's database with getdb and releases it with closedb before
 * returning.
 */
package com.torbeno.android.sell.om;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.torbeno.core.LikDBAdapter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class SellScan extends BaseSellScan {
	private static final long serialVersionUID = 4122924723642296261L;

	public SellScan() {
		super();
	}

	@Override
	public SellScan doInsert(LikDBAdapter db) {
		// rid afterwards holds the row ID returned by SQLiteDatabase.insert, which is -1 if the
		// insert failed.
		SQLiteDatabase database = getdb(db);
		ContentValues args = new ContentValues();
		args.put("ViewOrder", getViewOrder());
		args.put("CompanyID", getCompanyID());
		args.put("PdaID", getPdaID());
		args.put("SellscanID", getSellscanID());
		args.put("UserNO", getUserNO());
		// SellscanDT is formatted with sdf and is expected to be set, while SellDT below is
		// formatted with sdf2 and written only when present.
		args.put("SellscanDT", sdf.format(getSellscanDT()));
		args.put("CuspID", getCuspID());
		args.put("DelivermanID", getDelivermanID());
		if (getSellDT() != null) {
			// When SellDT is null the column is left out, so an insert gets the column's default
			// value.
			args.put("SellDT", sdf2.format(getSellDT()));
		}
		args.put("UploadFlag", getUploadFlag());
		setRid(database.insert(getTableName(), null, args));
		closedb(db);
		return this;
	}

	@Override
	public SellScan doUpdate(LikDBAdapter db) {
		SQLiteDatabase database = getdb(db);
		ContentValues args = new ContentValues();
		// The same column set as doInsert. SerialID is not written because it is the key in the
		// WHERE clause below.
		args.put("ViewOrder", getViewOrder());
		args.put("CompanyID", getCompanyID());
		args.put("PdaID", getPdaID());
		args.put("SellscanID", getSellscanID());
		args.put("UserNO", getUserNO());
		args.put("SellscanDT", sdf.format(getSellscanDT()));
		args.put("CuspID", getCuspID());
		args.put("DelivermanID", getDelivermanID());
		if (getSellDT() != null) {
			// On update a null SellDT leaves the stored SellDT unchanged instead of clearing it.
			args.put("SellDT", sdf2.format(getSellDT()));
		}
		args.put("UploadFlag", getUploadFlag());

		// Which row to update, based on SerialID
		String where = "SerialID=?";
		String[] whereArgs = { String.valueOf(getSerialID()) };
		long rid = database.update(getTableName(), args, where, whereArgs);
		// rid is the number of rows changed, with 0 mapped to -1, so any value of -1 means no row
		// had this SerialID.
		setRid(rid);
		if (rid == 0) {
			setRid(-1);
		}
		closedb(db);
		return this;
	}

	@Override
	public SellScan doDelete(LikDBAdapter db) {
		SQLiteDatabase database = getdb(db);
		String where = "SerialID=" + getSerialID();
		if (isDebug) {
			Log.d(TAG, where);
		}
		int rc = database.delete(getTableName(), where, null);
		// Same rid convention as doUpdate: the deleted-row count, or -1 when nothing matched.
		setRid(rc);
		if (rc == 0) {
			setRid(-1);
		}
		closedb(db);
		return this;
	}

	@Override
	public SellScan findByKey(LikDBAdapter db) {
		SQLiteDatabase database = getdb(db);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(this.getTableName());
		qb.setProjectionMap(projectionMap);
		// Looks the row up by the CompanyID, PdaID and SellscanID triple instead of SerialID. On a
		// match the object is filled in, including SerialID, so it can then be used for doUpdate
		// or doDelete.
		qb.appendWhere("CompanyID=" + getCompanyID());
		qb.appendWhere(" and PdaID=" + getPdaID());
		qb.appendWhere(" and SellscanID=" + getSellscanID());
		Cursor c = qb.query(database, READ_SELLSCAN_PROJECTION, null, null,
				null, null, null);
		if (c == null) {
			setRid(-1);
			return this;
		}
		if (c.moveToFirst()) {
			// Columns are read by position, so indexes 0 to 10 must follow the order of
			// READ_SELLSCAN_PROJECTION.
			setSerialID(c.getInt(0));
			setViewOrder(c.getInt(1));
			setCompanyID(c.getInt(2));
			setPdaID(c.getInt(3));
			setSellscanID(c.getInt(4));
			setUserNO(c.getString(5));
			try {
				// A NULL column skips the setter and leaves the current field value in place. Only
				// text that fails to parse clears the field to null.
				if (c.getString(6) != null) {
					setSellscanDT(sdf.parse(c.getString(6)));
				}
			} catch (ParseException e) {
				setSellscanDT(null);
			}
			setCuspID(c.getInt(7));
			setDelivermanID(c.getInt(8));
			try {
				if (c.getString(9) != null) {
					setSellDT(sdf2.parse(c.getString(9)));
				}
			} catch (ParseException e) {
				setSellDT(null);
			}
			setUploadFlag(c.getString(10));
			// rid is 0 when a row was found and -1 when none was.
			setRid(0);
		} else {
			setRid(-1);
		}
		c.close();
		closedb(db);
		return this;
	}

	@Override
	public SellScan queryBySerialID(LikDBAdapter db) {
		SQLiteDatabase database = getdb(db);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(this.getTableName());
		qb.setProjectionMap(projectionMap);
		// Same mapping and rid convention as findByKey, but the row is selected by SerialID alone.
		qb.appendWhere("SerialID=" + getSerialID());
		Cursor c = qb.query(database, READ_SELLSCAN_PROJECTION, null, null,
				null, null, null);
		if (c == null) {
			setRid(-1);
			return this;
		}
		if (c.moveToFirst()) {
			setSerialID(c.getInt(0));
			setViewOrder(c.getInt(1));
			setCompanyID(c.getInt(2));
			setPdaID(c.getInt(3));
			setSellscanID(c.getInt(4));
			setUserNO(c.getString(5));
			try {
				if (c.getString(6) != null) {
					setSellscanDT(sdf.parse(c.getString(6)));
				}
			} catch (ParseException e) {
				setSellscanDT(null);
			}
			setCuspID(c.getInt(7));
			setDelivermanID(c.getInt(8));
			try {
				if (c.getString(9) != null) {
					setSellDT(sdf2.parse(c.getString(9)));
				}
			} catch (ParseException e) {
				setSellDT(null);
			}
			setUploadFlag(c.getString(10));
			setRid(0);
		} else {
			setRid(-1);
		}
		c.close();
		closedb(db);
		return this;
	}

	/**
	 * Returns a new SellScan for each header of this company, PDA and user, and an empty list when
	 * none match. This object only supplies the filter values and is not changed.
	 */
	public List<SellScan> getSellScanList(LikDBAdapter db) {
		List<SellScan> sellscans = new ArrayList<SellScan>();
		SQLiteDatabase database = getdb(db);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(this.getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("CompanyID=" + getCompanyID());
		qb.appendWhere(" and PdaID=" + getPdaID());
		qb.appendWhere(" and UserNO=");
		// appendWhereEscapeString quotes the value as an SQL string literal. A null UserNO becomes
		// the text "null" through String.valueOf.
		qb.appendWhereEscapeString(String.valueOf(getUserNO()));
		// UploadFlag is an optional filter: when it is null, rows with any flag are returned.
		if (getUploadFlag() != null) {
			qb.appendWhere(" and UploadFlag=");
			qb.appendWhereEscapeString(getUploadFlag());
		}
		Cursor c = qb.query(database, READ_SELLSCAN_PROJECTION, null, null,
				null, null, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			do {
				SellScan sellscan = new SellScan();
				sellscan.setSerialID(c.getInt(0));
				sellscan.setViewOrder(c.getInt(1));
				sellscan.setCompanyID(c.getInt(2));
				sellscan.setPdaID(c.getInt(3));
				sellscan.setSellscanID(c.getInt(4));
				sellscan.setUserNO(c.getString(5));
				try {
					if (c.getString(6) != null) {
						sellscan.setSellscanDT(sdf.parse(c.getString(6)));
					}
				} catch (ParseException e) {
					sellscan.setSellscanDT(null);
				}
				sellscan.setCuspID(c.getInt(7));
				sellscan.setDelivermanID(c.getInt(8));
				try {
					if (c.getString(9) != null) {
						sellscan.setSellDT(sdf2.parse(c.getString(9)));
					}
				} catch (ParseException e) {
					sellscan.setSellDT(null);
				}
				sellscan.setUploadFlag(c.getString(10));
				sellscans.add(sellscan);
			} while (c.moveToNext());
		}
		c.close();
		closedb(db);
		return sellscans;
	}

	/**
	 * Uses the same filter as getSellScanList, but keeps a header only if it passes the two checks
	 * below.
	 */
	public List<SellScan> getSellScanListForUpload(LikDBAdapter db) {
		List<SellScan> sellscans = new ArrayList<SellScan>();
		SQLiteDatabase database = getdb(db);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(this.getTableName());
		qb.setProjectionMap(projectionMap);
		qb.appendWhere("CompanyID=" + getCompanyID());
		qb.appendWhere(" and PdaID=" + getPdaID());
		qb.appendWhere(" and UserNO=");
		qb.appendWhereEscapeString(String.valueOf(getUserNO()));
		if (getUploadFlag() != null) {
			qb.appendWhere(" and UploadFlag=");
			qb.appendWhereEscapeString(getUploadFlag());
		}
		Cursor c = qb.query(database, READ_SELLSCAN_PROJECTION, null, null,
				null, null, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			do {
				SellScan sellscan = new SellScan();
				sellscan.setSerialID(c.getInt(0));
				sellscan.setViewOrder(c.getInt(1));
				sellscan.setCompanyID(c.getInt(2));
				sellscan.setPdaID(c.getInt(3));
				sellscan.setSellscanID(c.getInt(4));
				sellscan.setUserNO(c.getString(5));
				try {
					if (c.getString(6) != null) {
						sellscan.setSellscanDT(sdf.parse(c.getString(6)));
					}
				} catch (ParseException e) {
					sellscan.setSellscanDT(null);
				}
				sellscan.setCuspID(c.getInt(7));
				sellscan.setDelivermanID(c.getInt(8));
				try {
					if (c.getString(9) != null) {
						sellscan.setSellDT(sdf2.parse(c.getString(9)));
					}
				} catch (ParseException e) {
					sellscan.setSellDT(null);
				}
				sellscan.setUploadFlag(c.getString(10));
				// Runs one detail query per header row to learn whether the scan has any detail
				// lines.
				SellScanDetail detail = new SellScanDetail();
				detail.setCompanyID(sellscan.getCompanyID());
				detail.setPdaID(sellscan.getPdaID());
				detail.setSellscanID(sellscan.getSellscanID());
				if (detail.queryBySellScan(db).size() > 0) {
					// Headers with no detail rows, or with DelivermanID 0, are left out of the
					// upload list.
					if (sellscan.getDelivermanID() != 0) {
						sellscans.add(sellscan);
					}
				}
			} while (c.moveToNext());
		}
		c.close();
		closedb(db);
		return sellscans;
	}

	public int getMaxViewOrder(LikDBAdapter db) {
		int maxViewOrder = 0;
		SQLiteDatabase database = getdb(db);
		// UserNO is passed as a bound argument, while PdaID and CompanyID are numbers concatenated
		// into the SQL text.
		String sql = "select max(ViewOrder) from " + this.getTableName()
				+ " where UserNO=?" + " and PdaID="
				+ getPdaID() + " and CompanyID=" + getCompanyID();
		Log.d(TAG, sql);
		Cursor c = database.rawQuery(sql, new String[] { String.valueOf(getUserNO()) });
		// max() returns exactly one row even when no row matches, and that row's value is then
		// NULL.
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			maxViewOrder = c.getInt(0);
			Log.d(TAG, "max ViewOrder=" + maxViewOrder);
		}
		c.close();
		closedb(db);
		return maxViewOrder;
	}
	
	/**
	 * 删除该pda用户対应的所有收货单
	 */
	public void deleteAllSellScanByUserNoPdaID(LikDBAdapter db) {
		// Removes every header row for this company, PDA and user, with UserNO bound through
		// String.valueOf just as in the list queries.
		SQLiteDatabase database = getdb(db);
		String sql = "delete from " + this.getTableName() + " where CompanyID="+getCompanyID()
				+" and PdaID="+getPdaID()+ " and UserNO=?";
		Log.d(TAG, sql);
		database.execSQL(sql, new Object[] { String.valueOf(getUserNO()) });
		closedb(db);
	}

}
