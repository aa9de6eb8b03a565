/*
 * Builds an explicit Intent for the activity named in AppConstants.IXVIBEX_MAIN_ACTIVITY_CLASS,
 * wrapping ClassNotFoundException in RuntimeException.
 */
package ro.ixvibex.mobile;

import android.content.Context;
import android.content.Intent;

public class AppUtils {

	@SuppressWarnings("rawtypes")

	public static Intent createAppLaunchIntent(Context context) {
		
		Class c = null;
		
		try {
			// AppConstants.initConstants must have run first.
			c = Class.forName(AppConstants.IXVIBEX_MAIN_ACTIVITY_CLASS);
		}catch(ClassNotFoundException e) {
			
			throw new RuntimeException(e);
		}
		
		return new Intent(context, c);	
	}
}
