/*
 * Exercises the tablet app's home page, search, navigation history, dialogs, start-up and a few
 * supporting classes under Robolectric on an extra-large landscape screen. Most tests launch the
 * main activity through TestApp, wait for a page fragment, click views and compare the page's
 * joined text. Others build an adapter, the application, the suggestions provider or the analytics
 * handler directly. The main looper is idled after clicks whose results are posted rather than
 * applied at once, and intents the activity starts are read from its shadow one per check.
 */
package ro.ixvibex.tablet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ro.ixvibex.mobile.AppConstants;
import ro.ixvibex.stubs.ApiServer;
import ro.ixvibex.tablet.component.ActorPageFragment;
import ro.ixvibex.tablet.component.HomepageFragment;
import ro.ixvibex.tablet.component.IxvibexActivity;
import ro.ixvibex.tablet.component.IxvibexTVActivity;
import ro.ixvibex.tablet.component.MoviePageFragment;
import ro.ixvibex.tablet.component.SearchPageFragment;
import ro.ixvibex.tablet.component.dialog.LoginDialogFragment;
import ro.ixvibex.tablet.model.json.Actor;
import ro.ixvibex.tablet.model.json.Homepage;
import ro.ixvibex.tablet.model.json.Movie;
import ro.ixvibex.tablet.ui.PagerNavigationView;
import ro.ixvibex.tablet.ui.RelatedItemsAdapter;
import ro.ixvibex.tablet.ui.RelatedItemsAdapter.ActorViewType;
import ro.ixvibex.tablet.ui.RelatedItemsAdapter.MovieViewType;
import ro.ixvibex.tablet.webservice.AnalyticsHandler;
import ro.zenvetia.android.connectivity.http.HttpConnectionManager;
import ro.zenvetia.android.model.json.JSONParser;
import ro.zenvetia.android.ui.ImagesCache;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class HomeAndSearchTest {

	@Test
	public void theHomePageShowsTopMoviesWithDotsTheMovieStripAndTheNews() {
		IxvibexActivity activity = TestApp.launch();
		View home = TestApp.waitForPage(activity, HomepageFragment.class).getView();
		ViewPager pager = (ViewPager) home.findViewById(R.id.topMoviesViewPager);
		PagerNavigationView dots = (PagerNavigationView) home.findViewById(R.id.topMoviesPagerNavigationView);
		// The joined text starts with the town title, then the first top movie's title and its
		// ratings line.
		assertTrue(TestApp.texts(home).startsWith("În cinematografe la București\nUltimul tren spre Sibiu\nNota: 8.1, IMDb: 7.6\n"));
		// Four top movies fill the pager, and the dots view has one page per movie.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, dots.getNumPages());
		assertTrue(TestApp.texts(activity.findViewById(R.id.articlesListView)).contains("Premierele lunii, pe scurt"));

		pager.setCurrentItem(2);
		// Moving the pager moves the selected dot to the same index.
		assertEquals(2, dots.getSelectedPage());

		View strip = home.findViewById(R.id.relatedItemsList);
		// The default strip tab lists upcoming movies, each title followed by a one-space detail
		// line.
		assertEquals("Lupii din Bucegi\n \nEcoul\n \n", TestApp.texts(strip));
		click(home, R.id.trailersTab);
		assertEquals("Ultimul tren spre Sibiu\nOrașul de sticlă\nVară la mare\nLupii din Bucegi\n", TestApp.texts(strip));
		click(home, R.id.boxOfficeTab);
		// Box office cells show the title, the rank and the takings, in that order.
		assertTrue(TestApp.texts(strip).startsWith("Ultimul tren spre Sibiu\n1.\n1.254.300 lei\nOrașul de sticlă\n2.\n"));
		click(home, R.id.soonMoviesTab);
		tapCell(strip, "Ecoul");
		assertTrue(TestApp.texts(TestApp.waitForPage(activity, MoviePageFragment.class).getView()).contains("Ecoul"));
	}

	@Test
	public void aReusedStripRowShowsOnlyItsOwnDetails() {
		ApiServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Actor actor = new Actor();
		actor.name = "Andrei Munteanu";
		actor.role_name = "Mecanicul";
		actor.image_url = "http://img.stub.example/actor/201.png";
		Movie movie = new Movie();
		movie.title = "Ecoul";
		movie.poster_url = "http://img.stub.example/poster/106.png";
		Actor[] actors = { actor };
		Movie[] movies = { movie };
		ViewGroup parent = new FrameLayout(app);
		RelatedItemsAdapter mixed = new RelatedItemsAdapter(app, actors, ActorViewType.NAME_AND_ROLE_NAME, movies, MovieViewType.TITLE_ONLY);
		// The row built from scratch for the actor at position 0 is handed back as the convert
		// view for the movie at position 1, so any actor detail left in it would show in the movie
		// row.
		View row = mixed.getView(0, null, parent);
		assertEquals("Andrei Munteanu\nMecanicul\n", TestApp.texts(row));
		assertEquals("Ecoul\n \n", TestApp.texts(mixed.getView(1, row, parent)));
		// trailer rows have no details, not even an actor's role
		RelatedItemsAdapter trailers = new RelatedItemsAdapter(app, actors, ActorViewType.NAME_AND_ROLE_NAME, movies, MovieViewType.TRAILER);
		// With the trailer type, the actor row shows only the name.
		assertEquals("Andrei Munteanu\n", TestApp.texts(trailers.getView(0, null, parent)));
	}

	@Test
	public void aTrailerOpensInAVideoPlayer() {
		IxvibexActivity activity = TestApp.launch();
		View home = TestApp.waitForPage(activity, HomepageFragment.class).getView();
		ViewPager pager = (ViewPager) home.findViewById(R.id.topMoviesViewPager);
		// The first pager page's play icon starts a video player for that movie's trailer.
		pager.getChildAt(0).findViewById(R.id.trailerPlayImageView).performClick();
		assertVideo(activity, "http://media.stub.example/trailer/101.mp4");
		// a movie without a trailer shows no play icon
		pager.setCurrentItem(3);
		// Idling the main looper lets the pager build the page for item 3 before it is searched.
		shadowOf(Looper.getMainLooper()).idle();
		View noTrailer = (View) TestApp.viewWithText(pager, "Dosarul Z").getParent();
		// The icon is INVISIBLE rather than GONE, which keeps its space in the layout.
		assertEquals(View.INVISIBLE, noTrailer.findViewById(R.id.trailerPlayImageView).getVisibility());

		click(home, R.id.trailersTab);
		tapCell(home.findViewById(R.id.relatedItemsList), "Orașul de sticlă");
		// Trailer strip cells also start the video player.
		assertVideo(activity, "http://media.stub.example/trailer/102.mp4");
	}

	@Test
	public void theTVLauncherOpensTheTVActivityOnTheHomePage() throws Exception {
		PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
		Intent tv = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
		// Resolving the TV launcher intent must pick the TV activity, while the usual launcher
		// lists only the main activity.
		ActivityInfo found = packages.resolveActivity(tv, 0).activityInfo;
		assertEquals(IxvibexTVActivity.class.getName(), found.name);
		List<ResolveInfo> tablet = packages.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
		assertEquals(1, tablet.size());
		assertEquals(IxvibexActivity.class.getName(), tablet.get(0).activityInfo.name);
		// The class named by the resolved entry is launched with the intent aimed at it, so the
		// start path matches the one the TV launcher takes.
		IxvibexActivity activity = TestApp.launch(Class.forName(found.name).asSubclass(IxvibexActivity.class), tv.setClassName(found.packageName, found.name));
		View home = TestApp.waitForPage(activity, HomepageFragment.class).getView();
		assertTrue(TestApp.texts(home).contains("În cinematografe la București"));
	}

	@Test
	public void startUpBuildsTheConstantsMergesTheWebViewCookiesAndOpensTheImageCache() {
		Application app = RuntimeEnvironment.getApplication();
		// The cookie goes into the web view store before onCreate, so the start-up merge has a
		// value to carry into the HTTP layer.
		CookieManager.getInstance().setCookie("http://www.moviesite.example", "oras=3");
		ImagesCache before = ImagesCache.getInstance();
		// onCreate runs a second time on the running application; it must set the constants, copy
		// the cookie and replace the image cache.
		app.onCreate();
		assertEquals("ro.ixvibex.tablet.SEARCH_SUGGESTIONS_AUTHORITY", AppConstants.SEARCH_SUGGESTIONS_AUTHORITY);
		assertEquals("ro.ixvibex.tablet.component.IxvibexActivity", AppConstants.IXVIBEX_MAIN_ACTIVITY_CLASS);
		assertEquals("3", HttpConnectionManager.getCookieValue("http://www.moviesite.example", "oras"));
		// A different ImagesCache instance shows onCreate built a new one rather than keeping the
		// earlier one.
		assertNotSame(before, ImagesCache.getInstance());
		assertTrue(new File(app.getCacheDir(), "images").isDirectory());
	}

	@Test
	public void lowMemoryEmptiesTheImageMemoryCache() {
		String url = "http://img.stub.example/test/low-memory.png";
		ImagesCache cache = ImagesCache.getInstance();
		cache.cacheImage(url, new byte[] { 1, 2, 3 });
		// The disk copy lives under cache/images, named by the decimal hashCode of its URL.
		File onDisk = new File(new File(RuntimeEnvironment.getApplication().getCacheDir(), "images"), String.valueOf(url.hashCode()));
		// The disk write completes after cacheImage returns, so the test waits for all 3 bytes.
		TestApp.waitUntil(() -> onDisk.length() == 3);
		// without its disk copy only the memory cache can give the image
		assertTrue(onDisk.delete());
		assertArrayEquals(new byte[] { 1, 2, 3 }, cache.getCachedImage(url));
		// onLowMemory must drop the memory copy; with the disk copy gone, the lookup then gives
		// null.
		RuntimeEnvironment.getApplication().onLowMemory();
		assertNull(cache.getCachedImage(url));
	}

	@Test
	public void theLogoLeadsHomeAndAPageSeenWithinTheHourComesFromTheCache() {
		IxvibexActivity activity = TestApp.launch();
		HomepageFragment first = TestApp.waitForPage(activity, HomepageFragment.class);
		View progress = activity.findViewById(R.id.loadPageIndeterminateProgressBar);
		TestApp.search(activity, "sticl", false);
		// The progress bar shows as soon as the search request starts.
		assertEquals(View.VISIBLE, progress.getVisibility());
		TestApp.waitForPage(activity, SearchPageFragment.class);
		activity.findViewById(R.id.ixvibexLogo).performClick();
		// Going home hides the progress bar at once, without waiting for the search.
		assertEquals(View.GONE, progress.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TestApp.page(activity) instanceof HomepageFragment);
		// The home page shown is a new fragment instance, not the first one.
		assertNotSame(first, TestApp.page(activity));
	}

	@Test
	public void backGoesThroughTheHistorySkippingFailedPagesAndReloads() {
		IxvibexActivity activity = TestApp.launch();
		TestApp.search(activity, "tren", false);
		SearchPageFragment search = TestApp.waitForPage(activity, SearchPageFragment.class);
		// This movie id fails to load, so a connection error toast appears and the search page
		// stays shown.
		activity.openMoviePage("999");
		TestApp.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Eroare conexiune internet.", ShadowToast.getTextOfLatestToast());
		assertTrue(TestApp.page(activity) == search);
		activity.findViewById(R.id.ixvibexLogo).performClick();
		TestApp.waitForPage(activity, HomepageFragment.class);
		// A second logo click while the home page is already shown.
		activity.findViewById(R.id.ixvibexLogo).performClick();

		// The history runs home, search, home: the failed movie page left no entry and the
		// repeated home click added none, so back returns to the search page.
		activity.onBackPressed();
		TestApp.waitForPage(activity, SearchPageFragment.class);
		activity.onBackPressed();
		TestApp.waitForPage(activity, HomepageFragment.class);
		assertFalse(activity.isFinishing());
		// Back on the first page finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aDialogClosesWithItsCloseButtonOrOnePerBack() {
		IxvibexActivity activity = TestApp.launch();
		// nobody is signed in: "My account" opens the login dialog over itself
		activity.findViewById(R.id.tabItemSettings).performClick();
		LoginDialogFragment login = TestApp.waitForDialog(activity, LoginDialogFragment.class, "Autentificare");
		// The dialog's own close button dismisses it.
		login.getDialog().findViewById(R.id.closeButton).performClick();
		TestApp.waitUntil(() -> TestApp.dialog(activity) == null);

		activity.findViewById(R.id.tabItemSettings).performClick();
		TestApp.waitForDialog(activity, LoginDialogFragment.class, "Autentificare");
		// One back closes only the top dialog; the one beneath it stays open.
		activity.onBackPressed();
		TestApp.waitUntil(() -> TestApp.dialog(activity) != null && !(TestApp.dialog(activity) instanceof LoginDialogFragment));
		activity.onBackPressed();
		// A second back closes the last dialog, leaves the home page shown and keeps the activity
		// running.
		TestApp.waitUntil(() -> TestApp.dialog(activity) == null);
		assertTrue(TestApp.page(activity) instanceof HomepageFragment);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void searchShowsMoviesAndActorsAndOpensTheTappedOne() {
		IxvibexActivity activity = TestApp.launch();
		// Spaces around the query give the same results as the trimmed term.
		TestApp.search(activity, "  tren ", false);
		View page = TestApp.waitForPage(activity, SearchPageFragment.class).getView();
		// A movie result shows its title and a cast line, and no actor matched this term.
		assertEquals("Ultimul tren spre Sibiu\nAndrei Munteanu, Irina Dobrescu, Victor Lazăr\n", TestApp.texts(page));
		tapRow(page, R.id.moviesList);
		assertTrue(TestApp.texts(TestApp.waitForPage(activity, MoviePageFragment.class).getView()).contains("Ultimul tren spre Sibiu"));

		TestApp.search(activity, "andrei", true);
		page = TestApp.waitForPage(activity, SearchPageFragment.class).getView();
		// An actor result shows the name and a birth date in dd.MM.yyyy form.
		assertEquals("Andrei Munteanu\n12.04.1981\n", TestApp.texts(page));
		tapRow(page, R.id.actorsList);
		assertTrue(TestApp.texts(TestApp.waitForPage(activity, ActorPageFragment.class).getView()).contains("Andrei Munteanu"));

		TestApp.search(activity, "zzz", true);
		page = TestApp.waitForPage(activity, SearchPageFragment.class).getView();
		// An unknown term leaves both result lists empty.
		assertEquals(0, ((ListView) page.findViewById(R.id.moviesList)).getCount());
		assertEquals(0, ((ListView) page.findViewById(R.id.actorsList)).getCount());
	}

	@Test
	public void suggestionsShowWhileTypingAndOpenTheirMovieOrActor() {
		IxvibexActivity activity = TestApp.launch();
		AutoCompleteTextView box = (AutoCompleteTextView) activity.findViewById(R.id.searchBarInput);
		box.requestFocus();
		// Typing into the focused box starts the suggestions, and the dropdown is read once it
		// shows.
		box.setText("ecou");
		ListView list = dropDown(box);
		// A movie suggestion shows the local title, then the original title with the year.
		assertEquals("Ecoul\nThe Echo (2026)\n", TestApp.texts(list));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(TestApp.texts(TestApp.waitForPage(activity, MoviePageFragment.class).getView()).contains("Ecoul"));
		// Picking a suggestion puts its title into the search box.
		assertEquals("Ecoul", box.getText().toString());

		box.requestFocus();
		box.setText("sorina");
		list = dropDown(box);
		assertEquals("Sorina Vlad\nRegizoare\n", TestApp.texts(list));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(TestApp.texts(TestApp.waitForPage(activity, ActorPageFragment.class).getView()).contains("Sorina Vlad"));
	}

	@Test
	public void aHomePageWithoutMainTitlesSaysSoAndHidesThePager() throws Exception {
		IxvibexActivity activity = TestApp.launch();
		HomepageFragment full = TestApp.waitForPage(activity, HomepageFragment.class);
		// Feeding onDataReceived a home payload with no main titles makes the activity build a new
		// home page from it.
		activity.onDataReceived(null, JSONParser.parseFromJson(new JSONObject(
				"{\"news\":[],\"soon\":[{\"id\":\"106\",\"title\":\"Ecoul\"}],\"box_office\":[],\"trailers\":[]}"), Homepage.class));
		// The wait ends once a different fragment with a view is shown.
		TestApp.waitUntil(() -> TestApp.page(activity) != full && TestApp.page(activity).getView() != null);
		View home = TestApp.page(activity).getView();
		// The title line becomes a no-movies message for the town, and both the pager and its dots
		// are hidden.
		assertTrue(TestApp.texts(home).startsWith("Nu sunt filme în program la București.\n"));
		assertEquals(View.GONE, home.findViewById(R.id.topMoviesViewPager).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.topMoviesPagerNavigationView).getVisibility());
		// an empty strip shows no cells
		click(home, R.id.boxOfficeTab);
		assertEquals("", TestApp.texts(home.findViewById(R.id.relatedItemsList)));
	}

	@Test
	public void theSuggestionsProviderAnswersTheSystemSearch() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri uri = Uri.parse("content://" + AppConstants.SEARCH_SUGGESTIONS_AUTHORITY + "/search_suggest_query");
		ApiServer.start();
		// Try-with-resources closes each cursor, and the search term travels in the selection
		// args.
		try (Cursor rows = resolver.query(uri, null, null, new String[] { "ecoul" }, null)) {
			assertTrue(rows.moveToFirst());
			// Columns 1 to 3 hold the title with year, the second line and the web page address.
			assertEquals("Ecoul (2026)|The Echo|http://www.moviesite.example/film/106", row(rows));
		}
		try (Cursor rows = resolver.query(uri, null, null, new String[] { "sorina" }, null)) {
			assertTrue(rows.moveToFirst());
			assertEquals("Sorina Vlad|Regizoare|http://www.moviesite.example/persoana/204", row(rows));
		}
		// An empty or missing term gives a null cursor rather than an empty one.
		assertNull(resolver.query(uri, null, null, new String[] { "" }, null));
		assertNull(resolver.query(uri, null, null, null, null));
	}

	@Test
	public void analyticsNamesAPageAfterItsAction() {
		AnalyticsHandler analytics = new AnalyticsHandler(RuntimeEnvironment.getApplication());
		// The page name is the _action value, then a slash and the town_id parameter; acckey is
		// dropped.
		assertEquals("home/town_id=3", analytics.pageFromAPIUrl("http://api.movieguide.example/index.php?acckey=K&_action=home&town_id=3"));
		// Without town_id the page name is the action alone.
		assertEquals("stations", analytics.pageFromAPIUrl("http://api.movieguide.example/index.php?acckey=K&_action=stations"));
		// A URL with no _action parameter comes back as it stands.
		assertEquals("http://img.stub.example/a.png", analytics.pageFromAPIUrl("http://img.stub.example/a.png"));
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
		// Idling the main looper runs whatever the click posted before the caller reads the view.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the strip's cell that shows the text. */
	private static void tapCell(View strip, String text) {
		View cell = TestApp.viewWithText(strip, text);
		// Climbs from the text view until the cell's grandparent is the strip, so the click
		// reaches the cell and not its label; text outside the strip makes the climb reach the
		// root and fail on a null parent.
		while (cell.getParent().getParent() != strip) {
			cell = (View) cell.getParent();
		}
		cell.performClick();
	}

	private static void tapRow(View page, int listId) {
		ListView list = (ListView) page.findViewById(listId);
		// Clicks the first row, position 0, passing its view.
		list.performItemClick(list.getChildAt(0), 0, 0);
	}

	private static ListView dropDown(AutoCompleteTextView box) {
		// The popup must be showing and hold suggestions before its list is taken from the last
		// ListPopupWindow Robolectric recorded.
		TestApp.waitUntil(() -> box.isPopupShowing() && box.getAdapter().getCount() > 0);
		ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
		// Rows are built after the popup shows, so the wait also needs a child view.
		TestApp.waitUntil(() -> list.getChildCount() > 0);
		return list;
	}

	private static void assertVideo(IxvibexActivity activity, String url) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each call checks the
		// next activity started.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse(url), started.getData());
		assertEquals("video/mp4", started.getType());
	}

	private static String row(Cursor rows) {
		// Column 0 is skipped, and the three text columns are joined with bars.
		return rows.getString(1) + "|" + rows.getString(2) + "|" + rows.getString(3);
	}
}
