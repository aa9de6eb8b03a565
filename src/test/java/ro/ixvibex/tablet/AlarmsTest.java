/*
 * Robolectric tests of TV show alarms: ticking a show in the tablet schedule and picking a
 * reminder offset, the add-alarm broadcast that stores a show and sets the check alarm, the
 * notification raised when a show's time comes, and the restore after boot or an update of this
 * app. Tests either drive the UI through tomorrowsBoxes, latest and pickOffset, or send addIntent
 * broadcasts directly. They then read the shadow AlarmManager, NotificationManager and the shows
 * database. send idles the main looper after each broadcast so receivers have finished before any
 * assertion. The shared DatabaseService is forgotten around every test so stored shows do not
 * carry over.
 */
package ro.ixvibex.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import ro.ixvibex.mobile.AppConstants;
import ro.ixvibex.mobile.component.AlarmsListActivity;
import ro.ixvibex.mobile.model.DatabaseService;
import ro.ixvibex.mobile.model.ScheduledShow;
import ro.ixvibex.mobile.utils.TimeUtils;
import ro.ixvibex.stubs.ApiServer;
import ro.ixvibex.tablet.component.IxvibexActivity;
import ro.ixvibex.tablet.component.MoviePageFragment;
import ro.ixvibex.tablet.component.TVPageFragment;
import ro.ixvibex.tablet.component.dialog.BaseDialogFragment;
import ro.ixvibex.tablet.component.dialog.DialogWithFeedData;
import ro.ixvibex.tablet.model.json.TvScheduledShow;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class AlarmsTest {

	/**
	 * The Robolectric application whose shadowed alarm and notification services the helpers read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance for each test, so every test times its shows from its own start.
	 */
	private final long now = System.currentTimeMillis();

	/**
	 * The same method runs before and after each test, so no test sees or leaves a database held
	 * by another.
	 */
	@Before
	@After
	public void forgetDatabaseService() {
		TestApp.forgetDatabaseService();
	}

	@Test
	public void tickingAFutureShowAndPickingAnOffsetSetsTheCheckAtShowTimeLessOffset() {
		IxvibexActivity activity = TestApp.launch();
		// Tomorrow's shows are all ahead, and the latest one is picked among them.
		CheckBox box = latest(tomorrowsBoxes(activity), false);
		TvScheduledShow show = (TvScheduledShow) box.getTag();
		box.performClick();
		// The assertion expects offset row 1 to mean 15 minutes: for show.time 1000000 seconds,
		// the alarm fires at (1000000 - 900) * 1000 = 999100000 ms.
		pickOffset(activity, 1);
		assertTrue(box.isChecked());
		assertEquals((show.time - 15 * 60) * 1000L, alarms().peekNextScheduledAlarm().getTriggerAtMs());
	}

	@Test
	public void untickingTheShowCancelsItsAlarm() {
		IxvibexActivity activity = TestApp.launch();
		CheckBox box = latest(tomorrowsBoxes(activity), false);
		box.performClick();
		pickOffset(activity, 0);
		// The second click unticks the box; idling lets the cancel finish before the alarm list
		// and the stored shows are checked.
		box.performClick();
		idle();
		assertFalse(box.isChecked());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		activity.findViewById(R.id.tabItemAlerts).performClick();
		assertEquals(activity.getString(R.string.no_alarms_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theAlertsTabListsMyAlarmsOpensTheirMovieAndDeletesThem() {
		IxvibexActivity activity = TestApp.launch();
		// Asks for a show with a movie id, so that its row in the alerts list can open a movie
		// page.
		CheckBox box = latest(tomorrowsBoxes(activity), true);
		TvScheduledShow show = (TvScheduledShow) box.getTag();
		box.performClick();
		pickOffset(activity, 0);
		activity.findViewById(R.id.tabItemAlerts).performClick();
		ListView list = (ListView) dialogView(TestApp.waitForDialog(activity, DialogWithFeedData.class, show.show_name), ListView.class);
		// Taps the only alarm row, which opens the movie page of the show.
		list.performItemClick(list.getChildAt(0), 0, 0);
		MoviePageFragment movie = TestApp.waitForPage(activity, MoviePageFragment.class);
		TestApp.waitUntil(() -> TestApp.texts(movie.getView()).contains(show.show_name));

		activity.findViewById(R.id.tabItemAlerts).performClick();
		DialogFragment alerts = TestApp.waitForDialog(activity, DialogWithFeedData.class, show.show_name);
		// Deleting the only stored show must also cancel the check alarm.
		alerts.getDialog().findViewById(R.id.deleteIcon).performClick();
		idle();
		assertFalse(TestApp.texts(alerts.getDialog().getWindow().getDecorView()).contains(show.show_name));
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void theCheckAlarmNotifiesTheShowsWhoseTimeHasCome() throws Exception {
		// This show starts in 5 minutes with a 10-minute offset, so its notification time has
		// passed; the one starting in 3 hours is not yet due.
		send(addIntent(1001, now + 5 * 60000, 10, "Filmul serii"));
		send(addIntent(1003, now + 3 * 3600000, 10, "Reluări"));
		// Firing the pending intent of the earliest alarm runs the check as the device would.
		alarms().peekNextScheduledAlarm().operation.send();
		idle();
		assertEquals("Alerta: Filmul serii", shadowOf(notification()).getContentTitle());
		// The text is the channel and the start time as HH:mm in the default time zone.
		assertEquals("TV Unu " + new SimpleDateFormat("HH:mm").format(new Date(now + 5 * 60000)), shadowOf(notification()).getContentText());

		// A second due show plus a direct check turn the single notification into a summary that
		// counts both.
		send(addIntent(1002, now + 5 * 60000, 10, "Știri"));
		send(new Intent(AppConstants.CHECK_ALARMS_INTENT_ACTION));
		assertEquals("2 alerte program TV.", shadowOf(notification()).getContentTitle());
		assertEquals(2, notification().number);
	}

	@Test
	public void dismissingTheNotificationDeletesItsShows() throws Exception {
		IxvibexActivity activity = TestApp.launch();
		send(addIntent(1001, now + 5 * 60000, 10, "Filmul serii"));
		send(addIntent(1002, now + 6 * 60000, 10, "Știri"));
		send(new Intent(AppConstants.CHECK_ALARMS_INTENT_ACTION));
		// Fires the delete intent, as when the user dismisses the notification; the due shows are
		// then gone from storage.
		notification().deleteIntent.send();
		idle();
		activity.findViewById(R.id.tabItemAlerts).performClick();
		assertEquals(activity.getString(R.string.no_alarms_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingTheNotificationOpensTheReadOnlyAlarmsListInTheOpenOrANewApp() throws Exception {
		ApiServer.start();
		// The activity is built through its controller so that the same instance can receive
		// newIntent below; the stub API server is started for it first.
		ActivityController<IxvibexActivity> open = Robolectric.buildActivity(IxvibexActivity.class).setup();
		IxvibexActivity activity = open.get();
		TestApp.waitUntil(() -> TestApp.page(activity) != null);
		TvScheduledShow show = (TvScheduledShow) latest(tomorrowsBoxes(activity), false).getTag();
		// that show's notification time has come
		send(addIntent(Integer.parseInt(show.show_id), show.time * 1000L, show.time / 60 - TimeUtils.currentTimeInMinutes() + 1, show.show_name));
		send(new Intent(AppConstants.CHECK_ALARMS_INTENT_ACTION));
		notification().contentIntent.send();
		idle();
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(IxvibexActivity.class.getName(), launch.getComponent().getClassName());
		// The notification starts the activity from outside any activity, hence the new task flag.
		assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		open.newIntent(new Intent(launch));
		DialogFragment alerts = TestApp.waitForDialog(activity, DialogWithFeedData.class, show.show_name);
		// Delivered to the open activity, the intent opens the alerts dialog read-only, with the
		// delete icon hidden.
		assertEquals(View.INVISIBLE, alerts.getDialog().findViewById(R.id.deleteIcon).getVisibility());

		IxvibexActivity started = TestApp.launch(IxvibexActivity.class, new Intent(launch));
		alerts = TestApp.waitForDialog(started, DialogWithFeedData.class, show.show_name);
		assertEquals(View.INVISIBLE, alerts.getDialog().findViewById(R.id.deleteIcon).getVisibility());
		started.findViewById(R.id.tabItemAlerts).performClick();
		// A fresh activity shows the same read-only list, and by then the notified show is no
		// longer among the stored alarms.
		assertEquals(started.getString(R.string.no_alarms_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void afterBootOrAnUpdateOfThisAppDueShowsAreNotifiedAndTheCheckIsSetAgain() {
		send(addIntent(1001, now + 5 * 60000, 10, "Filmul serii"));
		send(addIntent(1002, now + 3 * 3600000, 10, "Reluări"));
		// The next check is the later show's start, truncated to the minute, less its 10-minute
		// offset: a start at 12:34:56.789 gives a check at 12:24:00.000.
		long check = ((now + 3 * 3600000) / 60000 - 10) * 60000;
		NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Intent restore : new Intent[] { new Intent(Intent.ACTION_BOOT_COMPLETED), new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())) }) {
			// the device forgot the alarm and the notification
			((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarms().peekNextScheduledAlarm().operation);
			notificationManager.cancelAll();
			// A replacement of another package must restore nothing.
			receive(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:ro.other.app")));
			assertNull(alarms().peekNextScheduledAlarm());
			assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
			receive(restore);
			assertEquals("Alerta: Filmul serii", shadowOf(notification()).getContentTitle());
			assertEquals(check, alarms().peekNextScheduledAlarm().getTriggerAtMs());
		}
	}

	@Test
	public void alarmsListActivityListsTheStoredAlarms() {
		send(addIntent(1001, now + 3 * 3600000, 10, "Filmul serii"));
		AlarmsListActivity list = Robolectric.buildActivity(AlarmsListActivity.class).setup().get();
		idle();
		String shown = TestApp.texts(list.getWindow().getDecorView());
		// The stored show is listed as its name, channel and id.
		assertTrue(shown, shown.contains("Filmul serii\nTV Unu\n1001\n"));
	}

	@Test
	public void anAlarmIsSentOnlyForANumericIdWithItsNotificationAhead() {
		IxvibexActivity activity = TestApp.launch();
		CheckBox box = latest(tomorrowsBoxes(activity), false);
		box.performClick();
		// Backing out of the offset dialog without a choice leaves the box unticked.
		TestApp.waitForDialog(activity, BaseDialogFragment.class, "Cu o oră înainte").getDialog().onBackPressed();
		idle();
		assertFalse(box.isChecked());

		// addAlarm works on any box, so a detached ticked box stands in for a schedule row.
		CheckBox soon = checkedBox(activity);
		// The show starts in 30 minutes; offset row 3 puts its notification time in the past, so
		// the error toast shows and the box is unticked.
		activity.addAlarm(soon, "1001", (int) (now / 1000) + 30 * 60, "Știri", "TV Unu");
		pickOffset(activity, 3);
		assertEquals(activity.getString(R.string.add_show_alarm_error_already_begun), ShadowToast.getTextOfLatestToast());
		assertFalse(soon.isChecked());
		// For ids "0" and "x1" the box stays ticked, yet no alarm is scheduled at all.
		for (String id : new String[] { "0", "x1" }) {
			CheckBox later = checkedBox(activity);
			activity.addAlarm(later, id, (int) (now / 1000) + 3 * 3600, "Știri", "TV Unu");
			pickOffset(activity, 0);
			assertTrue(later.isChecked());
		}
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void theShowQueriesSplitAtTheCurrentMinute() {
		// Waits until at least 5 seconds of the current minute remain, so the minute read below
		// stays current through the queries.
		TestApp.waitUntil(() -> System.currentTimeMillis() % 60000 < 55000);
		SQLiteDatabase db = DatabaseService.getInstance(app).getWritableDatabase();
		int minute = TimeUtils.currentTimeInMinutes();
		// With start minutes and offsets, the notification minute is start less offset: show 1 at
		// minute-1, 2 at minute, 3 at minute (the offset-10 save is the one kept), 4 at minute+1,
		// 5 at minute+2.
		ScheduledShow.save(db, show(1, minute - 1, 0));
		ScheduledShow.save(db, show(2, minute, 0));
		ScheduledShow.save(db, show(3, minute + 10, 5));
		ScheduledShow.save(db, show(3, minute + 10, 10));
		ScheduledShow.save(db, show(4, minute + 40, 39));
		ScheduledShow.save(db, show(5, minute + 30, 28));
		// Shows starting at or after the current minute, ordered by start: 2 (+0), 3 (+10), 5
		// (+30), 4 (+40).
		assertEquals("2,3,5,4", ScheduledShow.getAlarmsIds(ScheduledShow.getFolowingScheduledShows(db)));
		// Shows whose notification minute has come: 1, 2 and 3.
		assertEquals("1,2,3", ScheduledShow.getAlarmsIds(ScheduledShow.getNowScheduledShows(db)));
		// Show 4 has the earliest notification still ahead, minute+1.
		assertEquals(4, ScheduledShow.getNextScheduledShow(db).uid);
		// Only show 1 started before the current minute; the id list is accepted with a trailing
		// comma.
		assertEquals(1, ScheduledShow.deleteOldShows(db));
		ScheduledShow.deleteShows(db, "2,5,");
		assertEquals("3,4", ScheduledShow.getAlarmsIds(ScheduledShow.getScheduledShows(db)));
	}

	@Test
	public void startedShowsArePurgedBeforeTheNotification() {
		send(addIntent(1002, now + 5 * 60000, 10, "Filmul serii"));
		// Show 1001 started a minute ago; the check purges it, so the notification names only the
		// other show.
		ScheduledShow.save(DatabaseService.getInstance(app).getWritableDatabase(), show(1001, TimeUtils.currentTimeInMinutes() - 1, 10));
		send(new Intent(AppConstants.CHECK_ALARMS_INTENT_ACTION));
		assertEquals("Alerta: Filmul serii", shadowOf(notification()).getContentTitle());
		assertEquals("1002", ScheduledShow.getAlarmsIds(ScheduledShow.getScheduledShows(DatabaseService.getInstance(app).getWritableDatabase())));
	}

	private static ScheduledShow show(int uid, int minute, int offset) {
		// Start is in minutes and the last argument is the offset in minutes; the other columns
		// stay null.
		return new ScheduledShow(uid, minute, "Show " + uid, "TV Unu", null, null, null, null, null, null, offset);
	}

	/** The add-alarm broadcast as the app sends it. */
	private static Intent addIntent(int showId, long startMillis, int offsetMinutes, String title) {
		Intent add = new Intent(AppConstants.ADD_SHOW_ALARM_INTENT_ACTION);
		// Columns 1, 2, 11, 3 and 4 key the id, start in milliseconds, offset in minutes, title
		// and channel.
		add.putExtra(ScheduledShow.SHOW_TABLE_COLUMNS[1], showId);
		add.putExtra(ScheduledShow.SHOW_TABLE_COLUMNS[2], startMillis);
		add.putExtra(ScheduledShow.SHOW_TABLE_COLUMNS[11], offsetMinutes);
		add.putExtra(ScheduledShow.SHOW_TABLE_COLUMNS[3], title);
		add.putExtra(ScheduledShow.SHOW_TABLE_COLUMNS[4], "TV Unu");
		return add;
	}

	private void send(Intent intent) {
		// Receivers run on the main looper, so idling delivers the broadcast and any work it
		// posts.
		app.sendBroadcast(intent);
		idle();
	}

	/** Robolectric registers the manifest receiver with its actions alone, so a package broadcast (it has data) is handed to it directly. */
	private void receive(Intent intent) {
		if (intent.getData() == null) {
			send(intent);
		} else {
			new AlarmsBroadcastReceiver().onReceive(app, intent);
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private Notification notification() {
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Exactly one notification is expected, so due shows must share a single summary rather
		// than add more.
		assertEquals(1, shown.size());
		return shown.get(0);
	}

	private static CheckBox checkedBox(IxvibexActivity activity) {
		CheckBox box = new CheckBox(activity);
		box.setChecked(true);
		return box;
	}

	private static void pickOffset(IxvibexActivity activity, int position) {
		// The offset dialog is found by one of its row texts; rows are tapped by position, and the
		// wait ends once no dialog is open.
		DialogFragment dialog = TestApp.waitForDialog(activity, BaseDialogFragment.class, "Cu o oră înainte");
		ListView offsets = (ListView) dialogView(dialog, ListView.class);
		offsets.performItemClick(offsets.getChildAt(position), position, position);
		TestApp.waitUntil(() -> TestApp.dialog(activity) == null);
	}

	private static View dialogView(DialogFragment dialog, Class<? extends View> type) {
		return TestApp.find(dialog.getDialog().getWindow().getDecorView(), type);
	}

	/** Tomorrow's main TV schedule, whose shows are all ahead at any hour, and its alarm boxes. */
	private static List<CheckBox> tomorrowsBoxes(IxvibexActivity activity) {
		activity.findViewById(R.id.tabItemTV).performClick();
		TVPageFragment tv = TestApp.waitForPage(activity, TVPageFragment.class);
		ViewGroup content = (ViewGroup) tv.getView().findViewById(R.id.mainContentContainer);
		TestApp.waitUntil(() -> content.getChildCount() > 0);
		// The first child is kept so that switching to the second day tab is seen when it is
		// replaced.
		View today = content.getChildAt(0);
		((ViewGroup) tv.getView().findViewById(R.id.scheduleDaysTabsBar)).getChildAt(1).performClick();
		TestApp.waitUntil(() -> content.getChildAt(0) != today && !TestApp.views(content, CheckBox.class).isEmpty());
		return TestApp.views(content, CheckBox.class);
	}

	/** The box of the latest show (of a movie, if asked). */
	private static CheckBox latest(List<CheckBox> boxes, boolean movie) {
		CheckBox latest = null;
		for (CheckBox box : boxes) {
			TvScheduledShow show = (TvScheduledShow) box.getTag();
			// With movie set, only shows with a non-empty movie_id count; the strict comparison
			// keeps the first box on equal times, and an empty list gives null.
			if ((!movie || !show.movie_id.isEmpty()) && (latest == null || show.time > ((TvScheduledShow) latest.getTag()).time)) {
				latest = box;
			}
		}
		return latest;
	}
}
