/*
 * Describes one exercise movement: media size and duration, text, photo, body parts, instruments,
 * a coach gender and a counting type. Setters for content and part also fill derived lists
 * (contentItems from JSON, parts and partOrig from a comma list) that are kept out of JSON output,
 * and several getters substitute defaults for missing or out-of-range values. The static helpers
 * total a list of movements and test the hidden flag.
 */
package com.talrizo.core.bean;

import com.talrizo.core.util.JsonUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class MovementBean extends BaseBean {
	/**
	 * The text held by all is the same literal that setPart appends to parts.
	 */
	public static final String all="全部";
	public static final String maleCoach="男教练";
	public static final String femaleCoach="女教练";
	public static final String unlimited="不限";

	/**
	 * getType replaces any stored type outside 1..3 with TYPE_BY_TIME.
	 */
	public static final int TYPE_BY_TIME = 1;
	public static final int TYPE_BY_COUNT = 2;
	public static final int TYPE_BY_LONG_TIME_COUNT = 3;

	private long id;

	private long dataSize;
	private long costTime;

	private String title;

	private String content;

	private String photo;

	private String data;
	private String part;

	private String titleAudio;
	private int gender;
	private int type;
	private String instrument;

	/**
	 * 是否隐身课程，值为1时隐身
	 */
	private Integer hidden;

	/**
	 * The derived lists are excluded from JSON output and are filled only by setContent and
	 * setPart.
	 */
	@JsonIgnore
	private List<MovementContentItemBean> contentItems = new ArrayList<MovementContentItemBean>();

	@JsonIgnore
	private List<String> parts = new ArrayList<String>();

	@JsonIgnore
	private List<String> partOrig = new ArrayList<String>();

	/**
	 * Starts at BigDecimal.ZERO, so it reads as zero rather than null until set.
	 */
	private BigDecimal kcalPerSec = BigDecimal.ZERO;

	/**
	 * Returns {total dataSize, total cost time in milliseconds}; a null list gives {0, 0} and null
	 * entries are skipped. It uses getCostTime, so a zero cost counts as 3. Example: sizes 100 and
	 * 200 with cost times 5 and 0 give {300, 8000}.
	 */
	public static final long[] getMovementInfos(List<MovementBean> movementItems) {
		long[] result = new long[2];
		if (movementItems != null) {
			for (MovementBean mi : movementItems) {
				if (mi == null)
					continue;
				result[0] += mi.getDataSize();
				result[1] += mi.getCostTime() * 1000l;
			}
		}
		return result;
	}

	public static final boolean isHidden(MovementBean mb) {
		// True only when hidden equals 1; a null bean or null hidden gives false, and the null
		// check comes before the unboxing comparison.
		return mb != null && mb.getHidden() != null && mb.getHidden() == 1;
	}

	public MovementBean() {
		super();
	}

	public String getContent() {
		return content;
	}

	@JsonIgnore
	public List<MovementContentItemBean> getContentItems() {
		return contentItems;
	}

	public long getCostTime() {
		// A stored 0 is reported as 3; any other value, negatives included, is returned unchanged.
		return this.costTime==0L?3:this.costTime;
	}

	public String getData() {
		return data;
	}

	public long getDataSize() {
		return dataSize;
	}

	public int getGender() {
		return gender;
	}

	public Integer getHidden() {
		return hidden;
	}

	public long getId() {
		return id;
	}

	public String getInstrument() {
		// Null or blank values read as ""; otherwise the original, untrimmed string is returned.
		return instrument!=null && instrument.trim().length()!=0?this.instrument:"";
	}
	
	@JsonIgnore
	public List<String> getInstruments() {
		// Null is treated as "", which split turns into a single empty element, so the list is
		// never empty. Empty middle entries are kept ("a,,b" gives [a, , b]), unlike setPart,
		// while split drops trailing ones.
		String[] instruments = (this.instrument == null ? "" : this.instrument).split(",");
		List<String> list = new ArrayList<String>();
		for(String s : instruments){
			list.add(s);
		}
		return list;
	}

	public BigDecimal getKcalPerSec() {
		return kcalPerSec;
	}

	public String getPart() {
		return this.part == null ? "" : this.part;
	}

	@JsonIgnore
	public List<String> getPartOrig() {
		return partOrig;
	}

	@JsonIgnore
	public List<String> getParts() {
		return parts;
	}

	public String getPhoto() {
		return photo;
	}

	public String getTitle() {
		return title;
	}

	public String getTitleAudio() {
		return titleAudio;
	}

	public int getType() {
		// Reading the type also writes it: a stored 0 becomes 1 and stays 1.
		if (this.type < TYPE_BY_TIME || this.type > TYPE_BY_LONG_TIME_COUNT)
			this.type = TYPE_BY_TIME;
		return this.type;
	}

	public void setContent(String content) {
		this.content = content;
		// Items parsed from the JSON content are appended without clearing the list first, so
		// calling this twice accumulates both sets; a null parse result leaves the list unchanged.
		List<MovementContentItemBean> items = JsonUtil.fromJsonStringToList(
				content, MovementContentItemBean.class);
		if (items != null)
			this.contentItems.addAll(items);
	}

	public void setCostTime(long costTime) {
		this.costTime = costTime;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setDataSize(long dataSize) {
		this.dataSize = dataSize;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setHidden(Integer hidden) {
		this.hidden = hidden;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setInstrument(String instrument) {
		this.instrument = instrument;
	}

	public void setKcalPerSec(BigDecimal kcalPerSec) {
		this.kcalPerSec = kcalPerSec;
	}

	public void setPart(String part) {
		this.part = part;
		// A null argument throws NullPointerException here, outside the try, after this.part has
		// already been assigned.
		String[] _temp = part.split(",");
		try {
			List<String> temp = new ArrayList<String>();
			if (_temp != null) {
				for (String s : _temp) {
					// Empty pieces are dropped, so "arms,,legs" yields [arms, legs].
					if (s != null && s.length() > 0) {
						temp.add(s);
					}
				}
			}
			this.parts.clear();
			this.parts.addAll(temp);
			// parts gains the all label if it is missing while partOrig keeps only the pieces:
			// "arms,legs" gives parts [arms, legs, 全部] and partOrig [arms, legs].
			if (!this.parts.contains("全部"))
				this.parts.add("全部");

			this.partOrig.clear();
			this.partOrig.addAll(temp);
		} catch (Exception e) {
		}
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleAudio(String titleAudio) {
		this.titleAudio = titleAudio;
	}

	public void setType(int type) {
		this.type = type;
	}

	//content的json
	public static final class MovementContentItemBean extends BaseBean {
		/**
		 * Type codes for one parsed content item (title, text, image); nothing in this class ties
		 * which of image or text is filled to the type.
		 */
		public static final int TYPE_TITLE = 1;

		public static final int TYPE_CONTENT = 2;

		public static final int TYPE_IMAGE = 3;

		private String image;
		private String text;
		private int type;

		public String getImage() {
			return image;
		}

		public String getText() {
			return text;
		}

		public int getType() {
			return type;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setType(int type) {
			this.type = type;
		}
	}
}
