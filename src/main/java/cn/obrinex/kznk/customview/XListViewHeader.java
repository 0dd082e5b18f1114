/*
 * A pull-down header whose inflated container starts at zero height and is resized by XListView
 * through setVisiableHeight, with gravity set so the container sits at the header's lower edge.
 * setState moves an arrow, hint text and animations between three states: normal, ready and
 * loading. A repeated state is skipped, so animations start only on real changes.
 * getVisiableHeight reports the laid-out height, which is what XListView compares with the content
 * height.
 */
package cn.obrinex.kznk.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.obrinex.kznk.R;

public class XListViewHeader extends LinearLayout {
    private LinearLayout container;
    private ImageView arrowImage;
    private ProgressBar progressBar;
    private ImageView loadingImage;

    private TextView hintText;
    /**
     * The last state applied; setState compares each request against it.
     */
    private int state = STATE_NORMAL;

    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;
    private Animation loadingAnimation;

    /**
     * How long the arrow flip takes, in milliseconds.
     */
    private final int rotateDuration = 180;

    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_LOADING = 2;

    public XListViewHeader(Context context) {
        super(context);
        init(context);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // 初始情况，设置下拉刷新view高度为0
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        // Added with zero height, so the header takes no space until it is pulled.
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        addView(container, lp);
        // 重力位于底端
        setGravity(Gravity.BOTTOM);
        container.setOnClickListener(null);
        container.setOnTouchListener(null);

        arrowImage = (ImageView) findViewById(R.id.xlistview_header_arrow);
        hintText = (TextView) findViewById(R.id.xlistview_header_hint_textview);
        // 进度条
        progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
        progressBar.setOnClickListener(null);
        loadingImage = (ImageView) findViewById(R.id.img_refresh);
        loadingImage.setOnClickListener(null);
        hintText.setOnClickListener(null);

        // The pivot is at the arrow's centre, so it flips in place; fill-after keeps it in its new
        // direction once the animation ends.
        rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setDuration(rotateDuration);
        rotateUpAnimation.setFillAfter(true);
        rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setDuration(rotateDuration);
        rotateDownAnimation.setFillAfter(true);
        // The loading image's rotation uses a linear interpolator for an even speed and is started
        // and attached here, whatever the state.
        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);
        LinearInterpolator lir = new LinearInterpolator();
        loadingAnimation.setInterpolator(lir);
        loadingAnimation.start();
        loadingImage.setAnimation(loadingAnimation);
        rotateDownAnimation.setFillAfter(true);
    }

    public void setState(int state) {
        // Repeated states are ignored; XListView calls this on every move, and without this check
        // the arrow animation would restart each time.
        if (state == this.state) return;

        // Loading hides the arrow and stops its animation; every other state shows it.
        if (state == STATE_LOADING) {
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.INVISIBLE);
        } else {
            arrowImage.setVisibility(View.VISIBLE);
        }

        switch (state) {
            case STATE_NORMAL:
                // From ready the arrow turns back down; from loading its animation is only
                // cleared.
                if (this.state == STATE_READY) {
                    arrowImage.startAnimation(rotateDownAnimation);
                }
                if (this.state == STATE_LOADING) {
                    arrowImage.clearAnimation();
                }
                hintText.setText(R.string.xlistview_header_hint_normal);
                break;
            case STATE_READY:
                if (this.state != STATE_READY) {
                    arrowImage.clearAnimation();
                    // Clears any running animation before turning the arrow up and showing the
                    // release hint.
                    arrowImage.startAnimation(rotateUpAnimation);
                    hintText.setText(R.string.xlistview_header_hint_ready);
                }
                break;
            case STATE_LOADING:
                hintText.setText(R.string.xlistview_header_hint_loading);
                break;
        }
        this.state = state;
    }

    public void setVisiableHeight(int height) {

        // Negative heights become 0, so pushing the header up past closed leaves it closed.
        if (height < 0) height = 0;
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        lp.height = height;
        container.setLayoutParams(lp);
    }

    public int getVisiableHeight() {

        // Returns the laid-out height, which can trail the value just set through
        // setVisiableHeight until the next layout pass.
        return container.getHeight();
    }
}
