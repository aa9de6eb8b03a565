package ro.ixvibex.mobile.phone.model.json;

import ro.zenvetia.android.model.json.JSONParsable;

/**
 * Answer of the search suggestions request; query is set by the caller, not parsed.
 */
public class SearchSuggestionsResult implements JSONParsable {

	public SearchSuggestion[] result;

	public transient String query;
}
