/*
 * Mutable listing record holding an app's name, brief, links and per-platform costs, filled in
 * through setters after the empty constructor runs.
 */
package com.zenronex.ikk.bean;

public class BoutiqueAppInfo {

	private int id;
	private String url;

	private String appName;

	private String appBrief;

	private String androidUrl;
	private String iosUrl;
	/**
	 * Costs are floats and stay 0.0 until set, so an unset cost cannot be told apart from a zero
	 * price.
	 */
	private float iosCost;
	private float androidCost;

	public BoutiqueAppInfo() {

	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setIosCost(float iosCost) {
		this.iosCost = iosCost;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAndroidCost(float androidCost) {
		this.androidCost = androidCost;
	}

	public String getAppBrief() {
		return appBrief;
	}

	public void setAppBrief(String appBrief) {
		this.appBrief = appBrief;
	}

	public String getAndroidUrl() {
		return androidUrl;
	}

	public void setAndroidUrl(String androidUrl) {
		this.androidUrl = androidUrl;
	}

	public void setIosUrl(String iosUrl) {
		this.iosUrl = iosUrl;
	}

	public float getAndroidCost() {
		return androidCost;
	}

	/**
	 * Prints every field, but labels the URLs androidURL and iosURL rather than using the field
	 * names, so log searches should use those spellings.
	 */
	@Override
	public String toString() {
		return "BoutiqueAppInfo [id=" + id + ", url=" + url + ", appName="
				+ appName + ", appBrief=" + appBrief + ", androidURL="
				+ androidUrl + ", iosURL=" + iosUrl + ", iosCost=" + iosCost
				+ ", androidCost=" + androidCost + "]";
	}

}
