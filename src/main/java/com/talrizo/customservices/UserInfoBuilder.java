/*
 * Builds the list of user details for customer-service staff. Each public add method appends one
 * Entry through the private add and returns the builder, so calls chain. Every method except
 * addExtraInfo sets a fixed key and display label. getEntries hands back the list itself, in call
 * order.
 */
package com.talrizo.customservices;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The user's details shown to the customer-service staff (part of the customer-service stand-in,
 * see CustomServiceManager), kept as (key, label, value) entries in the order they are added.
 */
public class UserInfoBuilder {

    /**
     * Immutable once made; the value may be null or empty.
     */
    public static class Entry {
        public final String key;
        public final String label;
        public final String value;

        Entry(String key, String label, String value) {
            this.key = key;
            this.label = label;
            this.value = value;
        }
    }

    /**
     * Nothing is deduplicated: calling addEmail twice yields two "email" entries.
     */
    private final List<Entry> entries = new ArrayList<Entry>();

    private UserInfoBuilder add(String key, String label, String value) {
        entries.add(new Entry(key, label, value));
        return this;
    }

    public UserInfoBuilder addUserName(String name) {
        return add("real_name", "用户名", name);
    }

    public UserInfoBuilder addEmail(String email) {
        return add("email", "邮箱", email);
    }

    public UserInfoBuilder addMobile(String mobile) {
        return add("mobile_phone", "手机", mobile);
    }

    public UserInfoBuilder addIsVip(boolean vip) {
        return add("vip", "会员", String.valueOf(vip));
    }

    public UserInfoBuilder addRegDate(Date date) {
        // A null date gives a null value, but the entry is still added. Locale.US keeps the digits
        // ASCII on any device locale; the text is in the device's default time zone, to the
        // minute.
        return add("reg_date", "注册时间", date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date));
    }

    public UserInfoBuilder addSex(int gender) {
        // Only 1 and 2 map to a label; any other value, 0 for example, stores an empty string.
        return add("sex", "性别", gender == 1 ? "男" : gender == 2 ? "女" : "");
    }

    public UserInfoBuilder addUserIdDisplay(long uid) {
        return add("uid", "用户ID", String.valueOf(uid));
    }

    public UserInfoBuilder addExtraInfo(String key, String label, String value) {
        return add(key, label, value);
    }

    public List<Entry> getEntries() {
        // The internal list itself, so changes made through it change the builder.
        return entries;
    }
}
