/*
 * Shows the payment-succeeded screen; both its title-bar back icon and its back text just close
 * it.
 */
package cn.obrinex.kznk.ui.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.BaseActivity;
import cn.obrinex.kznk.utils.UiUtils;

public class PaySuccess extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView txtBack;
    private ImageView backButton;

    /**
     * Adds nothing to the default back behaviour, so the screen simply finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_pay_success);

        syncDownloadState();
    }

    @Override
    public void initData() {

    }

    /**
     * Despite its name, this only sets up the title bar and wires both back controls to this
     * activity's click handler.
     */
    private void syncDownloadState(){
        UiUtils.adjustForStatusBar(findViewById(R.id.ui_title));
        titleView = (TextView)findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.pay_success));

        txtBack = (TextView)findViewById(R.id.txt_back);
        txtBack.setOnClickListener(this);

        backButton = (ImageView)findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both back controls fall through to the same onBackPressed call, so they act like the
            // system back key.
            case R.id.txt_back:
            case R.id.iv_back:
                onBackPressed();
                break;

        }
    }

    @Override
    protected void onResume() {
        setPageName("paySuccess");
        super.onResume();
    }
}
