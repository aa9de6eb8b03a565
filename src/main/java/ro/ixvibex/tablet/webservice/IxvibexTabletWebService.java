/*
 * Central access point to the JSON web service: it restores and saves login cookies between runs,
 * starts GET and POST requests as tasks, and keeps an in-memory, time-limited cache of parsed GET
 * results keyed by URL. getInstance holds a single instance, replaced whenever a different
 * application context is passed. The constructor pushes stored cookies into HttpConnectionManager
 * before any request can be made. loadIxvibexData and postData first report the URL to
 * AnalyticsHandler, so AnalyticsHandler.initialize must have run before either is used. In those
 * two methods, an error object from the server becomes a task error instead of a result.
 */
package ro.ixvibex.tablet.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.zenvetia.android.connectivity.http.HttpConnectionManager;
import ro.zenvetia.android.connectivity.http.HttpGetStringTask;
import ro.zenvetia.android.connectivity.http.HttpPostTask;
import ro.zenvetia.android.connectivity.http.HttpRequestError;
import ro.zenvetia.android.connectivity.http.HttpRequestListener;
import ro.zenvetia.android.connectivity.http.HttpRequestProgressListener;
import ro.zenvetia.android.model.json.JSONParser;
import ro.zenvetia.utils.StringUtils;
import ro.ixvibex.mobile.utils.TimeUtils;
import ro.ixvibex.mobile.webservice.IxvibexWebService;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.model.json.City;
import ro.ixvibex.tablet.model.json.ErrorResponse;
import ro.ixvibex.tablet.model.json.SearchSuggestion;
import ro.ixvibex.tablet.model.json.SearchSuggestionsPage;

public class IxvibexTabletWebService {

	private static IxvibexTabletWebService instance;
	/**
	 * LruCache counts each entry as size 1 unless sizeOf is overridden, so this caps the cache at
	 * 50 URLs and drops the least recently used one first.
	 */
	private static final int CACHE_MAX_ITEMS = 50;
	
	private LruCache<String,CacheData> requestsCache;
	private Context context;
	
		
	public IxvibexTabletWebService(Context context) {
		this.context = context;
		requestsCache = new LruCache<String, CacheData>(CACHE_MAX_ITEMS);
		setLoginCookies();
	}
	
	public static IxvibexTabletWebService getInstance(Context context) {
		// Normalised to the application context, so the comparison below recreates the instance
		// only when the application context itself differs. Recreating it also restarts the cache
		// and restores the cookies again.
		context = context.getApplicationContext();
		if (instance == null || instance.context != context) {
			Log.d(IxvibexTabletWebService.class.getSimpleName(), "Created new IxvibexTabletWebService");
			instance = new IxvibexTabletWebService(context);
		}
		return instance;
	}
	
	public void clearCache() {
		requestsCache.evictAll();
	}

	//---------------------------------
	// Cookies
	//---------------------------------
	
	private void setLoginCookies() {
		String sessionIdCookieName = context.getString(R.string.sessionIdCookieName);
		String autologinCookieName = context.getString(R.string.autologinCookieName);
		String doAutologinCookieName = context.getString(R.string.doAutologinCookieName);
		
		String IXVIBEX_TABLET_API_HOST = "http://api.example";
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

		String sessionIdCookieValue = sp.getString(sessionIdCookieName, null);
		String autologinCookieValue = sp.getString(autologinCookieName, null);
		String doAutologinCookieValue = sp.getString(doAutologinCookieName, null);

		// Only non-empty values are restored, so the empty strings written by deleteLoginCookies
		// leave those cookies unset on the next start.
		if (!StringUtils.isEmptyOrNull(sessionIdCookieValue)) {
			Log.d(this.getClass().getSimpleName(), "sessionIdCookieValue restored");
			HttpConnectionManager.addCookie(IXVIBEX_TABLET_API_HOST, sessionIdCookieName, sessionIdCookieValue);
		}

		if (!StringUtils.isEmptyOrNull(autologinCookieValue)) {
			Log.d(this.getClass().getSimpleName(), "autologinCookieValue restored");
			HttpConnectionManager.addCookie(IXVIBEX_TABLET_API_HOST, autologinCookieName, autologinCookieValue);
		}

		if (!StringUtils.isEmptyOrNull(doAutologinCookieValue)) {
			Log.d(this.getClass().getSimpleName(), "doAutologinCookieValue restored");
			HttpConnectionManager.addCookie(IXVIBEX_TABLET_API_HOST, doAutologinCookieName, doAutologinCookieValue);
		}
	}

	public void saveLoginCookies() {
		String sessionIdCookieName = context.getString(R.string.sessionIdCookieName);
		String autologinCookieName = context.getString(R.string.autologinCookieName);
		String doAutologinCookieName = context.getString(R.string.doAutologinCookieName);
		
		String IXVIBEX_TABLET_API_HOST = "http://api.example";
		
		// The map is seeded with the three cookie names as keys for getCookieValues to fill from
		// the host's cookies. Any name still mapped to null is written as null, which
		// SharedPreferences treats as removing that key.
		HashMap<String, String> cookies = new HashMap<String, String>(3);
		cookies.put(sessionIdCookieName, null);
		cookies.put(autologinCookieName, null);
		cookies.put(doAutologinCookieName, null);

		HttpConnectionManager.getCookieValues(IXVIBEX_TABLET_API_HOST, cookies);
		// Logs only the cookie names, not their values.
		Log.d(this.getClass().getSimpleName(), "Cookies: " + cookies.keySet());

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

		sp.edit()
		.putString(sessionIdCookieName, cookies.get(sessionIdCookieName))
		.putString(autologinCookieName, cookies.get(autologinCookieName))
		.putString(doAutologinCookieName, cookies.get(doAutologinCookieName))
		.commit();
	}

	public void deleteLoginCookies() {
		String sessionIdCookieName = context.getString(R.string.sessionIdCookieName);
		String autologinCookieName = context.getString(R.string.autologinCookieName);
		String doAutologinCookieName = context.getString(R.string.doAutologinCookieName);
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

		// Clears only the stored copies; cookies already held by HttpConnectionManager for this
		// run are not touched here.
		sp.edit()
		.putString(sessionIdCookieName, "")
		.putString(autologinCookieName, "")
		.putString(doAutologinCookieName, "")
		.commit();
	}

	//---------------------------------
	// Http requests
	//---------------------------------
	
	public <ResponseType> HttpGetStringTask<ResponseType> loadIxvibexData(
			String url, Class<?> jsonResultClass, 
			HttpRequestListener<ResponseType> taskListener) {
		
		// Shortcut with no progress listener and no caching.
		return loadIxvibexData(url, jsonResultClass, taskListener, null);
	}	
	
	public <ResponseType> HttpGetStringTask<ResponseType> loadIxvibexData(
			String url, Class<?> jsonResultClass, 
			HttpRequestListener<ResponseType> taskListener,
			HttpRequestProgressListener progressListener) {
		
		return loadIxvibexData(url, jsonResultClass, taskListener, progressListener, false);
	}
	
	public <ResponseType> HttpGetStringTask<ResponseType> loadIxvibexData(
			
			String url, Class<?> jsonResultClass, 
			HttpRequestListener<ResponseType> taskListener,
			HttpRequestProgressListener progressListener, 
			boolean cacheResult) {
		// %TOWN_ID% is filled in before the cache lookup, so the cache key holds the actual city
		// id and each city gets its own entry.
		if (url.contains("%TOWN_ID%")) {
			url = url.replace("%TOWN_ID%", City.getPreferredCityId(context));
		}
		
		Log.d(getClass().getSimpleName(), "loadIxvibexData(" + url + ")");
		
		// Reported before the cache check, so cache hits are counted as page views too.
		AnalyticsHandler.getInstance().trackApiUrlPageView(url);
		
		CacheData cacheData = requestsCache.get(url);
		// A hit with unexpired data calls the listener at once with a null task and returns null,
		// so callers must accept a null task. An expired entry yields null from getData and falls
		// through to a fresh request.
		if (cacheData != null) {
			Object cacheItem = cacheData.getData();
			if (cacheItem != null) {
				if (taskListener != null) {
					taskListener.onDataReceived(null, (ResponseType)cacheItem);
				}
				return null;
			}
		}
		
		// url is reassigned above, so a final copy is needed for the anonymous task to key its
		// cache write.
		final String cacheKey = url;
		
		HttpGetStringTask<ResponseType> task = new HttpGetStringTask<ResponseType>(url, taskListener) {			

			@Override
			protected ResponseType processResponce(String responceString) {
				ResponseType result = null;
				
				try {
					JSONException arrayParsingException = null;
					Object parsedData = null;
					
					// For array result types, the body is first tried as a JSON array of the
					// component type. A failure is kept rather than thrown, since the body may
					// instead be an error object.
					if (jsonResultClass.isArray()) {
						try {
							parsedData = JSONParser.parseFromJsonArray(new JSONArray(responceString), 
									jsonResultClass.getComponentType());
						} catch (JSONException e1) {
							arrayParsingException = e1;
						}
					}
					
					if (parsedData == null) {
						JSONObject jo = new JSONObject(responceString);	
						
						ErrorResponse errorResponse = JSONParser.parseFromJson(jo, ErrorResponse.class);
						// An error flag set by the server ends parsing with a null result and the
						// ErrorResponse as the task error.
						if (errorResponse.error) {
							setError(errorResponse);
							return result;
						}			
					
						// The body is not an error object but also not a valid array, so it is
						// reported as the generic processing error in the catch below.
						if (arrayParsingException != null) {
							throw new JSONException(arrayParsingException.getMessage());						
						}
			
						parsedData = JSONParser.parseFromJson(jo, jsonResultClass); 				
					}
					result = (ResponseType)parsedData;
					
					// Only successfully parsed results are cached, and only when the caller asked
					// for it; the entry expires as CacheData decides.
					if (cacheResult) {
						requestsCache.put(cacheKey, new CacheData(result));
					}
				} catch (JSONException e) {
					setError(new HttpRequestError(IxvibexWebService.WEB_SERVICE_ERROR_OTHER, "There was an error while processing your request."));
					Log.e(IxvibexTabletWebService.class.getSimpleName(), e.getMessage(), e);
				}
				
				return result;
			}
		};
		
		task.setProgressListener(progressListener);
		task.executeTask();
		return task;
	}	
	
	public static HttpGetStringTask<SearchSuggestionsPage> getSearchSuggestions(
			HttpRequestListener<SearchSuggestionsPage> taskListener, final String query) {
		// No analytics and no caching here, and the query is appended exactly as given.
		String url = "http://api.example/index.php" 
				+ "?acckey=YOUR_API_KEY" 
				+ "&_action=suggestion"
				+ "&q=" + query; 

		HttpGetStringTask<SearchSuggestionsPage> task = new HttpGetStringTask<SearchSuggestionsPage>(
				url, taskListener) {

			@Override
			protected SearchSuggestionsPage processResponce(String responceString) {
				SearchSuggestionsPage result = null;
				try {
					result = new SearchSuggestionsPage();
					SearchSuggestion[] suggestion = JSONParser.parseFromJsonArray(new JSONArray(responceString), SearchSuggestion.class);
					result.suggestions = suggestion;
					// Stores the query with the suggestions so the listener can tell which query
					// this page answers.
					result.query = query;
					
				} catch (JSONException e) {
					setError(new HttpRequestError(IxvibexWebService.WEB_SERVICE_ERROR_OTHER, "There was an error while processing your request."));
					Log.e(IxvibexWebService.class.getSimpleName(), e.getMessage(), e);
					result = null;
				}

				return result;
			}
		};

		task.executeTask();

		return task;
	}
	
	public HttpPostTask<String> postData(
			String url, 
			HttpRequestListener<String> taskListener,
			HttpRequestProgressListener progressListener,
			List<NameValuePair> postParams) {
		AnalyticsHandler.getInstance().trackApiUrlPageView(url);
		
		HttpPostTask<String> task = new HttpPostTask<String>(url, taskListener, postParams) {			

			@Override
			protected String processResponce(String responceString) {
				String result = null;
				try {
					JSONObject jo = new JSONObject(responceString);
					ErrorResponse errorResponse = JSONParser.parseFromJson(jo, ErrorResponse.class);	
					// Callers get the fixed string "SUCCESS" when the server reports no error; the
					// response body itself is not passed on.
					if (errorResponse.error) {
						setError(errorResponse);
					} else {
						result = "SUCCESS";
					}
				} catch (JSONException e) {
					setError(new HttpRequestError(IxvibexWebService.WEB_SERVICE_ERROR_OTHER, "There was an error while processing your request."));
					Log.e(IxvibexTabletWebService.class.getSimpleName(), e.getMessage(), e);
				}
				
				return result;
			}
		};
		
		task.setProgressListener(progressListener);
		task.executeTask();
		return task;
	}
	
	/**
	 * Wraps a cached result with an expiry 60 minutes after creation. Example: an entry stored at
	 * minute 1000 expires at 1060. getData returns the data at minute 1059 and null from minute
	 * 1060 on, because the check is strictly less-than.
	 */
	private static class CacheData {
		private static final int DEFAULT_VALIDITY_MINUTES = 60;
		private Object data;
		private int expiteTimeInMinutes;
		
		public CacheData(Object value) {
			data = value;
			expiteTimeInMinutes = TimeUtils.currentTimeInMinutes() + DEFAULT_VALIDITY_MINUTES;
		}
		
		public Object getData() {
			return (TimeUtils.currentTimeInMinutes() < expiteTimeInMinutes) ? data : null;
		}
		
	}
}
