/*
 * Keeps one subscription for each annotated one-parameter method of each registered object, in a
 * copy-on-write list so post can iterate while others register. post matches a message's tag
 * against each subscription's annotation. It hands a fresh subscription, holding its own copy of
 * the message, to the handler for the subscription's thread mode. unregister marks subscriptions
 * invalid, so deliveries the async handler has already scheduled stop.
 */
package com.library.starcor.xul.message;

import android.os.Handler;
import android.os.Looper;

import com.library.starcor.xul.message.handler.XulDefaultMessageHandler;
import com.library.starcor.xul.message.handler.XulMessageHandler;
import com.library.starcor.xul.message.handler.XulUiThreadMessageHandler;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Tag-based messages. register finds the object's @XulSubscriber methods; a posted message goes to
 * every registered method of its tag: MAIN ones on the main looper, ASYNC ones on a pool thread, each
 * after the message's delay and as often as its repeat says.
 */
public class XulMessageCenter {
	private static XulMessageCenter defaultCenter;
	private final List<XulSubscription> subscriptions = new CopyOnWriteArrayList<>();
	private XulMessageHandler mainHandler;
	private XulMessageHandler asyncHandler;

	/**
	 * Created on first use; the method is synchronized so only one instance is made.
	 */
	public static synchronized XulMessageCenter getDefault() {
		if (defaultCenter == null) {
			defaultCenter = new XulMessageCenter();
		}
		return defaultCenter;
	}

	public static XulMessage buildMessage() {
		return new XulMessage();
	}

	/**
	 * Registering the same object twice, by identity, does nothing.
	 */
	public synchronized void register(Object subscriber) {
		for (XulSubscription s : subscriptions) {
			if (s.getSubscriber() == subscriber) {
				return;
			}
		}
		Set<String> seen = new HashSet<>();
		// Walks from the object's class up to, but not including, Object.
		for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				XulSubscriber info = m.getAnnotation(XulSubscriber.class);
				if (info != null && m.getParameterTypes().length == 1) {
					String key = m.getName() + Arrays.toString(m.getParameterTypes());
					// A non-private method overridden lower in the hierarchy is kept only in the
					// subclass version, which is met first; private methods cannot override, so
					// each one is added.
					if (!Modifier.isPrivate(m.getModifiers()) && !seen.add(key)) {
						continue;
					}
					// Allows calling non-public methods through reflection.
					m.setAccessible(true);
					subscriptions.add(new XulSubscription(subscriber, m, info));
				}
			}
		}
	}

	public synchronized void unregister(Object subscriber) {
		for (XulSubscription s : subscriptions) {
			if (s.getSubscriber() == subscriber) {
				// The copy-on-write list allows removing while iterating, and the flag reaches
				// deliveries that still hold the subscription.
				s.invalid = true;
				subscriptions.remove(s);
			}
		}
	}

	void post(XulMessage message) {
		for (XulSubscription s : subscriptions) {
			if (s.getInfo().tag() == message.getTag()) {
				// Any mode other than ASYNC, MAIN included, goes to the main-thread handler.
				handler(s.getInfo().mode()).handleMessage(new XulSubscription(s, message.copy()));
			}
		}
	}

	private synchronized XulMessageHandler handler(XulThreadMode mode) {
		// Each handler is created on first use and reused afterwards.
		if (mode == XulThreadMode.ASYNC) {
			if (asyncHandler == null) {
				asyncHandler = new AsyncMessageHandler();
			}
			return asyncHandler;
		}
		if (mainHandler == null) {
			mainHandler = new XulUiThreadMessageHandler();
		}
		return mainHandler;
	}

	/**
	 * Times the deliveries on the main looper, like the main-thread handler, and runs each on a pool
	 * thread.
	 */
	private static class AsyncMessageHandler implements XulMessageHandler {
		private final ExecutorService pool = Executors.newCachedThreadPool();
		private final XulDefaultMessageHandler messageHandler = new XulDefaultMessageHandler();
		private final Handler timer = new Handler(Looper.getMainLooper());

		@Override
		public void handleMessage(final XulSubscription subscription) {
			final XulMessage message = subscription.getXulMessage();
			Runnable deliver = new Runnable() {
				@Override
				public void run() {
					int repeat = message.getRepeat();
					// Checked before each delivery, so an unregistered subscriber gets no further
					// ones.
					if (subscription.isInvalid() || repeat <= 0) {
						return;
					}
					pool.execute(new Runnable() {
						@Override
						public void run() {
							messageHandler.handleMessage(subscription);
						}
					});
					// Repeat is counted down on this subscription's copy, so other subscribers'
					// counts are untouched.
					message.setRepeat(--repeat);
					if (repeat > 0) {
						timer.postDelayed(this, message.getInterval());
					}
				}
			};
			if (message.getDelay() > 0) {
				timer.postDelayed(deliver, message.getDelay());
			} else {
				deliver.run();
			}
		}
	}
}
