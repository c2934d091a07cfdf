package com.zenronex.ikk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 课程、学校详情的二级页面容器，与SimpleBackActivity一样承载一个fragment
 */
public class DetailContainerActivity extends SimpleBackActivity {

    public static void startPage(Context context, Bundle bundle, String title, Class<? extends Fragment> clz) {
        Intent intent = buildIntent(context, bundle, title, clz);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * showTitle为false时不把标题传给页面
     */
    public static void startPageWithTitleFlag(Context context, boolean showTitle, Bundle bundle, String title,
                                              Class<? extends Fragment> clz) {
        startPage(context, bundle, showTitle ? title : null, clz);
    }

    public static void startPageForResult(Activity activity, Bundle bundle, String title,
                                          Class<? extends Fragment> clz, int requestCode) {
        activity.startActivityForResult(buildIntent(activity, bundle, title, clz), requestCode);
    }

    private static Intent buildIntent(Context context, Bundle bundle, String title, Class<? extends Fragment> clz) {
        if (bundle != null) {
            bundle.putString("BUNDLE_KEY_PAGE_TITLE", title);
        }
        FragmentPageBean bean = new FragmentPageBean(clz, title, bundle);
        Intent intent = new Intent(context, DetailContainerActivity.class);
        intent.putExtra("BUNDLE_KEY_FRAGMENT_BEAN", bean);
        return intent;
    }
}
