/*
 * Shared part of the stand-ins for the push client libraries (GCM's GCMBaseIntentService, Nokia's
 * PushBaseIntentService), which can't be had (their push services are gone). An IntentService that
 * hands each intent it is started with to the subclass: the library's RECEIVE action -> onMessage;
 * its REGISTRATION action with "registration_id" -> stores the id (StandInPushRegistrar) and
 * onRegistered, with "unregistered" -> onUnregistered, with "error" -> onError.
 */
package ro.ixvibex.stubs.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class StandInPushService extends IntentService {

	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";

	private final String receiveAction;
	private final StandInPushRegistrar registrar;

	protected StandInPushService(String name, String receiveAction, StandInPushRegistrar registrar) {
		super(name);
		this.receiveAction = receiveAction;
		this.registrar = registrar;
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent == null ? null : intent.getAction();
		if (receiveAction.equals(action)) {
			onMessage(this, intent);
		} else if (registrar.registrationAction.equals(action)) {
			if (intent.hasExtra(EXTRA_REGISTRATION_ID)) {
				String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
				registrar.setRegistrationId(this, registrationId);
				onRegistered(this, registrationId);
			} else if (intent.hasExtra(EXTRA_UNREGISTERED)) {
				onUnregistered(this, intent.getStringExtra(EXTRA_UNREGISTERED));
			} else if (intent.hasExtra(EXTRA_ERROR)) {
				onError(this, intent.getStringExtra(EXTRA_ERROR));
			}
		} else {
			Log.w(getClass().getSimpleName(), "ignored intent: " + action);
		}
	}
}
