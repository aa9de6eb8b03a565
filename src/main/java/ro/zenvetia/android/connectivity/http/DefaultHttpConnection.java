/*
 * Performs GET and form POST requests with HttpURLConnection and keeps cookies in one
 * CookieManager, which the static block installs as the process-wide default CookieHandler.
 * Because of that, every HttpURLConnection in the process stores and sends cookies through it, and
 * the static cookie helpers read and seed the same store by URL. getData reads the body in chunks
 * as text or bytes, or hands back a stream. postData writes a URL-encoded body and then reads a
 * UTF-8 reply. abort() only sets a volatile flag, which is checked once before the request goes
 * out and again after each chunk is read, so a read that is already blocked is not interrupted.
 */
package ro.zenvetia.android.connectivity.http;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.CharArrayBuffer;

//TODO: Multipart post
class DefaultHttpConnection implements IHttpConnection {

	static CookieStore cookieStore;
	private static final int DEFAULT_CHAR_BUFFER_SIZE = 2048;
	private static final int DEFAULT_BYTE_BUFFER_SIZE = 4096;

	static {
		CookieManager cookieManager = new CookieManager();
		CookieHandler.setDefault(cookieManager);
		// The store is taken from the same manager that was installed as default, so the helpers
		// see exactly the cookies the connections send and receive.
		cookieStore = cookieManager.getCookieStore();
	}

	private String url;
	private  ProgressListener progressListener;
	private HttpURLConnection connection;
	/**
	 * Volatile so a write from abort() on another thread is seen by the read loops without
	 * locking.
	 */
	private volatile boolean aborded = false;

	public DefaultHttpConnection(String url, HttpRequestMethod method, ProgressListener progressListener) {
		this.url = url;
		this.progressListener = progressListener;
	}

	/**
	 * Returns the first cookie that the store lists for this URI with a matching name, or null if
	 * there is none. URI.create throws IllegalArgumentException on a malformed URL.
	 */
	public static String getCookieValue(String url, String name) {
		URI uri = URI.create(url);
		List<HttpCookie> cookies = cookieStore.get(uri);
		for (HttpCookie cookie : cookies) {
			if (name.equals(cookie.getName())) {
				return cookie.getValue();
			}
		}

		return null;
	}

	/**
	 * Only keys already present in output are filled in, so the caller pre-fills the names it
	 * wants. For example, {sid=null, lang=null} with only sid=abc stored becomes {sid=abc,
	 * lang=null}.
	 */
	public static void getCookieValues(String url, Map<String, String> output) {
		URI uri = URI.create(url);
		List<HttpCookie> cookies = cookieStore.get(uri);
		for (HttpCookie cookie : cookies) {
			if (output.containsKey(cookie.getName())) {
				output.put(cookie.getName(), cookie.getValue());
			}
		}

	}

	public static void addCookie(String url, String cookieName, String cookieValue) {
		URI uri = URI.create(url);
		HttpCookie cookie = new HttpCookie(cookieName, cookieValue);
		// Binding the cookie to the URL's host with path "/" makes it apply to every path on that
		// host; version 0 gives a Netscape-style cookie.
		cookie.setDomain(uri.getHost());
		cookie.setPath("/");
		cookie.setVersion(0);
		cookieStore.add(uri, cookie);
	}

	public static void addCookies(String url, Map<String, String> coookies) {
		URI uri = URI.create(url);
		String host = uri.getHost();
		for (String cookieName : coookies.keySet()) {
			// Each entry becomes its own cookie, with the same host, path and version rules as
			// addCookie.
			HttpCookie cookie = new HttpCookie(cookieName, coookies.get(cookieName));
			cookie.setDomain(host);
			cookie.setPath("/");
			cookie.setVersion(0);
			cookieStore.add(uri, cookie);
		}
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public HttpResponse<String> getDataAsString() {
		HttpResponse<String> response = new HttpResponse<String>(HttpResponse.DataType.STRING);
		getData(response, getUrl());
		return response;
	}

	@Override
	public HttpResponse<byte[]> getDataAsByteArray() {
		HttpResponse<byte[]> response = new HttpResponse<byte[]>(HttpResponse.DataType.BYTE_ARRAY);
		getData(response, getUrl());
		return response;
	}

	@Override
	public HttpResponse<InputStream> getDataAsInputStream() {
		HttpResponse<InputStream> response = new HttpResponse<InputStream>(HttpResponse.DataType.STREAM);
		getData(response, getUrl());
		return response;
	}

	@Override
	public HttpResponse<String> postData(List<NameValuePair> postParams) {
		return postData(getUrl(), postParams);
	}

	@Override
	public HttpResponse<String> multipartPostData(List<NameValuePair> postParams, File postFile, String postFileParamName) {
		return null;
	}

	@Override
	public void abort() {
		// Sets the flag only; the connection is closed later by the finally block of the running
		// request.
		aborded = true;
	}

	private void getData(HttpResponse<?> response, String url) {
		if (response == null) {
			// Thrown rather than recorded, because there is no response object to record the error
			// in.
			throw new RuntimeException("response must not be null");
		}

		try {
			URL connUrl = new URL(url);
			// openConnection does not contact the server yet, so an abort seen by the check below
			// stops the request before anything is sent. The connection is kept in a field so the
			// finally block can disconnect it.
			connection = (HttpURLConnection) connUrl.openConnection();
			synchronized (this) {
				if (aborded) {
					// request canceled
					response.errorCode = 2;
					return;
				}
			}

			// getResponseCode sends the request. getInputStream throws for error statuses such as
			// 404, which ends in the catch with errorCode 1 while statusCode still holds the
			// server's code.
			response.statusCode = connection.getResponseCode();
			InputStream in = connection.getInputStream();

			switch (response.dataType) {
			case STRING:
				@SuppressWarnings("unchecked")
				HttpResponse<String> stringResponse = (HttpResponse<String>) response;
				Reader reader = new InputStreamReader(in, "UTF-8");
				// Starts at 10 KB and grows as needed. Text is read 2048 chars at a time, so a
				// 5000-char body takes reads of 2048, 2048 and 904 before -1.
				CharArrayBuffer buffer = new CharArrayBuffer(1024 * 10);
				char[] tmpCharArray = new char[DEFAULT_CHAR_BUFFER_SIZE];
				while (true) {
					int n = reader.read(tmpCharArray);
					if (-1 == n) {
						stringResponse.data = buffer.toString();
						break;
					}
					buffer.append(tmpCharArray, 0, n);

					// Checked after each chunk. On abort the loop stops with errorCode 2 and data
					// is never assigned, so the partial text is dropped.
					if (aborded) {
						response.errorCode = 2;
						break;
					}
				}
				break;

			case BYTE_ARRAY:
				try {
					@SuppressWarnings("unchecked")
					HttpResponse<byte[]> byteArrayResponse = (HttpResponse<byte[]>) response;
					ByteArrayBuffer byteBuffer = new ByteArrayBuffer(1024 * 10);
					byte[] tmpByteArray = new byte[DEFAULT_BYTE_BUFFER_SIZE];
					while (true) {
						int n = in.read(tmpByteArray);
						if (-1 == n) {
							byteArrayResponse.data = byteBuffer.toByteArray();
							break;
						}
						byteBuffer.append(tmpByteArray, 0, n);

						if (aborded) {
							response.errorCode = 2;
							break;
						}
					}
				}
				catch (OutOfMemoryError e) {
					// out of memory
					response.errorCode = 4;
					// Keeps the error so the caller can tell a body too large for memory from a
					// connection failure.
					response.throwable = e;
					break;
				}
				break;
			case STREAM: 
				@SuppressWarnings("unchecked")
				HttpResponse<InputStream> inputStreamResponce = (HttpResponse<InputStream>) response;
				// Because data is now non-null, the finally block leaves this connection open for
				// the caller to read.
				inputStreamResponce.data = new BufferedInputStream(in);
				break;
			}

			
		}
		catch (Exception e) {
			// cannot connect
			response.errorCode = 1;
			response.throwable = e;
			Log.w(DefaultHttpConnection.class.getSimpleName(), e.getMessage(), e);
		}
		finally {
			// Runs on every path, including the early return after an abort. A stream handed to the
			// caller stays open: the caller reads and closes it.
			if (connection != null && !(response.dataType == HttpResponse.DataType.STREAM && response.data != null)) {
				connection.disconnect();
			}
		}
	}

	private HttpResponse<String> postData(String url, List<NameValuePair> postParams) {
		HttpResponse<String> response = new HttpResponse<String>(HttpResponse.DataType.STRING);
		try {
			String postData = URLEncodedUtils.format(postParams, "ISO-8859-1");
			URL connUrl = new URL(url);
			connection = (HttpURLConnection) connUrl.openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=ISO-8859-1");
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			// The abort flag is checked only after this body has been written, so a request
			// aborted earlier still sends its form data.
			OutputStream outputStream = connection.getOutputStream();
			outputStream.write(postData.getBytes());
			outputStream.flush();
			outputStream.close();
			synchronized (this) {
				if (aborded) {
					// request canceled
					response.errorCode = 2;
					return response;
				}
			}

			response.statusCode = connection.getResponseCode();
			InputStream in = connection.getInputStream();

			// The reply is decoded as UTF-8 whatever charset the server declares.
			Reader reader = new InputStreamReader(in, "UTF-8");
			CharArrayBuffer buffer = new CharArrayBuffer(1024 * 10);
			char[] tmpCharArray = new char[DEFAULT_CHAR_BUFFER_SIZE];
			while (true) {
				int n = reader.read(tmpCharArray);
				if (-1 == n) {
					response.data = buffer.toString();
					break;
				}
				buffer.append(tmpCharArray, 0, n);

				if (aborded) {
					response.errorCode = 2;
					break;
				}
			}
		}
		catch (Exception e) {
			// cannot connect
			response.errorCode = 1;
			Log.w(DefaultHttpConnection.class.getSimpleName(), e.getMessage(), e);
		}
		finally {
			if (connection != null) {
				// Always disconnects here, because the reply has been fully read into a String.
				connection.disconnect();
			}
		}
		return response;
	}

}
