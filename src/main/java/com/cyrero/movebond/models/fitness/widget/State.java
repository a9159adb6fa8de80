package com.cyrero.movebond.models.fitness.widget;

/**
 * State of a pull-to-refresh header.
 */
public enum State {
    PULL
}
