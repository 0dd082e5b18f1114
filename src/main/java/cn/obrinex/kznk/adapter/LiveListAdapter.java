/*
 * Binds a list of live sources held in an Entities collection, whose elements are cast to
 * VideoInfo for their name and thumbnail. Each bind gives the thumbnail new 68 dp square layout
 * params, with no top margin for the first three positions and 12 dp for the rest. Only the last
 * row shows a bottom spacer, sized to the bar height.
 */
package cn.obrinex.kznk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.entity.Entities;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.utils.UiUtils;

import com.facebook.drawee.view.SimpleDraweeView;

public class LiveListAdapter extends BaseAdapter {

    private Context context;
    private Entities entities;
    private LinearLayout.LayoutParams itemLayoutParams;

    /**
     * 根据业务数据构造播放源列表的适配器
     */
    public LiveListAdapter(Context context, Entities entities) {
        this.context = context;
        this.entities = entities;
        // A null collection is replaced by an empty one, so getCount returns 0 instead of
        // throwing.
        if (entities == null) {
            this.entities = new Entities();
        }
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position_inList) {
        return entities.get(position_inList);
    }

    @Override
    public long getItemId(int position_inList) {
        return 0;
    }

    @Override
    public View getView(int position_inList, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_livelist, null);
        }
        // A view whose tag holds no holder gets a new one with fresh lookups.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.thumbView = (SimpleDraweeView) convertView.findViewById(R.id.tV_imageView);

        }

        // New params are made on every bind, so a recycled view never keeps a margin from its
        // previous position.
        itemLayoutParams = new LinearLayout.LayoutParams(UiUtils.dpToPx(context, 68), UiUtils.dpToPx(context, 68));
        // Positions 0, 1 and 2 get no top margin; position 3 and later get 12 dp.
        if (position_inList == 0 || position_inList == 1 || position_inList == 2) {
            this.itemLayoutParams.topMargin = 0;
        }else {
            this.itemLayoutParams.topMargin = UiUtils.dpToPx(context, 12);
        }
        holder.thumbView.setLayoutParams(itemLayoutParams);



        // Every element must be a VideoInfo, or this cast throws ClassCastException.
        VideoInfo info = (VideoInfo) entities.get(position_inList);

        holder.titleView.setText(removeCarriageReturns(info.getName()));
        UiUtils.loadImage(holder.thumbView, info.getThumb());

        // The spacer height comes from UiUtils.getBarHeight, and every other row hides the spacer
        // so recycled views do not keep it.
        if (position_inList == entities.size() - 1) {
            convertView.findViewById(R.id.iv_bottom).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.iv_bottom).setLayoutParams(new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.getBarHeight(context)));
        } else {
            convertView.findViewById(R.id.iv_bottom).setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Only carriage returns are removed: "A\r\nB" becomes "A\nB". A null name would throw here.
     */
    private String removeCarriageReturns(String text) {
        return text.replaceAll("\r", "");
    }

    private class ViewHolder {
        SimpleDraweeView thumbView;
        TextView titleView;
    }
}
