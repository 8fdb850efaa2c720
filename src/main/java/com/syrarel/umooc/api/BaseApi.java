package com.syrarel.umooc.api;

/**
 * Base of the request classes; subclasses cancel their calls in flight in cancel().
 */
public abstract class BaseApi<T> {

    public void cancel() {
    }
}
