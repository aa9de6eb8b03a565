/*
 * Robolectric tests that run the tablet activity in an xlarge landscape configuration against the
 * server at api.example. They drive the UI with clicks and wait for dialogs and pages through
 * TestApp helpers. The tests cover signing in, restoring the saved session on the next start,
 * signing out, a wrong password, the user's lists and history, movie and actor votes, and movie
 * marks. After each test, a logout request resets the server's signed-in user, so the tests do not
 * depend on their order. Private helpers share the common steps: signing in as "ana", going back,
 * opening a page and waiting for its view.
 */
package ro.ixvibex.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URL;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ro.ixvibex.mobile.webservice.IxvibexWebService;
import ro.ixvibex.tablet.component.HomepageFragment;
import ro.ixvibex.tablet.component.IxvibexActivity;
import ro.ixvibex.tablet.component.MoviePageFragment;
import ro.ixvibex.tablet.component.dialog.LoginDialogFragment;
import ro.ixvibex.tablet.component.dialog.UserDataDialogFragment;
import ro.ixvibex.tablet.component.dialog.UserRatingDialogFragment;
import ro.ixvibex.tablet.webservice.IxvibexTabletWebService;
import ro.zenvetia.android.connectivity.http.HttpConnectionManager;

/** The account: signing in and out, the user's lists and history, votes and movie links. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class AccountTest {

	/**
	 * These texts are passed with the dialog class to waitForDialog to tell apart the login dialog
	 * (LOGIN) and the account menu (SEEN).
	 */
	private static final String LOGIN = "Intră în cont", SEEN = "Filme văzute";

	/** The server keeps the signed-in user for the JVM: sign it out whatever the test left. */
	@After
	public void signOut() throws Exception {
		// Reading the whole answer makes the logout finish before the next test starts;
		// try-with-resources closes the stream.
		try (InputStream in = new URL("http://api.example/index.php?controller=Authentication&_action=logout").openStream()) {
			in.readAllBytes();
		}
	}

	@Test
	public void theSettingsTabSignsInFirstAndTheAccountStaysUntilLogout() {
		IxvibexActivity activity = TestApp.launch();
		activity.findViewById(R.id.tabItemSettings).performClick();
		LoginDialogFragment login = TestApp.waitForDialog(activity, LoginDialogFragment.class, LOGIN);
		// Closing the first login dialog without signing in shows that the settings tab opens the
		// login again later.
		login.getView().findViewById(R.id.closeButton).performClick();
		TestApp.waitUntil(() -> TestApp.dialog(activity) == null);

		signIn(activity);
		String session = savedSession(activity);
		assertFalse(session.isEmpty());
		// Besides the session, signing in saves the auto-login flag as "Y" under its cookie name.
		assertEquals("Y", PreferenceManager.getDefaultSharedPreferences(activity).getString(IxvibexWebService.DO_AUTOLOGIN_COOKIE_NAME, ""));
		// the next start of the app: the process's cookies and web service are gone, the saved session is restored
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
		ReflectionHelpers.setStaticField(IxvibexTabletWebService.class, "instance", null);
		IxvibexActivity again = TestApp.launch();
		// The restored session must be the same value that was saved before the restart.
		assertEquals(session, HttpConnectionManager.getCookieValue("http://api.example", IxvibexWebService.SESSION_ID_COOKIE_NAME));
		again.findViewById(R.id.tabItemSettings).performClick();
		UserDataDialogFragment menu = TestApp.waitForDialog(again, UserDataDialogFragment.class, SEEN);

		click(menu, "Ieși din cont");
		TestApp.waitUntil(() -> TestApp.dialog(again) == null);
		// Logging out empties the saved session, so the settings tab asks to sign in again.
		assertEquals("", savedSession(again));
		again.findViewById(R.id.tabItemSettings).performClick();
		TestApp.waitForDialog(again, LoginDialogFragment.class, LOGIN);
	}

	@Test
	public void theAccountAsksToSignInAlsoWhenTheAnswerComesBeforeTheDialogShows() {
		IxvibexActivity activity = TestApp.launch();
		// AsyncTask.THREAD_POOL_EXECUTOR is cast to reach getActiveCount; waiting for zero lets
		// the start-up requests finish first.
		ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		TestApp.waitUntil(() -> requests.getActiveCount() == 0);
		// built as the settings tab does, shown once the answer waits on the main looper
		UserDataDialogFragment account = new UserDataDialogFragment(activity);
		// The wait is capped at 20 seconds, so the loop ends even if no answer is ever posted.
		long end = System.currentTimeMillis() + 20000;
		// The loop spins while the main looper is idle, that is, until the account request's
		// answer is queued on it; yield lets the request thread run meanwhile.
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.yield();
		}
		// The dialog is shown only now, after its answer is already waiting on the main looper.
		activity.openDialog(account);
		TestApp.waitForDialog(activity, LoginDialogFragment.class, LOGIN);
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndKeepsTheForm() {
		IxvibexActivity activity = TestApp.launch();
		activity.findViewById(R.id.tabItemSettings).performClick();
		// "greșită" is a wrong password for "ana".
		submit(TestApp.waitForDialog(activity, LoginDialogFragment.class, LOGIN), "greșită");
		LoginDialogFragment login = TestApp.waitForDialog(activity, LoginDialogFragment.class, "Numele de utilizator sau parola nu sunt corecte.");
		// After the error, the form keeps the username and the login button is enabled again.
		assertEquals("ana", ((EditText) login.getView().findViewById(R.id.usernameText)).getText().toString());
		assertTrue(login.getView().findViewById(R.id.loginButton).isEnabled());
	}

	@Test
	public void myListsShowTheMarkedAndVotedMoviesAndOpenThem() {
		IxvibexActivity activity = TestApp.launch();
		signIn(activity);
		back(activity);
		openMovie(activity, "102");
		// Index 1 is the seen button; it turns selected once the server accepts the mark.
		View seen = userData(activity, 1);
		seen.performClick();
		TestApp.waitUntil(seen::isSelected);
		activity.onBackPressed();
		TestApp.waitUntil(() -> !(TestApp.page(activity) instanceof MoviePageFragment));

		activity.findViewById(R.id.tabItemSettings).performClick();
		click(TestApp.waitForDialog(activity, UserDataDialogFragment.class, SEEN), SEEN);
		// The seen list is awaited by the row text, the title followed by the year, and its first
		// row is clicked.
		clickRow(TestApp.waitForDialog(activity, DialogFragment.class, "Orașul de sticlă (2025)"), 0);
		MoviePageFragment page = TestApp.waitForPage(activity, MoviePageFragment.class);
		assertTrue(TestApp.texts(page.getView()).contains("Orașul de sticlă"));
		// only the list closed
		assertTrue(TestApp.dialog(activity) instanceof UserDataDialogFragment);
		// The movie page opened from the list is the one marked above; clicking seen again unmarks
		// it.
		View seenAgain = userData(activity, 1);
		seenAgain.performClick();
		TestApp.waitUntil(() -> !seenAgain.isSelected());
	}

	@Test
	public void recentlyViewedListsTheOpenedPagesLatestFirst() {
		IxvibexActivity activity = TestApp.launch();
		signIn(activity);
		back(activity);
		openMovie(activity, "103");
		open(activity, () -> activity.openActorPage("202"));
		activity.findViewById(R.id.tabItemSettings).performClick();
		click(TestApp.waitForDialog(activity, UserDataDialogFragment.class, SEEN), "Vizitate recent");
		DialogFragment history = TestApp.waitForDialog(activity, DialogFragment.class, "Vară la mare (2025)");
		String shown = TestApp.texts(history.getView());
		// (?s) lets .* span line breaks; the actor opened last must come before the movie, so the
		// movie is row 1.
		assertTrue(shown, shown.matches("(?s).*Irina Dobrescu.*Vară la mare \\(2025\\).*"));
		clickRow(history, 1);
		TestApp.waitUntil(() -> TestApp.page(activity) instanceof MoviePageFragment);
	}

	@Test
	public void ratingAMovieSignsInFirstThenSavesShowsAndDeletesTheVote() {
		IxvibexActivity activity = TestApp.launch();
		// Movie 105 takes no votes: a toast is shown and no dialog opens.
		openMovie(activity, "105");
		activity.findViewById(R.id.ratingView).performClick();
		assertEquals("Votul nu este disponibil pentru acest film.", ShadowToast.getTextOfLatestToast());
		assertNull(TestApp.dialog(activity));

		openMovie(activity, "101");
		activity.findViewById(R.id.ratingView).performClick();
		UserRatingDialogFragment rating = TestApp.waitForDialog(activity, UserRatingDialogFragment.class, "Nota ta: ");
		((RatingBar) rating.getView().findViewById(R.id.userRatingBar)).setRating(8);
		// Rating 8 shows the label "Foarte bun".
		assertTrue(TestApp.texts(rating.getView()).contains("Nota ta: Foarte bun"));
		rating.getView().findViewById(R.id.saveButton).performClick();
		// signed out: the login dialog opens over the rating dialog, which stays
		submit(TestApp.waitForDialog(activity, LoginDialogFragment.class, LOGIN), "parola123");
		// After signing in, the rating dialog is on top again, and the first save only led to the
		// login, so save is clicked a second time.
		TestApp.waitUntil(() -> TestApp.dialog(activity) == rating);
		rating.getView().findViewById(R.id.saveButton).performClick();
		TestApp.waitUntil(() -> TestApp.dialog(activity) == null);
		assertEquals("Nota ta: 8", userRatingText(activity));

		activity.findViewById(R.id.tabItemSettings).performClick();
		click(TestApp.waitForDialog(activity, UserDataDialogFragment.class, SEEN), "Filme votate");
		// The voted list row shows the user's vote, the site's rating and the IMDb rating.
		TestApp.waitForDialog(activity, DialogFragment.class, "Votul tău: 8, Nota: 8.1, IMDb: 7.6");
		// Two backs close the voted list and then the account menu.
		back(activity);
		back(activity);

		deleteVote(activity);
	}

	@Test
	public void ratingAnActorSavesAndDeletesTheVote() {
		IxvibexActivity activity = TestApp.launch();
		signIn(activity);
		back(activity);
		open(activity, () -> activity.openActorPage("201"));
		activity.findViewById(R.id.ratingView).performClick();
		UserRatingDialogFragment rating = TestApp.waitForDialog(activity, UserRatingDialogFragment.class, "Salvează");
		// The actor's rating dialog hides the rating text, so it is awaited by the save button's
		// text instead.
		assertEquals(View.INVISIBLE, rating.getView().findViewById(R.id.userRatingText).getVisibility());
		((RatingBar) rating.getView().findViewById(R.id.userRatingBar)).setRating(7);
		rating.getView().findViewById(R.id.saveButton).performClick();
		TestApp.waitUntil(() -> TestApp.dialog(activity) == null);
		assertEquals("Nota ta: 7", userRatingText(activity));
		deleteVote(activity);
	}

	@Test
	public void markingAMovieSignsInFirstThenTogglesTheButtonAndItsCount() {
		IxvibexActivity activity = TestApp.launch();
		openMovie(activity, "104");
		ViewGroup wishList = (ViewGroup) userData(activity, 0);
		wishList.performClick();
		submit(TestApp.waitForDialog(activity, LoginDialogFragment.class, LOGIN), "parola123");
		TestApp.waitUntil(() -> TestApp.dialog(activity) == null);
		// The click that led to the login is not applied after signing in, so the button stays
		// unselected.
		assertFalse(wishList.isSelected());

		wishList.performClick();
		TestApp.waitUntil(wishList::isSelected);
		// The count next to the wish-list button goes from 3 to 4 when marked and back to 3 when
		// unmarked.
		assertEquals("4", ((TextView) wishList.getChildAt(1)).getText().toString());
		wishList.performClick();
		TestApp.waitUntil(() -> !wishList.isSelected());
		assertEquals("3", ((TextView) wishList.getChildAt(1)).getText().toString());
	}

	@Test
	public void aMarkAnsweredAfterTheMoviePageIsLeftIsDropped() {
		IxvibexActivity activity = TestApp.launch();
		signIn(activity);
		back(activity);
		// the home page again, so that it comes from the request cache below
		open(activity, activity::openHomepage);
		openMovie(activity, "103");
		// Index 2 is the favourite button; the logo is clicked before its answer comes, leaving
		// the movie page.
		userData(activity, 2).performClick();
		activity.findViewById(R.id.ixvibexLogo).performClick();
		ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		TestApp.waitUntil(() -> requests.getActiveCount() == 0 && TestApp.page(activity) instanceof HomepageFragment);
		// Running the main looper delivers the late mark answer; the test has no assertion and
		// fails only if handling that answer throws.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the account from the settings tab, signs in and waits for the account menu. */
	private static void signIn(IxvibexActivity activity) {
		activity.findViewById(R.id.tabItemSettings).performClick();
		submit(TestApp.waitForDialog(activity, LoginDialogFragment.class, LOGIN), "parola123");
		TestApp.waitForDialog(activity, UserDataDialogFragment.class, SEEN);
	}

	private static void submit(LoginDialogFragment login, String password) {
		((EditText) login.getView().findViewById(R.id.usernameText)).setText("ana");
		((EditText) login.getView().findViewById(R.id.passwordText)).setText(password);
		login.getView().findViewById(R.id.loginButton).performClick();
	}

	/** Reopens the rating dialog, which shows the vote, and deletes it. */
	private static void deleteVote(IxvibexActivity activity) {
		activity.findViewById(R.id.ratingView).performClick();
		UserRatingDialogFragment rating = TestApp.waitForDialog(activity, UserRatingDialogFragment.class, "Șterge votul");
		rating.getView().findViewById(R.id.deleteButton).performClick();
		TestApp.waitUntil(() -> TestApp.dialog(activity) == null);
		// "Votează" is shown when the user has no vote.
		assertEquals("Votează", userRatingText(activity));
	}

	/** Closes the dialog on top, or goes back a page. */
	private static void back(IxvibexActivity activity) {
		// Callers use back only while a dialog is open; the wait ends when the top dialog is
		// another one or none.
		DialogFragment top = TestApp.dialog(activity);
		activity.onBackPressed();
		TestApp.waitUntil(() -> TestApp.dialog(activity) != top);
	}

	private static void open(IxvibexActivity activity, Runnable opening) {
		Fragment before = TestApp.page(activity);
		opening.run();
		// The new page must also have its view created, so that later findViewById calls can reach
		// its widgets.
		TestApp.waitUntil(() -> TestApp.page(activity) != before && TestApp.page(activity).getView() != null);
	}

	private static void openMovie(IxvibexActivity activity, String id) {
		open(activity, () -> activity.openMoviePage(id));
	}

	/** The user data button of the movie page: wish-list, seen, favourite, owned. */
	private static View userData(IxvibexActivity activity, int index) {
		// The children are in the order wish-list, seen, favourite, owned, so the index picks the
		// button.
		return ((ViewGroup) activity.findViewById(R.id.movieUserDataContainer)).getChildAt(index);
	}

	private static String userRatingText(IxvibexActivity activity) {
		return ((TextView) activity.findViewById(R.id.userRatingText)).getText().toString();
	}

	private static void click(DialogFragment dialog, String text) {
		TestApp.viewWithText(dialog.getView(), text).performClick();
	}

	private static void clickRow(DialogFragment dialog, int position) {
		ListView list = TestApp.find(dialog.getView(), ListView.class);
		// The row's position is also passed as its id.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** The session cookie saved under the name the code declares for it. */
	private static String savedSession(IxvibexActivity activity) {
		// An empty string stands for no saved session.
		return PreferenceManager.getDefaultSharedPreferences(activity).getString(IxvibexWebService.SESSION_ID_COOKIE_NAME, "");
	}
}
