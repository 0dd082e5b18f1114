/*
 * Lists purchasable products for a video and turns a tap into a payment order. getView picks one
 * of two row layouts: a VIP card when authFlags contains "koznak_vip_auth", otherwise a plain
 * product row with price, name, validity and description. The buttons in both layouts share
 * ButtonClickListener, which either opens the VIP page in JsWebview or calls createPayOrder.
 * createPayOrder requests an order from the API and stores the order details in
 * MyApplication.payValue. It then logs a pay event and starts the Payment screen with the order
 * and product JSON.
 */
package cn.obrinex.kznk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;
import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.entity.VideoInfo;
import cn.obrinex.kznk.ui.pay.Payment;
import cn.obrinex.kznk.ui.web.JsWebview;
import cn.obrinex.kznk.utils.HttpClient;
import cn.obrinex.kznk.utils.PrefsStore;
import cn.obrinex.kznk.utils.ProgressDialogHelper;
import cn.obrinex.kznk.utils.UiUtils;

import com.dalnorix.data.acquisition.STCBigData;

import java.util.ArrayList;

import org.json.JSONObject;

public class BuyProductAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<JSONObject> products;
    /**
     * Base URL for the order request. createPayOrder does nothing when it is null, empty or the
     * text "null".
     */
    private String apiBase = "";
    /**
     * Supplies the video type, id, index and name sent with the order and stored in payValue.
     */
    private VideoInfo videoInfo = new VideoInfo();
    private String extraInfo = "";
    /**
     * Comma-separated flags. Only the constructor sets it, so every row of one adapter uses the
     * same layout and the holder cast in the bind methods matches the recycled view.
     */
    private String authFlags = "";

    public BuyProductAdapter(Context context, ArrayList<JSONObject> products, String apiBase,
                             VideoInfo videoInfo, String extraInfo, String authFlags) {
        this.context = context;
        this.products = products;
        this.apiBase = apiBase;
        this.videoInfo = videoInfo;
        this.extraInfo = extraInfo;
        this.authFlags = authFlags;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    /**
     * Rows are read straight from products in getView, so no item or stable id is exposed here.
     */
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
        View view = null;
        // When the list or the entry at this position is null, no view is built and null is
        // returned.
        if (products != null && products.get(position) != null) {
            JSONObject product = products.get(position);
            if (authFlags != null && authFlags.contains("koznak_vip_auth")) {
                view = bindCardView(convertView, product);
            } else {
                view = bindProductView(convertView, product);
            }
        }
        return view;
    }

    @SuppressLint("SetTextI18n")
    private View bindCardView(View convertView, final JSONObject product) {
        VipCardViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_buy_product_card, null);
            holder = new VipCardViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (VipCardViewHolder) convertView.getTag();
        }
        // The single-purchase price shows only when authFlags holds more than one comma-separated
        // entry. "koznak_vip_auth,x" splits into two parts and shows the label, the price and "¥",
        // while "koznak_vip_auth" alone hides it.
        if (authFlags.split(",").length > 1) {
            holder.singlePriceView.setText(context.getResources().getString(R.string.buy_single) + product.optString("price", "") + "¥");
            holder.singlePriceView.setVisibility(View.VISIBLE);
        } else {
            holder.singlePriceView.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind, so a recycled card orders the product of its
        // current row.
        holder.singlePriceView.setOnClickListener(new ButtonClickListener(product));
        return convertView;
    }

    private View bindProductView(View convertView, final JSONObject product) {
        BuyProductViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_buy_product, null);
            holder = new BuyProductViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BuyProductViewHolder) convertView.getTag();
        }

        holder.buyButton.setTag(product.optString("product_id", ""));
        holder.priceView.setText(product.optString("price", ""));
        holder.nameView.setText(product.optString("product_name", ""));
        // Dashes in the expiry text become slashes, so YYYY-MM-DD is shown as YYYY/MM/DD.
        holder.validityView.setText(product.optString("exp_end_time", "").replace("-", "/"));
        holder.introView.setText(product.optString("product_intro", ""));
        // A fresh listener holding this row's product, so a reused row never orders the product it
        // showed before.
        holder.buyButton.setOnClickListener(new ButtonClickListener(product));
        return convertView;
    }


    /**
     * Holds the VIP card's views and sizes them to the screen. It is created only when the card
     * layout is inflated.
     */
    private class VipCardViewHolder {
        LinearLayout buttonLayout, cardLayout;
        TextView singlePriceView;
        TextView vipButton;

        VipCardViewHolder(View view) {
            singlePriceView = (TextView) view.findViewById(R.id.tv_single_price);
            vipButton = (TextView) view.findViewById(R.id.tv_buy_vip);
            buttonLayout = (LinearLayout) view.findViewById(R.id.ll_btn);
            cardLayout = (LinearLayout) view.findViewById(R.id.ll_buy_product_card);
            // The card takes the full screen width and keeps a 374:391 aspect ratio. For a 1080 px
            // screen the height is 1080*391/374 = 1129 px after integer division.
            int width = UiUtils.getScreenWidth(context);
            cardLayout.setLayoutParams(new LinearLayout.LayoutParams(width, width * 391 / 374));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(context, 90.0F));
            // The top margin is 7 raw pixels. The bottom margin is one twelfth of the card height
            // plus 18 px, so for a 1080 px screen it is 1129/12 + 18 = 112 px.
            layoutParams.setMargins(0, 7, 0, width * 391 / 374 / 12 + 18);
            buttonLayout.setLayoutParams(layoutParams);
            vipButton.setLayoutParams(new LinearLayout.LayoutParams(UiUtils.dpToPx(context, 257.0F),
                    UiUtils.dpToPx(context, 47.0F)));
            // The VIP button listener carries no product, which is enough because the tv_buy_vip
            // branch never reads it.
            vipButton.setOnClickListener(new ButtonClickListener());
        }
    }

    private class BuyProductViewHolder {
        TextView buyButton;
        TextView priceView;
        TextView nameView;
        TextView validityView;
        TextView introView;

        BuyProductViewHolder(View view) {
            buyButton = (TextView) view.findViewById(R.id.btn_buy_product);
            priceView = (TextView) view.findViewById(R.id.txt_product_price);
            nameView = (TextView) view.findViewById(R.id.txt_product_name);
            validityView = (TextView) view.findViewById(R.id.txt_product_validity);
            introView = (TextView) view.findViewById(R.id.txt_product_fun);
        }
    }

    /**
     * Dispatches on the clicked view's id, so one class serves the VIP button, the single-price
     * text and the product row's buy button.
     */
    private class ButtonClickListener implements View.OnClickListener {
        JSONObject product;

        ButtonClickListener() {
        }

        ButtonClickListener(JSONObject product) {
            this.product = product;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Single-purchase and product buy both create an order for the product given at
                // construction.
                case R.id.tv_single_price:
                case R.id.btn_buy_product:
                    createPayOrder(product);
                    break;
                case R.id.tv_buy_vip:
                    Intent intent = new Intent();
                    intent.setClass(context, JsWebview.class);
                    intent.putExtra("url", AppConfig.vipIndexUrl);
                    intent.putExtra("title", context.getResources().getString(R.string.koznak_vip));
                    intent.putExtra("from", "vip");
                    context.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Sends a create_pay_order GET request built from the user's id and web token, the video and
     * the product. A progress dialog shows until either callback dismisses it.
     */
    private void createPayOrder(final JSONObject jsonObject) {
        if (null != apiBase && !apiBase.equals("") && !apiBase.equals("null")) {
            ProgressDialogHelper.getInstance().showProgress(context, true);
            // nns_money comes from favor_price, while the order and product prices come from
            // price. product_name fills both nns_name and nns_product_name, and the quantity is
            // fixed at 1.
            String url = this.apiBase + AppConfig.queryWithPrefix + "&nns_func=create_pay_order&nns_user_id=" + PrefsStore.loadUserInfoFromAppContext().getUser_id() +
                    "&nns_webtoken=" + PrefsStore.loadUserInfoFromAppContext().getWeb_token() + "&nns_video_type=" + videoInfo.getType() +
                    "&nns_video_id=" + videoInfo.getId() + "&nns_video_index_id=" + videoInfo.getIndex() + "&nns_partner_id=xjcbc&nns_order_type=product_buy" +
                    "&nns_currency_type=CNY&nns_from_type=CMS&nns_product_id=" + jsonObject.optString("product_id", "") +
                    "&nns_name=" + jsonObject.optString("product_name", "") +
                    "&nns_product_name=" + jsonObject.optString("product_name", "") +
                    "&nns_money=" + jsonObject.optString("favor_price", "") +
                    "&nns_order_price=" + jsonObject.optString("price", "") +
                    "&nns_product_price=" + jsonObject.optString("price", "") +
                    "&nns_product_num=1&nns_product_fee_id=" + jsonObject.optString("product_fee_id", "");
            HttpClient.getInstance().get(url, new HttpClient.JsonCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    ProgressDialogHelper.getInstance().dismissProgress();
                    // A null body is treated like a network timeout.
                    if (json == null) {
                        UiUtils.showToast(context, context.getResources().getString(R.string.net_timeout));
                    } else if (json.optJSONObject("result").optString("state", "").equals("0")) {
                        String nns_id = json.optJSONObject("pay_order").optString("id", "");
                        String order_total_price = json.optJSONObject("buy_order").optString("order_total_price", "");
                        // payValue is application-wide state, so these puts replace the same keys
                        // left by a previous order before the map is sent with the analytics
                        // event.
                        MyApplication.payValue.put("order_id", nns_id);
                        MyApplication.payValue.put("pay_status", "pay_create");
                        MyApplication.payValue.put("p_name", jsonObject.optString("product_name", ""));
                        MyApplication.payValue.put("p_id", jsonObject.optString("product_id", ""));
                        MyApplication.payValue.put("price", jsonObject.optString("price", ""));
                        MyApplication.payValue.put("dis_price", jsonObject.optString("price", ""));
                        MyApplication.payValue.put("order_create_time", System.currentTimeMillis());
                        MyApplication.payValue.put("video_id", videoInfo.getId());
                        MyApplication.payValue.put("video_name", videoInfo.getName());
                        STCBigData.onEvent("pay", "BuyProduct", "Payment", MyApplication.payValue);
                        // Payment receives the order id, the total price and both full JSON
                        // objects as extras.
                        context.startActivity(new Intent(context, Payment.class)
                                .putExtra("id", nns_id).putExtra("order_total_price", order_total_price)
                                .putExtra("jsonOrder", json.toString())
                                .putExtra("jsonProduct", jsonObject.toString()));
                    } else {
                        // Any other state is shown to the user, appended to the request-error
                        // message.
                        UiUtils.showToast(context, context.getString(R.string.request_error) + json.optJSONObject("result").optString("state", ""));
                    }
                }

                @Override
                public void onFailure(Call request, Exception e) {
                    // A network failure also closes the progress dialog and shows the timeout
                    // message.
                    ProgressDialogHelper.getInstance().dismissProgress();
                    UiUtils.showToast(context, context.getResources().getString(R.string.net_timeout));
                }
            });
        }
    }

}
