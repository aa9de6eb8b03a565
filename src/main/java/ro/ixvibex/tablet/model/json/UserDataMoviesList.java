/*
 * Holds a list of movies on top of the ListData fields.
 */
package ro.ixvibex.tablet.model.json;

public class UserDataMoviesList extends ListData {
	public Movie[] movies;
}
