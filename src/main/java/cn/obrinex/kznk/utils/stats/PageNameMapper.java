/*
 * Translates a screen's sub-id string into the page name used for statistics, through a fixed
 * exact-match switch; unknown sub-ids fall back to "page_Other". One shared instance is created
 * lazily and holds no state, so calls need no particular order.
 */
package cn.obrinex.kznk.utils.stats;

public class PageNameMapper {

    private static PageNameMapper instance;
    /**
     * Double-checked lazy creation; since the mapper keeps no fields, a second instance would
     * behave the same.
     */
    public static PageNameMapper getInstance() {
        if (instance == null)
            synchronized (PageNameMapper.class) {
                if (instance == null)
                    instance = new PageNameMapper();
            }

        return instance;
    }

    /**
     * Matching is exact and case-sensitive, so "main" or " Main" goes to the default. subId must
     * not be null, because a switch on a null String throws NullPointerException.
     */
    public String toPageName(String subId) {
        // Every branch, the default included, overwrites this initial value.
        String res = "";
        switch (subId) {
            // Most names are the sub-id with a "page_" prefix, but several are renamed; the result
            // strings are used exactly as written.
            case "Launcher":
                res = "page_Laucher";
                break;
            case "Main":
                res = "page_Home";
                break;
            case "Live":
                res = "page_Live";
                break;
            // Example of a renamed entry: "Local" gives "page_OnDemand", and "Focus" below gives
            // "page_Hot".
            case "Local":
                res = "page_OnDemand";
                break;
            case "Focus":
                res = "page_Hot";
                break;
            case "Recommend":
                res = "page_Recommend";
                break;
            case "Special":
                res = "page_Special";
                break;
            case "JsWebview":
                res = "page_JsWebview";
                break;
            case "Search":
                res = "page_Search";
                break;
            case "Personal":
                res = "page_PersonalCenter";
                break;
            case "PerFollow":
                res = "page_PerFollow";
                break;
            case "Favourite":
                res = "page_Collection";
                break;
            case "Record":
                res = "page_HistoricalRecords";
                break;
            // "MyOrders" is the one case that returns an empty string, which differs from the
            // "page_Other" given for an unknown id.
            case "MyOrders":
                res = "";
                break;
            case "MyCoupon":
                res = "page_Voucher";
                break;
            case "Login":
                res = "page_Login";
                break;
            // "GetVerifyCode" and "ResetPassword" map to two numbered steps, "page_ResetPWD1" and
            // "page_ResetPWD2".
            case "GetVerifyCode":
                res = "page_ResetPWD1";
                break;
            case "Register":
                res = "page_Register";
                break;
            case "ResetPassword":
                res = "page_ResetPWD2";
                break;
            case "ThirdBindPhone":
                res = "page_BindPhone";
                break;
            case "ThemeMall":
                res = "page_Theme";
                break;
            case "Setting":
                res = "page_Setting";
                break;
            case "PersonalInfo":
                res = "page_ChangeUerInfo";
                break;
            case "PlayVideo":
                res = "page_VideoPlay";
                break;
            case "PlayLive":
                res = "page_LivePlay";
                break;
            // Full-screen playback is reported as "page_DownloadPlay", like the download pages
            // further down.
            case "FullScreenPlay":
                res = "page_DownloadPlay";
                break;
            case "BuyProduct":
                res = "page_ProductOrder";
                break;
            case "Payment":
                res = "page_Payment";
                break;
            case "PayConfirm":
                res = "page_PayConfirm";
                break;
            case "PaySuccess":
                res = "page_PaySuccess";
                break;
            case "PayFailed":
                res = "page_PayFailed";
                break;
            case "MyDownloadVideo":
                res = "page_DownloadVideoList";
                break;
            case "DownloadVideoInfo":
                res = "page_DownloadVideoIndex";
                break;
            case "DownloadMoreVideo":
                res = "page_DownloadMoreVideo";
                break;
            case "ChangePassword":
                res = "page_ChangePWD";
                break;
            case "VideoListActivity":
                res = "page_VideoList";
                break;
            case "ImageAdv":
                res = "page_ImageAdv";
                break;
            case "VideoAdv":
                res = "page_VideoAdv";
                break;
            case "PopAdv":
                res = "page_PopAdv";
                break;
            case "SecRecommend":
                res = "page_SecRecommend";
                break;
            case "VipRecommend":
                res = "page_VipRecommend";
                break;
            // The remaining entry screens and the photo dialog keep their class-style sub-ids,
            // with "page_" in front.
            case "WXEntryActivity":
                res = "page_WXEntryActivity";
                break;
            case "TakeAndClipPotoDialog":
                res = "page_TakeAndClipPotoDialog";
                break;
            case "AssistActivity":
                res = "page_AssistActivity";
                break;
            case "WXPayEntryActivity":
                res = "page_WXPayEntryActivity";
                break;
            // Any sub-id not listed, including an empty string, is reported as "page_Other".
            default:
                res = "page_Other";
                break;
        }
        // The result is never null.
        return res;
    }

}
