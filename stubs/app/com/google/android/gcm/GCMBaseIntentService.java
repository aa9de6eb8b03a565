/*
 * Stand-in for the GCM client library's GCMBaseIntentService, which can't be had (the push service
 * is gone): StandInPushService hands the intents it is started with to the app's callbacks. Only
 * the members the app calls.
 */
package com.google.android.gcm;

import ro.ixvibex.stubs.push.StandInPushService;

public abstract class GCMBaseIntentService extends StandInPushService {

	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	/**
	 * There is no push service to register with, so the sender ids are not used.
	 */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMBaseIntentService", ACTION_RECEIVE, GCMRegistrar.REGISTRAR);
	}
}
