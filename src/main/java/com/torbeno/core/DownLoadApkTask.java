/*
 * Downloads the app's APK off the UI thread and then opens the system installer. doInBackground
 * finds the MainMenuFragment in main_frameLayout1 and builds the URL from its "D" site record, the
 * device id and the app code. It streams the response into the app's files directory while
 * publishing percent done. onProgressUpdate moves the dialog bar, and onPostExecute always
 * dismisses the dialog and starts the installer only when a file came back.
 */
package com.torbeno.core;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;

import com.torbeno.android.sell.R;
import com.torbeno.core.om.SiteIPList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * 下載新版Apk: fetches the APK from the site's "D" server with progress in the dialog, then hands
 * the file to the package installer.
 */
public class DownLoadApkTask extends AsyncTask<String, Integer, File> {

	protected static final String TAG = DownLoadApkTask.class.getName();
	private final MainMenuActivity myActivity;
	private final ProgressDialog progressDialog;
	/**
	 * Expected size in bytes. When it is zero or negative, it is replaced by the response's
	 * Content-Length, and if that is also unknown (-1), no progress is published.
	 */
	private long fileSize;

	public DownLoadApkTask(MainMenuActivity activity, ProgressDialog progressDialog, long fileSize) {
		this.myActivity = activity;
		this.progressDialog = progressDialog;
		this.fileSize = fileSize;
	}

	@Override
	protected File doInBackground(String... params) {
		MainMenuFragment mmf = (MainMenuFragment) myActivity.getFragmentManager()
				.findFragmentById(R.id.main_frameLayout1);
		// Any null here ends the task with no file, so onPostExecute only closes the dialog.
		if (mmf == null)
			return null;
		SiteIPList siteIP = mmf.getSiteIP("D");
		if (siteIP == null)
			return null;
		String apkFileName = myActivity.getString(R.string.apkFileName);
		String url = "http://" + siteIP.getIp() + ":" + siteIP.getWebPort()
				+ myActivity.getString(R.string.downloadApkAction)
				+ "?siteName=" + myActivity.DEVICEID
				+ "&systemNo=" + myActivity.getString(R.string.app_code)
				+ "&apkFileName=" + apkFileName;
		Log.i(TAG, "connecting..." + url);

		// getExternalFilesDir gives null when shared storage is not available, and the internal
		// files directory is used instead.
		File dir = myActivity.getExternalFilesDir(null);
		if (dir == null)
			dir = myActivity.getFilesDir();
		File apk = new File(dir, apkFileName);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet httpGet = new HttpGet(url);
			// Waits up to 10 s to connect and 30 s for each read.
			HttpConnectionParams.setConnectionTimeout(httpGet.getParams(), 10000);
			HttpConnectionParams.setSoTimeout(httpGet.getParams(), 30000);
			HttpResponse response = httpClient.execute(httpGet);
			// Any status other than 200 returns before the file is opened, so an earlier APK of
			// the same name is left as it was.
			if (response.getStatusLine().getStatusCode() != 200 || response.getEntity() == null) {
				Log.e(TAG, "download failed: " + response.getStatusLine());
				return null;
			}
			if (fileSize <= 0)
				fileSize = response.getEntity().getContentLength();
			InputStream in = response.getEntity().getContent();
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					// Percent is done*100/fileSize in long arithmetic, e.g. 2,048,000 of 8,192,000
					// bytes gives 25. The long type keeps done*100 from overflowing once done
					// passes about 21 MB.
					if (fileSize > 0)
						publishProgress((int) (done * 100 / fileSize));
				}
			} finally {
				// Runs even when a read or write throws, after which the IOException reaches the
				// catch below.
				out.close();
				in.close();
			}
			return apk;
		} catch (IOException e) {
			Log.e(TAG, e.fillInStackTrace().toString());
			return null;
		} finally {
			// Shutting down the connection manager releases the connection on every path,
			// including the early returns.
			httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		progressDialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(File apk) {
		// Dismissed first, whether or not the download succeeded.
		progressDialog.dismiss();
		if (apk == null)
			return;
		// a file: Uri is handed to the installer, which the default VM policy refuses since N
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		myActivity.startActivity(intent);
	}
}
