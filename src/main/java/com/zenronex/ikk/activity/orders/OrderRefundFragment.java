/*
 * Lets the user request a refund for an order. It reads the refundable amount and the order id
 * from the fragment arguments, prefills the amount field, and offers four reasons plus a
 * description capped at 600 characters. The reason views and the submit button both go through
 * onClick, which either records a single selected reason or runs submitRefund. submitRefund checks
 * the amount against refundCost, then the reason, then the description, before sending the request
 * with RefundCallback attached. When the response carries result code 10000, the callback sets the
 * activity result and closes the activity; otherwise it shows the server's description or a
 * generic failure toast.
 */
package com.zenronex.ikk.activity.orders;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.ToolBarFragment;
import com.zenronex.ikk.api.request.ApiService;
import com.zenronex.ikk.api.CallerResponseHandler;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.utils.MoneyUtil;
import com.zenronex.ikk.utils.ValidationUtils;

import org.apache.http.Header;

/**
 * 订单申请退款
 *
 */

public class OrderRefundFragment extends ToolBarFragment{
    private static final String TAG = "OrderRefundFragment";

    /** 需要退款的费用 */
    private long refundCost;

    private long orderId;

    /**
     * Holds the chosen reason, 1 to 4 matching reason1View to reason4View, with 0 meaning none;
     * submitRefund rejects any value outside 1 to 4.
     */
    private int selectedReason;

    private EditText descInput;
    private EditText refundCostInput;
    private TextView reason1View;
    private TextView reason2View;
    private TextView reason3View;
    private TextView reason4View;
    private View submitButton;

    /**
     * Both arguments are read with Bundle.getLong, so a missing key gives 0, and a refundCost of 0
     * or less later blocks submission.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 初始化参数
        refundCost = getArguments().getLong("BUNDLE_KEY_REFUND_COST");
        orderId = getArguments().getLong("BUNDLE_KEY_REFUND_ORDER_ID");

        setActionBarTitle(R.string.request_refund);
        View contentView = View.inflate(getActivity(), R.layout.v2_fragment_order_refund, null);
        bindViews(contentView);

        return contentView;
    }

    private void bindViews(View root) {
        // 退款金额输入框
        refundCostInput = (EditText) root.findViewById(R.id.order_refund_cost);
        // If formatting throws, the field is left without the prefill and view setup carries on;
        // on success the cursor moves to the end of the prefilled text.
        try {
            refundCostInput.setText(MoneyUtil.formatAmount(false, Long.valueOf(refundCost)));
            refundCostInput.setSelection(refundCostInput.getText().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 退款说明输入框
        descInput = (EditText) root.findViewById(R.id.order_refund_desc);
        final TextView descTotalView = (TextView) root.findViewById(R.id.order_refund_desc_remaining_count);
        // Enter is consumed on both down and up, so the field never handles it itself, and
        // submission runs only on the up event, once per press.
        descInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_ENTER) {
                    if(event.getAction() == KeyEvent.ACTION_UP) {
                        submitRefund();
                    }
                    return true;
                }
                return false;
            }
        });
        descInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The remaining-count hint shows only from 501 to 600 characters, so 550
                // characters displays 50 remaining. Longer text is cut back to 600, which fires
                // this callback again and shows 0 remaining.
                int textLength = s.toString().length();
                if(textLength > 500 && textLength <= 600) {
                    descTotalView.setVisibility(View.VISIBLE);
                    // COUNT in the string resource is replaced by the remaining number, and the
                    // result is rendered as HTML.
                    String remainingCountText = ValidationUtils.replaceAllPair(getString(R.string.refund_desc_remaining_count), "COUNT", "" + (600 - textLength));
                    descTotalView.setText(Html.fromHtml(remainingCountText));
                } else if(textLength > 600) {
                    s.delete(600, textLength);
                } else {
                    descTotalView.setVisibility(View.GONE);
                }
            }
        });

        // 退款原因1～4
        reason1View = (TextView) root.findViewById(R.id.order_refund_reason1);
        reason2View = (TextView) root.findViewById(R.id.order_refund_reason2);
        reason3View = (TextView) root.findViewById(R.id.order_refund_reason3);
        reason4View = (TextView) root.findViewById(R.id.order_refund_reason4);

        // The four reason views and the submit button all share this fragment's onClick.
        reason1View.setOnClickListener(this);
        reason2View.setOnClickListener(this);
        reason3View.setOnClickListener(this);
        reason4View.setOnClickListener(this);

        // 提交退款申请按钮
        submitButton = root.findViewById(R.id.order_refund_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Reason clicks go to selectReason and the submit click goes to submitRefund; the base
        // class still receives every click afterwards.
        switch (v.getId()) {
            case R.id.order_refund_reason1:
            case R.id.order_refund_reason2:
            case R.id.order_refund_reason3:
            case R.id.order_refund_reason4:
                selectReason(v.getId());
                break;
            case R.id.order_refund_submit:
                submitRefund();
                break;
        }
        super.onClick(v);
    }

    private void submitRefund() {
        // The checks run in order, and each failure shows a toast and returns before any request
        // is sent.
        if(refundCost <= 0){
            showToast("0元课程不能申请退款");
            return;
        }
        // 校验退款金额，是否合法
        long chargeFee = 0;
        String refundAmount = refundCostInput.getText().toString().trim();
        if(TextUtils.isEmpty(refundAmount)) {
            showToast("请填写申请退款金额");
            return;
        }
        try {
            // The typed text is converted by MoneyUtil and parsed as a long, then must be at least
            // 1 and no more than refundCost. A conversion or parse error lands in the catch below.
            chargeFee = Long.valueOf(MoneyUtil.yuanToFen(refundAmount));
            if(chargeFee < 1) {
                showToast("申请退款金额最小为0.01");
                return;
            }
            if(chargeFee > refundCost) {
                showToast("申请的退款金额不能超过实付金额");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("请输入正确的退款金额");
            return;
        }
        // 退款原因1～4
        if(selectedReason <= 0 || selectedReason > 4){
            showToast("请选择退款原因");
            return;
        }
        // 退款说明
        String desc = descInput.getText().toString().trim();
        if(desc.length() <= 0) {
            showToast("请填写退款说明");
            return;
        }

        // The amount is sent as the decimal string of chargeFee, together with the session id, the
        // order id and the reason number.
        ApiService.refundOrder(IkkApp.getInstance().getSessionId(), orderId, selectedReason, "" + chargeFee, desc, new RefundCallback(this));
    }

    /**
     * As an inner class, it calls the enclosing fragment's showToast and getActivity directly. The
     * fragment is also passed to the base handler, and the callbacks cast caller back to
     * OrderRefundFragment.
     */
    class RefundCallback extends CallerResponseHandler {

        public RefundCallback(OrderRefundFragment fragment) {
            super(fragment);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String result, Object caller) {
            handleResponse(statusCode, headers, result, (OrderRefundFragment) caller);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String result, Throwable error, Object caller) {
            showFailure(statusCode, headers, result, error, (OrderRefundFragment) caller);
        }

        public void showFailure(int statusCode, Header[] headers, String result, Throwable error, OrderRefundFragment caller) {
            OrderRefundFragment.this.showToast("申请退款失败");
        }

        /**
         * An empty body or a JSON parse error counts as failure. Result code 10000 means success:
         * activity result 4097 is set and the activity is finished. Any other code shows the
         * response's description.
         */
        public void handleResponse(int statusCode, Header[] headers, String result, OrderRefundFragment caller) {
            if(TextUtils.isEmpty(result)) {
                OrderRefundFragment.this.showToast("申请退款失败");
            } else {
                try {
                    JSONObject json = JSON.parseObject(result);
                    if(json.getIntValue("result") == 10000) {
                        OrderRefundFragment.this.showToast("申请成功");
                        OrderRefundFragment.this.getActivity().setResult(4097);
                        OrderRefundFragment.this.getActivity().finish();
                    } else {
                        OrderRefundFragment.this.showToast(json.getString("description"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(TAG, "解析数据失败：" + result);
                    OrderRefundFragment.this.showToast("申请退款失败");
                }
            }
        }
    }

    /**
     * resetReasons runs first, so at most one reason view stays selected; an id other than the
     * four leaves selectedReason at 0.
     */
    private void selectReason(int rootId) {
        resetReasons();
        switch (rootId) {
            case R.id.order_refund_reason1:
                selectedReason = 1;
                reason1View.setSelected(true);
                break;
            case R.id.order_refund_reason2:
                selectedReason = 2;
                reason2View.setSelected(true);
                break;
            case R.id.order_refund_reason3:
                selectedReason = 3;
                reason3View.setSelected(true);
                break;
            case R.id.order_refund_reason4:
                selectedReason = 4;
                reason4View.setSelected(true);
                break;
        }
    }

    /**
     * Clears the choice to 0 and deselects all four reason views.
     */
    private void resetReasons() {
        selectedReason = 0;
        reason1View.setSelected(false);
        reason2View.setSelected(false);
        reason3View.setSelected(false);
        reason4View.setSelected(false);
    }
}
