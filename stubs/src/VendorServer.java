// Stand-in for the vendor's licence server (LikHostURL / LikTestURL): it checks company and tablet licences
// and, being a stand-in, always refuses them, in the app's "CODE:message" reply format.
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class VendorServer {
	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			boolean known = path.endsWith("/processVerifyCompanyID.action") || path.endsWith("/processVerifyTablet.action")
					|| path.endsWith("/processUpdateRegisterInfoDetail.action");
			byte[] reply = (known ? "1001:REFUSED" : "not found").getBytes(StandardCharsets.UTF_8);
			System.out.println(path + " -> " + (known ? "refused" : "404"));
			exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(known ? 200 : 404, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
	}
}
