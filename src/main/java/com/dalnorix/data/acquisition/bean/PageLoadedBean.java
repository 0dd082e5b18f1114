/*
 * Page load payload: content identifiers, playbill timing, A/B test and recommendation codes, and
 * an optional extension map, on top of the base fields. String fields start as "" and the playbill
 * numbers as 0, so unset values read back as "" or 0 rather than null. The extension map is
 * created only by the first accepted addExtInfo call. Setters store values unchanged, and
 * PageReadyBean extends this class with page fields.
 */
package com.dalnorix.data.acquisition.bean;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面加载更新数据
 */
public class PageLoadedBean extends BaseBean {
    //资源包ID
    protected String asset_id = "";
    //栏目ID
    protected String category_id = "";
    //内容ID
    protected String video_id = "";
    //内容名称
    protected String video_name = "";
    //集ID
    protected String episode_id = "";
    //片源ID
    protected String media_id = "";
    //播放单起始时间
    protected long playbill_start_time = 0;
    //播放单时长
    protected long playbill_length = 0;
    //播放单名称
    protected String playbill_name = "";

    //AB测试测试项ID
    protected String test_item_id = "";
    //AB测试测试项标签
    protected String test_item_tag = "";
    //当前页面推荐编码
    protected String recommend_code = "";

    //扩展信息
    protected Map<String, Object> extInfo = null;

    public String getAsset_id() {
        return asset_id;
    }

    public void setAsset_id(String asset_id) {
        this.asset_id = asset_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getVideo_name() {
        return video_name;
    }

    public void setVideo_name(String video_name) {
        this.video_name = video_name;
    }

    public String getEpisode_id() {
        return episode_id;
    }

    public void setEpisode_id(String episode_id) {
        this.episode_id = episode_id;
    }

    public String getMedia_id() {
        return media_id;
    }

    public void setMedia_id(String media_id) {
        this.media_id = media_id;
    }

    public long getPlaybill_start_time() {
        return playbill_start_time;
    }

    public void setPlaybill_start_time(long playbill_start_time) {
        this.playbill_start_time = playbill_start_time;
    }

    public long getPlaybill_length() {
        return playbill_length;
    }

    public void setPlaybill_length(long playbill_length) {
        this.playbill_length = playbill_length;
    }

    public String getPlaybill_name() {
        return playbill_name;
    }

    public void setPlaybill_name(String playbill_name) {
        this.playbill_name = playbill_name;
    }

    public String getTest_item_id() {
        return test_item_id;
    }

    public void setTest_item_id(String test_item_id) {
        this.test_item_id = test_item_id;
    }

    public String getTest_item_tag() {
        return test_item_tag;
    }

    public void setTest_item_tag(String test_item_tag) {
        this.test_item_tag = test_item_tag;
    }

    public String getRecommend_code() {
        return recommend_code;
    }

    public void setRecommend_code(String recommend_code) {
        this.recommend_code = recommend_code;
    }

    /**
     * Adds or replaces one extension entry; a repeated key overwrites the earlier value.
     */
    public void addExtInfo(String key, Object value) {
        // TextUtils.isEmpty is true for both null and "", so entries without a usable key are
        // dropped silently.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // A null value is stored as "", so this method never puts null into the map:
        // addExtInfo("k", null) leaves k mapped to "".
        if (value == null) {
            value = "";
        }
        // Created lazily, so a bean that never receives an accepted entry keeps extInfo null.
        if (extInfo == null) {
            extInfo = new HashMap<>();
        }
        extInfo.put(key, value);
    }

    /**
     * Does nothing when the map was never created; otherwise it removes the key if present and
     * leaves the map in place, even when it becomes empty.
     */
    public void removeExtInfo(String key) {
        if (extInfo == null) {
            return;
        }
        extInfo.remove(key);
    }

    /**
     * False both before any entry is added and after all entries are removed, because the map is
     * not reset to null.
     */
    public boolean hasExtInfo() {
        return extInfo != null && extInfo.size() > 0;
    }

    /**
     * Returns the bean's own map rather than a copy, so the result may be null and edits by the
     * caller change the bean.
     */
    public Map<String, Object> getExtInfo() {
        return extInfo;
    }

    @Override
    public String toString() {
        // Prints every field declared in this class but none inherited from BaseBean.
        return "PageLoadedBean{" +
                "asset_id='" + asset_id + '\'' +
                ", category_id='" + category_id + '\'' +
                ", video_id='" + video_id + '\'' +
                ", video_name='" + video_name + '\'' +
                ", episode_id='" + episode_id + '\'' +
                ", media_id='" + media_id + '\'' +
                ", playbill_start_time=" + playbill_start_time +
                ", playbill_length=" + playbill_length +
                ", playbill_name='" + playbill_name + '\'' +
                ", test_item_id='" + test_item_id + '\'' +
                ", test_item_tag='" + test_item_tag + '\'' +
                ", recommend_code='" + recommend_code + '\'' +
                ", extInfo=" + extInfo +
                '}';
    }
}
