/*
 * Per-user movie links, keyed by string, each a MovieUserDataItem.
 */
package ro.ixvibex.tablet.model.json;

import java.util.HashMap;

public class MovieUserData extends IxvibexData{
	
	public HashMap<String, MovieUserDataItem> movie_user_links;
	
}
