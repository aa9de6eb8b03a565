/*
 * Page with news that carries one movie's data.
 */
package ro.ixvibex.tablet.model.json;

public class MoviePage extends PageWithNews {

	public Movie movie;
}
