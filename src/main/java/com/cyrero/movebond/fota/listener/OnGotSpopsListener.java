package com.cyrero.movebond.fota.listener;

import com.cyrero.movebond.fota.misc.Spop;

import java.util.List;

public interface OnGotSpopsListener {

    /**
     * Called with the settings pushed in a check response.
     */
    void onGotSpops(List<Spop> spops);
}
