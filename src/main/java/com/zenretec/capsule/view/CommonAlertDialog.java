/*
 * Builds and shows alert dialogs from inflated layouts. A private DialogBuilder inflates a layout,
 * and a CommonAlertDialog is created around that view and installs it in onCreate. findView plus
 * BoundView.apply let each child be shown or hidden and then filled by a ViewBinder before show()
 * is called. showCommonAlert fills a content line and up to three buttons from DialogParams,
 * routes each click to a ButtonListener and then dismisses; showVipExchange adds an input field
 * whose text reaches the right-button callback as a view tag. Each TextView bound here also
 * carries its dialog under a view tag.
 */
package com.zenretec.capsule.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenretec.capsule.util.WindowUtil;

public class CommonAlertDialog extends AlertDialog {
    /**
     * The builder's view, kept until onCreate so that window defaults are set before it becomes
     * the content.
     */
    private View contentView;

    private CommonAlertDialog(Context context, View contentView) {
        // Defaults the theme to R.style.MyConfirmDialog.
        this(context, R.style.MyConfirmDialog, contentView);
    }

    private CommonAlertDialog(Context context, int theme, View contentView) {
        super(context, theme);
        this.contentView = contentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            WindowUtil.setWindowDefaults(getWindow());
        }
        // The content is the LinearLayout holder built in setLayout, with the inflated layout
        // inside it.
        setContentView(contentView);
    }

    /**
     * Pairs a found child view with its builder so a binder can be applied and the chain can
     * return to the builder for the next view.
     */
    private static class BoundView<T> {
        private DialogBuilder builder;
        private T target;

        public BoundView(DialogBuilder builder, T t) {
            this.builder = builder;
            this.target = t;
        }

        public DialogBuilder apply(ViewBinder<T> binder) {
            // The cast holds because the builder's view is the LinearLayout holder; the binder
            // gets that root as well as the target so it can reach sibling views such as the input
            // field.
            binder.bind((ViewGroup) builder.view, target);
            return builder;
        }
    }

    private static class DialogBuilder {
        private Context context;
        private View view;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * inflate with a non-null root attaches the layout to the new LinearLayout and returns
         * that LinearLayout, so view is the holder wrapping the layout, and id lookups in findView
         * still reach the layout's children.
         */
        public DialogBuilder setLayout(@LayoutRes int layout) {
            ViewGroup holder = new LinearLayout(context);
            view = LayoutInflater.from(context).inflate(layout, holder);
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            return this;
        }

        /**
         * Must follow setLayout; the dialog receives the current view, and later findView and
         * apply calls change that same view in place before show.
         */
        public AlertDialog create() {
            return new CommonAlertDialog(context, view);
        }

        /**
         * Looks up the child by id, shows it or sets it GONE, and casts it to cls; an id missing
         * from the layout gives a null target and a NullPointerException on setVisibility, and a
         * wrong class throws ClassCastException.
         */
        public <T> BoundView<T> findView(Class<T> cls, @IdRes int id, boolean visible) {
            View target = view.findViewById(id);
            target.setVisibility(visible ? View.VISIBLE : View.GONE);
            return new BoundView<>(this, cls.cast(target));
        }
    }

    private interface ViewBinder<T> {
        void bind(ViewGroup root, T target);
    }

    /**
     * Fills a TextView from optional values: a null text, an empty color or a null listener leaves
     * what the layout already set.
     */
    private static class TextBinder implements ViewBinder<TextView> {
        private AlertDialog dialog;
        private String text;
        private String color;
        private View.OnClickListener clickListener;

        TextBinder(AlertDialog dialog, String text, String color, View.OnClickListener clickListener) {
            this.dialog = dialog;
            this.text = text;
            this.color = color;
            this.clickListener = clickListener;
        }

        @Override
        public void bind(ViewGroup root, TextView tv) {
            // 以标签键 33554432 记录所属对话框
            tv.setTag(33554432, dialog);
            // Null keeps the layout's text, while "" clears it, which is what the cancel button in
            // showCommonAlert receives.
            if (text != null) {
                tv.setText(text);
            }
            if (!TextUtils.isEmpty(color)) {
                // Color.parseColor throws IllegalArgumentException on a string it cannot read,
                // such as "#12"; the catch keeps the previous color.
                try {
                    tv.setTextColor(Color.parseColor(color));
                } catch (Exception ignored) {
                }
            }
            if (clickListener != null) {
                tv.setOnClickListener(clickListener);
            }
        }
    }

    public interface ButtonListener {
        void onLeftClick(View view);

        void onRightClick(View view);

        void onCancelClick(View view);
    }

    /**
     * Texts and colors for showCommonAlert; an empty leftText or rightText hides that button, and
     * hideCancel hides the cancel view. Colors are strings for Color.parseColor, e.g. "#FF0000".
     */
    public static class DialogParams {
        public String content;
        public String leftText;
        public String leftColor;
        public String rightText;
        public String rightColor;
        public boolean hideCancel;

        public DialogParams(String content, String leftText, String leftColor, String rightText, String rightColor) {
            this.content = content;
            this.leftText = leftText;
            this.leftColor = leftColor;
            this.rightText = rightText;
            this.rightColor = rightColor;
        }

        public DialogParams(String content, String leftText, String leftColor,
                            String rightText, String rightColor, boolean hideCancel) {
            this(content, leftText, leftColor, rightText, rightColor);
            this.hideCancel = hideCancel;
        }
    }

    public static void showCommonAlert(Activity context, DialogParams params, final ButtonListener listener) {
        // No dialog is built for a null or finishing activity.
        if (context == null || context.isFinishing()) {
            return;
        }
        DialogBuilder builder = new DialogBuilder(context).setLayout(R.layout.dialog_alert_layout_common);
        // Created before the binders run so each TextBinder can store it as a tag; the binders
        // then change the views the dialog already holds.
        final AlertDialog dialog = builder.create();
        // 内容
        builder.findView(TextView.class, R.id.common_alert_dialog_content, true)
                .apply(new TextBinder(dialog, params.content, null, null));

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.common_alert_dialog_button_left:
                        listener.onLeftClick(v);
                        break;
                    case R.id.common_alert_dialog_button_right:
                        listener.onRightClick(v);
                        break;
                    case R.id.common_alert_dialog_cancel:
                        listener.onCancelClick(v);
                        break;
                    default:
                        break;
                }
                // Each bound button dismisses the dialog after its callback; with a null listener
                // the early return leaves the dialog open.
                dialog.dismiss();
            }
        };

        // 左侧按钮
        builder.findView(TextView.class, R.id.common_alert_dialog_button_left, !TextUtils.isEmpty(params.leftText))
                .apply(new TextBinder(dialog, params.leftText, params.leftColor, clickListener));
        // 右侧按钮
        builder.findView(TextView.class, R.id.common_alert_dialog_button_right, !TextUtils.isEmpty(params.rightText))
                .apply(new TextBinder(dialog, params.rightText, params.rightColor, clickListener));
        // 取消按钮
        builder.findView(TextView.class, R.id.common_alert_dialog_cancel, !params.hideCancel)
                .apply(new TextBinder(dialog, "", null, clickListener));

        // show() runs after all binding, so the dialog opens with its views already configured.
        dialog.show();
    }

    /**
     * 动态输入
     *
     * @param buttonListener 注意：为了便于获取输入值的逻辑:回调时注意取值——view.getTag(67108864).toString()
     */
    public static void showVipExchange(Activity context, final ButtonListener buttonListener) {
        // No dialog is built for a null or finishing activity.
        if (context == null || context.isFinishing()) {
            return;
        }
        DialogBuilder builder = new DialogBuilder(context).setLayout(R.layout.dialog_alert_layout_vip_exchange);
        final AlertDialog dialog = builder.create();

        // Left and cancel dismiss before calling back, but the right button does not dismiss, so
        // the caller decides from the entered text whether to close. A null buttonListener returns
        // early and leaves the dialog open.
        final View.OnClickListener  listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener == null) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.common_alert_dialog_button_left:
                        dialog.dismiss();
                        buttonListener.onLeftClick(v);
                        break;
                    case R.id.common_alert_dialog_button_right:
                        buttonListener.onRightClick(v);
                        break;
                    case R.id.common_alert_dialog_cancel:
                        dialog.dismiss();
                        buttonListener.onCancelClick(v);
                        break;
                    default:
                        break;
                }
            }
        };
        // 左侧按钮
        builder.findView(TextView.class, R.id.common_alert_dialog_button_left, true)
                .apply(new TextBinder(dialog, null, null, listener));
        // 右侧按钮
        builder.findView(TextView.class, R.id.common_alert_dialog_button_right, true)
                .apply(new ViewBinder<TextView>() {
                    @Override
                    public void bind(ViewGroup root, TextView tv) {
                        // Sets the same dialog tag that TextBinder sets, done here by hand because
                        // this binder also wires the input.
                        tv.setTag(33554432,dialog);
                        // Found through the root passed to bind, which is why ViewBinder receives
                        // the root.
                        final EditText editText = (EditText) root.findViewById(R.id.common_alert_dialog_input);
                        // 增加附加值
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The text is read at click time, not at bind time, so it holds
                                // what the user typed; it is tagged on the clicked view just
                                // before forwarding to the shared listener.
                                v.setTag(67108864,editText.getText().toString());
                                listener.onClick(v);
                            }
                        });
                    }
                });
        // 取消按钮
        builder.findView(TextView.class, R.id.common_alert_dialog_cancel,true)
                .apply(new TextBinder(dialog, null, null, listener));
        dialog.show();
        // A touch outside the dialog no longer cancels it, so typed input is not lost on a stray
        // tap.
        dialog.setCanceledOnTouchOutside(false);
        // 能够输入内容同时显示键盘
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

}
