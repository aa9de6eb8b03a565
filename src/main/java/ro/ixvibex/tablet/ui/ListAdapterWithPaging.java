/*
 * Base adapter for lists fetched page by page from the web service. Subclasses supply the page
 * URL, the response class, how a response becomes items, and each item's view. The list adds one
 * trailing footer row while more pages may exist or after an error, and tapping it requests the
 * next page through IxvibexTabletWebService. The adapter is its own HTTP listener, and the
 * loading, more-data and error flags drive both the row count and the footer's text and progress
 * bar.
 */
package ro.ixvibex.tablet.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import ro.zenvetia.android.connectivity.http.HttpGetStringTask;
import ro.zenvetia.android.connectivity.http.HttpRequestListener;
import ro.zenvetia.android.connectivity.http.HttpRequestProgressListener;
import ro.zenvetia.android.connectivity.http.HttpRequestTask;
import ro.zenvetia.utils.StringUtils;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.model.json.ErrorResponse;
import ro.ixvibex.tablet.model.json.ListData;
import ro.ixvibex.tablet.model.json.PaginationData;
import ro.ixvibex.tablet.webservice.IxvibexTabletWebService;

public abstract class ListAdapterWithPaging<ListItemType> extends BaseAdapter implements HttpRequestListener<ListData>, HttpRequestProgressListener {
	
	protected Context context;
	protected LayoutInflater inflater;
	
	/**
	 * Null until the first response arrives, which makes loadMoreData ask for page "1".
	 */
	private PaginationData paginationData;
	private ArrayList<ListItemType> data;
	
	private String loadMoreText;
	/**
	 * A single footer view, created on first use and returned for every footer position. The text
	 * view and progress bar fields are set together with it.
	 */
	private View loadMoreView;
	private TextView loadMoreTextView;
	private ProgressBar loadMoreProgressBar;
	
	/**
	 * Set only through setLoading from the request's start and finish callbacks. While it is true
	 * the footer ignores taps.
	 */
	public boolean isLoading;
	public boolean hasMoreData;
	/**
	 * Once an error response sets it, the footer stays in the row count even though hasMoreData is
	 * false, so the error message remains visible.
	 */
	public boolean hasError;
	private HttpGetStringTask<?> getDataTask;
	
	
	public ListAdapterWithPaging(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.loadMoreText = context.getResources().getString(R.string.load_more);
		this.data = new ArrayList<ListItemType>();
		this.hasMoreData = true;
		this.hasError = false;
	}
	
	
	/**
	 * Appends after the items already loaded, then refreshes so the footer moves to the new end.
	 */
	public void addElements(ListItemType[] elements) {
		data.addAll(Arrays.asList(elements));
		notifyDataSetChanged();
	}
	
	public void setLoadMoreText(String loadMoreText) {
		this.loadMoreText = loadMoreText;
		if (loadMoreTextView != null) {
			loadMoreTextView.setText(loadMoreText);
		}
	}
	
	/**
	 * A non-null loadMoreView means its text view and progress bar were found with it, so only the
	 * view is checked. While loading, the progress bar shows and the text hides; otherwise it is
	 * the reverse.
	 */
	private void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
		if (loadMoreView != null) {
			loadMoreTextView.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
			loadMoreProgressBar.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// For example, 20 items with more pages to come give 21 rows, the last page gives 20, and
		// an error response gives 21 again with the error text in the footer.
		return data.size() + (hasMoreData || hasError ? 1 : 0);
	}

	@Override
	public ListItemType getItem(int position) {
		return position < data.size() ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public int getViewTypeCount() {
		return hasMoreData ? 2 : 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Any position past the loaded items is the footer row.
		return position < data.size() ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The footer ignores convertView and always returns the same cached view, so setLoading
		// and setLoadMoreText can update it in one place.
		if (getItemViewType(position) == 1) {
			if (loadMoreView == null) {
				loadMoreView = inflater.inflate(R.layout.dialog_list_load_more_view, parent, false);
				loadMoreTextView = (TextView)loadMoreView.findViewById(R.id.textView);
				loadMoreProgressBar = (ProgressBar)loadMoreView.findViewById(R.id.progressBar);
				loadMoreTextView.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
				loadMoreTextView.setText(loadMoreText);
				loadMoreProgressBar.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
				loadMoreView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Prevents a second request while one is running, and ignores taps once
						// paging has ended or failed.
						if (!isLoading && hasMoreData) {
							loadMoreData();
						}
					}
				});
				
			}
			
			return loadMoreView;
		} else {
			return getItemView(position, convertView, parent);
		}
	}
	
	protected abstract View getItemView(int position, View convertView, ViewGroup parent);


	/**
	 * The first call asks for page "1". Later calls use next_page from the most recent response.
	 */
	protected void loadMoreData() {
		String nextPage;
		
		if (paginationData == null) {
			nextPage = "1";
		} else {
			nextPage = paginationData.next_page;
		}
		
		// Passing the adapter as both result listener and progress listener routes this request's
		// callbacks to the methods below. The task is kept so cancelRequests can stop it.
		getDataTask = IxvibexTabletWebService.getInstance(context).loadIxvibexData(getPageUrl(nextPage), getDataClass(), this, this);
	}
	
	/**
	 * Does nothing when no request is pending, because onFinish clears the task.
	 */
	public void cancelRequests() {
		if (getDataTask != null) {
			getDataTask.cancel(true);
		}
	}
	
	@Override
	public void onStart(HttpRequestTask<?, ?> task) {
		setLoading(true);
	}

	@Override
	public void onProgress(HttpRequestTask<?, ?> task, int percent) {
		
	}

	@Override
	public void onFinish(HttpRequestTask<?, ?> task) {
		setLoading(false);
		// Clearing the task after completion keeps cancelRequests from acting on a finished
		// request.
		getDataTask = null;
	}

	@Override
	public void onDataReceived(HttpRequestTask<ListData, ?> task, ListData result) {
		// The pagination block is stored before the check so the next loadMoreData uses it. A
		// missing block or an empty next_page ends paging.
		paginationData = result.pagination;
		
		// Check if there are more pages
		if (paginationData == null || StringUtils.isEmptyOrNull(paginationData.next_page)) {
			setHasMoreData(false);
		}
		
		dataReceived(result);
	}

	@Override
	public void onError(HttpRequestTask<ListData, ?> task, Object error) {
		// Only ErrorResponse errors change state: paging stops, the footer stays as an error row,
		// and its text becomes the server's message. Other error objects leave the flags as they
		// are.
		if (error instanceof ErrorResponse) {
			hasMoreData = false;
			hasError = true;
			setLoadMoreText(((ErrorResponse)error).message);
		}
	}
	
	protected abstract void dataReceived(ListData data);
	protected abstract Class<? extends ListData> getDataClass();
	protected abstract String getPageUrl(String pageNum);

}
