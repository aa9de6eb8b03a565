/*
 * Reports screen and API-request page views to Google Analytics through one tracker held by a
 * process-wide instance. initialize must run before getInstance returns anything but null, and it
 * starts a tracker session. Every track method builds a slash-separated page path and passes it to
 * trackPageView, which adds the analytics domain in front. trackPageView does nothing once destroy
 * has stopped the session and cleared the tracker. trackApiUrlPageView first turns a web-service
 * URL into such a path with pageFromAPIUrl.
 */
package ro.ixvibex.tablet.webservice;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class AnalyticsHandler {
	private static final String IXVIBEX_TABLET_ANALYTICS_DOMAIN = "api.example/";
	private static final String MOVIE_VIEW_STORYLINE_DIALOG_PAGE = "movie_storyline/";
	private static final String MOVIE_VIEW_CAST_DIALOG_PAGE = "movie_cast/";
	private static final String MOVIE_VIEW_DIRECTORS_DIALOG_PAGE = "movie_directors/";
	private static final String MOVIE_VIEW_CREW_DIALOG_PAGE = "movie_crew/";
	private static final String ACTOR_BIOGRAPHY_DIALOG_PAGE = "actor_biography/";
	private static final String ACTOR_FILMOGRAPHY_DIALOG_PAGE = "actor_filmography/";
	private static final String TRAILER_PAGE = "view_trailer/";
	private static final String MOVIE_SET_ALARM_DIALOG_PAGE = "movie_set_alarm/";
	private static final String SELECT_CITY_DIALOG_PAGE = "select_city/";
	private static final String ARTICLE_SLIDE = "article/";
	private static final String MOVIE_GALLERY = "movie_images/";
	private static final String ACTOR_GALLERY = "actor_images/";	
	
	private static final String ANALYTICS_ACCOUNT_ID = "YOUR_ANALYTICS_ACCOUNT_ID";
	
	private static AnalyticsHandler instance = null;
	
	private GoogleAnalyticsTracker tracker;
	
	public AnalyticsHandler(Context applicationContext) {		
		tracker = GoogleAnalyticsTracker.getInstance();
		// The 60 is the tracker's dispatch period in seconds, so recorded views are queued and
		// sent periodically rather than one request per view.
		tracker.startNewSession(ANALYTICS_ACCOUNT_ID, 60, applicationContext);		
	}
	
	public static void initialize(Context applicationContext) {
		instance = new AnalyticsHandler(applicationContext);
	}
	
	/**
	 * Keeps the instance itself, so getInstance still returns it afterwards, and its track calls
	 * become no-ops through the null check in trackPageView.
	 */
	public static void destroy() {
		if (instance != null && instance.tracker != null) {
			instance.tracker.stopSession();
			instance.tracker = null;
		}
	}
	
	public static AnalyticsHandler getInstance() {
		return instance;
	}
	
	public void trackApiUrlPageView(String ixvibexTabletApiUrl) {
		String page = pageFromAPIUrl(ixvibexTabletApiUrl);
		trackPageView(page);
	}

	// Turns "..._action=name&params" into "name/params"
	public String pageFromAPIUrl(String ixvibexTabletApiUrl) {
		String page = ixvibexTabletApiUrl;
		int index = page.indexOf("_action=");
		if (index != -1) {
			page = page.substring(index + "_action=".length());
			int index2 = page.indexOf('&');
			if (index2 != -1) {
				page = page.substring(0, index2) + "/" + page.substring(index2 + 1);
			}
		}
		
		return page;
	}
	
	public void trackTrailerView(String movieId) {
		trackPageView(TRAILER_PAGE + "movie_id=" + movieId);
	}
	
	public void trackMovieSetAlarmDialogView(String movieId) {
		trackPageView(MOVIE_SET_ALARM_DIALOG_PAGE + "movie_id=" + movieId);
	}
	
	public void trackMovieStorylineDialogView(String movieId) {
		trackPageView(MOVIE_VIEW_STORYLINE_DIALOG_PAGE + "movie_id=" + movieId);
	}
	
	public void trackMovieCastDialogView(String movieId) {
		trackPageView(MOVIE_VIEW_CAST_DIALOG_PAGE + "movie_id=" + movieId);
	}
	
	public void trackMovieDirectorsDialogView(String movieId) {
		trackPageView(MOVIE_VIEW_DIRECTORS_DIALOG_PAGE + "movie_id=" + movieId);
	}
	
	public void trackMovieCrewDialogView(String movieId) {
		trackPageView(MOVIE_VIEW_CREW_DIALOG_PAGE + "movie_id=" + movieId);
	}
	
	public void trackActorBiographyDialogView(String actorId) {
		trackPageView(ACTOR_BIOGRAPHY_DIALOG_PAGE + "actor_id=" + actorId);
	}
	
	public void trackActorFilmographyDialogView(String actorId) {
		trackPageView(ACTOR_FILMOGRAPHY_DIALOG_PAGE + "actor_id=" + actorId);
	}
	
	public void trackSelectCityDialogView() {
		trackPageView(SELECT_CITY_DIALOG_PAGE);
	}
	
	public void trackArticleSlideView(String articleId, int slideIndex) {
		// Example: article "7" and slide 2 give "api.example/article/article_id=7/slide_index=2"
		// once trackPageView adds the domain.
		trackPageView(ARTICLE_SLIDE + "article_id=" + articleId + "/slide_index=" + slideIndex);
	}
	
	public void trackActorGalleryImageView(String actorId, int imageIndex) {
		trackPageView(ACTOR_GALLERY + "actor_id=" + actorId + "/image_index=" + imageIndex);
	}
	
	public void trackMovieGalleryImageView(String movieId, int imageIndex) {
		trackPageView(MOVIE_GALLERY + "movie_id=" + movieId + "/image_index=" + imageIndex);
	}
		
	private void trackPageView(String page) {
		if (tracker != null) {
			tracker.trackPageView(IXVIBEX_TABLET_ANALYTICS_DOMAIN + page);
		}
	}

}
