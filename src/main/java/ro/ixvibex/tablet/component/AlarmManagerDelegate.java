package ro.ixvibex.tablet.component;

import android.widget.CheckBox;

/**
 * Alarms are identified by string request codes in isAlarmSet and removeAlarm.
 */
public interface AlarmManagerDelegate {
	public boolean isAlarmSet(String requestCode);
	public void addAlarm(CheckBox checkBox, String alarmDate, int alarmTime, String alarmTag, String notificationDescription);
	public void removeAlarm(String requestCode);
}
