/*
 * Robolectric tests of the tablet news articles: the news tab and the right-column news list open
 * article pages, whose texts, related actors and movies, slides and paged comments are checked,
 * including a comments request the stub server refuses. openNews taps a news row and waits for the
 * page whose first text is that title. slide finds a pager page by its left edge, and imageBeside
 * compares window positions to tell the two slide layouts apart.
 */
package ro.ixvibex.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import ro.ixvibex.tablet.component.ActorPageFragment;
import ro.ixvibex.tablet.component.ArticlePageFragment;
import ro.ixvibex.tablet.component.IxvibexActivity;
import ro.ixvibex.tablet.component.MoviePageFragment;
import ro.ixvibex.tablet.component.dialog.BaseDialogFragment;
import ro.ixvibex.tablet.ui.ArticleCommentsListAdapter;
import ro.ixvibex.tablet.ui.PagerNavigationView;
import ro.zenvetia.android.ui.SimpleHorizontalListView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ArticlesTest {

	@Test
	public void theNewsTabOpensTheLatestArticleWithTheOtherNews() {
		IxvibexActivity activity = TestApp.launch();
		activity.findViewById(R.id.tabItemNews).performClick();
		String shown = TestApp.texts(TestApp.waitForPage(activity, ArticlePageFragment.class).getView());
		// The headline comes first, then the byline "de <author>, " followed by a date that is not
		// checked.
		assertTrue(shown, shown.startsWith("Ultimul tren spre Sibiu rămâne pe primul loc în box office\nde Redacția, "));
		assertTrue(shown, shown.contains("Pentru a treia săptămână la rând"));
		assertTrue(shown, shown.contains("Comentarii (7)"));
		// The other news follow a header of their own.
		assertTrue(shown, shown.contains("Știri\nAndrei Munteanu: Nu condusesem niciodată un tren"));
		assertTrue(shown, shown.contains("Filme românești la TV în acest weekend"));
	}

	@Test
	public void aNewsRowOpensItsArticleWhoseActorsAndMoviesOpenTheirPages() {
		IxvibexActivity activity = TestApp.launch();
		String shown = openNews(activity, "Andrei Munteanu: Nu condusesem niciodată un tren");
		assertTrue(shown, shown.contains("\nde Maria Sava, "));
		// Paragraphs are separated by an empty line.
		assertTrue(shown, shown.contains("o lună alături de mecanicii de locomotivă din Brașov.\n\nSpune că"));
		assertTrue(shown, shown.contains("Comentarii (2)\nÎn acest articol\nAndrei Munteanu\nUltimul tren spre Sibiu"));
		ImageView image = (ImageView) TestApp.page(activity).getView().findViewById(R.id.imageView);
		// Waits for the article image before leaving the page.
		TestApp.waitUntil(() -> image.getDrawable() != null);

		relatedItem(activity, "Andrei Munteanu").performClick();
		TestApp.waitForPage(activity, ActorPageFragment.class);
		// Back returns to the article, whose related strip is searched again.
		activity.onBackPressed();
		TestApp.waitForPage(activity, ArticlePageFragment.class);
		relatedItem(activity, "Ultimul tren spre Sibiu").performClick();
		shown = TestApp.texts(TestApp.waitForPage(activity, MoviePageFragment.class).getView());
		assertTrue(shown, shown.contains("Ultimul tren spre Sibiu"));
	}

	@Test
	public void aSlidesArticleShowsItsIntroFirstAndItsCommentsAndRelatedItemsLast() {
		IxvibexActivity activity = TestApp.launch();
		openNews(activity, "Premierele lunii, pe scurt");
		View page = TestApp.page(activity).getView();
		ViewPager pager = (ViewPager) page.findViewById(R.id.articleContentViewPager);
		PagerNavigationView dots = (PagerNavigationView) page.findViewById(R.id.articleSlidesPagerNavigationView);
		assertEquals(3, dots.getNumPages());
		String first = TestApp.texts(slide(pager, 0));
		assertTrue(first, first.startsWith("Am ales premierele care merită un drum la cinema.\n\n\nVară la mare\nO comedie de familie"));
		// Comments and related items belong only to the last slide.
		assertFalse(first, first.contains("Comentarii") || first.contains("În acest articol"));
		// "vertical.tpl" puts the image beside the text, "horizontal.tpl" above it
		assertTrue(imageBeside(slide(pager, 0)));

		// The log is cleared so that only hits caused by moving the pager are matched.
		ShadowLog.clear();
		pager.setCurrentItem(2);
		// The pager creates the page for item 2 only after the move.
		TestApp.waitUntil(() -> slide(pager, 2) != null);
		assertEquals(2, dots.getSelectedPage());
		assertFalse(imageBeside(slide(pager, 1)));
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").stream()
				.anyMatch(log -> log.msg.endsWith("api.example/article/article_id=303/slide_index=3")));
		String last = TestApp.texts(slide(pager, 2));
		// The last slide starts with its own title and text, then the comments button and the
		// related items.
		assertTrue(last, last.startsWith("Ecoul\nHorror într-o mănăstire părăsită.\n") && last.contains("\nComentarii (1)\nÎn acest articol\nAna-Maria Stoica\nVară la mare"));
		TestApp.viewWithText(slide(pager, 2), "Comentarii (1)").performClick();
		TestApp.waitForDialog(activity, BaseDialogFragment.class, "Ecoul arată înfricoșător.");
	}

	@Test
	public void commentsLoadFiveAPageUntilTheLastPage() {
		IxvibexActivity activity = TestApp.launch();
		activity.findViewById(R.id.tabItemNews).performClick();
		TestApp.waitForPage(activity, ArticlePageFragment.class);
		TestApp.viewWithText(TestApp.page(activity).getView(), "Comentarii (7)").performClick();
		View dialog = TestApp.waitForDialog(activity, BaseDialogFragment.class, "Meritat!").getDialog().getWindow().getDecorView();
		assertTrue(TestApp.texts(dialog).startsWith("Comentarii\nvlad.c\npe "));
		// The comments list is the second child of the dialog's content container.
		ListView list = (ListView) ((ViewGroup) dialog.findViewById(R.id.contentContainer)).getChildAt(1);
		// Scrolling to position 5 brings up the footer row after the first five comments, while
		// later comments such as the one by "dragos" are not yet loaded.
		list.setSelection(5);
		TestApp.waitUntil(() -> TestApp.viewWithText(dialog, "Încarcă mai multe") != null);
		String shown = TestApp.texts(dialog);
		assertTrue(shown, shown.contains("Bine că merg oamenii la filme românești."));
		assertFalse(shown, shown.contains("dragos"));
		((View) TestApp.viewWithText(dialog, "Încarcă mai multe").getParent()).performClick();
		// Waits until the adapter's last item is a loaded entry rather than null.
		TestApp.waitUntil(() -> !list.getAdapter().isEmpty() && list.getAdapter().getItem(list.getCount() - 1) != null);
		list.setSelection(6);
		TestApp.waitUntil(() -> TestApp.texts(dialog).contains("Andrei Munteanu pentru Oscar!"));
		assertTrue(TestApp.texts(dialog).contains("dragos\npe "));
		assertEquals(7, list.getCount());
		// All 7 comments are present and the footer is gone, so paging stops after the last page.
		assertNull(TestApp.viewWithText(dialog, "Încarcă mai multe"));
	}

	@Test
	public void aRefusedFirstPageOfCommentsShowsTheServersMessageInTheFooterAndStopsPaging() throws Exception {
		IxvibexActivity activity = TestApp.launch();
		// This property makes the stub server refuse the article_comments action with its own
		// message.
		System.setProperty("ro.ixvibex.stubs.refusedAction", "article_comments");
		try {
			// the answer comes before the list dialog is laid out, as openComments would have it on a slow device
			ArticleCommentsListAdapter comments = new ArticleCommentsListAdapter(activity, "301");
			((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(comments, "getDataTask")).get();
			BaseDialogFragment dialog = new BaseDialogFragment(activity);
			dialog.setListContent(comments);
			activity.openDialog(dialog);
			View shown = TestApp.waitForDialog(activity, BaseDialogFragment.class, "Serviciul article_comments nu răspunde acum.")
					.getDialog().getWindow().getDecorView();
			((View) TestApp.viewWithText(shown, "Serviciul article_comments nu răspunde acum.").getParent()).performClick();
			// After the failed first page, tapping the footer starts no new load, and the footer
			// is the adapter's only row.
			assertFalse(comments.hasMoreData || comments.isLoading);
			assertEquals(1, comments.getCount());
		} finally {
			// Cleared in finally so later tests get normal answers even if an assertion fails.
			System.clearProperty("ro.ixvibex.stubs.refusedAction");
		}
	}

	@Test
	public void noCommentsHideTheCommentsButton() {
		IxvibexActivity activity = TestApp.launch();
		String shown = openNews(activity, "Orașul de sticlă, filmat cu camere IMAX");
		assertFalse(shown, shown.contains("Comentarii"));
		// Without comments the body runs straight into the related section.
		assertTrue(shown, shown.contains("de lângă București.\n\n\nÎn acest articol\nMihnea Costache"));
	}

	/** Clicks the news row of the title in the right column and returns the texts of the article page it opens. */
	private static String openNews(Activity activity, String title) {
		ListView news = (ListView) activity.findViewById(R.id.articlesListView);
		View row = TestApp.viewWithText(news, title);
		int position = news.getPositionForView(row);
		// The adapter id is passed as the position.
		news.performItemClick(row, position, position);
		TestApp.waitUntil(() -> TestApp.page(activity) instanceof ArticlePageFragment && TestApp.page(activity).getView() != null
				&& TestApp.texts(TestApp.page(activity).getView()).startsWith(title + "\n"));
		return TestApp.texts(TestApp.page(activity).getView());
	}

	/** The cell of the related items strip that shows the text. */
	private static View relatedItem(Activity activity, String text) {
		View cell = TestApp.viewWithText(TestApp.page(activity).getView(), text);
		// Strip cells are grandchildren of the horizontal list, so the text's ancestors are
		// climbed until that level.
		while (!(cell.getParent().getParent() instanceof SimpleHorizontalListView)) {
			cell = (View) cell.getParent();
		}
		return cell;
	}

	/** The view of the pager's slide at the index, or null while it is not made. */
	private static View slide(ViewPager pager, int index) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// This pager lays pages out side by side, one pager width apart, so the page at an
			// index starts at index times the width.
			if (child.getLeft() == index * pager.getWidth()) {
				return child;
			}
		}
		return null;
	}

	private static boolean imageBeside(View slide) {
		ImageView image = (ImageView) slide.findViewById(R.id.imageView);
		TestApp.waitUntil(() -> image.getDrawable() != null && image.getHeight() > 0);
		View title = slide.findViewById(R.id.slideTitleText);
		int[] imageAt = new int[2];
		int[] titleAt = new int[2];
		image.getLocationInWindow(imageAt);
		title.getLocationInWindow(titleAt);
		// With the image beside the text, the title's top lies above the image's bottom edge; with
		// the image above, the title starts at or below it.
		return titleAt[1] < imageAt[1] + image.getHeight();
	}
}
