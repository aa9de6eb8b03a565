/*
 * Tests the TV page: its main channel schedule, its top-movies and movies-by-hour views, its day
 * tabs, the per-channel week, favourite channels, show dialogs, alarm boxes and the schedule error
 * toast. Before each test the local time is fixed at 12:20 by choosing the default time zone.
 * openTV() clicks the TV tab and waits for a new TVPageFragment whose content container has
 * children. The tv field and content(), row() and click() then read and drive that page. After
 * each test the request cache is cleared and the original zone is restored.
 */
package ro.ixvibex.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ro.ixvibex.mobile.model.DatabaseService;
import ro.ixvibex.mobile.model.ScheduledShow;
import ro.ixvibex.tablet.component.IxvibexActivity;
import ro.ixvibex.tablet.component.MoviePageFragment;
import ro.ixvibex.tablet.component.TVPageFragment;
import ro.ixvibex.tablet.model.json.TvScheduledShow;
import ro.ixvibex.tablet.webservice.IxvibexTabletWebService;

/**
 * The TV page. The local time is set through the default time zone (app and server read it), so each test sees
 * the same hour whenever it runs; the request cache is emptied around each test, as its answers hang on the zone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TVScheduleTest {

	/**
	 * Captured when each test instance is built, before at1220 changes the default, so restore()
	 * can put it back.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private IxvibexActivity activity;
	/**
	 * Root view of the current TVPageFragment, which openTV sets. Every content() lookup depends
	 * on it.
	 */
	private View tv;

	@Before
	public void at1220() {
		localTime(12, 20);
	}

	@After
	public void restore() {
		clearCache();
		TimeZone.setDefault(zone);
	}

	@Test
	public void theTvTabShowsTodaysMainChannelsWithTheCurrentShowHighlighted() {
		openTV(TestApp.launch());
		String shown = TestApp.texts(content());
		// At 12:20 the 11:00 show is still on air, since the next one starts at 13:00. TV Unu is
		// listed first, and Cinema Acasă is not among the main channels.
		assertTrue(shown, shown.startsWith("TV Unu\n11:00 Familia Dobre\nSerial de comedie\n13:00 Știri\n"));
		assertTrue(shown, shown.contains("\nCanal Doi\n") && shown.contains("\nFilm Plus\n"));
		assertFalse(shown, shown.contains("Cinema Acasă"));
		assertTrue(((CompoundButton) ((RadioGroup) tv.findViewById(R.id.scheduleDaysTabsBar)).getChildAt(0)).isChecked());
		View current = row("11:00 Familia Dobre"), next = row("13:00 Știri");
		assertEquals(color(R.color.tv_schedule_list_current_show_item_bg), ((ColorDrawable) current.getBackground()).getColor());
		assertEquals(View.VISIBLE, current.findViewById(R.id.currentShowProgress).getVisibility());
		assertEquals(color(R.color.tv_schedule_list_show_item_bg), ((ColorDrawable) next.getBackground()).getColor());
		assertEquals(View.GONE, next.findViewById(R.id.currentShowProgress).getVisibility());
	}

	@Test
	public void theOptionsSwitchToTopMoviesAndToMoviesByHourInterval() {
		openTV(TestApp.launch());
		click(tv.findViewById(R.id.topMoviesScheduleButton));
		// The top-movies view lists each title with its year on the next line.
		assertTrue(TestApp.texts(content()), TestApp.texts(content()).contains("Cerul de deasupra\n(2009)"));
		click(tv.findViewById(R.id.moviesScheduleButton));
		String shown = TestApp.texts(content());
		// Five fixed hour intervals head the view. 12-17 is preselected because 12:20 falls inside
		// it, and its list begins with the 12:00 entry.
		assertTrue(shown, shown.startsWith("05-12\n12-17\n17-20\n20-23\n23-05\n12:00\n"));
		assertTrue(((CompoundButton) TestApp.viewWithText(content(), "12-17")).isChecked());
		assertTrue(shown, shown.contains("15:00\nFilm Plus\n"));
		TestApp.viewWithText(content(), "17-20").performClick();
		// Changing the interval reloads the list asynchronously, so the test polls until the 18:30
		// entry appears. The 15:00 entry from the previous interval must then be gone.
		TestApp.waitUntil(() -> TestApp.texts(content()).contains("\n18:30\nFilm Plus\n"));
		assertFalse(TestApp.texts(content()).contains("15:00"));
		click(tv.findViewById(R.id.mainScheduleButton));
		assertNotNull(TestApp.viewWithText(content(), "11:00 Familia Dobre"));
	}

	@Test
	public void aDayButtonShowsThatDaysProgramme() {
		openTV(TestApp.launch());
		// The second day tab is tomorrow. None of its shows has started, so the first one offers
		// an alarm box and no progress bar.
		click(((ViewGroup) tv.findViewById(R.id.scheduleDaysTabsBar)).getChildAt(1));
		View first = row("05:30 Matinal");
		assertEquals(View.VISIBLE, first.findViewById(R.id.alarmCheckBox).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.currentShowProgress).getVisibility());
	}

	@Test
	public void theTvDayStartsAt5() {
		// At 03:30 the schedule day has not yet turned, so yesterday's programme is shown, with
		// its 00:30 show current.
		localTime(3, 30);
		openTV(TestApp.launch());
		LocalDate yesterday = LocalDate.now().minusDays(1);
		TextView firstDay = (TextView) ((ViewGroup) tv.findViewById(R.id.scheduleDaysTabsBar)).getChildAt(0);
		// LocalDate.now() uses the zone set above. getValue() runs from 1 for Monday to 7 for
		// Sunday, so % 7 maps Sunday to 0 and Monday to 1, matching a name array that starts with
		// Sunday.
		assertEquals(activity.getResources().getStringArray(R.array.week_days_names)[yesterday.getDayOfWeek().getValue() % 7], firstDay.getText());
		assertEquals(color(R.color.tv_schedule_list_current_show_item_bg), ((ColorDrawable) row("00:30 Reluări").getBackground()).getColor());
	}

	@Test
	public void aChannelFromTheListShowsItsWeek() {
		openTV(TestApp.launch());
		ListView channels = (ListView) tv.findViewById(R.id.channelsListView);
		// Clicks the fourth channel, Cinema Acasă, which the main view leaves out.
		channels.performItemClick(channels.getChildAt(3), 3, 3);
		waitContent();
		String shown = TestApp.texts(content());
		assertTrue(shown, shown.startsWith("Cinema Acasă\n"));
		// A single channel is shown for a whole week, headed by today's date in dd.MM form and
		// ending with the date six days later. The day tabs are hidden.
		assertTrue(shown, shown.contains(" " + LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM")) + "\n08:00 Scurtmetraje\n"));
		assertTrue(shown, shown.contains(" " + LocalDate.now().plusDays(6).format(DateTimeFormatter.ofPattern("dd.MM")) + "\n"));
		assertEquals(View.GONE, tv.findViewById(R.id.scheduleDaysTabsBar).getVisibility());
	}

	@Test
	public void aMarkedFavouriteChannelComesFirstUntilUnmarked() {
		openTV(TestApp.launch());
		ListView channels = (ListView) tv.findViewById(R.id.channelsListView);
		// Ticking the fifth channel's favourite box makes Canal Știri the first schedule shown.
		click(channels.getChildAt(4).findViewById(R.id.favoriteCheckBox));
		assertTrue(TestApp.texts(content()).startsWith("Canal Știri\n"));
		// Reopens the tab on the same activity to check that the favourite persists across a fresh
		// page.
		openTV(activity);
		channels = (ListView) tv.findViewById(R.id.channelsListView);
		assertEquals("Canal Știri", ((TextView) channels.getChildAt(0).findViewById(R.id.channelText)).getText());
		CheckBox favourite = (CheckBox) channels.getChildAt(0).findViewById(R.id.favoriteCheckBox);
		assertTrue(favourite.isChecked());
		assertTrue(TestApp.texts(content()).startsWith("Canal Știri\n"));
		click(favourite);
		// Unticking puts TV Unu first again and removes Canal Știri from the main view entirely.
		assertTrue(TestApp.texts(content()).startsWith("TV Unu\n"));
		assertFalse(TestApp.texts(content()).contains("Canal Știri"));
	}

	@Test
	public void aShowWithAMovieOpensItsDialogWhoseButtonOpensTheMoviePage() {
		openTV(TestApp.launch());
		View news = row("13:00 Știri");
		// Takes the item at list position 4, which the test uses as the 14:00 show that has a
		// movie.
		TvScheduledShow movieShow = (TvScheduledShow) ((ListView) news.getParent()).getItemAtPosition(4);
		clickRow(news);
		// A plain show such as the news opens no dialog.
		assertNull(TestApp.dialog(activity));
		clickRow(row("14:00 " + movieShow.show_name));
		// The dialog is found by its title, the show's name. Its details button then leads to the
		// movie page.
		DialogFragment dialog = TestApp.waitForDialog(activity, DialogFragment.class, movieShow.show_name);
		dialog.getDialog().findViewById(R.id.detailsButton).performClick();
		MoviePageFragment page = TestApp.waitForPage(activity, MoviePageFragment.class);
		assertTrue(TestApp.texts(page.getView()).contains(movieShow.show_name));
	}

	@Test
	public void alarmBoxesShowOnShowsToComeTickedWhenAnAlarmIsSet() {
		openTV(TestApp.launch());
		// The show already on air gets no alarm box.
		assertEquals(View.GONE, row("11:00 Familia Dobre").findViewById(R.id.alarmCheckBox).getVisibility());
		View coming = row("13:00 Știri");
		CheckBox box = (CheckBox) coming.findViewById(R.id.alarmCheckBox);
		assertEquals(View.VISIBLE, box.getVisibility());
		assertFalse(box.isChecked());
		TvScheduledShow show = (TvScheduledShow) ((ListView) coming.getParent()).getItemAtPosition(((ListView) coming.getParent()).getPositionForView(coming));
		// Stores an alarm for the 13:00 show, using its id, its time divided by 60, its name and
		// channel, and a final value of 15. A fresh launch must then show this box ticked.
		ScheduledShow.save(DatabaseService.getInstance(activity).getWritableDatabase(),
				new ScheduledShow(Integer.parseInt(show.show_id), show.time / 60, show.show_name, "TV Unu", null, null, null, null, null, null, 15));
		openTV(TestApp.launch());
		assertTrue(((CheckBox) row("13:00 Știri").findViewById(R.id.alarmCheckBox)).isChecked());
		// Alarms are matched per show, so the 16:00 show stays unticked.
		assertFalse(((CheckBox) row("16:00 Lumea de aproape").findViewById(R.id.alarmCheckBox)).isChecked());
		click(tv.findViewById(R.id.moviesScheduleButton));
		View started = (View) TestApp.viewWithText(content(), "12:00").getParent();
		// In the movies view a started entry keeps its alarm box INVISIBLE rather than GONE. Only
		// entries still to come show it.
		assertEquals(View.INVISIBLE, started.findViewById(R.id.alarmCheckBox).getVisibility());
		View toCome = (View) TestApp.viewWithText(content(), "15:00").getParent();
		assertEquals(View.VISIBLE, toCome.findViewById(R.id.alarmCheckBox).getVisibility());
	}

	@Test
	public void aScheduleErrorShowsTheConnectionErrorToast() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putStringSet(RuntimeEnvironment.getApplication().getString(R.string.tvChannelsPreferenceKey), Collections.singleton("9")).commit();
		IxvibexActivity activity = TestApp.launch();
		activity.findViewById(R.id.tabItemTV).performClick();
		TestApp.waitUntil(() -> RuntimeEnvironment.getApplication().getString(R.string.connection_error).equals(ShadowToast.getTextOfLatestToast()));
		// After the error the content container is left with no children.
		assertEquals(0, ((ViewGroup) TestApp.waitForPage(activity, TVPageFragment.class).getView().findViewById(R.id.mainContentContainer)).getChildCount());
	}

	/** Sets the default time zone so that the local time is now hour:minute. */
	private static void localTime(int hour, int minute) {
		// Minutes past midnight in UTC, ignoring seconds.
		long utc = System.currentTimeMillis() / 60000 % 1440;
		// Shifts the difference into the range -720..719 so the zone stays within twelve hours of
		// GMT. For example, target 12:20 (740) at 20:00 UTC (1200): -460 % 1440 is -460; adding
		// 1440 and 720 gives 1700; 1700 % 1440 is 260; subtracting 720 gives -460. That is
		// GMT-07:40.
		long offset = ((hour * 60 + minute - utc) % 1440 + 1440 + 720) % 1440 - 720;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
		// Cached schedules were answered for the old zone and would show the wrong day or hour.
		clearCache();
	}

	private static void clearCache() {
		IxvibexTabletWebService.getInstance(RuntimeEnvironment.getApplication()).clearCache();
	}

	/** Opens the TV tab and waits until its schedule shows. */
	private void openTV(IxvibexActivity activity) {
		this.activity = activity;
		// Remembers the page shown before the click. When the TV page is already open, the wait
		// then returns the new fragment instead of the old one.
		final Fragment old = TestApp.page(activity);
		activity.findViewById(R.id.tabItemTV).performClick();
		TestApp.waitUntil(() -> TestApp.page(activity) != old);
		tv = TestApp.waitForPage(activity, TVPageFragment.class).getView();
		waitContent();
	}

	private void click(View view) {
		view.performClick();
		waitContent();
	}

	private void waitContent() {
		// Content is filled asynchronously. Having at least one child is taken as loaded.
		TestApp.waitUntil(() -> content().getChildCount() > 0);
	}

	private ViewGroup content() {
		return (ViewGroup) tv.findViewById(R.id.mainContentContainer);
	}

	/** The list row of the show whose hour and title are given. */
	private View row(String text) {
		View view = TestApp.viewWithText(content(), text);
		assertNotNull(text, view);
		// Climbs from the text view to the direct child of the list, the row whose background and
		// child views the tests inspect.
		while (!(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	private void clickRow(View row) {
		ListView list = (ListView) row.getParent();
		// Clicks through the list, as a tap on the row would, using the row's adapter position and
		// id 0.
		list.performItemClick(row, list.getPositionForView(row), 0);
		TestApp.waitUntil(() -> true);
	}

	private int color(int id) {
		// Resolved through the activity's resources, so it can be compared with
		// ColorDrawable.getColor().
		return activity.getResources().getColor(id);
	}
}
