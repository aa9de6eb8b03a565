/*
 * Shared part of the stand-ins for the push client libraries' registrars (GCM's GCMRegistrar,
 * Nokia's PushRegistrar), which can't be had (their push services are gone). It keeps the
 * registration id and the "registered on server" flag in SharedPreferences. With no push service
 * to ask, register makes a registration id locally (a random UUID) and hands it back by starting
 * the app's subclass of the library's base service (found among the manifest's services) with a
 * REGISTRATION intent; unregister forgets the id and hands back an "unregistered" intent.
 */
package ro.ixvibex.stubs.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.UUID;

public final class StandInPushRegistrar {

	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	final String registrationAction;
	private final String preferences;
	private final Class<? extends StandInPushService> serviceClass;

	public StandInPushRegistrar(String preferences, String registrationAction, Class<? extends StandInPushService> serviceClass) {
		this.preferences = preferences;
		this.registrationAction = registrationAction;
		this.serviceClass = serviceClass;
	}

	/**
	 * Throws IllegalStateException unless the manifest declares a subclass of the base service.
	 */
	public void checkManifest(Context context) {
		getIntentServiceClassName(context);
	}

	public void register(Context context) {
		startIntentService(context, new Intent(registrationAction).putExtra(StandInPushService.EXTRA_REGISTRATION_ID, UUID.randomUUID().toString()));
	}

	public void unregister(Context context) {
		String registrationId = getRegistrationId(context);
		getPreferences(context).edit().remove(PROPERTY_REG_ID).commit();
		startIntentService(context, new Intent(registrationAction).putExtra(StandInPushService.EXTRA_UNREGISTERED, registrationId));
	}

	/**
	 * "" when not registered.
	 */
	public String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public void setRegisteredOnServer(Context context, boolean flag) {
		getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	public boolean isRegisteredOnServer(Context context) {
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	void setRegistrationId(Context context, String registrationId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
	}

	private SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(preferences, Context.MODE_PRIVATE);
	}

	private void startIntentService(Context context, Intent intent) {
		intent.setClassName(context.getPackageName(), getIntentServiceClassName(context));
		context.startService(intent);
	}

	private String getIntentServiceClassName(Context context) {
		try {
			ServiceInfo[] services = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
			if (services != null) {
				for (ServiceInfo service : services) {
					try {
						if (serviceClass.isAssignableFrom(Class.forName(service.name, false, context.getClassLoader()))) {
							return service.name;
						}
					} catch (ClassNotFoundException ignore) {
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("No " + serviceClass.getSimpleName() + " subclass among the manifest's services");
	}
}
