/*
 * Stand-in for the dictionary catalog server that "Check updates" asks (GET /fcgid/sou.fcg). JDK only.
 *
 *   java stubs/CatalogServer.java [port] [catalog file]        (defaults: 8080, stubs/catalog.xml)
 *
 * Listens on 127.0.0.1 only. The program is pointed at it as its HTTP proxy (the JVM's http.proxyHost /
 * http.proxyPort), so the catalog URL in the code stays as it is. It answers the request the program sends,
 * protocol, catalog_id, catalog_ver, compress, development, from the catalog file it holds (a <catalog id version>
 * and a <shell> under one root):
 *   catalog_id other than the file's            -> 404
 *   catalog_ver older than the file's version     -> 200, the whole file
 *   catalog_ver the same or newer                 -> 200, only the file's <shell> element (its texts)
 *   catalog_ver missing or not a number          -> 400
 * Answers are never compressed; protocol, compress and development are logged and change nothing.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CatalogServer {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String file = args.length > 1 ? args[1] : "stubs/catalog.xml";
		final String whole = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
		final String shell = whole.substring(whole.indexOf("<shell>"), whole.indexOf("</shell>") + "</shell>".length());
		String tag = find("<catalog\\s[^>]*>", whole);
		final String id = find("\\sid=\"(\\d+)\"", tag);
		final int version = Integer.parseInt(find("\\sversion=\"(\\d+)\"", tag));

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/fcgid/sou.fcg", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
				int status;
				String body;
				if (!id.equals(query.get("catalog_id"))) {
					status = 404;
					body = "no catalog " + query.get("catalog_id");
				} else if (!String.valueOf(query.get("catalog_ver")).matches("-?\\d+")) {
					status = 400;
					body = "catalog_ver wanted";
				} else if (Integer.parseInt(query.get("catalog_ver")) < version) {
					status = 200;
					body = whole;
				} else {
					status = 200;
					body = shell;
				}
				System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status
						+ (status != 200 ? "" : body == whole ? " whole catalog " + version : " shell texts only"));
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type",
						(status == 200 ? "text/xml" : "text/plain") + "; charset=UTF-8");
				exchange.sendResponseHeaders(status, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		System.out.println("catalog server on 127.0.0.1:" + port + ", catalog " + id + " version " + version
				+ " from " + file);
	}

	private static String find(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		if (!m.find())
			throw new IllegalArgumentException("not found: " + regex);
		return m.groupCount() > 0 ? m.group(1) : m.group();
	}

	private static Map<String, String> parse(String rawQuery) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (rawQuery == null)
			return map;
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			map.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}
}
