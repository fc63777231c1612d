/*
 * Runs a panel inside the given root view where the user picks one value per sku group and a
 * quantity, then reports the choice through a listener. showSkuPicker seeds the selection from a
 * preselected in-stock sku, wires the quantity and dismiss controls, and slides the content in.
 * Every value tap or quantity tap changes the shared skuSelection map or quantity field and
 * re-runs updateSku, which redraws the whole panel from that state. updateSku reuses existing
 * section and value views by index, inflates only the missing ones and hides the extras.
 * hideSkuPicker slides the content out and leaves the root invisible.
 */
package com.valnovio.talrizo.module.shop.detail;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.shop.ShopCart;
import com.talrizo.core.bean.shop.ShopItem;
import com.talrizo.core.bean.shop.ShopSku;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.shop.ShopCacheManager;
import com.talrizo.core.data.UniqueList;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkuPicker {
    View rootView;
    SkuPickListener listener;
    /**
     * Group name to chosen value; a group with no entry counts as unselected. The map is kept
     * across hide and show, so reopening keeps the last choice unless a valid selectedSku replaces
     * it.
     */
    Map<String, String> skuSelection = new HashMap<>();
    /**
     * Kept across shows as well; updateSku lowers it to the selected sku's stock.
     */
    int quantity = 1;

    public SkuPicker(View rootView) {
        this.rootView = rootView;
    }

    /**
     * INVISIBLE, which is what hideSkuPicker sets, counts as not showing.
     */
    public boolean isShowing() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    public void hideSkuPicker(boolean animate) {
        if (rootView == null)  {
            return;
        }
        final View maskView = rootView.findViewById(R.id.maskView);
        final View skuContent = rootView.findViewById(R.id.skuContent);
        if (animate) {
            // Slides the content from its resting offset down by its own height. The root is
            // hidden only when this animation ends or is cancelled, so the slide stays visible.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(skuContent, "translationY", 0, skuContent.getHeight());
            objectAnimator.setInterpolator(new AccelerateInterpolator());
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    rootView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    rootView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            objectAnimator.start();
            // The mask fade runs alongside with no listener; visibility is driven by the slide
            // animation alone.
            ObjectAnimator.ofFloat(maskView, "alpha", 1, 0).start();
        } else {
            rootView.setVisibility(View.INVISIBLE);
        }
    }

    public void setListener(SkuPickListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds every part of the panel from item, skuSelection and quantity. It is called after
     * each change, so the views never hold state of their own.
     */
    private void updateSku(ShopItem item) {
        List<Map.Entry<String, List<String>>> skuMaps = item.getSkuMaps();
        View skuContent = rootView.findViewById(R.id.skuContent);

        LazyLoadingImageView photo = skuContent.findViewById(R.id.photo);
        TextView price = skuContent.findViewById(R.id.price);
        TextView selectDesc = skuContent.findViewById(R.id.selectDesc);
        ViewGroup skuSectionContainer = skuContent.findViewById(R.id.skuSectionContainer);

        final View minus = skuContent.findViewById(R.id.minus);
        final View plus = skuContent.findViewById(R.id.plus);
        final TextView count = skuContent.findViewById(R.id.count);
        // A null sku means the current selection does not resolve to one sku, and every control
        // below treats that as nothing chosen.
        final ShopSku sku = ShopItem.findSku(item, skuSelection);
        // Clamp the quantity to the stock of the selected sku.
        quantity = sku != null && sku.getStock() < quantity ? sku.getStock() : quantity;
        // Minus stops at 1. A sku with stock 0 drives quantity to 0 in the clamp above, so the
        // confirm check below also tests quantity > 0.
        minus.setEnabled(sku != null && quantity > 1);
        // Plus asks the cart whether one more unit could be added. For example, at quantity 2 it
        // tests 3 against the current cart.
        plus.setEnabled(sku != null && ShopCart.enableAddToCart(ShopCacheManager.getInstance().getCart(), sku, quantity + 1));
        count.setText("" + quantity);
        View confirmButton = rootView.findViewById(R.id.confirmButton);
        confirmButton.setEnabled(sku != null && quantity > 0 && quantity <= sku.getStock());
        // The click reads the quantity field when it fires, and the sku captured in this pass. A
        // fresh listener is set on each redraw, so the sku stays current.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSkuPick(sku, quantity);
                }
            }
        });

        boolean isVip = ContextManager.getInstance().isVip();


        // The full sku view needs both stock and a price; anything else falls back to the prompt
        // and the price range.
        if (sku != null && sku.getStock() > 0 && sku.getAmount() != null) {
            photo.setImageIdMedium(sku.getImage());
            // The VIP price is used only when the user is VIP and the sku carries a vipOff value.
            price.setText(FormatUtil.formatPrice(isVip && sku.getVipOff() != null ? ShopSku.getAmountFixed(sku, isVip) : sku.getAmount()));
            selectDesc.setText("已选择：" + ShopSku.getDesc(sku));
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startImagePreview(AppManager.getInstance().getTopActivity(), sku.getImage());
                }
            });
        } else {
            // The prompt lists every group name joined by "/", e.g. groups [Color, Size] give
            // "Color/Size".
            selectDesc.setText("请选择：" + TextUtils.join("/", item.getSkuGroup()));
            // The photo falls back in order: the first sku matching the partial selection, then
            // the item's default sku, then no image.
            List<ShopSku> skus = ShopItem.findSkus(item, true, skuSelection);
            if (skus.size() > 0) {
                final ShopSku firstSku = skus.get(0);
                photo.setImageIdMedium(firstSku.getImage());
                photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlowUtil.startImagePreview(AppManager.getInstance().getTopActivity(), firstSku.getImage());
                    }
                });
            } else {
                final ShopSku defaultSku = ShopItem.getDefaultSku(item);
                if (defaultSku != null) {
                    photo.setImageIdMedium(defaultSku.getImage());
                    photo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FlowUtil.startImagePreview(AppManager.getInstance().getTopActivity(), defaultSku.getImage());
                        }
                    });
                } else {
                    photo.setImageIdMedium(null);
                }
            }

            // Equal bounds show one price; otherwise it reads "low~high", e.g. 9.9 and 19.9 give
            // the two formatted prices joined by "~".
            BigDecimal [] prices = ShopItem.getPriceInterval(item, true);
            if (prices[0].compareTo(prices[1]) == 0) {
                price.setText(FormatUtil.formatPrice(prices[0]));
            } else {
                price.setText(FormatUtil.formatPrice(prices[0]) + "~" + FormatUtil.formatPrice(prices[1]));
            }
        }

        // One section per group. The child at index i is reused if it exists; otherwise a new one
        // is inflated unattached and added below.
        for (int i=0;i<skuMaps.size();i++) {
            View sectionView;
            if (i < skuSectionContainer.getChildCount()) {
                sectionView = skuSectionContainer.getChildAt(i);
            } else {
                sectionView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.shop_item_sku_section, skuSectionContainer, false);

            }
            // Reused children already have a parent and newly inflated ones do not, so only new
            // views get added.
            if (sectionView.getParent() == null) {
                skuSectionContainer.addView(sectionView);
            }
            sectionView.setVisibility(View.VISIBLE);

            TextView skuTitle = sectionView.findViewById(R.id.skuTitle);
            ViewGroup skuItemContainer = sectionView.findViewById(R.id.skuItemContainer);

            final Map.Entry<String, List<String>> skuMap = skuMaps.get(i);
            final String key = skuMap.getKey();
            final String value = skuSelection.get(key);
            skuTitle.setText(key);
            // Only the values in this list are rendered. Reused value views past its size are
            // hidden by the loop below.
            List<String> skuValues = new ArrayList<>(new UniqueList(skuMap.getValue()));

            for (int i1 = 0; i1< skuValues.size();i1++) {
                View skuItemView;
                if (i1 < skuItemContainer.getChildCount()) {
                    skuItemView = skuItemContainer.getChildAt(i1);
                } else {
                    skuItemView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.shop_item_sku_item, skuItemContainer, false);
                }
                if (skuItemView.getParent() == null) {
                    skuItemContainer.addView(skuItemView);
                }

                final String skuValue = skuValues.get(i1);
                TextView textView = skuItemView.findViewById(R.id.skuItemText);
                textView.setText(skuValue);
                // A value is marked selected only when it equals this group's current choice.
                skuItemView.setSelected(value != null && value.equals(skuValue));

                // Enable the value only if some sku is still available with it selected.
                Map<String, String> testingSelection = new HashMap<>(skuSelection);
                // The probe works on a copy, so testing each value never changes the real
                // selection.
                testingSelection.put(key, skuValue);
                List<ShopSku> testingSkus = ShopItem.findSkus(item, true, testingSelection);
                // The selected value is tested against itself too, so it stays enabled only while
                // some sku still fits.
                skuItemView.setEnabled(testingSkus.size() > 0);


                // Tapping the chosen value clears that group; tapping another value replaces it.
                // The full redraw then updates the enabled states of every group.
                skuItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (skuValue.equals(skuSelection.get(key))) {
                            skuSelection.remove(key);
                        } else {
                            skuSelection.put(key, skuValue);
                        }
                        updateSku(item);
                    }
                });
            }

            // Value views left over from an item with more values are hidden, not removed.
            for (int i1 = skuValues.size();i1<skuItemContainer.getChildCount();i1++) {
                View skuItemView = skuItemContainer.getChildAt(i1);
                skuItemView.setVisibility(View.GONE);
            }
        }
        // The same for whole sections left over from an item with more groups.
        for (int i=skuMaps.size();i<skuSectionContainer.getChildCount();i++) {
            View sectionView = skuSectionContainer.getChildAt(i);
            sectionView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when there is no root view or the item has no sku groups. The selectedSku may
     * be null or out of stock; in that case the existing selection is kept.
     */
    public void showSkuPicker(final ShopItem item, ShopSku selectedSku, boolean animate) {
        if (rootView == null) {
            return;
        }
        if (item == null || item.getSkuGroup() == null || item.getSkuGroup().size() == 0) {
            return;
        }
        // The values are paired with groups by index, so a sku is used only if it has exactly one
        // value per group. For example, groups [Color, Size] and values [Red, M] give {Color=Red,
        // Size=M}; pairs with a null side are skipped.
        if (selectedSku != null && selectedSku.getStock() > 0 && selectedSku.getSkuValue() != null && selectedSku.getSkuValue().size() == item.getSkuGroup().size()) {
            skuSelection.clear();
            for (int i=0;i<item.getSkuGroup().size();i++) {
                String group = item.getSkuGroup().get(i);
                String value = selectedSku.getSkuValue().get(i);
                if (group != null && value != null) {
                    skuSelection.put(group, value);
                }
            }
        }
        // Drawing happens before the panel becomes visible, so it appears already filled in.
        updateSku(item);
        final View maskView = rootView.findViewById(R.id.maskView);
        final View skuContent = rootView.findViewById(R.id.skuContent);
        View minus = skuContent.findViewById(R.id.minus);
        View plus = skuContent.findViewById(R.id.plus);
        // These listeners are set again on each show so they use the current item. The enabled
        // states from updateSku keep quantity in range.
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantity--;
                updateSku(item);
            }
        });
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantity++;
                updateSku(item);
            }
        });
        if (animate) {
            // The start offset and zero mask alpha are applied now. The slide-in is posted so it
            // starts on a later main-loop pass.
            rootView.setVisibility(View.VISIBLE);
            skuContent.setTranslationY(skuContent.getHeight());
            maskView.setAlpha(0f);
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    // With one value given, each animator runs from the view's current value to
                    // the target.
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(skuContent, "translationY", 0);
                    objectAnimator.setInterpolator(new DecelerateInterpolator());
                    objectAnimator.start();
                    ObjectAnimator.ofFloat(maskView, "alpha", 1).start();
                }
            });
        } else {
            rootView.setVisibility(View.VISIBLE);
            maskView.setAlpha(1f);
            skuContent.setTranslationY(0);
        }
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSkuPicker(true);
            }
        });
        rootView.findViewById(R.id.skuClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSkuPicker(true);
            }
        });
    }

    /**
     * Fired from the confirm button, which updateSku enables only for a resolved sku with 0 <
     * quantity <= stock.
     */
    interface SkuPickListener {
        void onSkuPick(ShopSku selectedSku, int quantity);
    }
}
