/*
 * Carries one message's tag, payload and timing, set through chained setters. post hands the
 * message to the default XulMessageCenter, which gives each matching subscription its own copy.
 * Delay and interval are in milliseconds, since the async handler passes them to
 * Handler.postDelayed.
 */
package com.library.starcor.xul.message;

/**
 * A message: its tag and data, the delay before the first delivery, how many times it is delivered
 * (repeat, at least 1) and the interval between deliveries. Built with XulMessageCenter.buildMessage.
 */
public class XulMessage {
	private int tag;
	private Object data;
	private long delay;
	/**
	 * With a repeat of 0 or less, the async handler delivers nothing.
	 */
	private int repeat = 1;
	private long interval;

	XulMessage() {
	}

	public XulMessage setTag(int tag) {
		this.tag = tag;
		return this;
	}

	public XulMessage setData(Object data) {
		this.data = data;
		return this;
	}

	public XulMessage setDelay(long delay) {
		this.delay = delay;
		return this;
	}

	public XulMessage setRepeat(int repeat) {
		this.repeat = repeat;
		return this;
	}

	public XulMessage setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public int getTag() {
		return tag;
	}

	public Object getData() {
		return data;
	}

	public long getDelay() {
		return delay;
	}

	public int getRepeat() {
		return repeat;
	}

	public long getInterval() {
		return interval;
	}

	/**
	 * Sends the message to the default center's subscribers of its tag.
	 */
	public void post() {
		XulMessageCenter.getDefault().post(this);
	}

	/**
	 * Each subscription gets its own copy because delivery counts repeat down on the message it
	 * holds.
	 */
	XulMessage copy() {
		return new XulMessage().setTag(tag).setData(data).setDelay(delay).setRepeat(repeat).setInterval(interval);
	}
}
