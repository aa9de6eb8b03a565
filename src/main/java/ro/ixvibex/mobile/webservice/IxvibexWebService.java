/*
 * Builds the app's web requests: search suggestions, either as a started task that reports to a
 * listener or as a blocking call that returns the result, and logo images that are saved to
 * storage as they are processed. Each task builder subclasses a request task, overrides
 * processResponce to turn the raw response into the listener's result type, starts the task and
 * returns it so the caller keeps a reference. Parse failures end in null results rather than
 * exceptions.
 */
package ro.ixvibex.mobile.webservice;

import android.util.Log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import ro.zenvetia.android.connectivity.http.HttpConnectionManager;
import ro.zenvetia.android.connectivity.http.HttpGetByteArrayTask;
import ro.zenvetia.android.connectivity.http.HttpGetStringTask;
import ro.zenvetia.android.connectivity.http.HttpRequestError;
import ro.zenvetia.android.connectivity.http.HttpRequestListener;
import ro.zenvetia.android.connectivity.http.HttpResponse;
import ro.zenvetia.android.model.json.JSONParser;
import ro.ixvibex.mobile.StorageUtils;
import ro.ixvibex.mobile.phone.model.json.SearchSuggestionsResult;

public class IxvibexWebService {
	
	public static final String SESSION_ID_COOKIE_NAME = "ses_id";
	public static final String AUTOLOGIN_COOKIE_NAME = "ta_autologin";
	public static final String DO_AUTOLOGIN_COOKIE_NAME = "ta_do_autologin";
	
	/**
	 * Error code and message given to setError when a suggestions response is not valid JSON.
	 */
	public static final int WEB_SERVICE_ERROR_OTHER = 1;
	public static final String PARSE_ERROR = "There was an error while processing your request.";
	
	/**
	 * The override parses the body into a SearchSuggestionsResult and stores the requested query
	 * on it, which the blocking variant below does not do.
	 */
	public static HttpGetStringTask<SearchSuggestionsResult> getSearchSuggestions(HttpRequestListener<SearchSuggestionsResult> listener, String query){
		String url = "http://www.moviesite.example/dispatcher.php?controller=HeaderAutocomplete&q=" + query;
		HttpGetStringTask<SearchSuggestionsResult> httpGetStringTask = new HttpGetStringTask<SearchSuggestionsResult>(url, listener){

			@Override
			protected SearchSuggestionsResult processResponce(String responseData) {
				SearchSuggestionsResult suggestionsResult;
				
				try {
					
					JSONObject jsonObject = new JSONObject(responseData);
					suggestionsResult = JSONParser.<SearchSuggestionsResult>parseFromJson(jsonObject, SearchSuggestionsResult.class);
					suggestionsResult.query = query;
					
				} catch (JSONException e) {
					// On malformed JSON the task records a WEB_SERVICE_ERROR_OTHER error and
					// returns null instead of throwing.
					setError(new HttpRequestError(WEB_SERVICE_ERROR_OTHER, PARSE_ERROR));
					Log.e(IxvibexWebService.class.getSimpleName(), e.getMessage(), e);
					
					suggestionsResult = null;
				}
				
				return suggestionsResult;
			}			
		};
		
		// The task is started here, before it is returned to the caller.
		httpGetStringTask.executeTask();
		return httpGetStringTask;
	}
	
	/**
	 * The override writes the downloaded bytes to fileName inside dir through
	 * StorageUtils.saveFile, then passes the same array on as the result.
	 */
	public static HttpGetByteArrayTask<byte[]> getLogoImage(HttpRequestListener<byte[]> listener, String url, String fileName, File dir){
		HttpGetByteArrayTask<byte[]> httpGetByteArrayTask = new HttpGetByteArrayTask<byte[]>(url, listener){
			@Override
			protected byte[] processResponce(byte[] responseData) {
				StorageUtils.saveFile(dir, fileName, responseData);
				return responseData;
			}
		};
		
		httpGetByteArrayTask.executeTask();
		return httpGetByteArrayTask;
	}
	
	/**
	 * Blocking variant: it calls the connection directly and returns null unless the status is 200
	 * with a body that parses as a JSON object; the result's query field is left unset.
	 */
	public static SearchSuggestionsResult getSearchSuggestions(String query){
		String url = "http://www.moviesite.example/dispatcher.php?controller=HeaderAutocomplete&q=" + query;
		
		HttpResponse<String> httpResponse = HttpConnectionManager.createHttpConnection(url).getDataAsString();
		
		SearchSuggestionsResult searchSuggestionsResult;			
		
		// A status such as 404 or 500, or a missing body, skips parsing and yields null.
		if(httpResponse.statusCode == 200 && httpResponse.data != null)
			try {
				JSONObject jsonObject = new JSONObject(httpResponse.data);
				searchSuggestionsResult = JSONParser.<SearchSuggestionsResult>parseFromJson(jsonObject, SearchSuggestionsResult.class);
			} catch (JSONException e) {
				Log.e(IxvibexWebService.class.getSimpleName(), e.getMessage(), e);
				searchSuggestionsResult = null;
			}
		else
			searchSuggestionsResult = null;
		
		return searchSuggestionsResult;
	}
	
}
