/*
 * Shows a purchase sheet for one program product and/or a list of membership products, both read
 * as JSON from the bundle passed to init; it finishes at once when neither is present. When both
 * exist a tab bar switches between two cached fragments, and the membership tab is opened first
 * whenever it is shown. VipDetailFragment keeps its current choice in this activity's
 * selectedMember field, which init sets to the first membership after sorting. Both fragments
 * start purchase through FlowUtil with request code 180, and a successful result for code 180 or
 * 181 sets RESULT_OK on this activity and finishes it.
 */
package com.valnovio.talrizo.module.billing.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.ProductBean;
import com.talrizo.core.business.product.ProductManager;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.ViewUtil;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

/**
 * 购买课程、计划、会员的用的页面
 */
public class ProgramProductActivity extends BaseActivityPh {

    /**
     * Program product from the init bundle; when null the program tab is hidden.
     */
    private ProductBean program;
    /**
     * Membership options, sorted in init before the first one is taken as the default selection.
     */
    private List<ProductBean> members;
    /**
     * Held on the activity rather than in the fragment; VipDetailFragment reads and writes it by
     * casting getActivity(), so that fragment only works when hosted here.
     */
    private ProductBean selectedMember;

    /**
     * Shared base for both detail fragments: it launches purchase and turns a successful purchase
     * result into finishing the host activity.
     */
    public static abstract class PayFragment extends BaseFragmentPh {
        protected void startPayment(Context context, ProductBean product) {
            // Wraps the single product in a one-element list and passes the host's pay context,
            // which init fills with from type 2 and the program id; code 180 is the one matched in
            // onActivityResult.
            FlowUtil.startProductPurchase(getBaseActivity(), Arrays.asList(product), getPayContext(), 180);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

            // For code 180 only RESULT_OK acts; any other result is ignored, and super is not
            // called for this code.
            if (180 == requestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    // Exceptions are swallowed, for example when the fragment is detached and
                    // getActivity() returns null.
                    try {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } catch (Exception e) {
                    }
                }
            } else {
                // Code 181 with RESULT_OK also ends the host with RESULT_OK; every other code, and
                // 181 with another result, goes on to super.
                if (181 == requestCode && resultCode == Activity.RESULT_OK) {
                    try {
                        Intent intent = new Intent();
                        intent.putExtra("vip", true);
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } catch (Exception e) {
                    }
                }
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Detail page for the single program product, with no choice to make.
     */
    public static class ProgramItemDetailFragment extends PayFragment {

        ProductBean product;

        /**
         * The product travels as a JSON string in the arguments, and init rebuilds it from there,
         * so a recreated fragment gets it back.
         */
        public static final ProgramItemDetailFragment newInstance(ProductBean product) {
            ProgramItemDetailFragment frag = new ProgramItemDetailFragment();

            frag.setArguments(
                    BundleBuilder.create()
                            .put("KEY_O_PRODUCT", JsonUtil.toJson(product))
                            .build());

            return frag;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.pay_program_item_detail, container, false);
        }

        @Override
        protected void init(Bundle args) {
            product = JsonUtil.fromJson(args.getString("KEY_O_PRODUCT"), ProductBean.class);
            findView(R.id.couponCheckBox).setSelected(true);
            reloadUiNow();
        }

        @Override
        protected void reloadUi(ModelNotifier data) {
            View payButton = (View) findView(R.id.payButton);
            TextView priceNow = (TextView) findView(R.id.priceNow);
            TextView priceBefore = (TextView) findView(R.id.priceBefore);
            View couponContainer = findView(R.id.couponContainer);

            // Only drives the limit badge on the pay button here; the original price stays hidden
            // either way.
            boolean showLimit = ProductBean.isLimit(product);

            BigDecimal priceBf = product.getPrice();
            // priceNw is the price shown and charged; priceBf is used below only to decide whether
            // the promotion text may appear.
            BigDecimal priceNw = ProductBean.getPriceFixed(product);

            priceNow.setText("¥ " + FormatUtil.formatPrice(priceNw));
            priceBefore.setText("原价: ¥" + FormatUtil.formatPrice(product.getPrice()));
            priceBefore.setVisibility(View.GONE);
            priceBefore.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            payButton.findViewById(R.id.limitIndicator).setVisibility(showLimit ? View.VISIBLE : View.GONE);

            couponContainer.setVisibility(View.GONE);

            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPayment(getContext(), product);
                }
            });

            View recIndicator = findView(R.id.recommendIndicator);
            recIndicator.setVisibility(ProductBean.isRecommend(product) ? View.VISIBLE : View.GONE);

            TextView productDesc = (TextView) findView(R.id.productDesc);

            // Hidden by default and shown only when both prices are non-null and the promotion
            // text is not blank, so a description of just spaces stays hidden.
            productDesc.setVisibility(View.GONE);

            if (priceBf!=null && priceNw!=null) {
                String promotionDesc = product==null?null:product.getPromotionDesc();
                if (promotionDesc!=null && promotionDesc.trim().length()>0) {
                    productDesc.setVisibility(View.VISIBLE);
                    productDesc.setText(promotionDesc);
                }
            }
        }
    }


    /**
     * Membership picker showing at most three options, with a pay button for the one currently
     * selected.
     */
    public static class VipDetailFragment extends PayFragment {

        List<ProductBean> members;

        /**
         * Stores the whole list as a JSON array under the same key name the program fragment uses
         * for its single product.
         */
        public static final VipDetailFragment newInstance(List<ProductBean> members) {
            VipDetailFragment frag = new VipDetailFragment();

            frag.setArguments(
                    BundleBuilder.create()
                            .put("KEY_O_PRODUCT", JsonUtil.toJson(members))
                            .build());

            return frag;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.pay_program_vip_detail, container, false);
        }

        @Override
        protected void init(Bundle args) {
            members = JsonUtil.fromJsonArray(args.getString("KEY_O_PRODUCT"), ProductBean.class);
            findView(R.id.couponCheckBox).setSelected(true);
            reloadUiNow();
        }

        private void setSelectedMember(ProductBean member) {
            ((ProgramProductActivity) getActivity()).selectedMember = member;
        }

        private ProductBean getSelectedMember() {
            return ((ProgramProductActivity) getActivity()).selectedMember;
        }

        @Override
        protected void reloadUi(ModelNotifier data) {

            // Read once per reload; the pay button listener below captures this value, and each
            // option click updates the host field and reloads, so the button always buys the
            // selection shown.
            ProductBean sm = getSelectedMember();

            final ViewGroup payBtnContainer = (ViewGroup) findView(R.id.payButtonContainer);

            // Capped at three, e.g. five memberships show only the first three in sorted order.
            int itemSize = members != null ? members.size() : 0;
            if (itemSize>3) {
                itemSize = 3;
            }

            // Hides leftover children beyond the current count, left from an earlier reload or
            // from the layout.
            for(int i = itemSize; i<payBtnContainer.getChildCount(); i++) {
                payBtnContainer.getChildAt(i).setVisibility(View.GONE);
            }

            int margin = ViewUtil.dipToPx(getContext(), 10f);
            for(int i = 0 ; i<itemSize; i++) {
                final ProductBean item = members.get(i);
                View subView = null;
                // Existing children are reused by position; an option is inflated only when the
                // container has fewer children than needed.
                if (i<payBtnContainer.getChildCount()) {
                    subView = payBtnContainer.getChildAt(i);
                } else {
                    subView = LayoutInflater.from(getContext()).inflate(R.layout.pay_program_vip_detail_item, payBtnContainer, false);
                }
                LinearLayout.LayoutParams lp = null;
                // Only a newly inflated view has no parent, so each view is added to the container
                // once.
                if (subView.getParent()==null) {
                    payBtnContainer.addView(subView);
                }

                TextView textView = (TextView) subView.findViewById(R.id.itemText);
                textView.setText(item.getName());

                lp = (LinearLayout.LayoutParams) subView.getLayoutParams();
                // The first option sits flush left and later ones get a 10dp gap.
                lp.leftMargin = i==0?0:margin;

                subView.requestLayout();

                subView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSelectedMember(item);
                        reloadUiNow();
                    }
                });

                // An option is highlighted when its id matches the selected membership's id.
                subView.setSelected(item!=null && sm!=null && item.getId()==sm.getId());

                subView.findViewById(R.id.recommendIndicator).setVisibility(ProductBean.isRecommend(item)?View.VISIBLE:View.GONE);
            }

            View payBtn = findView(R.id.payButton);
            payBtn.findViewById(R.id.recommendIndicator).setVisibility(View.GONE);

            TextView priceNow = (TextView) payBtn.findViewById(R.id.priceNow);
            TextView priceBefore = (TextView) payBtn.findViewById(R.id.priceBefore);
            TextView priceAverage = (TextView) payBtn.findViewById(R.id.priceAverage);
            View couponContainer = findView(R.id.couponContainer);

            View vipPrivilege = findView(R.id.vipPrivilege);

            boolean showLimit = ProductBean.isLimit(sm);

            BigDecimal priceBf = sm!=null?sm.getPrice():null;
            BigDecimal priceNw = ProductBean.getPriceFixed(sm);

            priceNow.setText("¥ " + FormatUtil.formatPrice(priceNw));
            priceBefore.setText("¥" + FormatUtil.formatPrice(sm.getPrice()));
            priceBefore.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // Unlike the program page, the struck-through original price is shown here, but only
            // for limit products.
            priceBefore.setVisibility(showLimit ? View.VISIBLE : View.GONE);

            payBtn.findViewById(R.id.limitIndicator).setVisibility(showLimit ? View.VISIBLE : View.GONE);

            // A per-month average is shown only for plans longer than one month.
            if (sm.getAddMemberTimeMonth()>1) {
                priceAverage.setVisibility(View.VISIBLE);

                BigDecimal monthDays = new BigDecimal(30);
                // Plan length is converted to months as (months*30 + days)/30, then the price is
                // divided by it, both to two decimals; e.g. 6 months 15 days is 195/30 = 6.50
                // months, and a price of 198 gives 198/6.50 = 30.46, formatted with zero decimals.
                double averageOfMonth = priceNw.divide(
                        new BigDecimal(sm.getAddMemberTimeMonth()*30+sm.getAddMemberTimeDay())
                                .divide(monthDays, 2, BigDecimal.ROUND_HALF_UP)
                        , 2, BigDecimal.ROUND_HALF_UP)
                        .doubleValue();
                priceAverage.setText("(每月" + FormatUtil.formatNumberWithDecimal(averageOfMonth,0) + "元)");

            } else {
                priceAverage.setVisibility(View.GONE);
            }

            couponContainer.setVisibility(View.GONE);

            // Buys the membership captured at the start of this reload.
            payBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPayment(getContext(), sm);
                }
            });

            vipPrivilege.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startVipPrivilege(getBaseActivity());
                }
            });

            TextView productDesc = (TextView) findView(R.id.productDesc);

            productDesc.setVisibility(View.GONE);

            if (priceBf!=null && priceNw!=null) {
                String promotionDesc = sm==null?null:sm.getPromotionDesc();
                if (promotionDesc!=null && promotionDesc.trim().length()>0) {
                    productDesc.setVisibility(View.VISIBLE);
                    productDesc.setText(promotionDesc);
                }
            }
        }
    }

    /**
     * Created once and reused, so switching tabs shows the same instance again instead of building
     * a new one.
     */
    private ProgramItemDetailFragment programFragment;
    private void showProgramFragment() {

        if (programFragment==null) {
            programFragment = ProgramItemDetailFragment.newInstance(program);
        }

        // commitAllowingStateLoss lets the swap run even after the activity state is saved, at the
        // cost that it may be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, programFragment).commitAllowingStateLoss();
    }

    private VipDetailFragment vipFragment;
    private void showVipFragment() {

        if (vipFragment==null) {
            vipFragment = VipDetailFragment.newInstance(members);
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.content, vipFragment).commitAllowingStateLoss();
    }

    /**
     * Intentionally empty; the hosted fragments do all rendering.
     */
    @Override
    protected void reloadUi(ModelNotifier data) {

    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so the fade applies to the closing of this activity.
        exitFadeTransition();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.pay_program_preview);

        // Both values arrive as JSON strings in the bundle given to init.
        this.members = JsonUtil.fromJsonArray(savedInstanceState.getString("KEY_O_MEMBERS"), ProductBean.class);
        this.program = JsonUtil.fromJson(savedInstanceState.getString("KEY_O_PROGRAM"), ProductBean.class);


        // Stamps the program id on each membership so that buying a membership from here carries
        // the program it was offered with.
        if (this.members != null && this.program != null) {
            for(ProductBean m : this.members) {
                m.setProgramId(this.program.getProgramId());
            }
        }

        View tabContainer =  findViewById(R.id.tabContainer);

        final View programTab =  tabContainer.findViewById(R.id.tabProgram);
        final View memberTab = tabContainer.findViewById(R.id.tabMember);

        if (this.program==null) {
            programTab.setVisibility(View.GONE);
        }
        if (members==null || members.size()==0) {
            memberTab.setVisibility(View.GONE);
        }
        // Nothing to sell, so the activity closes before the pay context or tabs are set up.
        if (programTab.getVisibility()==View.GONE && memberTab.getVisibility()==View.GONE) {
            finish();
            return ;
        }

        getPayContext().setFromType(2);
        if (this.program != null) {
            // The program id is also used as the from id; fromId is null when the program has no
            // id.
            getPayContext().setProgramId(this.program.getProgramId()).setFromId(this.program.getProgramId()!=null?(long) this.program.getProgramId() : null);
        }

        if (members!=null) {
            // Sorting must come before the default selection so that the first option after
            // sorting is the one preselected.
            ProductManager.sortProducts(members);
        }

        selectedMember = members!=null&&members.size()>0?members.get(0) : null;

        // The tab bar appears only when both tabs are available; with a single product type only
        // its fragment is shown.
        tabContainer.setVisibility(programTab.getVisibility() == View.VISIBLE && memberTab.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);

        View content = findViewById(R.id.content);
        // With tabs the content area has a fixed 258dp height; without them it wraps the single
        // fragment.
        content.getLayoutParams().height = tabContainer.getVisibility()==View.VISIBLE?ViewUtil.dipToPx(getContext(), 258f) : ViewGroup.LayoutParams.WRAP_CONTENT;
        content.requestLayout();

        // Array order sets the index used for each tab's selected state; the identity checks below
        // decide which fragment to show.
        final View[] tabs = { memberTab, programTab };
        for(int i = 0 ; i<tabs.length;i++) {
            final int tabIndex = i;
            tabs[tabIndex].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for(int k = 0; k<tabs.length; k++) {
                        tabs[k].setSelected(k==tabIndex);
                    }
                    if (tabs[tabIndex]==programTab) {
                        showProgramFragment();
                    } else if (tabs[tabIndex]==memberTab) {
                        showVipFragment();
                    }
                }
            });
        }

        // callOnClick runs the listener above, marking the tab selected and showing its fragment;
        // the membership tab wins when both are visible.
        if (memberTab.getVisibility()==View.VISIBLE) {
            memberTab.callOnClick();
        } else if (programTab.getVisibility()==View.VISIBLE) {
            programTab.callOnClick();
        }
    }

    /**
     * Only delegates to the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
