/*
 * Lets the user choose interest tags from a list supplied by the server and submit them.
 * onCreateView builds the grid and starts loadTags, whose result creates a TagAdapter that keeps
 * the checked tags in its own selectedTags list. The submit button reads that list, and saveTags
 * posts the tag ids as one comma-separated string. A successful submit posts a bus event and
 * closes the activity, and the skip button closes it as well.
 */
package com.zenronex.ikk.course.catetory.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.bean.home.IndividuationTag;
import com.evrira.doyao.skeleton.http.ApiCallback;
import com.evrira.doyao.skeleton.http.BaseResponse2;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseFragment;
import com.zenronex.ikk.api.ApiSigner;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.api.request.ApiService;
import com.zenronex.ikk.bus.BusHolder;
import com.zenronex.ikk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import retrofit2.Call;
import retrofit2.Response;

public class IndiTagFragment extends BaseFragment {

    protected final static String logTag = null;
    private GridView tagGrid;
    private TagAdapter tagAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v2_fragment_indi_tag, null);
        initViews(view);
        loadTags();
        return view;
    }

    private void initViews(View view) {
        tagGrid = (GridView) view.findViewById(R.id.indi_fm_grid_view);
        view.findViewById(R.id.indi_set_tags_to_server).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // tagAdapter stays null until the tags have loaded, so an early tap passes null
                // and saveTags only shows its prompt.
                List<IndividuationTag> tags = tagAdapter == null ? null : tagAdapter.getSelectedTags();
                saveTags(tags);
            }
        });

        view.findViewById(R.id.indi_ignore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IndiTagFragment.this.getActivity().finish();
            }
        });
    }

    /**
     * 展示推荐标签
     *
     * @param tags
     */
    private void showTags(List<IndividuationTag> tags) {
        tagAdapter = new TagAdapter(tags);
        tagGrid.setAdapter(this.tagAdapter);
    }

    /**
     * 后台加载标签
     */
    private void loadTags() {
        enQueue(Skeleton.getComponent().getApiService().selectedTags(ApiSigner.addSignedParams(null)), new ApiCallback<BaseResponse2<List<IndividuationTag>>>() {
            @Override
            public void onSucess(Call<BaseResponse2<List<IndividuationTag>>> call, Response<BaseResponse2<List<IndividuationTag>>> response) {
                // Only code 10000 fills the grid; any other code shows the server's description,
                // or "null" if it has none, and leaves the grid empty.
                if (response.body().code == 10000) {
                    showTags(response.body().data);
                } else {
                    showToast(""+response.body().description);
                }
            }

            @Override
            public void onFail(String message) {
                showToast("获取数据失败");
                // When the tags cannot be loaded, the screen is closed after the toast.
                getActivity().finish();
            }
        });
    }

    /**
     * 提交选择的标签
     *
     * @param tags
     */
    private void saveTags(List<IndividuationTag> tags) {
        // An empty or null selection sends nothing and only asks the user to pick a tag.
        if (tags != null && tags.size() > 0) {
            StringBuffer tagIds = new StringBuffer();
            for (IndividuationTag tag : tags) {
                tagIds.append(tag.getTagId() + ",");
            }
            // Removes the trailing comma left by the loop; for tags with ids 3 and 7 the text
            // "3,7," becomes "3,7". The size check above guarantees there is at least one comma to
            // remove.
            tagIds.deleteCharAt(tagIds.length() - 1);
            // The handler is given this fragment, and its callbacks receive it back as an Object
            // that is cast to Fragment before being passed on.
            ApiService.setSelectTags(tagIds.toString(), new WeakResponseHandler(IndiTagFragment.this) {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable, Object fragment) {
                    handleFailure(statusCode, headers, responseString, throwable, (Fragment) fragment);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString, Object fragment) {
                    handleSuccess(statusCode, headers, responseString, (Fragment) fragment);
                }

                public void handleFailure(int statusCode, Header[] headers, String responseString, Throwable throwable, Fragment fragment) {
                    Logger.error(logTag, "设置标签数据：" + responseString + " t=" + throwable.toString());
                    showToast("设置标签数据失败，请重新提交");
                }

                public void handleSuccess(int statusCode, Header[] headers, String responseString, Fragment fragment) {
                    Logger.debug(logTag, "标签数据：" + responseString);
                    JSONObject data = JSONObject.parseObject(responseString);
                    // The response text is parsed as JSON, and only a result of 10000 counts as
                    // success; any other result keeps the screen open so the user can submit
                    // again.
                    if (data.getIntValue("result") == 10000) {
                        BusHolder.BusEvent busEvent = new BusHolder.BusEvent(100);
                        BusHolder.getEventBus().post(busEvent);
                        IndiTagFragment.this.getActivity().finish();
                    } else {
                        showToast("设置标签数据失败，请重新提交");
                    }
                }
            });
        } else {
            showToast("请选择您想学的知识标签");
        }
    }

    /**
     * 标签适配器
     */
    class TagAdapter extends BaseAdapter {

        private List<IndividuationTag> tags;

        /**
         * Filled and emptied by the check boxes in getView. Membership is tested with contains and
         * remove, so it depends on IndividuationTag equality.
         */
        private List<IndividuationTag> selectedTags = new ArrayList<>();

        public TagAdapter(List<IndividuationTag> tags) {
            this.tags = tags;
        }

        public List<IndividuationTag> getSelectedTags() {
            return selectedTags;
        }

        @Override
        public int getCount() {
            return this.tags == null ? 0 : this.tags.size();
        }

        @Override
        public Object getItem(int position) {
            return this.tags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.item_indi_tag, null);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.indi_item_tag_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.checkBox.setText(this.tags.get(position).getTagName());
            // The old listener is removed before setChecked, so restoring the state of a recycled
            // row does not fire a listener bound to another position and change selectedTags by
            // mistake.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(selectedTags.contains(this.tags.get(position)));
            holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (checked) {
                        // The listener captures this row's position, so a check adds that tag and
                        // an uncheck removes it.
                        selectedTags.add(tags.get(position));
                    } else {
                        selectedTags.remove(tags.get(position));
                    }
                }
            });
            return convertView;
        }
    }

    class ViewHolder {
        CheckBox checkBox;
    }
}
