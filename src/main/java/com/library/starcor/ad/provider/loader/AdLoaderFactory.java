/*
 * Chooses a loader from the requested ad group ids. Ids naming a splash, banner or feed-flow type
 * get a NativeAdLoader, and ids naming a roll, pause or floating video type get a VastAdLoader.
 * When nothing matches, it throws an IllegalArgumentException.
 */
package com.library.starcor.ad.provider.loader;

import com.library.starcor.ad.External.bean.STCAdType;

import java.util.Arrays;

public class AdLoaderFactory {

    public static IAdLoader create(String... adGroupIds) {
        BaseAdLoader loader = null;
        if (adGroupIds != null) {
            // Matching is by substring and every id is checked, so with mixed ids the last
            // matching one decides the loader type.
            for (String adId : Arrays.asList(adGroupIds)) {
                if (adId.contains(STCAdType.SPLASH_AD.getValue()) || adId.contains(STCAdType.BANNER_AD.getValue()) || adId.contains(STCAdType.FEED_FLOW_AD.getValue())) {
                    loader = new NativeAdLoader();
                } else if (adId.contains(STCAdType.PRE_ROLL_AD.getValue()) || adId.contains(STCAdType.MID_ROLL_AD.getValue()) || adId.contains(STCAdType.POST_ROLL_AD.getValue()) || adId.contains(STCAdType.VIDEO_PAUSE_AD.getValue()) ||adId.contains(STCAdType.VIDEO_FLOATING_AD.getValue())) {
                    loader = new VastAdLoader();
                }
            }
        }
        if (loader == null) {
            throw new IllegalArgumentException("adGroupIds argument error!");
        }
        return loader;
    }
}
