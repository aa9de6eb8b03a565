/*
 * Collects, as compile-time string constants, the request URLs the app uses against three hosts
 * (an export dispatcher host, a tablet API host and an Android web host) plus one bundled asset
 * page. Most URLs are built by joining a host, a prefix that carries the acckey pair and an
 * _action value. Some end with an open parameter such as movie_id= that takes a value appended to
 * the end. Others carry tokens such as %TOWN_ID% or <date> that stay in the string verbatim.
 * Nothing here sends requests or replaces tokens.
 */
package ro.ixvibex.mobile;

@SuppressWarnings("UnusedDeclaration")
public class IxvibexUrls {
    public static final String IXVIBEX_BASE_URL = "http://www.movies-portal.example";
    /**
     * Shared acckey query pair. The export dispatcher, tablet, widget and push-registration URLs
     * embed it by concatenation, so changing it here changes all of those at compile time. The
     * geofence URLs below write the pair out literally and do not follow it.
     */
    public static final String ACC_KEY_PARAM = "acckey=YOUR_ACC_KEY";
    /**
     * Export prefix that already ends after the acckey pair, so each URL built on it adds its own
     * parameters starting with '&'. For example, CITIES_URL is this prefix followed by
     * &_action=towns_with_program_cinema.
     */
    public static final String IXVIBEX_DISPATCHER_PREFIX_URL = IXVIBEX_BASE_URL + "/dispatcher.php?controller=Controller_Export_Index&" + ACC_KEY_PARAM;

    public static final String CITIES_URL = IXVIBEX_DISPATCHER_PREFIX_URL + "&_action=towns_with_program_cinema";

    /**
     * Uses the export host with no acckey pair and ends at q=, so the search text is appended
     * directly after it; nothing here encodes that text.
     */
    public static final String SEARCH_SUGGESTIONS_URL = IXVIBEX_BASE_URL + "/dispatcher.php?controller=HeaderAutocomplete&q=";

    public static final String IXVIBEX_ANDROID_TABLET_BASE_URL = "http://ta.movies-portal.example";
    /**
     * Unlike the export prefix, this names no controller, only index.php with acckey. The tablet
     * URLs below therefore pick their endpoint through _action alone, unless they add a controller
     * pair of their own.
     */
    public static final String IXVIBEX_TABLET_DISPATCHER_PREFIX_URL = IXVIBEX_ANDROID_TABLET_BASE_URL + "/index.php?" + ACC_KEY_PARAM;

    public static final String TABLET_API_CITIES = IXVIBEX_TABLET_DISPATCHER_PREFIX_URL + "&_action=towns_with_program_cinema";

    /**
     * Refers to CITY_ID_PARAM through the class name because it is declared on the next line, and
     * a simple-name forward reference in a static initializer does not compile. Both are constant
     * expressions, so the compiler folds the value and the URL ends with town_id=%TOWN_ID%. If
     * either became a non-constant, this line would be initialized first and would read null,
     * giving town_id=null.
     */
    public static final String TABLET_API_HOMEPAGE = IXVIBEX_TABLET_DISPATCHER_PREFIX_URL + "&_action=home" + "&town_id=" + IxvibexUrls.CITY_ID_PARAM;
    /**
     * Token left verbatim in TABLET_API_HOMEPAGE and TABLET_API_MOVIE_PAGE; nothing in this class
     * swaps it for a real town id.
     */
    public static final String CITY_ID_PARAM = "%TOWN_ID%";

    /**
     * Ends at article_id=, so the article id goes on the end of the string.
     */
    public static final String TABLET_API_ARTICLE_PAGE = IXVIBEX_TABLET_DISPATCHER_PREFIX_URL + "&_action=article&article_id=";
    public static final String TABLET_API_ARTICLE_COMMENTS = IXVIBEX_TABLET_DISPATCHER_PREFIX_URL + "&_action=article_comments";

    /**
     * Has two slots: the %TOWN_ID% token in the middle and an open movie_id= at the end. For
     * example, appending 42 gives ...&movie_id=42, while the town token is still literal.
     */
    public static final String TABLET_API_MOVIE_PAGE = IXVIBEX_TABLET_DISPATCHER_PREFIX_URL + "&_action=movie&town_id=" + CITY_ID_PARAM + "&movie_id=";
    public static final String TABLET_API_MOVIE_GALLERY = IXVIBEX_TABLET_DISPATCHER_PREFIX_URL + "&_action=movie_images&movie_id=";
    /**
     * Action-only URLs like this carry no id parameter, so anything else a request needs goes
     * after them, starting with '&'.
     */
    public static final String TABLET_API_MOVIE_USER_REVIEWS = IXVIBEX_TABLET_DISPATCHER_PREFIX_URL + "&_action=movie_reviews";
    public static final String TABLET_API_MOVIE_CRITIC_REVIEWS = IXVIBEX_TABLET_DISPATCHER_PREFIX_URL + "&_action=movie_critic_review";
    public static final String TABLET_API_MOVIE_AWARDS = IXVIBEX_TABLET_DISPATCHER_PREFIX_URL + "&_action=movie_awards";

    public static final String TABLET_API_MOVIE_DIALOG_DATA = IXVIBEX_TABLET_DISPATCHER_PREFIX_URL + "&_action=movieLight" + "&movie_id=";

    public static final String TABLET_API_ACTOR_PAGE = IXVIBEX_TABLET_DISPATCHER_PREFIX_URL + "&_action=actor" + "&actor_id=";
    public static final String TABLET_API_ACTOR_GALLERY = IXVIBEX_TABLET_DISPATCHER_PREFIX_URL + "&_action=actor_images" + "&actor_id=";
    public static final String TABLET_API_ACTOR_AWARDS = IXVIBEX_TABLET_DISPATCHER_PREFIX_URL + "&_action=actor_awards";

    public static final String TABLET_API_THEATRES_SCHEDULE_PAGE = IXVIBEX_TABLET_DISPATCHER_PREFIX_URL + "&_action=programcinema";
    public static final String TABLET_API_MOVIE_THEATRES_SCHEDULE_PAGE = IXVIBEX_TABLET_DISPATCHER_PREFIX_URL + "&_action=movie_cinema_reservation";

    public static final String TABLET_API_IS_USER_AUTHENTICATED = IXVIBEX_TABLET_DISPATCHER_PREFIX_URL + "&_action=user_is_authenticated";
    /**
     * A second controller parameter follows the one-controller-free tablet prefix, which routes
     * this request to Authentication. Login carries the password, so it goes over https.
     */
    public static final String TABLET_API_LOGIN = "https://ta.movies-portal.example/index.php?" + ACC_KEY_PARAM + "&controller=Authentication&_action=login";
    /**
     * Adds the same Authentication controller pair as TABLET_API_LOGIN, but starts from the shared
     * tablet prefix on the plain http host.
     */
    public static final String TABLET_API_LOGOUT = IXVIBEX_TABLET_DISPATCHER_PREFIX_URL + "&controller=Authentication&_action=logout";
    public static final String TABLET_API_SET_MOVIE_RATING = IXVIBEX_TABLET_DISPATCHER_PREFIX_URL + "&_action=movie_vote";
    public static final String TABLET_API_SET_ACTOR_RATING = IXVIBEX_TABLET_DISPATCHER_PREFIX_URL + "&_action=actor_vote";
    public static final String TABLET_API_SET_MOVIE_USER_DATA = IXVIBEX_TABLET_DISPATCHER_PREFIX_URL + "&_action=movie_link";
    public static final String TABLET_API_USER_DATA_VOTED_MOVIES = IXVIBEX_TABLET_DISPATCHER_PREFIX_URL + "&_action=user_voted_movie";
    public static final String TABLET_API_USER_DATA_MOVIES_LINKS = IXVIBEX_TABLET_DISPATCHER_PREFIX_URL + "&_action=user_movie_links";
    public static final String TABLET_API_USER_DATA_RECENTLY_VIEWED_MOVIES = IXVIBEX_TABLET_DISPATCHER_PREFIX_URL + "&_action=history";
    public static final String TABLET_API_TV_DAY_SCHEDULE = IXVIBEX_TABLET_DISPATCHER_PREFIX_URL + "&_action=programtv";
    public static final String TABLET_API_TV_SCHEDULE_DAY_MOVIES = IXVIBEX_TABLET_DISPATCHER_PREFIX_URL + "&_action=movies_on_tv";
    public static final String TABLET_API_TV_SCHEDULE_DAY_TOP_MOVIES = IXVIBEX_TABLET_DISPATCHER_PREFIX_URL + "&_action=tv_recomandation";
    public static final String TABLET_API_TV_CHANNELS = IXVIBEX_TABLET_DISPATCHER_PREFIX_URL + "&_action=stations";
    /**
     * The open channel_id= at the end takes the channel id.
     */
    public static final String TABLET_API_TV_CHANNEL_SCHEDULE = IXVIBEX_TABLET_DISPATCHER_PREFIX_URL + "&_action=programtv_station&channel_id=";
    /**
     * Ends at show_ids=, leaving the id list to be appended.
     */
    public static final String TABLET_API_TV_ALARMS = IXVIBEX_TABLET_DISPATCHER_PREFIX_URL + "&_action=list_alerts&show_ids=";

    // widget feed
    public static final String WIDGET_FEED_URL = IxvibexUrls.IXVIBEX_ANDROID_BASE_URL + "/widget/android/?" + ACC_KEY_PARAM + "&date=" + IxvibexUrls.DATE_PARAM + "&town_id=" + IxvibexUrls.TOWN_ID_PARAM + "&favourite_tv_channels=" + IxvibexUrls.FAVOURITE_TV_CHANNELS_PARAM;
    public static final String DATE_PARAM = "<date>";
    public static final String TOWN_ID_PARAM = "<town_id>";
    public static final String FAVOURITE_TV_CHANNELS_PARAM = "<favourite_tv_channels>";

    // push notifications
    public static final String PUSH_NOTIFICATIONS_REGISTER_URL = IxvibexUrls.IXVIBEX_ANDROID_BASE_URL + "/index.php?controller=Aws&_action=register&" + ACC_KEY_PARAM
            + "&app_id=" + IxvibexUrls.APP_ID_PARAM + "&reg_id=" + IxvibexUrls.GCM_REGISTRATION_ID_PARAM + "&app_v=" + IxvibexUrls.APP_VERSION_PARAM + "&device_type=" + IxvibexUrls.DEVICE_PARAM + "&os_name=" + IxvibexUrls.OPERATING_SYSTEM_PARAM;
    public static final String APP_ID_PARAM = "<app_id>";
    public static final String APP_VERSION_PARAM = "<app_v>";
    public static final String OPERATING_SYSTEM_PARAM = "<os_name>";
    public static final String DEVICE_PARAM = "<device>";
    public static final String GCM_REGISTRATION_ID_PARAM = "<reg_id>";
    public static final String DEVICE_PARAM_VALUE_PHONE = "phone";
    /**
     * Needs only the app id, reusing the same <app_id> token text as registration.
     */
    public static final String PUSH_NOTIFICATIONS_UNREGISTER_URL = IxvibexUrls.IXVIBEX_ANDROID_BASE_URL + "/index.php?controller=Aws&_action=unregister&" + ACC_KEY_PARAM + "&app_id=" + APP_ID_PARAM;

    /**
     * Declared after the widget and push URLs that use it, which is why those refer to it through
     * the class name; the constants from here down can use the simple name.
     */
    public static final String IXVIBEX_ANDROID_BASE_URL = "http://android-v4.movies-portal.example";
    public static final String CINEMA_TAB_URL = IXVIBEX_ANDROID_BASE_URL;
    public static final String TV_TAB_URL = IXVIBEX_ANDROID_BASE_URL + "/program-tv/";
    public static final String NEWS_LIST_URL = IXVIBEX_ANDROID_BASE_URL + "/stiri/arhiva/";
    public static final String ALARMS_URL = IXVIBEX_ANDROID_BASE_URL + "/program-tv/lista-alarme/";
    public static final String LEISURE_TAB_URL = IXVIBEX_ANDROID_BASE_URL + "/timp-liber/";
    /**
     * Points at a page bundled in the app's assets rather than at any of the hosts above.
     */
    public static final String TICKETS_TAB_URL = "file:///android_asset/tickets_native_placeholder.html";
    public static final String MY_LISTS_URL = IXVIBEX_ANDROID_BASE_URL + "/pagina-mea/";
    /**
     * Ends at back=, so a return target is appended after it.
     */
    public static final String LOGIN_URL = IXVIBEX_ANDROID_BASE_URL + "/cont/login/?back=";
    public static final String LOGOUT_URL = IXVIBEX_ANDROID_BASE_URL + "/cont/logout/";
    public static final String SEEN_MOVIES_URL = IXVIBEX_ANDROID_BASE_URL + "/pagina-mea/filme-pe-care-le-am-vazut/";
    public static final String RECENTLY_VIEWED_MOVIES_URL = IXVIBEX_ANDROID_BASE_URL + "/pagina-mea/pagini-vizitate/";
    public static final String ABOUT_URL = IXVIBEX_ANDROID_BASE_URL + "/despre/";

    /**
     * Fills application_id with the <app_id> token and last with a <last_ticket> token declared on
     * the next line, which it reaches through the class name. It carries no acckey pair.
     */
    public static final String TICKETS_LIST_URL = IXVIBEX_ANDROID_BASE_URL + "/bilete/mobile/ticket/exportTickets/?application_id=" + APP_ID_PARAM + "&last=" + IxvibexUrls.LAST_TICKET_PARAM;
    public static final String LAST_TICKET_PARAM = "<last_ticket>";

    /**
     * The <ticket_code> token sits in the path between /bilete/-- and the ?offline=1 query, so a
     * code ABC gives /bilete/--ABC?offline=1.
     */
    public static final String TICKET_URL = IXVIBEX_ANDROID_BASE_URL + "/bilete/--" + IxvibexUrls.TICKET_CODE_PARAM + "?offline=1";
    public static final String TICKET_CODE_PARAM = "<ticket_code>";

    public static final String ALLOWED_WEB_VIEW_DOMAINS = IXVIBEX_ANDROID_BASE_URL + "/domainWhitelist/";

    /**
     * Holds %s slots in String.format style: four here (token, region, action, show_message) and
     * two in GEOFENCE_LIST (latitude, longitude). Both write the acckey pair out literally.
     */
    public static final String GEOFENCE_TRANSITION_MESSAGE = IXVIBEX_ANDROID_BASE_URL + "/GeoFence/searchForMessages/?acckey=YOUR_ACC_KEY&token=%s&region=%s&action=%s&show_message=%s";
    public static final String GEOFENCE_LIST = IXVIBEX_ANDROID_BASE_URL + "/GeoFence/FenceList/?acckey=YOUR_ACC_KEY&latitude=%s&longitude=%s";

    /**
     * Two scheme prefixes; the second differs only by an extra s before ://.
     */
    public static final String IXVIBEX_CUSTOM_URL_SCHEME = "cnmgauth://";
    public static final String IXVIBEX_CUSTOM_URL_SCHEME_SECURE = "cnmgauths://";

    public static final String EXPECTED_MOVIES_URL = IXVIBEX_ANDROID_BASE_URL + "/pagina-mea/filme-pe-care-vreau-sa-le-vad/";
    public static final String VOTED_MOVIES_URL = IXVIBEX_ANDROID_BASE_URL + "/pagina-mea/filme-pe-care-le-am-votat/";

    /**
     * Routes to the ProgramCinema controller on the Android host, with no acckey pair.
     */
    public static final String CHANGE_CITY_URL = IXVIBEX_ANDROID_BASE_URL + "/?controller=ProgramCinema&_action=getTowns";
}
