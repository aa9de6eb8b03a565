/*
 * Application startup that, after the base setup, prepares an images folder inside the cache
 * directory and initializes ImagesCache with it and three byte sizes.
 */
package ro.ixvibex.tablet;

import java.io.File;

import ro.zenvetia.android.ui.ImagesCache;
import ro.ixvibex.mobile.component.IxvibexBaseApplication;

public class IxvibexApplication extends IxvibexBaseApplication{
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		//Initialize the images cache
		File cacheFolder = new File(getCacheDir(), "images");
		boolean cacheFolderAvailable = true;
		
		if(!cacheFolder.exists()){
			cacheFolderAvailable = cacheFolder.mkdirs();
		}

		// If mkdirs fails, the folder is passed as null and the second size drops from 20 MiB (20
		// * 1024 * 1024 = 20971520 bytes) to 0.
		if(!cacheFolderAvailable)
			cacheFolder = null;
		
		ImagesCache.initialize(cacheFolder, 
							   10 * 1024 * 1024, 
							   cacheFolderAvailable ? 20 * 1024 * 1024 : 0, 
							   1024 * 1024);
	}
}
