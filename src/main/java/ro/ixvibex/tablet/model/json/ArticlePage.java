/*
 * Page with news that carries one full article.
 */
package ro.ixvibex.tablet.model.json;

public class ArticlePage extends PageWithNews {

	public Article article;

}
