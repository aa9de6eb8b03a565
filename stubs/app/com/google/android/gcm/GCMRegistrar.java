/*
 * Stand-in for the GCM client library's GCMRegistrar, which can't be had (the push service is
 * gone). It keeps the registration id and the "registered on server" flag in SharedPreferences.
 * With no push service to ask, register makes a registration id locally (a random UUID) and hands
 * it back by starting the app's GCMBaseIntentService subclass (found among the manifest's
 * services) with a REGISTRATION intent; unregister forgets the id and hands back an
 * "unregistered" intent. Only the members the app calls.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/**
	 * Any device will do: nothing here needs a push service.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * Throws IllegalStateException unless the manifest declares a GCMBaseIntentService subclass.
	 */
	public static void checkManifest(Context context) {
		getIntentServiceClassName(context);
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
		startIntentService(context, intent);
	}

	public static void unregister(Context context) {
		String registrationId = getRegistrationId(context);
		getPreferences(context).edit().remove(PROPERTY_REG_ID).commit();
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.putExtra(GCMBaseIntentService.EXTRA_UNREGISTERED, registrationId);
		startIntentService(context, intent);
	}

	/**
	 * "" when not registered.
	 */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	static void setRegistrationId(Context context, String registrationId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private static void startIntentService(Context context, Intent intent) {
		intent.setClassName(context.getPackageName(), getIntentServiceClassName(context));
		context.startService(intent);
	}

	private static String getIntentServiceClassName(Context context) {
		try {
			ServiceInfo[] services = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
			if (services != null) {
				for (ServiceInfo service : services) {
					try {
						if (GCMBaseIntentService.class.isAssignableFrom(Class.forName(service.name, false, context.getClassLoader()))) {
							return service.name;
						}
					} catch (ClassNotFoundException ignore) {
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("No GCMBaseIntentService subclass among the manifest's services");
	}
}
