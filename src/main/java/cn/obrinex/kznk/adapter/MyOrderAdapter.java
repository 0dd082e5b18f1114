/*
 * Shows order records, each a string map, as rows of item_my_orders. Views are found once per
 * inflated row and kept in an OrderViewHolder tag. Each bind then copies the order's text fields
 * into those views and picks the product image from imageStyle, which is fixed at construction.
 */
package cn.obrinex.kznk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrinex.kznk.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 我的订单列表适配器
 */
public class MyOrderAdapter extends BaseAdapter {

    private ArrayList<Map<String,String>> orders;
    private Context context;
    /**
     * Selects the row image: 1 gives prod_img_y and 2 gives prod_img_n.
     */
    private int imageStyle = 1;

    public MyOrderAdapter(Context context,ArrayList<Map<String,String>> orders,int imageStyle) {
        this.context = context;
        this.orders = orders;
        this.imageStyle=imageStyle;
    }


    @Override
    public int getCount() {
        return orders.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        OrderViewHolder holder=null;
        if (view==null){
            view = LayoutInflater.from(context).inflate(R.layout.item_my_orders,null);
            holder = new OrderViewHolder();
            holder.orderTimeView = (TextView) view.findViewById(R.id.txt_product_order_time);
            holder.priceView = (TextView) view.findViewById(R.id.txt_product_price);
            holder.nameView = (TextView) view.findViewById(R.id.txt_product_name);
            holder.endTimeView = (TextView) view.findViewById(R.id.txt_product_end_time);
            holder.introView = (TextView) view.findViewById(R.id.txt_product_fun);
            holder.picView = (ImageView) view.findViewById(R.id.img_order_pic);
            view.setTag(holder);
        }else{
            holder = (OrderViewHolder) view.getTag();
        }

        TextView orderTimeView = holder.orderTimeView;
        TextView priceView = holder.priceView;
        TextView nameView = holder.nameView;
        TextView endTimeView = holder.endTimeView;
        TextView introView = holder.introView;
        ImageView picView = holder.picView;
        // Each order must hold video_name, exp_begin_time, price, exp_end_time and product_intro,
        // plus product_name when video_name is empty. A missing key yields null, and the toString
        // call then throws NullPointerException.
        Map<String,String> order = orders.get(i);
        // The video name is used when it is non-empty; an empty string falls back to the product
        // name.
        if (!(order.get("video_name").toString()).equals("")){
            nameView.setText(order.get("video_name").toString());
        }else {
            nameView.setText(order.get("product_name").toString());
        }
        // Every '-' in the time text becomes '/', so "a-b-c" shows as "a/b/c".
        orderTimeView.setText(order.get("exp_begin_time").toString().replace("-","/"));
        priceView.setText(order.get("price").toString());
        endTimeView.setText(order.get("exp_end_time").toString().replace("-","/"));
        introView.setText(order.get("product_intro").toString());
        if(imageStyle == 1){
            picView.setImageResource(R.drawable.prod_img_y);
        }else if(imageStyle == 2){
            picView.setImageResource(R.drawable.prod_img_n);
        }else {
            return null;
        }

        return view;
    }
    /**
     * Held as the row's tag so that recycled rows skip the findViewById lookups.
     */
    public final  class OrderViewHolder{
        TextView orderTimeView;
        TextView priceView;
        TextView nameView;
        TextView endTimeView;
        TextView introView;
        ImageView picView;
    }


}
