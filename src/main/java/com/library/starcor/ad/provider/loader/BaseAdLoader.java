/*
 * Shared request and delivery logic for ad loaders. load reads the load type and group ids from an
 * AdRequest, may answer from a cache strategy, and posts the request to the ad host. Subclasses
 * implement parser, which turns a 200 response into a data node and calls deliverResult or
 * deliverError, and convertSTCAdModel, which maps that node to ad beans. Delivery runs the
 * listener on the main thread and then calls destroy, after which further deliveries are ignored.
 */
package com.library.starcor.ad.provider.loader;

import android.os.Handler;
import android.os.Looper;

import com.library.starcor.ad.External.STCAdConfig;
import com.library.starcor.ad.External.bean.STCAdInfoBean;
import com.library.starcor.ad.External.bean.STCAdType;
import com.library.starcor.ad.log.STCAdLog;
import com.library.starcor.ad.provider.FailReason;
import com.library.starcor.ad.provider.cacheStratege.IAdCacheStrategy;
import com.library.starcor.ad.provider.cacheStratege.SplashAdCacheStrategy;
import com.library.starcor.ad.provider.loader.AdRequest.RequestType;
import com.library.starcor.xul.Utils.XulSystemUtil;
import com.library.starcor.xul.XulDataNode;
import com.library.starcor.xul.http.XulHttpFakeTask;
import com.library.starcor.xul.http.XulHttpRequest;
import com.library.starcor.xul.http.XulHttpResponse;
import com.library.starcor.xul.http.XulHttpStack;

import java.util.Arrays;
import java.util.List;

public abstract class BaseAdLoader implements IAdLoader {

    protected final String TAG = this.getClass().getSimpleName();

    /**
     * Set by load and cleared by destroy; both deliver methods check it for null before use.
     */
    protected IAdLoaderListener mAdLoadListener;

    /**
     * Volatile because it is written by cancel and destroy and read both in the deliver methods
     * and in runnables posted to the main thread.
     */
    protected volatile boolean mIsDestroyed;
    /**
     * Assigned only when a splash or re-splash id is requested; otherwise it stays null and every
     * mode behaves as a plain network load.
     */
    protected IAdCacheStrategy mCacheStrategy;
    protected RequestType mRequestType;

    /**
     * Moves listener callbacks onto the main thread when delivery happens on another thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The request type and cache strategy are set before branching because the deliver methods
     * read both later.
     */
    @Override
    public void load(AdRequest adRequest, IAdLoaderListener listener) {
        if (adRequest == null) throw new IllegalArgumentException("AdRequest is null!");
        mAdLoadListener = listener;
        intRequestType(adRequest);
        initCacheStrategy(adRequest);

        // FROM_CACHE answers at once from the cache, then still fetches so the network response
        // can refresh the cache through deliverResult.
        if (mRequestType == RequestType.FROM_CACHE) {
            if (mCacheStrategy != null) {
                XulDataNode       cacheAdData = (XulDataNode) mCacheStrategy.getCacheAdData();
                List<STCAdInfoBean> result      = convertSTCAdModel(cacheAdData);
                mAdLoadListener.onResult(result);
            }
            fetchAdData(adRequest);
        } else if (mRequestType == RequestType.DEFAULT || mRequestType == RequestType.FORCE_FROM_NET) {
            fetchAdData(adRequest);
        } else if (mRequestType == RequestType.ONLY_FROM_CACHE) {
            if (mCacheStrategy != null) {
                XulDataNode cacheAdData = (XulDataNode) mCacheStrategy.getCacheAdData();
                List<STCAdInfoBean> result = convertSTCAdModel(cacheAdData);
                mAdLoadListener.onResult(result);
            } else {
                // Only splash groups have a cache, so any other group ends here with an error.
                deliverError(new FailReason(0, FailReason.FailType.UNKNOWN, new Throwable("no cache")));
            }
        }
    }

    /**
     * A 200 response goes to the subclass parser; any other status becomes a NETWORK_DENIED error
     * carrying that code.
     */
    private void fetchAdData(AdRequest adRequest) {
        STCAdLog.d(TAG, "MEDIA_ID:" + adRequest.getString(AdRequest.SC_ADX_MEDIA_ID));
        STCAdLog.d(TAG, "MEDIA_TOKEN:" + adRequest.getString(AdRequest.SC_ADX_MEDIA_TOKEN));
        STCAdLog.d(TAG, "POST_BODY:" + adRequest.getString(AdRequest.POST_BODY));
        new XulHttpFakeTask(getAdHost())
                .addHeader(AdRequest.SC_ADX_MEDIA_ID, adRequest.getString(AdRequest.SC_ADX_MEDIA_ID))
                .addHeader(AdRequest.SC_ADX_MEDIA_TOKEN, adRequest.getString(AdRequest.SC_ADX_MEDIA_TOKEN))
                .addHeader(AdRequest.SC_ADX_SESSION_ID, adRequest.getString(AdRequest.SC_ADX_SESSION_ID))
                .addHeader("Content-Type", "application/json")
                .setBody(adRequest.getString(AdRequest.POST_BODY).getBytes())
                .post(new XulHttpStack.XulHttpResponseHandler() {
                    @Override
                    public int onResult(XulHttpStack.XulHttpTask task, XulHttpRequest request, XulHttpResponse response) {
                        STCAdLog.i(TAG, "onResult code:" + response.code);
                        if (response.code == 200) {
                            parser(response);
                        } else {
                            deliverError(new FailReason(response.code, FailReason.FailType.NETWORK_DENIED, new Throwable("网路异常")));
                        }
                        return 0;
                    }
                });
    }

    abstract void parser(XulHttpResponse httpResponse);

    @Override
    public void cancel() {
        // Only sets the flag. Pending deliveries, including runnables already posted to the main
        // thread, see it and drop their result.
        mIsDestroyed = true;
    }

    private void intRequestType(AdRequest adRequest) {
        Object type = adRequest.get(AdRequest.LOAD_TYPE);
        // A missing key means DEFAULT; the cast assumes the stored value is the enum.
        mRequestType = type == null ? RequestType.DEFAULT : (RequestType) type;
    }

    protected String getAdHost() {
        return STCAdConfig.AD_HOST;
    }

    /**
     * Receives the cache contents as well as network nodes, and deliverError can leave null in the
     * cache.
     */
    abstract List<STCAdInfoBean> convertSTCAdModel(XulDataNode dataNode);

    protected void initCacheStrategy(AdRequest adRequest) {
        // Uses exact matches, unlike the factory's substring test, so an id that merely contains
        // the splash value gets no cache.
        String[] ids = (String[]) adRequest.get(AdRequest.AD_GROUP_ID);

        if (ids == null || ids.length == 0) return;

        List<String> idList = Arrays.asList(ids);
        if (idList.contains(STCAdType.SPLASH_AD.getValue()) || idList.contains(STCAdType.RE_SPLASH_AD.getValue())) {
            mCacheStrategy = SplashAdCacheStrategy.getInstance(ids);
        }
    }

    /**
     * Synchronized with deliverError, so the destroyed check and the choice of branch are never
     * interleaved between the two.
     */
    protected synchronized void deliverResult(XulDataNode dataNode) {
        STCAdLog.i(TAG, "deliverResult");
        if (!mIsDestroyed && mAdLoadListener != null) {
            // In FROM_CACHE mode with a cache, the network result only refreshes the cache with a
            // clone. The listener already received the cached data in load and is not called
            // again.
            if (mRequestType == RequestType.FROM_CACHE && mCacheStrategy != null) {
                mCacheStrategy.cacheAdData(dataNode.makeClone());
            } else {
                final List<STCAdInfoBean> result = convertSTCAdModel(dataNode);

                if (XulSystemUtil.isMainThread()) {
                    mAdLoadListener.onResult(result);
                    destroy();
                } else {
                    // The posted runnable checks mIsDestroyed again because cancel can run between
                    // posting and execution.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mIsDestroyed) {
                                STCAdLog.i("result", mIsDestroyed);
                                return;
                            }
                            mAdLoadListener.onResult(result);
                            destroy();
                        }
                    });
                }
            }

        } else {
            STCAdLog.i(TAG, "deliverResult mIsDestroyed:" + mIsDestroyed);
        }
    }

    protected synchronized void deliverError(final FailReason error) {
        STCAdLog.i(TAG, "deliverError");
        if (!mIsDestroyed && mAdLoadListener != null) {
            if (mRequestType == RequestType.FROM_CACHE && mCacheStrategy != null) {
                // In FROM_CACHE mode with a cache, errors are not passed to the listener; null is
                // handed to the cache instead.
                mCacheStrategy.cacheAdData(null);
            } else {
                if (XulSystemUtil.isMainThread()) {
                    mAdLoadListener.onError(error);
                    destroy();
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mIsDestroyed) {
                                STCAdLog.i("deliverError", mIsDestroyed);
                                return;
                            }
                            mAdLoadListener.onError(error);
                            destroy();
                        }
                    });
                }
            }
        } else {
            STCAdLog.i(TAG, "deliverError mIsDestroyed:" + mIsDestroyed);
        }
    }


    /**
     * Clearing the listener as well as setting the flag sends any later delivery into the ignored
     * branch.
     */
    protected void destroy() {
        mAdLoadListener = null;
        mIsDestroyed = true;
    }

    /**
     * Base for callers that want a listener typed to a list of ad beans.
     */
    public static abstract class CallBack implements IAdLoaderListener<List<STCAdInfoBean>> {

    }
}
