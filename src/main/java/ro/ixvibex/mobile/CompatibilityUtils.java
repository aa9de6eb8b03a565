package ro.ixvibex.mobile;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;

public class CompatibilityUtils {

	/**
	 * From KitKat set() may deliver the alarm late, so setExact() is used there; before it, set()
	 * is exact.
	 */
	public static void setExactAlarm(AlarmManager alarmManager, int type, long triggerAtMillis, PendingIntent operation) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmManager.setExact(type, triggerAtMillis, operation);
		} else {
			alarmManager.set(type, triggerAtMillis, operation);
		}
	}
}
