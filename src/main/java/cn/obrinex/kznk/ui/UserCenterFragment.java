/*
 * Shows the personal center screen: a header that switches between a logged-out prompt and the
 * user's name, avatar and VIP state, a set of entries that open native screens or in-app web
 * pages, and a horizontal list of recently played videos fetched from the server. Login state is
 * read from PrefsStore each time it is needed, and a non-empty web token counts as logged in.
 * Views are looked up once in initViews; after that, each onResume refreshes the header through
 * refreshLoginState and then calls loadPlaylist. loadPlaylist only sends a request while the
 * static needPlaylistReload flag is set, and it clears the flag after a successful parse. One
 * UserCenterListener handles the clicks on all registered entries and the scroll callbacks that
 * fade in the compact header, while updateCarrierIcon runs at setup and again whenever
 * ConnectionChangeUtil fires its callback.
 */
package cn.obrinex.kznk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.adapter.PersonalRecordAdapter;
import cn.obrinex.kznk.base.BaseFragment;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.callback.ProgressListener;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.customview.MyScrollView;
import cn.obrinex.kznk.entity.UserInfo;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.personal.BuyProduct;
import cn.obrinex.kznk.ui.personal.Favourite;
import cn.obrinex.kznk.ui.personal.Login;
import cn.obrinex.kznk.ui.personal.MyCoupon;
import cn.obrinex.kznk.ui.personal.MyDownloadVideo;
import cn.obrinex.kznk.ui.personal.Record;
import cn.obrinex.kznk.ui.personal.Setting;
import cn.obrinex.kznk.ui.personal.ThemeMall;
import cn.obrinex.kznk.ui.web.JsWebview;
import cn.obrinex.kznk.utils.ConnectionChangeUtil;
import cn.obrinex.kznk.utils.HttpClient;
import cn.obrinex.kznk.utils.LoginManager;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.UiUtils;

import okhttp3.Call;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class UserCenterFragment extends BaseFragment {

    /**
     * Static, so the flag is shared by every instance of this fragment and by the static setters
     * below; loadPlaylist sets it to false only after a playlist has been parsed, so a failed or
     * rejected request is retried on the next resume.
     */
    private static boolean needPlaylistReload = true; // 是否需要重新加载历史播放记录

    /**
     * Written together with needPlaylistReload by setForcePlaylistReload.
     */
    private static boolean forcePlaylistReload;

	/**
	 * 登录tab
	 */
	private LinearLayout notLoginLayout; // 未登录布局
	private LinearLayout loginLayout; // 已经登录布局
    private TextView telephoneText; // 登录状态用户

    /**
     * Loaded from PrefsStore in refreshLoginState and again in bindUserInfo when it is null or the
     * token is empty.
     */
    private UserInfo userInfo; // 用户信息
    private SimpleDraweeView headerImage; // 用户头像
	private SimpleDraweeView vipLevelImage; // vip等级标识，大图
    private SimpleDraweeView headerSmallImage; // 用户头像,小图
    private SimpleDraweeView vipLevelSmallImage; // vip等级标识,小图

    private ImageView exemptFlowIcon; //免流标识

	private ImageView levelSignImage; // vip标识，大图
    private ImageView levelSignSmallImage; // vip标识,小图
	private TextView vipStatusText; // 是否为vip

	private TextView telephoneSmallText; // 登录状态用户，小图
    private RecyclerView recordList; // 历史记录专辑list
    private List<VideoInfo> videoList; // 历史记录在线列表
    private PersonalRecordAdapter videoAdapter;

    private MyScrollView scrollView; // 自定义scrollView
    /**
     * Scroll distance in pixels past which the compact header is shown; set to one seventh of the
     * screen height in onActivityCreated.
     */
    private int scrollThreshold = 0; // 出现小图的值
    private RelativeLayout settingLayout; // 带设置图标的布局

    private ImageView settingBgImage; // 顶部信息背景
    /**
     * Alpha from 0 to 255 applied to settingBgImage's background; reapplied in initViews and
     * bindUserInfo so a rebind keeps the current scroll fade.
     */
    private int titleAlpha = 0; // 透明度

    private ImageView settingImage; // 设置按钮
    private ImageView themeImage; // 皮肤按钮

	@Override
	public void loadData() {

	}

    /**
     * Sets the content layout before any view lookup can happen, derives scrollThreshold, and sets
     * needPlaylistReload so a newly created fragment fetches the playlist once, even if an earlier
     * instance cleared the static flag.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentLayout(R.layout.ui_personal);

        // Example: a screen 1400 px tall gives a threshold of 200 px.
        scrollThreshold = UiUtils.getScreenHeight(getHostContext())/7;

        needPlaylistReload = true;
    }

	@Override
	public void initView() {
        initViews();
	}

    @SuppressLint("NewApi")
    private void initViews() {
        // notLoginLayout is non-null once the views have been bound, so repeated initView calls
        // return here instead of looking views up and attaching listeners again.
        if (notLoginLayout != null) {
            return;
        }

        UiUtils.adjustForStatusBar(findChildView(R.id.layout_setting));
        findChildView(R.id.title_layout).setVisibility(View.GONE);
		notLoginLayout = (LinearLayout) findChildView(R.id.tv_not_login);
		loginLayout = (LinearLayout) findChildView(R.id.ll_login);
		telephoneText = (TextView) findChildView(R.id.tv_telephone);
        telephoneSmallText = (TextView) findChildView(R.id.tv_telephone_small);

        headerImage = (SimpleDraweeView) findChildView(R.id.img_header);
		vipLevelImage = (SimpleDraweeView) findChildView(R.id.img_vip_level);

        headerSmallImage = (SimpleDraweeView) findChildView(R.id.img_header_small);
        vipLevelSmallImage = (SimpleDraweeView) findChildView(R.id.img_vip_level_small);

        exemptFlowIcon = (ImageView) findChildView(R.id.img_exempt_flow_ico);

        levelSignImage = (ImageView) findChildView(R.id.img_level_sign);
        levelSignSmallImage = (ImageView) findChildView(R.id.img_level_sign_small);
        vipStatusText = (TextView) findChildView(R.id.txt_vip_level_status);

        settingLayout = (RelativeLayout) findChildView(R.id.layout_setting);

        settingBgImage = (ImageView) findChildView(R.id.img_setting_bg);
        // titleAlpha starts at 0, so the top background is fully transparent until the user
        // scrolls.
        settingBgImage.getBackground().setAlpha(titleAlpha);

        settingImage = (ImageView) findChildView(R.id.img_setting);
        themeImage = (ImageView) findChildView(R.id.img_theme);

        LinearLayout llSetting = (LinearLayout) findChildView(R.id.ll_setting);
        recordList = (RecyclerView) findChildView(R.id.record_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostContext());
        // The history list scrolls sideways instead of stacking its items vertically.
        layoutManager.setOrientation(LinearLayout.HORIZONTAL);
        recordList.setLayoutManager(layoutManager);

        // 底部图片，预留底部空
        View personalBackground = findChildView(R.id.iv_personal_logo);
        personalBackground.setPadding(0,0,0, UiUtils.getBarHeight(getHostContext()));

		// A single listener instance serves both click handling and scroll handling; it reads the
		// fragment's fields through the inner-class reference.
		UserCenterListener userCenterListener = new UserCenterListener();
		notLoginLayout.setOnClickListener(userCenterListener);
		headerImage.setOnClickListener(userCenterListener);

        headerSmallImage.setOnClickListener(userCenterListener);

        llSetting.setOnClickListener(userCenterListener);
		findChildView(R.id.ll_favorite).setOnClickListener(userCenterListener); // 我的收藏
		findChildView(R.id.ll_record).setOnClickListener(userCenterListener);
        findChildView(R.id.ll_download).setOnClickListener(userCenterListener);
	    findChildView(R.id.ll_viewing_coupon).setOnClickListener(userCenterListener); // 点播券
		findChildView(R.id.ll_my_order).setOnClickListener(userCenterListener); // 我的订单
        findChildView(R.id.ll_exempt_flow).setOnClickListener(userCenterListener);
        findChildView(R.id.ll_app_shop).setOnClickListener(userCenterListener);
		findChildView(R.id.ll_game).setOnClickListener(userCenterListener); // 游戏专区
        findChildView(R.id.ll_vip).setOnClickListener(userCenterListener); // vip中心
		findChildView(R.id.ll_theme).setOnClickListener(userCenterListener); // 主题商店
		findChildView(R.id.per_follow).setOnClickListener(userCenterListener); // 关注我们
        findChildView(R.id.ll_help_center).setOnClickListener(userCenterListener); // 帮助中心
        findChildView(R.id.ll_invitation_code).setOnClickListener(userCenterListener); // 邀请有奖
        findChildView(R.id.img_per_sign).setOnClickListener(userCenterListener); // 个人签约入口
        findChildView(R.id.ll_per_ugc).setOnClickListener(userCenterListener); // 个人UGC入口

        scrollView = (MyScrollView) findChildView(R.id.scroll);
        scrollView.setOnScrollListener(userCenterListener);

        // The callback sits in a static field, so each fragment that reaches this point replaces
        // the previous one; the tag argument is ignored and the icon is simply recomputed.
        ConnectionChangeUtil.callback = new ProgressListener() {
            @Override
            public void onProgress(int tag) {
                updateCarrierIcon();
            }
        };

        // Binds the header for the current login state before the carrier icon is set; onResume
        // calls refreshLoginState again later.
        refreshLoginState();
        updateCarrierIcon();
    }

    /**
     * Chooses between the two header states based on the stored web token; the logged-in path
     * delegates all binding to bindUserInfo.
     */
    private void refreshLoginState() {
        if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
            // Reloads the user from preferences on every call, so a login or profile change made
            // in another screen appears when this fragment resumes.
            userInfo = PrefsStore.loadUserInfo(getHostContext());
            bindUserInfo();
        } else {
            notLoginLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            // The history row stays hidden while logged out, because loadPlaylist also returns
            // early without a token.
            recordList.setVisibility(View.GONE);

			vipStatusText.setText(getHostContext().getResources().getString(R.string.koznak_vip_no_open));
			vipStatusText.setTextColor(getHostContext().getResources().getColor(R.color.red_F0635C));

			levelSignImage.setVisibility(View.GONE);
            vipLevelImage.setVisibility(View.GONE);
            levelSignSmallImage.setVisibility(View.GONE);
            vipLevelSmallImage.setVisibility(View.GONE);

            // INVISIBLE keeps the compact strip's space; onScrollPositionChanged can still make it
            // visible once the user scrolls past the threshold.
            findChildView(R.id.layout_user_info).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills the header from userInfo: avatar, display name, login layout and VIP badge, in that
     * order.
     */
    private void bindUserInfo() {
        // Reloads userInfo when nothing is cached yet or the token is now empty, so the fields
        // below are never read from a null object.
        if (userInfo == null || PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
            userInfo = PrefsStore.loadUserInfo(getHostContext());
        }

        // Both the large and the small avatar get the same image; when there is no header URL,
        // whatever image was there before stays.
        if (userInfo.getHeader() != null) {
            // 设置头像
            UiUtils.loadImage(headerImage, userInfo.getHeader());
            UiUtils.loadImage(headerSmallImage, userInfo.getHeader());
        }
	    // A non-empty login name is preferred; if it is empty, the phone number is shown only when
	    // both phone and password are stored.
	    if (!userInfo.getLogin_name().equals("")) {
	        telephoneText.setText(userInfo.getLogin_name());
            telephoneSmallText.setText(userInfo.getLogin_name());
        } else if (!userInfo.getTelephone().equals("") && !userInfo.getPassword().equals("")) {
            telephoneText.setText(userInfo.getTelephone());
            telephoneSmallText.setText(userInfo.getTelephone());
        } else if (!userInfo.getTelephone().equals("")) {
	        telephoneText.setText(userInfo.getLogin_name());
            telephoneSmallText.setText(userInfo.getLogin_name());
        } else {
            telephoneText.setText(userInfo.getLogin_name());
            telephoneSmallText.setText(userInfo.getLogin_name());
        }

	    // 是否登录切换相关的显示组件
	    if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
	        notLoginLayout.setVisibility(View.GONE);
	        loginLayout.setVisibility(View.VISIBLE);
        } else {
	        notLoginLayout.setVisibility(View.VISIBLE);
	        loginLayout.setVisibility(View.GONE);
        }

	    // vip等级
	    if (userInfo.getNns_vip_level().equals("") || userInfo.getNns_vip_level().equals("0")) {
	        vipStatusText.setText(getHostContext().getResources().getString(R.string.koznak_vip_no_open));
			vipStatusText.setTextColor(getHostContext().getResources().getColor(R.color.red_F0635C));

	        levelSignImage.setVisibility(View.GONE);
            vipLevelImage.setVisibility(View.GONE);
            levelSignSmallImage.setVisibility(View.GONE);
            vipLevelSmallImage.setVisibility(View.GONE);
        } else {
		    levelSignImage.setVisibility(View.VISIBLE);
            levelSignSmallImage.setVisibility(View.VISIBLE);
            // Without an end time, the status text keeps whatever it showed before, and only its
            // colour changes below.
            if (userInfo.getUser_level_end_time() != null && !userInfo.getUser_level_end_time().equals("")) {
                // Today's date is formatted as yyyy-MM-dd and passed with the stored end time to
                // get the number of days left.
                long d = UiUtils.daysBetween(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), userInfo.getUser_level_end_time());
                if (d <= 7) {
                    // replace swaps each '7' character in the vip_expire_day text for d; for
                    // example, with 3 days left the message reads 3 where the resource text has 7.
                    vipStatusText.setText(getString(R.string.vip_expire_day).replace("7", d + ""));
                } else {
                    // With more than seven days left, the raw end-time string is shown as stored.
                    vipStatusText.setText(userInfo.getUser_level_end_time());
                }
            }

		    vipStatusText.setTextColor(getHostContext().getResources().getColor(R.color.yellow_caa358));
		    vipLevelImage.setVisibility(View.VISIBLE);
            vipLevelSmallImage.setVisibility(View.VISIBLE);
			// Reapplies the current scroll fade so rebinding the header does not reset the top
			// background.
			settingBgImage.getBackground().setAlpha(titleAlpha);

            // The same nns_img_h image is used for both badge sizes.
            UiUtils.loadImage(vipLevelImage, userInfo.getNns_img_h());
            UiUtils.loadImage(vipLevelSmallImage, userInfo.getNns_img_h());
        }
    }

    /**
     * Opens cls only when a token is stored; Setting is exempt and opens even when logged out,
     * while every other class is handed to LoginManager.logoutAndNavigate when there is no token.
     */
    private void startActivityIfLoggedIn(Class cls) {
        if (PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("") && cls != Setting.class) {
            LoginManager.getInstance().logoutAndNavigate(getHostContext(), true);
        } else {
            startActivity(new Intent(getHostContext(), cls));
        }
    }

    /**
     * The page title, source tag and address reach JsWebview as the string extras "title", "from"
     * and "url".
     */
    private void openWebPage(String title, String from, String url) {
        Intent intent = new Intent(getHostContext(), JsWebview.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("from", from);
        startActivity(intent);
    }

    /**
     * Serves as the click target for all the entries registered in initViews and as the scroll
     * listener of the custom scroll view; the state and bottom callbacks are left empty.
     */
    private class UserCenterListener extends Handler implements View.OnClickListener, MyScrollView.OnScrollListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Passes through startActivityIfLoggedIn, so Login opens only when a token exists;
                // without one, the logout-and-navigate path runs instead.
                case R.id.tv_not_login:
                    startActivityIfLoggedIn(Login.class);
                    break;
                case R.id.img_header: // 设置图标
                case R.id.img_header_small: // 设置图标，小图标
                    startActivityIfLoggedIn(Setting.class);
                    break;
                case R.id.ll_vip: // vip中心
					// Web entries such as this one open without any login check; only the sign and
					// UGC entries below test the token.
					openWebPage(
                            getHostContext().getResources().getString(R.string.koznak_vip),
                            "vip",
                            AppConfig.vipIndexUrl
                    );
                    break;
                case R.id.ll_record:
                    startActivityIfLoggedIn(Record.class);
                    break;
                case R.id.ll_favorite: // 已收藏
                    startActivityIfLoggedIn(Favourite.class);
                    break;
                case R.id.ll_game: // 游戏专区
                    // The game page gets an empty title, and a from=user_center query is appended
                    // to its base URL.
                    openWebPage(
                            "",
                            "web",
                            AppConfig.gameIndexUrl + "?from=user_center"
                    );
                    break;
                case R.id.per_follow: // 关注我们
                    openWebPage(
                            getHostContext().getResources().getString(R.string.per_follow),
                            "per_follow",
                            AppConfig.followUsUrl
                    );
                    break;
                case R.id.ll_my_order: // 我的订单
                    startActivityIfLoggedIn(BuyProduct.class);
                    break;
                case R.id.ll_app_shop: // 商城
                    openWebPage(
                            getHostContext().getResources().getString(R.string.koznak_shop),
                            "web",
                            AppConfig.bazirimWapUrl
                    );
                    break;
                case R.id.ll_setting: // 设置主描view
                    startActivityIfLoggedIn(Setting.class);
                    break;
	            case R.id.ll_exempt_flow: // 免流专区
                    openWebPage(
                            getHostContext().getResources().getString(R.string.exempt_flow_area),
                            "exempt_flow",
                            AppConfig.freeDataUrl
                    );
		            break;
	            case R.id.ll_theme: // 主题商店
                    startActivityIfLoggedIn(ThemeMall.class);
		            break;

                case R.id.ll_help_center: // 帮助中心
                    openWebPage(
                            getHostContext().getResources().getString(R.string.help_center),
                            "help_center",
                            AppConfig.helperUrl
                    );
                    break;
                case R.id.ll_invitation_code: // 邀请有奖
                    openWebPage(
                            getHostContext().getResources().getString(R.string.invite_a_prize),
                            "invite_a_prize",
                            AppConfig.invitationCodeUrl
                    );
                    break;
                case R.id.img_per_sign: {// 个人签约入口

                    // When no sign URL is configured the tap does nothing; otherwise the page
                    // opens only with a token, and without one LoginManager.logoutAndNavigate
                    // runs.
                    if(!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("") && !AppConfig.personalSignUrl.equals("")) {
                        openWebPage(
                                "",
                                "per_sign",
                                AppConfig.personalSignUrl
                        );
                    }else if(!AppConfig.personalSignUrl.equals("")) {
                        LoginManager.getInstance().logoutAndNavigate(getHostContext(), true);
                    }
                    break;
                }
                //个人UGC入口
                case R.id.ll_per_ugc:{
                    // Same rule as the sign entry, applied to personalUgcUrl; the page is also
                    // tagged with "per_sign" as its source.
                    if(!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("") && !AppConfig.personalUgcUrl.equals("")) {
                        openWebPage(
                                "",
                                "per_sign",
                                AppConfig.personalUgcUrl
                        );
                    }else if(!AppConfig.personalUgcUrl.equals("")) {
                        LoginManager.getInstance().logoutAndNavigate(getHostContext(), true);
                    }
                    break;
                }
                // 我的点播券
                case R.id.ll_viewing_coupon:
                    startActivityIfLoggedIn(MyCoupon.class);
                    break;
                // 我的下载
                case R.id.ll_download:
                    startActivityIfLoggedIn(MyDownloadVideo.class);
                    break;
            }
        }

        @Override
        public void onScrollPositionChanged(int scrollY) {

            // alpha grows linearly with scroll distance and reaches 1.0 at 250 px of scroll.
            float alpha =(float)scrollY/250;
			// Past the threshold, dark setting and theme icons are used and the compact user strip
			// is shown.
			if(scrollY >= scrollThreshold){

				Log.e("scrollY", "" + scrollY);
				settingImage.setImageResource(R.drawable.per_set_balck);
                themeImage.setImageResource(R.drawable.per_theme_balck);
				findChildView(R.id.layout_user_info).setVisibility(View.VISIBLE);
                // Values below 0.9 are zeroed, so the background stays transparent until about 225
                // px of scroll; with a 200 px threshold, scrollY 200 gives alpha 0.8, which
                // becomes 0.
                if (alpha < 0.9) {
                    alpha = 0;
                }
                // Example: scrollY 240 gives alpha 0.96 and titleAlpha (int)(0.96 * 255) = 244.
                titleAlpha = (int) (alpha * 255);
                settingBgImage.getBackground().setAlpha(titleAlpha);

			}else{

                // Above the threshold, the header goes back to fully transparent, with the light
                // icons and the compact strip hidden.
                titleAlpha = 0;
                settingBgImage.getBackground().setAlpha(titleAlpha);

                settingImage.setImageResource(R.drawable.set_ico);
                themeImage.setImageResource(R.drawable.per_theme_ico);
                findChildView(R.id.layout_user_info).setVisibility(View.INVISIBLE);

			}
        }

        @Override
        public void onScrollStateChanged(int stateCode) {

        }

        @Override
        public void onReachBottom(int state) {

        }
    }

    /**
     * Picks the carrier icon from the SIM operator code (MCC plus MNC) and records a group number
     * in MyApplication.nud; a code outside the listed ones leaves both the icon and nud unchanged.
     */
    private void updateCarrierIcon() {
        TelephonyManager telManager = (TelephonyManager) getHostContext().getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator can return an empty string when no SIM is ready; it matches none of the
        // branches below.
        String operator = telManager.getSimOperator();

        if (operator != null) {
            if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
                // 中国移动
                MyApplication.nud = 1;
                exemptFlowIcon.setImageResource(R.drawable.cmcc_ico);
            } else if (operator.equals("46001") || operator.equals("46006")) {
                // 中国联通
                MyApplication.nud = 2;
                exemptFlowIcon.setImageResource(R.drawable.unicorn_ico);
            } else if (operator.equals("46003") || operator.equals("46011")) {
                // 中国电信
                MyApplication.nud = 3;
                exemptFlowIcon.setImageResource(R.drawable.tele_ico);
            }
        }
    }

    /**
     * 主动重置历史记录
     */
    public static void setForcePlaylistReload(boolean needReload) {
        // Sets both flags to the same value, so passing true forces the next loadPlaylist call to
        // fetch again.
        needPlaylistReload = needReload;
        forcePlaylistReload = needReload;
    }

    /**
     * 标记历史记录需要重新请求
     */
    public static void setNeedPlaylistReload(boolean needReload) {
        // Affects only needPlaylistReload; forcePlaylistReload keeps its current value.
        needPlaylistReload = needReload;
    }

    /**
     * 历史记录
     */
    private void loadPlaylist() {
        // Logged-out users never trigger a request, and a playlist that is already loaded is not
        // fetched again until the flag is set.
        if (PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) return;
        if (!needPlaylistReload) return;

        // 默认历史记录不显示
        recordList.setVisibility(View.GONE);

        // The base address comes from the application's N1 entity; when it has no N40_a URL, the
        // list stays hidden and no request is made.
        if (MyApplication.getInstance().getN1Entity().getN40_a() == null
                || MyApplication.getInstance().getN1Entity().getN40_a().getUrl() == null) {
            return;
        }

        // The request URL is the base address, followed by the shared query prefix, the user id,
        // and the playlist function name.
        String url = MyApplication.getInstance().getN1Entity().getN40_a().getUrl()
                + AppConfig.queryWithPrefix
                + "&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id()
                + "&nns_func=get_playlist_v2";
        HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {

                // Only states "0" and "10001" are handled; any other state leaves the list hidden
                // with no message, and the flag stays set so the next resume retries.
                if (json.optJSONObject("result").optString("state").equals("0") || json.optJSONObject("result").optString("state").equals("10001")) {

                    // Any of these six sub_state values logs the user out through LoginManager
                    // instead of showing a list.
                    if (json.optJSONObject("result").optString("sub_state", "").equals("300101") ||
                            json.optJSONObject("result").optString("sub_state", "").equals("300102") ||
                            json.optJSONObject("result").optString("sub_state", "").equals("300103") ||
                            json.optJSONObject("result").optString("sub_state", "").equals("300104") ||
                            json.optJSONObject("result").optString("sub_state", "").equals("300105") ||
                            json.optJSONObject("result").optString("sub_state", "").equals("300106") ) {
                        LoginManager.getInstance().logoutUser(getHostContext(), true);
                    }else
                    {
                        // A missing "il" array is treated as an error, and the server's reason
                        // text is shown as a toast.
                        JSONArray jsonArray = json.optJSONObject("l").optJSONArray("il");
                        if(jsonArray != null){
                            videoList = new ArrayList<VideoInfo>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // The video fields come from each item's arg_list object, while
                                // the id, name and image come from the item itself.
                                JSONObject argsJson = jsonArray.optJSONObject(i).optJSONObject("arg_list");
                                VideoInfo video = new VideoInfo();
                                video.setId(argsJson.optString("video_id"));
                                video.setIndex(argsJson.optInt("video_index", 0));
                                video.setType(argsJson.optString("video_type"));
                                video.setOtherId(jsonArray.optJSONObject(i).optString("id"));
                                video.setDirector(argsJson.optString("video_director"));
                                video.setKind(argsJson.optString("video_kind"));
                                video.setScore((float) argsJson.optDouble("user_score", 0));
                                // played_time_len is read as a long and narrowed to int for the
                                // viewing progress.
                                video.setViewingProgress((int) argsJson.optLong("played_time_len"));
                                video.setSets(argsJson.optInt("video_all_index"));
                                // 字段名可能带尾随空格
                                String keyIndex = "is_show_new_index";
                                // The flag may arrive under a key with a trailing space; when the
                                // plain key reads as empty, the spaced key is used instead.
                                if (argsJson.optString("is_show_new_index").equals("")) {
                                    keyIndex = "is_show_new_index ";
                                }
                                if (argsJson.optString(keyIndex).equals("0")) {
                                    video.setUpdate_index(0);
                                } else {
                                    // The update badge applies only to multi-episode videos; for
                                    // example, video_all_index 20 with video_new_index 4 gives
                                    // update index 5.
                                    if (video.getSets() > 1) {
                                        video.setUpdate_index(argsJson.optInt("video_new_index") + 1);
                                    } else {
                                        video.setUpdate_index(0);
                                    }
                                }
                                video.setRoleName(argsJson.optString("video_actor"));
                                video.setThumbH(jsonArray.optJSONObject(i).optString("img_h"));
                                video.setName(jsonArray.optJSONObject(i).optString("name"));
                                videoList.add(video);
                            }

                            // An empty array still installs an adapter and clears the reload flag,
                            // but the list stays hidden.
                            if (videoList.size() > 0) {
                                recordList.setVisibility(View.VISIBLE);
                            }

                            videoAdapter = new PersonalRecordAdapter(getHostContext(), videoList);
                            recordList.setAdapter(videoAdapter);
                            // Cleared only on this path, so later resumes reuse the list until one
                            // of the static setters or a new fragment sets the flag again.
                            needPlaylistReload = false;
                        }else {
                            UiUtils.showToast(getHostContext(), json.optJSONObject("result").optString("reason"));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call request, Exception e) {
                // A network failure hides the list and leaves needPlaylistReload set, so the next
                // resume tries again.
                recordList.setVisibility(View.GONE);
                UiUtils.showToast(getHostContext(), getHostContext().getResources().getString(R.string.net_error));
            }
        });
    }

	@Override
    public void onPause() {
	    super.onPause();
        // Ends the analytics page that onResume started under the same name, and cancels any login
        // in progress through LoginManager.
        MobclickAgent.onPageEnd("Personal");
        LoginManager.getInstance().cancelLogin();
	}

	@Override
	public void onResume() {
        // The page name is set before super.onResume runs, then the header is refreshed before
        // loadPlaylist, which relies on the token read in the same pass.
        setPageName("Personal");
	    super.onResume();
        refreshLoginState();
        // 历史记录
        loadPlaylist();
        MobclickAgent.onPageStart("Personal");
	}
}
