/*
 * Runs on the IntentService worker thread. It builds the init URL from the intent extras, reads
 * the whole reply and parses every row line into maps before any database write, so a failed
 * connection or a refused status stores nothing. The rows are then dispatched by their TableName
 * section into the core om tables through the adapter held by LikSysAdvActivity. The SysProfile
 * passed in the intent is stored last, after its pdaId has been filled in from the reply.
 */
package com.torbeno.core;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.torbeno.core.om.Company;
import com.torbeno.core.om.SiteIPList;
import com.torbeno.core.om.SiteInfo;
import com.torbeno.core.om.SysProfile;
import com.torbeno.core.om.UserCompy;
import com.torbeno.core.util.HttpMessage;
import com.torbeno.core.util.HttpUtil;
import com.torbeno.core.util.OmUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 系統初始化: fetches the tablet's initial data from the site server (StartInitURI) and stores the
 * SysProfile with its pdaId, the SiteInfo, SiteIPList, UserCompy and Company rows. Results go out
 * under LIKSYS_INIT_ACTION in the extra "DATA": "0005:pdaId", then "0001:message"; "1000:reply"
 * when the server refuses, "1001:error" when it cannot be reached.
 */
public class LikSysInitIntentService extends IntentService {
	private static final String TAG = LikSysInitIntentService.class.getName();
	public static final String LIKSYS_INIT_ACTION = "LIKSYS_INIT_ACTION";
	public static final String RESULT = "DATA";

	public LikSysInitIntentService() {
		super("LikSysInitIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SysProfile sysProfile = (SysProfile) intent.getSerializableExtra("omCurrentSysProfile");
		// The omCurrentSysProfile extra must be present, because its company number goes into the
		// query string; ip, http_port, uri and siteName are joined exactly as given.
		String url = "http://" + intent.getStringExtra("ip") + ":" + intent.getStringExtra("http_port")
				+ intent.getStringExtra("uri") + "?siteName=" + intent.getStringExtra("siteName")
				+ "&companyNo=" + sysProfile.getCompanyNo();
		if (intent.getStringExtra("systemNo") != null)
			url += "&systemNo=" + intent.getStringExtra("systemNo");
		Log.i(TAG, "connecting..." + url);

		String result;
		List<Map<String, Map<String, String>>> rows = new ArrayList<Map<String, Map<String, String>>>();
		try {
			result = HttpUtil.httpConnect(url);
			String[] lines = result.split("\n");
			// Any status that does not start with 0000 sends the whole reply under code 1000 and
			// returns before any row is parsed or stored.
			if (!lines[0].startsWith("0000")) {
				sendBroadcast("1000:" + result);
				return;
			}
			// Starts at 1 to skip the status line; blank lines produce no row.
			for (int i = 1; i < lines.length; i++) {
				if (lines[i].trim().length() == 0)
					continue;
				Map<String, Map<String, String>> ht = new TreeMap<String, Map<String, String>>();
				OmUtil.getInstance().toMap(ht, lines[i].trim());
				rows.add(ht);
			}
		} catch (IOException e) {
			Log.e(TAG, e.fillInStackTrace().toString());
			// A connection failure reports code 1001 with the exception message and leaves the
			// database untouched.
			sendBroadcast("1001:" + e.getMessage());
			return;
		}

		// This static adapter must already be set by LikSysAdvActivity when the service runs.
		LikDBAdapter db = LikSysAdvActivity.DBAdapter;
		for (Map<String, Map<String, String>> ht : rows) {
			String tableName = ht.get("TableName").get("TableName");
			Map<String, String> data = ht.get("Data");
			if (tableName.equals("SysProfile")) {
				// The SysProfile row only supplies the pdaId; the profile itself is written after
				// the loop.
				sysProfile.setPdaId(Integer.parseInt(data.get("PdaId")));
			} else if (tableName.equals("SiteInfo")) {
				SiteInfo siteInfo = new SiteInfo();
				siteInfo.setSiteName(data.get("SiteName"));
				siteInfo.setParent(data.get("Parent"));
				siteInfo.doInsert(db);
			} else if (tableName.equals("SiteIPList")) {
				SiteIPList siteIPList = new SiteIPList();
				siteIPList.setSiteName(data.get("SiteName"));
				siteIPList.setType(data.get("Type"));
				siteIPList.setIp(data.get("Ip"));
				siteIPList.setWebPort(Integer.parseInt(data.get("WebPort")));
				siteIPList.setQueuePort(Integer.parseInt(data.get("QueuePort")));
				siteIPList.doInsert(db);
			} else if (tableName.equals("UserCompy")) {
				UserCompy userCompy = new UserCompy();
				userCompy.setAccountNo(data.get("AccountNo"));
				userCompy.setCompanyID(Integer.parseInt(data.get("CompanyID")));
				userCompy.doInsert(db);
			} else if (tableName.equals("Company")) {
				// Passing needDel as false makes Company look up the CompanyID first, so a company
				// already stored is updated instead of added again.
				new Company().processDownload(db, data, false);
			}
		}
		sysProfile.setLastModifiedDate(new Date());
		sysProfile.doInsert(db);
		Log.i(TAG, "SysProfile stored, pdaId=" + sysProfile.getPdaId());

		// Two broadcasts go out in this order: first the pdaId under 0005, then 0001 with the
		// message that HttpMessage parses from the status line.
		sendBroadcast("0005:" + sysProfile.getPdaId());
		HttpMessage msg = new HttpMessage();
		msg.parseMessage(result.split("\n")[0]);
		sendBroadcast("0001:" + msg.getReturnMessage());
	}

	private void sendBroadcast(String result) {
		// Every result travels as one string in the DATA extra: a four-digit code, a colon, then
		// the payload.
		Intent intent = new Intent();
		intent.putExtra(RESULT, result);
		intent.setAction(LIKSYS_INIT_ACTION);
		getBaseContext().sendBroadcast(intent);
	}
}
