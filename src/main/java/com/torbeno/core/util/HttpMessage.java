package com.torbeno.core.util;

/**
 * 伺服器回傳訊息 "CODE:message", 例如 "0000:done", "Progress:40"
 */
public class HttpMessage {
	private String returnCode;
	private String returnMessage;

	/**
	 * Splits the text at its first ':'.
	 * @return false when the text is null or has no ':'
	 */
	public boolean parseMessage(String text) {
		if (text == null)
			return false;
		int idx = text.indexOf(':');
		if (idx < 0)
			return false;
		returnCode = text.substring(0, idx).trim();
		returnMessage = text.substring(idx + 1).trim();
		return true;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public String getReturnMessage() {
		return returnMessage;
	}
}
