/*
 * Lists the classes of one course so the user can pick some and queue them for download. The list
 * comes from the arguments or from the static pendingList, and the course comes from the
 * arguments. A background task asks DownloadDao which classes are already stored and puts their
 * ids into selectedIds. Those rows are drawn checked, disabled and outside the selection.
 * Selection is capped at 200 and checked against free space under AppConfig.updateUrl. The handle
 * button passes the chosen classes to CourseDownloadManager, and failure undoes their marks in
 * selectedIds.
 */
package com.zenronex.ikk.activity.download;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.activity.abase.selectable.BaseSelectableRecycleViewFragment;
import com.zenronex.ikk.activity.abase.selectable.SelectableAdapter;
import com.zenronex.ikk.api.WeakAsyncTask;
import com.zenronex.ikk.bean.ClassInfo;
import com.zenronex.ikk.bean.Course;
import com.zenronex.ikk.bean.download.DownloadClassInfo;
import com.zenronex.ikk.dao.DownloadDao;
import com.zenronex.ikk.db.model.DownloadCourseInfo;
import com.zenronex.ikk.service.download.CDownlaodException;
import com.zenronex.ikk.service.download.CourseDownloadManager;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.utils.DownloadInfoMapper;
import com.zenronex.ikk.utils.FileUtil;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.utils.NetworkUtils;
import com.zenronex.ikk.utils.ValidationUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadSelectFragment extends BaseSelectableRecycleViewFragment<ClassInfo> {

	/**
	 * Static fallback used when the arguments carry no list; onDestroy sets it back to null.
	 */
	private static ArrayList<ClassInfo> pendingList;
	
	public static void setPendingList(ArrayList<ClassInfo> classList) {
		pendingList = classList;
	}

	private ArrayList<ClassInfo> downloadList;
	private Course course;
	
	private ClassInfoAdapter classInfoAdapter;
	/**
	 * Holds cids that are already in DownloadDao or were just submitted. These rows stay locked as
	 * checked and are kept apart from the adapter's own selection map.
	 */
	private HashMap<Long, Boolean> selectedIds = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		Bundle bundle = getArguments();
		// Arguments take priority over pendingList, and the cast trusts that the list holds
		// ClassInfo.
		Serializable listObj = bundle.getSerializable("BUNDLE_KEY_DOWNLOAD_LIST");
		
		if(listObj != null && listObj instanceof ArrayList<?>){
			this.downloadList = (ArrayList<ClassInfo>)listObj;
		}else{
			this.downloadList = pendingList;
		}
		
		
		Serializable serObj = bundle.getSerializable("BUNDLE_KEY_DOWNLOAD_COURSE");
		if(serObj != null && serObj instanceof Course){
			this.course = (Course)serObj;
		}
		
		// This map must exist before cancelLoadTask, which clears it and then fills it on a
		// background thread.
		selectedIds = new HashMap<Long, Boolean>();
		
		setRefreshEnabled(false);
		// Edit mode is switched on before loading so the rows show checkboxes; the task turns it
		// off if nothing is left to choose.
		applyEditMode(true);		
			
		setRightRightBtnVisibility(View.INVISIBLE);
		refresh();
		
		cancelLoadTask();		
		
		setHandleText(R.string.download_select);	
		getHandleButton().setBackgroundResource(R.drawable.xk_offline_btn_bg);		
		getHandleButton().setTextColor(getResources().getColorStateList(R.color.xk_offline_btn_text));		
		
		// Finishes when the list or the course is missing, because downloadSelected uses course
		// and onSuccess reads downloadList.
		if(downloadList == null || this.course == null){
			getActivity().finish();
		}
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		pendingList = null;
	}
	
	/**
	 * hasAll stays true when every class is already stored, and also when the list is null or
	 * empty. In that case edit mode is left. showData and finishLoading run here because
	 * shouldAutoLoad returns false.
	 */
	private void cancelLoadTask() {
		selectedIds.clear();
		
		new WeakAsyncTask<Void, Void, Boolean, DownloadSelectFragment>(this){
			@Override
			protected Boolean runInBackground(DownloadSelectFragment object,
					Void... params) {
				// The DAO is scoped to the current session id, passed as a string.
				DownloadDao downloadDao = new DownloadDao(getActivity(), "" + IkkApp.initCache().getSessionId());
				boolean hasAll = true;
				
				if (downloadList != null) {
					for (ClassInfo kclass : downloadList) {
						if (downloadDao.hasClass(kclass.getCid())) {
							selectedIds.put(kclass.getCid(), true);
						} else {
							hasAll = false;
						}
					}
				}				
				
				return hasAll;
			}
			
			@Override
			protected void onPostTarget(DownloadSelectFragment object,
					Boolean result) {
				if (result) {
					applyEditMode(false);
					setRightRightBtnVisibility(View.INVISIBLE);
				}

				object.showData(downloadList);
				object.finishLoading();
			}
		}.execute();		
	}	
	
	class ClassInfoViewHolder extends BaseRecyclerAdapter.BaseViewHolder{
		private CheckBox checkBox;
		private TextView courseNumView;
		private TextView sizeView;
		private TextView titleView;
		
		private TextView stepNameView;
		private View stepContainer;
		private View itemView = null;
		
		public ClassInfoViewHolder(int position, View itemView){
			super(position, itemView);
			
			this.itemView = itemView;
			this.checkBox = (CheckBox)itemView.findViewById(R.id.course_info_cb);
			this.checkBox.setVisibility(View.VISIBLE);
			this.courseNumView = (TextView)itemView.findViewById(R.id.course_num_tv);
			this.sizeView = (TextView)itemView.findViewById(R.id.tv_file_size);
			this.stepContainer = itemView.findViewById(R.id.ll_step_name_container);
			this.stepNameView = (TextView)itemView.findViewById(R.id.tv_step_name);
			this.titleView = (TextView)itemView.findViewById(R.id.course_title_tv);
		}
		
		public void setItemEnabled(boolean state){
			if(this.itemView != null){
				this.itemView.setEnabled(state);
			}
		}
	}

	class ClassInfoAdapter extends SelectableAdapter<ClassInfo>{
		public ClassInfoAdapter(Context context){
			super(context);
		}

		@Override
		public void selectAll() {
			// Only rows outside selectedIds are added, and the count is checked after each add.
			// For example, with 190 selected it stops once the count reaches 200. If 200 or more
			// are already selected, it only refreshes.
			if(getSelectedCount() < 200){
				for (ClassInfo classInfo : items) {
					if(!selectedIds.containsKey(classInfo.getCid())){
						selectionMap.put(classInfo, true);
								
						if(getSelectedCount() >= 200){
							break;
						}
					}
				}
			}
			
			notifyDataSetChanged();
		}
		
		@Override
		protected View createItemView(ViewGroup parent, int viewType) {
			return getInflater(getActivity()).inflate(R.layout.item_downlaod_list_class_info, parent, false);
		}

		@Override
		public void deselectAll() {
			super.deselectAll();
		}

		@Override
		public boolean isAllSelected() {
			// Selectable rows are items minus the locked ones. With 10 items and 3 locked, this is
			// true when 7 are selected, provided selectedIds holds only cids from these items.
			return items.size() - selectedIds.size() == getSelectedCount();
		}
		
		@Override
		protected BaseRecyclerAdapter.BaseViewHolder createItemViewHolder(View v, int viewType) {
			ClassInfoViewHolder viewHolder = new ClassInfoViewHolder(viewType, v);
			
			return viewHolder;
		}

		@Override
		protected void bindItemView(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
			ClassInfoViewHolder vh = (ClassInfoViewHolder)holder;
			ClassInfo kclass = getItem(position);
			
			vh.courseNumView.setText(kclass.getStepIndex() + "-" + kclass.getClassindex());			
			// A step header shows on the first row or when stepId differs from the previous row,
			// so a list grouped by step gets one header per step.
			if(position == 0 || kclass.getStepId() != getItem(position - 1).getStepId()){
				String stepName = kclass.getStepName();
				vh.stepContainer.setVisibility(View.VISIBLE);
				vh.stepNameView.setText(ValidationUtils.toChineseNumber(kclass.getStepIndex()) + "、" + stepName);
			}else{
				vh.stepContainer.setVisibility(View.GONE);
			}
			
			// Bytes are shown as MiB with two decimals; for example, 5,242,880 bytes becomes
			// "5.00M".
			float fileSize = (float)kclass.getVideoSize() / (1024 * 1024);
			DecimalFormat formater = new DecimalFormat("0.00");
			String fileSizeFormater = formater.format(fileSize);
			vh.sizeView.setText(fileSizeFormater + "M");
			vh.titleView.setText(kclass.getClassname());
			vh.checkBox.setVisibility(View.VISIBLE);
			
			// Holders are recycled, so both branches set the enabled state, the drawable and the
			// check state; a view reused from a locked row becomes selectable again.
			if(selectedIds.containsKey(kclass.getCid())){
				vh.checkBox.setButtonDrawable(R.drawable.check_box_not_check_selector);
				vh.setItemEnabled(false);
				vh.checkBox.setChecked(true);
				vh.courseNumView.setTextColor(getActivity().getResources().getColor(R.color.black_overlay));
				vh.sizeView.setTextColor(getActivity().getResources().getColor(R.color.black_overlay));
			}else{
				vh.setItemEnabled(true);
				vh.checkBox.setButtonDrawable(R.drawable.checkbox_selector);
				
				if(isSelected(kclass)){
					vh.checkBox.setChecked(true);
				}else{
					vh.checkBox.setChecked(false);
				}
			}
		}
	}

	@Override
	protected void onItemClicked(View v, int position) {
		ClassInfo item = classInfoAdapter.getItem(position);

		// The row is toggled first so isSelected reports the new state. If it is now selected and
		// free space is below this item's own size, the toggle is undone. Deselecting is never
		// blocked.
		classInfoAdapter.toggleSelected(item);
		
		long availableSize = FileUtil.getStorageSpace(AppConfig.updateUrl)[1];
		boolean itemSelected = classInfoAdapter.isSelected(item);
		if(itemSelected && availableSize < item.getVideoSize()){
			showToast("空间不足,不能进行下载");
			
			classInfoAdapter.toggleSelected(item);
			return;
		}
		
		// The clicked row's checkbox is set directly, and notifySelectionChanged lets the buttons
		// follow the new count.
		CheckBox checkBox = (CheckBox)v.findViewById(R.id.course_info_cb);
		checkBox.setChecked(itemSelected);
		
		notifySelectionChanged();
	}

	@Override
	protected SelectableAdapter createAdapter() {
		classInfoAdapter = new ClassInfoAdapter(getActivity());
		
		return classInfoAdapter;
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	@Override
	public int toggleSelectAll() {
		int result = super.toggleSelectAll();
		
		// At the cap, this shows a toast and returns 200 instead of the parent's result. Below it,
		// the space check only warns and keeps the selection.
		if(getSelectedCount() >= 200){
			showToast("每次最多只能添加200条哦");
			
			return 200;
		}else{
			checkSpaceEnough();
		}
		
		return result;
	}

	/**
	 * Sums the sizes of all selected classes. For example, 1,000,000,000 bytes free against three
	 * classes of 400,000,000 bytes gives 1,200,000,000, so it shows a toast and returns false. An
	 * exact match passes.
	 */
	private boolean checkSpaceEnough() {
		long availableSize = FileUtil.getStorageSpace(AppConfig.updateUrl)[1];
		
		long price = 0;		
		ArrayList<ClassInfo> selectedClasses = classInfoAdapter.getSelectedItems();
		for (ClassInfo classInfo : selectedClasses) {
			price += classInfo.getVideoSize();
		}
		
		if(availableSize < price){
			showToast("空间不足,不能进行下载");
			
			return false;
		}		
		
		return true;
	}
	
	@Override
	public void deleteSelected() {
		if(!checkSpaceEnough()){
			return;
		}
		
		downloadSelected();
	}
	
	private void downloadSelected(){
		final ArrayList<ClassInfo> classList = classInfoAdapter.getSelectedItems();
		SkeletonHelper.noopK(getActivity(), "下载列表->下载按钮");
		final ArrayList<DownloadClassInfo> saveClassList = new ArrayList<DownloadClassInfo>();
		final DownloadCourseInfo courseInfo = DownloadInfoMapper.toDownloadCourseInfo(course);
		
		// The ids are marked before the asynchronous call so these rows show as locked; onFailure
		// removes the same ids again.
		for (ClassInfo classInfo : classList) {
			selectedIds.put(classInfo.getCid(), true);
			
			DownloadClassInfo item = DownloadInfoMapper.toDownloadClassInfo(classInfo, course.getCourseid(), course.getSid());
			saveClassList.add(item);
		}
		
		showWaitDialog();
		
		CourseDownloadManager.getInstance().addDownloadClass(courseInfo, saveClassList, new CourseDownloadManager.DownloadCallback() {
			@Override
			public void onSuccess(){
				hideWaitDialog();						
				Logger.debug("DownlaodSelectFragment", "add class list onSuccess");
				
				if(NetworkUtils.isMobileNetwork(getActivity())){
					showToast("您正在使用2G/3G/4G下载，已帮您暂停所有下载，等待wifi连接后自动开始下载");
				}else{
					showToast(R.string.ass_dwonload_list_complete);
				}			

				// If every row is now locked, the screen closes. Otherwise the data is bound
				// again, the adapter selection is cleared and the buttons are reset.
				if (selectedIds.size() == downloadList.size()) {
					onBackPressed();
				} else {
					classInfoAdapter.setData(downloadList);
					classInfoAdapter.deselectAll();
					updateButtons(false, 0);
				}
			}

			@Override
			public void onFailure(CDownlaodException reason) {
				hideWaitDialog();	
				Logger.debug("DownlaodSelectFragment", reason.toString());
				showToast("添加下载列表失败");
				
				for (DownloadClassInfo downloadClassInfo : saveClassList) {
					selectedIds.remove(downloadClassInfo.getCid());
				}
			}
		});
	}
	
	@Override
	public boolean onBackPressed() {
		if (getActivity() != null) {
			getActivity().finish();
			return true;
		}

		return false;
	}

	@Override
	protected int getActionBarTitle() {
		return R.string.download_list;
	}
	
	@Override
	protected boolean shouldAutoLoad() {
		return false;
	}


}
