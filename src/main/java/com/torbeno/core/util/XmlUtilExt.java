/*
 * Flattens an XML text into a map from element name to its trimmed text, keeping only elements
 * that contain no child elements. Parse errors reach the caller from the constructor.
 */
package com.torbeno.core.util;


import java.io.IOException;
import java.io.StringReader;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads the APK information: every element that holds text and no other element, name to text.
 */
public class XmlUtilExt {
	private final TreeMap<String, String> master = new TreeMap<String, String>();

	public XmlUtilExt(String xml) throws XmlPullParserException, IOException {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(new StringReader(xml));
		StringBuilder text = new StringBuilder();
		boolean leaf = false;
		int event;
		while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				text.setLength(0);
				leaf = true;
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.END_TAG) {
				// leaf is cleared after each end tag. For an Apk element holding a Ver element
				// with text " 1.2 ", only Ver=1.2 is kept and Apk is not. A repeated name keeps
				// its last text.
				if (leaf)
					master.put(parser.getName(), text.toString().trim());
				leaf = false;
			}
		}
	}

	public TreeMap<String, String> getMaster() {
		return master;
	}
}
