/*
 * Shows the user's own tags and groups of recommended tags, and submits the current selection.
 * loadGeneTags fetches a GeneTagBean with a signed request. It builds a flat list of TagGroup rows
 * marked with type numbers from 0 to 4 for the GeneListAdapter. The toolbar's right button submits
 * the List<GeneTag> returned by the adapter's shouldShowFooter. submitTags joins the tag ids with
 * commas, sends "-1" when there are none, and on success posts a bus event, opens MainActivity_v2
 * at index 0 and finishes. tagBean and recommendTags keep the most recent reply.
 */
package com.zenronex.ikk.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.bean.gene.GeneTag;
import com.evrira.doyao.skeleton.bean.gene.GeneTagBean;
import com.evrira.doyao.skeleton.bean.gene.TagGroup;
import com.evrira.doyao.skeleton.http.ApiCallback;
import com.evrira.doyao.skeleton.http.BaseResponse2;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.MainActivity_v2;
import com.zenronex.ikk.activity.abase.BaseRecycleViewFragment;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.adapter.GeneListAdapter;
import com.zenronex.ikk.api.ApiSigner;
import com.zenronex.ikk.bus.BusHolder;
import com.zenronex.ikk.stat.SkeletonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 基因管理
 *
 */

public class GeneManagerFragment extends BaseRecycleViewFragment{

    private GeneListAdapter tagAdapter;
    /**
     * Holds the latest reply; null until the first successful load.
     */
    private GeneTagBean tagBean = null;
    /**
     * Replaced on every load with the reply's recommended groups, which may be null.
     */
    List<TagGroup> recommendTags;

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        tagAdapter = new GeneListAdapter(getContext());
        tagAdapter.setRecyclerView(recyclerView);
        tagAdapter.setLayoutResId(R.layout.view_gene_flowlayout);
        return tagAdapter;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View contentView = super.createContentView(inflater,parent,savedInstanceState);
        // With pull-to-refresh off, the list is loaded only through requestData.
        refreshLayout.setEnabled(false);

        contentView.setBackgroundColor(getContext().getResources().getColor(R.color.color_F3F3F3));
        return contentView;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        TextView centerBtn = (TextView) mToolbarContainer.findViewById(R.id.toolbar_center_btn);
        centerBtn.setText("基因管理");
    }

    /**
     * The bus event, the jump to main tab 0 and finish() run only once the submit reply succeeds.
     */
    @Override
    protected void onRightBtnClick() {
        // SkeletonHelper.noopP gets the activity and a label before the submit request starts.
        SkeletonHelper.noopP(getActivity(), "个人中心-我的基因管理-提交按钮的点击");
        // Here shouldShowFooter returns the list of GeneTag that submitTags walks through; null
        // elements in it are skipped.
        submitTags(tagAdapter.shouldShowFooter());
    }

    @Override
    protected void setRightBtnText(int rightBtnTxt) {
        super.setRightBtnText(rightBtnTxt);
    }

    @Override
    protected void requestData() {
        loadGeneTags();
    }

    private void loadGeneTags(){
        // A null session id becomes the text "null" through this concatenation.
        String sessionId = ""+IkkApp.initCache().getSessionId();

        Map<String,Object> params = new HashMap<>();
        params.put("uid",sessionId);
        // uid is added before signing, and the returned map replaces the original one.
        params = ApiSigner.addSignedParams(params);


        Call<BaseResponse2<GeneTagBean>> call = Skeleton.getComponent().getApiService().managerTags(sessionId,params);

        enQueue(call, new ApiCallback<BaseResponse2<GeneTagBean>>() {
            @Override
            public void onSucess(Call<BaseResponse2<GeneTagBean>> call, Response<BaseResponse2<GeneTagBean>> response) {

                tagBean = response.body().data;

                recommendTags =  tagBean.getRecommendTags();
                // Logs the number of recommended groups, with 0 when the list is null.
                Log.i("fl",""+(recommendTags == null ? 0 : recommendTags.size()));
                List<TagGroup> data = new ArrayList<>();
                // Row order is type 0 (own-tags title), type 1 (own tags), then, when there are
                // recommended tags, type 2 (recommend title) and the non-empty recommended groups
                // at level 3, and finally type 4.
                TagGroup mineTitle = new TagGroup(0,null);
                data.add(mineTitle);

                List<GeneTag> mineTags = tagBean.getMineTags();

                // Own tags are wrapped even when empty or null, so the title row and own-tags row
                // always appear.
                TagGroup mineTagGroup = new TagGroup(1,mineTags);
                data.add(mineTagGroup);
                if (recommendTags!=null && recommendTags.size() > 0){
                    TagGroup recommmandTitle = new TagGroup(2,null);
                    data.add(recommmandTitle);

                    for (TagGroup tagGroup : recommendTags){
                        // The level is set on every recommended group, including those skipped
                        // below.
                        tagGroup.setLevel(3);
                        // Groups with null or empty tags are left out. If all of them are empty,
                        // the recommend title row still appears with nothing under it.
                        if (tagGroup.getTags()!=null && tagGroup.getTags().size()>0){
                            data.add(tagGroup);
                        }
                    }
                }
                // append a trailing entry of type 4
                data.add(new TagGroup(4,null));
                showData(data);
                hideLoading();
            }
        });
    }

    /**
     * 提交选中的标签
     */
    private void submitTags(List<GeneTag> tagsId){
        StringBuilder selTags = new StringBuilder();
        // Null entries are skipped. For example, ids 4 and 9 give "4,9," and then "4,9".
        for(GeneTag tag:tagsId){
            if (tag!=null){
                selTags.append(tag.getTagId() + ",");
            }
        }

        //去掉最后一个逗号
        if (selTags.length() > 0) {
            selTags.deleteCharAt(selTags.length() - 1);
        }
        String tagsStr = selTags.toString();
        if (tagsStr.equals("")){
            // An empty selection is sent as "-1" instead of an empty string, so removing every tag
            // still sends a request.
            tagsStr = "-1";
        }

        String sessionId = ""+IkkApp.initCache().getSessionId();

        Map<String,Object> params = new HashMap<>();
        params.put("uid",sessionId);
        // tag_ids goes into the signed params and is also passed to updateSelectedTags as its own
        // argument, next to the session id.
        params.put("tag_ids",tagsStr);
        params = ApiSigner.addSignedParams(params);

        Call<BaseResponse2> call = Skeleton.getComponent().getApiService().updateSelectedTags(sessionId,tagsStr,params);
        enQueue(call, new ApiCallback<BaseResponse2>() {
            @Override
            public void onSucess(Call<BaseResponse2> call, Response<BaseResponse2> response) {
                super.onSucess(call, response);
                // The reply can arrive after the fragment has left its activity. Returning here
                // avoids calling methods on a null activity.
                if (getActivity() == null) {
                    return;
                }
                //发送广播
                BusHolder.BusEvent event = new BusHolder.BusEvent(100);
                BusHolder.getEventBus().post(event);
                // The selected index 0 is passed as an extra. The main activity is started before
                // finish() closes this screen.
                Intent intent = new Intent(getActivity(), MainActivity_v2.class);
                intent.putExtra("BUNDLE_KEY_SELECTED_INDEX", 0);
                getActivity().startActivity(intent);

                getActivity().finish();
            }

            @Override
            public void onFail(String errMsg) {
                super.onFail(errMsg);
                // On failure only a toast is shown, and the screen stays open so the user can
                // submit again.
                showToast("提交失败");
            }
        });

    }

    @Override
    protected int getRightBtnText() {
        return R.string.gene_submit;
    }

    @Override
    protected int getToolBarCustomView() {
        return R.layout.v2_view_toolbar_center_textview_xk;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }
}
