/*
 * Lists the TV shows scheduled for one channel id.
 */
package ro.ixvibex.tablet.model.json;

public class TVDaySchedule extends IxvibexData {
	public String channel_id;
	public TvScheduledShow[] schedule;
}
