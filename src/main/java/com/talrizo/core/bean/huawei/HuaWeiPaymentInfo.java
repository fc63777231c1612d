/*
 * Holds the string parameters of a payment request, plus an integer channel, as a plain bean with
 * one getter and one setter per field. All fields are package-private, so code in the same package
 * can read or write them without the accessors. Two fields carry defaults from their initializers,
 * and every other field stays null until its setter runs. The class has no checks or logic, so
 * whatever a caller sets is returned unchanged.
 */
package com.talrizo.core.bean.huawei;

import com.talrizo.core.bean.BaseBean;

public class  HuaWeiPaymentInfo extends BaseBean {

    public HuaWeiPaymentInfo(){

    }

    /**
     * Defaults to "2" and keeps that value unless setUrlver replaces it.
     */
    String urlver = "2";
    String url;
    String publicKey;
    String sign;
    /**
     * Defaults to 1, so an instance that never calls setSdkChannel reports 1.
     */
    int sdkChannel = 1;

    public int getSdkChannel() {
        return sdkChannel;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getApplicationID() {
        return applicationID;
    }

    public String getAmount() {
        return amount;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getCountry() {
        return country;
    }

    public String getCurrency() {
        return currency;
    }

    public String getServiceCatalog() {
        return serviceCatalog;
    }

    public String getExtReserved() {
        return extReserved;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getUrlver() {
        return urlver;
    }

    public String getUrl() {
        return url;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getSign() {
        return sign;
    }

    /**
     * Declared after the getters that read them; Java resolves field names across the whole class
     * body, so this placement changes nothing.
     */
    String merchantId;
    String applicationID;
    /**
     * Kept as a String, so no parsing or rounding happens here; the text that is set is the text
     * that is returned.
     */
    String amount;
    String productName;
    String productDesc;
    String requestId;
    String country;
    String currency;
    String serviceCatalog;
    String extReserved;
    String merchantName;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setExtReserved(String extReserved) {
        this.extReserved = extReserved;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setSdkChannel(int sdkChannel) {
        this.sdkChannel = sdkChannel;
    }

    public void setServiceCatalog(String serviceCatalog) {
        this.serviceCatalog = serviceCatalog;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlver(String urlver) {
        this.urlver = urlver;
    }
}
