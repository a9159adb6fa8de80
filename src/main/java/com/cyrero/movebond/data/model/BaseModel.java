package com.cyrero.movebond.data.model;

/**
 * Common base of the data models.
 */
public class BaseModel {

    public BaseModel() {
    }
}
