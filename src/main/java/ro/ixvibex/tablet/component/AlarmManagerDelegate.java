package ro.ixvibex.tablet.component;

import android.widget.CheckBox;

/**
 * Alarms are identified by show id, as a string, in isAlarmSet and removeAlarm.
 */
public interface AlarmManagerDelegate {
	public boolean isAlarmSet(String showId);
	public void addAlarm(CheckBox checkBox, String showId, int time, String showName, String channelName);
	public void removeAlarm(String showId);
}
