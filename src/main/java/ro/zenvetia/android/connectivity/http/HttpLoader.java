package ro.zenvetia.android.connectivity.http;

import android.net.http.AndroidHttpClient;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

/**
 * Utility class to make GET and POST requests.  
 */
public class HttpLoader 
{
	/**
	 * Values stored in HttpResponse.errorCode; 0 means no error was recorded.
	 * HTTP_SERVER_RESPONSE_ERROR is not set here but by HttpRequestTask.checkHttpErrors.
	 */
	public static final int HTTP_CLIENT_CONNECTION_ERROR = 1;
	public static final int HTTP_CONNECTION_ABORDED_ERROR = 2;
	public static final int HTTP_SERVER_RESPONSE_ERROR = 3;
	
	/**
	 * Do a GET request and return a HttpResponse with String data as result 	 
	 * @param httpGet request GET
	 * @param url url for the request
	 * @return HttpResponse
	 */
	public static HttpResponse<String> fetchStringFromUrl(HttpGet httpGet, String url)
	{	
		HttpResponse<String> httpResponse = new HttpResponse<String>(HttpResponse.DATA_TYPE_STRING);
		
		fetchUrl(httpResponse, httpGet, url);

		return httpResponse;
	}
	
	/**
	 * Do a GET request and return a HttpResponse with byte array data as result 	 
	 * @param httpGet request GET
	 * @param url url for the request
	 * @return HttpResponse
	 */
	public static HttpResponse<byte[]> fetchByteArrayFromUrl(HttpGet httpGet, String url)
	{	
		HttpResponse<byte[]> httpResponse = new HttpResponse<byte[]>(HttpResponse.DATA_TYPE_BYTE_ARRAY);
		
		fetchUrl(httpResponse, httpGet, url);

		return httpResponse;
	}
	
	/**
	 * Make the actual request.
	 * 
	 * @param response
	 * @param httpGet
	 * @param url
	 */
	private static void fetchUrl(	HttpResponse<?> response, HttpGet httpGet, String url)
	{	
		// A new client is created for each call and closed in finally, so requests share no
		// connection state.
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");
		
		try 
		{
			// A malformed URL throws here and is reported like a connection failure, with
			// errorCode 1.
			URI uri = new URI(url);
			
			httpGet.setURI(uri);

			org.apache.http.HttpResponse httpResponseRaw = httpClient.execute(httpGet);

			response.statusCode = httpResponseRaw.getStatusLine().getStatusCode();

			HttpEntity entity = httpResponseRaw.getEntity();

			// String return type
			if(response.dataType == HttpResponse.DATA_TYPE_STRING)
			{	
				// This unchecked cast is correct only because dataType was set by the matching
				// factory method above.
				HttpResponse<String> httpResponse = (HttpResponse<String>)response;
				httpResponse.data = EntityUtils.toString(entity);
			}
			else if(response.dataType == HttpResponse.DATA_TYPE_BYTE_ARRAY)
			{
				HttpResponse<byte[]> httpResponse = (HttpResponse<byte[]>)response;
				httpResponse.data = EntityUtils.toByteArray(entity);
			}
			else if(response.dataType == HttpResponse.DATA_TYPE_STREAM)
			{
				HttpResponse<InputStream> httpResponse = (HttpResponse<InputStream>)response;
				httpResponse.data = entity.getContent();
			}			
		}			
		catch (Exception e) 
		{
			// Every exception ends here, including a read error after statusCode was stored.
			// statusCode may then hold a value while data stays null.
			response.errorCode = HTTP_CLIENT_CONNECTION_ERROR;
			// cancelRequest aborts the request from another thread, so an aborted request gets its
			// own code, 2, instead of 1.
			if(httpGet.isAborted())
			{
				response.errorCode = HTTP_CONNECTION_ABORDED_ERROR;
			}
			response.throwable = e;
			
			e.printStackTrace();
		}
		finally
		{
			if(httpClient != null)
			{
				httpClient.close();
			}
		}
	}

	/**
	 * Do a POST request. Return the response as String type.
	 * @param httpPost Post request object. It may be extended from HttpPost
	 * @param url the target URL
	 * @param postParams the form parameters
	 * @return response as String.
	 */
	public static HttpResponse<String> postData(HttpPost httpPost, String url, List<NameValuePair> postParams)
	{
		// With no file and no progress listener, the parameters are sent url-encoded in the body.
		return postData(httpPost, url, postParams, null, null, null);
	}
		
	/**
	 * Do a POST request. The parameters are sent url-encoded only when no post file is given;
	 * with a post file no entity is set.
	 * 
	 * @param httpPost
	 * @param url
	 * @param postParams
	 * @param postFile
	 * @param postFileParamName
	 * @param progressListener Optional progress listener, set to null to ignore.
	 * @return response as String.
	 */
	public static HttpResponse<String> postData(HttpPost httpPost, String url, List<NameValuePair> postParams, File postFile, String postFileParamName, ProgressListener progressListener)
	{
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");
		
		HttpResponse<String> httpResponse = new HttpResponse<String>(HttpResponse.DATA_TYPE_STRING);
		
		try 
		{
			/* need uri */
			URI uri = new URI(url);
			
			httpPost.setURI(uri);
			
			HttpEntity httpEntity = null;
			
			if(postFile == null)
			{
				/* setup the data */
				httpEntity = new UrlEncodedFormEntity(postParams);
			}
			
			httpPost.setEntity(httpEntity); 
			
			// Execute post request.
			org.apache.http.HttpResponse httpResponseRaw = httpClient.execute(httpPost);

			httpResponse.statusCode = httpResponseRaw.getStatusLine().getStatusCode();
						
			HttpEntity respEntity = httpResponseRaw.getEntity();
			
			// The body is read regardless of status; checkHttpErrors later decides whether it is
			// usable.
			httpResponse.data = EntityUtils.toString(respEntity);
		} 
		catch (Exception e) 
		{
			// Same error mapping as fetchUrl: 1 for any failure, 2 if the request was aborted.
			httpResponse.errorCode = HTTP_CLIENT_CONNECTION_ERROR;
			if(httpPost.isAborted())
			{
				 httpResponse.errorCode = HTTP_CONNECTION_ABORDED_ERROR;
			}
			
			httpResponse.throwable = e;
			
			e.printStackTrace();
		} 
		finally
		{
			if(httpClient != null)
			{
				httpClient.close();
			}
		}
		
		return httpResponse;
	}	
	
	public interface ProgressListener {
		void onProgress(int percent);
	}
}
