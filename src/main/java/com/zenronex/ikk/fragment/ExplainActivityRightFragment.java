/*
 * Builds the right-hand slide-out menu of the explanation screen: it inflates a layout with a
 * quiz-name label and two buttons, and passes button taps to the hosting
 * ExplainPapersSlidingActivity. The activity reference comes from the one-argument constructor, or
 * from getActivity() in onActivityCreated when the fragment was made with the no-argument
 * constructor. setTitle works only after onCreateView, because the label is looked up there.
 */
package com.zenronex.ikk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.ExplainPapersSlidingActivity;

public class ExplainActivityRightFragment extends Fragment {

    private TextView titleView;
    private Button breakButton;
    private Button clearButton;

    private ExplainPapersSlidingActivity activity;

    public ExplainActivityRightFragment() {
        super();
    }

    /**
     * The activity is passed through a constructor, which the lint suppression covers; after the
     * system recreates the fragment, this field starts null and onActivityCreated fills it.
     */
    @SuppressLint("ValidFragment")
    public ExplainActivityRightFragment(ExplainPapersSlidingActivity act) {
        activity = act;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_right_explain_activity, null);
        titleView = (TextView) view.findViewById(R.id.tv_explain_right_quiz_name);
        breakButton = (Button) view.findViewById(R.id.btn_break_report_explain_right);
        clearButton = (Button) view.findViewById(R.id.btn_clear_quiz_history);
        bindListeners();
        return view;
    }

    private void bindListeners() {
        breakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Closes the explanation screen through a plain finish.
                activity.finish();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the other button, this one closes through finishWithResult, so the caller
                // gets a result back.
                activity.finishWithResult();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The field is filled only when it is still empty and the host really is the expected
        // activity, so a constructor-supplied reference is kept.
        if (activity == null && getActivity() instanceof ExplainPapersSlidingActivity) {
            activity = (ExplainPapersSlidingActivity) getActivity();
        }
    }

    public void setTitle(String title) {
        // A null title leaves the label's current text unchanged.
        if (title != null) {
            titleView.setText(title);
        }
    }


}
