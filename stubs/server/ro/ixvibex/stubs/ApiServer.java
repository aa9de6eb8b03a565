/*
 * Replacement for the app's API server (its hosts can't be had): a small HTTP proxy on 127.0.0.1 that the JVM's
 * proxy settings send every host to. Plain requests arrive with absolute URIs; https ones (login, push registration)
 * arrive as CONNECT, and the tunnel is answered over TLS with the self-signed certificate of stub-server.p12, whose
 * names are the app's https hosts. Images (paths ending in .png) get a solid-colour PNG (Png); every other request
 * gets the JSON that Actions computes from data.json, with status 200.
 *
 * stub-server.p12 (password changeit) was made once with
 *   keytool -genkeypair -alias stub -keyalg EC -groupname secp256r1 -startdate 2020/01/01 -validity 36500
 *     -dname CN=api.example -ext SAN=dns:api.example,dns:android-v4.movieportal.example
 *     -storetype PKCS12 -keystore stub-server.p12 -storepass changeit
 * and its certificate, for curl --cacert, comes out with
 *   keytool -exportcert -rfc -alias stub -keystore stub-server.p12 -storepass changeit
 */
package ro.ixvibex.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public class ApiServer {

	/** Holds the port once the server runs: Robolectric sandboxes load this class once each. */
	private static final String PORT_PROPERTY = "ro.ixvibex.stubs.ApiServer.port";
	private static final char[] PASSWORD = "changeit".toCharArray();
	/** Set by main, which prints each request. */
	private static boolean verbose;
	/** The running server's actions, read by pushRegistration. */
	private static Actions running;

	private final ServerSocket serverSocket;
	private final SSLContext tlsContext;
	private final Actions actions;

	private ApiServer(SSLContext tlsContext, Actions actions) throws IOException {
		this.serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		this.tlsContext = tlsContext;
		this.actions = actions;
	}

	/**
	 * Starts the server once per JVM, points the http and https proxies of the JVM at it and makes
	 * HttpsURLConnection trust its certificate. Returns its port.
	 */
	public static synchronized int start() {
		String runningPort = System.getProperty(PORT_PROPERTY);
		if (runningPort != null) {
			return Integer.parseInt(runningPort);
		}
		try {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = ApiServer.class.getResourceAsStream("/stub-server.p12")) {
				keyStore.load(in, PASSWORD);
			}
			// SunJSSE by name: Robolectric may put Conscrypt first among the providers.
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			keyManagers.init(keyStore, PASSWORD);
			SSLContext serverContext = SSLContext.getInstance("TLS", "SunJSSE");
			serverContext.init(keyManagers.getKeyManagers(), null, null);
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
			trustManagers.init(keyStore);
			SSLContext clientContext = SSLContext.getInstance("TLS", "SunJSSE");
			clientContext.init(null, trustManagers.getTrustManagers(), null);
			// SunJSSE sets up its key exchange groups once per JVM, on first use, with the EC parameters of the
			// first provider; Conscrypt's refuse some curves and break SunJSSE for good. So they are set up here
			// with the first provider (Conscrypt under Robolectric) out of the way for a moment.
			Provider first = Security.getProviders()[0];
			boolean moved = !first.getName().equals("SUN");
			if (moved) {
				Security.removeProvider(first.getName());
			}
			try {
				serverContext.createSSLEngine();
			} finally {
				if (moved) {
					Security.insertProviderAt(first, 1);
				}
			}

			JSONObject data;
			try (InputStream in = ApiServer.class.getResourceAsStream("/data.json")) {
				data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			final ApiServer server = new ApiServer(serverContext, new Actions(data));
			String port = String.valueOf(server.serverSocket.getLocalPort());
			for (String scheme : new String[] { "http", "https" }) {
				System.setProperty(scheme + ".proxyHost", "127.0.0.1");
				System.setProperty(scheme + ".proxyPort", port);
			}
			System.clearProperty("http.nonProxyHosts");
			HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
			Thread acceptor = new Thread(server::accept, "ApiServer");
			acceptor.setDaemon(true);
			acceptor.start();
			System.setProperty(PORT_PROPERTY, port);
			running = server.actions;
			return server.serverSocket.getLocalPort();
		} catch (Exception e) {
			throw new IllegalStateException("The API replacement server did not start", e);
		}
	}

	/**
	 * For tests, since nothing in the app reads a push registration back: the parameters that the
	 * registration of this reg_id was sent with, or null. Only in the sandbox that started the server.
	 */
	public static Map<String, String> pushRegistration(String registrationId) {
		return running == null ? null : running.pushRegistration(registrationId);
	}

	/** Starts the server and waits, e.g. for curl -x http://127.0.0.1:PORT. */
	public static void main(String[] args) throws InterruptedException {
		verbose = true;
		System.out.println("API replacement server on 127.0.0.1:" + start());
		Thread.currentThread().join();
	}

	private void accept() {
		while (true) {
			try {
				final Socket socket = serverSocket.accept();
				Thread worker = new Thread(() -> serve(socket), "ApiServer-" + socket.getPort());
				worker.setDaemon(true);
				worker.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** One request a connection, answered with Connection: close. */
	private void serve(Socket socket) {
		try (Socket plain = socket) {
			Socket connection = plain;
			List<String> head = readHead(connection.getInputStream());
			String defaultHost = null;
			if (head.get(0).startsWith("CONNECT ")) {
				defaultHost = head.get(0).split(" ")[1].replaceFirst(":\\d+$", "");
				OutputStream out = plain.getOutputStream();
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				// a server-mode TLS socket layered on the tunnel
				connection = tlsContext.getSocketFactory().createSocket(plain, null, true);
				head = readHead(connection.getInputStream());
			}
			try (Socket answered = connection) {
				answer(new Request(head, defaultHost, answered.getInputStream()), answered.getOutputStream());
			}
		} catch (Exception e) {
			if (verbose) {
				e.printStackTrace();
			}
		}
	}

	private void answer(Request request, OutputStream out) throws Exception {
		if (verbose) {
			System.out.println(request.host + request.path + " " + request.params);
		}
		byte[] body;
		String type;
		if (request.path.endsWith(".png")) {
			body = Png.forPath(request.path);
			type = "image/png";
		} else {
			body = actions.answer(request).getBytes(StandardCharsets.UTF_8);
			type = "application/json; charset=utf-8";
		}
		StringBuilder head = new StringBuilder("HTTP/1.1 200 OK\r\nContent-Type: ").append(type)
			.append("\r\nContent-Length: ").append(body.length).append("\r\n");
		for (String cookie : request.setCookies) {
			head.append("Set-Cookie: ").append(cookie).append("\r\n");
		}
		head.append("Connection: close\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	/** The request line and the header lines, up to the empty line. */
	private static List<String> readHead(InputStream in) throws IOException {
		List<String> lines = new ArrayList<String>();
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		// byte by byte, so nothing past the head is consumed (a TLS handshake follows a CONNECT)
		while ((b = in.read()) != -1) {
			if (b != '\n') {
				line.write(b);
				continue;
			}
			// the target may hold raw UTF-8 (the suggestions query is sent unencoded)
			String text = line.toString(StandardCharsets.UTF_8.name()).replaceFirst("\r$", "");
			line.reset();
			if (text.isEmpty()) {
				return lines;
			}
			lines.add(text);
		}
		throw new IOException("Connection closed before the end of the request head");
	}

	/** A request as Actions sees it: host, path, parameters (query and form), cookies, and the cookies to set. */
	static class Request {
		final String host;
		final String path;
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, String> cookies = new HashMap<String, String>();
		final List<String> setCookies = new ArrayList<String>();

		Request(List<String> head, String defaultHost, InputStream in) throws IOException {
			String line = head.get(0);
			// the target lies between the first and the last space, and may hold spaces itself
			String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
			int contentLength = 0;
			for (String header : head.subList(1, head.size())) {
				int colon = header.indexOf(':');
				String name = header.substring(0, colon).trim().toLowerCase();
				String value = header.substring(colon + 1).trim();
				if (name.equals("host") && defaultHost == null) {
					defaultHost = value.replaceFirst(":\\d+$", "");
				} else if (name.equals("content-length")) {
					contentLength = Integer.parseInt(value);
				} else if (name.equals("cookie")) {
					// plain "a=1; b=2" or the RFC 2965 form "$Version="1"; a="1";$Path="/""
					for (String cookie : value.split("[;,]")) {
						String[] pair = cookie.trim().split("=", 2);
						if (pair.length == 2 && !pair[0].startsWith("$")) {
							cookies.put(pair[0], pair[1].replace("\"", ""));
						}
					}
				}
			}
			int schemeEnd = target.indexOf("://");
			if (schemeEnd > 0) {
				target = target.substring(schemeEnd + 3);
				int slash = target.indexOf('/');
				defaultHost = slash < 0 ? target : target.substring(0, slash);
				target = slash < 0 ? "/" : target.substring(slash);
			}
			host = defaultHost == null ? "" : defaultHost.replaceFirst(":\\d+$", "");
			int question = target.indexOf('?');
			path = question < 0 ? target : target.substring(0, question);
			if (question >= 0) {
				addParams(target.substring(question + 1), StandardCharsets.UTF_8);
			}
			if (contentLength > 0) {
				// the login form is encoded as ISO-8859-1
				addParams(new String(in.readNBytes(contentLength), StandardCharsets.ISO_8859_1), StandardCharsets.ISO_8859_1);
			}
		}

		/** A repeated name keeps its last value (movieLight sends movie_id twice). */
		private void addParams(String encoded, Charset charset) {
			for (String pair : encoded.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				String[] nameValue = pair.split("=", 2);
				params.put(decode(nameValue[0], charset), nameValue.length > 1 ? decode(nameValue[1], charset) : "");
			}
		}

		private static String decode(String text, Charset charset) {
			try {
				return URLDecoder.decode(text, charset);
			} catch (IllegalArgumentException e) {
				// raw text with a stray '%'
				return text;
			}
		}

		String param(String name) {
			return params.get(name);
		}
	}
}
