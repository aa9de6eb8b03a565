package ro.zenvetia.android.connectivity.http;

/**
 * Asynchronous Task for execution of GET Http source location requests. After
 * the content is fetched, it's parsed by {@link #processResponce(String)}.
 * 
 * @param <ResultType>
 *            The type of string being proccessed result
 */
public abstract class HttpGetStringTask<ResultType> extends HttpGetTask<ResultType, String> {

	public HttpGetStringTask(String url, HttpRequestListener<ResultType> listener) {
		super(url, listener);
	}

	@Override
	protected ResultType doInBackground(Void... params) {
		HttpResponse<String> response = httpConnection.getDataAsString();
		// A status other than 200 or a null body records an error and yields null, so
		// onPostExecute reports onError instead of the parsed result.
		return checkHttpErrors(response) ? null : processResponce(response.data);
	}

}
