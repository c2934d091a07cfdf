/*
 * Lets the user pick which of two storage roots receives course downloads, and shows the size
 * figures for each. On every resume it re-reads both roots from FileUtil, hides the row of any
 * root that is empty, and ticks and locks the box that matches AppConfig.updateUrl. A single
 * PathSwitchListener is shared by both boxes. When one is checked, it checks free space, untoggles
 * the other box, and saves the new root to the "setting" preferences and to AppConfig.updateUrl.
 * It then clears the cache directories.
 */
package com.zenronex.ikk.activity.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.ToolBarFragment;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.utils.FileUtil;
import com.zenronex.ikk.utils.ValidationUtils;

public class DownloadPathManagerFragment extends ToolBarFragment {

	private View spTipView;
	private View internalContainer;
	private View externalContainer;
	private CheckBox internalCheckBox;
	private CheckBox externalCheckBox;
	private TextView internalInfoView;
	private TextView externalInfoView;	
	
	/**
	 * Both paths are filled in onResume and read by the shared listener. An empty value hides that
	 * row, and the chosen value becomes the new download root.
	 */
	private String internalPath;
	private String externalPath;
	
	private TextView scanButton;
	private TextView scanCountView;
	private TextView scanNotifyView;
	private String scanCountManyText;
	private String scanCountZeroText;
	
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_download_manager, null);
		initViews(view);
		
		return view;
	}
	
	protected void initViews(View view){
		setActionBarTitle(R.string.download_path_manager);
		
		spTipView = view.findViewById(R.id.tv_sp);

		internalContainer = view.findViewById(R.id.rl_internalsd_container);
		externalContainer = view.findViewById(R.id.rl_externalsd_container);
		internalCheckBox = (CheckBox)view.findViewById(R.id.cb_internalsd_selected);
		externalCheckBox = (CheckBox)view.findViewById(R.id.cb_externalsd_selected);
		internalInfoView = (TextView)view.findViewById(R.id.tv_internalsd_info);
		externalInfoView = (TextView)view.findViewById(R.id.tv_externalsd_info);		
		scanButton = (TextView)view.findViewById(R.id.tv_download_manager_scan);
		scanCountView = (TextView)view.findViewById(R.id.tv_scan_count);
		scanNotifyView = (TextView)view.findViewById(R.id.tv_scan_notify);
		scanCountManyText = getActivity().getString(R.string.scan_course_count_much);
		scanCountZeroText = getActivity().getString(R.string.scan_course_count0);
		
		setScanClickListener();
	}

	@Override
	public void onResume() {
		// The paths are re-read on each resume. internalPath takes FileUtil's external cache root
		// and externalPath its internal one, and every check, size text and switch below uses
		// these two fields.
		internalPath = FileUtil.getExternalCacheRoot();
		externalPath = FileUtil.getInternalCacheRoot();
		// Each flag pairs with the field it tests: isExternalEmpty follows internalPath and
		// isInternalEmpty follows externalPath, and the branches below keep that pairing.
		boolean isExternalEmpty = TextUtils.isEmpty(internalPath);
		boolean isInternalEmpty = TextUtils.isEmpty(externalPath);
		
		if(isExternalEmpty){
			internalContainer.setVisibility(View.GONE);
			spTipView.setVisibility(View.GONE);
		}else{
			internalInfoView.setText(buildSizeText(internalPath));
		}
		
		if(isInternalEmpty){
			// spTipView is hidden when either root is missing, so it only shows while both rows
			// are visible.
			spTipView.setVisibility(View.GONE);
			externalContainer.setVisibility(View.GONE);
		}else{
			externalInfoView.setText(buildSizeText(externalPath));	
		}		
		
		// The notice is picked by which roots exist: both, only externalPath, or otherwise (only
		// internalPath, or neither).
		if(!isInternalEmpty && !isExternalEmpty){
			scanNotifyView.setText("将对手机内置存储卡 &外部存储卡进行扫描，找回已下载的示例学苑视频，扫描过程请保持网络连接正常。");
		}else if(!isInternalEmpty){
			scanNotifyView.setText("将对手机外部存储卡进行扫描，找回已下载的示例学苑视频，扫描过程请保持网络连接正常。");
		}else{
			scanNotifyView.setText("将对手机内置存储卡进行扫描，找回已下载的示例学苑视频，扫描过程请保持网络连接正常。");
		}
		
		// AppConfig.updateUrl holds the active download root. The matching box is checked and
		// disabled, so the only way to switch is to check the other box. If it matches neither
		// path, both boxes stay unchecked.
		if(!TextUtils.isEmpty(AppConfig.updateUrl)){
			if(AppConfig.updateUrl.equals(internalPath)){
				internalCheckBox.setChecked(true);
				internalCheckBox.setEnabled(false);
			}else if(AppConfig.updateUrl.equals(externalPath)){
				externalCheckBox.setChecked(true);
				externalCheckBox.setEnabled(false);
			}
		}
		
		// The listener is attached after the boxes are set up, so the setChecked calls above
		// cannot trigger a switch, a preference write or a cache clear.
		scanCountView.setVisibility(View.GONE);		
		PathSwitchListener switchListener = new PathSwitchListener();
		internalCheckBox.setOnCheckedChangeListener(switchListener);
		externalCheckBox.setOnCheckedChangeListener(switchListener);
		
		super.onResume();
	}

	protected void setScanClickListener() {
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click only logs an event and disables the button, and nothing in this class
				// enables it again.
				SkeletonHelper.noopD(getActivity(), "下载管理-扫描");
				scanButton.setEnabled(false);
			}
		});
	}

	private void showSwitchTip() {
		Toast.makeText(getActivity(), "已开始下载视频存储路径不变，新增及未开始下载视频将存储到新路径。", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Returns true only when the path is non-empty, getStorageSpace returns an array, and its
	 * index 1 exceeds 50 MiB (52,428,800 bytes). Exactly that amount, or a null array, gives
	 * false.
	 */
	private boolean hasEnoughSpace(String directoryPath) {
		if(TextUtils.isEmpty(directoryPath))
			return false;

		long[] storageSpace = FileUtil.getStorageSpace(directoryPath);
		
		if(storageSpace != null && storageSpace[1] > 50 * 1024 * 1024)
			return true;
		
		return false;
	}	
	
	/**
	 * The SDCARD_MAX placeholder gets index 0 and SDCARD_TOTAL gets index 1, each formatted by
	 * Android's Formatter. If the array is null, both show as zero.
	 */
	private String buildSizeText(String path) {
		long[] storageSpace = FileUtil.getStorageSpace(path);
		String sdcardInfoText = getActivity().getResources().getString(R.string.downlaod_manager_sdcard_size);
		long maxSize=0, totalSize=0;
		
		if(storageSpace != null){
			maxSize = storageSpace[0];
			totalSize = storageSpace[1];
		}
		
		String maxSizeStr = Formatter.formatFileSize(getActivity(), maxSize);
		String totalSizeStr = Formatter.formatFileSize(getActivity(), totalSize);
		
		sdcardInfoText = ValidationUtils.replaceAllInOrder(sdcardInfoText, new String[]{"SDCARD_MAX", "SDCARD_TOTAL"}, new String[]{maxSizeStr, totalSizeStr});
		
		return sdcardInfoText;
	}
	
	/**
	 * One instance serves both boxes and picks its branch by comparing the button. Only a check
	 * changes state. The preferences are fetched when the listener is built, so it must be created
	 * while attached, as onResume does.
	 */
	class PathSwitchListener implements CompoundButton.OnCheckedChangeListener{
		private SharedPreferences prefs = getActivity().getSharedPreferences("setting",Context.MODE_PRIVATE);
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(buttonView.equals(internalCheckBox)){
				if(isChecked){
					SkeletonHelper.noopD(getActivity(), "下载管理-切换路径");
				
					// On low space, setChecked(false) re-enters this listener with isChecked
					// false, which does nothing here. The return then leaves the active root
					// untouched.
					if(!hasEnoughSpace(internalPath)){
						internalCheckBox.setChecked(false);
						showToast("手机存储可用空间太小，不可切换。");
						
						return;
					}
					
					showSwitchTip();
					internalCheckBox.setEnabled(false);
					// Unchecking the other box re-enters the listener with false, which only logs
					// in the external branch. Enabling it lets the user switch back later.
					externalCheckBox.setChecked(false);
					externalCheckBox.setEnabled(true);
					
					// commit() writes synchronously. After it, the "cacheRootPath" preference and
					// AppConfig.updateUrl both hold the new root, and then the cache directories
					// are cleared.
					prefs.edit().putString("cacheRootPath", internalPath).commit();
					AppConfig.updateUrl = internalPath;
					FileUtil.clearCacheDirs();
					SkeletonHelper.noopD(getActivity(), "下载管理->切换路径-Internal");				
				}
			}else if(buttonView.equals(externalCheckBox)){
				// This log runs on both checks and unchecks, including when the internal branch
				// unchecks this box.
				SkeletonHelper.noopD(getActivity(), "下载管理-切换路径");
				
				if(isChecked){
					if(!hasEnoughSpace(externalPath)){
						externalCheckBox.setChecked(false);
						showToast("存储卡可用空间太小，不可切换。");
						
						return;
					}

					showSwitchTip();
					externalCheckBox.setEnabled(false);
					internalCheckBox.setChecked(false);
					internalCheckBox.setEnabled(true);
					
					prefs.edit().putString("cacheRootPath", externalPath).commit();
					AppConfig.updateUrl = externalPath;
					FileUtil.clearCacheDirs();
					SkeletonHelper.noopD(getActivity(), "下载管理->切换路径-SD");
				}
			}
		}
	}
}
