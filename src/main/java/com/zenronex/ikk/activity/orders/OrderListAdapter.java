/*
 * Binds each order to a list row showing school, course, thumbnail, validity in days, prices,
 * status text, a status marker and status-specific action buttons. Row actions lead to network
 * work: cancelling an order after confirmation, fetching a fresh copy of an order before paying,
 * re-ordering or free enrollment after a price drop, and rating a finished course. Results go back
 * to the user as toasts. Changes that the list should reflect are announced by posting the order
 * id in a LongHolder on the default EventBus. The hosting activity is kept for dialogs, the
 * loading dialog and starting the pay screen.
 */
package com.zenronex.ikk.activity.orders;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrira.doyao.common.widget.ToastUtil;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.bean.order.Order;
import com.evrira.doyao.skeleton.http.ApiCallback;
import com.evrira.doyao.skeleton.http.BaseResponse2;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.abase.BaseActivity;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.activity.course.CoursePayFragment;
import com.zenronex.ikk.api.ApiSigner;
import com.zenronex.ikk.bean.PlayRecord;
import com.zenronex.ikk.bus.LongHolder;
import com.zenronex.ikk.http.ApiResponse;
import com.zenronex.ikk.http.CourseBuyApi;
import com.zenronex.ikk.http.RetrofitProvider;
import com.zenronex.ikk.net.message.CourseInfo;
import com.zenronex.ikk.pay.ZenronexPayBase;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.utils.Md5Util;
import com.zenronex.ikk.utils.MoneyUtil;
import com.zenronex.ikk.utils.NetworkUtils;
import com.zenronex.ikk.utils.ImageLoaderHelper;
import com.zenronex.ikk.view.dialog.CommonDialog;
import com.zenronex.ikk.view.dialog.PaySelectionDialog;
import com.zenronex.ikk.view.dialog.VoteActionDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class OrderListAdapter extends BaseRecyclerAdapter<Order> {
    protected static final String TAG = "a";
    /**
     * Kept as BaseActivity, not a plain Context, because the code here calls its
     * showLoadingDialog, dismissLoadingDialog and startForResult hosting.
     */
    private BaseActivity                activity;

    public OrderListAdapter(BaseActivity context) {
        super(context);
        activity = context;
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return getInflater(parent.getContext()).inflate(R.layout.v2_item_order_list, parent, false);
    }

    @Override
    protected BaseViewHolder createItemViewHolder(View itemView, int viewType) {
        return new OrderViewHolder(viewType, itemView);
    }

    @Override
    protected void bindItemView(BaseViewHolder holder, final int position) {
        // Rows are recycled, so every visibility, text and click listener set below must be set
        // again on each bind, or a previous order's state would show through.
        OrderViewHolder viewHolder = (OrderViewHolder) holder;
        final Order order = getItem(position);
        // The divider is made visible first and then hidden only for the top row, so a recycled
        // holder that was once row 0 gets its divider back.
        viewHolder.divider.setVisibility(View.VISIBLE);
        if (position == 0)
            viewHolder.divider.setVisibility(View.GONE);
        viewHolder.schoolName.setText(order.getCourse_info().school_name);
        viewHolder.courseName.setText(order.getCourse_info().course_name);
        ImageLoaderHelper.getInstance().loadCourseThumb(order.getCourse_info().photo_url, viewHolder.courseIcon);

        // Expired / off-sale marker
        updateStatusIcon(viewHolder, order);

        long expiry;

        // A course-keyed entry in AppConfig.chatIdentities takes priority over the course's own
        // validity length.
        CourseInfo identity = AppConfig.chatIdentities.get(order.getCourse_id());
        expiry = order.getCourse_info().expiry_time;

        if(identity != null){
            // The length becomes the identity's absolute expiry minus the pay time. For example,
            // an expiry of 1,000,000 and a pay time of 913,600 give 86,400 seconds, which is one
            // day.
            expiry = identity.getExpiryTimeStamp() - order.getPay_time();
        }

        // Seconds are truncated to whole hours before rounding up to days
        int days = (int) Math.ceil((expiry / 60L / 60L / 24.0));
        viewHolder.expiryText.setText("购买后" + days + "天有效");
        updatePriceTexts(viewHolder, order);
        updateStatusOptions(viewHolder, order);

    }

    /**
     * Chooses which buttons the row shows from the order's display status. The options container
     * is made visible first and hidden again only by the branches that want no actions.
     */
    private void updateStatusOptions(OrderViewHolder viewHolder, final Order order) {
        viewHolder.statusText.setText(order.getOrderShowStatus().getName());
        viewHolder.optionsContainer.setVisibility(View.VISIBLE);
        switch (order.getOrderShowStatus()) {
            case TOBE:
                // 订单状态为待支付时下架时显示取消订单
                if(order.getCourse_info().sale_status == 3 || order.getCourse_info().sale_status == 4){
                    viewHolder.cancelButton.setVisibility(View.GONE);
                    viewHolder.optButton.setText("取消订单");
                    viewHolder.optButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showCancelConfirm(order);
                        }
                    });
                    break;
                }
                viewHolder.cancelButton.setVisibility(View.VISIBLE);
                viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCancelConfirm(order);
                    }
                });
                // For an unpaid course that is still on sale, both buttons show: cancel asks for
                // confirmation, and pay refetches the order rather than paying from the possibly
                // stale list copy.
                viewHolder.optButton.setText("立即支付");
                viewHolder.optButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SkeletonHelper.onEvent(activity, "个人中心_我的订单_订单列表_立即付款click");
                        loadOrderAndPay(order.getOid());
                    }
                });

                break;
            case PAYED:
            case CLOSED:
            case REFUNDING:
                // Paid, closed and refunding orders offer no action, so the whole options row is
                // hidden.
                viewHolder.optionsContainer.setVisibility(View.GONE);
                break;
            case DONE:
                // 已完成且未评价的订单显示立即评价按钮
                if(order.getVote_status() == 0){
                    viewHolder.cancelButton.setVisibility(View.GONE);
                    viewHolder.optButton.setText("立即评价");
                    viewHolder.optButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SkeletonHelper.onEvent(activity, "个人中心_我的订单_订单列表_立即评价click");
                            showVoteDialog(order);
                        }
                    });
                }else{
                    viewHolder.optionsContainer.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * The marker is hidden first so a recycled row does not keep another order's icon. It is shown
     * only for an expired paid or finished order, or for an off-sale course on any other status.
     */
    private void updateStatusIcon(OrderViewHolder viewHolder, Order order) {
        viewHolder.statusIcon.setVisibility(View.GONE);
        if (order.getOrderShowStatus() == Order.OrderStatus.DONE || order.getOrderShowStatus() == Order.OrderStatus.PAYED) {
            // This treats expiry_time as a length in seconds added to the pay time, and compares
            // the sum with the current epoch seconds. For example, a pay time of 1000 plus 500
            // gives 1500, and at 2000 the order shows as expired.
            long expiryTimestamp = order.getCourse_info().expiry_time + order.getPay_time();
            if (expiryTimestamp < System.currentTimeMillis() / 1000) {
                viewHolder.statusIcon.setImageResource(R.drawable.order_course_status_expired);
                viewHolder.statusIcon.setVisibility(View.VISIBLE);
            }
        } else if(order.getCourse_info().sale_status == 3 || order.getCourse_info().sale_status == 4){ // 在订单状态不是已完成或者已支付的情况下判断课程是否已下架
            viewHolder.statusIcon.setImageResource(R.drawable.order_course_status_off_sell);
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Formats the list price and the amount actually paid. If formatting throws, the trace is
     * printed and any text view not yet set keeps what it held from a previous bind.
     */
    private void updatePriceTexts(OrderViewHolder viewHolder, Order order) {
        try {
            viewHolder.priceText.setText(MoneyUtil.formatCurrency(order.getCourse_cost()));
            viewHolder.realPayText.setText(MoneyUtil.formatCurrency(order.getTrade_cost()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the click event, then asks for confirmation. The dialog is dismissed on either answer,
     * and only a positive answer sends the cancel request.
     */
    private void showCancelConfirm(final Order order) {
        SkeletonHelper.onEvent(activity, "个人中心_我的订单_订单列表_取消订单click");
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.setConfirmText("确定");
        dialog.setTitleText("确认取消此订单吗？");
        dialog.setDialogCallback(new CommonDialog.DialogCallback() {

            @Override
            public void callback(boolean obj) {
                dialog.dismiss();
                if (obj) {
                    cancelOrder(order, false);
                }
            }
        });
        dialog.show();
    }

    /**
     * Sends a signed cancel request for the order. When continueToPay is true and the cancel
     * succeeds, it goes on to buy the course again, either as a free enrollment when the course
     * cost is 0 or through the pay screen. The one call here passes false, which only shows a
     * success toast.
     */
    private void cancelOrder(final Order order, final boolean continueToPay) {
        Map<String, Object> params = new HashMap<>();
        // The session id appears both in the signed parameter map and as a separate call argument,
        // so both copies must stay the same.
        params.put("uid", IkkApp.initCache().getSessionId());
        params.put("oid", order.getOid());
        Skeleton.getComponent().getApiService().cancelOrder(IkkApp.initCache().getSessionId(), order.getOid(), ApiSigner.addSignedParams(params))
                .enqueue(new ApiCallback<BaseResponse2>() {
                    @Override
                    public void onSucess(Call<BaseResponse2> call, Response<BaseResponse2> response) {
                        // An empty data payload counts as failure before the result code is even
                        // checked.
                        if (TextUtils.isEmpty(response.body().data.toString())) {
                            ToastUtil.show(activity, "取消订单失败");
                            return;
                        }
                        try {
                            // Only code 10000 counts as success. Any other code shows the server's
                            // description text.
                            if (response.body().code == 10000) {
                                // Posting the order id lets subscribers react to this order's
                                // change, for example by refreshing the list.
                                EventBus.getDefault().post(new LongHolder(order.getOid()));
                                if (continueToPay) {
                                    if (order.getCourse_info().cost == 0) {
                                        enrollFree(order);
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putLong("BUNDLE_KEY_SID", order.getSid());
                                        bundle.putLong("BUNDLE_KEY_COURSEID", order.getCourse_id());
                                        // The pay screen gets the order's sid and course id and is
                                        // started with request code 0x10, so the result arrives at
                                        // the host activity.
                                        SimpleBackActivity.startForResult(activity, bundle, null, CoursePayFragment.class, 0x10);
                                    }
                                } else {
                                    ToastUtil.show(activity, "取消订单成功");
                                }
                            } else {
                                ToastUtil.show(activity, response.body().description);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(Call<BaseResponse2> call, Throwable t) {
                        ToastUtil.show(activity, "取消订单失败");
                    }
                });
    }

    /**
     * Enrolls in a free course directly. The loading dialog shown at the start is dismissed on
     * every exit path: no play record, a response, a failure, or an exception while building the
     * call.
     */
    private void enrollFree(final Order order) {
        activity.showLoadingDialog();
        PlayRecord play = IkkApp.initCache().getPlayRecord();
        if (play == null) {
            activity.dismissLoadingDialog();
            return;
        }
        // The play record supplies the user id and name that the free-enrollment request needs.
        // Without it nothing is sent.
        long uid = play.getId();
        String name = play.getUserName();
        // The numbers are joined as text with no separators. For example, uid 7, sid 12 and course
        // 345 give "712345" followed by the fixed suffix, and that string is hashed to an MD5 hex
        // digest.
        String authcode = Md5Util.md5Hex(uid + "" + order.getSid() + order.getCourse_id() + "YOUR_AUTH_SALT");
        Map<String, Object> params = new HashMap<>();
        params.put("authcode", authcode);
        try {
            Retrofit retrofit = RetrofitProvider.getRetrofit();
            CourseBuyApi api = retrofit.create(CourseBuyApi.class);
            Call<ApiResponse> req = api.buyFreeCourse(name, uid, order.getSid(), order.getCourse_id(), ApiSigner.addAppParams(params));
            req.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    activity.dismissLoadingDialog();
                    // Only the HTTP status is checked here, not any code in the response body.
                    if (response.isSuccessful()) {
                        ToastUtil.show(activity, R.string.free_buy_course_success);
                    } else {
                        Logger.debug(TAG, "免费报名失败：" + response.message());
                        ToastUtil.show(activity, R.string.free_buy_course_failure);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    activity.dismissLoadingDialog();
                    ToastUtil.show(activity, R.string.free_buy_course_failure);
                }
            });
        } catch (Exception e) {
            activity.dismissLoadingDialog();
            ToastUtil.show(activity, R.string.free_buy_course_failure);
        }
    }

    /**
     * Fetches the latest copy of the order before paying, so that a status change or a new price
     * since the list loaded is caught. With no network it shows a toast and sends nothing.
     */
    private void loadOrderAndPay(long oid) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "当前无网络连接，请连接网络后重试。", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("uid", IkkApp.initCache().getSessionId());
        params.put("oid", oid);
        Skeleton.getComponent().getApiService().orderDetails(IkkApp.initCache().getSessionId(), oid, ApiSigner.addSignedParams(params))
                .enqueue(new ApiCallback<BaseResponse2<Order>>() {
                    @Override
                    public void onSucess(Call<BaseResponse2<Order>> call, Response<BaseResponse2<Order>> response) {
                        final Order o = response.body().data;
                        // A missing order and a status other than TOBE both stop the flow with a
                        // toast. Nothing is paid.
                        if(o == null){
                            ToastUtil.show(activity, "获取最新订单数据失败");
                            return;
                        }else if(o.getOrderShowStatus() != Order.OrderStatus.TOBE){
                            ToastUtil.show(activity, "订单状态已变更，请刷新数据");
                            return;
                        }else if(o.getTrade_cost() > o.getCourse_info().cost){
                            final CommonDialog dialog = new CommonDialog(activity);
                            try {
                                // A course that has become free gets an enroll-now label on the
                                // confirm button, and any other price gets a re-order label. Any
                                // exception while reading the cost leaves the dialog's default
                                // confirm text.
                                if(o.getCourse_info().cost == 0) {
                                    dialog.setConfirmText("立即报名");
                                }else {
                                    dialog.setConfirmText("重新下单");
                                }
                            } catch (Exception e) {

                            }
                            dialog.setCancelText("取消订单");
                            dialog.setTitleText(Html.fromHtml("价格变动，新价格更优惠！请重新下单购买课程"));
                            dialog.setCancelable(true);
                            // Both buttons cancel the stale order. The dialog's answer only
                            // decides what follows a successful cancel.
                            dialog.setDialogCallback(new CommonDialog.DialogCallback() {
                                @Override
                                public void callback(boolean confirmed) {
                                    // The answer is copied into a final variable so the inner
                                    // cancel callback can read it.
                                    final Boolean confirmedFlag = confirmed;
                                    dialog.dismiss();
                                    Map<String, Object> params = new HashMap<>();
                                    params.put("uid", IkkApp.initCache().getSessionId());
                                    params.put("oid", o.getOid());
                                    Skeleton.getComponent().getApiService().cancelOrder(IkkApp.initCache().getSessionId(), o.getOid(), ApiSigner.addSignedParams(params))
                                            .enqueue(new ApiCallback<BaseResponse2>() {
                                                @Override
                                                public void onSucess(Call<BaseResponse2> call, Response<BaseResponse2> response) {
                                                    // Repeats cancelOrder's handling, with the dialog's
                                                    // answer taking the place of continueToPay.
                                                    // Confirming re-buys the course for free or through
                                                    // the pay screen, and declining only reports the
                                                    // cancel.
                                                    if (TextUtils.isEmpty(response.body().data.toString())) {
                                                        ToastUtil.show(activity, "取消订单失败");
                                                        return;
                                                    }
                                                    if (response.body().code == 10000) {
                                                        EventBus.getDefault().post(new LongHolder(o.getOid()));
                                                        if (confirmedFlag) {
                                                            if (o.getCourse_info().cost == 0) {
                                                                enrollFree(o);
                                                            } else {
                                                                Bundle bundle = new Bundle();
                                                                bundle.putLong("BUNDLE_KEY_SID", o.getSid());
                                                                bundle.putLong("BUNDLE_KEY_COURSEID", o.getCourse_id());
                                                                SimpleBackActivity.startForResult(activity, bundle, null, CoursePayFragment.class, 0x10);
                                                            }
                                                        } else {
                                                            ToastUtil.show(activity, "取消订单成功");
                                                        }
                                                    } else {
                                                        ToastUtil.show(activity, response.body().description);
                                                    }
                                                }

                                                @Override
                                                public void onFail(Call<BaseResponse2> call, Throwable t) {
                                                    ToastUtil.show(activity, "取消订单失败");
                                                }
                                            });
                                }
                            });
                            dialog.show();
                        }else{
                            // The payment dialog charges the trade cost recorded on the freshly
                            // fetched order, along with its coupon, course and sid.
                            new PaySelectionDialog(activity,
                                    IkkApp.initCache().getSessionId(),
                                    o.getCourse_id(),
                                    o.getSid(),
                                    o.getCoupon_id(),
                                    o.getTrade_cost(),
                                    new ZenronexPayBase.PayCallback() {
                                        @Override
                                        public void onStatusChanged(int payStatus) {
                                            // Every status change reported to this callback is
                                            // treated as a successful purchase, whatever payStatus
                                            // value it carries. The order id is posted so the list
                                            // can update.
                                            SkeletonHelper.onEvent(activity, "个人中心_我的订单_订单列表_立即付款success");
                                            Toast.makeText(activity, "购买成功", Toast.LENGTH_LONG).show();
                                            EventBus.getDefault().post(new LongHolder(o.getOid()));
                                        }

                                        @Override
                                        public void onPayError(int payType, String code, String msg) {
                                            // Pay type 4130 shows the message wrapped in a prefix
                                            // and parentheses. Any other type shows the message as
                                            // given.
                                            if (payType == 4130) {
                                                Toast.makeText(activity, ("支付失败（" + msg + ")"), Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    })
                                    .show();
                        }

                    }

                    @Override
                    public void onFail(Call<BaseResponse2<Order>> call, Throwable t) {
                        ToastUtil.show(activity, "获取最新订单数据失败");
                    }
                });
    }

    /**
     * Opens the rating dialog for the order's course and sid. A successful vote posts the order
     * id, which lets the row drop its rate button once the list reloads.
     */
    private void showVoteDialog(final Order order) {
        VoteActionDialog voteActionDialog = new VoteActionDialog(activity, order.getCourse_id(), order.getSid());
        voteActionDialog.setVoteListener(new VoteActionDialog.VoteListener() {
            @Override
            public void votesuccess() {
                ToastUtil.show(activity, R.string.send_vote_ok);
                EventBus.getDefault().post(new LongHolder(order.getOid()));
            }

            @Override
            public void voteFailure(String message) {
                ToastUtil.show(activity, R.string.send_vote_failure);
            }
        });
        voteActionDialog.show();
    }

    /**
     * Looks up each row view once when the holder is created, so binding only sets values. It also
     * keeps the option buttons and the container that bindItemView toggles.
     */
    class OrderViewHolder extends BaseViewHolder {
        private View      rootView;
        private View      divider;
        private TextView  schoolName;
        private TextView  statusText;
        private TextView  courseName;
        private TextView  priceText;
        private TextView  expiryText;
        private TextView  realPayText;
        private TextView  cancelButton;
        private TextView  optButton;
        private ImageView courseIcon;
        private ImageView statusIcon;
        private View      optionsContainer;

        /**
         * The first argument is the viewType passed by createItemViewHolder and goes straight to
         * BaseViewHolder.
         */
        public OrderViewHolder(int position, View itemView) {
            super(position, itemView);
            rootView = itemView;
            divider = itemView.findViewById(R.id.order_list_item_devider);
            schoolName = (TextView) itemView.findViewById(R.id.order_school_name);
            statusText = (TextView) itemView.findViewById(R.id.order_status);
            courseName = (TextView) itemView.findViewById(R.id.order_course_name);
            priceText = (TextView) itemView.findViewById(R.id.order_course_price);
            expiryText = (TextView) itemView.findViewById(R.id.order_course_expiry_time);

            realPayText = (TextView) itemView.findViewById(R.id.order_real_pay_cost);

            cancelButton = (TextView) itemView.findViewById(R.id.order_cancel);
            optButton = (TextView) itemView.findViewById(R.id.order_opt);
            courseIcon = (ImageView) itemView.findViewById(R.id.order_course_icon);
            statusIcon = (ImageView) itemView.findViewById(R.id.order_course_status_icon);

            // Hiding this container removes both buttons at once, which is how the paid, closed,
            // refunding and already-rated cases show no actions.
            optionsContainer = itemView.findViewById(R.id.order_options_container);

        }
    }
}
