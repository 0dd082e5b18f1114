/*
 * Runs the settings screen. It shows the saved user's avatar and masked phone number, keeps the
 * skip-intro and play-flow switches in step with PrefsStore, clears the Fresco image caches,
 * checks for app updates and logs the user out. One inner class, SettingEventHandler, does three
 * jobs: it listens for clicks on every row, it receives the update-check callbacks, and it acts as
 * a Handler whose mode decides what an incoming message does. The fields isSkip, isContinue,
 * updateUrl, updateInfo and isCheckUpdate are shared between those callbacks. onResume reads the
 * login state and preferences again each time the screen returns.
 */
package cn.obrinex.kznk.ui.personal;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.BaseActivity;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.callback.TitleListener;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.entity.UserInfo;
import cn.obrinex.kznk.ui.UserCenterFragment;
import cn.obrinex.kznk.ui.VipRecommendFragment;
import cn.obrinex.kznk.ui.adv.VideoAdv;
import cn.obrinex.kznk.ui.web.JsWebview;
import cn.obrinex.kznk.utils.CatchDispatcher;
import cn.obrinex.kznk.utils.HttpClient;
import cn.obrinex.kznk.utils.LoginManager;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.ProgressDialogHelper;
import cn.obrinex.kznk.utils.TimeFormatter;
import cn.obrinex.kznk.utils.UiUtils;
import cn.obrinex.kznk.utils.UpdateChecker;

import com.example.downloadlibrary.DownloadTask;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 设置页面
 */
public class Setting extends BaseActivity {
    // 用户信息
    private static UserInfo currentUser;
    // 头像
    private SimpleDraweeView headerImage;
    // 跳过片头片尾按钮
    private ImageView skipHeadTailSwitch;
    // 继续播放提示开关
    private ImageView playFlowSwitch;
    // 清除缓存旋转的图标
    private ImageView iv_clean_cache_process;
    // 缓存大小
    private TextView tv_cache_size;
    // 版本信息
    private TextView tv_version_info;
    // 绑定的手机号
    private TextView txt_phone_num;
    // 绑定手机号布局
    private LinearLayout ll_bind_phone;
    // 修改密码布局
    private LinearLayout ll_change_password;
    // 退出登录布局
    private LinearLayout ll_exit_login;
    // 标识跳过片头片尾
    private boolean isSkip = false;
    // 标识续播提示
    private boolean isContinue = true;
    // 缓存清除动画
    private Animation rotateAnimation;
    // 检查更新按钮的标识
    private boolean isCheckUpdate = false;
    // 更新描述
    private String updateInfo = "";
    // 版本更新下载路径
    private String updateUrl = "";
    // 更新提示框
    private Dialog updateDialog;
    // 处理返回的模式
    private final int MODE_TYPE_CLEAN_CACHE = 0; // 清理缓存
    private final int MODE_TYPE_DOWNLOAD_KOZNAK = 1; // 下载更新安装包

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_setting);
        // The user must be loaded before initViews, which reads getHeader and getTelephone from it
        // without a null check on the object.
        currentUser = PrefsStore.loadUserInfo(getApplicationContext());
        initViews();
    }

    @Override
    public void initData() {
    }

    /**
     * 初始化UI控件
     */
    private void initViews() {
        headerImage = (SimpleDraweeView) findViewById(R.id.img_header);
        UiUtils.adjustForStatusBar(findViewById(R.id.ui_title));
        if (currentUser.getHeader() != null) {
            UiUtils.loadImage(headerImage, currentUser.getHeader());
        }
        // 跳过片头片尾
        skipHeadTailSwitch = (ImageView) findViewById(R.id.iv_skip_video_head_tail);
        // 播放流量提示
        playFlowSwitch = (ImageView) findViewById(R.id.iv_play_flow_toast);
        // 清理缓存
        LinearLayout ll_clean_cache = (LinearLayout) findViewById(R.id.ll_clean_cache);
        // 清理缓存时跳动的图标
        iv_clean_cache_process = (ImageView) findViewById(R.id.iv_clean_cache_process);
        // 显示缓存大小
        tv_cache_size = (TextView) findViewById(R.id.tv_cache_size);
        // 版本检测
        LinearLayout ll_version_check = (LinearLayout) findViewById(R.id.ll_version_check);
        // 版本信息
        tv_version_info = (TextView) findViewById(R.id.tv_version_info);
        // 重看开机视频
        TextView tv_review_launcher_video = (TextView) findViewById(R.id.ll_review_launcher_video);
        // 用户建议
        TextView tv_user_suggestion = (TextView) findViewById(R.id.tv_user_suggestion);
        // 关于我们
        TextView tv_about_us = (TextView) findViewById(R.id.tv_about_us);
        // 标题
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        // 修改密码
        ll_change_password = (LinearLayout) findViewById(R.id.ll_change_password);
        // 绑定手机号
        ll_bind_phone = (LinearLayout) findViewById(R.id.ll_bind_phone);
        // 退出登录
        ll_exit_login = (LinearLayout) findViewById(R.id.ll_exit_login);
        // Each widget gets its own SettingEventHandler instance; onClick picks the action from the
        // view id, so the instance's mode does not matter for clicks.
        skipHeadTailSwitch.setOnClickListener(new SettingEventHandler());
        playFlowSwitch.setOnClickListener(new SettingEventHandler());
        ll_clean_cache.setOnClickListener(new SettingEventHandler());
        ll_version_check.setOnClickListener(new SettingEventHandler());
        tv_review_launcher_video.setOnClickListener(new SettingEventHandler());
        tv_user_suggestion.setOnClickListener(new SettingEventHandler());
        tv_about_us.setOnClickListener(new SettingEventHandler());
        ll_exit_login.setOnClickListener(new SettingEventHandler());
        // 返回
        findViewById(R.id.iv_back).setOnClickListener(new UiUtils.BackClickListener(this));
        // 主题商城
        findViewById(R.id.tv_theme_mall).setOnClickListener(new SettingEventHandler());
        findViewById(R.id.ll_header).setOnClickListener(new SettingEventHandler());
        txt_phone_num = (TextView) findViewById(R.id.txt_phone_num);
        // Masks the middle four digits: for "12345678901", start is "123" and end is "8901", which
        // shows "123****8901".
        if (!currentUser.getTelephone().equals("")) {
            txt_phone_num.setTextColor(getResources().getColor(R.color.gray_646464));
            String start = currentUser.getTelephone().substring(0, 3);
            String end = currentUser.getTelephone().substring(7, currentUser.getTelephone().length());
            txt_phone_num.setText(start + "****" + end);
        } else {
            txt_phone_num.setTextColor(getResources().getColor(R.color.red_F0635C));
            txt_phone_num.setText(getString(R.string.no_bind));
        }
        // An empty web token means the user is not logged in, so the bind-phone row is hidden from
        // the start; onResume sets this row's visibility again.
        if (PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
            ll_bind_phone.setVisibility(View.GONE);
        }
        ll_bind_phone.setOnClickListener(new SettingEventHandler());
        ll_change_password.setOnClickListener(new SettingEventHandler());
        tv_title.setText(getString(R.string.setting));
        // 动态显示缓存大小
        showCacheSize(TimeFormatter.formatSize(getCacheSize()));
        // 检查版本更新
        UpdateChecker.getInstance().checkUpdate(new SettingEventHandler());
    }

    /**
     * 获取缓存大小
     */
    private long getCacheSize() {
        // Sum in bytes of Fresco's disk file cache, its decoded-bitmap memory cache and its
        // encoded-image memory cache.
        return Fresco.getImagePipelineFactory().getMainFileCache().getSize() +
                Fresco.getImagePipelineFactory().getBitmapCountingMemoryCache().getSizeInBytes() +
                Fresco.getImagePipelineFactory().getEncodedCountingMemoryCache().getSizeInBytes();
    }

    /**
     * 更新ui(跳过片头片尾)
     */
    private void updateSkipHeadTailSwitch(boolean isSkip) {
        if (isSkip) {
            skipHeadTailSwitch.setImageResource(R.drawable.switchon);
        } else {
            skipHeadTailSwitch.setImageResource(R.drawable.switchoff);
        }
    }

    /**
     * 更新ui(续播提示)
     */
    private void updatePlayFlowSwitch(boolean isContinue) {
        if (isContinue) {
            playFlowSwitch.setImageResource(R.drawable.switchon);
        } else {
            playFlowSwitch.setImageResource(R.drawable.switchoff);
        }
    }

    /**
     * 展示缓存大小
     */
    private void showCacheSize(String size) {
        // "0MB" is drawn in the lighter gray; the clean-cache click compares against the same text
        // to skip clearing an empty cache.
        if (size.equals("0MB")) {
            // From API 23 the getColor overload that takes a Theme is used; older versions fall
            // back to the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tv_cache_size.setTextColor(getResources().getColor(R.color.gray_C8C8C8, null));
            } else {
                tv_cache_size.setTextColor(getResources().getColor(R.color.gray_C8C8C8));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tv_cache_size.setTextColor(getResources().getColor(R.color.gray_646464, null));
            } else {
                tv_cache_size.setTextColor(getResources().getColor(R.color.gray_646464));
            }
        }
        tv_cache_size.setText(size);
    }

    /**
     * 发送退出登录的请求
     */
    private void logout() {
        // The reload flags are set before the request, so the fragments refresh whether logout
        // succeeds or fails.
        UserCenterFragment.setForcePlaylistReload(true);
        VipRecommendFragment.setNeedRefresh(true);
        // The logout URL is the N215_a endpoint plus the shared query prefix, the user id, web
        // token and MAC_ADDRESS; MAC_ADDRESS is sent as both the mac id and the device id.
        String logoutUrl = MyApplication.getInstance().getN1Entity().getN215_a().getUrl()
                + AppConfig.queryWithPrefix
                + "&nns_func=scaaa_user_logout" + "&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id() +
                "&nns_webtoken=" + PrefsStore.loadUserInfoFromAppContext().getWeb_token() + "&nns_mac_id=" + MyApplication.MAC_ADDRESS +
                "&nns_device_id=" + MyApplication.MAC_ADDRESS;
        ProgressDialogHelper.getInstance().showProgress(this, true);
        // 登出
        HttpClient.getInstance().get(logoutUrl, new HttpClient.JsonCallback() {

            // On success, local user data is cleared, CatchDispatcher is told with a null/empty/-1
            // dispatch, and the screen closes.
            @Override
            public void onSuccess(JSONObject response) {
                if (MyApplication.isUnicomUser == 1) {
                    UiUtils.showToast(Setting.this, getString(R.string.order_type_change_no_flow_area));
                }
                ProgressDialogHelper.getInstance().dismissProgress();
                LoginManager.getInstance().clearUserData(Setting.this);
                CatchDispatcher.getInstance().dispatch(null, "", -1);
                finish();
            }

            // On failure the error toast is shown and local user data is still cleared, but the
            // screen stays open.
            @Override
            public void onFailure(Call request, Exception ex) {
                if (MyApplication.isUnicomUser == 1) {
                    UiUtils.showToast(Setting.this, getString(R.string.order_type_change_no_flow_area));
                }
                ProgressDialogHelper.getInstance().dismissProgress();
                UiUtils.showToast(Setting.this, getString(R.string.request_error));
                LoginManager.getInstance().clearUserData(Setting.this);
            }
        });
    }

    /**
     * 处理点击事件
     */
    @SuppressLint("HandlerLeak")
    private class SettingEventHandler extends Handler implements View.OnClickListener, TitleListener {
        /**
         * Selects the handleMessage branch; it is set only through the one-argument constructor.
         */
        private int mode;

        SettingEventHandler(int mode) {
            this.mode = mode;
        }

        SettingEventHandler() {
        }

        /**
         * 接收消息处理
         */
        @Override
        public void handleMessage(Message msg) {
            // Messages are told apart by the mode fixed at construction, not by msg.what, except
            // for the what check inside the download branch.
            switch (mode) {
                // Arrives about one second after clearCache; it measures the cache again, stops
                // the spinner and shows the size text in place of the spinner.
                case MODE_TYPE_CLEAN_CACHE:
                    showCacheSize(TimeFormatter.formatSize(getCacheSize()));
                    rotateAnimation.cancel();
                    iv_clean_cache_process.clearAnimation();
                    iv_clean_cache_process.setVisibility(View.GONE);
                    tv_cache_size.setVisibility(View.VISIBLE);
                    break;
                case MODE_TYPE_DOWNLOAD_KOZNAK:
                    // Only a message with what == 100 installs the downloaded package. Other codes are
                    // ignored.
                    if(msg.what == 100){
                        DownloadTask task = new DownloadTask(Setting.this);
                        task.setFileName("koznak.apk");
                        DownloadTask.install();
                    }
                    break;
            }
        }

        /**
         * 设置点击事件
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // This switch needs a login; the value is saved as the string "true" or "false",
                // and onResume compares that string with "true".
                case R.id.iv_skip_video_head_tail:
                    // 跳过片头片尾
                    if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
                        isSkip = !isSkip;
                        updateSkipHeadTailSwitch(isSkip);
                        PrefsStore.setIfSkipHeadTail(getApplicationContext(), isSkip + "");
                    } else {
                        LoginManager.getInstance().logoutAndNavigate(Setting.this, true);
                    }
                    break;
                case R.id.iv_play_flow_toast:
                    // 继续播放断线续播提示
                    isContinue = !isContinue;
                    updatePlayFlowSwitch(isContinue);
                    PrefsStore.setIfPlayFlowToast(getApplicationContext(), isContinue);
                    break;
                case R.id.ll_clean_cache:
                    // 清理缓存
                    if (!tv_cache_size.getText().toString().equals("0MB")) {
                        clearCache();
                    }
                    break;
                case R.id.ll_version_check:
                    // 版本检测
                    if (updateUrl.equals("")) {
                        ProgressDialogHelper.getInstance().showProgress(Setting.this, true);
                        isCheckUpdate = true;
                        UpdateChecker.getInstance().checkUpdate(new SettingEventHandler());
                    } else {
                        showUpdateDialog();
                    }
                    break;
                case R.id.ll_review_launcher_video:
                    // 重看开机视频
                    Intent intent = new Intent(Setting.this, VideoAdv.class);
                    intent.putExtra("from", "Setting");
                    startActivity(intent);
                    break;
                case R.id.tv_user_suggestion:
                    // 用户建议(问答反馈)
                    if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
                        openWebPage(AppConfig.userResponseUrl, getResources().getString(R.string.feedback), "setting");
                    } else {
                        LoginManager.getInstance().logoutAndNavigate(Setting.this, true);
                    }
                    break;
                case R.id.tv_about_us:
                    // 关于我们
                    openWebPage(AppConfig.aboutUsUrl, getResources().getString(R.string.about_us), "about_us");
                    break;
                case R.id.tv_theme_mall:
                    // 主题商城
                    if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
                        startActivity(new Intent(Setting.this, ThemeMall.class));
                    } else {
                        LoginManager.getInstance().logoutAndNavigate(Setting.this, true);
                    }
                    break;
                case R.id.ll_header:
                    // 用户中心
                    if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
                        startActivity(new Intent(Setting.this, PersonalInfo.class));
                    } else {
                        LoginManager.getInstance().logoutAndNavigate(Setting.this, true);
                    }
                    break;
                case R.id.ll_change_password:
                    // 修改密码
                    if (((currentUser != null) && (currentUser.getTelephone() != null) && (!currentUser.getTelephone().equals("")))
                            || (PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals(""))) {
                        openIfLoggedIn(ChangePassword.class);
                    } else {
                        UiUtils.showToast(Setting.this, getString(R.string.no_bind_no_change_pwd));
                    }
                    break;
                case R.id.ll_bind_phone:
                    // 已登录并且是第三方登录的用户
                    if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("") && (currentUser != null) && currentUser.getPassword().equals("")) {
                        if (currentUser.getTelephone().equals("")) {
                            // 绑定手机号
                            startActivity(new Intent(Setting.this, ThirdBindPhone.class));
                        } else {
                            // 换绑
                            startActivity(new Intent(Setting.this, ThirdBindPhone.class));
                        }
                    } else {
                        LoginManager.getInstance().logoutAndNavigate(Setting.this, true);
                    }
                    break;
                case R.id.ll_exit_login:
                    // 退出登录
                    logout();
                    break;
                case R.id.bt_update_later:
                    // 再说吧
                    updateDialog.dismiss();
                    break;
                case R.id.bt_update_now:
                    // 现在升级
                    updateDialog.dismiss();
                    // The download reports back to a MODE_TYPE_DOWNLOAD_KOZNAK handler. Clearing
                    // updateUrl afterwards makes the next version-check click run a fresh check.
                    TimeFormatter.getInstance().downloadUpdate(Setting.this, updateUrl, new SettingEventHandler(MODE_TYPE_DOWNLOAD_KOZNAK));
                    updateUrl = "";
                    break;
            }
        }

        /**
         * Called when the update check fails; it also dismisses the progress dialog, which the
         * click path shows.
         */
        @Override
        public void onTitle(String msg) {
            ProgressDialogHelper.getInstance().dismissProgress();
            UiUtils.showToast(Setting.this, getString(R.string.net_error));
        }

        @Override
        public void onTitleDetail(String type, String resid, String name) {
            ProgressDialogHelper.getInstance().dismissProgress();
            // Any type other than "no_update" is treated as an available update, with resid as the
            // download URL and name as the update notes.
            switch (type) {
                case "no_update":
                    // 已是最新的版本
                    tv_version_info.setText(getString(R.string.no_version_to_update));
                    // The toast appears only for checks the user started; isCheckUpdate is not
                    // reset in this branch.
                    if (isCheckUpdate) {
                        UiUtils.showToast(Setting.this, getString(R.string.no_version_to_update));
                    }
                    break;
                default:
                    // 需要更新的版本
                    tv_version_info.setText(getString(R.string.your_version_can_update));
                    updateUrl = resid;
                    updateInfo = name;
                    // The dialog opens only for a user-started check, and the flag is then cleared
                    // so a later silent result shows nothing.
                    if (isCheckUpdate) {
                        showUpdateDialog();
                        isCheckUpdate = false;
                    }
                    break;
            }
        }
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        // The rotate animation is loaded once and reused on later clears.
        if (rotateAnimation == null) {
            rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        }
        // A linear interpolator keeps the spin at constant speed instead of the default ease-in
        // and ease-out.
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);

        tv_cache_size.setVisibility(View.GONE);
        iv_clean_cache_process.setVisibility(View.VISIBLE);
        iv_clean_cache_process.setAnimation(rotateAnimation);

        // clearCaches runs right away; the one-second delayed message only gives the spinner time
        // to show before the new size is read and displayed.
        Handler handler = new SettingEventHandler(MODE_TYPE_CLEAN_CACHE);
        Fresco.getImagePipeline().clearCaches();
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * 显示更新版本对话框
     */
    private void showUpdateDialog() {
        // The dialog is built only once, so updateInfo is written into it only when it is first
        // created; later calls show the same view again.
        if (updateDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_version_update, null);
            view.findViewById(R.id.bt_update_later).setOnClickListener(new SettingEventHandler());
            view.findViewById(R.id.bt_update_now).setOnClickListener(new SettingEventHandler());
            if(!updateInfo.equals("")){
                TextView textView = (TextView)view.findViewById(R.id.tv_update_info);
                textView.setText(updateInfo);
            }
            updateDialog = UiUtils.showDialog(Setting.this, view, false, true);
        } else {
            updateDialog.show();
        }
    }


    /**
     * 打开网页
     */
    private void openWebPage(String url, String title, String from) {
        // The target page is told what to load through the "url", "title" and "from" extras.
        Intent intent = new Intent();
        intent.setClass(this, JsWebview.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("from", from);
        startActivity(intent);
    }

    /**
     * 判断是否登录并且跳转
     *
     * @param _class 目标界面class
     */
    private void openIfLoggedIn(Class _class) {
        // An empty web token counts as logged out and sends the user through logout-and-login
        // navigation instead of opening the target.
        if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
            Intent intent = new Intent(Setting.this, _class);
            startActivity(intent);
        } else {
            LoginManager.getInstance().logoutAndNavigate(Setting.this, true);
        }
    }

    /**
     * 统计页面相关
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page timing that onResume started.
        MobclickAgent.onPageEnd("Setting");
        MobclickAgent.onPause(this);
    }

    /**
     * 统计页面相关
     */
    @Override
    protected void onResume() {
        // The page name is set before super.onResume.
        setPageName("setting");
        super.onResume();
        // When logged out, the exit and bind rows are hidden. When logged in, the skip switch is
        // turned on only if the stored value is "true"; it is never switched off here.
        if (PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
            ll_exit_login.setVisibility(View.GONE);
            ll_bind_phone.setVisibility(View.GONE);
        } else {
            ll_exit_login.setVisibility(View.VISIBLE);
            if (PrefsStore.getIfSkipHeadTail(getApplicationContext()).equals("true")) {
                isSkip = true;
                updateSkipHeadTailSwitch(isSkip);
            }
            ll_bind_phone.setVisibility(View.VISIBLE);
        }
        // The play-flow switch is read from preferences on every resume, whatever the login state.
        isContinue = PrefsStore.getIfPlayFlowToast(getApplicationContext());
        updatePlayFlowSwitch(isContinue);
        refreshPhoneNumber();
        MobclickAgent.onPageStart("Setting");
        MobclickAgent.onResume(this);
    }

    /**
     * 重新设置手机号显示
     */
    private void refreshPhoneNumber() {
        // Reloads the user so phone changes made on other screens show when this screen comes
        // back, using the same masking as initViews.
        currentUser = PrefsStore.loadUserInfo(getApplicationContext());
        if (!currentUser.getTelephone().equals("")) {
            txt_phone_num.setTextColor(getResources().getColor(R.color.gray_646464));
            String start = currentUser.getTelephone().substring(0, 3);
            String end = currentUser.getTelephone().substring(7, currentUser.getTelephone().length());
            txt_phone_num.setText(start + "****" + end);
        } else {
            txt_phone_num.setTextColor(getResources().getColor(R.color.red_F0635C));
            txt_phone_num.setText(getString(R.string.no_bind));
        }
    }

    /**
     * 注销登录管理
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any login work held by the LoginManager singleton when the screen is destroyed.
        LoginManager.getInstance().cancelLogin();
    }
}
