/*
 * Plain mutable record of a title, brief and link plus two integers, count and rank, each read and
 * written through an unchecked getter and setter; unset numbers stay 0 and unset strings stay
 * null.
 */
package com.zenronex.ikk.bean;

public class CourseSummary {

	private String title;

	private String brief;

	private int count;

	private int rank;

	private String link;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
