/*
 * Holds a structured training: a JSON content string with its parsed StructuredTrainingItem list,
 * plus repeat count, status, owner ids and timing fields. The static helpers read a bean.
 * filterMovs groups the movements found in the MovementManager cache by body part. getDesc and
 * getTotalTime build a summary and a total duration through MovementManager. isSame compares two
 * beans by their JSON text. contentObj has no setter of its own and is filled only by setContent,
 * so the string and the list stay in step as long as content goes through that setter.
 */
package com.talrizo.core.bean.struct;

import com.talrizo.core.bean.MovementBean;
import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.util.TimeUtils;
import com.talrizo.core.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;

public class StructuredTrainingBean extends BaseBean {

	/**
	 * One part name and the movements filed under it, as built by filterMovs; movs starts as an
	 * empty list, so add works straight away.
	 */
	public static class MovPartCat extends BaseBean {
		public String part;

		public List<MovementBean> movs = new ArrayList<MovementBean>();

		public List<MovementBean> getMovs() {
			return this.movs;
		}

		public String getPart() {
			return this.part;
		}

		public void setMovs(final List<MovementBean> movs) {
			this.movs = movs;
		}

		public void setPart(final String part) {
			this.part = part;
		}
	}
	public static final int STATUS_NOT_START = 0;

	public static final int STATUS_START = 1;

	/**
	 * True only for a non-null bean whose status equals STATUS_START; a null bean gives false
	 * instead of throwing.
	 */
	public static boolean isStart(final StructuredTrainingBean bean) {
		return bean != null && bean.getStatus() == STATUS_START;
	}

	/**
	 * Groups each item's cached movement under every non-blank name from getPartOrig. Items whose
	 * movement is not cached, or whose getParts list is empty, are skipped. A movement with parts
	 * a and b lands in both groups, and a movement used by two items is added twice to each of its
	 * groups. A null bean or null content gives an empty map, and the HashMap keeps no part order.
	 */
	public static Map<String, MovPartCat> filterMovs(final StructuredTrainingBean bean) {
		final Map<String, MovPartCat> parts = new HashMap<String, MovPartCat>();
		if (bean != null && bean.getContentObj() != null) {
			for (final StructuredTrainingItem item : bean.getContentObj()) {
				final MovementBean mov = MovementManager.getInstance().getCachedMovement(item.getmId());
				if (mov != null && mov.getParts().size() > 0) {
					for (final String part : mov.getPartOrig()) {
						if (part != null && part.trim().length() > 0) {
							MovPartCat pc = parts.get(part);
							if (pc == null) {
								pc = new MovPartCat();
								pc.part = part;
								parts.put(part, pc);
							}
							pc.movs.add(mov);
						}
					}
				}
			}
		}

		return parts;
	}

	/**
	 * Joins up to three pieces with lineFeed: the item count text, the repeat text and, only when
	 * setParams is true, the total time including repeats and pauses, formatted by
	 * TimeUtils.timeDuration5. For example, 3 items, repeat 2 and setParams false give the count
	 * text, lineFeed, then the repeat text. Zero items or null content drop the count text and its
	 * lineFeed. bean must not be null.
	 */
	public static final String getDesc(final StructuredTrainingBean bean, final String lineFeed, final boolean setParams) {
		final int num = bean.getContentObj() != null ? bean.getContentObj().size() : 0;
		String s = "";
		if (num > 0) {
			s = num + "个动作";
		}
		if (s.length() > 0) {
			s = s + lineFeed;
		}
		// getRepeat is at least 1, so a stored repeat of 0 or 1 both take the no-repeat text.
		s = s + (bean.getRepeat() > 1 ? ("循环" + bean.getRepeat() + "次") : "不循环");

		if (setParams) {
			if (s.length() > 0) {
				s = s + lineFeed;
			}

			s = s + TimeUtils.timeDuration5(MovementManager.getInstance().getTrainTotalTime(bean, true, true));
		}

		return s;
	}

	public static long getTotalTime(final StructuredTrainingBean bean, final boolean includeRepeated, final boolean includePause) {
		return MovementManager.getInstance().getTrainTotalTime(bean, includeRepeated, includePause);
	}

	/**
	 * True when userId is -1; a null bean gives false.
	 */
	public static final boolean isOldDriver(final StructuredTrainingBean bean) {
		return bean != null && bean.getUserId() == -1;
	}

	/**
	 * Compares the JSON text of both beans. Any exception thrown while serializing is swallowed
	 * and reported as false.
	 */
	public static final boolean isSame(final StructuredTrainingBean t1, final StructuredTrainingBean t2) {
		try {
			return JsonUtil.toJsonString(t1).equals(JsonUtil.toJsonString(t2));
		} catch (Exception e) {
		}

		return false;

	}

	private String content;
	/**
	 * Parsed form of content. The Jackson annotation leaves it out of serialization, so only the
	 * raw string is written.
	 */
	@JsonIgnore
	private List<StructuredTrainingItem> contentObj;
	private long driverId;
	private long id;
	private Long parentId;
	private int passengerCount;
	private int repeat;
	private int status;
	private String title = "";
	private int countDown = 60;
	private long updateTime;
	private long userId;

	public String getContent() {
		return this.content;
	}

	@JsonIgnore
	public List<StructuredTrainingItem> getContentObj() {
		return this.contentObj;
	}

	public int getCountDown() {
		return this.countDown;
	}

	public long getDriverId() {
		return this.driverId;
	}

	public long getId() {
		return this.id;
	}

	public Long getParentId() {
		return this.parentId;
	}

	public int getPassengerCount() {
		return this.passengerCount;
	}

	/**
	 * Never returns less than 1, so a stored 0 or a negative repeat reads as 1.
	 */
	public int getRepeat() {
		return Math.max(this.repeat, 1);
	}

	public int getStatus() {
		return this.status;
	}

	public String getTitle() {
		return this.title;
	}

	public long getUpdateTime() {
		return this.updateTime;
	}

	public long getUserId() {
		return this.userId;
	}

	/**
	 * Also parses the string again into contentObj and replaces the previous list. What contentObj
	 * holds after null or malformed input depends on what JsonUtil returns for it.
	 */
	public void setContent(final String content) {
		this.content = content;
		this.contentObj = JsonUtil.fromJsonStringToList(content, StructuredTrainingItem.class);
	}

	public void setCountDown(final int countDown) {
		this.countDown = countDown;
	}

	public void setDriverId(final long driverId) {
		this.driverId = driverId;
	}

	public void setId(final long id) {
		this.id = id;
	}

	public void setParentId(final Long parentId) {
		this.parentId = parentId;
	}

	public void setPassengerCount(final int passengerCount) {
		this.passengerCount = passengerCount;
	}

	public void setRepeat(final int repeat) {
		this.repeat = repeat;
	}

	public void setStatus(final int status) {
		this.status = status;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public void setUpdateTime(final long updateTime) {
		this.updateTime = updateTime;
	}

	public void setUserId(final long userId) {
		this.userId = userId;
	}

}
