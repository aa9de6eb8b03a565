package ro.ixvibex.tablet;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import ro.ixvibex.mobile.model.DatabaseService;

import ro.ixvibex.stubs.ApiServer;
import ro.ixvibex.tablet.component.IxvibexActivity;
import ro.zenvetia.android.ui.HttpAutocompleteTextView;

/**
 * Drives the app under Robolectric against the replacement API server (started once per JVM).
 * Requests run on real background threads, so waits idle the main looper until a condition holds.
 */
public final class TestApp {

	private TestApp() {
	}

	/** Starts the activity as the launcher does and waits until its first page is shown. */
	public static <T extends IxvibexActivity> T launch(Class<T> activityClass, Intent intent) {
		ApiServer.start();
		forgetDatabaseService();
		final T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		waitUntil(() -> page(activity) != null);
		return activity;
	}

	public static IxvibexActivity launch() {
		return launch(IxvibexActivity.class, null);
	}

	/**
	 * DatabaseService is a process-wide singleton that keeps the context it was made with: forgetting it lets this
	 * test's application open its own database (the same file again within one test).
	 */
	public static void forgetDatabaseService() {
		DatabaseService databaseService = ReflectionHelpers.getStaticField(DatabaseService.class, "instance");
		if (databaseService != null) {
			databaseService.close();
		}
		ReflectionHelpers.setStaticField(DatabaseService.class, "instance", null);
	}

	/** Idles the main looper, and lets background requests run, until the condition holds (at most 60 s). */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until the page shown is of the given class and returns it. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T waitForPage(final Activity activity, final Class<T> pageClass) {
		waitUntil(() -> pageClass.isInstance(page(activity)) && page(activity).getView() != null);
		return (T) page(activity);
	}

	public static Fragment page(Activity activity) {
		return activity.getFragmentManager().findFragmentById(R.id.pageContainer);
	}

	/** The dialog open on top, or null. */
	public static DialogFragment dialog(Activity activity) {
		return (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
	}

	/** Waits until a dialog of the given class is open and its content shows the text. */
	@SuppressWarnings("unchecked")
	public static <T extends DialogFragment> T waitForDialog(final Activity activity, final Class<T> dialogClass, final String text) {
		waitUntil(() -> {
			DialogFragment dialog = dialog(activity);
			return dialogClass.isInstance(dialog) && dialog.getDialog() != null
					&& texts(dialog.getDialog().getWindow().getDecorView()).contains(text);
		});
		return (T) dialog(activity);
	}

	/** The texts of the shown TextViews under the view, one per line. */
	public static String texts(View view) {
		StringBuilder texts = new StringBuilder();
		collectTexts(view, texts);
		return texts.toString();
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	/** The first shown view under root whose text is the given one. */
	public static TextView viewWithText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = viewWithText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The shown views of the type under root, in layout order. */
	public static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (root.getVisibility() == View.VISIBLE) {
			if (type.isInstance(root)) {
				found.add(type.cast(root));
			} else if (root instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
					found.addAll(views(((ViewGroup) root).getChildAt(i), type));
				}
			}
		}
		return found;
	}

	/** The first shown view of the type under root, or null. */
	public static <T extends View> T find(View root, Class<T> type) {
		List<T> found = views(root, type);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Types the text in the header's search box, lets its suggestions request end (so no dropdown comes up late),
	 * then searches with the button or the keyboard's search action.
	 */
	public static void search(Activity activity, String text, boolean withKeyboard) {
		HttpAutocompleteTextView<?> box = (HttpAutocompleteTextView<?>) activity.findViewById(R.id.searchBarInput);
		box.requestFocus();
		box.setText(text);
		waitUntil(() -> !box.isSuggestionRequestPending());
		if (withKeyboard) {
			box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		} else {
			activity.findViewById(R.id.searchBarButton).performClick();
		}
	}

	/** Runs the action while the network drops: the proxy that reaches the server closes every connection. */
	public static void withConnectionsDropped(Runnable action) throws IOException {
		try (ServerSocket dead = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
			Thread closer = new Thread(() -> {
				while (true) {
					try (Socket socket = dead.accept()) {
					} catch (IOException e) {
						return;
					}
				}
			});
			closer.setDaemon(true);
			closer.start();
			String proxyPort = System.getProperty("http.proxyPort");
			System.setProperty("http.proxyPort", String.valueOf(dead.getLocalPort()));
			try {
				action.run();
			} finally {
				System.setProperty("http.proxyPort", proxyPort);
			}
		}
	}
}
