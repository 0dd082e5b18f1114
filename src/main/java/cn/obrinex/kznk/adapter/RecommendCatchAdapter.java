/*
 * Binds recommended series entries into item_recommend_catch_video rows. Each row shows the
 * entry's name, its latest episode number, the play index cached in PlayIndexCache, and its image.
 */
package cn.obrinex.kznk.adapter;

import android.content.Context;
import android.support.annotation.Nullable;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.entity.CatchEntity;
import cn.obrinex.kznk.utils.LogUtils;
import cn.obrinex.kznk.utils.PlayIndexCache;
import cn.obrinex.kznk.utils.UiUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class RecommendCatchAdapter extends BaseQuickAdapter<CatchEntity.LBean.IlBean, BaseViewHolder> {

    private Context context;

    public RecommendCatchAdapter(@Nullable List<CatchEntity.LBean.IlBean> data,Context c) {
        super(R.layout.item_recommend_catch_video, data);
        this.context=c;
    }

    @Override
    protected void convert(BaseViewHolder helper, CatchEntity.LBean.IlBean item) {
        helper.setText(R.id.txt_video_name,item.getName());
        // video_new_index must be numeric text, or parseInt throws NumberFormatException. It is
        // shown one-based, so "4" becomes 5 followed by the update_series string.
        helper.setText(R.id.txt_update,Integer.parseInt(item.getArg_list().getVideo_new_index())+1+context.getResources().getString(R.string.update_series));

        int video_index = PlayIndexCache.getInstance().getIndex(item.getArg_list().getVideo_id());
        LogUtils.info("recommend",video_index+"");
        // -1 means no watch position is cached, and then the history text is cleared.
        if (video_index!=-1){
            // The cached index is also shown one-based, so 2 gives 3 followed by watch_to.
            helper.setText(R.id.txt_history,(video_index+1)+context.getResources().getString(R.string.watch_to));
        } else {
            helper.setText(R.id.txt_history,"");
        }
        UiUtils.loadImage((SimpleDraweeView)helper.getView(R.id.drawee),item.getImg_h());
    }
}
