/*
 * Declares two strategy constants, IMMEDIATE and BATCH, for callers to choose between.
 */
package com.dalnorix.data.acquisition.beanExternal.type;

public enum Strategy {
    IMMEDIATE, BATCH
}
