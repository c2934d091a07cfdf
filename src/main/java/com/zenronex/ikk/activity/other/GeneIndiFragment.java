/*
 * Lets the user pick tags of interest and submit them. requestData loads the selectable tag groups
 * with a signed request keyed by the session id. It marks every group as level 3, appends an entry
 * of type 4 and gives the list to the GeneSelectAdapter. createContentView adds a bottom submit
 * button under the base list and turns off pull-to-refresh. The button joins the selected keys
 * from the adapter's map into a comma-separated string for submitTags. A reply with result 10000
 * posts a bus event and finishes the activity. The toolbar's right button finishes the activity
 * without submitting.
 */
package com.zenronex.ikk.activity.other;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.bean.gene.TagGroup;
import com.evrira.doyao.skeleton.http.ApiCallback;
import com.evrira.doyao.skeleton.http.BaseResponse2;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseRecycleViewFragment;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.adapter.GeneSelectAdapter;
import com.zenronex.ikk.api.ApiSigner;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.api.request.ApiService;
import com.zenronex.ikk.bus.BusHolder;
import com.zenronex.ikk.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

import retrofit2.Call;
import retrofit2.Response;

/**
 *选择喜好界面
 *
 */

public class GeneIndiFragment extends BaseRecycleViewFragment {

	private GeneSelectAdapter tagAdapter;
	private Button submitButton;

	@Override
	protected BaseRecyclerAdapter createAdapter() {
		// The adapter gets the base fragment's recyclerView and a flow layout resource for its
		// rows.
		tagAdapter = new GeneSelectAdapter(getContext());
		tagAdapter.setRecyclerView(recyclerView);
		tagAdapter.setLayoutResId(R.layout.view_gene_indi_flowlayout);
		return tagAdapter;
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// Cast to ViewGroup so the bottom button can be added to it; this relies on the base
		// content view being a ViewGroup.
		ViewGroup contaner = (ViewGroup) super.createContentView(inflater, parent, savedInstanceState);
	    // Inflated with contaner as the parent for layout parameters but not attached; addView
	    // below attaches it.
	    View bottomButton = inflater.inflate(R.layout.view_gene_indi_bottom_button,contaner,false);

		submitButton = (Button) bottomButton.findViewById(R.id.gene_indi_submit_button);

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder selTags = new StringBuilder();
				// shouldShowFooter returns a map from tag key to a selection flag, and only keys
				// whose flag is true are joined, in the map's iteration order. For example,
				// {3:true, 5:false, 7:true} gives "3,7,".
				Map<Integer, Boolean> selPoses = tagAdapter.shouldShowFooter();
				for (Map.Entry<Integer, Boolean> selPos : selPoses.entrySet()) {
					if (selPos.getValue() == true) {
						selTags.append(selPos.getKey() + ",");
					}
				}
				//去掉最后一个逗号
				if (selTags.length() > 0) {
					// For example, "3,7," becomes "3,7". With nothing selected the string stays
					// empty, and submitTags then rejects it.
					selTags.deleteCharAt(selTags.length() - 1);
				}
				submitTags(selTags.toString());
			}
		});

		contaner.addView(bottomButton);
		contaner.setBackgroundColor(getContext().getResources().getColor(R.color.color_F3F3F3));
		// With pull-to-refresh off, the list is loaded only through requestData.
		refreshLayout.setEnabled(false);
		return contaner;
	}


	@Override
	protected void initActionBar() {
		super.initActionBar();
		TextView centerBtn = (TextView) mToolbarContainer.findViewById(R.id.toolbar_center_btn);
		centerBtn.setText("选择您感兴趣的知识领域");
	}

	@Override
	protected void setRightBtnText(int rightBtnTxt) {
		super.setRightBtnText(rightBtnTxt);
	}

	@Override
	protected void onRightBtnClick() {
		super.onRightBtnClick();
		// Skipping finishes the activity without sending any tags.
		getActivity().finish();
	}

	@Override
	protected void requestData() {
		loadGeneTags();
	}


	private void loadGeneTags(){
		// Concatenating with "" turns the session id into a string whatever its type; a null id
		// becomes "null".
		String sessionId = ""+IkkApp.initCache().getSessionId();

		Map<String,Object> params = new HashMap<>();
		params.put("uid",sessionId);
		// uid is added before ApiSigner.addSignedParams, and the returned map replaces the
		// original one.
		params = ApiSigner.addSignedParams(params);


		Call<BaseResponse2<List<TagGroup>>> call = Skeleton.getComponent().getApiService().selectableGeneTags(sessionId,params);

		enQueue(call, new ApiCallback<BaseResponse2<List<TagGroup>>>() {
			@Override
			public void onSucess(Call<BaseResponse2<List<TagGroup>>> call, Response<BaseResponse2<List<TagGroup>>> response) {
				List<TagGroup> body = response.body().data;

				for(TagGroup tag:body){
					// Every group from the reply is set to level 3 before the type-4 entry is
					// added after them.
					tag.setLevel(3);
				}
				// append a trailing entry of type 4
				body.add(new TagGroup(4, null));

				showData(body);
				// The data is shown first, then the loading indicator is hidden.
				hideLoading();
			}
		});

	}

	private void submitTags(String tags){
		// A null or empty string shows a toast asking for at least one tag, and no request is
		// sent.
		if (null == tags || tags.equals("")){
			showToast("请至少选中一个标签");
			return;
		}
		// The WeakResponseHandler is built with this fragment, and each callback receives it as
		// owner.
		ApiService.setSelectTags(tags, new WeakResponseHandler<Fragment>(this) {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable, Fragment owner) {
				Logger.error(GeneIndiFragment.TAG,"设置标签数据：" + responseString + " t=" + throwable.toString());
				GeneIndiFragment.this.showToast("设置标签数据失败，请重新提交");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString, Fragment owner) {
				Logger.debug(GeneIndiFragment.TAG,"标签数据：" + responseString);
				int result = JSONObject.parseObject(responseString).getIntValue("result");
				// Only a result of exactly 10000 counts as success. Any other result, or a request
				// failure, shows a toast asking to resubmit and leaves the screen open.
				if(result == 10000){
					BusHolder.BusEvent event = new BusHolder.BusEvent(100);
					BusHolder.getEventBus().post(event);
					GeneIndiFragment.this.getActivity().finish();
				}else{
					GeneIndiFragment.this.showToast("设置标签数据失败，请重新提交");
				}
			}
		});
	}

	@Override
	protected int getRightBtnText() {
		return R.string.gene_skip;
	}

	@Override
	protected int getToolBarCustomView() {
		return R.layout.v2_view_toolbar_center_textview;
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

}
