/*
 * Process-wide singleton list of activities: a flow's screens add themselves and remove themselves
 * on leaving, and finishAllActivity finishes each one not already finishing, then empties the
 * list.
 */
package com.zalnetra.hxlsdx.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities of one flow, so the flow's end can close them all.
 */
public class AtyContainer {
    private static final AtyContainer INSTANCE = new AtyContainer();
    private final List<Activity> activities = new ArrayList<>();

    private AtyContainer() {
    }

    public static AtyContainer getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAllActivity() {
        // Loops over a copy, so calls to removeActivity made during the loop cannot disturb the
        // iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
