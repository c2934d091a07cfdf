/*
 * Lists curated albums and opens one on tap. requestData fetches the album list. parseProjects
 * maps the reply's data array to QualityProjectBean items, and QualityProjectAdapter shows each
 * one as an image and a title. Tapping a row passes the album id and title to
 * ProjectCourseListFragment through SimpleBackActivity. A blank header view gives the list top
 * spacing, which is why click positions are shifted by one.
 */
package com.zenronex.ikk.activity.homepage.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrira.doyao.skeleton.bean.home.QualityProjectBean;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.abase.BaseEntity;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.activity.abase.BaseRecycleViewFragment;
import com.zenronex.ikk.activity.abase.ListEntity;
import com.zenronex.ikk.api.ApiServiceHolder;
import com.zenronex.ikk.utils.DimensionUtil;
import com.zenronex.ikk.utils.ImageLoaderHelper;
import com.zenronex.ikk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class QualityProjectFragment extends BaseRecycleViewFragment {
    private QualityProjectAdapter adapter;

    @SuppressLint("ResourceAsColor")
    @Override
    protected BaseRecyclerAdapter<QualityProjectBean> createAdapter() {
        adapter = new QualityProjectAdapter(getActivity());
        // A blank header 18dp tall whose only job is to add space above the first album.
        RelativeLayout headView = new RelativeLayout(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DimensionUtil.dpToPx(18.0F));
        headView.setLayoutParams(params);
        adapter.setHeaderView(headView);
        return adapter;
    }

    @Override
    protected void onItemClick(View view, int postion) {
        super.onItemClick(view, postion);
        // Position 0 is the spacer header, so one is subtracted to index the data.
        QualityProjectBean bean = adapter.getItem(postion - 1);
        Bundle mBundle = new Bundle();
        // Stored as a string because ProjectCourseListFragment reads it with getString; an int
        // stored here would not be returned by that call.
        mBundle.putString("albumID", "" + bean.getAlbum_id());
        // The album title becomes the title of the next page.
        SimpleBackActivity.start(getActivity(), mBundle, bean.getTitle(), ProjectCourseListFragment.class);
    }

    @Override
    protected void onUserVisibilityChanged(boolean isVisibleToUser) {
        super.onUserVisibilityChanged(isVisibleToUser);
    }

    @Override
    protected void requestData() {
        ApiServiceHolder.getAlbumList(getResponseHandler());
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
    }

    @Override
    protected String getPageName() {
        return QualityProjectFragment.class.getSimpleName();
    }

    @Override
    protected ListEntity parseResponse(String response) throws Exception {
        return parseProjects(response);
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    class QualityProjectAdapter extends BaseRecyclerAdapter<QualityProjectBean> {

        public QualityProjectAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        protected View createItemView(ViewGroup parent, int viewType) {
            // Sets the action bar title from the launch bundle each time a row view is created;
            // with no arguments the title is left as it is.
            if (getArguments() != null) {
                String title = getArguments().getString("BUNDLE_KEY_PAGE_TITLE");
                setActionBarTitle(title);
            }
            // Inflated against the parent without attaching it, so the row's layout params are
            // resolved for the RecyclerView.
            return getInflater(parent.getContext()).inflate(
                    R.layout.v2_item_quality_project, parent, false);
        }

        @Override
        protected BaseViewHolder createItemViewHolder(View view,
                                                      int viewType) {
            return new ProjectViewHolder(viewType, view);
        }

        @Override
        protected void bindItemView(BaseViewHolder viewHolder, int position) {
            ProjectViewHolder holder = (ProjectViewHolder) viewHolder;
            QualityProjectBean item = getItem(position);
            // Loads the album photo without animation, then sets the title text.
            ImageLoaderHelper.getInstance().loadHomeImageNoAnim(item.getPhoto_url(), holder.picView);
            holder.titleView.setText(item.getTitle());
        }
    }

    /**
     * Looks up the image and title views once per row, so binding does not search the layout
     * again.
     */
    class ProjectViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        ImageView picView;
        TextView titleView;

        public ProjectViewHolder(int viewType, View itemView) {
            super(viewType, itemView);
            picView = (ImageView) itemView.findViewById(R.id.project_pic);
            titleView = (TextView) itemView.findViewById(R.id.project_title);
        }

    }

    // 解析精品合集
    private BaseEntity parseProjects(String response) {
        Logger.debug("Collect parseData", response);
        BaseEntity list = new BaseEntity();
        List<QualityProjectBean> data = new ArrayList<QualityProjectBean>();
        // Albums sit in a top-level data array; if it is absent, the null check in the loop leaves
        // the list empty.
        JSONArray jsonArray = JSON.parseObject(response).getJSONArray("data");
        for (int i = 0; jsonArray != null && i < jsonArray.size(); i++) {
            JSONObject jo = jsonArray.getJSONObject(i);
            QualityProjectBean bean = new QualityProjectBean();
            bean.setTitle(jo.getString("title"));
            // A missing numeric key becomes 0 through getIntValue.
            bean.setAlbum_id(jo.getIntValue("album_id"));
            bean.setPhoto_url(jo.getString("photo_url"));
            bean.setLink_url(jo.getString("link_url"));
            bean.setPattern(jo.getIntValue("pattern"));
            data.add(bean);
        }
        list.setList(data);
        return list;
    }

}
