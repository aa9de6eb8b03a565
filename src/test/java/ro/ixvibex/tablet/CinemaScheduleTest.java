/*
 * Drives the tablet app's cinema schedule page end to end under Robolectric on an extra-large
 * landscape screen. Each test launches the activity once, opens the cinema tab, then clicks day
 * tabs, theatre filters and the city picker, and reads back what the page shows as joined text
 * through TestApp helpers. The activity, page and list fields are shared by the private helpers,
 * so openSchedule or homeTitle must run before any helper that reads page or list. Tests about the
 * chosen city first set the last known location, the city preference or the stored city list, and
 * only then open the page that shows the city.
 */
package ro.ixvibex.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ro.ixvibex.mobile.StorageUtils;
import ro.ixvibex.tablet.component.HomepageFragment;
import ro.ixvibex.tablet.component.IxvibexActivity;
import ro.ixvibex.tablet.component.TheatresSchedulePageFragment;
import ro.ixvibex.tablet.component.dialog.MovieTheatresScheduleDialog;
import ro.ixvibex.tablet.model.json.City;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class CinemaScheduleTest {

	/**
	 * Launched lazily by openSchedule or homeTitle and reused for the rest of the test, since
	 * JUnit makes a new instance per test method; page and list are refreshed on each
	 * openSchedule.
	 */
	private IxvibexActivity activity;
	private View page;
	private ListView list;

	@Test
	public void theCinemaTabShowsTodaysScheduleOfBucharest() {
		openSchedule();
		assertEquals("București", ((TextView) page.findViewById(R.id.selectedCityButton)).getText().toString());
		String[] weekDays = activity.getResources().getStringArray(R.array.week_days_names);
		for (int i = 0; i < 7; i++) {
			// The names array is indexed Sunday first: getDayOfWeek().getValue() runs from 1 for
			// Monday to 7 for Sunday, so value % 7 maps Sunday to 0 and Monday to 1; on a Friday,
			// tab 0 gets index 5 and tab 2 gets index 0.
			assertEquals(weekDays[LocalDate.now().plusDays(i).getDayOfWeek().getValue() % 7], day(i).getText().toString());
		}
		// With no day picked, the first tab, today, is checked.
		assertTrue(day(0).isChecked());
		assertTrue(rows().contains("The Last Train to Sibiu\nUltimul tren spre Sibiu (2024)\nRegia: Sorina Vlad\n"));
		// Each theatre line is its name followed by that day's hours joined by commas.
		assertTrue(rows().contains("Cinema Dâmbovița\n10:00, 13:15, 16:30, 19:45, 23:00\nCinemaplex Titan\n11:45, 15:15, 18:45, 22:15\n"));
		// The filter bar lists the all-theatres option first, then the town's theatres.
		assertEquals("Toate cinematografele\nCinema Dâmbovița\nCinemaplex Titan\nCinema Lipscani\n", TestApp.texts(theatres()));
		assertTrue(theatre("Toate cinematografele").isChecked());
	}

	@Test
	public void eachDayButtonLoadsItsDatesSchedule() {
		openSchedule();
		// The new release is looked for in the scrolled-to-end list, since rows below the screen
		// have no views and would not show in the joined text.
		assertFalse(lastRows().contains("Wolves of Bucegi"));
		// the movie opens in three days
		pickDay(2);
		assertTrue(day(2).isChecked());
		assertFalse(lastRows().contains("Wolves of Bucegi"));
		pickDay(3);
		assertTrue(lastRows().contains("Wolves of Bucegi\nLupii din Bucegi (2025)"));
	}

	@Test
	public void aDayPickedWhileAnotherLoadsKeepsItsOwnSchedule() {
		openSchedule();
		View loading = activity.findViewById(R.id.loadPageIndeterminateProgressBar);
		// the sixth day is asked of the server, today's comes again from the request cache at once
		day(5).performClick();
		day(0).performClick();
		// Once loading ends the list must still hold today's rows; if the sixth day's late reply
		// had replaced them, the movie that opens on day three would appear.
		TestApp.waitUntil(() -> loading.getVisibility() != View.VISIBLE);
		assertFalse(lastRows().contains("Wolves of Bucegi"));
	}

	@Test
	public void aTheatreFilterKeepsOnlyThatTheatresRowsOnEveryDayUntilAll() {
		openSchedule();
		theatre("Cinema Lipscani").performClick();
		// Filtered to that one theatre, today's list holds exactly two rows.
		TestApp.waitUntil(() -> list.getCount() == 2);
		assertLipscaniOnly();
		pickDay(3);
		// Switching days keeps the theatre filter both checked and applied.
		assertTrue(theatre("Cinema Lipscani").isChecked());
		assertLipscaniOnly();
		theatre("Toate cinematografele").performClick();
		// Picking the all option brings back every theatre's rows.
		TestApp.waitUntil(() -> rows().contains("The Last Train to Sibiu"));
		assertTrue(rows().contains("Cinema Dâmbovița"));
	}

	@Test
	public void aCityPickedInTheDialogIsShownAndRemembered() {
		openSchedule();
		pickDay(3);
		theatre("Cinema Lipscani").performClick();
		page.findViewById(R.id.selectedCityButton).performClick();
		// The dialog fragment exists before its Dialog is created, so the wait needs both.
		TestApp.waitUntil(() -> TestApp.dialog(activity) != null && TestApp.dialog(activity).getDialog() != null);
		View dialog = TestApp.dialog(activity).getDialog().getWindow().getDecorView();
		assertEquals("Alege orașul\nCluj-Napoca\nTimișoara\nBucurești\nIași\nBrașov\n", TestApp.texts(dialog));
		GridView grid = TestApp.find(dialog, GridView.class);
		// Position 3 picks Iași: after the title, the grid cells run Cluj-Napoca 0, Timișoara 1,
		// București 2, Iași 3.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		// The wait ends once a theatre row of the new city shows.
		TestApp.waitUntil(() -> rows().contains("Cinema Copou\n12:30, 16:00, 19:30"));
		assertNull(TestApp.dialog(activity));
		assertEquals("Iași", ((TextView) page.findViewById(R.id.selectedCityButton)).getText().toString());
		assertTrue(day(0).isChecked());
		// A new city rebuilds the theatre filter for that city, sets it back to all and returns
		// the day to today.
		assertEquals("Toate cinematografele\nCinema Copou\nCinemaplex Bahlui\n", TestApp.texts(theatres()));
		assertTrue(theatre("Toate cinematografele").isChecked());
		// the same city again only closes the dialog
		theatre("Cinema Copou").performClick();
		page.findViewById(R.id.selectedCityButton).performClick();
		TestApp.waitUntil(() -> TestApp.dialog(activity) != null && TestApp.dialog(activity).getDialog() != null);
		// Position 3 again is the city already shown, so the filter and list keep their state.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		TestApp.waitUntil(() -> TestApp.dialog(activity) == null);
		assertTrue(theatre("Cinema Copou").isChecked());
		assertFalse(rows().contains("Cinemaplex Bahlui"));
		// The home page title follows the city picked here, so the choice outlives this page.
		assertTrue(homeTitle().contains("În cinematografe la Iași"));
	}

	@Test
	public void aTheatreRowOpensTheMoviesShowtimesThereOnThatDay() {
		openSchedule();
		pickDay(3);
		((View) TestApp.viewWithText(list, "Cinema Lipscani").getParent()).performClick();
		MovieTheatresScheduleDialog dialog = TestApp.waitForDialog(activity, MovieTheatresScheduleDialog.class, "Cinema Lipscani");
		View content = dialog.getDialog().getWindow().getDecorView();
		assertTrue(TestApp.texts(content).contains("Summer by the Sea (2025)\nVară la mare\n"));
		assertTrue(TestApp.texts(content).contains("Cinema Lipscani\nAdresa: Str. Arcului 17, București\nTelefon: 021 555 0033\n16:00\n20:00\n"));
		RadioGroup days = (RadioGroup) content.findViewById(R.id.scheduleDaysTabsBar);
		LocalDate date = LocalDate.now().plusDays(3);
		assertEquals(day(3).getText() + " " + date.format(DateTimeFormatter.ofPattern("dd.MM")),
				((RadioButton) days.findViewById(days.getCheckedRadioButtonId())).getText().toString());
	}

	@Test
	public void theCityIsThePreferenceElseTheNearestWithin200KmElseBucharest() {
		// Timișoara, the nearest, lies about 255 km from Budapest
		setLocation(47.4979, 19.0402);
		// No city within 200 km and no preference: the home title falls back to București without
		// the schedule being opened.
		assertTrue(homeTitle().contains("În cinematografe la București"));
		// Sinaia: Brașov 33 km, București 110 km
		setLocation(45.3500, 25.5500);
		openSchedule();
		// The nearest city wins when it lies within range.
		assertEquals("Brașov", ((TextView) page.findViewById(R.id.selectedCityButton)).getText().toString());
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString(activity.getString(R.string.cinemaScheduleCityPreferenceKey), "1").commit();
		// A stored city preference takes precedence over the location, as the title now names the
		// preferred city rather than Brașov.
		assertTrue(homeTitle().contains("În cinematografe la Cluj-Napoca"));
	}

	@Test
	public void theServersCitiesAreStoredOnlyOnceADayInAProcess() throws Exception {
		// a new process: no store yet (the hour of the last store is kept in a static field)
		Field lastStore = City.class.getDeclaredField("lastCitiesFileUpdateHours");
		lastStore.setAccessible(true);
		// Setting the private static hour to 0 through reflection makes the next city reply count
		// as the first of the process, so it gets stored.
		lastStore.setInt(null, 0);
		Context context = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.cinemaScheduleCityPreferenceKey), "5").commit();
		// The stored list lacks the preferred city, so the home title falls back to București.
		storeOldCities(context);
		assertTrue(homeTitle().contains("la București"));
		// Opening the schedule fetches the cities and stores them, which adds the preferred city
		// and changes the title.
		openSchedule();
		assertTrue(homeTitle().contains("la Brașov"));
		// The old list is written again; the second fetch on the same day does not overwrite it,
		// so the title falls back once more.
		storeOldCities(context);
		openSchedule();
		assertTrue(homeTitle().contains("la București"));
	}

	@Test
	public void aScheduleThatFailsToLoadShowsTheConnectionError() throws IOException {
		openSchedule();
		TestApp.withConnectionsDropped(() -> {
			// tomorrow's schedule: no other test asks for it, so it is not in the request cache
			day(1).performClick();
			// The failure shows as a toast carrying the connection error string, and the list is
			// left empty rather than keeping today's rows.
			TestApp.waitUntil(() -> activity.getString(R.string.connection_error).equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(0, list.getCount());
		});
	}

	private void openSchedule() {
		if (activity == null) {
			activity = TestApp.launch();
		}
		// Clicking the tab on every call makes page and list point at the fragment now shown.
		activity.findViewById(R.id.tabItemCinema).performClick();
		page = TestApp.waitForPage(activity, TheatresSchedulePageFragment.class).getView();
		list = (ListView) page.findViewById(R.id.moviesList);
		// The schedule counts as ready once the list has laid out at least one row view.
		TestApp.waitUntil(() -> list.getChildCount() > 0);
	}

	private String homeTitle() {
		if (activity == null) {
			activity = TestApp.launch();
		}
		// The logo click shows the home page, whose joined text begins with the title naming the
		// city.
		activity.findViewById(R.id.ixvibexLogo).performClick();
		View home = TestApp.waitForPage(activity, HomepageFragment.class).getView();
		return TestApp.texts(home);
	}

	private void setLocation(double latitude, double longitude) {
		// Set as the network provider's last known location and stamped with the current time.
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
	}

	/** A list stored before Brașov had a programme. */
	private static void storeOldCities(Context context) {
		City bucharest = new City();
		bucharest.id = "3";
		bucharest.name = "București";
		// Written under the "cities" name, so it replaces the list the app keeps there.
		StorageUtils.saveSerializable(context, "cities", new City[] { bucharest });
	}

	private RadioButton day(int index) {
		return (RadioButton) ((RadioGroup) page.findViewById(R.id.scheduleDaysTabsBar)).getChildAt(index);
	}

	private void pickDay(int index) {
		day(index).performClick();
		// Waits for adapter items and for laid-out row views, since the count can be positive
		// before any row is drawn.
		TestApp.waitUntil(() -> list.getCount() > 0 && list.getChildCount() > 0);
	}

	private View theatres() {
		return page.findViewById(R.id.theatresListRadioGroup);
	}

	private RadioButton theatre(String name) {
		// Theatre buttons are found by their label text.
		return (RadioButton) TestApp.viewWithText(theatres(), name);
	}

	private String rows() {
		return TestApp.texts(list);
	}

	/** The rows shown once the list is scrolled to its end. */
	private String lastRows() {
		// A ListView builds views only for rows on screen, so the list is scrolled to its last
		// item and the wait ends once that item is visible.
		list.setSelection(list.getCount() - 1);
		TestApp.waitUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		return rows();
	}

	private void assertLipscaniOnly() {
		String rows = rows();
		// The rows are passed as the failure message, so a mismatch shows what the list held.
		assertTrue(rows, rows.contains("Summer by the Sea") && rows.contains("File Z") && rows.contains("Cinema Lipscani\n18:00, 22:30"));
		assertFalse(rows, rows.contains("The Last Train to Sibiu") || rows.contains("Dâmbovița") || rows.contains("Titan"));
	}
}
