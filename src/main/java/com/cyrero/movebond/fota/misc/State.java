package com.cyrero.movebond.fota.misc;

/**
 * States of a download task, stored by name on the task.
 */
public enum State {
    IDLE,
    CHECKED,
    DOWNLOADING,
    PAUSED,
    DOWNLOADED,
    VERIFIED
}
