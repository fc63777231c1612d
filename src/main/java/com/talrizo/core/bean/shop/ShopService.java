/*
 * Shop service record holding a type, the user's send-back name, mobile and address, the
 * supplier's matching details, express and tracking data and a series of long timestamps. Static
 * helpers read it: isExchange and isRefund compare the type with fixed strings, and the two
 * address methods feed three fields each into the shared join, which drops blank parts and
 * separates the rest by a newline or a space. Each helper accepts a null record and returns false
 * or the empty string for it.
 */
package com.talrizo.core.bean.shop;

import com.talrizo.core.bean.BaseBean;

public class ShopService extends BaseBean {

    /**
     * This and the other long times read 0 when unset, and nothing here checks their order against
     * one another.
     */
    private long createTime;
    /**
     * Free text that none of the helpers here read.
     */
    private String status;
    private String serialId;
    private String reason;
    private String desc;
    /**
     * A String, like the amount in ShopPay, so no numeric parsing or checking happens here.
     */
    private String amount;
    private long approveTime;
    private String supplierName;
    private String supplierMobile;
    private long refuseTime;
    private String refuseReason;
    private long sendbackTime;
    private String expressCompany;
    private String trackingNo;
    private String addrName;
    private String addrMobile;
    private long exchangeTime;
    private String supplierExpressCompany;
    private String supplierTrackingNo;
    private String orderSerialId;
    private long orderEntryId;
    private long sendbackBefore;
    private long signBefore;
    /**
     * Compared by isExchange and isRefund; any other value, or null, makes both false.
     */
    private String type;
    /**
     * Third part of getAddressDesc, after addrName and addrMobile.
     */
    private String addrDetail;
    /**
     * Third part of getSupplierAddressDesc, after supplierName and supplierMobile.
     */
    private String supplierAddress;

    public ShopService() {
    }

    public static boolean isExchange(ShopService s) {
        // Calls equals on the literal, so a null type gives false rather than throwing; the match
        // is case-sensitive, so exchange in lower case fails.
        return s != null && "Exchange".equals(s.getType());
    }

    public static boolean isRefund(ShopService s) {
        // Same test as isExchange but against Refund; both can never be true for one record, since
        // type holds a single string.
        return s != null && "Refund".equals(s.getType());
    }

    /**
     * Joins name, mobile and address in that order, skipping parts that are null or only
     * whitespace; e.g. name A, mobile null and address B with multiLine false give A B, and three
     * blank parts give the empty string.
     */
    private static String join(String name, String mobile, String address, boolean multiLine) {
        String sep = multiLine ? "\n" : " ";
        StringBuilder sb = new StringBuilder();
        for (String p : new String[]{name, mobile, address}) {
            // A separator goes in only after something has been appended, so the result never
            // starts or ends with one; kept parts are appended untrimmed, with their own spaces.
            if (p != null && p.trim().length() > 0) sb.append(sb.length() > 0 ? sep : "").append(p);
        }
        return sb.toString();
    }

    /** The user's send-back address: name, mobile and address, on separate lines when multiLine. */
    public static String getAddressDesc(ShopService s, boolean multiLine) {
        // A null record yields the empty string, the same result as a record whose three address
        // fields are all blank.
        return s == null ? "" : join(s.getAddrName(), s.getAddrMobile(), s.getAddrDetail(), multiLine);
    }

    /**
     * Same layout as getAddressDesc but built from supplierName, supplierMobile and
     * supplierAddress.
     */
    public static String getSupplierAddressDesc(ShopService s, boolean multiLine) {
        return s == null ? "" : join(s.getSupplierName(), s.getSupplierMobile(), s.getSupplierAddress(), multiLine);
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSerialId() {
        return serialId;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public long getApproveTime() {
        return approveTime;
    }

    public void setApproveTime(long approveTime) {
        this.approveTime = approveTime;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getSupplierMobile() {
        return supplierMobile;
    }

    public void setSupplierMobile(String supplierMobile) {
        this.supplierMobile = supplierMobile;
    }

    public long getRefuseTime() {
        return refuseTime;
    }

    public void setRefuseTime(long refuseTime) {
        this.refuseTime = refuseTime;
    }

    public String getRefuseReason() {
        return refuseReason;
    }

    public void setRefuseReason(String refuseReason) {
        this.refuseReason = refuseReason;
    }

    public long getSendbackTime() {
        return sendbackTime;
    }

    public void setSendbackTime(long sendbackTime) {
        this.sendbackTime = sendbackTime;
    }

    public String getExpressCompany() {
        return expressCompany;
    }

    public void setExpressCompany(String expressCompany) {
        this.expressCompany = expressCompany;
    }

    public String getTrackingNo() {
        return trackingNo;
    }

    public void setTrackingNo(String trackingNo) {
        this.trackingNo = trackingNo;
    }

    public String getAddrName() {
        return addrName;
    }

    public void setAddrName(String addrName) {
        this.addrName = addrName;
    }

    public String getAddrMobile() {
        return addrMobile;
    }

    public void setAddrMobile(String addrMobile) {
        this.addrMobile = addrMobile;
    }

    public long getExchangeTime() {
        return exchangeTime;
    }

    public void setExchangeTime(long exchangeTime) {
        this.exchangeTime = exchangeTime;
    }

    public String getSupplierExpressCompany() {
        return supplierExpressCompany;
    }

    public void setSupplierExpressCompany(String supplierExpressCompany) {
        this.supplierExpressCompany = supplierExpressCompany;
    }

    public String getSupplierTrackingNo() {
        return supplierTrackingNo;
    }

    public void setSupplierTrackingNo(String supplierTrackingNo) {
        this.supplierTrackingNo = supplierTrackingNo;
    }

    public String getOrderSerialId() {
        return orderSerialId;
    }

    public void setOrderSerialId(String orderSerialId) {
        this.orderSerialId = orderSerialId;
    }

    public long getOrderEntryId() {
        return orderEntryId;
    }

    public void setOrderEntryId(long orderEntryId) {
        this.orderEntryId = orderEntryId;
    }

    public long getSendbackBefore() {
        return sendbackBefore;
    }

    public void setSendbackBefore(long sendbackBefore) {
        this.sendbackBefore = sendbackBefore;
    }

    public long getSignBefore() {
        return signBefore;
    }

    public void setSignBefore(long signBefore) {
        this.signBefore = signBefore;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAddrDetail() {
        return addrDetail;
    }

    public void setAddrDetail(String addrDetail) {
        this.addrDetail = addrDetail;
    }

    public String getSupplierAddress() {
        return supplierAddress;
    }

    public void setSupplierAddress(String supplierAddress) {
        this.supplierAddress = supplierAddress;
    }
}
