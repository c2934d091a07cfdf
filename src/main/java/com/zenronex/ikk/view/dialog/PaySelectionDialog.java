/*
 * Bottom sheet that shows an amount and lets the user pick one of two payment providers, then
 * starts payment for a user, session, course and coupon. The constructor stores the order ids and
 * the result callback, and onCreate inflates the layout and sizes the window. setupView binds the
 * views and keeps the two check boxes mutually exclusive, and onClick routes taps to closing,
 * selecting or onPay. onPay builds the provider that matches the checked box, attaches the
 * callback passed in and starts payment.
 */
package com.zenronex.ikk.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.R;
import com.zenronex.ikk.pay.AliPayProvider;
import com.zenronex.ikk.pay.ZenronexPayBase;
import com.zenronex.ikk.pay.WxPayProvider;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.utils.MoneyUtil;

import java.security.InvalidAlgorithmParameterException;

public class PaySelectionDialog extends Dialog implements View.OnClickListener {

    private long mCost;
    private TextView mTradeCost;
    private CheckBox mWXPay;
    private CheckBox mAliPay;
    private View mOnPay;
    private ZenronexPayBase.PayCallback mPayListener;
    private Activity mActivity;
    private View mClose;
    protected long mUid;
    protected long mSid;
    protected long mCourseId;
    protected long mCouponId;

    public PaySelectionDialog(Context context, long uid, long courseId, long sid, long couponId, long cost,
                              ZenronexPayBase.PayCallback listener) {
        super(context, R.style.voteDialog);
        // The context is cast to Activity because the pay providers and event reporting are handed
        // mActivity, so passing any other Context throws ClassCastException here.
        mActivity = (Activity) context;
        this.mPayListener = listener;
        mUid = uid;
        mSid = sid;
        mCouponId = couponId;
        this.mCourseId = courseId;
        this.mCost = cost;
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_pay_selection);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lvActivty = window.getAttributes();
        // The width is set to the stored screen width, so the sheet spans the screen while the
        // gravity pins it to the bottom.
        lvActivty.width = AppConfig.screenWidth;
        window.setAttributes(lvActivty);

        setupView();
    }

    private void setupView() {
        mTradeCost = (TextView) findViewById(R.id.dialog_pay_trade_cost);
        // If formatting fails, the exception is only printed and the view keeps its layout text.
        try {
            mTradeCost.setText(MoneyUtil.formatCurrency(mCost));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mClose = findViewById(R.id.dialog_pay_close);
        mClose.setOnClickListener(this);

        // Tapping a whole row checks its box, and through the listeners below this also unchecks
        // the other box.
        findViewById(R.id.order_pay_wx_container).setOnClickListener(this);
        mWXPay = (CheckBox) findViewById(R.id.order_pay_wx_pay);
        mWXPay.setChecked(true);
        // Each box sets the other to the opposite state. Checking the Wx box sets the Ali box
        // false, and the Ali listener then sets Wx true again. Wx is already true, so no further
        // change event fires and the chain stops.
        mWXPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mAliPay.setChecked(!b);
            }
        });

        findViewById(R.id.order_pay_ali_container).setOnClickListener(this);
        mAliPay = (CheckBox) findViewById(R.id.order_pay_ali_pay);
        mAliPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mWXPay.setChecked(!b);
            }
        });

        mOnPay = findViewById(R.id.dialog_pay_onpay);

        mOnPay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_pay_close:
                dismiss();
                break;
            case R.id.order_pay_wx_container:
                mWXPay.setChecked(true);
                break;
            case R.id.order_pay_ali_container:
                mAliPay.setChecked(true);
                break;
            case R.id.dialog_pay_onpay:
                onPay();
                break;
        }
    }

    private long mLastClickTime;

    private void onPay() {
        long currentClicked = System.currentTimeMillis();
        // ignore repeated clicks within 5 seconds
        if (currentClicked - mLastClickTime > 5000) {
            mLastClickTime = currentClicked;
            ZenronexPayBase payProvider = null;
            if (mWXPay.isChecked()) {
                payProvider = new WxPayProvider(mActivity,mUid);
                SkeletonHelper.onEvent(mActivity, "支付按钮点击(微信)");
            } else if (mAliPay.isChecked()) {
                payProvider = new AliPayProvider(mActivity, mUid);
                SkeletonHelper.onEvent(mActivity, "支付按钮点击(支付宝)");
            }
            payProvider.setPayCallback(mPayListener);
            try {
                // The provider receives the session, course and coupon ids here; the user id was
                // passed to its constructor.
                payProvider.startPay(mSid, mCourseId, mCouponId);
            } catch (InvalidAlgorithmParameterException e) {
                Toast.makeText(mActivity,"支付数据不合法", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }
}
