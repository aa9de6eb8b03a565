/*
 * Base of the JSON models, with static helpers that read text ratings.
 */
package ro.ixvibex.tablet.model.json;

import ro.zenvetia.android.model.json.JSONParsable;
import ro.zenvetia.utils.StringUtils;

public class IxvibexData implements JSONParsable {

	public static boolean isRatingEmpty(String rating) {
		return (StringUtils.isEmptyOrNull(rating) || "-".equals(rating) || "0".equals(rating) || "0.0".equals(rating));
	}
	
	public static String getRatingText(String rating) {
		if (isRatingEmpty(rating)) {
			return "-";
		}
		// Rounds to one decimal: "7.86" becomes 78.6, then 79, then 7.9; non-numeric text throws
		// NumberFormatException.
		return String.valueOf(Math.round(Float.parseFloat(rating) * 10) / 10f);
	}
	
	public static float getRating(String rating) {
		if (isRatingEmpty(rating)) {
			return 0f;
		}
		return Float.parseFloat(rating);
	}
}
