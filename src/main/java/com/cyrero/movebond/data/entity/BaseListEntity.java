package com.cyrero.movebond.data.entity;

import java.util.List;

/**
 * A reply that wraps a list of entities.
 */
public abstract class BaseListEntity<T> {

    public abstract List<T> getListT();
}
