/*
 * Feeds a ListView of recommendation rows, where each row is a map whose "template_id" picks one
 * of eleven row layouts and whose "data" list holds the entries shown inside it. The constructor
 * filters the incoming list into items, dropping unknown templates and, until catch data exists,
 * the catch row. getView then inflates or reuses a row view, keeps a per-layout holder in its tag
 * and calls the matching bind method; shared header, spacer and title-visibility steps follow for
 * every row. Catch updates arrive from the CatchDispatcher singleton through onCatchUpdated, which
 * either rebuilds the list through setCatchEntity or rebinds the visible catch rows in place. The
 * roll rows share rollDataCache, keyed by list position, so a batch picked with the roll button
 * survives scrolling and rebinding.
 */
package cn.obrinex.kznk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.callback.CatchSelectListener;
import cn.obrinex.kznk.entity.CatchEntity;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.player.PlayVideo;
import cn.obrinex.kznk.utils.ActionParser;
import cn.obrinex.kznk.utils.AdManager;
import cn.obrinex.kznk.utils.CatchDispatcher;
import cn.obrinex.kznk.utils.LogUtils;
import cn.obrinex.kznk.utils.PlayIndexCache;
import cn.obrinex.kznk.utils.UiUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.bigpicscrollview.view.RollPagerView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecommendAdapter extends BaseAdapter {

    /**
     * When true, the last row's bottom spacer takes UiUtils.getBarHeight as its height instead of
     * keeping the height set for it.
     */
    private boolean bottomFull = false;

    /**
     * Must be an Activity, because the detach listener in registerCatchListener casts it to call
     * isFinishing.
     */
    private Context context;
    /**
     * Filtered rows that are actually displayed; getCount and getView index into this list, not
     * into sourceItems.
     */
    private List<Map<String, Object>> items;
    /**
     * Banner list and adapter of the head row are held once for the whole adapter, so bindBanner
     * compares a new list against the last one it was given before pushing data.
     */
    private List<Map<String, String>> bannerData;
    private BannerAdapter bannerAdapter;
    private ListView listView;

    //catch数据
    private CatchEntity catchEntity;
    /**
     * True only while catchEntity has a non-null getL() whose getIl() list has at least one entry;
     * appendItems admits "11pagemodel" rows only while it holds.
     */
    private Boolean hasCatchData = false;
    /**
     * Indices of the admitted catch rows, counted in the list passed to appendItems;
     * onCatchUpdated refreshes the rows at these positions.
     */
    private List<Integer> catchPositions;
    /**
     * The list handed to the constructor, kept so setCatchEntity can rebuild items from the full
     * set when catch rows have to appear or vanish.
     */
    private List<Map<String, Object>> sourceItems;

    /**
     * hasCatchData is recomputed before the rebuild because appendItems reads it to decide whether
     * catch rows get in; a null entity or one with an empty list turns the flag off and drops
     * every catch row from items.
     */
    public void setCatchEntity(CatchEntity catchEntity1) {
        this.catchEntity = catchEntity1;
        hasCatchData = catchEntity != null && this.catchEntity.getL() != null && this.catchEntity.getL().getIl().size() > 0;
        this.setItems(sourceItems);
    }

    /**
     * Replaces the displayed rows with a filtered copy of items1 but leaves sourceItems alone, so
     * a later setCatchEntity rebuilds from the constructor's list again.
     */
    public void setItems(List<Map<String, Object>> items1) {
        items.clear();
        appendItems(items1);

        // ListView needs this notify after items changes; it throws an IllegalStateException when
        // it sees the count change without one.
        notifyDataSetChanged();
    }

    /**
     * Context must be an Activity and rv the ListView that shows this adapter, since both are used
     * by the catch listener registration at the end.
     */
    public RecommendAdapter(Context context, List<Map<String, Object>> items1, ListView rv) {
        this.context = context;
        this.listView = rv;
        if (items == null) {
            items = new ArrayList<>();
        }
        sourceItems = items1;

        // The size log dereferences items1, so the constructor needs a non-null list even though
        // appendItems itself skips null.
        LogUtils.info("recommendinitialsize", "" + sourceItems.size());


        // catchPositions has to exist before appendItems runs, because appendItems clears and
        // fills it; hasCatchData is still false here, so catch rows stay out until setCatchEntity
        // or a dispatcher event supplies data.
        catchPositions = new ArrayList<>();

        appendItems(items1);

        // Also hooks the ListView's detach, so listView must already be set.
        registerCatchListener();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Rows are not exposed through the adapter: getItem gives null and getItemId gives 0, and
     * getView reads items directly.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * ListView hands a recycled convertView only to rows of the same view type, which getView
     * relies on when it casts the tag to a holder.
     */
    @Override
    public int getViewTypeCount() {
        return 11;
    }
    /**
     * The templates appendItems accepts; a row whose template_id is not in this set never reaches
     * items.
     */
    private final Set<String> templateIds = new HashSet<String>() {{
        add("1pagemodel");
        add("2pagemodel");
        add("3pagemodel");
        add("4pagemodel");
        add("5pagemodel");
        add("6pagemodel");
        add("7pagemodel");
        add("8pagemodel");
        add("9pagemodel");
        add("10pagemodel");
        add("11pagemodel");
    }};
    /**
     * View types returned by getItemViewType, one per template; ListView expects type values from
     * 0 up to getViewTypeCount minus one.
     */
    private final int TYPE_HEAD = 0;
    private final int TYPE_LIST = 1;            //横向滚动预览图
    private final int TYPE_SPECIAL = 2;
    private final int TYPE_SMALL_SPECIAL = 3;   //窄条专题
    private final int TYPE_BIG_SPECIAL = 4;     //横向通栏专题
    private final int TYPE_CUBE = 5;            //方块
    private final int TYPE_WIDE_VOD = 6;        //滚动影视列表
    private final int TYPE_NARROW_VOD = 7;      //滚动影视列表
    private final int TYPE_ADV = 8;             //广告
    private final int TYPE_ASSETS = 9;
    private final int TYPE_CATCH = 10;

    // 根据template_id确定条目类型
    @Override
    public int getItemViewType(int position) {
        switch (items.get(position).get("template_id").toString()) {
            case "1pagemodel":
                return TYPE_HEAD;

            case "2pagemodel":
                return TYPE_LIST;
            case "3pagemodel":
                return TYPE_BIG_SPECIAL;

            case "4pagemodel":
                return TYPE_SMALL_SPECIAL;
            case "5pagemodel":
                return TYPE_SPECIAL;

            case "6pagemodel":
                return TYPE_CUBE;
            case "7pagemodel":
                return TYPE_WIDE_VOD;
            case "8pagemodel":
                return TYPE_NARROW_VOD;
            case "9pagemodel":
                return TYPE_ADV;
            case "10pagemodel":
                return TYPE_ASSETS;
            case "11pagemodel":
                return TYPE_CATCH;
        }

        // Any other template gets TYPE_CATCH + 1, which getView turns into a hidden empty
        // TextView.
        return TYPE_CATCH + 1;
    }

    /**
     * Works in three passes: build or rebind the layout for the row type, apply the shared header
     * and spacer steps, then run updateTitleVisibility. All of it sits in one try, so an exception
     * anywhere ends the work and the view as built so far is returned.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        Map<String, Object> map;
        // type decides both which layout is built and whether the spacer step further down touches
        // the row.
        int type = getItemViewType(position);


        // Fallback for the extra type: an empty TextView kept GONE, so the row takes no space and
        // needs no holder.
        if (type > TYPE_CATCH) {
            view = new TextView(context);
            view.setVisibility(View.GONE);
            return view;
        }

        try {
            map = items.get(position);
            // Unchecked cast: every layout expects "data" to be a list of string maps; head,
            // special and assets rows read its first entry, so an empty list throws into the outer
            // catch.
            final List<Map<String, String>> dataList = (List<Map<String, String>>) map.get("data");
            // No convertView: inflate the layout for this type, build its holder and store it in
            // the tag so the recycled branch can reuse it.
            if (convertView == null) {
                switch (type) {
                    case TYPE_HEAD:             //标题头
                        // Inflating with a null parent drops the root's XML layout_ attributes;
                        // where size matters the code sets explicit layout params afterwards.
                        view = LayoutInflater.from(context).inflate(R.layout.head_recommend, null);
                        BannerHolder holder = new BannerHolder(view);
                        bindBanner(dataList, holder);
                        view.setTag(holder);
                        // The head row's title bar acts on the first banner entry rather than on
                        // the row's own attributes.
                        view.findViewById(R.id.layout_rec_item_title).setOnClickListener(new ActionParser.ActionClickListener(context, dataList.get(0)));
                        break;
                    case TYPE_LIST:             //横向列表
                        view = LayoutInflater.from(context).inflate(R.layout.item_recommend_list, null);
                        HorizontalHolder horizontalHolder = new HorizontalHolder(view);
                        bindHorizontal(map, horizontalHolder);

                        // Every row attribute except the nested "data" list, turned into a string,
                        // becomes the action map for the title bar click.
                        HashMap<String, String> characteristicList = new HashMap<>();
                        for (Map.Entry<String, Object> entry : map.entrySet()) {
                            if (!entry.getKey().equals("data")) {
                                characteristicList.put(entry.getKey(), "" + entry.getValue());
                            }
                        }
                        view.findViewById(R.id.layout_rec_item_title).setOnClickListener(new ActionParser.ActionClickListener(context, characteristicList));
                        view.setTag(horizontalHolder);
                        break;
                    case TYPE_SPECIAL:          //专题
                        view = LayoutInflater.from(context).inflate(R.layout.item_recommend_list, null);
                        HashMap<String, String> characteristicList2 = new HashMap<>();
                        for (Map.Entry<String, Object> entry : map.entrySet()) {
                            if (!entry.getKey().equals("data")) {
                                characteristicList2.put(entry.getKey(), "" + entry.getValue());
                            }
                        }
                        view.findViewById(R.id.layout_rec_item_title).setOnClickListener(new ActionParser.ActionClickListener(context, characteristicList2));
                        PosterHolder posterHolder = new PosterHolder(view);
                        bindPoster(map, posterHolder);
                        view.setTag(posterHolder);
                        break;
                    case TYPE_WIDE_VOD:         //剧集
                        view = LayoutInflater.from(context).inflate(R.layout.item_recommend_wide_vod, null);
                        HashMap<String, String> wideVodTitle = new HashMap<>();
                        for (Map.Entry<String, Object> entry : map.entrySet()) {
                            if (!entry.getKey().equals("data")) {
                                wideVodTitle.put(entry.getKey(), "" + entry.getValue());
                            }
                        }

                        view.findViewById(R.id.layout_rec_item_title).setOnClickListener(new ActionParser.ActionClickListener(context, wideVodTitle));

                        // The holder is created before binding but stored in the tag only if
                        // binding succeeds.
                        WideVodHolder wideVodHolder = new WideVodHolder(view);
                        try {
                            // listnum sets how many entries a roll batch shows; a missing or
                            // non-numeric value throws NumberFormatException, which is swallowed,
                            // leaving the row unbound and the view with no holder tag. position
                            // keys this row in rollDataCache.
                            bindWideVod(map, wideVodHolder, Integer.valueOf(wideVodTitle.get("listnum") + ""), false, position);
                            view.setTag(wideVodHolder);
                        } catch (Exception e) {

                        }

                        break;
                    case TYPE_NARROW_VOD:         //剧集
                        view = LayoutInflater.from(context).inflate(R.layout.item_recommend_narrow_vod, null);
                        HashMap<String, String> narrowVodTitle = new HashMap<>();
                        for (Map.Entry<String, Object> entry : map.entrySet()) {
                            if (!entry.getKey().equals("data")) {
                                narrowVodTitle.put(entry.getKey(), "" + entry.getValue());
                            }
                        }
                        view.findViewById(R.id.layout_rec_item_title).setOnClickListener(new ActionParser.ActionClickListener(context, narrowVodTitle));
                        NarrowVodHolder narrowVodHolder = new NarrowVodHolder(view);
                        try {
                            // Same as the wide row: listnum is the batch size, here spread three
                            // entries per child row.
                            bindNarrowVod(map, narrowVodHolder, Integer.valueOf(narrowVodTitle.get("listnum") + ""), false, position);
                            view.setTag(narrowVodHolder);
                        } catch (Exception e) {

                        }
                        break;
                    case TYPE_CUBE:             //方块
                        view = LayoutInflater.from(context).inflate(R.layout.item_recommend_cube, null);
                        CubeHolder cubeHolder = new CubeHolder(view);
                        bindCube(map, cubeHolder);
                        view.setTag(cubeHolder);
                        break;
                    case TYPE_SMALL_SPECIAL:    //窄条专题
                        view = LayoutInflater.from(context).inflate(R.layout.item_recommend_special, null);
                        view.findViewById(R.id.ll_text).setVisibility(View.GONE);
                        final SimpleDraweeView specialIcon = (SimpleDraweeView) view.findViewById(R.id.push_img);
                        // Image fills the screen width at a quarter of it in height, e.g. 1080 px
                        // wide gives 270 px high; the text block was hidden just above.
                        specialIcon.setLayoutParams(new LinearLayout.LayoutParams(UiUtils.getScreenWidth(context), UiUtils.getScreenWidth(context) / 4));
                        final ImageView specialBottom = (ImageView) view.findViewById(R.id.iv_bottom);
                        final TextView specialTitle = (TextView) view.findViewById(R.id.txt_title_name);
                        final TextView specialSubTitle = (TextView) view.findViewById(R.id.txt_watch_focus);
                        // If AdManager reports the entry wasn't shown, the image collapses to zero
                        // height and the bottom spacer is hidden, so the row takes no visible
                        // space.
                        AdManager.getInstance().bindAdView(context, specialIcon, specialTitle, specialSubTitle, dataList.get(0), new AdManager.AdResultListener() {
                            @Override
                            public void onResult(boolean isAdShowed) {
                                if (!isAdShowed) {
                                    specialIcon.setLayoutParams(new LinearLayout.LayoutParams(UiUtils.getScreenWidth(context), 0));
                                    specialBottom.setVisibility(View.GONE);
                                }
                            }
                        });
                        break;
                    case TYPE_BIG_SPECIAL:      //通栏
                        view = LayoutInflater.from(context).inflate(R.layout.item_recommend_big_special, null);
                        view.findViewById(R.id.ll_text).setVisibility(View.GONE);
                        final SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.push_img);
                        // Full-width image at half the screen width in height, e.g. 1080 by 540
                        // px.
                        icon.setLayoutParams(new LinearLayout.LayoutParams(UiUtils.getScreenWidth(context), UiUtils.getScreenWidth(context) / 2));
                        // bindWideTitle fills or hides the title and subtitle views from the first
                        // data entry.
                        bindWideTitle(view, dataList.get(0));
                        final ImageView bottomImage1 = (ImageView) view.findViewById(R.id.iv_bottom);

                        final TextView title1 = (TextView) view.findViewById(R.id.txt_title_name);
                        final TextView subTitle1 = (TextView) view.findViewById(R.id.txt_watch_focus);
                        AdManager.getInstance().bindAdView(context, icon, title1, subTitle1, dataList.get(0), new AdManager.AdResultListener() {
                            @Override
                            public void onResult(boolean isAdShowed) {
                                if (!isAdShowed) {
                                    icon.setLayoutParams(new LinearLayout.LayoutParams(UiUtils.getScreenWidth(context), 0));
                                    bottomImage1.setVisibility(View.GONE);
                                }
                            }
                        });
                        break;

                    case TYPE_ASSETS://单个资源
                        view = LayoutInflater.from(context).inflate(R.layout.item_recommend_assets_id, null);
                        HashMap<String, String> assetsTitle = new HashMap<>();
                        // The click action comes from the first data entry's own keys, not from
                        // the row attributes, and the whole row view is the click target.
                        for (Map.Entry<String, String> entry : dataList.get(0).entrySet()) {
                            if (!entry.getKey().equals("data")) {
                                assetsTitle.put(entry.getKey(), "" + entry.getValue());
                            }
                        }
                        view.setOnClickListener(new ActionParser.ActionClickListener(context, assetsTitle));
                        break;
                    case TYPE_CATCH:
                        // Catch rows only get a layout while catch data exists; without it view
                        // stays null.
                        if (hasCatchData) {
                            view = View.inflate(context, R.layout.item_recommend_catch, null);
                            HashMap<String, String> catchTitle = new HashMap<>();
                            for (Map.Entry<String, Object> entry : map.entrySet()) {
                                if (!entry.getKey().equals("data")) {
                                    catchTitle.put(entry.getKey(), "" + entry.getValue());
                                }
                            }
                            view.findViewById(R.id.layout_rec_item_title).setOnClickListener(new ActionParser.ActionClickListener(context, catchTitle));
                            RecyclerHolder recyclerHolder = new RecyclerHolder(view);
                            view.setTag(recyclerHolder);
                            // The holder is in the tag before binding, so a later
                            // refreshVisibleItem finds it on this child.
                            bindCatchRow(recyclerHolder);
                        } else {
                            view = null;
                        }
                        break;
                    case TYPE_ADV:              //广告行
                        view = LayoutInflater.from(context).inflate(R.layout.item_recommend_adv_rec, null);
                        HashMap<String, String> advTitle = new HashMap<>();
                        for (Map.Entry<String, Object> entry : map.entrySet()) {
                            if (!entry.getKey().equals("data")) {
                                advTitle.put(entry.getKey(), "" + entry.getValue());
                            }
                        }

                        view.findViewById(R.id.layout_rec_item_title).setOnClickListener(new ActionParser.ActionClickListener(context, advTitle));
                        TitleHolder titleHolder = new TitleHolder(view);
                        try {
                            // bindTitleRow appends one image per entry without clearing the
                            // layout, which is why this type is inflated fresh on every getView,
                            // recycled branch included.
                            bindTitleRow(map, titleHolder);
                            view.setTag(titleHolder);
                        } catch (Exception e) {

                        }
                        break;

                }
            } else {
                // Recycled branch: the convertView has this row's type, so the tag cast matches.
                // Most types rebind their holder, but the two special rows, the assets row and the
                // ad row inflate a new layout and drop the recycled one.
                switch (type) {
                    case TYPE_HEAD:
                        // Rebinding the head row re-runs bindBanner, which only swaps data when it
                        // gets a different list object.
                        BannerHolder holder1 = (BannerHolder) view.getTag();
                        bindBanner(dataList, holder1);
                        view.findViewById(R.id.layout_rec_item_title).setOnClickListener(new ActionParser.ActionClickListener(context, dataList.get(0)));
                        break;
                    case TYPE_LIST:
                        HorizontalHolder horizontalHolder3 = (HorizontalHolder) view.getTag();
                        HashMap<String, String> characteristicList = new HashMap<>();
                        for (Map.Entry<String, Object> entry : map.entrySet()) {
                            if (!entry.getKey().equals("data")) {
                                characteristicList.put(entry.getKey(), "" + entry.getValue());
                            }
                        }
                        view.findViewById(R.id.layout_rec_item_title).setOnClickListener(new ActionParser.ActionClickListener(context, characteristicList));
                        bindHorizontal(map, horizontalHolder3);
                        break;
                    case TYPE_SPECIAL:
                        PosterHolder holder2 = (PosterHolder) view.getTag();
                        HashMap<String, String> characteristicList1 = new HashMap<>();
                        for (Map.Entry<String, Object> entry : map.entrySet()) {
                            if (!entry.getKey().equals("data")) {
                                characteristicList1.put(entry.getKey(), "" + entry.getValue());
                            }
                        }
                        view.findViewById(R.id.layout_rec_item_title).setOnClickListener(new ActionParser.ActionClickListener(context, characteristicList1));
                        bindPoster(map, holder2);
                        break;
                    case TYPE_WIDE_VOD:
                        WideVodHolder wideVodHolder = (WideVodHolder) view.getTag();

                        HashMap<String, String> wideVodTitle = new HashMap<>();
                        for (Map.Entry<String, Object> entry : map.entrySet()) {
                            if (!entry.getKey().equals("data")) {
                                wideVodTitle.put(entry.getKey(), "" + entry.getValue());
                            }
                        }
                        view.findViewById(R.id.layout_rec_item_title).setOnClickListener(new ActionParser.ActionClickListener(context, wideVodTitle));

                        try {
                            bindWideVod(map, wideVodHolder, Integer.valueOf(wideVodTitle.get("listnum") + ""), false, position);
                        } catch (Exception e) {

                        }
                        break;
                    case TYPE_NARROW_VOD:
                        NarrowVodHolder narrowVodHolder = (NarrowVodHolder) view.getTag();

                        HashMap<String, String> narrowVodTitle = new HashMap<>();
                        for (Map.Entry<String, Object> entry : map.entrySet()) {
                            if (!entry.getKey().equals("data")) {
                                narrowVodTitle.put(entry.getKey(), "" + entry.getValue());
                            }
                        }
                        view.findViewById(R.id.layout_rec_item_title).setOnClickListener(new ActionParser.ActionClickListener(context, narrowVodTitle));

                        try {
                            bindNarrowVod(map, narrowVodHolder, Integer.valueOf(narrowVodTitle.get("listnum") + ""), false, position);
                        } catch (Exception e) {

                        }
                        break;
                    case TYPE_CUBE:
                        CubeHolder cubeHolder = (CubeHolder) view.getTag();
                        bindCube(map, cubeHolder);
                        break;
                    case TYPE_ASSETS://单个资源
                        view = LayoutInflater.from(context).inflate(R.layout.item_recommend_assets_id, null);
                        HashMap<String, String> assetsTitle = new HashMap<>();
                        for (Map.Entry<String, String> entry : dataList.get(0).entrySet()) {
                            if (!entry.getKey().equals("data")) {
                                assetsTitle.put(entry.getKey(), "" + entry.getValue());
                            }
                        }
                        view.setOnClickListener(new ActionParser.ActionClickListener(context, assetsTitle));
                        break;
                    case TYPE_CATCH:
                        if (hasCatchData) {
                            HashMap<String, String> catchTitle = new HashMap<>();
                            for (Map.Entry<String, Object> entry : map.entrySet()) {
                                if (!entry.getKey().equals("data")) {
                                    catchTitle.put(entry.getKey(), "" + entry.getValue());
                                }
                            }
                            view.findViewById(R.id.layout_rec_item_title).setOnClickListener(new ActionParser.ActionClickListener(context, catchTitle));
                            // Rebinding pushes the current catchEntity into the existing
                            // horizontal list; refreshVisibleItem takes this path after a
                            // dispatcher update.
                            RecyclerHolder recyclerHolder = (RecyclerHolder) view.getTag();

                            bindCatchRow(recyclerHolder);
                        } else {
                            view = null;
                        }
                        break;
                    case TYPE_SMALL_SPECIAL:
                        view = LayoutInflater.from(context).inflate(R.layout.item_recommend_special, null);
                        final SimpleDraweeView specialIcon = (SimpleDraweeView) view.findViewById(R.id.push_img);
                        final ImageView specialBottom = (ImageView) view.findViewById(R.id.iv_bottom);
                        specialIcon.setLayoutParams(new LinearLayout.LayoutParams(UiUtils.getScreenWidth(context), UiUtils.getScreenWidth(context) / 4));
                        view.findViewById(R.id.ll_text).setVisibility(View.GONE);
                        final TextView specialTitle = (TextView) view.findViewById(R.id.txt_title_name);
                        final TextView specialSubTitle = (TextView) view.findViewById(R.id.txt_watch_focus);
                        AdManager.getInstance().bindAdView(context, specialIcon, specialTitle, specialSubTitle, dataList.get(0), new AdManager.AdResultListener() {
                            @Override
                            public void onResult(boolean isAdShowed) {
                                if (!isAdShowed) {
                                    specialIcon.setLayoutParams(new LinearLayout.LayoutParams(UiUtils.getScreenWidth(context), 0));
                                    specialBottom.setVisibility(View.GONE);
                                }
                            }
                        });
                        break;
                    case TYPE_BIG_SPECIAL:
                        view = LayoutInflater.from(context).inflate(R.layout.item_recommend_big_special, null);
                        view.findViewById(R.id.ll_text).setVisibility(View.GONE);
                        final SimpleDraweeView icon1 = (SimpleDraweeView) view.findViewById(R.id.push_img);
                        icon1.setLayoutParams(new LinearLayout.LayoutParams(UiUtils.getScreenWidth(context), UiUtils.getScreenWidth(context) / 2));
                        final ImageView bottomImage = (ImageView) view.findViewById(R.id.iv_bottom);
                        bindWideTitle(view, dataList.get(0));
                        final TextView title = (TextView) view.findViewById(R.id.txt_title_name);
                        final TextView subTitle = (TextView) view.findViewById(R.id.txt_watch_focus);
                        AdManager.getInstance().bindAdView(context, icon1, title, subTitle, dataList.get(0), new AdManager.AdResultListener() {
                            @Override
                            public void onResult(boolean isAdShowed) {
                                if (!isAdShowed) {
                                    icon1.setLayoutParams(new LinearLayout.LayoutParams(UiUtils.getScreenWidth(context), 0));
                                    bottomImage.setVisibility(View.GONE);
                                }
                            }
                        });
                        break;//通栏

                    case TYPE_ADV:
                        view = LayoutInflater.from(context).inflate(R.layout.item_recommend_adv_rec, null);
                        HashMap<String, String> advTitle = new HashMap<>();
                        for (Map.Entry<String, Object> entry : map.entrySet()) {
                            if (!entry.getKey().equals("data")) {
                                advTitle.put(entry.getKey(), "" + entry.getValue());
                            }
                        }

                        view.findViewById(R.id.layout_rec_item_title).setOnClickListener(new ActionParser.ActionClickListener(context, advTitle));
                        TitleHolder titleHolder = new TitleHolder(view);
                        try {
                            bindTitleRow(map, titleHolder);
                            view.setTag(titleHolder);
                        } catch (Exception e) {

                        }
                        break;

                }


            }
            // Re-shows the title bar for these types, since updateTitleVisibility may have hidden
            // it while this view was bound to another row.
            if (view != null && view.findViewById(R.id.layout_rec_item_title) != null) {
                switch (type) {
                    case TYPE_LIST:
                    case TYPE_SPECIAL:
                    case TYPE_SMALL_SPECIAL:
                    case TYPE_BIG_SPECIAL:
                    case TYPE_CUBE:
                    case TYPE_WIDE_VOD:
                    case TYPE_NARROW_VOD:
                    case TYPE_ADV:
                    case TYPE_CATCH:
                        view.findViewById(R.id.layout_rec_item_title).setVisibility(View.VISIBLE);
                        break;
                }
            }
            // Runs for any layout that has these header views, TYPE_HEAD included.
            if (view.findViewById(R.id.title) != null) {
                TextView txtTitle = (TextView) view.findViewById(R.id.title);
                txtTitle.setVisibility(View.VISIBLE);
                // String.format with "%s" writes "null" when the row has no name;
                // updateTitleVisibility, run last, then hides the title.
                txtTitle.setText(String.format("%s", map.get("name")));

                view.findViewById(R.id.title).setVisibility(View.VISIBLE);
            }
            // img_default is turned into a string first, so a missing value passes the text
            // "null"; updateTitleVisibility then hides the icon.
            if (view.findViewById(R.id.iv_title_icon) != null) {

                UiUtils.loadImage((SimpleDraweeView) view.findViewById(R.id.iv_title_icon), ("" + map.get("img_default")));

                view.findViewById(R.id.iv_title_icon).setVisibility(View.VISIBLE);
            }
            // The arrow is shown here and hidden later by updateTitleVisibility when the row has
            // no action.
            if (view.findViewById(R.id.next) != null) {
                view.findViewById(R.id.next).setVisibility(View.VISIBLE);
            }
            // Spacer for every type except head and the two special rows. Default height is the
            // width_24 dimension; a bottom_height other than "-1" is halved with integer division
            // and converted from dp, e.g. "20" gives dpToPx(10) and "15" gives dpToPx(7).
            // bottom_height must be present, as toString on a missing key throws.
            if (view.findViewById(R.id.iv_bottom) != null && (type != TYPE_HEAD && type != TYPE_SMALL_SPECIAL && type != TYPE_BIG_SPECIAL)) {
                view.findViewById(R.id.iv_bottom).setVisibility(View.VISIBLE);
                int bottom_height = (int) context.getResources().getDimension(R.dimen.width_24);
                if (!(map.get("bottom_height").toString()).equals("-1")) {
                    bottom_height = UiUtils.dpToPx(context, Integer.parseInt(map.get("bottom_height").toString()) / 2);
                }
                view.findViewById(R.id.iv_bottom).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bottom_height));
            }

            // Runs after the spacer step, so on the last row the spacer keeps its space but shows
            // nothing.
            if (position == items.size() - 1 && view.findViewById(R.id.iv_bottom) != null) {
                view.findViewById(R.id.iv_bottom).setVisibility(View.INVISIBLE);
                if (bottomFull) {
                    // bottomFull replaces the last spacer's height with UiUtils.getBarHeight.
                    view.findViewById(R.id.iv_bottom).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            UiUtils.getBarHeight(context)));
                }
            }
            // Runs last so its hiding overrides the VISIBLE states set above.
            updateTitleVisibility(view, map);
        } catch (Exception e) {
            // Any failure while building or binding lands here; the log gets an empty tag and
            // message and the partly built view is returned.
            Log.e("", "");
        }

        return view;
    }

    /**
     * Each adapter instance registers its own listener on the shared dispatcher when it is
     * constructed, and removes it when the screen showing its list closes.
     */
    private void registerCatchListener() {
        // The listener forwards to onCatchUpdated on this adapter, so the dispatcher keeps a
        // reference to the adapter until removal.
        final CatchSelectListener listener = new CatchSelectListener() {
            @Override
            public void onCatchSelected(CatchEntity catchEntity, String videoKey, int index) {
                RecommendAdapter.this.onCatchUpdated(catchEntity, videoKey, index);
            }
        };
        CatchDispatcher.getInstance().addListener(listener);
        listView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Only a finishing Activity unregisters; a detach for any other reason keeps the
                // listener, and onCatchUpdated keeps acting on this adapter.
                if (((Activity) context).isFinishing()) {
                    CatchDispatcher.getInstance().removeListener(listener);
                }
            }
        });
    }

    /**
     * Always records index for videoKey in PlayIndexCache first, then chooses by whether the new
     * entity has entries and whether catch rows are shown. Entries and rows shown: swap the entity
     * and rebind visible catch rows without changing the row count. Entries but no rows: rebuild
     * so the catch row appears. No entries and no rows: nothing more happens.
     */
    private void onCatchUpdated(CatchEntity catchEntity, String videoKey, int index) {
        PlayIndexCache.getInstance().put(videoKey, index);
        if (catchEntity != null && catchEntity.getL() != null && catchEntity.getL().getIl().size() > 0 && hasCatchData) {
            this.catchEntity = catchEntity;
            // Only positions on screen are rebound; off-screen catch rows pick up the new entity
            // when getView next builds them.
            for (int position : catchPositions) {
                refreshVisibleItem(listView, position);
            }
        } else if (catchEntity != null && catchEntity.getL() != null && catchEntity.getL().getIl().size() > 0 && !hasCatchData) {
            // setCatchEntity turns hasCatchData on and rebuilds items, so the catch row is added
            // and the list notified.
            setCatchEntity(catchEntity);

        } else if ((catchEntity == null || catchEntity.getL() == null || catchEntity.getL().getIl().size() <= 0) && hasCatchData) {
            // No entries but rows shown: a non-empty videoKey rebuilds with the entity already
            // held, keeping the catch row; an empty key rebuilds with the incoming entity, which
            // clears hasCatchData and removes the row.
            if (!videoKey.equals("")) {
                setCatchEntity(this.catchEntity);
            } else {
                setCatchEntity(catchEntity);
            }
        }
    }

    /**
     * Rebinds one row in place by passing its existing child as convertView to getView and
     * ignoring the returned view. Positions outside the visible range are skipped.
     */
    public void refreshVisibleItem(ListView listView, int index) {
        int firstVisible = listView.getFirstVisiblePosition();
        int lastVisible = listView.getLastVisiblePosition();

        if (index >= firstVisible && index <= lastVisible) {
            // The child index is the position minus the first visible position plus one, e.g.
            // first visible 3 and index 5 give child 3.
            View view = listView.getChildAt(index - firstVisible + 1);
            getView(index, view, listView);
        }
    }

    /**
     * Holds the eight title views and the background image of a cube row.
     */
    private class CubeHolder {
        SimpleDraweeView cubeBg;
        TextView cubeTitle0;
        TextView cubeTitle1;
        TextView cubeTitle2;
        TextView cubeTitle3;
        TextView cubeTitle4;
        TextView cubeTitle5;
        TextView cubeTitle6;
        TextView cubeTitle7;

        /**
         * Fixes the title widths once per view, in three rows that each add up to the screen
         * width: quarter, half, quarter; third, two thirds; two fifths, fifth, two fifths. On 1080
         * px that is 270/540/270, 360/720 and 432/216/432; integer division can leave pixels over,
         * e.g. 1000/3*2 gives 666.
         */
        CubeHolder(View view) {
            cubeTitle0 = (TextView) view.findViewById(R.id.txt_cube_0);
            // Each title keeps its XML layout params object and only its width is changed.
            ViewGroup.LayoutParams param0 = cubeTitle0.getLayoutParams();
            param0.width = UiUtils.getScreenWidth(context) / 4;
            cubeTitle0.setLayoutParams(param0);

            cubeTitle1 = (TextView) view.findViewById(R.id.txt_cube_1);
            ViewGroup.LayoutParams param1 = cubeTitle1.getLayoutParams();
            param1.width = UiUtils.getScreenWidth(context) / 2;
            cubeTitle1.setLayoutParams(param1);

            cubeTitle2 = (TextView) view.findViewById(R.id.txt_cube_2);
            ViewGroup.LayoutParams param2 = cubeTitle2.getLayoutParams();
            param2.width = UiUtils.getScreenWidth(context) / 4;
            cubeTitle2.setLayoutParams(param2);

            cubeTitle3 = (TextView) view.findViewById(R.id.txt_cube_3);
            ViewGroup.LayoutParams param3 = cubeTitle3.getLayoutParams();
            param3.width = UiUtils.getScreenWidth(context) / 3;
            cubeTitle3.setLayoutParams(param3);

            cubeTitle4 = (TextView) view.findViewById(R.id.txt_cube_4);
            ViewGroup.LayoutParams param4 = cubeTitle4.getLayoutParams();
            param4.width = UiUtils.getScreenWidth(context) / 3 * 2;
            cubeTitle4.setLayoutParams(param4);

            cubeTitle5 = (TextView) view.findViewById(R.id.txt_cube_5);
            ViewGroup.LayoutParams param5 = cubeTitle5.getLayoutParams();
            param5.width = UiUtils.getScreenWidth(context) / 5 * 2;
            cubeTitle5.setLayoutParams(param5);

            cubeTitle6 = (TextView) view.findViewById(R.id.txt_cube_6);
            ViewGroup.LayoutParams param6 = cubeTitle6.getLayoutParams();
            param6.width = UiUtils.getScreenWidth(context) / 5;
            cubeTitle6.setLayoutParams(param6);

            cubeTitle7 = (TextView) view.findViewById(R.id.txt_cube_7);
            ViewGroup.LayoutParams param7 = cubeTitle7.getLayoutParams();
            param7.width = UiUtils.getScreenWidth(context) / 5 * 2;
            cubeTitle7.setLayoutParams(param7);

            //方块图片
            cubeBg = (SimpleDraweeView) view.findViewById(R.id.img_cube_bg);
            // Background height is half the screen width, e.g. 540 px on a 1080 px screen.
            ViewGroup.LayoutParams params = cubeBg.getLayoutParams();
            params.height = UiUtils.getScreenWidth(context) / 2;
            cubeBg.setLayoutParams(params);
        }
    }

    /**
     * Holds the image strip of the ad row; bindTitleRow sizes layoutItem and fills it.
     */
    private class TitleHolder {
        SimpleDraweeView icon;
        LinearLayout layoutItem;

        TitleHolder(View view) {
            icon = (SimpleDraweeView) view.findViewById(R.id.iv_title_icon);
            layoutItem = (LinearLayout) view.findViewById(R.id.layout_item);
        }
    }

    private class RecyclerHolder {
        RecyclerView recyclerView;

        RecyclerHolder(View view) {
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        }
    }

    /**
     * Per-view state of a wide roll row.
     */
    private class WideVodHolder {
        SimpleDraweeView icon;
        LinearLayout itemsLayout;
        TextView rollTitle;
        /**
         * Where the next roll batch starts in the row's data list; bindWideVod advances it by the
         * batch size modulo the list length.
         */
        int rollIndex = 0;
        List<Map<String, String>> dataList;

        WideVodHolder(View view) {
            icon = (SimpleDraweeView) view.findViewById(R.id.iv_title_icon);
            itemsLayout = (LinearLayout) view.findViewById(R.id.layout_item);
            rollTitle = (TextView) view.findViewById(R.id.txt_vod_roll);
        }
    }

    /**
     * Per-view state of a narrow roll row; rollIndex plays the same part as in WideVodHolder.
     */
    private class NarrowVodHolder {
        SimpleDraweeView icon;
        LinearLayout itemsLayout;
        TextView rollTitle;
        int rollIndex = 0;
        boolean rolling = false;

        NarrowVodHolder(View view) {
            icon = (SimpleDraweeView) view.findViewById(R.id.iv_title_icon);
            itemsLayout = (LinearLayout) view.findViewById(R.id.layout_item);
            rollTitle = (TextView) view.findViewById(R.id.txt_vod_roll);
        }
    }

    private class PosterHolder {
        SimpleDraweeView icon;
        LinearLayout scrollLayout;

        PosterHolder(View view) {
            scrollLayout = (LinearLayout) view.findViewById(R.id.horizontalScroll);
            icon = (SimpleDraweeView) view.findViewById(R.id.iv_title_icon);
        }
    }

    /**
     * Holds the horizontal preview strip of a list row.
     */
    private class HorizontalHolder {
        SimpleDraweeView icon;
        LinearLayout scrollLayout;

        HorizontalHolder(View view) {
            scrollLayout = (LinearLayout) view.findViewById(R.id.horizontalScroll);
            // The strip gets 10 dp of left padding.
            scrollLayout.setPadding(UiUtils.dpToPx(context, 10), 0, 0, 0);
            icon = (SimpleDraweeView) view.findViewById(R.id.iv_title_icon);
        }
    }

    private class BannerHolder {
        RollPagerView rollPager;

        /**
         * The pager is full width at half that height; 25 px side padding with clipping off lets
         * neighbouring pages show at the edges.
         */
        BannerHolder(View view) {
            rollPager = (RollPagerView) view.findViewById(R.id.recommendViewPager);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiUtils.getScreenWidth(context), UiUtils.getScreenWidth(context) / 2);
            rollPager.setLayoutParams(params);
            ViewPager viewPager = rollPager.getViewPager();
            viewPager.setPadding(25, 0, 25, 0);
            viewPager.setClipToPadding(false);
        }
    }

    /**
     * Appends the accepted rows of items1 to items: only known templates pass, and "11pagemodel"
     * passes only while hasCatchData is true. A null list adds nothing and leaves catchPositions
     * as it was.
     */
    private void appendItems(List<Map<String, Object>> items1) {

        if (items1 != null) {
            // catchPositions is rebuilt from scratch on each non-null call, so it holds only
            // indices from the latest list passed in.
            catchPositions.clear();
            int size = items1.size();
            for (int i = 0; i < size; i++) {
                // toString on template_id throws for a row without that key.
                String template = items1.get(i).get("template_id").toString();
                if (template != null && templateIds.contains(template)) {
                    if (template.equals("11pagemodel") && hasCatchData) {
                        LogUtils.info("recommend", "add11");
                        // The recorded index is i, the row's place in items1.
                        catchPositions.add(i);
                        items.add(items1.get(i));
                    } else if (!template.equals("11pagemodel")) {
                        items.add(items1.get(i));
                    }
                }
            }
        }
    }


    /**
     * If name, img_default and action are all empty, with action "m_no_action" counting as empty,
     * the whole title bar goes GONE. Otherwise each missing piece is hidden alone: title and arrow
     * become INVISIBLE and keep their space, while the icon goes GONE.
     */
    private void updateTitleVisibility(View view, Map<String, Object> map) {
        if ((map.get("name") == null || map.get("name").equals(""))
                && (map.get("img_default") == null || map.get("img_default").equals(""))
                && (map.get("action") == null || map.get("action").equals("m_no_action") || map.get("action").equals(""))) {
            if (view.findViewById(R.id.layout_rec_item_title) != null) {
                view.findViewById(R.id.layout_rec_item_title).setVisibility(View.GONE);
            }
        } else {
            if ((map.get("name") == null || map.get("name").equals("")) && view.findViewById(R.id.title) != null) {
                view.findViewById(R.id.title).setVisibility(View.INVISIBLE);
            }
            if ((map.get("img_default") == null || map.get("img_default").equals("")) && view.findViewById(R.id.iv_title_icon) != null) {
                view.findViewById(R.id.iv_title_icon).setVisibility(View.GONE);
            }
            if ((map.get("action") == null || map.get("action").equals("m_no_action") || map.get("action").equals("")) && view.findViewById(R.id.next) != null) {
                view.findViewById(R.id.next).setVisibility(View.INVISIBLE);
            }
        }

    }

    //绑定文字区域
    private void bindWideTitle(View convertView, Map datalist) {
        // Hides ll_text when name and watch_focus are both empty; otherwise sets the title from
        // name and the subtitle from subTitle, hiding whichever of those two is empty.
        TextView title = (TextView) convertView.findViewById(R.id.txt_title_name);
        TextView subTitle = (TextView) convertView.findViewById(R.id.txt_watch_focus);
        if ((datalist.get("name") == null || datalist.get("name").equals("")) && (datalist.get("watch_focus") == null || datalist.get("watch_focus").equals(""))) {
            View view1 = convertView.findViewById(R.id.ll_text);
            if (view1 != null) {
                view1.setVisibility(View.GONE);
            }
        } else {
            if (datalist.get("name") != null && !datalist.get("name").equals("")) {
                title.setText(("" + datalist.get("name")));
            } else {
                title.setVisibility(View.GONE);
            }
            if (datalist.get("subTitle") != null && !datalist.get("subTitle").equals("")) {
                subTitle.setText(("" + datalist.get("subTitle")));
            } else {
                subTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A new horizontal LinearLayoutManager is set on every bind. Only the first bind of a
     * RecyclerView builds a RecommendCatchAdapter over catchEntity's list; later binds pass the
     * current list to the existing adapter. catchEntity and its getL() must be non-null, and
     * getView binds this row only while hasCatchData is true.
     */
    private void bindCatchRow(final RecyclerHolder vodHolder) {
        LinearLayoutManager layoutmanager = new LinearLayoutManager(context);
        layoutmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
        vodHolder.recyclerView.setLayoutManager(layoutmanager);
        if (vodHolder.recyclerView.getAdapter() == null) {

            final RecommendCatchAdapter recommendCatchAdapter = new RecommendCatchAdapter(catchEntity.getL().getIl(), context);
            vodHolder.recyclerView.setAdapter(recommendCatchAdapter);

            recommendCatchAdapter.a(new BaseQuickAdapter.c_2() {
                @Override
                public void a(BaseQuickAdapter adapter, View view, int position) {
                    // A click builds a VideoInfo from the entry's arg_list ids, its name and type
                    // and a fixed category id, then starts PlayVideo with it under the "video"
                    // extra.
                    VideoInfo info = new VideoInfo();
                    CatchEntity.LBean.IlBean data = (CatchEntity.LBean.IlBean) adapter.q().get(position);
                    info.setId(data.getArg_list().getVideo_id());
                    info.setName(data.getName());
                    info.setType(data.getArg_list().getVideo_type());
                    info.setCategoryId("1000");
                    info.setAssetsId(data.getArg_list().getMedia_assets_id());
                    context.startActivity(new Intent().putExtra("video", info).setClass(context, PlayVideo.class));
                }
            });
        } else {
            ((RecommendCatchAdapter) vodHolder.recyclerView.getAdapter()).a(catchEntity.getL().getIl());
        }
    }

    /**
     * Swallowing NullPointerException leaves the banner as it was when any part of the pager chain
     * is missing.
     */
    private void bindBanner(List<Map<String, String>> dataList, final BannerHolder bannerHolder) {
        try {
            // The pager's own adapter, not the shared field, tells whether this view was bound
            // before, so a newly inflated head view always gets a new BannerAdapter that replaces
            // the field; autoplay is set to 4000 ms.
            if (bannerHolder.rollPager.getViewPager().getAdapter() == null) {
                bannerData = dataList;
                bannerAdapter = new BannerAdapter(bannerHolder.rollPager, context, bannerData);
                bannerHolder.rollPager.setAdapter(bannerAdapter).setPlayDelay(4000);

            } else if (dataList != bannerData) {
                bannerData = dataList;
                bannerAdapter.setData(bannerData);
            }
        } catch (NullPointerException e) {

        }
    }

    /**
     * Pulls the row's "data" list and hands it with the holder's strip to bindHorizontalItems.
     */
    private void bindHorizontal(Map<String, Object> map, HorizontalHolder holder) {
        LinearLayout scrollLayout = holder.scrollLayout;
        List<Map<String, String>> datalist = (List<Map<String, String>>) map.get("data");
        bindHorizontalItems(scrollLayout, datalist);
    }

    //绑定列表行，横向滑动预览区域
    private void bindHorizontalItems(LinearLayout scrollLayout, List<Map<String, String>> datalist) {
        // Child views are reused by index. New ones are inflated only for indices past the current
        // count, and their index tag is set only at creation.
        if (scrollLayout.getChildCount() > datalist.size()) {

            // Extra children are cut from the end, e.g. 5 children and 3 entries remove children 3
            // and 4.
            int dif = scrollLayout.getChildCount() - datalist.size();
            scrollLayout.removeViews(datalist.size(), dif);
        } else {
            for (int i = scrollLayout.getChildCount(); i < datalist.size(); i++) {
                View item = LayoutInflater.from(context).inflate(R.layout.item_recommend_horizontallistview, null);
                item.setTag(i);
                item.setOnClickListener(new ActionParser.ActionClickListener(context, datalist.get(i)));
                scrollLayout.addView(item);
            }
        }

        // Text, image and click target are rebound for every entry, reused children included.
        for (int i = 0; i < datalist.size(); i++) {
            View itemView = scrollLayout.getChildAt(i);
            final TextView title = (TextView) itemView.findViewById(R.id.item_playhistory_name);
            SimpleDraweeView icon = (SimpleDraweeView) itemView.findViewById(R.id.imageView1);
            title.setText(datalist.get(i).get("name"));
            itemView.setOnClickListener(new ActionParser.ActionClickListener(context, datalist.get(i)));
            // Preview items pass no subtitle view and no result listener to AdManager.
            AdManager.getInstance().bindAdView(context, icon, title, null, datalist.get(i), null);
        }
    }

    //绑定专题行
    private void bindPoster(Map<String, Object> map, PosterHolder holder) {
        LinearLayout scrollLayout = holder.scrollLayout;
        List<Map<String, String>> datalist = (List<Map<String, String>>) map.get("data");
        if (scrollLayout.getChildCount() > datalist.size()) {
            // e.g. 6 children and 4 entries remove the last 2.
            int dif = scrollLayout.getChildCount() - datalist.size();
            scrollLayout.removeViews(datalist.size(), dif);
        } else {
            // e.g. 2 children and 5 entries inflate 3 more posters at the end.
            int dif = datalist.size() - scrollLayout.getChildCount();
            for (int i = 0; i < dif; i++) {
                View item = LayoutInflater.from(context).inflate(R.layout.item_recommend_vod_poster, null);
                scrollLayout.addView(item);
            }
        }
        bindMovieList(scrollLayout, datalist);

    }

    //滚动行当前显示的数据，key为条目位置
    private Map<Integer, List<Map<String, String>>> rollDataCache = new HashMap<>();

    /**
     * Shows a batch of size entries from the row's data, two per child row, and wires the roll
     * button to show the next batch. A call that isn't a roll click resets rollIndex to 0 but may
     * keep the cached batch, so the next roll after a rebind starts again from the head of the
     * list.
     */
    private void bindWideVod(final Map<String, Object> map, final WideVodHolder holder, final int size, boolean needRefresh, final int key) {
        if (!needRefresh) {
            //不是滚动引起的刷新
            holder.rollIndex = 0;
        }
        LinearLayout itemsLayout = holder.itemsLayout;
        final TextView rollTextView = holder.rollTitle;
        // The unchecked cast expects "data" to be a list of string maps.
        List<Map<String, String>> allData = (List<Map<String, String>>) map.get("data");
        List<Map<String, String>> dataList = new ArrayList<>();
        try {
            dataList = rollDataCache.get(key);
        } catch (Exception e) {

        }

        if (dataList == null) {
            dataList = new ArrayList<Map<String, String>>();
        }

        int dataSize = allData.size();
        // An empty list returns before the roll button, children or cache are touched, so the view
        // keeps what it last showed.
        if (dataSize == 0) {
            return;
        }
        //如果列表长度不超过指定数量（size）
        if (dataSize <= size) {
            // A list no longer than size is shown whole and needs no roll button.
            dataList = allData;
            rollTextView.setVisibility(View.GONE);
        } else {
            rollTextView.setVisibility(View.VISIBLE);

            //换一批或没有缓存时重新取数据
            if (needRefresh || dataList.size() == 0 || !allData.containsAll(dataList)) {
                dataList = new ArrayList<Map<String, String>>();
                for (int i = 0; i < size; i++) {
                    //从原data中循环选取数据
                    int realIndex = (holder.rollIndex + i) % allData.size();
                    dataList.add(allData.get(realIndex));
                }
                // Entries wrap around the list: with 10 entries and size 4, batches are 0-3, 4-7,
                // then 8, 9, 0, 1, and rollIndex goes 4, 8, 2.
                holder.rollIndex = (holder.rollIndex + size) % allData.size();
            }
        }
        // Each child row holds two entries, so size/2 rows are kept, e.g. listnum 4 gives 2 rows.
        if (itemsLayout.getChildCount() > size / 2) {
            int dif = itemsLayout.getChildCount() - size / 2;
            itemsLayout.removeViews(size / 2, dif);
        } else {
            int dif = size / 2 - itemsLayout.getChildCount();
            for (int i = 0; i < dif; i++) {
                View item = LayoutInflater.from(context).inflate(R.layout.item_wide_vod, null);
                itemsLayout.addView(item);
            }
        }

        bindWideVodItems(itemsLayout, dataList);

        // Stored after binding so a later getView at the same position reuses this batch.
        rollDataCache.put(key, dataList);

        rollTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The roll click rebinds with needRefresh true, so rollIndex carries forward
                // instead of resetting.
                bindWideVod(map, holder, size, true, key);
            }
        });
    }

    /**
     * Binds entries in pairs to child rows; count is datalist.size()/2, so an odd last entry gets
     * no slot and child rows past count keep what they showed before. A failure on one child is
     * swallowed and the loop goes on.
     */
    private void bindWideVodItems(LinearLayout itemsLayout, List<Map<String, String>> datalist) {
        //每行两个item
        int count = datalist.size() / 2;
        for (int i = 0; i < count; i++) {
            try {
                Map<String, String> map = datalist.get(i * 2);
                Map<String, String> map1 = datalist.get(i * 2 + 1);
                View iteView = itemsLayout.getChildAt(i);

                // Two images share the width left after width_2, each half as tall as wide: e.g.
                // 1080 px and a 4 px dimension give 538 by 269.
                int itemWidth = (int) (UiUtils.getScreenWidth(context) - context.getResources().getDimension(R.dimen.width_2)) / 2;

                TextView title1 = (TextView) iteView.findViewById(R.id.txt_title_name1);
                TextView subTitle1 = (TextView) iteView.findViewById(R.id.txt_watch_focus1);
                SimpleDraweeView img1 = (SimpleDraweeView) iteView.findViewById(R.id.img_wide_vod1);
                ViewGroup.LayoutParams imgParams1 = img1.getLayoutParams();
                imgParams1.width = itemWidth;
                imgParams1.height = itemWidth / 2;
                img1.setLayoutParams(imgParams1);
                // Visibility is reset before the checks because this child may have hidden the
                // views for an earlier entry.
                title1.setVisibility(View.VISIBLE);
                subTitle1.setVisibility(View.VISIBLE);

                if (map.get("name") == null || map.get("name").equals("")) {
                    title1.setVisibility(View.INVISIBLE);
                } else {
                    title1.setText(("" + map.get("name")));
                }
                if (map.get("subTitle") == null || map.get("subTitle").equals("")) {
                    subTitle1.setVisibility(View.INVISIBLE);
                } else {
                    subTitle1.setText(("" + map.get("subTitle")));
                }
                // The image is bound only when img_default has a value; otherwise it keeps
                // whatever it showed before.
                if (map.get("img_default") != null && !map.get("img_default").equals("")) {
                    AdManager.getInstance().bindAdView(context, img1, title1, subTitle1, map, null);
                }

                TextView title2 = (TextView) iteView.findViewById(R.id.txt_title_name2);
                TextView subTitle2 = (TextView) iteView.findViewById(R.id.txt_watch_focus2);
                SimpleDraweeView img2 = (SimpleDraweeView) iteView.findViewById(R.id.img_wide_vod2);
                ViewGroup.LayoutParams imgParams2 = img2.getLayoutParams();
                imgParams2.width = itemWidth;
                imgParams2.height = itemWidth / 2;
                img2.setLayoutParams(imgParams2);
                title2.setVisibility(View.VISIBLE);
                subTitle2.setVisibility(View.VISIBLE);

                if (map1.get("name") == null || map1.get("name").equals("")) {
                    title2.setVisibility(View.INVISIBLE);
                } else {
                    title2.setText(("" + map1.get("name")));
                }
                if (map1.get("subTitle") == null || map1.get("subTitle").equals("")) {
                    subTitle2.setVisibility(View.INVISIBLE);
                } else {
                    subTitle2.setText(("" + map1.get("subTitle")));
                }
                if (map1.get("img_default") != null && !map1.get("img_default").equals("")) {
                    AdManager.getInstance().bindAdView(context, img2, title2, subTitle2, map1, null);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Same batching as bindWideVod, with width as the batch size and three entries per child row.
     * rollIndex is reset to 0 only when a new batch is picked without a roll request, so a rebind
     * that reuses the cached batch keeps the roll position.
     */
    private void bindNarrowVod(final Map<String, Object> map, final NarrowVodHolder holder, final int width, boolean needRefresh, final int key) {
        LinearLayout itemsLayout = holder.itemsLayout;

        final TextView rollTextView = holder.rollTitle;
        List<Map<String, String>> allData = (List<Map<String, String>>) map.get("data");
        List<Map<String, String>> dataList = new ArrayList<>();
        try {
            dataList = rollDataCache.get(key);
        } catch (Exception e) {

        }

        if (dataList == null) {
            dataList = new ArrayList<Map<String, String>>();
        }
        int dataSize = allData.size();
        // An empty list returns before any view or cache changes.
        if (dataSize == 0) {
            return;
        }
        //如果列表长度不超过指定数量
        if (dataSize <= width) {
            dataList = allData;
            rollTextView.setVisibility(View.GONE);
        } else {
            rollTextView.setVisibility(View.VISIBLE);

            //换一批或没有缓存时重新取数据
            if (needRefresh || dataList.size() == 0 || !allData.containsAll(dataList)) {
                dataList = new ArrayList<Map<String, String>>();
                if (!needRefresh) {
                    holder.rollIndex = 0;
                }

                for (int i = 0; i < width; i++) {
                    //从原data中循环选取数据
                    int realIndex = (holder.rollIndex + i) % allData.size();
                    dataList.add(allData.get(realIndex));
                }
                // e.g. 8 entries and width 6 give 0-5 with rollIndex 6, then 6, 7, 0, 1, 2, 3 with
                // rollIndex 4.
                holder.rollIndex = (holder.rollIndex + width) % allData.size();
            }
        }
        // One child row per three entries, e.g. listnum 6 gives 2 rows.
        int childCount = width / 3;

        if (itemsLayout.getChildCount() > childCount) {
            int dif = itemsLayout.getChildCount() - childCount;
            itemsLayout.removeViews(childCount, dif);
        } else {
            int dif = childCount - itemsLayout.getChildCount();
            for (int i = 0; i < dif; i++) {
                View item = LayoutInflater.from(context).inflate(R.layout.item_narrow_vod, null);
                itemsLayout.addView(item);
            }
        }

        bindNarrowVodItems(itemsLayout, dataList);

        // Stored so a later bind at this position shows the same batch.
        rollDataCache.put(key, dataList);

        rollTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The roll click passes needRefresh true, so the batch advances from the stored
                // rollIndex.
                bindNarrowVod(map, holder, width, true, key);
            }
        });
    }

    /**
     * Binds entries in threes to child rows; datalist.size()/3 rows are bound, so up to two
     * trailing entries get no slot. A failure on one child is swallowed and the loop goes on.
     */
    private void bindNarrowVodItems(LinearLayout itemsLayout, List<Map<String, String>> datalist) {
        //每行三个item
        int count = datalist.size() / 3;
        for (int i = 0; i < count; i++) {
            try {
                Map<String, String> map = datalist.get(i * 3);
                Map<String, String> map1 = datalist.get(i * 3 + 1);
                Map<String, String> map2 = datalist.get(i * 3 + 2);
                View iteView = itemsLayout.getChildAt(i);

                TextView title1 = (TextView) iteView.findViewById(R.id.txt_title_name1);
                TextView subTitle1 = (TextView) iteView.findViewById(R.id.txt_watch_focus1);
                SimpleDraweeView img1 = (SimpleDraweeView) iteView.findViewById(R.id.img_narrow_vod1);

                TextView title2 = (TextView) iteView.findViewById(R.id.txt_title_name2);
                TextView subTitle2 = (TextView) iteView.findViewById(R.id.txt_watch_focus2);
                SimpleDraweeView img2 = (SimpleDraweeView) iteView.findViewById(R.id.img_narrow_vod2);

                TextView title3 = (TextView) iteView.findViewById(R.id.txt_title_name3);
                TextView subTitle3 = (TextView) iteView.findViewById(R.id.txt_watch_focus3);
                SimpleDraweeView img3 = (SimpleDraweeView) iteView.findViewById(R.id.img_narrow_vod3);

                // Three portrait images share the width left after width_4; the height is
                // itemWidth/3*4 with integer division first, e.g. itemWidth 350 gives 116*4 = 464.
                int itemWidth = (int) (UiUtils.getScreenWidth(context) - context.getResources().getDimension(R.dimen.width_4)) / 3;

                //初始化图片尺寸
                ViewGroup.LayoutParams imgParams1 = img1.getLayoutParams();
                imgParams1.width = itemWidth;
                imgParams1.height = itemWidth / 3 * 4;//窄幅剧集
                img1.setLayoutParams(imgParams1);

                ViewGroup.LayoutParams imgParams2 = img2.getLayoutParams();
                imgParams2.width = itemWidth;
                imgParams2.height = itemWidth / 3 * 4;
                img2.setLayoutParams(imgParams1);

                ViewGroup.LayoutParams imgParams3 = img3.getLayoutParams();
                imgParams3.width = itemWidth;
                imgParams3.height = itemWidth / 3 * 4;
                img3.setLayoutParams(imgParams1);


                //绑定item1
                title1.setVisibility(View.VISIBLE);
                subTitle1.setVisibility(View.VISIBLE);
                if (map.get("name") == null || map.get("name").equals("")) {
                    title1.setVisibility(View.INVISIBLE);
                } else {
                    title1.setText(("" + map.get("name")));

                }
                if (map.get("subTitle") == null || map.get("subTitle").equals("")) {
                    subTitle1.setVisibility(View.INVISIBLE);
                } else {
                    subTitle1.setText(("" + map.get("subTitle")));
                }

                // Images are bound only for entries with an img_default value.
                if (map.get("img_default") != null && !map.get("img_default").equals("")) {
                    AdManager.getInstance().bindAdView(context, img1, title1, subTitle1, map, null);
                }

                //绑定item2
                title2.setVisibility(View.VISIBLE);
                subTitle2.setVisibility(View.VISIBLE);
                if (map1.get("name") == null || map1.get("name").equals("")) {
                    title2.setVisibility(View.INVISIBLE);
                } else {
                    title2.setText(("" + map1.get("name")));
                }
                if (map1.get("subTitle") == null || map1.get("subTitle").equals("")) {
                    subTitle2.setVisibility(View.INVISIBLE);
                } else {
                    subTitle2.setText(("" + map1.get("subTitle")));
                }
                if (map1.get("img_default") != null && !map1.get("img_default").equals("")) {
                    AdManager.getInstance().bindAdView(context, img2, title2, subTitle2, map1, null);
                }

                //绑定item3
                title3.setVisibility(View.VISIBLE);
                subTitle3.setVisibility(View.VISIBLE);
                if (map2.get("name") == null || map2.get("name").equals("")) {
                    title3.setVisibility(View.INVISIBLE);
                } else {
                    title3.setText(("" + map2.get("name")));
                }
                if (map2.get("subTitle") == null || map2.get("subTitle").equals("")) {
                    subTitle3.setVisibility(View.INVISIBLE);
                } else {
                    subTitle3.setText(("" + map2.get("subTitle")));
                }
                if (map2.get("img_default") != null && !map2.get("img_default").equals("")) {
                    AdManager.getInstance().bindAdView(context, img3, title3, subTitle3, map2, null);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Expects at least as many children as entries, which bindPoster ensures just before the call.
     */
    private void bindMovieList(LinearLayout itemsLayout, List<Map<String, String>> datalist) {
        int size = datalist.size();
        for (int i = 0; i < size; i++) {
            View iteView = itemsLayout.getChildAt(i);
            TextView title = (TextView) iteView.findViewById(R.id.txt_movieList);
            SimpleDraweeView img = (SimpleDraweeView) iteView.findViewById(R.id.imgView_movieList);
            TextView subTitle = (TextView) iteView.findViewById(R.id.txt_movie_sec_title);

            subTitle.setText(datalist.get(i).get("subTitle"));
            // Selecting the title lets it scroll when its layout uses marquee ellipsizing.
            title.setSelected(true);
            title.setText(datalist.get(i).get("name"));
            AdManager.getInstance().bindAdView(context, img, title, subTitle, datalist.get(i), null);
        }
    }

    /**
     * Shuffles the row's own data list in place, so each bind shows a new order and the item map
     * keeps it. Entries go to the eight titles by index; further entries are ignored, and with
     * fewer entries the remaining titles keep the text and clicks of an earlier bind.
     */
    private void bindCube(Map<String, Object> map, CubeHolder holder) {

        List<Map<String, String>> datalist = (List<Map<String, String>>) map.get("data");
        // An empty list returns before anything changes, the background included.
        if (datalist.size() == 0) {
            return;
        }

        Collections.shuffle(datalist);
        TextView cubeTitle0 = holder.cubeTitle0;
        TextView cubeTitle1 = holder.cubeTitle1;
        TextView cubeTitle2 = holder.cubeTitle2;
        TextView cubeTitle3 = holder.cubeTitle3;
        TextView cubeTitle4 = holder.cubeTitle4;
        TextView cubeTitle5 = holder.cubeTitle5;
        TextView cubeTitle6 = holder.cubeTitle6;
        TextView cubeTitle7 = holder.cubeTitle7;
        SimpleDraweeView cubeBg = holder.cubeBg;

        // img3 on the row map, not on an entry, is the cube background.
        if (map.get("img3") != null) {
            UiUtils.loadImage(cubeBg, "" + map.get("img3"));
        }

        for (int i = 0; i < datalist.size(); i++) {
            if (i == 0) {
                cubeTitle0.setText(("" + datalist.get(i).get("name")));
                cubeTitle0.setOnClickListener(new ActionParser.ActionClickListener(context, datalist.get(i)));
            } else if (i == 1) {
                cubeTitle1.setText(("" + datalist.get(i).get("name")));
                cubeTitle1.setOnClickListener(new ActionParser.ActionClickListener(context, datalist.get(i)));
            } else if (i == 2) {
                cubeTitle2.setText(("" + datalist.get(i).get("name")));
                cubeTitle2.setOnClickListener(new ActionParser.ActionClickListener(context, datalist.get(i)));
            } else if (i == 3) {
                cubeTitle3.setText(("" + datalist.get(i).get("name")));
                cubeTitle3.setOnClickListener(new ActionParser.ActionClickListener(context, datalist.get(i)));
            } else if (i == 4) {
                cubeTitle4.setText(("" + datalist.get(i).get("name")));
                cubeTitle4.setOnClickListener(new ActionParser.ActionClickListener(context, datalist.get(i)));
            } else if (i == 5) {
                cubeTitle5.setText(("" + datalist.get(i).get("name")));
                cubeTitle5.setOnClickListener(new ActionParser.ActionClickListener(context, datalist.get(i)));
            } else if (i == 6) {
                cubeTitle6.setText(("" + datalist.get(i).get("name")));
                cubeTitle6.setOnClickListener(new ActionParser.ActionClickListener(context, datalist.get(i)));
            } else if (i == 7) {
                cubeTitle7.setText(("" + datalist.get(i).get("name")));
                cubeTitle7.setOnClickListener(new ActionParser.ActionClickListener(context, datalist.get(i)));
            }
        }
    }

    /**
     * Without modelheight the row is a fifth of the screen width tall; otherwise modelheight times
     * three in pixels, e.g. "40" gives 120. A non-numeric value throws, which getView swallows.
     */
    private void bindTitleRow(Map<String, Object> map, TitleHolder holder) {
        LinearLayout itemsLayout = holder.layoutItem;
        int modelheight;
        if (map.get("modelheight") == null || ("" + map.get("modelheight")).equals("")) {
            modelheight = UiUtils.getScreenWidth(context) / 5;
        } else {
            modelheight = (int) Integer.parseInt("" + map.get("modelheight")) * 3;
        }
        // The strip is sized to the full screen width whatever its parent is.
        itemsLayout.setLayoutParams(new LinearLayout.LayoutParams(UiUtils.getScreenWidth(context), modelheight));

        List<Map<String, String>> datalist = (List<Map<String, String>>) map.get("data");
        int childCount = datalist.size();
        if (childCount >= 1) {

            // Each entry gets an equal slice of the screen width after one pixel per divider, e.g.
            // 1080 px with 3 entries gives (1080 - 2) / 3 = 359 px.
            for (int i = 0; i < childCount; i++) {
                SimpleDraweeView drawee = (SimpleDraweeView) LayoutInflater.from(context).inflate(R.layout.drawee_view, null);
                drawee.setLayoutParams(new ViewGroup.LayoutParams((UiUtils.getScreenWidth(context) - (childCount - 1)) / childCount, ViewGroup.LayoutParams.MATCH_PARENT));
                AdManager.getInstance().bindAdView(context, drawee, null, null, datalist.get(i), null);
                itemsLayout.addView(drawee);
                // A 1 px gray divider goes between neighbours but not after the last image.
                if (i < childCount - 1) {
                    ImageView divide = new ImageView(context);
                    divide.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                    divide.setBackgroundResource(R.color.gray_f7f7f7);
                    itemsLayout.addView(divide);
                }
                // The click action of each image is its entry map itself.
                drawee.setOnClickListener(new ActionParser.ActionClickListener(context, datalist.get(i)));

            }
        }
    }
}
