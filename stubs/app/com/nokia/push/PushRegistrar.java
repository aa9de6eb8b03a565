/*
 * Stand-in for the Nokia push notifications library's PushRegistrar, which can't be had (the push
 * service is gone): StandInPushRegistrar keeps the registration id and hands a locally made one
 * back to the app's PushBaseIntentService subclass. Only the members the app calls.
 */
package com.nokia.push;

import android.content.Context;

import ro.ixvibex.stubs.push.StandInPushRegistrar;

public final class PushRegistrar {

	static final StandInPushRegistrar REGISTRAR = new StandInPushRegistrar("com.nokia.push", PushBaseIntentService.ACTION_REGISTRATION, PushBaseIntentService.class);

	private PushRegistrar() {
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
