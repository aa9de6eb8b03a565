/*
 * Binds a list of ScheduledShow entries to alarms_list_element rows, filling title, station, URL,
 * uid and start time. The list is a public field the caller assigns, not the constructor.
 */
package ro.ixvibex.mobile.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import ro.ixvibex.mobile.R;
import ro.ixvibex.mobile.model.ScheduledShow;

public class AlarmsListAdapter extends BaseAdapter {

	private Context context;

	/**
	 * While null, getCount reports zero rows, so getItem and getItemId are never reached.
	 */
	public ArrayList<ScheduledShow> scheduledShows;

	
	public AlarmsListAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return scheduledShows==null ? 0 : scheduledShows.size();
	}

	@Override
	public Object getItem(int position) {
		return scheduledShows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The show's uid serves as the row ID.
		return scheduledShows.get(position).uid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when no recycled view is offered; every field is overwritten
		// below, so recycled rows keep no stale text.
		if(convertView==null) {
			convertView = View.inflate(context, R.layout.alarms_list_element, null);
		}
		ScheduledShow scheduledShow = (ScheduledShow) getItem(position);
		((TextView)convertView.findViewById(R.id.title)).setText(scheduledShow.title);
		((TextView)convertView.findViewById(R.id.station)).setText(scheduledShow.station);
		((TextView)convertView.findViewById(R.id.show_url)).setText(scheduledShow.url);
		((TextView)convertView.findViewById(R.id.uid)).setText(scheduledShow.uid+"");
		// The arithmetic runs in long, so 28,000,000 minutes becomes 1,680,000,000,000 ms instead
		// of overflowing an int.
		long timestamp = ((long)scheduledShow.timestampInMinutes) * 60l * 1000l;
		Date timestampAsDate = new Date(timestamp);
		((TextView)convertView.findViewById(R.id.timestamp)).setText(timestampAsDate.toLocaleString());
		return convertView;
	}
}
