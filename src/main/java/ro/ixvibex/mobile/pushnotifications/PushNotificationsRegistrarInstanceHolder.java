/*
 * Static slot for the app's push registrar. The getter returns null until the setter has been
 * called, and the field is neither volatile nor synchronized.
 */
package ro.ixvibex.mobile.pushnotifications;

public class PushNotificationsRegistrarInstanceHolder {
	
	private static IPushNotificationsRegistrar pushNotificationsRegistrar;

	public static IPushNotificationsRegistrar getPushNotificationsRegistrar() {
		return pushNotificationsRegistrar;
	}

	public static void setPushNotificationsRegistrar(IPushNotificationsRegistrar pushNotificationsRegistrar) {
		PushNotificationsRegistrarInstanceHolder.pushNotificationsRegistrar = pushNotificationsRegistrar;
	}

}
