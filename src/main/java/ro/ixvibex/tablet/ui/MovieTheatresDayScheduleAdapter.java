/*
 * Lists one day's showings, one row for each schedule entry. The theatre name comes from looking
 * up the entry's theatre_id in the map given at construction, and the entry's hours text sits
 * beside it. Days are swapped in with setDaySchedule, which refreshes the list, and the list is
 * empty until the first call.
 */
package ro.ixvibex.tablet.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;

import ro.ixvibex.tablet.R;
import ro.ixvibex.tablet.model.json.MovieTheatresSchedule;
import ro.ixvibex.tablet.model.json.Theatre;

public class MovieTheatresDayScheduleAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Keyed by theatre id. Every schedule entry's theatre_id has to be present, because getView
	 * reads the name from the looked-up Theatre without a null check.
	 */
	private HashMap<String, Theatre> theatresMap;
	
	private MovieTheatresSchedule.ScheduleData[] daySchedule;
	
	public MovieTheatresDayScheduleAdapter(Context context, HashMap<String, Theatre> theatresMap) {
		this.inflater = LayoutInflater.from(context);
		this.theatresMap = theatresMap;
	}
	
	/**
	 * Replaces the whole day at once and refreshes the list. Passing null empties it.
	 */
	public void setDaySchedule(MovieTheatresSchedule.ScheduleData[] daySchedule) {
		this.daySchedule = daySchedule;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Null before the first setDaySchedule call, which counts as zero rows.
		return daySchedule == null ? 0 : daySchedule.length;
	}

	@Override
	public MovieTheatresSchedule.ScheduleData getItem(int position) {
		return daySchedule[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder itemViewHolder;
		
		// View holder pattern
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dialog_movie_theatre_schedule_list_item, parent, false);
			
			itemViewHolder = new ItemViewHolder();
			itemViewHolder.theatreNameText = (TextView)convertView.findViewById(R.id.theatreNameText);
			itemViewHolder.hoursText = (TextView)convertView.findViewById(R.id.hoursText);
						
			convertView.setTag(itemViewHolder);
		} else {
			itemViewHolder = (ItemViewHolder)convertView.getTag();
		}
		
		MovieTheatresSchedule.ScheduleData scheduleData = getItem(position);
		// Each schedule entry refers to its theatre only by id, so the map supplies the name shown
		// in the row.
		Theatre theatre = theatresMap.get(scheduleData.theatre_id);
		itemViewHolder.theatreNameText.setText(theatre.name);
		itemViewHolder.hoursText.setText(scheduleData.hours_text);
		
		return convertView;
	}
	
	
	
	/**
	 * Caches a row's two text views so recycled rows skip findViewById.
	 */
	public static class ItemViewHolder {
		private TextView theatreNameText;
		private TextView hoursText;
	}

}
