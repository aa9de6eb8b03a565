/*
 * Lists one channel's TV schedule. The show airing now gets a progress bar and a highlighted
 * background, and shows not yet started get an alarm checkbox. Show start times are epoch seconds
 * compared against the device clock, and durations are in minutes. The constructor finds the
 * current row once, while getView rechecks the clock on every bind. Ticking or clearing a checkbox
 * goes through onClick, which reads the show from the box's tag and asks the AlarmManagerDelegate
 * to add or remove that show's alarm.
 */
package ro.ixvibex.tablet.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import ro.zenvetia.utils.StringUtils;
import ro.ixvibex.mobile.utils.TimeUtils;
import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.component.AlarmManagerDelegate;
import ro.ixvibex.tablet.model.json.TvScheduledShow;

public class TVScheduleListAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Passed to the alarm delegate with each new alarm, so a set alarm knows which channel it
	 * belongs to.
	 */
	private String channelName;
	private TvScheduledShow[] shows;
	private LayoutInflater layoutInflater;
	private AlarmManagerDelegate alarmManagerDelegate;
	private int bgColor, bgColorCurrent;
	/**
	 * Index of the show airing when the adapter was built, or -1 when none is; it is not refreshed
	 * later.
	 */
	private int currentShowIndex;
	
	public TVScheduleListAdapter(String channelName, TvScheduledShow[] shows,
			Context context, AlarmManagerDelegate alarmManagerDelegate) {
		this.channelName = channelName;
		this.shows = shows;
		this.alarmManagerDelegate = alarmManagerDelegate;
		layoutInflater = LayoutInflater.from(context);
		bgColor = context.getResources().getColor(R.color.tv_schedule_list_show_item_bg);
		bgColorCurrent = context.getResources().getColor(R.color.tv_schedule_list_current_show_item_bg);
		
		// Whole seconds since the epoch, the same unit as show.time; duration is in minutes and is
		// multiplied by 60 below.
		int currentTime = (int) (System.currentTimeMillis() / 1000);
		currentShowIndex = -1;
		// The loop does not stop at a match, so if several shows cover the current time, the last
		// one in the array is kept.
		for (int i = 0; i < shows.length; i++)
			if ((shows[i].time < currentTime) && (shows[i].time + shows[i].duration * 60 > currentTime)) {
				currentShowIndex = i;
			}
	}
	
	public int getCurrentShowIndex() {
		return currentShowIndex;
	}

	@Override
	public int getCount() {
		return shows.length;
	}

	@Override
	public TvScheduledShow getItem(int position) {
		return shows[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Read on every bind, so rows scrolled back into view reflect the clock at that moment
		// rather than the constructor's snapshot.
		int currentTime = (int) (System.currentTimeMillis() / 1000);
		
        ViewHolder viewHolder = null;
        if (convertView == null) {
        	viewHolder = new ViewHolder();
        	convertView = layoutInflater.inflate(R.layout.tv_schedule_list_show_view, parent, false);
        	viewHolder.currentShowProgress = (ProgressBar) convertView.findViewById(R.id.currentShowProgress);
        	viewHolder.alarmCheckBox = (CheckBox) convertView.findViewById(R.id.alarmCheckBox);
			// One listener serves every row; the show a click refers to comes from the checkbox
			// tag set when an upcoming show is bound.
			viewHolder.alarmCheckBox.setOnClickListener(this);
        	viewHolder.hourAndTitleText = (TextView) convertView.findViewById(R.id.hourAndTitleText);
        	viewHolder.detailsText = (TextView) convertView.findViewById(R.id.detailsText);
        	convertView.setTag(viewHolder);
        }
        else {
        	viewHolder = (ViewHolder) convertView.getTag();
        }
        
        TvScheduledShow show = getItem(position);
        
        // A show with zero duration can never enter the airing branch, because that would need
        // time < now and time > now together, so the division below never gets a zero divisor.
        if (show.time < currentTime) {
        	// emisiunea a inceput deja
        	if (show.time + show.duration * 60 > currentTime) {
        		// emisiunea se difuzeaza in prezent
        		int progressPercentage = (currentTime - show.time) * 100 / (show.duration * 60); 
        		// Worked example: a 60 minute show that started 1800 s ago gives 1800 * 100 / 3600
        		// = 50 percent.
        		viewHolder.currentShowProgress.setVisibility(View.VISIBLE);
        		viewHolder.currentShowProgress.setProgress(progressPercentage);
            	convertView.setBackgroundColor(bgColorCurrent);
            }
        	else {
        		// s-a terminat deja
        		viewHolder.currentShowProgress.setVisibility(View.GONE);
            	convertView.setBackgroundColor(bgColor);
        	}
        	// Started and finished shows hide the checkbox, so only upcoming shows can have alarms
        	// toggled.
        	viewHolder.alarmCheckBox.setVisibility(View.GONE);
        }
        else {
        	// inca n-a inceput
        	viewHolder.currentShowProgress.setVisibility(View.GONE);
        	convertView.setBackgroundColor(bgColor);
        	viewHolder.alarmCheckBox.setVisibility(View.VISIBLE);
        	viewHolder.alarmCheckBox.setChecked(alarmManagerDelegate.isAlarmSet(show.show_id));
        	// Refreshed on each bind so a recycled checkbox points at the show it now displays.
        	viewHolder.alarmCheckBox.setTag(show);
        }
        
        CharSequence hhMM = TimeUtils.timeHHMMForSeconds(show.time);
        viewHolder.hourAndTitleText.setText(hhMM + " " + show.show_name);
        // A non-empty movie_id other than "0" is shown in bold; otherwise the typeface is reset to
        // normal for recycled rows.
        if (!StringUtils.isEmptyOrNull(show.movie_id) && !"0".equals(show.movie_id)) {
        	viewHolder.hourAndTitleText.setTypeface(null, Typeface.BOLD);
        }
        else {
        	viewHolder.hourAndTitleText.setTypeface(null, Typeface.NORMAL);
        }
        // Rows without show info hide the details line instead of showing an empty one.
        if (StringUtils.isEmptyOrNull(show.show_info)) {
        	viewHolder.detailsText.setVisibility(View.GONE);
        }
        else {
       		viewHolder.detailsText.setVisibility(View.VISIBLE);
       		viewHolder.detailsText.setText(show.show_info);
        }
        
        return convertView;
	}
	
	private static class ViewHolder {
		private ProgressBar currentShowProgress;
		private CheckBox alarmCheckBox;
		private TextView hourAndTitleText, detailsText;
	}

	@Override
	public void onClick(View v) {
		// By the time this runs, the checkbox already holds its new checked state, so isChecked
		// tells whether an alarm should be added or removed.
		CheckBox checkbox = (CheckBox) v;
		TvScheduledShow show = (TvScheduledShow) checkbox.getTag();
		if (checkbox.isChecked()) {
			// The checkbox itself is passed along with the show id, start time, name and channel.
			alarmManagerDelegate.addAlarm(checkbox, show.show_id, show.time, show.show_name, channelName);
		}
		else {
			alarmManagerDelegate.removeAlarm(show.show_id);
		}
	}

}
