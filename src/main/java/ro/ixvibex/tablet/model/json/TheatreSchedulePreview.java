/*
 * Holds a short text preview of one cinema's grouped show hours for a day.
 */
package ro.ixvibex.tablet.model.json;

public class TheatreSchedulePreview extends IxvibexData {
	public String cinema_name;
	public String shows_day_name;
	public String grouped_hours;
}
