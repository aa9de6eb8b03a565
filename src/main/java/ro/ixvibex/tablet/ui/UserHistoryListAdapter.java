/*
 * Shows a fixed array of history entries, each holding a movie or an actor, in list rows that
 * reuse the item layout of the user movie lists. getView fills a cached ViewHolder from whichever
 * of the two the entry carries and hands the matching image URL to WebImageLoader. Count, item and
 * id come straight from the array.
 */
package ro.ixvibex.tablet.ui;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ro.zenvetia.android.ui.WebImageLoader;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.model.json.Actor;
import ro.ixvibex.tablet.model.json.Movie;
import ro.ixvibex.tablet.model.json.UserHistoryItem;

public class UserHistoryListAdapter extends BaseAdapter {
	
	/**
	 * Set once in the constructor and never replaced; it must be non-null because getCount reads
	 * its length.
	 */
	private UserHistoryItem[] userHistoryItems;
	private Context context;
	private LayoutInflater inflater;

	public UserHistoryListAdapter(Context context, UserHistoryItem[] userHistory) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.userHistoryItems = userHistory;
	}
	
	@Override
	public int getCount() {
		return userHistoryItems.length;
	}

	@Override
	public UserHistoryItem getItem(int position) {
		return userHistoryItems[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the entry's position in the array.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.dialog_user_data_movie_list_item_view, parent, false);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.titleAndYearText = (TextView) convertView.findViewById(R.id.titleAndYearText);
			holder.detailsText = (TextView) convertView.findViewById(R.id.detailsText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserHistoryItem historyItem = getItem(position);

		// Cleared first so that a recycled row does not keep the previous entry's image.
		holder.imageView.setImageDrawable(null);

		String url = null;

		// A movie takes precedence when an entry carries both a movie and an actor; if it carries
		// neither, url stays null and that null is what the loader receives.
		if (historyItem.movie != null) {
			Movie movie = historyItem.movie;

			url = movie.poster_url;
			holder.titleAndYearText.setText(movie.title + " (" + movie.year + ")");
			holder.detailsText.setText(Html.fromHtml(context.getString(R.string.dialog_user_data_movie_info1, 
					movie.cast_preview_text, movie.genre)));

		} else if (historyItem.actor != null) {
			Actor actor = historyItem.actor;

			url = actor.image_url;
			holder.titleAndYearText.setText(actor.name);
			holder.detailsText.setText(Html.fromHtml(context.getString(R.string.dialog_user_history_actor_info, 
					actor.birth_date, actor.birth_place)));
		}

		WebImageLoader.getInstance().loadImage(url, holder.imageView);

		return convertView;
	}
	
	private static class ViewHolder {
		private ImageView imageView;
		private TextView titleAndYearText;
		private TextView detailsText;
	}

}
