package ro.ixvibex.tablet;

import ro.ixvibex.mobile.component.BaseAlarmsBroadcastReceiver;

public class AlarmsBroadcastReceiver extends BaseAlarmsBroadcastReceiver{
	//Empty because the needed behaviour resides in the BaseAlarmsBroadcastReceiver superclass from Mobile component.
	//If a specific behaviour for the tablet app is needed, then this class must be enhanced.
}
