// Stand-in for the app's backend (HTTP services EDHTTPInterface2.0 and HTTPAPPVersion1.5, MINA push server), which can't be had.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resets State, then serves both HTTP ports through one handler, plus PushServer. Paths under
 * /files/ are read from State.files; any other path picks a SERVICES entry. Query fields are
 * parsed first, then the body fields, so a body field replaces a query field of the same name;
 * multipart file parts go through State.saveFile. A null reply gives 404, an exception 500, and a
 * reply starting with { or [ is sent as JSON.
 */
public class StubServer {
	public static final int PORT = 28373, VERSION_PORT = 18188, PUSH_PORT = 3405;
	static final String API = "/EDHTTPInterface2.0/";

	/** A service: returns the reply body, or null for an unknown type (HTTP 404). */
	public interface Service {
		String handle(Req r) throws Exception;
	}

	/** A request: form or multipart fields (UTF-8), and uploaded files by part name. */
	public static class Req {
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, File> files = new LinkedHashMap<>();

		Req(String path) {
			this.path = path;
		}

		public String p(String name) {
			return params.get(name);
		}

		public int i(String name, int dflt) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (Exception e) {
				return dflt;
			}
		}

		public String type() {
			return params.getOrDefault("type", "");
		}
	}

	/** The services by path; a test may put another in place of one. */
	public static final Map<String, Service> SERVICES = new HashMap<>();
	static {
		SERVICES.put("/HTTPAPPVersion1.5/VersionService", VersionService::handle);
		SERVICES.put(API + "UserService", UserService::handle);
		SERVICES.put(API + "LoginService", LoginService::handle);
		SERVICES.put(API + "ConsultService", ConsultService::handle);
		SERVICES.put(API + "MessageCenterService", MessageCenterService::handle);
		SERVICES.put(API + "UserPayService", UserPayService::handle);
		SERVICES.put(API + "BloodTestService", BloodTestService::handle);
		SERVICES.put(API + "BloodPressService", BloodPressService::handle);
		SERVICES.put(API + "DrugService", DrugService::handle);
		SERVICES.put(API + "MedicalService", MedicalService::handle);
		SERVICES.put(API + "UploadService", UploadService::handle);
	}

	private static HttpServer http, versionHttp;
	private static ExecutorService pool;
	private static PushServer push;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub server up: http " + PORT + ", " + VERSION_PORT + ", push " + PUSH_PORT);
	}

	/** Resets the state from data.json and starts the HTTP and push servers on 127.0.0.1. */
	public static synchronized void start() throws IOException {
		State.reset();
		pool = Executors.newCachedThreadPool();
		http = listen(PORT);
		versionHttp = listen(VERSION_PORT);
		push = new PushServer();
		push.start(PUSH_PORT);
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			versionHttp.stop(0);
			push.stop();
			pool.shutdownNow();
			http = null;
		}
	}

	private static HttpServer listen(int port) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.createContext("/", StubServer::exchange);
		s.setExecutor(pool);
		s.start();
		return s;
	}

	private static void exchange(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), type = "";
		int code = 404;
		byte[] out = new byte[0];
		String ctype = "text/plain; charset=UTF-8";
		try {
			if (path.startsWith("/files/")) {
				File f = new File(State.files, path.substring(7));
				if (f.isFile() && f.getParentFile().equals(State.files)) {
					out = Files.readAllBytes(f.toPath());
					ctype = new String(out, 0, Math.min(6, out.length)).equals("<html>") ? "text/html; charset=UTF-8" : "application/octet-stream";
					code = 200;
				}
			} else if (SERVICES.containsKey(path)) {
				Req r = parse(ex);
				type = r.type().isEmpty() ? "" : "type=" + r.type();
				String reply = SERVICES.get(path).handle(r);
				if (reply != null) {
					out = reply.getBytes(StandardCharsets.UTF_8);
					if (reply.startsWith("{") || reply.startsWith("[")) {
						ctype = "application/json; charset=UTF-8";
					}
					code = 200;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
		}
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + type + " -> " + code);
		ex.getResponseHeaders().set("Content-Type", ctype);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
	private static final Pattern NAME = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	static Req parse(HttpExchange ex) throws IOException {
		Req r = new Req(ex.getRequestURI().getPath());
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		form(r, ex.getRequestURI().getRawQuery());
		Matcher b = BOUNDARY.matcher(ct == null ? "" : ct);
		if (ct != null && ct.startsWith("multipart/form-data") && b.find()) {
			multipart(r, body, ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1));
		} else {
			form(r, new String(body, StandardCharsets.ISO_8859_1));
		}
		return r;
	}

	private static void form(Req r, String s) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int e = kv.indexOf('=');
			String k = e < 0 ? kv : kv.substring(0, e), v = e < 0 ? "" : kv.substring(e + 1);
			r.params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** Parts between "--boundary" lines: headers, blank line, content; file parts are stored. */
	private static void multipart(Req r, byte[] body, byte[] delim) throws IOException {
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
				break;
			}
			start += 2;
			int next = indexOf(body, delim, start), hdrEnd = indexOf(body, crlf2, start);
			if (next < 0 || hdrEnd < 0 || hdrEnd > next) {
				break;
			}
			String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, hdrEnd + 4, next - 2);
			Matcher n = NAME.matcher(headers), f = FILENAME.matcher(headers);
			if (n.find()) {
				if (f.find()) {
					r.files.put(n.group(1), State.saveFile(f.group(1), content));
				} else {
					r.params.put(n.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
