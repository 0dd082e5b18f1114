/*
 * Wraps one set of play parameters and adds a play sid and a segment sequence number, both of
 * which travel with the parameters.
 */
package com.dalnorix.data.acquisition.impl;

import com.dalnorix.data.acquisition.beanExternal.PlayParams;
import com.dalnorix.data.acquisition.beanExternal.IPlayData;
import com.dalnorix.data.acquisition.beanExternal.type.VideoType;
import com.dalnorix.data.acquisition.utils.Tools;

/**
 * 播放数据实现
 */
public class PlayDataImpl implements IPlayData {

    PlayParams playParams;

    public PlayDataImpl(PlayParams playParams) {
        this.playParams = playParams;
    }

    /**
     * Public, and never changed in this class; callers update it, and getPlayParams reads its
     * value at call time.
     */
    public long sequenceNo = 0; //片段序号
    public String playSid;

    {
        // Instance initializer: it runs for each new object before the constructor body, so every
        // PlayDataImpl gets its own playSid from Tools.getUUID().
        playSid = Tools.getUUID();
    }

    @Override
    public com.dalnorix.data.acquisition.beanExternal.PlayParams getPlayParams() {
        // Copies each parameter, together with the current sequenceNo, into a new beanExternal
        // PlayParams. The video type is mapped by constant name, and Enum.valueOf throws
        // IllegalArgumentException if VideoType has no constant with that name. playSid is not
        // passed along.
        com.dalnorix.data.acquisition.beanExternal.PlayParams params = new com.dalnorix.data.acquisition.beanExternal.PlayParams(
                playParams.getAsset_id(), playParams.getCategory_id(), playParams.getVideo_id(),
                VideoType.valueOf(playParams.getVideo_type().name()), playParams.getEpisode_id(),
                playParams.getMedia_id(), playParams.getPlaybill_start_time(), playParams.getPlaybill_length(),
                playParams.getVideo_name(), playParams.getPlaybill_name(), playParams.getEvent_status(),
                playParams.getPage_id(), sequenceNo);
        return params;
    }


}
