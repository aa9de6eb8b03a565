/*
 * Feeds a paged list of movies from one of three user lists, chosen by the UsetDataMoviesListType
 * passed to the constructor, into list rows. The paging base class gets three hooks: getPageUrl
 * builds the request URL for a page, getDataClass names UserDataMoviesList as the expected result
 * type, and dataReceived appends that result's movies. getItemView then draws each Movie into a
 * reused row. The same moviesListType field picks both the endpoint and which details the row
 * shows.
 */
package ro.ixvibex.tablet.ui;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ro.zenvetia.android.ui.WebImageLoader;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.model.json.ListData;
import ro.ixvibex.tablet.model.json.Movie;
import ro.ixvibex.tablet.model.json.UserDataMoviesList;

public class UserDataMoviesListAdapter extends ListAdapterWithPaging<Movie> {
	
	private UsetDataMoviesListType moviesListType;

	public enum UsetDataMoviesListType {
		SEEN,
		EXPECTED,
		VOTED
	}

	public UserDataMoviesListAdapter(UsetDataMoviesListType moviesListType, Context context) {
		super(context);
		this.moviesListType = moviesListType;		
		// Called only after moviesListType is assigned, so getPageUrl can already switch on it if
		// the first page is requested from here.
		loadMoreData();
	}
	
	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.dialog_user_data_movie_list_item_view, parent, false);
			holder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
			holder.titleAndYearText = (TextView)convertView.findViewById(R.id.titleAndYearText);
			holder.detailsText = (TextView)convertView.findViewById(R.id.detailsText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		Movie movie = getItem(position);		
		
		// Clears any image a recycled row still shows from an earlier movie before the new poster
		// is requested.
		holder.imageView.setImageDrawable(null);
		WebImageLoader.getInstance().loadImage(movie.poster_url, holder.imageView);
		holder.titleAndYearText.setText(movie.title + " (" + movie.year + ")");
		
		// Voted lists show the user's vote with the two ratings, while seen and expected lists
		// show the cast preview and genre; both strings are parsed as HTML.
		if (moviesListType == UsetDataMoviesListType.VOTED) {
			holder.detailsText.setText(Html.fromHtml(context.getString(
					R.string.dialog_user_data_movie_info2, movie.user_vote_value, movie.rating, movie.rating_imdb)));			
		} else {
			holder.detailsText.setText(Html.fromHtml(context.getString(
				R.string.dialog_user_data_movie_info1, movie.cast_preview_text, movie.genre)));
		}
		
		return convertView;
	}
	
	private static class ViewHolder {
		private ImageView imageView;
		private TextView titleAndYearText;
		private TextView detailsText;
	}

	@Override
	protected String getPageUrl(String pageNum) {
		String url = null;

		switch (moviesListType) {
		case SEEN: url = "http://api.example/index.php" +
				"?acckey=YOUR_API_KEY" +
				"&_action=user_movie_links" +
				"&link_type=view";
			break;
		case EXPECTED: url = "http://api.example/index.php" +
				"?acckey=YOUR_API_KEY" +
				"&_action=user_movie_links" + 
				"&link_type=expected";
			break;
		case VOTED: url = "http://api.example/index.php" +
				"?acckey=YOUR_API_KEY" +
				"&_action=user_voted_movie";
			break;
		}

		// Example: SEEN with pageNum "3" ends the URL with
		// "&_action=user_movie_links&link_type=view&pn=3".
		url = url + "&pn=" + pageNum;
		
		return url;
	}

	@Override
	protected Class<? extends ListData> getDataClass() {
		return UserDataMoviesList.class;
	}

	@Override
	protected void dataReceived(ListData listData) {
		// The cast matches getDataClass, which returns UserDataMoviesList.
		addElements(((UserDataMoviesList)listData).movies);
	}

}
