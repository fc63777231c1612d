/*
 * Builds a membership purchase screen: it gathers membership products from the fragment arguments,
 * a cached list or a network query, picks a default product, and renders up to three product rows
 * with a per-month price, a total and a pay button that passes the selected product to the host
 * activity. It also fills horizontal lists of programs and plan templates, a looping pager of
 * fixed user comments, and a tip banner from a remote recommendation. Network callbacks post their
 * work to the UI thread and end in reloadUiIfReady, while reloadUi redraws from the shared fields
 * products, selectedProduct, programIds, templates and showProfile. A VIP-update notification, a
 * successful VIP check and a return after more than five seconds away also lead to a refresh or a
 * re-check.
 */
package com.valnovio.talrizo.module.billing.pay;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.PayMemberBean;
import com.talrizo.core.bean.ProductBean;
import com.talrizo.core.bean.RecommendBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.ProductsResponseBean;
import com.talrizo.core.bean.response.ProgramsCategoryResponseBean;
import com.talrizo.core.bean.response.RecommendsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.syllabus.TrainingPlanTemplate;
import com.talrizo.core.bean.syllabus.response.TrainingPlanTemplatesResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.business.product.ProductManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.PageIndicator;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.ui.viewpager.LoopViewPager;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.program.ProgramHorizontalAdapter;
import com.valnovio.talrizo.module.syllabus.SyllabusListAdapter;
import com.valnovio.talrizo.util.ProtocolUrlHandler;
import com.valnovio.talrizo.util.ViewUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * init uses the bound views and adapters without assigning them, so they must already be populated
 * before init is called.
 */
@BindLayout(R.layout.vip_intro_and_pay)
public class VipPayFragment extends BaseFragmentPh implements NotificationCenter.NotificationListener {

    /**
     * Shown only while a recommendation is held; see updateTipHeader.
     */
    @BindView(R.id.headerTip) View headerTipView;
    @BindView(R.id.tipImage) LazyLoadingImageView tipImage;
    /**
     * Loops over the comments, while pageIndicator shows the real page index rather than the
     * virtual looping one.
     */
    @BindView(R.id.userCommentPager) LoopViewPager userCommentPage;
    @BindView(R.id.indicator) PageIndicator pageIndicator;

    @BindObj
    UserCommentAdapter userCommentAdapter;

    @BindView(R.id.programRecyclerView)
    RecyclerView programRecyclerView;
    @BindView(R.id.planRecyclerView)
    RecyclerView planRecyclerView;
    @BindView(R.id.customServices)
    View customServices;
    @BindObj
    SyllabusListAdapter tpAdapter;
    @BindObj
    ProgramHorizontalAdapter programAdapter;
    /**
     * The first pay-center recommendation, or null when the query returned an empty list; it
     * controls the header banner.
     */
    RecommendBean recommend;
    /**
     * Set once by selectDefaultProduct and then replaced by row taps; stays null while products is
     * empty and is what the pay button hands to the host.
     */
    ProductBean selectedProduct;
    /**
     * Only appended to, never cleared; the network query that appends to it runs only when it is
     * still empty after init.
     */
    List<ProductBean> products = new ArrayList<>();
    /**
     * Holds at most five ids; see getFiveMatchedElitedProgram.
     */
    List<Integer> programIds;
    List<TrainingPlanTemplate> templates;



    /**
     * Takes the first five of the sorted cached ids, for example ids 8 long give the first 5 and
     * ids 3 long give all 3; subList returns a view of that list, not a copy.
     */
    private List<Integer> getFiveMatchedElitedProgram() {
        final List<Integer> cachedProgramIds = ProgramManager.getInstance().getSortedCachedEssenceProgramIds();
        return cachedProgramIds.size() > 5 ? cachedProgramIds.subList(0, 5) : cachedProgramIds;
    }

    /**
     * The response body is not used; on success the ids are re-read from the cache, and failures
     * are silently ignored, leaving the list as it was.
     */
    private void loadProgramIds() {
        ProgramManager.getInstance().queryProgramCategory(getContext(), new ActionTask.ResultCallback<ProgramsCategoryResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final ProgramsCategoryResponseBean response) {
                if (com.talrizo.core.bean.response.ResponseBean.isSuccess(response)) {
                    // Adapters and views are updated on the UI thread, so the result is posted
                    // there before refreshing.
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VipPayFragment.this.programIds = getFiveMatchedElitedProgram();
                            refreshPrograms();
                        }
                    });
                }
            }
        });
    }

    /**
     * Only picks when nothing is selected yet, so a user's choice survives later reloads; products
     * is sorted in place first and the head becomes the default, and an empty list leaves the
     * selection null.
     */
    private void selectDefaultProduct() {
        if (selectedProduct==null) {
            if (products.size()>0) {
                ProductManager.sortProducts(products);
                selectedProduct = products.get(0);
            }
        }
    }

    /**
     * Mirrors loadProgramIds: on success the templates are re-read as a copy from the manager, and
     * failures are ignored.
     */
    private void loadTemplates() {
        SyllabusManager.getInstance().queryAllTemplate(getContext(), true, new ActionTask.ResultCallback<TrainingPlanTemplatesResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final TrainingPlanTemplatesResponseBean response) {
                if (ResponseBean.isSuccess(response)) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            templates = SyllabusManager.getInstance().getTemplateSamplesCopy();
                            refreshTemplates();
                        }
                    });
                }
            }
        });
    }

    /**
     * The click listener is attached even when the banner is hidden; the image is cleared with
     * null when there is no recommendation.
     */
    private void updateTipHeader() {
        headerTipView.setVisibility(recommend!=null ? View.VISIBLE : View.GONE);
        tipImage.setImage(recommend!=null?recommend.getPhoto():null);
        headerTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolUrlHandler.parseUrl((BaseActivity) getActivity(), recommend.getUrl());
                EventLogger.logRecommendClicked(recommend);
            }
        });
    }

    /**
     * The program-pay host changes the intro wording in reloadUi.
     */
    private boolean isProgramPay() {
        return getActivity() instanceof ProgramPayActivity;
    }

    private void refreshPrograms() {
        programAdapter.setProgramIds(programIds);
        programAdapter.notifyDataSetChanged();
    }

    /**
     * The first argument to setTps is always null here; only the template list is supplied.
     */
    private void refreshTemplates() {
        tpAdapter.setTps(null, templates);
        tpAdapter.notifyDataSetChanged();

    }
    /**
     * Starts at construction time and is updated in onStop; onRestart compares against it to
     * decide whether to re-check membership.
     */
    long lastStopTime = System.currentTimeMillis();
    @Override
    protected void onRestart() {
        super.onRestart();
        reloadUiIfReady();
        // Re-check the VIP state when coming back after more than five seconds
        if (Math.abs(System.currentTimeMillis()-lastStopTime) > 5 * 1000) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ContextManager.getInstance().checkVip(getContext(), null);
                }
            }, 1000);
        }
    }

    /**
     * Whether the logged-in user's avatar, name and expiry date are shown above the products.
     */
    boolean showProfile;

    /**
     * Wires the adapters, fills lists from caches and arguments, draws once, then starts the
     * network queries whose callbacks redraw when they finish.
     */
    @Override
    protected void init(Bundle bundle) {
        programAdapter.setFromVipIntroPage(true);
        programRecyclerView.setHorizontalAdapter(programAdapter);
        planRecyclerView.setHorizontalAdapter(tpAdapter);
        userCommentAdapter.loadComments();
        userCommentPage.setAdapter(userCommentAdapter);
        userCommentAdapter.notifyDataSetChanged();
        // Sized from the real count, which is three after loadComments, not from the looping
        // pager's virtual count.
        pageIndicator.setPageSize(userCommentAdapter.getRealCount());
        pageIndicator.setCurrentItem(userCommentPage.getCurrentItemFixed());
        userCommentPage.setLoopOnPageChangeListener(new LoopViewPager.SimpleOnLoopPageChangeListener(){
            @Override
            public void onPageSelected(int position, int virtualPosition) {
                // position is the real index, so it can go straight to the indicator.
                pageIndicator.setCurrentItem(position);
                super.onPageSelected(position, virtualPosition);
            }
        });
        // Cached values are used first; an empty list here triggers loadProgramIds or
        // loadTemplates further down.
        programIds = getFiveMatchedElitedProgram();
        templates = SyllabusManager.getInstance().getTemplateSamplesCopy();

        // Defaults to true when the key is absent, but is also false when logged out; the syllabus
        // pay host always turns it off.
        showProfile = bundle.getBoolean("KEY_SHOW_PROFILE", true) && ContextManager.getInstance().isLoggedIn();
        if (getActivity() instanceof SyllabusPayActivity) {
            showProfile = false;
        }

        // Products passed as a JSON string take priority; a null or empty result falls back to the
        // cached VIP products.
        List<ProductBean> ps = JsonUtil.fromJsonStringToList(bundle.getString("KEY_LIST_PRODUCTS"), ProductBean.class);
        if (ps==null || ps.size()==0) {
            ps = ProductManager.getInstance().getCachedVipProducts();
        }
        // The cached list may also be null, so nothing is added in that case.
        if (ps!=null) {
            products.addAll(ps);
        }

        findViewById(R.id.exchangeCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("click_vip_exchange_code");
                FlowUtil.startRedeemCode(VipPayFragment.this.asHost());
            }
        });

        // A default is chosen before the first draw so the total and pay button already reflect a
        // product.
        selectDefaultProduct();

        reloadUiIfReady();

        // The network query runs only when neither the arguments nor the cache gave any product; a
        // successful response with a null list does nothing, and a failure shows a network error.
        if (products.size()==0) {
            ProductManager.getInstance().queryVipProducts(getContext(), new ActionTask.ResultCallback<ProductsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final ProductsResponseBean response) {
                    if (ResponseBean.isSuccess(response)) {
                        if (response.getProducts()!=null) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    products.addAll(response.getProducts());
                                    selectDefaultProduct();
                                    reloadUiIfReady();
                                }
                            });
                        }
                    } else {
                        showNetworkError(response);
                    }
                }
            });
        }
        // A success with an empty list sets recommend to null, which hides the header banner.
        InfoManager.getInstance().queryPayCenterTips(getContext(), new ActionTask.ResultCallback<RecommendsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final RecommendsResponseBean response) {
                if (ResponseBean.isSuccess(response)) {
                    if (response.getRecommends()!=null) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recommend = response.getRecommends().size()>0 ? response.getRecommends().get(0) : null;
                                updateTipHeader();
                            }
                        });
                    }
                }
            }
        });
        // Membership changes arrive through onNotification, which redraws the page.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_USER_VIP_UPDATE");

        if (programIds==null || programIds.size()==0) {
            loadProgramIds();
        }
        if (templates==null || templates.size()==0) {
            loadTemplates();
        }
        // Starts ticked to match agreementChecked being true.
        serviceAgreementCheck.setSelected(true);
        // On a successful check the page is redrawn so the VIP wording and expiry date can change.
        ContextManager.getInstance().checkVip(getContext(), new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean response) {
                if (ResponseBean.isSuccess(response)) {
                    reloadUiIfReady();
                }
            }
        });
    }

    /**
     * Opens the user agreement URL from the system config in a web view.
     */
    @BindClick(R.id.service_agreement)
    public void onClickServiceAgreement(View v) {
        EventLogger.logEvent("click_vip_protocol");
        FlowUtil.startWebView(getContext(), SystemConfigManager.getInstance().getUserAgreementUrl());
    }

    @BindView(R.id.service_agreement_check)
    LinearLayout serviceAgreementCheck;

    /**
     * Gates the pay button; toggled together with the check view's selected state.
     */
    Boolean agreementChecked = true;

    @Override
    public void onNotification(String name, Object obj) {
        if ("NOTIFICATION_USER_VIP_UPDATE".equals(name)) {
            reloadUiIfReady();
        }
    }

    /**
     * Flips the flag and mirrors it on the view so the checkbox image matches what the pay button
     * tests.
     */
    @BindClick(R.id.service_agreement_check)
    public void onSelectServiceAgreement(View v) {
        agreementChecked = !agreementChecked;
        serviceAgreementCheck.setSelected(agreementChecked);
    }

    /**
     * A logged-out user is sent to login instead; the chat title depends on whether the host is
     * the syllabus pay activity.
     */
    @BindClick(R.id.customServices)
    public void onServiceClicked(View v) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(asHost(), null, 0);
            return;
        }
        String title = getActivity() instanceof SyllabusPayActivity ? "购买会员-课程表" : "会员购买页";
        FlowUtil.startCustomServices(asHost(), null, "http://service.example", title, title, SystemConfigManager.getInstance().getVipIMGroupId(), 0);
    }

    /**
     * Records the stop time used by onRestart's five-second test.
     */
    @Override
    public void onStop() {
        super.onStop();
        lastStopTime = System.currentTimeMillis();
    }

    /**
     * Every listed privilege view opens the same VIP intro web page.
     */
    @BindClick({R.id.vip_right_productBuy, R.id.vip_right_liveBuyView, R.id.vip_right_lives1, R.id.vip_right_practice, R.id.vip_right_srp1, R.id.vip_right_srp2, R.id.vip_right_upgrade1, R.id.vip_right_upgrade2, R.id.vip_right_practice1, R.id.vip_right_practice2, R.id.vip_right_laboratoryContainer, R.id.vip_right_allLivesBuy})
    public void onVipRightClicked(View v) {
        FlowUtil.startWebView(getContext(), SystemConfigManager.getInstance().getVipIntroUrl(), "会员特权", false, true, null);

    }
    /**
     * Redraws the entire page from the shared fields, so it can be called repeatedly after any
     * data change.
     */
    @Override
    protected void reloadUi(final ModelNotifier e) {
        View productContent = findViewById(R.id.productContent);
        if (products.size() > 0) {
            productContent.setVisibility(View.VISIBLE);
        } else {
            productContent.setVisibility(View.GONE);
        }
        refreshPrograms();
        refreshTemplates();
        // Sorting before the row loop makes the rows follow the sorted order; selectedProduct is
        // held by reference, so it is unaffected.
        ProductManager.sortProducts(products);
        View profileContainer = findViewById(R.id.profileContainer);

        profileContainer.setVisibility(showProfile ? View.VISIBLE : View.GONE);
        if (showProfile) {
            LazyLoadingImageView avatar = (LazyLoadingImageView) profileContainer.findViewById(R.id.avatar);
            ImageView userIdentifier = (ImageView) profileContainer.findViewById(R.id.userIdentifier);
            TextView userName = (TextView) profileContainer.findViewById(R.id.userName);
            TextView userDesc = (TextView) profileContainer.findViewById(R.id.userDesc);
            UserBean user = ContextManager.getInstance().getCurrentUser();
            avatar.setImageId(user.getAvatar(), "small2");
            ViewUtil.updateUserIdentifier(userIdentifier, user);


            userName.setText(user.getUsername());

            PayMemberBean pm = ContextManager.getInstance().getPayMember();
            // Shows the membership expiry date, formatted with year, month and day; with no pay
            // member the line is cleared and hidden.
            userDesc.setText(pm!=null ? DateFormat.format("过期时间：yyyy-M-d", pm.getFailureTime()) : null);
            userDesc.setVisibility(pm!=null ? View.VISIBLE : View.GONE);
        }

        TextView vipDesc = (TextView) findViewById(R.id.vipIntroContainer).findViewById(R.id.vipDesc);
        ViewGroup vipProductContainer = (ViewGroup) findViewById(R.id.vipProductContainer);
        TextView totalPrice = (TextView) findViewById(R.id.totalPrice);
        TextView totalPriceOrig = (TextView) findViewById(R.id.totalPriceOrig);
        TextView productDesc = (TextView) findViewById(R.id.productDesc);
        View payButton = findViewById(R.id.payButton);

        // Current members see renewal wording; others see an intro whose last word depends on
        // isProgramPay.
        if (ContextManager.getInstance().isVip()) {
            vipDesc.setText("续费会员，成就更好的你");
        } else {
            vipDesc.setText("一次开通，享全部精品" + (isProgramPay() ? "课程" : "训练"));
        }
        // At most three product rows are shown. Example: two products and three existing children
        // leaves child index 2 hidden by the next loop.
        int N = products!=null ? products.size() : 0;
        N = Math.min(N, 3);
        for (int i = N; i < vipProductContainer.getChildCount(); i++) {
            View itemView1 = vipProductContainer.getChildAt(i);
            itemView1.setVisibility(View.GONE);
        }
        for (int i = 0; i < N; i++) {
            final ProductBean product = products.get(i);
            // Average price per 30-day month
            int addDayCount = product.getAddMemberTimeMonth() * 30 + product.getAddMemberTimeDay();
            // The day count is turned into months rounded to two places, and the fixed price is
            // divided by that. Example: 12 months and 0 days give 360 days, 360/30 = 12.00, so a
            // price of 198 gives 16.50; 45 days give 1.50 months.
            BigDecimal avg = ProductBean.getPriceFixed(product).divide(new BigDecimal(addDayCount).divide(new BigDecimal(30), 2, BigDecimal.ROUND_HALF_UP), 2, BigDecimal.ROUND_HALF_UP);

            View itemView;
            // Existing children are reused and a new row is inflated only when there are too few;
            // it is added only when it has no parent, so a reused row is not added twice.
            if (i < vipProductContainer.getChildCount()) {
                itemView = vipProductContainer.getChildAt(i);
            } else {
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.vip_intro_and_pay_item, vipProductContainer, false);
            }
            if (itemView.getParent()==null) {
                vipProductContainer.addView(itemView);
            }
            itemView.setVisibility(View.VISIBLE);
            TextView productName = (TextView) itemView.findViewById(R.id.title);
            productName.setText(product.getName());
            itemView.findViewById(R.id.recommend).setVisibility(ProductBean.isRecommend(product) ? View.VISIBLE : View.GONE);
            itemView.findViewById(R.id.limit).setVisibility(ProductBean.isLimit(product) ? View.VISIBLE : View.GONE);

            TextView avrText = ((TextView) itemView.findViewById(R.id.avg));
            // Averages of at least 1 are shown with intValue, which truncates, so 16.50 shows as
            // 16; smaller values go through formatPrice to keep the decimals.
            avrText.setText("月均" + (avg.compareTo(BigDecimal.ONE)>=0 ? avg.intValue() : FormatUtil.formatPrice(avg)) + "元");
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting a row redraws everything, which moves the highlight and updates
                    // the total and promotion text.
                    selectedProduct = product;
                    reloadUiIfReady();
                }
            });
            // Highlighting compares product ids, not references, so a selection still matches
            // after the list is sorted or refilled.
            itemView.setSelected(selectedProduct!=null && product.getId()==selectedProduct.getId());

            View borderTop = ((View) itemView.findViewById(R.id.borderTop));
            // The first row has no top border, so the dividers only appear between rows.
            borderTop.setVisibility(i==0 ? View.GONE : View.VISIBLE);



            TextView giveaway = (TextView) itemView.findViewById(R.id.giveaway);
            giveaway.setText(product.getGiveaway());
            // A null or blank giveaway text hides the label.
            giveaway.setVisibility(product.getGiveaway() !=null && product.getGiveaway().trim().length()>0 ? View.VISIBLE : View.GONE);


            TextView productPrice = (TextView) itemView.findViewById(R.id.priceFixed);
            productPrice.setText("¥" + FormatUtil.formatPrice(ProductBean.getPriceFixed(product)));
        }

        // price is the original price and priceFixed the charged one; both are null without a
        // selection, and formatPrice receives null in that case.
        BigDecimal price = selectedProduct!=null?selectedProduct.getPrice():null;
        BigDecimal priceFixed = selectedProduct!=null?ProductBean.getPriceFixed(selectedProduct):null;

        totalPrice.setText("¥ "+ FormatUtil.formatPrice(priceFixed));
        totalPriceOrig.setText("¥" + FormatUtil.formatPrice(price));
        totalPriceOrig.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // The struck-through original shows only when it is higher. Example: 298 against 198 is
        // shown, while equal prices are hidden.
        totalPriceOrig.setVisibility(price!=null && priceFixed!=null && price.compareTo(priceFixed)>0?View.VISIBLE:View.GONE);

        // Payment needs the agreement ticked and a host implementing OnVipPayListener; otherwise a
        // toast is shown or nothing happens. The product passed may be null.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreementChecked) {
                    FragmentActivity activity = VipPayFragment.this.getActivity();
                    if (activity instanceof VipPayFragment.OnVipPayListener) {
                        ((VipPayFragment.OnVipPayListener) activity).onVipPay(selectedProduct);
                    }
                } else {
                    ViewUtil.showToastCustom(VipPayFragment.this.getActivity(), "请先阅读并同意服务协议后再次购买");
                }
            }
        });

        // The promotion text is shown only when both prices exist and the description is not
        // blank; otherwise it stays hidden.
        String promotionDesc = selectedProduct != null ? selectedProduct.getPromotionDesc() : null;
        productDesc.setVisibility(View.GONE);
        if (price!=null && priceFixed!=null) {
            if (promotionDesc!=null && promotionDesc.trim().length()>0) {
                productDesc.setVisibility(View.VISIBLE);
                productDesc.setText(promotionDesc);
            }
        }
        // The customer-service entry is hidden when the system config asks to hide it for members.
        customServices.setVisibility(!SystemConfigManager.getInstance().isHideIm4Member() ? View.VISIBLE : View.GONE);
    }

    /**
     * Implemented by the host activity to carry out the purchase of the chosen product.
     */
    static public interface OnVipPayListener {
        public void onVipPay(ProductBean product);
    }


    /**
     * Supplies the looping comment pager from a fixed in-memory list; LoopAdapter passes real
     * positions into comments.
     */
    public static class UserCommentAdapter extends LoopViewPager.LoopAdapter {
        private class UserComment {
            String name;
            String role;

            public UserComment(String name, String role, String comment, String avatar) {
                this.name = name;
                this.role = role;
                this.comment = comment;
                this.avatar = avatar;
            }

            String comment;
            String avatar;
        }

        /**
         * Null until loadComments runs, during which getRealCount reports 0.
         */
        private ArrayList<UserComment> comments;

        @Override
        public int getRealCount() {
            return comments!=null ? comments.size() : 0;
        }

        /**
         * Replaces the whole list on each call with three fixed comments whose avatars are
         * relative image paths.
         */
        public void loadComments() {
            comments = new ArrayList<>();

            comments.add(new UserComment("小林", "银行职员", "“如果你去健身房，一年最少要1000元，而\"即刻运动\"会员一天仅需一元，就能享用顶级健身教练编排的专业训练计划，让你足不出户，练出有好身材，相信我，一个成功瘦身七十斤的胖子！”", "ft-info/ft3_hykw_user1.jpg"));
            comments.add(new UserComment("SunnyDay", "全职宝妈", "“跟着\"即刻运动\"视频训练快一年了，很多课程都非常喜欢，特别是Li老师的瑜伽。每天只需花1块钱，不用去健身房就能锻炼出健康的身体、完美的曲线，超级适合忙碌的宝妈！”", "ft-info/ft3_hykw_user2.jpg"));
            comments.add(new UserComment("Lily Wang 莉莉", "瑜伽、普拉提教练", "“\"即刻运动\"的精品课程非常好，会员可以免费试使用所有精品课程，而且新课程上线也可以提前体验。授课的老师非常专业，我是一个瑜伽、普拉提教练，\"即刻运动\"对我的学习都是十分有帮助的！”", "ft-info/ft3_hykw_user3.jpg"));
        }

        /**
         * Removes the page view that instantiateItem added to the container.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, int virtualPosition, View object) {
            container.removeView(object);
        }

        /**
         * position indexes comments directly; the page is inflated unattached, added to the
         * container by hand, and returned as the page's key for destroyItem.
         */
        @Override
        public View instantiateItem(ViewGroup container, int position, int virtualPosition) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.user_comment_page, container, false);
            UserComment comment = comments.get(position);
            ((LazyLoadingImageView) view.findViewById(R.id.avatar)).setImageMediumRound(comment.avatar);
            ((TextView) view.findViewById(R.id.name)).setText(comment.name);
            ((TextView) view.findViewById(R.id.userDesc)).setText(comment.role);
            ((TextView) view.findViewById(R.id.comment)).setText(comment.comment);
            container.addView(view);
            return view;
        }


    }
}
