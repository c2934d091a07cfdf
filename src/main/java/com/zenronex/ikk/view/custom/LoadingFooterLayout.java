/*
 * Footer view for a list that inflates a loading layout into itself and tracks two flags: whether
 * more items may load and whether a load is under way. Only the can-load flag changes what is
 * shown, by showing or hiding the inner container. The loading flag is only stored for callers to
 * read back.
 */
package com.zenronex.ikk.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenronex.ikk.R;

public class LoadingFooterLayout extends RelativeLayout {
    /**
     * Starts true in both constructors, so a new footer shows its container until
     * setCanLoad(false) is called.
     */
    private boolean mCanLoad;
    private boolean mIsLoading;
    private View mContainer;

    public LoadingFooterLayout(Context context) {
        super(context);

        this.mCanLoad = true;
        this.mIsLoading = false;

        setupView(context);
    }

    public LoadingFooterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mCanLoad = true;
        this.mIsLoading = false;

        setupView(context);
    }

    private void setupView(Context context) {
        // Inflating into this attaches the layout as a child, so the lookup below finds the
        // container that setCanLoad and the background setters use.
        View.inflate(context, R.layout.item_list_loading_footer, this);
        mContainer = findViewById(R.id.rl_loading_container);
    }

    public void setCanLoad(boolean canLoad) {
        mCanLoad = canLoad;

        if (mCanLoad) {
            mContainer.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a footer that cannot load takes no space.
            mContainer.setVisibility(View.GONE);
        }
    }

    public boolean canLoad() {
        return mCanLoad;
    }

    public void setLoading(boolean isLoading) {
        mIsLoading = isLoading;
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        mContainer.setBackgroundResource(resId);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        mContainer.setBackgroundColor(color);
    }
}
