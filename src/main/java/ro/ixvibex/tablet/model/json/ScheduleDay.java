/*
 * A schedule day: its display name and starting date as text.
 */
package ro.ixvibex.tablet.model.json;

public class ScheduleDay extends IxvibexData {
	
	public String from_date;
	public String name;
}
