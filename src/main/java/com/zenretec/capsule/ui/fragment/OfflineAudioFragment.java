/*
 * Shows a two-page offline audio screen with a label holding a file count loaded off the main
 * thread. reloadCount starts a FileCountTask, which queries DaoHelper and hands the size back
 * through updateCountLabel. The count is reloaded on resume, when a download completes, and when a
 * FileRemoveEvent arrives. The download listener is added in onResume and removed in onPause. Both
 * helper classes reach the fragment only through a WeakReference. Selecting a page asks that
 * page's fragment to refresh and recolours the count label.
 */
package com.zenretec.capsule.ui.fragment;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.utils.DensityUtil;
import com.zenronex.ikk.view.widget.SlidingTabLayout;
import com.zenretec.capsule.statistics.EventTracker;
import com.zenretec.capsule.event.action.FileRemoveEvent;
import com.zenretec.capsule.base.XkBaseFragment;
import com.zenretec.capsule.db.DaoHelper;
import com.zenretec.capsule.db.EntityUtil;
import com.zenretec.capsule.db.entity.FileEntity;
import com.zenretec.capsule.download.FileDownloadProxy;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 离线音频界面，包含“已离线”和“离线中”两个标签页
 */
public class OfflineAudioFragment extends XkBaseFragment {

    private ImageView backButton;
    /**
     * Shows the count in parentheses, or nothing when the count is zero; its colour follows the
     * selected page.
     */
    private TextView offlineCountView;

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter tabAdapter;

    /**
     * The pending count query, or null. reloadCount replaces it, cancelLoad cancels it, and a task
     * that delivers its result clears it.
     */
    private AsyncTask loadTask;

    /**
     * Replaced on every onResume, so the removal in onPause targets the listener most recently
     * added.
     */
    private OfflineDownloadListener downloadListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         View mItemView = inflater.inflate(R.layout.xk_fragment_offline_audio, null);

        backButton = (ImageView) mItemView.findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        offlineCountView = (TextView) mItemView.findViewById(R.id.on_offline_item_count);

        tabLayout = (SlidingTabLayout) mItemView.findViewById(R.id.sliding_tabs);
        tabLayout.setCustomTabView(R.layout.offline_audio_tab_indicator, R.id.tv_name);

        viewPager = (ViewPager) mItemView.findViewById(R.id.tab_pager);
        tabAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(tabAdapter);
        // With a limit equal to the page count (2), both pages stay alive while the user switches
        // between them.
        viewPager.setOffscreenPageLimit(tabAdapter.getCount());
        viewPager.setCurrentItem(0);

        Resources res = getResources();
        tabLayout.setSelectedIndicatorColors(res.getColor(R.color.color_19A97B));
        tabLayout.setDistributeEvenly(false);
        tabLayout.showBottomBorderThickness(false);
        tabLayout.setIndicatorWidth(DensityUtil.dip2px(20.0F));
        tabLayout.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Calls onPageRefresh(false) on the page now shown, taken from the adapter's map,
                // which instantiateItem keeps pointing at the attached instance.
                if(tabAdapter != null){
                    XkBaseFragment fragment = tabAdapter.getFragment(position);
                    if(fragment != null){
                        fragment.onPageRefresh(false);
                    }
                }

                // Position 1 is the "离线中" page: the label turns green there and dark grey on page
                // 0, and each selection logs a tracking event with a code that depends on the
                // page.
                if(position == 1){
                    offlineCountView.setTextColor(Color.parseColor("#19a97b"));
                    EventTracker.track("offlineAudio", 1024);
                }else{
                    offlineCountView.setTextColor(Color.parseColor("#222222"));
                    EventTracker.track("offlineAudio", 1021);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return mItemView;
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadCount();
        registerDownloadListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled AsyncTask skips onPostExecute, so no count arrives after the pause.
        cancelLoad();
        unregisterDownloadListener();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if(v == backButton){//返回
            getActivity().finish();
        }
    }

    /**
     * For example, 3 gives "(3)", while 0 or a negative number gives an empty string.
     */
    private void updateCountLabel(int countNum){
        String txt = "";
        if(countNum > 0){
            txt = "(" + String.valueOf(countNum) + ")";
        }

        offlineCountView.setText(txt);
    }

    /**
     * 更新数量
     */
    private void reloadCount(){
        // Cancels the earlier query so that only the newest task writes the label; cancel(true)
        // may also interrupt its background thread.
        if(loadTask != null && !loadTask.isCancelled()){
            loadTask.cancel(true);
        }

        loadTask = new FileCountTask(this).execute();
    }

    private void cancelLoad(){
        // The reference is cleared only when this call did the cancelling.
        if(loadTask != null && !loadTask.isCancelled()){
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    private void registerDownloadListener(){
        downloadListener = new OfflineDownloadListener(this);
        FileDownloadProxy.addDownloadListener(downloadListener);
    }

    private void unregisterDownloadListener(){
        FileDownloadProxy.removeDownloadListener(downloadListener);
    }

    /**
     * Static, so a pending query keeps no strong link to the fragment.
     */
    static class FileCountTask extends AsyncTask<Void, Void, Void>{

        private WeakReference<OfflineAudioFragment> fragmentRef;
        private int count;

        public FileCountTask(OfflineAudioFragment fragment){
            fragmentRef = new WeakReference<OfflineAudioFragment>(fragment);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Cancellation is checked once, before the query. A task cancelled during the query
            // still runs it, but its result is dropped in onPostExecute.
            if(!isCancelled()) {
                List<FileEntity> doneEntityList = DaoHelper.getFileList(EntityUtil.getUid(), 10);
                // count stays 0 when the task was cancelled before the query.
                count = doneEntityList.size();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Only a result that is actually delivered clears loadTask in the fragment.
            if(!isCancelled() && fragmentRef.get() != null){
                fragmentRef.get().updateCountLabel(count);
                fragmentRef.get().loadTask = null;
            }
        }
    }

    /**
     * 离线列表的tab用ViewPager和FragmentPagerAdapter来实现
     *
     */
    class TabPagerAdapter extends  FragmentPagerAdapter {
        /**
         * The page indices are fixed at 0 and 1, and pageCount must equal the number of indices
         * (2).
         */
        private int alreadyOfflineIndex = 0;
        private int onOfflineIndex = 1;
        private int pageCount = 2;
        /**
         * Maps each page position to its fragment, so the outer class can reach a page through
         * getFragment.
         */
        HashMap<Integer,XkBaseFragment> fragments = null;

        public TabPagerAdapter(FragmentManager fm){
            super(fm);
            fragments = new HashMap<>();

            // Fills both pages up front, so getFragment returns an instance even before the
            // ViewPager has built a page.
            XkBaseFragment frag = null;
            frag = new AlreadyOfflineFragment();
            fragments.put(alreadyOfflineIndex, frag);
            frag = new OnOfflineFragment();
            fragments.put(onOfflineIndex,frag);
        }

        @Override
        public Fragment getItem(int position) {
            // If a position has no fragment yet, one is created for 0 or 1 and stored.
            XkBaseFragment fragment = fragments.get(position);
            if(fragment == null){
                if(position == alreadyOfflineIndex){
                    fragment = new AlreadyOfflineFragment();
                }else if(position == onOfflineIndex){
                    fragment = new OnOfflineFragment();
                }

                fragments.put(position,fragment);
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // The FragmentManager may hand back a page it kept, so the map follows the attached one.
            fragments.put(position, (XkBaseFragment) item);
            return item;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            // Positions other than 0 and 1 get an empty title.
            if(position == alreadyOfflineIndex){
                title = "已离线";
            }else if(position == onOfflineIndex){
                title = "离线中";
            }

            return title;
        }

        /**
         * Returns whatever the map holds at that position, which is null for positions outside 0
         * and 1.
         */
        public XkBaseFragment getFragment(int position){
            return fragments.get(position);
        }
    }

    /**
     * Only onCompleted acts; each of the other callbacks does nothing.
     */
    static class OfflineDownloadListener implements FileDownloadProxy.DownloadCallback {

        private WeakReference<OfflineAudioFragment> fragmentRef;

        public OfflineDownloadListener(OfflineAudioFragment fragment){
            fragmentRef = new WeakReference<OfflineAudioFragment>(fragment);
        }

        @Override
        public void onStart(FileDownloadProxy.FileInfo fileInfo) {

        }

        @Override
        public void onProgress(FileDownloadProxy.FileInfo fileInfo, long fileSize, long current, long progress) {

        }

        @Override
        public void onCompleted(FileDownloadProxy.FileInfo fileInfo) {
            if(fragmentRef.get() != null){
                // The callback is moved onto the main thread because AsyncTask.execute, reached
                // through reloadCount, must be called from the UI thread.
                fragmentRef.get().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragmentRef.get().reloadCount();
                    }
                });
            }
        }

        @Override
        public void onCancelled(FileDownloadProxy.FileInfo fileInfo) {

        }

        @Override
        public void onPaused(FileDownloadProxy.FileInfo fileInfo) {

        }

        @Override
        public void onFailure(FileDownloadProxy.FileInfo fileInfo, Throwable error) {

        }
    }

    /**
     * 删除事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActionFileRemove(FileRemoveEvent action) {
        reloadCount();
    }
}
