/*
 * One class serves two roles. A registration points at itself and carries no message. A delivery
 * copies its registration's target and points back at it. isInvalid always reads the
 * registration's flag, so one write to it cancels every delivery made from it.
 */
package com.library.starcor.xul.message;

import java.lang.reflect.Method;

/**
 * A registered subscriber method, or one delivery of a message to it. A delivery turns invalid when
 * its subscriber is unregistered.
 */
public class XulSubscription {
	private final Object subscriber;
	private final Method method;
	private final XulSubscriber info;
	private final XulSubscription registration;
	private final XulMessage message;
	/**
	 * Written only on a registration and read through isInvalid; volatile, so a write on one
	 * thread is seen by threads that deliver.
	 */
	volatile boolean invalid;

	XulSubscription(Object subscriber, Method method, XulSubscriber info) {
		this.subscriber = subscriber;
		this.method = method;
		this.info = info;
		this.registration = this;
		this.message = null;
	}

	XulSubscription(XulSubscription registration, XulMessage message) {
		this.subscriber = registration.subscriber;
		this.method = registration.method;
		this.info = registration.info;
		this.registration = registration;
		this.message = message;
	}

	public Object getSubscriber() {
		return subscriber;
	}

	public Method getMethod() {
		return method;
	}

	XulSubscriber getInfo() {
		return info;
	}

	public XulMessage getXulMessage() {
		return message;
	}

	public boolean isInvalid() {
		return registration.invalid;
	}
}
