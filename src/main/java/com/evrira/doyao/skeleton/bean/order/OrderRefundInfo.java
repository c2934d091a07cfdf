/*
 * Holds refund details for one order, with Gson filling each field from the JSON key of the same
 * name. It has refund fields (cost, reason, description, status, time) and refuse fields (reason,
 * time), and nothing here checks which set applies. All accessors are plain getters and setters.
 */
package com.evrira.doyao.skeleton.bean.order;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderRefundInfo implements Serializable{

	@SerializedName("course_id")
	private long course_id;
	@SerializedName("create_time")
	private long create_time;
	@SerializedName("oid")
	private long oid;
	@SerializedName("refund_cost")
	private long refund_cost;
	@SerializedName("refund_desc")
	private String refund_desc;
	@SerializedName("refund_reason")
	private String refund_reason;
	/**
	 * The integer code is stored as given; this class does not interpret any of its values.
	 */
	@SerializedName("refund_status")
	private int refund_status;
	@SerializedName("refund_time")
	private long refund_time;
	@SerializedName("refuse_reason")
	private String refuse_reason;
	@SerializedName("refuse_time")
	private long refuse_time;
	@SerializedName("sid")
	private long sid;
	/**
	 * trade_cost and refund_cost are separate raw amounts; this class does not check that the
	 * refund stays within the trade amount.
	 */
	@SerializedName("trade_cost")
	private long trade_cost;
	@SerializedName("uid")
	private long uid;
	public long getCourse_id() {
		return course_id;
	}
	public void setCourse_id(long course_id) {
		this.course_id = course_id;
	}
	public long getCreate_time() {
		return create_time;
	}
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
	public long getOid() {
		return oid;
	}
	public void setOid(long oid) {
		this.oid = oid;
	}
	public long getRefund_cost() {
		return refund_cost;
	}
	public void setRefund_cost(long refund_cost) {
		this.refund_cost = refund_cost;
	}
	public String getRefund_desc() {
		return refund_desc;
	}
	public void setRefund_desc(String refund_desc) {
		this.refund_desc = refund_desc;
	}
	public String getRefund_reason() {
		return refund_reason;
	}
	public void setRefund_reason(String refund_reason) {
		this.refund_reason = refund_reason;
	}
	public int getRefund_status() {
		return refund_status;
	}
	public void setRefund_status(int refund_status) {
		this.refund_status = refund_status;
	}
	public long getRefund_time() {
		return refund_time;
	}
	public void setRefund_time(long refund_time) {
		this.refund_time = refund_time;
	}
	public String getRefuse_reason() {
		return refuse_reason;
	}
	public void setRefuse_reason(String refuse_reason) {
		this.refuse_reason = refuse_reason;
	}
	public long getRefuse_time() {
		return refuse_time;
	}
	public void setRefuse_time(long refuse_time) {
		this.refuse_time = refuse_time;
	}
	public long getSid() {
		return sid;
	}
	public void setSid(long sid) {
		this.sid = sid;
	}
	public long getTrade_cost() {
		return trade_cost;
	}
	public void setTrade_cost(long trade_cost) {
		this.trade_cost = trade_cost;
	}
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	
	

}
