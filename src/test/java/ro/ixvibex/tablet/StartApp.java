package ro.ixvibex.tablet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ro.ixvibex.tablet.component.HomepageFragment;
import ro.ixvibex.tablet.component.IxvibexActivity;

/**
 * The app's start (README): launches the app on a tablet screen against the replacement API server,
 * waits for the home page, prints the texts it shows and writes a picture of it to target/start.png.
 * Not a test: surefire runs it only when asked with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		IxvibexActivity activity = TestApp.launch();
		TestApp.waitForPage(activity, HomepageFragment.class);
		// let the posters and pictures arrive
		long end = System.currentTimeMillis() + 3000;
		TestApp.waitUntil(() -> System.currentTimeMillis() > end);
		View window = activity.getWindow().getDecorView();
		System.out.println("=== The screen shows ===");
		System.out.print(TestApp.texts(window));
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		File file = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("=== Picture of the screen: " + file.getAbsolutePath() + " ===");
	}
}
