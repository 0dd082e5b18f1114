package cn.obrinex.kznk.utils.stats;

import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.entity.VideoInfo;

import com.dalnorix.data.acquisition.STCBigData;
import com.dalnorix.data.acquisition.beanExternal.ErrorBean;
import com.dalnorix.data.acquisition.beanExternal.PageEventValue;
import com.dalnorix.data.acquisition.beanExternal.PageParams;
import com.dalnorix.data.acquisition.beanExternal.PlayParams;
import com.dalnorix.data.acquisition.beanExternal.type.VideoType;

/**
 * 运营报表本地内容
 * */
public class StatsReporter {

    /**
     * Lazily created shared instance; every call after the first returns the same object.
     */
    private static StatsReporter instance;

    public static StatsReporter getInstance() {
        if (instance == null)
            synchronized (StatsReporter.class) {
                if (instance == null)
                    instance = new StatsReporter();
            }
        return instance;
    }

    /**
     * 上报错误
     * @param code 错误码
     * @param desc 错误说明
     * @param type 信息类型
     * @param ars 附加错误数据
     * */
    public void sendError(String code, String desc, String type, String ars) {
        // Arguments go to ErrorBean in the order code, desc, type, ars. Swapping them changes
        // which field each value lands in.
        ErrorBean error = new ErrorBean(code, desc, type, ars);
        STCBigData.sendErrorData(error);
    }

    /**
     * 创建页面参数
     * @param dataType 数据类型
     * @param page_sub_id 页面子id
     * @param eventType 事件类型
     * */
    public PageParams createPageParams(String dataType, String page_sub_id, String eventType) {
        PageEventValue eventValue = createEventValue(eventType);
        return new PageParams(dataType, page_sub_id, eventValue);
    }

    /**
     * 创建视频页面参数
     * @param dataType 数据类型
     * @param page_sub_id 页面子id
     * @param videoInfo 视频信息
     * */
    public PageParams createVideoPageParams(String dataType, String page_sub_id, VideoInfo videoInfo) {
        // This changes the caller's VideoInfo. A null assets id, category id or name becomes ""
        // and stays that way after return. The id is passed on unchanged.
        if (videoInfo.getAssetsId() == null)
            videoInfo.setAssetsId("");
        if (videoInfo.getCategoryId() == null)
            videoInfo.setCategoryId("");
        if (videoInfo.getName() == null)
            videoInfo.setName("");
        PageEventValue eventValue = new PageEventValue(dataType, videoInfo.getAssetsId(), videoInfo.getCategoryId(), videoInfo.getId(), videoInfo.getName(), "", "");
        PageParams result = new PageParams(dataType, page_sub_id, eventValue);
        // 专题信息
        PageEventValue specialEventValue = new PageEventValue("3", "" + MyApplication.ext_info.get("special_id"), "" + MyApplication.ext_info.get("special_name"));
        // The video value also carries the topic's special_id and special_name from
        // MyApplication.ext_info. A missing entry is sent as the text "null" because of the string
        // concatenation.
        eventValue.setSpecial_id(specialEventValue.getSpecial_id());
        eventValue.setSpecial_name(specialEventValue.getSpecial_name());
        return result;
    }

    /**
     * 创建页面参数值
     * @param eventType 事件类型
     * */
    public PageEventValue createEventValue(String eventType) {
        PageEventValue eventValue = new PageEventValue(eventType);
        return eventValue;
    }

    /**
     * 创建播放参数
     * @param dataType 数据类型
     * @param media_id 视频id
     * @param media_cp_id cpid
     * @param media_video_type 视频类型
     * @param media_type 媒体类别
     * @param app_media_type  app媒体类型
     * @param play_time 播放时间
     * @param total_time 总时间
     * @param play_progress 播放进度
     * @param net_type 网络类型
     * @param page_id 页面id
     * @param result 结果
     * @param quality 质量
     * */
    public PlayParams createPlayParams(String dataType, String media_id,
                                       String media_cp_id, VideoType media_video_type,
                                       String media_type, String app_media_type,
                                       long play_time, long total_time, String play_progress,
                                       String net_type, String page_id,
                                       String result, long quality) {
        // Pure pass-through. Arguments must keep the PlayParams constructor order.
        return new PlayParams(dataType, media_id,
                media_cp_id, media_video_type,
                media_type, app_media_type,
                play_time, total_time, play_progress,
                net_type, page_id,
                result, quality);
    }

}
