/*
 * Shows the detail page of a single order and offers the actions its current state allows. The
 * order id comes from the fragment arguments. reloadOrder fetches the order, and also its refund
 * details when the order is refunding or closed; updateViews then redraws every section from the
 * shared order and refundInfo fields. A Handler on the fragment's thread redraws the unpaid-order
 * close countdown once per second and starts a reload when the payment window runs out. Cancel,
 * pay, refund, review and contact-school buttons open dialogs or other screens, and a successful
 * cancel, payment or review posts a LongHolder on EventBus, which this fragment also subscribes to
 * between onCreate and onDestroy.
 */
package com.zenronex.ikk.activity.orders;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrira.doyao.common.util.TimeFormatter;
import com.evrira.doyao.common.widget.ToastUtil;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.bean.order.Order;
import com.evrira.doyao.skeleton.bean.order.Order.OrderStatus;
import com.evrira.doyao.skeleton.bean.order.OrderRefundInfo;
import com.evrira.doyao.skeleton.bean.order.OrderVoteInfo;
import com.evrira.doyao.skeleton.http.ApiCallback;
import com.evrira.doyao.skeleton.http.BaseResponse2;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.abase.ToolBarFragment;
import com.zenronex.ikk.activity.consult.ConsultChatFragment;
import com.zenronex.ikk.activity.course.CourseDetailActivity;
import com.zenronex.ikk.activity.course.CoursePayFragment;
import com.zenronex.ikk.api.ApiSigner;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.api.request.ApiService;
import com.zenronex.ikk.bean.PlayRecord;
import com.zenronex.ikk.bus.LongHolder;
import com.zenronex.ikk.http.ApiResponse;
import com.zenronex.ikk.http.CourseBuyApi;
import com.zenronex.ikk.http.RetrofitProvider;
import com.zenronex.ikk.net.message.CourseInfo;
import com.zenronex.ikk.pay.ZenronexPayBase;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.utils.DateUtil;
import com.zenronex.ikk.utils.DimensionUtil;
import com.zenronex.ikk.utils.ImageLoaderHelper;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.utils.Md5Util;
import com.zenronex.ikk.utils.MoneyUtil;
import com.zenronex.ikk.utils.NetworkUtils;
import com.zenronex.ikk.utils.ValidationUtils;
import com.zenronex.ikk.view.dialog.CommonDialog;
import com.zenronex.ikk.view.dialog.PaySelectionDialog;
import com.zenronex.ikk.view.dialog.VoteActionDialog;
import com.zenronex.ikk.view.empty.EmptyLayout;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * View references are bound once in bindViews. order and isPayable are replaced by every reload,
 * while refundInfo changes only when refund details are fetched.
 */
public class OrderInfoFragment extends ToolBarFragment {

    private static final String TAG = "OrderInfoFragment";

    /**
     * Read from the BUNDLE_KEY_ORDER_ID argument. The detail, refund-detail and pre-payment
     * requests are keyed on this field, not on the loaded order's own id.
     */
    private long orderId;

    private TextView refundReplyType;
    private TextView refundReply;
    private TextView refundRequestCost;
    private TextView refundRequestWhy;
    private TextView refundRequestDescribe;
    private TextView refundStatusMsg;
    private TextView schoolName;
    private TextView orderStatus;
    private TextView courseName;
    private TextView coursePrice;
    private TextView preferentialText;
    private TextView realCost;
    private TextView orderIdCopy;

    private ImageView courseIcon;
    private ImageView courseStatusIcon;

    private View refundNoticeView;
    private View refundRequestContainer;
    private View refundReplyContainer;
    private View courseInfo;
    private View orderCostInfo;
    private View optionsContainer;
    private View refundNotice;
    private View customerService;
    private View voteContainer;
    private View preferentialContainer;
    private ImageView voteUserIcon;
    private ImageView voteAppraise;
    private TextView voteCourseContent;
    private TextView voteCreateTime;
    private LinearLayout optList;

    private TextView cancelButton;
    private TextView optButton;

    private EmptyLayout errorLayout;
    private View endPayView;
    private TextView noticeMsg;

    /**
     * Null until the first successful response; updateViews shows the error layout while it is
     * null. The update methods read it without null checks and rely on that guard in updateViews.
     */
    private Order order;
    /**
     * Fetched only for refunding or closed orders. It is not cleared by a reload or by a failed
     * refund request, so in those cases it keeps its previous value; updateCourseStatus and
     * updateOrderDetails show different content depending on whether it is null.
     */
    private OrderRefundInfo refundInfo;

    /**
     * True when, at the last successful load, the seconds since creation were still below the
     * no-pay close window; every reload resets it to false first. updateCloseCountdown sends the
     * close message only while it is true, so a reload that finds the window already passed does
     * not schedule another close.
     */
    private boolean isPayable = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps the subscriber active for the
        // fragment's whole lifetime, not only while its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.v2_fragment_order_info, null);
        // Bundle.getLong returns 0 when the key is absent, so every request below would then ask
        // for order 0.
        orderId = getArguments().getLong("BUNDLE_KEY_ORDER_ID");
        bindViews(view);
        // The callbacks later switch this to error type 1 on failure, or to 4 once the order has
        // been drawn.
        errorLayout.setErrorType(2);
        reloadOrder();
        SkeletonHelper.onEvent(getActivity(), "个人中心_我的订单_订单详情页PV");
        return view;
    }

    /**
     * Runs on the main thread, so reloadOrder may touch views. The event's value is ignored: any
     * LongHolder triggers a full reload, including the ones this fragment posts itself after a
     * cancel, payment, review or close.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(LongHolder longHolder) {
        reloadOrder();
        Logger.debug(TAG, "接收通知修改订单的支付状态 ");
    }

    @Override
    public void onDestroy() {
        // Pending countdown ticks are removed so the Handler stops redrawing the countdown once
        // the fragment is destroyed.
        handler.removeMessages(MSG_COUNTDOWN);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Clears isPayable and any pending countdown tick before requesting, so repeated reloads never
     * leave two tick chains running. On success it decides isPayable and then either chains into
     * loadRefundInfo or renders directly; on failure it only switches the error layout.
     */
    private void reloadOrder() {
        isPayable = false;
        handler.removeMessages(MSG_COUNTDOWN);
        Map<String, Object> params = new HashMap<>();
        params.put("uid", IkkApp.getInstance().getSessionId());
        params.put("oid", orderId);

        enQueue(Skeleton.getComponent()
                        .getApiService()
                        .orderDetails(IkkApp.getInstance()
                                        .getSessionId(), orderId,
                                ApiSigner.addSignedParams(params)),
                new ApiCallback<BaseResponse2<Order>>() {
                    @Override
                    public void onSucess(Call<BaseResponse2<Order>> call,
                            Response<BaseResponse2<Order>> response) {
                        // A response with null data still goes through updateViews, which shows
                        // the error layout for a null order.
                        order = response.body().data;
                        if (order == null) {
                            updateViews();
                            return;
                        }
                        // Times are in seconds. Example: create_time 1000, no_pay_close_time 1800
                        // and a clock of 2500 give 2500 - 1000 = 1500 < 1800, so the order is
                        // payable; at a clock of 2800 it is not. Without a session, the current
                        // Unix time in seconds serves as the clock.
                        long currentTime = System.currentTimeMillis() / 1000;
                        PlayRecord session = IkkApp.getInstance().getSession2();
                        long liveElapsed = session != null ? session.getLiveElapsed() : currentTime;
                        if (liveElapsed - order.getCreate_time() < order.getNo_pay_close_time()) {
                            isPayable = true;
                        }
                        // Rendering is deferred until refund details arrive, so the refund section
                        // and the closed-order banner are drawn from the same data.
                        if (order.getOrderShowStatus() == OrderStatus.REFUNDING ||
                                order.getOrderShowStatus() == OrderStatus.CLOSED) {
                            loadRefundInfo(IkkApp.getInstance().getSessionId(), orderId);
                        } else {
                            updateViews();
                        }
                    }

                    @Override
                    public void onFail(String s) {
                        errorLayout.setErrorType(1);
                    }
                });
    }

    /**
     * Both success and failure end in updateViews, so the page is always rendered; on failure
     * refundInfo keeps whatever it held before. The uid and oid arguments feed only the signed
     * parameter map, while the request itself takes the session id and the orderId field.
     */
    private void loadRefundInfo(long uid, long oid) {
        Map<String, Object> refundParams = new HashMap<>();
        refundParams.put("uid", uid);
        refundParams.put("oid", oid);
        enQueue(Skeleton.getComponent()
                        .getApiService()
                        .refundDetails(IkkApp.getInstance()
                                        .getSessionId(), orderId,
                                ApiSigner.addSignedParams(refundParams)),
                new ApiCallback<BaseResponse2<OrderRefundInfo>>() {
                    @Override
                    public void onSucess(Call<BaseResponse2<OrderRefundInfo>> call,
                            Response<BaseResponse2<OrderRefundInfo>> response) {
                        refundInfo = response.body().data;
                        Log.i("mOrderData", "mRefundInfo:"
                                + (refundInfo != null ? refundInfo.getRefund_desc() : null));
                        updateViews();
                    }

                    @Override
                    public void onFail(Call<BaseResponse2<OrderRefundInfo>> call, Throwable t) {
                        updateViews();
                    }
                });
    }

    /**
     * Renders in a fixed order. The status banner comes first, then either the close countdown for
     * unpaid orders or the refund notice for refunding or closed ones; these two share
     * refundNoticeView, refundStatusMsg and refundReplyContainer. The course card, review, detail
     * rows and buttons follow, and an exception in the course card is printed so the later
     * sections still render.
     */
    private void updateViews() {
        if (order == null) {
            errorLayout.setErrorType(1);
            return;
        }
        errorLayout.setErrorType(4);
        updateCourseStatus();
        if (order.getOrderShowStatus() == OrderStatus.TOBE) {
            updateCloseCountdown();
        }
        if (order.getOrderShowStatus() == OrderStatus.REFUNDING ||
                order.getOrderShowStatus() == OrderStatus.CLOSED) {
            updateRefundInfo();
        }
        try {
            updateCourseInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateVoteInfo();
        updateOrderDetails();
        updateOptions();
    }

    /**
     * Looks up every view once. It must run before errorLayout is configured and before any
     * request callback arrives; tapping the error layout retries the whole load.
     */
    private void bindViews(View view) {
        errorLayout = (EmptyLayout) view.findViewById(R.id.order_error_layout);
        errorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadOrder();
            }
        });
        endPayView = view.findViewById(R.id.order_info_end_pay);
        noticeMsg = (TextView) view.findViewById(R.id.order_notice_msg);
        refundNoticeView = view.findViewById(R.id.order_info_refund_notice);
        refundReplyContainer = view.findViewById(R.id.order_refund_organization_reply_container);
        refundStatusMsg = (TextView) view.findViewById(R.id.order_refund_status_msg);
        refundReplyType = (TextView) view.findViewById(R.id.order_refund_organization_reply_type);
        refundReply = (TextView) view.findViewById(R.id.order_refund_organization_reply);
        refundRequestContainer = view.findViewById(R.id.order_refund_request_container);
        refundRequestCost = (TextView) view.findViewById(R.id.order_refund_request_cost);
        refundRequestWhy = (TextView) view.findViewById(R.id.order_refund_request_why);
        refundRequestDescribe = (TextView) view.findViewById(R.id.order_refund_request_describe);
        courseInfo = view.findViewById(R.id.order_info_course_info);
        schoolName = (TextView) view.findViewById(R.id.order_school_name);
        orderStatus = (TextView) view.findViewById(R.id.order_status);
        courseIcon = (ImageView) view.findViewById(R.id.order_course_icon);
        courseName = (TextView) view.findViewById(R.id.order_course_name);
        courseExpiryTime = (TextView) view.findViewById(R.id.order_course_expiry_time);
        coursePrice = (TextView) view.findViewById(R.id.order_course_price);
        courseStatusIcon = (ImageView) view.findViewById(R.id.order_course_status_icon);
        orderCostInfo = view.findViewById(R.id.order_info_order_cost_info);
        preferentialContainer = view.findViewById(R.id.order_cost_preferential_container);
        preferentialText = (TextView) view.findViewById(R.id.order_cost_preferential);
        realCost = (TextView) view.findViewById(R.id.order_cost_real);
        customerService = view.findViewById(R.id.order_customer_service);
        voteContainer = view.findViewById(R.id.order_vote_container);
        voteUserIcon = (ImageView) view.findViewById(R.id.vote_user_icon);
        voteAppraise = (ImageView) view.findViewById(R.id.vote_appraise);
        voteCourseContent = (TextView) view.findViewById(R.id.vote_course_content);
        voteCreateTime = (TextView) view.findViewById(R.id.vote_create_time);
        orderIdCopy = (TextView) view.findViewById(R.id.order_id_copy);
        refundNotice = view.findViewById(R.id.order_info_order_opt_container);
        optList = (LinearLayout) view.findViewById(R.id.order_opt_list);
        optionsContainer = view.findViewById(R.id.order_options_container);
        cancelButton = (TextView) view.findViewById(R.id.order_cancel);
        optButton = (TextView) view.findViewById(R.id.order_opt);
    }

    /**
     * The container is made visible first and each state hides what it does not use. Unpaid orders
     * get cancel, plus pay unless the course is off sale. Paid orders turn cancel into a refund
     * request. Done orders get a review button only while vote_status is 0, and refunding or
     * closed orders hide the bar.
     */
    private void updateOptions() {
        optionsContainer.setVisibility(View.VISIBLE);
        switch (order.getOrderShowStatus()) {
            case TOBE:
                // Sale status 3 or 4 is the same check updateCourseStatus uses to show the
                // off-sale banner, so only cancel stays wired here.
                if (order.getCourse_info().sale_status == 3 ||
                        order.getCourse_info().sale_status == 4) {
                    optButton.setVisibility(View.GONE);
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showCancelDialog();
                        }
                    });
                } else {
                    cancelButton.setVisibility(View.VISIBLE);
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showCancelDialog();
                        }
                    });
                    optButton.setText("立即支付");
                    optButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SkeletonHelper.onEvent(getActivity(), "个人中心_我的订单_订单详情_立即付款click");
                            payOrder();
                        }
                    });
                }
                break;
            case PAYED:
                optButton.setVisibility(View.GONE);
                cancelButton.setText("申请退款");
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        // The refund screen receives the paid trade cost and the order id. Its
                        // result returns with request code 8193, which onActivityResult checks.
                        bundle.putLong("BUNDLE_KEY_REFUND_COST",
                                order.getTrade_cost());
                        bundle.putLong("BUNDLE_KEY_REFUND_ORDER_ID",
                                order.getOid());
                        SimpleBackActivity.startForResult(getActivity(), bundle, null,
                                OrderRefundFragment.class,
                                8193);
                    }
                });
                break;
            case DONE:
                if (order.getVote_status() == 0) {
                    cancelButton.setVisibility(View.GONE);
                    optButton.setText("立即评价");
                    optButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showVoteDialog(order);
                        }
                    });
                } else {
                    optionsContainer.setVisibility(View.GONE);
                }
                break;
            case REFUNDING:
                optionsContainer.setVisibility(View.GONE);
                break;
            case CLOSED:
                optionsContainer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * A confirmed dialog cancels with payAfterCancel false, so the user only gets the cancel
     * toast; dismissing it does nothing.
     */
    private void showCancelDialog() {
        SkeletonHelper.onEvent(getActivity(), "个人中心_我的订单_订单详情_取消订单click");
        final CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setConfirmText("确定");
        dialog.setTitleText("确认取消此订单吗？");
        dialog.setDialogCallback(new CommonDialog.DialogCallback() {
            @Override
            public void callback(boolean confirm) {
                dialog.dismiss();
                if (confirm) {
                    cancelOrder(order, false);
                }
            }
        });
        dialog.show();
    }

    /**
     * Enrolls the user in a free course after a price-change cancel. It needs the PlayRecord
     * session for uid and user name; without one it hides the wait dialog and shows the failure
     * toast. The authcode is the MD5 hex of uid, sid, course id and a fixed suffix joined with no
     * separator; uid 12, sid 34 and course 56 give "123456" followed by the suffix.
     */
    private void freeEnroll(final Order order) {
        showWaitDialog();
        PlayRecord playRecord = IkkApp.getInstance().getSession2();
        if (playRecord == null) {
            hideWaitDialog();
            ToastUtil.show(getActivity(), R.string.free_buy_course_failure);
            return;
        }
        long uid = playRecord.getId();
        String userName = playRecord.getUserName();
        StringBuilder sb = new StringBuilder(128);
        sb.append(uid).append(order.getSid()).append(order.getCourse_id()).append("AUTH_CODE_SALT_PLACEHOLDER");
        String authCode = Md5Util.md5Hex(sb.toString());
        Map<String, Object> params = new HashMap<>();
        params.put("authcode", authCode);
        // Every exit path, including an exception while building the call, hides the wait dialog
        // before showing a toast.
        try {
            Retrofit retrofit = RetrofitProvider.getRetrofit();
            CourseBuyApi buyApi = retrofit.create(CourseBuyApi.class);
            buyApi.buyFreeCourse(userName, uid, order.getSid(), order.getCourse_id(),
                    ApiSigner.addAppParams(params)).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    hideWaitDialog();
                    // ApiResponseConverter turns any code other than 0 into onFailure, so a body
                    // here means a successful free enrollment.
                    if (response.body() != null) {
                        ToastUtil.show(getActivity(), R.string.free_buy_course_success);
                    } else {
                        Logger.debug(TAG, "免费报名失败：" + response.message());
                        ToastUtil.show(getActivity(), R.string.free_buy_course_failure);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    hideWaitDialog();
                    ToastUtil.show(getActivity(), R.string.free_buy_course_failure);
                }
            });
        } catch (Exception e) {
            hideWaitDialog();
            ToastUtil.show(getActivity(), R.string.free_buy_course_failure);
        }
    }

    /**
     * removeAllViews comes first because this runs on every reload and would otherwise append
     * duplicate rows. Timestamps are seconds, multiplied by 1000 for formatDate. Payment and
     * transfer rows appear only for positive times; the refund row also needs refund status 255,
     * and the refusal row needs status 2.
     */
    private void updateOrderDetails() {
        optList.removeAllViews();
        orderIdCopy.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager)
                        getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The platform clipboard is used only on Honeycomb or later, as the NewApi
                // suppression allows; older versions get only the failure toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    clipboard.setText(order.getOid() + "");
                    showToast("订单号复制成功");
                } else {
                    showToast("订单号复制失败");
                }
            }
        });
        refundNotice.setVisibility(View.VISIBLE);
        TextView textView = createInfoTextView();
        textView.setText("订单号: " + order.getOid());
        optList.addView(textView);
        long createTime = order.getCreate_time();
        textView = createInfoTextView();
        textView.setText("下单时间: " + DateUtil.formatDate(createTime * 1000,"yyyy-MM-dd HH:mm:ss"));
        optList.addView(textView);
        long payTime = order.getPay_time();
        if (payTime > 0) {
            textView = createInfoTextView();
            textView.setText("支付时间: " + DateUtil.formatDate(payTime * 1000,
                    "yyyy-MM-dd HH:mm:ss"));
            optList.addView(textView);
        }
        long confirmPayTime = order.getConfirm_pay_time();
        if (confirmPayTime > 0) {
            textView = createInfoTextView();
            textView.setText("打款时间: " + DateUtil.formatDate(confirmPayTime * 1000,
                    "yyyy-MM-dd HH:mm:ss"));
            optList.addView(textView);
        }
        if (refundInfo != null) {
            if (refundInfo.getCreate_time() > 0) {
                textView = createInfoTextView();
                textView.setText("申请退款时间: " + DateUtil.formatDate(refundInfo.getCreate_time() * 1000,
                        "yyyy-MM-dd HH:mm:ss"));
                optList.addView(textView);
            }
            if (refundInfo.getRefund_time() > 0 && refundInfo.getRefund_status() == 255) {
                textView = createInfoTextView();
                textView.setText("退款时间: " + DateUtil.formatDate(refundInfo.getRefund_time() * 1000,
                        "yyyy-MM-dd HH:mm:ss"));
                optList.addView(textView);
            }
            if (refundInfo.getRefuse_time() > 0 && refundInfo.getRefund_status() == 2) {
                textView = createInfoTextView();
                textView.setText("拒绝时间: " + DateUtil.formatDate(refundInfo.getRefuse_time() * 1000,
                        "yyyy-MM-dd HH:mm:ss"));
                optList.addView(textView);
            }
        }
    }

    /**
     * Hiding the container first means a reload without a review clears an earlier one. The card
     * shows only when at least one of time, avatar, text or name is set. vote_time is seconds,
     * converted to milliseconds for the relative format. Appraise values 1, 2 and 3 pick the good,
     * middle and bad icons; any other value leaves the previous image.
     */
    private void updateVoteInfo() {
        OrderVoteInfo voteInfo = order.getVote_info();
        voteContainer.setVisibility(View.GONE);
        if (voteInfo != null) {
            if (voteInfo.vote_time == 0 && TextUtils.isEmpty(voteInfo.voter_avatar) &&
                    TextUtils.isEmpty(voteInfo.vote_text) &&
                    TextUtils.isEmpty(voteInfo.voter_name)) {
                return;
            }
            voteContainer.setVisibility(View.VISIBLE);
            ImageLoaderHelper.getInstance()
                    .loadUserIconCircle(voteInfo.voter_avatar, voteUserIcon);
            voteCourseContent.setText(voteInfo.vote_text);
            voteCreateTime.setText(TimeFormatter.formatRelativeTime(voteInfo.vote_time * 1000));
            switch (voteInfo.appraise) {
                case 1:
                    voteAppraise.setImageResource(R.drawable.appraise_good);
                    break;
                case 2:
                    voteAppraise.setImageResource(R.drawable.appraise_middle);
                    break;
                case 3:
                    voteAppraise.setImageResource(R.drawable.appraise_bad);
                    break;
            }
        }
    }

    /**
     * The validity line uses a duration in seconds. That duration is course_info.expiry_time, or,
     * when AppConfig.chatIdentities holds this course, its expiry timestamp minus the pay time.
     * Declared to throw so that updateViews can catch failures, such as a null course_info,
     * without losing the remaining sections.
     */
    private void updateCourseInfo() throws Exception {
        courseInfo.setVisibility(View.VISIBLE);
        customerService.setVisibility(View.VISIBLE);
        schoolName.setText(order.getCourse_info().school_name);
        orderStatus.setText(order.getOrderShowStatus().getName());
        ImageLoaderHelper.getInstance().loadCourseThumb(
                order.getCourse_info().photo_url, courseIcon);
        courseInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseDetailActivity.start(getActivity(), order.getSid(), order.getCourse_id());
            }
        });
        courseName.setText(order.getCourse_info().course_name);
        CourseInfo course = AppConfig.chatIdentities.get(order.getCourse_id());
        long expiryTime = order.getCourse_info().expiry_time;
        if (course != null) {
            long endTime = course.getExpiryTimeStamp();
            expiryTime = endTime - order.getPay_time();
        }
        // Integer division drops the leftover minutes before the division by 24.0, and ceil then
        // rounds up. 90000 s gives 1500 min, 25 h and 25 / 24.0 = 1.04, so 2 days; 89999 s gives
        // 24 h and exactly 1 day.
        int days = (int) Math.ceil(expiryTime / 60 / 60 / 24.0);
        courseExpiryTime.setText("购买后" + days + "天有效");
        coursePrice.setText(MoneyUtil.formatCurrency(order.getCourse_cost()));

        // Needs both a positive coupon cost and a positive coupon id; otherwise the row is hidden,
        // so an earlier discount does not remain after a reload.
        if (order.getCoupon_cost() > 0 && order.getCoupon_id() > 0) {
            // 有优惠券的情况下显示优惠的价钱
            preferentialContainer.setVisibility(View.VISIBLE);
            preferentialText.setText("—" + MoneyUtil.formatCurrency(order.getCoupon_cost()));
        } else {
            preferentialContainer.setVisibility(View.GONE);
        }

        realCost.setText(MoneyUtil.formatCurrency(order.getTrade_cost()));

        // The listener reads the order field at click time, so the chat screen opens for whichever
        // order was loaded last, with the current session uid as sponsor.
        customerService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SkeletonHelper.onEvent(getActivity(), "个人中心_我的订单_订单详情_联系学校click");
                Bundle bundle = new Bundle();
                bundle.putLong("sid", order.getSid());
                bundle.putLong("courseID", order.getCourse_id());
                bundle.putLong("sponsorUID", IkkApp.getInstance().getSessionId());
                bundle.putBoolean("needStatis", true);
                bundle.putString("schoolName", order.getCourse_info().school_name);
                bundle.putString("courseName", order.getCourse_info().course_name);
                bundle.putString("imageUrl", order.getCourse_info().photo_url);
                SimpleBackActivity.start(getActivity(), bundle, null, ConsultChatFragment.class);
            }
        });
    }

    /**
     * Bound in bindViews with the other views and filled by updateCourseInfo.
     */
    private TextView courseExpiryTime;

    /**
     * MSG_COUNTDOWN redraws the countdown; MSG_CLOSE_ORDER runs once the payment window has run
     * out.
     */
    private static final int MSG_CLOSE_ORDER = 257;
    private static final int MSG_COUNTDOWN = 258;
    /**
     * The no-argument constructor ties the Handler to the Looper of the thread that creates the
     * fragment. A close message stops the tick chain, posts LongHolder(0) and reloads; this
     * fragment's own subscriber also receives that event and starts another reload.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_COUNTDOWN) {
                updateCloseCountdown();
            } else if (msg.what == MSG_CLOSE_ORDER) {
                handler.removeMessages(MSG_COUNTDOWN);
                //订单已到关闭时间，通知数据更改
                EventBus.getDefault().post(new LongHolder(0));
                reloadOrder();
            }
        }
    };

    /**
     * Redraws the unpaid-order notice and reschedules itself. Any order not in the unpaid state
     * stops the ticks and hides the notice. The remaining seconds are createTime +
     * no_pay_close_time - clock: 1000 + 1800 - 2500 = 300 is formatted, and another tick is queued
     * in 1000 ms. A result of 0 or less shows "0分钟" and, while isPayable is true, sends the close
     * message instead of another tick.
     */
    private void updateCloseCountdown() {
        if (order.getCreate_time() < 1458230420) {
            // 早于该时间创建的订单不显示关闭倒计时
            return;
        }
        refundReplyContainer.setVisibility(View.GONE);
        if (order.getOrderShowStatus() == OrderStatus.TOBE) {
            refundNoticeView.setVisibility(View.VISIBLE);
            String closeReasonStr;
            long createTime = order.getCreate_time();
            long currentTime = System.currentTimeMillis() / 1000;
            PlayRecord session = IkkApp.getInstance().getSession2();
            long liveElapsed = session != null ? session.getLiveElapsed() : currentTime;
            long overheadTime = createTime + order.getNo_pay_close_time() - liveElapsed;
            String remainingCloseTimeText;
            if (overheadTime <= 0) {
                remainingCloseTimeText = "0分钟";
                if (isPayable) {
                    handler.sendEmptyMessage(MSG_CLOSE_ORDER);
                }
                refundStatusMsg.setText("订单即将关闭，请及时支付");
            } else {
                remainingCloseTimeText = TimeFormatter.formatDuration(overheadTime);
                handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
            }

            closeReasonStr = getString(R.string.close_reason);
            // The close_reason resource has a CLOSE_REASON placeholder that receives the
            // remaining-time text; the filled string is rendered as HTML.
            closeReasonStr = ValidationUtils.replaceAllPair(closeReasonStr, "CLOSE_REASON",
                    remainingCloseTimeText);
            refundStatusMsg.setText(Html.fromHtml(closeReasonStr));
        } else {
            handler.removeMessages(MSG_COUNTDOWN);
            refundNoticeView.setVisibility(View.GONE);
        }
    }

    /**
     * With no refund info, both the notice and the request card are hidden. The reply row is
     * hidden first and shown only when a refuse reason exists, labelled to match the status.
     * Status 255 shows the success template with close reason and amount, and status 2 the refusal
     * text. Statuses 8, 9, 16 and 17 show the request-accepted template; any other status shows
     * the auto-handling template.
     */
    private void updateRefundInfo() {
        if (refundInfo == null) {
            refundNoticeView.setVisibility(View.GONE);
            refundRequestContainer.setVisibility(View.GONE);
            return;
        }
        refundNoticeView.setVisibility(View.VISIBLE);
        refundRequestContainer.setVisibility(View.VISIBLE);
        refundReplyContainer.setVisibility(View.GONE);
        refundReply.setText(refundInfo.getRefuse_reason());
        if (refundInfo.getRefund_status() == 255) {
            String closeReasonStr = getCloseReasonText(order.getClose_code());
            // Close code 1 turns the placeholder into "您取消了该订单, 订单已关闭, ", and an empty reason
            // leaves " 订单已关闭, ".
            String displayText = TextUtils.isEmpty(closeReasonStr) ? "" : closeReasonStr + ",";
            String refundSucceed = getString(R.string.refund_succeed);
            // If formatting or replacement throws, the exception is printed and the template is
            // shown with its placeholders unreplaced, because refundSucceed is reassigned only
            // after a successful replacement.
            try {
                String[] search = new String[] {
                        "CLOSE_REASON", "REFUND_COST"
                };
                String[] replace = new String[] {
                        displayText + " 订单已关闭, ",
                        MoneyUtil.formatCurrency(refundInfo.getRefund_cost())
                };
                refundSucceed = ValidationUtils.replaceAllInOrder(refundSucceed, search, replace);
            } catch (Exception e) {
                e.printStackTrace();
            }
            refundStatusMsg.setText(Html.fromHtml(refundSucceed));
            if (!TextUtils.isEmpty(refundInfo.getRefuse_reason())) {
                refundReplyContainer.setVisibility(View.VISIBLE);
                refundReplyType.setText("学校留言：");
            }
        } else if (refundInfo.getRefund_status() == 2) {
            refundStatusMsg.setText(
                    "对方拒绝了您的退款申请,如果对结果不满意请登录官网联系Acme客服介入。");
            if (!TextUtils.isEmpty(refundInfo.getRefuse_reason())) {
                refundReplyContainer.setVisibility(View.VISIBLE);
                refundReplyType.setText("校方拒绝说明：");
            }
        } else if (refundInfo.getRefund_status() == 8 ||
                refundInfo.getRefund_status() == 9 ||
                refundInfo.getRefund_status() == 16 ||
                refundInfo.getRefund_status() == 17) {
            String refundMsg = getString(R.string.refund_request_succeed);
            refundStatusMsg.setText(Html.fromHtml(refundMsg));
            if (!TextUtils.isEmpty(refundInfo.getRefuse_reason())) {
                refundReplyContainer.setVisibility(View.VISIBLE);
                refundReplyType.setText("学校留言：");
            }
        } else {
            String refundMsg = getString(R.string.refund_auto_handle_time);
            // The refund creation time, in seconds, is passed to formatRemainingTime, and the
            // result fills the TIME placeholder.
            String time = TimeFormatter.formatRemainingTime(Long.valueOf(refundInfo.getCreate_time()));
            refundMsg = ValidationUtils.replaceAllPair(refundMsg, "TIME", time);
            refundStatusMsg.setText(Html.fromHtml(refundMsg));
        }
        try {
            refundRequestCost.setText("申请退款金额: " + MoneyUtil.formatCurrency(refundInfo.getRefund_cost()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        refundRequestWhy.setText("申请退款原因: " + refundInfo.getRefund_reason());
        refundRequestDescribe.setText("申请退款说明: " + refundInfo.getRefund_desc());
    }

    /**
     * For done or paid orders, the expiry timestamp is the pay time plus course_info.expiry_time,
     * or the cached course's own timestamp when chatIdentities has it; a past timestamp shows the
     * expired icon. Of these two states, only paid orders show the cost section. Other states show
     * the off-sale icon and banner when sale_status is 3 or 4, and the cost section otherwise.
     */
    private void updateCourseStatus() {
        endPayView.setVisibility(View.GONE);
        courseStatusIcon.setVisibility(View.GONE);
        orderCostInfo.setVisibility(View.GONE);
        if (order.getOrderShowStatus() == OrderStatus.DONE ||
                order.getOrderShowStatus() == OrderStatus.PAYED) {
            long expiryTimeStamp = order.getCourse_info().expiry_time + order.getPay_time();
            CourseInfo course = AppConfig.chatIdentities.get(order.getCourse_id());
            if (course != null) {
                expiryTimeStamp = course.getExpiryTimeStamp();
            }
            if (expiryTimeStamp < System.currentTimeMillis() / 1000) {
                courseStatusIcon.setImageResource(R.drawable.order_course_status_expired);
                courseStatusIcon.setVisibility(View.VISIBLE);
            }
            if (order.getOrderShowStatus() == OrderStatus.PAYED) {
                orderCostInfo.setVisibility(View.VISIBLE);
            } else {
                orderCostInfo.setVisibility(View.GONE);
            }
        } else {
            courseStatusIcon.setImageResource(R.drawable.order_course_status_off_sell);
            if (order.getCourse_info().sale_status == 3 ||
                    order.getCourse_info().sale_status == 4) {
                // 已下架
                endPayView.setVisibility(View.VISIBLE);
                noticeMsg.setText("课程已下架，无法购买");
                courseStatusIcon.setVisibility(View.VISIBLE);
                orderCostInfo.setVisibility(View.GONE);
            } else {
                endPayView.setVisibility(View.GONE);
                courseStatusIcon.setVisibility(View.GONE);
                orderCostInfo.setVisibility(View.VISIBLE);
            }
        }
        // Overwrites the banner with the close reason when the order has one and no refund info is
        // loaded; with refund info, updateRefundInfo explains the closure instead.
        if (order.getClose_reason() != null && refundInfo == null) {
            endPayView.setVisibility(View.VISIBLE);
            String closeReasonStr = getCloseReasonText(order.getClose_code());
            String displayText = TextUtils.isEmpty(closeReasonStr) ? "" : closeReasonStr + ",";
            // Close code 5 gives "付款时间超时, 订单已关闭"; an unknown code with an empty close_reason gives
            // " 订单已关闭".
            noticeMsg.setText(displayText + " 订单已关闭");
        }
    }

    /**
     * Codes 1 to 6 map to fixed texts. Any other code falls back to the order's close_reason,
     * which may be null, so callers test the result with TextUtils.isEmpty.
     */
    private String getCloseReasonText(int closeCode) {
        String closeReasonStr = null;
        switch (closeCode) {
            case 1:
                // 您取消了该订单
                closeReasonStr = "您取消了该订单";
                break;
            case 2:
                // 您被拒绝听课
                closeReasonStr = "您被拒绝听课";
                break;
            case 3:
                // 退款成功
                closeReasonStr = "退款成功";
                break;
            case 4:
                // 课程下架
                closeReasonStr = "课程下架";
                break;
            case 5:
                // 付款时间超时
                closeReasonStr = "付款时间超时";
                break;
            case 6:
                // 名额报满
                closeReasonStr = "名额报满";
                break;
        }
        if (TextUtils.isEmpty(closeReasonStr)) {
            closeReasonStr = order.getClose_reason();
        }
        return closeReasonStr;
    }

    /**
     * On success the button bar is hidden at once, the order reloads, and a LongHolder carrying
     * the order id is posted to EventBus subscribers, this fragment included. A failure only shows
     * a toast.
     */
    private void showVoteDialog(final Order order) {
        SkeletonHelper.onEvent(getActivity(), "个人中心_我的订单_订单详情_立即评价click");
        VoteActionDialog dialog = new VoteActionDialog(getActivity(),
                order.getCourse_id(), order.getSid());
        dialog.setVoteListener(new VoteActionDialog.VoteListener() {
            @Override
            public void votesuccess() {
                showToast(R.string.send_vote_ok);
                optionsContainer.setVisibility(View.GONE);
                reloadOrder();
                EventBus.getDefault().post(new LongHolder(order.getOid()));
            }

            @Override
            public void voteFailure(String message) {
                showToast(R.string.send_vote_failure);
            }
        });
        dialog.show();
    }

    /**
     * The request goes through a WeakResponseHandler that holds this fragment; each callback gets
     * the fragment back as its weak argument. A cancel succeeds only when the JSON result is
     * 10000: the order then reloads, a LongHolder is posted, and with payAfterCancel the user buys
     * again, through freeEnroll for a free course or through CoursePayFragment with request code
     * 8194. Any other result shows the server's description, and an empty body or an HTTP failure
     * shows a failure toast; a parse error is only logged.
     */
    private void cancelOrder(final Order order, final boolean payAfterCancel) {
        ApiService.cancelOrder(IkkApp.getInstance().getSessionId(),
                order.getOid(), new WeakResponseHandler(this) {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                            Throwable throwable, Object weak) {
                        onCancelFailure(statusCode, headers, responseString, throwable,
                                (OrderInfoFragment) weak);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString,
                            Object weak) {
                        onCancelSuccess(statusCode, headers, responseString,
                                (OrderInfoFragment) weak);
                    }

                    public void onCancelFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable,
                            OrderInfoFragment context) {
                        showToast("取消订单失败");
                    }

                    public void onCancelSuccess(int statusCode, Header[] headers,
                            String responseString, OrderInfoFragment context) {
                        if (!TextUtils.isEmpty(responseString)) {
                            try {
                                JSONObject jsonObject = JSON.parseObject(responseString);
                                int jsonResult = jsonObject.getIntValue("result");
                                if (jsonResult == 10000) {
                                    //取消订单成功，刷新数据
                                    reloadOrder();
                                    //取消订单，通知数据更改
                                    EventBus.getDefault().post(new LongHolder(order.getOid()));
                                    if (payAfterCancel) {
                                        if (order.getCourse_info().cost == 0) {
                                            freeEnroll(order);
                                        } else {
                                            Bundle bundle = new Bundle();
                                            bundle.putLong("BUNDLE_KEY_SID",
                                                    order.getSid());
                                            bundle.putLong("BUNDLE_KEY_COURSEID",
                                                    order.getCourse_id());
                                            SimpleBackActivity.startForResult(getActivity(), bundle,
                                                    null, CoursePayFragment.class,
                                                    8194);
                                        }
                                    } else {
                                        showToast("取消订单成功");
                                    }
                                } else {
                                    String description = jsonObject.getString("description");
                                    showToast(description);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.error(TAG, "取消订单数据解析失败：" + responseString);
                            }
                        } else {
                            showToast("取消订单失败");
                        }
                    }
                });
    }

    /**
     * Fetches the order again instead of trusting the cached copy, so a status or price change
     * made elsewhere is caught before payment. An order that is no longer unpaid only gets a
     * toast. The network check comes first, so no request is sent while offline.
     */
    private void payOrder() {
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), "当前无网络连接，请连接网络后重试。", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", IkkApp.getInstance().getSessionId());
        params.put("oid", orderId);
        enQueue(Skeleton.getComponent()
                        .getApiService()
                        .orderDetails(IkkApp.getInstance()
                                .getSessionId(), orderId, ApiSigner.addSignedParams(params)),
                new ApiCallback<BaseResponse2<Order>>() {
                    @Override
                    public void onSucess(Call<BaseResponse2<Order>> call,
                            Response<BaseResponse2<Order>> response) {
                        final Order latestOrder = response.body().data;
                        if (latestOrder == null) {
                            showToast("获取最新订单数据失败");
                            return;
                        }
                        if (latestOrder.getOrderShowStatus() != OrderStatus.TOBE) {
                            showToast("订单状态已变更，请刷新数据");
                            return;
                        }
                        // Example: a trade cost of 9900 against a current course cost of 8800
                        // opens the price-change dialog, while an equal or lower trade cost goes
                        // straight to payment. A course cost of 0 labels the confirm button as
                        // enrolment, because cancelOrder then routes to freeEnroll.
                        if (latestOrder.getTrade_cost() > latestOrder.getCourse_info().cost) {
                            // 更新订单的话价格进行提示
                            final CommonDialog dialog = new CommonDialog(getActivity());
                            try {
                                if (latestOrder.getCourse_info().cost == 0) {
                                    dialog.setConfirmText("立即报名");
                                } else {
                                    dialog.setConfirmText("重新下单");
                                }
                            } catch (Exception ignored) {
                            }
                            dialog.setCancelText("取消订单");
                            dialog.setTitleText(Html.fromHtml("价格变动，新价格更优惠！请重新下单购买课程"));
                            dialog.setCancelable(true);
                            dialog.setDialogCallback(new CommonDialog.DialogCallback() {
                                @Override
                                public void callback(boolean confirm) {
                                    dialog.dismiss();
                                    // The confirm flag becomes payAfterCancel, so both buttons
                                    // cancel the old order and only confirm continues to a new
                                    // purchase.
                                    cancelOrder(latestOrder, confirm);
                                }
                            });
                            dialog.show();
                        } else {
                            final Order order = latestOrder;
                            // The pay dialog receives the session uid, course, school, coupon id
                            // and the order's trade cost from the freshly fetched order.
                            PaySelectionDialog selectionDialog = new PaySelectionDialog(getActivity(),
                                    IkkApp.getInstance().getSessionId(), order.getCourse_id(), order.getSid(),
                                    order.getCoupon_id(), order.getTrade_cost(),
                                    new ZenronexPayBase.PayCallback() {
                                        @Override
                                        public void onStatusChanged(int status) {
                                            SkeletonHelper.onEvent(getActivity(), "个人中心_我的订单_订单详情_立即付款success");
                                            Toast.makeText(getActivity(), "购买成功", Toast.LENGTH_LONG).show();
                                            //支付成功后，通知数据更改
                                            EventBus.getDefault().post(new LongHolder(order.getOid()));
                                            //支付成功后，请求当前订单的数据
                                            reloadOrder();
                                        }

                                        @Override
                                        public void onPayError(int error_code, String error_msg,
                                                String description) {
                                            // Error code 4130 wraps the description in a "支付失败（…)"
                                            // text; any other code shows the description alone.
                                            if (error_code == 4130) {
                                                Toast.makeText(getActivity(), "支付失败（" + description + ")",
                                                        Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(getActivity(), description, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                            selectionDialog.show();
                        }
                    }

                    @Override
                    public void onFail(Call<BaseResponse2<Order>> call, Throwable t) {
                        showToast("获取最新订单数据失败");
                    }
                });
    }

    /**
     * Builds one detail row for optList: grey 11sp text with an 8dp bottom padding, converted to
     * pixels for the device density.
     */
    private TextView createInfoTextView() {
        TextView textView = new TextView(getActivity());
        textView.setTextColor(getActivity().getResources().getColor(R.color.color_999));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        textView.setPadding(0, 0, 0, DimensionUtil.dpToPx(8.0F));
        return textView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result from the refund screen, request 8193 with result code 4097, triggers a
        // reload; every result still reaches the superclass.
        if (requestCode == 8193 &&
                resultCode == 4097) {
            reloadOrder();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.order_info;
    }
}
