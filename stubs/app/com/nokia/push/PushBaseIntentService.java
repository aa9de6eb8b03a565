/*
 * Stand-in for the Nokia push notifications library's PushBaseIntentService, which can't be had
 * (the push service is gone): StandInPushService hands the intents it is started with to the app's
 * callbacks. Only the members the app calls.
 */
package com.nokia.push;

import ro.ixvibex.stubs.push.StandInPushService;

public abstract class PushBaseIntentService extends StandInPushService {

	public static final String ACTION_RECEIVE = "com.nokia.push.intent.RECEIVE";
	public static final String ACTION_REGISTRATION = "com.nokia.push.intent.REGISTRATION";

	/**
	 * There is no push service to register with, so the sender ids are not used.
	 */
	protected PushBaseIntentService(String... senderIds) {
		super("PushBaseIntentService", ACTION_RECEIVE, PushRegistrar.REGISTRAR);
	}
}
