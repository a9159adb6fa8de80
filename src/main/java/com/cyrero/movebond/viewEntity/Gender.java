package com.cyrero.movebond.viewEntity;

/**
 * Values as stored in the profile preferences: male 1, female 0.
 */
public enum Gender {
    male(1),
    female(0);

    int value;
    Gender(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
