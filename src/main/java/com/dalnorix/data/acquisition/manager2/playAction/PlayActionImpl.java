/*
 * Tracks one playback for reporting. Each start method records a nanoTime stamp, and the matching
 * end method turns the gap into milliseconds and asks PlayerContext to switch state. Only when
 * that switch is accepted does it build and queue a play event bean. Each bean is tagged with this
 * action's playSid and with the page sid captured at creation. error, complete and close end the
 * action with a finish event, and reset then clears all stamps and removes the action from
 * PlayActionManagerImpl, which it joined in startApi. Beans are queued on BackgroundExecutor, so
 * the calls return before anything is sent.
 */
package com.dalnorix.data.acquisition.manager2.playAction;

import com.dalnorix.data.acquisition.ISTCPlayAction;
import com.dalnorix.data.acquisition.STCBigDataConfig;
import com.dalnorix.data.acquisition.beanExternal.IPlayData;
import com.dalnorix.data.acquisition.beanExternal.PlayParams;
import com.dalnorix.data.acquisition.beanExternal.type.PlayEventType;
import com.dalnorix.data.acquisition.beanExternal.type.Strategy;
import com.dalnorix.data.acquisition.beanInternal.BaseBean_SDKPrivate;
import com.dalnorix.data.acquisition.beanInternal.PlayActionBean_SDKSDKPrivate;
import com.dalnorix.data.acquisition.data2.SessionInfo;
import com.dalnorix.data.acquisition.data2.state.PlayerContext;
import com.dalnorix.data.acquisition.data2.storage.ReportSink;
import com.dalnorix.data.acquisition.manager2.BackgroundExecutor;
import com.dalnorix.data.acquisition.manager2.BaseDataManager;
import com.dalnorix.data.acquisition.manager2.bean.PlayBeanBuilder;
import com.dalnorix.data.acquisition.utils.LogUtil;
import com.dalnorix.data.acquisition.utils.StubHooks;
import com.dalnorix.data.acquisition.utils.Tools;

public class PlayActionImpl extends BaseDataManager implements ISTCPlayAction, ISTCPlayActionInternal {

    private PlayActionManagerImpl manager;
    private PlayerContext state;
    private IPlayData playData;

    /**
     * Start stamps in nanoTime units; 0 means the phase is not open, and both the end methods and
     * getState rely on that.
     */
    private long apiStart;
    private long prepareStart;
    private long bufferStart;
    /**
     * dragPosition holds the play position read at startDrag, and pausePosition the one read at
     * startPause.
     */
    private long dragStart, dragPosition;
    private long pauseStart, pausePosition;

    private final String playSid;
    private final String pageSid;

    /**
     * playSid is generated once per action and never changes, so every event of this action shares
     * it.
     */
    public PlayActionImpl(PlayActionManagerImpl manager, SessionInfo dataContext, ReportSink dataStore, IPlayData playData) {
        super(dataContext, dataStore);
        this.manager = manager;
        this.playData = playData;
        this.state = new PlayerContext();
        this.playSid = Tools.getUUID();
        // The sid of the page that is current when playback is created.
        this.pageSid = dataContext.getPageSid();
    }

    @Override
    public void startApi() {
        if (STCBigDataConfig.isREPORT()) {
            StubHooks.init();

            // Only startApi adds the action to the manager, so an action used without it is never
            // seen by isPlaying or getLastPlayingAction.
            manager.registerAction(this);
            apiStart = System.nanoTime();
            LogUtil.debug("-PLAY    ", "startApi");

            StubHooks.init("startApi");
        }
    }

    @Override
    public void endApi() {
        // isInvalid logs an error and blocks the call when the play data or its params are
        // missing.
        if (STCBigDataConfig.isREPORT() && !isInvalid()) {
            StubHooks.init();

            PlayParams playParams = getData().getPlayParams();
            long position = getData().getPlayParams().getCurrent_position();

            // Example: startApi at 2,000,000,000 ns and endApi at 2,350,000,000 ns gives
            // 350,000,000 / 1,000,000 = 350 ms as the cost.
            if (apiStart != 0) {
                if (this.state.switchToApi()) {
                    reportEvent(playParams, PlayEventType.api, Math.abs(System.nanoTime() - apiStart) / 1000000L, position);
                    LogUtil.debug("-PLAY    ", "endApi");
                }
                // Cleared even when PlayerContext rejects the switch, so the next endApi needs a
                // new startApi.
                apiStart = 0;
            } else {
                LogUtil.error("-PLAY    ", "You must call startApi() before endApi()!");
            }

            StubHooks.init("endApi");
        }
    }

    @Override
    public void startPrepare() {
        // Unlike the other start calls, startPrepare and startBuffer skip the validity check, so
        // they can be stamped before play data is complete.
        if (STCBigDataConfig.isREPORT()) {
            prepareStart = System.nanoTime();
            LogUtil.debug("-PLAY    ", "startPrepare");
        }
    }

    @Override
    public void endPrepare() {
        if (STCBigDataConfig.isREPORT() && !isInvalid()) {
            StubHooks.init();

            PlayParams playParams = getData().getPlayParams();
            long position = getData().getPlayParams().getCurrent_position();

            if (prepareStart != 0) {
                if (this.state.switchToReady()) {
                    reportEvent(playParams, PlayEventType.ready, Math.abs(System.nanoTime() - prepareStart) / 1000000L, position);
                    LogUtil.debug("-PLAY    ", "endPrepare");
                }
                prepareStart = 0;
            } else {
                LogUtil.error("-PLAY    ", "You must call startPrepare() before endPrepare()!");
            }

            StubHooks.init("endPrepare");
        }
    }

    @Override
    public void play() {
        if (STCBigDataConfig.isREPORT() && !isInvalid()) {
            StubHooks.init();

            PlayParams playParams = getData().getPlayParams();
            long position = getData().getPlayParams().getCurrent_position();

            // play has no duration, so its cost is reported as 0.
            if (this.state.switchToPlay()) {
                reportEvent(playParams, PlayEventType.play, 0, position);
                LogUtil.debug("-PLAY    ", "play");
            }

            StubHooks.init("play");
        }
    }

    @Override
    public void startPause() {
        if (STCBigDataConfig.isREPORT() && !isInvalid()) {
            StubHooks.init();

            // Overwrites any pause that is already open, so the reported duration runs from the
            // most recent startPause.
            pauseStart = System.nanoTime();
            pausePosition = getData().getPlayParams().getCurrent_position();
            LogUtil.debug("-PLAY    ", "startPause");

            StubHooks.init("startPause");
        }
    }

    @Override
    public void endPause() {
        if (STCBigDataConfig.isREPORT() && !isInvalid()) {
            StubHooks.init();

            PlayParams playParams = getData().getPlayParams();
            long position = getData().getPlayParams().getCurrent_position();

            if (pauseStart != 0) {
                if (this.state.switchToPause()) {
                    reportEvent(playParams, PlayEventType.pause, Math.abs(System.nanoTime() - pauseStart) / 1000000L, position);
                    LogUtil.debug("-PLAY    ", "endPause");
                }
                pauseStart = 0;
            } else {
                LogUtil.error("-PLAY    ", "You must call startPause() before endPause()!");
            }

            StubHooks.init("endPause");
        }
    }

    @Override
    public void startBuffer() {
        if (STCBigDataConfig.isREPORT()) {
            bufferStart = System.nanoTime();
            LogUtil.debug("-PLAY    ", "startBuffer");
        }
    }

    @Override
    public void endBuffer() {
        if (STCBigDataConfig.isREPORT() && !isInvalid()) {
            StubHooks.init();

            PlayParams playParams = getData().getPlayParams();
            long position = getData().getPlayParams().getCurrent_position();

            if (bufferStart != 0) {
                if (this.state.switchToBuffer()) {
                    reportEvent(playParams, PlayEventType.buffer, Math.abs(System.nanoTime() - bufferStart) / 1000000L, position);
                    LogUtil.debug("-PLAY    ", "endBuffer");
                }
                bufferStart = 0;
            } else {
                LogUtil.error("-PLAY    ", "You must call startBuffer() before endBuffer()!");
            }

            StubHooks.init("endBuffer");
        }
    }

    @Override
    public void startDrag() {
        if (STCBigDataConfig.isREPORT() && !isInvalid()) {
            dragStart = System.nanoTime();
            // The position read at drag start becomes the bean's start position, and the position
            // read at endDrag becomes its end position.
            dragPosition = getData().getPlayParams().getCurrent_position();
            LogUtil.debug("-PLAY    ", "startDrag");
        }
    }

    @Override
    public void endDrag() {
        if (STCBigDataConfig.isREPORT() && !isInvalid()) {
            StubHooks.init();

            PlayParams playParams = getData().getPlayParams();
            long position = getData().getPlayParams().getCurrent_position();

            if (dragStart != 0) {
                if (this.state.switchToDrag()) {
                    reportEvent(playParams, PlayEventType.drag, Math.abs(System.nanoTime() - dragStart) / 1000000L, dragPosition, position);
                    LogUtil.debug("-PLAY    ", "endDrag");
                }
                dragStart = 0;
            } else {
                LogUtil.error("-PLAY    ", "You must call startDrag() before endDrag()!");
            }

            StubHooks.init("endDrag");
        }
    }

    @Override
    public void error() {
        if (STCBigDataConfig.isREPORT() && !isInvalid()) {
            StubHooks.init();

            PlayParams playParams = getData().getPlayParams();
            long position = getData().getPlayParams().getCurrent_position();

            // An accepted error yields two beans, error and then finish, and ends the action. A
            // rejected switch sends nothing and leaves the action registered.
            if (this.state.switchToError()) {
                reportEvent(playParams, PlayEventType.error, 0, position);

                this.state.switchToFinish();
                reportEvent(playParams, PlayEventType.finish, 0, position);
                reset();
                LogUtil.debug("-PLAY    ", "error");
            }

            StubHooks.init("error");
        }
    }

    @Override
    public void complete() {
        if (STCBigDataConfig.isREPORT() && !isInvalid()) {
            StubHooks.init();

            PlayParams playParams = getData().getPlayParams();
            long position = getData().getPlayParams().getCurrent_position();

            // Completion is reported only as a finish event, with no event of its own.
            if (this.state.switchToComplete()) {
                this.state.switchToFinish();
                reportEvent(playParams, PlayEventType.finish, 0, position);
                reset();
                LogUtil.debug("-PLAY    ", "complete");
            }

            StubHooks.init("complete");
        }
    }

    @Override
    public void close() {
        if (STCBigDataConfig.isREPORT() && !isInvalid()) {
            StubHooks.init();

            PlayParams playParams = getData().getPlayParams();
            long position = getData().getPlayParams().getCurrent_position();

            // A stop event is sent unless PlayerContext reports id 8, 7 or 9 or rejects the stop.
            // Finish is then tried on its own, and if it is rejected the action stays registered
            // with its stamps kept.
            if (this.state.getStateId() != 8 &&
                    this.state.getStateId() != 7 &&
                    this.state.getStateId() != 9 &&
                    this.state.switchToStop()) {
                reportEvent(playParams, PlayEventType.stop, 0, position);
            }

            if (this.state.switchToFinish()) {
                reportEvent(playParams, PlayEventType.finish, 0, position);
                reset();
                LogUtil.debug("-PLAY    ", "close");
            }

            StubHooks.init("close");
        }
    }

    @Override
    public IPlayData getData() {
        return playData;
    }

    /**
     * Open stamps override PlayerContext and are checked in this order: pause (6), api (1),
     * prepare (2), drag (5), buffer (3). With no stamp open, context id 6 is returned as 4 and any
     * other id as it is. Example: with pause and buffer both open the result is 6.
     * PlayActionManagerImpl.isPlaying reads this value.
     */
    @Override
    public int getState() {
        if (pauseStart != 0) {
            return 6;
        }
        if (apiStart != 0) {
            return 1;
        }
        if (prepareStart != 0) {
            return 2;
        }
        if (dragStart != 0) {
            return 5;
        }
        if (bufferStart != 0) {
            return 3;
        }
        if (state.getStateId() == 6) {
            return 4;
        }
        return state.getStateId();
    }

    @Override
    public String getPlaySid() {
        return playSid;
    }

    @Override
    public String getPageSid() {
        return pageSid;
    }

    @Override
    public String getPageId() {
        // Returns empty when the play data or its params are absent.
        if (playData != null && playData.getPlayParams() != null) {
            return playData.getPlayParams().getPage_id();
        }
        return "";
    }

    /**
     * Zeroes every stamp so that getState falls back to PlayerContext, then drops the action from
     * the manager's list.
     */
    private void reset() {
        apiStart = 0;
        prepareStart = 0;
        bufferStart = 0;
        dragStart = 0;
        pauseStart = 0;

        manager.unregisterAction(this);
    }

    /**
     * Single-position form: the given position is used as both the start and the end position.
     */
    void reportEvent(PlayParams playParams, PlayEventType eventName, long costTime, long position) {
        reportEvent(playParams, eventName, costTime, position, position);
    }

    void reportEvent(PlayParams playParams, PlayEventType eventName, long costTime, long startPos, long endPos) {
        // A null playParams only logs an error, and no bean is sent.
        if (playParams == null) {
            LogUtil.error("-PLAY    ", "playParams is null");
        } else {
            // pageSid here is the sid of the page this action was created on.
            PlayBeanBuilder playBeanBuilder = new PlayBeanBuilder(getStore(), playParams, pageSid, playSid, eventName, costTime);
            PlayActionBean_SDKSDKPrivate playBean = playBeanBuilder.build();
            // Positions are stored as decimal strings; for example, 12000 becomes "12000".
            playBean.setStart_play_pos(String.valueOf(startPos));
            playBean.setEnd_play_pos(String.valueOf(endPos));
            if (playBean != null) {
                sendBean(playBean, PlayActionBean_SDKSDKPrivate.class);
            }
        }
    }

    /**
     * Checks on every call and logs an error each time the data or its params are missing.
     */
    private boolean isInvalid() {
        boolean invalid = true;
        if (getData() != null && getData().getPlayParams() != null) {
            invalid = false;
        }
        if (invalid) {
            LogUtil.error("-PLAY    ", "invalid data");
        }
        return invalid;
    }

    @Override
    public void sendBean(final BaseBean_SDKPrivate bean, final Class type) {
        BackgroundExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (STCBigDataConfig.getStrategy() == Strategy.BATCH) {
                    sender.enqueue(bean, null, false);
                } else {
                    sender.enqueue(bean, type, false);
                }
            }
        });
    }

}
