/*
 * Activity that shows the videos of one special in a paged grid, taking the special id and title
 * from its launch intent. syncDownloadState wires the views and requests page 0. The scroll
 * listener advances pageIndex when the list stops at its last item and calls loadVideos again.
 * Each response appends parsed VideoInfo entries to the one Entities list the adapter shows, and
 * updates totalCount and pageCount. Tapping an item opens PlayVideo with that entry.
 */
package cn.obrinex.kznk.ui.videolist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import okhttp3.Call;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.adapter.VideoListAdapter;
import cn.obrinex.kznk.base.BaseActivity;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.entity.Entities;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.player.PlayVideo;
import cn.obrinex.kznk.utils.HttpClient;
import cn.obrinex.kznk.utils.ProgressDialogHelper;
import cn.obrinex.kznk.utils.UiUtils;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专题管理器
 */
public class Special extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Shared with the adapter and only appended to, so a grid position indexes straight into this
	 * list in onItemClick.
	 */
	private Entities videos;
    private VideoListAdapter adapter;

    /**
     * Zero-based. It is sent with each request and is only advanced by the scroll listener.
     */
    private int pageIndex = 0;
    /**
     * Stays 0 until the first successful response, so any scroll-to-end before then gives the "no
     * more" toast.
     */
    private int pageCount = 0;
    private int totalCount = 0;
    
    private String specialId = "";
    /**
     * Used both as the request page size and as the divisor for pageCount, so the two stay
     * consistent.
     */
    private int pageSize = 18;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_special);
        syncDownloadState();
    }

    @Override
	public void initData() {
	}
    
	/**
	 * Called from onCreate after setContentView, because it looks up views and needs the intent
	 * extras before the first load.
	 */
	public void syncDownloadState() {
        UiUtils.adjustForStatusBar(findViewById(R.id.ui_title));

        findViewById(R.id.iv_back).setOnClickListener(new UiUtils.BackClickListener(this));

        Intent getData = getIntent();
        specialId = getData.getStringExtra("special_id");
        ((TextView) findViewById(R.id.tv_title)).setText(getData.getStringExtra("title"));
        // Writes the special's id and title into the application-wide ext_info map.
        MyApplication.ext_info.put("special_id", specialId);
        MyApplication.ext_info.put("special_name", getData.getStringExtra("title"));
        
        GridView special_list = (GridView) findViewById(R.id.search_all_list);
        videos = new Entities();
        adapter = new VideoListAdapter(this, videos);
        special_list.setAdapter(adapter);
        special_list.setOnItemClickListener(this);
        special_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page once scrolling stops at the last item
				if (scrollState == SCROLL_STATE_IDLE
						&& lastVisibleItem >= adapter.getCount() - 1) {
					pageIndex += 1;
					// Example: totalCount 40 gives pageCount 3. Pages 0 to 2 load, and a scroll at
					// the end of page 2 makes pageIndex 3, which fails this test.
					if (pageIndex < pageCount) {
						loadVideos();
					} else {
						UiUtils.showToast(Special.this,
								getString(R.string.videolist_no_more));
						// Rolling back keeps pageIndex on the last loaded page, so later scrolls
						// repeat the same check instead of drifting upward.
						pageIndex--;
					}
				}
			}
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Records the last visible position so onScrollStateChanged can tell whether the
                // list rests at its end.
                lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
            }
        });
        loadVideos();
	}
    
    // Handle Item click event
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Intent intent = new Intent();
        VideoInfo video_info = (VideoInfo) videos.get(position);
        intent.putExtra("title", video_info.getName());
		intent.putExtra("video",video_info);
        intent.setClass(this, PlayVideo.class); // Play video
        startActivity(intent);
    }
    
    private void loadVideos()
	{
        // load the items of the special, category id 1000
    	if(MyApplication.getInstance().getN1Entity().getN24_a().getUrl()!=null){
    		String link_url = MyApplication.getInstance().getN1Entity().getN24_a().getUrl();
    		ProgressDialogHelper.getInstance().showProgress(Special.this, true);
            String url = link_url + AppConfig.queryWithPrefix
            		+ "&nns_func=get_special_item_list&nns_page_size="+pageSize
                    + "&nns_page_index="+pageIndex+"&nns_special_id="+specialId
                    + "&nns_category_id=1000&nns_language=&nns_sort_type=&nns_include_category=";
            HttpClient.getInstance().get(url, new HttpClient.JsonCallback()
            {
                @Override
				public void onSuccess(JSONObject json)
				{
                	// Dismissed first, so the dialog closes even when the body is null or fails to
                	// parse below.
                	ProgressDialogHelper.getInstance().dismissProgress();
					if (null == json)
						UiUtils.showToast(Special.this, getString(R.string.request_error));
					else
					{
						JSONArray items;
						final int LENGTH;
						try {
                            // the total number of items
                            totalCount = Integer.parseInt(json
                                    .optString("count_num"));
                            
                            // the content of the page
                            items = json.optJSONArray("item");

                            // the number of items on this page
                            LENGTH = items.length();
                        } catch (NullPointerException | NumberFormatException e) {
                            return;
                        }

                        refresh();

                        // compute page count
                        double i1 = totalCount;
                        double i2 = pageSize;
                        // Rounds up, so a partial last page still counts; e.g. 37 / 18 = 2.06
                        // gives 3 pages.
                        pageCount = (int) Math.ceil(i1 / i2);
                        for (int i = 0; i < LENGTH; i++) {
                            VideoInfo film = new VideoInfo();
                            JSONObject item = items.optJSONObject(i);
                        	film.setName(item.optString("name",""));
                        	film.setThumb(item.optString("imgv",""));
                        	film.setId(item.optString("video_id",""));
                            film.setType(item.optString("video_type",""));
                            film.setCategoryId(item.optString("category_id",""));
                            // A video_index of -1 is stored as 0; any other value is stored as
                            // parsed.
                            if(Integer.parseInt(item.optString("video_index","0")) == -1)
                            	film.setIndex(0);
                            else
                            	film.setIndex(Integer.parseInt(item.optString("video_index","0")));
							film.setScore(Float.parseFloat(item
									.optString("user_score", "0")));
							film.setSets(Integer.parseInt(item
									.optString("all_index", "0")));
							film.setImg_top_left(item.optString(
									"corner_mark_img_1", ""));
							film.setImg_top_right(item.optString(
									"corner_mark_img_2", ""));
                            // Items with at most one set get update index 0. Otherwise new_index
                            // is shifted by one, e.g. new_index 4 becomes 5.
                            if(film.getSets()<=1)
								film.setUpdate_index(0);
							else
								film.setUpdate_index(Integer.parseInt(item
										.optString("new_index", "0")) + 1);
                        	videos.addEntity(film);
                        }
                        // Notified once after the whole page is appended, so the grid redraws once
                        // per response.
                        adapter.notifyDataSetChanged();
					}
				}
				@Override
				public void onFailure(Call request, Exception e) {
					// On failure pageIndex keeps its advanced value, so a later scroll moves on to
					// the following page rather than retrying this one.
					ProgressDialogHelper.getInstance().dismissProgress();
					UiUtils.showToast(Special.this, getString(R.string.net_error));
				}
			});
    	}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the analytics page opened by onPageStart in onResume.
		MobclickAgent.onPageEnd("Special");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
        setPageName("special");
		super.onResume();
		MobclickAgent.onPageStart("Special");
		MobclickAgent.onResume(this);
	}
	
}
