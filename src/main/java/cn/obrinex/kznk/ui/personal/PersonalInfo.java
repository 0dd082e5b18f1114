/*
 * Shows the logged-in user's stored profile (phone, nickname, sex, birthday, address and avatar)
 * and lets the user edit it and send it to the server. onCreate binds the views and click handlers
 * first, then fills them from the UserInfo kept in PrefsStore, copying sex, birthday and address
 * into working fields. Taps, the birthday picker dialog, the two-step province/city dialog and the
 * crop activity result update those fields or the headerFile. saveUserInfo compares them with
 * userInfo and posts either a multipart request with the avatar file or a plain form post. A
 * success sub_state writes the edits back into userInfo and storage, while the session codes log
 * the user out and record the code for refresh().
 */
package cn.obrinex.kznk.ui.personal;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.adapter.AddressAdapter;
import cn.obrinex.kznk.base.BaseActivity;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.customview.DatePicker.TimePickerLayout;
import cn.obrinex.kznk.entity.UserInfo;
import cn.obrinex.kznk.ui.UserCenterFragment;
import cn.obrinex.kznk.ui.VipRecommendFragment;
import cn.obrinex.kznk.ui.takephoto.ImageDownload;
import cn.obrinex.kznk.ui.takephoto.TakeAndClipPotoDialog;
import cn.obrinex.kznk.utils.HttpClient;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.ProgressDialogHelper;
import cn.obrinex.kznk.utils.RegionData;
import cn.obrinex.kznk.utils.LoginManager;
import cn.obrinex.kznk.utils.UiUtils;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class PersonalInfo extends BaseActivity {
    /**
     * Part file name sent with the avatar upload, whatever random name the cached copy was given
     * locally.
     */
    private final static String FACE_IMAGE_NAME = "faceImage.jpg";
    private SimpleDraweeView headerImage;
    private TextView sexHint, birthdayText, addressText, telephoneText;
    private ImageView femaleIcon, maleIcon;
    private EditText nicknameInput;
    private Dialog birthdayDialog, areaDialog;
    private View timePickerView;
    private View areaView;
    private TimePickerLayout timePicker;
    /**
     * Working copies of the edited values, which saveUserInfo compares with userInfo to detect
     * changes; selectedProvince holds the chosen province and then has the city appended to it.
     */
    private String sex = "", birthday = "", address = "", selectedProvince = "";
    /**
     * Stays null until loadUserInfo reads a stored user; the save path and the response handlers
     * dereference it directly.
     */
    private UserInfo userInfo = null;
    private boolean birthdayDialogShowing = false;
    /**
     * Non-null only after a successful crop result; saveUserInfo counts a non-null value as an
     * avatar change even when no other field differs.
     */
    private Intent resultData;
    /**
     * sub_state of the last response that forced a logout; refresh appends it to the login-again
     * toast.
     */
    private String errorCode = "";
    /**
     * Set only once the cropped bitmap has been written to the cache; when non-null, saveUserInfo
     * sends a multipart upload instead of a form post.
     */
    private File headerFile;
    /**
     * Response handler for the multipart (avatar) upload path; the form-post path in saveUserInfo
     * handles the same sub_state codes inline.
     */
    StringCallback uploadCallback = new StringCallback() {
            @Override
            public void onError(Call request, Exception e, int id) {
                // Dismiss the progress dialog that saveUserInfo opened before the request, so a
                // network error does not leave it on screen.
                ProgressDialogHelper.getInstance().dismissProgress();
                UiUtils.showToast(PersonalInfo.this, getString(R.string.net_error));
            }

            @Override
            public void onResponse(String response, int id) {
                handleResponse(response,id);
            }

            // A body that is not valid JSON leaves obj null and ends in the request_error toast;
            // the progress dialog is dismissed in both cases.
            public void handleResponse(String response, int id) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response);
                } catch (Exception e) {
                }
                ProgressDialogHelper.getInstance().dismissProgress();
                if (null == obj) {
                    UiUtils.showToast(PersonalInfo.this, getString(R.string.request_error));
                } else {

                    // Outcome is read from result.sub_state rather than the HTTP status; the codes
                    // below pick success, forced logout or generic failure.
                    String subStatus = obj.optJSONObject("result").optString("sub_state");
                    switch (subStatus) {
                        // 300009 means saved: the edited values are copied into userInfo,
                        // persisted, and the user-center and VIP pages are flagged to reload.
                        case "300009":
                            userInfo.setAddress(address);
                            userInfo.setSex(sex);
                            userInfo.setAge(birthday);
                            userInfo.setLogin_name(nicknameInput.getText().toString());
                            // Header becomes the response "data" string, or "" when that field is
                            // absent.
                            userInfo.setHeader(obj.optString("data", ""));
                            if (!obj.optString("data", "").equals("")) {
                                userInfo.setHeader(obj.optString("data", ""));
                            }
                            PrefsStore.saveUserInfo(userInfo);
                            UiUtils.showToast(PersonalInfo.this, getString(R.string.user_info_change_success));
                            //通知个人中心页面刷新数据
                            UserCenterFragment.setForcePlaylistReload(true);
                            VipRecommendFragment.setNeedRefresh(true);
                            break;
                        // These five codes are handled as an invalid session: the code is kept in
                        // errorCode and LoginManager logs the user out.
                        case "300101":
                        case "300102":
                        case "300103":
                        case "300104":
                        case "300105":
                            errorCode = subStatus;
                            LoginManager.getInstance().logoutUser(PersonalInfo.this, true);
                            break;
                        // Any other code shows the failure toast with the raw code appended, e.g.
                        // "…failed" followed by "300200".
                        default:
                            UiUtils.showToast(PersonalInfo.this, getString(R.string.user_info_change_failed) + subStatus);
                            break;
                    }
                }
            }

        };

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_user_info);
        // Views must be bound first, because loadUserInfo writes straight into the TextViews and
        // icons found here.
        syncDownloadState();
        loadUserInfo();

    }

    @Override
    public void initData() {

    }

    /**
     * Finds every view, inflates the birthday picker layout once, and gives each tappable row its
     * own ClickListener with no area type, so those instances only take part through onClick.
     */
    private void syncDownloadState() {
        //设备沉浸模式时，适配顶部状态栏
        UiUtils.adjustForStatusBar(findViewById(R.id.ui_title));

        telephoneText = (TextView) findViewById(R.id.tv_telephone);
        nicknameInput = (EditText) findViewById(R.id.et_nickname);

        sexHint = (TextView) findViewById(R.id.tv_sex_input_hint);
        headerImage = (SimpleDraweeView) findViewById(R.id.img_header);
        LinearLayout femaleLayout = (LinearLayout) findViewById(R.id.ll_female);
        femaleIcon = (ImageView) findViewById(R.id.iv_female);
        LinearLayout maleLayout = (LinearLayout) findViewById(R.id.ll_male);
        maleIcon = (ImageView) findViewById(R.id.iv_male);
        LinearLayout birthdayLayout = (LinearLayout) findViewById(R.id.ll_choose_birthday);
        birthdayText = (TextView) findViewById(R.id.tv_birthday);
        LinearLayout addressLayout = (LinearLayout) findViewById(R.id.ll_address);
        addressText = (TextView) findViewById(R.id.tv_address);
        // Inflated a single time here; showBirthdayPicker reuses this same view each time it opens
        // the dialog.
        timePickerView = LayoutInflater.from(PersonalInfo.this)
                .inflate(R.layout.dialog_time_picker, null);
        TextView titleTV = (TextView) findViewById(R.id.tv_save);
        titleTV.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.user_info));
        titleTV.setOnClickListener(new ClickListener());
        findViewById(R.id.iv_back).setOnClickListener(new UiUtils.BackClickListener(this));
        femaleLayout.setOnClickListener(new ClickListener());
        maleLayout.setOnClickListener(new ClickListener());
        birthdayLayout.setOnClickListener(new ClickListener());
        addressLayout.setOnClickListener(new ClickListener());
        findViewById(R.id.ll_header).setOnClickListener(new ClickListener());
    }

    /**
     * When nothing is stored, userInfo stays null and every view keeps its layout defaults.
     */
    private void loadUserInfo() {
        userInfo = PrefsStore.loadUserInfo(getApplicationContext());
        if (null != userInfo) {
            // An empty phone number hides the whole telephone row instead of showing a blank
            // value.
            if (!userInfo.getTelephone().equals("")) {
                telephoneText.setText(userInfo.getTelephone());
            } else {
                findViewById(R.id.ll_telephone).setVisibility(View.GONE);
            }
            if (!userInfo.getLogin_name().equals("")) {
                nicknameInput.setText(userInfo.getLogin_name());
            }
            // The selected sex uses the _b drawable and the other the _g drawable, and the hint is
            // hidden; any value other than "female" or "male" leaves icons and hint as laid out.
            if (userInfo.getSex().equals("female")) {
                femaleIcon.setImageResource(R.drawable.women_b);
                maleIcon.setImageResource(R.drawable.man_g);
                sexHint.setVisibility(View.GONE);
            } else if (userInfo.getSex().equals("male")) {
                femaleIcon.setImageResource(R.drawable.women_g);
                maleIcon.setImageResource(R.drawable.man_b);
                sexHint.setVisibility(View.GONE);
            }
            // Copied whatever its value, so an untouched sex compares equal in saveUserInfo.
            sex = userInfo.getSex();
            // "0000-00-00" and "" both count as no birthday; the text and the birthday field are
            // then left untouched.
            if (!userInfo.getAge().equals("0000-00-00") && !userInfo.getAge().equals("")) {
                birthdayText.setText(userInfo.getAge());
                // The resource-only setTextAppearance exists from API 23; older devices need the
                // overload that takes a Context.
                if (Build.VERSION.SDK_INT >= 23) {
                    birthdayText.setTextAppearance(R.style.black_24px_sp_1D1D26);
                } else {
                    birthdayText.setTextAppearance(this, R.style.black_24px_sp_1D1D26);
                }
                birthday = userInfo.getAge();
            }
            addressText.setText(userInfo.getAddress());
            address = userInfo.getAddress();
            //使用头像url直接加载图片
            if (!userInfo.getHeader().equals("")) {
                UiUtils.loadImage(headerImage, userInfo.getHeader());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result clears resultData, so only the latest RESULT_OK reply to request 9981 counts
        // as an avatar change; headerFile is not cleared here.
        resultData = null;
        // 9981 is the request code used when onClick starts TakeAndClipPotoDialog.
        if (requestCode == 9981
                && resultCode == RESULT_OK) {
            resultData = data;
            Bundle extra = resultData.getExtras();
            // The cropped image is read as a Bitmap from the "data" extra of the returned Intent.
            Bitmap bitmap = extra.getParcelable("data");
            //保存裁剪后的图片到本地
            final ImageDownload downloader = new ImageDownload();
            downloader.setFilePath(getExternalCacheDir() + "/xUtils_img");
            // Random name between 0 and 9999, e.g. "4821.jpg", placed in the xUtils_img folder of
            // the external cache.
            downloader.setFileName(new Random().nextInt(10000) + ".jpg");
            downloader.saveImage(bitmap, new ImageDownload.SaveImageCallback() {
                @Override
                public void onImageSaved(boolean success) {
                    if (success) {
                        // headerFile is set before the preview loads, so the file is still
                        // uploaded on save even if the preview below fails.
                        headerFile = new File(downloader.getFilePath(), downloader.getFileName());
                        //保存成功，之后加载保存全路径
                        String filePath = "file://" + downloader.getFilePath() + "/" + downloader.getFileName();
                        UiUtils.loadImage(headerImage, filePath, new BaseControllerListener() {
                            @Override
                            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                                Log.e("img_header", "图片加载成功");
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                super.onFailure(id, throwable);
                                UiUtils.showToast(PersonalInfo.this, getString(R.string.head_img_save_failed));
                                //加载失败后，回显原来的图片
                                UiUtils.loadImage(headerImage, userInfo.getHeader());
                            }
                        });

                    } else {
                        UiUtils.showToast(PersonalInfo.this, getString(R.string.head_img_save_failed));
                    }
                }
            });
        }

        // The base class still receives every result after this screen's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void saveUserInfo() {
        // No request is sent when nickname, birthday, address and sex all equal the stored values
        // and no crop result is pending.
        if (nicknameInput.getText().toString().equals(userInfo.getLogin_name())
                && birthday.equals(userInfo.getAge()) && address.equals(userInfo.getAddress())
                && sex.equals(userInfo.getSex()) && resultData == null) {
            UiUtils.showToast(PersonalInfo.this, getString(R.string.nothing_change));
        } else {
            //只要有一处改变则提交保存数据
            String url = MyApplication.getInstance().getN1Entity().getN217_a().getUrl()
                    + "?nns_func=scaaa_change_user_head_img";
            Map<String, String> params = new HashMap<String, String>();
            // Credentials come from the user stored in app context, not from the userInfo field of
            // this screen.
            params.put("nns_user_id", PrefsStore.loadUserInfoFromAppContext().getUser_id());
            params.put("nns_webtoken", PrefsStore.loadUserInfoFromAppContext().getWeb_token());
            params.put("nns_name", nicknameInput.getText().toString());
            params.put("nns_age", birthday);
            params.put("nns_addr", address);
            params.put("nns_sex", sex);
            params.put("nns_output_type", "json");
            // Progress is shown before either request; every callback branch of both paths
            // dismisses it.
            ProgressDialogHelper.getInstance().showProgress(PersonalInfo.this, true);
            // With a saved avatar the request is multipart, the file sent as part
            // "nns_header_img"; otherwise the same params go through HttpClient.postJson.
            if(null!=headerFile){
                OkHttpUtils.post()
                        .url(MyApplication.getInstance().getN1Entity().getN217_a().getUrl()
                                + "?nns_func=scaaa_change_user_head_img")
                        .params(params).addFile("nns_header_img",FACE_IMAGE_NAME,headerFile).build().execute(uploadCallback);
            }else {
                HttpClient.getInstance().postJson(url, params,
                        new HttpClient.JsonCallback() {
                            @Override
                            public void onSuccess(JSONObject obj) {
                                ProgressDialogHelper.getInstance().dismissProgress();
                                // A null object from HttpClient is treated like unparsable JSON in
                                // the upload path.
                                if (null == obj) {
                                    UiUtils.showToast(PersonalInfo.this, getString(R.string.request_error));
                                } else {

                                    String subStatus = obj.optJSONObject("result").optString("sub_state");
                                    switch (subStatus) {
                                        case "300009":
                                            userInfo.setAddress(address);
                                            userInfo.setSex(sex);
                                            userInfo.setAge(birthday);
                                            userInfo.setLogin_name(nicknameInput.getText().toString());
                                            // Here the header is replaced only when "data" is
                                            // non-empty, and the new avatar is loaded right away.
                                            if (!obj.optString("data", "").equals("")) {
                                                userInfo.setHeader(obj.optString("data", ""));
                                                UiUtils.loadImage(headerImage, userInfo.getHeader());
                                            }
                                            PrefsStore.saveUserInfo(userInfo);
                                            UiUtils.showToast(PersonalInfo.this, getString(R.string.user_info_change_success));
                                            //通知个人中心页面刷新数据
                                            UserCenterFragment.setForcePlaylistReload(true);
                                            VipRecommendFragment.setNeedRefresh(true);
                                            //姓名、性别、出生日期和所在地都已填写时领取修改用户信息的积分
                                            if (null != MyApplication.getInstance().getN1Entity() &&
                                                    !address.equals("") && !sex.equals("") &&
                                                    !birthday.equals("") && !nicknameInput.getText().toString().equals("")) {
                                                // User id and web token are appended straight into
                                                // the query string after AppConfig.queryWithPrefix.
                                                String url = MyApplication.getInstance().getN1Entity().getN224_a().getUrl() +
                                                        AppConfig.queryWithPrefix +
                                                        "&nns_func=scaaa_do_integral_task" +
                                                        "&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id() +
                                                        "&nns_webtoken=" + PrefsStore.loadUserInfoFromAppContext().getWeb_token() +
                                                        "&nns_integral_type_id=001&nns_task_id=002";
                                                HttpClient.getInstance().get(url, null);
                                            }
                                            break;
                                        case "300101":
                                        case "300102":
                                        case "300103":
                                        case "300104":
                                        case "300105":
                                            errorCode = subStatus;
                                            LoginManager.getInstance().logoutUser(PersonalInfo.this, true);
                                            break;
                                        default:
                                            UiUtils.showToast(PersonalInfo.this, getString(R.string.user_info_change_failed) + subStatus);
                                            break;
                                    }
                                }
                            }

                            // Transport failures only toast; no fields are rolled back, so the
                            // edits stay on screen for another attempt.
                            @Override
                            public void onFailure(Call call, Exception e) {
                                ProgressDialogHelper.getInstance().dismissProgress();
                                UiUtils.showToast(PersonalInfo.this, getString(R.string.net_error));
                            }
                        });
            }

        }

    }

    @Override
    public void refresh() {
        super.refresh();
        // A non-empty stored web token means a session still exists, so the save is submitted
        // again; otherwise the user is told to log in, with the recorded code appended.
        if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
            saveUserInfo();
        } else {
            UiUtils.showToast(PersonalInfo.this, getString(R.string.login_again) + errorCode);
        }
    }

    /**
     * Presets the picker from birthday split on "-": "1990-05-17" gives year "1990", month "05",
     * and day "17" within month "05", so a set birthday needs three parts.
     */
    private void showBirthdayPicker() {
        if (!birthdayDialogShowing) {
            birthdayDialogShowing = false;
            // Cancel and confirm listeners are set on every opening; the dialog itself is created
            // once and then only shown again.
            timePickerView.findViewById(R.id.tv_cancel).setOnClickListener(new ClickListener());
            timePickerView.findViewById(R.id.tv_certain).setOnClickListener(new ClickListener());
            timePicker = (TimePickerLayout) timePickerView.findViewById(R.id.tp_time_picker);
            if (null != birthday && !birthday.equals("")) {
                String[] dates = birthday.split("-");
                timePicker.setDefaultYear(dates[0]);
                timePicker.setDefaultMonth(dates[1]);
                timePicker.setDefaultDay(dates[1], dates[2]);
            }
            if (null == birthdayDialog) {
                birthdayDialog = UiUtils.showDialog(PersonalInfo.this, timePickerView, true, true);
            } else {
                birthdayDialog.show();
            }
        }
    }

    /**
     * One dialog view serves both steps: "province" lists all provinces, "city" lists the cities
     * of provinceName, and any other type leaves the list as it is.
     */
    private void showAreaPicker(String viewType, String provinceName) {
        if (null == areaView) {
            areaView = LayoutInflater.from(PersonalInfo.this).inflate(R.layout.dialog_address, null);
        }
        // RegionData is built anew on each call to feed the adapter.
        RegionData regionData = new RegionData(this);
        switch (viewType) {
            case "province":
                ((TextView) areaView.findViewById(R.id.tv_address_title))
                        .setText(getString(R.string.province));
                ((ListView) areaView.findViewById(R.id.lv_province_city))
                        .setAdapter(new AddressAdapter(PersonalInfo.this, regionData.getProvinces()));
                break;
            case "city":
                ((TextView) areaView.findViewById(R.id.tv_address_title))
                        .setText(getString(R.string.city));
                ((ListView) areaView.findViewById(R.id.lv_province_city))
                        .setAdapter(new AddressAdapter(PersonalInfo.this, regionData.getCities(provinceName)));
                break;
            default:
                break;
        }

        ((ListView) areaView.findViewById(R.id.lv_province_city)).setOnItemClickListener(new ClickListener(viewType));
        if (null == areaDialog) {
            areaDialog = UiUtils.showDialog(PersonalInfo.this, areaView, true, true);
        } else {
            areaDialog.show();
        }
    }

    /**
     * Handles row taps by view id and list taps by areaType; areaType is set only by the
     * one-argument constructor used in showAreaPicker.
     */
    private class ClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {
        private String areaType;

        public ClickListener() {
        }

        public ClickListener(String areaType) {
            this.areaType = areaType;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_header:
                    // The result comes back through onActivityResult with this same request code.
                    startActivityForResult(new Intent(PersonalInfo.this, TakeAndClipPotoDialog.class), 9981);
                    break;
                case R.id.tv_save:
                    saveUserInfo();
                    break;
                case R.id.ll_female:
                    femaleIcon.setImageResource(R.drawable.women_b);
                    maleIcon.setImageResource(R.drawable.man_g);
                    sex = "female";
                    sexHint.setVisibility(View.GONE);
                    break;
                case R.id.ll_male:
                    femaleIcon.setImageResource(R.drawable.women_g);
                    maleIcon.setImageResource(R.drawable.man_b);
                    sex = "male";
                    sexHint.setVisibility(View.GONE);
                    break;
                case R.id.ll_choose_birthday:
                    showBirthdayPicker();
                    break;
                case R.id.tv_certain:
                    birthdayDialog.dismiss();
                    // Stored as year-month-day joined with "-", the same order showBirthdayPicker
                    // splits when presetting the picker.
                    birthday = timePicker.getYear() + "-" + timePicker.getMonth() + "-" + timePicker.getDay();
                    birthdayText.setText(birthday);
                    birthdayDialogShowing = false;
                    break;
                case R.id.tv_cancel:
                    birthdayDialog.dismiss();
                    birthdayDialogShowing = false;
                    break;
                case R.id.ll_address:
                    showAreaPicker("province", null);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Picking a province reopens the same dialog with its cities; picking a city appends
            // it to the province with no separator, e.g. "Guangdong" + "Shenzhen" gives address
            // "GuangdongShenzhen".
            switch (areaType) {
                case "province":
                    areaDialog.dismiss();
                    // The item view is cast to TextView, so AddressAdapter rows must be TextViews.
                    selectedProvince = ((TextView) view).getText().toString();
                    showAreaPicker("city", selectedProvince);
                    break;
                case "city":
                    selectedProvince += ((TextView) view).getText().toString();
                    address = selectedProvince;
                    addressText.setText(address);
                    areaDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page and session begun in onResume.
        MobclickAgent.onPageEnd("PersonalInfo");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        setPageName("personalInfo");
        super.onResume();
        // Starts the page tracking that onPause ends.
        MobclickAgent.onPageStart("PersonalInfo");
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //删除存放裁剪图片的缓存文件夹
        File tempCacheFile = new File(getExternalCacheDir() + "/xUtils_img");
        if (tempCacheFile.exists()) {
            tempCacheFile.delete();
        }

    }
}
