package ro.ixvibex.tablet.component;

import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import ro.zenvetia.android.ui.WebImageLoader;

public abstract class BasePageFragment extends Fragment implements View.OnClickListener {
	/** Reference to a Context object */
	protected Context context;
	

	/**
	 * Constructor, enforcing fragment context through calls to the argument-full constructor
	 * The constructor is also responsible to call the parent constructor and to enable fragment
	 * instance retention
	 * @param context a Context instance
	 */
	public BasePageFragment(Context context) {
		super();	// done by default - just here to state so explicitly 
		this.context = context;
		// The instance is kept across configuration changes, so the constructor's arguments are
		// not lost when the activity is recreated.
		setRetainInstance(true);
	}
	
	
	/**
	 * Cancels any pending asynchronous download
	 */
	public void cancelPendingDownloads() {
		// This goes through the shared WebImageLoader instance rather than a loader owned by this
		// fragment.
		WebImageLoader.getInstance().cancelPendingDownloads();
	}

	
	/**
	 * Shorthand method to obtain a IxvibexActivity instance
	 * @return the current IxvibexActivity instance
	 */
	protected IxvibexActivity getIxvibexActivity() {
		// Returns null while detached. The cast throws if the host activity is not a
		// IxvibexActivity.
		return (IxvibexActivity) getActivity();
	}
	
	
	/**
	 * We're overriding it to cancel any running downloads ASAP
	 */
	@Override
	public void onDestroy() {
		// Downloads are cancelled before the parent teardown runs.
		cancelPendingDownloads();
		super.onDestroy();
	}

	
	/*** EVENT HANDLERS ***/
		
	@Override
	public void onClick(View v) {
		// does nothing, but avoids inheriting fragments from having to implement it even if they don't have any clickable items
	}
	
	protected void loadImageForView(String imageUrl, ImageView imageView) {
	}
}
