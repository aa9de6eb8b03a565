/*
 * One comment on an article: author, date and content text.
 */
package ro.ixvibex.tablet.model.json;

public class ArticleComment extends IxvibexData {
	
	public String author;
	public String date;
	public String content;
}
