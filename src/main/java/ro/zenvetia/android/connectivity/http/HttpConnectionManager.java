package ro.zenvetia.android.connectivity.http;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Picks the connection implementation by platform version. Classes are loaded by name, so only the
 * selected one runs its static setup (HttpClient creation, or installing the default
 * CookieHandler).
 */
public class HttpConnectionManager {
	private static final String APACHE_HTTP_CONNECTION_CLASS_NAME = "ro.zenvetia.android.connectivity.http.ApacheHttpConnection";
	private static final String DEFAULT_HTTP_CONNECTION_CLASS_NAME = "ro.zenvetia.android.connectivity.http.DefaultHttpConnection";

	/**
	 * Below Gingerbread (API 9), the HttpClient implementation is used.
	 */
	private static final boolean useApacheConnection = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD;
	private static Class<? extends IHttpConnection> httpConnectionClass;
	private static Constructor<? extends IHttpConnection> constructor;

	private static Method getCookieValueMethod;
	private static Method getCookieValuesMethod;
	private static Method addCookiesMethod;
	private static Method addCookieMethod;
	static {
		try {
			if (useApacheConnection) {
				httpConnectionClass = (Class<? extends IHttpConnection>) Class.forName(APACHE_HTTP_CONNECTION_CLASS_NAME);
				// The cookie helpers exist only on DefaultHttpConnection. Below Gingerbread they
				// stay null, so the cookie methods of this class must not be called there.
				getCookieValueMethod = null;
				getCookieValuesMethod = null;
				addCookiesMethod = null;
				addCookieMethod = null;
			}
			else {
				httpConnectionClass = (Class<? extends IHttpConnection>) Class.forName(DEFAULT_HTTP_CONNECTION_CLASS_NAME);
				// Static methods are looked up once here and later invoked with a null receiver.
				getCookieValueMethod = httpConnectionClass.getMethod("getCookieValue", String.class, String.class);
				getCookieValuesMethod = httpConnectionClass.getMethod("getCookieValues", String.class, Map.class);
				addCookiesMethod = httpConnectionClass.getMethod("addCookies", String.class, Map.class);
				addCookieMethod = httpConnectionClass.getMethod("addCookie", String.class, String.class, String.class);
			}
			
			// Every implementation must have a public constructor taking (String,
			// HttpRequestMethod, ProgressListener). If any lookup above fails, the error is only
			// logged and constructor stays null.
			constructor = httpConnectionClass.getConstructor(String.class, IHttpConnection.HttpRequestMethod.class, IHttpConnection.ProgressListener.class);

		}
		catch (ClassNotFoundException e) {
			Log.e(HttpConnectionManager.class.getSimpleName(), e.getMessage(), e);
		}
		catch (SecurityException e) {
			Log.e(HttpConnectionManager.class.getSimpleName(), e.getMessage(), e);
		}
		catch (NoSuchMethodException e) {
			Log.e(HttpConnectionManager.class.getSimpleName(), e.getMessage(), e);
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create a new HttpConnection with the url and {@link IHttpConnection.HttpRequestMethod#GET} as request method .
	 * <b>If</b> the android's version is <b>at least</b> {@link Build.VERSION_CODES#GINGERBREAD}
	 * use {@link java.net.HttpURLConnection} implementation, <b>else</b> use {@link org.apache.http.client.HttpClient} implementation
	 * 
	 * @param url
	 *          the url where to load data from
	 * @return the new connection, or null if it could not be created
	 */
	public static IHttpConnection createHttpConnection(String url) {
		return createHttpConnection(url, IHttpConnection.HttpRequestMethod.GET, null);
	}

	/**
	 * Create a new HttpConnection with the <i>url</i> and <i>method</i> as request method <b>If</b> the android's version is <b>at least</b>
	 * {@link Build.VERSION_CODES#GINGERBREAD} use {@link java.net.HttpURLConnection} implementation, <b>else</b> use {@link org.apache.http.client.HttpClient} implementation
	 * 
	 * @param url
	 *          the url where to load data from
	 * @return the new connection, or null if it could not be created
	 */
	public static IHttpConnection createHttpConnection(String url, IHttpConnection.HttpRequestMethod method) {
		return createHttpConnection(url, method, null);
	}

	/**
	 * Create a new HttpConnection with the <i>url</i> ,<i>method</i> as request method and reporting progress to {@link IHttpConnection.ProgressListener} <b>If</b>
	 * the android's version is <b>at least</b> {@link Build.VERSION_CODES#GINGERBREAD} use {@link java.net.HttpURLConnection} implementation, <b>else</b>
	 * use {@link org.apache.http.client.HttpClient} implementation
	 * 
	 * @param url
	 *          the url where to load data from
	 * @return the new connection, or null if it could not be created
	 */
	public static IHttpConnection createHttpConnection(String url, IHttpConnection.HttpRequestMethod method, IHttpConnection.ProgressListener progressListener) {
		try {
			// An exception thrown by the implementation's constructor arrives wrapped in
			// InvocationTargetException. All failures are logged and null is returned.
			return constructor.newInstance(url, method, progressListener);
		}
		catch (IllegalArgumentException e) {
			Log.e(HttpConnectionManager.class.getSimpleName(), e.getMessage(), e);
		}
		catch (InstantiationException e) {
			Log.e(HttpConnectionManager.class.getSimpleName(), e.getMessage(), e);
		}
		catch (IllegalAccessException e) {
			Log.e(HttpConnectionManager.class.getSimpleName(), e.getMessage(), e);
		}
		catch (InvocationTargetException e) {
			Log.e(HttpConnectionManager.class.getSimpleName(), e.getMessage(), e);
		}

		return null;
	}

	public static String getCookieValue(String url, String name) {
		try {
			// Invoked with a null receiver because getCookieValue is static.
			return (String) getCookieValueMethod.invoke(null, url, name);
		}
		catch (IllegalArgumentException e) {
			Log.e(HttpConnectionManager.class.getSimpleName(), e.getMessage(), e);
		}
		catch (IllegalAccessException e) {
			Log.e(HttpConnectionManager.class.getSimpleName(), e.getMessage(), e);
		}
		catch (InvocationTargetException e) {
			Log.e(HttpConnectionManager.class.getSimpleName(), e.getMessage(), e);
		}
		return null;
	}

	public static void getCookieValues(String url, Map<String, String> output) {
		try {
			getCookieValuesMethod.invoke(null, url, output);
		}
		catch (IllegalArgumentException e) {
			Log.e(HttpConnectionManager.class.getSimpleName(), e.getMessage(), e);
		}
		catch (IllegalAccessException e) {
			Log.e(HttpConnectionManager.class.getSimpleName(), e.getMessage(), e);
		}
		catch (InvocationTargetException e) {
			Log.e(HttpConnectionManager.class.getSimpleName(), e.getMessage(), e);
		}
	}

	public static void addCookies(String url, Map<String, String> cookies) {
		try {
			addCookiesMethod.invoke(null, url, cookies);
		}
		catch (IllegalArgumentException e) {
			Log.e(HttpConnectionManager.class.getSimpleName(), e.getMessage(), e);
		}
		catch (IllegalAccessException e) {
			Log.e(HttpConnectionManager.class.getSimpleName(), e.getMessage(), e);
		}
		catch (InvocationTargetException e) {
			Log.e(HttpConnectionManager.class.getSimpleName(), e.getMessage(), e);
		}
	}

	public static void addCookie(String url, String cookieName, String cookieValue) {
		try {
			addCookieMethod.invoke(null, url, cookieName, cookieValue);
		}
		catch (IllegalArgumentException e) {
			Log.e(HttpConnectionManager.class.getSimpleName(), e.getMessage(), e);
		}
		catch (IllegalAccessException e) {
			Log.e(HttpConnectionManager.class.getSimpleName(), e.getMessage(), e);
		}
		catch (InvocationTargetException e) {
			Log.e(HttpConnectionManager.class.getSimpleName(), e.getMessage(), e);
		}
	}
}
