/*
 * Binds an array of scheduled TV movies to grid cells that show a poster, start hour, channel,
 * title and year, plus an alarm checkbox for movies that have not started yet. The adapter is also
 * the click listener of every checkbox. getView stores the row's movie in the checkbox tag, and
 * onClick reads it back to add or remove the alarm through the delegate. setMovies swaps the array
 * and notifies the grid, which then calls getCount and getView again.
 */
package ro.ixvibex.tablet.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import ro.zenvetia.android.ui.WebImageLoader;
import ro.ixvibex.mobile.utils.TimeUtils;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.component.AlarmManagerDelegate;
import ro.ixvibex.tablet.model.json.TvScheduledMovie;

public class MoviesScheduleGridAdapter extends BaseAdapter implements
		View.OnClickListener {

	private LayoutInflater layoutInflater;

	/**
	 * May be null; getCount then reports 0, so getItem and getView are not called for any
	 * position.
	 */
	private TvScheduledMovie[] movies;
	private AlarmManagerDelegate alarmManagerDelegate;

	public MoviesScheduleGridAdapter(Context context,
			AlarmManagerDelegate alarmsManager) {
		this(null, context, alarmsManager);
	}

	public MoviesScheduleGridAdapter(TvScheduledMovie[] movies,
			Context context, AlarmManagerDelegate alarmManagerDelegate) {
		this.movies = movies;
		this.alarmManagerDelegate = alarmManagerDelegate;
		this.layoutInflater = LayoutInflater.from(context);
	}

	public void setMovies(TvScheduledMovie[] movies) {
		this.movies = movies;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return movies == null ? 0 : movies.length;
	}

	@Override
	public TvScheduledMovie getItem(int position) {
		return movies[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// Seconds since the epoch, the same unit as movie.time, which timeHHMMForSeconds also
		// formats as seconds.
		int now = (int) (System.currentTimeMillis() / 1000);
		// A recycled cell already has its holder in the tag and its checkbox bound to this
		// adapter, so the view lookups and the listener are set once per inflated cell.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = layoutInflater.inflate(
					R.layout.tv_schedule_grid_movie_view, parent, false);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			viewHolder.alarmCheckBox = (CheckBox) convertView
					.findViewById(R.id.alarmCheckBox);
			viewHolder.alarmCheckBox.setOnClickListener(this);
			viewHolder.hourText = (TextView) convertView
					.findViewById(R.id.hourText);
			viewHolder.channelText = (TextView) convertView
					.findViewById(R.id.channelText);
			viewHolder.movieTitleText = (TextView) convertView
					.findViewById(R.id.titleText);
			viewHolder.movieYearText = (TextView) convertView
					.findViewById(R.id.yearText);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		TvScheduledMovie movie = getItem(position);
		
		// Clears the recycled cell's old poster so that it does not show while the new image
		// loads.
		viewHolder.imageView.setImageDrawable(null);
		WebImageLoader.getInstance().loadImage(
				movie.poster_url, viewHolder.imageView);
		
		// alarms can only be set for movies that have not started yet
		if(movie.time > now) {
			viewHolder.alarmCheckBox.setVisibility(View.VISIBLE);
			viewHolder.alarmCheckBox.setChecked(alarmManagerDelegate.isAlarmSet(movie.show_id));
			// The tag is set only for upcoming movies, and an invisible checkbox receives no
			// clicks, so onClick reads a movie stored here.
			viewHolder.alarmCheckBox.setTag(movie);
		} else {
			viewHolder.alarmCheckBox.setVisibility(View.INVISIBLE);
		}
		viewHolder.hourText.setText(TimeUtils.timeHHMMForSeconds(movie.time));
		viewHolder.channelText.setText(movie.channel);
		viewHolder.movieTitleText.setText(movie.title);
		// The year is wrapped in parentheses; for example, 1999 shows as "(1999)".
		viewHolder.movieYearText.setText("(" + movie.year + ")");

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// A CheckBox toggles its state before calling the listener, so isChecked is the state the
		// user just chose. The checkbox itself is passed to addAlarm along with the movie's id,
		// time, title and channel.
		CheckBox checkBox = (CheckBox) v;
		TvScheduledMovie movie = (TvScheduledMovie) checkBox.getTag();
		if(checkBox.isChecked()) {
			alarmManagerDelegate.addAlarm(checkBox, movie.show_id, movie.time, movie.title, movie.channel);
		} else {
			alarmManagerDelegate.removeAlarm(movie.show_id);
		}
	}

	private static class ViewHolder {
		private ImageView imageView;
		private CheckBox alarmCheckBox;
		private TextView hourText;
		private TextView channelText;
		private TextView movieTitleText;
		private TextView movieYearText;

	}

}
