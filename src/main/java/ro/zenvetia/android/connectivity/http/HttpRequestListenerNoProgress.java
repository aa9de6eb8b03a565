package ro.zenvetia.android.connectivity.http;

/**
 * Base for listeners that need only onDataReceived and onError; progress calls are ignored.
 */
public abstract class HttpRequestListenerNoProgress<ResultType> implements HttpRequestListener<ResultType>
{
	public void onProgress(HttpRequestTask<ResultType, ?> task,	int percent) 
	{
		// We do not use this callback
	}
}
