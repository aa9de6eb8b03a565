/*
 * Fixes the request method to GET, so subclasses supply only a URL and a listener.
 */
package ro.zenvetia.android.connectivity.http;

abstract class HttpGetTask<ResultType, HttpResponseType> extends
		HttpRequestTask<ResultType, HttpResponseType> {
	
	HttpGetTask(String url, HttpRequestListener<ResultType> listener) {
		super(url, IHttpConnection.HttpRequestMethod.GET, listener);
	}

}
