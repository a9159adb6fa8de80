package com.cyrero.movebond.fota.ota;

import android.content.Context;

/**
 * Shared keys and actions of the update and the badges, and the user's previous SUOTA inputs.
 */
public class Statics {

    // extra of the badge broadcast: the name of the badge earned
    public static final String BADGE_NAME = "badge_name";

    // tells OtaUpdateService whether the update still runs (extra OTA_IS_RUNNING)
    public static final String ACTION_OTA_CHANGE_STATU = "com.cyrero.movebond.fota.action.OTA_CHANGE_STATU";

    public static final String OTA_IS_RUNNING = "ota_is_running";

    private static final String PREFERENCES_NAME = "suota_previous_input";

    /**
     * Remembers an input of the update (such as the memory type) under its id.
     */
    public static void setPreviousInput(Context context, int id, String value) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(String.valueOf(id), value).apply();
    }
}
