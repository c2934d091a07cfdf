/*
 * Shows up to three recommended courses for one personalization tag at a time, with paging,
 * deletion and retry. loadData records the current tag and either renders the cached course list
 * or starts a request. MyCallback caches the result under its tag, resets that tag's page to 0,
 * and renders only if the tag is still current. setDatas draws the current page from the
 * page-number map. Clicks log a stat string and then page, delete, retry or hand off to the
 * listener, so setActionListener and loadData must run before the user can click.
 */
package com.zenronex.ikk.view.customv2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrira.doyao.common.widget.ToastUtil;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.bean.home.HomeCourse;
import com.evrira.doyao.skeleton.bean.home.IndividuationTag;
import com.evrira.doyao.skeleton.http.ApiCallback;
import com.evrira.doyao.skeleton.http.BaseResponse2;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.api.ApiSigner;
import com.zenronex.ikk.bus.BusHolder;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.utils.Logger;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class HomeIndiCourseBar extends LinearLayout implements View.OnClickListener{

	protected static final String TAG = "HomeIndiCourseBar";
	private OnOpenIndiCourseListener mActionListener;

	private View mIndiCourseContainer;
	private View mIndiLoadingContainer;

	private TextView mIndiLable, mSwicherCourse;

	private View mProgress, mLoadError;
	private TextView mReload;

	private HomeCourseItemView course1, course2, course3 ;

	/**
	 * Course lists per tag id, filled only by a successful fetch and never cleared here; once a
	 * tag has an entry, loadData renders from it without a network call.
	 */
	private HashMap<Integer , List<HomeCourse>> tagsCourses = new HashMap<Integer , List<HomeCourse>>();
	/**
	 * Zero-based page index per tag; page p shows list items p*3 through p*3+2.
	 */
	private HashMap<Integer , Integer> tagCoursePageNum = new HashMap<Integer , Integer>();

	private int mCurrentTagId = -1;
	/**
	 * Only one pending tag id is tracked, so a request for another tag overwrites it, and
	 * whichever response comes back first resets it to 0.
	 */
	private int requestingTagId = 0;  //请求中的 tagId 从 0 标识 没有请求 。
	private static final int MAX_ONE_PAGE_ITEM_COUNT = 3;

	public HomeIndiCourseBar(Context context) {
		super(context);
		setupView();
	}

	public HomeIndiCourseBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView();
	}

	private void setupView(){
		View.inflate(getContext(), R.layout.v2_view_home_indi_tag_bar, this);

		mIndiCourseContainer = findViewById(R.id.indi_courses_container);
		mIndiLoadingContainer = findViewById(R.id.indi_loading_container);
		mIndiLable = (TextView) findViewById(R.id.indi_lable);
		mSwicherCourse = (TextView) findViewById(R.id.indi_data_swicher);
		mProgress = findViewById(R.id.indi_progress);
		mReload = (TextView) findViewById(R.id.indi_reload);
		mLoadError = findViewById(R.id.indi_load_error_icon);
		course1 = (HomeCourseItemView) findViewById(R.id.indi_course1);
		course2 = (HomeCourseItemView) findViewById(R.id.indi_course2);
		course3 = (HomeCourseItemView) findViewById(R.id.indi_course3);

		course1.setOnClickListener(this);
		course2.setOnClickListener(this);
		course3.setOnClickListener(this);
		mSwicherCourse.setOnClickListener(this);
		mIndiLoadingContainer.setOnClickListener(this);

		findViewById(R.id.indi_delect_bnt).setOnClickListener(this);
		findViewById(R.id.indi_all_lable).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// mCurrentTag is read before the switch for every clicked view, so loadData must have run
		// first. Tag indexes above 3 all share one "其他" label in the stat strings.
		String index = mCurrentTag.getIndex() + "";
		if(mCurrentTag.getIndex() > 3){
			index = "其他";
		}
		switch (v.getId()) {
		case R.id.indi_course1:
		case R.id.indi_course2:
		case R.id.indi_course3:
			HomeCourse hc = ((HomeCourseItemView)v).getData();
			String indiData1;
			if (hc.getCost() > 0) {
				indiData1 = String.format("首页-位置%1$s收费课的点击", index);
			} else {
				indiData1 = String.format("首页-位置%1$s免费课的点击", index);
			}
			SkeletonHelper.noopT(getContext(), indiData1);
			openCourse(hc);
			break;
		case R.id.indi_data_swicher:
			if(tagCoursePageNum == null){
				break;
			}
			// With no page recorded yet, the first press sets page 0 rather than advancing.
			if (tagCoursePageNum.get(mCurrentTagId) == null) {
				tagCoursePageNum.put(mCurrentTagId, 0);
			} else {
				int p = tagCoursePageNum.get(mCurrentTagId);
				p ++;
				// Wraps to page 0 once the next page would start past the list, e.g. 9 items on
				// page 2: p becomes 3, and 9 <= 3*3, so p resets to 0.
				if(tagsCourses.get(mCurrentTagId) == null || tagsCourses.get(mCurrentTagId).size() <= p * MAX_ONE_PAGE_ITEM_COUNT){
					p = 0;
				}
				tagCoursePageNum.put(mCurrentTagId, p);
			}
			// setDatas reads the page number just stored for mCurrentTagId.
			setDatas(tagsCourses.get(mCurrentTagId));
			String indiData2 = String.format("首页-位置%1$s换一换的点击", index);
			SkeletonHelper.noopT(getContext(), indiData2);
			break;
		case R.id.indi_all_lable:
			String indiData3 = String.format("首页-位置%1$s查看全部的点击", index);
			SkeletonHelper.noopT(getContext(), indiData3);
			mActionListener.openSubjectList();
			break;
		case R.id.indi_delect_bnt:
			AlertDialog ad = new AlertDialog.Builder(getContext())
					.setTitle("确定删除该基因？")
					.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(R.string.is_positive, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							deleteTag();
						}
					}).create();
			// Not cancelable, so only the two buttons close the dialog.
			ad.setCancelable(false);
			ad.show();
			break;
		case R.id.indi_loading_container:
			loadData(mCurrentTag);
			break;
		}

	}

	private void deleteTag(){
		String indiData = "首页-删除按钮的总点击";
		SkeletonHelper.noopT(getContext(), indiData);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", IkkApp.getInstance().getSessionId() + "");
		params.put("tag_ids", mCurrentTagId + "");
		// The uid and tag id go both as call arguments and inside the signed parameter map.
		Skeleton.getComponent().getApiService().deleteUserTags(IkkApp.getInstance().getSessionId() + "", mCurrentTagId + "",
				ApiSigner.addSignedParams(params)).enqueue(new ApiCallback<BaseResponse2<List<Long>>>() {
			@Override
			public void onSucess(Call<BaseResponse2<List<Long>>> call, Response<BaseResponse2<List<Long>>> response) {
				// Any code other than 10000 is reported as a failed deletion.
				if(response.body().code == 10000){
					String indiDataCount = "首页-删除成功的数量";
					SkeletonHelper.noopT(HomeIndiCourseBar.this.getContext(), indiDataCount);
					ToastUtil.show(HomeIndiCourseBar.this.getContext(), "成功删除基因！");
					// A first returned value of 0 posts bus event 100; any other value asks the
					// listener to remove this view.
					if(response.body().data.get(0) == 0){
						BusHolder.BusEvent be = new BusHolder.BusEvent(100);
						BusHolder.getEventBus().post(be);
					}else{
						mActionListener.delectIndiView();
					}
				}else{
					ToastUtil.show(HomeIndiCourseBar.this.getContext(), "删除基因失败！");
				}
			}
			@Override
			public void onFail(Call<BaseResponse2<List<Long>>> call, Throwable throwable) {
				Log.i("message", "message:" + throwable.getMessage());
				ToastUtil.show(HomeIndiCourseBar.this.getContext(), "删除基因失败！");
			}
		});
	}

	/**
	 * Precondition: a page must be recorded for mCurrentTagId, because unboxing a missing entry
	 * throws. All three slots are hidden first, so a short last page leaves the unused slots
	 * hidden. The courses replace the spinner, and the switch button shows only with more than
	 * one page.
	 */
	private void setDatas(List<HomeCourse> data){

		int page = tagCoursePageNum.get(mCurrentTagId);

		course1.setVisibility(View.GONE);
		course2.setVisibility(View.GONE);
		course3.setVisibility(View.GONE);
		mIndiLoadingContainer.setVisibility(View.GONE);
		mIndiCourseContainer.setVisibility(View.VISIBLE);
		mSwicherCourse.setVisibility(data != null && data.size() > MAX_ONE_PAGE_ITEM_COUNT ? View.VISIBLE : View.GONE);

		// Page 1 gives startPos 3, so slots show items 3, 4 and 5; the loop also stops at
		// data.size(), which leaves the trailing slots of a short page hidden.
		int startPos = page * MAX_ONE_PAGE_ITEM_COUNT;
		if(data != null){
			for(int i = startPos; i < startPos + MAX_ONE_PAGE_ITEM_COUNT && i < data.size(); i++){
				if(i == startPos){
					course1.setVisibility(View.VISIBLE);
					// Only the first slot's induced-play marker is toggled, and it is shown only
					// when the tag's index is 1.
					if(mCurrentTag.getIndex() == 1){
						course1.inducedPlayVisibility(View.VISIBLE);
					}else{
						course1.inducedPlayVisibility(View.GONE);
					}
					course1.setCourseData(data.get(i));
				}else if(i == startPos + 1){
					course2.setVisibility(View.VISIBLE);
					course2.setCourseData(data.get(i));
				}else if(i == startPos + 2){
					course3.setVisibility(View.VISIBLE);
					course3.setCourseData(data.get(i));
				}
			}
		}
	}

	public void openCourse(HomeCourse data){
		if(mActionListener!= null){
			mActionListener.openCourse(data);
		}
	}

	public void setActionListener(OnOpenIndiCourseListener l){
		mActionListener = l;
	}

	private IndividuationTag mCurrentTag;

	public void loadData(IndividuationTag tag){
		Logger.debug(TAG, "tagId="+ mCurrentTagId + " new tagId=" + tag.getTagId() + " this=" + this);
		mCurrentTag = tag;
		mCurrentTagId = tag.getTagId();
		mIndiLable.setText("按您的学习基因 【" + tag.getTagName() + "】推荐");

		// A cache miss starts a fetch unless this same tag is already being requested.
		if(tagsCourses.get(mCurrentTagId) == null){

			// A repeat call for a tag already in flight updates only the label and leaves the
			// loading state as it is.
			if (tag.getTagId() == requestingTagId) {
				return;
			}

			// Swaps the course container for the spinner until the response arrives.
			mIndiCourseContainer.setVisibility(View.GONE);
			mIndiLoadingContainer.setVisibility(View.VISIBLE);
			mReload.setText("正在根据基因生成课程");
			mProgress.setVisibility(View.VISIBLE);
			mLoadError.setVisibility(View.GONE);

			this.requestingTagId = tag.getTagId();
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("uid", IkkApp.getInstance().getSessionId() + "");
			params.put("tag_id", requestingTagId + "");
			Skeleton.getComponent().getApiService().tagCourses(IkkApp.getInstance().getSessionId() + "",
					requestingTagId + "", ApiSigner.addSignedParams(params))
					.enqueue(new MyCallback(tag));


		}else{
			// A cache hit redraws at the page stored for this tag.
			setDatas(tagsCourses.get(mCurrentTagId));
		}
	}
	
	/**
	 * Keeps the requested tag so the response is cached under that tag even if the user has
	 * switched tags meanwhile.
	 */
	class MyCallback extends ApiCallback<BaseResponse2<List<HomeCourse>>>{
		
		private IndividuationTag tag;
		
		public MyCallback(IndividuationTag tag){
			this.tag = tag;
		}

		@Override
		public void onSucess(Call<BaseResponse2<List<HomeCourse>>> call,
				Response<BaseResponse2<List<HomeCourse>>> response) {
			if(response.body().code==10000){
				List<HomeCourse> data = response.body().data;
				// Pads a list longer than one page with items from its start so the last page is
				// full: 7 items gives 7%3 = 1, so items 0 and 1 are appended, making 9. Lists of 3
				// or fewer, or lists already a multiple of 3, are left as they are.
				if(data.size()>3){

					int i=data.size()%3;
					for(int k=0;i>0&&k<3-i;k++){
						data.add(data.get(k));
					}
				}
				tagsCourses.put(tag.getTagId() , data);
				tagCoursePageNum.put(tag.getTagId(), 0);

				// A stale response is still cached but not drawn, so switching back later renders
				// it without a request.
				if (mCurrentTagId == tag.getTagId()) {
					setDatas(data);
				} else {
					Logger.debug(TAG, "tagId 已经更新，old 数据丢弃 new tagId=" + mCurrentTagId+" old tagId=" + tag.getTagId() + " this=" + this);
				}
			} else if (mCurrentTagId == tag.getTagId()) {
				mReload.setText("加载失败，轻触重试");
				mProgress.setVisibility(View.GONE);
				mLoadError.setVisibility(View.VISIBLE);
			}
			// Cleared after every response, including a response for an older tag.
			requestingTagId = 0;
		}

		@Override
		public void onFail(Call<BaseResponse2<List<HomeCourse>>> call,
				Throwable throwable) {
			// Unlike an error code, a network failure shows the retry state whichever tag is
			// current.
			requestingTagId = 0;
			mReload.setText("加载失败，轻触重试");
			mProgress.setVisibility(View.GONE);
			mLoadError.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Implemented by the host: openSubjectList comes from the view-all label, openCourse from a
	 * course slot, and delectIndiView from a deletion whose first returned value is non-zero.
	 */
	public interface OnOpenIndiCourseListener {

		public void openSubjectList();

		public void openCourse(HomeCourse ci);

		public void delectIndiView();
	}

}
