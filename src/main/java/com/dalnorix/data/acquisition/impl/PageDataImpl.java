/*
 * Holds page data for the page with a given id and exposes it through IPageData. fillFrom copies
 * the content ids, A/B test values and recommend code from a PageLoadedBean, plus page type and
 * event source when the bean is a PageReadyBean. getPageParams then packs the current fields into
 * new PageEventValue and PageParams objects on each call.
 */
package com.dalnorix.data.acquisition.impl;

import android.text.TextUtils;

import com.dalnorix.data.acquisition.bean.PageLoadedBean;
import com.dalnorix.data.acquisition.bean.PageReadyBean;
import com.dalnorix.data.acquisition.beanExternal.ABInfo;
import com.dalnorix.data.acquisition.beanExternal.IPageData;
import com.dalnorix.data.acquisition.beanExternal.PageEventValue;
import com.dalnorix.data.acquisition.beanExternal.PageParams;

/**
 * 页面数据实现
 */
public class PageDataImpl implements IPageData {
    //  页面ID
    public String pageId = "";
    // 页面类型
    public String pageType = "";
    //  事件源
    public String eventSource = "";

    //资源包ID
    public String assetId = "";
    //栏目ID
    public String categoryId = "";
    //内容ID
    public String videoId = "";
    //内容名称
    public String videoName = "";
    //集ID
    public String episodeId = "";
    //片源ID
    public String mediaId = "";
    //当前页面推荐编码
    public String recommendCode = "";
    //AB测试测试项ID
    public String testItemId = "";
    //AB测试测试项标签
    public String testItemTag = "";

    /**
     * Null until fillFrom sees both a test item id and a tag.
     */
    public ABInfo abInfo;

    public PageDataImpl(String pageId) {
        this.pageId = pageId;
    }

    public void fillFrom(PageLoadedBean bean) {
        // Only a PageReadyBean carries page type and event source; for a plain PageLoadedBean
        // these two fields keep their previous values.
        if (bean instanceof PageReadyBean) {
            PageReadyBean ready = (PageReadyBean) bean;
            pageType = ready.getPage_type();
            eventSource = ready.getEvent_source();
        }
        assetId = bean.getAsset_id();
        categoryId = bean.getCategory_id();
        videoId = bean.getVideo_id();
        videoName = bean.getVideo_name();
        episodeId = bean.getEpisode_id();
        mediaId = bean.getMedia_id();
        testItemId = bean.getTest_item_id();
        testItemTag = bean.getTest_item_tag();
        recommendCode = bean.getRecommend_code();
        // An ABInfo is created only when both tag and id are non-empty. Otherwise abInfo keeps its
        // previous value (null on a fresh instance), so an earlier test record survives a later
        // fill that has no test values.
        if (!TextUtils.isEmpty(bean.getTest_item_tag()) && !TextUtils.isEmpty(bean.getTest_item_id())) {
            abInfo = new ABInfo(bean.getTest_item_id(), bean.getTest_item_tag());
        }
    }

    @Override
    public PageParams getPageParams() {
        // Built fresh on each call from the current fields, so later fillFrom calls do not change
        // params that were already returned.
        PageEventValue pageEventValue = new PageEventValue(pageType, assetId, categoryId, videoId, videoName, episodeId, mediaId);
        pageEventValue.setRecommend_code(recommendCode);
        pageEventValue.setAb_info(abInfo);
        PageParams pageParams = new PageParams(pageId, eventSource, pageEventValue);
        return pageParams;
    }

    public String getPageId() {
        return pageId;
    }

    public String getPageType(){
        return pageType;
    }

}
