/*
 * The ad server's plain stand-in: not the real ad server, which can't be had here.
 * Run it with `java stubs/AdServer.java [port]` from the project's root; the tests and the start
 * compile it in. It reads the request that AdRequest.toBytes makes (command 17), answers a plain
 * request with the ads of stubs/catalogue.txt less those that the phone already holds (its
 * advertState) or has reported installed, records the states of a mode-10 request and answers it
 * with no ads, and serves the files of stubs/files/. The port is the one the app's setting names.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AdServer {

	static final Path ROOT = Paths.get("stubs");
	// the app's setting of the server's address
	static final Path SETTING = Paths.get("src/main/assets/ads/s.txt");
	// answer field names, the index being the field's tag
	static final List<String> FIELDS = Arrays.asList("advertId", "type", "title", "body", "url",
			"address", "apkName", "apkPackage", "appType", "appSize", "appVersion", "iconUrl",
			"captureUrls", "showDialog", "autoDownload");
	static final Set<String> NUMBERS = new HashSet<>(Arrays.asList("advertId", "type", "appSize",
			"showDialog", "autoDownload"));
	static final Set<String> URLS = new HashSet<>(Arrays.asList("url", "iconUrl", "captureUrls"));

	// the states that mode-10 requests reported: advertId -> state
	public final Map<Integer, Integer> reports = new LinkedHashMap<>();
	private final HttpServer server;

	private AdServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/ads", this::answer);
		server.createContext("/files/", this::serveFile);
		server.start();
	}

	public static AdServer start() throws IOException {
		return new AdServer(setting().getPort());
	}

	private static URI setting() throws IOException {
		return URI.create(Files.readAllLines(SETTING).get(0).trim());
	}

	// the address of this server, by the host that the app's setting names
	public String base() throws IOException {
		return "http://" + setting().getHost() + ":" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		byte[] request = exchange.getRequestBody().readAllBytes();
		int requestMode = 0;
		String advertState = "";
		// 1 byte command (17), 2 bytes length, then fields of 1 byte tag, 2 bytes length, value
		for (int index = 3; index + 3 <= request.length;) {
			int tag = request[index];
			int length = (request[index + 1] & 0xff) << 8 | request[index + 2] & 0xff;
			byte[] value = Arrays.copyOfRange(request, index + 3, index + 3 + length);
			index += 3 + length;
			if (tag == 13)
				requestMode = ByteBuffer.wrap(value).getInt();
			else if (tag == 10)
				advertState = new String(value, StandardCharsets.UTF_8);
		}
		Map<Integer, Integer> held = new LinkedHashMap<>();
		for (String pair : advertState.split(";")) {
			String[] parts = pair.split(",");
			if (parts.length == 2)
				held.put(Integer.valueOf(parts[0].trim()), Integer.valueOf(parts[1].trim()));
		}
		ByteArrayOutputStream ads = new ByteArrayOutputStream();
		DataOutputStream adsOut = new DataOutputStream(ads);
		if (requestMode == 10) {
			synchronized (reports) {
				reports.putAll(held);
			}
			System.out.println("[ad server] report " + advertState);
		} else {
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
			for (Map<String, String> ad : catalogue()) {
				Integer id = Integer.valueOf(ad.get("advertId"));
				if (!held.containsKey(id) && !Integer.valueOf(3).equals(reports.get(id)))
					writeAd(adsOut, ad, base);
			}
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		out.writeByte(17);
		out.writeShort(ads.size());
		ads.writeTo(out);
		send(exchange, 200, body.toByteArray());
	}

	private static void writeAd(DataOutputStream out, Map<String, String> ad, String base)
			throws IOException {
		for (int tag = 0; tag < FIELDS.size(); tag++) {
			String name = FIELDS.get(tag);
			String value = ad.get(name);
			if (value == null)
				continue;
			out.writeByte(tag);
			if (NUMBERS.contains(name)) {
				out.writeShort(4);
				out.writeInt(Integer.parseInt(value));
				continue;
			}
			if (URLS.contains(name))
				value = value.replaceAll("(^|;)/", "$1" + base + "/");
			byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
			out.writeShort(bytes.length);
			out.write(bytes);
		}
	}

	private static List<Map<String, String>> catalogue() throws IOException {
		List<Map<String, String>> ads = new ArrayList<>();
		for (String line : Files.readAllLines(ROOT.resolve("catalogue.txt"))) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			Map<String, String> ad = new LinkedHashMap<>();
			for (String field : line.split("\t")) {
				int equals = field.indexOf('=');
				ad.put(field.substring(0, equals), field.substring(equals + 1));
			}
			ads.add(ad);
		}
		return ads;
	}

	private void serveFile(HttpExchange exchange) throws IOException {
		Path files = ROOT.resolve("files").toAbsolutePath().normalize();
		Path file = files.resolve(exchange.getRequestURI().getPath().substring("/files/".length()))
				.normalize();
		if (file.startsWith(files) && Files.isRegularFile(file))
			send(exchange, 200, Files.readAllBytes(file));
		else
			send(exchange, 404, new byte[0]);
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		AdServer server = args.length > 0 ? new AdServer(Integer.parseInt(args[0])) : start();
		System.out.println("[ad server] listening on " + server.server.getAddress());
	}
}
