package cn.obrinex.kznk.ui.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.BaseActivity;
import cn.obrinex.kznk.utils.UiUtils;

/**
 * Final screen after a payment the server reports failed. It loads nothing, and its only action is
 * closing itself.
 */
public class PayFailed extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_pay_failed);

        UiUtils.adjustForStatusBar(findViewById(R.id.ui_title));
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.pay_failed));
        findViewById(R.id.txt_back).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        setPageName("PayFailed");
        super.onResume();
    }
}
