/*
 * Sellable product record: name, list price, status, category, platform product ids, stock
 * counters, membership and tp time grants, and limited-offer settings. The static helpers work on
 * these fields: isLimit checks the offer type, limit price and time window against the current
 * clock, getPriceFixed uses isLimit to choose between the limited price and the list price, and
 * isRecommend checks the limit type alone. The instance members are plain accessors with no
 * validation.
 */
package com.talrizo.core.bean;

import java.math.BigDecimal;

public class ProductBean extends BaseBean {
	/**
	 * Unlike the final int constants below, these category ids are non-final static Longs, so
	 * their values are whatever was last assigned at runtime; comparing one with the primitive
	 * categoryId unboxes it.
	 */
	public static Long CATEGORY_ID_MEMBER=1L;
	public static Long CATEGORY_ID_PROGRAM=2L;
	public static Long CATEGORY_ID_TV_MEMBER=3L;
	public static Long CATEGORY_ID_MI_TV_MEMBER=4L;
	public static Long CATEGORY_ID_QIANXUN_TV_MEMBER=5L;
	public static Long CATEGORY_ID_TPS=10L;
	public static Long CATEGORY_ID_JSDX_TV_MEMBER=12L;
	public static Long CATEGORY_ID_HAIXIN_TV_MEMBER=13L;
	public static Long CATEGORY_ID_DOUBLE_11_TV_MEMBER=14L;
	public static Long CATEGORY_ID_AMAZON_MEMBER=15L;

	public static Long CATEGORY_ID_JFTV_MEMBER=50L;

	public static Long CATEGORY_ID_AUTO_MONTH_MEMBER_TCL = 97L;
	public static Long CATEGORY_ID_AUTO_MONTH_MEMBER_ALI = 98L;
	
	/**
	 * Values for limitType; in this class only LIMIT_TYPE_LIMIT and LIMIT_TYPE_RECOMMEND are
	 * tested, by isLimit and isRecommend.
	 */
	public static final int LIMIT_TYPE_RECOMMEND=1;
	public static final int LIMIT_TYPE_LIMIT=2;
	public static final int LIMIT_TYPE_SUB_MONTH=99;
	
	private long id;

	private String name;

	private BigDecimal price;

	private int status;

	private long categoryId;

	private String appleProductId;

	private String amazonProductId;

	private String qianXunProductId;

	/**
	 * sold and stock are nullable Integers, so an unknown count is null rather than 0.
	 */
	private Integer sold;

	private Integer stock;

	private String promotionDesc;

	private String giveaway;

	private String extra;

	private String letvPayImg;

	private int addMemberTimeDay;
	private int addMemberTimeMonth;

	private int addTpTimeDay;
	private int addTpTimeMonth;

	private Integer programId;
	
	private Integer tpId;

	/**
	 * Stored separately from addMemberTimeMonth; nothing in this class links the two values.
	 */
	private Integer addMemberTimeMonth4Cal;
	
	private int limitType;
	
	private BigDecimal limitPrice;
	
	/**
	 * The window bounds are compared with System.currentTimeMillis, so they are epoch
	 * milliseconds, and a value of 0 leaves that side of the window open.
	 */
	private long limitCouponStart;
	
	private long limitCouponEnd;

	public static final BigDecimal getPriceFixed(ProductBean bean) {
		// Uses limitPrice only while isLimit holds, else price. Example: price 30, limitPrice
		// 19.9, type 2 and a window around now give 19.9. A null bean makes isLimit false and then
		// throws NullPointerException on getPrice.
		return isLimit(bean)?bean.getLimitPrice():bean.getPrice();
	}
	public static final boolean isLimit(ProductBean bean) {
		// Not limited if the bean is null, the type is not LIMIT_TYPE_LIMIT, or there is no limit
		// price.
		if(bean==null || bean.getLimitType() !=LIMIT_TYPE_LIMIT || bean.getLimitPrice()==null)
			return false;
		// The clock is read once so both bound checks compare against the same instant.
		long l = System.currentTimeMillis();
		// A start bound in the future means the offer has not begun; 0 means no start bound.
		if( bean.getLimitCouponStart() != 0 && bean.getLimitCouponStart() > l)
			return false;
		// The end bound is inclusive and 0 means no end. Example: start 0 and end one millisecond
		// before now give false.
		if( bean.getLimitCouponEnd() == 0 || bean.getLimitCouponEnd() >= l)
			return true;
		return false;
	}

	public static final boolean isRecommend(ProductBean bean) {
		// True only when limitType is LIMIT_TYPE_RECOMMEND; a null bean gives false.
		return (bean==null || bean.getLimitType() != LIMIT_TYPE_RECOMMEND)?false:true;
	}

	public int getAddMemberTimeDay() {
		return addMemberTimeDay;
	}


	public int getAddMemberTimeMonth() {
		return addMemberTimeMonth;
	}


	public Integer getAddMemberTimeMonth4Cal() {
		return addMemberTimeMonth4Cal;
	}


	public int getAddTpTimeDay() {
		return addTpTimeDay;
	}


	public int getAddTpTimeMonth() {
		return addTpTimeMonth;
	}

	public String getAmazonProductId() {
		return amazonProductId;
	}

	public String getAppleProductId() {
		return appleProductId;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public String getExtra() {
		return extra;
	}

	public String getGiveaway() {
		return giveaway;
	}

	public long getId() {
		return id;
	}

	public String getLetvPayImg() {
		return letvPayImg;
	}

	public long getLimitCouponEnd() {
		return limitCouponEnd;
	}

	public long getLimitCouponStart() {
		return limitCouponStart;
	}

	public BigDecimal getLimitPrice() {
		return limitPrice;
	}

	public int getLimitType() {
		return limitType;
	}

	public String getName() {
		return name;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public Integer getProgramId() {
		return programId;
	}

	public String getPromotionDesc() {
		return promotionDesc;
	}

	public String getQianXunProductId() {
		return qianXunProductId;
	}

	public Integer getSold() {
		return sold;
	}

	public int getStatus() {
		return status;
	}

	public Integer getStock() {
		return stock;
	}

	public Integer getTpId() {
		return tpId;
	}

	public void setAddMemberTimeDay(int addMemberTimeDay) {
		this.addMemberTimeDay = addMemberTimeDay;
	}

	public void setAddMemberTimeMonth(int addMemberTimeMonth) {
		this.addMemberTimeMonth = addMemberTimeMonth;
	}

	public void setAddMemberTimeMonth4Cal(Integer addMemberTimeMonth4Cal) {
		this.addMemberTimeMonth4Cal = addMemberTimeMonth4Cal;
	}

	public void setAddTpTimeDay(int addTpTimeDay) {
		this.addTpTimeDay = addTpTimeDay;
	}

	public void setAddTpTimeMonth(int addTpTimeMonth) {
		this.addTpTimeMonth = addTpTimeMonth;
	}

	public void setAmazonProductId(String amazonProductId) {
		this.amazonProductId = amazonProductId;
	}

	public void setAppleProductId(String appleProductId) {
		this.appleProductId = appleProductId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setGiveaway(String giveaway) {
		this.giveaway = giveaway;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLetvPayImg(String letvPayImg) {
		this.letvPayImg = letvPayImg;
	}

	public void setLimitCouponEnd(long limitCouponEnd) {
		this.limitCouponEnd = limitCouponEnd;
	}

	public void setLimitCouponStart(long limitCouponStart) {
		this.limitCouponStart = limitCouponStart;
	}

	public void setLimitPrice(BigDecimal limitPrice) {
		this.limitPrice = limitPrice;
	}

	public void setLimitType(int limitType) {
		this.limitType = limitType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public void setProgramId(Integer programId) {
		this.programId = programId;
	}

	public void setPromotionDesc(String promotionDesc) {
		this.promotionDesc = promotionDesc;
	}

	public void setQianXunProductId(String qianXunProductId) {
		this.qianXunProductId = qianXunProductId;
	}

	public void setSold(Integer sold) {
		this.sold = sold;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStock(Integer stock) {
		this.stock = stock;
	}

	public void setTpId(Integer tpId) {
		this.tpId = tpId;
	}
}
