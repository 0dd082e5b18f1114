/*
 * Stand-in for the player-control library's PlayerControlView (org.player.core.view): rewind, play /
 * pause and fast forward buttons. The play button carries the app's id R.id.player_overlay_play, by
 * which the player screens find it. A tap on rewind / fast forward seeks 10 s; holding one seeks on by
 * 10 s steps until it is released.
 */
package org.player.core.view;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.player.core.control.PlayerControl;
import org.player.core.control.PlayerControlListener;

import java.util.Locale;

import cn.obrinex.kznk.R;

public class PlayerControlView extends LinearLayout implements PlayerControl {

    private static final int STEP_MS = 10000;
    private static final int REPEAT_MS = 300;

    private final ImageView playButton;
    private final ImageView rewindButton;
    private final ImageView forwardButton;
    private PlayerControlListener listener;
    /** Step of the seek button held down (0 when none); heldTarget is where it has got to. */
    private int heldStep;
    private long heldTarget;

    private final Runnable seekOn = new Runnable() {
        @Override
        public void run() {
            heldTarget = Math.max(0, heldTarget + heldStep);
            long seconds = heldTarget / 1000;
            listener.onShowInfo(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
            postDelayed(this, REPEAT_MS);
        }
    };

    public PlayerControlView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        rewindButton = addButton(android.R.drawable.ic_media_rew);
        playButton = addButton(android.R.drawable.ic_media_play);
        playButton.setId(R.id.player_overlay_play);
        forwardButton = addButton(android.R.drawable.ic_media_ff);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlayPause();
                }
            }
        });
        setUpSeekButton(rewindButton, -STEP_MS);
        setUpSeekButton(forwardButton, STEP_MS);
    }

    private ImageView addButton(int imageResId) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(imageResId);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    private void setUpSeekButton(ImageView button, final int step) {
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSeekBy(step);
                }
            }
        });
        button.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener == null) {
                    return false;
                }
                heldStep = step;
                heldTarget = listener.onPositionRequested();
                seekOn.run();
                return true;
            }
        });
        button.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (heldStep != 0 && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                    removeCallbacks(seekOn);
                    heldStep = 0;
                    listener.onSeekTo((int) heldTarget);
                    listener.onShowInfo(null);
                }
                return false;
            }
        });
    }

    @Override
    public void setOnPlayerControlListener(PlayerControlListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSeekable(boolean seekable) {
        rewindButton.setVisibility(seekable ? VISIBLE : INVISIBLE);
        forwardButton.setVisibility(seekable ? VISIBLE : INVISIBLE);
    }

    @Override
    public void setState(boolean playing) {
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
