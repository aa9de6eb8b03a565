/*
 * Builds and posts status-bar notifications that launch the app, with an optional URL as the
 * intent data. A text notification uses a custom RemoteViews layout. A cloud notification from
 * push data uses the standard title and text, adds a large icon on Honeycomb and later, and on
 * Jelly Bean and later adds an expanded style chosen from the payload. Both paths end in
 * sendNotification, which takes a timed partial wake lock and posts under a random id, so
 * notifications normally pile up rather than replace one another.
 */
package ro.ixvibex.mobile.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import java.io.ByteArrayInputStream;
import java.util.Random;

import ro.zenvetia.android.connectivity.http.HttpConnectionManager;
import ro.zenvetia.android.connectivity.http.HttpResponse;
import ro.zenvetia.utils.StringUtils;
import ro.ixvibex.mobile.AppConstants;
import ro.ixvibex.mobile.AppUtils;
import ro.ixvibex.mobile.R;
import ro.ixvibex.mobile.phone.model.json.CloudNotificationData;

public class NotificationHelper {
	
	/**
	 * Shared across calls; it supplies the notification id for every post.
	 */
	private static Random random = new Random();

	/**
	 * The body is the app icon and contentText in a custom layout; tickerText is used only as the
	 * ticker.
	 */
	public static void showTextNotification(Context context, String tickerText, String contentText, String clickUrl) {
		Intent launchApplicationIntent = AppUtils.createAppLaunchIntent(context);
		launchApplicationIntent.setAction(AppConstants.ACTION_OPEN_URL1);
		// With an empty URL the intent carries only the action, and the app opens without data.
		if ( ! TextUtils.isEmpty(clickUrl)) {
			launchApplicationIntent.setData(Uri.parse(clickUrl));
		}
		// NEW_TASK is needed because the context may be a service or receiver rather than an
		// activity.
		launchApplicationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT means an existing PendingIntent with the same
		// action and data is reused and has its extras replaced by this intent's.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchApplicationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		RemoteViews notificationRemoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_text_notification);
		notificationRemoteViews.setImageViewResource(R.id.image, R.drawable.icon);
		notificationRemoteViews.setTextViewText(R.id.text, contentText);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
			.setDefaults(Notification.DEFAULT_ALL)
			.setSmallIcon(R.drawable.icon_notification_small)
			.setTicker(tickerText)
			.setContent(notificationRemoteViews)
			.setAutoCancel(true)
			.setContentIntent(contentIntent);
			
		sendNotification(context, builder.build());
	}
	
	public static void showCloudNotification(Context context, CloudNotificationData notificationData) {
		Intent launchApplicationIntent = AppUtils.createAppLaunchIntent(context);
		launchApplicationIntent.setAction(AppConstants.ACTION_OPEN_URL1);
		if ( ! TextUtils.isEmpty(notificationData.clickUrl)) {
			launchApplicationIntent.setData(Uri.parse(notificationData.clickUrl));
		}
		launchApplicationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_ONE_SHOT makes this PendingIntent usable only once; unlike the text path, a
		// matching existing one is returned without being updated.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchApplicationIntent, PendingIntent.FLAG_ONE_SHOT);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
			.setDefaults(Notification.DEFAULT_ALL)
			.setSmallIcon(R.drawable.icon_notification_small)
			.setTicker(notificationData.title)
			.setContentTitle(notificationData.title)
			.setContentText(notificationData.text)
			.setAutoCancel(true)
			.setContentIntent(contentIntent);
			
		// The app icon is the fallback when the URL is empty or when the download or decode
		// returns null.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			boolean setDefaultLargeImage = true;
			if ( ! StringUtils.isEmptyOrNull(notificationData.largeIconUrl)) {
				// loadImage downloads synchronously, so this method blocks the calling thread for
				// each image it fetches.
				Bitmap image = loadImage(context, notificationData.largeIconUrl, true);
				if (image != null) {
					builder.setLargeIcon(image);
					setDefaultLargeImage = false;
				}
			}
			if (setDefaultLargeImage) {
				builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
			}
		}
		
		// Styles are tried in this order: big picture if bigViewImageUrl is set, otherwise big
		// text, otherwise inbox lines. Each style shows text as its summary.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			NotificationCompat.Style bigViewStyle = null;
			if ( ! StringUtils.isEmptyOrNull(notificationData.bigViewImageUrl)) {
				Bitmap image = loadImage(context, notificationData.bigViewImageUrl, false);
				// If the picture URL is set but the image fails to load, no style is applied; big
				// text and inbox lines are not tried as fallbacks.
				if (image != null) {
					bigViewStyle = new NotificationCompat.BigPictureStyle().setSummaryText(notificationData.text).bigPicture(image);
				}
			} else if ( ! StringUtils.isEmptyOrNull(notificationData.bigViewText)) {
				bigViewStyle = new NotificationCompat.BigTextStyle().bigText(notificationData.bigViewText).setSummaryText(notificationData.text);
			} else if (notificationData.bigViewLines != null && notificationData.bigViewLines.length > 0) {
				NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
				for (String line : notificationData.bigViewLines) {
					inboxStyle.addLine(line);
				}
				inboxStyle.setSummaryText(notificationData.text);
				bigViewStyle = inboxStyle;
			}
			if (bigViewStyle != null) {
				builder.setStyle(bigViewStyle);
			}
		}
		
		sendNotification(context, builder.build());
	}
	
	/**
	 * The partial wake lock is not stored, so only
	 * AppConstants.NOTIFICATION_WAKE_LOCK_TIMEOUT_MILLIS releases it.
	 */
	private static void sendNotification(Context context, Notification notification) {		
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, NotificationHelper.class.getSimpleName()).acquire(AppConstants.NOTIFICATION_WAKE_LOCK_TIMEOUT_MILLIS);
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Random ids tie no post to any other, so a new notification never updates an earlier one
		// and nothing here can cancel one by id.
		notificationManager.notify(random.nextInt(), notification);
	}
	
	/**
	 * Returns null when the status is not 200, when the body is null, or when BitmapFactory cannot
	 * decode the bytes.
	 */
	private static Bitmap loadImage(Context context, String url, boolean convertDensity) {
		Bitmap bitmap = null;
		HttpResponse<byte[]> response = HttpConnectionManager.createHttpConnection(url).getDataAsByteArray();
		if (response.statusCode == 200 && response.data != null) {
			// Example: on a 320 dpi screen the image is scaled by 320/240, so a 96 px source
			// becomes 128 px.
			if (convertDensity) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// source images are treated as hdpi and scaled to the screen density
				options.inDensity = DisplayMetrics.DENSITY_HIGH;
				options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
				bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(response.data), null, options);
			} else {
				// Big pictures are decoded at their source pixel size, with no density scaling.
				bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length);
			}
		}
		return bitmap;
	}
}
