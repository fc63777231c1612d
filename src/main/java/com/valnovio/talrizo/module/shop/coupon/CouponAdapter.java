/*
 * Binds shop coupons to list rows. It holds its own copy of the coupon list, which the fragment
 * fills through setCoupons. For each row it chooses which text lines to show, how to phrase the
 * validity period, and which status badge and background to use. The used, expired and prepared
 * flags are combined in a fixed order of precedence.
 */
package com.valnovio.talrizo.module.shop.coupon;

import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.bean.shop.ShopCoupon;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.R;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends ItemAdapter<CouponAdapter.CouponViewHolder> {
    /**
     * The adapter owns this list, and setCoupons copies into it. ClaimSuccessRunnable removes
     * entries from it directly and then refreshes.
     */
    List<ShopCoupon> coupons = new ArrayList<>();

    public CouponAdapter() {
    }

    public CouponAdapter(List<ShopCoupon> coupons) {
        setCoupons(coupons);
    }

    @Override
    public int getRowCount() {
        return coupons.size();
    }

    /**
     * Replaces the contents rather than the reference, so the caller's list is never shared. A
     * null argument leaves the list empty. Callers must call notifyDataSetChanged themselves.
     */
    public void setCoupons(List<ShopCoupon> c) {
        this.coupons.clear();
        if (c != null) {
            this.coupons.addAll(c);
        }
    }

    @Override
    public ShopCoupon getItem(int index) {
        return coupons.get(index);
    }

    @Override
    public void onBindViewHolder(CouponViewHolder holder, int position) {
        ShopCoupon coupon = getItem(position);

        // Only the first row shows the top border, so the borders of adjacent rows do not stack.
        holder.borderTop.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

        holder.title.setText(coupon.getTitle());
        holder.condition.setText("使用条件："+coupon.getRequirement());
        // The line is hidden when the requirement is null or only whitespace, so its text only
        // matters when it is shown.
        holder.condition.setVisibility(coupon.getRequirement()!=null && coupon.getRequirement().trim().length()>0 ? View.VISIBLE : View.GONE);
        holder.applicable.setText("使用范围："+coupon.getInclude());
        holder.applicable.setVisibility(coupon.getInclude()!=null && coupon.getInclude().trim().length()>0 ? View.VISIBLE : View.GONE);

        // Timestamps are epoch milliseconds, and a value of 0 or less means unset. With both set,
        // the line shows a begin-to-end range. With only the begin set, it shows only once that
        // moment has passed: a begin an hour ago shows the start date, while one tomorrow hides
        // the line. With only the end set, it shows the end date; with neither, the line is
        // hidden.
        if (coupon.getBeginTime()>0 && coupon.getEndTime()>0) {
            holder.validTime.setVisibility(View.VISIBLE);
            String sBegin = DateFormat.format("yyyy-MM-dd", coupon.getBeginTime()).toString();
            String sEnd = DateFormat.format("yyyy-MM-dd", coupon.getEndTime()).toString();
            holder.validTime.setText(sBegin+"至"+sEnd);
        }else if (coupon.getBeginTime()>0 && coupon.getEndTime()<=0) {
            if (coupon.getBeginTime() < System.currentTimeMillis()) {
                holder.validTime.setVisibility(View.VISIBLE);
                String sBegin = DateFormat.format("yyyy-MM-dd", coupon.getBeginTime()).toString();
                holder.validTime.setText("有效开始："+sBegin);
            } else {
                holder.validTime.setVisibility(View.GONE);
            }
        }else if (coupon.getBeginTime()<=0 && coupon.getEndTime()>0) {
            holder.validTime.setVisibility(View.VISIBLE);
            String sEnd = DateFormat.format("yyyy-MM-dd", coupon.getEndTime()).toString();
            holder.validTime.setText("有效期至："+sEnd);
        }else{
            holder.validTime.setVisibility(View.GONE);
        }

        // A null amount clears the text instead of formatting it.
        holder.discount.setText(coupon.getAmount()!=null ? FormatUtil.formatPrice(coupon.getAmount()) : null);

        boolean used = ShopCoupon.isUsed(coupon);
        boolean expired = ShopCoupon.isExpire(coupon);
        boolean prepared = ShopCoupon.isPrepared(coupon);
        // Prepared wins over the other flags, and used wins over expired. For example, a coupon
        // that is both used and expired shows only the used badge; the expired badge appears only
        // when it is neither prepared nor used.
        holder.expireIndicator.setVisibility(!prepared && !used && expired ? View.VISIBLE : View.GONE);
        holder.usedIndicator.setVisibility(!prepared && used ? View.VISIBLE : View.GONE);
        holder.preparedIndicator.setVisibility(prepared ? View.VISIBLE : View.GONE);
        // The dimmed background applies only when the coupon is not prepared, not used and
        // expired. Used coupons keep the normal background.
        holder.contentLeft.setBackgroundResource(prepared || (!expired || used) ? R.drawable.coupon_useable_left : R.drawable.coupon_useless_left);
        holder.contentRight.setBackgroundResource(prepared || (!expired || used) ? R.drawable.coupon_useable_right : R.drawable.coupon_useless_right);
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CouponViewHolder(parent, R.layout.shop_coupon_item);
    }

    /**
     * Field initializers run after the BaseViewHolder constructor, so the layout is already
     * inflated when these lookups execute.
     */
    static class CouponViewHolder extends BaseViewHolder {
        View borderTop = findViewById(R.id.borderTop);
        View borderBottom = findViewById(R.id.borderBottom);

        View content = findViewById(R.id.content);
        View contentLeft = content.findViewById(R.id.contentLeft);
        View contentRight = content.findViewById(R.id.contentRight);
        TextView title = (TextView) content.findViewById(R.id.title);
        TextView condition = (TextView) content.findViewById(R.id.condition);
        TextView applicable = (TextView) content.findViewById(R.id.applicable);
        TextView validTime = (TextView) content.findViewById(R.id.validTime);

        View discountPrefix = content.findViewById(R.id.discountPrefix);
        TextView discount = (TextView) content.findViewById(R.id.discount);

        View usedIndicator = findViewById(R.id.usedIndicator);
        View expireIndicator = findViewById(R.id.expireIndicator);

        View preparedIndicator = findViewById(R.id.preparedIndicator);

        public CouponViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }
    }
}
