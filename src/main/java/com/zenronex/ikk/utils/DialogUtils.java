/*
 * Static helpers that build and show modal dialogs. Three use the shared dialog_notice layout and
 * two use their own views, and wherever a width is set it is two thirds of AppConfig.screenWidth.
 * Each helper wires its buttons to dismiss the dialog and to run an optional caller action, which
 * may be null. All helpers except showContinueWatchDialog return the shown Dialog;
 * showNoticeDialog returns null for a null context. Touching outside closes a dialog only when
 * showNoticeDialogWithCancel is given isConcelable true.
 */
package com.zenronex.ikk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.R;
import com.zenronex.ikk.view.dialog.CommonDialog;
import com.zenronex.ikk.view.dialog.CommonDialog.DialogCallback;

/**
 * 描述：dialog 工具类
 */
public class DialogUtils {
	/**
	 * Button action supplied by the caller. Every helper that takes one treats null as no action.
	 */
	public interface ClickAction {
		void onClick();
	}
	/**
	 * 提示 dialog
	 * 
	 * @param context
	 * @param msg
	 *            消息
	 * @param ok
	 *            ok键 显示title
	 * @param clickAction
	 *            ok键 事件
	 */
	public static Dialog showNoticeDialog(Context context, String msg, String ok, final ClickAction clickAction) {
		// This is the only helper that checks for a null context; it returns null instead of
		// building the dialog.
		if (context == null) {
			return null;
		}
		final Dialog dialog = new Dialog(context, R.style.MyLogOutDialog);
		View v = View.inflate(context, R.layout.dialog_notice, null);
		View titleContainer = v.findViewById(R.id.logout_dialog_title_container);
		LayoutParams layoutParams = v.getLayoutParams();
		// Inflating with no parent normally leaves the root without layout params, so WRAP_CONTENT
		// params are created here to carry the width.
		if (layoutParams == null) {
			layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		// Two thirds of the screen: for example, 1080 px gives 720 px. The same params are also
		// passed to setContentView below.
		layoutParams.width = (int) (AppConfig.screenWidth * 0.6666667f);
		v.setLayoutParams(layoutParams);
		
		((TextView) v.findViewById(R.id.tv_dialog_notice_msg)).setText(msg);

		v.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button btn_ok = ((Button) v.findViewById(R.id.btn_ok));
		btn_ok.setText(ok);
		// OK runs the action and then dismisses, while cancel only dismisses.
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickAction != null) {
					clickAction.onClick();
				}
				dialog.dismiss();
			}
		});
		dialog.setContentView(v, layoutParams);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Like showNoticeDialog, but the cancel button gets its own label and action. isConcelable
	 * both shows the close button and allows dismissal by touching outside.
	 */
	public static Dialog showNoticeDialogWithCancel(boolean isConcelable, Context context, String msg, String ok, final ClickAction clickAction, String cannel,
			final ClickAction cancelA) {
		final Dialog dialog = new Dialog(context, R.style.MyLogOutDialog);
		View v = View.inflate(context, R.layout.dialog_notice, null);
		
		View colseBtn = v.findViewById(R.id.btn_dialog_colse);
		colseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		if (isConcelable) {
			colseBtn.setVisibility(View.VISIBLE);
		}else{
			colseBtn.setVisibility(View.GONE);
		}
		
		
		View titleContainer = v.findViewById(R.id.logout_dialog_title_container);
		// Here the width goes on the title container rather than the root view, and setContentView
		// is given no params.
		LayoutParams layoutParams = titleContainer.getLayoutParams();
		layoutParams.width = (int) (AppConfig.screenWidth * 0.6666667f);
		titleContainer.setLayoutParams(layoutParams);
		((TextView) v.findViewById(R.id.tv_dialog_notice_msg)).setText(msg);

		TextView btn_cannel = ((Button) v.findViewById(R.id.btn_cancel));
		btn_cannel.setText(cannel);
		
		// Cancel dismisses before running its action, the reverse of the OK button's order.
		v.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (cancelA != null) {
					cancelA.onClick();
				}
			}
		});
		Button btn_ok = ((Button) v.findViewById(R.id.btn_ok));
		btn_ok.setText(ok);
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickAction != null) {
					clickAction.onClick();
				}
				dialog.dismiss();
			}
		});
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(isConcelable);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Playback confirmation that ignores back and outside touches, so only its two buttons close
	 * it. The caller's callback receives CommonDialog's confirm flag after the dialog has been
	 * dismissed.
	 */
	public static void showContinueWatchDialog(Activity context, final DialogCallback callback) {
		final CommonDialog dialog = new CommonDialog(context);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setTitleText("继续观看将消耗较多流量，产生高额流量费，是否继续观看？");
		dialog.setCancelText("暂不播放");
		dialog.setConfirmText("继续观看");
		dialog.setDialogCallback(new DialogCallback() {
			@Override
			public void callback(boolean confirm) {
				dialog.dismiss();
				if (null != callback) {
					callback.callback(confirm);
				}
			}
		});
		
		dialog.show();
	}

	/**
	 * Single-button variant of the notice layout: with the cancel button hidden, OK is the only
	 * button left.
	 */
	public static Dialog showSingleButtonDialog(Context context, String msg, String confirm, final ClickAction clickAction) {
		final Dialog dialog = new Dialog(context, R.style.MyLogOutDialog);
		View v = View.inflate(context, R.layout.dialog_notice, null);
		((TextView) v.findViewById(R.id.tv_dialog_notice_msg)).setText(msg);

		View titleContainer = v.findViewById(R.id.logout_dialog_title_container);
		LayoutParams layoutParams = titleContainer.getLayoutParams();
		layoutParams.width = (int) (AppConfig.screenWidth * 0.6666667f);
		titleContainer.setLayoutParams(layoutParams);
		v.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
		Button btn_ok = ((Button) v.findViewById(R.id.btn_ok));
		btn_ok.setText(confirm);
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickAction != null) {
					clickAction.onClick();
				}
				dialog.dismiss();
			}
		});
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		return dialog;
	}
	
	/**
	 * Login prompt whose message is HTML from a string resource, rendered with Html.fromHtml. Both
	 * the title container and the message get the two-thirds width. OK dismisses the dialog first,
	 * then passes the clicked view to the listener.
	 */
	public static Dialog showAccountLoginDialog(Context context, final OnClickListener listener) {
		final Dialog dialog = new Dialog(context, R.style.MyLogOutDialog);
		LinearLayout view = (LinearLayout)View.inflate(context, R.layout.dialog_use_baidu_login, null);
		View titleContainer = view.findViewById(R.id.dialog_title_container);
		LayoutParams params = titleContainer.getLayoutParams();
		params.width = (int) (AppConfig.screenWidth * 0.6666667f);
		titleContainer.setLayoutParams(params);
		
		TextView buy_course_msg = (TextView) view.findViewById(R.id.buy_course_msg);
		buy_course_msg.setText(Html.fromHtml(context.getResources().getString(R.string.call_zenronex_login_dialog)));
		LayoutParams paramsMsg = buy_course_msg.getLayoutParams();
		paramsMsg.width = (int) (AppConfig.screenWidth * 0.6666667f);
		buy_course_msg.setLayoutParams(paramsMsg);

        Button btnOk = (Button)view.findViewById(R.id.button_ok);
        btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}
	
}
