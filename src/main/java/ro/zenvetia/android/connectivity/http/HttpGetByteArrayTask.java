/*
 * Fetches the URL's body as a byte array in the background and passes it to processResponce,
 * returning null when checkHttpErrors reports a failure.
 */
package ro.zenvetia.android.connectivity.http;

public abstract class HttpGetByteArrayTask<ResultType> extends HttpGetTask<ResultType, byte[]> {

	public HttpGetByteArrayTask(String url, HttpRequestListener<ResultType> listener) {
		super(url, listener);
	}

	@Override
	protected ResultType doInBackground(Void... params) {
		HttpResponse<byte[]> response = httpConnection.getDataAsByteArray();
		
		if (checkHttpErrors(response)) {
			return null;
		}
		else {
			return processResponce(response.data);
		}
	}
}
