/*
 * Base for the app's fragments: it logs creation and keeps one static flag that is true from a
 * fragment's start until its stop.
 */
package com.cyrero.movebond.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

public abstract class BaseFragment extends android.support.v4.app.Fragment {

    private static final String TAG = "BaseFragment";

    /**
     * Shared by all fragment instances, so one fragment stopping after another has started clears
     * the flag for both.
     */
    private static boolean isCurrentFragment = false;

    public static boolean isCurrentFragment() {
        return isCurrentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "yxy " + getClass().getName());

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
        isCurrentFragment = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        isCurrentFragment = true;
    }
}
