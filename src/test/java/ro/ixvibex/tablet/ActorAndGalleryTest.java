/*
 * Robolectric tests, run on an xlarge landscape configuration, that drive the tablet activity
 * through search, actor and movie pages, their dialogs and photo galleries. They check the texts
 * shown and the analytics page views logged. Each test launches the activity through TestApp,
 * reaches a page with the search helper, then taps views as a user would. clickRow turns a tap on
 * any view inside a list row into that list's item click. Image loads are awaited with loaded, and
 * logged page views are read back by tracked.
 */
package ro.ixvibex.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import ro.ixvibex.tablet.component.ActorPageFragment;
import ro.ixvibex.tablet.component.GalleryPageFragment;
import ro.ixvibex.tablet.component.IxvibexActivity;
import ro.ixvibex.tablet.component.MoviePageFragment;
import ro.ixvibex.tablet.component.SearchPageFragment;
import ro.ixvibex.tablet.component.dialog.BaseDialogFragment;
import ro.ixvibex.tablet.component.dialog.DialogWithFeedData;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ActorAndGalleryTest {

	@Test
	public void anActorFoundBySearchOpensOnHisPage() {
		ActorPageFragment page = actorPage(TestApp.launch(), "Munteanu");
		// All text views of the page are joined into one string, and each expected value is
		// searched as a substring; the whole string is the assertion message, so a failure prints
		// what was actually shown.
		String shown = TestApp.texts(page.getView());
		for (String text : new String[] { "Andrei Munteanu", "Nume real:", "Andrei Ștefan Munteanu", "12.04.1981", "Brașov", "8.2",
				"Actor de teatru și film", "Cele mai bune filme cu Andrei Munteanu", "Ultimul tren spre Sibiu", "Mihai Pop",
				"Ocupație: Actor", "Premii: 2 premii, 0 nominalizări" }) {
			assertTrue(shown, shown.contains(text));
		}
	}

	@Test
	public void emptyRealNameAndBirthplaceRowsHide() {
		String shown = TestApp.texts(actorPage(TestApp.launch(), "Dobrescu").getView());
		// The newline shows that label and value are read as separate text views in order; for the
		// real name and birthplace, the labels themselves must be gone, not just left with empty
		// values.
		assertTrue(shown, shown.contains("Data nașterii:\n03.09.1990"));
		assertFalse(shown, shown.contains("Nume real:"));
		assertFalse(shown, shown.contains("Locul nașterii:"));
	}

	@Test
	public void tappingTheBiographyOpensItWhole() {
		IxvibexActivity activity = TestApp.launch();
		actorPage(activity, "Munteanu").getView().findViewById(R.id.biographyContainer).performClick();
		// The dialog is awaited by a text it must contain, then its whole window is read.
		TestApp.waitForDialog(activity, BaseDialogFragment.class, "Biografie: Andrei Munteanu");
		assertTrue(dialogTexts(activity), dialogTexts(activity).contains("Primul rol principal în film"));
	}

	@Test
	public void theFilmographyOpensOnItsFirstGroupAndAMovieTapOpensTheMovie() {
		IxvibexActivity activity = TestApp.launch();
		TestApp.viewWithText(actorPage(activity, "Dragomir").getView(), "Toate filmele").performClick();
		TestApp.waitForDialog(activity, BaseDialogFragment.class, "Filmografie: Paul Dragomir");
		String shown = dialogTexts(activity);
		// The first group lists its movie with title and year, while the text ending on the last
		// group's header means that group shows no movies.
		assertTrue(shown, shown.contains("Scenarist (5)\nEcoul\n2026\n"));
		assertTrue(shown, shown.endsWith("Regizor (4)\n"));
		// The title text sits inside a row of the dialog's list, so clickRow climbs to that row
		// before the item click.
		clickRow(TestApp.viewWithText(TestApp.dialog(activity).getDialog().getWindow().getDecorView(), "Ultimul tren spre Sibiu"));
		MoviePageFragment movie = TestApp.waitForPage(activity, MoviePageFragment.class);
		assertTrue(TestApp.texts(movie.getView()).contains("The Last Train to Sibiu (2024)"));
	}

	@Test
	public void theAwardsRowOpensTheActorsAwards() {
		IxvibexActivity activity = TestApp.launch();
		clickRow(TestApp.viewWithText(actorPage(activity, "Munteanu").getView(), "Premii: 2 premii, 0 nominalizări"));
		TestApp.waitForDialog(activity, DialogWithFeedData.class, "Gala Lumina 2025");
		// An entry reads festival, then year, category and movie on one line, then the result.
		assertTrue(dialogTexts(activity).contains("Festivalul Carpați 2010\n2009, Cel mai bun actor, Cerul de deasupra\nCâștigător"));
	}

	@Test
	public void theMoviePageGalleryBlockOpensTheMovieGallery() {
		IxvibexActivity activity = TestApp.launch();
		search(activity, "Ultimul", R.id.moviesList);
		TestApp.waitForPage(activity, MoviePageFragment.class).getView().findViewById(R.id.galleryPreviewContainer).performClick();
		GalleryPageFragment gallery = TestApp.waitForPage(activity, GalleryPageFragment.class);
		// The whole page text is only the title, so the grid cells carry no text views.
		assertEquals("Galerie foto: Ultimul tren spre Sibiu\n", TestApp.texts(gallery.getView()));
		assertEquals(5, grid(gallery).getCount());
		// Opening a gallery logs its first image, index 0, for movie 101.
		assertTrue(tracked().contains("api.example/movie_images/movie_id=101/image_index=0"));
	}

	@Test
	public void anActorGalleryThumbnailOpensTheActorGallery() {
		IxvibexActivity activity = TestApp.launch();
		GridView preview = (GridView) actorPage(activity, "Munteanu").getView().findViewById(R.id.galleryPreviewGrid);
		// The preview grid fills asynchronously, so the test waits for all four cells before
		// tapping the second one.
		TestApp.waitUntil(() -> preview.getChildCount() == 4);
		clickRow(preview.getChildAt(1));
		GalleryPageFragment gallery = TestApp.waitForPage(activity, GalleryPageFragment.class);
		assertEquals("Galerie foto: Andrei Munteanu\n", TestApp.texts(gallery.getView()));
		assertEquals(4, grid(gallery).getCount());
	}

	@Test
	public void browsingAGalleryShowsThumbnailsAndFullImagesAndReportsEachImage() {
		IxvibexActivity activity = TestApp.launch();
		actorPage(activity, "Munteanu").getView().findViewById(R.id.galleryPreviewContainer).performClick();
		GalleryPageFragment gallery = TestApp.waitForPage(activity, GalleryPageFragment.class);
		GridView grid = grid(gallery);
		ViewPager pager = (ViewPager) gallery.getView().findViewById(R.id.galleryViewPager);
		// Waits for every thumbnail and the pager's current images to hold bitmaps, so that the
		// tap and swipe below work on loaded views.
		TestApp.waitUntil(() -> grid.getChildCount() == 4 && loaded(grid) && loaded(pager));
		clickRow(grid.getChildAt(2));
		TestApp.waitUntil(() -> pager.getCurrentItem() == 2 && loaded(pager));
		// Index 0 is logged on opening, 2 by the thumbnail tap and 3 by this move; index 1 is not
		// required to appear.
		pager.setCurrentItem(3);
		String image = "api.example/actor_images/actor_id=201/image_index=";
		assertTrue(tracked().toString(), tracked().containsAll(Arrays.asList(image + 0, image + 2, image + 3)));
	}

	@Test
	public void anEmptyGalleryShowsAnEmptyPageAndAFailedImageTheConnectionMessage() throws Exception {
		IxvibexActivity activity = TestApp.launch();
		// Movie 103 has no images: the page still shows its title over an empty grid.
		activity.openMovieGallery("103");
		GalleryPageFragment empty = TestApp.waitForPage(activity, GalleryPageFragment.class);
		assertEquals("Galerie foto: Vară la mare\n", TestApp.texts(empty.getView()));
		assertEquals(0, grid(empty).getCount());

		activity.openMovieGallery("101");
		// The second openMovieGallery replaces the page, so the test waits for a different
		// fragment whose view exists.
		TestApp.waitUntil(() -> TestApp.page(activity) != empty && TestApp.page(activity).getView() != null);
		ViewPager pager = (ViewPager) TestApp.page(activity).getView().findViewById(R.id.galleryViewPager);
		// At item 0 a ViewPager holds the current page and its one neighbour, hence two children.
		TestApp.waitUntil(() -> pager.getChildCount() == 2 && loaded(pager));
		TestApp.withConnectionsDropped(() -> {
			// Moving to item 4 needs a new image load, which fails while connections are dropped
			// and shows the connection error toast.
			pager.setCurrentItem(4);
			TestApp.waitUntil(() -> "Eroare conexiune internet.".equals(ShadowToast.getTextOfLatestToast()));
		});
	}

	private static ActorPageFragment actorPage(IxvibexActivity activity, String name) {
		search(activity, name, R.id.actorsList);
		return TestApp.waitForPage(activity, ActorPageFragment.class);
	}

	/** Searches as the header does and taps the first result of the list. */
	private static void search(IxvibexActivity activity, String query, int listId) {
		TestApp.search(activity, query, false);
		View page = TestApp.waitForPage(activity, SearchPageFragment.class).getView();
		AbsListView list = (AbsListView) page.findViewById(listId);
		// Results arrive asynchronously, so the list has no children until they are laid out.
		TestApp.waitUntil(() -> list.getChildCount() > 0);
		clickRow(list.getChildAt(0));
	}

	/** Taps the row of a list that holds the view. */
	private static void clickRow(View view) {
		View row = view;
		// Climbs from the given view to the direct child of the list, so any view inside a row can
		// be passed.
		while (!(row.getParent() instanceof AbsListView)) {
			row = (View) row.getParent();
		}
		AbsListView list = (AbsListView) row.getParent();
		int position = list.getPositionForView(row);
		// performItemClick calls the list's item click listener with the row, its position and the
		// adapter id, as a tap would, without touch events.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	private static String dialogTexts(IxvibexActivity activity) {
		return TestApp.texts(TestApp.dialog(activity).getDialog().getWindow().getDecorView());
	}

	private static GridView grid(Fragment gallery) {
		return (GridView) gallery.getView().findViewById(R.id.galleryGrid);
	}

	/** Whether every image under the view shows a downloaded picture. */
	private static boolean loaded(android.view.ViewGroup parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			// Grid cells may be ImageViews themselves, while pager pages hold the image under
			// galleryImageView.
			ImageView image = (ImageView) (child instanceof ImageView ? child : child.findViewById(R.id.galleryImageView));
			// Placeholder drawables that are not bitmaps count as not loaded; a parent with no
			// children returns true, so callers also check the child count.
			if (image.getVisibility() != View.VISIBLE || !(image.getDrawable() instanceof BitmapDrawable)) {
				return false;
			}
		}
		return true;
	}

	private static List<String> tracked() {
		List<String> pages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) {
			// Tracker messages look like "trackPageView: <url>"; stripping the prefix leaves
			// strings such as "api.example/movie_images/movie_id=101/image_index=0".
			pages.add(item.msg.replaceFirst("^trackPageView: ", ""));
		}
		return pages;
	}
}
