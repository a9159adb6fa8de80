package com.cyrero.movebond.models.fitness.widget;

/**
 * A pull-to-refresh header: told where the pull is and which phase the refresh is in.
 */
public interface RefreshHeader {
    void onPositionChange(float currentPos, float lastPos, float refreshHeight, boolean isPullToRefresh, State state);

    void reset();

    void pull();

    void refreshing();

    void complete();
}
