package com.cyrero.movebond.ble.model;

import android.content.Context;

/**
 * Base of the per-module models: CommandKeyEnum hands each band command of the module to
 * dispatchCommand, which parses it and posts the entity on RxBus.
 */
public abstract class BaseBleModel {

    protected Context mContext;

    public BaseBleModel(Context context) {
        mContext = context;
    }

    /**
     * @param key  the command key within the module
     * @param id   the packet's sequence
     * @param data the value after the header
     */
    public abstract void dispatchCommand(int key, long id, byte[] data);
}
