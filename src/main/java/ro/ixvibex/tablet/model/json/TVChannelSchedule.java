/*
 * Lists the TV shows scheduled under one named day.
 */
package ro.ixvibex.tablet.model.json;

public class TVChannelSchedule extends IxvibexData {
	public String day_name;
	public TvScheduledShow[] schedule;
}
