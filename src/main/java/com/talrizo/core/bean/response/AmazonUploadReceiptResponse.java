/*
 * Adds nothing to ResponseBean; it exists only as a distinct response type.
 */
package com.talrizo.core.bean.response;

public class AmazonUploadReceiptResponse extends ResponseBean {
}
