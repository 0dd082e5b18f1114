/*
 * Turns server-side click descriptors into flat argument maps and sends clicks to the matching
 * screen. A descriptor is a JSON object with an "action" string and an "arg_list" array of {k, v}
 * pairs. parseTemplateArgs flattens it into a string map, keeps recommandtemplate only if it is in
 * allowedTemplates, and fills defaults so the keys the click handler compares are non-null.
 * ActionClickListener reads that map's action once when built. On each click it starts an
 * activity, switches a tab on Main or HomeRecommendFragment, or goes through a login check.
 * parseArgs does the same flattening without defaults, and findDataById looks up a block of data
 * by id.
 */
package cn.obrinex.kznk.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.Main;
import cn.obrinex.kznk.ui.SecRecommend;
import cn.obrinex.kznk.ui.personal.BuyProduct;
import cn.obrinex.kznk.ui.personal.Favourite;
import cn.obrinex.kznk.ui.personal.Record;
import cn.obrinex.kznk.ui.player.PlayLive;
import cn.obrinex.kznk.ui.player.PlayVideo;
import cn.obrinex.kznk.ui.HomeRecommendFragment;
import cn.obrinex.kznk.ui.videolist.Special;
import cn.obrinex.kznk.ui.videolist.VideoListActivity;
import cn.obrinex.kznk.ui.web.JsWebview;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于解析action,跳转到不同的页面
 */

public class ActionParser {
    public static final String OPEN_DETAIL_PAGE = "m_open_detail_page"; //跳转到点播详情页
    /**
     * Public action codes, matched by exact string comparison against the map's action entry in
     * onClick.
     */
    public static final String OPEN_ASSET_PAGE = "m_open_asset_page";
    public static final String OPEN_TEMPLATE_DATA = "m_open_template_data";
    /**
     * NO_ACTION has no case in onClick, so a click carrying it does nothing, the same as any
     * unrecognised action.
     */
    public static final String NO_ACTION = "m_no_action";
    private static final String TAB_BAR = "tabBar";
    private static final String RECOMMEND_CLASSIFY = "recommendClassify";
    private static final String RECOMMEND_PAGE_LIST = "recommendPageList";
    private static final String OPEN_PLAYER = "m_open_player"; //跳转到直播播放页
    private static final String OPEN_SPECIAL_PAGE = "m_open_special_page"; //跳转到专题页
    private static final String OPEN_AD = "m_open_ad"; //跳转到广告页
    private static final String OPEN_WEB = "m_open_web"; //跳转到外链页
    /**
     * The remaining private action codes are matched only inside ActionClickListener; the collect,
     * playlist and order codes all go through openPageOrLogin.
     */
    private static final String OPEN_HOME_RECOMMEND_PAGE = "m_open_home_recommend_page";
    private static final String OPEN_PLAYLIST_PAGE = "m_open_playlist_page";
    private static final String OPEN_COLLECT_PAGE = "m_open_collect_page";
    private static final String OPEN_ORDER_PAGE = "m_open_order_page";
    private static final String OPEN_HOME_MENU_PAGE = "m_open_home_menu_page";
    /**
     * Shared parser created lazily by getInstance; the listener and the two private helpers are
     * static and do not use it.
     */
    private static ActionParser instance;

    /**
     * Returns the shared parser, creating it on the first call; the second null check inside the
     * class lock keeps two threads that both saw null from each constructing one.
     */
    public static ActionParser getInstance() {
        if (instance == null) {
            synchronized (ActionParser.class) {
                if (instance == null) {
                    instance = new ActionParser();
                }
            }
        }
        return instance;
    }


    /**
     * Flattens one click descriptor into a string map for ActionClickListener. Known keys are
     * copied under the same name, footHeight is renamed to bottom_height, and recommandtemplate is
     * kept only when it is in allowedTemplates. Any other key is copied as-is, so a later pair
     * with the same k overwrites an earlier one. Any exception is swallowed and the map built so
     * far is returned.
     */
    public Map<String, String> parseTemplateArgs(JSONObject jsonObject, String instance) {
        Map<String, String> result = new HashMap<>();
        try {

            // optJSONArray gives null when arg_list is missing or not an array; the length call
            // then throws, the catch swallows it, and the result holds only action and
            // bottom_height, with fillDefaults skipped.
            JSONArray argList = jsonObject.optJSONArray("arg_list");
            result.put("action", jsonObject.optString("action", ""));
            // Preset so bottom_height is "-1" unless a footHeight pair supplies a value; a
            // footHeight pair without v also yields "-1".
            result.put("bottom_height", "-1");//默认值没有值的话
            for (int i = 0, j = argList.length(); i < j; i++) {
                // A pair without k yields the empty string, which reaches the default branch and
                // is stored under the key ""; an element that is not an object makes optJSONObject
                // return null and ends the parse in the catch.
                String arg = argList.optJSONObject(i).optString("k", "");
                switch (arg) {
                    case "template_id":
                        result.put("template_id", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "template_instance_id":
                        result.put("template_instance_id", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "category_id":
                        result.put("category_id", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "media_asset_id":
                        result.put("media_asset_id", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "name":
                        result.put("name", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "video_id":
                        result.put("video_id", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "video_type":
                        result.put("video_type", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "watch_focus":
                        result.put("watch_focus", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "ad_pos_id":
                        result.put("ad_pos_id", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "ex_url":
                        result.put("ex_url", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "listnum":
                        result.put("listnum", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "img3":
                        result.put("img3", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "subTitle":
                        result.put("subTitle", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "adhub-native-android":
                        result.put("adhub-native-android", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "exversion":
                        result.put("exversion", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "recommandID":
                        result.put("recommandID", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "recommandtemplate":
                        // Example: v "tabbarhome" is stored; v "tabbarshop" is dropped,
                        // fillDefaults then sets recommandtemplate to "", and OPEN_TEMPLATE_DATA
                        // falls through to template_instance_id.
                        String recommandtemplate = argList.optJSONObject(i).optString("v", "");

                        if (allowedTemplates.contains(recommandtemplate)) {
                            result.put("recommandtemplate", argList.optJSONObject(i).optString("v", ""));
                        }
                        break;
                    case "img_default":
                        result.put("img_default", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "starc_adv_group":
                        result.put("starc_adv_group", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "recommandName":
                        result.put("recommandName", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "footHeight":
                        // footHeight is the only key stored under a different name than it arrives
                        // with.
                        result.put("bottom_height", argList.optJSONObject(i).optString("v", "-1"));
                        break;
                    default:
                        // Unlisted keys, such as template_id_live_list read by OPEN_TEMPLATE_DATA,
                        // are kept under their own name.
                        result.put(argList.optJSONObject(i).optString("k", ""), argList.optJSONObject(i).optString("v", ""));
                        break;
                }
            }

            // Runs only when the loop finishes without an exception; afterwards every value
            // onClick calls equals on without a null check is present.
            fillDefaults(result);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Same flattening as parseTemplateArgs, but into an Object-valued map. It has no bottom_height
     * preset and no footHeight renaming, so footHeight is stored under its own name by the default
     * branch. fillDefaults is not called, so absent keys read back as null, and a missing arg_list
     * leaves only action in the map.
     */
    public Map<String, Object> parseArgs(JSONObject jsonObject) {
        Map<String, Object> result = new HashMap<>();
        try {

            JSONArray argList = jsonObject.optJSONArray("arg_list");
            result.put("action", jsonObject.optString("action", ""));
            for (int i = 0, j = argList.length(); i < j; i++) {
                switch (argList.optJSONObject(i).optString("k", "")) {
                    case "template_id":
                        result.put("template_id", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "template_instance_id":
                        result.put("template_instance_id", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "category_id":
                        result.put("category_id", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "media_asset_id":
                        result.put("media_asset_id", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "name":
                        result.put("name", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "video_id":
                        result.put("video_id", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "video_type":
                        result.put("video_type", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "watch_focus":
                        result.put("watch_focus", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "ad_pos_id":
                        result.put("ad_pos_id", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "ex_url":
                        result.put("ex_url", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "listnum":
                        result.put("listnum", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "img3":
                        result.put("img3", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "subTitle":
                        result.put("subTitle", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "adhub-native-android":
                        result.put("adhub-native-android", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "exversion":
                        result.put("exversion", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "recommandID":
                        result.put("recommandID", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "recommandtemplate":
                        String recommandtemplate = argList.optJSONObject(i).optString("v", "");

                        // Same allowedTemplates filter as above, but a rejected value leaves
                        // recommandtemplate absent here rather than empty.
                        if (allowedTemplates.contains(recommandtemplate)) {
                            result.put("recommandtemplate", argList.optJSONObject(i).optString("v", ""));
                        }
                        break;
                    case "img_default":
                        result.put("img_default", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "starc_adv_group":
                        result.put("starc_adv_group", argList.optJSONObject(i).optString("v", ""));
                        break;
                    case "recommandName":
                        result.put("recommandName", argList.optJSONObject(i).optString("v", ""));
                        break;
                    default:
                        result.put(argList.optJSONObject(i).optString("k", ""), argList.optJSONObject(i).optString("v", ""));
                        break;
                }
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Puts a default for each listed key that is absent or mapped to null; values already present,
     * including empty strings, are kept. Most defaults are "", while listnum and img3 default to
     * "0".
     */
    private void fillDefaults(Map<String, String> args) {
        if (null == args.get("template_id")) {
            args.put("template_id", "");
        }
        if (null == args.get("template_instance_id")) {
            args.put("template_instance_id", "");
        }
        if (null == args.get("name")) {
            args.put("name", "");
        }
        if (null == args.get("video_id")) {
            args.put("video_id", "");
        }
        if (null == args.get("video_type")) {
            args.put("video_type", "");
        }
        if (null == args.get("media_asset_id")) {
            args.put("media_asset_id", "");
        }
        if (null == args.get("category_id")) {
            args.put("category_id", "");
        }
        if (null == args.get("watch_focus")) {
            args.put("watch_focus", "");
        }
        if (null == args.get("subTitle")) {
            args.put("subTitle", "");
        }
        if (null == args.get("adhub-native-android")) {
            args.put("adhub-native-android", "");
        }
        if (null == args.get("ad_pos_id")) {
            args.put("ad_pos_id", "");
        }
        if (null == args.get("listnum")) {
            args.put("listnum", "0");
        }
        if (null == args.get("ex_url")) {
            args.put("ex_url", "");
        }
        if (null == args.get("img3")) {
            args.put("img3", "0");
        }
        if (null == args.get("exversion")) {
            args.put("exversion", "");
        }
        // activity has no case of its own in the parse loop, so it holds a real value only when an
        // arg_list pair with k "activity" reached the default branch.
        if (null == args.get("activity")) {
            args.put("activity", "");
        }
        if (null == args.get("recommandID")) {
            args.put("recommandID", "");
        }
        if (null == args.get("recommandtemplate")) {
            args.put("recommandtemplate", "");
        }
        if (null == args.get("action")) {
            args.put("action", "");
        }
        if (null == args.get("img_default")) {
            args.put("img_default", "");
        }
        if (null == args.get("starc_adv_group")) {
            args.put("starc_adv_group", "");
        }
    }

    /**
     * Filled by an instance initializer of an anonymous HashSet subclass, so it is ready as soon
     * as ActionParser is constructed, before any parse call; recommandtemplate values outside
     * these eight names are discarded.
     */
    private final Set<String> allowedTemplates = new HashSet<String>() {{
        add("tabbarmyspace");
        add("tabbarclass");
        add("tabbarVIP");
        add("tabbarlive");
        add("tabbarFocus");
        add("tabbarhome");
        add("homepagelist");
        add("homepagelive");
    }};

    /**
     * Returns the data array of the first element of datas whose id equals payload, or an empty
     * array when none matches. If the matching element has no data array, optJSONArray yields null
     * and that null is returned. Elements without an id compare as "", so an empty payload matches
     * them.
     */
    public JSONArray findDataById(JSONArray datas, String payload) {
        JSONArray rt = new JSONArray();
        for (int i = 0, j = datas.length(); i < j; i++) {
            if (datas.optJSONObject(i).optString("id").equals(payload)) {
                rt = datas.optJSONObject(i).optJSONArray("data");
                break;
            }
        }
        return rt;
    }

    /**
     * Click handler built from a map produced by parseTemplateArgs. onClick calls equals on
     * video_id, watch_focus, category_id, media_asset_id and ex_url without null checks, so a map
     * lacking the one an action needs throws NullPointerException.
     */
    public static class ActionClickListener implements View.OnClickListener {
        /**
         * videoInfo and intent are rebuilt on each click that opens a page and hold only the
         * values of the latest click.
         */
        VideoInfo videoInfo;
        private String action;
        private Context context;
        private Map<String, String> params;
        private Intent intent;

        /**
         * The action is read once here, so later changes to the map's action entry do not change
         * what a click does, while every other value is read at click time.
         */
        public ActionClickListener(Context context, Map<String, String> params) {
            this.action = params.get("action");
            this.params = params;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // A map without an action entry makes every click a no-op.
            if (action == null)
                return;
            switch (action) {
                case ActionParser.OPEN_DETAIL_PAGE:
                    // Requires a non-empty video_id; the VideoInfo carries id, name, type,
                    // category and asset id to PlayVideo under the extra key "video".
                    if (!params.get("video_id").equals("")) {
                        intent = new Intent(context, PlayVideo.class);
                        videoInfo = new VideoInfo();
                        videoInfo.setId(params.get("video_id"));
                        videoInfo.setName(params.get("name"));
                        videoInfo.setType(params.get("video_type"));
                        videoInfo.setCategoryId(params.get("category_id"));
                        videoInfo.setAssetsId(params.get("media_asset_id"));
                        intent.putExtra("video", videoInfo);
                        context.startActivity(intent);
                    }
                    break;
                case OPEN_PLAYER:
                    // Same as the detail case, but the VideoInfo goes to PlayLive under the extra
                    // key "live".
                    if (!params.get("video_id").equals("")) {
                        intent = new Intent(context, PlayLive.class);
                        videoInfo = new VideoInfo();
                        videoInfo.setId(params.get("video_id"));
                        videoInfo.setName(params.get("name"));
                        videoInfo.setType(params.get("video_type"));
                        videoInfo.setCategoryId(params.get("category_id"));
                        videoInfo.setAssetsId(params.get("media_asset_id"));
                        intent.putExtra("live", videoInfo);
                        context.startActivity(intent);
                    }
                    break;
                case OPEN_SPECIAL_PAGE:
                    // watch_focus is passed as special_id and name as the title; an empty
                    // watch_focus opens nothing.
                    if (!params.get("watch_focus").equals("")) {
                        intent = new Intent(context, Special.class);
                        intent.putExtra("special_id", params.get("watch_focus"));
                        intent.putExtra("title", params.get("name"));
                        context.startActivity(intent);
                    }
                    break;
                case OPEN_AD:
                    // This case checks ex_url for null as well as empty; the web page opens with
                    // from set to "adv", together with the ad position id and the name.
                    if (params.get("ex_url") == null || params.get("ex_url").equals("")) {
                        return;
                    }
                    intent = new Intent(context, JsWebview.class);
                    intent.putExtra("url", params.get("ex_url"));
                    intent.putExtra("from", "adv");
                    intent.putExtra("nns_ad_pos_id", params.get("ad_pos_id"));
                    intent.putExtra("adv_name", params.get("name"));
                    intent.putExtra("title", params.get("name"));
                    context.startActivity(intent);
                    break;
                case OPEN_ASSET_PAGE:
                    // Both category_id and media_asset_id must be non-empty; either one empty
                    // returns without opening the list.
                    if (params.get("category_id").equals("") || params.get("media_asset_id").equals("")) {
                        return;
                    }
                    intent = new Intent(context, VideoListActivity.class);
                    intent.putExtra("nns_category_id", params.get("category_id"));
                    intent.putExtra("media_asset_id", params.get("media_asset_id"));
                    intent.putExtra("title", params.get("name"));
                    context.startActivity(intent);
                    break;
                case OPEN_TEMPLATE_DATA:
                    // Tab selection tries four keys in fixed order and uses the first non-empty
                    // one: template_id_live_list, recommandID, recommandtemplate, then
                    // template_instance_id. Example: with no template_id_live_list, recommandID ""
                    // and recommandtemplate "tabbarlive", the call is checkTab("tabbarlive") even
                    // when template_instance_id is set.
                    if (params.get("template_id_live_list") != null && !params.get("template_id_live_list").equals("")) {
                        Main.instance.checkTab(params.get("template_id_live_list"));
                        break;
                    }
                    if (params.get("recommandID") != null && !params.get("recommandID").equals("")) {
                        Main.instance.checkTab(params.get("recommandID"));
                        break;
                    }
                    //判断recommandtemplate是否存在,不存在执行template_instance_id
                    if (params.get("recommandtemplate") != null && !params.get("recommandtemplate").equals("")) {
                        Main.instance.checkTab(params.get("recommandtemplate"));
                        break;
                    }
                    if (params.get("template_instance_id") != null && !params.get("template_instance_id").equals("")) {
                        //执行template_instance_id
                        Main.instance.checkTab(params.get("template_instance_id"));
                    }
                    break;
                case OPEN_WEB:
                    // ex_url is not null-checked here, so it must be present, which fillDefaults
                    // ensures; the local intent below shadows the field.
                    if (params.get("ex_url").equals(""))
                        return;
                    Intent intent = new Intent(context, JsWebview.class);
                    intent.putExtra("from", "web");
                    intent.putExtra("url", params.get("ex_url"));
                    intent.putExtra("title", params.get("name"));
                    context.startActivity(intent);
                    break;
                case OPEN_HOME_RECOMMEND_PAGE:
                    // Opens SecRecommend only for a non-empty recommandID, passing the name along.
                    if (params.get("recommandID") != null && !params.get("recommandID").equals("")) {
                        //传入recommandID数据执行跳转
                        Intent intent1 = new Intent(context, SecRecommend.class);
                        intent1.putExtra("recommandID", params.get("recommandID"));
                        intent1.putExtra("name", params.get("name"));
                        context.startActivity(intent1);
                    }
                    break;
                case OPEN_COLLECT_PAGE:
                    // The collect, playlist and order pages need a login first; see
                    // openPageOrLogin.
                    ActionParser.openPageOrLogin(Favourite.class, context);
                    break;
                case OPEN_PLAYLIST_PAGE:
                    ActionParser.openPageOrLogin(Record.class, context);
                    break;
                case OPEN_ORDER_PAGE:
                    ActionParser.openPageOrLogin(BuyProduct.class, context);
                    break;
                case OPEN_HOME_MENU_PAGE:
                    // recommandName is not among the keys fillDefaults fills, hence the null
                    // check; the name selects a tab on the HomeRecommendFragment held in its
                    // static instance.
                    if (params.get("recommandName") != null && !params.get("recommandName").equals("")) {
                        //传入名称选择对应的TAB
                        HomeRecommendFragment.instance.selectTabByName(params.get("recommandName"));
                    }
                    break;
            }
        }
    }

    //打开一个页面，首先判断是否登录
    private static void openPageOrLogin(Class page, Context context) {
        // A non-empty web token in the stored user info counts as logged in and opens the page;
        // otherwise LoginManager's logoutAndNavigate is called with true instead.
        if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
            context.startActivity(new Intent(context, page));
        } else {
            LoginManager.getInstance().logoutAndNavigate(context, true);
        }
    }

    /**
     * Fetches the ad for posId and opens the link of one randomly chosen image in JsWebview. The
     * URL is the configured ad base and query prefix with the get_ad_info_by_ad_pos function and
     * the position id appended. A progress dialog is shown before the request and dismissed at the
     * start of onSuccess.
     */
    private static void openAdPage(final Context context, final String posId) {
        String url = AppConfig.adBaseUrl + AppConfig.queryWithPrefix +
                "&nns_func=get_ad_info_by_ad_pos" +
                "&nns_ad_pos_id=" + posId;
        ProgressDialogHelper.getInstance().showProgress(context, true);
        HttpClient.getInstance().get(url,
                new HttpClient.JsonCallback() {
                    @Override
                    public void onFailure(okhttp3.Call request, Exception exception) {
                        // A network failure shows the net_error toast.
                        UiUtils.showToast(context, context.getString(R.string.net_error));
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        ProgressDialogHelper.getInstance().dismissProgress();
                        // A null body shows the request_error toast; a body without ad_info does
                        // nothing.
                        if (json == null) {
                            UiUtils.showToast(context, context.getString(R.string.request_error));
                        } else {
                            JSONObject adInfo = json.optJSONObject("ad_info");
                            if (adInfo != null) {
                                JSONArray adArray = adInfo.optJSONObject("image_list").optJSONArray("images");
                                if (adArray.length() > 0) {
                                    Random random = new Random();
                                    // nextInt(n) picks an index from 0 to n-1, so with 3 images
                                    // the index is 0, 1 or 2 with equal chance; an empty image
                                    // list skips opening.
                                    int index = random.nextInt(adArray.length());
                                    JSONObject adObject = adArray.optJSONObject(index);
                                    if (adObject != null) {
                                        String link = adObject.optString("link", "");
                                        // An image without a link opens nothing. The ad's name
                                        // serves as both adv_name and page title, and from is
                                        // "web" here, unlike "adv" in OPEN_AD.
                                        if (!link.equals("")) {
                                            Intent intent = new Intent(context, JsWebview.class);
                                            intent.putExtra("url", adObject.optString("link", ""));
                                            intent.putExtra("from", "web");

                                            intent.putExtra("nns_ad_pos_id", posId);
                                            intent.putExtra("adv_name", adInfo.optString("name", ""));

                                            intent.putExtra("title", adInfo.optString("name", ""));
                                            context.startActivity(intent);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
    }
}
