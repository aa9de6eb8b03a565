/*
 * Holds a rating's label and integer value, plus the EMPTY_USER_RATING_VALUE constant.
 */
package ro.ixvibex.tablet.model.json;

public class UserRating extends IxvibexData {
	public static final int EMPTY_USER_RATING_VALUE = 1000;
	
	public String label;
	public int value;
}
