/*
 * Follows a task's lifecycle: start before the work, percentage progress during it, then finish.
 */
package ro.zenvetia.android.connectivity.http;

public interface HttpRequestProgressListener {

	public void onStart(HttpRequestTask<?, ?> task);
	public void onProgress(HttpRequestTask<?, ?> task, int percentFinished);
	public void onFinish(HttpRequestTask<?, ?> task);
}
