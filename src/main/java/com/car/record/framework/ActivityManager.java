/*
 * Keeps one shared map of live activities keyed by their toString text, so finishAll can close
 * each registered activity and then empty the map.
 */
package com.car.record.framework;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class ActivityManager {

	private static ActivityManager instance;
	private HashMap<String, Activity> activities = new HashMap<String, Activity>();

	private ActivityManager() {
	}

	public static ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Removal looks up the same toString key, so it matches only when toString gives the same
		// text it gave here.
		activities.put(activity.toString(), activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity.toString());
	}

	public void finishAll() {
		for (Map.Entry<String, Activity> entry : activities.entrySet()) {
			Activity activity = entry.getValue();
			if (activity != null) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
