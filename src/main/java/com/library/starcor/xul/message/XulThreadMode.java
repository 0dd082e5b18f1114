/*
 * Chosen per subscriber method through the mode attribute of its annotation.
 */
package com.library.starcor.xul.message;

/**
 * Where a subscriber method runs: on the main thread, or on a background thread.
 */
public enum XulThreadMode {
	MAIN,
	ASYNC
}
