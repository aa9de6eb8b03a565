/*
 * Holds a town's theatre schedule page: theatre ids in order, theatres and movies looked up by
 * string key, the days, and one schedule per movie.
 */
package ro.ixvibex.tablet.model.json;

import java.util.ArrayList;
import java.util.HashMap;

public class TheatresSchedulePage extends Page {
	public ArrayList<String> theatres;
	public HashMap<String, Theatre> theatres_map;
	public ScheduleDay[] days;
	public HashMap<String, Movie> movies_map;
	public TheatreSchedule[] schedule;
	public String town_name;
	public String town_id;
	
	public String from_date;
}
