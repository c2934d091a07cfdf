/*
 * Shows a popup offering two ways to consult. The chat choice closes the popup and calls the
 * registered OnStartOnlineConsultListener. The telephone choice starts a callback flow:
 * CallbackApi.checkUser is called first, and on success a token is read from the JSON data and a
 * cookie value from the Set-Cookie headers. A dialog then asks for a phone or QQ number, and
 * confirming a valid one calls CallbackApi.placeCall with the number, token, cookie value and
 * phoenixId. Every outcome, including each failure, ends in a result dialog, and its failure
 * variant can also hand off to the online consult listener.
 */
package com.zenronex.ikk.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.R;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.api.request.CallbackApi;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.dialog.FixShowPopWindow;
import com.zenronex.ikk.utils.ValidationUtils;
import com.zenronex.ikk.utils.NetworkUtils;
import com.zenronex.ikk.utils.Logger;

import org.apache.http.Header;
import org.apache.http.HeaderElement;

/**
 * @ClassName: 选择咨询方式的PopupWindow
 */
public class ConsultSelectePopupWindow extends FixShowPopWindow {

    private static final String TAG = "ConsultSelectePopupWindow";
    /**
     * Optional listener. When it is null, the chat button and the failure dialog's consult button
     * only close their window.
     */
    private OnStartOnlineConsultListener startConsultListener;


    private TextView mTelephone, mChat;
    private View mBackground;
    private Context mContext;
    private long mSid;
    /**
     * The same id is sent with both checkUser and placeCall, so one popup instance makes requests
     * for a single target.
     */
    private String phoenixId;
    /**
     * Reset to false each time the number dialog opens and set to true by any text change in its
     * input, so it only reflects the current dialog.
     */
    boolean edited = false;

    /**
     * The Context is later cast to Activity for the response handlers, so it must be an Activity
     * or the telephone flow fails with a ClassCastException.
     */
    public ConsultSelectePopupWindow(Context context, long sid, String phoenixId) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.mContext = context;
        this.mSid = sid;
        this.phoenixId = phoenixId;
        // The content is built here, so setBackground and the listener setter can be called
        // straight after construction.
        setupView();
    }

    private void setupView() {
        View content = View.inflate(mContext, R.layout.popup_consult_select, null);
        setContentView(content);
        mBackground = content.findViewById(R.id.ll_list_background);

        mChat = (TextView) content.findViewById(R.id.pop_consult_select_chat);
        mTelephone = (TextView) content.findViewById(R.id.pop_consult_select_telephone);

        // 设置透明背景
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 窗口外部不可触摸
        setOutsideTouchable(false);

        // 设置SelectPicPopupWindow弹出窗体动画效果
        setAnimationStyle(R.style.consultSelectePopAnimation);
        setTouchable(true);
        setFocusable(true);

        // Applies the touchable and focusable flags to the window if it is already showing;
        // otherwise they take effect when it is shown.
        update();

        //开始在线咨询
        mChat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is dismissed before the listener runs, and with no listener the tap
                // only closes it.
                dismiss();
                if (startConsultListener != null) {
                    startConsultListener.startPage();
                }
            }
        });

        //获取在线电话咨询
        mTelephone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SkeletonHelper.noopR(mContext, "");
                dismiss();
                // The request is asynchronous and the popup is already gone, so its results appear
                // only through the separate dialogs opened by the handlers.
                getCallbackToken(phoenixId);
            }
        });
    }

    /**
     * Changes only the inner list view's background; the popup window's own background stays
     * transparent.
     */
    public void setBackground(int resId) {
        mBackground.setBackgroundResource(resId);
    }

    public void setStartOnlineConsultListener(OnStartOnlineConsultListener l) {
        this.startConsultListener = l;
    }

    //获取回拨的电话令牌
    private void getCallbackToken(String phoenixId) {
        CallbackApi.checkUser(phoenixId, new WeakResponseHandler<Activity>((Activity) mContext) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable, Activity context) {
                Logger.error(TAG, responseString + throwable.toString());
                showSubmitResultDialog(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, Activity context) {
                Logger.debug(TAG, "获取回呼token成功");
                // Stays empty when headers are null or no matching cookie element exists, and is
                // passed on unchanged through the number dialog to placeCall.
                String bdcbcid = "";
                if (null != headers) {
                    bdcbcid = getBDCBIDByCookie(headers);
                }
                // An empty body or a status other than 0 is thrown into the catch, as are JSON
                // parse errors, so every malformed reply ends in the generic failure dialog.
                try {
                    if (TextUtils.isEmpty(responseString))
                        throw new Exception("");
                    final JSONObject resultJson = JSON.parseObject(responseString);
                    if (resultJson.getIntValue("status") != 0) {
                        throw new Exception("");
                    } else {
                        JSONObject dataJson = resultJson.getJSONObject("data");
                        dataJson.getString("");
                        final String token = dataJson.getString("");
                        dataJson.getString("");
                        showEditPhoneNumberDialog(token, bdcbcid);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "" + responseString);
                    e.printStackTrace();
                    showSubmitResultDialog(false);
                }
            }
        });
    }

    //从Set-Cookie响应头中解析bdcbid
    private String getBDCBIDByCookie(Header[] headers) {
        // Scans the headers in order, checking only those named exactly Set-Cookie (equals is
        // case-sensitive), and splits each into elements. It returns the value of the first
        // element whose name matches the compared name and stops there. Later headers are ignored,
        // and "" is returned when nothing matches.
        String bdcbid = "";
        for (int i = 0; i < headers.length; i++) {
            Header header = headers[i];
            if ("Set-Cookie".equals(header.getName())) {
                HeaderElement[] elements = header.getElements();
                int size = elements.length;
                for (int j = 0; j < size; j++) {
                    HeaderElement element = elements[j];
                    String name = element.getName();
                    if ("".equals(name)) {
                        return element.getValue();
                    }
                }
            }
        }
        return bdcbid;
    }

    // 提交联系电话获取学校的回拨电话
    private void callSchool(String contact, String key, String bdcbid) {
        CallbackApi.placeCall(contact, key, bdcbid, phoenixId, new WeakResponseHandler<Activity>((Activity) mContext) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable, Activity context) {
                Logger.error(TAG, responseString + throwable.toString());
                showSubmitResultDialog(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, Activity context) {
                Logger.debug(TAG, responseString);
                try {
                    if (TextUtils.isEmpty(responseString))
                        throw new Exception("");
                    JSONObject jsonObject = JSON.parseObject(responseString);
                    //取状态码
                    int resultCode = jsonObject.getIntValue("status");
                    //处理状态码
                    if (resultCode == 0) {
                        SkeletonHelper.noopR(mContext, "");
                        //回拨申请成功后的处理
                        showSubmitResultDialog(true);
                    } else if (resultCode == 102 || resultCode == 103 || resultCode == 104 || resultCode == 105 || resultCode == 107
                            || resultCode == 251) {
                        showSubmitResultDialog(false, jsonObject.getString("msg"));
                    } else {
                        showSubmitResultDialog(false);
                    }

                } catch (Exception e) {
                    Logger.error(TAG, "" + responseString);
                    e.printStackTrace();
                    showSubmitResultDialog(false);
                }
            }
        });
    }

    /**
     * 弹出编辑电话号码的对话框
     *
     * @param callbackToken 回拨令牌
     * @param bdcbcid       从cookie中解析出的bdcbid
     */
    private void showEditPhoneNumberDialog(final String callbackToken, final String bdcbcid) {
        edited = false;
        TelephonyManager mTManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // May be null or empty, and both cases skip the prefill below.
        String mobileNumber = mTManager.getLine1Number();

        // Removes every "+86" occurrence, for example "+8613800000000" becomes "13800000000".
        if (!TextUtils.isEmpty(mobileNumber) && mobileNumber.contains("+86")) {
            mobileNumber = mobileNumber.replace("+86", "");
        }
        if (TextUtils.isEmpty(mobileNumber))
            SkeletonHelper.noopR(mContext, "离线宝_自动获取电话次数");
        final Dialog dialog = new Dialog(mContext, R.style.MyLogOutDialog);
        View contentView = View.inflate(mContext, R.layout.dialog_consult_telphone, null);

        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Fixes the width at 89% of AppConfig.screenWidth, truncated to int, for example 1080
        // gives 961.
        params.width = (int) (0.89F * AppConfig.screenWidth);
        contentView.setLayoutParams(params);
        // 手机号和qq号输入框
        final TextView phoneNumberEditer = (TextView) contentView.findViewById(R.id.phone_number_editer);
        // 开始咨询按钮
        final View startConsult = contentView.findViewById(R.id.tv_consult);
        // 电话号码输入错误的提示
        final View phoneNumberError = contentView.findViewById(R.id.phone_number_error);
        // 默认禁用开始咨询
        startConsult.setEnabled(false);

        // 监听电话号码输入
        phoneNumberEditer.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                edited = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 当电话号码或者qq不为空时，激活咨询按钮
                if (s.length() > 0) {
                    startConsult.setEnabled(true);
                } else {
                    startConsult.setEnabled(false);
                }

                String number = s.toString();
                // 在号码输入正确后，去掉错误提示
                if (ValidationUtils.isMobileNumber(number) || ValidationUtils.isQqNumber(number)) {
                    phoneNumberError.setVisibility(View.GONE);
                }
            }
        });

        // 开始咨询监听
        startConsult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = phoneNumberEditer.getText().toString();
                // 验证号码格式
                if (!ValidationUtils.isMobileNumber(number) && !ValidationUtils.isQqNumber(number)) {
                    // 显示错误提示框
                    phoneNumberError.setVisibility(View.VISIBLE);
                    return;
                } else {
                    if (edited) {
                        SkeletonHelper.noopR(mContext, "");
                    }
                    // 关闭咨询对话框
                    dialog.dismiss();
                    phoneNumberError.setVisibility(View.GONE);
                    // 提交回拨申请
                    callSchool(number, callbackToken, bdcbcid);
                }
            }
        });
        // 对话框取消按钮监听
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 关闭对话框
                        dialog.dismiss();
                    }
                });

        // Prefilling after the watcher is attached runs afterTextChanged, so a prefilled number
        // leaves the button enabled.
        if (!TextUtils.isEmpty(mobileNumber)) {
            phoneNumberEditer.setText(mobileNumber);
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every way of closing the dialog: cancel, outside touch, back key, or a
                // valid submit.
                NetworkUtils.hideKeyboard(phoneNumberEditer);
            }
        });

        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        // Focus and keyboard are requested 500 ms after show, so they run once the dialog has been
        // shown.
        phoneNumberEditer.postDelayed(new Runnable() {
            @Override
            public void run() {
                phoneNumberEditer.requestFocus();
                NetworkUtils.showKeyboard(phoneNumberEditer);
            }
        }, 500);
    }

    /**
     * 显示提交结果对话框
     */
    private void showSubmitResultDialog(final boolean isSuccess) {
        // A null message leaves the failure content empty.
        showSubmitResultDialog(isSuccess, null);
    }

    /**
     * 显示提交结果对话框
     *
     * @param isSuccess 是否提交成功
     * @param failMsg   提交失败的错误提示信息
     */
    private void showSubmitResultDialog(final boolean isSuccess, String failMsg) {
        // msg stays empty unless a non-empty failMsg is given.
        String msg = "";
        if (!TextUtils.isEmpty(failMsg)) {
            msg += failMsg + "";
        }
        // 自定义对话框风格
        final Dialog dialog = new Dialog(mContext, R.style.MyLogOutDialog);
        View contentView = View.inflate(mContext, R.layout.dialog_phone_submit_result, null);

        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.width = (int) (0.89F * AppConfig.screenWidth);
        contentView.setLayoutParams(params);

        TextView dialogTitle = (TextView) contentView.findViewById(R.id.tv_dialog_title);
        TextView dialogContent = (TextView) contentView.findViewById(R.id.tv_dialog_content);

        View buttonDevider = contentView.findViewById(R.id.button_devider);

        TextView cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        TextView consult = (TextView) contentView.findViewById(R.id.tv_consult);

        // On success the cancel button and divider are hidden, so the consult button is the only
        // action left.
        if (isSuccess) {
            buttonDevider.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
            dialogTitle.setText("");
            dialogContent.setText("您已经成功联系了机构，机构将在稍后联系您，请保持手机畅通。");
            consult.setText("");
        } else {
            cancel.setVisibility(View.VISIBLE);
            buttonDevider.setVisibility(View.VISIBLE);
            dialogTitle.setText("抱歉，未能成功联系机构");
            dialogContent.setText(msg);
            consult.setText("咨询在线客服");
        }

        // On failure this button hands off to online consult if a listener is set. It closes the
        // dialog in both cases.
        consult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果回拨申请失败，发起在线咨询
                if (!isSuccess) {
                    if (startConsultListener != null) {
                        startConsultListener.startPage();
                    }
                }
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * A single callback shared by the chat button and the failure dialog's consult button.
     */
    public interface OnStartOnlineConsultListener {
        public void startPage();
    }
}
