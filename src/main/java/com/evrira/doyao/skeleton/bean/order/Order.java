/*
 * Models one purchase order, holding identifiers, amounts, timestamps, coupon data and nested
 * course and vote details, each with a plain getter and setter. The fields carry no
 * @SerializedName, and the accessor names keep the snake_case field names. The one piece of logic
 * is getOrderShowStatus. It folds the raw codes order_status and pay_status into a single
 * OrderStatus for display, and it checks the final order state before the payment state.
 */
package com.evrira.doyao.skeleton.bean.order;

import java.io.Serializable;

public class Order implements Serializable {

    /**
     * oid, uid, soid and sid are plain long identifiers with no checks; any that were never set
     * read as 0.
     */
    private long oid;
    private long uid;
    private long soid;
    private long sid;// 学校id

    private long course_id;

    private long product_id;

    private String pid;

    /**
     * Set independently of order_status; getOrderShowStatus reads neither close field, so only
     * order_status 254 makes an order display as closed.
     */
    private String close_reason;
    private int close_code;


    private int order_type;

    /**
     * 0待付款 1已付款 2退款中
     */
    private int pay_status;
    /**
     * 255已成功 254已关闭
     */
    private int order_status;
    /**
     * 投票状态
     */
    private int vote_status;

    /**
     * Both amounts are stored as given; nothing here derives trade_cost from course_cost or
     * subtracts coupon_cost.
     */
    private long course_cost;// 课程金额
    private long trade_cost;// 订单金额

    private long create_time;
    private long pay_time;
    private long confirm_pay_time;

    /**
     * Kept as one String; the class does not split it into separate ids.
     */
    private String cids;

    private int order_from;

    private long pack_id;// 套餐id

    /**
     * Nested object with public fields, returned by reference from getCourse_info, so callers can
     * change it in place.
     */
    private OrderCourseInfo course_info;// 课程信息

    /**投票相关信息*/
    private OrderVoteInfo vote_info;


    /**优惠券金额*/
    private long coupon_cost;
    /**
     * A primitive long, so it reads 0 when no value was set; the class cannot tell a missing
     * coupon from id 0.
     */
    private long coupon_id;





    /**订单未支付关闭时间*/
    private long no_pay_close_time;

    public long getOid() {
        return oid;
    }

    public void setOid(long oid) {
        this.oid = oid;
    }

    public long getSoid() {
        return soid;
    }

    public void setSoid(long soid) {
        this.soid = soid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getSid() {
        return sid;
    }

    public void setSid(long sid) {
        this.sid = sid;
    }

    /**
     * Checks order_status before pay_status, so a final state wins: order_status 255 with
     * pay_status 2 gives DONE, not REFUNDING. pay_status decides only when order_status is neither
     * 255 nor 254, and any pay_status outside 0 to 2 falls back to TOBE.
     */
    public OrderStatus getOrderShowStatus() {
        // This default covers unknown codes, for example order_status 0 with pay_status 5.
        OrderStatus os = OrderStatus.TOBE;

        if (order_status == 255) {// 已成功
            os = OrderStatus.DONE;
        } else if (order_status == 254) {// 已关闭
            os = OrderStatus.CLOSED;
        } else if (pay_status == 0) {// 待付款
            // Yields the same value as the default above.
            os = OrderStatus.TOBE;
        } else if (pay_status == 1) {// 已付款
            os = OrderStatus.PAYED;
        } else if (pay_status == 2) {// 退款中
            os = OrderStatus.REFUNDING;
        }

        return os;
    }

    /**
     * The display states produced by getOrderShowStatus; each constant stores its label text,
     * which getName returns.
     */
    public enum OrderStatus {

        TOBE("待付款"), PAYED("已付款"), DONE("已成功"), REFUNDING("退款中"), CLOSED("已关闭");

        /**
         * The label text for the state, set once by the constructor.
         */
        private String name;

        OrderStatus(String name) {
            this.name = name;
        }

        public String getName() {

            return this.name;
        }

    }

    public long getCourse_id() {
        return course_id;
    }

    public void setCourse_id(long course_id) {
        this.course_id = course_id;
    }

    public String getClose_reason() {
        return close_reason;
    }

    public void setClose_reason(String close_reason) {
        this.close_reason = close_reason;
    }

    public int getClose_code() {
        return close_code;
    }

    public void setClose_code(int close_code) {
        this.close_code = close_code;
    }

    public int getOrder_type() {
        return order_type;
    }

    public void setOrder_type(int order_type) {
        this.order_type = order_type;
    }

    public long getProduct_id() {
        return product_id;
    }

    public void setProduct_id(long product_id) {
        this.product_id = product_id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public int getPay_status() {
        return pay_status;
    }

    public void setPay_status(int pay_status) {
        this.pay_status = pay_status;
    }

    public int getVote_status() {
        return vote_status;
    }

    public void setVote_status(int vote_status) {
        this.vote_status = vote_status;
    }

    public long getCourse_cost() {
        return course_cost;
    }

    public void setCourse_cost(long course_cost) {
        this.course_cost = course_cost;
    }

    public long getTrade_cost() {
        return trade_cost;
    }

    public void setTrade_cost(long trade_cost) {
        this.trade_cost = trade_cost;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public long getPay_time() {
        return pay_time;
    }

    public void setPay_time(long pay_time) {
        this.pay_time = pay_time;
    }

    public long getConfirm_pay_time() {
        return confirm_pay_time;
    }

    public void setConfirm_pay_time(long confirm_pay_time) {
        this.confirm_pay_time = confirm_pay_time;
    }

    public String getCids() {
        return cids;
    }

    public void setCids(String cids) {
        this.cids = cids;
    }

    public int getOrder_from() {
        return order_from;
    }

    public void setOrder_from(int order_from) {
        this.order_from = order_from;
    }

    public long getPack_id() {
        return pack_id;
    }

    public void setPack_id(long pack_id) {
        this.pack_id = pack_id;
    }

    public OrderCourseInfo getCourse_info() {
        return course_info;
    }

    public void setCourse_info(OrderCourseInfo course_info) {
        this.course_info = course_info;
    }


    public OrderVoteInfo getVote_info() {
        return vote_info;
    }

    public void setVote_info(OrderVoteInfo vote_info) {
        this.vote_info = vote_info;
    }


    public long getCoupon_cost() {
        return coupon_cost;
    }

    public void setCoupon_cost(long coupon_cost) {
        this.coupon_cost = coupon_cost;
    }

    public long getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(long coupon_id) {
        this.coupon_id = coupon_id;
    }

    /**
     * Stored as given; getOrderShowStatus does not compare it with the current time, so an unpaid
     * order past this value still shows as TOBE until order_status changes.
     */
    public long getNo_pay_close_time() {
        return no_pay_close_time;
    }

    public void setNo_pay_close_time(long no_pay_close_time) {
        this.no_pay_close_time = no_pay_close_time;
    }
}
