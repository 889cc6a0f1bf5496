/*
 * Stand-in for the app's back end and for its SMS gateway, on 127.0.0.1:
 * - /api (any path but the two below): the web service behind Util.API_PREFIX, answered by StandInApi;
 *   parameters come from the query string, a form body or a multipart body (text and file parts);
 * - /files/NAME: the pictures uploaded through the API, and a generated picture for a user without one;
 * - /sms: the gateway PhoneLoginActivity posts its JSON to; each text is kept per recipient.
 * Start it with start(port) in a test, or run main (port as the first argument, 8080 by default).
 */
package com.ralnovio.stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {

	/** One part of a multipart body that carried a file. */
	static class Part {
		String fileName, type;
		byte[] data;
	}

	private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");
	private static final Pattern AVATAR = Pattern.compile("avatar_(\\d+)\\.png");

	private final HttpServer http;
	private final StandInApi api = new StandInApi(this);
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, String> fileTypes = new HashMap<String, String>();
	private final Map<String, List<String>> smsByNumber = new HashMap<String, List<String>>();
	private int nextFile = 1;
	private int nextSms = 1;

	private StandInServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
	}

	/** Starts a server on the port, or on a free one when port is 0. */
	public static StandInServer start(int port) throws IOException {
		StandInServer server = new StandInServer(port);
		server.http.start();
		return server;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String apiPrefix() {
		return "http://127.0.0.1:" + getPort() + "/api?";
	}

	public String smsUrl() {
		return "http://127.0.0.1:" + getPort() + "/sms";
	}

	/** The texts sent to a number, as the app wrote the recipient (country code and number, digits only). */
	public synchronized List<String> smsTexts(String number) {
		List<String> texts = smsByNumber.get(number);
		return texts == null ? new ArrayList<String>() : new ArrayList<String>(texts);
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in server: " + server.apiPrefix() + " and " + server.smsUrl());
	}

	/** Keeps an uploaded file and gives the name it is served under. */
	String keep(Part part) {
		String ext = ".png";
		int dot = part.fileName.lastIndexOf('.');
		if (dot >= 0 && part.fileName.substring(dot).matches("\\.[A-Za-z0-9]{1,5}")) {
			ext = part.fileName.substring(dot).toLowerCase();
		}
		String type = part.type;
		if (type == null || type.startsWith("application/octet-stream")) {
			// a part without its own type (the app's ByteArrayBody): named by the file's extension
			type = ext.equals(".png") ? "image/png" : ext.equals(".gif") ? "image/gif"
					: ext.matches("\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
		}
		String name = "upload" + (nextFile++) + ext;
		files.put(name, part.data);
		fileTypes.put(name, type);
		return name;
	}

	String fileUrl(String name) {
		return "http://127.0.0.1:" + getPort() + "/files/" + name;
	}

	private synchronized void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] body = readAll(exchange.getRequestBody());
			if (path.startsWith("/files/")) {
				serveFile(exchange, path.substring(7));
				return;
			}
			JSONObject answer;
			if (path.equals("/sms")) {
				answer = sms(new JSONObject(new String(body, "UTF-8")));
			} else {
				Map<String, String> params = new HashMap<String, String>();
				Map<String, Part> parts = new HashMap<String, Part>();
				parseForm(exchange.getRequestURI().getRawQuery(), params);
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				if (type != null && type.toLowerCase().startsWith("multipart/")) {
					parseMultipart(body, type, params, parts);
				} else if (body.length > 0) {
					parseForm(new String(body, "UTF-8"), params);
				}
				answer = api.answer(params, parts);
			}
			send(exchange, 200, "application/json; charset=UTF-8", ascii(answer.toString()).getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	private void serveFile(HttpExchange exchange, String name) throws IOException {
		Matcher avatar = AVATAR.matcher(name);
		if (files.containsKey(name)) {
			send(exchange, 200, fileTypes.get(name), files.get(name));
		} else if (avatar.matches() && api.hasUser(avatar.group(1))) {
			send(exchange, 200, "image/png", avatar(avatar.group(1)));
		} else {
			send(exchange, 404, "text/plain", ("no file " + name).getBytes("UTF-8"));
		}
	}

	/** A picture for a user who has uploaded none: a silhouette on a colour taken from the id. */
	private static byte[] avatar(String id) throws IOException {
		BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor(Integer.parseInt(id) * 0.17f, 0.45f, 0.8f));
		g.fillRect(0, 0, 96, 96);
		g.setColor(Color.WHITE);
		g.fillOval(30, 14, 36, 36);
		g.fillOval(14, 56, 68, 60);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/**
	 * The gateway: {"messages":[{"recipients":[{"gsm":"..."}],"text":"..."}]} in, one result per
	 * recipient out. Status "0" (sent) for a recipient made of digits, "1" (rejected) otherwise.
	 */
	private JSONObject sms(JSONObject request) throws JSONException {
		JSONArray results = new JSONArray();
		JSONArray messages = request.getJSONArray("messages");
		for (int i = 0; i < messages.length(); i++) {
			JSONObject message = messages.getJSONObject(i);
			String text = message.optString("text");
			JSONArray recipients = message.getJSONArray("recipients");
			for (int j = 0; j < recipients.length(); j++) {
				String number = recipients.getJSONObject(j).optString("gsm");
				boolean sent = number.matches("[0-9]+");
				JSONObject result = new JSONObject();
				result.put("status", sent ? "0" : "1");
				result.put("messageid", String.valueOf(nextSms++));
				result.put("destination", number);
				results.put(result);
				if (sent) {
					if (!smsByNumber.containsKey(number)) {
						smsByNumber.put(number, new ArrayList<String>());
					}
					smsByNumber.get(number).add(text);
					System.out.println("SMS to " + number + ": " + text);
				}
			}
		}
		JSONObject answer = new JSONObject();
		answer.put("results", results);
		return answer;
	}

	private static void parseForm(String form, Map<String, String> params) throws UnsupportedEncodingException {
		if (form == null) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(name), decode(value));
		}
	}

	private static String decode(String s) throws UnsupportedEncodingException {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException e) {
			// a stray '%' the app did not encode: keep the text as it came
			return s;
		}
	}

	/** Splits a multipart body: parts without a file name are parameters, the others files. */
	private static void parseMultipart(byte[] body, String contentType, Map<String, String> params,
			Map<String, Part> parts) throws UnsupportedEncodingException {
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
		if (boundary.indexOf(';') >= 0) {
			boundary = boundary.substring(0, boundary.indexOf(';'));
		}
		byte[] delimiter = ("--" + boundary.replace("\"", "").trim()).getBytes("ISO-8859-1");
		byte[] blank = "\r\n\r\n".getBytes("ISO-8859-1");
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			int headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, "UTF-8");
			byte[] data = new byte[Math.max(0, next - 2 - (headEnd + 4))];
			System.arraycopy(body, headEnd + 4, data, 0, data.length);
			Matcher name = PART_NAME.matcher(head);
			Matcher file = PART_FILE.matcher(head);
			if (name.find()) {
				if (file.find()) {
					Part part = new Part();
					part.fileName = file.group(1);
					part.type = headerValue(head, "content-type");
					part.data = data;
					parts.put(name.group(1), part);
				} else {
					params.put(name.group(1), new String(data, "UTF-8"));
				}
			}
			at = next;
		}
	}

	private static String headerValue(String head, String header) {
		for (String line : head.split("\r\n")) {
			if (line.toLowerCase().startsWith(header + ":")) {
				return line.substring(header.length() + 1).trim();
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Escapes every non-ASCII character, so the answer reads the same whatever charset the app decodes with. */
	private static String ascii(String json) {
		StringBuilder out = new StringBuilder(json.length());
		for (int i = 0; i < json.length(); i++) {
			char c = json.charAt(i);
			if (c < 0x80) {
				out.append(c);
			} else {
				out.append(String.format("\\u%04x", (int) c));
			}
		}
		return out.toString();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
}
