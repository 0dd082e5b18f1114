/*
 * Supplies a list widget with one row per string in the given list, reusing recycled rows. The
 * list is stored as passed, not copied, so later changes to it change what the adapter reports.
 */
package cn.obrinex.kznk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obrinex.kznk.R;

import java.util.ArrayList;

/**
 * Rows of province or city names for the address picker; each row is a TextView.
 */
public class AddressAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> names;

    public AddressAdapter(Context context, ArrayList<String> names) {
        this.context = context;
        this.names = names;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is relabelled instead of inflated again; the root of item_address must be
        // a TextView or this cast throws.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_address, parent, false));
        row.setText(names.get(position));
        return row;
    }
}
