/*
 * Creates analytics trackers lazily, one per TrackerName, from the shared GoogleAnalytics
 * instance, and hands back the same tracker on every later request.
 */
package com.obvara.mobilekap;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Holds one analytics tracker per kind for the whole process.
 */
public class MyApp extends Application {

	private static final String PROPERTY_ID = "mobilekap";

	public enum TrackerName {
		APP_TRACKER
	}

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Synchronized so two threads asking at once cannot both create a tracker for the same key.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this)
					.newTracker(PROPERTY_ID));
		}
		return mTrackers.get(trackerId);
	}
}
