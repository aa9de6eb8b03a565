/*
 * Cities known to the app, and how one is picked as the preferred city. The list is read from a
 * stored file or, failing that, from the bundled cities.json asset, which is then stored. The
 * preferred city comes from the saved preference id, then from the nearest city within 200 km of
 * the GPS location, then from the default id. The last-save hour is static, so it is shared by all
 * callers in the process.
 */
package ro.ixvibex.tablet.model.json;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

import ro.zenvetia.android.model.json.JSONParser;
import ro.zenvetia.utils.IOUtils;
import ro.zenvetia.utils.StringUtils;
import ro.ixvibex.mobile.StorageUtils;
import ro.ixvibex.mobile.utils.GPSUtils;
import ro.ixvibex.mobile.utils.TimeUtils;
import ro.ixvibex.tablet.R;

public class City extends IxvibexData implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /** cities file name */
    private static final String CITIES_FILENAME = "cities";
    
    /**
     * Looked up when no preference or nearby city matches; getPreferredCityId returns it as-is
     * when even that lookup gives null.
     */
    private static final String DEFAULT_CITY_ID = "3";
    
    /** delay (in hours) after which the cities file should be updated */
    private static final int CITIES_FILE_UPDATE_DELAY_HOURS = 24;
    
    /** Last time in hours when the cities file was updated */
    private static int lastCitiesFileUpdateHours = 0;
    
    public String id;
    public String name;
    public double map_lat;
    public double map_lon;
    
    /**
     * Returns the saved id when it is set; otherwise it returns the id of the city chosen by
     * getPreferredCity, or DEFAULT_CITY_ID if that is null.
     */
    public static String getPreferredCityId(Context context) {
	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
	String cityId = getPreferredCityId(settings, context);
	if (StringUtils.isEmptyOrNull(cityId)) {
	    // No preference is set here, so getPreferredCity skips the id lookup and goes straight to
	    // GPS and then the default city.
	    City city = getPreferredCity(getCities(context), context);
	    if (city != null) {
		cityId = city.id;
	    } else {
		cityId = DEFAULT_CITY_ID;
	    }
	}
	return cityId;
    }
    
    public static City getPreferredCity(Context context) {
	return getPreferredCity(getCities(context), context);
    }
    
    /**
     * Get the city which should be preselected, depending on user preferences and gps location
     * 
     * @param cities
     * @param context
     * @return preferred city
     */
    public static City getPreferredCity(City[] cities, Context context) {
	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
	String cityId = getPreferredCityId(settings, context);
	City preferredCity = null;
	// Each step runs only if the one before found nothing; a saved id missing from the list falls
	// through to GPS.
	if (!StringUtils.isEmptyOrNull(cityId)) {
	    preferredCity = getCityById(cityId, cities);
	}
	if (preferredCity == null) {
	    preferredCity = getClosestCity(GPSUtils.getUserLocation(context), cities);
	}
	if (preferredCity == null) {
	    preferredCity = getDefaultCity(cities);
	}
	
	return preferredCity;
    }
    
    /**
     * Get the list of cities, from storage or, if not stored yet, from the assets
     * 
     * @param context
     * @return
     */
    @SuppressWarnings("resource") private static City[] getCities(Context context) {
	City[] cities = null;
	
	cities = (City[]) StorageUtils.readSerializable(context, CITIES_FILENAME);
	if (cities != null) {
	    Log.d(City.class.getSimpleName(), "cities from file");
	} else {
	    BufferedReader inputStream = null;
	    try {
		inputStream = new BufferedReader(new InputStreamReader(context.getAssets().open("cities.json")));
		// Only the first line is read, so the asset's JSON array must sit on a single line.
		String citiesJson = inputStream.readLine();
		cities = JSONParser.parseFromJsonArray(new JSONArray(citiesJson), City.class);
		// Storing the list lets later calls read it from storage; saveCities may skip the write.
		saveCities(context, cities);
		
		Log.d(City.class.getSimpleName(), "cities from assets");
	    } catch (IOException e) {
		Log.w(City.class.getSimpleName(), e.getMessage(), e);
	    } catch (JSONException e) {
		Log.w(City.class.getSimpleName(), e.getMessage(), e);
	    } finally {
		IOUtils.closeQuietly(inputStream);
	    }
	}
	return cities;
    }
    
    /**
     * Save the list of cities
     * 
     * @param context
     * @param cities
     */
    public static void saveCities(Context context, City[] cities) {
	int currentTimeInHours = TimeUtils.currentTimeInHours();
	// Writes only when more than 24 hours have passed since the last write: last write at hour
	// 1000, then a call at 1024 skips and one at 1025 writes.
	if (currentTimeInHours - lastCitiesFileUpdateHours > CITIES_FILE_UPDATE_DELAY_HOURS) {
	    lastCitiesFileUpdateHours = currentTimeInHours;
	    StorageUtils.saveSerializable(context, CITIES_FILENAME, cities);
	}
    }
    
    /**
     * With a null location the distance stays Float.MAX_VALUE, no city passes the test, and null
     * is returned.
     */
    private static City getClosestCity(Location currentLocation, City[] cities) {
	City closestCity = null;
	float minDistance = Float.MAX_VALUE;
	float[] distanceArray = new float[] { Float.MAX_VALUE };
	for (int i = 0; i < cities.length; i++) {
	    if (currentLocation != null)
		Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), cities[i].map_lat, cities[i].map_lon, distanceArray);
	    
	    // distanceBetween gives metres, so this keeps only cities under 200 km; the strict
	    // comparison keeps the first of equally near cities.
	    if (minDistance > distanceArray[0] && distanceArray[0] < 200000) {
		minDistance = distanceArray[0];
		closestCity = cities[i];
	    }
	}
	return closestCity;
    }
    
    private static City getDefaultCity(City[] cities) {
	return getCityById(DEFAULT_CITY_ID, cities);
    }
    
    /**
     * Linear search for the first city with an equal id; the id and cities must be non-null.
     */
    private static City getCityById(String id, City[] cities) {
	for (int i = 0; i < cities.length; i++) {
	    if (id.equals(cities[i].id))
		return cities[i];
	}
	return null;
    }
    
    /**
     * Get the preselected city id from the preference
     * 
     * @param settings
     * @param context
     * @return
     */
    public static String getPreferredCityId(SharedPreferences settings, Context context) {
	return settings.getString(context.getString(R.string.cinemaScheduleCityPreferenceKey), null);
    }
    
    /**
     * Set the preselected city id in the preference
     * 
     * @param cityId
     * @param context
     */
    public static void setPreferredCityId(String cityId, Context context) {
	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
	SharedPreferences.Editor prefsEditor = settings.edit();
	prefsEditor.putString(context.getString(R.string.cinemaScheduleCityPreferenceKey), cityId);
	prefsEditor.commit();
    }
    
}
