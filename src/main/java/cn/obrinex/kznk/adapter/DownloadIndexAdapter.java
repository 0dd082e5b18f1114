/*
 * Shows one video's episode numbers, each with a download-state icon. refreshStates fills a list
 * of state codes that runs parallel to the episodes array, asking AppDatabase about each episode's
 * "index" value. getView reads that list by position, so refreshStates has to run again whenever
 * the episodes or their downloads change. The constructor runs it once without a redraw. The
 * episode whose index equals selectedIndex is drawn with the highlighted background and white
 * text.
 */
package cn.obrinex.kznk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.data.AppDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DownloadIndexAdapter extends BaseAdapter {
    private Context context;
    private String videoId;
    private JSONArray episodes;
    private List<String> states;
    /**
     * Compared with each episode's "index" in getView; with this starting value a row is
     * highlighted only if its index is exactly 100000.
     */
    private int selectedIndex = 100000;
    public DownloadIndexAdapter(Context ctx, JSONArray episodes, String videoId){
        this.context = ctx;
        this.episodes = episodes;
        this.videoId = videoId;
        this.states = new ArrayList<>();
        refreshStates(false);
    }
    @Override
    public int getCount() {
    return this.episodes.length();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.item_download_index, null);
        }

        TextView indexView = (TextView) convertView.findViewById(R.id.index);
        // optInt yields 0 when "index" is missing; the label is index plus one, so index 0 shows
        // "1".
        int indexVal = this.episodes.optJSONObject(position).optInt("index");
        // Stores the episode index under a keyed tag, separate from the default tag that receives
        // the state code below.
        convertView.setTag(R.id.first_tag, indexVal);
        indexView.setText(""+(indexVal + 1));

        ImageView mark = (ImageView) convertView.findViewById(R.id.mark);

        // "0": not downloaded, "1": downloaded, "2": downloading
        switch (states.get(position)) {
            case "0":
                mark.setImageResource(R.drawable.luc_bg);
                break;
            case "1":
                mark.setImageResource(R.drawable.comp_ico);
                break;
            case "2":
                mark.setImageResource(R.drawable.down_ing);
                break;
            default:
                break;
        }

        convertView.setTag(states.get(position));
        if (this.selectedIndex == indexVal) {
            indexView.setBackgroundResource(R.drawable.tv_series_round1);
            indexView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            indexView.setBackgroundResource(R.drawable.tv_series_round2);
            indexView.setTextColor(context.getResources().getColor(R.color.red_F0635C));
        }

        return convertView;
    }

    /**
     * Clears and rebuilds states in episode order: a stored download whose "downloadSucceed" is
     * "1" gives "1", any other stored download gives "2", and no record gives "0". Passing false
     * skips the redraw, which the constructor uses before any view exists.
     */
    public void refreshStates(Boolean notify) {
        try {
            states.clear();
            for(int i = 0; i < this.episodes.length(); i++) {
                if (AppDatabase.getInstance().isDownloadExist(videoId, this.episodes.optJSONObject(i).optString("index"))) {
                    if (AppDatabase.getInstance().getDownloadString(videoId, this.episodes.optJSONObject(i).optString("index"), "downloadSucceed").equals("1")){
                        states.add("1");
                    } else {
                        states.add("2");
                    }
                } else {
                    states.add("0");
                }
            }
            if (notify) {
                notifyDataSetChanged();
            }
        } catch (NullPointerException e) {}

    }

    /**
     * Does not redraw; the new highlight shows only after the list is refreshed.
     */
    public void setSelectedIndex(int index){
        this.selectedIndex = index;
    }
}
