/*
 * Checks the download server for a newer APK and, once the user confirms, clears flagged settings
 * and starts the download. doInBackground builds the fetch-info URL from the download-site entry
 * of the current MainMenuFragment. It posts the device id, app code and APK file name, parses the
 * XML reply into map, derives isRemoveData and lFileSize, and returns the server version string.
 * onPostExecute compares that string with the installed version and shows a prompt whose positive
 * button deletes Settings rows by tag and runs DownLoadApkTask. Fields written in the background
 * (version, map, isRemoveData, lFileSize) are read later on the UI thread, which AsyncTask orders
 * after doInBackground returns.
 */
package com.torbeno.core;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.torbeno.android.sell.R;
import com.torbeno.core.om.Settings;
import com.torbeno.core.om.SiteIPList;
import com.torbeno.core.util.XmlUtilExt;

import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 新版Apk確認與下載工作
 */
public class VerifyApkVersionTask extends AsyncTask<String, Integer, String> {

	protected static final String TAG = VerifyApkVersionTask.class.getName();
	/**
	 * Installed version parsed from R.string.version; every server version key is compared against
	 * it.
	 */
	Date version;
	public MainMenuActivity myActivity;
	protected static final String WILL_DATA_BE_DELETE="WillDataBeDelete";
	protected static final String RESET_SETTING="ResetSetting";
	protected static final String VERSION="Version";
	/**
	 * True when the server asks for local data removal, set either by an H key or by the
	 * WillDataBeDelete entry.
	 */
	boolean isRemoveData = false;
	TreeMap<String,String> map;
	/**
	 * Tags whose Settings rows are deleted on confirm; as a TreeSet it deletes a tag listed twice
	 * only once.
	 */
	TreeSet<String> ts=new TreeSet<String>();
	/**
	 * Value of the FileSize entry, left at 0 when absent, and passed to DownLoadApkTask.
	 */
	long lFileSize;
	/**
	 * Update prompt, visible to the package so MainMenuActivity.onStop can dismiss it.
	 */
	AlertDialog dialog;
	 /**
	  * Cleared when doExtraCheck fails; it then disables the positive action and also keeps the
	  * negative button off the dialog.
	  */
	 boolean isExecute = true;
	public VerifyApkVersionTask(MainMenuActivity activity) {
		myActivity = activity;
	}

	@Override
	protected String doInBackground(String... arg0) {
		// sb first builds the request URL and is later cleared and reused to collect the response
		// body.
		StringBuffer sb = new StringBuffer();
		HttpClient httpclient = null;
		HttpPost httppost = null;
		HttpResponse response = null;
		HttpEntity entity = null;
		InputStreamReader reader = null;
		char[] buf = new char[1024];
		int numRead = 0;
		try {
			String rtn = null;
			String strVersion = myActivity.getString(R.string.version);
			
			// A version string that does not parse ends the whole check with null, so no prompt
			// appears.
			try {
				version = Constant.versionSDF.parse(strVersion);
			} catch (ParseException ee) {
				ee.printStackTrace();
				return null;
			}
			String strApkFileNameParam = myActivity.getString(R.string.apkFileName);
	
			// The fragment in main_frameLayout1 supplies the download site; without it rtn stays
			// null.
			MainMenuFragment mmf = (MainMenuFragment)myActivity.getFragmentManager().
					findFragmentById(R.id.main_frameLayout1);
			if (mmf != null) {
				// ip for download
				SiteIPList siteIP = mmf.getSiteIP("D");
				
				String strApkInfoURL = sb.append("http://").append(siteIP.getIp()).append(":")
						.append(siteIP.getWebPort()).append(myActivity.getString(R.string.fetchApkInfoAction))
						.toString();		
	
				String strDeviceName = myActivity.DEVICEID;
				String siteNo = myActivity.getString(R.string.app_code);
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
	
				httpclient = new DefaultHttpClient();
					
				httppost = new HttpPost(strApkInfoURL);
				// Both connecting and reading time out after 10000 ms; a timeout surfaces as an
				// IOException caught below.
				HttpConnectionParams.setConnectionTimeout(httppost.getParams(), 10000);
				HttpConnectionParams.setSoTimeout(httppost.getParams(), 10000);

				pairs.add(new BasicNameValuePair("siteName", strDeviceName));
				pairs.add(new BasicNameValuePair("systemNo", siteNo));
				pairs.add(new BasicNameValuePair("apkFileName", strApkFileNameParam));
				httppost.setEntity(new UrlEncodedFormEntity(pairs));

				response = httpclient.execute(httppost);
					
				entity = response.getEntity();
				if (entity != null) {
					// Clearing drops the URL text so that only the response body is parsed.
					sb.delete(0, sb.length());
					reader = new InputStreamReader(entity.getContent(), "UTF-8");
					// Reads in 1024-char chunks until read returns -1.
					numRead = reader.read(buf);
					while (numRead != -1) {
						sb.append(buf, 0, numRead);
						numRead = reader.read(buf);
					}
						
					Log.i(TAG,sb.toString());
					XmlUtilExt xue = new XmlUtilExt(sb.toString());
					map = xue.getMaster();
					Iterator<String> it = map.keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						// Keys made of H followed by dddd.dd.dd.dd mark versions that require data
						// removal; substring(1) drops the letter before the rest is parsed with
						// versionSDF.
						boolean match=key.matches("[Hh][0-9][0-9][0-9][0-9]\\.[0-9][0-9]\\.[0-9][0-9]\\.[0-9][0-9]");
										if(match){	
							Log.d(TAG,"match="+key+",value="+map.get(key));
														if (match) {
															try {
																//檢查是否有將資料重新下載過H
																Date newVersion = Constant.versionSDF.parse(key.substring(1));
																// Any H key newer than the installed version with
																// value Y sets the flag; older keys or values other
																// than Y never clear it.
																if (version.before(newVersion) &&
																		map.get(key)!=null&&map.get(key).equals("Y")) {
																	isRemoveData=true;
						
																}
															} catch (ParseException ex) {
																ex.printStackTrace();
															}
														}
													}
												}

												// if the WillDataBeDelete flag is on, data will be deleted later.
												if(map.get(WILL_DATA_BE_DELETE)!=null&&!isRemoveData){
													
													// WillDataBeDelete is consulted only when no H key
													// has already set the flag, so it can turn removal
													// on but never off.
													isRemoveData=map.get(WILL_DATA_BE_DELETE).equals("Y")?true:false;
												}
												Log.d(TAG,"isRemoveData="+isRemoveData);
												
													// Version is preferred and LastModified is the
													// fallback; when both are missing rtn is null and no
													// prompt follows.
													if (map.get(VERSION) != null) 
														rtn = map.get(VERSION);
													else rtn = map.get("LastModified");
													
													if(map.get("FileSize")!=null){
														lFileSize=Long.parseLong(map.get("FileSize"));
													}
													Log.i(TAG,"FileSize="+lFileSize);
												

				}
			}
			return rtn;
		} catch (ClientProtocolException e) {
			Log.e(TAG, e.fillInStackTrace().toString());
		} catch (IOException e) {
			Log.e(TAG, e.fillInStackTrace().toString());
		} catch (XmlPullParserException e) {
			Log.e(TAG, e.fillInStackTrace().toString());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Shutting down the connection manager releases the connection whether the request
			// succeeded or threw.
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}

		// Reached only after one of the caught exceptions.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// result is null after any failure in doInBackground, so nothing is shown.
		if (result!=null) {
			try {
				Date serverVersion = Constant.versionSDF.parse(result);
				Log.d(TAG, "this version="
						+ Constant.versionSDF
						.format(version));
				Log.d(TAG, "server verion=" + result);
				 // The prompt appears only when the server version is strictly later; an equal or
				 // older version ends silently.
				 if (serverVersion.after(version)) {
					String strMsg=myActivity.getResources().getString(R.string.Message38b);
					if(isRemoveData){
						strMsg=myActivity.getResources().getString(R.string.Message38c);
					}
					// doExtraCheck must run before getAlertDialogForMessage, because the builder
					// reads isExecute when deciding whether to add the negative button.
					if(!doExtraCheck()){
						strMsg=myActivity.getResources().getString(R.string.Message38e);
						isExecute=false;
					}
					Log.d(TAG, "prompt to upgrade");
					dialog = getAlertDialogForMessage(
							myActivity.getResources().getString(R.string.app_name)
							+ myActivity.getResources().getString(R.string.Message38a)
							,strMsg);
					dialog.show();
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * @return true if everything is ok.else,return false.
	 */
	public boolean doExtraCheck(){
		// Always passes here; a subclass returning false turns the prompt into a message whose
		// single button does nothing.
		return true;
	}
	private AlertDialog getAlertDialogForMessage(String title, String strMsg) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(myActivity);
		dialogBuilder.setTitle(title);

		dialogBuilder.setMessage(strMsg);

		dialogBuilder.setPositiveButton(
				myActivity.getResources().getString(R.string.Button1),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						// isExecute is read at click time; when it is false the click only logs.
						if(isExecute){
							if(map!=null){
								// ResetSetting holds comma-separated tags that are reset on every
								// upgrade, whatever the version.
								if(!Constant.isEmpty(map.get(RESET_SETTING))){
									String[] str=map.get(RESET_SETTING).split(",");
									for(String text:str){
										ts.add(text);
									}
								}
								Iterator<String> it = map.keySet().iterator();
								while (it.hasNext()) {
									String key = it.next();
									// U keys use the same pattern as H keys, and their tags are
									// added only when the key's version is newer than the
									// installed one; for example, ResetSetting A,B plus a newer U
									// key with B,C gives the set A, B, C.
									boolean match=key.matches("[Uu][0-9][0-9][0-9][0-9]\\.[0-9][0-9]\\.[0-9][0-9]\\.[0-9][0-9]");
									if(match){	
										Log.d(TAG,"match="+key+",value="+map.get(key));
										try {
											Date sql=Constant.versionSDF.parse(key.substring(1));
											if(version.before(sql)){
											if (!Constant.isEmpty(map.get(key))) {
												String[] str=map.get(key).split(",");
												for(String text:str){
													ts.add(text);
												}
											}
											}
										} catch (ParseException e) {
											e.printStackTrace();
										}
							
									}
								}
								//ResetSetting,(Tag1,Tag2,...TagN),間隔符號
								//Action:when apk version is less than sql version,delete column where tag =TagN(N=0,1,2...)
								Log.d(TAG, "ResetSetting="+ts.toString());
								// Each collected tag deletes its rows through the shared static
								// DBAdapter; a non-negative rid is logged as done.
								for(String tag:ts){
									Settings output=new Settings();
									output.setTag(tag);
									output.doDeleteByTag(MainMenuActivity.DBAdapter);
									if(output.getRid()>=0){
										Log.i(TAG, "ResetSetting by tag="+tag+" done!");
									}
								}
							}
							Log.d(TAG, "go to download apk task...");
							final ProgressDialog mProgressBar = new ProgressDialog(
									myActivity);
							mProgressBar
							.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

							mProgressBar
							.setTitle(myActivity
									.getText(R.string.Message38d));	
							// Touching outside the progress dialog does not close it;
							// DownLoadApkTask receives it along with lFileSize.
							mProgressBar.setCanceledOnTouchOutside(false);
							mProgressBar.show();
							
							new DownLoadApkTask(myActivity, mProgressBar,lFileSize).execute();
						}else{
						Log.i(TAG, "download apk task not executed!");
						}
					}
				});
		// The negative button is added only when the update can proceed; its handler just logs and
		// lets the dialog close.
		if(isExecute){
		dialogBuilder.setNegativeButton(myActivity.getResources().getString(
				R.string.Button2), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						Log.d(TAG, "cancel upgrade...");
					}

				});}
		return dialogBuilder.create();
	}
}
