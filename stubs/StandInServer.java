/*
 * Stand-in for the app's server (the real one is not to be had): a small JDK-only HTTP server that
 * answers the app's form-encoded POSTs (login, welcome image, agents list, detail, follows, status,
 * complaints) from the agents in stubs/agents.tsv, and serves the pictures it names as plain PNGs
 * it draws itself; a reply is gzip-compressed when the request accepts gzip.
 * Start: java stubs/StandInServer.java [port]   (default 8080)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;
import javax.imageio.ImageIO;

public class StandInServer {

	/** The signing key the app's requests are checked against: _keystr = MD5(KEY + _time). */
	public static final String KEY = "hl95peiban";
	static final int PAGE_SIZE = 4;
	static final String[] FIELDS = { "id", "nickName", "signature", "age", "sex", "height", "weight",
			"birthday", "rate", "constellation", "status", "areaName", "sipPhone", "callCount", "photos",
			"colour" };

	private final String key;
	private final HttpServer server;
	private final Map<String, Map<String, String>> agents = new LinkedHashMap<>();
	private final Map<String, Set<String>> follows = new HashMap<>();
	private final Set<String> devices = Collections.synchronizedSet(new LinkedHashSet<>());
	private final List<String> complaints = Collections.synchronizedList(new ArrayList<>());

	/** key: what _keystr is checked against (KEY, unless a test wants the app refused). */
	public StandInServer(int port, String dataFile, String key) throws IOException {
		this.key = key;
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] values = line.split("\t");
			Map<String, String> agent = new HashMap<>();
			for (int i = 0; i < FIELDS.length; i++) agent.put(FIELDS[i], values[i]);
			agents.put(values[0], agent);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, "stubs/agents.tsv", KEY);
		s.start();
		System.out.println("stand-in server on http://127.0.0.1:" + s.port() + "/");
	}

	public void start() { server.start(); }

	public void stop() { server.stop(0); }

	public int port() { return server.getAddress().getPort(); }

	/** Registered device ids, in order of first login. */
	public Set<String> devices() { return devices; }

	/** Stored complaints, each "agent id: text". */
	public List<String> complaints() { return complaints; }

	private void handle(HttpExchange ex) throws IOException {
		try {
			String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
			String path = ex.getRequestURI().getPath();
			if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/img/")) {
				byte[] png = picture(path.substring(5));
				send(ex, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
				return;
			}
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
			send(ex, 200, "application/json; charset=utf-8", answer(form, base).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
		if (accept != null && accept.contains("gzip") && body.length > 0) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream out = new GZIPOutputStream(zipped)) { out.write(body); }
			body = zipped.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) { out.write(body); }
	}

	String answer(Map<String, String> f, String base) {
		String time = f.getOrDefault("_time", "");
		if (!md5(key + time).equals(f.get("_keystr"))) return refuse("1", "签名错误");
		String qtype = f.getOrDefault("qtype", "");
		String account = f.get("_uaccount");
		boolean signed = account != null && md5(md5(account) + time).equals(f.get("_upwd"));
		switch (qtype) {
		case "10003":
			devices.add(f.getOrDefault("_uuid", ""));
			return "{\"result\":\"0\"}";
		case "10001":
			return "{\"result\":\"0\",\"Items\":[{\"_imageURL\":" + q(base + "img/welcome") + ",\"_linkURL\":" + q(base + "help") + "}]}";
		case "20001":
			return "{\"result\":\"0\",\"items\":" + page(new ArrayList<>(agents.keySet()), f, base, false) + "}";
		case "20009":
			if (!signed) return refuse("4", "账号或密码错误");
			return "{\"result\":\"0\",\"items\":" + page(new ArrayList<>(followsOf(account)), f, base, true) + "}";
		}
		String id = f.containsKey("_cusId") ? f.get("_cusId") : f.get("_cId");
		Map<String, String> a = agents.get(id);
		if (a == null) return refuse("2", "陪伴不存在");
		if (qtype.equals("20014")) return "{\"result\":\"0\",\"item\":{\"_cusId\":" + q(id) + ",\"_status\":" + q(a.get("status")) + "}}";
		if (!signed) return refuse("4", "账号或密码错误");
		switch (qtype) {
		case "20002":
			StringBuilder album = new StringBuilder();
			int photos = Integer.parseInt(a.get("photos"));
			for (int i = 1; i <= photos; i++) album.append(i > 1 ? "," : "").append("{\"_imgSmallURL\":").append(q(base + "img/" + id + "/photo" + i)).append('}');
			return "{\"result\":\"0\",\"info\":{" + fields(a, base) + ",\"_age\":" + q(a.get("age")) + ",\"_sex\":" + q(a.get("sex"))
					+ ",\"_height\":" + q(a.get("height")) + ",\"_weight\":" + q(a.get("weight")) + ",\"_birthday\":" + q(a.get("birthday"))
					+ ",\"_constellation\":" + q(a.get("constellation")) + ",\"_ucallCount\":" + q(a.get("callCount"))
					+ ",\"_sipPhone\":" + q(a.get("sipPhone")) + ",\"album\":{\"totalCount\":" + photos + ",\"items\":[" + album + "]}}}";
		case "20008":
			return followsOf(account).add(id) ? "{\"result\":\"0\"}" : refuse("3", "已经关注");
		case "20010":
			return followsOf(account).remove(id) ? "{\"result\":\"0\"}" : refuse("3", "没有关注");
		case "20007":
			complaints.add(id + ": " + f.getOrDefault("_ucontent", ""));
			return "{\"result\":\"0\"}";
		default:
			return refuse("5", "未知请求 " + qtype);
		}
	}

	private synchronized Set<String> followsOf(String account) {
		return follows.computeIfAbsent(account, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
	}

	/** One page (_currentPage, from 1) of the given agents; the followed list names ids _cusId. */
	private String page(List<String> ids, Map<String, String> f, String base, boolean followed) {
		int from = (Integer.parseInt(f.getOrDefault("_currentPage", "1")) - 1) * PAGE_SIZE;
		StringBuilder sb = new StringBuilder("[");
		for (int i = Math.max(from, 0); i < Math.min(from + PAGE_SIZE, ids.size()); i++) {
			String id = ids.get(i);
			sb.append(sb.length() > 1 ? "," : "").append('{').append(followed ? "\"_cusId\":" : "\"_id\":").append(q(id))
					.append(',').append(fields(agents.get(id), base)).append('}');
		}
		return sb.append(']').toString();
	}

	private String fields(Map<String, String> a, String base) {
		String id = a.get("id");
		int fans = 0;
		synchronized (this) {
			for (Set<String> s : follows.values()) if (s.contains(id)) fans++;
		}
		return "\"_nickName\":" + q(a.get("nickName")) + ",\"_signature\":" + q(a.get("signature"))
				+ ",\"_iconURL\":" + q(base + "img/" + id + "/icon") + ",\"_iconBigURL\":" + q(base + "img/" + id + "/big")
				+ ",\"_status\":" + q(a.get("status")) + ",\"_areaName\":" + q(a.get("areaName"))
				+ ",\"_rate\":" + q(a.get("rate")) + ",\"_attention\":" + q(String.valueOf(fans));
	}

	/** "welcome", "<id>/icon", "<id>/big" or "<id>/photo<n>": a PNG in one plain colour, else null. */
	byte[] picture(String name) throws IOException {
		String[] parts = name.split("/");
		Color colour;
		if (parts.length == 1 && parts[0].equals("welcome")) {
			colour = Color.decode("#D32F2F");
		} else if (parts.length == 2 && agents.containsKey(parts[0]) && parts[1].matches("icon|big|photo[1-9]")) {
			colour = Color.decode(agents.get(parts[0]).get("colour"));
			if (parts[1].startsWith("photo")) {
				float[] hsb = Color.RGBtoHSB(colour.getRed(), colour.getGreen(), colour.getBlue(), null);
				colour = Color.getHSBColor(hsb[0] + Integer.parseInt(parts[1].substring(5)) * 0.15f, hsb[1], hsb[2]);
			}
		} else {
			return null;
		}
		int size = parts.length == 2 && parts[1].equals("icon") ? 48 : 96;
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < size; x++) for (int y = 0; y < size; y++) image.setRGB(x, y, colour.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static String refuse(String result, String desc) {
		return "{\"result\":" + q(result) + ",\"desc\":" + q(desc) + "}";
	}

	private static String q(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
