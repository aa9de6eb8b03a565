/*
 * Serializable state of the tabbed widget: which tab is shown, a page index for each tab, the last
 * refresh time and status flags.
 */
package ro.ixvibex.mobile.model.widget;

import java.io.Serializable;

public class WidgetState implements Serializable {
	
	private static final long serialVersionUID = 9L;
	
	/**
	 * Holds one of the TAB_ constants and starts on the cinema tab.
	 */
	public byte selectedTab = TAB_CINEMA;
	public int selectedCinemaPageIndex = 0;
	public int selectedTVMoviesPageIndex = 0;
	public int selectedAlarmsPageIndex = 0;
	public int selectedTVSchedulePageIndex = 0;
	public long lastRefreshTimestampInMillis = 0;
	public boolean enabled = false;
	public boolean loading = false;
	public boolean dataFeedError = false;
	
	
	/**
	 * Tab ids start at 1, so a zeroed byte matches no tab.
	 */
	public static final byte TAB_CINEMA = 1;
	public static final byte TAB_TV_MOVIES = 2;
	public static final byte TAB_TV_SCHEDULE = 3;
	public static final byte TAB_ALERTS = 4;
	
	public static final String FILE_NAME = "WidgetState.dat";
	
	
	
}
