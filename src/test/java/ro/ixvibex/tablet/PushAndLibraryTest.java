/*
 * Robolectric tests, on an extra-large landscape screen, for how push messages become
 * notifications and for the shared library helpers. Each test starts the stub API server, then
 * drives the app's code directly or through its intent services. deliver() starts a service the
 * way the system would and waits until it stops itself. message() and payload() build the intents
 * and JSON that deliver() passes. notifications() and logged() read back what the shadowed
 * notification manager and log recorded. Network calls report through a Received listener, and
 * tests poll its done flag with TestApp.waitUntil.
 */
package ro.ixvibex.tablet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.google.android.gcm.GCMBaseIntentService;
import com.nokia.push.PushBaseIntentService;

import ro.ixvibex.mobile.AppConstants;
import ro.ixvibex.mobile.IxvibexUtils;
import ro.ixvibex.mobile.StorageUtils;
import ro.ixvibex.mobile.notification.NotificationHelper;
import ro.ixvibex.mobile.phone.model.json.SearchSuggestionsResult;
import ro.ixvibex.mobile.pushnotifications.IPushNotificationsRegistrar;
import ro.ixvibex.mobile.pushnotifications.google.GCMIntentService;
import ro.ixvibex.mobile.pushnotifications.google.GooglePushNotificationsRegistrar;
import ro.ixvibex.mobile.pushnotifications.nokia.NokiaPushNotificationsIntentService;
import ro.ixvibex.mobile.pushnotifications.nokia.NokiaPushNotificationsRegistrar;
import ro.ixvibex.mobile.utils.C2dmUtils;
import ro.ixvibex.mobile.utils.InstallationUtils;
import ro.ixvibex.mobile.utils.checksum.ChecksumAlgorithm;
import ro.ixvibex.mobile.utils.checksum.ChecksumCalculationException;
import ro.ixvibex.mobile.utils.checksum.ChecksumCalculator;
import ro.ixvibex.mobile.utils.checksum.ChecksumHelper;
import ro.ixvibex.mobile.webservice.IxvibexWebService;
import ro.ixvibex.stubs.ApiServer;
import ro.ixvibex.tablet.component.IxvibexActivity;
import ro.zenvetia.android.connectivity.http.HttpConnectionManager;
import ro.zenvetia.android.connectivity.http.HttpRequestListener;
import ro.zenvetia.android.connectivity.http.HttpRequestTask;
import ro.zenvetia.android.ui.ImagesCache;
import ro.zenvetia.android.ui.WebImageLoader;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class PushAndLibraryTest {

	/**
	 * Plain-http base for stub images. The first test's picture and large-icon assertions rely on
	 * downloads under this base succeeding.
	 */
	private static final String IMG = "http://img.stub.example/";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		// Runs before every test, so downloads, push registrations and web-service calls all reach
		// the stub server.
		ApiServer.start();
	}

	@Test
	public void aGcmMessageShowsTheCloudNotificationWithItsIconAndPicture() {
		// Message type "1", payload version 1, with a large icon and a big picture. Both images
		// are downloaded, so the large icon must differ from the app icon. The click intent
		// carries the payload's clickUrl as its data.
		deliver(GCMIntentService.class, message(GCMBaseIntentService.ACTION_RECEIVE, "1",
				payload(1, IMG + "poster/1.png", "\"bigViewImageUrl\":\"" + IMG + "slide/1.png\"")));
		Notification n = notifications().get(0);
		assertEquals("Premieră", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Ultimul tren spre Sibiu", n.extras.getString(Notification.EXTRA_TEXT));
		assertFalse(largeIcon(n).sameAs(appIcon()));
		assertTrue(n.extras.get(Notification.EXTRA_PICTURE) instanceof Bitmap);
		Intent click = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(AppConstants.ACTION_OPEN_URL1, click.getAction());
		assertEquals("http://www.moviesite.example/film/101", click.getDataString());
		assertEquals(IxvibexActivity.class.getName(), click.getComponent().getClassName());
	}

	@Test
	public void aMessageWithoutAClickUrlStillShowsItsNotification() {
		// This payload has neither clickUrl nor largeIconUrl. A content intent is still attached,
		// but its data is null.
		deliver(GCMIntentService.class, message(GCMBaseIntentService.ACTION_RECEIVE, "1", "{\"version\":1,\"title\":\"Premieră\",\"text\":\"Ecoul\"}"));
		Notification n = notifications().get(0);
		assertEquals("Premieră", n.extras.getString(Notification.EXTRA_TITLE));
		assertNull(shadowOf(n.contentIntent).getSavedIntent().getData());
	}

	@Test
	public void aNokiaMessageShowsBigTextOrLinesAndTheAppIconWhenTheIconFails() {
		// the certificate does not name this host, so the download fails
		deliver(NokiaPushNotificationsIntentService.class, message(PushBaseIntentService.ACTION_RECEIVE, "1",
				payload(1, "https://img.stub.example/poster/1.png", "\"bigViewText\":\"Un film lung\"")));
		// The large-icon download fails, so the notification falls back to the app icon, while
		// bigViewText still becomes the big-text style.
		Notification text = notifications().get(0);
		assertEquals("Un film lung", text.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertTrue(largeIcon(text).sameAs(appIcon()));
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		deliver(NokiaPushNotificationsIntentService.class, message(PushBaseIntentService.ACTION_RECEIVE, "1",
				payload(1, "", "\"bigViewLines\":[\"Luni\",\"Marți\"]")));
		Notification lines = notifications().get(0);
		assertEquals("[Luni, Marți]", Arrays.toString(lines.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
		assertTrue(largeIcon(lines).sameAs(appIcon()));
	}

	@Test
	public void messagesSwitchedOffOfAnotherTypeOrVersionOrMalformedPostNothing() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
		// The first delivery is dropped because the user preference is off. Clearing preferences
		// afterwards restores the default, so the other three deliveries are dropped only for
		// their own reasons: type "2", version 2, and JSON cut off after the first field.
		preferences.edit().putBoolean(app.getString(R.string.gcmNotificationsPreferenceKey), false).commit();
		deliver(GCMIntentService.class, message(GCMBaseIntentService.ACTION_RECEIVE, "1", payload(1, "", "")));
		preferences.edit().clear().commit();
		deliver(GCMIntentService.class, message(GCMBaseIntentService.ACTION_RECEIVE, "2", payload(1, "", "")));
		deliver(GCMIntentService.class, message(GCMBaseIntentService.ACTION_RECEIVE, "1", payload(2, "", "")));
		deliver(GCMIntentService.class, message(GCMBaseIntentService.ACTION_RECEIVE, "1", "{\"version\":1,"));
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void theGcmRegistrarRegistersTheDeviceWithTheServerAndUnregisters() {
		registersAndUnregisters(new GooglePushNotificationsRegistrar(), GCMIntentService.class);
		// A registration intent with an "error" extra is routed to onError, which logs the error
		// code under the service's tag.
		deliver(GCMIntentService.class, new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		assertTrue(logged("GCMIntentService", "onError: SERVICE_NOT_AVAILABLE"));
	}

	@Test
	public void theNokiaRegistrarRegistersTheDeviceWithTheServerAndUnregisters() {
		registersAndUnregisters(new NokiaPushNotificationsRegistrar(), NokiaPushNotificationsIntentService.class);
	}

	@Test
	public void aTextNotificationShowsItsTextAndOpensTheApp() {
		// The first argument becomes the ticker, and the second fills R.id.text in the custom
		// content view. The content view is inflated with apply() so the test can read it.
		NotificationHelper.showTextNotification(app, "Alertă", "Începe Ecoul", "http://www.moviesite.example/film/106");
		Notification n = notifications().get(0);
		assertEquals("Alertă", n.tickerText.toString());
		View content = n.contentView.apply(app, null);
		assertEquals("Începe Ecoul", ((TextView) content.findViewById(R.id.text)).getText().toString());
		Intent click = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(AppConstants.ACTION_OPEN_URL1, click.getAction());
		assertEquals("http://www.moviesite.example/film/106", click.getDataString());
	}

	@Test
	public void checksumsMatchKnownValues() throws Exception {
		String md5 = "900150983cd24fb0d6963f7d28e17f72";
		// The same three bytes are stored as a file, so the string MD5 and the file MD5 must both
		// give the same digest.
		StorageUtils.saveFile(app.getFilesDir(), "abc.txt", "abc".getBytes("UTF-8"));
		assertEquals(md5, ChecksumHelper.calculateStringMd5("abc"));
		assertEquals(md5, ChecksumHelper.calculateFileMd5(new File(app.getFilesDir(), "abc.txt").getPath()));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", ChecksumCalculator.createInstance(ChecksumAlgorithm.SHA_1).calculateChecksum("abc"));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
				ChecksumCalculator.createInstance(ChecksumAlgorithm.SHA_256).calculateChecksum("abc"));
		// CRC-32 and Adler-32 results are eight lowercase hex digits, zero-padded on the left, as
		// the Adler-32 value shows.
		assertEquals("352441c2", ChecksumCalculator.createInstance(ChecksumAlgorithm.CRC_32).calculateChecksum("abc"));
		assertEquals("024d0127", ChecksumCalculator.createInstance(ChecksumAlgorithm.ADLER_32).calculateChecksum("abc"));
		try {
			// A path that does not exist must raise ChecksumCalculationException rather than
			// return a digest.
			ChecksumHelper.calculateFileMd5(new File(app.getFilesDir(), "missing").getPath());
			fail();
		} catch (ChecksumCalculationException expected) {
		}
	}

	@Test
	public void aLogoIsDownloadedStoredAndReadBackWithTheFileHelpers() throws Exception {
		String dir = new File(app.getFilesDir(), "logos").getPath();
		Received<byte[]> logo = new Received<byte[]>();
		// The logo is downloaded and written into dir as 1.png. The listener only marks completion
		// and holds no bitmap.
		IxvibexWebService.getLogoImage(logo, IMG + "logo/1.png", "1.png", new File(dir));
		TestApp.waitUntil(() -> logo.done);
		assertEquals(96, StorageUtils.getBitmap(dir, "1.png").getWidth());
		// Missing files yield null from both readers, not an exception.
		assertNull(StorageUtils.getBitmap(dir, "2.png"));
		assertNull(StorageUtils.getString(dir, "2.txt"));
		assertTrue(StorageUtils.saveFile(dir, "2.txt", "a\nb".getBytes("UTF-8")));
		// getString rebuilds the text line by line and appends a newline after each line. So
		// "a\nb" reads back as "a\nb\n".
		assertEquals("a\nb\n", StorageUtils.getString(dir, "2.txt"));
		assertTrue(StorageUtils.deleteAllFilesInDir(dir));
		// deleteAllFilesInDir removes the files but keeps the directory, so list() returns an
		// empty array rather than null.
		assertEquals(0, new File(dir).list().length);
	}

	@Test
	public void searchSuggestionsArriveWithTheirQuery() {
		Received<SearchSuggestionsResult> suggestions = new Received<SearchSuggestionsResult>();
		IxvibexWebService.getSearchSuggestions(suggestions, "tren");
		TestApp.waitUntil(() -> suggestions.done);
		// The result keeps the query it answered, and its first entry's toString() is the matching
		// movie title.
		assertEquals("tren", suggestions.result.query);
		assertEquals("Ultimul tren spre Sibiu", suggestions.result.result[0].toString());
	}

	@Test
	public void theImageCacheWipeRemovesItsFolder() {
		File dir = new File(app.getCacheDir(), "images");
		ImagesCache.getInstance().cacheImage(IMG + "poster/1.png", new byte[] { 1, 2, 3 });
		// The image is written in the background. The wait holds until the images folder has its
		// cacheData file and exactly two entries.
		TestApp.waitUntil(() -> new File(dir, "cacheData").exists() && dir.list().length == 2);
		// A hard-cache wipe removes the whole images folder, not only its contents.
		ImagesCache.getInstance().deleteHardCache();
		TestApp.waitUntil(() -> !dir.exists());
	}

	@Test
	public void anImageAskedAgainAfterTheDownloadsWereCancelledStillArrives() {
		ImageView first = new ImageView(app), second = new ImageView(app);
		String url = IMG + "poster/108.png";
		WebImageLoader.getInstance().loadImage(url, first);
		// Cancels the pending request for the first view. The two later requests for the same URL
		// must still complete, including a repeat for that first view.
		WebImageLoader.getInstance().cancelPendingDownloads();
		WebImageLoader.getInstance().loadImage(url, second);
		WebImageLoader.getInstance().loadImage(url, first);
		TestApp.waitUntil(() -> first.getDrawable() != null && second.getDrawable() != null);
	}

	@Test
	public void aDownloadAskedForAsAStreamCanBeReadToItsEnd() throws Exception {
		String url = IMG + "poster/109.png";
		byte[] whole = HttpConnectionManager.createHttpConnection(url).getDataAsByteArray().data;
		// Reads the same URL again as a stream. try-with-resources closes the stream after it is
		// read to its end.
		try (InputStream in = HttpConnectionManager.createHttpConnection(url).getDataAsInputStream().data) {
			assertArrayEquals(whole, in.readAllBytes());
		}
	}

	@Test
	public void aC2dmRegistrationIsSavedReadAndDeleted() {
		assertFalse(C2dmUtils.isRegistered(app));
		C2dmUtils.saveRegistration(app, "c2dm-1");
		assertEquals("c2dm-1", C2dmUtils.getRegistration(app));
		C2dmUtils.deleteRegistration(app);
		assertFalse(C2dmUtils.isRegistered(app));
	}

	@Test
	public void aVodafoneAddressIsFoundOnlyOnAMobileNetwork() throws Exception {
		List<String> own = new ArrayList<String>();
		// Collects every non-loopback address of the host, which the check is then asked to
		// recognise as its own.
		for (NetworkInterface i : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress a : Collections.list(i.getInetAddresses())) {
				if (!a.isLoopbackAddress()) {
					own.add(a.getHostAddress());
				}
			}
		}
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
		// On a mobile network the check is true exactly when the host has an address of its own.
		// An address the host does not own gives false.
		assertEquals(!own.isEmpty(), IxvibexUtils.isConnectingViaVodafoneIP(app, own));
		assertFalse(IxvibexUtils.isConnectingViaVodafoneIP(app, Arrays.asList("198.51.100.77")));
		shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
		// On Wi-Fi the check is false even for the host's own addresses.
		assertFalse(IxvibexUtils.isConnectingViaVodafoneIP(app, own));
	}

	@Test
	public void eachPageViewReachesTheAnalyticsTracker() {
		TestApp.launch();
		// Launching the app must log one page view whose path includes town_id=3.
		assertTrue(logged("GoogleAnalyticsTracker", "trackPageView: api.example/home/town_id=3"));
	}

	/**
	 * Runs one registrar through a full cycle. register() starts the given service, and the intent
	 * handBack() replays carries the registration_id the registrar then reports. The stub server
	 * must receive that id with the installation UUID and the app version, device type and OS
	 * name. Unregistering replays a second intent. It leaves an empty id and logs onUnregistered
	 * with the old id.
	 */
	private void registersAndUnregisters(IPushNotificationsRegistrar registrar, Class<? extends IntentService> service) {
		registrar.register(app);
		final String id = handBack(service).getStringExtra("registration_id");
		assertEquals(id, registrar.getRegistrationId(app));
		// The server call runs asynchronously, so the test polls the stub until a registration for
		// this id exists.
		TestApp.waitUntil(() -> ApiServer.pushRegistration(id) != null);
		Map<String, String> sent = ApiServer.pushRegistration(id);
		assertEquals(InstallationUtils.getUUID(app), sent.get("app_id"));
		assertEquals("1.0 phone android", sent.get("app_v") + " " + sent.get("device_type") + " " + sent.get("os_name"));
		registrar.unregister(app);
		handBack(service);
		assertEquals("", registrar.getRegistrationId(app));
		assertTrue(logged(service.getSimpleName(), "onUnregistered: " + id));
	}

	/** Runs the intent that the registrar started the app's service with. */
	private Intent handBack(Class<? extends IntentService> service) {
		// Takes the next intent that the application started as a service. The assertion proves
		// the registrar targeted the expected service class.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(service.getName(), intent.getComponent().getClassName());
		deliver(service, intent);
		return intent;
	}

	/** Starts the service with the intent, as the system does, and waits until it has handled it. */
	private <T extends IntentService> void deliver(Class<T> service, Intent intent) {
		// Robolectric does not start services by itself. This creates the service and sends one
		// start command with flags 0 and start id 1. The IntentService handles the intent on its
		// worker thread and stops itself when done, which the wait polls for.
		final ServiceController<T> controller = Robolectric.buildService(service, intent).create().startCommand(0, 1);
		TestApp.waitUntil(() -> shadowOf(controller.get()).isStoppedBySelf());
	}

	private static Intent message(String action, String type, String data) {
		// The services read the message type and the JSON body from these two extras.
		return new Intent(action).putExtra("messageType", type).putExtra("messageData", data);
	}

	private static String payload(int version, String largeIconUrl, String bigView) {
		// payload(1, "", "") gives
		// {"version":1,"title":...,"text":...,"clickUrl":...,"largeIconUrl":""}. A non-empty
		// bigView is appended after a comma, so both cases stay valid JSON.
		return "{\"version\":" + version + ",\"title\":\"Premieră\",\"text\":\"Ultimul tren spre Sibiu\",\"clickUrl\":\"http://www.moviesite.example/film/101\","
				+ "\"largeIconUrl\":\"" + largeIconUrl + "\"" + (bigView.isEmpty() ? "" : "," + bigView) + "}";
	}

	private List<Notification> notifications() {
		// Tests read index 0 only after a single notification has been posted, or after
		// cancelAll().
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static Bitmap largeIcon(Notification n) {
		return n.getLargeIcon().getBitmap();
	}

	private Bitmap appIcon() {
		// Decoded fresh on each call. Comparisons use sameAs(), which compares pixels rather than
		// object identity.
		return BitmapFactory.decodeResource(app.getResources(), R.drawable.icon);
	}

	private static NetworkInfo network(int type) {
		// A network of the given type, marked connected and available, with subtype 0.
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
	}

	private static boolean logged(String tag, String message) {
		// True only if some entry under the tag has exactly this message. Partial matches do not
		// count.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Records an HTTP result. done is set on success and on error, so waits end either way, and
	 * result stays null after an error. done is volatile so a loop polling it sees a write made
	 * from another thread.
	 */
	private static class Received<T> implements HttpRequestListener<T> {
		volatile boolean done;
		T result;

		@Override
		public void onDataReceived(HttpRequestTask<T, ?> task, T result) {
			this.result = result;
			done = true;
		}

		@Override
		public void onError(HttpRequestTask<T, ?> task, Object error) {
			done = true;
		}
	}
}
