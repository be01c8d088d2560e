/*
 * Downloads a set of server tables into the local database, with HTTP requests to start each
 * download and an XMPP connection that carries the rows. onHandleIntent reads the connection
 * settings and builds the table queue. startDownloadData wipes this user's local SellScan rows,
 * connects XMPP and requests the first table. From then on callBack handles each pushed HEADER,
 * data and FOOTER message and asks for the next round or table, while the worker thread checks
 * every three seconds, reports progress and stops after a long idle spell. Shared state (the
 * queue, per-table counters, count, detail, tableName, isAlive) ties the two threads of work
 * together, and results reach the UI as broadcasts.
 */
package com.torbeno.android.sell;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.torbeno.android.sell.om.SellScan;
import com.torbeno.android.sell.om.SellScanDetail;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.MainMenuActivity;
import com.torbeno.core.om.BaseOM;
import com.torbeno.core.om.ProcessDownloadInterface;
import com.torbeno.core.util.HttpMessage;
import com.torbeno.core.util.HttpUtil;
import com.torbeno.core.util.OmUtil;
import com.torbeno.core.util.XmppCallBack;
import com.torbeno.core.util.XmppUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.jivesoftware.smack.XMPPException;

public class SellScanDataDownloadIntentService extends IntentService implements
		XmppCallBack {
	private static final String TAG = "SellScanDataDownloadIntentService";
	String ip;
	String siteName;
	String httpPort;
	String XMPPPort;
	String sDownloadURI;
	String lastReceivedDataURI;
	String sDownloadFinishURI;
	int companyID;
	int pdaID;
	String accountNo;

	/**
	 * Rows stored per table across all rounds; compared with tmTotalSize when the final footer of
	 * that table arrives.
	 */
	private TreeMap<String, Integer> tmActSize = new TreeMap<String, Integer>();
	/**
	 * Rows stored per table in the current round; each HEADER resets it, and the footer's expected
	 * count is checked against it.
	 */
	private TreeMap<String, Integer> tmRoundSize = new TreeMap<String, Integer>();
	/**
	 * Total row count per table, recorded only from a HEADER whose flag is "0".
	 */
	private TreeMap<String, Integer> tmTotalSize = new TreeMap<String, Integer>();
	/**
	 * Row processors cached per table so each class is instantiated once; keyed by OM_PACKAGE_NAME
	 * plus the table name even for classes loaded from the core package.
	 */
	private TreeMap<String, ProcessDownloadInterface> tmClass = new TreeMap<String, ProcessDownloadInterface>();
	/**
	 * Rows between progress broadcasts, recomputed from the table total at each HEADER.
	 */
	int progressInterval = 10;

	String tableNameList;
	String lineDate;
	String lineDate1;
	private final XmppUtil xmppUtil = new XmppUtil(this);
	/**
	 * volatile because callBack and onDestroy clear it while the worker thread loops on it.
	 */
	private volatile boolean isAlive = true;
	/**
	 * Used as deleteFirst for every table but Company; false when the download is resumed.
	 */
	private boolean isOnlyInsert = true;
	private boolean isContinue = false;
	private String tableName;
	/**
	 * Data map of the last row handled; its DownloadSeq is the sequence reported back to the
	 * server as last received.
	 */
	private Map<String, String> detail;
	/**
	 * Rows handled by callBack, counted whether or not they were stored; the watcher compares it
	 * with countLast to detect idleness.
	 */
	private int count = 0;
	private int countLast = -1;
	/**
	 * Number of KEEP_DOWNLOAD_RECORD_INTERVAL blocks already reported, so each block triggers one
	 * report.
	 */
	private int keepRecordCount =0;
	private static final int KEEP_DOWNLOAD_RECORD_INTERVAL = 500;
	private static final int LOOP_BEFORE_STOP = 60;
	private static final int SLEEP_INTERVAL = 3000;

	/**
	 * Queue of tables still to download; index 0 is the table currently requested from the server.
	 */
	ArrayList<String> alTableName = new ArrayList<String>();
	private LikDBAdapter DBAdapter;

	public static final String RESULT_CONNECT_ERROR = "INFO:CONNECT ERROR";
	public static final String LIKSYS_COREDATA_DOWNLOAD_ACTION = "LIKSYS_COREDATA_DOWNLOAD_ACTION";
	public static final String RESULT = "DATA";
	public static final String OM_PACKAGE_NAME = "com.torbeno.android.sell.om.";
	public static final String OM_PACKAGE_CORE = "com.torbeno.core.om.";
	/**
	 * Separates several rows delivered together in one XMPP message.
	 */
	static final String MESSAGE_SEPERATOR = "---seperate_line---";

	public SellScanDataDownloadIntentService() {
		super("SellScanDataDownloadIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ip = intent.getStringExtra("ip");
		siteName = intent.getStringExtra("siteName");
		httpPort = intent.getStringExtra("http_port");
		XMPPPort = intent.getStringExtra("xmpp_port");
		sDownloadURI = intent.getStringExtra("DownloadURI");
		sDownloadFinishURI = intent.getStringExtra("DownloadFinishURI");
		lastReceivedDataURI = intent.getStringExtra("LastReceivedDataURI");
		accountNo = intent.getStringExtra("accountNo");
		// parseInt throws if the extra is absent or not numeric, and this happens before the try
		// block, so no error broadcast is sent.
		companyID = Integer.parseInt(intent.getStringExtra("companyID"));
		pdaID =intent.getIntExtra("pdaID", 0);
		isContinue =intent.getBooleanExtra("isContinue", false);
		lineDate = intent.getStringExtra("lineDate");
		lineDate1 = intent.getStringExtra("lineDate1");
		tableNameList = intent.getStringExtra("tableNameList");

		// A resumed download keeps existing table contents (clearTable does nothing) and stores
		// rows without deleting first.
		if (isContinue) {
			isOnlyInsert = false;
		}
		// Taken from the activity's static field, so that activity must have set it before this
		// service starts.
		DBAdapter = SellScanMainMenuActivity.DBAdapter;

		// 將需要下載的tableName 切開放在list中
		String[] split = tableNameList.split(",");
		// Entries are not trimmed; their order here is the download order.
		for (int i = 0; i < split.length; i++) {
			alTableName.add(split[i]);
		}
		// 公司資料檔及Phrase 另外做處理
		alTableName.add("Company");
		alTableName.add("Phrase");

		if (alTableName.size() == 0) {
			isAlive = false;
			sendBroadcast("0000:"
					+ getBaseContext().getResources().getString(
							R.string.Message11));
			return;
		}

		// startDownloadData only sends the first request; the rest of the download is driven by
		// callBack, so this thread just watches progress.
		try {
			startDownloadData();

			// Consecutive checks in which no row arrived.
			int idleWatchCount = 0;
			while (isAlive) {
				Thread.sleep(SLEEP_INTERVAL);

				// No row arrived since the previous check; after LOOP_BEFORE_STOP idle checks, 60
				// × 3000 ms = 180 s, the loop ends.
				if (count == countLast) {
					if (idleWatchCount >= LOOP_BEFORE_STOP) {
						String webUrl =null;
						Log.d(TAG,
								"Warning, no data download in last "
										+ (LOOP_BEFORE_STOP * SLEEP_INTERVAL / 1000)
										+ " seconds!, ending service loop...");
						isAlive = false;
						// detail stays null until a first row is handled, and then there is no
						// sequence to report.
						if (detail != null) {
							int downloadSeq = Integer.parseInt(detail
									.get("DownloadSeq"));

							webUrl = "http://" + ip + ":" + httpPort
									+ lastReceivedDataURI + "?userNo="
									+ accountNo + "&tableName=" + tableName
									+ "&downloadSeq=" + downloadSeq
									+ "&siteName=" + siteName + "&systemNo="
									+ getResources().getText(R.string.app_code).toString();
							Log.d(TAG, "connecting..." + webUrl);
							String strResuilt = HttpUtil.httpConnect(webUrl);

							Log.d(TAG, "XMPP result:" + strResuilt);
						}

						// The "1000:" prefix tells receivers the download ended unsuccessfully.
						sendBroadcast("1000:"	+ getBaseContext().getResources().getString(R.string.Message15));
						
					}
				} else {
					idleWatchCount = 0;
				}

				// Snapshot for the next check; after a reset idleWatchCount becomes 1 here, so
				// counting restarts from the first quiet check.
				countLast = count;
				idleWatchCount++;

				// 每下載 KEEP_DOWNLOAD_RECORD_INTERVAL 筆回報一次已收到的序號
				int quotient =countLast/KEEP_DOWNLOAD_RECORD_INTERVAL;
				if (quotient >keepRecordCount){
					if (detail != null) {
						int downloadSeq = Integer.parseInt(detail
								.get("DownloadSeq"));

						String webUrl = "http://" + ip + ":" + httpPort
								+ lastReceivedDataURI + "?userNo="
								+ accountNo + "&tableName=" + tableName
								+ "&downloadSeq=" + downloadSeq
								+ "&siteName=" + siteName + "&systemNo="
								+ getResources().getText(R.string.app_code).toString();
						Log.d(TAG, "connecting..." + webUrl);
						String strResuilt = HttpUtil.httpConnect(webUrl);

						Log.d(TAG, "XMPP result:" + strResuilt);
					}

				}
				// Stored even when nothing was sent, so the same block is never reported twice.
				keepRecordCount= quotient;
			}
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
			isAlive = false;
			sendBroadcast(RESULT_CONNECT_ERROR);
		}

	}

	@Override
	public void onDestroy() {
		// Clearing the flag first lets the watching loop end before the XMPP link is closed.
		isAlive = false;
		super.onDestroy();
		Log.i(TAG, "onDestroy called");
		if (this.xmppUtil != null) {
			if (xmppUtil.isConnect()) {
				xmppUtil.disConnectViaXMPP();
			}
		}

		DBAdapter.endTransaction();
	}

	/**
	 * Requires DBAdapter to be set and alTableName to be non-empty. XMPP is connected before the
	 * HTTP request, so callBack can receive the rows that request triggers.
	 */
	private void startDownloadData() throws IOException, XMPPException {
		Log.d(TAG, "host:" + ip);
		Log.d(TAG, "siteName:" + siteName);
		Log.d(TAG, "httpPort:" + httpPort);
		Log.d(TAG, "XMPPPort:" + XMPPPort);
		Log.d(TAG, "DownloadURI:" + sDownloadURI);
		Log.d(TAG, "DownloadFinishURI:" + sDownloadFinishURI);
		Log.d(TAG, "accountNo:" + accountNo);
		Log.d(TAG, "tableNameList:" + tableNameList);
		Log.d(TAG, "isOnlyInsert:" + isOnlyInsert);
		Log.d(TAG, "lineDate:" + lineDate);
		Log.d(TAG, "lineDate1:" + lineDate1);
		Log.d(TAG, "companyID:" + companyID);
		Log.d(TAG, "isContinue:" + isContinue);

		// 刪除SellScan及SellScanDetail, the details first while their SellScan rows still find them
		SellScanDetail detail=new SellScanDetail();
		detail.setCompanyID(companyID);
		detail.setUserNO(accountNo);
		detail.setPdaID(pdaID);
		detail.deleteSellScanDetailByUserNoPdaID(DBAdapter);

		SellScan scan = new SellScan();
		scan.setCompanyID(companyID);
		scan.setUserNO(accountNo);
		scan.setPdaID(pdaID);
		scan.deleteAllSellScanByUserNoPdaID(DBAdapter);
		
		
		xmppUtil.connectViaXMPP(ip, Integer.parseInt(XMPPPort), siteName);
		Log.i(TAG, "XMPP connected!");
		// The first table is cleared before it is requested; later tables are cleared in callBack
		// just before their own request.
		clearTable(alTableName.get(0));
		String webUrl = "http://" + ip + ":" + httpPort + sDownloadURI
				+ "?userNo=" + accountNo + "&companyID=" + companyID
				+ "&siteName=" + siteName + "&lineDate=" + lineDate
				+ "&lineDate1=" + lineDate1 + "&tableName="
				+ alTableName.get(0) + "&systemNo="
				+ getResources().getText(R.string.app_code).toString();
		String resultStr = HttpUtil.httpConnect(webUrl);
		Log.d(TAG, "HTTP result:" + resultStr);
		// A result starting with "0001" is broadcast; any other result is only logged.
		if (resultStr.startsWith("0001")) {
			sendBroadcast(getBaseContext().getResources().getString(R.string.Message10));

		}
	}


	/**
	 * Loads the model class by name (Phrase from the core package, others from this package). If
	 * the table exists, only this user's rows are deleted; otherwise the table is dropped, created
	 * and indexed. Reflection errors are only printed, so the download goes on.
	 */
	@SuppressWarnings("rawtypes")
	private void clearTable(String tableName) {

		// 續傳時不清除Table
		if (!isContinue) {

			Class c;
			try {
				if(tableName.equals("Phrase")){
					c = Class.forName(OM_PACKAGE_CORE + tableName);
				}else{
					c = Class.forName(OM_PACKAGE_NAME + tableName);
				}
				
				BaseOM baseOM = (BaseOM) c.newInstance();
				if (baseOM.testTableExists(this.DBAdapter)) {
					boolean deleteOK = baseOM.deleteAllData(this.DBAdapter,
							this.accountNo);
					if (deleteOK) {

						Log.i(TAG, "delete all data in " + tableName
								+ " success!");
					} else {
						Log.i(TAG, "delete all data in " + tableName
								+ " failed!");
					}

				} else {
					Log.i(TAG, "clearing table..." + tableName);
					String dropCmd = baseOM.getDropCMD();
					if (dropCmd != null)
						this.DBAdapter.getdb().execSQL(dropCmd);
					String createCmd = baseOM.getCreateCMD();
					if (createCmd != null) {

						this.DBAdapter.getdb().execSQL(createCmd);
					}
					String[] idx = baseOM.getCreateIndexCMD();
					// getCreateIndexCMD must return an array, possibly empty, never null.
					for (int i = 0; i < idx.length; i++) {
						String createIdxCmd = idx[i];
						this.DBAdapter.getdb().execSQL(createIdxCmd);
					}
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * All status goes out as one string extra under RESULT; receivers tell messages apart by
	 * prefixes such as "0000:", "1000:", "1001:" or the MainMenuActivity headers.
	 */
	private void sendBroadcast(String result) {
		Intent intent = new Intent();
		intent.putExtra(RESULT, result);
		intent.setAction(LIKSYS_COREDATA_DOWNLOAD_ACTION);
		getBaseContext().sendBroadcast(intent);
	}

	/**
	 * Handles each XMPP message by its prefix: HEADER opens a round, FOOTER closes it and chooses
	 * the next request, ECHORESPONSE is ignored, and anything else is treated as data rows.
	 */
	@Override
	public void callBack(String processMessage) {

		OmUtil om = OmUtil.getInstance();
		// Filled by OmUtil.toMap; reused for each row in the loop below.
		Map<String, Map<String, String>> ht = new TreeMap<String, Map<String, String>>();

		try {

			if (processMessage.startsWith("HEADER")) {
				// The transaction opened here is committed by the matching FOOTER, with SQLite
				// locking off in between.
				DBAdapter.getdb().beginTransaction();
				DBAdapter.getdb().setLockingEnabled(false);
				om.toMap(ht, processMessage);
				String headerMessage = ht.get("HEADER").get("HEADER");
				Log.d(TAG, "get data from XMPP, HEADER:" + headerMessage);
				// Header value has the form "T=total,flag"; for example "T=2500,0" records total
				// 2500, resets the stored count to 0 and sets progressInterval to 25.
				String[] split2 = headerMessage.split("=");

				if (split2.length == 2) {
					String[] split3 = split2[1].split(",");
					// Flag "0" marks the first round of a table; later rounds keep the totals and
					// stored counts, and only tmRoundSize is reset.
					if (split3[1].equals("0")) {
						tmTotalSize
								.put(split2[0], Integer.parseInt(split3[0]));
						tmActSize.put(split2[0], 0);
						sendBroadcast(MainMenuActivity.BROADCAST_HEADER_PROGRESS + 0);
					}

					// Totals under 100 give an interval of 1, so every stored row broadcasts
					// progress.
					progressInterval = (tmTotalSize.get(split2[0]) / 100) >= 1 ? (tmTotalSize
							.get(split2[0]) / 100) : 1;
					Log.i(TAG,
							"totalSize="
									+ String.valueOf(tmTotalSize.get(split2[0])));
					tmRoundSize.put(split2[0], 0);
					sendBroadcast(split2[0]
							+ getBaseContext().getResources().getString(
									R.string.Message10));

				}
				return;
			}

			if (processMessage.startsWith("FOOTER")) {
				// Commits the rows of this round before the footer is examined.
				DBAdapter.getdb().setTransactionSuccessful();
				DBAdapter.getdb().endTransaction();
				DBAdapter.getdb().setLockingEnabled(true);
				om.toMap(ht, processMessage);
				String footerMessage = ht.get("FOOTER").get("FOOTER");
				Log.d(TAG, "get data from XMPP, FOOTER:" + footerMessage);
				// Footer value has the form "T=exp,flag": exp is the number of rows sent this
				// round, and flag "0" marks the last round.
				String[] split2 = footerMessage.split("=");

				if (split2.length == 2) {

					String[] split3 = split2[1].split(",");

					int exp = Integer.parseInt(split3[0]);

					// exp 0 means the server sent no rows for this table, so it leaves the queue
					// without any count check.
					if (exp == 0) {

						// 如果exp=0,清table,下載下一table資料

						alTableName.remove(split2[0]);
						sendBroadcast(MainMenuActivity.BROADCAST_HEADER_UPDATE_TABLELIST + split2[0]);
						if (alTableName.size() == 0) {
							isAlive = false;
							sendBroadcast("0000:"
									+ getBaseContext().getResources()
											.getString(R.string.Message11));
							return;
						}

						// 如果不是Company 需清除table
						if (!alTableName.get(0).equals("Company")) {
							clearTable(alTableName.get(0));
						}

						String webUrl = "http://" + ip + ":" + httpPort
								+ sDownloadURI + "?userNo=" + accountNo
								+ "&companyID=" + companyID + "&siteName="
								+ siteName + "&lineDate=" + lineDate
								+ "&lineDate1=" + lineDate1 + "&tableName="
								+ alTableName.get(0) + "&systemNo="
								+ getResources().getText(R.string.app_code).toString();
						Log.i(TAG, "DownloadURI=" + webUrl);
						String resultStr = HttpUtil.httpConnect(webUrl);
						Log.i(TAG, "HTTP result(next table download):"
								+ resultStr);
						return;

					} else {
						Log.i(TAG,
								"roundSize:expSize"
										+ String.valueOf(tmRoundSize
												.get(split2[0])) + ":" + exp);
					}

					// The round is complete only when the rows stored this round equal exp; the
					// last received DownloadSeq is then reported before the next step.
					if (tmRoundSize.get(split2[0]) == exp) {

						// send last received success message
						int downloadSeq = Integer.parseInt(detail
								.get("DownloadSeq"));

						String webUrl = "http://" + ip + ":" + httpPort
								+ lastReceivedDataURI + "?userNo=" + accountNo
								+ "&tableName=" + tableName + "&downloadSeq="
								+ downloadSeq + "&siteName=" + siteName
								+ "&systemNo="
								+ getResources().getText(R.string.app_code).toString();
						Log.i(TAG, "lastReceivedDataURL=" + webUrl);
						String resultStr = HttpUtil.httpConnect(webUrl);

						HttpMessage msg = new HttpMessage();
						// Only a parsed reply with return code "0000" lets the download go on.
						if (msg.parseMessage(resultStr)) {

							if (msg.getReturnCode().equals("0000")) {
								// On the last round the whole table must match, for example 2500
								// stored of 2500 announced.
								if (split3[1].equals("0")) {
									if (tmActSize.get(split2[0]).intValue() == tmTotalSize
											.get(split2[0]).intValue()) {

										// 下載成功，記log

										Log.i(TAG,
												"table finished, act size="
														+ tmActSize
																.get(split2[0]));

										webUrl = "http://" + ip + ":"
												+ httpPort
												+ sDownloadFinishURI
												+ "?userNo=" + accountNo
												+ "&siteName=" + siteName
												+ "&systemNo="
												+ getResources().getText(R.string.app_code).toString()
												+ "&tableName=" + split2[0]
												+ "&companyID=" + companyID;
										Log.i(TAG, "DownloadFinishURI="
												+ webUrl);
										resultStr = HttpUtil
												.httpConnect(webUrl);
										Log.i(TAG, "HTTP result:" + resultStr);

										// A failed finish notice only skips the broadcast; the
										// code still moves on to the next table.
										if (msg.parseMessage(resultStr)) {
											if (msg.getReturnCode().equals(
													"0000")) {

												sendBroadcast(split2[0]
														+ getBaseContext()
																.getResources()
																.getString(
																		R.string.Message11));
											}
										}

										// 判斷還有沒有資料

										alTableName.remove(split2[0]);
										sendBroadcast(MainMenuActivity.BROADCAST_HEADER_UPDATE_TABLELIST
												+ split2[0]);
										if (alTableName.size() == 0) {
											isAlive = false;
											sendBroadcast("0000:"
													+ getBaseContext()
															.getResources()
															.getString(
																	R.string.Message11));
											return;
										}

										// 如果不是Company 需清除table
										if (!alTableName.get(0).equals(
												"Company")) {
											clearTable(alTableName.get(0));
										}
										// 開始下載下一table
										webUrl = "http://" + ip + ":"
												+ httpPort + sDownloadURI
												+ "?userNo=" + accountNo
												+ "&companyID=" + companyID
												+ "&siteName=" + siteName
												+ "&systemNo="
												+ getResources().getText(R.string.app_code).toString()
												+ "&lineDate=" + lineDate
												+ "&lineDate1=" + lineDate1
												+ "&tableName="
												+ alTableName.get(0);
										Log.i(TAG, "DownloadURI=" + webUrl);

										resultStr = HttpUtil
												.httpConnect(webUrl);
										Log.i(TAG,
												"HTTP result(next table download):"
														+ resultStr);

									} else {
										// ERROR actual =/= total
										Log.e(TAG,
												"actSize:totalSize"
														+ String.valueOf(tmActSize
																.get(split2[0]))
														+ ":"
														+ String.valueOf(tmTotalSize
																.get(split2[0])));

										sendBroadcast("1000:"
												+ split2[0]
												+ getBaseContext()
														.getResources()
														.getString(
																R.string.Message15a));
										isAlive = false;
									}

								} else {

									// send DownloadURI ,continue 接下來的資料-
									// flag=1

									webUrl = "http://" + ip + ":" + httpPort
											+ sDownloadURI + "?userNo="
											+ accountNo + "&companyID="
											+ companyID + "&siteName="
											+ siteName + "&lineDate="
											+ lineDate + "&lineDate1="
											+ lineDate1 + "&tableName="
											+ alTableName.get(0)
											+ "&flag=1&downloadSeq=-1"
											+ "&systemNo="
											+ getResources().getText(R.string.app_code).toString();
									Log.i(TAG, "DownloadURI=" + webUrl);
									resultStr = HttpUtil.httpConnect(webUrl);
									Log.i(TAG,
											"HTTP result(continue download):"
													+ resultStr);

								}
							} else {
								// ERROR
								Log.e(TAG, "ReturnCode="
										+ msg.getReturnCode()
										+ ", ReturnMessage="
										+ msg.getReturnMessage());

								sendBroadcast("1000:"
										+ split2[0]
										+ getBaseContext().getResources()
												.getString(
														R.string.Message15a));
								isAlive = false;
							}
						} else {
							// ERROR
							Log.e(TAG, "unknown http result=" + resultStr);

							sendBroadcast("1000:"
									+ split2[0]
									+ getBaseContext().getResources()
											.getString(R.string.Message15a));
							isAlive = false;
						}
					} else {
						// send ERROR message!
						Log.e(TAG, "roundSize!=expSize");

						sendBroadcast("1000:"
								+ split2[0]
								+ getBaseContext().getResources().getString(
										R.string.Message15a));
						isAlive = false;
					}
				}
				return;
			}

			// Keep-alive replies carry no data.
			if (processMessage.startsWith("ECHORESPONSE")) {
				// do nothing
				return;
			}

			// Data message; several rows may arrive joined by MESSAGE_SEPERATOR.
			String[] split = processMessage.split(MESSAGE_SEPERATOR);
			Log.d(TAG, "split.length=" + split.length);

			// 如果有多筆資料同時進來，break 成單筆
			for (int i = 0; i < split.length; i++) {

				om.toMap(ht, split[i]);
				// Overwritten on each row; the watching loop uses it in its progress reports.
				tableName = ht.get("TableName").get("TableName");

				Map<String, String> tm = ht.get("Data");

				detail = tm;

				ProcessDownloadInterface pdi;
				Log.d(TAG, "insert data into ..." + tableName);
				try {
					// Company and Phrase come from the core package, but they are cached under the
					// same key prefix as the others.
					if (tmClass.get(OM_PACKAGE_NAME + tableName) == null) {
						if(tableName.equals("Company")||tableName.equals("Phrase")){
							pdi = (ProcessDownloadInterface) Class.forName(OM_PACKAGE_CORE + tableName).newInstance();
						}else{
							pdi =  (ProcessDownloadInterface)(Class.forName(OM_PACKAGE_NAME + tableName).newInstance());
						}
						
						tmClass.put(OM_PACKAGE_NAME + tableName, pdi);
					}else{
						pdi=tmClass.get(OM_PACKAGE_NAME + tableName);
					}
					
					// Company rows are never deleted before being stored; other tables follow
					// isOnlyInsert.
					boolean deleteFirst=(tableName.equals("Company"))?false:isOnlyInsert;
					boolean dataProcessSuccess = pdi.processDownload(this.DBAdapter,tm, deleteFirst);
					// Counted even when processing fails, so the idle watcher sees activity.
					count++;
					if (dataProcessSuccess) {
						// Needs an earlier HEADER with flag "0" for this table, or there is no
						// entry to add to.
						int actSize = tmActSize.get(tableName) + 1;
						tmActSize.put(tableName, actSize);
						int roundSize = tmRoundSize.get(tableName) + 1;
						tmRoundSize.put(tableName, roundSize);

						// Example: 250 stored of 2500 gives 10 percent; it is broadcast because
						// 250 is a multiple of the interval 25.
						int percent = (actSize * 100)
								/ tmTotalSize.get(tableName);

						if (actSize % progressInterval == 0) {
							sendBroadcast(MainMenuActivity.BROADCAST_HEADER_PROGRESS + percent);
						}
					} else {
						Log.e(TAG, "can not process data:" + tm);
					}

				} catch (ClassNotFoundException e) {
					 Log.e(TAG, "ClassNotFoundException:" + tm);
				} catch (InstantiationException e) {
					 Log.e(TAG, "InstantiationException:" + tm);
				} catch (IllegalAccessException e) {
					 Log.e(TAG, "IllegalAccessException:" + tm);

				}

			}

		} catch (IOException e) {
			// I/O errors are broadcast with the "1001:" prefix, but isAlive is not cleared, so the
			// idle watcher still decides when to stop.
			e.printStackTrace();
			sendBroadcast("1001:" + e.getMessage());

		}

	}

}
