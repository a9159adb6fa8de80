package com.cyrero.movebond.data.interactor;

/**
 * Callback told once a model has finished loading t, or failed to.
 */
public interface DataCallback<T> {

    void success(T t);

    void failed(T t);
}
