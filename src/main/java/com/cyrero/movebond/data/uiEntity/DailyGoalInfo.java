/*
 * Holds daily targets for steps, calories, distance, active time and sleep length. Only steps has
 * accessors, and it is a long.
 */
package com.cyrero.movebond.data.uiEntity;

/**
 * The daily goal of the user.
 */
public class DailyGoalInfo extends BaseUiEntity {
    private String device_id;
    private String user_id;
    private long steps;
    private int calories;
    private double distance;
    private long active_duration;
    private long sleep_time_length;

    public long getSteps() {
        return steps;
    }

    public void setSteps(long steps) {
        this.steps = steps;
    }
}
