/*
 * A bottom sheet of share channels for one ShareContent. The constructor inflates the layout,
 * routes every button to onClick, and sets up a full-width, focusable, translucent window that
 * closes on taps above its panel. onClick sends the content to WeChat, QQ, Qzone or Weibo with the
 * caller's OnceShareListener, or copies the link, and then always dismisses. For shareType 2, a
 * panel above the buttons shows the extra title and description as HTML.
 */
package com.zenronex.ikk.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronex.ikk.dialog.FixShowPopWindow;
import com.zenronex.ikk.share.qq.QQShareRespActivity;
import com.zenronex.ikk.share.weibo.WeiboShare;
import com.zenronex.ikk.share.wechat.WXShareManager;
import com.zenronex.ikk.share.wechat.WXWebpageShareItem;

public class ShareChannelPopupWindow extends FixShowPopWindow implements View.OnClickListener {

    private View popView;
    private Activity activity;
    private ShareContent content;
    /**
     * May be null, since OnceShareListener.wrap returns null for a null listener; only the Weibo
     * branch checks it before use.
     */
    private OnceShareListener shareListener;


    public ShareChannelPopupWindow(Activity context, ShareContent content, OnceShareListener listener) {
        super(context);
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root's layout attributes are dropped and the width
        // and height set below apply.
        popView = mLayoutInflater.inflate(R.layout.bdshare_popwindow_course_share_view, null);
        this.activity = context;
        this.content = content;
        this.shareListener = listener;


        popView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        popView.findViewById(R.id.wechat_timeline).setOnClickListener(this);
        popView.findViewById(R.id.wechat_session).setOnClickListener(this);
        popView.findViewById(R.id.qzone).setOnClickListener(this);
        popView.findViewById(R.id.qq_friend).setOnClickListener(this);
        popView.findViewById(R.id.sina_weibo).setOnClickListener(this);
        popView.findViewById(R.id.copy_link).setOnClickListener(this);

        //设置视图
        setContentView(popView);

        //设置弹出窗体的宽
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);


        setAnimationStyle(R.style.bdshare__AnimBottom);


        // Being focusable with a background set lets the window take the back key and close on it.
        setFocusable(true);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置弹出窗体的背景
        setBackgroundDrawable(dw);
        //popView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        popView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch coordinates are relative to popView, and pop_layout's top is its offset
                // inside popView, so both share one frame. With the panel's top at 400 and a
                // release at y = 120, the tap lies in the area above the panel and the window
                // closes. Returning true consumes every touch that reaches popView itself.
                View view = popView.findViewById(R.id.pop_layout);
                int top = view.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        bindShareInfo(popView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.wechat_timeline) {
            WXShareManager.getInstance().share(new WXWebpageShareItem(content), 1, shareListener);
        } else if (id == R.id.wechat_session) {
            WXShareManager.getInstance().share(new WXWebpageShareItem(content), 0, shareListener);
        } else if (id == R.id.qzone) {
            // The QQ callback is stored in QQShareRespActivity's static listener before that
            // activity starts; unlike ShareActivity, nothing checks for an installed QQ client
            // here.
            com.zenronex.ikk.share.qq.QQShareRespActivity.listener = new com.zenronex.ikk.share.qq.QQShareCallback(shareListener);
            Intent intent = QQShareRespActivity.createQzoneIntent(activity, content);
            activity.startActivity(intent);
        } else if (id == R.id.qq_friend) {
            com.zenronex.ikk.share.qq.QQShareRespActivity.listener = new com.zenronex.ikk.share.qq.QQShareCallback(shareListener);
            Intent intent = QQShareRespActivity.createQQIntent(activity, content);
            activity.startActivity(intent);
        } else if (id == R.id.sina_weibo) {
            WeiboShare.getInstance().share(activity, content, shareListener);
            // Step 5 goes to a progress-aware listener right after the Weibo call returns, and
            // only if no result has reached the listener yet.
            if (this.shareListener != null) this.shareListener.notifyEventFive();
        } else if (id == R.id.copy_link) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            // Only the link is copied. With no clipboard service, nothing is copied and no toast
            // appears, but the window still closes.
            ClipData clip = ClipData.newPlainText("Label", content.targetUrl);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                Toast.makeText(activity, "复制成功", Toast.LENGTH_SHORT).show();
            }
        }
        // Also reached for btn_cancel, which has no branch of its own.
        dismiss();

    }

    /**
     * Reads content, so it must run after the constructor stores it. TextUtils.isEmpty treats null
     * and empty alike, so a missing title or description hides its view.
     */
    public void bindShareInfo(View view) {
        if (content.shareType == 2) {
            view.findViewById(R.id.share_info_display_panel).setVisibility(View.VISIBLE);

            TextView tvTitle = (TextView) view.findViewById(R.id.share_info_display_title);
            TextView tvDisc = (TextView) view.findViewById(R.id.share_info_display_disc);
            String title = content.showTitle;
            String disc = content.showDesc;
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(Html.fromHtml(title));
            } else {
                tvTitle.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(disc)) {
                tvDisc.setVisibility(View.VISIBLE);
                tvDisc.setText(Html.fromHtml(disc));
            } else {
                tvDisc.setVisibility(View.GONE);
            }
        } else {
            view.findViewById(R.id.share_info_display_panel).setVisibility(View.GONE);
        }
    }


    /**
     * Dims or restores the whole host window, not the popup: ShareManager passes 0.3 when showing
     * the sheet and 1 when it is dismissed.
     */
    public static void setWindowAlpha(Window window, float alpha) {
        WindowManager.LayoutParams wlBackground = window.getAttributes();
        wlBackground.alpha = alpha;
        window.setAttributes(wlBackground);
    }
}
