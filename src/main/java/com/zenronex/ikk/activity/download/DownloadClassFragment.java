/*
 * Lists the fully downloaded classes of one course, picked by the arguments passed from the course
 * list, and lets the user play, re-download or delete them. onResume copies the course fields once
 * and calls refresh. fetchData reads the course's DONE-state classes for the current session and
 * shows them. cancelLoadTask mirrors downloadedClasses into classInfos, the list PlayerActivity
 * receives along with the tapped position. Deletion and the re-download action both shrink
 * downloadedClasses, rebuild classInfos so positions in the two lists stay aligned, and close the
 * activity once no class remains.
 */
package com.zenronex.ikk.activity.download;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.activity.abase.selectable.BaseSelectableRecycleViewFragment;
import com.zenronex.ikk.activity.abase.selectable.SelectableAdapter;
import com.zenronex.ikk.activity.player.PlayerActivity;
import com.zenronex.ikk.bean.ClassInfo;
import com.zenronex.ikk.bean.Course;
import com.zenronex.ikk.bean.DownloadState;
import com.zenronex.ikk.bean.download.DownloadClassInfo;
import com.zenronex.ikk.dao.DownloadClassDao;
import com.zenronex.ikk.dao.DownloadDao;
import com.zenronex.ikk.db.model.MediaResource;
import com.zenronex.ikk.service.download.CourseDownloadManager;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.utils.DialogUtils;
import com.zenronex.ikk.utils.DownloadInfoMapper;
import com.zenronex.ikk.utils.FileUtil;
import com.zenronex.ikk.utils.Md5Util;
import com.zenronex.ikk.view.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 离线缓存-已下载-下载列表
 */
public class DownloadClassFragment extends BaseSelectableRecycleViewFragment<DownloadClassInfo> {

    /**
     * Typed handle to the adapter built in createAdapter, so item lookups return DownloadClassInfo
     * directly.
     */
    private DownloadClassAdapter adapter3;
    /**
     * Result of the last fetchData; deletion and re-download remove entries from it in place, and
     * classInfos is rebuilt from it.
     */
    private ArrayList<DownloadClassInfo> downloadedClasses = null;

    private String courseName;

    private long courseId;

    private long courseSid;

    private String photoUrl;

    private long payEndTime;

    /**
     * ClassInfo copies of downloadedClasses in the same order, so one list position indexes both
     * lists when it is handed to the player.
     */
    private ArrayList<ClassInfo> classInfos = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        setHasMore(true);

        Bundle bundle = getArguments();
        // Arguments are copied only while both ids are still zero, so later resumes keep the
        // fields already set.
        if (bundle != null && courseId == 0 && courseSid == 0) {
            courseName = bundle.getString("courseName");
            courseId = bundle.getLong("courseId");
            courseSid = bundle.getLong("sid");
            photoUrl = bundle.getString("photoUrl");
            payEndTime = bundle.getLong("payEndTime");
        }

        setActionBarTitle(courseName);

        // Reloads on every resume, so classes finished or deleted elsewhere show up when the user
        // returns to this screen.
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void fetchData() {
        // The DAO is scoped by the session id as a string, so only the current session's records
        // are read.
        DownloadClassDao downloadClassDao = new DownloadClassDao(
                getActivity(), "" + (IkkApp.initCache().getSessionId()));
        downloadedClasses = downloadClassDao.findClassByCourseId(courseId,
                DownloadState.DONE);

        showData(downloadedClasses);
        // With results, the player list is rebuilt and the edit button shown; with none, edit mode
        // is left and the button hidden, so nothing can be selected in an empty list.
        if (downloadedClasses != null && downloadedClasses.size() > 0) {
            cancelLoadTask();
            setRightRightBtnVisibility(View.VISIBLE);
        } else {
            applyEditMode(false);
            setRightRightBtnVisibility(View.INVISIBLE);
        }
        finishLoading();
    }

    @Override
    protected SelectableAdapter createAdapter() {
        adapter3 = new DownloadClassAdapter(getActivity());
        return adapter3;
    }

    /**
     * Rebuilds classInfos from downloadedClasses through DownloadInfoMapper; clearing first keeps
     * both lists the same length and order. It needs downloadedClasses to be non-null, which
     * fetchData ensures before calling it.
     */
    private void cancelLoadTask() {
        classInfos.clear();
        for (DownloadClassInfo info : downloadedClasses) {
            ClassInfo classInfo = DownloadInfoMapper.toClassInfo(info);
            classInfos.add(classInfo);
        }
    }

    class DownloadClassAdapter extends SelectableAdapter<DownloadClassInfo> {

        public DownloadClassAdapter(Context context) {
            super(context);
        }

        @Override
        protected View createItemView(ViewGroup parent, int viewType) {
            LayoutInflater inflater = getInflater(parent.getContext());
            View itemView = inflater.inflate(
                    R.layout.item_downloaded_class_list, parent, false);
            return itemView;
        }

        @Override
        protected BaseRecyclerAdapter.BaseViewHolder createItemViewHolder(View itemView, int viewType) {
            return new DownloadClassViewHolder(viewType, itemView);
        }

        @Override
        protected void bindItemView(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
            DownloadClassViewHolder viewHolder = (DownloadClassViewHolder) holder;
            DownloadClassInfo classInfo = getItem(position);
            // INVISIBLE rather than GONE keeps the badge's space, so row layout does not shift
            // between new and old items.
            if (classInfo.isNew()) {
                viewHolder.newBadge.setVisibility(View.VISIBLE);
            } else {
                viewHolder.newBadge.setVisibility(View.INVISIBLE);
            }
            // The index label is used only when both step and class index are positive; otherwise
            // the plain class name is shown.
            if (classInfo.getStepIndex() > 0 && classInfo.getClassIndex() > 0) {
                viewHolder.nameView.setText(classInfo.getIndexLabel());
            } else {
                viewHolder.nameView.setText(classInfo.getClassName());
            }
            viewHolder.nameView.invalidate();

            // The checkbox is set on every bind because holders are recycled between rows and
            // would otherwise keep another row's state.
            if (DownloadClassFragment.this.isEditMode()) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.checkBox.setChecked(isSelected(classInfo));
            } else {
                viewHolder.checkBox.setVisibility(View.GONE);
            }


            // Converts bytes to megabytes with two decimals, e.g. 5242880 bytes gives "5.00".
            String fileSize = String.format("%.2f",
                    (float) classInfo.getVideoSize() / (1024f * 1024f));// M为单位

            // Seconds become whole minutes with truncation: 45 s gives 0, which the next check
            // raises to 1.
            long videoTimeLength = classInfo.getVideoTimeLength() / 60;
            if (videoTimeLength <= 0) {// 不显示0分钟，至少显示1分钟
                videoTimeLength = 1;
            }

            // Under a minute the progress is shown in seconds, e.g. 30 gives "已观看30秒/"; otherwise
            // in whole minutes, e.g. 150 gives "已观看2分钟/". Zero or less adds nothing.
            long progress = classInfo.getWachProgress();
            String watchStr = "";
            if (progress > 0) {
                if (progress < 60) {
                    watchStr = "已观看" + classInfo.getWachProgress() + "秒/";
                } else {
                    watchStr = "已观看" + classInfo.getWachProgress() / 60 + "分钟/";
                }
            }

            // Produces text such as "5.00M    已观看2分钟/共12分钟".
            viewHolder.infoView.setText(fileSize + "M    " + watchStr + "共"
                    + videoTimeLength + "分钟");
        }
    }

    /**
     * Looks up the row's views once per inflated item so binding does not search the view tree
     * again.
     */
    class DownloadClassViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

        View newBadge;
        CheckBox checkBox;
        TextView nameView, infoView;

        public DownloadClassViewHolder(int position, View itemView) {
            super(position, itemView);
            newBadge = itemView.findViewById(R.id.iv_item_is_new);
            checkBox = (CheckBox) itemView.findViewById(R.id.downloaded_class_cb);
            nameView = (TextView) itemView
                    .findViewById(R.id.tv_downloaded_class_name);
            infoView = (TextView) itemView.findViewById(R.id.tv_class_info);
        }
    }

    /**
     * After confirmation, each selected class is removed from downloadedClasses, its cached video
     * files (named by the MD5 of their URL) are deleted, and its cid is collected. Removal goes
     * through the iterator so the list can change while it is walked.
     */
    @Override
    public void deleteSelected() {
        final CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setTitleText("确定删除已选离线缓存？");
        dialog.setDialogCallback(new CommonDialog.DialogCallback() {
            @Override
            public void callback(boolean enter) {
                dialog.dismiss();
                if (enter) {
                    List<Long> deleteCids = new ArrayList<>();
                    Iterator<DownloadClassInfo> iterator = DownloadClassFragment.this.downloadedClasses.iterator();
                    while (iterator.hasNext()) {
                        DownloadClassInfo classInfo = iterator.next();
                        if (adapter.isSelected(classInfo)) {
                            deleteCids.add(classInfo.getCid());
                            iterator.remove();
                            for (MediaResource videoInfo : classInfo.getVideos()) {
                                FileUtil.deleteCachedFile(DownloadClassFragment.this.getActivity(), Md5Util.md5Hex(videoInfo.getUrl()));
                            }
                        }
                    }

                    // All collected cids are removed from the database in one call, after their
                    // files are gone.
                    DownloadDao downloadDao = new DownloadDao(DownloadClassFragment.this.getActivity(),
                            "" + (IkkApp.initCache().getSessionId()));
                    downloadDao.deleteDownloadClass(deleteCids, courseId);

                    // When the last class is deleted the screen closes; otherwise the adapter,
                    // player list and edit mode are refreshed from the shortened list.
                    if (DownloadClassFragment.this.downloadedClasses.size() <= 0) {
                        DownloadClassFragment.this.getActivity().finish();
                    } else {
                        adapter3.setData(DownloadClassFragment.this.downloadedClasses);
                        cancelLoadTask();
                        adapter3.notifyDataSetChanged();
                        applyEditMode(false);
                    }
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onItemClicked(View view, int position) {
        // In edit mode a tap toggles selection and updates the tapped row's checkbox directly
        // instead of rebinding it; otherwise the tap opens the class.
        final DownloadClassInfo classInfo = adapter3.getItem(position);
        if (isEditMode()) {
            adapter3.toggleSelected(classInfo);
            if (view != null) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.downloaded_class_cb);
                if (checkBox != null) {
                    checkBox.setChecked(adapter3.isSelected(classInfo));
                }
                notifySelectionChanged();
            }
        } else {
            SkeletonHelper.onEvent(getActivity(), "已下载——>点击视频");
            // The first open clears the new flag in memory and in the database, so the badge is
            // gone on the next bind.
            if (classInfo.isNew()) {
                classInfo.setNew(false);
                new DownloadDao(getActivity(), "" + (IkkApp.initCache().getSessionId()))
                        .updateClassItem(classInfo.getCid(), false);
            }

            // Clears any leftover download notification for this class once it is opened.
            CourseDownloadManager.getInstance().cancelNotification(classInfo.getCid());

            String filePath = "";


            boolean isFileExist = false;
            // A class with no video entries takes the missing-file path, as does one whose first
            // video has no cached path.
            if (classInfo.getVideos().size() == 0) {
                isFileExist = true;
            }
            if (!isFileExist) {
                filePath = FileUtil
                        .getCachedVideoPath(classInfo.getVideos().get(0).getUrl());
            }

            // Confirming "下载" moves the class out of this list, resets it to WAIT with zero cached
            // size, saves that, and queues it with CourseDownloadManager. The screen closes if it
            // was the last class.
            if (TextUtils.isEmpty(filePath) || isFileExist) {
                DialogUtils.showNoticeDialogWithCancel(false,
                        getActivity(),
                        getActivity().getString(R.string.file_not_find),
                        "下载", new DialogUtils.ClickAction() {
                            @Override
                            public void onClick() {
                                DownloadClassFragment.this.adapter3.removeItem(classInfo);
                                DownloadClassFragment.this.downloadedClasses.remove(classInfo);
                                // Keeps classInfos aligned with downloadedClasses after the
                                // removal.
                                cancelLoadTask();
                                classInfo.setDownloadState(DownloadState.WAIT);
                                classInfo.setCacheSize(0);
                                new DownloadDao(DownloadClassFragment.this.getActivity(),
                                        "" + (IkkApp.initCache().getSessionId())).updateClassItem(classInfo);
                                ArrayList<DownloadClassInfo> classList = new ArrayList<DownloadClassInfo>();
                                classList.add(classInfo);
                                CourseDownloadManager.getInstance().addClassList(classList);
                                DownloadClassFragment.this.adapter3.notifyDataSetChanged();
                                if (DownloadClassFragment.this.downloadedClasses.size() <= 0) {
                                    DownloadClassFragment.this.getActivity().finish();
                                }
                            }
                        }, "取消", new DialogUtils.ClickAction() {
                            @Override
                            public void onClick() {

                            }
                        });
            } else {
                // Builds a Course from the stored arguments and marks it bought, so the player can
                // run from the local list; position indexes classInfos.
                Course course_l = new Course();
                course_l.setCoursename(courseName);
                course_l.setCourseid(courseId);
                course_l.setSid(courseSid);
                course_l.setPhotourl(photoUrl);
                course_l.setPayendtime(payEndTime);
                course_l.setIsbought(1);

                PlayerActivity.startFromCourse(getActivity(), course_l,
                        classInfos, position);
            }
        }
    }

    @Override
    protected int getRightRightBtnText() {
        return R.string.edit;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

}
