/*
 * connectViaXMPP builds the connection and a single-thread executor together, and
 * disConnectViaXMPP closes both. isConnect reports the live state and is false before the first
 * connect.
 */
package com.torbeno.core.util;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * XMPP connection of the tablet: logs in as siteName@localhost (password siteName) and hands the
 * body of every message that arrives to the callback, one at a time, in arrival order, on one
 * thread (the database transaction a HEADER opens stays on that thread until its FOOTER).
 */
public class XmppUtil {
	private static final String TAG = XmppUtil.class.getName();
	private static final String XMPP_DOMAIN = "localhost";
	private static final String RESOURCE = "LikSys";
	private final XmppCallBack callBack;
	private XMPPTCPConnection connection;
	private ExecutorService executor;

	public XmppUtil(XmppCallBack callBack) {
		this.callBack = callBack;
	}

	public void connectViaXMPP(String host, int port, String siteName) throws IOException, XMPPException {
		try {
			XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
					.setXmppDomain(XMPP_DOMAIN)
					.setHostAddress(InetAddress.getByName(host))
					.setPort(port)
					.setUsernameAndPassword(siteName, siteName)
					.setResource(RESOURCE)
					.setSecurityMode(SecurityMode.disabled)
					.build();
			connection = new XMPPTCPConnection(config);
			// One thread keeps the bodies in order. The final local ties the listener to this
			// executor even if the field later changes.
			executor = Executors.newSingleThreadExecutor();
			final ExecutorService bodies = executor;
			// The listener is added before connect and login, so a message sent right after login
			// is not missed. It only queues the body, so the callback does not hold up the
			// connection's own thread.
			connection.addSyncStanzaListener(new StanzaListener() {
				public void processStanza(Stanza packet) {
					final String body = ((Message) packet).getBody();
					bodies.execute(new Runnable() {
						public void run() {
							callBack.callBack(body);
						}
					});
				}
			}, MessageWithBodiesFilter.INSTANCE);
			// login needs the open connection, so connect comes first.
			connection.connect();
			connection.login();
			Log.i(TAG, "logged in as " + connection.getUser());
		} catch (SmackException e) {
			throw new IOException(e.getMessage(), e);
		} catch (InterruptedException e) {
			// The interrupt flag is set again before the IOException is thrown, so callers further
			// up can still see it.
			Thread.currentThread().interrupt();
			throw new IOException(e.getMessage(), e);
		}
	}

	public boolean isConnect() {
		return connection != null && connection.isConnected();
	}

	public void disConnectViaXMPP() {
		if (connection != null)
			connection.disconnect();
		// shutdown lets bodies already queued run to the end but accepts no new ones.
		if (executor != null)
			executor.shutdown();
	}
}
