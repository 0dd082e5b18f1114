/*
 * Lists coupon groups in a ListView. Each item is a Map whose "list" entry holds that group's
 * coupons, and a row shows the coupon count, a fixed name and the first coupon's end date. Each
 * row's checkbox picks at most one group at a time. checkedStates records a flag per row, and the
 * click handler clears every flag before setting the clicked one. selectedItems keeps the chosen
 * group's coupon list for getSelectedItems, and every click redraws the list so the other rows
 * uncheck from checkedStates.
 */
package cn.obrinex.kznk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.entity.VideoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponAdapter extends BaseAdapter {
    private Context context;
    private List<Map> items;
    private VideoInfo videoInfo;
    private String videoId;
    /**
     * Keyed by String.valueOf(position) with Boolean values; a row gets its entry the first time
     * it is drawn, so the reset loop covers every row drawn so far.
     */
    HashMap<String, Object> checkedStates = new HashMap<>();
    /**
     * Null until the first checkbox click; after that it holds the checked group's coupon list, or
     * an empty list once the box is unchecked.
     */
    private List<Map> selectedItems;

    public CouponAdapter(Context context, List<Map> items, String videoId, VideoInfo videoInfo) {
        this.context = context;
        this.items = items;
        this.videoInfo = videoInfo;
        this.videoId = videoId;
    }

    @Override
    public int getCount() {
        return items.size();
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        CouponViewHolder holder;
        if(view ==null){
            view = LayoutInflater.from(context).inflate(R.layout.item_coupon, null);
            holder = new CouponViewHolder();
            holder.couponNum = (TextView)view.findViewById(R.id.txt_coupon_num);
            holder.couponName = (TextView)view.findViewById(R.id.txt_coupon_name);
            holder.couponValidity = (TextView)view.findViewById(R.id.txt_coupon_validity);
            view.setTag(holder);
        }else{
            holder = (CouponViewHolder)view.getTag();
        }
        // Only groups with at least one coupon fill the row; the cast assumes "list" holds a List
        // of Maps.
        final List<Map> list = (List<Map>)items.get(position).get("list");
        if(list != null && list.size() > 0){
            TextView couponNum = holder.couponNum;
            TextView couponName = holder.couponName;
            TextView couponValidity = holder.couponValidity;

            // The checkbox is looked up and given a new listener on every call, so on a recycled
            // view the listener uses this call's position and list.
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.chk_coupon_use);
            holder.useCheckBox = checkBox;
            holder.useCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // only one coupon group can be selected at a time
                    for (String key : checkedStates.keySet()) {
                        checkedStates.put(key,false);
                    }
                    // Example: with rows 0 and 1 tracked, checking row 1 leaves
                    // {"0":false,"1":true}; unchecking it again leaves both false and
                    // selectedItems empty.
                    checkedStates.put(String.valueOf(position), checkBox.isChecked());
                    if (checkBox.isChecked()) {
                        selectedItems = list;
                    } else {
                        selectedItems = new ArrayList<>();
                    }
                    notifyDataSetChanged();
                }
            });
            Boolean isChecked = false;
            // A missing entry counts as unchecked and is stored as false, so the redraw after a
            // click unchecks this row too.
            if(checkedStates.get(String.valueOf(position)) != null && (boolean)checkedStates.get(String.valueOf(position))) {
                isChecked = true ;
            }else{
                checkedStates.put(String.valueOf(position), false);
            }

            holder.useCheckBox.setChecked(isChecked);
            // Shown only when a VideoInfo was passed; otherwise the checkbox keeps the visibility
            // it had from the layout or an earlier bind.
            if(videoInfo !=null) {
                checkBox.setVisibility(View.VISIBLE);
            }

            // The group's coupon count followed by a fixed suffix string.
            couponNum.setText(list.size() + "\u062a\u0627\u0644");
            couponName.setText(this.context.getString(R.string.koznak_coupon));
            // Uses only the first coupon's end time, with each "-" turned into "/", so Y-M-D shows
            // as Y/M/D.
            couponValidity.setText(list.get(0).get("nns_end_time").toString().replace("-", "/"));
        }else{
            view = null;
        }

        return view;
    }

    public final class CouponViewHolder{
        TextView couponNum;
        TextView couponName;
        TextView couponValidity;
        CheckBox useCheckBox;
    }

    public  List<Map> getSelectedItems(){
        return this.selectedItems;
    }
}
