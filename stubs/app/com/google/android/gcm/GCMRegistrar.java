/*
 * Stand-in for the GCM client library's GCMRegistrar, which can't be had (the push service is
 * gone): StandInPushRegistrar keeps the registration id and hands a locally made one back to the
 * app's GCMBaseIntentService subclass. Only the members the app calls.
 */
package com.google.android.gcm;

import android.content.Context;

import ro.ixvibex.stubs.push.StandInPushRegistrar;

public final class GCMRegistrar {

	static final StandInPushRegistrar REGISTRAR = new StandInPushRegistrar("com.google.android.gcm", GCMBaseIntentService.ACTION_REGISTRATION, GCMBaseIntentService.class);

	private GCMRegistrar() {
	}

	/**
	 * Any device will do: nothing here needs a push service.
	 */
	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
		REGISTRAR.checkManifest(context);
	}

	public static void register(Context context, String... senderIds) {
		REGISTRAR.register(context);
	}

	public static void unregister(Context context) {
		REGISTRAR.unregister(context);
	}

	public static String getRegistrationId(Context context) {
		return REGISTRAR.getRegistrationId(context);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		REGISTRAR.setRegisteredOnServer(context, flag);
	}

	public static boolean isRegisteredOnServer(Context context) {
		return REGISTRAR.isRegisteredOnServer(context);
	}
}
