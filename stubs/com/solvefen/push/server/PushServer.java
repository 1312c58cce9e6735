/*
 * Stand-in for the push server, which isn't here: serves the files of one folder (the apk and
 * icon files, honouring a Range request) and prints and keeps each stats report sent to /stats.
 */
package com.solvefen.push.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServer implements HttpHandler {
	public final List<String> reports = new CopyOnWriteArrayList<String>();
	private final File folder;
	private final HttpServer server;

	public PushServer(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/stats")) {
			String report = exchange.getRequestURI().getQuery();
			reports.add(report);
			System.out.println("[push server] stats " + report);
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			return;
		}
		File file = new File(folder, path.substring(1));
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		long start = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			start = Long.parseLong(range.substring(6, range.indexOf('-')));
		}
		long length = file.length() - start;
		// plain bytes: the desktop JVM's URL.getContent() would decode a .png into an AWT image
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		if (start > 0) {
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (file.length() - 1) + "/" + file.length());
		}
		exchange.sendResponseHeaders(start > 0 ? 206 : 200, length == 0 ? -1 : length);
		RandomAccessFile in = new RandomAccessFile(file, "r");
		OutputStream out = exchange.getResponseBody();
		try {
			in.seek(start);
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
