/*
 * A single no-argument callback that carries no result or error.
 */
package com.cyrero.movebond.sync;

public interface SettingsSyncManagerListener {
    void onSettingsSyncComplete();
}
