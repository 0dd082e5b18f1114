/*
 * Hosts a full-screen video player. onCreate builds the player view, attaches the custom
 * controller and a config, sets the title, source and scale, and then starts playback. The pause,
 * resume and destroy callbacks pass the activity's lifecycle on to the same player.
 */
package cn.obrinex.kznk.ui.player;

import android.os.Bundle;

import cn.obrinex.kznk.base.BaseActivity;
import cn.obrinex.kznk.controller.KysPlayerController;

import com.veldadex.kysplayer.player.IjkVideoView;
import com.veldadex.kysplayer.player.PlayerConfig;

public class PlayVideoActivity extends BaseActivity {

    private IjkVideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new IjkVideoView(this);
        setContentView(videoView);
        KysPlayerController controller = new KysPlayerController(this);
        videoView.setVideoController(controller);
        PlayerConfig kysPlayerConfig = new PlayerConfig.Builder()
                .enableDummy()
                .build();
        videoView.setPlayerConfig(kysPlayerConfig);
        videoView.setTitle("这是一个标题");//设置视频标题
        videoView.setUrl("http://flv2.bn.netease.com/videolib3/1611/28/GbgsL3639/HD/movie_index.m3u8");//设置视频地址
        //视频比例
        videoView.setScreenScale(1);
        videoView.startPlayback();
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here and resuming in onResume keep playback in step with whether the activity is
        // in the foreground.
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release frees the player once the activity is gone, and the view is not used after this.
        videoView.release();
    }
}
