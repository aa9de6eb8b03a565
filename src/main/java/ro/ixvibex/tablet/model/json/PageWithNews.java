package ro.ixvibex.tablet.model.json;

/**
 * Information returned from the server after a request is performed.
 * 
 */
public class PageWithNews extends Page {

	/** List of news associated with this page */
	public Article[] news;
}
