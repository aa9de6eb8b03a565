/*
 * Serves search suggestions as a read-only content provider: delete, insert, update and getType
 * all throw UnsupportedOperationException. query takes the typed text from the first selection
 * argument, reuses a cached result for that exact text or fetches one from IxvibexWebService and
 * caches it, then turns each suggestion into a cursor row. The cache is shared by all queries for
 * the provider's lifetime.
 */
package ro.ixvibex.mobile.component;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import ro.zenvetia.utils.StringUtils;
import ro.ixvibex.mobile.phone.model.json.SearchSuggestion;
import ro.ixvibex.mobile.phone.model.json.SearchSuggestionsResult;
import ro.ixvibex.mobile.webservice.IxvibexWebService;

public class IxvibexSearchSuggestionsProvider extends ContentProvider {

    /**
     * These are the standard search-suggestion columns; each row built in query supplies values in
     * this order: id, first line, second line, intent data.
     */
    public static final String[] COLUMN_NAMES = { "_id", "suggest_text_1", "suggest_text_2",
	    "suggest_intent_data" };
    private int maxCachedItemsCount;
    private Map<CharSequence, SearchSuggestionsResult> resultsHistoryCache;

    @Override
    public boolean onCreate() {
	maxCachedItemsCount = 15;
	// Access order plus removeEldestEntry gives an LRU cache. A 16th distinct query evicts the
	// least recently used one. Queries come on several binder threads, so each access is synchronized.
	resultsHistoryCache = Collections.synchronizedMap(new LinkedHashMap<CharSequence, SearchSuggestionsResult>(11, 1.0f, true) {
	    @Override
	    protected boolean removeEldestEntry(Map.Entry<CharSequence, SearchSuggestionsResult> eldest) {
		return size() > maxCachedItemsCount;
	    }
	});
	return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
	throw new UnsupportedOperationException("Operation not supported.");
    }

    @Override
    public String getType(Uri uri) {
	throw new UnsupportedOperationException("Operation not supported.");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
	throw new UnsupportedOperationException("Operation not supported.");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

	// Stays null, so query returns null, when there are no selection arguments or the text is
	// empty.
	MatrixCursor indexCursor = null;
	if (selectionArgs != null && selectionArgs.length != 0) {
	    String queryText = selectionArgs[0];
	    if (!StringUtils.isEmptyOrNull(queryText)) {
		Log.d(getClass().getSimpleName(), Thread.currentThread().getName() + " - query: " + queryText);
		SearchSuggestionsResult result = resultsHistoryCache.get(queryText);
		if (result == null) {
		    result = IxvibexWebService.getSearchSuggestions(queryText);
		    resultsHistoryCache.put(queryText, result);
		}
		indexCursor = new MatrixCursor(COLUMN_NAMES);
		// Row ids restart at 1 for every query.
		int id = 1;
		for (SearchSuggestion suggestion : result.result) {
		    String title1;
		    String title2 = " ";
		    String year = StringUtils.isEmptyOrNull(suggestion.year) ? "" : (" (" + suggestion.year + ")");
		    // When title_1 is present it gets the year and title_2 becomes line two; otherwise
		    // title_2 moves up, so title_2 "Dune" with year "1984" gives "Dune (1984)" over a
		    // single space.
		    if (!StringUtils.isEmptyOrNull(suggestion.title_1)) {
			title1 = suggestion.title_1 + year;
			title2 = suggestion.title_2;
		    } else {
			title1 = suggestion.title_2 + year;
		    }
		    indexCursor.addRow(new Object[] { id++, title1, title2, suggestion.url });
		}
	    }
	}
	return indexCursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
	throw new UnsupportedOperationException("Operation not supported.");
    }

}
