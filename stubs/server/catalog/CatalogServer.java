/*
 * Stand-in for the two catalogue APIs (romcatalog and romsite), not the real service: a small
 * server on this machine that answers every endpoint the app calls by computing from a catalogue
 * data file (see sample.xml beside it), and serves the screenshots and ROM files that the data
 * names, from paths relative to that file. Start it with
 *   java stubs/server/catalog/CatalogServer.java stubs/server/catalog/sample.xml [port]
 */
package catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CatalogServer {
	static final String[] ROM_FIELDS = { "id", "name", "filename", "filesize", "system", "system_name", "votes",
			"score", "downloads", "genre", "genre_name", "screenshot1", "screenshot2" };

	final File folder;
	final Map<String, String> systemNames = new LinkedHashMap<>();
	final List<Map<String, String>> roms;
	final List<Map<String, String>> emulators;

	CatalogServer(File data) throws Exception {
		folder = data.getAbsoluteFile().getParentFile();
		org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data);
		for (Map<String, String> system : read(doc, "system")) {
			systemNames.put(system.get("code"), system.get("name"));
		}
		roms = read(doc, "rom");
		for (Map<String, String> rom : roms) {
			rom.put("system_name", systemNames.get(rom.get("system")));
			rom.putIfAbsent("genre", "");
			rom.putIfAbsent("genre_name", "");
		}
		emulators = read(doc, "emulator");
	}

	static List<Map<String, String>> read(org.w3c.dom.Document doc, String tag) {
		List<Map<String, String>> items = new ArrayList<>();
		NodeList nodes = doc.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			Map<String, String> item = new HashMap<>();
			for (int a = 0; a < element.getAttributes().getLength(); a++) {
				item.put(element.getAttributes().item(a).getNodeName(), element.getAttributes().item(a).getNodeValue());
			}
			items.add(item);
		}
		return items;
	}

	/** Starts the server on 127.0.0.1 at the port given (0 takes a free one). */
	public static HttpServer start(File data, int port) throws Exception {
		CatalogServer catalog = new CatalogServer(data);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", catalog::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		HttpServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("catalogue stand-in at http://127.0.0.1:" + server.getAddress().getPort());
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		StringBuilder xml = new StringBuilder();
		int status = 200;
		String type = "text/xml; charset=UTF-8";
		byte[] body = null;
		String system = q.getOrDefault("system", "");
		Predicate<Map<String, String>> ofSystem = rom -> rom.get("system").equals(system);
		switch (path) {
		case "/emulators/systems.php":
			xml.append("<emulators>");
			for (Map.Entry<String, String> entry : systemNames.entrySet()) {
				if (emulators.stream().anyMatch(e -> e.get("system").equals(entry.getKey()))) {
					xml.append("<emulator>").append(el("system", entry.getValue())).append("</emulator>");
				}
			}
			xml.append("</emulators>");
			break;
		case "/emulators/android.php":
			xml.append("<emulators>");
			for (Map<String, String> e : emulators) {
				if ("android".equals(e.get("platform"))) {
					xml.append("<emulator>").append(el("id", e.get("id"))).append(el("name", e.get("name")))
							.append(el("system", systemNames.get(e.get("system")))).append(el("votes", e.get("votes")))
							.append(el("score", e.get("score"))).append(el("url", e.get("url"))).append("</emulator>");
				}
			}
			xml.append("</emulators>");
			break;
		case "/roms/genre_systems.php":
			xml.append("<systems>");
			for (String code : systemNames.keySet()) {
				if (roms.stream().anyMatch(rom -> rom.get("system").equals(code) && !rom.get("genre").isEmpty())) {
					xml.append(el("system", code));
				}
			}
			xml.append("</systems>");
			break;
		case "/roms/letter.php":
			// "0" stands for the names that do not start with a letter.
			String letter = q.getOrDefault("letter", "");
			roms(xml, base, select(ofSystem.and(rom -> {
				char first = Character.toLowerCase(rom.get("name").charAt(0));
				return letter.equals("0") ? !Character.isLetter(first) : letter.equals(String.valueOf(first));
			}), byName(), roms.size()), null);
			break;
		case "/roms/genre.php":
			roms(xml, base, select(ofSystem.and(rom -> rom.get("genre").equals(q.get("genre"))), byName(), roms.size()), null);
			break;
		case "/roms/top_dl.php":
			roms(xml, base, select(ofSystem, Comparator.comparing((Map<String, String> rom) -> number(rom, "downloads")).reversed(),
					Integer.parseInt(q.get("num"))), null);
			break;
		case "/roms/top_rated.php":
			roms(xml, base, select(ofSystem, Comparator.comparing(CatalogServer::rating).reversed(), Integer.parseInt(q.get("num"))), null);
			break;
		case "/roms/search.php":
			String words = q.getOrDefault("q", "").toLowerCase();
			List<Map<String, String>> hits = select(rom -> rom.get("name").toLowerCase().contains(words)
					&& (system.isEmpty() || rom.get("system").equals(system)), byName(), roms.size());
			Map<String, Long> counts = hits.stream().collect(Collectors.groupingBy(rom -> rom.get("system"), Collectors.counting()));
			roms(xml, base, hits, counts);
			break;
		case "/roms/download.php":
			Map<String, String> rom = roms.stream().filter(r -> r.get("id").equals(q.get("id"))).findFirst().orElse(null);
			if (rom == null) {
				status = 404;
				xml.append("<error>No such ROM</error>");
			} else {
				xml.append("<download>");
				for (String field : ROM_FIELDS) {
					xml.append(el(field, value(rom, field, base)));
				}
				xml.append(el("romurl", value(rom, "romurl", base))).append("</download>");
			}
			break;
		default:
			File file = new File(folder, path);
			if (path.startsWith("/files/") && !path.contains("..") && file.isFile()) {
				body = Files.readAllBytes(file.toPath());
				type = path.endsWith(".png") ? "image/png" : "application/octet-stream";
			} else {
				status = 404;
				xml.append("<error>Not found</error>");
			}
		}
		if (body == null) {
			body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	List<Map<String, String>> select(Predicate<Map<String, String>> filter, Comparator<Map<String, String>> order, int limit) {
		return roms.stream().filter(filter).sorted(order).limit(limit).collect(Collectors.toList());
	}

	static Comparator<Map<String, String>> byName() {
		return Comparator.comparing(rom -> rom.get("name").toLowerCase());
	}

	static double number(Map<String, String> rom, String field) {
		return Double.parseDouble(rom.get(field));
	}

	static double rating(Map<String, String> rom) {
		return number(rom, "votes") == 0 ? 0 : number(rom, "score") / number(rom, "votes");
	}

	/**
	 * Writes rom elements; with counts (a search), each system_name carries its system's number of
	 * hits, and an ordered_system element per system with hits follows, by system name.
	 */
	void roms(StringBuilder xml, String base, List<Map<String, String>> list, Map<String, Long> counts) {
		xml.append("<roms>");
		for (Map<String, String> rom : list) {
			xml.append("<rom>");
			for (String field : ROM_FIELDS) {
				String value = value(rom, field, base);
				if (counts != null && field.equals("system_name")) {
					xml.append("<system_name rowcount=\"").append(counts.get(rom.get("system"))).append("\">")
							.append(escape(value)).append("</system_name>");
				} else {
					xml.append(el(field, value));
				}
			}
			xml.append("</rom>");
		}
		if (counts != null) {
			counts.keySet().stream().sorted(Comparator.comparing(systemNames::get)).forEach(code -> xml
					.append("<ordered_system><name rowcount=\"").append(counts.get(code)).append("\">")
					.append(escape(systemNames.get(code))).append("</name>").append(el("shortname", code))
					.append("</ordered_system>"));
		}
		xml.append("</roms>");
	}

	/** The field's text; the files that the data names are served by this server, at its base. */
	static String value(Map<String, String> rom, String field, String base) {
		return field.startsWith("screenshot") || field.equals("romurl") ? base + rom.get(field) : rom.get(field);
	}

	static String el(String tag, String value) {
		return "<" + tag + ">" + escape(value == null ? "" : value) + "</" + tag + ">";
	}

	static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
