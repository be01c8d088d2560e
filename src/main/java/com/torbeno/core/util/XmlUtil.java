package com.torbeno.core.util;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Pull parser of one row: &lt;Record TableName='X'&gt;&lt;Col&gt;value&lt;/Col&gt;...&lt;/Record&gt;.
 * Each column's text (CDATA or escaped) goes into the map under the column's name.
 */
public class XmlUtil {
	private static final String TAG = XmlUtil.class.getName();
	private String tableName;
	private final Map<String, String> map = new TreeMap<String, String>();
	/** The parse error, null when the row was read. */
	Exception exception;

	/**
	 * @param isDebug logs each column read
	 */
	public XmlUtil(String xml, boolean isDebug) {
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(xml));
			int event = parser.next();
			while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT)
				event = parser.next();
			if (event == XmlPullParser.END_DOCUMENT)
				return;
			tableName = parser.getAttributeValue(null, "TableName");
			while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					String value = parser.nextText();
					if (isDebug) Log.d(TAG, name + "=" + value);
					map.put(name, value);
				} else if (event == XmlPullParser.END_TAG) {
					break;
				}
			}
		} catch (XmlPullParserException e) {
			exception = e;
			Log.e(TAG, "parse error: " + e.getMessage());
		} catch (IOException e) {
			exception = e;
			Log.e(TAG, "parse error: " + e.getMessage());
		}
	}

	public String getTableName() {
		return tableName;
	}

	public Map<String, String> getMap() {
		return map;
	}
}
