/*
 * Response body for buying a training plan: it returns the payment order, the product priced for
 * this plan, member products and an int purchase status, mirroring ProgramPurchaseResponseBean
 * with its own status constants.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.ProductBean;

import java.util.List;

/**
 * 购买课程返回消息体
 *
 */
public class StPurchaseResponseBean extends ResponseBean {

	private PayTrainingPlanBean payTrainingPlan; // 支付订单信息

	private ProductBean trainingPlanProduct; // 经济该课程的金额，对应的产品信息

	/**
	 * Holds PURCHASE_STATUS_PAID or PURCHASE_STATUS_UNPAID; left unset it is 0, matching neither.
	 */
	private int purchaseStatus; // 该课程的购买状态

	private List<ProductBean> memberProducts; // 会员产品列表

	public static final int PURCHASE_STATUS_PAID = 1; // 已经购买

	public static final int PURCHASE_STATUS_UNPAID = 2; // 尚未购买

	/**
	 * A null bean gives false, as does any status but 1, so an unpaid 2 or an unset 0 both count
	 * as not purchased.
	 */
	public static final boolean isPurchased(StPurchaseResponseBean bean) {
		return bean != null && bean.getPurchaseStatus() == PURCHASE_STATUS_PAID;
	}

	public List<ProductBean> getMemberProducts() {
		return memberProducts;
	}

	public PayTrainingPlanBean getPayTrainingPlan() {
		return payTrainingPlan;
	}

	public int getPurchaseStatus() {
		return purchaseStatus;
	}

	public ProductBean getTrainingPlanProduct() {
		return trainingPlanProduct;
	}

	public void setMemberProducts(List<ProductBean> memberProducts) {
		this.memberProducts = memberProducts;
	}

	public void setPayTrainingPlan(PayTrainingPlanBean payTrainingPlan) {
		this.payTrainingPlan = payTrainingPlan;
	}

	public void setPurchaseStatus(int purchaseStatus) {
		this.purchaseStatus = purchaseStatus;
	}

	public void setTrainingPlanProduct(ProductBean trainingPlanProduct) {
		this.trainingPlanProduct = trainingPlanProduct;
	}
}
