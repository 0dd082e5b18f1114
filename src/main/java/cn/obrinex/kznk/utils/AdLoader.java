/*
 * Binds an advertisement held as a string map to an image view. It first sets a click handler
 * built from that map. If image_url is set, it shows that image. If not, it shows img_default and
 * asks the second ad manager for the position named by ad_pos_id. A successful answer updates the
 * same map in place and reloads the view from it. The singleton holds no state of its own.
 */
package cn.obrinex.kznk.utils;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.widget.TextView;

import okhttp3.Call;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class AdLoader {

    private static AdLoader instance;

    /**
     * Lazily creates the shared instance, checking again inside the class lock so two threads
     * racing here construct only one.
     */
    public static AdLoader getInstance() {
        if (instance == null)
            synchronized (AdLoader.class) {
                if (instance == null) instance = new AdLoader();
            }
        return instance;
    }

    /**
     * 绑定广告
     *
     * @param context    上下文
     * @param imgAd      图片控件
     * @param txtTitle   标题控件，不需要的话直接传null
     * @param txtSubTitle 副标题控件，不需要的话直接传null
     * @param adInfo     广告信息（已经经过处理，形成Map的方式）
     */
    public void bindAd(final Context context, final SimpleDraweeView imgAd, TextView txtTitle, TextView txtSubTitle,
                       final Map<String, String> adInfo) {
        // The click handler is set before any remote lookup, so the ad can be clicked while the
        // lookup is pending, or if it fails or returns nothing.
        imgAd.setOnClickListener(new ActionParser.ActionClickListener(context, adInfo));

        //如果image_url不为空，则以image_url的内容填充控件
        if (adInfo.get("image_url") == null || adInfo.get("image_url").equals(""))
        {
            //如果imgaeUrl为空，则查看是否有必要去ad2那里请求。如果有，则去ad2请求并改变imageUrl是否为空的真值。
            UiUtils.loadImage(imgAd, adInfo.get("img_default"));
            // Only a non-empty ad_pos_id starts a lookup in the second ad manager; otherwise the
            // default image set just above stays.
            if (adInfo != null && !adInfo.get("ad_pos_id").equals(""))
            {
                //从广告2请求广告
                AdManager2.getInstance().loadAdPosition(adInfo.get("ad_pos_id"), new AdManager2.AdPosInfoCallback() {
                    @Override
                    public void onSuccess(Map<String, List> adPosInfo) {
                        try
                        {
                            // A missing images list or field throws NullPointerException, and the
                            // catch below swallows it, so the ad keeps its default image and
                            // handler.
                            List images = adPosInfo.get("images");
                            if (images.isEmpty()) return;
                            // Picks one image at random; an empty images list leaves the ad as it is.
                            Map<String, String> image = (Map<String, String>) images.get(new Random().nextInt(images.size()));
                            for (String key : image.keySet()) adInfo.put(key, adInfo.get(key));
                            // The picked url fills both image_url and img_default, and its link
                            // fills both nn_link and ex_url, so later binds of this same map take
                            // the image_url branch; the + "" gives a string even when a field is
                            // absent.
                            adInfo.put("image_url", image.get("url") + "");
                            adInfo.put("nn_link", image.get("link") + "");
                            adInfo.put("ex_url", image.get("link") + "");
                            adInfo.put("img_default", image.get("url") + "");
                            // The listener only forwards failures to the base class and ignores
                            // success.
                            UiUtils.loadImage(imgAd, image.get("url") + "", new BaseControllerListener()
                            {
                                @Override
                                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable)
                                {
                                }

                                @Override
                                public void onFailure(String id, Throwable throwable) {
                                    super.onFailure(id, throwable);
                                }
                            });
                            // A fresh click handler is built over the map now holding the remote
                            // entries.
                            imgAd.setOnClickListener(new ActionParser.ActionClickListener(context, adInfo));
                        }
                        //处理从广告2拿到的广告与本地自带广告有所差异的情况，如果可以从广告二获取到信息，则替换掉对应项
                        catch (NullPointerException e) {}
                    }

                    // Lookup errors are ignored, leaving the default image and the first click
                    // handler in place.
                    @Override
                    public void onError(Call request, Exception error) {}
                });
            }
        }
        else UiUtils.loadImage(imgAd, adInfo.get("image_url"));
    }
}
