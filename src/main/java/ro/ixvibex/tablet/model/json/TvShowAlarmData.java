/*
 * Holds the data for a TV show alarm: show, station, title, time and movie.
 */
package ro.ixvibex.tablet.model.json;

public class TvShowAlarmData extends IxvibexData {
	public String show_id;
	public String station;
	public String title;
	public int time;
	public Movie movie;
}
