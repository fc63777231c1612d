/*
 * Shows the progress of one exchange or return-and-refund request that belongs to a single entry
 * of a shop order. The order comes from the shop cache by serial id and the entry by id, and the
 * service is looked up from both. These three fields are the shared state that every click handler
 * reads and that the query callbacks replace. A header panel shows the current status, and a list
 * shows one row per stage reached, newest first, built by ServiceAdapter from the status string.
 * Pull-to-refresh, onStart and signing re-query the order and redraw through reloadUi, while a
 * successful cancel re-queries and then closes the screen.
 */
package com.valnovio.talrizo.module.shop.service;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.shop.ShopOrder;
import com.talrizo.core.bean.shop.ShopOrderEntry;
import com.talrizo.core.bean.shop.ShopService;
import com.talrizo.core.bean.shop.response.ShopOrderResponseBean;
import com.talrizo.core.business.shop.ShopCacheManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.shop_service)
public class ShopExchangeRefundServiceActivity extends BaseActivityPh {

    @BindView(R.id.listView)
    RecyclerView listView;

    /**
     * Current order, entry and service. They are set in init and replaced on the UI thread by the
     * query callbacks, and every view update and click handler reads them. service may stay null
     * when the entry has no service, and the update methods then hide everything.
     */
    ShopOrder order;
    ShopOrderEntry entry;
    ShopService service;

    /**
     * Wraps one section of a row. Subclasses look up their child views inside that section rather
     * than in the whole row, so sections can reuse ids such as time or title without one lookup
     * picking up another section's view.
     */
    static class SectionHolder {
        View itemView;

        public SectionHolder(View ph) {
            this.itemView = ph;
        }
    }

    /**
     * Views of the refunded section: a timestamp plus the express company and tracking number that
     * onBindViewHolder fills in.
     */
    static class RefundedHolder extends SectionHolder {
        TextView timeView;
        TextView expressCompanyView;
        TextView trackNoView;

        public RefundedHolder(View ph) {
            super(ph);
            this.timeView = ph.findViewById(R.id.time);
            this.expressCompanyView = ph.findViewById(R.id.expressCompany);
            this.trackNoView = ph.findViewById(R.id.trackNo);
        }
    }

    /**
     * Views of the created section. Besides the values, it holds the title labels that
     * onBindViewHolder rewrites for exchange or refund, and the amount container that is hidden as
     * a unit.
     */
    static class CreatedHolder extends SectionHolder {
        TextView timeView;

        TextView serviceView;
        TextView reasonView;
        TextView descView;
        TextView serialIdView;

        TextView reasonTitleView;
        TextView descTitleView;
        TextView serialIdTitleView;

        View amountContainer;
        TextView amountView;

        public CreatedHolder(View ph) {
            super(ph);
            this.timeView = ph.findViewById(R.id.time);
            this.serviceView = ph.findViewById(R.id.service);
            this.reasonView = ph.findViewById(R.id.reason);
            this.descView = ph.findViewById(R.id.desc);
            this.serialIdView = ph.findViewById(R.id.serailId);

            this.reasonTitleView = ph.findViewById(R.id.reasonTitle);
            this.descTitleView = ph.findViewById(R.id.descTitle);
            this.serialIdTitleView = ph.findViewById(R.id.serailIdTitle);

            this.amountContainer = ph.findViewById(R.id.amountContainer);
            this.amountView = ph.findViewById(R.id.amount);
        }
    }

    /**
     * Views of the Exchanged stage, filled from the supplier's shipment of the replacement.
     */
    static class ExchangingHolder extends SectionHolder {
        TextView timeView;

        TextView expressCompanyView;
        TextView trackNoView;

        public ExchangingHolder(View ph) {
            super(ph);
            this.timeView = ph.findViewById(R.id.time);

            this.expressCompanyView = ph.findViewById(R.id.expressCompany);
            this.trackNoView = ph.findViewById(R.id.trackNo);
        }
    }

    /**
     * Views of the approved section. They show the supplier's name, mobile and address that the
     * item must be posted to.
     */
    static class ApprovedHolder extends SectionHolder {
        TextView timeView;
        TextView titleView;
        TextView userNameView;
        TextView mobileView;
        TextView addressView;

        TextView addressTitleView;

        public ApprovedHolder(View ph) {
            super(ph);
            this.timeView = ph.findViewById(R.id.time);
            this.titleView = ph.findViewById(R.id.title);
            this.userNameView = ph.findViewById(R.id.userName);
            this.mobileView = ph.findViewById(R.id.mobile);
            this.addressView = ph.findViewById(R.id.address);

            this.addressTitleView = ph.findViewById(R.id.addressTitle);
        }
    }

    /**
     * Views of the refused section: when it happened, a heading and the refuse reason.
     */
    static class RefusedHolder extends SectionHolder {
        TextView timeView;
        TextView titleView;
        TextView reasonView;

        public RefusedHolder(View ph) {
            super(ph);
            this.timeView = ph.findViewById(R.id.time);
            this.titleView = ph.findViewById(R.id.title);
            this.reasonView = ph.findViewById(R.id.reason);
        }
    }

    /**
     * Views of the sent-back section. The name, mobile and address views are found inside their
     * own containers, so onBindViewHolder can hide each container as a whole when the request is
     * not an exchange.
     */
    static class SentbackHolder extends SectionHolder {
        TextView timeView;

        TextView expressCompanyView;
        TextView trackNoView;

        View userNameContainer;
        View mobileContainer;
        View addressContainer;

        TextView userNameView;
        TextView mobileView;
        TextView addressView;

        public SentbackHolder(View ph) {
            super(ph);
            this.timeView = ph.findViewById(R.id.time);

            this.expressCompanyView = ph.findViewById(R.id.expressCompany);
            this.trackNoView = ph.findViewById(R.id.trackNo);

            this.userNameContainer = ph.findViewById(R.id.userNameContainer);
            this.mobileContainer = ph.findViewById(R.id.mobileContainer);
            this.addressContainer = ph.findViewById(R.id.addressContainer);
            this.userNameView = userNameContainer.findViewById(R.id.userName);
            this.mobileView = mobileContainer.findViewById(R.id.mobile);
            this.addressView = addressContainer.findViewById(R.id.address);
        }
    }

    /**
     * One list row whose layout holds all six stage sections at once. Binding hides every section
     * and then shows the one that matches the row's status.
     */
    static class ServiceItemHolder extends BaseViewHolder {
        RefusedHolder refusedHolder;
        SentbackHolder sentbackHolder;
        CreatedHolder createdHolder;
        ApprovedHolder approvedHolder;
        ExchangingHolder exchangingHolder;
        RefundedHolder refundedHolder;

        /**
         * The section ids must all exist in shop_service_item. Each sub-holder calls findViewById
         * on the view it receives, so a missing section would fail here when the row is created.
         */
        public ServiceItemHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
            refusedHolder = new RefusedHolder(findViewById(R.id.refused));
            sentbackHolder = new SentbackHolder(findViewById(R.id.sentback));
            createdHolder = new CreatedHolder(findViewById(R.id.created));
            approvedHolder = new ApprovedHolder(findViewById(R.id.approved));
            exchangingHolder = new ExchangingHolder(findViewById(R.id.exchanging));
            refundedHolder = new RefundedHolder(findViewById(R.id.refunded));
        }

        /**
         * Needed because rows are recycled. Without it, a holder reused for another stage would
         * still show the section from its previous binding.
         */
        private void hideAll() {
            refusedHolder.itemView.setVisibility(View.GONE);
            sentbackHolder.itemView.setVisibility(View.GONE);
            createdHolder.itemView.setVisibility(View.GONE);
            approvedHolder.itemView.setVisibility(View.GONE);
            exchangingHolder.itemView.setVisibility(View.GONE);
            refundedHolder.itemView.setVisibility(View.GONE);
        }

    }

    /**
     * Turns the service's current status into the list of stages it has passed through. Each stage
     * is one row, ordered from the latest to the first.
     */
    public static class ServiceAdapter extends ItemAdapter<ServiceItemHolder> {
        ShopService service;
        /**
         * Status strings, one per row. Rows are only added when service is non-null, so
         * onBindViewHolder can read service without a null check.
         */
        List<String > statuses = new ArrayList<>();

        /**
         * Replaces the service and rebuilds the rows from its status. For example, Sentback gives
         * the rows Sentback, Approved, Created, and Refunded gives Refunded, Approved, Created.
         * Signed gives the same four rows as Exchanged. A null service, or a status not listed
         * here such as Cancelled, leaves zero rows.
         */
        public void setService(ShopService service) {
            this.service = service;
            statuses.clear();
            if (service != null) {
                if ("Created".equals(service.getStatus())) {
                    statuses.add("Created");
                } else if ("Approved".equals(service.getStatus())) {
                    statuses.add("Approved");
                    statuses.add("Created");
                } else if ("Refused".equals(service.getStatus())) {
                    statuses.add("Refused");
                    statuses.add("Created");
                } else if ("Sentback".equals(service.getStatus())) {
                    statuses.add("Sentback");
                    statuses.add("Approved");
                    statuses.add("Created");
                } else if ("Exchanged".equals(service.getStatus())) {
                    statuses.add("Exchanged");
                    statuses.add("Sentback");
                    statuses.add("Approved");
                    statuses.add("Created");
                } else if ("Refunded".equals(service.getStatus())) {
                    statuses.add("Refunded");
                    statuses.add("Approved");
                    statuses.add("Created");
                } else if ("Signed".equals(service.getStatus())) {
                    statuses.add("Exchanged");
                    statuses.add("Sentback");
                    statuses.add("Approved");
                    statuses.add("Created");
                }
            }
        }

        /**
         * Row count is the number of stages collected by setService. It is zero until setService
         * has been called with a service whose status is listed.
         */
        @Override
        public int getRowCount() {
            return statuses.size();
        }

        /**
         * Returns the stage string for a row. That string is the value onBindViewHolder branches
         * on.
         */
        @Override
        public String getItem(int position) {
            return statuses.get(position);
        }

        /**
         * Fills the single visible section of a row from the service fields for that stage. The
         * same status string that picked the row's section decides which time, shipment or address
         * fields are used.
         */
        @Override
        public void onBindViewHolder(ServiceItemHolder holder, int position) {
            holder.hideAll();
            // Only the type Exchange counts as an exchange. Any other type, including null, is
            // shown with the return-and-refund wording.
            boolean isExchange = "Exchange".equals(service.getType());
            String status = getItem(position);

            if ("Created".equals(status)) {
                holder.createdHolder.itemView.setVisibility(View.VISIBLE);
                // DateFormat.format takes the time in milliseconds. The kk pattern gives 01 to 24
                // hours, so an event just after midnight reads as 24 rather than 00.
                holder.createdHolder.timeView.setText( DateFormat.format("yyyy-MM-dd kk:mm", service.getCreateTime()));

                holder.createdHolder.serviceView.setText(isExchange ? "换货" : "退货退款");
                holder.createdHolder.reasonView.setText(service.getReason());
                holder.createdHolder.descView.setText(service.getDesc());
                holder.createdHolder.serialIdView.setText(service.getSerialId());

                holder.createdHolder.reasonTitleView.setText(isExchange ? "换货原因：" : "退货原因：");
                holder.createdHolder.descTitleView.setText(isExchange ? "换货说明：" : "退货说明：");
                holder.createdHolder.serialIdTitleView.setText(isExchange ? "换货编号：" : "退货编号：");

                // The refund amount is shown only for a refund with a known amount. The text on
                // the next line is still set, but it stays hidden whenever the container is gone.
                holder.createdHolder.amountContainer.setVisibility(isExchange||service.getAmount()==null?View.GONE: View.VISIBLE);
                holder.createdHolder.amountView.setText(FormatUtil.formatPrice(service.getAmount()) + "元");

            } else if ("Approved".equals(status)) {
                holder.approvedHolder.itemView.setVisibility(View.VISIBLE);
                holder.approvedHolder.timeView.setText( DateFormat.format("yyyy-MM-dd kk:mm", service.getApproveTime()));

                holder.approvedHolder.titleView.setText(isExchange ? "客服已经同意了换货申请，请将商品邮寄到以下地址" : "客服已经同意了退货申请，请将商品邮寄到以下地址");
                holder.approvedHolder.userNameView.setText(service.getSupplierName());
                holder.approvedHolder.mobileView.setText(service.getSupplierMobile());
                // The false flag is passed through to ShopService.getSupplierAddressDesc. The
                // Sentback branch passes the same flag to getAddressDesc.
                holder.approvedHolder.addressView.setText(ShopService.getSupplierAddressDesc(service, false));

                holder.approvedHolder.addressTitleView.setText(isExchange ? "换货地址：" : "退货地址：");

            } else if ("Refused".equals(status)) {
                holder.refusedHolder.itemView.setVisibility(View.VISIBLE);
                // A refuse time of zero or less clears the time text instead of formatting it, so
                // no epoch-based date is shown.
                holder.refusedHolder.timeView.setText( service.getRefuseTime() > 0 ? DateFormat.format("yyyy-MM-dd kk:mm", service.getRefuseTime()):null);
                holder.refusedHolder.reasonView.setText(service.getRefuseReason());
                holder.refusedHolder.titleView.setText(isExchange ? "客服拒绝您的换货申请" : "客服拒绝您的退货申请");
            } else if ("Sentback".equals(status)) {
                holder.sentbackHolder.itemView.setVisibility(View.VISIBLE);
                holder.sentbackHolder.timeView.setText(DateFormat.format("yyyy-MM-dd kk:mm", service.getSendbackTime()));
                holder.sentbackHolder.expressCompanyView.setText(service.getExpressCompany());
                holder.sentbackHolder.trackNoView.setText(service.getTrackingNo());

                // For an exchange, the sent-back section also shows the name, mobile and address
                // stored on the service. For a refund the three containers are hidden. They are
                // set both ways on every bind because the holder may be recycled.
                if (ShopService.isExchange(service)) {
                    holder.sentbackHolder.userNameContainer.setVisibility(View.VISIBLE);
                    holder.sentbackHolder.mobileContainer.setVisibility(View.VISIBLE);
                    holder.sentbackHolder.addressContainer.setVisibility(View.VISIBLE);

                    holder.sentbackHolder.userNameView.setText(service.getAddrName());
                    holder.sentbackHolder.mobileView.setText(service.getAddrMobile());
                    holder.sentbackHolder.addressView.setText(ShopService.getAddressDesc(service, false));
                } else {
                    holder.sentbackHolder.userNameContainer.setVisibility(View.GONE);
                    holder.sentbackHolder.mobileContainer.setVisibility(View.GONE);
                    holder.sentbackHolder.addressContainer.setVisibility(View.GONE);
                }
            } else if ("Exchanged".equals(status)) {
                holder.exchangingHolder.itemView.setVisibility(View.VISIBLE);
                holder.exchangingHolder.timeView.setText(DateFormat.format("yyyy-MM-dd kk:mm", service.getExchangeTime()));
                // This stage shows the supplier's express company and tracking number, not the
                // customer's, since it covers the goods coming back from the supplier.
                holder.exchangingHolder.expressCompanyView.setText(service.getSupplierExpressCompany());
                holder.exchangingHolder.trackNoView.setText(service.getSupplierTrackingNo());
            } else if ("Signed".equals(status)) {
            } else if ("Cancelled".equals(status)) {
            } else if ("Refunded".equals(status)) {
                // The Refunded row shows the sentback time and the customer's express company and
                // tracking number, reusing the same fields as the Sentback row.
                holder.refundedHolder.itemView.setVisibility(View.VISIBLE);
                holder.refundedHolder.timeView.setText(DateFormat.format("yyyy-MM-dd kk:mm", service.getSendbackTime()));
                holder.refundedHolder.expressCompanyView.setText(service.getExpressCompany());
                holder.refundedHolder.trackNoView.setText(service.getTrackingNo());
            }
        }

        @Override
        public ServiceItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same layout; viewType is ignored because all sections live in one
            // layout.
            return new ServiceItemHolder(parent, R.layout.shop_service_item);
        }
    }

    /**
     * The adapter instance is provided through the BindObj annotation. setupListView attaches it
     * to the list and reloadUi feeds it the service.
     */
    @BindObj
    ServiceAdapter viewAdapter;


    /**
     * Reads the order serial id and entry id from the extras and resolves them against the cached
     * order. If either the order or the entry can't be found, the screen closes before any view is
     * set up, so later methods can dereference order and entry.
     */
    @Override
    protected void init(Bundle extra) {
        order = ShopCacheManager.getInstance().getCachedOrder(extra.getString("KEY_S_ORDER_SERIALID"));
        entry = ShopOrder.getEntry(order, extra.getLong("KEY_L_ORDER_ENTRY_ID"));
        if (order == null || entry == null) {
            finish();
            return;
        }
        // service can still be null here. The list then has no rows and the header shows no status
        // panel until a refresh finds one.
        service = ShopOrder.getService(order, entry.getId());
        setupListView();
        listView.refresh(true);
    }

    /**
     * Attaches the adapter and the pull-to-refresh listener, then draws once from the cached data
     * so the screen isn't empty while the network query runs.
     */
    private void setupListView() {
        listView.setAdapter(viewAdapter);
        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Re-queries the order by its serial id. On success, the fields are replaced on
                // the UI thread, so reloadUi never sees them change part-way through.
                ShopCacheManager.getInstance().queryOrder(getContext(), order.getSerialId(), new ActionTask.ResultCallback<ShopOrderResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, final ShopOrderResponseBean result) {
                        if (ResponseBean.isSuccess(result)) {
                            listView.setLoading(false);
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    order = result.getOrder();
                                    // The entry and service are looked up again in the newly
                                    // fetched order. This keeps them from pointing at objects of
                                    // the old order.
                                    entry = ShopOrder.getEntry(order, entry.getId());
                                    service = ShopOrder.getService(order, entry.getId());
                                    // If the new order has no service for this entry, the fields
                                    // are updated but the screen keeps what it showed before.
                                    if (service == null) {
                                        return;
                                    }
                                    reloadUiNow();
                                }
                            });
                        } else {
                            // On failure, the loading state is cleared and an error is shown, and
                            // order, entry and service are left as they were.
                            listView.setLoading(false);
                            showNetworkError(result);
                        }
                    }
                });
            }
        });
        reloadUiNow();
    }

    /**
     * Redraws everything from the current fields: first the header and the cancel button, then the
     * list. setService must come before notifyDataSetChanged so the list counts and binds the new
     * rows.
     */
    @Override
    protected void reloadUi(ModelNotifier notifier) {
        updateStatusViews();
        updateCancelButton();
        viewAdapter.setService(service);
        viewAdapter.notifyDataSetChanged();
    }

    /**
     * Looks the service up again in the current order instead of reading the field. The button is
     * hidden first and shown only while the status is Created, the one state in which the button
     * is visible.
     */
    private void updateCancelButton() {
        ShopService _service = ShopOrder.getService(order, entry.getId());
        View cancelButton=findViewById(R.id.cancelButton);
        cancelButton.setVisibility(View.GONE);

        if (_service == null) {
            return;
        }

        if ("Created".equals(_service.getStatus())) {
            cancelButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Hides all seven header panels and then shows at most one, chosen by status. A null service,
     * or a status such as Cancelled that isn't listed, leaves the header blank.
     */
    private void updateStatusViews() {
        View headerView=findViewById(R.id.headerView);
        View createdView=headerView.findViewById(R.id.created);
        View sentbackView=headerView.findViewById(R.id.sentback);
        View exchangingView=headerView.findViewById(R.id.exchanging);
        View approvedView=headerView.findViewById(R.id.approved);
        View refusedView=headerView.findViewById(R.id.refused);
        View refundedView=headerView.findViewById(R.id.refunded);
        View signedView=headerView.findViewById(R.id.signed);

        createdView.setVisibility(View.GONE);
        sentbackView.setVisibility(View.GONE);
        exchangingView.setVisibility(View.GONE);
        approvedView.setVisibility(View.GONE);
        refusedView.setVisibility(View.GONE);
        refundedView.setVisibility(View.GONE);
        signedView.setVisibility(View.GONE);

        if( service == null){
            return ;
        }
        if( "Created".equals(service.getStatus())){
            createdView.setVisibility(View.VISIBLE);
        }
        else if( "Approved".equals(service.getStatus())){
            approvedView.setVisibility(View.VISIBLE);
            View leftView = approvedView.findViewById(R.id.approvedLeftTimeContainer);
            TextView leftTimeView = (TextView)leftView.findViewById(R.id.approvedLeftTime);

            // Time left before the goods must be sent back. Once the deadline has passed, the
            // countdown container is hidden.
            long leftMillis = service.getSendbackBefore()-System.currentTimeMillis();
            if( leftMillis>0 ){
                // Splits the remaining time into whole days, the hours left within the day, and
                // the minutes left within the hour. For example, 97,500,000 ms gives 1 day, 3
                // hours and 5 minutes, which is shown as 1天03小时. Minutes are added only when there
                // are no whole days, so 2 hours 7 minutes shows as 02小时07分. With under a minute
                // left, the text is empty but the container stays visible.
                int days = (int)(leftMillis/(1000*60*60*24));
                int hours = (int)(leftMillis%(1000*60*60*24)/(1000*60*60));
                int mins = (int)(leftMillis%(1000*60*60)/(1000*60));
                String s="";
                if( days>0){
                    s+=days+"天";
                }
                if( hours>0 || days>0 ){
                    s+=String.format("%02d小时", hours);
                }
                if( days==0 && (mins>0||hours>0||days>0)){
                    s+=String.format("%02d分", mins);
                }
                leftView.setVisibility(View.VISIBLE);
                leftTimeView.setText(s);
            }
            else{
                leftView.setVisibility(View.GONE);
            }
        }
        else if( "Refused".equals(service.getStatus())){
            refusedView.setVisibility(View.VISIBLE);
        }
        else if( "Sentback".equals(service.getStatus())){
            sentbackView.setVisibility(View.VISIBLE);
        }
        else if( "Exchanged".equals(service.getStatus())){
            exchangingView.setVisibility(View.VISIBLE);
            View leftView = exchangingView.findViewById(R.id.exchangeingLeftTimeContainer);
            TextView leftTimeView = (TextView)leftView.findViewById(R.id.exchangeingLeftTime);

            // Same countdown as the Approved panel, measured against the sign-before deadline.
            long leftMillis = service.getSignBefore()-System.currentTimeMillis();
            if( leftMillis>0 ){
                int days = (int)(leftMillis/(1000*60*60*24));
                int hours = (int)(leftMillis%(1000*60*60*24)/(1000*60*60));
                int mins = (int)(leftMillis%(1000*60*60)/(1000*60));
                String s="";
                if( days>0){
                    s+=days+"天";
                }
                if( hours>0 || days>0 ){
                    s+=String.format("%02d小时", hours);
                }
                if( days==0 && (mins>0||hours>0||days>0)){
                    s+=String.format("%02d分", mins);
                }
                leftView.setVisibility(View.VISIBLE);
                leftTimeView.setText(s);
            }
            else{
                leftView.setVisibility(View.GONE);
            }
        }
        else if( "Refunded".equals(service.getStatus())){
            refundedView.setVisibility(View.VISIBLE);
            TextView amountView = (TextView)refundedView.findViewById(R.id.refundedAmount);
            // The Refunded header shows the service amount, formatted by FormatUtil.formatPrice
            // with the yuan suffix.
            amountView.setText(FormatUtil.formatPrice(service.getAmount())+"元");
        }
        else if( "Signed".equals(service.getStatus())){
            signedView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Sends a cancel request for the service. If it succeeds, the order is queried again before
     * the screen finishes, so the cached order already holds the cancelled state. The loading
     * indicator stays up across both requests and is dismissed on every outcome.
     */
    public void onCancelClicked(View view) {
        if (service == null) {
            return;
        }

        showDefaultLoading();
        ShopCacheManager.getInstance().requestCancelService(getContext(), service.getSerialId(), new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, final ResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    ShopCacheManager.getInstance().queryOrder(getContext(), order.getSerialId(), new ActionTask.ResultCallback<ShopOrderResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, final ShopOrderResponseBean result) {
                            dismissLoading();
                            if (ResponseBean.isSuccess(result)) {
                                // The screen closes only after the follow-up order query succeeds.
                                // If that query fails, the user stays here and sees the error even
                                // though the cancel went through.
                                finish();
                            } else {
                                showNetworkError(result);
                            }
                        }
                    });

                } else {
                    dismissLoading();
                    showNetworkError(result);
                }

            }
        });
    }

    /**
     * Opens tracking for the shipment that matches the stage. At Sentback that is the customer's
     * parcel to the supplier; at Exchanged or Signed it is the supplier's parcel back. Other
     * statuses do nothing.
     */
    public void onViewLogisticsClicked(View view) {
        if (service != null) {
            if("Sentback".equals(service.getStatus())){
                FlowUtil.startLogistics(getHostInterface(), service.getExpressCompany(), service.getTrackingNo());
            }
            else if("Exchanged".equals(service.getStatus()) || "Signed".equals(service.getStatus())){
                FlowUtil.startLogistics(getHostInterface(), service.getSupplierExpressCompany(), service.getSupplierTrackingNo());
            }
        }
    }

    /**
     * Passes the whole service to the flow where the user enters the tracking details for the
     * goods they sent back.
     */
    public void onFillLogisticsClicked(View view){
        if (service != null) {
            FlowUtil.startShopServiceSentbackLogistics(getHostInterface(), service);
        }
    }

    /**
     * Starts a new exchange or refund application for the same order serial id and entry id.
     */
    public void onReapplyClicked(View view){
        if( order !=null && entry != null){
            FlowUtil.startShopExchangeRefund(getHostInterface(), order.getSerialId(), entry.getId());
        }
    }

    /**
     * Asks for confirmation first. On confirm, it sends the sign request for the service, then
     * queries the order, and on success redraws through refreshOrder. The loading indicator is
     * dismissed on each success or failure path.
     */
    public void onSignClicked(View view){
        if( order !=null && entry != null){
            ViewUtil.showAlert(getHostInterface(), "确认签收", "确认", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showDefaultLoading();
                    ShopCacheManager.getInstance().requestServiceSign(getContext(), service.getSerialId(), new ActionTask.ResultCallback<ResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, final ResponseBean result) {
                            if( ResponseBean.isSuccess(result)){
                                ShopCacheManager.getInstance().queryOrder(getContext(), order.getSerialId(), new ActionTask.ResultCallback<ShopOrderResponseBean>() {
                                    @Override
                                    public void actionFinished(ActionRequest request, ActionResponse response, final ShopOrderResponseBean result) {
                                        if( ResponseBean.isSuccess(result)){
                                            dismissLoading();
                                            // refreshOrder queries the order once more and then
                                            // replaces the fields and redraws the screen.
                                            refreshOrder();
                                        }
                                        else{
                                            dismissLoading();
                                            showNetworkError(result);
                                        }
                                    }
                                });

                            }
                            else{
                                dismissLoading();
                                showNetworkError(result);
                            }
                        }
                    });

                }
            }, null);
        }
    }

    /**
     * Re-queries each time the screen starts, including when the user returns from the logistics
     * or reapply flows, so the status reflects changes made there.
     */
    @Override
    protected void onStart() {
        super.onStart();
        refreshOrder();
    }

    /**
     * Replaces order and service with the fetched data and redraws on the UI thread. Unlike
     * pull-to-refresh, it keeps the existing entry and redraws even when no service is found.
     * Failed queries leave the screen unchanged and show no error.
     */
    private void refreshOrder() {
        ShopCacheManager.getInstance().queryOrder(getContext(), order.getSerialId(), new ActionTask.ResultCallback<ShopOrderResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, final ShopOrderResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            order = result.getOrder();
                            service = ShopOrder.getService(order, entry.getId());
                            reloadUiNow();
                        }
                    });
                }
            }
        });
    }
}
