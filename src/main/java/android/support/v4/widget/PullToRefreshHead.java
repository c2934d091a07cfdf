/*
 * Header view for a pull-to-refresh gesture: it inflates a layout holding an arrow image, a
 * progress bar and a label, then switches among pull, release and refreshing states. Each state
 * method first calls reset, which stops the arrow animation and hides both the arrow and the
 * progress bar, then shows only what that state needs. The pull and release states flip the arrow
 * with two opposite rotations that share one interpolator and duration.
 */
package android.support.v4.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenronex.ikk.R;

public class PullToRefreshHead extends LinearLayout {

    private ImageView mRefreshImage;
    private ProgressBar mRefreshProgress;
    private TextView mRefreshPull;

    private String mTextPull;
    private String mTextRelease;
    private String mTextRefreshing;

    private Animation mRotateAnimation;
    private Animation mResetRotateAnimation;

    final int rotateAngle = -180;

    static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();
    static final int FLIP_ANIMATION_DURATION = 150;


    public PullToRefreshHead(Context context) {
        super(context);

        // The layout itself draws nothing; its child views still draw.
        setWillNotDraw(true);
        setupView();
    }

    private void setupView() {
        inflate(getContext(), R.layout.v2_pull_to_refresh_head_load_view, this);

        mRefreshImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
        mRefreshProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
        mRefreshPull = (TextView) findViewById(R.id.pull_to_refresh);

        // Pivots at the image centre (0.5 of its own size on each axis), so the arrow turns in
        // place from 0 to -180 degrees over 150 ms.
        mRotateAnimation = new RotateAnimation(0, rotateAngle, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
        mRotateAnimation.setDuration(FLIP_ANIMATION_DURATION);
        // Keeps the arrow at its end angle once the animation ends instead of snapping back to the
        // start.
        mRotateAnimation.setFillAfter(true);

        mResetRotateAnimation = new RotateAnimation(rotateAngle, 0, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mResetRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
        mResetRotateAnimation.setDuration(FLIP_ANIMATION_DURATION);
        mResetRotateAnimation.setFillAfter(true);

        mTextPull = getResources().getString(R.string.pull_to_refresh);
        mTextRelease = getResources().getString(R.string.release_to_refresh);
        mTextRefreshing = getResources().getString(R.string.refreshing);
    }

    protected void pullToRefresh() {
        // Skips the change when this rotation is already set on the arrow, so repeated calls
        // during one drag do not restart the flip.
        if (mResetRotateAnimation != mRefreshImage.getAnimation()) {
            reset();
            mRefreshPull.setText(mTextPull);
            mRefreshImage.setVisibility(View.VISIBLE);
            mRefreshImage.startAnimation(mResetRotateAnimation);
        }
    }

    protected void releaseToRefresh() {
        if (mRotateAnimation != mRefreshImage.getAnimation()) {
            reset();
            mRefreshPull.setText(mTextRelease);
            mRefreshImage.setVisibility(View.VISIBLE);
            mRefreshImage.startAnimation(mRotateAnimation);
        }
    }

    protected void refreshing() {
        // The spinner replaces the arrow: reset hides both, then only the progress bar is shown
        // again.
        reset();
        mRefreshImage.clearAnimation();
        mRefreshPull.setText(mTextRefreshing);
        mRefreshProgress.setVisibility(View.VISIBLE);
        invalidate();
    }

    protected void reset() {
        mRefreshImage.clearAnimation();
        mRefreshProgress.setVisibility(View.INVISIBLE);
        mRefreshImage.setVisibility(View.INVISIBLE);
    }

    /**
     * New labels show only at the next state change; the current label text is left as it is.
     */
    public void setRefreshText(String pull, String release, String refreshing) {
        mTextPull = pull;
        mTextRelease = release;
        mTextRefreshing = refreshing;
    }

}
