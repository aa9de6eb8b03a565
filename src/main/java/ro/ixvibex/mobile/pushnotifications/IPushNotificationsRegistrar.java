/*
 * Abstraction over a push service's device registration. It checks device support and manifest
 * setup, registers or unregisters the device, and exposes the registration id and whether the
 * server has it.
 */
package ro.ixvibex.mobile.pushnotifications;

import android.content.Context;

public interface IPushNotificationsRegistrar {
	
	void checkDevice(Context context) throws UnsupportedOperationException;

	void checkManifest(Context context) throws IllegalStateException;
	
	String getRegistrationId(Context context);
	
	void setRegisteredOnServer(Context context, boolean value);
	
	boolean isRegisteredOnServer(Context context);
	
	void register(Context context);
	
	void unregister(Context context);
	
}
