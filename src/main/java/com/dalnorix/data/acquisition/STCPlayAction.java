/*
 * Deprecated play tracker that wraps one ISTCPlayAction created through
 * STCBigData.playActionCreate from a PlayDataImpl built from the caller's PlayParams. Methods that
 * take a sequence number write it into that shared PlayDataImpl and then forward the matching
 * event; the others forward directly. Unlike STCPage, no method checks whether reporting is on.
 */
package com.dalnorix.data.acquisition;

import com.dalnorix.data.acquisition.impl.PlayDataImpl;
import com.dalnorix.data.acquisition.beanExternal.PlayParams;
import com.dalnorix.data.acquisition.utils.LogUtil;

@Deprecated
public class STCPlayAction {
	private ISTCPlayAction stcPlayActionImplInternal;
	/**
	 * This is the same object passed to playActionCreate, so the data the action was created from
	 * holds any sequence number written here.
	 */
	PlayDataImpl compat1PlayData = null;

	private STCPlayAction(PlayParams playParams) {
		compat1PlayData = new PlayDataImpl(playParams);
		stcPlayActionImplInternal = STCBigData.playActionCreate(compat1PlayData);
	}

	public static STCPlayAction newInstance(PlayParams playParams) {
		STCPlayAction stcPlayAction = null;
		// A null PlayParams is logged and null is returned, so callers must check the result
		// before calling any event method.
		if (playParams == null) {
			LogUtil.error("-PLAY    ", "playParams is null");
		} else {
			stcPlayAction = new STCPlayAction(playParams);
		}

		return stcPlayAction;
	}

	public void startApi() {
		stcPlayActionImplInternal.startApi();
	}

	public void endApi() {
		stcPlayActionImplInternal.endApi();
	}

	public void startPrepare() {
		stcPlayActionImplInternal.startPrepare();
	}

	public void endPrepare() {
		stcPlayActionImplInternal.endPrepare();
	}

	/**
	 * Maps to play() on the wrapped action.
	 */
	public void startPlay() {
		stcPlayActionImplInternal.play();
	}

	public void startPause(long sequenceNo) {
		// Written before forwarding so the new number is in place when the pause event is handled.
		compat1PlayData.sequenceNo = sequenceNo;
		stcPlayActionImplInternal.startPause();
	}

	public void endPause() {
		stcPlayActionImplInternal.endPause();
	}

	public void startBuffer() {
		stcPlayActionImplInternal.startBuffer();
	}

	public void endBuffer(long sequenceNo) {
		compat1PlayData.sequenceNo = sequenceNo;
		stcPlayActionImplInternal.endBuffer();
	}

	public void startDrag(long sequenceNo) {
		compat1PlayData.sequenceNo = sequenceNo;
		stcPlayActionImplInternal.startDrag();
	}

	public void endDrag(long sequenceNo) {
		compat1PlayData.sequenceNo = sequenceNo;
		stcPlayActionImplInternal.endDrag();
	}

	public void error(long sequenceNo) {
		compat1PlayData.sequenceNo = sequenceNo;
		stcPlayActionImplInternal.error();
	}

	public void complete(long sequenceNo) {
		compat1PlayData.sequenceNo = sequenceNo;
		stcPlayActionImplInternal.complete();
	}

	public void close(long sequenceNo) {
		compat1PlayData.sequenceNo = sequenceNo;
		stcPlayActionImplInternal.close();
	}
}
