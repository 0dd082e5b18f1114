/*
 * Runs a subscription's message on the main looper after the message's delay, then re-posts itself
 * every interval while repeats remain. Each run is passed to XulDefaultMessageHandler.
 */
package com.library.starcor.xul.message.handler;

import android.os.Handler;
import android.os.Looper;

import com.library.starcor.xul.message.XulMessage;
import com.library.starcor.xul.message.XulSubscription;

/**
 * 实现类似UI消息系统的消息处理
 */
public class XulUiThreadMessageHandler implements XulMessageHandler {
	private XulDefaultMessageHandler _messageHandler = new XulDefaultMessageHandler();
	private Handler _uiHandler = new Handler(Looper.getMainLooper());

	@Override
	public void handleMessage(final XulSubscription subscription) {
		final XulMessage xulMessage = subscription.getXulMessage();
		if (xulMessage == null) {
			return;
		}
		_uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Rechecked on each run, since the subscription may become invalid or lose its
				// message between posting and running.
				if (subscription.isInvalid()) {
					return;
				}
				XulMessage xulMessage = subscription.getXulMessage();
				if (xulMessage == null) {
					return;
				}
				int repeat = xulMessage.getRepeat();
				if (repeat <= 0) {
					return;
				}
				_messageHandler.handleMessage(subscription);
				// Example: with repeat 3 the message is handled, 2 is stored and the runnable
				// re-posts; at 1 it is handled and stops without storing 0.
				--repeat;
				if (repeat > 0) {
					xulMessage.setRepeat(repeat);
					_uiHandler.postDelayed(this, xulMessage.getInterval());
				}
			}
		}, xulMessage.getDelay());
	}
}
