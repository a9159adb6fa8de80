package com.cyrero.movebond.models.fitness.widget;

public interface IOnSlideListener {
    /**
     * Called once per swipe on a chart: -1 for the previous period, 1 for the next.
     */
    void refreshData(int offset);
}
