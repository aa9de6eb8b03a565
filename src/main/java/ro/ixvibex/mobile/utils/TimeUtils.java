/*
 * Converts epoch milliseconds into whole seconds, minutes or hours, and turns stored seconds or
 * minutes back into short display strings. All formatting uses the device's default calendar and
 * time zone. Callers supply the week-day and month label arrays, and these are indexed from zero.
 */
package ro.ixvibex.mobile.utils;

import android.text.format.DateFormat;

import java.util.Calendar;

public class TimeUtils {

	public static int currentTimeInSeconds() 
	{
		return timeInSeconds(System.currentTimeMillis());
	}
	
	public static int currentTimeInMinutes() 
	{
		return timeInMinutes(System.currentTimeMillis());
	}

	public static int currentTimeInHours() 
	{
		return timeInHours(System.currentTimeMillis());
	}	
	
	/**
	 * Integer division drops the remainder, so 90,500 ms gives 90 seconds.
	 */
	private static int timeInSeconds(long timeInMillis)
	{
		return (int)(timeInMillis/1000);
	}
	
	/**
	 * Compares year and day of year in the local time zone, so a time late yesterday is false even
	 * if it was less than 24 hours ago.
	 */
	public static boolean dateIsToday(long timeInMillis)
	{
		Calendar currentCal = Calendar.getInstance();
		Calendar showDate = Calendar.getInstance();
		showDate.setTimeInMillis(timeInMillis);
		boolean sameYear = currentCal.get(Calendar.YEAR) == showDate.get(Calendar.YEAR);
		boolean sameDayOfYear = currentCal.get(Calendar.DAY_OF_YEAR) == showDate.get(Calendar.DAY_OF_YEAR);
		return sameYear && sameDayOfYear;
	}
	
	public static int timeInHours(long timeInMillis) 
	{
        // The divisor 1000*60*60 = 3,600,000 fits in an int, so 7,200,000 ms gives 2 and 7,199,999
        // ms gives 1.
        return (int)(timeInMillis/(1000*60*60));
    }

    public static int timeInMinutes(long timeInMillis) 
    {
        return (int)(timeInMillis/(1000*60)); 
    }
    
    public static String timeHHMMForMinutes(int timeInMinutes)
	{
		Calendar showDate = Calendar.getInstance();
		// The cast to long comes before the multiplication, so the product is computed in 64 bits.
		// 30,000,000 minutes times 60,000 would not fit in an int.
		showDate.setTimeInMillis((long)timeInMinutes * 60 * 1000);
    	return DateFormat.format(SCHEDULE_HOUR_MINUTE_FORMAT, showDate).toString();
	}
   
    public static String timeHHMM(long timeInMillis)
    {
    	Calendar showDate = Calendar.getInstance();
		showDate.setTimeInMillis(timeInMillis);    	
    	return DateFormat.format(SCHEDULE_HOUR_MINUTE_FORMAT, showDate).toString();   	
    }
    
    public static CharSequence timeHHMMForSeconds(int timeInSeconds)
	{
		Calendar showDate = Calendar.getInstance();
		showDate.setTimeInMillis((long)timeInSeconds * 1000);
    	return DateFormat.format(SCHEDULE_HOUR_MINUTE_FORMAT, showDate);
	}
   
    public static CharSequence alarmTimeForSeconds(int timeInSeconds)
	{
		Calendar showDate = Calendar.getInstance();
		showDate.setTimeInMillis((long)timeInSeconds * 1000);    	
    	return DateFormat.format(SCHEDULE_HOUR_MINUTE_FORMAT, showDate);   	
	}
   
    public static CharSequence timeHHForSeconds(int timeInSeconds)
   	{
   		Calendar showDate = Calendar.getInstance();
   		showDate.setTimeInMillis((long)timeInSeconds * 1000);    	
       	return DateFormat.format(SCHEDULE_HOUR_FORMAT, showDate);   	
   	}
    
    public static String timemmDDHHMM(int timeInMinutes)
    {
    	Calendar showDate = Calendar.getInstance();
		showDate.setTimeInMillis((long)timeInMinutes * 60 * 1000);    	
    	return DateFormat.format(MONTH_DAY_HOUR_MINUTE_FORMAT, showDate).toString();
	}    
   
    /**
     * Formats the caller's calendar as day.month.year in that calendar's own time zone.
     */
    public static CharSequence formatDateForSchedule(Calendar date)
    {
    	return DateFormat.format(SCHEDULE_DATE_FORMAT, date);
    }  
    
    public static CharSequence timeForAlarm(String[] weekDays, int timeInSeconds)
    {
		Calendar currentCal = Calendar.getInstance();		
		int currentDayOfMonth = currentCal.get(Calendar.DAY_OF_MONTH);

		// The order matters because this call overwrites the calendar after today's day of month
		// has been read from it.
		currentCal.setTimeInMillis((long)timeInSeconds * 1000);
		int alarmDayOfMonth = currentCal.get(Calendar.DAY_OF_MONTH);
			
		CharSequence hhMM = DateFormat.format(SCHEDULE_HOUR_MINUTE_FORMAT, currentCal);
			
		// Only the day of month is compared, so an alarm on the same date a month away shows no
		// week day. If today is the 5th and the alarm falls on a Tuesday the 6th, DAY_OF_WEEK
		// gives 3. The index is then 2, and weekDays[2] plus a space is put before the time.
		if(currentDayOfMonth!=alarmDayOfMonth)
		{
			// Calendar.SUNDAY is 1, so weekDays[0] must hold the Sunday label.
			int alarmDayOfWeek = currentCal.get(Calendar.DAY_OF_WEEK)-1;
			hhMM = weekDays[alarmDayOfWeek]+" "+hhMM;
		}	
		return hhMM;
    }
    
    public static CharSequence timeForSchedulePreview(String[] weekDays, String[] months, int timeInSeconds)
    {
		Calendar currentCal = Calendar.getInstance();
		
		currentCal.setTimeInMillis((long)timeInSeconds * 1000);
		int dayOfMonth = currentCal.get(Calendar.DAY_OF_MONTH);
			
		CharSequence hhMM = DateFormat.format(SCHEDULE_HOUR_MINUTE_FORMAT, currentCal);
			
		int dayOfWeek = currentCal.get(Calendar.DAY_OF_WEEK)-1;
				
		// Calendar.MONTH counts from 0 for January, so months[0] must hold January.
		int month = currentCal.get(Calendar.MONTH)+0;
		// Joins the week-day label, the day number, the month label and the hour:minute text with
		// single spaces.
		return weekDays[dayOfWeek]+" " + dayOfMonth+" " +months[month]+ " "+hhMM;			
    }
    
    public static CharSequence getDateMonthText(String[] months, int timeInSeconds)
    {
		Calendar currentCal = Calendar.getInstance();		
		currentCal.setTimeInMillis((long)timeInSeconds * 1000);
		int month = currentCal.get(Calendar.MONTH)+0;
		return months[month];
    }
    
    public static int getDateDay(int timeInSeconds)
    {
		Calendar currentCal = Calendar.getInstance();		
		currentCal.setTimeInMillis((long)timeInSeconds * 1000);
		// The day of month in the local time zone, from 1 to 31.
		return currentCal.get(Calendar.DAY_OF_MONTH);    	
    }
    
   /**
    * Short month name, two-digit day, then hour and minute. Only timemmDDHHMM uses it.
    */
   private static final String MONTH_DAY_HOUR_MINUTE_FORMAT = "MMM dd, kk:mm";
    
    //example "07.06.2012"
    private static final String SCHEDULE_DATE_FORMAT = "dd.MM.yyyy";
    
    //example 20:00
    private static final String SCHEDULE_HOUR_MINUTE_FORMAT = "kk:mm";
    
    /**
     * Hour only; timeHHForSeconds uses it.
     */
    private static final String SCHEDULE_HOUR_FORMAT = "kk";
}
