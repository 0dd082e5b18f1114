/*
 * Shows a list of type filters. The first row is always the localised "all" label, and the other
 * rows show the map's typeName. Row backgrounds alternate between left and right drawables. The
 * row at the selected index gets a red fill and white text. setSelectedIndex stores the index and
 * redraws every visible row.
 */
package cn.obrinex.kznk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obrinex.kznk.R;

import java.util.List;
import java.util.Map;

public class TypeFilterAdapter extends BaseAdapter {
    List<Map<String,Object>> typeList = null;
    /**
     * Starts at 0, so the "all" row is highlighted until another index is set.
     */
    int selectedIndex = 0;
    Context context;

    public TypeFilterAdapter(Context context, List<Map<String,Object>> typeList){
        this.context = context;
        this.typeList = typeList;
    }

    public void setSelectedIndex(int index){
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return typeList.size();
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
        if (null == convertView) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_type, null);
        }
        TextView typeTxt = (TextView) convertView.findViewById(R.id.tv_type);
        Map<String, Object> typeMap = typeList.get(position);

        // Position 0 ignores its map entry. The list still needs an element there, because the map
        // is fetched before this check.
        if (position == 0) {
            typeTxt.setText(context.getString(R.string.filter_all));
        } else {
            // Concatenation turns the value into text, so a missing typeName shows as "null"
            // instead of throwing.
            typeTxt.setText(typeMap.get("typeName")+"");
        }

        // Odd positions use the left drawable and even positions the right one; for example,
        // position 3 gets item_type_l. Setting it on every bind, before the selection branch, lets
        // the highlight below override it and lets a later bind restore it.
        if (position % 2 != 0) {
            typeTxt.setBackgroundResource(R.drawable.item_type_l);
        } else {
            typeTxt.setBackgroundResource(R.drawable.item_type_r);
        }

        if (position == selectedIndex) {
            convertView.findViewById(R.id.ll_type_bg).setBackgroundColor(Color.parseColor("#F0635C"));
            typeTxt.setBackgroundColor(Color.parseColor("#F0635C"));
            // The getColor overload that takes a theme exists from API 23; older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                typeTxt.setTextColor(convertView.getResources().getColor(R.color.white, null));
            } else {
                typeTxt.setTextColor(convertView.getResources().getColor(R.color.white));
            }
        } else {
            convertView.findViewById(R.id.ll_type_bg).setBackgroundColor(Color.parseColor("#FFFFFF"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                typeTxt.setTextColor(convertView.getResources().getColor(R.color.gray_696969, null));
            } else {
                typeTxt.setTextColor(convertView.getResources().getColor(R.color.gray_696969));
            }
        }
        return convertView;
    }
}
