/*
 * Holds the keys for intent extras and preferences as fixed literals, plus static string fields
 * for intent actions, component class names and a search authority that stay null until
 * initConstants fills them. initConstants builds each of those by putting the app package name and
 * a dot in front of a string resource, so the same code yields different action and class names
 * per package. initConstants must run before any of those fields is read, or callers get null.
 * BRANDING_TYPE and WIDGET_FEED_DAY_CHANGE_OFFSET_HOURS are mutable statics that this class never
 * reassigns.
 */
package ro.ixvibex.mobile;

import android.content.res.Resources;

public class AppConstants {

	public static final String INITIAL_IMAGE_INDEX_INTENT_EXTRA_KEY = "initialImageIndex";
	public static final String GALLERY_DATA_EXTRA_KEY				= "galleryData";
	
	public static final String LOGO_IMAGE_FILE = "logoImage";
	
	/**
	 * The separator constant below splits the single preference string stored under this key, for
	 * example "a.com,b.com" holds two domains.
	 */
	public static final String ALLOWED_WEB_VIEW_DOMAINS_PREFERENCE_KEY 			  = "allowedWebViewDomains";
	public static final String ALLOWED_WEB_VIEW_DOMAINS_PREFERENCE_VALUE_SEPARATOR = ",";
	
	public static final String LAST_GEOFENCE_CHECKSUM_PREFERENCE_KEY = "geofencesChecksum";
	
	public static final String OPERATOR_CODE_VODAFONE = "22601";
	
	// widget feed day change offset in hours
	public static int WIDGET_FEED_DAY_CHANGE_OFFSET_HOURS = 7;
	
	public static final String GCM_SENDER_ID 					   = "YOUR_GCM_SENDER_ID";
	public static final String NOKIA_PUSH_NOTIFICATIONS_SENDER_ID = "YOUR_NOKIA_PUSH_SENDER_ID";
		
	/**
	 * Each constant carries an explicit integer id set through its constructor, so getId() stays
	 * fixed even if the constants are reordered; NONE is 0 and VODAFONE is 1.
	 */
	public static enum BrandingType {
		
		NONE(0),
		VODAFONE(1);
		
		private int id;
		
		private BrandingType(int id) {
			
			this.id = id;
		}
		
		/**
		 * Returns the id passed to the constructor, not ordinal().
		 */
		public int getId() {
			
			return id;
		}
	}

	/**
	 * Not final and never assigned in this class, so it is null until set; any code that reads it
	 * must handle null.
	 */
	public static BrandingType BRANDING_TYPE;
		
	public static final int SCHEDULED_SHOW_NOTIFICATION_ID = 1;
	
	/**
	 * 2000 milliseconds is two seconds.
	 */
	public static final int NOTIFICATION_WAKE_LOCK_TIMEOUT_MILLIS = 2000;
	
	/**
	 * This field and every non-final String field down to SEARCH_SUGGESTIONS_AUTHORITY is null
	 * until initConstants runs, and then holds the package name, a dot and a string resource
	 * value.
	 */
	public static String WIDGET_REFRESH_INTENT_ACTION;
	public static String WIDGET_RELOAD_INTENT_ACTION;
	public static String WIDGET_REFRESH_ALARMS_INTENT_ACTION;
	public static String WIDGET_DATA_FEED_COMPLETE_INTENT_ACTION;
	public static String WIDGET_IMAGE_DOWNLOADED_INTENT_ACTION;
	public static String WIDGET_DATA_FEED_ERROR_INTENT_ACTION;

	public static String WIDGET_NEXT_ITEM_INTENT_ACTION;
	public static String WIDGET_PREVIOUS_ITEM_INTENT_ACTION;
	
	public static String WIDGET_TAB_CINEMA_INTENT_ACTION; 
	public static String WIDGET_TAB_TV_MOVIES_INTENT_ACTION;
	public static String WIDGET_TAB_ALARMS_INTENT_ACTION;
	public static String WIDGET_TAB_TV_SCHEDULE_INTENT_ACTION;
	
	public static String GET_WIDGET_DATA_INTENT_ACTION;
	public static String GET_WIDGET_THUMB_IMAGE_INTENT_ACTION;
	
	public static String CHECK_ALARMS_INTENT_ACTION;
	public static String DELETE_PAST_SHOWS_INTENT_ACTION;
	public static String NOTIFICATION_CLICKED_INTENT_ACTION;
	public static String ADD_SHOW_ALARM_INTENT_ACTION;
	public static String REMOVE_SHOW_ALARM_INTENT_ACTION;
	public static String OPEN_ALARMS_INTENT_ACTION;
	
	public static String IXVIBEX_MAIN_ACTIVITY_CLASS;
	public static String IXVIBEX_SETTINGS_ACTIVITY_CLASS;
	public static String PHOTO_GALLERY_ACTIVITY_CLASS;
	public static String PHOTO_GALLERY_GRID_ACTIVITY_CLASS;
	public static String LOCATION_MAP_ACTIVITY_CLASS;
	public static String IXVIBEX_FEED_SERVICE_CLASS;
	
	public static String ALARMS_LIST_ACTIVITY_CLASS;
	
	public static String ALARMS_BROADCAST_RECEIVER;
	
	public static String CINEMA_TV_WIDGET_RECEIVER;
	public static String IXVIBEX_WIDGET_RECEIVER;
	public static String IXVIBEX_WIDGET_SETTINGS_ACTIVITY_CLASS;
	public static String IXVIBEX_WIDGET_REMOTE_VIEWS_SERVICE;
	
	public static String ACTION_OPEN_URL1;
	public static String ACTION_OPEN_URL2;
	public static String ACTION_SEARCH_SUGGESTION_CLICK;
	
	public static String SEARCH_SUGGESTIONS_AUTHORITY;
	
	/**
	 * Fixed literals, unlike the fields above, so they do not depend on the package name or on
	 * initConstants having run.
	 */
	public static final String GALLERY_URL_EXTRA_KEY 	 = "galleryUrl";
	public static final String GALLERY_IMAGE_URL_EXTRA_KEY = "imageUrl";
	
	public static final String URL_TO_OPEN_EXTRA_KEY			  = "startupUrl";
	public static final String CLEAR_HISTORY_EXTRA_KEY			  = "clearHistory";
	
	public static final String LOCATION_DETAILS_EXTRA_KEY 		 	= "loc_details";
	public static final String LOCATION_NAME_EXTRA_KEY 		 		= "loc_name";
	public static final String LOCATION_LATITUDE_EXTRA_KEY 	 		= "loc_latitude";
	public static final String LOCATION_LONGITUDE_EXTRA_KEY      	= "loc_longitude";
	public static final String LOCATION_PHONE_NUMBERS_EXTRA_KEY 	= "loc_phone_numbers";
	/**
	 * Separator for the several phone numbers carried in the one string under
	 * LOCATION_PHONE_NUMBERS_EXTRA_KEY.
	 */
	public static final String LOCATION_PHONE_NUMBERS_SEPARATOR  	= ";";
	
	public static final String SHOWS_IDS_EXTRA_KEY = "showsIds";
	
	/**
	 * These two actions are literal and not prefixed with the package name, so they keep the same
	 * value whatever package initConstants receives.
	 */
	public static final String INTENT_ACTION_GALLERY_PAGE_VIEW = "ixvibex.mobile.gallery.GALLERY_PAGE_VIEW";
	public static final String INTENT_ACTION_GEOFENCE_TRIGGER  = "ixvibex.mobile.geofence.GEOFENCE_TRIGGER";
		
	/**
	 * Fills every non-final String action, class and authority field in one pass from string
	 * resources; for package "a.b" and a resource value "C" the field becomes "a.b.C". Calling it
	 * again overwrites all of them, and Resources.getString throws Resources.NotFoundException if
	 * a resource id is absent, leaving the fields before that one assigned and the rest unchanged.
	 */
	public static void initConstants(String appPackageName, Resources res) {
		
		// The trailing dot is added here once, so the resource values must not start with a dot or
		// the result would hold two.
		String actionPackagePrefix = appPackageName+".";
		
		// intent actions
		WIDGET_REFRESH_INTENT_ACTION = actionPackagePrefix 
					+	res.getString(R.string.WIDGET_REFRESH_INTENT_ACTION);
		WIDGET_RELOAD_INTENT_ACTION = actionPackagePrefix
					+	res.getString(R.string.WIDGET_RELOAD_INTENT_ACTION);
		WIDGET_REFRESH_ALARMS_INTENT_ACTION = actionPackagePrefix
					+	res.getString(R.string.WIDGET_REFRESH_ALARMS_INTENT_ACTION);
		WIDGET_DATA_FEED_COMPLETE_INTENT_ACTION = actionPackagePrefix
					+	res.getString(R.string.WIDGET_DATA_FEED_COMPLETE_INTENT_ACTION);
		WIDGET_IMAGE_DOWNLOADED_INTENT_ACTION = actionPackagePrefix
					+	res.getString(R.string.WIDGET_IMAGE_DOWNLOADED_INTENT_ACTION);
		WIDGET_DATA_FEED_ERROR_INTENT_ACTION = actionPackagePrefix
					+	res.getString(R.string.WIDGET_DATA_FEED_ERROR_INTENT_ACTION);
		
		WIDGET_NEXT_ITEM_INTENT_ACTION = actionPackagePrefix
					+	res.getString(R.string.WIDGET_NEXT_ITEM_INTENT_ACTION);
		WIDGET_PREVIOUS_ITEM_INTENT_ACTION = actionPackagePrefix
					+	res.getString(R.string.WIDGET_PREVIOUS_ITEM_INTENT_ACTION);
		
		WIDGET_TAB_CINEMA_INTENT_ACTION = actionPackagePrefix
					+	res.getString(R.string.WIDGET_TAB_CINEMA_INTENT_ACTION);
		WIDGET_TAB_TV_MOVIES_INTENT_ACTION = actionPackagePrefix
					+	res.getString(R.string.WIDGET_TAB_TV_MOVIES_INTENT_ACTION);
		WIDGET_TAB_ALARMS_INTENT_ACTION = actionPackagePrefix
					+	res.getString(R.string.WIDGET_TAB_ALARMS_INTENT_ACTION);
		WIDGET_TAB_TV_SCHEDULE_INTENT_ACTION = actionPackagePrefix
					+	res.getString(R.string.WIDGET_TAB_TV_SCHEDULE_INTENT_ACTION);
		
		GET_WIDGET_DATA_INTENT_ACTION = actionPackagePrefix
					+	res.getString(R.string.GET_WIDGET_DATA_INTENT_ACTION);
		GET_WIDGET_THUMB_IMAGE_INTENT_ACTION = actionPackagePrefix
					+	res.getString(R.string.GET_WIDGET_THUMB_IMAGE_INTENT_ACTION);
		
		CHECK_ALARMS_INTENT_ACTION = actionPackagePrefix 
					+	res.getString(R.string.CHECK_ALARMS_INTENT_ACTION);
		DELETE_PAST_SHOWS_INTENT_ACTION = actionPackagePrefix 
					+	res.getString(R.string.DELETE_PAST_SHOWS_INTENT_ACTION);
		NOTIFICATION_CLICKED_INTENT_ACTION = actionPackagePrefix
					+	res.getString(R.string.NOTIFICATION_CLICKED_INTENT_ACTION);
		ADD_SHOW_ALARM_INTENT_ACTION = actionPackagePrefix 
					+	res.getString(R.string.ADD_SHOW_ALARM_INTENT_ACTION);
		REMOVE_SHOW_ALARM_INTENT_ACTION = actionPackagePrefix 
					+	res.getString(R.string.REMOVE_SHOW_ALARM_INTENT_ACTION);
		OPEN_ALARMS_INTENT_ACTION = actionPackagePrefix
					+	res.getString(R.string.OPEN_ALARMS_INTENT_ACTION);
		
		// component class names
		IXVIBEX_MAIN_ACTIVITY_CLASS = actionPackagePrefix 
					+	res.getString(R.string.IXVIBEX_MAIN_ACTIVITY_CLASS);
		// The class-name fields get the same prefix, so each resource must hold a class name
		// relative to the package; AppUtils passes the main activity name to Class.forName, which
		// needs the full name.
		IXVIBEX_SETTINGS_ACTIVITY_CLASS = actionPackagePrefix 
					+	res.getString(R.string.IXVIBEX_SETTINGS_ACTIVITY_CLASS);
		PHOTO_GALLERY_GRID_ACTIVITY_CLASS = actionPackagePrefix 
					+	res.getString(R.string.PHOTO_GALLERY_GRID_ACTIVITY_CLASS);
		PHOTO_GALLERY_ACTIVITY_CLASS = actionPackagePrefix 
				+	res.getString(R.string.PHOTO_GALLERY_ACTIVITY_CLASS);
		LOCATION_MAP_ACTIVITY_CLASS = actionPackagePrefix 
					+	res.getString(R.string.LOCATION_MAP_ACTIVITY_CLASS);
		IXVIBEX_FEED_SERVICE_CLASS = actionPackagePrefix
					+	res.getString(R.string.IXVIBEX_FEED_SERVICE_CLASS);
	 
		ALARMS_LIST_ACTIVITY_CLASS = actionPackagePrefix
					+	res.getString(R.string.ALARMS_LIST_ACTIVITY_CLASS);
		
		ALARMS_BROADCAST_RECEIVER = actionPackagePrefix
					+	res.getString(R.string.ALARMS_BROADCAST_RECEIVER);
		
		CINEMA_TV_WIDGET_RECEIVER = actionPackagePrefix
					+	res.getString(R.string.CINEMA_TV_WIDGET_RECEIVER);
		IXVIBEX_WIDGET_RECEIVER = actionPackagePrefix
					+	res.getString(R.string.IXVIBEX_WIDGET_RECEIVER);
		IXVIBEX_WIDGET_SETTINGS_ACTIVITY_CLASS = actionPackagePrefix
					+	res.getString(R.string.IXVIBEX_WIDGET_SETTINGS_ACTIVITY_CLASS);
		IXVIBEX_WIDGET_REMOTE_VIEWS_SERVICE = actionPackagePrefix
					+	res.getString(R.string.IXVIBEX_WIDGET_REMOTE_VIEWS_SERVICE);
		
		ACTION_OPEN_URL1 = actionPackagePrefix
					+	res.getString(R.string.ACTION_OPEN_URL1);
		ACTION_OPEN_URL2 = actionPackagePrefix
					+	res.getString(R.string.ACTION_OPEN_URL2);
		ACTION_SEARCH_SUGGESTION_CLICK = actionPackagePrefix
					+	res.getString(R.string.ACTION_SEARCH_SUGGESTION_CLICK);
		
		// Built the same way as the actions, so the authority string differs for each package name
		// passed in.
		SEARCH_SUGGESTIONS_AUTHORITY = actionPackagePrefix 
				+	res.getString(R.string.SEARCH_SUGGESTIONS_AUTHORITY);
	}
}
