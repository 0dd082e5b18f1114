/*
 * Renders a list of episode numbers for a series. It highlights the selected episode and marks
 * episodes at or past a product's free_index with a VIP or pay badge. The constructor and
 * updateProducts flatten the product JSON into productInfos maps that hold only product_id and
 * free_index, and getView reads these for every row. The selection is kept as the text of an
 * episode's "index" value, so setSelectedIndex must be given that same text; it then redraws the
 * list.
 */
package cn.obrinex.kznk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrinex.kznk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductSeriesAdapter extends BaseAdapter {
    /**
     * Each map must carry an "index" whose string form parses as an integer, because getView both
     * shows it and compares it as text.
     */
    List<Map<String, Object>> episodes;
    Context                   context;

    /**
     * Holds the "index" text of the highlighted episode; "0" highlights the episode whose index is
     * 0.
     */
    String                        selectedIndex    = "0";
    JSONArray                     productJson;
    List<Map<String, String>>     productInfos     = new ArrayList<>();

    public ProductSeriesAdapter(Context context, List<Map<String, Object>> episodes, JSONArray productJson) {
        this.productJson = productJson;
        this.context = context;
        this.episodes = episodes;
        // optJSONObject returns null for an element that is not an object, and the optString call
        // after it would then throw, so every element is expected to be an object; missing keys
        // become empty strings.
        for (int i = 0; i < productJson.length(); i++) {
            Map<String, String> temp = new HashMap<>();
            JSONObject          json = productJson.optJSONObject(i);
            temp.put("product_id", json.optString("product_id", ""));
            temp.put("free_index", json.optString("free_index", ""));
            productInfos.add(temp);
        }
    }

    public void setSelectedIndex(String selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.notifyDataSetChanged();
    }

    public void updateProducts(JSONArray productJson) {
        this.productJson = productJson;
        for (int i = 0; i < productJson.length(); i++) {
            Map<String, String> temp = new HashMap<>();
            JSONObject          json = productJson.optJSONObject(i);
            temp.put("product_id", json.optString("product_id", ""));
            temp.put("free_index", json.optString("free_index", ""));
            productInfos.add(temp);
        }
        this.notifyDataSetChanged();
    }

    public String getSelectedIndex() {
        return selectedIndex;
    }

    public void setEpisodes(List<Map<String, Object>> episodes) {
        this.episodes = episodes;
    }

    @Override
    public int getCount() {
        return episodes.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_tv_series, null);
        }
        TextView  mTextView  = (TextView) convertView.findViewById(R.id.txt_tv_series);
        ImageView mImageView = (ImageView) convertView.findViewById(R.id.img_product);
        // The label is the episode's index plus one, so index 0 reads "1" and index 9 reads "10".
        mTextView.setText("" + (Integer.parseInt("" + episodes.get(i).get("index")) + 1));
        // The selected cell gets white text on the tv_series_round1 background; every other cell
        // gets red_F0635C text on tv_series_round2.
        if (("" + episodes.get(i).get("index")).equals(selectedIndex)) {
            mTextView.setTextColor(0xffffffff);
            mTextView.setBackgroundResource(R.drawable.tv_series_round1);
        } else {
            mTextView.setTextColor(context.getResources().getColor(R.color.red_F0635C));
            mTextView.setBackgroundResource(R.drawable.tv_series_round2);
        }
        // Products are checked in order. A "koznak_vip_auth" entry whose free_index is at or below
        // the row position shows the VIP badge and ends the loop. Any other entry overwrites the
        // badge, so the last one checked decides. With free_index "5", row 6 shows the pay badge
        // and row 3 hides it; the test uses the row position i, not the episode's "index".
        for (int j = 0; j < productInfos.size(); j++) {
            Map<String, String> temp    = productInfos.get(j);
            String              product = temp.get("product_id");
            // free_index must parse as an integer, and an empty string from a missing key makes
            // Integer.valueOf throw NumberFormatException.
            int                 index   = Integer.valueOf(temp.get("free_index"));
            if (product.equals("koznak_vip_auth") && i >= index) {
                mImageView.setImageResource(R.drawable.live_dram_vip);
                mImageView.setVisibility(View.VISIBLE);
                break;
            }
            if (i >= index) {
                mImageView.setImageResource(R.drawable.live_dram_pay);
                mImageView.setVisibility(View.VISIBLE);
            } else {
                mImageView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
}
