/*
 * Handles push-service callbacks: incoming messages become notifications, and new registration ids
 * are forwarded to the backend. onMessage respects a user preference that defaults to on, parses
 * type 1 payloads as CloudNotificationData and shows them only when the version matches.
 * onRegistered looks up the app version name and installation UUID and passes them with the id to
 * the server registration handler.
 */
package ro.ixvibex.mobile.pushnotifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import ro.zenvetia.android.model.json.JSONParser;
import ro.zenvetia.utils.StringUtils;
import ro.ixvibex.mobile.R;
import ro.ixvibex.mobile.notification.NotificationHelper;
import ro.ixvibex.mobile.phone.model.json.CloudNotificationData;
import ro.ixvibex.mobile.utils.InstallationUtils;

public class PushNotificationsServiceCallbacksHandler {
	
	/**
	 * The only message type handled; any other numeric type is ignored without a log.
	 */
	private static final int MESSAGE_TYPE_NOTIFICATION = 1;
	
	private Context context;
	private SharedPreferences preferences;
	private PushNotificationsServerRegistrationHandler pushNotificationsServerRegistrationHandler;

	public PushNotificationsServiceCallbacksHandler(Context context) {
		this.context = context;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
		pushNotificationsServerRegistrationHandler = new PushNotificationsServerRegistrationHandler();
	}
	
	public void onMessage(String messageType, String message) {
		boolean acceptGCMNotifications = preferences.getBoolean(context.getString(R.string.gcmNotificationsPreferenceKey), true);
		if (acceptGCMNotifications && ! StringUtils.isEmptyOrNull(messageType)) {
			// A non-numeric messageType throws NumberFormatException out of this method, because
			// it is not caught here.
			int messageTypeInt = Integer.parseInt(messageType);
			switch (messageTypeInt) {
				case MESSAGE_TYPE_NOTIFICATION:
					try {
						CloudNotificationData notificationData = JSONParser.parseFromJson(new JSONObject(message), CloudNotificationData.class);
						if (notificationData.checkVersion()) {
							NotificationHelper.showCloudNotification(context, notificationData);
						}
					} catch (JSONException e) {
						// Malformed JSON is logged as a warning and dropped without showing a
						// notification.
						Log.w(getClass().getSimpleName(), e);
					}
					break;
			}
		}
	}
	
	public void onRegistered(String registrationId) {
		// Send the registration ID to the server over HTTP
		String appVersion = "";
		// If the package lookup fails, registration still goes ahead with an empty version string.
		try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(PushNotificationsServerRegistrationHandler.class.getSimpleName(), e);
		}
		pushNotificationsServerRegistrationHandler.registerWithServer(context, registrationId, InstallationUtils.getUUID(context), appVersion);
	}
	
	public void onUnregistered() {
		
	}

}
