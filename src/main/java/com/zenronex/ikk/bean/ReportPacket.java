package com.zenronex.ikk.bean;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * 登录用户的资料，由ProtocolParser从服务器的用户信息包填写，修改后整个以toBytes发回。
 * getName也读昵称，setUid也写userId。
 */
public class ReportPacket {
	private int resultCode;
	private long userId;
	private String nickName = "";
	private String account = "";
	private byte gender;
	private byte userType;
	private String mobile = "";
	private String signature = "";
	private byte mobileState;
	private String telephone = "";
	private byte state;
	private byte level;
	private byte role;
	private byte vipState;
	private long serverTime;

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setUid(int uid) {
		this.userId = uid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getName() {
		return nickName;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setGender(byte gender) {
		this.gender = gender;
	}

	public byte getGender() {
		return gender;
	}

	public void setUserType(byte userType) {
		this.userType = userType;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setMobileState(byte mobileState) {
		this.mobileState = mobileState;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setState(byte state) {
		this.state = state;
	}

	public void setLevel(byte level) {
		this.level = level;
	}

	public void setRole(byte role) {
		this.role = role;
	}

	public void setVipState(byte vipState) {
		this.vipState = vipState;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	public long getServerTime() {
		return serverTime;
	}

	/**
	 * 与服务器用户信息包相同的排列（大端）：uid(4)、昵称、帐号、性别、类型、手机、签名、
	 * 手机状态、电话、状态、等级、角色、会员状态、服务器时间(8)；字符串以0结尾。
	 */
	public byte[] toBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(ByteBuffer.allocate(4).putInt((int) userId).array(), 0, 4);
		writeString(out, nickName);
		writeString(out, account);
		out.write(gender);
		out.write(userType);
		writeString(out, mobile);
		writeString(out, signature);
		out.write(mobileState);
		writeString(out, telephone);
		out.write(state);
		out.write(level);
		out.write(role);
		out.write(vipState);
		out.write(ByteBuffer.allocate(8).putLong(serverTime).array(), 0, 8);
		return out.toByteArray();
	}

	private static void writeString(ByteArrayOutputStream out, String s) {
		try {
			byte[] b = (s == null ? "" : s).getBytes("UTF-8");
			out.write(b, 0, b.length);
		} catch (UnsupportedEncodingException e) {
			// UTF-8总是可用
		}
		out.write(0);
	}
}
