/*
 * Decides when the app session ID changes and reports each new session. Events 256 and 512, a
 * missing or expired saved state at start, and renewSession each start a session. Starting one
 * puts a UUID into the shared SessionInfo, saves its creation time in preferences, sends an
 * AppSessionBean and records the last action time.
 */
package com.dalnorix.data.acquisition.manager2.session;

import com.dalnorix.data.acquisition.STCBigDataConfig;
import com.dalnorix.data.acquisition.beanInternal.AppSessionBean_SDKPrivate;
import com.dalnorix.data.acquisition.core.AcquisitionFacade;
import com.dalnorix.data.acquisition.data2.SessionInfo;
import com.dalnorix.data.acquisition.data2.storage.ReportSink;
import com.dalnorix.data.acquisition.manager2.BaseDataManager;
import com.dalnorix.data.acquisition.prefs.PreferenceStore;
import com.dalnorix.data.acquisition.utils.Tools;

public class AppSessionManager extends BaseDataManager implements SessionPolicy {

    private static volatile AppSessionManager instance = null;

    private AppSessionManager(SessionInfo store, ReportSink sender) {
        super(store, sender);
    }

    /**
     * The first call's store and sender are kept, and the arguments of later calls are ignored.
     */
    public static AppSessionManager getInstance(SessionInfo store, ReportSink sender) {
        if (instance == null) {
            synchronized (AppSessionManager.class) {
                if (instance == null) {
                    instance = new AppSessionManager(store, sender);
                }
            }
        }
        return instance;
    }

    @Override
    public void onEvent(int eventId, Object param) {

        // both events force a new session
        switch (eventId) {
            case 256:
                maybeStartSession(true);
                break;
            case 512:
                maybeStartSession(true);
                break;
        }
    }

    @Override
    public void checkOnStart() {
        if (AcquisitionFacade.getInstance().getCacheStore().hasSavedState()) {
            if (AcquisitionFacade.getInstance().getCacheStore().isExpired()) {
                maybeStartSession(true);
            }
        } else {
            maybeStartSession(true);
        }
    }

    /**
     * session timeout
     */
    long sessionTimeout = STCBigDataConfig.getDefaultSessionIdRefreshTime() * 1000;

    /**
     * True when the gap exceeds sessionTimeout, which is the configured refresh time times 1000;
     * for example, 30 gives 30000, so a gap of 30001 counts.
     */
    private boolean isTimedOut(final long lastActionNanoTime,
                               final long nowNanoTime) {
        return nowNanoTime - lastActionNanoTime > this.sessionTimeout;
    }

    private void startNewSession() {
        this.generateSessionId();
        final String sessionId = this.getStore().getSessionId();

        AppSessionBean_SDKPrivate bean = new AppSessionBean_SDKPrivate(getStore());
        bean.setSession_id(sessionId);
        sendBean(bean, AppSessionBean_SDKPrivate.class);

        // The last action time is stored as System.nanoTime() divided by 1,000,000.
        this.getStore().setLastActionTime(
                System.nanoTime() / 1000000L);
    }

    /**
     * With force false, a session starts only when isSessionStale reports that the saved time is
     * too old.
     */
    private void maybeStartSession(boolean force) {
        if (force) {
            this.startNewSession();
        } else if (this.isSessionStale()) {
            this.startNewSession();
        }
    }

    private void generateSessionId() {
        String uuid = Tools.getUUID();
        getStore().setSessionId(uuid);
        this.saveGenerateTime();
    }

    private void saveGenerateTime() {
        final long generateTime = System.nanoTime();
        PreferenceStore.getInstance().putValue(this.sessionKey, generateTime);
    }

    final String sessionKey = "kSTCBigDataAppSessionIDGenerateTimeKey";

    private boolean isSessionStale() {
        // A missing or unparsable saved time defaults to now, so the difference is about zero and
        // the session is not stale.
        long localGenerateTime = PreferenceStore.getInstance().getLong(this.sessionKey,
                System.nanoTime());
        final long now = System.nanoTime();
        final long diff = now - localGenerateTime;
        final boolean hasTimedOut = diff > sessionTimeout;
        // The saved time is rewritten on every check, so staleness measures the gap since the last
        // check, not since the ID was generated.
        this.saveGenerateTime();
        return hasTimedOut;
    }

    @Override
    public boolean isExpired(long currentNanoTime) {
        // The given value is the earlier time: given 1000, a current value of 32000 and a timeout
        // of 30000, the gap of 31000 returns true.
        return isTimedOut(currentNanoTime,
                System.nanoTime() / 1000000L);
    }

    @Override
    public void renewSession() {
        // startNewSession generates another ID, so the ID sent in the bean is the second one.
        this.generateSessionId();
        this.saveGenerateTime();
        this.maybeStartSession(true);
    }
}
