/*
 * Stand-in for the Nokia push notifications library's PushBaseIntentService, which can't be had
 * (the push service is gone). An IntentService that hands each intent it is started with to the
 * subclass: com.nokia.push.intent.RECEIVE -> onMessage; com.nokia.push.intent.REGISTRATION with
 * "registration_id" -> stores the id (PushRegistrar) and onRegistered, with "unregistered" ->
 * onUnregistered, with "error" -> onError. PushRegistrar starts it with the REGISTRATION intents.
 * Only the members the app calls.
 */
package com.nokia.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class PushBaseIntentService extends IntentService {

	public static final String ACTION_RECEIVE = "com.nokia.push.intent.RECEIVE";
	public static final String ACTION_REGISTRATION = "com.nokia.push.intent.REGISTRATION";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";

	/**
	 * There is no push service to register with, so the sender ids are not used.
	 */
	protected PushBaseIntentService(String... senderIds) {
		super("PushBaseIntentService");
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent == null ? null : intent.getAction();
		if (ACTION_RECEIVE.equals(action)) {
			onMessage(this, intent);
		} else if (ACTION_REGISTRATION.equals(action)) {
			if (intent.hasExtra(EXTRA_REGISTRATION_ID)) {
				String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
				PushRegistrar.setRegistrationId(this, registrationId);
				onRegistered(this, registrationId);
			} else if (intent.hasExtra(EXTRA_UNREGISTERED)) {
				onUnregistered(this, intent.getStringExtra(EXTRA_UNREGISTERED));
			} else if (intent.hasExtra(EXTRA_ERROR)) {
				onError(this, intent.getStringExtra(EXTRA_ERROR));
			}
		} else {
			Log.w("PushBaseIntentService", "ignored intent: " + action);
		}
	}
}
