/*
 * Builds a themed dialog from a fixed layout with an optional title, message and up to two
 * buttons. The Builder collects texts, colors and listeners; create inflates the layout, attaches
 * it to a new dialog and calls apply, which fills or hides each part depending on whether its
 * value was set. Each button runs its listener, if any, and then dismisses the dialog. After
 * create, the Builder keeps the inflated view so setPositiveText can relabel the positive button
 * of the dialog already built.
 */
package com.zenronex.ikk.classroom.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenronex.ikk.classroom.R;

/**
 * 直播间中自定义的 dialog
 */
public class RoomCustomDialog extends Dialog {

    /**
     * theme is a style resource; create passes R.style.room_dialog.
     */
    public RoomCustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        protected Context context;
        private String title;
        private String message;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;
        /**
         * A color of 0, the default, leaves the layout's text color; negativeColor works the same
         * way.
         */
        private int positiveColor;
        private String negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private int negativeColor;
        private View customView;
        /**
         * Set by create and used by setPositiveText; null before the first create.
         */
        private View dialogView;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         *
         * @param message
         * @return
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the negative button text and it's listener
         *
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(
                String negativeButtonText,
                OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeColor(int color) {
            this.negativeColor = color;
            return this;
        }

        /**
         * Set the positive button text and it's listener
         *
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(String positiveButtonText,
                                         OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Changes the label on an already created dialog's positive button in place. Before create
         * it does nothing, and unlike setPositiveButton it never stores the text, so a later
         * create does not use it.
         */
        public void setPositiveText(String positiveButtonText) {
            if (dialogView != null) {
                Button btn = (Button) dialogView.findViewById(R.id.positiveButton);
                btn.setText(positiveButtonText);
            }
        }

        public Builder setPositiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        /**
         * Set the Dialog title from String
         *
         * @param title
         * @return
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public RoomCustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so its layout params come from the addContentView call
            // below.
            dialogView = inflater.inflate(R.layout.room_custom_dialog_layout, null);

            final RoomCustomDialog dialog = new RoomCustomDialog(context, R.style.room_dialog);
            dialog.addContentView(dialogView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            return apply(dialogView, dialog);
        }

        /**
         * Takes the view and dialog as arguments so a caller can apply the builder's settings to a
         * view it inflated itself. Each unset text hides its view: a null title also hides iv_top,
         * a null button text hides that button, and if either button is missing the divider
         * iv_bottom_center is hidden. The listeners are read when a button is clicked, not when
         * apply runs.
         */
        public RoomCustomDialog apply(View dialogView, final RoomCustomDialog dialog) {

            // set the title
            if (title != null) {
                ((TextView) dialogView.findViewById(R.id.title)).setText(title);
            } else {
                dialogView.findViewById(R.id.title).setVisibility(View.GONE);
                dialogView.findViewById(R.id.iv_top).setVisibility(View.GONE);
            }

            // set the positive button
            if (positiveText != null) {
                ((Button) dialogView.findViewById(R.id.positiveButton))
                        .setText(positiveText);
                if (positiveColor != 0) {
                    ((Button) dialogView.findViewById(R.id.positiveButton))
                            .setTextColor(positiveColor);
                }
                dialogView.findViewById(R.id.positiveButton).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                // The listener gets the dialog and BUTTON_POSITIVE; dismiss
                                // follows in every case, so a listener cannot keep the dialog
                                // open.
                                if (positiveListener != null) {
                                    positiveListener
                                            .onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                                dialog.dismiss();
                            }
                        });
            } else {
                dialogView.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }

            // set the negative button
            if (negativeText != null) {
                ((Button) dialogView.findViewById(R.id.negativeButton))
                        .setText(negativeText);
                if (negativeColor != 0) {
                    ((Button) dialogView.findViewById(R.id.negativeButton))
                            .setTextColor(negativeColor);
                }
                dialogView.findViewById(R.id.negativeButton).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                // Same as the positive button, with BUTTON_NEGATIVE.
                                if (negativeListener != null) {
                                    negativeListener
                                            .onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                                dialog.dismiss();
                            }
                        });
            } else {
                dialogView.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }

            // 如果只有一个按钮，中间线需要被隐藏漏出假象
            if (positiveText == null || negativeText == null) {
                dialogView.findViewById(R.id.iv_bottom_center).setVisibility(View.GONE);
            }

            // set the content message
            if (message != null) {
                ((TextView) dialogView.findViewById(R.id.message)).setText(message);
            } else {
                dialogView.findViewById(R.id.message).setVisibility(View.GONE);
            }

            // set customView
            if (customView != null) {
                ((LinearLayout) dialogView.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) dialogView.findViewById(R.id.content)).addView(customView,
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // Ends by making dialogView the dialog's content, so apply also works on a dialog that
            // had no content attached.
            dialog.setContentView(dialogView);
            return dialog;
        }
    }
}
