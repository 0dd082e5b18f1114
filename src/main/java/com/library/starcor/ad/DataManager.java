/*
 * Loads ads through a loader chosen from source names, and reports impressions, clicks and
 * playback errors to the tracking URLs carried by the ad beans. A single two-argument callback
 * receives both outcomes of a load. On success it gets a list and a null reason; on failure it
 * gets a null list and a reason. The reporting methods read URL lists from the ad bean or its
 * creative and pass them to TrackingEventData.
 */
package com.library.starcor.ad;

import com.library.starcor.ad.External.bean.STCAdInfoBean;
import com.library.starcor.ad.External.bean.STCAdInfoBean.AdActions;
import com.library.starcor.ad.External.bean.STCAdInfoBean.Creative;
import com.library.starcor.ad.External.bean.STCAdInfoBean.MediaFile;
import com.library.starcor.ad.External.bean.STCAdMediaType;
import com.library.starcor.ad.External.bean.STCAdType;
import com.library.starcor.ad.log.STCAdLog;
import com.library.starcor.ad.provider.FailReason;
import com.library.starcor.ad.provider.loader.AdLoaderFactory;
import com.library.starcor.ad.provider.loader.AdRequest;
import com.library.starcor.ad.provider.loader.BaseAdLoader;
import com.library.starcor.ad.provider.loader.IAdLoader;
import com.library.starcor.ad.report.tracking.TrackingEventData;
import com.library.starcor.ad.utils.Action2;
import com.library.starcor.ad.view.mediafile.IController.Img404Exception;
import com.library.starcor.ad.view.mediafile.IController.VideoReport400Exception;

import java.util.ArrayList;
import java.util.List;

public class DataManager {
    /**
     * Holds the loader from the latest loadAd call and stays null until the first call, so
     * cancelLoadAd can only reach that loader.
     */
    private IAdLoader adLoader;

    /**
     * Each call overwrites adLoader with a new factory-built loader, so afterward cancelLoadAd
     * reaches only this request; sources is passed to the factory as given.
     */
    public void loadAd(AdRequest req, final Action2<List<STCAdInfoBean>, FailReason> respCallback, final String... sources) {
        adLoader = AdLoaderFactory.create(sources);
        adLoader.load(req, new BaseAdLoader.CallBack() {
            @Override
            public void onResult(List<STCAdInfoBean> result) {
                STCAdLog.d("onResult: " + result);
                // The success path passes a null reason, so callers tell the two cases apart by
                // which argument is null.
                respCallback.call(result, null);
            }

            @Override
            public void onError(FailReason reason) {
                STCAdLog.d("onResult: error " + reason);
                respCallback.call(null, reason);
            }
        });
    }

    /**
     * Does nothing before the first loadAd; after that it cancels the most recently created
     * loader.
     */
    public void cancelLoadAd() {
        if (adLoader != null) {
            adLoader.cancel();
        }
    }

    /**
     * adInfo must be non-null; its impressionUrls list goes to TrackingEventData in one call.
     */
    public void reportImpress(STCAdInfoBean adInfo) {
        STCAdLog.v("reportImpress: " + adInfo.posId);
        TrackingEventData.reportTracking(adInfo.impressionUrls);
    }

    /**
     * The creative's adActions.clickTracking list is reported; adInfo is read here only for the
     * log line.
     */
    public void reportClick(STCAdInfoBean adInfo, Creative creative, int adIndex) {
        STCAdLog.v("reportClick: " + adInfo.posId);
        TrackingEventData.reportTracking(creative.adActions.clickTracking);
    }

    public void reportError(STCAdInfoBean adInfo, Creative creative, int adIndex, long errorCode, Exception exception) {
        STCAdLog.d("reportError: " + adInfo.posId + " e: " + exception);
        // Status used when neither the exception type nor the media type matches below.
        String err = "500";

        // Exception type is checked before media type, so Img404Exception gives 502 even for a
        // Linear file; VideoReport400Exception gives 400; any other exception on a file whose
        // creativeAdType is "Linear" gives 400; and a plain exception on a non-Linear file keeps
        // 500.
        if (exception instanceof Img404Exception) {
            err = "502";
        } else if (exception instanceof VideoReport400Exception) {
            err = "400";
        } else if ("Linear".equals(creative.mediaFiles.get(adIndex).creativeAdType)) {
            err = "400";
        }

        // Reports to the bean's errorUrls together with the failing file's mediaUrl.
        TrackingEventData.reportPlayAdError(adInfo.errorUrls, err, creative.mediaFiles.get(adIndex).mediaUrl, errorCode);
    }

    /**
     * Builds sample data in code with no loader. It makes two mid-roll beans: the first at 5000 ms
     * has two creatives, each holding one 16000 ms video. The second at 10000 ms has two
     * creatives, each holding one 10000 ms image.
     */
    private List<STCAdInfoBean> createFakeAdInfos() {
        List<STCAdInfoBean> beans = new ArrayList<>();
        STCAdInfoBean adInfoBean = new STCAdInfoBean();
        adInfoBean.adType = STCAdType.MID_ROLL_AD;
        // Times and durations are in milliseconds: 5 * 1000 = 5000.
        adInfoBean.adBeginTime = 5 * 1000;
        adInfoBean.creatives = new ArrayList<>();

        Creative creative1 = new Creative();
        creative1.mediaFiles = new ArrayList<>();

        adInfoBean.creatives.add(creative1);

        MediaFile mediaFile1 = new MediaFile();
        mediaFile1.mediaType = STCAdMediaType.Video;
        mediaFile1.mediaUrl = "http://203.0.113.1:5000/nn_vod/nn_x64/aWQ9NzFiNWMxMTI2YmVlNWY4MDQ2ZTIzZGJjOTdlOWUwNTcmdXJsX2MxPTUxNjk2YjY5NzgyZjZiNjk2ZTZmMmY2MTZkNjU3MjY5NmI2MTJmNzA2ODZmNmU2NTVmMzczMjMwNTA1ZjMyMzUyZjYyNjk2YzY5NmI3NDc1NzQ3NTc4NzU3OTc1NmU2OTJlNzQ3MzIwMDAmbm5fYWs9MDFkZTIwYTAzY2ZjYmRkNWVjYjIwMzAwYjMxM2Q5Yjk0NyZudHRsPTUmbnBpcHM9MjAyLjEwNy4xODYuMTQwOjUxMDAmbmNtc2lkPTE1MDAwNSZuZ3M9NWFjYWQzZDAyZDg1YTQ1ZmRjMDRjMTNmODhiMDA1MTkmbmZ0PXRzJm5uX3VzZXJfaWQ9ODY2ODk5MDIzODU0MzY1Jm5kdD1waG9uZSZuZGk9ODY2ODk5MDIzODU0MzY1Jm5kdj00LjkuMC5TQy1YSkRYLUlQVFYtQVBIT05FLVFaLjAuMF9SZWxlYXNlJm5zdD1pcHR2Jm5uX3RyYWNlX2lkPTVhY2FkM2QwMmQ4NWE0NWZkYzA0YzEzZjg4YjAwNTE5Jm5jYT0lMjZuYWklM2Q1OWZiZGYzYWQ5NzQ5Y2Y2NjJjZDkxYjBmM2M3MWUwZCUyNm5uX2NwJTNkeGpkeA,,/71b5c1126bee5f8046e23dbc97e9e057.m3u8";
        mediaFile1.duration = 16 * 1000;

        creative1.adActions = new AdActions();
        creative1.adActions.clickAction = "http://www.baidu.com";

        creative1.mediaFiles.add(mediaFile1);

        Creative creative2 = new Creative();
        creative2.mediaFiles = new ArrayList<>();

        adInfoBean.creatives.add(creative2);

        MediaFile mediaFile2 = new MediaFile();
        mediaFile2.mediaType = STCAdMediaType.Video;
        // This is the same stream URL as the first video, so the two creatives differ only in
        // their click action.
        mediaFile2.mediaUrl = "http://203.0.113.1:5000/nn_vod/nn_x64/aWQ9NzFiNWMxMTI2YmVlNWY4MDQ2ZTIzZGJjOTdlOWUwNTcmdXJsX2MxPTUxNjk2YjY5NzgyZjZiNjk2ZTZmMmY2MTZkNjU3MjY5NmI2MTJmNzA2ODZmNmU2NTVmMzczMjMwNTA1ZjMyMzUyZjYyNjk2YzY5NmI3NDc1NzQ3NTc4NzU3OTc1NmU2OTJlNzQ3MzIwMDAmbm5fYWs9MDFkZTIwYTAzY2ZjYmRkNWVjYjIwMzAwYjMxM2Q5Yjk0NyZudHRsPTUmbnBpcHM9MjAyLjEwNy4xODYuMTQwOjUxMDAmbmNtc2lkPTE1MDAwNSZuZ3M9NWFjYWQzZDAyZDg1YTQ1ZmRjMDRjMTNmODhiMDA1MTkmbmZ0PXRzJm5uX3VzZXJfaWQ9ODY2ODk5MDIzODU0MzY1Jm5kdD1waG9uZSZuZGk9ODY2ODk5MDIzODU0MzY1Jm5kdj00LjkuMC5TQy1YSkRYLUlQVFYtQVBIT05FLVFaLjAuMF9SZWxlYXNlJm5zdD1pcHR2Jm5uX3RyYWNlX2lkPTVhY2FkM2QwMmQ4NWE0NWZkYzA0YzEzZjg4YjAwNTE5Jm5jYT0lMjZuYWklM2Q1OWZiZGYzYWQ5NzQ5Y2Y2NjJjZDkxYjBmM2M3MWUwZCUyNm5uX2NwJTNkeGpkeA,,/71b5c1126bee5f8046e23dbc97e9e057.m3u8";
        mediaFile2.duration = 16 * 1000;

        creative2.mediaFiles.add(mediaFile2);

        creative2.adActions = new AdActions();
        creative2.adActions.clickAction = "http://www.example.com";

        beans.add(adInfoBean);

        STCAdInfoBean adInfoBean1 = new STCAdInfoBean();
        adInfoBean1.adType = STCAdType.MID_ROLL_AD;
        adInfoBean1.adBeginTime = 10 * 1000;
        adInfoBean1.creatives = new ArrayList<>();

        Creative creative = new Creative();
        creative.mediaFiles = new ArrayList<>();

        adInfoBean1.creatives.add(creative);

        MediaFile mediaFile = new MediaFile();
        mediaFile.mediaType = STCAdMediaType.Image;
        mediaFile.mediaUrl = "http://pic6.huitu.com/res/20130116/84481_20130116142820494200_1.jpg";
        mediaFile.duration = 10 * 1000;

        creative.mediaFiles.add(mediaFile);
        // adInfoBean1 goes into the list before its second creative is attached, but the list
        // holds the same reference, so creative21 still appears in the returned bean.
        beans.add(adInfoBean1);


        Creative creative21 = new Creative();
        creative21.mediaFiles = new ArrayList<>();

        adInfoBean1.creatives.add(creative21);

        MediaFile mediaFile21 = new MediaFile();
        mediaFile21.mediaType = STCAdMediaType.Image;
        mediaFile21.mediaUrl = "http://img1.imgtn.bdimg.com/it/u=1494585688,380358207&fm=27&gp=0.jpg";
        mediaFile21.duration = 10 * 1000;

        creative21.mediaFiles.add(mediaFile21);

        // The list comes back in begin-time order, 5000 ms then 10000 ms.
        return beans;
    }
}
