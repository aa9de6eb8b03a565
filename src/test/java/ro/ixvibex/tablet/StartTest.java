/*
 * Launches the app on an extra-large landscape screen and waits for the home page. It then checks
 * that the page's texts include the Bucharest cinemas heading, a movie title and a news title, all
 * served by the stub API server.
 */
package ro.ixvibex.tablet;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ro.ixvibex.tablet.component.HomepageFragment;
import ro.ixvibex.tablet.component.IxvibexActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class StartTest {

	@Test
	public void theAppOpensOnTheHomePageWithTopMoviesAndNews() {
		IxvibexActivity activity = TestApp.launch();
		HomepageFragment home = TestApp.waitForPage(activity, HomepageFragment.class);
		String shown = TestApp.texts(home.getView());
		assertTrue(shown, shown.contains("În cinematografe la București"));
		assertTrue(shown, shown.contains("Ultimul tren spre Sibiu"));
		assertTrue(shown, shown.contains("Premierele lunii, pe scurt"));
	}
}
