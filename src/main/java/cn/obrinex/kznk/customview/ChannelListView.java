/*
 * Builds a vertical live-channel screen with a horizontal strip of category tabs above a
 * three-column grid of channels. One handler class plays three roles: when a tab is checked it
 * restyles the tabs and calls setData, which clears the shared channel list, shows a progress
 * dialog and sends an HTTP GET for liveUrl plus that tab's tag. The JSON reply is parsed into
 * VideoInfo entries and appended to the same list the adapter shows. Tapping a grid cell opens the
 * player with that entry. When no base URL is configured, init returns early and adds neither tabs
 * nor grid.
 */
package cn.obrinex.kznk.customview;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.adapter.LiveListAdapter;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.entity.Entities;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.player.PlayLive;
import cn.obrinex.kznk.utils.HttpClient;
import cn.obrinex.kznk.utils.ProgressDialogHelper;
import cn.obrinex.kznk.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自定义直播频道列表
 */
public class ChannelListView extends LinearLayout {

    private GridView gridView;
    private LiveListAdapter adapter;
    /**
     * Shared by the adapter and the handler: setData clears it and onSuccess appends to it, so
     * after notifyDataSetChanged the grid shows exactly what this list holds.
     */
    private Entities channels = new Entities();
    /**
     * Tag of the most recently selected tab; onItemClick passes it to the player.
     */
    private String currentCategory;
    /**
     * Request URL with the fixed channel-list query; setData appends a category to its end for
     * each request.
     */
    private String liveUrl;

    public ChannelListView(Context context) {
        super(context);
        init();
    }

    private void init() {
        liveUrl = MyApplication.getInstance().getN1Entity().getN39_a().getUrl();
        // Without a configured address no request can be built, so the user sees the error toast
        // and the view stays empty.
        if (liveUrl == null) {
            UiUtils.showToast(getContext(), getContext().getResources().getString(R.string.request_error));
            return;
        }
        // The query ends with the category parameter's name, so the category that setData appends
        // becomes that parameter's value.
        liveUrl += AppConfig.queryWithPrefix + "&nns_func=get_channel_list&nns_include_category=0&nns_media_assets_id=kznklive&nns_category_id=";
        currentCategory = "";
        adapter = new LiveListAdapter(getContext(), channels);
        setOrientation(LinearLayout.VERTICAL);
        //加入标签栏
        HScrollView categoryView = new HScrollView(getContext());
        List<View> views = new ArrayList<View>();
        categoryView.setDefault_check(-2);
        // Checking a tab calls onCheckedChanged, which restyles the tabs and loads that tab's
        // channels.
        categoryView.setOnCheckedListener(new ChannelEventHandler());
        // Each tab stores its category as its view tag, and onCheckedChanged reads it back for the
        // request.
        views.add(createCategoryView(getContext().getResources().getString(R.string.provincial_channel), ""));
        views.add(createCategoryView(getContext().getResources().getString(R.string.cctv_channel), ""));
        views.add(createCategoryView(getContext().getResources().getString(R.string.local_cn_channel), ""));
        views.add(createCategoryView(getContext().getResources().getString(R.string.local_china_lang_channel), ""));
        categoryView.setViews(views);
        categoryView.setContentPadding(UiUtils.dpToPx(getContext(), 15.0F), 0,
                UiUtils.dpToPx(getContext(), 5.0F), 0);
        this.addView(categoryView);
        //加入频道列表
        gridView = new GridView(getContext());
        gridView.setCacheColorHint(getContext().getResources().getColor(R.color.trans));
        // A transparent drawable as the selector, so tapped cells show no highlight.
        gridView.setSelector(new ColorDrawable(0));
        gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gridView.setHorizontalScrollBarEnabled(false);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setNumColumns(3);
        gridView.setAdapter(adapter);
        gridView.setPadding(0, 0, 0, 0);
        // A separate handler instance; ChannelEventHandler has no fields, so every instance
        // behaves the same.
        gridView.setOnItemClickListener(new ChannelEventHandler());
        this.addView(gridView);
    }

    /**
     * 生成频道分类列表的title
     * @param title 标题
     * @param tag   为该频道分类指定的id
     * @return 分类标签View
     */
    private View createCategoryView(String title, String tag) {
        // With a null root, the layout attributes on the item layout's root element are not
        // applied at inflation.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_live_category, null);
        TextView tv_live_category = (TextView) view.findViewById(R.id.tv_live_category);
        tv_live_category.setText(title);
        view.setTag(tag);
        return view;
    }

    /**
     * The old tab's channels are cleared and the grid is redrawn before the request goes out. The
     * dialog opened here is closed in onSuccess or onFailure.
     */
    private void setData(String category) {
        currentCategory = category;
        channels.clear();
        adapter.notifyDataSetChanged();
        ProgressDialogHelper.getInstance().showProgress(getContext(), true);
        HttpClient.getInstance().get(liveUrl + category, new ChannelEventHandler());
    }
    private class ChannelEventHandler implements HttpClient.JsonCallback, HScrollView.OnCheckedListener,
            AdapterView.OnItemClickListener {

        /**
         * 在切换滚动标签的时候被调用
         * 根据标签的Tag拿id请求服务器，并且在回调onChannelsLoaded()插入到adapter
         *
         * @param unSelectedView 取消选中的View
         * @param selectedView   选中的View
         */
        @Override
        public void onCheckedChanged(View unSelectedView, View selectedView) {
            // The selected tab gets 14sp red text and the previous one returns to 12sp gray; the
            // null check covers the case with no previous tab.
            TextView textView = (TextView) selectedView.findViewById(R.id.tv_live_category);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.red_FB4662));
            if (unSelectedView != null) {
                TextView preTextView = (TextView) unSelectedView.findViewById(R.id.tv_live_category);
                preTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_4a4a4a));
                preTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }
            // String concatenation turns the tag into text, so a null tag would become the word
            // null rather than throw.
            setData(selectedView.getTag() + "");
        }

        @Override
        public void onSuccess(JSONObject response) {
            // A null response is handled like a failed request: the dialog is closed and the error
            // toast shown.
            if (response == null) {
                ProgressDialogHelper.getInstance().dismissProgress();
                UiUtils.showToast(getContext(), getContext().getResources().getString(R.string.request_error));
                return;
            }
            JSONArray categories;
            int length;
            try {
                // opt methods return null for a missing key, so a missing object or array ends in
                // the NullPointerException caught below, which reports an error.
                categories = response.optJSONObject("").optJSONArray("");
                length = categories.length();
            } catch (NullPointerException e) {
                ProgressDialogHelper.getInstance().dismissProgress();
                UiUtils.showToast(getContext(), getContext().getResources().getString(R.string.request_error));
                return;
            }
            // Returns the grid to its top so the new list starts at its first row.
            gridView.scrollTo(0, 0);
            // Entries are appended to the list that setData emptied before the request.
            for (int i = 0; i < length; i++) {
                JSONObject channel = categories.optJSONObject(i);
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.setName(channel.optString("name", ""));
                videoInfo.setId(channel.optString("", ""));
                videoInfo.setBeingPlay("");
                videoInfo.setWillPlayString("");
                videoInfo.setThumb(channel.optString("img_s", ""));
                videoInfo.setType(channel.optString("video_type", ""));
                // video_index falls back to -1 when absent; a value that is not an integer makes
                // parseInt throw.
                videoInfo.setIndex(Integer.parseInt(channel.optString("video_index", "-1")));
                channels.addEntity(videoInfo);
            }
            // A single notify after the loop redraws the grid once for all new entries.
            adapter.notifyDataSetChanged();
            ProgressDialogHelper.getInstance().dismissProgress();
        }

        @Override
        public void onFailure(Call request, Exception e) {
            ProgressDialogHelper.getInstance().dismissProgress();
            UiUtils.showToast(getContext(), getContext().getResources().getString(R.string.request_error));
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The grid has no header rows, so position indexes the channel list directly.
            Intent intent = new Intent(getContext(), PlayLive.class);
            intent.putExtra("live", (VideoInfo) channels.get(position));
            intent.putExtra("", currentCategory);
            // If a PlayLive activity is already in the task, the activities above it are cleared.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getContext().startActivity(intent);
        }

    }
}
