/*
 * Shows a web page for one training plan template above a native bottom bar that offers to join,
 * buy or recover the plan. Which option appears depends on whether the template is free, whether
 * it was bought, and whether the server allows shifting to it. init reads the template id, adds
 * the bar and fetches the template if it is not cached. Each onStart redraws the bar, rechecks
 * purchase and shift status and logs entry, and onStop logs leaving with the time spent. Joining
 * may ask for login, replace confirmation or payment before handing off to the start-time screen.
 * A join notification closes this screen.
 */
package com.valnovio.talrizo.module.syllabus;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.EventLoggingBean;
import com.talrizo.core.bean.response.IntResponseBean;
import com.talrizo.core.bean.response.PayTrainingPlanBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.StPurchaseResponseBean;
import com.talrizo.core.bean.syllabus.TrainingPlanTemplate;
import com.talrizo.core.bean.syllabus.response.TrainingPlanTemplatesResponseBean;
import com.talrizo.core.business.billing.PaymentManager;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.business.syllabus.SyllabusPlan;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.TimeUtils;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.webview.WebViewActivity;

import java.util.Arrays;
import java.util.Date;

public class SyllabusPreviewActivity extends WebViewActivity implements NotificationCenter.NotificationListener {
    /**
     * Taken from the KEY_I_TEMPLATE_ID extra, where 0 means none was given.
     */
    int templateId;
    /**
     * Set by logEnterPayIntro in onStart and read by logLeavePayIntro in onStop to work out the
     * stay duration.
     */
    protected Date enterTime;
    final int loginRequestCode = 1001;
    final int payRequestCode = 1002;
    /**
     * Cached result of checkTpPurchase. joinPlan reuses it to open the pay flow without asking the
     * server again.
     */
    StPurchaseResponseBean purchaseResponse;

    @Override
    protected String getInitialUrl() {
        return getFixedUrl(SyllabusPlan.getUrl(this.templateId));

    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
        View vPay = getBottomContent();
        SyllabusPlan currentPlan = SyllabusManager.getInstance().getCurrentSyllabus();

        View vipContainer = vPay.findViewById(R.id.vipContainer);
        View freeContainer = vPay.findViewById(R.id.freeContainer);
        View recoveryContainer = vPay.findViewById(R.id.recoveryContainer);
        TrainingPlanTemplate t = SyllabusManager.getInstance().getTemplate(templateId);
        if (t != null) {
            setTitle(t.getTitle());
            if (canShift) {
                recoveryContainer.setVisibility(View.VISIBLE);
                freeContainer.setVisibility(View.GONE);
                vipContainer.setVisibility(View.GONE);
                TextView recovoryExpireTime = (TextView) recoveryContainer.findViewById(R.id.recovoryExpireTime);
                PayTrainingPlanBean tp = PaymentManager.getInstance().getPayInfoTp(t.getId());
                // The expiry date is shown only when payment info exists and has a positive
                // failure time.
                if (tp == null || tp.getFailureTime() <= 0) {
                    recovoryExpireTime.setVisibility(View.GONE);
                } else {
                    recovoryExpireTime.setVisibility(View.VISIBLE);
                    recovoryExpireTime.setText("使用日期至：" + TimeUtils.format("yyyy年MM月dd日", tp.getFailureTime()));

                }
                // Only the background colour differs here, depending on whether the template is
                // free.
                if (TrainingPlanTemplate.isFree(t)) {
                    recoveryContainer.setBackgroundColor(getContext().getResources().getColor(R.color.common_yellow));
                } else {
                    recoveryContainer.setBackgroundColor(getContext().getResources().getColor(R.color.common_vip2));
                }
            } else if (TrainingPlanTemplate.isFree(t)) {
                recoveryContainer.setVisibility(View.GONE);
                freeContainer.setVisibility(View.VISIBLE);
                recoveryContainer.setVisibility(View.GONE);
                vipContainer.setVisibility(View.GONE);
            } else {
                recoveryContainer.setVisibility(View.GONE);
                freeContainer.setVisibility(View.GONE);
                recoveryContainer.setVisibility(View.GONE);
                vipContainer.setVisibility(View.VISIBLE);

                // A bought plan hides the VIP logo and shows its own expiry date. An unbought one
                // changes its prompt depending on whether the user is already a VIP.
                boolean purchased = PaymentManager.getInstance().isTpPurchased(t.getId());
                View vipLogo = vipContainer.findViewById(R.id.vipLogo);
                TextView vipBuyPrompt = (TextView) vipContainer.findViewById(R.id.vipBuyPrompt);
                if (purchased) {
                    vipLogo.setVisibility(View.GONE);
                    vipBuyPrompt.setText("已购买，即刻开始");
                    TextView vipExpireTime = (TextView) vipContainer.findViewById(R.id.vipExpireTime);
                    PayTrainingPlanBean tp = PaymentManager.getInstance().getPayInfoTp(t.getId());
                    if (tp == null || tp.getFailureTime() <= 0) {
                        vipExpireTime.setVisibility(View.GONE);
                    } else {
                        vipExpireTime.setVisibility(View.VISIBLE);
                        vipExpireTime.setText("使用日期至：" + TimeUtils.format("yyyy年MM月dd日", tp.getFailureTime()));

                    }
                } else {
                    vipLogo.setVisibility(View.VISIBLE);
                    vipBuyPrompt.setText(ContextManager.getInstance().isVip() ? "会员专享，直接加入" : "会员专享，即刻开通");
                }
            }
        }
        vPay.setVisibility(t == null ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void init(android.os.Bundle bundle) {
        // A missing id reads as 0 and closes the screen before super.init, so no page or bar is
        // set up.
        templateId = bundle.getInt("KEY_I_TEMPLATE_ID", 0);
        if (templateId == 0) {
            finish();
            return;
        }

        // templateId is read before this call so that it is ready for getInitialUrl.
        super.init(bundle);

        FrameLayout container = getBottomContent();
        View vPay = getLayoutInflater().inflate(R.layout.syllabus_choose_preview_bottom, container, false);
        container.addView(vPay);

        // The first draw uses cached data only. If the template is missing, the bar stays hidden
        // until the query below succeeds and redraws it.
        reloadUiNow();
        if (SyllabusManager.getInstance().getTemplate(templateId) == null) {
            SyllabusManager.getInstance().queryTemplates(getContext(), Arrays.asList(templateId), new ActionTask.ResultCallback<TrainingPlanTemplatesResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, TrainingPlanTemplatesResponseBean resp) {
                    if (ResponseBean.isSuccess(resp)) {
                        reloadUiNow();
                    }
                }
            });
        }
        // Closes this screen once a join completes elsewhere in the flow.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_SYLLABUS_JOIN");
        // Opening the preview clears this template's new marks in both managers.
        TrainManager.getInstance().removeNewRecommendSyllabus(getContext(), templateId);
        SyllabusManager.getInstance().removeNewTemplateId(getContext(), templateId);
    }

    @Override
    public void onNotification(String name, Object data) {
        if ("NOTIFICATION_SYLLABUS_JOIN".equals(name)) {
            finish();
        }
    }

    /**
     * A user who is not logged in is sent to login first. Otherwise the same button either
     * recovers the plan or joins it, depending on canShift.
     */
    public void onJoinClicked(View view) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, loginRequestCode);
        } else {
            if (canShift) {
                recoverPlan();
            } else {
                joinPlan();
            }
        }
    }

    /**
     * Only ever set to true, when the server reports a result of 1 or more, and it then stays true
     * for this activity.
     */
    boolean canShift = false;

    /**
     * Does nothing until the template is cached. The next onStart tries again.
     */
    private void checkPurchaseStatus() {
        final TrainingPlanTemplate t = SyllabusManager.getInstance().getTemplate(templateId);
        if (t == null) return;

        final Runnable queryShift = new Runnable() {
            @Override
            public void run() {
                // Redraws after the query even when it fails, so the bar always reflects the
                // current canShift.
                SyllabusManager.getInstance().queryCanShiftToTemplate(getContext(), templateId, new ActionTask.ResultCallback<IntResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, IntResponseBean resp) {
                        if (ResponseBean.isSuccess(resp)) {
                            if (resp.getResult() >= 1) {
                                canShift = true;
                            }
                        }
                        reloadUiNow();
                    }
                });
            }
        };

        // Free plans, and bought plans whose pay info is cached, go straight to the shift query.
        // Any other plan first checks its purchase with the server and caches the response. On
        // failure it shows a network error and skips the shift query.
        if(t.getFree()==1) {
            queryShift.run();
        }else  if (PaymentManager.getInstance().isTpPurchased(templateId) && PaymentManager.getInstance().getPayInfoTp(templateId) != null) {
            queryShift.run();
        } else {
            if(t.getFree()!=1) {
                PaymentManager.getInstance().checkTpPurchase(getContext(), templateId, new ActionTask.ResultCallback<StPurchaseResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, StPurchaseResponseBean resp) {
                        if (ResponseBean.isSuccess(resp)) {
                            purchaseResponse = resp;
                            queryShift.run();
                            reloadUiNow();
                        } else {
                            ViewUtil.showNetworkError(getContext(), resp);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onStart() {
        // This runs on every return to the screen, so coming back from login or payment refreshes
        // the purchase and shift state.
        super.onStart();
        reloadUiNow();
        checkPurchaseStatus();
        logEnterPayIntro();
    }

    @Override
    protected void onStop() {
        super.onStop();
        logLeavePayIntro();
    }

    private void logEnterPayIntro() {
        enterTime = new Date();

        EventLoggingBean eventLoggingBean = new EventLoggingBean();
        eventLoggingBean.setUserId(ContextManager.getInstance().getCurrentUser().getId());
        eventLoggingBean.setTime(enterTime);
        eventLoggingBean.setPlanId(String.valueOf(templateId));
        eventLoggingBean.setEvent("enterPlanPayIntro");
        EventLogger.logFT(eventLoggingBean);
    }

    private void logLeavePayIntro() {
        Date now = new Date();
        // Duration is in whole seconds, so 95,400 ms becomes 95.
        Long duration = (now.getTime() - enterTime.getTime()) / 1000;

        EventLoggingBean eventLoggingBean = new EventLoggingBean();
        eventLoggingBean.setUserId(ContextManager.getInstance().getCurrentUser().getId());
        eventLoggingBean.setDuration(duration);
        eventLoggingBean.setTime(now);
        eventLoggingBean.setPlanId(String.valueOf(templateId));
        eventLoggingBean.setEvent("leavePlanPayIntro");
        EventLogger.logFT(eventLoggingBean);
    }

    private void logWebGuideToPay() {
        // Logs only when the pay context carries a non-empty referring page id.
        String referPageId = getPayContext().getReferPageId();
        if (referPageId != null && referPageId.length() > 0) {
            EventLoggingBean eventLoggingBean = new EventLoggingBean();
            eventLoggingBean.setUserId(ContextManager.getInstance().getCurrentUser().getId());
            eventLoggingBean.setTime(new Date());
            eventLoggingBean.setEvent("webGuideToPay");
            eventLoggingBean.setReferer(referPageId);
            EventLogger.logFT(eventLoggingBean);
        }
    }

    /**
     * The checks run in order: a free plan, a bought plan or a VIP user goes straight to the
     * start-time screen. Anyone else goes to the pay flow, using the cached purchase response or
     * fetching one first behind a loading indicator.
     */
    private void joinPlan() {
        final Runnable joinAction = new Runnable() {
            @Override
            public void run() {
                if (TrainingPlanTemplate.isFree(SyllabusManager.getInstance().getTemplate(templateId))) {
                    FlowUtil.startSyllabusJoinSetStartTime(getHostInterface(), templateId);
                } else {
                    if (PaymentManager.getInstance().isTpPurchased(templateId)) {
                        FlowUtil.startSyllabusJoinSetStartTime(getHostInterface(), templateId);
                    } else {
                        if (ContextManager.getInstance().isVip()) {
                            FlowUtil.startSyllabusJoinSetStartTime(getHostInterface(), templateId);
                        } else {
                            if (purchaseResponse != null) {
                                logWebGuideToPay();
                                FlowUtil.startSyllabusPay(getHostInterface(), purchaseResponse, templateId, getPayContext(), payRequestCode);
                            } else {
                                showDefaultLoading();
                                PaymentManager.getInstance().checkTpPurchase(getContext(), templateId, new ActionTask.ResultCallback<StPurchaseResponseBean>() {
                                    @Override
                                    public void actionFinished(ActionRequest request, ActionResponse response, StPurchaseResponseBean resp) {
                                        dismissLoading();
                                        if (ResponseBean.isSuccess(resp)) {
                                            purchaseResponse = resp;
                                            logWebGuideToPay();
                                            FlowUtil.startSyllabusPay(getHostInterface(), resp, templateId, getPayContext(), payRequestCode);
                                        } else {
                                            showNetworkError(resp);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        };
        // Makes sure the template is cached before joinAction runs, because isFree reads it from
        // SyllabusManager.
        Runnable templateTask = new Runnable() {
            @Override
            public void run() {
                if (SyllabusManager.getInstance().getTemplate(templateId) == null) {
                    showDefaultLoading();
                    SyllabusManager.getInstance().queryTemplates(getContext(), Arrays.asList(templateId), new ActionTask.ResultCallback<TrainingPlanTemplatesResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, TrainingPlanTemplatesResponseBean resp) {
                            dismissLoading();
                            if (ResponseBean.isSuccess(resp)) {
                                joinAction.run();
                            } else {
                                showNetworkError(resp);
                            }
                        }
                    });
                } else {
                    joinAction.run();
                }
            }
        };
        SyllabusPlan currentPlan = SyllabusManager.getInstance().getCurrentSyllabus();
        // Joining replaces a plan that is scheduled or not started yet, so confirm first
        if (currentPlan == null || currentPlan.isBlocked() || !SyllabusPlan.isInSchedule(currentPlan) && SyllabusPlan.isStarted(currentPlan)) {
            templateTask.run();
        } else {
            // Confirming runs templateTask. Cancelling has no listener, so nothing happens.
            com.valnovio.talrizo.util.ViewUtil.showAlert(getHostInterface(), "添加此计划将会覆盖当前训练计划，训练记录不会保留，请慎重考虑，选择后将不能恢复，确认替换吗？", "确认", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    templateTask.run();
                }
            }, null);
        }
    }

    public void onRecoveryClicked(View view) {
        recoverPlan();
    }

    /**
     * The server switches the user to this template. On success the screen opens plan detail and
     * closes itself.
     */
    private void recoverPlan() {
        showDefaultLoading();
        SyllabusManager.getInstance().requestShiftToTemplate(getContext(), templateId, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean resp) {
                dismissLoading();
                if (ResponseBean.isSuccess(resp)) {
                    FlowUtil.startSyllabusPlanDetail(getHostInterface());
                    finish();
                } else {
                    showNetworkError(resp);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // results of the pay flow are not passed on
        if (requestCode == payRequestCode) {
            return;
        }
        // Every other request code, including loginRequestCode, goes to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
