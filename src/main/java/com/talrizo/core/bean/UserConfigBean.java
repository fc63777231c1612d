/*
 * Holds one user's on/off switches for the features named beside each field. Each switch is an int
 * expected to be FLAG_ON or FLAG_OFF. Every switch starts at FLAG_ON, so a freshly built bean has
 * all switches on until a setter turns one off.
 */
package com.talrizo.core.bean;

public class UserConfigBean extends BaseBean {

    /**
     * The flags are plain ints, and the setters store any value unchecked, so readers should
     * compare against FLAG_ON rather than assume only 0 or 1 appears.
     */
    public static final int FLAG_ON = 1;
    public static final int FLAG_OFF = 0;

    /**
     * Own id of this record; userId names the user whose switches these are.
     */
    private long id;
    private long userId;
    private int flagPraise = FLAG_ON; // 点赞、赞
    private int flagAt = FLAG_ON; // @提到我的
    private int flagComment = FLAG_ON; // 评论
    private int flagFollow = FLAG_ON; // 关注我的
    private int flagSystem = FLAG_ON; // 系统通知
    private int flagAddress = FLAG_ON; // 手机通讯录
    private int flagSina = FLAG_ON; // 新浪微博
    private int flagNearby = FLAG_ON; // 附近的人
    private int flagStranger = FLAG_ON; // 陌生人互动
    private int flagCustomize = FLAG_ON; // 自定义分组
    
    
	public int getFlagAddress() {
		return flagAddress;
	}
	public int getFlagAt() {
		return flagAt;
	}
	public int getFlagComment() {
		return flagComment;
	}
	public int getFlagCustomize() {
		return flagCustomize;
	}
	public int getFlagFollow() {
		return flagFollow;
	}
	public int getFlagNearby() {
		return flagNearby;
	}
	public int getFlagPraise() {
		return flagPraise;
	}
	public int getFlagSina() {
		return flagSina;
	}
	public int getFlagStranger() {
		return flagStranger;
	}
	public int getFlagSystem() {
		return flagSystem;
	}
	public long getId() {
		return id;
	}
	public long getUserId() {
		return userId;
	}
	public void setFlagAddress(int flagAddress) {
		this.flagAddress = flagAddress;
	}
	public void setFlagAt(int flagAt) {
		this.flagAt = flagAt;
	}
	public void setFlagComment(int flagComment) {
		this.flagComment = flagComment;
	}
	public void setFlagCustomize(int flagCustomize) {
		this.flagCustomize = flagCustomize;
	}
	public void setFlagFollow(int flagFollow) {
		this.flagFollow = flagFollow;
	}
	public void setFlagNearby(int flagNearby) {
		this.flagNearby = flagNearby;
	}
	public void setFlagPraise(int flagPraise) {
		this.flagPraise = flagPraise;
	}
	public void setFlagSina(int flagSina) {
		this.flagSina = flagSina;
	}
	public void setFlagStranger(int flagStranger) {
		this.flagStranger = flagStranger;
	}
	public void setFlagSystem(int flagSystem) {
		this.flagSystem = flagSystem;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
    
}
