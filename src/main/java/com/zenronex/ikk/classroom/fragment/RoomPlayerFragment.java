/*
 * Drives the classroom player screen, which has a document window, a camera video window and a
 * splash holder for hints. The document window is one frame that stacks a page view under a
 * shared-screen video view, and a shared-screen session (isAsStarted) takes priority over pages.
 * Document events come from the listener returned by getDocCallBack and post their view work to
 * the UI thread, while the host passes camera and doc messages to handleMessage, which touches
 * views directly and so must run on the UI thread. The videoStarted, docOpened, swapped and docId
 * fields are shared by both paths and decide which views are visible. Swapping trades the two
 * containers' layout params and surface z-order, and onCreateView must run before any other call
 * because it creates every view.
 */
package com.zenronex.ikk.classroom.fragment;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenronex.ikk.classroom.LiveRoomManager;
import com.zenronex.ikk.classroom.R;
import com.zenronex.ikk.classroom.listener.DocEventListener;
import com.zenronex.ikk.classroom.holder.RoomSplashHolder;
import com.zenronex.ikk.classroom.widget.RoomWindowSwitcherLayout;
import com.gensee.callback.IDocCallBack;
import com.gensee.pdu.GSDocView;
import com.gensee.pdu.PduDoc;
import com.gensee.routine.UserInfo;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoView;
import com.gensee.view.IVideoIndication;

public class RoomPlayerFragment extends Fragment implements RoomWindowSwitcherLayout.WindowSwitchListener,
        GSDocView.OnDocViewEventListener {

    /**
     * Camera message codes for handleMessage: open shows the video container, and close hides it
     * and falls back to the document or the splash hint.
     */
    static final int MSG_WHAT_CAM_OPEN = 2000;
    static final int MSG_WHAT_CAM_CLOSE = 2001;

    /**
     * Document message codes: show refreshes the active doc view, check refreshes it or resets it
     * depending on docOpened, and swap moves the video into the main window.
     */
    static final int MSG_WHAT_DOC_SHOW = 9000;
    static final int MSG_WHAT_DOC_CHECK = 9001;
    static final int MSG_WHAT_SWAP_WINDOW = 9002;

    private RoomWindowSwitcherLayout videoContainer;
    private RoomWindowSwitcherLayout docContainer;
    private FrameLayout docFrame;

    private GSVideoView videoView;
    private GSVideoView docVideoView;

    private GSDocViewGx docView;

    private RoomSplashHolder splashHolder;

    /** 视窗是否被交换 */
    private boolean swapped;

    /**
     * Id of the current document, taken from onDocOpened or onDocGotoPage. onDocClosed compares
     * against it, so closing some other document leaves the views alone.
     */
    private int docId = 0;

    /** 视频是否开始 */
    private boolean videoStarted = false;

    /** 文档是否打开 */
    private boolean docOpened = false;

    /**
     * Flags are updated on the callback's thread before the detach check, so state stays current
     * even while the fragment has no activity. Only the view changes are posted with
     * runOnUiThread.
     */
    private DocEventListener docEventListener = new DocEventListener() {

        @Override
        public void onDocClosed(int docID) {
            if (RoomPlayerFragment.this.docId == docID) docOpened = false;
            if (isDetached() || getActivity() == null) return;
            if (RoomPlayerFragment.this.docId == docID) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetDocViews();
                    }
                });
            }
        }

        @Override
        public void onDocGotoPage(int docID, int pageID, int pageCount) {
            super.onDocGotoPage(docID, pageID, pageCount);
            // Going to a page makes that document current and marks it open, whether or not
            // onDocOpened was delivered for it.
            RoomPlayerFragment.this.docId = docID;
            docOpened = true;
            if (isDetached() || getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshDocPage();
                }
            });
        }

        @Override
        public void onDocOpened(PduDoc doc) {
            super.onDocOpened(doc);
            // A null document leaves docId unchanged.
            if (doc != null) {
                RoomPlayerFragment.this.docId = doc.getDocId();
            }
        }
    };

    public void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_WHAT_CAM_OPEN:
            // If the displayed user is the local user, the message is ignored. videoStarted then
            // stays false and the splash and container are left as they are.
            UserInfo userInfo = LiveRoomManager.getInstance().getUserById(LiveRoomManager.getInstance().getDisplayedUserId());
            if (userInfo != null && userInfo.getId() == LiveRoomManager.getInstance().getSelfInfo().getId()) {
                break;
            }
            videoStarted = true;
            if (splashHolder.getVisibility() == View.VISIBLE) {
                splashHolder.setVisibility(View.GONE);
            }
            videoContainer.setVisibility(View.VISIBLE);
            break;
        case MSG_WHAT_CAM_CLOSE:
            videoStarted = false;
            Toast.makeText(getActivity(), R.string.room_player_video_close, Toast.LENGTH_LONG).show();
            // With a document open, the doc frame is restored as the main window, because the
            // video container is about to be hidden. With no document, the waiting hint is shown
            // unless the splash is already up.
            if (docOpened) {
                disableSwap();
            } else {
                // show splash view
                if (splashHolder.getVisibility() != View.VISIBLE) {
                    showHintText("等待老师开启演示文档");
                }
            }
            videoContainer.setVisibility(View.GONE);
            break;
        case MSG_WHAT_DOC_SHOW:
            refreshDocPage();
            break;
        case MSG_WHAT_DOC_CHECK:
            // Re-syncs the views with docOpened: if it is false the doc views are cleared,
            // otherwise the active doc view is shown again.
            if (!docOpened) {
                resetDocViews();
            } else {
                refreshDocPage();
            }
            break;
        case MSG_WHAT_SWAP_WINDOW:
            enableSwap();
            break;
        default:
            break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.room_fragment_player,null);
        initViews(view);
        return view;
    }

    /**
     * Both doc views fill docFrame, with the shared-screen video added last so it sits on top. The
     * doc container starts locked as the main window, and the video container starts unlocked and
     * hidden until a camera opens.
     */
    private void initViews(View root) {
        splashHolder = (RoomSplashHolder) root.findViewById(R.id.room_player_splash);
        splashHolder.setHint(getString(R.string.room_join_tip));
        docVideoView = new GSVideoView(getContext());
        docVideoView.setRenderMode(GSVideoView.RenderMode.RM_ADPT_XY);
        docView = new GSDocViewGx(getContext());
        docView.setOnDocViewClickedListener(this);
        docContainer = (RoomWindowSwitcherLayout) root.findViewById(R.id.room_doc_container);
        docFrame = new FrameLayout(getContext());
        FrameLayout.LayoutParams docViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        docFrame.addView(docView, docViewParams);
        docFrame.addView(docVideoView, docViewParams);
        docContainer.setWindowView(docFrame);
        docContainer.setOnMainWindowSwitchListener(this);
        docContainer.setLocked(true);

        videoContainer = (RoomWindowSwitcherLayout) root.findViewById(R.id.room_video_container);
        videoView = new GSVideoView(getContext());
        videoView.setRenderMode(GSVideoView.RenderMode.RM_ADPT_XY);
        // While not swapped, the camera surface is layered over the doc surfaces; setSwapped flips
        // these overlay flags when the windows trade places.
        videoView.setZOrderMediaOverlay(true);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.room_roll_call_bg);
        videoView.renderDrawble(bmp, false);

        videoContainer.setWindowView(videoView);
        videoContainer.setOnMainWindowSwitchListener(this);
        videoContainer.setLocked(false);
        videoContainer.setVisibility(View.GONE);
    }

    /**
     * Hides the shared-screen view only if sharing has stopped and the page view only if the
     * document is closed, so a closed document does not remove an ongoing screen share. The splash
     * hint and hidden video container apply only when no camera video is running.
     */
    private void resetDocViews() {
        Toast.makeText(getActivity(), R.string.room_player_doc_close, Toast.LENGTH_LONG).show();
        if (!videoStarted && splashHolder.getVisibility() != View.VISIBLE) {
            showHintText("等待老师开启演示文档");
        }
        if (!LiveRoomManager.getInstance().isAsStarted()) docVideoView.setVisibility(View.GONE);
        if (!docOpened) docView.setVisibility(View.GONE);
        if (!videoStarted) {
            videoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows exactly one of the page view or the shared-screen view, but only while docContainer is
     * locked, meaning the doc is the main window. When swapped, visibility of the inner views is
     * left to onWindowVisibilityChanged.
     */
    private void refreshDocPage() {
        if (splashHolder.getVisibility() == View.VISIBLE) {
            splashHolder.setVisibility(View.GONE);
        }
        if (LiveRoomManager.getInstance().isAsStarted()) {
            docView.setVisibility(View.GONE);
            if (docContainer.isLocked()) docVideoView.setVisibility(View.VISIBLE);
        } else {
            docVideoView.setVisibility(View.GONE);
            if (docContainer.isLocked()) docView.setVisibility(View.VISIBLE);
        }
        if (!videoStarted) {
            videoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 交换视窗
     */
    private void enableSwap() {
        setSwapped(true);
    }

    /**
     * 解除交换
     */
    private void disableSwap() {
        setSwapped(false);
    }

    /**
     * A call with the current state does nothing. Otherwise the two containers exchange layout
     * params, so each takes the other's position and size, and the locked flags follow: locked
     * marks the main window. For example, on swap the doc container gets the video's small-window
     * params, is brought to front and gets the overlay z-order, while the video surface drops it.
     */
    private void setSwapped(boolean shouldSwap) {
        if (shouldSwap == swapped) return;
        swapped = shouldSwap;
        ViewGroup.LayoutParams tLps = docContainer.getLayoutParams();
        docContainer.setLayoutParams(videoContainer.getLayoutParams());
        videoContainer.setLayoutParams(tLps);
        if (swapped) {
            videoContainer.setLocked(swapped);
            docContainer.setLocked(!swapped);
            docContainer.bringToFront();

            // 暂时修复4.4切换问题
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                docView.setZOrderMediaOverlay(true);
                docVideoView.setZOrderMediaOverlay(true);
            } else {
                docContainer.clearWindow();
                docView.setZOrderMediaOverlay(true);
                docVideoView.setZOrderMediaOverlay(true);
                docContainer.setWindowView(docFrame);
            }

            // The video view is always detached and reattached around its flag change so its new
            // layer takes effect.
            videoContainer.clearWindow();
            videoView.setZOrderMediaOverlay(false);
            videoContainer.setWindowView(videoView);
        } else {
            videoContainer.setLocked(swapped);
            docContainer.setLocked(!swapped);
            videoContainer.bringToFront();

            videoContainer.clearWindow();
            videoView.setZOrderMediaOverlay(true);
            videoContainer.setWindowView(videoView);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                docView.setZOrderMediaOverlay(false);
                docVideoView.setZOrderMediaOverlay(false);
            } else {
                docContainer.clearWindow();
                docView.setZOrderMediaOverlay(false);
                docVideoView.setZOrderMediaOverlay(false);
                docContainer.setWindowView(docFrame);
            }
        }
    }

    public GSDocViewGx getDocView() {
        return docView;
    }

    public IDocCallBack getDocCallBack() {
        return docEventListener;
    }

    public IVideoIndication getVideoIndication() {
        return videoView;
    }

    public IVideoIndication getDocVideoIndication() {
        return docVideoView;
    }

    /**
     * Resizes whichever container currently holds the small window: video when not swapped, doc
     * when swapped. The params are changed in place, and the cast requires the containers to sit
     * in a RelativeLayout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        RelativeLayout.LayoutParams lp = null;
        if (!swapped) {
            lp = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        } else {
            lp = (RelativeLayout.LayoutParams) docContainer.getLayoutParams();
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.height = (int) getResources().getDimension(R.dimen.room_player_vice_window_landscape_height);
            lp.width = (int) getResources().getDimension(R.dimen.room_player_vice_window_landscape_width);
            lp.bottomMargin = (int) getResources().getDimension(R.dimen.room_player_vice_window_landscape_bottom_margin);
        } else {
            lp.height = (int) getResources().getDimension(R.dimen.room_player_vice_window_portrait_height);
            lp.width = (int) getResources().getDimension(R.dimen.room_player_vice_window_portrait_width);
            lp.bottomMargin = 0;
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
        }
    }

    /**
     * Does nothing before onCreateView has created the splash holder.
     */
    public void showHintText(String text) {
        if (splashHolder != null) {
            splashHolder.setVisibility(View.VISIBLE);
            splashHolder.setHint(text);
        }
    }

    public void showHintResId(long resId) {
        if (splashHolder != null) {
            splashHolder.setVisibility(View.VISIBLE);
            splashHolder.setCountdown(resId);
        }
    }

    /**
     * Tapping the doc frame while it is the small window unswaps, and tapping the camera view
     * swaps it into the main window.
     */
    @Override
    public void onSwitchRequested(View window) {
        if (window != null) {
            if (window.equals(docFrame)) {
                disableSwap();
            } else if (window.equals(videoView)) {
                enableSwap();
            }
        }
    }

    @Override
    public void onWindowVisibilityChanged(View window, int visibility) {
        // When the doc frame becomes visible, screen sharing wins, then an open document,
        // otherwise both inner views stay hidden. Any other visibility is passed to both inner
        // views.
        if (window != null && window.equals(docFrame)) {
            if (visibility == View.VISIBLE) {
                if (LiveRoomManager.getInstance().isAsStarted()) {
                    docView.setVisibility(View.GONE);
                    docVideoView.setVisibility(View.VISIBLE);
                } else if (docOpened) {
                    docView.setVisibility(View.VISIBLE);
                    docVideoView.setVisibility(View.GONE);
                }  else {
                    docView.setVisibility(View.GONE);
                    docVideoView.setVisibility(View.GONE);
                }
            } else {
                docView.setVisibility(visibility);
                docVideoView.setVisibility(visibility);
            }
        }
    }

    /**
     * Of the doc view gesture callbacks, only the double click returns true.
     */
    @Override
    public boolean onEndHDirection(GSDocView gsDocView, int i, int i1) {
        return false;
    }

    @Override
    public boolean onDoubleClicked(GSDocView gsDocView) {
        return true;
    }

    @Override
    public boolean onSingleClicked(GSDocView gsDocView) {
        return false;
    }

    /**
     * Cancels the splash countdown, then closes and destroys the doc view, which is created once
     * per view in initViews.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        splashHolder.cancelCountdown();
        if (docView != null) {
            docView.closeDoc();
            docView.destroy();
        }
    }
}
