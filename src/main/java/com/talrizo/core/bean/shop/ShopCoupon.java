/*
 * Shop coupon bean whose static helpers classify a coupon by its status string and its long begin
 * and end times, then pick the most valuable usable one from a list. Every status test goes
 * through the private status helper, isUseable builds on isExpire, and findRecommend builds on
 * isUseable.
 */
package com.talrizo.core.bean.shop;

import com.talrizo.core.bean.BaseBean;
import java.math.BigDecimal;
import java.util.List;

public class ShopCoupon extends BaseBean {

    private String title;
    private String link;
    private String requirement;
    private String include;
    private long beginTime;
    private long endTime;
    private BigDecimal amount;
    private int id;
    private String status;

    public ShopCoupon() {
    }

    /**
     * Calls equals on the literal, so a coupon whose status is null gives false instead of
     * throwing, and a null coupon gives false before any call.
     */
    private static boolean status(ShopCoupon c, String s) {
        return c != null && s.equals(c.getStatus());
    }

    /** A status this version knows: Prepared (to be activated), Created (active), Used, Expired. */
    public static boolean isSupport(ShopCoupon c) {
        return isPrepared(c) || status(c, "Created") || isUsed(c) || status(c, "Expired");
    }

    public static boolean isPrepared(ShopCoupon c) {
        return status(c, "Prepared");
    }

    public static boolean isUsed(ShopCoupon c) {
        return status(c, "Used");
    }

    public static boolean isExpire(ShopCoupon c) {
        // An endTime of 0 or less counts as no end, so besides the Expired status only a positive
        // endTime before now makes this true; e.g. endTime 1000 with the clock at 2000 is expired.
        return status(c, "Expired") || (c != null && c.getEndTime() > 0 && c.getEndTime() < System.currentTimeMillis());
    }

    /** Active and within its validity time. */
    public static boolean isUseable(ShopCoupon c) {
        // Short-circuiting means getBeginTime is never reached for a null coupon, since status
        // returns false first; a beginTime of 0 always passes the start check.
        return status(c, "Created") && !isExpire(c) && c.getBeginTime() <= System.currentTimeMillis();
    }

    /** The useable coupon worth most; null when none is. */
    public static ShopCoupon findRecommend(List<ShopCoupon> coupons) {
        ShopCoupon best = null;
        if (coupons != null) {
            for (ShopCoupon c : coupons) {
                // Strict greater-than keeps the first of equal amounts, and coupons with a null
                // amount are skipped, so best.getAmount() is never null here; e.g. amounts 5, 10
                // and 10.00 pick the first 10, as compareTo ignores scale.
                if (isUseable(c) && c.getAmount() != null && (best == null || c.getAmount().compareTo(best.getAmount()) > 0)) best = c;
            }
        }
        return best;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getRequirement() {
        return requirement;
    }

    public void setRequirement(String requirement) {
        this.requirement = requirement;
    }

    public String getInclude() {
        return include;
    }

    public void setInclude(String include) {
        this.include = include;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
