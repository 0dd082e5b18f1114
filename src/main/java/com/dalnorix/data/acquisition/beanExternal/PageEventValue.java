/*
 * Carries the page-level fields of a collected page event as public strings that default to "", so
 * an unset field prints as empty rather than null. Constructors of growing width fill subsets of
 * these fields for plain pages, special pages and video pages. The remaining fields keep their
 * defaults and can be filled later through the setters. ab_info has no default and no constructor
 * parameter, so it stays null until setAb_info is called.
 */
package com.dalnorix.data.acquisition.beanExternal;

/**
 * 页面数据
 *
 */
public class PageEventValue implements BaseBeanExternal {

    /**
     * 页面地址编码
     */
    public String page_type = "";

    /**
     * 影片CP编号
     */
    public String asset_id = "";

    /**
     * 栏目编号
     */
    public String category_id = "";

    /**
     * 影片ID
     */
    public String video_id = "";

    /**
     * 影片名称
     */
    public String video_name = "";

    /**
     * 集Id: 电视剧、综艺、动漫、新闻类、教育类节目必须传，其它连续剧类型视频非必传。
     */
    public String episode_id = "";

    /**
     * 媒资Id: 每个视频在媒资系统中的唯一标识，通过该ID可以获取视频的多个播放物理地址，即CDN地址，必填。
     */
    public String media_id = "";

    /**
     * 推荐码（包括播放页、推荐内容的曝光和点击信息）用户从各个入口跳转到播放页面，需要携带跳转链接的推荐码（运营平台会给出）
     */
    public String recommend_code = "";

    /**
     * 产品包编号
     */
    public String product_id = "";

    /**
     * 产品包名称
     */
    public String product_name = "";

    /**
     * 授权状态
     * <p>
     * 0：未授权，1：已授权，2：体验授权
     */
    public String auth_state = "";

    /**
     * 专题编号
     */
    public String special_id = "";

    /**
     * 专题名称
     */
    public String special_name = "";

    /**
     * ab实验信息
     *
     * @see ABInfo
     */
    public ABInfo ab_info;

    /**
     * Only page_type is set, so every other string stays "" and ab_info stays null.
     */
    public PageEventValue(String page_type) {
        this.page_type = page_type;
    }

    /**
     * Sets page_type and the special fields only; the video, product and recommend_code fields
     * keep their "" defaults.
     */
    public PageEventValue(String page_type, String special_id, String special_name) {
        this.page_type = page_type;
        this.special_id = special_id;
        this.special_name = special_name;
    }

    /**
     * Video-page form: it fills the identifying video fields but leaves recommend_code, the
     * product fields, auth_state and the special fields empty.
     */
    public PageEventValue(String page_type, String asset_id, String category_id, String video_id, String video_name, String episode_id, String media_id) {
        this.page_type = page_type;
        this.asset_id = asset_id;
        this.category_id = category_id;
        this.video_id = video_id;
        this.video_name = video_name;
        this.episode_id = episode_id;
        this.media_id = media_id;
    }


    /**
     * Twelve strings that set every field except recommend_code, which stays "". Every parameter
     * is a String, so a misordered argument still compiles without warning. The thirteen-argument
     * overload below differs only in taking recommendCode right after mediaId.
     */
    public PageEventValue(String page_type, String asset_id, String category_id, String video_id, String video_name, String episode_id, String media_id, String product_id, String product_name, String auth_state, String special_id, String special_name) {
        this.page_type = page_type;
        this.asset_id = asset_id;
        this.category_id = category_id;
        this.video_id = video_id;
        this.video_name = video_name;
        this.episode_id = episode_id;
        this.media_id = media_id;
        this.product_id = product_id;
        this.product_name = product_name;
        this.auth_state = auth_state;
        this.special_id = special_id;
        this.special_name = special_name;
    }

    /**
     * Widest form, setting every string field. A null passed here replaces the "" default, and
     * toString then prints null for that field.
     */
    public PageEventValue(String pageType, String assetId, String categoryId, String videoId, String videoName
            , String episodeId, String mediaId, String recommendCode, String productId, String productName
            , String authState, String specialId, String specialName) {

        this.page_type = pageType;
        this.asset_id = assetId;
        this.category_id = categoryId;
        this.video_id = videoId;
        this.video_name = videoName;
        this.episode_id = episodeId;
        this.media_id = mediaId;
        this.recommend_code = recommendCode;
        this.product_id = productId;
        this.product_name = productName;
        this.auth_state = authState;
        this.special_id = specialId;
        this.special_name = specialName;

    }

    /**
     * These accessors read and write the public fields directly, so a setter call and a direct
     * field assignment have the same effect.
     */
    public String getPage_type() {
        return page_type;
    }

    public void setPage_type(String page_type) {
        this.page_type = page_type;
    }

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

    public ABInfo getAb_info() {
        return ab_info;
    }

    public void setAb_info(ABInfo ab_info) {
        this.ab_info = ab_info;
    }

    public String getRecommend_code() {
        return recommend_code;
    }

    public void setRecommend_code(String recommend_code) {
        this.recommend_code = recommend_code;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getAuth_state() {
        return auth_state;
    }

    public void setAuth_state(String auth_state) {
        this.auth_state = auth_state;
    }

    public String getSpecial_id() {
        return special_id;
    }

    public void setSpecial_id(String special_id) {
        this.special_id = special_id;
    }

    public String getSpecial_name() {
        return special_name;
    }

    public void setSpecial_name(String special_name) {
        this.special_name = special_name;
    }

    @Override
    public String toString() {
        // ab_info is printed through ABInfo.toString, or as null when unset, and string fields are
        // wrapped in single quotes. For example, new PageEventValue("p_index") prints asset_id=''
        // and ab_info=null.
        return "PageEventValue{" +
                "page_type='" + page_type + '\'' +
                ", asset_id='" + asset_id + '\'' +
                ", category_id='" + category_id + '\'' +
                ", video_id='" + video_id + '\'' +
                ", video_name='" + video_name + '\'' +
                ", episode_id='" + episode_id + '\'' +
                ", media_id='" + media_id + '\'' +
                ", ab_info=" + ab_info +
                ", recommend_code='" + recommend_code + '\'' +
                ", product_id='" + product_id + '\'' +
                ", product_name='" + product_name + '\'' +
                ", auth_state='" + auth_state + '\'' +
                ", special_id='" + special_id + '\'' +
                ", special_name='" + special_name + '\'' +
                '}';
    }
}
