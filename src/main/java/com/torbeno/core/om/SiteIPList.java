/*
 * Holds site addresses per site and type in one shared table. The private query returns every
 * match as new objects ordered by SerialID. The lookup methods copy the first match into this
 * object and set rid 0, or set rid -1 when there is no match. getSiteIPListBySiteNameAndType gives
 * callers the whole list.
 */
package com.torbeno.core.om;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbeno.core.LikDBAdapter;

import java.util.ArrayList;

/**
 * 站台位址: the ip, http port and queue (XMPP) port of a site, by type "D" download or "U" upload.
 */
public class SiteIPList extends BaseOM<SiteIPList> {

	private static final long serialVersionUID = -2384101950417790953L;

	public static final String TABLE_NAME = "SiteIPList";
	protected static final String[] READ_SITEIPLIST_PROJECTION = { "SerialID", "SiteName", "Type", "Ip", "WebPort", "QueuePort" };

	private long serialID;
	private String siteName;
	private String type;
	private String ip;
	private int webPort;
	private int queuePort;

	@Override
	public String getTableName() { return TABLE_NAME; }

	@Override
	public String getCreateCMD() {
		return "CREATE TABLE IF NOT EXISTS " + getTableName() + " (SerialID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "SiteName TEXT,Type TEXT,Ip TEXT,WebPort INTEGER,QueuePort INTEGER);";
	}

	@Override
	public String[] getCreateIndexCMD() {
		// The index covers the SiteName and Type search used by the key lookup.
		return new String[] { "CREATE INDEX IF NOT EXISTS " + getTableName() + "P1 ON " + getTableName() + " (SiteName,Type);" };
	}

	private ContentValues toValues() {
		ContentValues args = new ContentValues();
		args.put("SiteName", getSiteName());
		args.put("Type", getType());
		args.put("Ip", getIp());
		args.put("WebPort", getWebPort());
		args.put("QueuePort", getQueuePort());
		return args;
	}

	@Override
	public SiteIPList doInsert(LikDBAdapter db) {
		// The new row id becomes serialID only when the insert succeeded.
		if (insertRow(db, toValues()) != -1)
			setSerialID(getRid());
		return this;
	}

	@Override
	public SiteIPList doUpdate(LikDBAdapter db) {
		// Matches by SerialID, so a lookup or insert must set serialID first.
		changeRows(db, toValues(), "SerialID", getSerialID());
		return this;
	}

	@Override
	public SiteIPList doDelete(LikDBAdapter db) {
		changeRows(db, null, "SerialID", getSerialID());
		return this;
	}

	/** 以 SiteName, Type 查詢第一筆 */
	@Override
	public SiteIPList findByKey(LikDBAdapter db) {
		// SiteName and Type are the search values and stay as set; serialID, ip and both ports are
		// copied from the first match.
		ArrayList<SiteIPList> list = getSiteIPListBySiteNameAndType(db);
		if (list.size() > 0) {
			SiteIPList s = list.get(0);
			setSerialID(s.getSerialID());
			setIp(s.getIp());
			setWebPort(s.getWebPort());
			setQueuePort(s.getQueuePort());
			setRid(0);
		} else
			setRid(-1);
		return this;
	}

	@Override
	public SiteIPList queryBySerialID(LikDBAdapter db) {
		// The reverse of findByKey: serialID is the search value, and the site name, type, ip and
		// ports are copied.
		ArrayList<SiteIPList> list = query(db, "SerialID=?", new String[] { String.valueOf(getSerialID()) });
		if (list.size() > 0) {
			SiteIPList s = list.get(0);
			setSiteName(s.getSiteName());
			setType(s.getType());
			setIp(s.getIp());
			setWebPort(s.getWebPort());
			setQueuePort(s.getQueuePort());
			setRid(0);
		} else
			setRid(-1);
		return this;
	}

	/** 站台某類型的位址 */
	public ArrayList<SiteIPList> getSiteIPListBySiteNameAndType(LikDBAdapter db) {
		// A site may hold several rows of one type; all of them are returned, earliest first.
		return query(db, "SiteName=? and Type=?", new String[] { String.valueOf(getSiteName()), String.valueOf(getType()) });
	}

	private ArrayList<SiteIPList> query(LikDBAdapter db, String where, String[] args) {
		ArrayList<SiteIPList> list = new ArrayList<SiteIPList>();
		// Ordering by SerialID puts rows in insert order, because AUTOINCREMENT ids only grow.
		Cursor c = getdb(db).query(getTableName(), READ_SITEIPLIST_PROJECTION, where, args, null, null, "SerialID");
		// moveToNext from the starting position reads every row; no match gives an empty list,
		// never null.
		while (c.moveToNext()) {
			SiteIPList s = new SiteIPList();
			s.setSerialID(c.getLong(0));
			s.setSiteName(c.getString(1));
			s.setType(c.getString(2));
			s.setIp(c.getString(3));
			s.setWebPort(c.getInt(4));
			s.setQueuePort(c.getInt(5));
			// Each returned item gets rid 0; query leaves this object's rid unchanged.
			s.setRid(0);
			list.add(s);
		}
		c.close();
		closedb(db);
		return list;
	}

	public long getSerialID() { return serialID; }
	public void setSerialID(long serialID) { this.serialID = serialID; }
	public String getSiteName() { return siteName; }
	public void setSiteName(String siteName) { this.siteName = siteName; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getIp() { return ip; }
	public void setIp(String ip) { this.ip = ip; }
	public int getWebPort() { return webPort; }
	public void setWebPort(int webPort) { this.webPort = webPort; }
	public int getQueuePort() { return queuePort; }
	public void setQueuePort(int queuePort) { this.queuePort = queuePort; }
}
