package ro.ixvibex.tablet.model.json;

/**
 * Information returned from the server after a search request is performed.
 * 
 */
public class SearchPage extends Page {
	
	/**
	 * Search results are split into movies and actors.
	 */
	public Movie[] movies;
	public Actor[] actors;
}
