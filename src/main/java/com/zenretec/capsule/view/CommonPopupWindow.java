/*
 * Shows a full-width popup of options at the bottom of an activity and reports the option chosen.
 * showPopup builds the window from a PopupContent's view, gives the content a back-reference to
 * the window, stores the OptionListener on the window and shows it at the decor view's bottom.
 * Creating the window dims the activity to alpha 0.3, and the dismiss listener restores it to 1.
 * TrainingOptionsView maps each option view id to a label by list position and dismisses the popup
 * before calling the listener.
 */
package com.zenretec.capsule.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zenronex.ikk.R;

import java.util.Arrays;
import java.util.List;

public class CommonPopupWindow extends PopupWindow {
    /**
     * Content supplies its view and receives the popup, so its own clicks can dismiss it and reach
     * the listener stored there.
     */
    interface PopupContent {
        View getView();

        void setPopup(CommonPopupWindow popup);
    }

    public interface OptionListener {
        void onOptionSelected(String option);
    }

    CommonPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    private OptionListener listener;

    private void setListener(OptionListener listener) {
        this.listener = listener;
    }

    /**
     * Changes the alpha of the whole activity window, dimming everything behind the popup.
     */
    private static void setBackgroundAlpha(Activity activity, float bgAlpha) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha;
        window.setAttributes(lp);
    }

    private static CommonPopupWindow createPopup(final Activity activity, View view) {
        CommonPopupWindow window = new CommonPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setAnimationStyle(R.style.MyPopupWindowAnimation);
        window.setFocusable(true);
        window.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(activity, 1f);
            }
        });
        // Dimming happens at creation, before the window is shown; the dismiss listener set just
        // above is what undoes it.
        setBackgroundAlpha(activity, 0.3f);
        return window;
    }

    private static void showPopup(Activity activity, PopupContent content, OptionListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        CommonPopupWindow window = createPopup(activity, content.getView());
        // Runs before the window is shown so that taps on the content find a popup to dismiss.
        content.setPopup(window);
        window.setListener(listener);
        // Anchored to the decor view with zero offsets; with MATCH_PARENT width the popup spans
        // the bottom of the screen.
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public static void showTrainingOptions(Activity activity, OptionListener listener) {
        TrainingOptionsView view = new TrainingOptionsView(activity);
        showPopup(activity, view, listener);
    }

    /**
     * 义训选项弹窗
     */
    static class TrainingOptionsView implements View.OnClickListener, PopupContent {
        private CommonPopupWindow popup;

        private View contentView;
        /**
         * Parallel to optionIds: the view at index i in optionIds reports labels.get(i), e.g. the
         * third id, popup_window_layout_training_invite, reports "share".
         */
        private List<String> labels;
        private List<Integer> optionIds;

        TrainingOptionsView(Context context) {
            contentView = LayoutInflater.from(context).inflate(R.layout.window_popup_layout_training_option, null);
            initData();
            bindClicks(contentView);
        }

        @Override
        public void setPopup(CommonPopupWindow popup) {
            this.popup = popup;
        }

        @Override
        public View getView() {
            return contentView;
        }

        private void bindClicks(View root) {
            // An id absent from the inflated layout makes findViewById return null and
            // setOnClickListener throw NullPointerException.
            for (Integer id : optionIds) {
                View view = root.findViewById(id);
                view.setOnClickListener(this);
            }
            root.findViewById(R.id.popup_window_layout_close).setOnClickListener(this);
        }

        private void initData() {
            labels = Arrays.asList("intro", "notice", "share", "join", "finish", "exit");
            optionIds = Arrays.asList(
                    R.id.popup_window_layout_training_desc,
                    R.id.popup_window_layout_training_notice,
                    R.id.popup_window_layout_training_invite,
                    R.id.popup_window_layout_training_cert_enter,
                    R.id.popup_window_layout_training_cert_completed,
                    R.id.popup_window_layout_training_cert_exit
            );
        }

        @Override
        public void onClick(View v) {
            // Close dismisses without calling the listener.
            if (v.getId() == R.id.popup_window_layout_close) {
                popup.dismiss();
                return;
            }

            // indexOf compares the boxed id with equals, giving the position shared with labels;
            // an id not in the list gives -1 and is ignored.
            int index = optionIds.indexOf(v.getId());
            if (index == -1) {
                return;
            }
            String label = labels.get(index);
            if (popup != null) {
                // Dismiss precedes the callback, so the dimming is undone before the listener
                // runs.
                popup.dismiss();
                if (popup.listener != null) {
                    popup.listener.onOptionSelected(label);
                }
            }
        }
    }
}
