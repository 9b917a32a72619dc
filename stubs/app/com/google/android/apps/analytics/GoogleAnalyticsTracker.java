package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service's tracker, which is not rebuilt here. It has only the
 * members the game calls and writes each page view and event to the log under the tag
 * "Tracker", so that a run shows what is tracked.
 */
public class GoogleAnalyticsTracker
{
	public static final String TAG = "Tracker";

	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance()
	{
		return instance;
	}

	public void startNewSession(String account, Context context)
	{
		Log.i(TAG, "session " + account);
	}

	public void setAnonymizeIp(boolean anonymize)
	{
	}

	public void trackPageView(String page)
	{
		Log.i(TAG, "page " + page);
	}

	public void trackEvent(String category, String action, String label, int value)
	{
		Log.i(TAG, "event " + category + "/" + action + "/" + label + "/" + value);
	}

	public boolean dispatch()
	{
		return true;
	}

	public void stopSession()
	{
	}
}
