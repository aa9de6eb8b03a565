/*
 * Shows stored TV show alarms as rows with the station, a formatted air time and the title. When
 * an alarm carries movie data, the row also shows the poster, year and genre, cast and ratings.
 * When editing is allowed, a delete icon on each row removes that alarm from the list given to the
 * constructor, refreshes the list and reports the removed show id to the OnAlarmDeleteListener.
 * The row position travels from getView to onClick through the delete icon's tag.
 */
package ro.ixvibex.tablet.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ro.zenvetia.android.ui.WebImageLoader;
import ro.ixvibex.mobile.utils.TimeUtils;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.model.json.Movie;
import ro.ixvibex.tablet.model.json.TvShowAlarmData;

public class TVShowAlarmsListAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Holds every child view of one alarm row so recycled rows skip the lookups.
	 */
	public static class ItemViewHolder {
		private ImageView deleteIcon;
		private TextView channelAndHourText, titleText;
		private ImageView imageView;
		private TextView yearAndGenreText, castText, ratingsText;
	}
	
	/**
	 * Told after the alarm is already gone from the adapter's list, so it only needs to delete the
	 * stored alarm for that show id.
	 */
	public interface OnAlarmDeleteListener {
		void onAlarmDelete(String showId);
	}

	private Context context;
	private LayoutInflater inflater;
	/**
	 * The caller's list is used directly, and onClick removes entries from it.
	 */
	private List<TvShowAlarmData> alarmsDataList;
	/**
	 * Loaded once from resources and passed to TimeUtils to name week days and months in the air
	 * time text.
	 */
	private String[] weekDaysNames, monthsNames;
	private boolean allowEdit;
	private OnAlarmDeleteListener alarmDeleteListener;
	
	public TVShowAlarmsListAdapter(Context context, List<TvShowAlarmData> alarmsDataList, boolean allowEdit, OnAlarmDeleteListener alarmDeleteListener) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.alarmsDataList = alarmsDataList;
		weekDaysNames = context.getResources().getStringArray(R.array.week_days_names);
		monthsNames = context.getResources().getStringArray(R.array.months_names);
		this.allowEdit = allowEdit;
		this.alarmDeleteListener = alarmDeleteListener;
	}
	
	@Override
	public int getCount() {
		return alarmsDataList.size();
	}

	@Override
	public TvShowAlarmData getItem(int position) {
		return alarmsDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder itemViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dialog_alarms_list_item_view, parent, false);
			itemViewHolder = new ItemViewHolder();
			
			itemViewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.deleteIcon);
			// Decided once per inflated row from the constructor flag; INVISIBLE keeps the icon's
			// space so rows line up whether or not editing is allowed.
			if (allowEdit) {
				itemViewHolder.deleteIcon.setVisibility(View.VISIBLE);
				itemViewHolder.deleteIcon.setOnClickListener(this);
			}
			else {
				itemViewHolder.deleteIcon.setVisibility(View.INVISIBLE);
			}
			itemViewHolder.channelAndHourText = (TextView) convertView.findViewById(R.id.channelAndHourText);
			itemViewHolder.titleText = (TextView) convertView.findViewById(R.id.titleText);
			itemViewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			itemViewHolder.yearAndGenreText = (TextView) convertView.findViewById(R.id.yearAndGenreText);
			itemViewHolder.castText = (TextView) convertView.findViewById(R.id.castText);
			itemViewHolder.ratingsText = (TextView) convertView.findViewById(R.id.ratingsText);
			
			convertView.setTag(itemViewHolder);
		}
		else {
			itemViewHolder = (ItemViewHolder) convertView.getTag();
		}
		
		TvShowAlarmData alarmData = getItem(position);
		// Reset on every bind, because a recycled row's icon would otherwise point at the position
		// it showed before.
		itemViewHolder.deleteIcon.setTag(position);
		itemViewHolder.channelAndHourText.setText(alarmData.station + " - "
				+ TimeUtils.timeForSchedulePreview(weekDaysNames, monthsNames, alarmData.time));
		itemViewHolder.titleText.setText(alarmData.title);
		
		// Alarms without a movie hide all movie views; the other branch sets them visible again
		// because a recycled row may have had them hidden.
		if (alarmData.movie == null) {
			itemViewHolder.imageView.setVisibility(View.GONE);
			itemViewHolder.yearAndGenreText.setVisibility(View.GONE);
			itemViewHolder.castText.setVisibility(View.GONE);
			itemViewHolder.ratingsText.setVisibility(View.GONE);
		}
		else {
			itemViewHolder.imageView.setVisibility(View.VISIBLE);
			itemViewHolder.yearAndGenreText.setVisibility(View.VISIBLE);
			itemViewHolder.castText.setVisibility(View.VISIBLE);
			itemViewHolder.ratingsText.setVisibility(View.VISIBLE);
			
			Movie movie = alarmData.movie;
			WebImageLoader.getInstance().loadImage(movie.poster_url, itemViewHolder.imageView);
			// Year and genre are filled into the format string resource in that order.
			itemViewHolder.yearAndGenreText.setText(context.getResources().getString(R.string.alarms_dialog_movie_year_and_genre,
					movie.year, movie.genre));
			itemViewHolder.castText.setText(context.getResources().getString(R.string.alarms_dialog_movie_cast,
					movie.cast_preview_text));
			// Both the local rating and the IMDb rating go through Movie.getRatingText before
			// being placed in the format string.
			itemViewHolder.ratingsText.setText(context.getResources().getString(R.string.movie_rating_with_imdb,
					Movie.getRatingText(movie.rating), Movie.getRatingText(movie.rating_imdb)));
		}
		
		return convertView;
	}

	@Override
	public void onClick(View view) {
		// With no listener, nothing is removed, so the list and the stored alarms stay in step.
		if (alarmDeleteListener != null) {
			int position = ((Integer) view.getTag());
			// Removing at the tagged position is correct only because the tags are reset on every
			// bind and notifyDataSetChanged rebinds the rows right after.
			TvShowAlarmData alarm = alarmsDataList.remove(position);
			notifyDataSetChanged();
			alarmDeleteListener.onAlarmDelete(alarm.show_id);
		}
	}

}
