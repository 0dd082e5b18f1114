/*
 * Feeds a looping image carousel with ad creatives taken from a list of ad-position JSON objects.
 * The constructor and updateAds flatten every position's creatives into one list of media-file
 * objects. Each entry is tagged with the position and creative index it came from, and that list
 * drives both the page count and the pages built by getView. A page becomes clickable only once
 * its image has loaded, and a click reports click-tracking URLs and opens the ad's web page. Each
 * page selection reports the owning position's impression URLs, and a failed image load reports
 * its error URLs, all through AdManager.
 */
package cn.obrinex.kznk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.ui.web.JsWebview;
import cn.obrinex.kznk.utils.AdManager;
import cn.obrinex.kznk.utils.UiUtils;

import com.example.bigpicscrollview.adapter.LoopPagerAdapter;
import com.example.bigpicscrollview.view.RollPagerView;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdBannerAdapter extends LoopPagerAdapter {

    private Context context;
    private int adCount = 0;
    private RollPagerView pager;
    /**
     * Raw ad-position objects. The posIndex values stored in adCreatives index into this list, so
     * it must be replaced together with adCreatives, as updateAds does.
     */
    private List<JSONObject> adPositions = new ArrayList<>();
    /**
     * One entry per creative: the first element of its "mediaFiles" array, with "posIndex" and
     * "contentIndex" added so a page can find its position and creative again.
     */
    private List<JSONObject> adCreatives = new ArrayList<>();
    /**
     * Built once with a 6 dp corner radius and shared by every page's image hierarchy.
     */
    private RoundingParams cornerParams;

    public AdBannerAdapter(Context context, RollPagerView rollPagerView, List<JSONObject> adPositions) {
        super(rollPagerView);
        this.context = context;
        this.adPositions = adPositions;
        this.pager = rollPagerView;
        try {
            // Flattening walks the positions in order, then their creatives in order. Two
            // positions holding two and one creatives give entries tagged (0,0), (0,1), (1,0). A
            // position without a "creatives" array throws NullPointerException and is skipped, and
            // a null adPositions leaves the list empty.
            for (int i = 0; i < adPositions.size(); i++) {
                try {
                    JSONArray creatives = adPositions.get(i).optJSONArray("creatives");
                    for (int j = 0; j < creatives.length(); j++) {
                        try {
                            // Only the first media file of each creative is used. A creative
                            // lacking "mediaFiles" is skipped by the NullPointerException handler.
                            JSONObject mediaFile = creatives.optJSONObject(j).optJSONArray("mediaFiles").optJSONObject(0);
                            mediaFile.accumulate("posIndex", i);
                            mediaFile.accumulate("contentIndex", j);
                            adCreatives.add(mediaFile);
                        } catch (NullPointerException e) {
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (NullPointerException e) {
                }
            }
        } catch (NullPointerException e) {
        }
        adCount = adCreatives.size();

        cornerParams = RoundingParams.fromCornersRadius(UiUtils.dpToPx(context, 6.0F));
        // The listener is registered only here. updateAds can reuse it because it reads
        // adCreatives and adPositions at selection time.
        rollPagerView.getViewPager().addOnPageChangeListener(new PageChangeListener());
    }

    /**
     * Replaces the ad data and rebuilds adCreatives with the same flattening as the constructor,
     * then sets the autoplay timing and returns the carousel to its first page.
     */
    public void updateAds(List<JSONObject> adPositions) {
        Log.e("Ontouch", "解析广告数据");
        this.adPositions = adPositions;
        adCreatives.clear();
        try {
            for (int i = 0; i < adPositions.size(); i++) {
                try {
                    JSONArray creatives = adPositions.get(i).optJSONArray("creatives");
                    for (int j = 0; j < creatives.length(); j++) {
                        try {
                            JSONObject mediaFile = creatives.optJSONObject(j).optJSONArray("mediaFiles").optJSONObject(0);
                            mediaFile.accumulate("posIndex", i);
                            mediaFile.accumulate("contentIndex", j);
                            adCreatives.add(mediaFile);
                        } catch (NullPointerException e) {
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.e("Ontouch", "广告数据解析完成");
                } catch (NullPointerException e) {
                }
            }
        } catch (NullPointerException e) {
        }
        Log.e("Ontouch", "ACTION_UP22222222222");
        adCount = adCreatives.size();
        // Autoplay advances every 4 seconds when there is more than one creative. With zero or one
        // creative the delay is set to 400 seconds.
        if (adCount > 1) {
            pager.setPlayDelay(4000);
        } else {
            pager.setPlayDelay(400000);
        }
        Log.e("Ontouch", "Viewpager加载数据");
        // The adapter is notified before setCurrentItem so the pager already sees the new page
        // count when it jumps back to page 0.
        notifyDataSetChanged();
        Log.e("Ontouch", "Viewpager加载数据完成");
        pager.getViewPager().setCurrentItem(0);
    }

    @Override
    public View getView(ViewGroup container, final int position) {
        // Each page gets a new image view sized from the width_280 and width_210 dimensions,
        // scaled with FIT_XY and rounded with the shared corner params.
        final SimpleDraweeView imageView = new SimpleDraweeView(context);
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        imageView.getHierarchy().setRoundingParams(cornerParams);
        imageView.setLayoutParams(new ViewGroup.LayoutParams((int) context.getResources().getDimension(R.dimen.width_280), (int) context.getResources().getDimension(R.dimen.width_210)));
        try {
            // Any exception while reading the creative, including an out-of-range position, is
            // caught, and the image view is still returned without an image.
            JSONObject mediaFile = adCreatives.get(position);
            final int posIndex = mediaFile.optInt("posIndex", 0);
            final int contentIndex = mediaFile.optInt("contentIndex", 0);
            final String imageUrl = mediaFile.optString("mediaUrl", "");
            final Gson gson = new Gson();
            final List<String> creativeViewUrls = gson.fromJson(adPositions.get(posIndex).optString("impressionUrls", ""), new TypeToken<List<String>>() {
            }.getType());
            final List<String> errorUrls = gson.fromJson(adPositions.get(posIndex).optString("errorUrls", ""), new TypeToken<List<String>>() {
            }.getType());

            // The click handler is attached only in onFinalImageSet, so a page whose image fails
            // to load never opens the ad.
            UiUtils.loadImage(imageView, imageUrl, new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                    try {
                        //缓存成功
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //处理跳转
                                try {
                                    // The click action is looked up fresh from adPositions through
                                    // the stored indexes. An empty action makes the click do
                                    // nothing, and a missing "creatives" or "adActions" object
                                    // ends it through the NullPointerException handler.
                                    String clickAction = adPositions.get(posIndex).optJSONArray("creatives").optJSONObject(contentIndex).optJSONObject("adActions").optString("clickAction", "");
                                    if (!clickAction.equals("")) {
                                        List<String> clickTracking = gson.fromJson(adPositions.get(posIndex).optJSONArray("creatives").optJSONObject(contentIndex).optJSONObject("adActions").optString("clickTracking", ""), new TypeToken<List<String>>() {
                                        }.getType());
                                        // Click-tracking URLs are reported before the web page
                                        // starts, tagged with the creative index and with empty
                                        // extra fields.
                                        AdManager.getInstance().reportWithRetry(contentIndex, clickTracking, "", "", "", "");

                                        Intent intent = new Intent();
                                        intent.putExtra("url", clickAction);
                                        intent.putExtra("from", "adv");
                                        intent.putExtra("nns_ad_pos_id", adPositions.get(posIndex).optString("posId", ""));
                                        intent.putExtra("adv_name", adPositions.get(posIndex).optString("adTitle", ""));
                                        intent.putExtra("title", adPositions.get(posIndex).optString("adTitle", ""));
                                        intent.setClass(context, JsWebview.class);
                                        context.startActivity(intent);
                                    }
                                } catch (NullPointerException e) {
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                    AdManager.getInstance().reportWithRetry(contentIndex, errorUrls, "401", "本地文件加载失败", imageUrl, "");
                }
            });


        } catch (Exception e) {
        }
        return imageView;
    }

    @Override
    public int getRealCount() {
        adCount = adCreatives.size();
        return adCount;
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            try {
                // The pager position is reduced modulo the creative count, so with three creatives
                // position 7 maps to creative 1. With no creatives the modulo throws
                // ArithmeticException, which the catch-all handler absorbs.
                position = position % adCreatives.size();
                JSONObject mediaFile = adCreatives.get(position);
                int posIndex = mediaFile.optInt("posIndex", 0);
                int contentIndex = mediaFile.optInt("contentIndex", 0);
                Gson gson = new Gson();
                List<String> creativeViewUrls = gson.fromJson(adPositions.get(posIndex).optString("impressionUrls", ""), new TypeToken<List<String>>() {
                }.getType());
                // Impression URLs are read from the ad position, so every creative of one position
                // reports the same list, tagged with its own creative index.
                AdManager.getInstance().reportWithRetry(contentIndex, creativeViewUrls, "", "", "", "");
            } catch (Exception e) {
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

}
