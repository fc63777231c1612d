/*
 * Response body for buying a program: it returns the payment order, the product priced for this
 * program, the member products and an int purchase status that isPurchased compares with the two
 * status constants.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.ProductBean;

import java.util.List;

/**
 * 购买课程返回消息体
 *
 */
public class ProgramPurchaseResponseBean extends ResponseBean {

    private PayProgramBean payProgram; // 支付订单信息

    private ProductBean programProduct; // 经济该课程的金额，对应的产品信息

    /**
     * Holds PURCHASE_STATUS_PAID or PURCHASE_STATUS_UNPAID; an unset value is 0, which matches
     * neither.
     */
    private int purchaseStatus; // 该课程的购买状态

    private List<ProductBean> memberProducts; // 会员产品列表

    public static final int PURCHASE_STATUS_PAID = 1; // 已经购买

    public static final int PURCHASE_STATUS_UNPAID = 2; // 尚未购买

    /**
     * Null-safe check: a null bean, or any status other than 1, such as 2 or an unset 0, gives
     * false.
     */
    public static final boolean isPurchased(ProgramPurchaseResponseBean bean) {
        return bean != null && bean.getPurchaseStatus() == PURCHASE_STATUS_PAID;
    }

    public List<ProductBean> getMemberProducts() {
        return memberProducts;
    }

    public PayProgramBean getPayProgram() {
        return payProgram;
    }

    public ProductBean getProgramProduct() {
        return programProduct;
    }

    public int getPurchaseStatus() {
        return purchaseStatus;
    }

    public void setMemberProducts(List<ProductBean> memberProducts) {
        this.memberProducts = memberProducts;
    }

    public void setPayProgram(PayProgramBean payProgram) {
        this.payProgram = payProgram;
    }

    public void setProgramProduct(ProductBean programProduct) {
        this.programProduct = programProduct;
    }

    public void setPurchaseStatus(int purchaseStatus) {
        this.purchaseStatus = purchaseStatus;
    }

}
