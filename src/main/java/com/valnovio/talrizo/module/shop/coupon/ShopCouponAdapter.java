/*
 * Shows shop coupons as a vertical list of ticket-style cards, each bound from the ShopCoupon at
 * its position. replaceCoupons copies a new list into the adapter, and getCount, getItem and
 * bindItem all index that list. bindItem builds the condition, scope and validity lines and
 * formats the discount amount. It also uses the coupon's used, expired and prepared flags to
 * choose which status badge shows and whether both halves of the card get the usable or unusable
 * background.
 */
package com.valnovio.talrizo.module.shop.coupon;

import androidx.recyclerview.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.bean.shop.ShopCoupon;
import com.talrizo.core.ui.recyclerview.ViewHolder;
import com.talrizo.core.ui.recyclerview.ViewHolderAdapter;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.R;

import java.util.ArrayList;
import java.util.List;

public class ShopCouponAdapter extends ViewHolderAdapter {

    /**
     * Looks each view up by id once, when the holder is created from the given layout; the inner
     * pieces are searched inside content, so the layout must nest them under that view.
     */
    static class XViewHolder extends ViewHolder {

        View borderTop;
        View borderBottom;

        View content;
        View contentLeft;
        View contentRight;

        TextView title;
        TextView condition;
        TextView applicable;
        TextView validTime;
        View discountPrefix;
        TextView discount;

        View usedIndicator;
        View expireIndicator;
        View preparedIndicator;

        public XViewHolder(ViewGroup parent, int layoutResId) {
            super(parent, layoutResId);

            borderTop = findViewById(R.id.borderTop);
            borderBottom = findViewById(R.id.borderBottom);

            content = findViewById(R.id.content);

            contentLeft = content.findViewById(R.id.contentLeft);
            contentRight = content.findViewById(R.id.contentRight);

            title = (TextView)content.findViewById(R.id.title);
            condition = (TextView)content.findViewById(R.id.condition);
            applicable = (TextView)content.findViewById(R.id.applicable);
            validTime = (TextView)content.findViewById(R.id.validTime);
            discountPrefix = content.findViewById(R.id.discountPrefix);
            discount = (TextView)content.findViewById(R.id.discount);

            usedIndicator = findViewById(R.id.usedIndicator);
            expireIndicator = findViewById(R.id.expireIndicator);

            preparedIndicator = findViewById(R.id.preparedIndicator);
        }
    }

    /**
     * Coupons in display order; replaceCoupons fills it, and positions index straight into it.
     */
    List<ShopCoupon> coupons = new ArrayList<>();

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public XViewHolder createItemHolder(ViewGroup parent, int viewType){
        return new XViewHolder(parent, R.layout.shop_coupon_item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((XViewHolder) viewHolder, position);
    }

    @Override
    public Object getItem(int position) {
        return getCoupon(position);
    }

    public void bindItem(XViewHolder holder, int position) {

        ShopCoupon coupon = getCoupon(position);
        // Only the first card shows the top border.
        holder.borderTop.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.title.setText(coupon.getTitle());
        holder.condition.setText("使用条件：" + coupon.getRequirement());
        // The label text is always set, but the line is hidden when the requirement is null or
        // only whitespace, so a blank field never shows a bare label.
        holder.condition.setVisibility(coupon.getRequirement()!=null && coupon.getRequirement().trim().length()>0 ? View.VISIBLE : View.GONE);
        holder.applicable.setText("使用范围：" + coupon.getInclude());
        holder.applicable.setVisibility(coupon.getInclude()!=null && coupon.getInclude().trim().length()>0 ? View.VISIBLE : View.GONE);

        // Picks one of four forms by which bounds are positive. Both give a begin-to-end range.
        // Begin alone shows only once begin is in the past. End alone gives an until date. Neither
        // hides the line. For example, begin 0 with a positive end takes the third branch.
        if(coupon.getBeginTime() > 0 && coupon.getEndTime() > 0) {
            holder.validTime.setVisibility(View.VISIBLE);
            holder.validTime.setText(DateFormat.format("yyyy-MM-dd", coupon.getBeginTime()) + "至" + DateFormat.format("yyyy-MM-dd", coupon.getEndTime()));
        } else if(coupon.getBeginTime() > 0 && coupon.getEndTime() <= 0) {
            if(coupon.getBeginTime() < System.currentTimeMillis()) {
                holder.validTime.setVisibility(View.VISIBLE);
                holder.validTime.setText("有效开始：" + DateFormat.format("yyyy-MM-dd", coupon.getBeginTime()));
            } else {
                holder.validTime.setVisibility(View.GONE);
            }
        } else if(coupon.getBeginTime() <= 0 && coupon.getEndTime() > 0) {
            holder.validTime.setVisibility(View.VISIBLE);
            holder.validTime.setText("有效期至：" + DateFormat.format("yyyy-MM-dd", coupon.getEndTime()));
        } else {
            holder.validTime.setVisibility(View.GONE);
        }
        // A null amount leaves the discount text empty instead of formatting it.
        holder.discount.setText(coupon.getAmount() != null ? FormatUtil.formatPrice(coupon.getAmount()) : null);

        boolean used = ShopCoupon.isUsed(coupon);
        boolean expire = ShopCoupon.isExpire(coupon);
        boolean prepared = ShopCoupon.isPrepared(coupon);

        // Prepared overrides everything: a prepared coupon shows only its own badge. Otherwise
        // used beats expired, so a coupon that is both used and expired shows the used badge and
        // not the expired one.
        holder.expireIndicator.setVisibility(!prepared && expire && !used ? View.VISIBLE : View.GONE);
        holder.usedIndicator.setVisibility(!prepared && used ? View.VISIBLE : View.GONE);

        holder.preparedIndicator.setVisibility(prepared ? View.VISIBLE : View.GONE);

        // Backgrounds use the same test as the expired badge, so only an expired coupon that is
        // neither used nor prepared is drawn as unusable.
        holder.contentLeft.setBackgroundResource(!prepared && expire && !used ? R.drawable.coupon_useless_left : R.drawable.coupon_useable_left);
        holder.contentRight.setBackgroundResource(!prepared && expire && !used ? R.drawable.coupon_useless_right : R.drawable.coupon_useable_right);
    }

    /**
     * Copies the list, so the caller's list is not kept; null leaves the adapter empty.
     */
    public void replaceCoupons(List<ShopCoupon> list){
        this.coupons.clear();
        if (list !=null) this.coupons.addAll(list);
    }

    /**
     * Throws IndexOutOfBoundsException when pos is outside 0 to getCount()-1.
     */
    public ShopCoupon getCoupon(int pos){
        return this.coupons.get(pos);
    }
}
