/*
 * Loads notices page by page from ApiService.getMessages into a NoticeListAdapter inside a
 * BaseRecycleViewFragment, five per request. The msg id of the last parsed notice becomes the
 * cursor for the next page. The first page also merges in locally stored push notices and sorts
 * the result. The highest msg id seen is saved as LAST_MESSAGE_ID when the view is destroyed with
 * data, and a later adapter marks the row holding that id. The list refreshes each time the
 * fragment becomes visible to the user, and a row tap opens a course, a toast or a deep link
 * according to its type.
 */
package com.zenronex.ikk.activity.consult;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrira.doyao.skeleton.bean.notice.Notice;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.activity.abase.BaseEntity;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.activity.abase.BaseRecycleViewFragment;
import com.zenronex.ikk.activity.abase.ListEntity;
import com.zenronex.ikk.activity.course.CourseDetailActivity;
import com.zenronex.ikk.api.request.ApiService;
import com.zenronex.ikk.receive.PushContent;
import com.zenronex.ikk.utils.DeepLinkRouter;
import com.zenronex.ikk.utils.preference.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NoticeListFragment extends BaseRecycleViewFragment<Notice> {

    /**
     * Passed both to the request and to getPageSize, so the request and the base class use the
     * same page size.
     */
    private final int pageSize = 5;
    private NoticeListAdapter adapter;

    /**
     * Msg id of the last notice parsed, sent as the cursor for the next page; reset to 0 for a
     * first load.
     */
    private long cursorId = 0;
    /**
     * Starts from the saved value and is raised by parseResponse to the highest msg id seen.
     */
    private long lastReadMsgId = 0;
    private Handler handler;
    /**
     * Holds the last push notice the user tapped.
     */
    private Notice pushNotice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Created in onCreateView, which runs on the main thread, so parseResponse can post its
        // toast to that thread.
        handler = new Handler();
        lastReadMsgId = PreferenceUtils.getLong(IkkApp.getInstance(), "LAST_MESSAGE_ID", 0L);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every time the fragment becomes visible, the list reloads.
        if (isVisibleToUser) {
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected boolean isAutoRefresh() {
        return false;
    }

    @Override
    protected void loadData(boolean isFirstTime) {
        // A first load broadcasts the notice action with isRefresh 8 and restarts from cursor 0
        // instead of continuing from the last page.
        if (isFirstTime) {
            Intent intent = new Intent("INTENT_ACTION_NOTICE_ZENRONEX");
            intent.putExtra("isRefresh", 8);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            cursorId = 0;
        }
        ApiService.getMessages(cursorId, IkkApp.getInstance().getSessionId(), pageSize, getResponseHandler());
    }

    @Override
    protected int getPageSize() {
        return pageSize;
    }

    @Override
    protected ListEntity parseResponse(String jsonData) throws Exception {
        // An empty body yields null and no list.
        if (TextUtils.isEmpty(jsonData)) {
            return null;
        }
        BaseEntity data = new BaseEntity();
        JSONObject jsonResponse = JSONObject.parseObject(jsonData);
        int result = jsonResponse.getIntValue("result");
        // Only result 10000 is parsed as notices; any other result posts the server's description
        // as a toast and returns null.
        if (result == 10000) {
            JSONObject jsonDataResponse = (JSONObject) jsonResponse.get("data");
            JSONArray objArray = jsonDataResponse.getJSONArray("notices");
            List<Notice> dataList = new ArrayList<>();
            if (objArray != null && objArray.size() > 0) {
                for (int i = 0; i < objArray.size(); i++) {
                    Notice courseInfo = JSON.parseObject(objArray.getJSONObject(i).toJSONString(), Notice.class);
                    // For notices with ids 30, 29 and 28, lastReadMsgId becomes at least 30 and
                    // cursorId ends at 28, the last item in response order.
                    if (lastReadMsgId < courseInfo.getMsg_id())
                        lastReadMsgId = courseInfo.getMsg_id();
                    cursorId = courseInfo.getMsg_id();
                    dataList.add(courseInfo);
                }

                if (null != dataList && dataList.size() > 0) {
                    data.setList(dataList);
                } else {
                    return null;
                }
            }
            // Only the first page merges the stored push notices, and Collections.sort orders the
            // combined list by Notice's own compareTo.
            if (pageIndex == 1 && PushContent.getPushNoticeList(getActivity()) != null) {
                dataList.addAll(PushContent.getPushNoticeList(getActivity()));
                Collections.sort(dataList);
            }
            // An empty or missing notices array yields an entity with the push notices alone, or
            // an empty list, not null.
            data.setList(dataList);
            return data;
        }
        // Read here because it is only needed when the result is not 10000.
        String discription = jsonResponse.getString("description");
        handler.post(new Runnable() {
            @Override
            public void run() {
                showToast(discription);
            }
        });
        return null;
    }

    @Override
    protected BaseRecyclerAdapter<Notice> createAdapter() {
        // The highlight id is read from preferences, not from lastReadMsgId, so the marker shows
        // the value saved when the view was last destroyed.
        adapter = new NoticeListAdapter(getActivity(), PreferenceUtils.getLong(IkkApp.getInstance(), "LAST_MESSAGE_ID", 0L));
        return adapter;
    }

    @Override
    protected void onItemClick(View view, int position) {
        Notice notice = adapter.getItem(position);
        // Course notices open the course detail screen with the notice's sid and course id.
        // Video-recall notices only show a toast. Push notices turn pkg_content into an
        // ACTION_VIEW intent for DeepLinkRouter.
        switch (notice.getNoticeType()) {
            // 跳转到详情页
            case CLASSCHANGE:
            case TIMECHANGE:
                CourseDetailActivity.start(getActivity(), notice.getSid(), notice.getCourse_id());
                break;
            case VIDIORECALL:
                showToast("暂待开发！");
                break;
            case PUSHINFO:
                pushNotice = notice;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(notice.getPkg_content()));
                DeepLinkRouter.handleDeepLink(getActivity(), intent);
                break;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The id is saved only when the adapter holds items, so an empty list leaves the stored id
        // unchanged; the value saved is the highest seen across all parsed pages.
        if (adapter != null && adapter.getData().size() > 0) {
            PreferenceUtils.putLong(IkkApp.getInstance(), "LAST_MESSAGE_ID", lastReadMsgId);
        }
    }
}
