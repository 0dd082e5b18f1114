/*
 * A two-argument callback with no result.
 */
package com.library.starcor.ad.utils;

public interface Action2<A, B> {
    void call(A a, B b);
}
