package com.library.starcor.ad.provider.loader;

import com.library.starcor.ad.provider.FailReason;

/**
 * 广告加载器接口
 */
public interface IAdLoader {

    /**
     * 加载广告结果回调
     */
    interface IAdLoaderListener<D> {

        /**
         * 加载广告失败的回调
         *
         * @param error
         */
        void onError(FailReason error);

        /**
         * 加载广告成功的回调
         *
         * @param data
         */
        void onResult(D data);
    }

    /**
     * 广告加载器加载接口
     *
     * @param adRequest
     * @param listener
     */
    void load(AdRequest adRequest, IAdLoaderListener listener);

    /**
     * Marks the loader cancelled so later network results are dropped; nothing resets this, so the
     * loader is not reused.
     */
    void cancel();
}
