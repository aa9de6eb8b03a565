/*
 * Keeps scheduled-show alarms in the database, and the system alarm and notification, in step with
 * them. Each broadcast is dispatched by action inside a lock on the shared DatabaseService. Add
 * and remove requests change the stored rows; the periodic check, boot and own-package update
 * broadcasts post a notification for current shows; notification delete or click broadcasts drop
 * the shown rows. After add, remove and check, updateAlarm re-arms one exact wake-up alarm for the
 * next show, which later returns here as the check action, and the notification's delete and click
 * PendingIntents also target this receiver.
 */
package ro.ixvibex.mobile.component;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import ro.ixvibex.mobile.AppConstants;
import ro.ixvibex.mobile.AppUtils;
import ro.ixvibex.mobile.CompatibilityUtils;
import ro.ixvibex.mobile.R;
import ro.ixvibex.mobile.model.DatabaseService;
import ro.ixvibex.mobile.model.ScheduledShow;
import ro.ixvibex.mobile.utils.TimeUtils;

public class BaseAlarmsBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Extra key carrying the ids string built by ScheduledShow.getAlarmsIds, passed unchanged to
	 * ScheduledShow.deleteShows.
	 */
	public static String NOTIFICATION_SHOWS_IDS_EXTRA_KEY = "showsIds";
	/**
	 * Extra key for the URL opened on phones when the notification is clicked; it holds null when
	 * a single show has no URL.
	 */
	public static String NOTIFICATION_URL_EXTRA_KEY = "url";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("AlarmsBroadcastReceiver", "onReceive() - " + intent.getAction());
		if ("android.intent.action.PACKAGE_REPLACED".equalsIgnoreCase(intent.getAction())) {
			// only react when the replaced package is this application's own package
			if (intent.getData() == null || intent.getData().getSchemeSpecificPart() == null || !intent.getData().getSchemeSpecificPart().equals(context.getPackageName())) {
				return;
			}
		}

		// Every branch runs under a lock on this instance, and the database is closed once at the
		// end after whichever branch ran; an unmatched action just reaches the close.
		DatabaseService databaseService = DatabaseService.getInstance(context);
		synchronized (databaseService) {
			// Actions are matched ignoring case; the first three branches all rescan with
			// notifications enabled, so a reboot or update restores both the notification and the
			// pending alarm that a reboot clears.
			if (AppConstants.CHECK_ALARMS_INTENT_ACTION.equalsIgnoreCase(intent.getAction())) {
				// the check alarms alarm
				updateAlarm(context, databaseService.getWritableDatabase(), true);
			} else if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())) {
				// restore alarms on device boot
				updateAlarm(context, databaseService.getWritableDatabase(), true);
			} else if (Intent.ACTION_PACKAGE_REPLACED.equalsIgnoreCase(intent.getAction())) {
				// same as above if package updated
				updateAlarm(context, databaseService.getWritableDatabase(), true);
			} else if (AppConstants.DELETE_PAST_SHOWS_INTENT_ACTION.equalsIgnoreCase(intent.getAction())) {
				// notification closed by the user / cleared notifications
				Log.d("AlarmsBroadcastReceiver", "ScheduledShow.deletePastShows()");
				// The ids come from the dismissed notification's delete intent, so only the shows
				// listed in that notification are removed.
				String showsIds = intent.getStringExtra(NOTIFICATION_SHOWS_IDS_EXTRA_KEY);
				Log.d("AlarmsBroadcastReceiver", "deleteShows: ids=" + showsIds);
				ScheduledShow.deleteShows(databaseService.getWritableDatabase(), showsIds);
				refreshWidgetData(context);
			} else if (AppConstants.NOTIFICATION_CLICKED_INTENT_ACTION.equalsIgnoreCase(intent.getAction())) {
				// notification clicked
				String showsIds = intent.getStringExtra(NOTIFICATION_SHOWS_IDS_EXTRA_KEY);
				// also remove it
				Log.d("AlarmsBroadcastReceiver", "deleteShows: ids=" + showsIds);
				ScheduledShow.deleteShows(databaseService.getWritableDatabase(), showsIds);
				refreshWidgetData(context);
				
				//open url
				String url = intent.getStringExtra(NOTIFICATION_URL_EXTRA_KEY);
				// Tablets open the alarms screen with the ids and phones open the URL; with
				// several shows that URL is the alarms list page built in showNotifications.
				Intent i = AppUtils.createAppLaunchIntent(context);
				boolean isTablet = context.getResources().getBoolean(R.bool.is_tablet);
				if (isTablet) {
					i.setAction(AppConstants.OPEN_ALARMS_INTENT_ACTION);
					i.putExtra("showsIds", showsIds);	
				} else{
					i.setAction(AppConstants.ACTION_OPEN_URL1);
					i.putExtra("startupUrl", url);
				}
				// NEW_TASK is required because startActivity is called from a receiver Context
				// rather than from an Activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			} else if (AppConstants.ADD_SHOW_ALARM_INTENT_ACTION.equalsIgnoreCase(intent.getAction())) {

				// Extras are keyed by entries 1 to 11 of SHOW_TABLE_COLUMNS; -1 marks a missing
				// show id, in which case nothing is saved but the widget is still refreshed.
				int showId = intent.getIntExtra(ScheduledShow.SHOW_TABLE_COLUMNS[1], -1);
				if (showId != -1) {
					long timestamp = intent.getLongExtra(ScheduledShow.SHOW_TABLE_COLUMNS[2], 0);
					String name = intent.getStringExtra(ScheduledShow.SHOW_TABLE_COLUMNS[3]);
					String station = intent.getStringExtra(ScheduledShow.SHOW_TABLE_COLUMNS[4]);
					String url = intent.getStringExtra(ScheduledShow.SHOW_TABLE_COLUMNS[5]);
					String pictureUrl = intent.getStringExtra(ScheduledShow.SHOW_TABLE_COLUMNS[6]);
					String cast = intent.getStringExtra(ScheduledShow.SHOW_TABLE_COLUMNS[7]);
					String year = intent.getStringExtra(ScheduledShow.SHOW_TABLE_COLUMNS[8]);
					String country = intent.getStringExtra(ScheduledShow.SHOW_TABLE_COLUMNS[9]);
					String genre = intent.getStringExtra(ScheduledShow.SHOW_TABLE_COLUMNS[10]);
					// A missing offset defaults to 10, the minutes subtracted from the show time
					// when updateAlarm sets the alarm.
					int notificationOffset = intent.getIntExtra(ScheduledShow.SHOW_TABLE_COLUMNS[11], 10);

					addShowAlarm(databaseService.getWritableDatabase(), showId, timestamp, name, station, url, pictureUrl, cast, year, country, genre,
							notificationOffset);
					// Passing false only reschedules, so adding a show never posts a notification
					// by itself; old rows are still purged.
					updateAlarm(context, databaseService.getWritableDatabase(), false);
				}
				refreshWidgetData(context);
			} else if (AppConstants.REMOVE_SHOW_ALARM_INTENT_ACTION.equalsIgnoreCase(intent.getAction())) {
				int showId = intent.getIntExtra(ScheduledShow.SHOW_TABLE_COLUMNS[1], -1);
				if (showId != -1) {
					removeShowAlarm(databaseService.getWritableDatabase(), showId);
					updateAlarm(context, databaseService.getWritableDatabase(), false);
				}
				refreshWidgetData(context);
			}
			databaseService.close();
		}
	}

	/**
	 * Empty hook, protected so a subclass can override it to react after the alarms table changes.
	 */
	protected void refreshWidgetData(Context context)
	{

	}

	private void addShowAlarm(SQLiteDatabase database, int showId, long timestamp, String name, String station, String url, String pictureUrl, String cast,
			String year, String country, String genre, int notificationOffset) {
		Log.d(getClass().getSimpleName(), "addShowAlarm(" + showId + ", " + timestamp + ", " + name + ", " + station + ", " + url + ");");
		// save the show
		ScheduledShow.save(database, new ScheduledShow(showId, TimeUtils.timeInMinutes(timestamp), name, station, url, pictureUrl, cast, year, country, genre,
				notificationOffset));
	}

	private void removeShowAlarm(SQLiteDatabase database, int showId) {
		Log.d(getClass().getSimpleName(), "removeShowAlarm(" + showId + ");");
		// remove the show
		ScheduledShow.deleteScheduledShow(database, showId);
	}

	private void updateAlarm(Context context, SQLiteDatabase database, boolean showNotifications) {
		Log.d(getClass().getSimpleName(), "updateAlarmsAndNotifications()");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// Purging old rows first keeps them out of both the notification query and the next-alarm
		// lookup.
		int deleted = ScheduledShow.deleteOldShows(database);
		Log.d(getClass().getSimpleName(), "ScheduledShow.deleteOldShows(): " + deleted);

		if (showNotifications) {
			// show notifications
			String soundUri = prefs.getString(context.getResources().getString(R.string.notificationRingtonePreferenceKey), Settings.System.DEFAULT_NOTIFICATION_URI.toString());
			showNotifications(context, database, soundUri);
		}

		// set alarm for next event
		Intent checkAlarmsIntent = new Intent(AppConstants.CHECK_ALARMS_INTENT_ACTION);
		// The same action and request code 0 give the same PendingIntent, so cancel removes the
		// previously set check alarm and at most one stays pending; with no next show it stays
		// cancelled until another add, boot or update.
		PendingIntent pendingCheckAlarmsIntent = PendingIntent.getBroadcast(context, 0, checkAlarmsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingCheckAlarmsIntent);

		ScheduledShow nextAlarm = ScheduledShow.getNextScheduledShow(database);
		if (nextAlarm != null) {
			// Fires offset minutes before the show: a timestamp of 1000 min with an offset of 10
			// gives 990 * 60000 = 59,400,000 ms. The L suffix keeps this in long arithmetic, since
			// current epoch minutes times 60000 exceed the int range.
			long t = (nextAlarm.timestampInMinutes - nextAlarm.notificationOffsetMinutes) * 60000L;
			Log.d(getClass().getSimpleName(), "alarmManager.set(): " + new Date(t).toLocaleString());

			CompatibilityUtils.setExactAlarm(alarmManager, AlarmManager.RTC_WAKEUP, t, pendingCheckAlarmsIntent);
		}
	}

	private void showNotifications(Context context, SQLiteDatabase database, String soundUri) {
		Log.d(getClass().getSimpleName(), "showNotifications(): ringtone=" + soundUri);
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// get current shows
		ArrayList<ScheduledShow> shows = ScheduledShow.getNowScheduledShows(database);

		if (shows == null || shows.size() == 0) {
			// clear all alarms
			notificationManager.cancel(AppConstants.SCHEDULED_SHOW_NOTIFICATION_ID);
		} else {
			// build notification
			Notification notification = new Notification();
			notification.icon = R.drawable.icon_notification_small;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
			
			// A non-empty URI plays that sound; a null or empty one falls back to DEFAULT_SOUND.
			if (soundUri != null && soundUri.length() != 0){
				notification.sound = Uri.parse(soundUri);
			}
			else{
				notification.defaults |= Notification.DEFAULT_SOUND;
			}

			// delete intent - triggered when the notification is removed
			String showsIds = ScheduledShow.getAlarmsIds(shows);
			Intent deleteIntent = new Intent(AppConstants.DELETE_PAST_SHOWS_INTENT_ACTION);
			deleteIntent.putExtra(NOTIFICATION_SHOWS_IDS_EXTRA_KEY, showsIds);
			PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(context, 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.deleteIntent = pendingDeleteIntent;

			// click intent and text
			String title = null;
			String subTitle = null;
			String url = null;

			// With several shows the title is a count: 3 shows give "3 alerte program TV." and
			// badge number 3, and the URL points at the alarms list for all the ids.
			if (shows.size() > 1) {
				// more than one show -> show alarms list
				notification.tickerText = "Alerte Program TV";
				notification.number = shows.size();
				title = shows.size() + " alerte program TV.";
				subTitle = "";
				url = "http://mobile.moviesite.example/program-tv/lista-alarme/?shows=" + showsIds;
			} else {

				ScheduledShow show = shows.get(0);
				title = "Alerta: " + show.title;
				notification.tickerText = title;
				subTitle = show.station + " " + TimeUtils.timeHHMMForMinutes(show.timestampInMinutes);
				// A single show without a URL leaves url null, so the click extra carries null.
				if (show.url != null && show.url.length() > 0)
					url = show.url;
			}

			Intent notificationClickIntent = new Intent(AppConstants.NOTIFICATION_CLICKED_INTENT_ACTION);
			notificationClickIntent.putExtra(NOTIFICATION_SHOWS_IDS_EXTRA_KEY, showsIds);
			notificationClickIntent.putExtra(NOTIFICATION_URL_EXTRA_KEY, url);
			// FLAG_UPDATE_CURRENT refreshes the extras of the single PendingIntent for this
			// action, so a click carries the latest ids and URL.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, title, subTitle, pendingIntent);

			Log.d(getClass().getSimpleName(), "showNotifications(): " + title + ", " + subTitle + ", " + url);

			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getSimpleName());
			// The timed partial wake lock keeps the CPU running while the notification is posted,
			// and it lapses by itself after NOTIFICATION_WAKE_LOCK_TIMEOUT_MILLIS.
			mWakeLock.acquire(AppConstants.NOTIFICATION_WAKE_LOCK_TIMEOUT_MILLIS);

			notificationManager.notify(AppConstants.SCHEDULED_SHOW_NOTIFICATION_ID, notification);
		}
	}
}
