/*
 * Each getInstance call builds a new object over the "plan_info" store. The goal falls back to
 * Constants.DEFAULT_PLAN_STEP when none is saved, and the setter commits at once.
 */
package com.cyrero.movebond.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.cyrero.movebond.data.dataBase.provider.SettingSharedPreferences;
import com.cyrero.movebond.util.Constants;

/**
 * The user's plan: the daily step goal.
 */
public final class PlanPreference {
    private static final String KEY_GOAL_STEPS = "goal_steps";

    private SharedPreferences mPreferences;

    private SharedPreferences.Editor mEditor;

    @SuppressLint("CommitPrefEdits")
    private PlanPreference(Context context) {
        mPreferences = new SettingSharedPreferences(context, "plan_info");
        // One editor is made per instance and reused for every write.
        mEditor = mPreferences.edit();
    }

    public static PlanPreference getInstance(Context context) {
        return new PlanPreference(context);
    }

    public int getGoalSteps() {
        return mPreferences.getInt(KEY_GOAL_STEPS, Constants.DEFAULT_PLAN_STEP);
    }

    public void setGoalSteps(int steps) {
        // commit writes synchronously and blocks until the value is stored.
        mEditor.putInt(KEY_GOAL_STEPS, steps).commit();
    }
}
