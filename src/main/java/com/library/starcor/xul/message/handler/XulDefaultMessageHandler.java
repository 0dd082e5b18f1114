/*
 * Invokes the subscriber method reflectively with the message data. Every failure is logged and
 * never rethrown.
 */
package com.library.starcor.xul.message.handler;

import android.util.Log;

import com.library.starcor.xul.message.XulMessage;
import com.library.starcor.xul.message.XulSubscription;

import java.lang.reflect.InvocationTargetException;

/**
 * Calls the subscriber method with the message's data, on the calling thread.
 */
public class XulDefaultMessageHandler implements XulMessageHandler {
	private static final String TAG = "XulMessage";

	@Override
	public void handleMessage(XulSubscription subscription) {
		XulMessage message = subscription.getXulMessage();
		// A registration carries no message, and a delivery whose subscriber has been unregistered
		// is dropped without a log.
		if (message == null || subscription.isInvalid()) {
			return;
		}
		try {
			subscription.getMethod().invoke(subscription.getSubscriber(), message.getData());
		} catch (InvocationTargetException e) {
			// getCause unwraps the reflection wrapper, so the log shows the subscriber's own
			// exception.
			Log.e(TAG, "subscriber " + subscription.getMethod() + " failed", e.getCause());
		} catch (IllegalAccessException | IllegalArgumentException e) {
			Log.e(TAG, "can't call " + subscription.getMethod(), e);
		}
	}
}
