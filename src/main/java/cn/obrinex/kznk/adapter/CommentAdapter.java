/*
 * Binds video comments into a RecyclerView, one row per CommentInfo. Each row shows the user name,
 * the time, the text, the reply count, the like count and the avatar. Names of 11 characters are
 * masked. The comment area asks the PlayVideo host to open the reply view. The like area sends a
 * like through VideoDetailManager, or sends a signed-out user to login. Rows without an id hide
 * both actions, and rows with status "0" collapse to zero size; the normal size comes back from
 * layout params captured when the holder was created. setComments and onReviewChanged redraw the
 * whole list.
 */
package cn.obrinex.kznk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.entity.CommentInfo;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.player.PlayVideo;
import cn.obrinex.kznk.ui.player.utils.VideoDetailManager;
import cn.obrinex.kznk.utils.LoginManager;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.UiUtils;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.json.JSONObject;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    Context context;
    List<CommentInfo> comments;
    /**
     * Supplies the video id sent with each like request.
     */
    VideoInfo videoInfo;
    public CommentAdapter(Context context, List<CommentInfo> comments, VideoInfo videoInfo) {
        this.context = context;
        this.comments = comments;
        this.videoInfo=videoInfo;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row's size comes from the default params captured on
        // the next line.
        View view = LayoutInflater.from(context).inflate(R.layout.item_comment_list, null);
        CommentViewHolder viewHolder = new CommentViewHolder(view);
        // The parent must be a RecyclerView with a layout manager. The params saved here restore a
        // row's size when a holder that showed a collapsed status-"0" row is bound again.
        viewHolder.defaultParams = ((RecyclerView) parent).getLayoutManager().generateDefaultLayoutParams();
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CommentInfo comment=comments.get(position);
        CommentViewHolder holder2=(CommentViewHolder)holder;
        final View rootView=holder2.rootView;
        final TextView userNameView=holder2.userNameView;
        // An 11-character name keeps its first three and last four characters, so "13812345678"
        // becomes "138****5678". The masked name is written back to the CommentInfo and is still
        // 11 characters long, so masking it again on a rebind gives the same text.
        if(comment.getNns_user_name().length()==11) {
            comment.setNns_user_name(comment.getNns_user_name().substring(0,3)+"****"+comment.getNns_user_name().substring(7,11));
        }
        userNameView.setText(comment.getNns_user_name());
        final TextView timeView=holder2.timeView;
        timeView.setText(comment.getNns_create_time());
        final TextView contentView=holder2.contentView;
        contentView.setText(comment.getNns_content());
        final TextView replyCountView=holder2.replyCountView;
        // When the reply field is null, the count view keeps the text it already had, which may
        // come from a recycled row.
        if(comment.getNns_review_reply()!=null){
        replyCountView.setText(comment.getNns_review_reply().length()+"");}
        final TextView praiseCountView=holder2.praiseCountView;
        praiseCountView.setText(comment.getNns_good_count());
        final SimpleDraweeView headerImage=holder2.headerImage;
        UiUtils.loadImage(headerImage,comment.getNns_user_headimgurl());
        final LinearLayout commentLayout=holder2.commentLayout;
        final LinearLayout praiseLayout=holder2.praiseLayout;
        final ImageView praiseIcon=holder2.praiseIcon;
        //评论
        commentLayout.setOnClickListener(new View.OnClickListener() {
            // context must be the PlayVideo activity, or this cast throws when the comment area is
            // tapped.
            @Override
            public void onClick(View v) {
                ((PlayVideo)context).showCommentReply(comment);
            }
        });
        //点赞
        praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // A non-empty web token counts as signed in. Without one, logoutAndNavigate is
                // called with true instead of sending the like.
                if(!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
                    VideoDetailManager.getInstance().likeComment(context,
                            videoInfo.getId(),
                            "1",
                            comment.getNns_id(),
                            "1",
                            new VideoDetailManager.ResultCallback() {
                                @Override
                                public void onJson(JSONObject json) {
                                    try {
                                        // On state "0" the icon switches to the liked image and
                                        // the shown count becomes the stored good count plus one,
                                        // so "12" shows 13. The CommentInfo's own count is not
                                        // changed. A missing "result" object is absorbed by the
                                        // NullPointerException handler.
                                        if(json.optJSONObject("result").optString("state", "").equals("0")) {
                                            //成功
                                            praiseIcon.setImageResource(R.drawable.like);
                                            int count = Integer.parseInt(comment.getNns_good_count());
                                            count = count + 1;
                                            praiseCountView.setText(count + "");
                                        }
                                    } catch (NullPointerException e) {
                                    }
                                }
                            });
                }else{
                    LoginManager.getInstance().logoutAndNavigate(context,true);
                }
            }
        });
        // Rows with an empty id hide both the reply and the like areas.
        if (comment.getNns_id().equals("")){
            commentLayout.setVisibility(View.GONE);
            praiseLayout.setVisibility(View.GONE);
        } else {
            commentLayout.setVisibility(View.VISIBLE);
            praiseLayout.setVisibility(View.VISIBLE);
        }
        // Status "0" rows stay in the list but get zero width and height, so they take no space.
        if(comment.getNns_status().equals("0")){
            //状态
            rootView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        } else {
            rootView.setLayoutParams(holder2.defaultParams);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public void onReviewChanged(String nns_id) {
        notifyDataSetChanged();
    }

    /**
     * Caches the row's views. defaultParams is filled in by onCreateViewHolder, not by this
     * constructor.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView userNameView;
        TextView timeView;
        TextView contentView;
        TextView replyCountView;
        TextView praiseCountView;
        SimpleDraweeView headerImage;
        ImageView commentIcon,praiseIcon;
        LinearLayout commentLayout, praiseLayout;
        ViewGroup.LayoutParams defaultParams;

        public CommentViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            userNameView = (TextView) this.rootView.findViewById(R.id.txt_user_name);
            timeView = (TextView) this.rootView.findViewById(R.id.txt_time);
            contentView = (TextView) this.rootView.findViewById(R.id.txt_comment_desc);
            replyCountView = (TextView) this.rootView.findViewById(R.id.txt_comment_times);
            praiseCountView = (TextView) this.rootView.findViewById(R.id.txt_praise_times);
            headerImage = (SimpleDraweeView) this.rootView.findViewById(R.id.img_header);
            headerImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            commentLayout = (LinearLayout) this.rootView.findViewById(R.id.layout_comment);
            praiseLayout = (LinearLayout) this.rootView.findViewById(R.id.layout_praise);
            commentIcon=(ImageView)this.rootView.findViewById(R.id.img_comment);
            praiseIcon=(ImageView)this.rootView.findViewById(R.id.img_praise);
        }
    }

    /**
     * Keeps the given list itself as the backing data and redraws every row.
     */
    public void setComments(List<CommentInfo> comments){
        this.comments=comments;
        notifyDataSetChanged();
    }

    private String formatDuration(int seconds) {
        long day = seconds / (24 * 3600);
        long hour = (seconds - day * 24 * 3600) / 3600;
        long minute = (seconds - day * 24 * 3600 - hour * 3600) / 60;
        long second = seconds - day * 24 * 3600 - hour * 3600 - minute * 60;
        return (hour < 10 ? ("0" + hour) : ("" + hour)) + ":" + (minute < 10 ? ("0" + minute) : ("" + minute)) + ":" + (second < 10 ? ("0" + second) : ("" + second));
    }
}
