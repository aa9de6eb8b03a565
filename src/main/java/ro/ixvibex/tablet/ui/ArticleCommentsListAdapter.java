/*
 * Shows the comments of one article in a paged list. The constructor stores the article id and
 * then asks the base class for the first page. The base class fetches the URL built by getPageUrl,
 * parses it into the class given by getDataClass and passes the result to dataReceived, which
 * appends the comments. getItemView binds author, formatted date and HTML content to a recycled
 * row.
 */
package ro.ixvibex.tablet.ui;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.model.json.ArticleComment;
import ro.ixvibex.tablet.model.json.ArticleCommentsPage;
import ro.ixvibex.tablet.model.json.ListData;

public class ArticleCommentsListAdapter extends ListAdapterWithPaging<ArticleComment> {
	private String articleId;
	
	public ArticleCommentsListAdapter(Context context, String articleId) {
		super(context);

		this.articleId = articleId;
		// Must run after articleId is set, because getPageUrl builds the request from it.
		loadMoreData();
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dialog_user_comment_item_view, parent, false);
			
			viewHolder = new ViewHolder();
			viewHolder.usernameText = (TextView)convertView.findViewById(R.id.usernameText);
			viewHolder.dateText = (TextView)convertView.findViewById(R.id.dateText);
			viewHolder.contentText = (TextView)convertView.findViewById(R.id.contentText);
			
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		ArticleComment comment = getItem(position);
		viewHolder.usernameText.setText(comment.author);
		viewHolder.dateText.setText(context.getString(R.string.user_comment_date, comment.date));
		// Comment content is parsed as HTML, so its markup is rendered.
		viewHolder.contentText.setText(Html.fromHtml(comment.content));
		
		return convertView;
	}
	
	@Override
	protected void dataReceived(ListData listData) {
		// The cast holds only because getDataClass names ArticleCommentsPage as the class to parse
		// into.
		addElements(((ArticleCommentsPage)listData).comments);
	}
	
	@Override
	protected String getPageUrl(String paramValue) {
		// articleId and the page value are appended as they are, without URL encoding.
		return "http://api.moviesite.example/index.php?acckey=YOUR_ACCESS_KEY&_action=article_comments&article_id="
				+ articleId + "&pn=" + paramValue;
	}
	
	@Override
	protected Class<? extends ListData> getDataClass() {
		return ArticleCommentsPage.class;
	}
	
	private static class ViewHolder {
		private TextView usernameText;
		private TextView dateText;
		private TextView contentText;
	}
}
