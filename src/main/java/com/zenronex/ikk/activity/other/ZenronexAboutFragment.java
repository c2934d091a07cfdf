/*
 * Shows a static about page under a toolbar titled from the about string resource.
 */
package com.zenronex.ikk.activity.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.ToolBarFragment;

public class ZenronexAboutFragment extends ToolBarFragment {
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        setActionBarTitle(R.string.about);
        // With a null root, the layout's own root layout parameters are not applied when it is
        // inflated.
        View contentView = inflater.inflate(R.layout.activity_about_ikk, null);
        return contentView;
    }
}
