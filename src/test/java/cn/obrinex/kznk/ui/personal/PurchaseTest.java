/*
 * Covers buying in BuyProduct, paying in Payment and polling in PayConfirm. buyFirstPackage
 * creates an order and returns the intent that opens Payment. The payment test checks that both
 * the weixinpay and Alipay requests end as failures while the order stays unpaid, and that backing
 * out records a cancel in MyApplication.payValue. The confirmation test counts
 * business_status_query requests while the order is unpaid, then marks the order in
 * MyApplication.orderId paid or failed on the server and waits for PayConfirm to open PaySuccess
 * or PayFailed.
 */
package cn.obrinex.kznk.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.ui.pay.PayConfirm;
import cn.obrinex.kznk.ui.pay.PayFailed;
import cn.obrinex.kznk.ui.pay.PaySuccess;
import cn.obrinex.kznk.ui.pay.Payment;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Products, payment and pay confirmation: every order stays unpaid unless the test marks it. */
public class PurchaseTest extends PersonalTestBase {

    /** Buys the first package listed from the user centre's entry; returns the intent that opens Payment. */
    static Intent buyFirstPackage() throws Exception {
        BuyProduct buy = Robolectric.buildActivity(BuyProduct.class).setup().get();
        final ListView list = buy.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount()); // the hidden group's package is left out
        // row() lays the list out first; the first row's buy button creates the order and starts
        // Payment.
        row(list, 0).findViewById(R.id.btn_buy_product).performClick();
        waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null);
        return shadowOf(buy).getNextStartedActivity();
    }

    static String payStatus(String orderId) throws Exception {
        // Queries the business status of one order with the current user's id and token; the reply
        // is raw text that the tests search for a code.
        return call(n1().getN60_a().getUrl() + AppConfig.queryWithPrefix + "&nns_func=business_status_query&nns_user_id=" + userId()
                + "&nns_webtoken=" + token() + "&nns_business_id=" + orderId);
    }

    static String lastToast() {
        // The toast has a custom view, so its text is read from txt_toast.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_toast)).getText().toString();
    }

    @Test
    public void buyingAPackageCreatesAnOrderAndOpensPayment() throws Exception {
        start("13800000005");
        Intent pay = buyFirstPackage();
        assertEquals(Payment.class.getName(), pay.getComponent().getClassName());
        assertEquals("p_movie", last("create_pay_order").param("nns_product_id"));
        // A new order's status reply carries 310003, the same code it still carries after the
        // failed payments below.
        assertTrue(payStatus(pay.getStringExtra("id")).contains("310003"));
        // The total price comes as a string extra, here 4 for the first listed package.
        assertEquals("4", pay.getStringExtra("order_total_price"));
    }

    @Test
    public void weixinAndAlipayPaymentsEndUnpaidAndBackRecordsTheCancel() throws Exception {
        start("13800000006");
        Intent intent = buyFirstPackage();
        ActivityController<Payment> controller = Robolectric.buildActivity(Payment.class, intent).setup();
        Payment payment = controller.get();
        payment.findViewById(R.id.btn_pay_now).performClick();
        // The result of a payment shows only as a toast, so the wait ends once one appears.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(intent.getStringExtra("id"), last("weixinpay_app_pay").param("nns_order_id"));
        assertEquals(payment.getString(R.string.pay_failed), lastToast());

        // Clearing the toast makes the next wait see only the Alipay result.
        ShadowToast.reset();
        controller.pause().resume();
        payment.findViewById(R.id.layout_alipay).performClick();
        payment.findViewById(R.id.btn_pay_now).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("alipay_app_payment", last("alipay_app_pay").param("nns_channel_id"));
        assertEquals(payment.getString(R.string.pay_failed), lastToast());
        assertTrue(payStatus(intent.getStringExtra("id")).contains("310003"));

        payment.onBackPressed();
        // Going back from Payment stores pay_cancel under pay_status in the application's shared
        // payValue map.
        assertEquals("pay_cancel", MyApplication.payValue.get("pay_status"));
    }

    /** Payment as BuyProduct opens it, then PayConfirm as Payment opens it on an Alipay result. */
    static PayConfirm confirm() throws Exception {
        // Payment is built from a fresh order only to set up the payment; PayConfirm is then built
        // without an intent.
        Robolectric.buildActivity(Payment.class, buyFirstPackage()).setup();
        return Robolectric.buildActivity(PayConfirm.class).setup().get();
    }

    /** Lets the clock run (PayConfirm polls every second) until done is true, for at most 5 s. */
    static void pollUntil(Callable<Boolean> done) throws Exception {
        // Each pass sleeps 10 ms of real time and advances the main looper by 100 ms, so the
        // one-second poll fires about every ten passes; the loop ends when done is true or after 5
        // s of real time, without failing, so callers assert afterwards.
        for (long end = System.currentTimeMillis() + 5000; !done.call() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static Intent pollUntilStarted(Activity activity) throws Exception {
        pollUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void confirmationPollsWhileUnpaidThenOpensSuccessOrFailed() throws Exception {
        start("13800000007");
        final int before = server.received("business_status_query").size();
        PayConfirm confirm = confirm();
        // The count is measured from before, because the server keeps requests from earlier tests;
        // three new polls pass while the order is unpaid.
        pollUntil(() -> server.received("business_status_query").size() == before + 3);
        assertEquals(before + 3, server.received("business_status_query").size());
        // No screen has been started while the order is still unpaid.
        assertTrue(shadowOf(confirm).peekNextStartedActivity() == null);
        server.markOrderPaid(MyApplication.orderId);
        assertEquals(PaySuccess.class.getName(), pollUntilStarted(confirm).getComponent().getClassName());
        assertTrue(confirm.isFinishing());

        PayConfirm second = confirm();
        // Marks the order from the second confirm() as failed, so only PayFailed can follow.
        server.markOrderFailed(MyApplication.orderId);
        Intent failed = pollUntilStarted(second);
        assertEquals(PayFailed.class.getName(), failed.getComponent().getClassName());
        PayFailed screen = Robolectric.buildActivity(PayFailed.class, failed).setup().get();
        screen.findViewById(R.id.txt_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
