/*
 * Turns a numeric result code into a Chinese message for display by means of one switch over fixed
 * code values.
 */
package com.zenronex.ikk.net.message;

public class ErrorCodes {

	public static String getErrorMessage(int errorCode) {
		String result;
		// Every code not listed, negative ones included, falls to the default message, so the
		// method never returns null.
		switch (errorCode) {
		// Zero is the only code mapped to the success message.
		case 0:
			result = "成功";
			break;
		case 0x0009:
			result = "数据库访问错误";
			break;
		case 0x1000:
			result = "连接媒体服务器失败";
			break;
		case 0x1010:
			result = "进入媒体教室失败，数据服务器于教室服务器不符";
			break;
		case 0x02010001:
			result = "未知的帐号类型";
			break;
		case 0x02010002:
			result = "帐号格式错";
			break;
		// These two codes fall through to one shared message.
		case 0x02010003:
		case 0x02010004:
			result = "帐号或密码错误";
			break;
		case 0x01040001:
			result = "你使用的版本过低，请更新至最新版本";
			break;
		case 0x02010005:
			result = "帐号已锁定";
			break;
		case 0x02010006:
			result = "帐号未激活";
			break;
		case 0x04040001:
			result = "没有匹配项";
			break;
		case 0x04040002:
			result = "无操作权限";
			break;
		case 0x04040003:
			result = "信息填写有误";
			break;
		case 0x04040004:
			result = "学校已存在";
			break;
		case 0x04040005:
			result = "学校不存在";
			break;
		case 0x04040006:
			result = "学校不可用：待审核、被举报、锁定";
			break;
		case 0x04040007:
			result = "课程不存在";
			break;
		case 0x04040008:
			result = "课程不可用：待审核、被举报、删除";
			break;
		case 0x04040009:
			result = "课程已被购买";
			break;
		case 0x0404000A:
			result = "上架课程已到达上限";
			break;
		case 0x0404000B:
			result = "课程已上架";
			break;
		case 0x0404000C:
			result = "课程未上架";
			break;
		case 0x0404000D:
			result = "课程学生数量已达到上限";
			break;
		case 0x0404000E:
			result = "购买截止";
			break;
		case 0x0404000F:
			result = "讲师不存在";
			break;
		case 0x04040010:
			result = "学生不存在";
			break;
		case 0x04040011:
			result = "未购买课程";
			break;
		case 0x04040012:
			result = "教室已达试听容量上限";
			break;
		case 0x04040013:
			result = "教室已达教室容量上限";
			break;
		case 0x04040014:
			result = "教室课程助教数量已到达上限";
			break;
		case 0x04040015:
			result = "教室板书用户数量已到达上限";
			break;
		case 0x04040016:
			result = "课程节点项不存在（阶段或单课）";
			break;
		case 0x04040017:
			result = "听众不存在";
			break;
		case 0x04040018:
			result = "课程时间未到";
			break;
		case 0x04040019:
			result = "课程正在上课";
			break;
		case 0x0404001A:
			result = "课程已结束";
			break;
		case 0x0404001B:
			result = "已在举手队列";
			break;
		case 0x0404001C:
			result = "课程退购中";
			break;
		case 0x0404001D:
			result = "媒体数据服务不可用";
			break;
		default:
			result = "连接失败";
			break;
		}
		return result;
	}
}
