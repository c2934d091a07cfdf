/*
 * Lists every teacher passed in the fragment arguments, flags the school master and lets each
 * brief be expanded or collapsed. onCreateView reads the school id and the teacher list, and
 * onResume hands that list to the base class through refresh() and onDataLoaded. TeacherAdapter
 * binds each TeacherInfo to a TeacherViewHolder, and measureLines estimates how many lines a brief
 * needs against a fixed content width to decide whether the collapse toggle appears.
 */
package com.zenronex.ikk.activity.school;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrira.doyao.skeleton.bean.course.TeacherInfo;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseDetailRecycleViewFragment;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.utils.DimensionUtil;
import com.zenronex.ikk.utils.ImageLoaderHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class SchoolTeachersFragment extends BaseDetailRecycleViewFragment<TeacherInfo> {

    private int schoolId;
    /**
     * Starts empty, so an absent or wrongly typed argument gives an empty list instead of null.
     */
    private ArrayList<TeacherInfo> teachers = new ArrayList<TeacherInfo>();
    private int contentWidth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Bundle args = getArguments();
        schoolId = args.getInt("BUNDLE_KEY_SID");
        Serializable ser = args.getSerializable("BUNDLE_KEY_TEACHERS_INFO");

        if(ser != null && ser instanceof ArrayList) {
            teachers = (ArrayList<TeacherInfo>) ser;
        }

        // Estimated text column width in pixels, the screen width less a fixed 104dp; measureLines
        // divides by it.
        contentWidth = AppConfig.screenWidth - DimensionUtil.dpToPx(104.0F);

        setActionBarTitle(R.string.school_teachers);
        setRefreshEnabled(false);
        setTitle(getString(R.string.school_teacher_tip));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, giving the base class the same argument list again after
        // refresh().
        refresh();
        onDataLoaded(teachers);
    }

    @Override
    protected BaseRecyclerAdapter<TeacherInfo> createAdapter() {
        return new TeacherAdapter(getActivity());
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    class TeacherViewHolder extends BaseRecyclerAdapter.BaseViewHolder{

        public TeacherViewHolder(int type, View view)
        {
            super(type, view);
            iconView = (ImageView)view.findViewById(R.id.iv_teacher_icon);
            masterView = (ImageView)view.findViewById(R.id.iv_school_master);
            nameView = (TextView)view.findViewById(R.id.tv_teacher_name);
            introView = (TextView)view.findViewById(R.id.tv_teacher_intro);
            collapseView = view.findViewById(R.id.bt_collapse);
            collapseIcon = (ImageView)view.findViewById(R.id.bt_collapse_icon);
        }

        ImageView iconView;
        ImageView masterView;
        TextView nameView;
        TextView introView;
        ImageView collapseIcon;
        View collapseView;
    }

    class TeacherAdapter extends BaseRecyclerAdapter<TeacherInfo>{
        public TeacherAdapter(Context context) {
            super(context);
        }

        @Override
        protected View createItemView(ViewGroup parent, int viewType) {
            return getInflater(getActivity()).inflate(R.layout.item_teacher_info, parent, false);
        }

        @Override
        protected BaseViewHolder createItemViewHolder(View itemView, int viewType) {
            return new TeacherViewHolder(viewType, itemView);
        }

        @Override
        protected void bindItemView(final BaseRecyclerAdapter.BaseViewHolder k, int i) {

            final TeacherViewHolder holder = (TeacherViewHolder)k;

            final TeacherInfo teacher = getItem(i);

            ImageLoaderHelper.getInstance().loadUserIconCircle(teacher.getAvatar(), holder.iconView);

            if(schoolId == teacher.getUid())
                holder.masterView.setVisibility(View.VISIBLE);
            else
                holder.masterView.setVisibility(View.GONE);

            holder.nameView.setText(teacher.getTeacherName());
            String intro = teacher.getBrief();
            holder.introView.setText(intro);
            // Holders are recycled, so each bind resets the intro to expanded (50 lines) with the
            // up arrow, and the new listener below starts with collapsed = false to match.
            holder.introView.setMaxLines(50);
            holder.collapseIcon.setBackgroundResource(R.drawable.arrow_up);

            // Worked case: a measured width of 700px with contentWidth 300px gives 700 / 300 = 2,
            // plus one for the remainder of 100, so 3 lines and the toggle stays hidden; 4 or more
            // lines show it.
            int introLines = measureLines(holder.introView, intro);
            if(introLines <= 3)
                holder.collapseView.setVisibility(View.GONE);
            else
                holder.collapseView.setVisibility(View.VISIBLE);

            holder.collapseView.setOnClickListener(new View.OnClickListener() {

                // Per-listener state; a fresh listener is set on every bind, so a rebound row
                // always starts expanded.
                private boolean collapsed = false;

                @Override
                public void onClick(View v) {
                    if(collapsed){
                        holder.introView.setMaxLines(50);
                        holder.collapseIcon.setBackgroundResource(R.drawable.arrow_up);
                    }
                    else{
                        holder.introView.setMaxLines(3);
                        holder.collapseIcon.setBackgroundResource(R.drawable.arrow_down);
                    }

                    collapsed = !collapsed;
                }
            });
        }
    }

    /**
     * Estimates the line count as the text's single-line pixel width divided by contentWidth,
     * rounded up; an exact multiple such as 600 / 300 gives 2 with no extra line.
     */
    private int measureLines(TextView view, String text){
        int width = (int) view.getPaint().measureText(text);
        int lines = width / contentWidth;
        if(width % contentWidth > 0)
            lines++;

        return lines;
    }
}
