/*
 * Plan record with title, content, images, play count and an ordered list of meditation ids. The
 * ids arrive as one delimited string through setMeditations, which keeps that string and also
 * rebuilds meditationIds from it, so the two agree only when ids are set through that setter.
 */
package com.talrizo.core.bean;

import com.talrizo.core.util.CommonUtils;

import java.util.ArrayList;

public class MeditationPlan extends BaseBean {
	private int id;
	private String title;
	private String content;
	private String image;
	/**
	 * Created once and never replaced; the getter hands out this live list, so a caller that
	 * modifies it changes the plan's own state.
	 */
	private ArrayList<Integer> meditationIds = new ArrayList<>();
	private String meditations;
	private String authorUrl;
	private String bgImage;
	/**
	 * Nullable Integer, so an unknown play count is null rather than 0.
	 */
	private Integer playCount;

	public MeditationPlan() {
		super();
	}

	public String getAuthorUrl() {
		return authorUrl;
	}

	public String getBgImage() {
		return bgImage;
	}

	public String getContent() {
		return content;
	}

	public int getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public ArrayList<Integer> getMeditationIds() {
		return meditationIds;
	}

	public String getMeditations() {
		return meditations;
	}

	public Integer getPlayCount() {
		return playCount;
	}

	public String getTitle() {
		return title;
	}

	public void setAuthorUrl(String authorUrl) {
		this.authorUrl = authorUrl;
	}

	public void setBgImage(String bgImage) {
		this.bgImage = bgImage;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setMeditations(String meditations) {
		this.meditations = meditations;
		try {
			// Cleared first so a repeated call replaces the ids instead of appending to them.
			this.meditationIds.clear();
			// Any exception thrown while CommonUtils.getIntList parses the string is swallowed;
			// because the clear already ran, meditationIds is then left empty while meditations
			// still holds the new string.
			this.meditationIds.addAll(CommonUtils.getIntList(meditations, ","));
		} catch (Exception e) {
		}
	}

	public void setPlayCount(Integer playCount) {
		this.playCount = playCount;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	

}
