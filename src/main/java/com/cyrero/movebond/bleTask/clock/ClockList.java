package com.cyrero.movebond.bleTask.clock;

import java.util.List;

/**
 * Holder of one list of clocks. The list may be set to null, which reads as empty.
 */
public class ClockList {

    private List<Clock> mClocks;

    public void setClocks(List<Clock> clocks) {
        mClocks = clocks;
    }

    public List<Clock> getClockList() {
        return mClocks;
    }

    public int getListSize() {
        return mClocks == null ? 0 : mClocks.size();
    }

    /**
     * Returns null for an index outside the list.
     */
    public Clock getClock(int index) {
        if (mClocks == null || index < 0 || index >= mClocks.size()) {
            return null;
        }
        return mClocks.get(index);
    }
}
