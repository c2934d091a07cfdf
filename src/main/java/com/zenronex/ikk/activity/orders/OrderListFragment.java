/*
 * Shows one tab of the signed-in user's orders, filtered by the order state read from the fragment
 * arguments. Orders are fetched with ApiService.listOrders, parsed here by hand with fastjson, and
 * shown through OrderListAdapter. The list reloads on creation (the refund tab waits until it
 * first becomes visible), on login, when request code 16 returns, and on every LongHolder event
 * from EventBus. Tapping an unpaid order fetches it again and then shows either a
 * cancel-and-reorder dialog, when the price has dropped, or a payment dialog. Bundle orders and
 * type-2 orders are left out, and finding any can show a notice that hides itself after 15
 * seconds.
 */
package com.zenronex.ikk.activity.orders;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrira.doyao.common.widget.ToastUtil;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.bean.order.Order;
import com.evrira.doyao.skeleton.bean.order.OrderCourseInfo;
import com.evrira.doyao.skeleton.http.ApiCallback;
import com.evrira.doyao.skeleton.http.BaseResponse2;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.abase.BaseActivity;
import com.zenronex.ikk.activity.abase.BaseEntity;
import com.zenronex.ikk.activity.abase.BaseRecycleViewFragment;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.activity.abase.ListEntity;
import com.zenronex.ikk.activity.course.CoursePayFragment;
import com.zenronex.ikk.api.ApiSigner;
import com.zenronex.ikk.api.request.ApiService;
import com.zenronex.ikk.bean.PlayRecord;
import com.zenronex.ikk.bus.LongHolder;
import com.zenronex.ikk.http.ApiResponse;
import com.zenronex.ikk.http.CourseBuyApi;
import com.zenronex.ikk.http.RetrofitProvider;
import com.zenronex.ikk.pay.ZenronexPayBase;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.utils.Md5Util;
import com.zenronex.ikk.view.dialog.CommonDialog;
import com.zenronex.ikk.view.dialog.PaySelectionDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 我的订单,列表
 */

public class OrderListFragment extends BaseRecycleViewFragment<Order> {

    protected static final String TAG = OrderListFragment.class.getSimpleName();

    /**
     * Set in createAdapter; the click handler, showData and the notice's close action all depend
     * on it.
     */
    private OrderListAdapter adapter;
    /**
     * Replaced in onCreateView by the argument value and sent unchanged as the filter in every
     * list request.
     */
    private int orderState = 0;

    /**
     * Written by parseOrderList and read by showData, so it is only meaningful after a response
     * has been parsed.
     */
    private boolean hasMorePages;

    /** 是否显示其他订单类型的提示 */
    private boolean showOtherTypeNotice = true;

    private boolean hasFilter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getArguments() must not be null. A missing key gives Bundle's default of 0, which is the
        // all-orders filter.
        orderState = getArguments().getInt("BUNDLE_KEY_ORDER_STATE");
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Must run after super.onCreateView, which is expected to prepare mContentContainer.
        mContentContainer.addView(createView());
        // The refund tab skips this first load and is loaded by the needsLoad branch in
        // setUserVisibleHint instead.
        if (orderState != 5) {
            refresh();
        }
        // EventBus throws if the same subscriber registers twice, and the view can be created
        // again while this instance survives, because unregistering only happens in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * One-shot flag: the first visibility-hint call after creation triggers a refresh for every
     * tab.
     */
    private boolean needsLoad = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hint calls that arrive before mIsCreate is true are ignored completely, including the
        // statistics and the deferred load.
        if (mIsCreate) {
            // The defaults cover state 0 and any state that does not match below.
            String pageName = "订单列表-全部";
            String pageRecored = "个人中心_我的订单_全部click";
            if (orderState == 5) {
                pageName = "订单列表-退款";
                pageRecored = "个人中心_我的订单_退款click";
            } else if (orderState == 1) {
                pageName = "订单列表-待支付";
                pageRecored = "个人中心_我的订单_待付款click";
            } else if (orderState == 4) {
                pageName = "订单列表-待评价";
                pageRecored = "个人中心_我的订单_待评价click";
            }

            // Start and end are reported with the same pageName, so each visible period is paired.
            if (isVisibleToUser) {
                Skeleton.getComponent().getStatistics().onPageStart(getActivity(), pageName);
                SkeletonHelper.noopJ(getActivity(), pageRecored);
            } else {
                Skeleton.getComponent().getStatistics().onPageEnd(getActivity(), pageName);
            }
            if (needsLoad) {
                needsLoad = false;
                refresh();
            }
        }
    }

    private View otherTypeNoticeView;
    private TextView otherTypeNoticeText;

    public View createView() {
        // Inflated against mContentContainer with attachToRoot false, so it takes the container's
        // layout params but is attached by the caller in onCreateView.
        otherTypeNoticeView = LayoutInflater.from(getActivity()).inflate(R.layout.v2_item_sub_order_other_type, mContentContainer, false);
        otherTypeNoticeView.setVisibility(View.GONE);
        otherTypeNoticeView.findViewById(R.id.order_list_other_type_notice_colse)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clearing the flag here also stops later parses from showing the notice
                        // again.
                        showOtherTypeNotice = false;
                        otherTypeNoticeView.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                });
        otherTypeNoticeText = (TextView) otherTypeNoticeView.findViewById(R.id.order_list_other_type_notice);
        return otherTypeNoticeView;
    }

    @Override
    protected boolean receiveLoginStateChanged() {
        return true;
    }

    @Override
    protected void userLoginStateChanged(int userMode) {
        // Modes 0 and 255 close the host activity, and 1 reloads the list. Any other mode does
        // nothing.
        switch (userMode) {
            case 0:
                getActivity().finish();
                break;

            case 255:
                getActivity().finish();
                break;

            case 1:
                refresh();
                break;
        }

    }

    protected boolean isPagingEnabled() {
        return false;
    }

    @Override
    protected int getPageSize() {
        // parseOrderList divides by the literal 10.0 when counting pages, so that value must
        // change together with this one.
        return 10;
    }

    @Override
    protected void loadData(boolean isRefresh) {
        // When logged out, no request is sent and the empty layout shows error type 6.
        if (IkkApp.getInstance().isLoggedIn())
            super.loadData(isRefresh);
        else
            emptyLayout.setErrorType(6);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 16 is the request code used below when opening CoursePayFragment. Any result code
        // reloads the list.
        if (requestCode == 16) {
            requestData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void requestData() {
        // pageSize and pageIndex come from the base class. The response is handed to parseResponse
        // through getResponseHandler.
        ApiService.listOrders(IkkApp.getInstance().getSessionId(), orderState, pageSize, pageIndex,
                getResponseHandler());
    }

    @Override
    protected ListEntity parseResponse(String response) throws Exception {
        // Returns null for an empty response or a result other than 10000.
        return parseOrderList(response);

    }

    @Override
    protected BaseRecyclerAdapter<Order> createAdapter() {
        // The host activity must be a BaseActivity, or this cast throws.
        adapter = new OrderListAdapter((BaseActivity) getActivity());
        return adapter;
    }

    @Override
    protected void onItemClick(View view, int position) {
        Order order = adapter.getItem(position);

        // Orders not in TOBE status open the detail screen keyed by order id. TOBE orders go
        // through a fresh server check before payment.
        if (order.getOrderShowStatus() != Order.OrderStatus.TOBE) {
            Bundle bundle = new Bundle();
            bundle.putLong("BUNDLE_KEY_ORDER_ID", order.getOid());
            SimpleBackActivity.start(getActivity(), bundle, null,
                    OrderInfoFragment.class);
        } else {
            checkOrderAndPay(order.getOid());
        }

    }

    /**
     * Enrolls the user for free in the order's course. Without a session, the wait dialog is
     * closed and nothing else happens.
     */
    private void enrollFreeCourse(final Order order) {
        showWaitDialog();
        PlayRecord session = IkkApp.getInstance().getSession2();
        if (session == null) {
            hideWaitDialog();
            return;
        }
        long uid = session.getId();
        String userName = session.getUserName();

        // The leading "" makes the numbers join as text instead of adding up: uid 7, sid 12 and
        // course 3 give "7123" followed by the fixed suffix before hashing.
        String authcode = Md5Util.md5Hex("" + uid + order.getSid() + order.getCourse_id() + "AUTH_CODE_SALT");

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("authcode", authcode);
        Retrofit retrofit = RetrofitProvider.getRetrofit();
        CourseBuyApi buyService = retrofit.create(CourseBuyApi.class);
        // The authcode map is passed through ApiSigner.addAppParams before it is sent.
        Call<ApiResponse> call = buyService.buyFreeCourse(userName, uid, order.getSid(), order.getCourse_id(),
                ApiSigner.addAppParams(map));
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                hideWaitDialog();
                // Success is decided by HTTP status (2xx) alone.
                if (response.isSuccessful()) {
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
    }

    /**
     * Fetches the order again so that the decision to pay uses its current server state, not the
     * copy held in the list.
     */
    private void checkOrderAndPay(final long orderId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", IkkApp.getInstance().getSessionId());
        map.put("oid", orderId);

        enQueue(Skeleton.getComponent().getApiService().orderDetails(IkkApp.getInstance().getSessionId(), orderId,
                ApiSigner.addSignedParams(map)), new ApiCallback<BaseResponse2<Order>>() {
            @Override
            public void onSucess(Call<BaseResponse2<Order>> jsonObjectCall,
                    Response<BaseResponse2<Order>> response) {
                // Assumes a non-null body. A null data field is reported as a failed fetch.
                final Order order = response.body().data;
                if (order == null) {
                    ToastUtil.show(getActivity(), "获取最新订单数据失败");
                    return;
                }
                // The status changed after the list was loaded, so the user is asked to refresh
                // and no payment starts.
                if (order.getOrderShowStatus() != Order.OrderStatus.TOBE) {
                    ToastUtil.show(getActivity(), "订单状态已变更，请刷新数据");
                    return;
                }

                // A trade cost above the course's current cost means the price dropped; for
                // example, trade 100 and cost 80 shows this dialog. An equal or higher current
                // cost goes straight to payment.
                if (order.getTrade_cost() > order.getCourse_info().cost) {
                    final CommonDialog dialog = new CommonDialog(getActivity());
                    try {
                        // A course that is now free (cost 0) gets a confirm label for enrolling
                        // instead of reordering.
                        if (order.getCourse_info().cost == 0) {
                            dialog.setConfirmText("立即报名");
                        } else {
                            dialog.setConfirmText("重新下单");
                        }
                    } catch (Exception e) {

                    }
                    dialog.setCancelText("取消订单");
                    dialog.setTitleText(Html.fromHtml("价格变动，新价格更优惠！请重新下单购买课程"));
                    dialog.setCancelable(true);
                    dialog.setDialogCallback(new CommonDialog.DialogCallback() {

                        // Both buttons cancel the order first. isComfirm only decides what happens
                        // after the cancel succeeds.
                        @Override
                        public void callback(final boolean isComfirm) {
                            dialog.dismiss();
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("uid", IkkApp.getInstance().getSessionId());
                            map.put("oid", order.getOid());

                            enQueue(Skeleton.getComponent().getApiService().cancelOrder(
                                    IkkApp.getInstance().getSessionId(), order.getOid(),
                                    ApiSigner.addSignedParams(map)), new ApiCallback<BaseResponse2>() {

                                @Override
                                public void onSucess(Call<BaseResponse2> jsonObjectCall,
                                        Response<BaseResponse2> response) {
                                    // Missing or empty data counts as a failure before the code is
                                    // even checked.
                                    if (response.body().data == null || TextUtils.isEmpty(response.body().data.toString())) {
                                        ToastUtil.show(getActivity(), "取消订单失败");
                                        return;
                                    }
                                    try {
                                        // 10000 is the same success code that parseOrderList
                                        // checks.
                                        if (response.body().code == 10000) {
                                            // The LongHolder post reaches helloEventBus in every
                                            // registered instance, so all order tabs reload.
                                            EventBus.getDefault().post(new LongHolder(order.getOid()));
                                            if (isComfirm) {
                                                if (order.getCourse_info().cost == 0) {
                                                    enrollFreeCourse(order);
                                                } else {
                                                    Bundle coursePayBundle = new Bundle();
                                                    coursePayBundle.putLong("BUNDLE_KEY_SID", order.getSid());
                                                    coursePayBundle.putLong("BUNDLE_KEY_COURSEID", order.getCourse_id());
                                                    // Uses request code 16, the value onActivityResult
                                                    // checks before reloading.
                                                    SimpleBackActivity.startForResult(getActivity(), coursePayBundle, null,
                                                            CoursePayFragment.class,
                                                            16);
                                                }
                                            } else {
                                                ToastUtil.show(getActivity(), "取消订单成功");
                                            }
                                        } else {
                                            ToastUtil.show(getActivity(), response.body().description);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFail(String info) {
                                    ToastUtil.show(getActivity(), "取消订单失败");
                                }
                            });
                        }
                    });
                    dialog.show();
                } else {
                    // Payment uses the re-fetched trade cost and coupon id, not the values from
                    // the list item.
                    PaySelectionDialog dialog = new PaySelectionDialog(getActivity(), IkkApp.getInstance()
                            .getSessionId(), order.getCourse_id(), order.getSid(), order.getCoupon_id(),
                            order.getTrade_cost(), new ZenronexPayBase.PayCallback() {
                        @Override
                        public void onStatusChanged(int pasResult) {
                            SkeletonHelper.noopJ(getActivity(),
                                    "个人中心_我的订单_订单列表_立即付款success");
                            Toast.makeText(getActivity(), "购买成功", Toast.LENGTH_LONG).show();
                            // A successful payment reloads every registered order tab through the
                            // same LongHolder event as a cancel.
                            EventBus.getDefault().post(new LongHolder(order.getOid()));
                        }

                        @Override
                        public void onPayError(int type, String message, String message2) {
                            // Type 4130 wraps message2 in a failure prefix. Every other type shows
                            // message2 on its own.
                            if (type == 4130) {
                                Toast.makeText(getActivity(), "支付失败（" + message2 + ")", Toast.LENGTH_LONG).show();
                                return;
                            }
                            Toast.makeText(getActivity(), message2, Toast.LENGTH_LONG).show();
                        }

                    });
                    dialog.show();
                }
            }

            @Override
            public void onFail(String info) {

                ToastUtil.show(getActivity(), "获取最新订单数据失败");
            }

        });

    }

    @Override
    protected void showData(List<Order> data) {
        // When mState is 1 the old rows are cleared, so this page replaces the list instead of
        // being appended to it.
        if (mState == 1) {
            adapter.clearData();
        }

        adapter.addData(data);

        // Type 4 is set first and overridden only when a page with mState 1 comes back empty.
        emptyLayout.setErrorType(4);
        // An empty page while mState is not 1 does not show the empty layout and falls through to
        // the footer branches.
        if (data.size() == 0 && mState == 1) {
            if (hasFilter) {
                emptyLayout.setErrorType(5);
            } else {
                emptyLayout.setErrorType(3);
            }
        } else if (hasMorePages) {
            // The footer is 3 when mState is 1 and 2 otherwise while hasMorePages holds, and 1
            // when it does not.
            if (mState == 1) {
                adapter.setFooterState(3);
            } else {
                adapter.setFooterState(2);
            }
        } else {
            adapter.setFooterState(1);
        }
    }

    /**
     * Returns null for an empty response, and also for a result other than 10000 after showing its
     * description as a toast.
     */
    private ListEntity parseOrderList(String response) {
        Logger.debug(TAG, response);

        if (TextUtils.isEmpty(response)) {
            return null;
        }
        JSONObject json = JSONObject.parseObject(response);

        if (json.getIntValue("result") != 10000) {
            showToast(json.getString("description"));
            return null;
        }

        int totalCount = json.getJSONObject("data").getIntValue("count");
        // Rounds up: a count of 25 gives 2.5, so 3 pages; a count of 0 gives 0.
        int totalPages = (int) Math.ceil(totalCount / 10.0);

        hasMorePages = totalPages == pageIndex;

        JSONArray array = json.getJSONObject("data").getJSONArray("data_list");
        List<Order> courses = new ArrayList<Order>();
        boolean hasOtherTypeOrder = false;
        for (int i = 0; i < array.size(); i++) {
            JSONObject item = array.getJSONObject(i);
            if (item.getLongValue("pack_id") != 0 || item.getIntValue("order_type") == 2) {//跳过订单-出现了pack_id，或者是类型2
                hasOtherTypeOrder = true;
                continue;
            }
            // fastjson fills the top-level fields. The coupon and course fields are then set by
            // hand from the nested objects below.
            Order order = JSON.parseObject(item.toJSONString(), Order.class);
            try {
                // coupon_info is optional. When it is absent, the coupon fields keep whatever
                // parseObject gave them.
                JSONObject couponJson = item.getJSONObject("coupon_info");
                if (couponJson != null && couponJson instanceof JSONObject) {
                    order.setCoupon_cost(couponJson.getLongValue("coupon_val"));
                    order.setCoupon_id(couponJson.getLongValue("coupon_id"));
                }
            } catch (Exception e) {
            }

            // course_info is required: if it is missing, courseJson is null, the next line throws,
            // and parseResponse fails. Missing numeric fields inside it read as 0.
            JSONObject courseJson = item.getJSONObject("course_info");
            OrderCourseInfo courseInfo = new OrderCourseInfo();
            courseInfo.course_name = courseJson.getString("course_name");

            courseInfo.status = courseJson.getIntValue("status");
            courseInfo.sale_status = courseJson.getIntValue("sale_status");
            courseInfo.cost = courseJson.getLongValue("cost");
            courseInfo.expiry_time = courseJson.getLongValue("expiry_time");
            courseInfo.pay_end_time = courseJson.getLongValue("pay_end_time");
            courseInfo.assure_time_length = courseJson.getLongValue("assure_time_length");
            courseInfo.photo_url = courseJson.getString("photo_url");
            courseInfo.school_name = courseJson.getString("school_name");
            order.setCourse_info(courseInfo);
            if (order.getPack_id() == 0) {
                courses.add(order);
            }
        }
        // The notice is only for the all and waiting-payment tabs, only while not dismissed, and
        // only after createView has built it.
        if (showOtherTypeNotice && otherTypeNoticeView != null && hasOtherTypeOrder
                && (orderState == 0 || orderState == 1)) {

            // View.post runs this on the UI thread, whatever thread parsing happens on.
            otherTypeNoticeView.post(new Runnable() {
                @Override
                public void run() {
                    otherTypeNoticeView.setVisibility(View.VISIBLE);
                }
            });
            // 15000 ms is 15 seconds. The timer hides and disables the notice even if the user
            // never closes it, and each qualifying parse before then schedules another one.
            otherTypeNoticeView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    showOtherTypeNotice = false;
                    otherTypeNoticeView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            }, 15000);
        }

        // Only the order list goes into the entity. Paging state is kept in hasMorePages instead.
        BaseEntity entity = new BaseEntity();
        entity.setList(courses);
        return entity;

    }

    @Override
    protected boolean statisLive() {
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(LongHolder longHolder) {
        refresh();
    }
}
