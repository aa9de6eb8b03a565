/*
 * Keeps one registration string in the app's default shared preferences, under a key read from a
 * string resource. Callers check for it, read it, overwrite it or remove it. The read methods that
 * take a preferences object use it instead, and fall back to the default preferences when it is
 * null.
 */
package ro.ixvibex.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ro.ixvibex.mobile.R;

public class C2dmUtils {
	
	public static boolean isRegistered(Context context)
    {
		return isRegistered(context,null);
    }

	public static boolean isRegistered(Context context, SharedPreferences pref)
    {
		if(pref==null)
		{
			pref = PreferenceManager.getDefaultSharedPreferences(context);
		}		
        return pref.contains(context.getString(R.string.c2dmRegistrationKey));
    }
    
    public static String getRegistration(Context context)
    {
    	return getRegistration(context,null);
    }
    
    public static String getRegistration(Context context, SharedPreferences pref)
    {
    	if(pref==null)
		{
    		pref = PreferenceManager.getDefaultSharedPreferences(context);
		}    	   	
		// Gives null when no value is stored under the key, so callers get null rather than an
		// exception before the first save.
		return pref.getString(context.getString(R.string.c2dmRegistrationKey), null);
    }

    public static void saveRegistration(Context context, String registration)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context); 
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(context.getString(R.string.c2dmRegistrationKey), registration);
        // commit writes to storage on the calling thread before returning, so a read made right
        // after it sees the new value.
        editor.commit();
    }

    public static void deleteRegistration(Context context)
    {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context); 
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(context.getString(R.string.c2dmRegistrationKey));
        editor.commit();
    }
}
