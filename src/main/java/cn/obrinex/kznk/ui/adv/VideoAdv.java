/*
 * Hosts the video advert screen. onCreate only sets its layout, the back key leads to Main, and
 * onPause and onResume open and close the analytics page and session.
 */
package cn.obrinex.kznk.ui.adv;

import android.content.Intent;
import android.os.Bundle;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.BaseActivity;
import cn.obrinex.kznk.ui.Main;

import com.umeng.analytics.MobclickAgent;

public class VideoAdv extends BaseActivity {

	private String videoUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_video_adv);
	}

	@Override
	public void initData() {

	}

	/**
	 * Main is always started, and this screen finishes.
	 */
	@Override
	public void onBackPressed() {
		// When videoUrl is non-null the default back handling runs first; Main is then started and
		// finish called in either case.
		if (videoUrl != null) {
			super.onBackPressed();
		}
		Intent intent = new Intent(this, Main.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("VideoAdv");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		// The page name is set before super.onResume.
		setPageName("VideoAdv");
		super.onResume();
		MobclickAgent.onPageStart("VideoAdv");
		MobclickAgent.onResume(this);
	}
}
