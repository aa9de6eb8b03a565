/*
 * Holds one user review: title, star rating text, date, author and content.
 */
package ro.ixvibex.tablet.model.json;

public class UserReview extends IxvibexData {
	public String title;
	public String rating_stars;
	public String date;
	public String author;
	public String content;
}
