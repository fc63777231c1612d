/*
 * Lists training plan templates as image rows, optionally led by a free recommendation, and opens
 * the matching screen when a row's image is tapped. If the launch bundle carries hint ids, only
 * those templates are listed, in that order, and just the uncached ones are fetched; otherwise the
 * cached recommendation plus the sample templates are listed and all templates are queried.
 * reloadUi rebuilds the adapter from the SyllabusManager and InfoManager caches each time, and
 * every network callback calls reloadUiNow so the list is redrawn from the updated cache. A
 * syllabus-join notification finishes the screen.
 */
package com.valnovio.talrizo.module.syllabus;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.RecommendBean;
import com.talrizo.core.bean.response.RecommendsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.syllabus.TrainingPlanTemplate;
import com.talrizo.core.bean.syllabus.response.TrainingPlanTemplatesResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.business.syllabus.SyllabusPlan;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ProtocolUrlHandler;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

@BindLayout(R.layout.syllabus_choose)
public class SyllabusChooseActivity extends BaseActivityPh implements NotificationCenter.NotificationListener {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.vipIntroFooter)
    View vipIntroFooter;

    @BindObj
    TemplateAdapter viewAdapter;

    /**
     * Template ids passed in the bundle; when non-empty the screen is in hint mode and shows only
     * these.
     */
    List<Integer> hintIds = new ArrayList<>();

    /**
     * Free recommendation from InfoManager's cache; it stays null until a cached value exists or
     * queryFreeTp returns one.
     */
    RecommendBean recommend;

    static class ItemViewHolder extends BaseViewHolder {
        @BindView(R.id.image)
        LazyLoadingImageView image;
        @BindView(R.id.imageContainer)
        View imageContainer;
        @BindView(R.id.indicatorIng)
        TextView indicatorIng;
        @BindView(R.id.indicatorFee)
        View indicatorFee;
        @BindView(R.id.itemIndicatorNew)
        View itemIndicatorNew;
        public ItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.syllabus_choose_item);
        }
    }

    interface ItemClickListener {
        public void onItemClicked(PlanItem planItem);
    }

    /**
     * Row model: each constructor sets just one of recommend or template, and binding and click
     * handling check recommend first.
     */
    static class PlanItem {
        RecommendBean recommend;
        TrainingPlanTemplate template;
        public PlanItem(TrainingPlanTemplate template) {
            this.template = template;
        }
        public PlanItem(RecommendBean recommend) {
            this.recommend = recommend;
        }
    }

    /**
     * Keeps its own list of rows; callers must call notifyDataSetChanged after setTemplates.
     */
    public static class TemplateAdapter extends ItemAdapter<ItemViewHolder> {
        List<PlanItem> templates = new ArrayList<>();

        ItemClickListener itemClickListener2;


        @Override
        public int getRowCount() {
            return this.templates.size();
        }

        public void setTemplates(List<PlanItem> templates) {
            this.templates.clear();
            // A null list leaves the adapter empty instead of failing.
            if (templates!=null) this.templates.addAll(templates);
        }

        @Override
        public PlanItem getItem(int row) {
            return this.templates.get(row);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {
            final PlanItem item = getItem(position);

            // Rows are recycled, so every badge's visibility is set on each bind; the fee badge is
            // always hidden here.
            itemViewHolder.indicatorFee.setVisibility(View.GONE);
            if (item.recommend!=null) {
                itemViewHolder.image.setImageIdLarge(item.recommend.getPhoto());
                itemViewHolder.imageContainer.setVisibility(View.VISIBLE);
                itemViewHolder.itemIndicatorNew.setVisibility(View.GONE);
                itemViewHolder.indicatorIng.setVisibility(View.GONE);
            } else {
                itemViewHolder.image.setImageIdLarge(item.template.getImgUrl());
                itemViewHolder.imageContainer.setVisibility(View.VISIBLE);

                // the template the user is currently following shows the "in progress" badge
                SyllabusPlan currentSyllabus = SyllabusManager.getInstance().getCurrentSyllabus();
                // True when the user's current plan was started from this row's template.
                boolean prompt = currentSyllabus != null && currentSyllabus.getTemplateId()==item.template.getId();
                // The "new" badge is suppressed on the in-progress row, so a row never shows both
                // badges.
                itemViewHolder.itemIndicatorNew.setVisibility(!prompt && SyllabusManager.getInstance().isNewSyllabus(item.template.getId()) ? View.VISIBLE : View.GONE);
                itemViewHolder.indicatorIng.setVisibility(prompt ? View.VISIBLE : View.GONE);
            }

            // Only the image area reacts to taps; the listener is read at click time, so setting
            // it after binding still works.
            itemViewHolder.imageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener2 !=null) itemClickListener2.onItemClicked(item);
                }
            });

        }

    }

    @Override
    protected void init(Bundle bundle) {
        LinkedHashSet<Integer> set = JsonUtil.fromJsonStringToLinkedSet(bundle.getString("KEY_LIST_HINT_IDS"), Integer.class);
        // A null or empty set leaves hintIds empty, which selects the full-list mode below.
        if (set!=null && set.size()>0) hintIds.addAll(set);

        recommend = InfoManager.getInstance().getFreeTp();

        recyclerView.setAdapter(viewAdapter);

        // Draws whatever is already cached before any request, so loading is shown only when that
        // leaves no rows.
        reloadUiNow();

        if (viewAdapter.getRowCount()==0) showDefaultLoading();
        if (hintIds.size() > 0) {
            // only fetch the hinted templates that are not cached yet
            List<Integer> ids = new ArrayList<>();
            for (int id : hintIds) {
                if (SyllabusManager.getInstance().getTemplate(id) == null) ids.add(id);
            }
            // If every hinted template is already cached, the list is filled and no loading was
            // shown, so nothing is fetched.
            if (ids.size()>0) {
                SyllabusManager.getInstance().queryTemplates(this, ids, new ActionTask.ResultCallback<TrainingPlanTemplatesResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, TrainingPlanTemplatesResponseBean responseBean) {
                        dismissLoading();
                        if (ResponseBean.isSuccess(responseBean)) {
                            reloadUiNow();
                        } else {
                            showNetworkError(responseBean);
                        }
                    }
                });
            }
        } else {
            // Full-list mode: the callback dismisses loading and redraws on success, or shows the
            // network error.
            SyllabusManager.getInstance().queryAllTemplate(getContext(), false, new ActionTask.ResultCallback<TrainingPlanTemplatesResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, TrainingPlanTemplatesResponseBean responseBean) {
                    dismissLoading();
                    if (ResponseBean.isSuccess(responseBean)) {
                        reloadUiNow();
                    } else {
                        showNetworkError(responseBean);
                    }
                }
            });
        }


        // The recommendation is fetched only when not cached; the callback rereads the cache
        // whatever the outcome, so a failure simply leaves no recommendation row.
        if (recommend==null) {
            InfoManager.getInstance().queryFreeTp(getContext(), new ActionTask.ResultCallback<RecommendsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, RecommendsResponseBean responseBean) {
                    recommend = InfoManager.getInstance().getFreeTp();
                    reloadUiNow();
                }
            });
        }

        viewAdapter.itemClickListener2 = new ItemClickListener() {
            @Override
            public void onItemClicked(PlanItem item) {
                if (item instanceof PlanItem) {
                    PlanItem templateItem = (PlanItem) item;
                    // Recommendation rows open their URL through the protocol handler and log the
                    // click.
                    if (item.recommend!=null) {
                        ProtocolUrlHandler.parseUrl(getActivity(), item.recommend.getUrl());
                        EventLogger.logRecommendClicked(item.recommend);
                    } else {
                        SyllabusPlan currentSyllabus = SyllabusManager.getInstance().getCurrentSyllabus();
                        // Tapping the template of the plan already in progress opens its detail;
                        // any other template opens a preview with the pay context.
                        if (currentSyllabus != null && currentSyllabus.getTemplateId() == templateItem.template.getId()) {
                            FlowUtil.startSyllabusPlanDetail(getHostInterface());
                        } else {
                            FlowUtil.startSyllabusPreview(getHostInterface(), templateItem.template.getId(), getPayContext());
                        }
                    }
                }
            }
        };

        // Joining a plan elsewhere closes this chooser through onNotification.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_SYLLABUS_JOIN");
    }

    @Override
    public void onNotification(String name, Object cargo) {
        if ("NOTIFICATION_SYLLABUS_JOIN".equals(name)) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Rebinding on each start refreshes the in-progress and new badges after changes made on
        // other screens, without a new request.
        viewAdapter.notifyDataSetChanged();
    }

    @BindClick(R.id.vipIntroFooter)
    public void onVipPromptClicked(View view) {
        FlowUtil.startVipPay(getHostInterface(), null, 0);
        EventLogger.logEvent("click_train_plan_list_bottom_buy_vip_guide");
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {

        // The VIP promotion footer is shown only to non-VIP users.
        vipIntroFooter.setVisibility(ContextManager.getInstance().isVip() ? View.GONE : View.VISIBLE);

        // Hint mode never includes the recommendation; hinted templates not yet cached are
        // skipped, so rows appear as their fetch completes.
        if (hintIds.size() > 0) {
            List<PlanItem> list = new ArrayList<>();
            for (int id: hintIds) {
                TrainingPlanTemplate template = SyllabusManager.getInstance().getTemplate(id);
                if (template != null) {
                    list.add(new PlanItem(template));
                }
            }
            viewAdapter.setTemplates(list);
        } else {
            List<PlanItem> list = new ArrayList<>();
            // The recommendation, when present, is always the first row.
            if (recommend!=null) list.add(new PlanItem(recommend));
            List<TrainingPlanTemplate> templates = SyllabusManager.getInstance().getTemplateSamplesCopy();
            if (templates!=null && templates.size()>0) {
                for (TrainingPlanTemplate t: templates) list.add(new PlanItem(t));
            }
            viewAdapter.setTemplates(list);
        }
        viewAdapter.notifyDataSetChanged();
    }

}
