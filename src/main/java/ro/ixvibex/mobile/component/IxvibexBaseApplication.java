/*
 * Sets up process-wide state when the application starts: the WebView cookie sync manager, merged
 * cookies for the site's two hosts, app constants taken from the package name and resources, and
 * the web image loader. On low memory it empties the soft cache of the shared image cache.
 */
package ro.ixvibex.mobile.component;

import android.app.Application;
import android.os.Build;
import android.webkit.CookieSyncManager;

import ro.zenvetia.android.connectivity.http.HttpConnectionManager;
import ro.zenvetia.android.ui.ImagesCache;
import ro.zenvetia.android.ui.WebImageLoader;
import ro.ixvibex.mobile.AppConstants;
import ro.ixvibex.mobile.R;
import ro.ixvibex.mobile.utils.http.cookies.CookieSyncFactory;

public class IxvibexBaseApplication extends Application{

    @Override
    public void onCreate() {
	super.onCreate();
	
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
	    HttpConnectionManager.getCookieValue("","");
	}
	CookieSyncManager.createInstance(this);
	CookieSyncFactory.getCookieSyncHandler().mergeWebViewCookies("http://www.moviesite.example");
	CookieSyncFactory.getCookieSyncHandler().mergeWebViewCookies("http://mobile.moviesite.example");

	// initialize the application constants
	AppConstants.initConstants(getPackageName(), getResources());

	WebImageLoader.initialize(R.id.webImageLoaderTask);

    }

    @Override
    public void onLowMemory() {
	super.onLowMemory();
	ImagesCache.getInstance().clearSoftCache();
    }
}
