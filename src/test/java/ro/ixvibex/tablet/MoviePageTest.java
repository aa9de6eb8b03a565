/*
 * Covers the movie page and the dialogs it opens: crew, storyline, reviews, critic review, awards,
 * theatre and TV schedules, booking and alarm errors. Each test reaches a movie page either by
 * tapping the home page's top poster or by searching and opening the first result. It then clicks
 * rows or buttons and, through dialogTexts, waits for a dialog of a given type that shows a given
 * text. The activity field carries the launched activity between helpers: openTopMovie launches a
 * new one each time, while searchMovie reuses one if set. Server errors are provoked with a system
 * property that is cleared in a finally block.
 */
package ro.ixvibex.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ro.ixvibex.tablet.component.ActorPageFragment;
import ro.ixvibex.tablet.component.HomepageFragment;
import ro.ixvibex.tablet.component.IxvibexActivity;
import ro.ixvibex.tablet.component.MoviePageFragment;
import ro.ixvibex.tablet.component.SearchPageFragment;
import ro.ixvibex.tablet.component.dialog.BaseDialogFragment;
import ro.ixvibex.tablet.component.dialog.DialogWithFeedData;
import ro.ixvibex.tablet.component.dialog.MovieTVScheduleDialog;
import ro.ixvibex.tablet.component.dialog.MovieTheatresScheduleDialog;
import ro.ixvibex.tablet.model.ItemInfo;
import ro.ixvibex.tablet.model.json.MovieAwardsPage;
import ro.ixvibex.tablet.model.json.TvShowAlarmData;

/** Jobs 16-25: the movie page and its dialogs, movie 101 from the home page's poster, others from a search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class MoviePageTest {

	/** Names the one action the replacement server refuses (its test hook). */
	private static final String REFUSED_ACTION = "ro.ixvibex.stubs.refusedAction";

	/**
	 * Set by openTopMovie or searchMovie; dialogView, clickRow and back read it, so one of those
	 * must run first.
	 */
	private IxvibexActivity activity;

	@Test
	public void theHomePosterOpensTheMoviePage() {
		String shown = TestApp.texts(openTopMovie().getView());
		for (String text : new String[] { "The Last Train to Sibiu (2024)\nUltimul tren spre Sibiu\nGen: Dramă, Thriller\n8.1\nIMDb: 7.6",
				"Trailer\nRezervă bilete\nProgram cinema\nCinema Dâmbovița\nAzi: 10:00, 13:15, 16:30, 19:45, 23:00\nCinemaplex Titan",
				"L-am văzut\n40\n", "Echipa completă\nAndrei Munteanu\nMihai Pop", "Regia: Sorina Vlad", "Nota criticului: 8\nPăreri: 8" }) {
			// The page text is the failure message, so a missing part shows what was there
			// instead.
			assertTrue(shown, shown.contains(text));
		}
	}

	@Test
	public void theStorylineLeadOpensTheWholeStoryline() {
		openTopMovie();
		activity.findViewById(R.id.storylineLeadText).performClick();
		String shown = dialogTexts(BaseDialogFragment.class, "Rezumat: The Last Train to Sibiu");
		assertTrue(shown, shown.contains("fiica lui, Elena.\n\nUn thriller despre curaj, vină și iertare."));
	}

	@Test
	public void theCrewDialogExpandsTheGroupAskedForAndOpensAPerson() {
		openTopMovie();
		// The row starting with the direction label opens the crew dialog with only the direction
		// group expanded.
		clickRow("Regia");
		String shown = dialogTexts(BaseDialogFragment.class, "Regie (1)");
		assertTrue(shown, shown.contains("Regie (1)\nSorina Vlad\nRegizor\nScenariu (2)\nDistribuție (5)\nEchipă (2)"));
		back();
		// The cast row opens the same dialog with the cast group expanded instead.
		clickRow("Cu:");
		shown = dialogTexts(BaseDialogFragment.class, "Distribuție (5)");
		assertTrue(shown, shown.contains("Regie (1)\nScenariu (2)\nDistribuție (5)\nAndrei Munteanu\nMihai Pop"));
		back();
		// The label over the related items opens the crew dialog for the whole movie, with the
		// direction and writing groups expanded.
		activity.findViewById(R.id.relatedItemsRightLabelText).performClick();
		shown = dialogTexts(BaseDialogFragment.class, "Distribuție: Ultimul tren spre Sibiu");
		assertTrue(shown, shown.contains("Regie (1)\nSorina Vlad\nRegizor\nScenariu (2)\nPaul Dragomir"));
		ExpandableListView crew = TestApp.find(dialogView(), ExpandableListView.class);
		// Flat position 1 is the first child of the first group, since position 0 is its header,
		// so the tap opens that person's page.
		crew.performItemClick(crew.getChildAt(1), 1, 1);
		ActorPageFragment actor = TestApp.waitForPage(activity, ActorPageFragment.class);
		assertTrue(TestApp.texts(actor.getView()).contains("Sorina Vlad"));
	}

	@Test
	public void userReviewsLoadMorePagesUntilTheLast() {
		openTopMovie();
		clickRow("Păreri");
		ListView reviews = reviewsWithFooter();
		((View) TestApp.viewWithText(dialogView(), "Încarcă mai multe").getParent()).performClick();
		// The second page brings the total to 8.
		TestApp.waitUntil(() -> reviews.getCount() == 8);
		// Scrolling to index 7 builds the last row's view, so its text can be found.
		reviews.setSelection(7);
		String shown = dialogTexts(BaseDialogFragment.class, "dragos");
		assertTrue(shown, shown.contains("Un thriller adevărat\nÎn sfârșit un film de gen făcut ca lumea."));
		// After the last page no footer is added.
		assertFalse(shown, shown.contains("Încarcă mai multe"));
	}

	@Test
	public void theCriticRowOpensTheCriticReview() {
		openTopMovie();
		clickRow("Nota criticului");
		String shown = dialogTexts(BaseDialogFragment.class, "Dan Ionescu");
		assertTrue(shown, shown.contains("Cronica\nDan Ionescu\npe 10.03.2025\nUn drum fără întoarcere\nTensiune construită"));
	}

	@Test
	public void theAwardsRowOpensTheAwardsByFestival() {
		openTopMovie();
		clickRow("Premii");
		String shown = dialogTexts(BaseDialogFragment.class, "Gala Lumina 2025");
		assertTrue(shown, shown.contains("Cel mai bun actor Andrei Munteanu\nCâștigător\nCea mai bună actriță Irina Dobrescu\nNominalizat"));
		assertTrue(shown, shown.contains("Festivalul Carpați 2024\nMarele premiu \nCâștigător"));
	}

	@Test
	public void theBookingButtonShowsTheWeekInTheTownsCinemas() {
		openTopMovie();
		activity.findViewById(R.id.bookingButton).performClick();
		// The dialog opens on today's showtimes, with one line of hours per theatre.
		String shown = dialogTexts(MovieTheatresScheduleDialog.class, "Cinemaplex Titan");
		assertTrue(shown, shown.contains("Cinema Dâmbovița\n10:00, 13:15, 16:30, 19:45, 23:00\nCinemaplex Titan\n11:45, 15:15, 18:45, 22:15"));
		RadioGroup days = dialogView().findViewById(R.id.scheduleDaysTabsBar);
		for (int i = 0; i < 7; i++) {
			RadioButton day = (RadioButton) days.getChildAt(i);
			// Each of the 7 day tabs ends with a space and its date as dd.MM, today plus the tab's
			// index, and only tab 0 is checked.
			assertTrue(day.getText().toString(), day.getText().toString().endsWith(LocalDate.now().plusDays(i).format(DateTimeFormatter.ofPattern(" dd.MM"))));
			assertEquals(i == 0, day.isChecked());
		}
	}

	@Test
	public void aTheatreShowsItsHoursAddressAndPhoneAcrossDaysAndBack() {
		openTheatre();
		String shown = TestApp.texts(dialogView());
		// The theatre view shows a back button, the address and the phone, then each hour with its
		// booking button.
		assertTrue(shown, shown.contains("Înapoi\nCinema Dâmbovița\nAdresa: Str. Sălciilor 2, București\nTelefon: 021 555 0031\n10:00\nRezervă\n13:15"));
		RadioGroup days = dialogView().findViewById(R.id.scheduleDaysTabsBar);
		days.getChildAt(2).performClick();
		// Another day keeps the same theatre's header.
		assertTrue(TestApp.texts(dialogView()).contains("Cinema Dâmbovița\nAdresa:"));
		dialogView().findViewById(R.id.backButton).performClick();
		shown = TestApp.texts(dialogView());
		// Back returns to the list of theatres, with their hours joined on one line.
		assertTrue(shown, shown.contains("Cinema Dâmbovița\n10:00, 13:15, 16:30, 19:45, 23:00\nCinemaplex Titan"));
		assertFalse(shown, shown.contains("Adresa:"));
	}

	@Test
	public void aBookableHourOpensItsBookingPage() {
		openTheatre();
		((View) TestApp.viewWithText(dialogView(), "13:15").getParent()).performClick();
		Intent booking = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, booking.getAction());
		// The booking address carries the theatre and movie ids, today's date as dd.MM.yyyy and
		// the hour.
		assertEquals("http://bilete.stub.example/rezervare?cinema=31&film=101&data="
				+ LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy")) + "&ora=13:15", booking.getDataString());
	}

	@Test
	public void tvAiringsOfferAlarmsThatRefuseAnAiringAlreadyBegun() {
		MoviePageFragment movie = searchMovie("Nunta");
		assertTrue(TestApp.texts(movie.getView()).contains("Alarme TV\nProgram TV\n"));
		activity.findViewById(R.id.tvAlarmsButton).performClick();
		// The first airing's location and dates text from the movie page are used to find the
		// schedule dialog.
		String firstAiring = ((TextView) activity.findViewById(R.id.scheduleLocation1Text)).getText() + "\n"
				+ ((TextView) activity.findViewById(R.id.scheduleDates1Text)).getText();
		dialogTexts(MovieTVScheduleDialog.class, "The Danube Wedding (2012)\nNunta de pe Dunăre\n" + firstAiring);
		CheckBox alarm = TestApp.find(dialogView(), CheckBox.class);
		// the airing starts in 10 minutes: an alarm 15 minutes before it would be late
		((TvShowAlarmData) alarm.getTag()).time = (int) (System.currentTimeMillis() / 1000) + 600;
		alarm.performClick();
		String shown = dialogTexts(BaseDialogFragment.class, "Anunță-mă");
		assertTrue(shown, shown.contains("Anunță-mă\nCu 5 minute înainte\nCu 15 minute înainte\nCu 30 de minute înainte\nCu o oră înainte"));
		// Opening the offset list shows no toast yet.
		assertNull(ShadowToast.getTextOfLatestToast());
		ListView offsets = TestApp.find(dialogView(), ListView.class);
		// Index 1 is the 15-minute offset.
		offsets.performItemClick(offsets.getChildAt(1), 1, 1);
		// Picking an offset closes the list and returns to the schedule dialog.
		TestApp.waitUntil(() -> TestApp.dialog(activity) instanceof MovieTVScheduleDialog);
		assertEquals("Ora alarmei a trecut deja.", ShadowToast.getTextOfLatestToast());
		// The refused alarm leaves the box unchecked.
		assertFalse(alarm.isChecked());
	}

	@Test
	public void sectionsWithoutDataHide() {
		// A movie with no trailer hides the trailer button, and one with no gallery hides the
		// gallery.
		assertEquals(View.GONE, searchMovie("Dosarul").getView().findViewById(R.id.trailerButton).getVisibility());
		assertEquals(View.GONE, searchMovie("Summer").getView().findViewById(R.id.galleryPreviewContainer).getVisibility());
		View page = searchMovie("Ecoul").getView();
		// With no cinema showtimes the schedule area is INVISIBLE, keeping its space, while the
		// booking and TV alarm buttons are GONE.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.scheduleContainer).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.bookingButton).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.tvAlarmsButton).getVisibility());
	}

	@Test
	public void dialogsShowTheServersMessageOrTheConnectionError() throws Exception {
		openTopMovie();
		clickRow("Păreri");
		ListView reviews = reviewsWithFooter();
		// The property names the action the server refuses, so only the next page of reviews
		// fails.
		System.setProperty(REFUSED_ACTION, "movie_reviews");
		try {
			((View) TestApp.viewWithText(dialogView(), "Încarcă mai multe").getParent()).performClick();
			// The server's refusal message is shown inside the dialog.
			dialogTexts(BaseDialogFragment.class, "Serviciul movie_reviews nu răspunde acum.");
			((View) TestApp.viewWithText(dialogView(), "Serviciul movie_reviews nu răspunde acum.").getParent()).performClick();
			// Tapping the message row leaves the 6 first-page reviews unchanged.
			assertEquals(6, reviews.getCount());
			back();
			System.setProperty(REFUSED_ACTION, "movie_critic_review");
			clickRow("Nota criticului");
			dialogTexts(BaseDialogFragment.class, "Serviciul movie_critic_review nu răspunde acum.");
		} finally {
			// Cleared in finally, so a failed assertion still leaves the property unset for later
			// tests.
			System.clearProperty(REFUSED_ACTION);
		}
		back();
		TestApp.withConnectionsDropped(() -> {
			clickRow("Premii");
			// With connections dropped, the awards dialog shows the connection error text.
			dialogTexts(BaseDialogFragment.class, "Eroare conexiune internet.");
			back();
			// an error that comes before the dialog is shown is not hidden behind the spinner
			DialogWithFeedData<MovieAwardsPage> early = new DialogWithFeedData<MovieAwardsPage>(activity, "Premii",
					"http://api.movies.example/index.php?_action=movie_awards&movie_id=102", MovieAwardsPage.class) {
				@Override
				public void setupContentView(MovieAwardsPage page) {
				}
			};
			// The wait ends once the dialog's private dataFeedTask is cleared, so its load has
			// already failed before the dialog is opened.
			TestApp.waitUntil(() -> ReflectionHelpers.getField(early, "dataFeedTask") == null);
			activity.openDialog(early);
			dialogTexts(BaseDialogFragment.class, "Eroare conexiune internet.");
		});
	}

	private MoviePageFragment openTopMovie() {
		activity = TestApp.launch();
		// The home page's poster belongs to the top movie, and clicking it opens that movie's
		// page.
		TestApp.waitForPage(activity, HomepageFragment.class).getView().findViewById(R.id.posterImageView).performClick();
		return TestApp.waitForPage(activity, MoviePageFragment.class);
	}

	/** Searches as the header does and opens the first movie found. */
	private MoviePageFragment searchMovie(String query) {
		if (activity == null) {
			activity = TestApp.launch();
		}
		TestApp.search(activity, query, true);
		ListView movies = TestApp.waitForPage(activity, SearchPageFragment.class).getView().findViewById(R.id.moviesList);
		TestApp.waitUntil(() -> movies.getChildCount() > 0);
		// Opens the first movie result.
		movies.performItemClick(movies.getChildAt(0), 0, 0);
		return TestApp.waitForPage(activity, MoviePageFragment.class);
	}

	/** Taps the info row of the right column that starts with the text. */
	private void clickRow(String start) {
		ListView rows = activity.findViewById(R.id.articlesListView);
		for (int i = 0; i < rows.getCount(); i++) {
			Object row = rows.getItemAtPosition(i);
			// Only ItemInfo rows are matched, by the start of their text, and other rows are
			// skipped.
			if (row instanceof ItemInfo && ((ItemInfo) row).text.toString().startsWith(start)) {
				// A null view is passed because the row may be off screen with no view; the
				// position alone picks the item.
				rows.performItemClick(null, i, i);
				return;
			}
		}
		// With no matching row, the test fails at once.
		throw new AssertionError("no row " + start);
	}

	/** The first page of reviews, scrolled down to its "load more" footer. */
	private ListView reviewsWithFooter() {
		// Waits for the reviews dialog to show a first-page entry, then for all 6 reviews of that
		// page.
		dialogTexts(BaseDialogFragment.class, "mara_p");
		ListView reviews = TestApp.find(dialogView(), ListView.class);
		TestApp.waitUntil(() -> reviews.getCount() == 6);
		// Scrolling to index 5 brings the footer on screen, and the next wait checks for its text.
		reviews.setSelection(5);
		dialogTexts(BaseDialogFragment.class, "Încarcă mai multe");
		return reviews;
	}

	private void openTheatre() {
		openTopMovie();
		activity.findViewById(R.id.bookingButton).performClick();
		dialogTexts(MovieTheatresScheduleDialog.class, "Cinema Dâmbovița");
		ListView theatres = TestApp.find(dialogView(), ListView.class);
		// Opens the first theatre in the list.
		theatres.performItemClick(theatres.getChildAt(0), 0, 0);
	}

	private String dialogTexts(Class<? extends DialogFragment> dialogClass, String text) {
		// Waits for a dialog of the given type showing the text, then returns all the text of the
		// top dialog's window.
		TestApp.waitForDialog(activity, dialogClass, text);
		return TestApp.texts(dialogView());
	}

	private View dialogView() {
		// Reads the decor view of the top dialog, and fails on a null reference if none is open.
		return TestApp.dialog(activity).getDialog().getWindow().getDecorView();
	}

	private void back() {
		activity.onBackPressed();
		// Back closes the top dialog, and the wait ends only when none remains, so it suits a
		// single open dialog.
		TestApp.waitUntil(() -> TestApp.dialog(activity) == null);
	}
}
