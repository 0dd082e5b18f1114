/*
 * Shows one cell per episode, labelled with its "index" value plus one. The cell whose index text
 * equals selectedIndex gets the tv_series1 background, and every other cell gets tv_series2.
 * setSelectedIndex stores the new selection as text and redraws the list.
 */
package cn.obrinex.kznk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obrinex.kznk.R;

import java.util.List;
import java.util.Map;

public class SeriesListAdapter extends BaseAdapter {

    List<Map<String, Object>> episodes;
    Context                   context;
    String                    selectedIndex = "0";

    public SeriesListAdapter(Context context, List<Map<String, Object>> episodes) {
        this.context = context;
        this.episodes = episodes;
    }

    public void setSelectedIndex(String selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.notifyDataSetChanged();
    }

    public String getSelectedIndex() {
        return selectedIndex;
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
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_series_list, null);
        }
        TextView mTextView = (TextView) convertView.findViewById(R.id.txt_tv_series);
        // Each "index" must print as a whole number. For index 4 the cell reads "5", and it is
        // selected when selectedIndex is "4".
        mTextView.setText("" + (Integer.parseInt("" + episodes.get(i).get("index")) + 1));
        if (("" + episodes.get(i).get("index")).equals(selectedIndex)) {
            mTextView.setBackgroundResource(R.drawable.tv_series1);
        } else {
            mTextView.setBackgroundResource(R.drawable.tv_series2);
        }
        return convertView;
    }
}
