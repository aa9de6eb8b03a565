/*
 * Article data: text fields, linked actors and movies, comment count and slides.
 */
package ro.ixvibex.tablet.model.json;

public class Article extends IxvibexData {

	public String id;
	public String title;
	public String realname;
	public String author;
	public String date;
	public String lead;
	public String image_url;
	public Actor[] actors;
	public Movie[] movies;
	public String content;
	public String number_of_comments;
	public ArticleSlide[] slides;

    public static class ArticleSlide extends IxvibexData {
        /**
         * The two constants name the vertical and horizontal templates that slide_layout is
         * compared against.
         */
        public static final String LAYOUT_VERTICAL = "vertical.tpl";
        public static final String LAYOUT_HORIZONTAL = "horizontal.tpl";
        
        public String slide_layout;
        public String image_url;
        public String title;
        public String body;
    }
}
