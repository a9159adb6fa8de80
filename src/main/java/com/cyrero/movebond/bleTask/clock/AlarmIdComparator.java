/*
 * Orders Clock objects by ascending alarm id, computed as the first clock's id minus the second's.
 */
package com.cyrero.movebond.bleTask.clock;

import java.util.Comparator;

class AlarmIdComparator implements Comparator<Clock> {

    final AlarmTask task;
    AlarmIdComparator(AlarmTask alarmTask) {
        task = alarmTask;
    }

    @Override
    public int compare(Clock c1, Clock c2) {
        return c1.getAlarmId()-c2.getAlarmId();
    }
}
