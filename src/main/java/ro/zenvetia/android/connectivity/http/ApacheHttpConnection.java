/*
 * Performs GET and POST requests through one process-wide AndroidHttpClient and records the status
 * code, body or error code in an HttpResponse instead of throwing. The constructor prepares an
 * HttpGet or HttpPost for the URL. The three getDataAs* methods share getData, which converts the
 * response entity according to the response's data type. The post methods send a URL-encoded form
 * and read the reply as text. Every request runs in a child of the static context, so cookies
 * stored from one response are sent with later requests from any instance.
 */
package ro.zenvetia.android.connectivity.http;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;
import org.apache.http.util.EntityUtils;

class ApacheHttpConnection implements IHttpConnection {
	
	/**
	 * Static, so all instances share one context and therefore one cookie store. Each request runs
	 * in its own child context, so concurrent requests keep their per-request attributes apart.
	 */
	private static HttpContext httpContext = new SyncBasicHttpContext(new BasicHttpContext());
	/**
	 * Shared by all instances and created once in the static block, with "Android" as its user
	 * agent.
	 */
	private static final AndroidHttpClient httpClient;
	
	private String url;
	/**
	 * Stays null for any method other than GET or POST, which is why abort() checks it before use.
	 */
	private HttpRequestBase httpRequestBase;
	private ProgressListener progressListener;

	static {
		httpClient = AndroidHttpClient.newInstance("Android");
		httpContext.setAttribute(ClientContext.COOKIE_STORE, new BasicCookieStore());
		// Redirects are followed automatically, so statusCode and the body come from the final
		// response of the chain.
		HttpClientParams.setRedirecting(httpClient.getParams(), true);
	}

	public ApacheHttpConnection(String url, HttpRequestMethod method, ProgressListener progressListener) {
		this.url = url;
		this.progressListener = progressListener;

		switch (method) {
		case GET:
			httpRequestBase = new HttpGet(url);
			break;

		case POST:
			httpRequestBase = new HttpPost(url);
			break;

		default:
			break;
		}
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public HttpResponse<String> getDataAsString() {
		HttpResponse<String> response = new HttpResponse<String>(HttpResponse.DataType.STRING);
		getData(response, (HttpGet) httpRequestBase);
		return response;
	}

	@Override
	public HttpResponse<byte[]> getDataAsByteArray() {
		HttpResponse<byte[]> response = new HttpResponse<byte[]>(HttpResponse.DataType.BYTE_ARRAY);
		getData(response, (HttpGet) httpRequestBase);
		return response;
	}

	@Override
	public HttpResponse<InputStream> getDataAsInputStream() {
		HttpResponse<InputStream> response = new HttpResponse<InputStream>(HttpResponse.DataType.STREAM);
		getData(response, (HttpGet) httpRequestBase);
		return response;
	}

	@Override
	public HttpResponse<String> postData(List<NameValuePair> postParams) {
		return postData((HttpPost) httpRequestBase, postParams);
	}

	@Override
	public HttpResponse<String> multipartPostData(List<NameValuePair> postParams, File postFile, String postFileParamName) {
		// The progress listener given to the constructor is passed on only on this path.
		return postData((HttpPost) httpRequestBase, postParams, postFile, postFileParamName, progressListener);
	}

	@Override
	public void abort() {
		if (httpRequestBase != null) {
			// Makes the pending execute call fail, and the catch blocks below then report code 2
			// because isAborted() is true.
			httpRequestBase.abort();
		}
	}

	private static void getData(HttpResponse<?> response, HttpGet httpGet) {
		try {
			// The status code is stored before the body is read, so a failure while reading leaves
			// statusCode set alongside errorCode 1.
			org.apache.http.HttpResponse httpResponse = httpClient.execute(httpGet, new BasicHttpContext(httpContext));
			response.statusCode = httpResponse.getStatusLine().getStatusCode();
			HttpEntity entity = httpResponse.getEntity();

			switch (response.dataType) {
			case STRING:
				@SuppressWarnings("unchecked")
				HttpResponse<String> stringResponse = (HttpResponse<String>) response;
				stringResponse.data = EntityUtils.toString(entity);
				break;

			case BYTE_ARRAY:
				@SuppressWarnings("unchecked")
				HttpResponse<byte[]> byteArrayResponse = (HttpResponse<byte[]>) response;
				try {
					// OutOfMemoryError is an Error, not an Exception, so the outer catch would not
					// see it; catching it here turns a body too large for memory into errorCode 4
					// instead of a crash.
					byteArrayResponse.data = EntityUtils.toByteArray(entity);

				}
				catch (OutOfMemoryError e) {
					// out of memory
					response.errorCode = 4;
					response.throwable = e;
				}
				break;	
				
			case STREAM:
				@SuppressWarnings("unchecked")
				HttpResponse<InputStream> inputStreamResponce = (HttpResponse<InputStream>) response;
				// The content stream is handed over unread, and the caller is responsible for
				// consuming and closing it.
				inputStreamResponce.data = entity.getContent();
				break;

			default:
				break;
			}

		}
		catch (Exception e) {
			// Aborted requests are reported as canceled (2), any other failure as cannot connect (1)
			if (httpGet.isAborted()) {
				response.errorCode = 2;
			}
			else {
				response.errorCode = 1;
			}
			Log.w(ApacheHttpConnection.class.getSimpleName(), e.getMessage(), e);
			response.throwable = e;
		}
	}

	private static HttpResponse<String> postData(HttpPost httpPost, List<NameValuePair> postParams) {
		// Passing null for the file, parameter name and listener makes the full overload build a
		// plain URL-encoded form body.
		return postData(httpPost, postParams, null, null, null);
	}

	private static HttpResponse<String> postData(HttpPost httpPost, List<NameValuePair> postParams, File postFile, String postFileParamName,
			ProgressListener progressListener) {
		HttpResponse<String> response = new HttpResponse<String>(HttpResponse.DataType.STRING);
		try {
			HttpEntity entity = null;

			if (postFile == null) {
				entity = new UrlEncodedFormEntity(postParams);
			}

			httpPost.setEntity(entity);
			org.apache.http.HttpResponse httpResponse = httpClient.execute(httpPost, new BasicHttpContext(httpContext));
			
			response.statusCode = httpResponse.getStatusLine().getStatusCode();
			// The reply is always read as text, whatever kind of data the server returns.
			response.data = EntityUtils.toString(httpResponse.getEntity());
		}
		catch (Exception e) {
			// Aborted requests are reported as canceled (2), any other failure as cannot connect (1)
			if (httpPost.isAborted()) {
				response.errorCode = 2;
			}
			else {
				response.errorCode = 1;
			}
			Log.w(ApacheHttpConnection.class.getSimpleName(), e.getMessage(), e);
			response.throwable = e;
		}
		return response;
	}

}
