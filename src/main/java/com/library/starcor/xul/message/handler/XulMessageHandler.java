/*
 * Lets the delivery step be replaced; XulDefaultMessageHandler invokes on the calling thread.
 */
package com.library.starcor.xul.message.handler;

import com.library.starcor.xul.message.XulSubscription;

/**
 * Delivers one subscription's message to its subscriber method.
 */
public interface XulMessageHandler {
	void handleMessage(XulSubscription subscription);
}
