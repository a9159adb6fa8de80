/*
 * Pairs units with integer codes: metric and kg share 0, british and lbs 1.
 */
package com.cyrero.movebond.viewEntity;

public enum Unit {
    metric(0),
    british(1),

    kg(0),
    lbs(1);

    int value;
    Unit(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
