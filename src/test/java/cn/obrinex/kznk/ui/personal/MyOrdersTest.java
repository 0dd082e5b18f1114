/*
 * Checks how MyOrders splits the user's orders between its expired and current tabs. Orders are
 * created with the same create_pay_order query the app sends, some are marked paid with a date 40
 * days back, and the counts of the two list views are read once loading ends.
 */
package cn.obrinex.kznk.ui.personal;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.config.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MyOrdersTest extends PersonalTestBase {

    /** An order the stand-in creates for the logged-in user, as BuyProductAdapter asks for it. */
    static String order(String product) throws Exception {
        // Builds the query from the logged-in user's id and token, so start() must have run first;
        // the order id is read from pay_order.id in the JSON reply.
        String url = n1().getN60_a().getUrl() + AppConfig.queryWithPrefix + "&nns_func=create_pay_order&nns_user_id=" + userId()
                + "&nns_webtoken=" + token() + "&nns_video_id=v2&nns_name=River&nns_product_id=" + product;
        return new JSONObject(call(url)).getJSONObject("pay_order").getString("id");
    }

    @Test
    public void ordersShownInTheExpiredAndCurrentTabs() throws Exception {
        start("13800000003");
        server.markOrderPaid(order("p_movie"));
        for (int i = 0; i < 2; i++) {
            // 40 days in milliseconds; 1000L keeps the product long, because 40*24*3600*1000 is
            // 3,456,000,000 and would overflow an int.
            server.markOrderPaid(order("p_movie"), System.currentTimeMillis() - 40 * 24 * 3600 * 1000L);
        }
        // This order is left unpaid and shows in neither tab: of four orders, one is counted as
        // current and two as expired.
        order("koznak_vip_auth");
        MyOrders orders = Robolectric.buildActivity(MyOrders.class).setup().get();
        ViewPager pager = orders.findViewById(R.id.viewPager);
        final ListView expired = orders.expiredListView, current = orders.noExpiredListView;
        waitFor(() -> current.getAdapter() != null);
        assertEquals(1, current.getAdapter().getCount());
        assertEquals(2, expired.getAdapter().getCount());
        // The pager opens on the current tab at index 1, and clicking the expired radio button
        // moves it to index 0.
        assertEquals(1, pager.getCurrentItem());
        orders.findViewById(R.id.radio_order_expired).performClick();
        assertEquals(0, pager.getCurrentItem());
    }
}
