package com.torbeno.core.util;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Turns a message from the site server into maps.
 */
public class OmUtil {
	private static final OmUtil instance = new OmUtil();

	private OmUtil() {
	}

	public static OmUtil getInstance() {
		return instance;
	}

	/**
	 * "HEADER:table=count,flag" (or FOOTER) gives ht["HEADER"]["HEADER"] = "table=count,flag";
	 * a row &lt;Record TableName='X'&gt;... gives ht["TableName"]["TableName"] = X and ht["Data"] its
	 * columns; a reply "CODE:message" without XML adds nothing.
	 * @throws IOException when the row cannot be read
	 */
	public void toMap(Map<String, Map<String, String>> ht, String text) throws IOException {
		for (String control : new String[] { "HEADER", "FOOTER" }) {
			if (text.startsWith(control)) {
				String value = text.substring(control.length()).trim();
				if (value.startsWith(":"))
					value = value.substring(1).trim();
				Map<String, String> m = new TreeMap<String, String>();
				m.put(control, value);
				ht.put(control, m);
				return;
			}
		}
		int start = text.indexOf('<');
		if (start < 0 && text.indexOf(':') >= 0)
			return;
		XmlUtil parser = new XmlUtil(start < 0 ? text : text.substring(start), false);
		if (parser.exception != null || parser.getTableName() == null)
			throw new IOException("can not parse message: " + text);
		Map<String, String> table = new TreeMap<String, String>();
		table.put("TableName", parser.getTableName());
		ht.put("TableName", table);
		ht.put("Data", parser.getMap());
	}
}
