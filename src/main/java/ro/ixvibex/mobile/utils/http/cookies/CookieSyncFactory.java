/*
 * Lazily creates one CookieSyncHandler for the whole process, choosing the HttpCookie-based merger
 * on API 9 and later and a logging handler below that.
 */
package ro.ixvibex.mobile.utils.http.cookies;

import android.os.Build;

public class CookieSyncFactory {

	private static CookieSyncHandler cookieSyncHandler;

	/**
	 * Synchronized so that concurrent first calls still build only one handler, which is then
	 * returned on every call.
	 */
	public static synchronized CookieSyncHandler getCookieSyncHandler(){
		if(cookieSyncHandler == null){
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				cookieSyncHandler = new CookieHandlerApi9Impl();
			else
				cookieSyncHandler = new DefaultCookieSyncHandler();
			
		}
		
		return cookieSyncHandler;
	}
	
}
