/*
 * Lists the TV airings of one movie, each row showing the station, a formatted air time and a
 * checkbox for an alarm on that airing. The whole view is built once in the constructor: a header
 * with poster, original title, year and title, then one row per TvShowAlarmData in a scrolling
 * vertical list with a separator line after each row. Each checkbox starts from the delegate's
 * current alarm state and carries its airing as a tag, so onClick can add or remove the alarm
 * through the delegate. Clicks that are not on a checkbox go to the base class, which handles the
 * close button.
 */
package ro.ixvibex.tablet.component.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ro.zenvetia.android.ui.WebImageLoader;
import ro.ixvibex.mobile.utils.TimeUtils;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.component.AlarmManagerDelegate;
import ro.ixvibex.tablet.model.json.Movie;
import ro.ixvibex.tablet.model.json.TvShowAlarmData;
import ro.ixvibex.tablet.webservice.AnalyticsHandler;

@SuppressLint("ValidFragment")
public class MovieTVScheduleDialog extends BaseDialogFragment implements OnClickListener {

	private LayoutInflater inflater;
	
	private AlarmManagerDelegate alarmManagerDelegate;
	
	private TvShowAlarmData[] showAlarmDataArray;
	
	private Movie movie;
	
	private String[] weekDaysNames, monthsNames;
	
	public MovieTVScheduleDialog(Context context, Movie movie, TvShowAlarmData[] showAlarmDataArray, AlarmManagerDelegate alarmManagerDelegate) {
		super(context);
		
		// Tracked once per dialog object, keyed by the movie's id, before any content is built.
		AnalyticsHandler.getInstance().trackMovieSetAlarmDialogView(movie.id);
		
		weekDaysNames = context.getResources().getStringArray(R.array.week_days_names);
		monthsNames = context.getResources().getStringArray(R.array.months_names);
		
		inflater = LayoutInflater.from(context);
		
		this.movie = movie;
		this.showAlarmDataArray = showAlarmDataArray;
		this.alarmManagerDelegate = alarmManagerDelegate;
		
		setupContentView();
	}

	public void setupContentView() {
		
		View contentView = inflater.inflate(R.layout.dialog_movie_tv_schedule, null);
		
		ImageView thumb = (ImageView) contentView.findViewById(R.id.imageView);
		TextView moreInfoText = (TextView) contentView.findViewById(R.id.originalTitleAndYearText);
		TextView infoText = (TextView) contentView.findViewById(R.id.titleText);
		
		WebImageLoader.getInstance().loadImage(movie.poster_url, thumb);
		 
		// Shows the original title followed by the year in parentheses, for example an original
		// title of "A" and a year of 1999 give "A (1999)".
		moreInfoText.setText(movie.original_title + " (" + movie.year + ")");
		infoText.setText(movie.title);
		
		ScrollView scheduleContainer = (ScrollView) contentView.findViewById(R.id.scheduleContainer);
		
		// A ScrollView takes only one direct child, so all rows go into this vertical
		// LinearLayout.
		LinearLayout contentContainer = new LinearLayout(context);
		contentContainer.setOrientation(LinearLayout.VERTICAL);
		
		scheduleContainer.addView(contentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		// A null array leaves the list empty while the header is still shown.
		if(showAlarmDataArray != null) {
			
			TvShowAlarmData showDate;
			
			// The dimension is converted to pixels and rounded, and is used as the separator
			// height.
			int oneDp = Math.round(context.getResources().getDimension(R.dimen.one_dp));
			
			for(int i = 0; i < showAlarmDataArray.length; i++) {
				
				showDate = showAlarmDataArray[i];
				
				View itemContentView = inflater.inflate(R.layout.dialog_movie_tv_schedule_item, contentContainer, false);

				TextView channelNameText = (TextView) itemContentView.findViewById(R.id.channelNameText);
				TextView dateText = (TextView) itemContentView.findViewById(R.id.dateText);
				CheckBox alarmCheckBox = (CheckBox) itemContentView.findViewById(R.id.alarmCheckBox);
				
				channelNameText.setText(showDate.station);
				dateText.setText(TimeUtils.timeForSchedulePreview(weekDaysNames, monthsNames, showDate.time));
				// The initial check state comes from the delegate, so reopening the dialog shows
				// alarms that were set earlier.
				alarmCheckBox.setChecked(alarmManagerDelegate.isAlarmSet(showDate.show_id));
				
				alarmCheckBox.setTag(showDate);
				alarmCheckBox.setOnClickListener(this);
				
				contentContainer.addView(itemContentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				
				View lineSeparator = new View(context);
				// A separator follows every row, including the last, so n airings add 2n children
				// to the list.
				lineSeparator.setBackgroundColor(context.getResources().getColor(R.color.dialog_content_line_separator));
				
				contentContainer.addView(lineSeparator, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, oneDp));
			}
		}
		
		setContentView(contentView);
	}

	@Override
	public void onClick(View v) {
		// A CheckBox toggles before its click listener runs, so isChecked already holds the new
		// state: checked adds the alarm and unchecked removes it.
		if(v instanceof CheckBox) {
			CheckBox checkBox = (CheckBox) v;
			TvShowAlarmData showDate = (TvShowAlarmData) checkBox.getTag();
			
			if(checkBox.isChecked()) {
				alarmManagerDelegate.addAlarm(checkBox, showDate.show_id, showDate.time, movie.title, showDate.station);
			} else {
				alarmManagerDelegate.removeAlarm(showDate.show_id);
			}
		} else {
			super.onClick(v);
		}
	}
}
