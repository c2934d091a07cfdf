/*
 * Shows a school's introduction text under a toolbar titled with the school-about string; the text
 * is read from the "about_school" argument, so callers must put it in the fragment's arguments. A
 * back press goes to the host activity before the base class handles it.
 */
package com.zenronex.ikk.activity.school;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.ToolBarFragment;

/**
 *
 * 介绍学校的页面
 */
public class SchoolAboutFragment extends ToolBarFragment {

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View rootView = inflater.inflate(R.layout.activity_about_school, null);
        bindView(rootView);
        return rootView;
    }

    protected void bindView(View rootView) {
        setActionBarTitle(R.string.school_about);
        // getArguments() returns null when no arguments were set, so this line throws without
        // them.
        String content = getArguments().getString("about_school");
        TextView about = (TextView) rootView.findViewById(R.id.tv_shcool_about);
        about.setText(content);
    }

    @Override
    public boolean onBackPressed() {
        getActivity().onBackPressed();
        return super.onBackPressed();
    }
}
