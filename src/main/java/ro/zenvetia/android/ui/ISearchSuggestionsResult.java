/*
 * Holds one query's suggestions, which the autocomplete view caches and lists by position.
 */
package ro.zenvetia.android.ui;

public interface ISearchSuggestionsResult {

	/**
	 * Used as the cache key; matching the encoded, trimmed query allows cache hits.
	 */
	String getQueryString();
	int getCount();
	Object getItem(int position);
	
}
