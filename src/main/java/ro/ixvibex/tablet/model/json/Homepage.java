/*
 * Home page data: box office, main titles, upcoming and trailer movie lists, plus news.
 */
package ro.ixvibex.tablet.model.json;

public class Homepage extends PageWithNews {
	
	public Movie[] box_office;
	public Movie[] main_titles;
	public Movie[] soon;
	public Movie[] trailers;
}
