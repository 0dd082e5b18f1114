/*
 * Shows the signed-in user's coupon cards. When it is opened with coupon info and a video, it also
 * lets the user pick a coupon to exchange for that video. onCreate reads the "coupon_info" and
 * "video" extras and calls syncDownloadState, which picks one of two modes. With both extras,
 * loadCardType finds the card type of the first card serial, stores it in cardTypeId and then
 * chains into loadUserCoupons; without them, loadUserCoupons runs directly. Loaded cards are
 * grouped by card type into CouponAdapter rows, and the confirm bar sends the adapter's first
 * selected card to exchangeCoupon. The needReload flag lets onResume close or reload the page
 * after a forced logout.
 */
package cn.obrinex.kznk.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.adapter.CouponAdapter;
import cn.obrinex.kznk.base.BaseActivity;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.customview.NoScrollListView;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.web.JsWebview;
import cn.obrinex.kznk.utils.HttpClient;
import cn.obrinex.kznk.utils.LoginManager;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.ProgressDialogHelper;
import cn.obrinex.kznk.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCoupon extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	
	private TextView titleView;
	private ImageView clearIcon;
	private TextView openVipText;
	private NoScrollListView couponListView;
	private CouponAdapter couponAdapter;
	private RelativeLayout confirmLayout;
	
	/**
	 * JSON array text from the "coupon_info" extra; only the nns_card_sn of its first element is
	 * ever read.
	 */
	private String couponInfo = "";
	private String apiUrl = ""; 
	private String exchangeUrl = "";
	/**
	 * Starts empty and is filled only by a successful loadCardType; loadUserCoupons sends it as
	 * the nns_card_type_ids parameter, so in plain list mode that parameter goes out empty.
	 */
	private String cardTypeId = "";
	private VideoInfo videoInfo;
	
	/**
	 * Set when a response forces a logout; onResume reads it on the next resume and then clears
	 * it.
	 */
	private boolean needReload = false;
	
	public void onBackPressed() {
		super.onBackPressed();
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_coupon);
		
		couponListView = (NoScrollListView) findViewById(R.id.listview);
		couponListView.setOnItemClickListener(this);
		confirmLayout = (RelativeLayout) findViewById(R.id.layout_confirm);
		confirmLayout.setOnClickListener(this);
		
		openVipText = (TextView) findViewById(R.id.text_open_vip);
		// Html.fromHtml turns the <u> tag into underlined text on the VIP prompt.
		openVipText.setText(Html.fromHtml("<u>VIP\u0626\u06d5\u0632\u0627 \u0626\u06d0\u0686\u0649\u0634</u>"));
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.img_titlebar_del).setOnClickListener(this);
		findViewById(R.id.layout_empty).setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.viewing_coupon);
		
		Intent intent = getIntent();
		couponInfo = intent.getStringExtra("coupon_info");
		videoInfo = (VideoInfo) intent.getParcelableExtra("video");
		
		syncDownloadState();
		UiUtils.adjustForStatusBar(findViewById(R.id.ui_title));
	}
	
	/**
	 * With both extras, the back arrow is hidden, the cancel icon and selection title are shown,
	 * and the confirm bar appears only after the first card serial is parsed. Bad JSON or an empty
	 * array (optJSONObject(0) gives null) ends in the catch, which only logs it. Without both
	 * extras, the confirm bar and divider are hidden and the unused coupons load.
	 */
	private void syncDownloadState() {
		if (couponInfo != null && videoInfo != null) {
			findViewById(R.id.iv_back).setVisibility(View.GONE);
			clearIcon = (ImageView) findViewById(R.id.img_titlebar_del);
			clearIcon.setVisibility(View.VISIBLE);
			clearIcon.setImageResource(R.drawable.pop_cancel);
			titleView.setText(R.string.choise_viewing_coupon);
			try {
				JSONArray array = new JSONArray(couponInfo);
				loadCardType(array.optJSONObject(0).optString("nns_card_sn"));
				confirmLayout.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			confirmLayout.setVisibility(View.GONE);
			findViewById(R.id.img_line).setVisibility(View.GONE);
			loadUserCoupons();
		}
	}

	@Override
	public void initData() {
		// Both endpoints come from the application's N1 entity. If the query URL is null, only a
		// timeout toast appears; both loaders then send nothing, because they need a URL that is
		// non-empty and not the text "null".
		apiUrl = MyApplication.getInstance().getN1Entity().getN219_a().getUrl(); 
		exchangeUrl = MyApplication.getInstance().getN1Entity().getN60_a().getUrl();
		if (apiUrl == null) {
			UiUtils.showToast(MyCoupon.this, getString(R.string.net_timeout));
		}
	}
	
	@Override
	public void refresh() {
		super.refresh();
		// The current mode is reloaded only while a web token is stored; with an empty token no
		// request is made.
		if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("")) {
			syncDownloadState();
		}
	}
	
	/**
	 * Requests the user's cards with nns_use_state=0 and the cardTypeId filter. A progress dialog
	 * shows during the request and is dismissed first in both callbacks.
	 */
	private void loadUserCoupons() {
		if (apiUrl != null && !apiUrl.equals("") && !apiUrl.equals("null")) {
			ProgressDialogHelper.getInstance().showProgress(this, true);
			String url = apiUrl + AppConfig.queryWithPrefix + "&nns_func=scaaa_get_user_cards&nns_user_id="
					+ PrefsStore.loadUserInfoFromAppContext().getUser_id()
					+ "&nns_webtoken="
					+ PrefsStore.loadUserInfoFromAppContext().getWeb_token()
					+ "&nns_card_type_ids=" + cardTypeId + "&nns_use_state=0";

			HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
	
				@Override
				public void onFailure(Call request, Exception exception) {
					ProgressDialogHelper.getInstance().dismissProgress();
					UiUtils.showToast(MyCoupon.this, getString(R.string.net_timeout));
				}

				@Override
				public void onSuccess(JSONObject response) {
					ProgressDialogHelper.getInstance().dismissProgress();
					if (response == null) {
						findViewById(R.id.img_line).setVisibility(View.GONE);
						findViewById(R.id.layout_confirm).setVisibility(View.GONE);
						UiUtils.showToast(MyCoupon.this,
								getString(R.string.request_error));
						findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
					} else if (response.optJSONObject("result")
							.optString("sub_state", "").equals("300001")
							&& response.optJSONArray("list") != null) {
						// Reached only when result.sub_state is "300001" and a list array is
						// present; an empty list just hides the confirm bar and divider.
						JSONArray array = response.optJSONArray("list");
						if (array.length() == 0) {
							findViewById(R.id.img_line).setVisibility(View.GONE);
							findViewById(R.id.layout_confirm).setVisibility(View.GONE);
						} else {
							trackPageView();
							// Each row given to CouponAdapter is a map with the single key "list",
							// which holds all cards of one card type. For example, cards of types
							// A, A, B become two rows with lists of sizes 2 and 1. Row order
							// follows HashMap iteration, not response order.
							List<Map> userCards = new ArrayList<Map>();
							// cards grouped by their card type id
							Map<String, Object> cardInfos = new HashMap<String, Object>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.optJSONObject(i);
								Map<String, Object> item = new HashMap<String, Object>();
								item.put("nns_id", object.optString("nns_id", ""));
								item.put("nns_card_type_id", object.optString("nns_card_type_id", ""));
								item.put("nns_card_batch_id", object.optString("nns_card_batch_id", ""));
								item.put("nns_card_sn", object.optString("nns_card_sn", ""));
								item.put("nns_use_state", object.optString("nns_use_state", ""));
								item.put("nns_create_time", object.optString("nns_create_time", ""));
								item.put("nns_start_time", object.optString("nns_start_time", ""));
								item.put("nns_end_time", object.optString("nns_end_time", ""));
    							// A card is appended to the list for its type, and the list is
    							// created when that type is first seen. Within one type, cards
    							// keep their response order.
    							if (cardInfos.containsKey(item.get("nns_card_type_id"))) {
    								((List) cardInfos.get(item.get("nns_card_type_id"))).add(item);
    							} else {
    								List list = new ArrayList();
    								list.add(item);
    								cardInfos.put((String) item.get("nns_card_type_id"), list);
    							}
							}
							Map<String, Object> cardItemInfo = new HashMap<String, Object>();
    						Iterator iter = cardInfos.entrySet().iterator();
    						while (iter.hasNext()) {
    							cardItemInfo = new HashMap<String, Object>();
    							Map.Entry entry = (Map.Entry) iter.next();
    							cardItemInfo.put("list", (List) entry.getValue());
    							userCards.add(cardItemInfo);
    						}
    						
							couponAdapter = new CouponAdapter(MyCoupon.this, userCards,
    								exchangeUrl, videoInfo);
    						couponListView.setAdapter(couponAdapter);
    						if (userCards.size() == 0) {
    							findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
    						}
						}
					} else if (response.optJSONObject("result").optString("sub_state", "").equals("300101")
								|| response.optJSONObject("result").optString("sub_state", "").equals("300102")
								|| response.optJSONObject("result").optString("sub_state", "").equals("300103")
								|| response.optJSONObject("result").optString("sub_state", "").equals("300104")
								|| response.optJSONObject("result").optString("sub_state", "").equals("300105")
								|| response.optJSONObject("result").optString("sub_state", "").equals("300106")) {
						// Any of these six sub_state codes logs the user out and sets needReload,
						// so the next onResume closes or reloads the page. The toast appends the
						// code to the login-again text.
						findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
						LoginManager.getInstance().logoutUser(MyCoupon.this, true);
						needReload = true;
						UiUtils.showToast(MyCoupon.this,
	  								getString(R.string.login_again)
	  								+ response.optJSONObject("result").optString("sub_state", ""));
		            } else {
						// Any other sub_state shows the empty layout, hides the confirm bar and
						// divider, and appends the code to the error toast.
						findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
						findViewById(R.id.img_line).setVisibility(View.GONE);
						findViewById(R.id.layout_confirm).setVisibility(View.GONE);
						UiUtils.showToast(
								MyCoupon.this,
								getString(R.string.request_error)
										+ response.optJSONObject("result").optString("sub_state",""));
					}
				}
	
			});
		}
	}
	
	/**
	 * Looks up the card with the given serial and reads nns_card_type_id from the first list
	 * entry. It then calls loadUserCoupons, so the second request is filtered by that type. It
	 * goes on only when result.state is "300000". A missing or empty list throws inside the try
	 * and is dropped silently, so no coupons load.
	 */
	private void loadCardType(String cardSn) {
		if (apiUrl != null && !apiUrl.equals("") && !apiUrl.equals("null")) {
			ProgressDialogHelper.getInstance().showProgress(this, true);
			String url = apiUrl + AppConfig.queryWithPrefix + "&nns_func=scaaa_get_user_cards&nns_user_id="
					+ PrefsStore.loadUserInfoFromAppContext().getUser_id()
					+ "&nns_webtoken="
					+ PrefsStore.loadUserInfoFromAppContext().getWeb_token()
					+ "&nns_card_sn=" + cardSn;

			HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
	
				@Override
				public void onFailure(Call request, Exception exception) {
					ProgressDialogHelper.getInstance().dismissProgress();
					UiUtils.showToast(MyCoupon.this, getString(R.string.net_timeout));
				}

				@Override
				public void onSuccess(JSONObject response) {
					ProgressDialogHelper.getInstance().dismissProgress();
					if (response == null) {
						UiUtils.showToast(MyCoupon.this,
								getString(R.string.net_timeout));
					} else {
						trackPageView();
						if (response.optJSONObject("result").optString("state").equals("300000")) {
							try {
								JSONArray array = response.optJSONArray("list");
								cardTypeId = array.optJSONObject(0).optString("nns_card_type_id");
								loadUserCoupons();
							} catch (Exception e) {
								
							}
						} else {
							UiUtils.showToast(
									MyCoupon.this,
									getString(R.string.request_error)
											+ response.optJSONObject("result").optString("sub_state",""));
						}
					}
				}
	
			});
		}
	}

	/**
	 * Back and cancel both leave the page. The empty layout opens the VIP page in JsWebview with
	 * from=coupon. The confirm bar exchanges the selected cards; it does nothing when none are
	 * selected, and any exception is swallowed.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
		case R.id.img_titlebar_del:
			onBackPressed();
			break;
		case R.id.layout_empty:
			startActivity(
					new Intent(MyCoupon.this, JsWebview.class)
					.putExtra("url", AppConfig.vipIndexUrl)
					.putExtra("title", getResources().getString(R.string.koznak_vip))
					.putExtra("from", "coupon")
					);
			break;
		case R.id.layout_confirm:
			try {
				if (couponAdapter != null && couponAdapter.getSelectedItems() != null) {
					List<Map> couponList = couponAdapter.getSelectedItems();
					if (couponList.size() > 0) {
						exchangeCoupon(couponList);
					}
				}
			} catch (Exception e) {
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Moves the list to the tapped position only when the clicked view's id is R.id.listview.
		switch (view.getId()) {
		case R.id.listview:
			couponListView.setSelection(position);
			break;
		}
	}

	/**
	 * Only the first selected card is sent, with nns_card_num fixed at 1. Both nns_device_id and
	 * nns_mac_id carry MyApplication.MAC_ADDRESS. It reads videoInfo, so it depends on selection
	 * mode. Success needs top-level state "0" and sub_state "300000" and closes the page;
	 * otherwise the result.reason text is shown as a toast. The request has no progress dialog.
	 */
	private void exchangeCoupon(List<Map> couponList) {
		if (exchangeUrl != null && !exchangeUrl.equals("") && !exchangeUrl.equals("null")) {
			Map card = couponList.get(0);
			String url = exchangeUrl
					+ AppConfig.queryWithPrefix
					+ "&nns_func=exchange_video_coupon&nns_user_id="
					+ PrefsStore.loadUserInfoFromAppContext().getUser_id()
					+ "&nns_webtoken="
					+ PrefsStore.loadUserInfoFromAppContext().getWeb_token()
					+ "&nns_device_id=" + MyApplication.MAC_ADDRESS
					+ "&nns_mac_id=" + MyApplication.MAC_ADDRESS
					+ "&nns_name=" + videoInfo.getName() + "&nns_video_id="
					+ videoInfo.getId() + "&nns_order_type=exchange_card"
					+ "&nns_card_num=" + "1"
					+ "&nns_card_sn=" + card.get("nns_card_sn");
			
			HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {

				@Override
				public void onFailure(Call request, Exception exception) {
					UiUtils.showToast(MyCoupon.this, getString(R.string.net_timeout));
				}

				@Override
				public void onSuccess(JSONObject response) {
					if (response == null) {
						UiUtils.showToast(MyCoupon.this,
								getString(R.string.net_timeout));
					} else {
						if (response.optString("state", "").equals("0")
								&& response.optString("sub_state", "").equals("300000")) {
							onBackPressed();
						} else {
							UiUtils.showToast(
									MyCoupon.this,
									response.optJSONObject("result").optString("reason",""));
						}
					}
				}

			});
		}
	}
	
	@Override
	protected void onResume() {
		setPageName("myCoupon");
		super.onResume();
		
		// After a forced logout, the page closes if the token is now empty; if the token is back,
		// it repeats syncDownloadState's two-mode logic. needReload is cleared on every resume, so
		// this happens once per logout.
		if (PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("") && needReload) {
			onBackPressed();
		}else if (!PrefsStore.loadUserInfoFromAppContext().getWeb_token().equals("") && needReload) {
			if (couponInfo != null && videoInfo != null) {
				findViewById(R.id.iv_back).setVisibility(View.GONE);
				clearIcon = (ImageView) findViewById(R.id.img_titlebar_del);
				clearIcon.setVisibility(View.VISIBLE);
				clearIcon.setImageResource(R.drawable.pop_cancel);
				titleView.setText(R.string.choise_viewing_coupon);
				try {
					JSONArray array = new JSONArray(couponInfo);
					loadCardType(array.optJSONObject(0).optString("nns_card_sn"));
					confirmLayout.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				confirmLayout.setVisibility(View.GONE);
				findViewById(R.id.img_line).setVisibility(View.GONE);
				loadUserCoupons();
			}
		}
		needReload = false;
	}
}
