package ro.ixvibex.mobile.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class GPSUtils {

	private static final String[] PROVIDERS = { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER };

	/**
	 * The newest last known location of the network and GPS providers, or null. Nothing is
	 * requested, so this never waits. A provider the app may not read or that does not exist is
	 * skipped.
	 */
	public static Location getUserLocation(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : PROVIDERS) {
			try {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			} catch (SecurityException e) {
				// no permission for this provider
			} catch (IllegalArgumentException e) {
				// no such provider on this device
			}
		}
		return newest;
	}
}
