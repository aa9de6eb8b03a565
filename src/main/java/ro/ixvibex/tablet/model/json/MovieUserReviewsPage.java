/*
 * Paged list of user reviews for a movie.
 */
package ro.ixvibex.tablet.model.json;

public class MovieUserReviewsPage extends ListData {
	
	public UserReview[] reviews;
}
