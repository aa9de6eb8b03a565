/*
 * Receives a finished task's outcome: its parsed result, or the error it recorded.
 */
package ro.zenvetia.android.connectivity.http;

public interface HttpRequestListener<ResultType> {

	public void onDataReceived(HttpRequestTask<ResultType, ?> task, ResultType result);
	
	public void onError(HttpRequestTask<ResultType, ?> task, Object error);
}
