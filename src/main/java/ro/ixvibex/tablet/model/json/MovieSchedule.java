/*
 * One theatre's show hours for a movie, as text.
 */
package ro.ixvibex.tablet.model.json;

public class MovieSchedule extends IxvibexData {

	public String theatre_id;
	public String hours;
}
