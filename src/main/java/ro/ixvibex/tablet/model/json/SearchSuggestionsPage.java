/*
 * Wraps one page of search suggestions with the query string that produced it, and exposes them
 * through the ISearchSuggestionsResult count, item and query calls.
 */
package ro.ixvibex.tablet.model.json;

import ro.zenvetia.android.ui.ISearchSuggestionsResult;

public class SearchSuggestionsPage extends IxvibexData implements ISearchSuggestionsResult {
	public SearchSuggestion[] suggestions;
	
	/**
	 * Marked transient, so it is left out of the serialized form.
	 */
	public transient String query;

	@Override
	public int getCount() {
		// A null array counts as zero, so callers that check the count first never reach getItem
		// on a null array.
		return suggestions == null ? 0 : suggestions.length;
	}

	@Override
	public Object getItem(int position) {
		return suggestions[position];
	}

	@Override
	public String getQueryString() {
		return query;
	}
}
