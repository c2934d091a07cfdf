package com.zenronex.ikk.bean;

/** 登录会话：用户号、用户资料和头像序号；由PlayRecord实现 */
public interface Session2 {
	long getId();

	ReportPacket getInfo();

	int getPlayState();
}
