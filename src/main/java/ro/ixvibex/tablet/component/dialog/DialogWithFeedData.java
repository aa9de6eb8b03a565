/*
 * Dialog that starts a web request as soon as it is constructed and shows the loading state until
 * a result or an error arrives. It registers itself with the web service as both the result
 * listener and the progress listener. On success the loading state is cleared and the subclass
 * builds its content from the parsed result in setupContentView. On error a centered message
 * replaces the content. Dismissing the dialog cancels a request that has not yet finished.
 */
package ro.ixvibex.tablet.component.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;

import ro.zenvetia.android.connectivity.http.HttpRequestListener;
import ro.zenvetia.android.connectivity.http.HttpRequestProgressListener;
import ro.zenvetia.android.connectivity.http.HttpRequestTask;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.model.json.ErrorResponse;
import ro.ixvibex.tablet.webservice.IxvibexTabletWebService;

@SuppressLint("ValidFragment")
public abstract class DialogWithFeedData<FeedResultType> extends BaseDialogFragment implements HttpRequestListener<FeedResultType>, HttpRequestProgressListener {

	private HttpRequestTask<?, ?> dataFeedTask;
	
	public DialogWithFeedData(Context context, String title, String dataFeedUrl, Class<FeedResultType> feedResultType) {
		this(context, title, dataFeedUrl, feedResultType, false);
	}
	
	public DialogWithFeedData(Context context, String title, String dataFeedUrl, Class<FeedResultType> feedResultType, boolean cacheData) {
		super(context);
		
		setTitle(title);
		// Before the view exists this only records the flag; onCreateView then shows the progress
		// bar.
		setLoading(true);
		
		// The request starts before the dialog is shown, so results may arrive before the view
		// exists; the base class then only stores the content and attaches it in onCreateView.
		dataFeedTask = IxvibexTabletWebService.getInstance(context).loadIxvibexData(dataFeedUrl, feedResultType, this, this, cacheData);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		
		// onFinish sets the task to null, so after it has run there is nothing left to cancel.
		if(dataFeedTask != null) {
			dataFeedTask.cancel(true);
		}
		
		super.onDismiss(dialog);
	}

	@Override
	public void onStart(HttpRequestTask<?, ?> downloadRequestTask) {
	}
	
	@Override
	public void onFinish(HttpRequestTask<?, ?> downloadRequestTask) {
		dataFeedTask = null;
	}
	
	@Override
	public void onProgress(HttpRequestTask<?, ?> downloadRequestTask, int progress) {
	}

	@Override
	public void onDataReceived(HttpRequestTask<FeedResultType, ?> downloadRequestTask, FeedResultType result) {
		
		setLoading(false);
		
		setupContentView(result);
	}
	
	@Override
	public void onError(HttpRequestTask<FeedResultType, ?> downloadRequestTask, Object reason) {
		
		setLoading(false);
		
		if(reason instanceof ErrorResponse) {
			// A server-side ErrorResponse shows its own message; any other failure shows the
			// generic connection-error string.
			setCenterText(((ErrorResponse)reason).message);
		} else {
			setCenterText(context.getString(R.string.connection_error));
		}
	}
	
	/**
	 * Runs after loading has been cleared; implementations are expected to install content through
	 * one of the base class content setters.
	 */
	public abstract void setupContentView(FeedResultType feedResult);
}
