/*
 * Bundles the two parts of a product description, a list of text labels and a list of pictures,
 * both read by ShopItem's hasLabelDesc and hasPictureDesc checks.
 */
package com.talrizo.core.bean.shop;

import java.util.List;

import com.talrizo.core.bean.BaseBean;

public class ShopDescription extends BaseBean {
	
	private List<ShopDescriptionLabel> labels;
	
	private List<ShopDescriptionPicture> pics;
	
	public List<ShopDescriptionLabel> getLabels() {
		return labels;
	}

	public List<ShopDescriptionPicture> getPics() {
		return pics;
	}

	public void setLabels(List<ShopDescriptionLabel> labels) {
		this.labels = labels;
	}

	public void setPics(List<ShopDescriptionPicture> pics) {
		this.pics = pics;
	}
}
