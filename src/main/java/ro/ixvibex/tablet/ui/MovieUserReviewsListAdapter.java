/*
 * Shows a movie's user reviews page by page, relying on ListAdapterWithPaging for the footer row,
 * the requests and the pagination. The constructor starts loading the first page right away. Each
 * response is read as a MovieUserReviewsPage and its reviews are appended. Rows show the author,
 * the date, the title, content rendered as HTML and a star rating.
 */
package ro.ixvibex.tablet.ui;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.model.json.IxvibexData;
import ro.ixvibex.tablet.model.json.ListData;
import ro.ixvibex.tablet.model.json.MovieUserReviewsPage;
import ro.ixvibex.tablet.model.json.UserReview;

public class MovieUserReviewsListAdapter extends ListAdapterWithPaging<UserReview> {

	private String movieId;
	
	public MovieUserReviewsListAdapter(Context context, String movieId) {
		super(context);
		
		// movieId has to be set before loadMoreData, because getPageUrl reads it to build the
		// first request.
		this.movieId = movieId;
		
		loadMoreData();
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dialog_user_review_item_view, parent, false);
			
			viewHolder = new ViewHolder();
			viewHolder.usernameText = (TextView)convertView.findViewById(R.id.usernameText);
			viewHolder.dateText = (TextView)convertView.findViewById(R.id.dateText);
			viewHolder.titleText = (TextView)convertView.findViewById(R.id.titleText);
			viewHolder.contentText = (TextView)convertView.findViewById(R.id.contentText);
			viewHolder.userRatingBar = (RatingBar)convertView.findViewById(R.id.userRatingBar);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// The base class calls this only for positions below the loaded item count, so getItem
		// returns a review here and never the footer's null.
		UserReview userReview = getItem(position);
		
		viewHolder.usernameText.setText(userReview.author);
		viewHolder.dateText.setText(context.getString(R.string.user_comment_date, userReview.date));
		viewHolder.titleText.setText(userReview.title);
		// Review content is parsed as HTML, so markup in it is rendered.
		viewHolder.contentText.setText(Html.fromHtml(userReview.content));
		// The star value is converted by IxvibexData.getRating before it is set on the bar.
		viewHolder.userRatingBar.setRating(IxvibexData.getRating(userReview.rating_stars));
		
		return convertView;
	}
	
	@Override
	protected void dataReceived(ListData data) {
		// The cast holds because getDataClass names MovieUserReviewsPage as the response type for
		// every request.
		addElements(((MovieUserReviewsPage)data).reviews);
	}

	@Override
	protected String getPageUrl(String pageNum) {
		return "http://api.example/index.php?acckey=YOUR_ACCESS_KEY&_action=movie_reviews&movie_id="
				+ movieId + "&pn=" + pageNum;
	}

	@Override
	protected Class<? extends ListData> getDataClass() {
		return MovieUserReviewsPage.class;
	}
	
	
	
	/**
	 * Caches a review row's views so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		private TextView usernameText;
		private TextView dateText;
		private TextView titleText;
		private TextView contentText;
		private RatingBar userRatingBar;
	}

}
