/*
 * Lists either the questions the logged-in user asked or the ones they answered, chosen by
 * BUNDLE_KEY_AQ_TYPE, where 1 means asked and any other value means answered. onCreateView reads
 * the type before the base class builds the view, and requestData picks the matching ServiceApi
 * call with the session id. parseResponse turns the DataList array into Course2 items for
 * MyQuestionAdapter. Tapping an item opens CourseAQInfoFragment unless the course's stored expiry
 * has passed, and a return with result 4098 on request 4097 reloads the list.
 */
package com.zenronex.ikk.activity.answer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evrira.doyao.skeleton.Skeleton;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.abase.BaseEntity;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.activity.abase.BaseRecycleViewFragment;
import com.zenronex.ikk.activity.abase.ListEntity;
import com.zenronex.ikk.api.request.ServiceApi;
import com.zenronex.ikk.bean.playback.Course2;
import com.zenronex.ikk.parser.QuestionParser;
import com.zenronex.ikk.net.message.CourseInfo;
import com.zenronex.ikk.utils.DateUtil;

import java.util.List;

/**
 * 我的问答
 */
public final class MyAQFragment extends BaseRecycleViewFragment<Course2> {
    /**
     * Starts at 1 but onCreateView overwrites it; a missing argument reads as 0, which selects the
     * answered list.
     */
    private int questionType = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before super.onCreateView, so it is already set while the base class builds the
        // view and the adapter.
        questionType = getArguments().getInt("BUNDLE_KEY_AQ_TYPE");
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    protected boolean statisLive() {
        return false;
    }

    @Override
    protected void requestData() {
        if (questionType == 1) {
            ServiceApi.requestAskedList(getResponseHandler(), IkkApp.getInstance().getSessionId(), pageSize, pageIndex);
        } else {
            ServiceApi.requestAnswerList(getResponseHandler(), IkkApp.getInstance().getSessionId(), pageSize, pageIndex);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reports only once mIsCreate is true; showing and hiding the tab send a start or end
        // event under the same page name, so each pair stays matched.
        if (mIsCreate) {
            String bar;
            if (questionType == 1) {
                bar = "我的问答-我的提问";
            } else {
                bar = "我的问答-我的回答";
            }
            if (isVisibleToUser) {
                Skeleton.getComponent().getStatistics().onPageStart(getActivity(), bar);
            } else {
                Skeleton.getComponent().getStatistics().onPageEnd(getActivity(), bar);
            }
        }
    }

    @Override
    protected ListEntity parseResponse(String response) throws Exception {
        List<Course2> collectBeens = QuestionParser.parseList(JSONObject.parseObject(response)
                .getJSONArray("DataList"));
        BaseEntity entity = new BaseEntity();
        entity.setList(collectBeens);
        return entity;
    }

    @Override
    protected BaseRecyclerAdapter<Course2> createAdapter() {
        return new MyQuestionAdapter(getActivity());
    }

    @Override
    protected int getPageSize() {
        return 25;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used in openAnswerInfo; super runs first.
        if (requestCode == 4097
                &&
                resultCode == 4098) {
            refresh();
        }
    }


    /**
     * 打开问题详情页面
     */
    private void openAnswerInfo(boolean isShowInput, Course2 bean) {
        // The course id comes from getUpdateTime, and the expiry is compared in seconds. For
        // example, with an expiry of 1000 and a current time of 1001000 ms (1001 s), the course
        // counts as expired and a toast replaces the navigation. Courses missing from
        // chatIdentities are never blocked.
        CourseInfo bought = AppConfig.chatIdentities.get(bean.getUpdateTime());
        if (bought != null && bought.getExpiryTimeStamp() < (System.currentTimeMillis() / 1000)) {
            showToast(R.string.course_expired);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("BUNDLE_KEY_COURSEID", bean.getUpdateTime());
        bundle.putLong("BUNDLE_KEY_UID", IkkApp.getInstance().getSessionId());

        bundle.putLong("BUNDLE_KEY_QUESTION_ID", bean.getEndTime());
        bundle.putLong("BUNDLE_KEY_SID", bean.getDuration());
        bundle.putBoolean("BUNDLE_KEY_ISSHOW_INPUT", isShowInput);
        // Enrolment is passed as 1 unconditionally; the expiry check above is the only gate.
        bundle.putInt("BUNDLE_KEY_ISBOUGHT", 1);
        SimpleBackActivity.startForResult(getActivity(), bundle, null, CourseAQInfoFragment.class, 4097);
    }


    /**
     * <pre>
     * 提问adapter
     * </pre>
     */
    class MyQuestionAdapter extends BaseRecyclerAdapter<Course2> {

        public MyQuestionAdapter(Context context) {
            super(context);
        }

        @Override
        protected View createItemView(ViewGroup parent, int viewType) {
            int type = questionType;
            return getInflater(getActivity()).inflate(R.layout.item_my_question_info, parent, false);
        }

        @Override
        protected BaseViewHolder createItemViewHolder(View itemView, int viewType) {
            return new MyQuestionViewHolder(viewType, itemView);
        }

        @Override
        protected void bindItemView(BaseViewHolder holder, int position) {
            MyQuestionViewHolder realHolder = (MyQuestionViewHolder) holder;
            final Course2 bean = getItem(position);
            realHolder.contentText.setText(bean.getTitle());
            // getExpireTime is treated as seconds, and multiplying by 1000L keeps the product in
            // long arithmetic.
            realHolder.answerTimeText.setText(DateUtil.formatTimeAgo(getActivity(), bean.getExpireTime() * 1000L));
            realHolder.answerCountText.setText(bean.getLevel() + "");
            // The displayed name is taken from getCoverUrl.
            realHolder.nameText.setText(bean.getCoverUrl());
            realHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on an item opens the details without the input box.
                    openAnswerInfo(false, bean);
                }
            });
        }
    }


    /**
     * <pre>
     * 提问holder
     * </pre>
     */
    class MyQuestionViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        View itemView;
        TextView contentText;
        TextView answerTimeText;
        TextView answerCountText;
        TextView nameText;

        public MyQuestionViewHolder(int itemViewType, View itemView) {
            super(itemViewType, itemView);
            this.itemView = itemView;
            contentText = (TextView) itemView.findViewById(R.id.myquestion_content);
            answerTimeText = (TextView) itemView.findViewById(R.id.myquestion_answer_time);
            answerCountText = (TextView) itemView.findViewById(R.id.myquestion_answer_count);
            nameText = (TextView) itemView.findViewById(R.id.myquestion_name_tv);
        }
    }
}
