package com.torbeno.core.util;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * HTTP 連線工具
 */
public class HttpUtil {

	/**
	 * GET the url and return the reply's text, trimmed.
	 * @throws IOException when the server cannot be reached or answers an error status
	 */
	public static String httpConnect(String url) throws IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet httpGet = new HttpGet(url);
			HttpConnectionParams.setConnectionTimeout(httpGet.getParams(), 10000);
			HttpConnectionParams.setSoTimeout(httpGet.getParams(), 10000);
			return httpClient.execute(httpGet, new BasicResponseHandler()).trim();
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage(), e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
