/*
 * Provides a tab page built on H5Fragment with its own layout. It can trigger a visibility load as
 * soon as its view exists, and it shows or hides the floating player bar by broadcast according to
 * scroll direction and distance.
 */
package com.zenretec.capsule.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.zenronex.ikk.R;
import com.zenretec.capsule.base.H5Fragment;
import com.zenretec.capsule.base.floating.FloatingPlayerViewV2;

public class TabH5Fragment extends H5Fragment {
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // When the bundle_key_need_load argument is true, the page acts as already visible instead
        // of waiting for a visibility event.
        if(bundle != null && bundle.getBoolean("bundle_key_need_load")) {
            onVisibilityChanged(true);
        }

        readArguments();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.xk_fragment_h5_tab;
    }

    private void readArguments() {
        setScrollListener(new ScrollListener() {

            int threshold = 30;

            @Override
            public void onScrolled(int dx, int dy, int oldx, int oldy) {
                // The change is the new vertical offset minus the old one. dy 200 and oldy 150
                // give 50 ≥ 30, which hides the bar. dy 20 and oldy 25 give -5, but dy ≤ 30 shows
                // the bar anyway near the top.
                int mdy = dy - oldy;
                if(mdy > 0) {// 向上滑动，隐藏
                    if(mdy >= threshold) {
                        setFloatingVisible(false);
                    }
                }else {//向下滑动，显示
                    if(-mdy >= threshold || dy <= 30) {//最上面一段距离，强制上悬播放条浮现
                        setFloatingVisible(true);
                    }
                }
            }

            private void setFloatingVisible(boolean b) {
                // The bar is toggled through a display broadcast built from this fragment's
                // context.
                FloatingPlayerViewV2.FloatingViewHelper.sendDisplayBroadcast(getContext(), b);
            }
        });
    }
}
