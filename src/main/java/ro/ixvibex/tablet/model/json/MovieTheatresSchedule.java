/*
 * Schedule of one movie across theatres: one DaySchedule per day, each listing theatre ids with
 * hours as ScheduleHour items and as text, plus a string-keyed Theatre map.
 */
package ro.ixvibex.tablet.model.json;

import java.util.HashMap;

public class MovieTheatresSchedule extends IxvibexData{
	
	public Movie movie;
	
	public DaySchedule[] schedule;
	
	public HashMap<String, Theatre> theatres_map;
	
	public static class DaySchedule extends IxvibexData {
	    public String day_name;
	    public ScheduleData[] day_schedule;
	}
	
	public static class ScheduleData extends IxvibexData {
	    public String theatre_id;
	    public ScheduleHour[] hours;
	    public String hours_text;
	}
	
	public static class ScheduleHour extends IxvibexData {
	    public String hour;
	    public String booking_url;
	}
}
