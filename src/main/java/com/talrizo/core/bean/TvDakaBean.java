/*
 * Plain holder for a second count, a kcal count, a post id and a title, with a getter and setter
 * for each.
 */
package com.talrizo.core.bean;

public class TvDakaBean extends BaseBean {

	/**
	 * The fields have package access, so classes in this package can also reach them directly.
	 */
	int second;
	int kcal;
	int postId;
	String title;

	public int getKcal() {
		return kcal;
	}

	public int getPostId() {
		return postId;
	}

	public int getSecond() {
		return second;
	}

	public String getTitle() {
		return title;
	}

	public void setKcal(int kcal) {
		this.kcal = kcal;
	}

	public void setPostId(int postId) {
		this.postId = postId;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
