/*
 * Counter snapshot for one item, keyed by an int infoId, holding view, comment, favourite and
 * praise counts. The counts are primitive longs that start at 0 and are only set and read; this
 * class never increments or sums them.
 */
package com.talrizo.core.bean;

public class InfoStatBean extends BaseBean {
	/**
	 * infoId is an int while the counters are long, so an id above Integer.MAX_VALUE cannot be
	 * held here.
	 */
	private int infoId;
	
	private long viewCount;
	
	private long commentCount;
	
	private long favCount; 
	
	private long praiseCount;
	
	public InfoStatBean() {
		super();
	}

	public long getCommentCount() {
		return commentCount;
	}

	public long getFavCount() {
		return favCount;
	}

	public int getInfoId() {
		return infoId;
	}

	public long getPraiseCount() {
		return praiseCount;
	}

	public long getViewCount() {
		return viewCount;
	}

	public void setCommentCount(long commentCount) {
		this.commentCount = commentCount;
	}

	public void setFavCount(long favCount) {
		this.favCount = favCount;
	}

	public void setInfoId(int infoId) {
		this.infoId = infoId;
	}

	public void setPraiseCount(long praiseCount) {
		this.praiseCount = praiseCount;
	}

	public void setViewCount(long viewCount) {
		this.viewCount = viewCount;
	}
	

}
