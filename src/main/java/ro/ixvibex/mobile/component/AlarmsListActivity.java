/*
 * Lists the stored scheduled-show alarms: rows are read once in onCreate, handed to an
 * AlarmsListAdapter and bound to the showsList view.
 */
package ro.ixvibex.mobile.component;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import ro.ixvibex.mobile.R;
import ro.ixvibex.mobile.model.DatabaseService;
import ro.ixvibex.mobile.model.ScheduledShow;
import ro.ixvibex.mobile.ui.AlarmsListAdapter;

public class AlarmsListActivity extends Activity {

	private AlarmsListAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarms);
		
		listAdapter = new AlarmsListAdapter(this);
		
		DatabaseService databaseService = DatabaseService.getInstance(this);
		// Locks the shared DatabaseService instance, as BaseAlarmsBroadcastReceiver does, so this
		// read and the close that follows cannot interleave with the receiver's database work.
		synchronized (databaseService) {
			listAdapter.scheduledShows = ScheduledShow.getScheduledShows(databaseService.getWritableDatabase());
			databaseService.close();
		}
		((ListView)findViewById(R.id.showsList)).setAdapter(listAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
