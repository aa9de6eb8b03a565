/*
 * Draws the child rows of an actor's filmography in an expandable list, one movie per row, showing
 * poster, title and year. Rows are inflated once and their views kept in a holder stored as the
 * view tag, so recycled rows reuse them. Posters load asynchronously through the shared
 * WebImageLoader instance.
 */
package ro.ixvibex.tablet.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ro.zenvetia.android.ui.WebImageLoader;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.model.GroupItem;
import ro.ixvibex.tablet.model.json.Movie;

public class ActorFilmographyExpandableListAdapter extends GroupItemExpandableListAdapter<Movie> {

	public ActorFilmographyExpandableListAdapter(Context context, ArrayList<GroupItem<Movie>> groups) {
		super(context, groups);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		MovieViewHolder movieViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dialog_expandable_list_movie_item_view, parent, false);
			
			movieViewHolder = new MovieViewHolder();
			movieViewHolder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
			movieViewHolder.titleText = (TextView)convertView.findViewById(R.id.titleText);
			movieViewHolder.yearText = (TextView)convertView.findViewById(R.id.yearText);
			
			convertView.setTag(movieViewHolder);
		}
		else {
			movieViewHolder = (MovieViewHolder)convertView.getTag();
		}

		Movie movie = getChild(groupPosition, childPosition);
		
		// Clears the image first, so a recycled row does not show the previous movie's poster
		// while the new one loads.
		movieViewHolder.imageView.setImageDrawable(null);
		WebImageLoader.getInstance().loadImage(movie.poster_url, movieViewHolder.imageView);
		movieViewHolder.titleText.setText(movie.title);
		movieViewHolder.yearText.setText(movie.year);
		
		return convertView;
	}
	
	private static class MovieViewHolder {
		private ImageView imageView;
		private TextView titleText;
		private TextView yearText;
	}
}
