/*
 * Customer-service settings for one school course, with a response code that stays -1 until it is
 * set. A welcome text ending in "||" plus a number carries the auto-reply weekdays as a seven-bit
 * mask. setWelcomeSlogan strips that suffix, and setAutoDaysFromBitmask turns the mask into a
 * readable label, either a range or a list of days.
 */
package com.zenronex.ikk.net.protocol.chat;

import android.text.TextUtils;

public class SchoolCustomerService {

	private long sid; // 学校id
	private long courseId; // 课程id
	private long serviceUid; // 客服uid
	private boolean serviceOnline; // 客服是否在线
	private String schoolName;
	private String statisticaInfo; // 统计信息
	private int customerStartTime; // 上班时间
	private int customerEndTime; // 下班时间
	private byte autoCustomer;
	private String welcomeSlogan; // 欢迎语
	private int rspCode = -1;
	private String autoServiceDays; // 客服工作日

	public int getRspCode() {
		return rspCode;
	}

	public void setRspCode(int rspCode) {
		this.rspCode = rspCode;
	}

	public void setSid(long sid) {
		this.sid = sid;
	}

	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

	public long getServiceUid() {
		return serviceUid;
	}

	public void setServiceUid(long serviceUid) {
		this.serviceUid = serviceUid;
	}

	public boolean isServiceOnline() {
		return serviceOnline;
	}

	public void setServiceOnline(boolean serviceOnline) {
		this.serviceOnline = serviceOnline;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public void setStatisticaInfo(String statisticaInfo) {
		this.statisticaInfo = statisticaInfo;
	}

	public int getCustomerStartTime() {
		return customerStartTime;
	}

	public void setCustomerStartTime(int customerStartTime) {
		this.customerStartTime = customerStartTime;
	}

	public int getCustomerEndTime() {
		return customerEndTime;
	}

	public void setCustomerEndTime(int customerEndTime) {
		this.customerEndTime = customerEndTime;
	}

	public byte getAutoCustomer() {
		return autoCustomer;
	}

	public void setAutoCustomer(byte autoCustomer) {
		this.autoCustomer = autoCustomer;
	}

	public String getWelcomeSlogan() {
		return welcomeSlogan;
	}

	public void setWelcomeSlogan(String welcomeSlogan) {
		// Example: "Hello||31" stores "Hello" and passes 31 to setAutoDaysFromBitmask. Text
		// without "||" is stored unchanged.
		if (!TextUtils.isEmpty(welcomeSlogan) && welcomeSlogan.contains("||")) {
			int idx = welcomeSlogan.lastIndexOf("||");
			if (idx != -1) {
				try {
					// 获取并设置自动回复工作日
					String tmp = welcomeSlogan.substring(idx + 2);
					// byteValue keeps only the low eight bits, so "200" becomes -56 and gives an
					// empty label. A non-numeric suffix throws and is printed, leaving
					// autoServiceDays as it was, but the suffix is still cut off.
					setAutoDaysFromBitmask(new Integer(tmp).byteValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 截取真正的欢迎语
				welcomeSlogan = welcomeSlogan.substring(0, idx);
			}
		}
		this.welcomeSlogan = welcomeSlogan;
	}

	public String getAutoServiceDays() {
		return autoServiceDays;
	}

	public void setAutoDaysFromBitmask(byte time) {
		// Values outside 1..127, including every negative byte, give an empty label.
		if (time < 1 || time > 127) {
			autoServiceDays = "";
		} else {
			// 自动回复工作日
			String binaryStr = Integer.toBinaryString(time);
			StringBuilder sb = new StringBuilder();
			String start = null;
			// end starts empty, meaning no second day yet. null means a gap followed the first set
			// day, so the range can no longer grow.
			String end = "";
			// Walks the digits from lowest to highest, so bit 0 is Monday and bit 6 is Sunday. The
			// case number is the bit position plus one.
			for (int i = binaryStr.length() - 1; i >= 0; i--) {
				char c = binaryStr.charAt(i);
				switch (binaryStr.length() - i) {
				case 1:
					if (c == 49) {
						start = "周一";
						sb.append("#周一#");
					}
					break;
				case 2:
					if (c == 49) {
						if (start == null) {
							start = "周二";
						} else {
							end = "周二";
						}
						sb.append("#周二#");
					} else if (start != null) {
						// A clear bit after the first set day breaks the run, so the output falls
						// back to a list.
						end = null;
					}
					break;
				case 3:
					if (c == 49) {
						if (start == null) {
							start = "周三";
						} else if (end != null) {
							end = "周三";
						}
						sb.append("#周三#");
					} else if (start != null) {
						end = null;
					}
					break;
				case 4:
					if (c == 49) {
						if (start == null) {
							start = "周四";
						} else if (end != null) {
							end = "周四";
						}
						sb.append("#周四#");
					} else if (start != null) {
						end = null;
					}
					break;
				case 5:
					if (c == 49) {
						if (start == null) {
							start = "周五";
						} else if (end != null) {
							end = "周五";
						}
						sb.append("#周五#");
					} else if (start != null) {
						end = null;
					}
					break;
				case 6:
					if (c == 49) {
						if (start == null) {
							start = "周六";
						} else if (end != null) {
							end = "周六";
						}
						sb.append("#周六#");
					} else if (start != null) {
						end = null;
					}
					break;
				case 7:
					// This case is reached only for values of 64 or more, and toBinaryString has
					// no leading zeros, so this top digit is always 1 and needs no test.
					if (end != null) {
						end = "周日";
					}
					sb.append("#周日#");
					break;
				default:
					break;
				}
			}
			// Traced: 31 (11111) gives a range from 周一 to 周五. 5 (101) hits a gap at bit 1, so
			// #周一##周三# becomes 周一、周三. 2 leaves end empty and gives just 周二.
			if (start != null && !TextUtils.isEmpty(end))
				autoServiceDays = start + "至" + end;
			else
				autoServiceDays = sb.toString().replaceAll("##", "、").replaceAll("#", "");
		}
	}

	@Override
	public String toString() {
		return "SchoolCustomerServicePro [rspCode=" + rspCode + ", sid=" + sid + ", courseId=" + courseId + ", serviceUid=" + serviceUid + ", serviceOnline=" + serviceOnline
				+ ", schoolName=" + schoolName + ", statisticaInfo=" + statisticaInfo + ", customerStartTime=" + customerStartTime + ", customerEndTime=" + customerEndTime
				+ ", isSetAutoCustomer=" + autoCustomer + ", welcomeSlogan=" + welcomeSlogan + "]";
	}
}
