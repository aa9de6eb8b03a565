/*
 * Sends a POST request on a background thread and turns the string response into a result through
 * processResponce. The constructors store the form parameters and an optional file, and
 * doInBackground picks a plain or multipart upload from whether a file is present.
 */
package ro.zenvetia.android.connectivity.http;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;

public abstract class HttpPostTask<ResultType> extends HttpRequestTask<ResultType, String> {
	
	private List<NameValuePair> postParams;
	private File postFile;
	private String postFileParamName;
	
	public HttpPostTask(String url, HttpRequestListener<ResultType> listener, List<NameValuePair> postParams) {
		this(url, listener, postParams, null, null);
	}

	public HttpPostTask(String url, HttpRequestListener<ResultType> listener, List<NameValuePair> postParams, File postFile, String postFileParamName) {
		super(url, IHttpConnection.HttpRequestMethod.POST, listener);
		this.postParams = postParams;
		this.postFile = postFile;
		this.postFileParamName = postFileParamName;
	}
	
	@Override
	protected ResultType doInBackground(Void... v) {
		HttpResponse<String> response;
		// The short constructor passes a null file, which selects a plain form post; otherwise the
		// file is sent under postFileParamName.
		if (postFile==null) {
			response = httpConnection.postData(postParams);
		} else {
			response = httpConnection.multipartPostData(postParams, postFile, postFileParamName);
		}
		return checkHttpErrors(response) ? null : processResponce(response.data);
	}

}
