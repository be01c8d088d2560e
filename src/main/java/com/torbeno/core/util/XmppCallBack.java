package com.torbeno.core.util;

/**
 * Receives the body of each XMPP message that arrives.
 */
public interface XmppCallBack {
	void callBack(String processMessage);
}
