/*
 * Runs one HTTP request as an AsyncTask and reports to listeners held only through weak
 * references, so a listener that has been collected gets no callback. The constructor builds the
 * connection and routes its progress through publishProgress to onProgressUpdate. A subclass's
 * doInBackground performs the request, calls checkHttpErrors and parses with processResponce.
 * onPostExecute then calls onError if an error was recorded, otherwise onDataReceived, and then
 * onFinish. Start the task with executeTask.
 */
package ro.zenvetia.android.connectivity.http;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;

public abstract class HttpRequestTask <ResultType, HttpResponseDataType> extends AsyncTask<Void, Integer, ResultType> {

	protected IHttpConnection httpConnection;
	
	private WeakReference<HttpRequestListener<ResultType>> listenerRef;
	private WeakReference<HttpRequestProgressListener> progressListenerRef;
	private Object error;

	public HttpRequestTask(String url, IHttpConnection.HttpRequestMethod method, HttpRequestListener<ResultType> listener) {
		this.listenerRef = new WeakReference<HttpRequestListener<ResultType>>(listener);
		//create progress listener
		IHttpConnection.ProgressListener connectionProgressListener = new IHttpConnection.ProgressListener() {
			@Override
			public void onProgress(int percent) {
				publishProgress(percent);
			}
		};
		httpConnection = HttpConnectionManager.createHttpConnection(url, method, connectionProgressListener);
	}
	
	protected abstract ResultType doInBackground(Void... params);

	protected abstract ResultType processResponce(HttpResponseDataType responceData);
	
	public void setProgressListener(HttpRequestProgressListener progressListener) {
		// A null argument is ignored and leaves any earlier progress listener in place.
		if (progressListener!=null)
			progressListenerRef = new WeakReference<HttpRequestProgressListener>(progressListener);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (progressListenerRef!=null) {
			HttpRequestProgressListener progressListener = progressListenerRef.get();
			if (progressListener!=null)
				progressListener.onStart(this);
		}
	}

	public void cancelRequest(boolean mayInterruptIfRunning) {
		// Interrupting clears the listener, so no result or error callback reaches it, and aborts
		// the connection.
		if (mayInterruptIfRunning) {
			listenerRef.clear();
			httpConnection.abort();
		}
		// Once the task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so
		// onFinish is not sent either.
		cancel(mayInterruptIfRunning);
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		if (progressListenerRef!=null) {
			HttpRequestProgressListener progressListener = progressListenerRef.get();
			if (progressListener!=null)
				progressListener.onProgress(this, values[0]);
		}
	}
	
	@Override
	protected void onPostExecute(ResultType data) {
		HttpRequestListener<ResultType> listener = listenerRef.get();
		// check result
		if (listener != null) {
			// A recorded error wins even when data is non-null, so a subclass that calls setError
			// suppresses onDataReceived.
			if (error != null) {
				listener.onError(this, error);
			} else {
				listener.onDataReceived(this, data);
			}
		}
		if (progressListenerRef!=null) {
			HttpRequestProgressListener progressListener = progressListenerRef.get();
			if (progressListener!=null)
				progressListener.onFinish(this);
		}
	}
	
	/**
	 * Any status other than 200, or a null body, records an error and returns true; a 404 gives
	 * the message "status_code=404".
	 */
	protected boolean checkHttpErrors(HttpResponse<HttpResponseDataType> response) {
		boolean errors = false;
		// check status code
		if (response.statusCode != 200 || response.data == null) {
			setError(new HttpRequestError(3, "status_code="+response.statusCode));
			errors = true;
		}
		return errors;
	}

	
	public void setError(Object error) {
		this.error = error;
	}
	
	public String getUrl() {
		return httpConnection.getUrl();
	}
	
	public void executeTask(Void... params) {
		// From Honeycomb on, plain execute runs tasks one at a time, so executeOnExecutor is
		// reached by reflection to use the shared thread pool; a reflection failure is only logged
		// and the task never starts.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			execute(params);
		} else {
			try {
				//Get a reference to 'executeOnExecutor' method.
				Method executeOnExecutorMethod = AsyncTask.class.getMethod("executeOnExecutor", Executor.class, Object[].class);
				//Get the reference to default threads pool executor.
				Executor executor = (Executor) AsyncTask.class.getField("THREAD_POOL_EXECUTOR").get(null);
				//Execute task on default threads pool executor.
				executeOnExecutorMethod.invoke(this, executor, params);
			} catch (Exception e) {
				Log.e(getClass().getSimpleName(), e.getMessage(), e);
			}
		}
	}

}
