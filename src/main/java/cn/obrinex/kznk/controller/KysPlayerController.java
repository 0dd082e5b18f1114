/*
 * Gesture-enabled video controller that drives the top and bottom control bars, seek bar, time
 * labels, loading spinner and lock button over the inherited mediaPlayer. The base class reports
 * player mode and play state through setPlayerState and setPlayState, which switch visibility,
 * gestures, lock state and the progress updater. updateProgress repaints the seek bar and times
 * unless the user is dragging. The inherited flags showing, locked and gestureEnabled are shared
 * by all of these methods. show and hide act only when showing changes, and locked keeps the bars
 * hidden in full screen, where the lock button and back key can still bring up the lock icon.
 */
package cn.obrinex.kznk.controller;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.obrinex.kznk.R;

import com.veldadex.kysplayer.controller.GestureVideoController;
import com.veldadex.kysplayer.util.ActivityUtils;
import com.veldadex.kysplayer.util.LogUtils;

/**
 * 负责管理视频相关View的显示和隐藏
 */

public class KysPlayerController extends GestureVideoController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{
    private View iv_back, iv_play, iv_full, iv_lock;
    private ImageView iv_progress;
    private SeekBar mSeekBar;
    private TextView mTitle, mCurrent, mTotalTime;
    private View mTop, mBottom;

    private View mLoadingImage;

    private View mBackground;

    private Animation animRotate;

    /**
     * True while the user drags the seek bar. updateProgress then leaves the bar and labels alone,
     * so the thumb isn't pulled back to the playing position mid-drag.
     */
    private Boolean isProgressTracking = false;

    private Boolean forceHiddenChild = false;

    /**
     * Fade animations that showControlViews and hideControlViews play on both bars each time they
     * appear or disappear.
     */
    private Animation animAppear = AnimationUtils.loadAnimation(getContext(), R.anim.kysplayer_anim_alpha_in);
    private Animation animDisappear = AnimationUtils.loadAnimation(getContext(), R.anim.kysplayer_anim_alpha_out);

    public KysPlayerController(@NonNull Context context) {
        super(context);
    }

    public KysPlayerController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public KysPlayerController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.player_kys_controller;
    }

    @Override
    protected void initView() {
        super.initView();
        mTop = controllerView.findViewById(R.id.head_layout);
        mBottom = controllerView.findViewById(R.id.bottom_layout);
        iv_progress = (ImageView) controllerView.findViewById(R.id.iv_progress);
        iv_back = controllerView.findViewById(R.id.back);
        mTitle = (TextView) controllerView.findViewById(R.id.title);
        mSeekBar = (SeekBar) controllerView.findViewById(R.id.seekbar);
        iv_play = controllerView.findViewById(R.id.iv_play);
        iv_full = controllerView.findViewById(R.id.iv_full);
        mTotalTime = (TextView) controllerView.findViewById(R.id.tv_total_time);
        mCurrent = (TextView) controllerView.findViewById(R.id.tv_current_time);
        mLoadingImage = controllerView.findViewById(R.id.progressBar);
        mBackground = controllerView.findViewById(R.id.background);
        iv_lock = controllerView.findViewById(R.id.iv_lock);
        iv_back.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        iv_full.setOnClickListener(this);
        iv_lock.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);


        // The spinner image starts rotating as soon as the views are bound, and setPlayerState
        // restarts the rotation on each mode change.
        animRotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);

        iv_progress.startAnimation(animRotate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.iv_play:
                togglePlay();
                break;
            case R.id.iv_full:
                toggleFullScreen();
                break;
            case R.id.iv_lock:
                toggleLock();
                break;
        }
    }

    protected void toggleLock() {
        // Unlocking forces showing to false first, so show() passes its !showing check and brings
        // back the lock icon and bars even though the flag said shown; gestures are re-enabled.
        if (locked) {
            locked = false;
            showing = false;
            gestureEnabled = true;
            show();
            iv_lock.setSelected(false);
        } else {
            // Locking calls hide() while locked is still false, so in full screen it hides the
            // bars as well as the lock icon; gestures then stay off until unlocked.
            hide();
            locked = true;
            gestureEnabled = false;
            iv_lock.setSelected(true);
        }
        // The player gets the same lock state so both sides agree; setPlayState clears it again on
        // idle and on completion.
        mediaPlayer.setLock(locked);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the three views keep their space and the rest of the
     * bottom bar doesn't shift.
     */
    public void hideSeekBarAndTimes() {
        forceHiddenChild = true;
        mSeekBar.setVisibility(View.INVISIBLE);
        mCurrent.setVisibility(View.INVISIBLE);
        mTotalTime.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setPlayerState(int playerState) {
        super.setPlayerState(playerState);
        // Mode codes come from the base player: 10 is normal and 11 is full screen, as the
        // comments below say. Any other code changes nothing beyond what the base class does.
        switch (playerState) {
            case 10: // 普通模式
                iv_progress.startAnimation(animRotate);
                LogUtils.d("PLAYER_NORMAL");
                // While locked, a mode change leaves gestures and button visibility exactly as
                // locking set them.
                if (!locked) {
                    // In normal mode the controller fills its parent again and gestures are turned
                    // off. Only the full-screen button shows, because back and lock are
                    // full-screen controls.
                    setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    gestureEnabled = false;
                    iv_full.setVisibility(View.VISIBLE);
                    iv_back.setVisibility(View.GONE);
                    iv_lock.setVisibility(View.GONE);
                }
                break;
            case 11: // 全屏模式
                LogUtils.d("PLAYER_FULL_SCREEN");
                iv_progress.startAnimation(animRotate);
                if (!locked) {
                    gestureEnabled = true;
                    iv_full.setVisibility(View.GONE);
                    iv_back.setVisibility(View.VISIBLE);
                    // The lock icon appears with the bars only if they are currently shown;
                    // otherwise it waits for the next show().
                    if (showing) {
                        iv_lock.setVisibility(View.VISIBLE);
                        mTop.setVisibility(VISIBLE);
                    } else {
                        iv_lock.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    @Override
    public void setPlayState(int playState) {
        super.setPlayState(playState);
        // Play state codes come from the base player, as the log tags name them: 0 idle, 1
        // preparing, 2 prepared, 3 playing, 4 paused, 5 completed, 6 buffering, 7 buffered, -1
        // error.
        switch (playState) {
            case 0:
                LogUtils.d("STATE_IDLE");
                // Idle undoes everything the lock touched, in the controller and in the player, so
                // the next video starts unlocked with the spinner hidden.
                hide();
                locked = false;
                iv_lock.setSelected(false);
                mediaPlayer.setLock(false);
                mLoadingImage.setVisibility(GONE);
                break;
            case 1:
                LogUtils.d("STATE_PREPARING");
                mLoadingImage.setVisibility(VISIBLE);
                break;
            case 2:
                LogUtils.d("STATE_PREPARED");
                // Clearing the background lets the video show through. Both prepared and playing
                // do this, and both hide the spinner.
                mBackground.setBackground(null);
                mLoadingImage.setVisibility(GONE);
                break;
            case 3:
                LogUtils.d("STATE_PLAYING");
                // Playing posts the progress updater, which keeps the seek bar and times moving.
                // Completion and the start of a seek-bar drag remove it.
                post(progressUpdater);
                iv_play.setSelected(true);
                mBackground.setBackground(null);
                mLoadingImage.setVisibility(GONE);
                break;
            case 4:
                LogUtils.d("STATE_PAUSED");
                iv_play.setSelected(false);
                break;
            case 6:
                LogUtils.d("STATE_BUFFERING");
                mLoadingImage.setVisibility(VISIBLE);
                break;
            case 7:
                mLoadingImage.setVisibility(GONE);
                LogUtils.d("STATE_BUFFERED");
                break;
            case -1:
                LogUtils.d("STATE_ERROR");
                break;
            case 5:
                LogUtils.d("STATE_PLAYBACK_COMPLETED");
                hide();
                // Completion stops progress updates and unlocks both the controller and the
                // player.
                removeCallbacks(progressUpdater);
                locked = false;
                mediaPlayer.setLock(false);
                break;
        }
    }

    @Override
    protected int updateProgress() {
        // Stays 0, with no views touched, when there is no player or while the user is dragging.
        int position = 0;
        if (mediaPlayer != null && !isProgressTracking) {
            position = (int) mediaPlayer.getCurrentPosition();
            int duration = (int) mediaPlayer.getDuration();
            if (mSeekBar != null) {
                // A zero or unknown duration disables the bar and skips the division below, which
                // would otherwise divide by zero.
                if (duration > 0) {
                    mSeekBar.setEnabled(true);
                    // Maps position into the seek bar's range. At 30,000 of 120,000 ms with a max
                    // of 1000, the thumb goes to 250. Multiplying by 1.0 first keeps the fraction
                    // from truncating to 0.
                    int pos = (int) (position * 1.0 / duration * mSeekBar.getMax());
                    mSeekBar.setProgress(pos);
                } else {
                    mSeekBar.setEnabled(false);
                }
                int percent = mediaPlayer.getBufferPercentage();
                if (percent >= 95) { //缓冲达到95%及以上时显示为已缓冲完
                    mSeekBar.setSecondaryProgress(mSeekBar.getMax());
                } else {
                    // Below 95%, the buffer percentage is scaled by 10, so 40% sets the secondary
                    // progress to 400.
                    mSeekBar.setSecondaryProgress(percent * 10);
                }
            }
            if (mTotalTime != null)
                mTotalTime.setText(formatTime(duration));
            if (mCurrent != null)
                mCurrent.setText(formatTime(position));
            // The title label is refreshed from the player on every update, not only once.
            if (mTitle != null)
                mTitle.setText(mediaPlayer.getTitle());
        }
        return position;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops both the progress updater and the auto-hide timer, so neither moves the thumb nor
        // hides the bars during the drag.
        isProgressTracking = true;
        removeCallbacks(progressUpdater);
        removeCallbacks(fadeOutRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        long duration = mediaPlayer.getDuration();
        // Converts the thumb back to a time using long arithmetic, because duration times progress
        // can pass the int range for long videos. At 120,000 ms and progress 500 of 1000, this
        // gives 60,000 ms.
        long newPosition = (duration * seekBar.getProgress()) / mSeekBar.getMax();
        mediaPlayer.seekTo((int) newPosition);
        isProgressTracking = false;
        // Resumes progress updates and calls show(), which also restarts the auto-hide countdown.
        post(progressUpdater);
        show();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user preview the target time in the current-time label; the actual
        // seek waits until the drag ends.
        if (fromUser) {
            long duration = mediaPlayer.getDuration();
            long newPosition = (duration * progress) / mSeekBar.getMax();
            if (mCurrent != null)
                mCurrent.setText(formatTime((int) newPosition));
        }
    }

    @Override
    public void hide() {
        // Does nothing if the bars are already flagged hidden.
        if (showing) {
            // In full screen the lock icon always hides, but the bars hide only when unlocked,
            // because locking already hid them.
            if (mediaPlayer.isFullScreen()) {
                iv_lock.setVisibility(View.GONE);
                if (!locked) {
                    hideControlViews();
                }
            } else {
                hideControlViews();
            }
            showing = false;
        }
    }

    private void hideControlViews() {
        mTop.setVisibility(View.GONE);
        mTop.startAnimation(animDisappear);
        mBottom.setVisibility(View.GONE);
        mBottom.startAnimation(animDisappear);
    }

    /**
     * 显示控制栏，timeout毫秒后自动隐藏，为0时不自动隐藏
     *
     * @param timeout
     */
    private void showControlsDelayed(int timeout) {
        // Only a hidden controller changes views. In full screen the lock icon returns, and the
        // bars return only when unlocked, so a locked screen shows just the lock.
        if (!showing) {
            if (mediaPlayer.isFullScreen()) {
                iv_lock.setVisibility(View.VISIBLE);
                if (!locked) {
                    showControlViews();
                }
            } else {
                showControlViews();
            }
            showing = true;
        }
        // Any pending hide is cancelled on each call, so repeated show() calls extend the visible
        // time instead of an earlier timer cutting it short. A timeout of 0 leaves the bars up.
        removeCallbacks(fadeOutRunnable);
        if (timeout != 0) {
            postDelayed(fadeOutRunnable, timeout);
        }
    }

    private void showControlViews() {
        mTop.setVisibility(View.VISIBLE);
        mTop.startAnimation(animAppear);
        mBottom.setVisibility(View.VISIBLE);
        mBottom.startAnimation(animAppear);
    }

    @Override
    public void show() {
        // The inherited defaultTimeout is the auto-hide delay.
        showControlsDelayed(defaultTimeout);
    }

    @Override
    public boolean onBackPressed() {
        // While locked, back only reveals the lock icon and is consumed, so the screen stays
        // locked.
        if (locked) {
            show();
            return true;
        }
        if (mediaPlayer.isFullScreen()) {
            // In full screen, back forces portrait orientation and leaves full screen instead of
            // passing the key on.
            ActivityUtils.getActivity(getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mediaPlayer.stopFullScreen();
            return true;
        }
        return super.onBackPressed();
    }
}
