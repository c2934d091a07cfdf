package com.zenronex.ikk.bean;

import java.io.Serializable;

/** 线下课的地点：省份、地区、地址和补充说明，依次连成完整地点 */
public class Title implements Serializable {
	private static final long serialVersionUID = 1L;

	private String prefix;
	private String main;
	private String suffix;
	private String tag;

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setMain(String main) {
		this.main = main;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/** 省份+地区+地址+补充，空的部分略去 */
	public String getFullTitle() {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] {prefix, main, suffix, tag}) {
			if (part != null) {
				sb.append(part);
			}
		}
		return sb.toString();
	}
}
