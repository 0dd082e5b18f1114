/*
 * Shows local-video tabs from a list of JSON objects as image tiles loaded from each object's
 * img_default. A tap opens VideoListActivity, with extras built from the key/value pairs in the
 * item's data.arg_list. Only the last tile shows a bottom spacer sized to the bar height.
 */
package cn.obrinex.kznk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.ui.videolist.VideoListActivity;
import cn.obrinex.kznk.utils.UiUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalVideoAdapter extends BaseAdapter {
    private List<JSONObject> items;
    private Context context;

    public LocalVideoAdapter(List<JSONObject> localVideoTabs, Context context) {
        this.items = localVideoTabs;
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_local, null);
        }

        final JSONObject item = items.get(i);

        // A new listener is set on every bind, so a recycled view always opens its current item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // arg_list is an array of objects, each with a key under "k" and a value under
                // "v".
                JSONArray jsonArray = item.optJSONObject("data").optJSONArray("arg_list");

                Intent intent = new Intent();
                // The name, category_id and media_asset_id keys are also copied under title,
                // nns_category_id and media_asset_id. Every pair is then put under its own key
                // too, so {"k":"category_id","v":"12"} yields both nns_category_id and category_id
                // equal to "12". A repeated key keeps the last value.
                for (int j = 0; j < jsonArray.length(); j++) {
                    if (jsonArray.optJSONObject(j).optString("k").equals("name")) {
                        intent.putExtra("title", jsonArray.optJSONObject(j).optString("v", ""));
                    }
                    if (jsonArray.optJSONObject(j).optString("k").equals("category_id")) {
                        intent.putExtra("nns_category_id", jsonArray.optJSONObject(j).optString("v", ""));
                    }
                    if (jsonArray.optJSONObject(j).optString("k").equals("media_asset_id")) {
                        intent.putExtra("media_asset_id", jsonArray.optJSONObject(j).optString("v", ""));
                    }
                    intent.putExtra(jsonArray.optJSONObject(j).optString("k"), jsonArray.optJSONObject(j).optString("v"));
                }
                intent.setClass(context, VideoListActivity.class);

                context.startActivity(intent);
            }
        });

        final SimpleDraweeView imgView;
        imgView = (SimpleDraweeView) convertView.findViewById(R.id.imgView_local);
        // optString returns an empty string when img_default is missing, and that is passed to the
        // loader unchanged.
        UiUtils.loadImage(imgView, item.optString("img_default"));

        // Only the last tile shows the spacer; the others hide it so a recycled view does not keep
        // it.
        if (i == items.size() - 1) {
            convertView.findViewById(R.id.iv_bottom).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.iv_bottom).setLayoutParams(new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.getBarHeight(context)));
        } else {
            convertView.findViewById(R.id.iv_bottom).setVisibility(View.GONE);
        }

        return convertView;
    }
}
