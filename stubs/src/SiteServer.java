// Stand-in for the company's site server: answers the app's site URIs (init, accounts, table download, upload,
// APK) from the tables in stubs/data/*.tsv, and pushes table rows to the tablet's XMPP account through prosody.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

public class SiteServer {
	static final String DOMAIN = "localhost";
	static final String SERVER_ACCOUNT = "siteserver";
	static final String TABLET_RESOURCE = "LikSys";
	static final String XOR_KEY = "torbeno";

	final File dataDir;
	final File keepDir;
	final String prosodyConfig;
	final int roundSize;
	final Map<String, List<Map<String, String>>> tables = new HashMap<>();
	/** One table download per tablet (siteName). */
	final Map<String, Download> downloads = new HashMap<>();
	XMPPTCPConnection xmpp;

	static class Download {
		String table;
		List<Map<String, String>> rows;
		int sent;
		int acked;
	}

	SiteServer(File dataDir, File keepDir, String prosodyConfig, int roundSize) throws IOException {
		this.dataDir = dataDir;
		this.keepDir = keepDir;
		this.prosodyConfig = prosodyConfig;
		this.roundSize = roundSize;
		for (File f : dataDir.listFiles((d, n) -> n.endsWith(".tsv")))
			tables.put(f.getName().replace(".tsv", ""), readTsv(f));
	}

	/** args: dataDir keepDir prosodyConfig httpPort xmppPort roundSize */
	public static void main(String[] args) throws Exception {
		SiteServer s = new SiteServer(new File(args[0]), new File(args[1]), args[2], Integer.parseInt(args[5]));
		s.keepDir.mkdirs();
		s.connectXmpp(Integer.parseInt(args[4]));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[3])), 0);
		http.createContext("/LikSysWeb/", s::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		System.out.println("site server up");
	}

	static List<Map<String, String>> readTsv(File f) throws IOException {
		List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
		String[] head = lines.get(0).split("\t");
		List<Map<String, String>> rows = new ArrayList<>();
		for (String line : lines.subList(1, lines.size())) {
			if (line.isEmpty())
				continue;
			String[] v = line.split("\t", -1);
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 0; i < head.length; i++)
				row.put(head[i], i < v.length ? v[i] : "");
			rows.add(row);
		}
		return rows;
	}

	List<Map<String, String>> rows(String table, String column, String value) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> r : tables.getOrDefault(table, List.of()))
			if (column == null || !r.containsKey(column) || r.get(column).equals(value))
				out.add(r);
		return out;
	}

	// ---- XMPP ----

	/** Creates (or re-sets the password of) an account in prosody. */
	synchronized void register(String user, String password) throws IOException, InterruptedException {
		Process p = new ProcessBuilder("prosodyctl", "--config", prosodyConfig, "register", user, DOMAIN, password)
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		if (p.waitFor() != 0)
			throw new IOException("prosodyctl register " + user + " failed");
	}

	void connectXmpp(int port) throws Exception {
		register(SERVER_ACCOUNT, SERVER_ACCOUNT);
		for (Map<String, String> site : tables.get("Sites"))
			if (!site.get("Parent").isEmpty())
				register(site.get("SiteName"), site.get("SiteName"));
		xmpp = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain(DOMAIN)
				.setHost("127.0.0.1").setPort(port).setSecurityMode(SecurityMode.disabled)
				.setUsernameAndPassword(SERVER_ACCOUNT, SERVER_ACCOUNT).setResource("stubs").build());
		xmpp.connect().login();
	}

	void push(String siteName, String body) throws Exception {
		Message m = StanzaBuilder.buildMessage().to(JidCreate.entityFullFrom(siteName + "@" + DOMAIN + "/" + TABLET_RESOURCE))
				.ofType(Message.Type.chat).setBody(body).build();
		xmpp.sendStanza(m);
	}

	// ---- HTTP ----

	void handle(HttpExchange ex) throws IOException {
		byte[] reply;
		int status = 200;
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> p = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded"))
				parseForm(new String(body, StandardCharsets.UTF_8), p);
			String path = ex.getRequestURI().getPath();
			System.out.println(path + " " + p);
			switch (path) {
			case "/LikSysWeb/processStartInit.action": reply = text(startInit(p)); break;
			case "/LikSysWeb/processVerifyUser.action": reply = text(verifyUser(p)); break;
			case "/LikSysWeb/processUpdateTabletList.action": reply = text(updateTabletList(p)); break;
			case "/LikSysWeb/fetchApkInfo.action": reply = text(apkInfo(p)); break;
			case "/LikSysWeb/downloadApk.action":
				File apk = apkFile(p);
				if (apk == null) {
					status = 404;
					reply = text("1001:NG");
				} else
					reply = Files.readAllBytes(apk.toPath());
				break;
			case "/LikSysWeb/processSellScanDownload.action": reply = text(download(p)); break;
			case "/LikSysWeb/processSellScanLastReceivedData.action": reply = text(lastReceived(p)); break;
			case "/LikSysWeb/processSellScanDownloadFinish.action": reply = text(downloadFinish(p)); break;
			case "/LikSysWeb/processSellUpload.action": reply = text(upload(p, body)); break;
			default:
				status = 404;
				reply = text("1001:NG");
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = text("9999:ERROR");
		}
		ex.sendResponseHeaders(status, reply.length);
		ex.getResponseBody().write(reply);
		ex.close();
	}

	static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	static void parseForm(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
			p.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	static String esc(String v) {
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String record(String table, Map<String, String> row) {
		StringBuilder sb = new StringBuilder("<Record TableName='" + table + "'>");
		row.forEach((k, v) -> sb.append('<').append(k).append('>').append(esc(v)).append("</").append(k).append('>'));
		return sb.append("</Record>").toString();
	}

	// ---- init, accounts, tablets ----

	synchronized String startInit(Map<String, String> p) throws Exception {
		String siteName = p.get("siteName");
		if (siteName == null || siteName.isEmpty() || siteName.equals("null"))
			return "1001:NG";
		Map<String, String> server = rows("Sites", "Parent", "").get(0);
		List<Map<String, String>> known = rows("Sites", "SiteName", siteName);
		Map<String, String> tablet;
		if (known.isEmpty()) {
			// a tablet new to this site gets the next pdaId under the server's site
			int max = 0;
			for (Map<String, String> s : tables.get("Sites"))
				max = Math.max(max, Integer.parseInt(s.get("PdaId")));
			tablet = new LinkedHashMap<>();
			tablet.put("SiteName", siteName);
			tablet.put("Parent", server.get("SiteName"));
			tablet.put("PdaId", String.valueOf(max + 1));
			tables.get("Sites").add(tablet);
		} else
			tablet = known.get(0);
		register(siteName, siteName);
		Map<String, String> parent = rows("Sites", "SiteName", tablet.get("Parent")).get(0);

		StringBuilder sb = new StringBuilder("0000:OK\n");
		sb.append(record("SysProfile", Map.of("PdaId", tablet.get("PdaId")))).append('\n');
		for (Map<String, String> site : List.of(tablet, parent)) {
			Map<String, String> info = new LinkedHashMap<>();
			info.put("SiteName", site.get("SiteName"));
			info.put("Parent", site.get("Parent"));
			sb.append(record("SiteInfo", info)).append('\n');
		}
		for (Map<String, String> ip : rows("SiteIPList", "SiteName", parent.get("SiteName")))
			sb.append(record("SiteIPList", ip)).append('\n');
		for (Map<String, String> uc : tables.get("UserCompy"))
			sb.append(record("UserCompy", uc)).append('\n');
		for (Map<String, String> c : tables.get("Company"))
			sb.append(record("Company", c)).append('\n');
		return sb.toString();
	}

	String verifyUser(Map<String, String> p) {
		String hex = p.getOrDefault("password", "");
		if (hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]*"))
			return "1001:NG";
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) (Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) ^ XOR_KEY.charAt(i % XOR_KEY.length()));
		String password = new String(b, StandardCharsets.UTF_8);
		for (Map<String, String> a : rows("Accounts", "AccountNo", p.get("userNo")))
			if (a.get("Password").equals(password))
				return "0000:OK";
		return "1001:NG";
	}

	String updateTabletList(Map<String, String> p) throws IOException {
		if (p.get("siteName") == null)
			return "1001:NG";
		String line = p.get("siteName") + "\t" + p.getOrDefault("systemNo", "") + "\t" + p.getOrDefault("serailNoList", "") + "\n";
		Files.write(new File(keepDir, "TabletList.tsv").toPath(), text(line), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		return "0000:OK";
	}

	// ---- APK ----

	File apkFile(Map<String, String> p) {
		String name = p.getOrDefault("apkFileName", "");
		File f = new File(dataDir, name);
		return name.endsWith(".apk") && !name.contains("/") && f.isFile() ? f : null;
	}

	String apkInfo(Map<String, String> p) {
		File apk = apkFile(p);
		if (apk == null)
			return "1001:NG";
		StringBuilder sb = new StringBuilder("<ApkInfo><Master>");
		for (Map<String, String> r : tables.get("Apk"))
			sb.append('<').append(r.get("Name")).append('>').append(esc(r.get("Value"))).append("</").append(r.get("Name")).append('>');
		sb.append("<FileSize>").append(apk.length()).append("</FileSize>");
		return sb.append("</Master></ApkInfo>").toString();
	}

	// ---- table download over XMPP ----

	synchronized String download(Map<String, String> p) throws Exception {
		String siteName = p.get("siteName"), table = p.get("tableName");
		if (siteName == null || table == null || !tables.containsKey(table) || !table.matches("[A-Z][A-Za-z]*"))
			return "1001:NG";
		Download d;
		if ("1".equals(p.get("flag"))) {
			// next round: only once the tablet acknowledged the last row sent
			d = downloads.get(siteName);
			if (d == null || !d.table.equals(table) || d.sent >= d.rows.size())
				return "1002:NG";
			int from = Integer.parseInt(p.getOrDefault("downloadSeq", "-1"));
			if (from >= 0 && from <= d.acked)
				d.acked = d.sent = from;
			if (d.acked != d.sent)
				return "1003:NG";
		} else {
			d = new Download();
			d.table = table;
			d.rows = tableRows(table, p.get("companyID"), p.get("lineDate"), p.get("lineDate1"));
			downloads.put(siteName, d);
		}
		int first = d.sent, end = Math.min(d.rows.size(), first + roundSize);
		push(siteName, "HEADER:" + table + "=" + d.rows.size() + "," + (first == 0 ? 0 : 1));
		for (int i = first; i < end; i++) {
			Map<String, String> row = new LinkedHashMap<>(d.rows.get(i));
			row.put("DownloadSeq", String.valueOf(i + 1));
			push(siteName, record(table, row));
		}
		d.sent = end;
		push(siteName, "FOOTER:" + table + "=" + (end - first) + "," + (end < d.rows.size() ? 1 : 0));
		return "0000:OK";
	}

	/** The company's rows of a table; Orders only for the line dates asked (LineDate in the file: days from today). */
	List<Map<String, String>> tableRows(String table, String companyID, String from, String to) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> r : rows(table, "CompanyID", companyID)) {
			if (r.containsKey("LineDate")) {
				r = new LinkedHashMap<>(r);
				String date = LocalDate.now().plusDays(Integer.parseInt(r.get("LineDate"))).toString();
				r.put("LineDate", date);
				if (from != null && from.matches("\\d{4}-\\d\\d-\\d\\d") && date.compareTo(from) < 0)
					continue;
				if (to != null && to.matches("\\d{4}-\\d\\d-\\d\\d") && date.compareTo(to) > 0)
					continue;
			}
			out.add(r);
		}
		return out;
	}

	synchronized String lastReceived(Map<String, String> p) {
		Download d = downloads.get(p.get("siteName"));
		int seq;
		try {
			seq = Integer.parseInt(p.get("downloadSeq"));
		} catch (NumberFormatException e) {
			return "1001:NG";
		}
		if (d == null || !d.table.equals(p.get("tableName")) || seq < 1 || seq > d.sent)
			return "1001:NG";
		d.acked = seq;
		return "0000:OK";
	}

	synchronized String downloadFinish(Map<String, String> p) {
		Download d = downloads.get(p.get("siteName"));
		if (d == null || !d.table.equals(p.get("tableName")) || d.acked != d.rows.size())
			return "1001:NG";
		downloads.remove(p.get("siteName"));
		System.out.println("download of " + d.table + " to " + p.get("siteName") + " finished, " + d.rows.size() + " rows");
		return "0000:OK";
	}

	// ---- upload ----

	String upload(Map<String, String> p, byte[] body) throws Exception {
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
		} catch (Exception e) {
			return "1001:NG";
		}
		if (!root.getTagName().equals("Root") || !root.getAttribute("TableName").equals("PDASELLSCAN"))
			return "1001:NG";
		String company = value(root, "CompanyID"), pda = value(root, "PdaID"), scan = value(root, "SellscanID");
		String user = value(root, "UserNO");
		if (rows("Company", "CompanyID", company).isEmpty() || !user.equals(p.get("userNo"))
				|| rows("UserCompy", "AccountNo", user).stream().noneMatch(r -> r.get("CompanyID").equals(company)))
			return "1002:NG";
		if (unknownCustomer(company, value(root, "CuspID")) || rows("Sales", "CompanyID", company).stream()
				.noneMatch(r -> r.get("SaleID").equals(value(root, "DelivermanID"))))
			return "1003:NG";
		NodeList details = root.getElementsByTagName("Detail");
		if (!value(root, "DetailSize").equals(String.valueOf(details.getLength())))
			return "1004:NG";
		for (int i = 0; i < details.getLength(); i++) {
			Element d = (Element) details.item(i);
			boolean unitKnown = rows("PrdtUnits", "CompanyID", company).stream().anyMatch(
					u -> u.get("ItemID").equals(value(d, "ItemID")) && u.get("Unit").equals(value(d, "Unit")));
			double qty;
			try {
				qty = Double.parseDouble(value(d, "Quantity"));
			} catch (NumberFormatException e) {
				qty = 0;
			}
			if (!value(d, "CompanyID").equals(company) || !value(d, "PdaID").equals(pda) || !value(d, "SellscanID").equals(scan)
					|| !unitKnown || qty <= 0)
				return "1005:NG";
		}
		// kept as sent, one file a scan (a re-upload replaces it)
		File tmp = new File(keepDir, "SellScan-" + company + "-" + pda + "-" + scan + ".tmp");
		Files.write(tmp.toPath(), body);
		Files.move(tmp.toPath(), new File(keepDir, tmp.getName().replace(".tmp", ".xml")).toPath(),
				StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		return "0000:OK";
	}

	boolean unknownCustomer(String company, String custID) {
		return rows("Customers", "CompanyID", company).stream().noneMatch(r -> r.get("CustomerID").equals(custID));
	}

	static String value(Element e, String tag) {
		NodeList l = e.getElementsByTagName(tag);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
	}
}
