/*
 * Holds a scheduled TV show's name, info text and integer duration.
 */
package ro.ixvibex.tablet.model.json;

public class TvScheduledShow extends AbstractTVScheduledShow {
	public String show_name;
	public String show_info;
	public int duration;
}
