/*
 * Performs requests against one URL: GET results come as a stream, bytes or a string, and POST
 * sends a form or a multipart body with a file. abort supports cancellation and ProgressListener
 * reports percentage progress.
 */
package ro.zenvetia.android.connectivity.http;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.apache.http.NameValuePair;

public interface IHttpConnection {
	
	public static interface ProgressListener {
		public void onProgress(int percentLoaded);
	}

	public static enum HttpRequestMethod {
		GET, POST;
	}

	public HttpResponse<InputStream> getDataAsInputStream();

	public HttpResponse<byte[]> getDataAsByteArray();

	public HttpResponse<String> getDataAsString();

	public HttpResponse<String> postData(List<NameValuePair> postParams);

	public HttpResponse<String> multipartPostData(List<NameValuePair> postParams, File postFile, String postFileParamName);

	public void abort();

	public String getUrl();
}
