/*
 * Implements IPushNotificationsRegistrar for Nokia push by delegating every call to the static
 * PushRegistrar helper, with no fields of its own. checkManifest and checkDevice signal failure by
 * throwing IllegalStateException or UnsupportedOperationException rather than returning a status.
 * The registration ID and the server flag live inside PushRegistrar.
 */
package ro.ixvibex.mobile.pushnotifications.nokia;

import android.content.Context;

import com.nokia.push.PushRegistrar;

import ro.ixvibex.mobile.pushnotifications.IPushNotificationsRegistrar;

public class NokiaPushNotificationsRegistrar implements IPushNotificationsRegistrar{

    @Override
    public void checkManifest(Context context) throws IllegalStateException {
        PushRegistrar.checkManifest(context);
    }

    @Override
    public void checkDevice(Context context) throws UnsupportedOperationException {
        PushRegistrar.checkDevice(context);
    }

    @Override
    public void register(Context context) {
        // Same sender ID string as the NokiaPushNotificationsIntentService constructor.
        PushRegistrar.register(context, "YOUR_NOKIA_SENDER_ID");
    }

    @Override
    public void unregister(Context context) {
		PushRegistrar.unregister(context);
    }

    @Override
    public void setRegisteredOnServer(Context context, boolean registered) {
		PushRegistrar.setRegisteredOnServer(context, registered);
    }

    @Override
    public String getRegistrationId(Context context) {
		return PushRegistrar.getRegistrationId(context);
    }

    @Override
    public boolean isRegisteredOnServer(Context context) {
		return PushRegistrar.isRegisteredOnServer(context);
    }
}
