/*
 * Returns the SIM operator code from the telephony service and caches it in a static field.
 * Devices without the telephony feature get null, and the lookup repeats on later calls while the
 * cached value is null.
 */
package ro.ixvibex.mobile.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class TelephonyUtils {

	public static final String getSimOperator(Context ctx)
	{
		if (simOperator == null)
		{
			if (ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
		    {
		        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		        simOperator = tm.getSimOperator();
		    }
		}
		return simOperator;
	}	
	
	private static String simOperator;
	
	
}
