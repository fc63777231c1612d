/*
 * Response bean that adds a list of ShopCoupon to ResponseBean; coupons stays null until
 * setCoupons stores the caller's list as given.
 */
package com.talrizo.core.bean.shop.response;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.shop.ShopCoupon;
import java.util.List;

public class ShopCouponListResponseBean extends ResponseBean {

    private List<ShopCoupon> coupons;

    public ShopCouponListResponseBean() {
    }

    public List<ShopCoupon> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<ShopCoupon> coupons) {
        this.coupons = coupons;
    }
}
