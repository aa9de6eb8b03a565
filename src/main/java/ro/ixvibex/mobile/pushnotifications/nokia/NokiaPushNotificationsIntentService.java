/*
 * Receives Nokia push callbacks and forwards them to a PushNotificationsServiceCallbacksHandler,
 * mirroring the Google service. The handler is created in onCreate, which Android runs before any
 * intent reaches the callbacks, so they can rely on it. Messages are split into a type and a
 * payload string, registration and unregistration are passed through, and errors are only logged.
 */
package ro.ixvibex.mobile.pushnotifications.nokia;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.nokia.push.PushBaseIntentService;

import ro.ixvibex.mobile.pushnotifications.PushNotificationsServiceCallbacksHandler;

/**
 * IntentService-ul responsabil pentru a primi nouatatile PUSH de la Nokia
 */
public class NokiaPushNotificationsIntentService extends PushBaseIntentService {

	private PushNotificationsServiceCallbacksHandler pushNotificationsServiceCallbacksHandler;

	public NokiaPushNotificationsIntentService() {
		// The sender ID handed to the base class is the same literal
		// NokiaPushNotificationsRegistrar.register uses; change them together.
		super("YOUR_NOKIA_SENDER_ID");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		pushNotificationsServiceCallbacksHandler = new PushNotificationsServiceCallbacksHandler(this);
	}

	@Override
	protected void onMessage(final Context context, final Intent intent) {
		Log.d(getClass().getSimpleName(), "onMessage: " + intent.getExtras().toString());
		// A missing extra yields null here, and that null is passed to the handler unchanged.
		final String messageType = intent.getStringExtra("messageType");
		final String message = intent.getStringExtra("messageData");
		pushNotificationsServiceCallbacksHandler.onMessage(messageType, message);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.d(getClass().getSimpleName(), "onError: " + errorId);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d(getClass().getSimpleName(), "onRegistered: " + registrationId);
		pushNotificationsServiceCallbacksHandler.onRegistered(registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.d(getClass().getSimpleName(), "onUnregistered: " + registrationId);
		pushNotificationsServiceCallbacksHandler.onUnregistered();
	}
}
