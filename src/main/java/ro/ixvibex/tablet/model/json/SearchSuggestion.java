/*
 * Holds one search suggestion of the TYPE_MOVIE or TYPE_ACTOR kind; toString gives text_1, or
 * text_2 when text_1 is empty or null.
 */
package ro.ixvibex.tablet.model.json;

import ro.zenvetia.utils.StringUtils;

public class SearchSuggestion extends IxvibexData {
	public static final int TYPE_MOVIE = 1;
	public static final int TYPE_ACTOR = 2;
	
	public String id;
	public String text_1;
	public String text_2;
	
	public String image_url;
	
	public int type;
	
	@Override
	public String toString() {
		return !StringUtils.isEmptyOrNull(text_1) ? text_1 : text_2;
	}
}
