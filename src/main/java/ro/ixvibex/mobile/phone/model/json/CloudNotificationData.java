/*
 * JSON push payload. Where the parser leaves version unset it stays 0, so checkVersion rejects
 * payloads that are not stamped with VERSION.
 */
package ro.ixvibex.mobile.phone.model.json;

import ro.zenvetia.android.model.json.JSONParsable;

public class CloudNotificationData implements JSONParsable {
	
	public static final int VERSION = 1;
	
	public int version = 0;
	public String title, text, clickUrl, largeIconUrl;
	public String bigViewImageUrl, bigViewText, bigViewLines[];
	
	public boolean checkVersion() {
		return version == VERSION;
	}
	
}
