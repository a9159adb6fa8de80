/*
 * A callback that asks the listener to navigate for a given date.
 */
package com.cyrero.movebond.models.fitness.widget;

import java.util.Date;

public interface IOnClickListener {
    void gotoFragment(Date date);
}
