/*
 * Wraps another EventListener and forwards calls only while the isStartLoad flag is set.
 * onStartLoad sets the flag and onStop clears it, so load and stop form pairs and a new cycle can
 * begin after each stop.
 */
package com.library.starcor.ad.view.mediafile;

/**
 * 保证事件匹配关系
 * startLoad 只能响应第一次
 * start、pause、resume、timerUpdate 必须在startLoad后面调用
 * stop 必须在startLoad后面调用，并且每次startLoad后只响应一次
 */
class StrictEventFilter implements IController.EventListener {
    private boolean isStartLoad;
    private IController.EventListener inner;

    StrictEventFilter(IController.EventListener inner) {
        this.inner = inner;
    }

    @Override
    public void onStartLoad() {
        if (!isStartLoad) {
            isStartLoad = true;
            inner.onStartLoad();
        }
    }

    @Override
    public void onStart() {
        if (isStartLoad) {
            inner.onStart();
        }
    }

    @Override
    public void onPause() {
        if (isStartLoad) {
            inner.onPause();
        }
    }

    @Override
    public void onResume() {
        if (isStartLoad) {
            inner.onResume();
        }
    }


    @Override
    public void onTimerUpdate(int curTimeMs, int durationMs) {
        if (isStartLoad) {
            inner.onTimerUpdate(curTimeMs, durationMs);
        }
    }

    @Override
    public void onStop(int stopCode, Exception exception) {
        if (isStartLoad) {
            // The flag is cleared before forwarding, so a second onStop in the same cycle is
            // dropped and a later onStartLoad is accepted again.
            isStartLoad = false;
            inner.onStop(stopCode, exception);
        }
    }
}
