/*
 * SessionInfo is a lazily created, process-wide holder for the session, page, playback, user and
 * device values, read through AcquisitionFacade. When the facade's cache store is enabled, session
 * id, event source, last action time and user id live in one shared GlobalDetect_SDKPrivate
 * object. Each write updates that object at once and is then re-applied and saved by a task on
 * BackgroundExecutor; with the store disabled, plain fields are used instead. Video fields come
 * from the last playing action while playing, otherwise from the current page's event value.
 * Device fields come from the IInitData passed to setInitData, which getUserId reads directly, so
 * setInitData must be called before it.
 */
package com.dalnorix.data.acquisition.data2;

import android.text.TextUtils;

import com.dalnorix.data.acquisition.beanExternal.IInitData;
import com.dalnorix.data.acquisition.beanExternal.type.ClientType;
import com.dalnorix.data.acquisition.beanInternal.GlobalDetect_SDKPrivate;
import com.dalnorix.data.acquisition.core.AcquisitionFacade;
import com.dalnorix.data.acquisition.manager2.BackgroundExecutor;
import com.dalnorix.data.acquisition.manager2.globaldetect.GlobalDetector;
import com.dalnorix.data.acquisition.utils.LogUtil;
import com.dalnorix.data.acquisition.utils.Tools;

/**
 * Every getter re-reads the facade's managers and cache store on each call, so results follow the
 * current page, the playback state and the store's enabled or primary mode at that moment, rather
 * than a snapshot.
 */
public class SessionInfo {
    /**
     * Volatile, so the double-checked locking in getInstance never hands a thread a reference to a
     * partly constructed instance.
     */
    private static volatile SessionInfo instance;

    /**
     * Starts empty, so the first getUserId call counts as the first assignment and not as a user
     * switch.
     */
    private String userId = "";
    /**
     * Only read and written while the cache store is disabled; with the store enabled, the session
     * id lives in the shared detect object.
     */
    private String sessionId = "";

    /**
     * Stays null until setInitData; the device getters then return empty strings or PHONE, but
     * getUserId dereferences it directly.
     */
    private IInitData initData = null;

    /**
     * -1 means no action time has been recorded yet. This value is only seen while the cache store
     * is disabled.
     */
    private long lastActionTime = -1;

    /**
     * Volatile, so a replacement made through setGlobalDetect or initFromDetector is seen by the
     * background save tasks, which look the object up again when they run.
     */
    private volatile GlobalDetect_SDKPrivate globalDetect;

    private SessionInfo() {}

    /**
     * The first null check skips locking once the instance exists; the second, under the class
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static SessionInfo getInstance() {
        if (instance == null) {
            synchronized (SessionInfo.class) {
                if (instance == null) {
                    instance = new SessionInfo();
                }
            }
        }
        return instance;
    }

    public void setSessionId(final String sessionId) {
        if (AcquisitionFacade.getInstance().getCacheStore().isEnabled()) {
            // The value is set right away so a getSessionId call straight after this one returns
            // it, without waiting for the background task.
            getGlobalDetect().setSession_id(sessionId);
            // The task calls getGlobalDetect again when it runs, so if the shared object was
            // replaced in between, the new object also gets the value before it is saved.
            BackgroundExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    GlobalDetect_SDKPrivate gdsdkp = getGlobalDetect();
                    gdsdkp.setSession_id(sessionId);
                    AcquisitionFacade.getInstance().getCacheStore().save(gdsdkp);
                }
            });
        } else {
            this.sessionId = sessionId;
        }
    }

    public String getSessionId() {
        // Must read from the same store that setSessionId wrote to; switching the store on or off
        // between a set and a get gives the other source's value.
        return AcquisitionFacade.getInstance().getCacheStore().isEnabled() ? getGlobalDetect().getSession_id() : sessionId;
    }

    boolean isPlaying() {
        return AcquisitionFacade.getInstance().getPlayActionManager().isPlaying();
    }

    /**
     * Takes the first non-empty of: the current page's sid, then the last playing action's page
     * sid. A fresh UUID is made only when the page manager has no page at all.
     */
    public String getPageSid() {
        String pageSid = AcquisitionFacade.getInstance().getPageManager().getCurrentPageSid();
        if (TextUtils.isEmpty(pageSid)) {
            if (AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction() != null) {
                pageSid = AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getPageSid();
            }
        }
        // With no page and no playing action, every call returns a new UUID, so two calls give
        // different values. If a page exists but its sid is empty, the empty or null value is
        // returned as is.
        if (TextUtils.isEmpty(pageSid) && !AcquisitionFacade.getInstance().getPageManager().hasPage()) {
            pageSid = Tools.getUUID();
        }
        return pageSid;
    }

    /**
     * Returns an empty string while not playing, and also while playing if there is no last
     * playing action, which is logged.
     */
    public String getPlaySid() {
        String playSid = "";
        if (isPlaying()) {
            if (AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction() == null) {
                LogUtil.error("-HEARTBEAT", "has no playingAction");
            } else {
                playSid = AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getPlaySid();
            }
        }
        return playSid;
    }

    /**
     * Falls back to the last playing action's page id when there is no current page id, and to the
     * fixed value p_system_init when there is no playing action either.
     */
    public String getPageId() {
        String pageId = AcquisitionFacade.getInstance().getPageManager().getCurrentPageId();
        if (TextUtils.isEmpty(pageId)) {
            if (AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction() == null) {
                pageId = "p_system_init";
            } else {
                pageId = AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getPageId();
            }
        }
        return pageId;
    }

    public String getEventSource() {
        // Three cases in order: with the cache store enabled, the stored value; with no page,
        // p_system_init; otherwise the current page's event source, or an empty string if the
        // page, its data or its page params are null.
        return AcquisitionFacade.getInstance().getCacheStore().isEnabled() ? getGlobalDetect().getEvent_source() :
                !AcquisitionFacade.getInstance().getPageManager().hasPage() ?
                "p_system_init" : AcquisitionFacade.getInstance().getPageManager().getCurrentPage() != null
                && AcquisitionFacade.getInstance().getPageManager().getCurrentPage().getData() != null
                && AcquisitionFacade.getInstance().getPageManager().getCurrentPage().getData().getPageParams() != null ?
                AcquisitionFacade.getInstance().getPageManager().getCurrentPage().getData().getPageParams().getEventSource() : "";
    }

    /**
     * Does nothing when the cache store is disabled. In that case getEventSource derives the
     * value from the current page instead.
     */
    public void setEventSource(final String eventSource) {
        if (AcquisitionFacade.getInstance().getCacheStore().isEnabled()) {
            // Set at once so getEventSource sees it immediately; the posted task sets it again on
            // whatever object is current when it runs, then saves that object.
            getGlobalDetect().setEvent_source(eventSource);
            BackgroundExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    GlobalDetect_SDKPrivate gdsdkp = getGlobalDetect();
                    gdsdkp.setEvent_source(eventSource);
                    AcquisitionFacade.getInstance().getCacheStore().save(gdsdkp);
                }
            });
        }
    }

    public long getLastActionTime() {
        // A stored value is read when the cache store is enabled; otherwise the field, which is -1
        // until the first set.
        return AcquisitionFacade.getInstance().getCacheStore().isEnabled() ? getGlobalDetect().getLast_action_time() : lastActionTime;
    }

    public void setLastActionTime(final long lastActionTime) {
        if (AcquisitionFacade.getInstance().getCacheStore().isEnabled()) {
            // Same two-step write as setSessionId: update in memory now, then re-apply and save on
            // the background executor.
            getGlobalDetect().setLast_action_time(lastActionTime);
            BackgroundExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    GlobalDetect_SDKPrivate gdsdkp = getGlobalDetect();
                    gdsdkp.setLast_action_time(lastActionTime);
                    AcquisitionFacade.getInstance().getCacheStore().save(gdsdkp);
                }
            });
        } else {
            // With the store disabled, nothing is saved, so this value is held in memory only.
            this.lastActionTime = lastActionTime;
        }
    }

    /**
     * ============================视频相关字段==========================
     */
    public String getAssetId() {
        // Starts empty and stays empty on every missing link. While playing, the value comes from
        // the last playing action's play params. Otherwise it comes from the current page's event
        // value. Each null link along the way is logged under the HEARTBEAT tag.
        String assetId = "";
        if (isPlaying()) {
            if (AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction() == null) {
                LogUtil.error("-HEARTBEAT", "has no playingAction");
            } else {
                if (AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getData() != null
                        && AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getData().getPlayParams() != null) {
                    assetId = AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getData().getPlayParams().getAsset_id();
                } else {
                    LogUtil.error("-HEARTBEAT", "playing data is null");
                }
            }
        } else {
            // Not playing and no current page, or a page without data: the result stays empty and
            // nothing is logged.
            if (AcquisitionFacade.getInstance().getPageManager().getCurrentPage() != null
                    && AcquisitionFacade.getInstance().getPageManager().getCurrentPage().getData() != null) {
                if (AcquisitionFacade.getInstance().getPageManager().getCurrentPage().getData().getPageParams() != null
                        && AcquisitionFacade.getInstance().getPageManager().getCurrentPage().getData().getPageParams() != null) {
                    if (AcquisitionFacade.getInstance().getPageManager().getCurrentPage().getData().getPageParams().getEventValue() != null) {
                        assetId = AcquisitionFacade.getInstance().getPageManager().getCurrentPage().getData().getPageParams().getEventValue().getAsset_id();
                    } else {
                        LogUtil.error("-HEARTBEAT", "current page data is null");
                    }
                } else {
                    LogUtil.error("-HEARTBEAT", "current page data is null");
                }
            }
        }
        return assetId;
    }

    public String getCategoryId() {
        // Same lookup order and empty-string results as getAssetId, but reading the category id.
        String categoryId = "";
        if (isPlaying()) {
            if (AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction() == null) {
                LogUtil.error("-HEARTBEAT", "has no playingAction");
            } else {
                if (AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getData() != null
                        && AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getData().getPlayParams() != null) {
                    categoryId = AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getData().getPlayParams().getCategory_id();
                } else {
                    LogUtil.error("-HEARTBEAT", "playing data is null");
                }
            }
        } else {
            if (AcquisitionFacade.getInstance().getPageManager().getCurrentPage() != null
                    && AcquisitionFacade.getInstance().getPageManager().getCurrentPage().getData() != null) {
                if (AcquisitionFacade.getInstance().getPageManager().getCurrentPage().getData().getPageParams() != null
                        && AcquisitionFacade.getInstance().getPageManager().getCurrentPage().getData().getPageParams() != null) {
                    if (AcquisitionFacade.getInstance().getPageManager().getCurrentPage().getData().getPageParams().getEventValue() != null) {
                        categoryId = AcquisitionFacade.getInstance().getPageManager().getCurrentPage().getData().getPageParams().getEventValue().getCategory_id();
                    } else {
                        LogUtil.error("-HEARTBEAT", "current page data is null");
                    }
                } else {
                    LogUtil.error("-HEARTBEAT", "current page data is null");
                }
            }
        }
        return categoryId;
    }

    public String getVideoId() {
        // Same lookup as getAssetId, reading the video id from play params while playing, or from
        // the page's event value otherwise.
        String videoId = "";
        if (isPlaying()) {
            if (AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction() == null) {
                LogUtil.error("-HEARTBEAT", "has no playingAction");
            } else {
                if (AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getData() != null
                        && AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getData().getPlayParams() != null) {
                    videoId = AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getData().getPlayParams().getVideo_id();
                } else {
                    LogUtil.error("-HEARTBEAT", "playing data is null");
                }
            }
        } else {
            if (AcquisitionFacade.getInstance().getPageManager().getCurrentPage() != null
                    && AcquisitionFacade.getInstance().getPageManager().getCurrentPage().getData() != null) {
                if (AcquisitionFacade.getInstance().getPageManager().getCurrentPage().getData().getPageParams() != null
                        && AcquisitionFacade.getInstance().getPageManager().getCurrentPage().getData().getPageParams() != null) {
                    if (AcquisitionFacade.getInstance().getPageManager().getCurrentPage().getData().getPageParams().getEventValue() != null) {
                        videoId = AcquisitionFacade.getInstance().getPageManager().getCurrentPage().getData().getPageParams().getEventValue().getVideo_id();
                    } else {
                        LogUtil.error("-HEARTBEAT", "current page data is null");
                    }
                } else {
                    LogUtil.error("-HEARTBEAT", "current page data is null");
                }
            }
        }
        return videoId;
    }

    public String getVideoName() {
        // Same lookup as getAssetId, reading the video name.
        String videoName = "";
        if (isPlaying()) {
            if (AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction() == null) {
                LogUtil.error("-HEARTBEAT", "has no playingAction");
            } else {
                if (AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getData() != null
                        && AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getData().getPlayParams() != null) {
                    videoName = AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getData().getPlayParams().getVideo_name();
                } else {
                    LogUtil.error("-HEARTBEAT", "playing data is null");
                }
            }
        } else {
            if (AcquisitionFacade.getInstance().getPageManager().getCurrentPage() != null
                    && AcquisitionFacade.getInstance().getPageManager().getCurrentPage().getData() != null) {
                if (AcquisitionFacade.getInstance().getPageManager().getCurrentPage().getData().getPageParams() != null
                        && AcquisitionFacade.getInstance().getPageManager().getCurrentPage().getData().getPageParams() != null) {
                    if (AcquisitionFacade.getInstance().getPageManager().getCurrentPage().getData().getPageParams().getEventValue() != null) {
                        videoName = AcquisitionFacade.getInstance().getPageManager().getCurrentPage().getData().getPageParams().getEventValue().getVideo_name();
                    } else {
                        LogUtil.error("-HEARTBEAT", "current page data is null");
                    }
                } else {
                    LogUtil.error("-HEARTBEAT", "current page data is null");
                }
            }
        }
        return videoName;
    }

    public String getVideoType() {
        // Only filled while playing; on pages this always returns an empty string. The value is
        // the enum constant's name in lower case, so a constant named ABC gives abc.
        String videoType = "";
        if (isPlaying()) {
            if (AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction() == null) {
                LogUtil.error("-HEARTBEAT", "has no playingAction");
            } else {
                if (AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getData() != null
                        && AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getData().getPlayParams() != null) {
                    videoType = AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getData().getPlayParams().getVideo_type().name().toLowerCase();
                } else {
                    LogUtil.error("-HEARTBEAT", "playing data is null");
                }
            }
        }
        return videoType;
    }

    public String getEpisodeId() {
        // Same lookup as getAssetId, reading the episode id from play params or from the page's
        // event value.
        String episodeId = "";
        if (isPlaying()) {
            if (AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction() == null) {
                LogUtil.error("-HEARTBEAT", "has no playingAction");
            } else {
                if (AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getData() != null
                        && AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getData().getPlayParams() != null) {
                    episodeId = AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getData().getPlayParams().getEpisode_id();
                } else {
                    LogUtil.error("-HEARTBEAT", "playing data is null");
                }
            }
        } else {
            if (AcquisitionFacade.getInstance().getPageManager().getCurrentPage() != null
                    && AcquisitionFacade.getInstance().getPageManager().getCurrentPage().getData() != null) {
                if (AcquisitionFacade.getInstance().getPageManager().getCurrentPage().getData().getPageParams() != null
                        && AcquisitionFacade.getInstance().getPageManager().getCurrentPage().getData().getPageParams() != null) {
                    if (AcquisitionFacade.getInstance().getPageManager().getCurrentPage().getData().getPageParams().getEventValue() != null) {
                        episodeId = AcquisitionFacade.getInstance().getPageManager().getCurrentPage().getData().getPageParams().getEventValue().getEpisode_id();
                    } else {
                        LogUtil.error("-HEARTBEAT", "current page data is null");
                    }
                } else {
                    LogUtil.error("-HEARTBEAT", "current page data is null");
                }
            }
        }
        return episodeId;
    }

    public String getMediaId() {
        // Same lookup as getAssetId, reading the media id.
        String mediaId = "";
        if (isPlaying()) {
            if (AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction() == null) {
                LogUtil.error("-HEARTBEAT", "has no playingAction");
            } else {
                if (AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getData() != null
                        && AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getData().getPlayParams() != null) {
                    mediaId = AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getData().getPlayParams().getMedia_id();
                } else {
                    LogUtil.error("-HEARTBEAT", "playing data is null");
                }
            }
        } else {
            if (AcquisitionFacade.getInstance().getPageManager().getCurrentPage() != null
                    && AcquisitionFacade.getInstance().getPageManager().getCurrentPage().getData() != null) {
                if (AcquisitionFacade.getInstance().getPageManager().getCurrentPage().getData().getPageParams() != null
                        && AcquisitionFacade.getInstance().getPageManager().getCurrentPage().getData().getPageParams() != null) {
                    if (AcquisitionFacade.getInstance().getPageManager().getCurrentPage().getData().getPageParams().getEventValue() != null) {
                        mediaId = AcquisitionFacade.getInstance().getPageManager().getCurrentPage().getData().getPageParams().getEventValue().getMedia_id();
                    } else {
                        LogUtil.error("-HEARTBEAT", "current page data is null");
                    }
                } else {
                    LogUtil.error("-HEARTBEAT", "current page data is null");
                }
            }
        }
        return mediaId;
    }

    public String getPlaybillStartTime() {
        // Only filled while playing, with no page fallback.
        String playbillStartTime = "";
        if (isPlaying()) {
            if (AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction() == null) {
                LogUtil.error("-HEARTBEAT", "has no playingAction");
            } else {
                if (AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getData() != null
                        && AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getData().getPlayParams() != null) {
                    // Concatenating with an empty string turns the value into text, so a start
                    // time of 1500 comes back as the string 1500.
                    playbillStartTime = AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getData().getPlayParams().getPlaybill_start_time() + "";
                } else {
                    LogUtil.error("-HEARTBEAT", "playing data is null");
                }
            }
        }
        return playbillStartTime;
    }

    public String getPlaybillLength() {
        // Only filled while playing; like the start time, the length is turned into text by string
        // concatenation.
        String playbillLength = "";
        if (isPlaying()) {
            if (AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction() == null) {
                LogUtil.error("-HEARTBEAT", "has no playingAction");
            } else {
                if (AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getData() != null
                        && AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getData().getPlayParams() != null) {
                    playbillLength = AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getData().getPlayParams().getPlaybill_length() + "";
                } else {
                    LogUtil.error("-HEARTBEAT", "playing data is null");
                }
            }
        }
        return playbillLength;
    }

    public String getPlaybillName() {
        // Only filled while playing; returns an empty string on pages and when play data is
        // missing.
        String playbillName = "";
        if (isPlaying()) {
            if (AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction() == null) {
                LogUtil.error("-HEARTBEAT", "has no playingAction");
            } else {
                if (AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getData() != null
                        && AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getData().getPlayParams() != null) {
                    playbillName = AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getData().getPlayParams().getPlaybill_name();
                } else {
                    LogUtil.error("-HEARTBEAT", "playing data is null");
                }
            }
        }
        return playbillName;
    }

    public String getActionType() {
        // While playing, this gives the same lowercased video type that getVideoType returns. When
        // not playing it is always view, even if no page exists.
        String actionType = "";
        if (isPlaying()) {
            if (AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction() == null) {
                LogUtil.error("-HEARTBEAT", "has no playingAction");
            } else {
                if (AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getData() != null
                        && AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getData().getPlayParams() != null) {
                    actionType = AcquisitionFacade.getInstance().getPlayActionManager().getLastPlayingAction().getData().getPlayParams().getVideo_type().name().toLowerCase();
                } else {
                    LogUtil.error("-HEARTBEAT", "playing data is null");
                }
            }
        } else {
            actionType = "view";
        }
        return actionType;
    }

    public String getUserId() {
        String user_id = "";
        // Only a primary store, or no store at all, derives the user id here. A secondary store
        // skips the block and returns the stored value at the end.
        if ((AcquisitionFacade.getInstance().getCacheStore().isEnabled() && AcquisitionFacade.getInstance().getCacheStore().isPrimary()) || !AcquisitionFacade.getInstance().getCacheStore().isEnabled()) {
            // An empty user id in the init data maps to gt_ followed by the device id. For
            // example, with device id D1 the result is gt_D1.
            if (TextUtils.isEmpty(initData.getUserId())) {
                user_id = "gt_" + getDeviceId();
            } else {
                user_id = getInitDataValue().getUserId();
                // A leading AND is removed. If the rest equals the device id, the gt_ form is used
                // instead. With device id D1: ANDD1 gives gt_D1, ANDU7 gives U7, and U7 stays U7.
                if (user_id != null && user_id.startsWith("AND")) {
                    user_id = user_id.substring(3);
                    if (user_id.equals(getDeviceId())) {
                        user_id = "gt_" + getDeviceId();
                    }
                }
            }
            // The empty start value marks the first call. The id is stored and, with a primary
            // store, saved right away on the calling thread. The check below then finds the values
            // equal, so no flush happens.
            if (TextUtils.isEmpty(userId)) {
                userId = user_id;
                if (AcquisitionFacade.getInstance().getCacheStore().isEnabled() && AcquisitionFacade.getInstance().getCacheStore().isPrimary()) {
                    getGlobalDetect().setUser_id(user_id);
                    AcquisitionFacade.getInstance().getCacheStore().save(getGlobalDetect());
                }
            }
            // A derived id that differs from the last one seen counts as a user switch. For
            // example, U7 then U8 triggers flushUpload and, with a primary store, saves U8.
            if (!userId.equals(user_id)) {
                userId = user_id;
                // 用户切换
                AcquisitionFacade.getInstance().flushUpload();
                if (AcquisitionFacade.getInstance().getCacheStore().isEnabled() && AcquisitionFacade.getInstance().getCacheStore().isPrimary()) {
                    getGlobalDetect().setUser_id(user_id);
                    AcquisitionFacade.getInstance().getCacheStore().save(getGlobalDetect());
                }
            }
        }
        // With the store enabled but not primary, this returns the shared object's user id. This
        // instance only writes that field in primary mode, so it reflects what was loaded into the
        // shared object.
        return AcquisitionFacade.getInstance().getCacheStore().isEnabled() && !AcquisitionFacade.getInstance().getCacheStore().isPrimary() ? getGlobalDetect().getUser_id() : user_id;
    }

    public void setInitData(IInitData initData) {
        this.initData = initData;
    }

    public String getSdkVersion() {
        // A fixed string; it does not depend on init data or on the cache store.
        return "v2.16.2";
    }

    public GlobalDetect_SDKPrivate getGlobalDetect() {
        // Creates an empty object when none was set or loaded, so callers always get an object
        // back. Values written before a later setGlobalDetect stay on the old object.
        if (globalDetect == null) {
            LogUtil.debug("-GLOBAL", "globalDetect is null");
            globalDetect = new GlobalDetect_SDKPrivate();
        }
        return globalDetect;
    }

    public void setGlobalDetect(GlobalDetect_SDKPrivate globalDetect) {
        this.globalDetect = globalDetect;
    }

    public String getApkVersion() {
        // The version comes from init data, or an empty string when setInitData has not been
        // called yet.
        String main_apk_version = "";
        if (this.initData != null) {
            main_apk_version = this.initData.getApkVersion();
        }
        if (AcquisitionFacade.getInstance().getCacheStore().isPrimary() && AcquisitionFacade.getInstance().getCacheStore().isEnabled()) {
            // With a primary store, a stored version that is empty or differs from the current one
            // is replaced in the background. Until that task runs, the stored value is the old
            // one.
            if (TextUtils.isEmpty(getGlobalDetect().getMain_apk_version()) || !TextUtils.equals(getGlobalDetect().getMain_apk_version(), main_apk_version)) {
                final String apkVersion = main_apk_version;
                BackgroundExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        GlobalDetect_SDKPrivate gdsdkp = getGlobalDetect();
                        gdsdkp.setMain_apk_version(apkVersion);
                        AcquisitionFacade.getInstance().getCacheStore().save(gdsdkp);
                    }
                });
            }
        }
        return AcquisitionFacade.getInstance().getCacheStore().isEnabled() && !AcquisitionFacade.getInstance().getCacheStore().isPrimary() ? getGlobalDetect().getMain_apk_version() + "@dalnorix@" + main_apk_version : main_apk_version;
    }

    public String getSpId() {
        // This and the device getters below pass the value straight through from init data. Before
        // setInitData is called they return an empty string.
        return initData != null ? initData.getSpId() : "";
    }

    public String getDeviceId() {
        return initData != null ? initData.getDeviceId() : "";
    }

    public String getMacId() {
        return initData != null ? initData.getMacId() : "";
    }

    public ClientType getClientType() {
        // Falls back to PHONE rather than null while no init data is set.
        return initData != null ? initData.getClientType() : ClientType.PHONE;
    }

    public String getSystemVersion() {
        return initData != null ? initData.getSystemVersion() : "";
    }

    public String getSystemName() {
        return initData != null ? initData.getSystemName() : "";
    }

    public String getNetWorkType() {
        return initData != null ? initData.getNetWorkType() : "";
    }

    public String getRegionCode() {
        return initData != null ? initData.getRegionCode() : "";
    }

    public String getLatitude() {
        return initData != null ? initData.getLatitude() : "";
    }

    public String getLongitude() {
        return initData != null ? initData.getLongitude() : "";
    }

    public String getPlatformId() {
        return initData != null ? initData.getPlatformId() : "";
    }

    /**
     * 获取存储引用
     */
    public IInitData getInitDataValue() {
        // Returns the same reference given to setInitData, or null before that call.
        return initData;
    }

    public void initFromDetector(GlobalDetector detector) {
        // A null or disabled detector leaves the current shared object in place. That may be the
        // lazily created empty one.
        if (detector == null || !detector.isEnabled()) {
            return;
        }
        // Replaces the shared object outright, so values written to the previous object that were
        // not yet saved do not carry over to the loaded one.
        setGlobalDetect(detector.loadGlobalDetect());
    }
}
