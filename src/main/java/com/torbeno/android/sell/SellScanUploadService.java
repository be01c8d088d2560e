/*
 * Uploads locally stored sell scans to a server, one HTTP POST per scan. onHandleIntent copies
 * connection settings and two parallel comma-separated lists (serial IDs and display names) from
 * the intent into fields, then calls startUploadData. That method loads each scan and its detail
 * rows through the shared database adapter, turns them into XML and posts them. On a reply
 * starting with "0000" it sets the scan's upload flag to Y. Progress and results go out as
 * broadcasts carrying a status-prefixed string. The upload and the polling loop after it share the
 * pending-ID set, the ID-to-name map, the detail counter and isAlive.
 */
package com.torbeno.android.sell;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.torbeno.android.sell.om.SellScan;
import com.torbeno.android.sell.om.SellScanDetail;
import com.torbeno.core.Constant;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.MainMenuActivity;
import com.torbeno.core.util.OmUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class SellScanUploadService extends IntentService {

	private static final String TAG = SellScanUploadService.class.getName();
	public static final String LIKSYS_COREDATA_UPLOAD_ACTION = "LIKSYS_COREDATA_UPLOAD_ACTION";
	public static final String RESULT = "DATA";
	/**
	 * Number of polling rounds without a change in count before the loop gives up; with
	 * SLEEP_INTERVAL at 2000 ms this is the 10 seconds named in the log message.
	 */
	private static final int LOOP_BEFORE_STOP = 5;
	private static final int SLEEP_INTERVAL = 2000;
	/**
	 * Keeps the polling loop in onHandleIntent running; cleared by onDestroy, by the loop's own
	 * timeout, when every ID is confirmed, and at the end of startUploadData.
	 */
	private boolean isAlive = true;
	// 表示上傳資料的筆數
	private int count = 0;
	/**
	 * Starts at -1 so the first comparison with count, which is never negative, counts as progress
	 * even when no detail row was sent.
	 */
	private int countLast = -1;
	/**
	 * Maps serial ID to display name, used to prefix per-scan broadcasts; inside the upload try
	 * block a local TreeMap of the same name hides it, hence the this.tm references there.
	 */
	TreeMap<String, String> tm = new TreeMap<String, String>();
	String ip;
	String siteName;
	String httpPort;
	String XMPPPort;
	String accountNo;
	String serialIDs;
	String names;
	List<Map<String, String>> data;
	private LikDBAdapter DBAdapter;
	/**
	 * Number of IDs in the request, duplicates included; the denominator of the progress
	 * percentage.
	 */
	int totalSize = 0;
	/**
	 * IDs not yet confirmed by the server; an ID leaves only on a "0000" reply followed by a
	 * successful update, and anything left at the end produces the Message18b failure broadcast.
	 */
	HashSet<String> serialIDset = new HashSet<String>();

	public SellScanUploadService(String name) {
		super(name);
	}

	/**
	 * IntentService names its worker thread after the string passed up; this no-argument form is
	 * the one the platform calls when it creates the service.
	 */
	public SellScanUploadService() {
		super(TAG);
	}

	/**
	 * Runs on the IntentService worker thread; startUploadData returns only after every ID has
	 * been tried, so the polling loop below starts afterwards rather than alongside it.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// 數據連接管理器
		DBAdapter = SellScanMainMenuActivity.DBAdapter;

		ip = intent.getStringExtra("ip");
		siteName = intent.getStringExtra("siteName");
		// Extra keys are case-sensitive and must match the sender exactly, including the mixed
		// case of "http_Port".
		httpPort = intent.getStringExtra("http_Port");
		XMPPPort = intent.getStringExtra("xmpp_port");
		accountNo = intent.getStringExtra("accountNo");
		// serialIDs and names are parallel comma-separated lists; both must be present, because
		// startUploadData splits them unconditionally.
		serialIDs = intent.getStringExtra("serialIDs");
		names = intent.getStringExtra("names");
		startUploadData();

		// 無進度的迴圈次數
		int errCount = 0;
		while (isAlive) {
			try {
				// 等待時間
				Thread.sleep(SLEEP_INTERVAL);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Trace: the first round sees count differ from -1, resets errCount to 0 and bumps it
			// to 1; later unchanged rounds find 1, 2, 3, 4 and then 5, so the fifth stalled round
			// (about 10 s) stops the loop with a "1000:" broadcast.
			if (count == countLast) {
				if (errCount >= LOOP_BEFORE_STOP) {
					isAlive = false;
					String errmsg = "1000:"
							+ getBaseContext().getResources().getString(
									R.string.Message17);
					Log.d(TAG,
							"Warning, data upload not finished in last 10 seconds!, ending service loop...");
					sendBroadcast(errmsg);
				}
			} else {
				errCount = 0;
			}
			countLast = count;
			errCount++;
		}
	}

	/**
	 * Clearing isAlive lets the polling loop exit on its next check.
	 */
	@Override
	public void onDestroy() {
		isAlive = false;
		super.onDestroy();
		Log.i(TAG, "onDestroy called");
	}

	/*
	 * To do the upload.
	 */
	private void startUploadData() {
		Log.d(TAG, "host:" + ip);
		Log.d(TAG, "siteName:" + siteName);
		Log.d(TAG, "XMPPPort:" + XMPPPort);
		Log.d(TAG, "accountNo:" + accountNo);
		Log.d(TAG, "serialIDs:" + serialIDs);
		Log.d(TAG, "names:" + names);
		// names needs at least as many entries as serialIDs, since keyName is read with the same
		// index; e.g. "12,15" with "Box,Crate" gives tm {12=Box, 15=Crate}. Duplicate IDs collapse
		// to one entry in tm and serialIDset but still count in totalSize.
		String serID[] = serialIDs.split(",");
		String keyName[] = names.split(",");
		totalSize = serID.length;
		// A run before this one on the same service may have left its IDs pending.
		tm.clear();
		serialIDset.clear();
		for (int inti = 0; inti < serID.length; inti++) {
			tm.put(serID[inti], keyName[inti]);
			serialIDset.add(serID[inti]);
		}
		// 上傳作業
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Reports 0 percent before any post.
		sendBroadcast(MainMenuActivity.BROADCAST_HEADER_PROGRESS + 0);
		// 逐筆上傳
		for (int i = 0; i < serID.length; i++) {

			SellScan scan = new SellScan();
			// A non-numeric ID throws NumberFormatException, which nothing here catches, so the
			// run ends before the final broadcasts and the client shutdown.
			scan.setSerialID(Long.parseLong(serID[i]));
			scan.queryBySerialID(DBAdapter);
			// A scan whose rid is negative after the lookup is skipped without a message and stays
			// in serialIDset, so it ends in the Message18b failure.
			if (scan.getRid() >= 0) {
				StringBuffer xmlBuffer = new StringBuffer();
				// xml header
				xmlBuffer.append("<Root TableName='PDASELLSCAN'>");
				xmlBuffer.append("\n");

				// 取得SellScanDetail
				SellScanDetail detail = new SellScanDetail();
				detail.setCompanyID(scan.getCompanyID());
				detail.setPdaID(scan.getPdaID());
				detail.setSellscanID(scan.getSellscanID());
				List<SellScanDetail> listSellScanDetail = detail
						.queryBySellScan(DBAdapter);

				// DetailSize
				xmlBuffer.append("<DetailSize>");
				xmlBuffer.append(listSellScanDetail.size());
				xmlBuffer.append("</DetailSize>");
				xmlBuffer.append("\n");

				// viewOrder
				xmlBuffer.append("<ViewOrder>");
				xmlBuffer.append(scan.getViewOrder());
				xmlBuffer.append("</ViewOrder>");
				xmlBuffer.append("\n");
				// CompanyID
				xmlBuffer.append("<CompanyID>");
				xmlBuffer.append(scan.getCompanyID());
				xmlBuffer.append("</CompanyID>");
				xmlBuffer.append("\n");
				// PdaID
				xmlBuffer.append("<PdaID>");
				xmlBuffer.append(scan.getPdaID());
				xmlBuffer.append("</PdaID>");
				xmlBuffer.append("\n");
				// sellscanID
				xmlBuffer.append("<SellscanID>");
				xmlBuffer.append(scan.getSellscanID());
				xmlBuffer.append("</SellscanID>");
				xmlBuffer.append("\n");
				// userNO
				xmlBuffer.append("<UserNO>");
				xmlBuffer.append(scan.getUserNO());
				xmlBuffer.append("</UserNO>");
				xmlBuffer.append("\n");
				// SellscanDT
				if (scan.getSellscanDT() != null) {
					xmlBuffer.append("<SellscanDT>");
					xmlBuffer.append(Constant.sqliteDF.format(scan
							.getSellscanDT()));
					xmlBuffer.append("</SellscanDT>");
					xmlBuffer.append("\n");
				}
				// CuspID
				xmlBuffer.append("<CuspID>");
				xmlBuffer.append(scan.getCuspID());
				xmlBuffer.append("</CuspID>");
				xmlBuffer.append("\n");
				// DelivermanID
				xmlBuffer.append("<DelivermanID>");
				xmlBuffer.append(scan.getDelivermanID());
				xmlBuffer.append("</DelivermanID>");
				xmlBuffer.append("\n");
				// sellDT
				if (scan.getSellDT() != null) {
					xmlBuffer.append("<SellDT>");
					xmlBuffer.append(Constant.sqliteDFS.format(scan.getSellDT()));
					xmlBuffer.append("</SellDT>");
					xmlBuffer.append("\n");
				}
				// uploadFlag
				if (scan.getUploadFlag() != null) {
					xmlBuffer.append("<UploadFlag>");
					xmlBuffer.append(scan.getUploadFlag());
					xmlBuffer.append("</UploadFlag>");
					xmlBuffer.append("\n");
				}
				// Detail List
				xmlBuffer.append("<DetailList TableName='PSCNDETAIL'>");
				xmlBuffer.append("\n");
				for (SellScanDetail det : listSellScanDetail) {
					xmlBuffer.append("<Detail>");
					xmlBuffer.append("\n");
					// CompanyID
					xmlBuffer.append("<CompanyID>");
					xmlBuffer.append(det.getCompanyID());
					xmlBuffer.append("</CompanyID>");
					xmlBuffer.append("\n");
					// PdaID
					xmlBuffer.append("<PdaID>");
					xmlBuffer.append(det.getPdaID());
					xmlBuffer.append("</PdaID>");
					xmlBuffer.append("\n");
					// SellscanID
					xmlBuffer.append("<SellscanID>");
					xmlBuffer.append(det.getSellscanID());
					xmlBuffer.append("</SellscanID>");
					xmlBuffer.append("\n");
					// SellscanSEQ
					xmlBuffer.append("<SellscanSEQ>");
					xmlBuffer.append(det.getSellscanSEQ());
					xmlBuffer.append("</SellscanSEQ>");
					xmlBuffer.append("\n");
					// OrderID
					xmlBuffer.append("<OrderID>");
					xmlBuffer.append(det.getOrderID());
					xmlBuffer.append("</OrderID>");
					xmlBuffer.append("\n");
					// OrderSEQ
					xmlBuffer.append("<OrderSEQ>");
					xmlBuffer.append(det.getOrderSEQ());
					xmlBuffer.append("</OrderSEQ>");
					xmlBuffer.append("\n");
					// ItemID
					xmlBuffer.append("<ItemID>");
					xmlBuffer.append(det.getItemID());
					xmlBuffer.append("</ItemID>");
					xmlBuffer.append("\n");
					// Quantity
					xmlBuffer.append("<Quantity>");
					xmlBuffer.append(det.getQuantity());
					xmlBuffer.append("</Quantity>");
					xmlBuffer.append("\n");
					// Unit
					xmlBuffer.append("<Unit>");
					// Only Unit and Remark are escaped for XML; String.valueOf turns a null into
					// the literal text "null" before escaping.
					xmlBuffer.append(TextUtils.htmlEncode(String.valueOf(det.getUnit())));
					xmlBuffer.append("</Unit>");
					xmlBuffer.append("\n");
					// remark
					xmlBuffer.append("<Remark>");
					xmlBuffer.append(TextUtils.htmlEncode(String.valueOf(det.getRemark())));
					xmlBuffer.append("</Remark>");
					xmlBuffer.append("\n");

					xmlBuffer.append("</Detail>");
					xmlBuffer.append("\n");
					// count grows per detail row, not per scan, so a scan with no details gives
					// the polling loop no sign of progress.
					count++;
				}
				xmlBuffer.append("</DetailList>");
				xmlBuffer.append("\n");
				xmlBuffer.append("</Root>");
				// 轉字串
				final String xml = xmlBuffer.toString();
				Log.i(TAG, xml);
				Log.i(TAG, "start uploading ...");
				try {
					StringBuffer urlSb = new StringBuffer();
					urlSb.append("http://").append(ip);
					urlSb.append(":").append(httpPort);
					urlSb.append(getText(R.string.processSellUploadURI));
					urlSb.append("?").append("siteName=").append(URLEncoder.encode(siteName, "UTF-8"));
					urlSb.append("&").append("userNo=").append(URLEncoder.encode(accountNo, "UTF-8"));
					urlSb.append("&").append("systemNo=");
					urlSb.append(getText(R.string.app_code));
					Log.i(TAG, "url=" + urlSb.toString());
					HttpPost httpPost = new HttpPost(urlSb.toString());
					HttpConnectionParams.setConnectionTimeout(
							httpPost.getParams(), 10000); // 設置請求超時
															// 10秒鐘　
					HttpConnectionParams.setSoTimeout(httpPost.getParams(),
							10000); // 設置等待數據超時 10秒鐘　

					// One-shot entity that streams the XML in writeTo: length -1 means unknown,
					// isRepeatable false means the client cannot resend it, and getContent is
					// never supported. getBytes() uses the platform default charset.
					httpPost.setEntity(new AbstractHttpEntity() {

						@Override
						public InputStream getContent() throws IOException,
								IllegalStateException {
							throw new UnsupportedOperationException();
						}

						@Override
						public long getContentLength() {
							return -1;
						}

						@Override
						public boolean isRepeatable() {
							return false;
						}

						@Override
						public boolean isStreaming() {
							return false;
						}

						@Override
						public void writeTo(OutputStream outstream)
								throws IOException {
							outstream.write(xml.getBytes());
							outstream.flush();
						}
					});
					// Execute HTTP Post Request
					String result = httpClient
							.execute(httpPost, new BasicResponseHandler())
							.trim();
					Log.i(TAG, "result=" + result);

					OmUtil omUtil = OmUtil.getInstance();
					// 使用TreeMap<String, Map<String,String>>
					TreeMap<String, Map<String, String>> tm = new TreeMap<String, Map<String, String>>();
					try {
						// Success is decided only by the reply starting with "0000"; any other
						// reply leaves the ID pending.
						if (result != null && result.startsWith("0000")) {
							// transfer to map
							omUtil.toMap(tm, result);
							scan.setUploadFlag(SellScan.UPLOADFLAG_Y);
							scan.doUpdate(DBAdapter);
							// The per-scan success message, the removal from serialIDset and the
							// progress update happen only if rid is still non-negative after
							// doUpdate.
							if (scan.getRid() >= 0) {
								Log.i(TAG,
										"SellScan serialID="
												+ scan.getSerialID()
												+ " updated!");
								sendBroadcast(this.tm
										.get(serID[i])
										+ getBaseContext()
												.getResources()
												.getString(
														R.string.Message18));
								serialIDset.remove(serID[i]);
								// Integer division: with totalSize 3 and one ID confirmed, (3 - 2)
								// * 100 / 3 gives 33.
								sendBroadcast(MainMenuActivity.BROADCAST_HEADER_PROGRESS
										+ ((totalSize - serialIDset.size())
												* 100 / totalSize));
							}
							// Once the set is empty the overall "0000:" message goes out, and the
							// closing check after the loop finds nothing pending.
							if (serialIDset.size() == 0) {
								// 全部上傳完成
								sendBroadcast("0000:"
										+ getBaseContext()
												.getResources()
												.getString(
														R.string.Message18));
								isAlive = false;
							}
						} else {
							// failed
							sendBroadcast(this.tm
									.get(serID[i])
									+ "-"
									+ getBaseContext().getResources()
											.getString(R.string.Message18a));
						}
					} catch (IOException e) {
						// 例外
						e.printStackTrace();
						// An IOException while handling the reply is reported with "1001-" and the
						// loop moves on to the next ID.
						sendBroadcast("1001-" + e.getMessage());
					}
				} catch (ClientProtocolException e) {
					// ClientProtocolException is a subclass of IOException, so it has to be caught
					// first; both report "1001-" plus the message and leave the ID pending.
					Log.e(TAG, e.fillInStackTrace().toString());
					sendBroadcast("1001-" + e.getMessage());
				} catch (IOException e) {
					Log.e(TAG, e.fillInStackTrace().toString());
					sendBroadcast("1001-" + e.getMessage());
				}
			}
		} // for

		// One failure broadcast covers every ID still pending, whatever kept it there.
		if (serialIDset.size() != 0) {
			String errmsg = "1000:"
					+ getBaseContext().getResources().getString(
							R.string.Message18b);
			sendBroadcast(errmsg);
		}
		// Releases the client's connections.
		httpClient.getConnectionManager().shutdown();
		isAlive = false;
	}// start upload data

	/**
	 * Every status message, progress included, goes out as an implicit broadcast with action
	 * LIKSYS_COREDATA_UPLOAD_ACTION and the text in the DATA extra.
	 */
	private void sendBroadcast(final String message) {
		Intent sendIntent = new Intent();
		sendIntent.putExtra(RESULT, message);
		sendIntent.setAction(LIKSYS_COREDATA_UPLOAD_ACTION);
		getBaseContext().sendBroadcast(sendIntent);
	}// sendBroadcast()

}
