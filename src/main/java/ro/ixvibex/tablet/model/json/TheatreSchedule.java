/*
 * Links one movie id to a set of theatre ids and its show schedule.
 */
package ro.ixvibex.tablet.model.json;

import java.util.HashSet;

public class TheatreSchedule extends IxvibexData {
	
	public String movie_id;
	public HashSet<String> theatre_ids;
	
	public MovieSchedule[] movie_schedule;
}
