/*
 * Player controller for the ad playback view. It gives the base controller the
 * player_adv_controller layout. Its click handler has no cases, and initView only runs the base
 * setup, so all its other behaviour comes from BaseVideoController.
 */
package cn.obrinex.kznk.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import cn.obrinex.kznk.R;

import com.veldadex.kysplayer.controller.BaseVideoController;

public class AdvPlayerController extends BaseVideoController implements View.OnClickListener{

    public AdvPlayerController(@NonNull Context context) {
        super(context);
    }

    public AdvPlayerController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvPlayerController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.player_adv_controller;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    protected void initView() {
        super.initView();

    }
}
