/*
 * Search suggestion parsed from JSON. Its string form is title_1, or title_2 when title_1 is null
 * or empty.
 */
package ro.ixvibex.mobile.phone.model.json;

import ro.zenvetia.android.model.json.JSONParsable;
import ro.zenvetia.utils.StringUtils;

public class SearchSuggestion implements JSONParsable {
	
	public String title_1;
	
	public String title_2;
	
	public String year;
	
	public String url;
	
	
	@Override
	public String toString() {
		return (StringUtils.isEmptyOrNull(title_1)) ? title_2 : title_1;
	}

}
