/*
 * Asks the update service whether a newer app version exists and reports the answer through a
 * TitleListener. checkUpdate builds the request from the configured n22 address, the shared query
 * string and the device MAC. UpdateCallback turns the reply into one listener call: onTitle with
 * on_error or json_error, or onTitleDetail with force, normal or no_update plus URL and
 * description.
 */
package cn.obrinex.kznk.utils;

import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.callback.TitleListener;
import cn.obrinex.kznk.config.AppConfig;
import okhttp3.Call;

import org.json.JSONObject;

public class UpdateChecker
{
    private static UpdateChecker instance;

    /**
     * Lazily creates the shared instance, checking again under the class lock so racing threads
     * construct only one.
     */
    public static UpdateChecker getInstance()
    {
        if (instance == null) synchronized (UpdateChecker.class)
        {
            if (instance == null) instance = new UpdateChecker();
        }
        return instance;
    }

    public void checkUpdate(TitleListener listener)
    {
        String n22Url = MyApplication.getInstance().getN1Entity().getN22_a().getUrl();
        // With no configured address the listener gets on_error at once and no request is sent.
        if (n22Url == null) listener.onTitle("on_error");
        else
        {
            String url = n22Url + AppConfig.queryWithPrefix
                    + "&nns_func=check_update"
                    + "&nns_mac_id=" + MyApplication.MAC_ADDRESS;
            HttpClient.getInstance().get(url, new UpdateCallback(listener));
        }
    }

    private class UpdateCallback implements HttpClient.JsonCallback
    {
        private TitleListener listener;

        UpdateCallback(TitleListener listener)
        {
            this.listener = listener;
        }

        @Override
        public void onSuccess(JSONObject response)
        {
            if (response == null || response.optJSONObject("version") == null) listener.onTitle("json_error");
            else
            {
                JSONObject version = response.optJSONObject("version");
                String state = version.optString("state", "");
                // State 0 offers an update; any other or missing state reports no_update with an
                // empty URL and description.
                if (state.equals("0"))
                {
                    String desc = version.optString("desc", "");
                    String url = version.optString("url", "");
                    // Only the type force gives a forced update; any other or missing type counts
                    // as normal.
                    String versionType = version.optString("type").equals("force") ? "force" : "normal";
                    listener.onTitleDetail(versionType, url, desc);
                }
                else listener.onTitleDetail("no_update", "", "");
            }
        }

        @Override
        public void onFailure(Call request, Exception error)
        {
            // Network failures report on_error, the same code as a missing address.
            listener.onTitle("on_error");
        }
    }
}
