/*
 * Shows the intro tab for the school held in AppConfig.currentSchool: satisfaction rate, student
 * count, founding date, favourite count, notice, brief and up to three teacher cards. onCreate
 * reads the school master's id from the "SID" argument and takes the school object. onCreateView
 * inflates the layout and bindViews fills every widget from that object, so the school must be set
 * before the view is built. The teacher whose uid equals that id is moved to the front of the list
 * and gets the master badge. When there are more than three teachers, tapping the more row opens
 * SchoolTeachersFragment with the full list and the same id.
 */
package com.zenronex.ikk.activity.school;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.bean.course.SchoolInfo;
import com.evrira.doyao.skeleton.bean.course.TeacherInfo;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.DetailContainerActivity;
import com.zenronex.ikk.activity.abase.BaseFragment;
import com.zenronex.ikk.utils.DateUtil;
import com.zenronex.ikk.utils.ImageLoaderHelper;

import java.util.ArrayList;

public class SchoolIntroFragment extends BaseFragment {

    private View rootView;
    private LinearLayout teachersContainer;
    private RelativeLayout teachersMoreLayout;
    private TextView introText;
    private View introContainer;
    private View noticeContainer;
    private View teachersLayout;
    private SchoolInfo schoolInfo;
    private ArrayList<TeacherInfo> teacherList;
    private ArrayList<View> teacherViews;
    private TextView noticeText;
    private TextView goodRateText;
    private TextView studentNumText;
    private TextView createTimeText;
    private TextView collectNumText;
    private int schoolId;
    private int teacherCount;
    private TextView teachersMoreIcon;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if(args != null){
            // The argument is a long narrowed to int, and this int is what gets compared with each
            // teacher's uid to pick out the master.
            schoolId = (int)args.getLong("SID");
        }
        schoolInfo = AppConfig.currentSchool;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Page timing is reported only once the base class has set mIsCreate, so a visibility hint
        // that arrives before creation sends no start or end event.
        if(mIsCreate)
        {
            if(isVisibleToUser)
            {
                Skeleton.getComponent().getStatistics().onPageStart(getActivity(), "SCHOOL-学校简介");
            }
            else
            {
                Skeleton.getComponent().getStatistics().onPageEnd(getActivity(), "SCHOOL-学校简介");
            }
        }
    }

    @Override
    protected boolean statisLive() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v2_view_school_intro_fragment, null);
        bindViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void bindViews() {
        teachersLayout = rootView.findViewById(R.id.ll_teachers);
        introContainer = rootView.findViewById(R.id.ll_school_intro_container);
        noticeText = (TextView) rootView.findViewById(R.id.tv_schol_notice);
        noticeContainer = rootView.findViewById(R.id.ll_notice_container);
        teachersContainer = (LinearLayout) rootView.findViewById(R.id.ll_teachers_container);
        teachersMoreLayout = (RelativeLayout) rootView.findViewById(R.id.rl_teachers_more);
        teachersMoreIcon = (TextView) rootView.findViewById(R.id.iv_teachers_more);
        introText = (TextView) rootView.findViewById(R.id.tv_school_intro);
        goodRateText = (TextView) rootView.findViewById(R.id.school_info_good_rate);
        studentNumText = (TextView) rootView.findViewById(R.id.school_info_Student_num);
        createTimeText = (TextView) rootView.findViewById(R.id.school_info_create_time);
        collectNumText = (TextView) rootView.findViewById(R.id.school_info_collect_num);
        teachersMoreLayout.setOnClickListener(this);

        goodRateText.setText("满意度   " + schoolInfo.getGoodRate() + "%");
        studentNumText.setText("学生数   " + schoolInfo.getStudentNumber());
        // The stored time is multiplied by 1000L as a long, so a seconds value such as
        // 1,500,000,000 becomes 1,500,000,000,000 ms without int overflow before it is formatted
        // with the pattern5 string.
        String createTime = DateUtil.formatDate(schoolInfo.getCreateTime() * 1000L, getActivity().getString(R.string.pattern5));
        createTimeText.setText("建校时间   " + createTime);
        collectNumText.setText("收藏数   " + schoolInfo.getCollectNumber());

        noticeText.setText(schoolInfo.getNotice());
        introText.setText(schoolInfo.getBrief());

        // Clearing first leaves the container holding only the three slots added below.
        teachersContainer.removeAllViews();

        // Three card views are inflated and added hidden, and only the first min(teacherCount, 3)
        // are filled and shown, so with one teacher two empty cards stay GONE.
        teacherViews = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View view = View.inflate(getActivity(), R.layout.item_teacher_info, null);
            teacherViews.add(view);
        }

        for (int i = 0; i < 3; i++) {
            teacherViews.get(i).setVisibility(View.GONE);
            teachersContainer.addView(teacherViews.get(i));
        }

        teacherList = schoolInfo.getTeacherList();

        // 如果是校长，需要将校长列到老师列表最前面
        teacherCount = teacherList == null ? 0 : teacherList.size();
        // remove(i) followed by add(0) keeps the size at teacherCount and only shifts the elements
        // before i, so the loop goes on with i + 1 without skipping anyone; the list returned by
        // getTeacherList() is changed in place.
        for (int i = 0; i < teacherCount; i++) {
            // 如果是校长
            if(teacherList.get(i).getUid() == schoolId){
                // 删除，然后在最前面添加
                TeacherInfo temp = teacherList.remove(i);
                teacherList.add(0, temp);
            }
        }

        // With three or fewer teachers every teacher already has a card, so the more icon is
        // hidden, matching the early return in onClick.
        if(teacherCount <= 3){
            teachersMoreIcon.setVisibility(View.GONE);
        }

        for (int i = 0; i < teacherCount && i < 3; i++) {
            TeacherInfo teacher = teacherList.get(i);
            ImageView teacherIcon = (ImageView) teacherViews.get(i).findViewById(R.id.iv_teacher_icon);
            ImageView schoolMaster = (ImageView) teacherViews.get(i).findViewById(R.id.iv_school_master);//校长
            TextView teacherName = (TextView) teacherViews.get(i).findViewById(R.id.tv_teacher_name);
            TextView teacherIntro = (TextView) teacherViews.get(i).findViewById(R.id.tv_teacher_intro);

            ImageLoaderHelper.getInstance().loadUserIconCircle(teacher.getAvatar(), teacherIcon);
            teacherName.setText(teacher.getTeacherName());

            if(schoolId == teacher.getUid())
                schoolMaster.setVisibility(View.VISIBLE);
            else
                schoolMaster.setVisibility(View.GONE);

            teacherIntro.setText(teacher.getBrief());

            teacherViews.get(i).setVisibility(View.VISIBLE);
        }

        if(TextUtils.isEmpty(schoolInfo.getNotice())){
            noticeContainer.setVisibility(View.GONE);
        }
        else{
            noticeContainer.setVisibility(View.VISIBLE);
        }

        // A null list and an empty list both hide the whole teacher section; the notice and brief
        // sections below likewise hide on null or empty text through TextUtils.isEmpty.
        if(teacherList != null && teacherList.size() > 0)
        {
            teachersLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            teachersLayout.setVisibility(View.GONE);
        }

        if(TextUtils.isEmpty(schoolInfo.getBrief()))
        {
            introContainer.setVisibility(View.GONE);
        }
        else
        {
            introContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        if(id == R.id.rl_teachers_more){
            // Same threshold as the hidden icon: with three or fewer teachers all are on screen
            // already, so the tap does nothing.
            if(teacherCount <= 3){
                return;
            }

            Bundle data = new Bundle();
            // These keys, and the list already reordered with the master first, are what
            // SchoolTeachersFragment reads back in its onCreateView.
            data.putSerializable("BUNDLE_KEY_TEACHERS_INFO", teacherList);
            data.putInt("BUNDLE_KEY_SID", schoolId);
            DetailContainerActivity.startPage(getActivity(), data, "学校老师", SchoolTeachersFragment.class);
        }
    }


}
