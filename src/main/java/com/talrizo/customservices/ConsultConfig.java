package com.talrizo.customservices;

/**
 * Where a customer-service session starts from (part of the customer-service stand-in, see
 * CustomServiceManager): the page url and title, free custom info, the staff group and staff member.
 */
public class ConsultConfig {
    public String url;
    public String title;
    public String customInfo;
    public long groupId;
    public long staffId;
}
