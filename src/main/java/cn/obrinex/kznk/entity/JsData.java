/*
 * Snapshot of user, app and device details gathered once at construction: the stored user id, the
 * full app version and a shortened one, an empty url, and device and OS version strings from
 * TimeFormatter.
 */
package cn.obrinex.kznk.entity;

import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.TimeFormatter;

public class JsData {
    /**
     * 用户id
     */
    private String user_id;

    /**
     * app 版本号
     */
    private String version;

    private String app_version;

    private String url;

    private String device;

    /**
     * 系统版本号
     */
    private String os_version;

    public JsData() {
        // The user id is read from saved preferences at construction time, so later changes to the
        // stored user do not update this object.
        user_id = PrefsStore.loadUserInfoFromAppContext().getUser_id();

        version = MyApplication.APK_VERSION;
        try {
            // Keeps everything before the last dot, so "1.2.3" becomes "1.2"; with no dot,
            // lastIndexOf gives -1, substring throws, and app_version falls back to "".
            app_version = MyApplication.APK_VERSION.substring(0, MyApplication.APK_VERSION.lastIndexOf("."));
        } catch (StringIndexOutOfBoundsException e){
            app_version = "";
        }


        // url always starts empty, since no constructor argument or setter is available to fill
        // it.
        url = "";

        device = TimeFormatter.getDevice();

        os_version = TimeFormatter.getOsVersion();
    }

}
