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
		ActorViewHolder actorViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dialog_expandable_list_movie_item_view, parent, false);
			
			actorViewHolder = new ActorViewHolder();
			actorViewHolder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
			actorViewHolder.titleText = (TextView)convertView.findViewById(R.id.titleText);
			actorViewHolder.yearText = (TextView)convertView.findViewById(R.id.yearText);
			
			convertView.setTag(actorViewHolder);
		}
		else {
			actorViewHolder = (ActorViewHolder)convertView.getTag();
		}

		Movie movie = getChild(groupPosition, childPosition);
		
		actorViewHolder.imageView.setImageDrawable(null);
		WebImageLoader.getInstance().loadImage(movie.poster_url, actorViewHolder.imageView);
		actorViewHolder.titleText.setText(movie.title);
		actorViewHolder.yearText.setText(movie.year);
		
		return convertView;
	}
	
	private static class ActorViewHolder {
		private ImageView imageView;
		private TextView titleText;
		private TextView yearText;
	}
}
