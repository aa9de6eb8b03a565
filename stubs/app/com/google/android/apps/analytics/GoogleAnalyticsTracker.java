/*
 * Stand-in for the Google Analytics for Android library (GoogleAnalyticsTracker), which can't be
 * had. It sends nothing: it logs the sessions and page views (android.util.Log, tag
 * "GoogleAnalyticsTracker") and keeps nothing else. Only the members the app calls.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";

	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	private GoogleAnalyticsTracker() {
	}

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void startNewSession(String accountId, int dispatchPeriodSeconds, Context context) {
		Log.i(TAG, "startNewSession: " + accountId + ", dispatch every " + dispatchPeriodSeconds + " s");
	}

	public void trackPageView(String page) {
		Log.i(TAG, "trackPageView: " + page);
	}

	public void stopSession() {
		Log.i(TAG, "stopSession");
	}
}
