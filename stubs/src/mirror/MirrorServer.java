// Stand-in for the publisher's download mirrors (mirror1.example, mirror2.example, mirror3.example),
// servers that can't be had here: a plain HTTP file server on this machine serving the files of a
// folder (stubs/mirror). The app reaches it through the JVM's http.proxyHost and http.proxyPort.
package mirror;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class MirrorServer {
	final HttpServer server;

	public MirrorServer(final File root) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> serve(root, exchange));
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	// points every http:// address of this JVM, the mirrors' among them, at this server
	public void proxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
	}

	// 200 and the file, 206 and the rest of it for "Range: bytes=N-", 404 when there is none
	static void serve(File root, HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(root, path);
		if (path.contains("..") || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		long length = file.length(), from = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-")) {
			from = Long.parseLong(range.substring(6, range.length() - 1));
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
			exchange.sendResponseHeaders(206, length - from);
		} else {
			exchange.sendResponseHeaders(200, length);
		}
		try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
			in.skipNBytes(from);
			in.transferTo(out);
		}
	}
}
