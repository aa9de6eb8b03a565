/*
 * Holds a scheduled TV movie's title, year, channel and poster URL.
 */
package ro.ixvibex.tablet.model.json;

public class TvScheduledMovie extends AbstractTVScheduledShow {
	public String title;
	public String year;
	public String channel;
	public String poster_url;
}
