// Stand-in for the Hong Kong Observatory's data servers (pda.weather.gov.hk, www.hko.gov.hk) and
// for the theme download server: a static file server on 127.0.0.1:80 over one folder. The
// request path names the file; every file goes out as application/octet-stream (so that
// URL.getContent() hands back a stream, as on Android), and a missing one gets 404.
// stubs/hosts points the servers' names at it (-Djdk.net.hosts.file).
package hko;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

public class ObservatoryServer {
	public static HttpServer start(final File root) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			File file = new File(root, URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8"));
			byte[] body = file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath())
					? Files.readAllBytes(file.toPath()) : null;
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null) out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(new File(args.length > 0 ? args[0] : "stubs/data"));
		System.out.println("serving " + (args.length > 0 ? args[0] : "stubs/data") + " on 127.0.0.1:80");
	}
}
