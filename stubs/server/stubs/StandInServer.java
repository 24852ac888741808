// Stand-in for the remote servers the app talks to, which can't be reached here: the video API
// (/v.php), its video pages (/watch), media files (/media), thumbnails and site icons, and the
// analytics collection host (/async/dc/appstore). JDK only. Every answer is computed from the data
// set in stubs/server/stubs/data (relative to the working directory; override the directory with
// -Dstandin.data=DIR).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

/**
 * Serves on 127.0.0.1 only. {@link #start(int)} is idempotent within a class loader; when the port
 * is already bound (by this server started from another class loader, e.g. another Robolectric
 * sandbox, or by another process) it returns an instance that is NOT listening, and the server that
 * holds the port answers instead. Recorded analytics bodies are therefore read over HTTP:
 * {@code GET /collected} gives one line of base64 per POST received so far.
 */
public final class StandInServer {
	public static final int DEFAULT_PORT = 18080;
	private static final int PAGE_SIZE = 4, RELATED_MAX = 6, SLOW_CHUNK = 4096, SLOW_SLEEP_MS = 80;
	private static final String[] FORMATS = {"360p", "720p"};

	private record Video(int n, String vid, String cat, String title, String like, String dislike,
			String views, String duration, String d, long[] sizes, boolean slow, boolean forbidden) {}

	private static final class Catalog {
		final List<String> patterns = new ArrayList<>();
		final List<String[]> cats = new ArrayList<>(), sites = new ArrayList<>();
		final List<Video> videos = new ArrayList<>();
	}

	private static StandInServer running;
	private static Catalog catalog;
	private static final List<byte[]> COLLECTED = new ArrayList<>();

	private final int port;
	private final HttpServer server; // null: not listening (port held by someone else)

	private StandInServer(int port, HttpServer server) {
		this.port = port;
		this.server = server;
	}

	/** Starts on 127.0.0.1:port unless already running in this class loader; see class comment. */
	public static synchronized StandInServer start(int port) {
		if (running != null) return running;
		data(); // fail fast on a missing or broken data set
		HttpServer hs;
		try {
			hs = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (BindException e) {
			return new StandInServer(port, null); // already running elsewhere: not listening
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-http");
			t.setDaemon(true);
			return t;
		});
		running = new StandInServer(hs.getAddress().getPort(), hs);
		hs.createContext("/", running::handle);
		hs.setExecutor(pool);
		hs.start();
		return running;
	}

	/** Runs the server (port from args[0], default 18080) until the process is killed. */
	public static void main(String[] args) {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println(s.isListening() ? "[stand-in] listening on " + s.baseUrl()
				: "[stand-in] port " + s.port + " is already in use; not started");
		// The HttpServer dispatcher thread is not a daemon, so it keeps the JVM running.
	}

	public boolean isListening() { return server != null; }

	public String baseUrl() { return "http://127.0.0.1:" + port; }

	/** Expected content of a media file named as in its URL, e.g. "mu01-360p.mp4"; null if unknown. */
	public static byte[] mediaBytes(String name) {
		Video v = mediaVideo(name);
		if (v == null) return null;
		byte[] b = new byte[(int) v.sizes[formatIndex(name)]];
		// The content is pseudo-random bytes from a Random seeded with the name's hash, so a given
		// name always yields the same bytes of the catalogued size. Unlike a real media file
		// served as video/mp4, these bytes are not a playable MP4.
		new Random(name.hashCode()).nextBytes(b);
		return b;
	}

	// ---------------------------------------------------------------- data set

	private static synchronized Catalog data() {
		if (catalog != null) return catalog;
		Path file = Paths.get(System.getProperty("standin.data", "stubs/server/stubs/data"), "catalog.tsv");
		Catalog c = new Catalog();
		try {
			for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
				if (line.isBlank() || line.startsWith("#")) continue;
				String[] f = line.split("\t");
				try {
					switch (f[0]) {
						case "pattern" -> c.patterns.add(f[1]);
						case "cat" -> c.cats.add(new String[] {f[1], f[2]});
						case "site" -> c.sites.add(new String[] {f[1], f[2], f[3], f[4]});
						case "video" -> c.videos.add(new Video(c.videos.size() + 1, f[1], f[2], f[3], f[4], f[5],
								f[6], f[7], f[8], new long[] {Long.parseLong(f[9]), Long.parseLong(f[10])},
								f[11].contains("slow"), f[11].contains("forbidden")));
						default -> throw new IllegalArgumentException("unknown record");
					}
				} catch (RuntimeException e) {
					throw new IllegalStateException("bad data line in " + file + ": " + line, e);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException("cannot read " + file.toAbsolutePath(), e);
		}
		return catalog = c;
	}

	private static Video video(String vid) {
		return data().videos.stream().filter(v -> v.vid.equals(vid)).findFirst().orElse(null);
	}

	private static int formatIndex(String name) {
		return name.endsWith("-" + FORMATS[0] + ".mp4") ? 0 : name.endsWith("-" + FORMATS[1] + ".mp4") ? 1 : -1;
	}

	/** The video a media name "<vid>-<format>.mp4" belongs to, or null. */
	private static Video mediaVideo(String name) {
		int f = formatIndex(name);
		return f < 0 ? null : video(name.substring(0, name.length() - FORMATS[f].length() - 5));
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
			if (path.equals("/v.php")) {
				String answer = Base64.getEncoder().encodeToString(api(param(ex, "v")).getBytes(StandardCharsets.UTF_8));
				send(ex, 200, "text/plain", answer.getBytes(StandardCharsets.US_ASCII));
			} else if (path.equals("/watch")) {
				Video v = video(decode(param(ex, "v")));
				if (v == null) send(ex, 404, "text/html", "<html><title>Not found</title></html>".getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><title>" + html(v.title)
						+ "</title></head><body><h1>" + html(v.title) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/media/")) {
				media(ex, path.substring(7));
			} else if (isImage(path)) {
				// Each thumbnail and icon is a 32x32 PNG filled with one colour, taken from the
				// low 24 bits of the path's hash. Real thumbnails and site icons show actual
				// pictures.
				send(ex, 200, "image/png", png(path.hashCode() & 0xFFFFFF));
			} else if (path.equals("/async/dc/appstore") && method.equals("POST")) {
				byte[] body = ex.getRequestBody().readAllBytes();
				synchronized (COLLECTED) { COLLECTED.add(body); }
				System.out.println("[stand-in] analytics: received " + body.length + " bytes (Content-Type: "
						+ ex.getRequestHeaders().getFirst("Content-Type") + ")");
				// The reply body follows its headers a moment later, as it may across a network.
				byte[] reply = "{\"code\":0}".getBytes(StandardCharsets.US_ASCII);
				ex.getResponseHeaders().set("Content-Type", "text/plain");
				ex.sendResponseHeaders(200, reply.length);
				ex.getResponseBody().flush();
				try { Thread.sleep(SLOW_SLEEP_MS); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
				ex.getResponseBody().write(reply);
			} else if (path.equals("/collected")) {
				String lines;
				synchronized (COLLECTED) {
					lines = COLLECTED.stream().map(b -> Base64.getEncoder().encodeToString(b) + "\n").collect(Collectors.joining());
				}
				send(ex, 200, "text/plain", lines.getBytes(StandardCharsets.US_ASCII));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
			}
		} catch (IOException e) {
			// client went away (e.g. a paused download): nothing to answer
		} catch (RuntimeException e) {
			e.printStackTrace();
			try { send(ex, 500, "text/plain", new byte[0]); } catch (IOException | RuntimeException ignored) { }
		} finally {
			ex.close();
		}
	}

	private static final Pattern IMAGE = Pattern.compile("/(thumb|icon)/([^/]+)\\.png");

	/** /thumb/<known vid>.png or /icon/<n>.png with n from 1 to the number of sites. */
	private static boolean isImage(String path) {
		Matcher m = IMAGE.matcher(path);
		if (!m.matches()) return false;
		if (m.group(1).equals("thumb")) return video(m.group(2)) != null;
		return m.group(2).matches("[1-9]\\d{0,2}") && Integer.parseInt(m.group(2)) <= data().sites.size();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
		ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
		if (!head) ex.getResponseBody().write(body);
	}

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d{1,12})-(\\d{0,12})");

	private static void media(HttpExchange ex, String name) throws IOException {
		Video v = mediaVideo(name);
		if (v == null) { send(ex, 404, "text/plain", "no such media".getBytes(StandardCharsets.US_ASCII)); return; }
		if (v.forbidden) { send(ex, 403, "text/plain", "forbidden".getBytes(StandardCharsets.US_ASCII)); return; }
		byte[] body = mediaBytes(name);
		int len = body.length, from = 0, to = len - 1, status = 200;
		ex.getResponseHeaders().set("Content-Type", "video/mp4");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (m != null && m.matches()) {
			long a = Long.parseLong(m.group(1)), b = m.group(2).isEmpty() ? len - 1 : Math.min(Long.parseLong(m.group(2)), len - 1);
			if (a >= len || a > b) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			from = (int) a;
			to = (int) b;
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
		}
		int count = to - from + 1;
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
			ex.sendResponseHeaders(status, -1);
			return;
		}
		// Compresses what it sends when the client accepts that, as a server compressing on the fly does.
		boolean gzip = String.valueOf(ex.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip");
		if (gzip) ex.getResponseHeaders().set("Content-Encoding", "gzip");
		ex.sendResponseHeaders(status, gzip ? 0 : count);
		OutputStream out = gzip ? new GZIPOutputStream(ex.getResponseBody(), true) : ex.getResponseBody();
		for (int i = from; i <= to; i += v.slow ? SLOW_CHUNK : count) {
			out.write(body, i, Math.min(v.slow ? SLOW_CHUNK : count, to + 1 - i));
			if (v.slow && i + SLOW_CHUNK <= to) {
				out.flush();
				try { Thread.sleep(SLOW_SLEEP_MS); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return; }
			}
		}
		out.close();
	}

	private static String param(HttpExchange ex, String name) {
		return params(ex.getRequestURI().getRawQuery()).get(name);
	}

	/** Splits "a=1&b=x=y" on '&', each part at its first '='. */
	private static Map<String, String> params(String query) {
		Map<String, String> p = new HashMap<>();
		if (query != null) for (String part : query.split("&")) {
			int eq = part.indexOf('=');
			if (!part.isEmpty()) p.put(eq < 0 ? part : part.substring(0, eq), eq < 0 ? "" : part.substring(eq + 1));
		}
		return p;
	}

	/** Percent-decodes, keeping a literal '+' as '+'. */
	private static String decode(String s) {
		if (s == null) return null;
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	// ---------------------------------------------------------------- video API

	private String api(String payload) {
		Map<String, String> p;
		try {
			p = params(new String(Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8));
		} catch (IllegalArgumentException | NullPointerException e) {
			return obj("error", "payload does not decode");
		}
		Catalog c = data();
		String m = p.getOrDefault("m", "");
		switch (m) {
			case "pattern":
				return "{\"patterns\":[" + c.patterns.stream().map(s -> q(s.replace("{port}", String.valueOf(port))))
						.collect(Collectors.joining(",")) + "]}";
			case "cat":
				return "{\"cat\":[" + c.cats.stream().map(k -> obj("cname", k[0], "cat", k[1])).collect(Collectors.joining(",")) + "]}";
			case "site": {
				List<String> out = new ArrayList<>();
				for (int i = 0; i < c.sites.size(); i++) {
					String[] s = c.sites.get(i);
					out.add(obj("label", s[0], "icon", baseUrl() + "/icon/" + (i + 1) + ".png",
							"url", s[1].replace("{host}", "127.0.0.1:" + port), "bgcolor", s[2], "color", s[3]));
				}
				return "{\"site\":[" + String.join(",", out) + "]}";
			}
			case "list":
				return page(c.videos.stream().filter(v -> v.cat.equals(p.get("cat"))).collect(Collectors.toList()), p.get("tail_id"));
			case "search": {
				String needle = String.valueOf(decode(p.getOrDefault("q", ""))).toLowerCase(Locale.ROOT);
				return page(c.videos.stream().filter(v -> v.title.toLowerCase(Locale.ROOT).contains(needle))
						.collect(Collectors.toList()), p.get("tail_id"));
			}
			case "related": {
				Video self = video(p.get("vid"));
				return "{\"data\":[" + (self == null ? "" : c.videos.stream().filter(v -> v.cat.equals(self.cat) && v != self)
						.limit(RELATED_MAX).map(this::videoJson).collect(Collectors.joining(","))) + "]}";
			}
			case "get":
				return extract(p.get("enurl"));
			default:
				return obj("error", "unknown method: " + m);
		}
	}

	private String page(List<Video> list, String tail) {
		int start;
		try {
			start = Math.max(0, Integer.parseInt(tail));
		} catch (NumberFormatException e) {
			start = 0;
			tail = "0";
		}
		int from = Math.min(start, list.size()), to = Math.min(list.size(), from + PAGE_SIZE);
		return "{\"data\":[" + list.subList(from, to).stream().map(this::videoJson).collect(Collectors.joining(","))
				+ "],\"tail_id\":" + q(from == to ? tail : String.valueOf(to)) + "}";
	}

	/** m=get: the page URL arrives percent-encoded, then Base64-encoded (standard alphabet). */
	private String extract(String enurl) {
		String url;
		try {
			url = decode(new String(Base64.getDecoder().decode(enurl), StandardCharsets.UTF_8));
		} catch (IllegalArgumentException | NullPointerException e) {
			return obj("error", "unsupported page");
		}
		String prefix = baseUrl() + "/watch?v=";
		Video v = url.startsWith(prefix) ? video(url.substring(prefix.length()).split("[&#]")[0]) : null;
		if (v == null || !v.d.equals("1")) return obj("error", "unsupported page"); // d "0": not extractable
		List<String> formats = new ArrayList<>();
		for (int f = 0; f < FORMATS.length; f++)
			formats.add(obj("format", FORMATS[f], "ext", "mp4", "filesize", String.valueOf(v.sizes[f]),
					"url", baseUrl() + "/media/" + v.vid + "-" + FORMATS[f] + ".mp4"));
		return "{\"title\":" + q(v.title) + ",\"thumbnails\":[" + obj("url", thumbUrl(v)) + "],\"formats\":["
				+ String.join(",", formats) + "]}";
	}

	private String thumbUrl(Video v) { return baseUrl() + "/thumb/" + v.vid + ".png"; }

	private String videoJson(Video v) {
		return obj("vid", v.vid, "id", String.valueOf(v.n), "title", v.title, "thumb_url", thumbUrl(v),
				"media_url", baseUrl() + "/watch?v=" + v.vid, "like_count", v.like, "dislike_count", v.dislike,
				"view_count", v.views, "duration", v.duration, "d", v.d);
	}

	// ---------------------------------------------------------------- JSON, HTML and PNG

	private static String obj(String... kv) {
		StringBuilder b = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) b.append(i == 0 ? "" : ",").append(q(kv[i])).append(':').append(q(kv[i + 1]));
		return b.append('}').toString();
	}

	private static String q(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			switch (ch) {
				case '"' -> b.append("\\\"");
				case '\\' -> b.append("\\\\");
				case '\n' -> b.append("\\n");
				case '\r' -> b.append("\\r");
				case '\t' -> b.append("\\t");
				default -> b.append(ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
			}
		}
		return b.append('"').toString();
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A 32x32 solid-colour PNG. */
	private static byte[] png(int rgb) throws IOException {
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 32; y++)
			for (int x = 0; x < 32; x++) image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
