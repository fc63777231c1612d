/*
 * Holds a shipping address and turns it into one display string. The string setters trim their
 * input, and the static helpers read the integer flags and build the text. getAddressDesc joins
 * the province, city, region and, optionally, the detail line, skipping parts that would repeat.
 */
package com.talrizo.core.bean.shop;

import com.talrizo.core.bean.BaseBean;

public class ShopAddress extends BaseBean {

	private String city;

	private long createTime;

	private int deleted;

	private String detail;

	private int id;

	private int isDefault;

	private String mobile;

	private String name;

	private String province;

	private String region;

	private long updateTime;

	private Integer userId;

	/**
	 * Builds the text in the order province, city, region, detail, with no separators between
	 * them. A null address gives "". For example, a province of "北京市", a city of "北京市" and a
	 * region of "朝阳区" give "北京市朝阳区". The city is dropped because it is a municipality equal to the
	 * province. The detail line is appended only when fullAddress is false.
	 */
	public static final String getAddressDesc(ShopAddress address, boolean fullAddress) {
		if (address != null) {
			StringBuilder sb = new StringBuilder();
			if (address.getProvince() != null && address.getProvince().length() > 0) {
				sb.append(address.getProvince());
			}
			// A city is skipped only when it names one of the four municipalities and also equals
			// the province. A different city, or a municipality city under some other province
			// text, is still appended.
			if (address.getCity() != null && address.getCity().length() > 0
					&& (!isMunicipality(address.getCity()) || !address.getCity().equals(address.getProvince()))) {
				sb.append(address.getCity());
			}
			// The region is skipped when it repeats either the province or the city, so the same
			// name never appears twice in a row.
			if (address.getRegion() != null && address.getRegion().length() > 0 
					&& !address.getRegion().equals(address.getProvince())
					&& !address.getRegion().equals(address.getCity())) {
				sb.append(address.getRegion());
			}
			
			if (!fullAddress) {
				if (address.getDetail() != null && address.getDetail().length() > 0) {
					sb.append(address.getDetail());
				}
			}

			return sb.toString();
		}

		return "";
	}
	
	/**
	 * Treats only the value 1 as default. A null address, or any other value, gives false.
	 */
	public static final boolean isDefault(ShopAddress address) {
		return address!=null && address.isDefault==1;
	}
	
	public static final boolean isDelete(ShopAddress address) {
		return address!=null && address.deleted==1;
	}
	
	/**
	 * Uses substring matching, so both "上海" and "上海市" count. A null value gives false.
	 */
	public static final boolean isMunicipality(String value) {
		return (value!=null && (value.contains("上海") || value.contains("北京") || value.contains("天津") || value.contains("重庆")));
	}

	public String getCity() {
		return city;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getDeleted() {
		return deleted;
	}

	public String getDetail() {
		return detail;
	}

	public int getId() {
		return id;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public String getMobile() {
		return mobile;
	}

	public String getName() {
		return name;
	}

	public String getProvince() {
		return province;
	}

	public String getRegion() {
		return region;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setCity(String city) {
		// Trimming here means getAddressDesc compares the trimmed names, so surrounding spaces
		// cannot defeat its equality checks.
		this.city = city == null ? null : city.trim();
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public void setDetail(String detail) {
		this.detail = detail == null ? null : detail.trim();
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile == null ? null : mobile.trim();
	}

	public void setName(String name) {
		this.name = name == null ? null : name.trim();
	}

	public void setProvince(String province) {
		this.province = province == null ? null : province.trim();
	}

	public void setRegion(String region) {
		this.region = region == null ? null : region.trim();
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}
}
