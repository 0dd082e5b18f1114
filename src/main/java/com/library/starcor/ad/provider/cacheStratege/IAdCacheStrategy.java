package com.library.starcor.ad.provider.cacheStratege;

/**
 * 广告数据缓存策略
 */

public interface IAdCacheStrategy<T, D> {

    /**
     * 从本地获取广告数据
     * @return 广告数据对象
     */
    T getCacheAdData();

    /**
     * 缓存广告数据到本地
     * @param v 广告数据
     */
    void cacheAdData(D v);
}
