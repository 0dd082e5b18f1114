/*
 * Renders a JSONArray of reply comments in a RecyclerView, one row per array element.
 * onAttachedToRecyclerView keeps the host list, and onBindViewHolder later asks that list's layout
 * manager for default layout params. RecyclerView calls onAttachedToRecyclerView when the adapter
 * is set, before any row is bound. Each bind reads the user name, creation time, content and
 * avatar URL from the element. Rows whose status is "0" are shrunk to zero size instead of being
 * removed, so row positions stay equal to array indexes.
 */
package cn.obrinex.kznk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.utils.UiUtils;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentReplyAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder>{
    String filter="";

    Context context;
    JSONArray comments;
    /**
     * Set in onAttachedToRecyclerView; the bind step needs it to rebuild layout params for a row
     * that was hidden earlier.
     */
    RecyclerView recyclerView;

    public CommentReplyAdapter(Context context, JSONArray comments){
        this.context = context;
        this.comments = comments;
        
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row's layout params come from the RecyclerView's
        // layout manager when the row is added, not from the XML root.
        View view=LayoutInflater.from(context).inflate(R.layout.item_comment_reply_list,null);
        return new CommentReplyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject videoInfo = comments.optJSONObject(position);

        CommentReplyViewHolder viewHolder = (CommentReplyViewHolder) holder;

        View root=viewHolder.rootView;
        TextView txtReplyusername = viewHolder.userName;
        // Masking example: "13812345678" shows as "138****5678", keeping characters 0 to 2 and 7
        // to 10; names of any other length, including the empty default, are shown unchanged.
        String replyusername= videoInfo.optString("nns_user_name","");
        // 11-character user names (phone numbers) are masked in the middle
        txtReplyusername.setText(videoInfo.optString("nns_user_name","") .length()==11 ?
                videoInfo.optString("nns_user_name","").substring(0,3) + "****" +
                videoInfo.optString("nns_user_name","").substring(7,11) :
                replyusername
        );

        TextView txtEpisodeTime = viewHolder.time;
        txtEpisodeTime.setText(videoInfo.optString("nns_create_time",""));
        TextView txtDesc = viewHolder.content;
        txtDesc.setText(videoInfo.optString("nns_content",""));

        SimpleDraweeView simpleDraweeView = viewHolder.avatar;
        UiUtils.loadImage(simpleDraweeView , videoInfo.optString("nns_user_headimgurl",""));
        // hide entries whose status is "0"
        if(videoInfo.optString("nns_status","").equals("0")){
            // Shrinking the row to 0x0 keeps it in the list, so positions still line up with the
            // array and getItemCount.
            root.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        }else if(root.getLayoutParams() != null && root.getLayoutParams().width == 0
                && root.getLayoutParams().height == 0){
            // Holders are recycled, so a view shrunk for an earlier hidden element must be
            // restored here; a 0x0 size marks such a view, and fresh default params from the
            // layout manager undo it.
            root.setLayoutParams(recyclerView.getLayoutManager().generateDefaultLayoutParams());
        }
    }

    @Override
    public long getItemId(int position){
        return 0;
    }

    @Override
    public int getItemCount() {
        return comments.length();
    }


    /**
     * Stores the value and rebinds every row.
     */
    public void setFilter(String filter){
        this.filter = filter;
        notifyDataSetChanged();
    }

    /**
     * Replaces the backing array as a whole, and every row is rebound from the new one.
     */
    public void setComments(JSONArray comments){
        this.comments = comments;
        notifyDataSetChanged();
    }

    /**
     * Looks up the four row views once per inflated row so binding does no view lookups; the
     * avatar is set here to stretch to its bounds (FIT_XY).
     */
    public class CommentReplyViewHolder extends RecyclerView.ViewHolder{

        public CommentReplyViewHolder(View view){
            super(view);
            rootView = view;
            userName = (TextView) view.findViewById(R.id.txt_user_name);
            time=  (TextView) view.findViewById(R.id.txt_time);
            content=(TextView) view.findViewById(R.id.txt_comment_desc);
            avatar = (SimpleDraweeView) view.findViewById(R.id.img_header);
            avatar.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        }
        View rootView;
        TextView userName;
        TextView time ;
        TextView content;
        SimpleDraweeView avatar;
    }

    /**
     * Splits a count of seconds into days, hours, minutes and seconds and prints hh:mm:ss with
     * each part zero-padded to two digits; days are subtracted but not printed, e.g. 90061 gives
     * day 1, then 3661 left, so "01:01:01".
     */
    private String formatDuration(int dur){
        long day = dur / 86400;
        long hour = (dur - day * 86400) / 3600;
        long min = (dur - day * 86400 - hour * 3600) / 60;
        long sec = (dur - day * 86400 - hour * 3600 - min * 60);
        String res = "";
        res += hour < 10 ? "0" + hour : "" + hour;
        res += ":";
        res += min < 10 ? "0" + min : "" + min;
        res += ":";
        res += sec < 10 ? "0" + sec : "" + sec;
        return res;
    }
}
