/*
 * A one-argument callback with no result.
 */
package com.library.starcor.ad.utils;

public interface Action<T> {
    void call(T t);
}
