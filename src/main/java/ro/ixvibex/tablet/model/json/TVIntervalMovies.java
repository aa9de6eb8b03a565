/*
 * Lists the TV movies that fall between an integer start and end time.
 */
package ro.ixvibex.tablet.model.json;

public class TVIntervalMovies extends IxvibexData {
	public int interval_start_time;
	public int interval_end_time;
	public TvScheduledMovie[] movies;
}
