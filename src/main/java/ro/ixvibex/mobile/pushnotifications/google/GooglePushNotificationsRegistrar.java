/*
 * Implements IPushNotificationsRegistrar by passing each call straight to the static GCMRegistrar
 * helper; it keeps no state of its own. The check methods report problems by throwing, so a caller
 * that runs them must catch those exceptions. The registration ID and the registered-on-server
 * flag are stored and read by GCMRegistrar, not here.
 */
package ro.ixvibex.mobile.pushnotifications.google;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import ro.ixvibex.mobile.pushnotifications.IPushNotificationsRegistrar;

public class GooglePushNotificationsRegistrar implements IPushNotificationsRegistrar {

	@Override
	public void checkManifest(Context context) throws IllegalStateException {
		GCMRegistrar.checkManifest(context);
	}

	@Override
	public void checkDevice(Context context) throws UnsupportedOperationException {
		GCMRegistrar.checkDevice(context);
	}

	@Override
	public void register(Context context) {
		// Uses the same sender ID string as the GCMIntentService constructor.
		GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
	}

	@Override
	public void unregister(Context context) {
		GCMRegistrar.unregister(context);
	}

	@Override
	public void setRegisteredOnServer(Context context, boolean registered) {
		GCMRegistrar.setRegisteredOnServer(context, registered);
	}

	@Override
	public String getRegistrationId(Context context) {
		return GCMRegistrar.getRegistrationId(context);
	}

	@Override
	public boolean isRegisteredOnServer(Context context) {
		return GCMRegistrar.isRegisteredOnServer(context);
	}
}
