/*
 * Hosts the offline screen: a two-page pager of downloaded course lists and a badge showing how
 * many items are still in progress. A background LoadCountTask computes the badge by adding the
 * stored file list size to the download manager's class list. The badge is refreshed on resume, on
 * a file-remove event, when a file download completes and when a class reaches DONE. onResume
 * registers the file and class-state listeners and onPause cancels the count task and removes
 * them, so the two must stay paired. The argument bundle_key_tab_index can choose the page opened
 * on resume.
 */
package com.zenretec.capsule.ui.fragment.offline;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.bean.download.DownloadClassInfo;
import com.zenronex.ikk.service.download.CDownlaodException;
import com.zenronex.ikk.service.download.CourseDownloadManager;
import com.zenronex.ikk.service.download2.DownloadStateListener;
import com.zenronex.ikk.utils.DimensionUtil;
import com.zenronex.ikk.view.widget.SlidingTabLayout;
import com.zenretec.capsule.base.BlankActivity;
import com.zenretec.capsule.base.XkBaseFragment;
import com.zenretec.capsule.db.DaoHelper;
import com.zenretec.capsule.db.EntityUtil;
import com.zenretec.capsule.download.FileDownloadProxy;
import com.zenretec.capsule.event.file.ActionFileRemoveEvent;
import com.zenretec.capsule.stat2.StatFacade;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 离线（总）
 */
public class PageOfflineFragment extends XkBaseFragment {

    private ImageView backButton;
    private TextView downloadButton;//离线中
    private TextView downloadCountView;//离线中的个数显示
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Holds the pending count load; refreshCount cancels it before starting another, and the task
     * clears it after posting its result.
     */
    private AsyncTask countTask;
    private OfflinePagerAdapter pagerAdapter;
    /**
     * Recreated on each resume so that onPause removes the same instance that was added.
     */
    private WeakDownloadListener downloadListener;
    /**
     * releaseListeners sets this to null and registerStatusListener recreates it, so each
     * pause/resume cycle registers a fresh stub.
     */
    private StatusListener statusListener = new StatusListener();
    /**
     * Created with the fragment on the main thread; StatusListener posts its refreshes here so
     * refreshCount runs on the thread that owns the views.
     */
    private Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.xk_fragment_page_offline, null);
        backButton = root.findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        downloadButton = root.findViewById(R.id.offline_download_button);
        downloadButton.setOnClickListener(this);
        downloadCountView = root.findViewById(R.id.offline_downloading_count);
        // Stays hidden until a count above zero arrives.
        downloadCountView.setVisibility(View.GONE);
        tabLayout = root.findViewById(R.id.sliding_tabs);
        tabLayout.setCustomTabView(R.layout.offline_audio_tab_indicator, R.id.tv_name);
        viewPager = root.findViewById(R.id.tab_pager);

        pagerAdapter = new OfflinePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With as many offscreen pages as tabs, both list pages stay alive while the user swipes.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setCurrentItem(0);

        final Resources res = getResources();
        tabLayout.setSelectedIndicatorColors(res.getColor(R.color.color_19A97B));
        tabLayout.setDistributeEvenly(false);
        tabLayout.showBottomBorderThickness(false);
        tabLayout.setIndicatorWidth(DimensionUtil.dpToPx(20.0F));
        tabLayout.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Calls onVisibilityChanged on the page just selected, then sends a stat event
                // whose code depends on whether position 1 or another position was chosen.
                if (pagerAdapter != null) {
                    XkBaseFragment fg = pagerAdapter.getFragmentAt(position);
                    if (fg != null) {
                        fg.onVisibilityChanged(false);
                    }
                }
                if (position == 1) {
                    StatFacade.sendActEvent("offlineAudio", 1024);
                } else {
                    StatFacade.sendActEvent("offlineAudio", 1021);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A caller can choose the opening page through bundle_key_tab_index; only 0 and 1 are
        // applied, and the key is removed after it is read.
        Bundle arg = getArguments();
        if (arg != null) {
            int index = arg.getInt("bundle_key_tab_index", 0);
            if (index == 0 || index == 1) {
                viewPager.setCurrentItem(index);
            }
            arg.remove("bundle_key_tab_index");
        }

        // These three steps run on every resume and are undone by the matching cancel, unregister
        // and release steps in onPause.
        refreshCount();
        registerFileListener();
        registerStatusListener();
    }

    @Override
    public void onPause() {
        super.onPause();

        cancelCount();
        unregisterFileListener();
        releaseListeners();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == backButton) {
            getActivity().finish();
        } else if (v == downloadButton) {
            // Opens the in-progress downloads screen in a blank host activity titled 离线中.
            BlankActivity.start(getContext(), PageOnOfflineFragment.class, null, "离线中");
        }
    }

    /**
     * Counts above 99 show as 99+, positive counts as digits, and zero or less hides the badge;
     * e.g. 120 gives 99+, 7 gives 7 and 0 hides it.
     */
    private void showDownloadCount(int count) {
        String text = "";
        if (count > 99) {
            text = "99+";
        } else if (count > 0) {
            text = String.valueOf(count);
        }

        if (!TextUtils.isEmpty(text)) {
            downloadCountView.setText(text);
            downloadCountView.setVisibility(View.VISIBLE);
        } else {
            downloadCountView.setVisibility(View.GONE);
        }
    }

    private void refreshCount() {
        // A running load is cancelled first so that an older, slower result cannot overwrite a
        // newer one; a cancelled AsyncTask skips onPostExecute.
        if (countTask != null && !countTask.isCancelled()) {
            countTask.cancel(true);
        }
        countTask = new LoadCountTask(this).execute();
    }

    private void cancelCount() {
        // Stops the load on pause so no result is applied while the fragment is not resumed.
        if (countTask != null && !countTask.isCancelled()) {
            countTask.cancel(true);
            countTask = null;
        }
    }

    private void registerFileListener() {
        // A weak wrapper is registered so the download proxy's listener list does not hold the
        // fragment directly.
        downloadListener = new WeakDownloadListener(this);
        FileDownloadProxy.addListener(downloadListener);
    }

    private void unregisterFileListener() {
        FileDownloadProxy.removeListener(downloadListener);
    }

    /**
     * Delivered on the main thread, so refreshCount can start the task directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActionFileRemove(ActionFileRemoveEvent event) {
        refreshCount();
    }

    private void registerStatusListener() {
        if (statusListener == null) {
            statusListener = new StatusListener();
        }
        try {
            // A registration failure is only logged; the badge still updates from file events and
            // on each resume.
            CourseDownloadManager.getInstance().registerCallback(statusListener);
        } catch (CDownlaodException e) {
            e.printStackTrace();
        }
    }

    private void releaseListeners() {
        if (statusListener != null) {
            CourseDownloadManager.getInstance().unregisterCallback(statusListener);
            statusListener = null;
        }
        // Drops refreshes that StatusListener has already posted, so none of them runs after
        // pause.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Reacts only to classes that reach DONE; null info and other states are ignored, and any
     * exception thrown while reading the state is logged.
     */
    class StatusListener extends DownloadStateListener.Stub {
        @Override
        public void onClassStateChanged(DownloadClassInfo classInfo) {
            if (classInfo != null) {
                try {
                    switch (classInfo.getDownloadState()) {
                        case DONE:
                            // Posted to the fragment's handler because refreshCount touches views
                            // and starts an AsyncTask.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshCount();
                                }
                            });
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Computes the badge count off the main thread and applies it only if the fragment still
     * exists and is added; the weak reference keeps a pending task from holding a closed fragment.
     */
    static class LoadCountTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<PageOfflineFragment> fragmentRef;
        private int count;

        public LoadCountTask(PageOfflineFragment offlineFragment) {
            fragmentRef = new WeakReference<>(offlineFragment);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (isCancelled()) {
                return null;
            }

            // The result is the size of the stored file list for the current user, plus the
            // manager's download classes when that list is non-null; e.g. 3 files and 2 classes
            // give 5.
            count = DaoHelper.getFileList(EntityUtil.getUid(), 10).size();

            List<DownloadClassInfo> downingClasses = CourseDownloadManager.getInstance().getDownloadClasses();
            if (downingClasses != null) {
                count += downingClasses.size();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (isCancelled()) {
                return;
            }

            // After showing the count, the fragment's reference to this finished task is cleared
            // so no load is marked as pending.
            if (fragmentRef.get() != null && fragmentRef.get().isAdded()) {
                fragmentRef.get().showDownloadCount(count);
                fragmentRef.get().countTask = null;
            }
        }
    }

    /**
     * Forwards file-download callbacks to the fragment through a weak reference, so the proxy
     * never keeps the fragment reachable.
     */
    static class WeakDownloadListener implements FileDownloadProxy.FileDownloadListener {
        private WeakReference<PageOfflineFragment> fragmentRef;

        public WeakDownloadListener(PageOfflineFragment offlineFragment) {
            fragmentRef = new WeakReference<>(offlineFragment);
        }

        @Override
        public void onFileDownloadStarted(FileDownloadProxy.FileInfo fi) {
        }

        @Override
        public void onProgress(FileDownloadProxy.FileInfo fi, long total, long finished, long progress) {
        }

        @Override
        public void onFileDownloadCompleted(FileDownloadProxy.FileInfo fi) {
            // Of all the callbacks, only a completed file changes the count. The refresh runs on the
            // UI thread because it touches views and starts an AsyncTask.
            if (fragmentRef.get() != null) {
                fragmentRef.get().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragmentRef.get().refreshCount();
                    }
                });
            }
        }

        @Override
        public void onCancel(FileDownloadProxy.FileInfo fi) {
        }

        @Override
        public void onFileDownloadFailed(FileDownloadProxy.FileInfo fi, Throwable e) {
        }

        @Override
        public void onFileDownloadStopped(FileDownloadProxy.FileInfo fi) {
        }
    }

    /**
     * Serves two pages: position 0 (alreadyTab, titled 精品小课) and position 1 (publicTab, titled
     * 公开课). Both fragments are created up front and kept in the map so that getFragmentAt can
     * reach them from the page listener.
     */
    class OfflinePagerAdapter extends FragmentPagerAdapter {

        private int publicTab = 1;
        private int tabCount = 2;
        private int alreadyTab = 0;
        HashMap<Integer, XkBaseFragment> fragments = new HashMap<>();

        public OfflinePagerAdapter(FragmentManager fm) {
            super(fm);
            fragments.put(alreadyTab, new AlreadyOfflineFragment());
            fragments.put(publicTab, new OpenClassAlreadyOfflineFragment());
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Returns the fragment the constructor stored for this position; the creation branch
            // below runs only when the map has no entry for it.
            fragment = fragments.get(position);
            if (fragment != null) {
                return fragment;
            }
            if (position == alreadyTab) {
                fragment = new AlreadyOfflineFragment();
            } else if (position == publicTab) {
                fragment = new OnOfflineFragment();
            }
            fragments.put(position, (XkBaseFragment) fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String result = "";
            if (position == alreadyTab) {
                result = "精品小课";
            } else if (position == publicTab) {
                result = "公开课";
            }
            return result;
        }

        /**
         * Returns null for a position that has no entry in the map.
         */
        public XkBaseFragment getFragmentAt(int index) {
            return fragments.get(index);
        }
    }
}
