package ro.zenvetia.android.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import ro.zenvetia.android.connectivity.http.HttpGetStringTask;
import ro.zenvetia.android.connectivity.http.HttpRequestListener;
import ro.zenvetia.android.connectivity.http.HttpRequestTask;

public abstract class HttpAutocompleteTextView<SearchSuggestionsResult extends ISearchSuggestionsResult> extends AutoCompleteTextView 
		implements HttpRequestListener<SearchSuggestionsResult>, AdapterView.OnItemClickListener {

	public static interface Listener {
		
		/**
		 * Called from the UI thread when a suggestion is selected.
		 * 
		 * @param item The selected suggestion.
		 */
		void onSuggestionSelected(Object item);
		
		/**
		 * Called from the UI thread when data retrieval starts
		 */
		void onStartLoading();
		
		/**
		 * Called from the UI thread when data retrieval ends
		 */
		void onEndLoading();
	}
	
	private HttpGetStringTask<SearchSuggestionsResult> crtRequest;
	private Listener listener;
	private LinkedHashMap<CharSequence, SearchSuggestionsResult> resultsHistoryCache;
	private int maxCachedItemsCount;
	
	private SearchSuggestionsResult suggestions;
	private DropDownListAdapter searchSuggestionsAdapter;
	
	public HttpAutocompleteTextView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public HttpAutocompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HttpAutocompleteTextView(Context context) {
		super(context);
		init();
	}

	private void init() {
		// A lookup starts after the first typed character, and the cache holds 20 queries by
		// default.
		setThreshold(1);
		setUseCache(true, 20);
		searchSuggestionsAdapter = new DropDownListAdapter();
		setAdapter(searchSuggestionsAdapter);
		setOnItemClickListener(this);
	}
	
	public void setAutocompleteListener(Listener listener) {
		this.listener = listener;
	}
	
	public void setUseCache(boolean use, int maxCacheCount) {
		if (use) {
			if (maxCacheCount <1) {
				throw new IllegalArgumentException("maxCacheCount should be greater than 0");
			}
			maxCachedItemsCount = maxCacheCount;
			if (resultsHistoryCache == null) {
				// The third argument true gives access order, so get moves a query to the end.
				// With removeEldestEntry, the least recently used query is dropped once size
				// exceeds the limit: with 20, the 21st distinct put evicts one.
				resultsHistoryCache = new LinkedHashMap<CharSequence, SearchSuggestionsResult>(11, 1.0f, true) {
					@Override
					protected boolean removeEldestEntry(Map.Entry<CharSequence, SearchSuggestionsResult> eldest) {
						// The field is read on every put, so a later setUseCache(true, n) changes
						// the limit of the existing map, which is cleared then.
						return size() > maxCachedItemsCount;
					}
				};
			} else {
				resultsHistoryCache.clear();
			}
		} else {
			maxCachedItemsCount = 0;
			resultsHistoryCache = null;
		}
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		// The cache key is the trimmed, URL-encoded text, so "a b" and " a b " share an entry. The
		// same string goes to createGetSuggestionsRequest.
		String query = URLEncoder.encode(text.toString().trim());
		Log.d(getClass().getSimpleName(),"performFiltering: " + query);
		if (resultsHistoryCache != null) {
			SearchSuggestionsResult data = resultsHistoryCache.get(query);
			if (data != null) {
				Log.d(getClass().getSimpleName(),"performFiltering - result from cache");
				setNewFilterResults(data);
				return;
			}
		}
		// Clears the shown suggestions so stale items are not listed while the request runs.
		setNewFilterResults(null);
		if (crtRequest != null) {
			// Only a request still running is cancelled.
			if (!crtRequest.isCancelled() && crtRequest.getStatus() != AsyncTask.Status.FINISHED) {
				crtRequest.cancelRequest(true);
			}
		}
		if (listener != null) {
			listener.onStartLoading();
		}
		crtRequest = createGetSuggestionsRequest(query, this);
	}
	
	/**
	 * Sets the current suggestions and updates the dropdown list accordingly.
	 * 
	 * @param searchSuggestions The new suggestions, or null.
	 */
	private void setNewFilterResults(SearchSuggestionsResult searchSuggestions) {
		suggestions = searchSuggestions;
		// Dropdown changes need an attached window. While detached, the suggestions field is
		// updated but the list is neither shown nor refreshed.
		if (getWindowToken() != null && getWindowToken().isBinderAlive()) {
			if (suggestions == null || suggestions.getCount() <=0) {
				dismissDropDown();
			} else if (suggestions != null && suggestions.getCount() > 0 && isEnabled()) {
				showDropDown();
			}
			searchSuggestionsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected CharSequence convertSelectionToString(Object selectedItem) {
		// The completion text is the item's toString(), so items must be non-null.
		return selectedItem.toString();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		if (listener != null) {
			Object item = suggestions.getItem(position);
			listener.onSuggestionSelected(item);
		}
	}
	
	@Override
	public void onDataReceived(HttpRequestTask<SearchSuggestionsResult, ?> task, SearchSuggestionsResult data) {
		if (resultsHistoryCache != null) {
			// The result is stored under its own query string. Lookups use the encoded query, so
			// cache hits depend on the two matching.
			resultsHistoryCache.put(data.getQueryString(), data);
		}
		setNewFilterResults(data);
		if (listener != null) {
			listener.onEndLoading();
		}
		// Cleared so isSuggestionRequestPending reports false and the next filtering step does not
		// try to cancel a finished task.
		crtRequest = null;
	}
	
	@Override
	public void onError(HttpRequestTask<SearchSuggestionsResult, ?> task, Object error) {
		Log.d(getClass().getSimpleName(), task.getUrl() + ": " + error.toString());
		if (listener != null) {
			listener.onEndLoading();
		}
		crtRequest = null;
	}
	
	public boolean isSuggestionRequestPending() {
		return crtRequest != null;
	}

	/**
	 * Specify how to call the suggestions request. 
	 * 
	 * @param query The value of the query.
	 * @param requestListener A listener for request callbacks.
	 * 
	 * @return The request task.
	 */
	protected abstract HttpGetStringTask<SearchSuggestionsResult> createGetSuggestionsRequest(String query,HttpRequestListener<SearchSuggestionsResult> requestListener);
	
	/**
	 * Returns a view for a dropdown list item according to the item data and position.
	 * 
	 * @param item The item to be displayed in the view.
	 * @param position The position of the item in the list.
	 * 
	 * @return A customized view.
	 */
	protected abstract View getDropDownListItemView(Object item, int position, View convertView, ViewGroup parent);

	/**
	 * Default adapter implementation for search suggestions. It is assumed that 
	 * {@link HttpAutocompleteTextView#suggestions} points to a valid object so that
	 * getCount() and getItem() are valid calls. 
	 */
	private class DropDownListAdapter extends BaseAdapter implements Filterable {

		public int getCount() {
			return (suggestions == null ? 0 : suggestions.getCount());
		}

		public Object getItem(int position) {
			return suggestions.getItem(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return getDropDownListItemView(suggestions.getItem(position), position, convertView, parent);
		}
		
		@Override
		public Filter getFilter() {
			return dummyFilter;
		}
		
		/**
		 * Filtering happens in the view's performFiltering. This filter yields nothing, so the
		 * list shows only suggestions.
		 */
		private Filter dummyFilter = new Filter() {
			protected void publishResults(CharSequence constraint,FilterResults results) {
			}
			
			protected FilterResults performFiltering(CharSequence constraint) {
				return null;
			}
		};
	}
}
