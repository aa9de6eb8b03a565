/*
 * Supplies an IPushNotificationsRegistrar implementation on demand.
 */
package ro.ixvibex.mobile.pushnotifications;

public interface IPushNotificationsRegistrarFactory {
	IPushNotificationsRegistrar createPushNotificationsRegistrar();
}
