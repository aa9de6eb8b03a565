/*
 * Paged list of article comments; pagination comes from ListData.
 */
package ro.ixvibex.tablet.model.json;

public class ArticleCommentsPage extends ListData {
	
	public ArticleComment[] comments;
}
