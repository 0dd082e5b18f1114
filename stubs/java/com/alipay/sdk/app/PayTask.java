/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): there is no Alipay app or cashier
 * here, so nothing is ever paid. An order text without the order number or signature is refused as
 * the SDK refuses it (4001, order data error); any other payment ends as left by the user (6001).
 * The answer is the SDK's raw result text, resultStatus={..};memo={..};result={..}.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Runs off the main thread, as the SDK requires; returns the raw result text. */
    public String pay(String orderInfo, boolean showLoading) {
        boolean complete = orderInfo != null && !orderInfo.contains("out_trade_no=\"\"") && !orderInfo.contains("sign=\"\"");
        // Returns at once, where the SDK's pay() blocks until the user leaves the cashier.
        return complete ? "resultStatus={6001};memo={cancelled};result={}" : "resultStatus={4001};memo={order data error};result={}";
    }
}
