/*
 * Keeps the user's purchase state for programs, training plans and videos in memory and on disk,
 * and wraps the app's payment, order, redeem and reward network calls. initImpl restores the
 * purchased id sets from encoded files, dropping a set whose last sync time is too old, and also
 * reloads offline play counts, plan failure times and reward items before it starts listening for
 * program and VIP updates. Query callbacks such as checkProgramPurchase and queryListPayProgams
 * fill the pay-info maps and pass ids to the set*Purchased methods, which stamp a sync time in
 * SimpleCache and rewrite the file on a background thread. Most request* methods just run one
 * action through ActionTask and hand its result to the caller, while payment polling runs on
 * RequestLooper. Static getDeadLine helpers turn a start time plus a product's or order's day and
 * month counts into a membership end time.
 */
package com.talrizo.core.business.billing;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.NotificationCenter.NotificationListener;
import com.talrizo.core.bean.DeviceOrderBean;
import com.talrizo.core.bean.ProductBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramDailyBean;
import com.talrizo.core.bean.RewardItem;
import com.talrizo.core.bean.response.AlipayPaymentInfoResponseBean;
import com.talrizo.core.bean.response.AlipayTvPaymentInfoResponseBean;
import com.talrizo.core.bean.response.AlipayWebQrPaymentInfoResponseBean;
import com.talrizo.core.bean.response.BesTVPaymentInfoResponseBean;
import com.talrizo.core.bean.response.CoocaaTvPaymentInfoResponseBean;
import com.talrizo.core.bean.response.DangbeiTVPaymentInfoResponseBean;
import com.talrizo.core.bean.response.DeviceOrderResponseBean;
import com.talrizo.core.bean.response.DeviceOrdersResponseBean;
import com.talrizo.core.bean.response.DomyTVPaymentInfoResponseBean;
import com.talrizo.core.bean.response.FunTvPaymentInfoResponseBean;
import com.talrizo.core.bean.response.HisenseTvPaymentInfoResponseBean;
import com.talrizo.core.bean.response.HuaWeiPaymentInfoResponseBean;
import com.talrizo.core.bean.response.HuanTvPaymentInfoResponseBean;
import com.talrizo.core.bean.response.JianguoPaymentInfoResponseBean;
import com.talrizo.core.bean.response.JimiPaymentInfoResponseBean;
import com.talrizo.core.bean.response.KinstalkPaymentInfoResponseBean;
import com.talrizo.core.bean.response.KonkaTvPaymentInfoResponseBean;
import com.talrizo.core.bean.response.LeTvPaymentInfoResponseBean;
import com.talrizo.core.bean.response.LenovoTvPaymentInfoResponseBean;
import com.talrizo.core.bean.response.ListPayProgramsResponseBean;
import com.talrizo.core.bean.response.ListPayVideosResponseBean;
import com.talrizo.core.bean.response.MiTvPaymentInfoResponseBean;
import com.talrizo.core.bean.response.MiUniPaymentInfoResponseBean;
import com.talrizo.core.bean.response.OrderResponseBean;
import com.talrizo.core.bean.response.PayProgramBean;
import com.talrizo.core.bean.response.PayTrainingPlanBean;
import com.talrizo.core.bean.response.PayVideoBean;
import com.talrizo.core.bean.response.ProgramPurchaseResponseBean;
import com.talrizo.core.bean.response.QianxunTvPaymentInfoResponseBean;
import com.talrizo.core.bean.response.RedeemResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.RewardItemsResponseBean;
import com.talrizo.core.bean.response.RewardOrderPaymentInfoResponseBean;
import com.talrizo.core.bean.response.ShafaTvPaymentInfoResponseBean;
import com.talrizo.core.bean.response.StPurchaseResponseBean;
import com.talrizo.core.bean.response.TclTvPaymentInfoResponseBean;
import com.talrizo.core.bean.response.WeChatPaymentInfoResponseBean;
import com.talrizo.core.bean.response.WeChatTvQrPaymentInfoPlatformResponseBean;
import com.talrizo.core.bean.response.WspayTvPaymentInfoResponseBean;
import com.talrizo.core.bean.response.YuemeTvPaymentInfoResponseBean;
import com.talrizo.core.business.InitOnceBusiness;
import com.talrizo.core.business.SimpleCache;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.data.PayContext;
import com.talrizo.core.api.commerce.order.DeviceOrderCreate;
import com.talrizo.core.api.commerce.order.DeviceOrderFailLog;
import com.talrizo.core.api.commerce.order.DeviceOrderQuery;
import com.talrizo.core.api.commerce.order.OrderCreate;
import com.talrizo.core.api.commerce.order.PayStatusQuery;
import com.talrizo.core.api.commerce.order.UnbindDeviceOrdersQuery;
import com.talrizo.core.payment.BindUserWithDeviceAction;
import com.talrizo.core.payment.FinishPayAction;
import com.talrizo.core.payment.FinishPayVerifyWithDeviceAction;
import com.talrizo.core.payment.ListPayProgramsAction;
import com.talrizo.core.payment.ListPayVideosAction;
import com.talrizo.core.http.billing.payment.alipay.AlipayCancelAutoSubDeviceOrderAction;
import com.talrizo.core.http.billing.payment.alipay.AlipayNextAutoSubDeviceOrderAction;
import com.talrizo.core.http.billing.payment.alipay.AlipayPaymentInfoAction;
import com.talrizo.core.http.billing.payment.alipay.AlipayTvAutoSubPaymentInfoAction;
import com.talrizo.core.http.billing.payment.alipay.AlipayTvPaymentInfoAction;
import com.talrizo.core.http.billing.payment.alipay.AlipayWebQrPaymentInfoAction;
import com.talrizo.core.http.billing.payment.amazon.AmazonReceiptUploadAction;
import com.talrizo.core.http.billing.payment.bestv.BestvPaymentInfoAction;
import com.talrizo.core.http.billing.payment.coocaa.CoocaaPaymentInfoAction;
import com.talrizo.core.http.billing.payment.dangbei.Dangbei2PaymentInfoAction;
import com.talrizo.core.http.billing.payment.dangbei.DangbeiPaymentInfoAction;
import com.talrizo.core.http.billing.payment.domy.DomyPaymentInfoAction;
import com.talrizo.core.http.billing.payment.funtv.FunTvPaymentInfoAction;
import com.talrizo.core.http.billing.payment.hisense.HisensePaymentInfoAction;
import com.talrizo.core.http.billing.payment.huan.HuanPaymentInfoAction;
import com.talrizo.core.http.billing.payment.huawei.HuaWeiPaymentInfoAction;
import com.talrizo.core.http.billing.payment.jianguo.JianguoPaymentInfoAction;
import com.talrizo.core.http.billing.payment.jimi.JimiPaymentInfoAction;
import com.talrizo.core.http.billing.payment.kinstalk.KinstalkPaymentInfoAction;
import com.talrizo.core.http.billing.payment.konka.KonkaPaymentInfoAction;
import com.talrizo.core.http.billing.payment.lenovo.LenovoPaymentInfoAction;
import com.talrizo.core.http.billing.payment.letv.LeTvPaymentInfoAction;
import com.talrizo.core.http.billing.payment.mi.MiPaymentInfoAction;
import com.talrizo.core.http.billing.payment.mitv.MiTvPaymentInfoAction;
import com.talrizo.core.payment.qianxun.QianxunPaymentInfoAction;
import com.talrizo.core.payment.shafa.ShafaPaymentInfoAction;
import com.talrizo.core.http.billing.payment.tcl.TclCancelAutoSubDeviceOrderAction;
import com.talrizo.core.http.billing.payment.tcl.TclNextAutoSubDeviceOrderAction;
import com.talrizo.core.http.billing.payment.tcl.TclTvAutoSubPaymentInfoAction;
import com.talrizo.core.http.billing.payment.tcl.TclTvPaymentInfo2Action;
import com.talrizo.core.http.billing.payment.tcl.TclTvPaymentInfoAction;
import com.talrizo.core.http.billing.payment.wechat.WeChatPaymentInfoAction;
import com.talrizo.core.http.billing.payment.wechat.WeChatTvQrPaymentInfoAction;
import com.talrizo.core.http.billing.payment.wspay.WspayTvPaymentInfoAction;
import com.talrizo.core.http.billing.payment.yueme.YuemePaymentInfoAction;
import com.talrizo.core.api.commerce.purchase.ProgramPurchaseCheck;
import com.talrizo.core.api.commerce.purchase.TrainingPlanPurchaseCheck;
import com.talrizo.core.api.commerce.redeem.RedeemCode;
import com.talrizo.core.http.billing.reward.RewardCoachPaymentInfoAction;
import com.talrizo.core.http.billing.reward.RewardItemsAction;
import com.talrizo.core.request.coupon.RedeemCouponRequest;
import com.talrizo.core.h.j.redeem.RedeemAllAction;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.ActionTask.ResultCallback;
import com.talrizo.core.base.RequestLooper;
import com.talrizo.core.base.RequestLooper.TypedLoopCallback;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.CommonUtils;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.RsaStringCodec;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that holds purchase state for programs, training plans and videos, plus offline play
 * allowances, reward items and the current device order. initImpl restores this state from files
 * and SimpleCache sync times, and the setters and query callbacks write it back. Network calls go
 * through ActionTask and RequestLooper.
 */
public class PaymentManager extends InitOnceBusiness implements NotificationListener {
   /**
    * Created eagerly when the class loads; getInstance hands out this one object, so the purchase
    * state below is shared through it.
    */
   private static final PaymentManager instance = new PaymentManager();
   /**
    * Current device order: replaced by a successful next-auto-sub load and set to null by the two
    * cancel requests and by release. It can be null even after a successful load if the response
    * carries no order.
    */
   private DeviceOrderBean deviceOrder;
   /**
    * Orders from queryUnbindDeviceOrders; each successful non-empty query appends to this list
    * rather than replacing it.
    */
   private List<DeviceOrderBean> deviceOrders = new ArrayList();
   /**
    * Flag behind isInitialized; this class sets it to true at the start of initImpl and does not
    * reset it in release.
    */
   boolean initialized4;
   /**
    * The finish-pay verify poll started by loopRequestFinishPayVerifyWithDevice, kept so that a
    * new call or cancelLoopRequest can stop it; null when none has been started or after
    * cancelling.
    */
   private RequestLooper loopRequest;
   /**
    * Pay info by program id from checkProgramPurchase and queryListPayProgams. As a
    * ConcurrentHashMap it rejects null keys and values, which is why checkProgramPurchase tests
    * for a null pay program before putting.
    */
   private Map<Integer, PayProgramBean> payPrograms = new ConcurrentHashMap();
   /**
    * Pay info by training plan id, filled only by checkTpPurchase when the response carries a
    * plan.
    */
   private Map<Integer, PayTrainingPlanBean> payTrainingPlans = new ConcurrentHashMap();
   /**
    * Pay info by video id from listPayVideo; entries are overwritten by later queries but not
    * removed, so a video the server stops returning keeps its old info here.
    */
   private Map<Integer, PayVideoBean> payVideos = new ConcurrentHashMap();
   /**
    * Failure time per training plan id, kept in step with purchasedTpIds by checkTpPurchase and
    * saved under KEY_FILE_SYLLABUS_PLAN_FAILURE_TIME so it survives restarts.
    */
   private Map<Integer, Long> planFailureTimes = new ConcurrentHashMap();
   /**
    * Purchased program ids; saved as encoded JSON by storePurchasedProgram and restored in
    * initImpl while the program sync time is fresh enough.
    */
   private Set<Integer> purchasedProgramIds = new HashSet();
   /**
    * Purchased training plan ids, saved by storePurchasedTp and guarded by their own sync time
    * key.
    */
   private Set<Integer> purchasedTpIds = new HashSet();
   /**
    * Purchased video ids; unlike the program set, listPayVideo clears and rebuilds this set on
    * each successful query.
    */
   private Set<Integer> purchasedVideoIds = new HashSet();
   /**
    * Reward items from the last successful queryRewardItems or from KEY_FILE_REWARD_ITEMS; can be
    * null, which getCachedRewardItems turns into an empty list.
    */
   private List<RewardItem> rewardItems;
   /**
    * Remaining offline plays per video id: refreshVideoPlayLeftCount resets it, setVideoHasPlayed
    * counts it down, and getVideoPlayLeftCountOffline reads it for VIP users of vfree programs.
    */
   private Map<Integer, Integer> videoPlayLeftCountOffline = new ConcurrentHashMap();

   // Calendar fields: 5 is DAY_OF_MONTH, 2 is MONTH
   public static long getDeadLine(long startTime, ProductBean product) {
      // Returns 0 for a null product, and a startTime of 0 or less starts from the current time.
      // Days are added before months and Calendar is lenient by default, so overflows roll over:
      // starting on day 28 of a 30-day month and adding 5 days gives day 33, which normalizes to
      // day 3 of the next month, and month index 10 plus 3 months becomes index 1 of the next
      // year.
      if (product != null) {
         Calendar calendar = Calendar.getInstance();
         if (startTime > 0L) {
            calendar.setTimeInMillis(startTime);
         }

         if (product.getAddMemberTimeDay() > 0) {
            calendar.set(5, calendar.get(5) + product.getAddMemberTimeDay());
         }

         if (product.getAddMemberTimeMonth() > 0) {
            calendar.set(2, calendar.get(2) + product.getAddMemberTimeMonth());
         }

         return calendar.getTimeInMillis();
      } else {
         return 0L;
      }
   }

   /**
    * Same arithmetic as the product version, but the order's day and month counts are boxed, so a
    * null or non-positive count adds nothing; a null order gives 0.
    */
   public static long getDeadLine(long startTime, DeviceOrderBean order) {
      if (order != null) {
         Calendar calendar = Calendar.getInstance();
         if (startTime > 0L) {
            calendar.setTimeInMillis(startTime);
         }

         if (order.getAddMemberTimeDay() != null && order.getAddMemberTimeDay() > 0) {
            calendar.set(5, calendar.get(5) + order.getAddMemberTimeDay());
         }

         if (order.getAddMemberTimeMonth() != null && order.getAddMemberTimeMonth() > 0) {
            calendar.set(2, calendar.get(2) + order.getAddMemberTimeMonth());
         }

         return calendar.getTimeInMillis();
      } else {
         return 0L;
      }
   }

   /**
    * When getAddMemberTimeMonth4Cal is null this matches getDeadLine for a product. When it is
    * set, only that month count is added and the product's day and month counts are ignored, so a
    * product with 7 days, 1 month and a calendar month count of 12 yields the start plus 12
    * months.
    */
   public static long getDeadLine4MiTv(long startTime, ProductBean product) {
      if (product != null) {
         Calendar calendar = Calendar.getInstance();
         if (startTime > 0L) {
            calendar.setTimeInMillis(startTime);
         }

         if (product.getAddMemberTimeMonth4Cal() == null) {
            if (product.getAddMemberTimeDay() > 0) {
               calendar.set(5, calendar.get(5) + product.getAddMemberTimeDay());
            }

            if (product.getAddMemberTimeMonth() > 0) {
               calendar.set(2, calendar.get(2) + product.getAddMemberTimeMonth());
            }

            return calendar.getTimeInMillis();
         }

         if (product.getAddMemberTimeMonth4Cal() > 0) {
            calendar.set(2, calendar.get(2) + product.getAddMemberTimeMonth4Cal());
         }

         return calendar.getTimeInMillis();
      } else {
         return 0L;
      }
   }

   /**
    * True when the current time plus months is still at or before the member's end time: the pay
    * member's failure time for a VIP user, otherwise the deadline stored by
    * queryUnbindDeviceOrders. With no stored deadline the default 0 makes the result false.
    * Example: months 3 and an end time 5 months away gives true, while months 6 gives false. The
    * VIP branch expects getPayMember and its failure time to be present.
    */
   public static boolean isOverFixedDeadline(int months) {
      Calendar calendar = Calendar.getInstance();
      calendar.set(2, calendar.get(2) + months);
      if (ContextManager.getInstance().isVip()) {
         if (calendar.getTimeInMillis() <= ContextManager.getInstance().getPayMember().getFailureTime().getTime()) {
            return true;
         }
      } else if (calendar.getTimeInMillis() <= SimpleCache.getInstance().getLong("KEYSC_L_PAYMEMBER_DEADLINE", 0L)) {
         return true;
      }

      return false;
   }

   /**
    * Like isOverFixedDeadline, but the end time is first extended by the product through
    * getDeadLine4MiTv. With no stored deadline the 0 start makes getDeadLine4MiTv count from now,
    * so the check becomes whether months fits inside the product's own length: a 12-month product
    * with months 6 gives true.
    */
   public static boolean isOverFixedDeadlineNew(int months, ProductBean product) {
      Calendar calendar = Calendar.getInstance();
      calendar.set(2, calendar.get(2) + months);
      if (ContextManager.getInstance().isVip()) {
         if (calendar.getTimeInMillis() <= getDeadLine4MiTv(ContextManager.getInstance().getPayMember().getFailureTime().getTime(), product)) {
            return true;
         }
      } else if (calendar.getTimeInMillis() <= getDeadLine4MiTv(SimpleCache.getInstance().getLong("KEYSC_L_PAYMEMBER_DEADLINE", 0L), product)) {
         return true;
      }

      return false;
   }

   public static PaymentManager getInstance() {
      return instance;
   }

   /**
    * Sends the failure log with no callback, so the caller learns nothing about whether it
    * arrived.
    */
   public static void postDeviceOrderFailLog(Context context, long orderId, int errorType, String errorCode, String errorMessage, int payType, String extra) {
      ActionTask.execute(new DeviceOrderFailLog(context, orderId, errorType, errorCode, errorMessage, payType, extra), ResponseBean.class, null);
   }

   /**
    * Writes the whole failure time map; checkTpPurchase calls this after each successful check so
    * the file follows the map.
    */
   private void saveSyllabusPlanFailureTimes() {
      FileUtil.save(AppManager.getInstance().getAppContext(), "KEY_FILE_SYLLABUS_PLAN_FAILURE_TIME", this.planFailureTimes);
   }

   /**
    * Uses the application context, which lets callers without one, such as setVideoHasPlayed and
    * refreshVideoPlayLeftCount, save the counts.
    */
   private void saveVideoPlayLeftCountOffline() {
      FileUtil.save(AppManager.getInstance().getAppContext(), "KEY_FILE_VIDEO_PLAY_LEFT_COUNT_OFFLINE", this.videoPlayLeftCountOffline);
   }

   /**
    * Saves rewardItems as a list under KEY_FILE_REWARD_ITEMS, which initImpl reads back with
    * loadList.
    */
   private void storeReward(final Context context) {
      FileUtil.save(context, "KEY_FILE_REWARD_ITEMS", this.rewardItems);
   }

   /**
    * Clears program and training plan purchases, their pay info, the device order and any running
    * verify poll. Video purchases, video pay info, offline play counts, plan failure times and
    * reward items stay in memory, and no file is rewritten here, so the stored id files are left
    * as they were.
    */
   @Override
   public void release() {
      super.release();
      this.purchasedProgramIds.clear();
      this.purchasedTpIds.clear();
      this.payPrograms.clear();
      this.payTrainingPlans.clear();
      this.deviceOrder = null;
      this.cancelLoopRequest();
   }

   @Override
   protected boolean isInitialized() {
      return this.initialized4;
   }

   /**
    * Asks the server whether one program is bought. On success it caches the returned pay program
    * when there is one and sets or clears the flag through setProgramPurchased, which also saves
    * the set. The optional callback gets the result whether or not the call succeeded, with
    * whatever bean arrived.
    */
   public void checkProgramPurchase(final Context context, final int programId, final ResultCallback<ProgramPurchaseResponseBean> callback) {
      ActionTask.execute(new ProgramPurchaseCheck(context, programId), ProgramPurchaseResponseBean.class, new ResultCallback<ProgramPurchaseResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, ProgramPurchaseResponseBean bean) {
            // An unsuccessful response leaves the cached flag and pay info as they were.
            if (ResponseBean.isSuccess(bean)) {
               if (bean.getPayProgram() != null) {
                  PaymentManager.this.payPrograms.put(programId, bean.getPayProgram());
               }

               PaymentManager.this.setProgramPurchased(context, programId, ProgramPurchaseResponseBean.isPurchased(bean));
            }

            ResultCallback resultCallback = callback;
            if (resultCallback != null) {
               resultCallback.actionFinished(request, response, bean);
            }

         }
      });
   }

   /**
    * Training plan counterpart of checkProgramPurchase; besides the flag it keeps planFailureTimes
    * in step, recording the failure time of a bought plan and dropping the entry otherwise.
    */
   public void checkTpPurchase(final Context context, final int tpId, final ResultCallback<StPurchaseResponseBean> callback) {
      ActionTask.execute(new TrainingPlanPurchaseCheck(context, tpId), StPurchaseResponseBean.class, new ResultCallback<StPurchaseResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, StPurchaseResponseBean bean) {
            if (ResponseBean.isSuccess(bean)) {
               if (bean.getPayTrainingPlan() != null) {
                  PaymentManager.this.payTrainingPlans.put(tpId, bean.getPayTrainingPlan());
               }

               PaymentManager.this.setTpPurchased(context, tpId, StPurchaseResponseBean.isPurchased(bean));
               if (StPurchaseResponseBean.isPurchased(bean)) {
                  PayTrainingPlanBean payTrainingPlan = bean.getPayTrainingPlan();
                  // When isPurchased is true the response must carry a pay training plan with a
                  // non-null failure time, since the plan is read without a check and
                  // ConcurrentHashMap rejects null values.
                  PaymentManager.this.planFailureTimes.put(tpId, payTrainingPlan.getFailureTime());
               } else {
                  PaymentManager.this.planFailureTimes.remove(tpId);
               }

               // Saved on every successful check, bought or not, so removed entries also leave the
               // file.
               PaymentManager.this.saveSyllabusPlanFailureTimes();
            }

            ResultCallback resultCallback = callback;
            if (resultCallback != null) {
               resultCallback.actionFinished(request, response, bean);
            }

         }
      });
   }

   /**
    * Hands out a copy, so callers can change the returned list without touching the cache; the
    * result is never null.
    */
   public List<RewardItem> getCachedRewardItems() {
      List items;
      if (this.rewardItems != null) {
         items = new ArrayList(this.rewardItems);
      } else {
         items = new ArrayList();
      }

      return items;
   }

   /**
    * Null until checkProgramPurchase or queryListPayProgams has cached this id; release clears it.
    */
   public PayProgramBean getPayInfoProgram(int programId) {
      return this.payPrograms.get(programId);
   }

   /**
    * Null unless checkTpPurchase has cached this id since the last release.
    */
   public PayTrainingPlanBean getPayInfoTp(int tpId) {
      return this.payTrainingPlans.get(tpId);
   }

   /**
    * Null until listPayVideo has returned this video.
    */
   public PayVideoBean getPayInfoVideo(int videoId) {
      return this.payVideos.get(videoId);
   }

   /**
    * Null when the plan is not bought or was never checked; the value survives restarts through
    * the saved file.
    */
   public Long getPlanFailureTime(int tpId) {
      return this.planFailureTimes.get(tpId);
   }

   /**
    * Works out how many offline plays a video still has. An uncached program gives 0; a free or
    * purchased program gives Integer.MAX_VALUE, meaning no limit; a vfree program for a VIP user
    * gives the stored count for videoId, or 0 without one; other cases and any exception give 0.
    * Example: a VIP user whose video was reset to 10 and then played 3 times gets 7.
    */
   public int getVideoPlayLeftCountOffline(int programId, int videoId) {
      int defaultCount = 0;

      int result;
      try {
         ProgramBean program = ProgramManager.getInstance().getCachedProgram(programId);
         if (program != null) {
            // isFree is tested first, so a free program gives Integer.MAX_VALUE without looking at
            // the purchase set.
            if (!ProgramBean.isFree(program) && !getInstance().isProgramPurchased(program.getId())) {
               if (ProgramBean.isVFree(program) && ContextManager.getInstance().isVip()) {
                  Integer leftCount = this.videoPlayLeftCountOffline.get(videoId);
                  if (leftCount != null) {
                     result = leftCount;
                     return result;
                  }

                  return defaultCount;
               }

               return defaultCount;
            }

            result = Integer.MAX_VALUE;
            return result;
         }
      } catch (Exception e) {
         return defaultCount;
      }

      result = defaultCount;
      return result;
   }

   @Override
   protected void initImpl(Context context) {
      // Set before any loading, so an exception thrown further down still leaves the manager
      // marked as initialized.
      this.initialized4 = true;
      PurchaseInfoCache.getInstance().init(context);
      // Cached purchase lists are dropped when not synced for 10 days (training plans: 30 days)
      byte[] stored = FileUtil.load(context, "KEY_FILE_PURCHASHED_VIDEOS");
      // Reverses storePurchasedVideo: the file holds encoded JSON of the id set, so it is decoded
      // and parsed back into Integer ids.
      String decoded = RsaStringCodec.decode(stored);
      Set ids = JsonUtil.fromJsonStringToSet(decoded, Integer.class);
      if (ids != null) {
         long lastSyncTime = SimpleCache.getInstance().getLong("KEYSC_L_VIDEO_PURCHARSE_LASY_SYNC_TIME", 0L);
         // 864000000 ms is 10 × 24 × 3600 × 1000. A missing sync time reads as 0, so the
         // difference is the whole current epoch time and the stored ids are not loaded.
         if (System.currentTimeMillis() - lastSyncTime < 864000000L) {
            this.purchasedVideoIds.addAll(ids);
         } else {
            FileUtil.save(context, "KEY_FILE_PURCHASHED_VIDEOS", (String)null);
         }
      }

      // Same decode and age check for programs, against the sync time written by
      // setProgramPurchased.
      stored = FileUtil.load(context, "KEY_FILE_PURCHASHED_PROGRAMS");
      decoded = RsaStringCodec.decode(stored);
      ids = JsonUtil.fromJsonStringToSet(decoded, Integer.class);
      if (ids != null) {
         long lastSyncTime = SimpleCache.getInstance().getLong("KEYSC_L_PROGRAM_PURCHARSE_LASY_SYNC_TIME", 0L);
         if (System.currentTimeMillis() - lastSyncTime < 864000000L) {
            this.purchasedProgramIds.addAll(ids);
         } else {
            FileUtil.save(context, "KEY_FILE_PURCHASHED_PROGRAMS", (String)null);
         }
      }

      stored = FileUtil.load(context, "KEY_FILE_PURCHASHED_TPS");
      decoded = RsaStringCodec.decode(stored);
      ids = JsonUtil.fromJsonStringToSet(decoded, Integer.class);
      if (ids != null) {
         long lastSyncTime = SimpleCache.getInstance().getLong("KEYSC_L_TP_PURCHARSE_LASY_SYNC_TIME", 0L);
         // Training plans get a longer window: 2592000000 ms is 30 × 86400000, against 864000000
         // for videos and programs.
         if (System.currentTimeMillis() - lastSyncTime < 2592000000L) {
            this.purchasedTpIds.addAll(ids);
         } else {
            FileUtil.save(context, "KEY_FILE_PURCHASHED_TPS", (String)null);
         }
      }

      // rewardItems takes whatever loadList returns; getCachedRewardItems accepts a null list.
      this.rewardItems = FileUtil.loadList(context, "KEY_FILE_REWARD_ITEMS", RewardItem.class);
      // Saved counts are merged with putAll; a null map restores nothing.
      Map map = FileUtil.loadMap(context, "KEY_FILE_VIDEO_PLAY_LEFT_COUNT_OFFLINE", Integer.class, Integer.class);
      if (map != null) {
         this.videoPlayLeftCountOffline.putAll(map);
      }

      // Failure times come back as Long values keyed by plan id, matching what
      // saveSyllabusPlanFailureTimes writes.
      map = FileUtil.loadMap(context, "KEY_FILE_SYLLABUS_PLAN_FAILURE_TIME", Integer.class, Long.class);
      if (map != null) {
         this.planFailureTimes.putAll(map);
      }

      // Listeners are added after the state is loaded; either notification makes onNotification
      // reset the offline play counts.
      NotificationCenter.getInstance().addListener(this, "NOTIFICATION_PROGRAM_UPDATE");
      NotificationCenter.getInstance().addListener(this, "NOTIFICATION_USER_VIP_UPDATE");
   }

   /**
    * Answers from memory only: it reflects what initImpl restored or the set*Purchased calls
    * wrote, not a fresh server check.
    */
   public boolean isProgramPurchased(int programId) {
      return this.purchasedProgramIds.contains(programId);
   }

   /**
    * Same memory-only lookup for training plans.
    */
   public boolean isTpPurchased(int tpId) {
      return this.purchasedTpIds.contains(tpId);
   }

   /**
    * Same lookup for videos; listPayVideo rebuilds this set on each successful call.
    */
   public boolean isVideoPurchased(int videoId) {
      return this.purchasedVideoIds.contains(videoId);
   }

   /**
    * Fetches the user's paid videos. Every returned item goes into payVideos, but only items whose
    * failure time is later than now count as purchased.
    */
   public void listPayVideo(final Context context, final ResultCallback callback) {
      ActionTask.execute(new ListPayVideosAction(context), ListPayVideosResponseBean.class, new ResultCallback<ListPayVideosResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, ListPayVideosResponseBean bean) {
            if (ResponseBean.isSuccess(bean) && bean.getPayVideos() != null) {
               ArrayList purchasedIds = new ArrayList();
               List videos = bean.getPayVideos();

               for(int index = 0; index < videos.size(); ++index) {
                  PayVideoBean payVideo = (PayVideoBean)videos.get(index);
                  int videoId = (int)payVideo.getVideoId();
                  PaymentManager.this.payVideos.put(videoId, payVideo);
                  // Example: an item whose failure time is one hour ahead is counted, while one
                  // that has passed stays in payVideos but not in the purchased set. Each item
                  // must have a non-null failure time.
                  if (payVideo.getFailureTime().getTime() > System.currentTimeMillis()) {
                     purchasedIds.add(videoId);
                  }
               }

               // The set is cleared before adding so expired or removed videos drop out;
               // setVideoPurchased then stamps the sync time and saves the set.
               PaymentManager.this.purchasedVideoIds.clear();
               PaymentManager.this.setVideoPurchased(context, purchasedIds);
            }

            ResultCallback resultCallback = callback;
            if (resultCallback != null) {
               resultCallback.actionFinished(request, response, bean);
            }

         }
      });
   }

   /**
    * Starts polling the finish-pay verify action for one order. An earlier poll held in
    * loopRequest is stopped first, so this manager keeps at most one verify poll. The callback is
    * called on a successful response and not for failed attempts.
    */
   public void loopRequestFinishPayVerifyWithDevice(Context context, long orderId, BigDecimal price, String payChannel, String tradeNo, final ResultCallback<ResponseBean> callback) {
      RequestLooper previous = this.loopRequest;
      if (previous != null) {
         previous.stop();
      }

      this.loopRequest = RequestLooper.start(new FinishPayVerifyWithDeviceAction(context, orderId, price, payChannel, tradeNo), ResponseBean.class, new TypedLoopCallback<ResponseBean>() {
         @Override
         public boolean onLoopRequestFinish(ActionRequest request, ActionResponse response, ResponseBean bean) {
            // A successful response returns true after the callback, which marks the poll done;
            // returning false on failure lets the poll go on.
            if (response.isSuccess()) {
               ResultCallback resultCallback = callback;
               if (resultCallback != null) {
                  resultCallback.actionFinished(request, response, bean);
               }

               return true;
            } else {
               return false;
            }
         }
      });
   }

   /**
    * Stops and forgets the current verify poll; with none running it only sets the field to null.
    * release calls this too.
    */
   public void cancelLoopRequest() {
      RequestLooper current = this.loopRequest;
      if (current != null) {
         current.stop();
      }

      this.loopRequest = null;
   }

   /**
    * refreshVideoPlayLeftCount depends on the visible programs and the VIP state, so either update
    * triggers it; other notifications are ignored.
    */
   @Override
   public void onNotification(String name, Object data) {
      if (name.equals("NOTIFICATION_USER_VIP_UPDATE") || name.equals("NOTIFICATION_PROGRAM_UPDATE")) {
         this.refreshVideoPlayLeftCount();
      }

   }

   /**
    * Fetches the user's paid programs and caches their pay info; programs whose failure time is
    * later than now are added to the purchased set.
    */
   public void queryListPayProgams(final Context context, final ResultCallback callback) {
      ActionTask.execute(new ListPayProgramsAction(context), ListPayProgramsResponseBean.class, new ResultCallback<ListPayProgramsResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, ListPayProgramsResponseBean bean) {
            if (ResponseBean.isSuccess(bean) && bean.getPayPrograms() != null) {
               ArrayList purchasedIds = new ArrayList();
               List programs = bean.getPayPrograms();

               for(int index = 0; index < programs.size(); ++index) {
                  PayProgramBean payProgram = (PayProgramBean)programs.get(index);
                  int programId = (int)payProgram.getProgramId();
                  PaymentManager.this.payPrograms.put(programId, payProgram);
                  if (payProgram.getFailureTime().getTime() > System.currentTimeMillis()) {
                     purchasedIds.add(programId);
                  }
               }

               // Unlike listPayVideo, the set is not cleared first, so ids already in it stay even
               // when the server no longer returns them as current.
               PaymentManager.this.setProgramPurchased(context, purchasedIds);
            }

            ResultCallback resultCallback = callback;
            if (resultCallback != null) {
               resultCallback.actionFinished(request, response, bean);
            }

         }
      });
   }

   /**
    * On success replaces rewardItems with the server's list and saves it; on failure the previous
    * list remains. The callback is optional.
    */
   public void queryRewardItems(final Context context, final ResultCallback<RewardItemsResponseBean> callback) {
      ActionTask.execute(new RewardItemsAction(context), RewardItemsResponseBean.class, new ResultCallback<RewardItemsResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, RewardItemsResponseBean bean) {
            if (ResponseBean.isSuccess(bean)) {
               PaymentManager.this.rewardItems = bean.getItems();
               PaymentManager.this.storeReward(context);
            }

            ResultCallback resultCallback = callback;
            if (resultCallback != null) {
               resultCallback.actionFinished(request, response, bean);
            }

         }
      });
   }

   /**
    * Loads the orders returned by UnbindDeviceOrdersQuery. On a successful, non-empty result it
    * appends them to deviceOrders and derives a membership deadline from them, which
    * isOverFixedDeadline later reads for non-VIP users. The optional callback runs in every case.
    */
   public void queryUnbindDeviceOrders(final Context context, final ResultCallback<DeviceOrdersResponseBean> callback) {
      ActionTask.execute(new UnbindDeviceOrdersQuery(context), DeviceOrdersResponseBean.class, new ResultCallback<DeviceOrdersResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, DeviceOrdersResponseBean bean) {
            if (ResponseBean.isSuccess(bean) && bean.getOrders() != null && bean.getOrders().size() > 0) {
               PaymentManager.this.deviceOrders.addAll(bean.getOrders());
               List<DeviceOrderBean> orders = bean.getOrders();
               if (orders != null && orders.size() > 0) {
                  // Chain member time of orders that start before the running deadline, restart otherwise
                  long deadline = 0L;
                  // Orders are taken in the order the server lists them; nothing sorts them here.
                  // Example: order A made at time T adding 1 month sets the deadline to T + 1
                  // month; order B made before that deadline adds its month on top, giving T + 2
                  // months; order C made after it starts a new chain from its own create time, and
                  // the earlier chain is dropped.
                  for (DeviceOrderBean order : orders) {
                     Date createTime = order.getCreateTime();
                     if (deadline > 0L) {
                        if (deadline >= createTime.getTime()) {
                           deadline = PaymentManager.getDeadLine(deadline, order);
                           continue;
                        }

                        deadline = 0L;
                     }

                     long orderDeadline = PaymentManager.getDeadLine(createTime.getTime(), order);
                     // deadline is 0 at this point, either on the first order or just after a
                     // reset, so the new chain begins at this order's own deadline.
                     if (deadline == 0L) {
                        deadline = orderDeadline;
                     }
                  }

                  // Only the end of the last chain is stored, under the key that
                  // isOverFixedDeadline reads.
                  SimpleCache.getInstance().putLong("KEYSC_L_PAYMEMBER_DEADLINE", deadline);
                  SimpleCache.getInstance().saveAsync();
               }
            }

            ResultCallback resultCallback = callback;
            if (resultCallback != null) {
               resultCallback.actionFinished(request, response, bean);
            }

         }
      });
   }

   /**
    * Gives every video of every visible program 10 offline plays, but only for a VIP user and when
    * the program list is available. The map is cleared first, so plays already counted down go
    * back to 10 and videos no longer listed lose their entry; a video in several programs gets one
    * entry. The map is saved in all cases, even when nothing changed.
    */
   public void refreshVideoPlayLeftCount() {
      List programs = ProgramManager.getInstance().getAllProgramsVisible();
      if (programs != null && ContextManager.getInstance().isVip()) {
         this.videoPlayLeftCountOffline.clear();
         Iterator programIterator = programs.iterator();

         while(programIterator.hasNext()) {
            ProgramBean program = (ProgramBean)programIterator.next();
            Iterator dailyIterator = program.getProgramDailyList().iterator();

            while(dailyIterator.hasNext()) {
               ProgramDailyBean daily = (ProgramDailyBean)dailyIterator.next();
               this.videoPlayLeftCountOffline.put(daily.getVideoId(), 10);
            }
         }
      }

      this.saveVideoPlayLeftCountOffline();
   }

   /**
    * Changes only the in-memory set; the file and the sync time are left as they are, so a restart
    * within the sync window can bring the id back.
    */
   public void removeVideoPurchased(int videoId) {
      this.purchasedVideoIds.remove(videoId);
   }

   /**
    * Builds a web QR payment info request from the order, price, description and mode. The
    * callback is called without a null check, so it must be supplied.
    */
   public void requestAliWebQrPaymentInfo(Context context, long orderId, BigDecimal price, String description, int mode, final ResultCallback<AlipayWebQrPaymentInfoResponseBean> callback) {
      ActionTask.execute(new AlipayWebQrPaymentInfoAction(context, orderId, price, description, mode), AlipayWebQrPaymentInfoResponseBean.class, new ResultCallback<AlipayWebQrPaymentInfoResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, AlipayWebQrPaymentInfoResponseBean bean) {
            ResponseBean.isSuccess(bean);
            callback.actionFinished(request, response, bean);
         }
      });
   }

   /**
    * Needs a non-null callback, which receives the bean on success and failure alike.
    */
   public void requestAlipayPaymentInfo(Context context, long orderId, final ResultCallback<AlipayPaymentInfoResponseBean> callback) {
      ActionTask.execute(new AlipayPaymentInfoAction(context, orderId), AlipayPaymentInfoResponseBean.class, new ResultCallback<AlipayPaymentInfoResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, AlipayPaymentInfoResponseBean bean) {
            ResponseBean.isSuccess(bean);
            callback.actionFinished(request, response, bean);
         }
      });
   }

   /**
    * autoSub picks AlipayTvAutoSubPaymentInfoAction instead of AlipayTvPaymentInfoAction; both get
    * a null third argument and share one response type.
    */
   public void requestAlipayTvPaymentInfo(Context context, boolean autoSub, long orderId, final ResultCallback<AlipayTvPaymentInfoResponseBean> callback) {
      ActionTask.execute(autoSub ? new AlipayTvAutoSubPaymentInfoAction(context, orderId, (String)null) : new AlipayTvPaymentInfoAction(context, orderId, (String)null), AlipayTvPaymentInfoResponseBean.class, new ResultCallback<AlipayTvPaymentInfoResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, AlipayTvPaymentInfoResponseBean bean) {
            ResponseBean.isSuccess(bean);
            callback.actionFinished(request, response, bean);
         }
      });
   }

   /**
    * Pass-through; the callback must be non-null.
    */
   public void requestBestvPaymentInfo(Context context, long orderId, final ResultCallback<BesTVPaymentInfoResponseBean> callback) {
      ActionTask.execute(new BestvPaymentInfoAction(context, orderId), BesTVPaymentInfoResponseBean.class, new ResultCallback<BesTVPaymentInfoResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, BesTVPaymentInfoResponseBean bean) {
            callback.actionFinished(request, response, bean);
         }
      });
   }

   /**
    * Unlike most request methods here, a null callback is accepted.
    */
   public void requestBindUserAndDevice(Context context, final ResultCallback<ResponseBean> callback) {
      ActionTask.execute(new BindUserWithDeviceAction(context), ResponseBean.class, new ResultCallback<ResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
            if (callback != null) {
               callback.actionFinished(request, response, bean);
            }

         }
      });
   }

   /**
    * deviceOrder is cleared before the request is sent, so it stays null even if the cancel
    * request fails.
    */
   public void requestCancelAliAutoSubDeviceOrder(Context context, final ResultCallback<ResponseBean> callback) {
      this.deviceOrder = null;
      ActionTask.execute(new AlipayCancelAutoSubDeviceOrderAction(context), ResponseBean.class, new ResultCallback<ResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
            callback.actionFinished(request, response, bean);
         }
      });
   }

   /**
    * Same early clearing of deviceOrder as the other cancel request, but sent through
    * TclCancelAutoSubDeviceOrderAction.
    */
   public void requestCancelTclAutoSubDeviceOrder(Context context, final ResultCallback<ResponseBean> callback) {
      this.deviceOrder = null;
      ActionTask.execute(new TclCancelAutoSubDeviceOrderAction(context), ResponseBean.class, new ResultCallback<ResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
            callback.actionFinished(request, response, bean);
         }
      });
   }

   /**
    * Pass-through with a required callback.
    */
   public void requestCoocaaPaymentInfo(Context context, long orderId, final ResultCallback<CoocaaTvPaymentInfoResponseBean> callback) {
      ActionTask.execute(new CoocaaPaymentInfoAction(context, orderId), CoocaaTvPaymentInfoResponseBean.class, new ResultCallback<CoocaaTvPaymentInfoResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, CoocaaTvPaymentInfoResponseBean bean) {
            callback.actionFinished(request, response, bean);
         }
      });
   }

   /**
    * Uses Dangbei2PaymentInfoAction; its result is parsed into the same response type as
    * requestDangbeiPaymentInfo.
    */
   public void requestDangbei2PaymentInfo(Context context, long orderId, final ResultCallback<DangbeiTVPaymentInfoResponseBean> callback) {
      ActionTask.execute(new Dangbei2PaymentInfoAction(context, orderId), DangbeiTVPaymentInfoResponseBean.class, new ResultCallback<DangbeiTVPaymentInfoResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, DangbeiTVPaymentInfoResponseBean bean) {
            callback.actionFinished(request, response, bean);
         }
      });
   }

   /**
    * The other of the two actions that share DangbeiTVPaymentInfoResponseBean; callback required.
    */
   public void requestDangbeiPaymentInfo(Context context, long orderId, final ResultCallback<DangbeiTVPaymentInfoResponseBean> callback) {
      ActionTask.execute(new DangbeiPaymentInfoAction(context, orderId), DangbeiTVPaymentInfoResponseBean.class, new ResultCallback<DangbeiTVPaymentInfoResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, DangbeiTVPaymentInfoResponseBean bean) {
            callback.actionFinished(request, response, bean);
         }
      });
   }

   /**
    * The extra string is forwarded to DomyPaymentInfoAction unchanged.
    */
   public void requestDomyPaymentInfo(Context context, long orderId, String extra, final ResultCallback<DomyTVPaymentInfoResponseBean> callback) {
      ActionTask.execute(new DomyPaymentInfoAction(context, orderId, extra), DomyTVPaymentInfoResponseBean.class, new ResultCallback<DomyTVPaymentInfoResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, DomyTVPaymentInfoResponseBean bean) {
            callback.actionFinished(request, response, bean);
         }
      });
   }

   /**
    * The parameters reach FinishPayAction in a different order, with orderId before productType
    * there, so a change to either signature must keep this mapping. The callback may be null.
    */
   public void requestFinishPay(Context context, String payChannel, int productType, long orderId, String tradeNo, String sign, BigDecimal price, final ResultCallback<ResponseBean> callback) {
      ActionTask.execute(new FinishPayAction(context, payChannel, orderId, productType, tradeNo, sign, price), ResponseBean.class, new ResultCallback<ResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
            ResultCallback resultCallback = callback;
            if (resultCallback != null) {
               resultCallback.actionFinished(request, response, bean);
            }

         }
      });
   }

   /**
    * Pass-through with a required callback.
    */
   public void requestFunTvPaymentInfo(Context context, long orderId, final ResultCallback<FunTvPaymentInfoResponseBean> callback) {
      ActionTask.execute(new FunTvPaymentInfoAction(context, orderId), FunTvPaymentInfoResponseBean.class, new ResultCallback<FunTvPaymentInfoResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, FunTvPaymentInfoResponseBean bean) {
            callback.actionFinished(request, response, bean);
         }
      });
   }

   /**
    * Requests payment info for a reward of amount for itemId to targetId over payChannel; the
    * callback may be null.
    */
   public void requestGetRewardCoachPaymentInfo(Context context, long targetId, BigDecimal amount, int itemId, String payChannel, final ResultCallback<RewardOrderPaymentInfoResponseBean> callback) {
      ActionTask.execute(new RewardCoachPaymentInfoAction(context, targetId, amount, itemId, payChannel), RewardOrderPaymentInfoResponseBean.class, new ResultCallback<RewardOrderPaymentInfoResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, RewardOrderPaymentInfoResponseBean bean) {
            ResultCallback resultCallback = callback;
            if (resultCallback != null) {
               resultCallback.actionFinished(request, response, bean);
            }

         }
      });
   }

   /**
    * The extra string goes to HisensePaymentInfoAction unchanged; callback required.
    */
   public void requestHisensePaymentInfo(Context context, long orderId, String extra, final ResultCallback<HisenseTvPaymentInfoResponseBean> callback) {
      ActionTask.execute(new HisensePaymentInfoAction(context, orderId, extra), HisenseTvPaymentInfoResponseBean.class, new ResultCallback<HisenseTvPaymentInfoResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, HisenseTvPaymentInfoResponseBean bean) {
            callback.actionFinished(request, response, bean);
         }
      });
   }

   /**
    * Uses the two-argument HuaWeiPaymentInfoAction; requestHuaWeiTvPaymentInfo differs only by
    * passing true as a third argument.
    */
   public void requestHuaWeiPaymentInfo(Context context, long orderId, final ResultCallback<HuaWeiPaymentInfoResponseBean> callback) {
      ActionTask.execute(new HuaWeiPaymentInfoAction(context, orderId), HuaWeiPaymentInfoResponseBean.class, new ResultCallback<HuaWeiPaymentInfoResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, HuaWeiPaymentInfoResponseBean bean) {
            ResponseBean.isSuccess(bean);
            callback.actionFinished(request, response, bean);
         }
      });
   }

   /**
    * Same action and response type as requestHuaWeiPaymentInfo, with the extra true argument.
    */
   public void requestHuaWeiTvPaymentInfo(Context context, long orderId, final ResultCallback<HuaWeiPaymentInfoResponseBean> callback) {
      ActionTask.execute(new HuaWeiPaymentInfoAction(context, orderId, true), HuaWeiPaymentInfoResponseBean.class, new ResultCallback<HuaWeiPaymentInfoResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, HuaWeiPaymentInfoResponseBean bean) {
            ResponseBean.isSuccess(bean);
            callback.actionFinished(request, response, bean);
         }
      });
   }

   /**
    * Pass-through with a required callback.
    */
   public void requestHuanPaymentInfo(Context context, long orderId, final ResultCallback<HuanTvPaymentInfoResponseBean> callback) {
      ActionTask.execute(new HuanPaymentInfoAction(context, orderId), HuanTvPaymentInfoResponseBean.class, new ResultCallback<HuanTvPaymentInfoResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, HuanTvPaymentInfoResponseBean bean) {
            callback.actionFinished(request, response, bean);
         }
      });
   }

   /**
    * The extra string goes to JianguoPaymentInfoAction unchanged; callback required.
    */
   public void requestJianguoPaymentInfo(Context context, long orderId, String extra, final ResultCallback<JianguoPaymentInfoResponseBean> callback) {
      ActionTask.execute(new JianguoPaymentInfoAction(context, orderId, extra), JianguoPaymentInfoResponseBean.class, new ResultCallback<JianguoPaymentInfoResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, JianguoPaymentInfoResponseBean bean) {
            callback.actionFinished(request, response, bean);
         }
      });
   }

   /**
    * Pass-through with a required callback.
    */
   public void requestJimiPaymentInfo(Context context, long orderId, final ResultCallback<JimiPaymentInfoResponseBean> callback) {
      ActionTask.execute(new JimiPaymentInfoAction(context, orderId), JimiPaymentInfoResponseBean.class, new ResultCallback<JimiPaymentInfoResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, JimiPaymentInfoResponseBean bean) {
            callback.actionFinished(request, response, bean);
         }
      });
   }

   /**
    * Pass-through with a required callback.
    */
   public void requestKinstalkPaymentInfo(Context context, long orderId, final ResultCallback<KinstalkPaymentInfoResponseBean> callback) {
      ActionTask.execute(new KinstalkPaymentInfoAction(context, orderId), KinstalkPaymentInfoResponseBean.class, new ResultCallback<KinstalkPaymentInfoResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, KinstalkPaymentInfoResponseBean bean) {
            callback.actionFinished(request, response, bean);
         }
      });
   }

   /**
    * Pass-through with a required callback.
    */
   public void requestKonkaPaymentInfo(Context context, long orderId, final ResultCallback<KonkaTvPaymentInfoResponseBean> callback) {
      ActionTask.execute(new KonkaPaymentInfoAction(context, orderId), KonkaTvPaymentInfoResponseBean.class, new ResultCallback<KonkaTvPaymentInfoResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, KonkaTvPaymentInfoResponseBean bean) {
            callback.actionFinished(request, response, bean);
         }
      });
   }

   /**
    * LeTvPaymentInfoAction gets a null third argument here.
    */
   public void requestLeTvPaymentInfo(Context context, long orderId, final ResultCallback<LeTvPaymentInfoResponseBean> callback) {
      ActionTask.execute(new LeTvPaymentInfoAction(context, orderId, (String)null), LeTvPaymentInfoResponseBean.class, new ResultCallback<LeTvPaymentInfoResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, LeTvPaymentInfoResponseBean bean) {
            ResponseBean.isSuccess(bean);
            callback.actionFinished(request, response, bean);
         }
      });
   }

   /**
    * Pass-through with a required callback.
    */
   public void requestLenovoPaymentInfo(Context context, long orderId, final ResultCallback<LenovoTvPaymentInfoResponseBean> callback) {
      ActionTask.execute(new LenovoPaymentInfoAction(context, orderId), LenovoTvPaymentInfoResponseBean.class, new ResultCallback<LenovoTvPaymentInfoResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, LenovoTvPaymentInfoResponseBean bean) {
            callback.actionFinished(request, response, bean);
         }
      });
   }

   /**
    * On success deviceOrder is replaced with the response's order; on failure the previous order
    * stays. The callback is required and runs in both cases.
    */
   public void requestLoadAliNextAutoSubDeviceOrder(Context context, final ResultCallback<DeviceOrderResponseBean> callback) {
      ActionTask.execute(new AlipayNextAutoSubDeviceOrderAction(context), DeviceOrderResponseBean.class, new ResultCallback<DeviceOrderResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, DeviceOrderResponseBean bean) {
            if (ResponseBean.isSuccess(bean)) {
               PaymentManager.this.deviceOrder = bean.getDeviceOrder();
            }

            callback.actionFinished(request, response, bean);
         }
      });
   }

   /**
    * Same handling as requestLoadAliNextAutoSubDeviceOrder but with
    * TclNextAutoSubDeviceOrderAction; both write the same deviceOrder field, so the last one to
    * succeed wins.
    */
   public void requestLoadTclNextAutoSubDeviceOrder(Context context, final ResultCallback<DeviceOrderResponseBean> callback) {
      ActionTask.execute(new TclNextAutoSubDeviceOrderAction(context), DeviceOrderResponseBean.class, new ResultCallback<DeviceOrderResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, DeviceOrderResponseBean bean) {
            if (ResponseBean.isSuccess(bean)) {
               PaymentManager.this.deviceOrder = bean.getDeviceOrder();
            }

            callback.actionFinished(request, response, bean);
         }
      });
   }

   /**
    * The result is parsed into MiUniPaymentInfoResponseBean; callback required.
    */
   public void requestMiPaymentInfo(Context context, long orderId, final ResultCallback<MiUniPaymentInfoResponseBean> callback) {
      ActionTask.execute(new MiPaymentInfoAction(context, orderId), MiUniPaymentInfoResponseBean.class, new ResultCallback<MiUniPaymentInfoResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, MiUniPaymentInfoResponseBean bean) {
            ResponseBean.isSuccess(bean);
            callback.actionFinished(request, response, bean);
         }
      });
   }

   /**
    * MiTvPaymentInfoAction gets a null third argument; callback required.
    */
   public void requestMiTvPaymentInfo(Context context, long orderId, final ResultCallback<MiTvPaymentInfoResponseBean> callback) {
      ActionTask.execute(new MiTvPaymentInfoAction(context, orderId, (String)null), MiTvPaymentInfoResponseBean.class, new ResultCallback<MiTvPaymentInfoResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, MiTvPaymentInfoResponseBean bean) {
            ResponseBean.isSuccess(bean);
            callback.actionFinished(request, response, bean);
         }
      });
   }

   /**
    * Creates an order for a collection of product ids within the given pay context; the callback
    * may be null and receives the OrderResponseBean as returned.
    */
   public void requestOrderId(Context context, Collection<Long> productIds, PayContext payContext, final ResultCallback<OrderResponseBean> callback) {
      ActionTask.execute(new OrderCreate(context, productIds, payContext), OrderResponseBean.class, new ResultCallback<OrderResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, OrderResponseBean bean) {
            ResultCallback resultCallback = callback;
            if (resultCallback != null) {
               resultCallback.actionFinished(request, response, bean);
            }

         }
      });
   }

   /**
    * Creates a device order for one product and pay channel, both passed boxed; the callback may
    * be null.
    */
   public void requestOrderWithDeviceTV(Context context, PayContext payContext, Integer productId, Integer payChannel, final ResultCallback<DeviceOrderResponseBean> callback) {
      ActionTask.execute(new DeviceOrderCreate(context, payContext, productId, payChannel), DeviceOrderResponseBean.class, new ResultCallback<DeviceOrderResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, DeviceOrderResponseBean bean) {
            ResultCallback resultCallback = callback;
            if (resultCallback != null) {
               resultCallback.actionFinished(request, response, bean);
            }

         }
      });
   }

   /**
    * Pass-through with a required callback.
    */
   public void requestQianxunPaymentInfo(Context context, long orderId, final ResultCallback<QianxunTvPaymentInfoResponseBean> callback) {
      ActionTask.execute(new QianxunPaymentInfoAction(context, orderId), QianxunTvPaymentInfoResponseBean.class, new ResultCallback<QianxunTvPaymentInfoResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, QianxunTvPaymentInfoResponseBean bean) {
            callback.actionFinished(request, response, bean);
         }
      });
   }

   /**
    * The three redeem methods differ only in their action: RedeemAllAction takes a code and an
    * extra string, while RedeemCode and RedeemCouponRequest take the code alone. All share
    * RedeemResponseBean and accept a null callback.
    */
   public void requestRedeemAll(Context context, String code, String extra, final ResultCallback<RedeemResponseBean> callback) {
      ActionTask.execute(new RedeemAllAction(context, code, extra), RedeemResponseBean.class, new ResultCallback<RedeemResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, RedeemResponseBean bean) {
            ResultCallback resultCallback = callback;
            if (resultCallback != null) {
               resultCallback.actionFinished(request, response, bean);
            }

         }
      });
   }

   /**
    * Sends RedeemCode with the code alone; no purchase state is updated from the result.
    */
   public void requestRedeemCode(Context context, String code, final ResultCallback<RedeemResponseBean> callback) {
      ActionTask.execute(new RedeemCode(context, code), RedeemResponseBean.class, new ResultCallback<RedeemResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, RedeemResponseBean bean) {
            ResultCallback resultCallback = callback;
            if (resultCallback != null) {
               resultCallback.actionFinished(request, response, bean);
            }

         }
      });
   }

   /**
    * Same handling as requestRedeemCode, through RedeemCouponRequest.
    */
   public void requestRedeemShopCode(Context context, String code, final ResultCallback<RedeemResponseBean> callback) {
      ActionTask.execute(new RedeemCouponRequest(context, code), RedeemResponseBean.class, new ResultCallback<RedeemResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, RedeemResponseBean bean) {
            ResultCallback resultCallback = callback;
            if (resultCallback != null) {
               resultCallback.actionFinished(request, response, bean);
            }

         }
      });
   }

   /**
    * Pass-through with a required callback.
    */
   public void requestShafaPaymentInfo(Context context, long orderId, final ResultCallback<ShafaTvPaymentInfoResponseBean> callback) {
      ActionTask.execute(new ShafaPaymentInfoAction(context, orderId), ShafaTvPaymentInfoResponseBean.class, new ResultCallback<ShafaTvPaymentInfoResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, ShafaTvPaymentInfoResponseBean bean) {
            callback.actionFinished(request, response, bean);
         }
      });
   }

   @Deprecated
   public void requestTclPaymentInfo(Context context, long orderId, final ResultCallback<TclTvPaymentInfoResponseBean> callback) {
      ActionTask.execute(new TclTvPaymentInfoAction(context, orderId), TclTvPaymentInfoResponseBean.class, new ResultCallback<TclTvPaymentInfoResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, TclTvPaymentInfoResponseBean bean) {
            callback.actionFinished(request, response, bean);
         }
      });
   }

   /**
    * Sends the same action as requestTclTvPaymentInfo with autoSub false.
    */
   public void requestTclPaymentInfo2(Context context, long orderId, final ResultCallback<TclTvPaymentInfoResponseBean> callback) {
      ActionTask.execute(new TclTvPaymentInfo2Action(context, orderId), TclTvPaymentInfoResponseBean.class, new ResultCallback<TclTvPaymentInfoResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, TclTvPaymentInfoResponseBean bean) {
            callback.actionFinished(request, response, bean);
         }
      });
   }

   /**
    * autoSub picks TclTvAutoSubPaymentInfoAction with a null third argument; otherwise
    * TclTvPaymentInfo2Action is used. Both results use TclTvPaymentInfoResponseBean and the
    * callback is required.
    */
   public void requestTclTvPaymentInfo(Context context, boolean autoSub, long orderId, final ResultCallback<TclTvPaymentInfoResponseBean> callback) {
      ActionTask.execute(autoSub ? new TclTvAutoSubPaymentInfoAction(context, orderId, (String)null) : new TclTvPaymentInfo2Action(context, orderId), TclTvPaymentInfoResponseBean.class, new ResultCallback<TclTvPaymentInfoResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, TclTvPaymentInfoResponseBean bean) {
            ResponseBean.isSuccess(bean);
            callback.actionFinished(request, response, bean);
         }
      });
   }

   /**
    * Pass-through with a required callback.
    */
   public void requestWeChatPaymentInfo(Context context, long orderId, final ResultCallback<WeChatPaymentInfoResponseBean> callback) {
      ActionTask.execute(new WeChatPaymentInfoAction(context, orderId), WeChatPaymentInfoResponseBean.class, new ResultCallback<WeChatPaymentInfoResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, WeChatPaymentInfoResponseBean bean) {
            ResponseBean.isSuccess(bean);
            callback.actionFinished(request, response, bean);
         }
      });
   }

   /**
    * Passes price and description along with the order id; the result is parsed into
    * WeChatTvQrPaymentInfoPlatformResponseBean.
    */
   public void requestWeChatTvQrPaymentInfo(Context context, long orderId, BigDecimal price, String description, final ResultCallback<WeChatTvQrPaymentInfoPlatformResponseBean> callback) {
      ActionTask.execute(new WeChatTvQrPaymentInfoAction(context, orderId, price, description), WeChatTvQrPaymentInfoPlatformResponseBean.class, new ResultCallback<WeChatTvQrPaymentInfoPlatformResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, WeChatTvQrPaymentInfoPlatformResponseBean bean) {
            ResponseBean.isSuccess(bean);
            callback.actionFinished(request, response, bean);
         }
      });
   }

   /**
    * Pass-through with a required callback.
    */
   public void requestWspayTvPaymentInfo(Context context, long orderId, final ResultCallback<WspayTvPaymentInfoResponseBean> callback) {
      ActionTask.execute(new WspayTvPaymentInfoAction(context, orderId), WspayTvPaymentInfoResponseBean.class, new ResultCallback<WspayTvPaymentInfoResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, WspayTvPaymentInfoResponseBean bean) {
            ResponseBean.isSuccess(bean);
            callback.actionFinished(request, response, bean);
         }
      });
   }

   /**
    * Pass-through with a required callback.
    */
   public void requestYuemePaymentInfo(Context context, long orderId, final ResultCallback<YuemeTvPaymentInfoResponseBean> callback) {
      ActionTask.execute(new YuemePaymentInfoAction(context, orderId), YuemeTvPaymentInfoResponseBean.class, new ResultCallback<YuemeTvPaymentInfoResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, YuemeTvPaymentInfoResponseBean bean) {
            callback.actionFinished(request, response, bean);
         }
      });
   }

   /**
    * Adds or removes one program id, then stamps the program sync time that initImpl checks
    * against its window, even when the id is removed.
    */
   public void setProgramPurchased(Context context, Integer programId, boolean purchased) {
      if (purchased) {
         this.purchasedProgramIds.add(programId);
      } else {
         this.purchasedProgramIds.remove(programId);
      }

      SimpleCache.getInstance().putLong("KEYSC_L_PROGRAM_PURCHARSE_LASY_SYNC_TIME", System.currentTimeMillis());
      SimpleCache.getInstance().saveAsync();
      final Context storeContext = context;
      // The file write runs later on the multi-thread queue, so the caller does not wait for it,
      // and it stores the set as it is when the task runs.
      BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
         @Override
         public void run() {
            PaymentManager.this.storePurchasedProgram(storeContext);
         }
      });
   }

   /**
    * Adds ids only; ids missing from the collection are not removed. A null collection does
    * nothing, not even the sync stamp, while an empty one still stamps and rewrites the file.
    */
   public void setProgramPurchased(Context context, Collection<Integer> programIds) {
      if (programIds != null) {
         this.purchasedProgramIds.addAll(programIds);
         SimpleCache.getInstance().putLong("KEYSC_L_PROGRAM_PURCHARSE_LASY_SYNC_TIME", System.currentTimeMillis());
         SimpleCache.getInstance().saveAsync();
         final Context storeContext = context;
         BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
               PaymentManager.this.storePurchasedProgram(storeContext);
            }
         });
      }
   }

   /**
    * Training plan version of setProgramPurchased, using the training plan sync key that initImpl
    * checks against 30 days.
    */
   public void setTpPurchased(Context context, int tpId, boolean purchased) {
      if (purchased) {
         this.purchasedTpIds.add(tpId);
      } else {
         this.purchasedTpIds.remove(tpId);
      }

      SimpleCache.getInstance().putLong("KEYSC_L_TP_PURCHARSE_LASY_SYNC_TIME", System.currentTimeMillis());
      SimpleCache.getInstance().saveAsync();
      final Context storeContext = context;
      BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
         @Override
         public void run() {
            PaymentManager.this.storePurchasedTp(storeContext);
         }
      });
   }

   /**
    * Adds only, like the program variant; a null collection is ignored.
    */
   public void setTpPurchased(Context context, Collection<Integer> tpIds) {
      if (tpIds != null) {
         this.purchasedTpIds.addAll(tpIds);
         SimpleCache.getInstance().putLong("KEYSC_L_TP_PURCHARSE_LASY_SYNC_TIME", System.currentTimeMillis());
         SimpleCache.getInstance().saveAsync();
         final Context storeContext = context;
         BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
               PaymentManager.this.storePurchasedTp(storeContext);
            }
         });
      }
   }

   /**
    * Counts one offline play down, stopping at 0: 1 becomes 0 and 0 stays 0. A video without an
    * entry is left alone and nothing is saved.
    */
   public void setVideoHasPlayed(int videoId) {
      Integer leftCount = this.videoPlayLeftCountOffline.get(videoId);
      if (leftCount != null) {
         this.videoPlayLeftCountOffline.put(videoId, Math.max(0, leftCount - 1));
         this.saveVideoPlayLeftCountOffline();
      }

   }

   /**
    * Adds ids and stamps the video sync time; listPayVideo clears the set before calling this, so
    * there it replaces the set.
    */
   public void setVideoPurchased(Context context, Collection<Integer> videoIds) {
      if (videoIds != null) {
         this.purchasedVideoIds.addAll(videoIds);
         SimpleCache.getInstance().putLong("KEYSC_L_VIDEO_PURCHARSE_LASY_SYNC_TIME", System.currentTimeMillis());
         SimpleCache.getInstance().saveAsync();
         final Context storeContext = context;
         BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
               PaymentManager.this.storePurchasedVideo(storeContext);
            }
         });
      }
   }

   /**
    * Inverse of the load in initImpl: the set is turned into JSON, encoded with RsaStringCodec and
    * saved, so a format change must be made on both sides.
    */
   public void storePurchasedProgram(Context context) {
      FileUtil.save(context, "KEY_FILE_PURCHASHED_PROGRAMS", RsaStringCodec.encode(JsonUtil.toJsonString(this.purchasedProgramIds)));
   }

   /**
    * Same format as storePurchasedProgram, under the training plan file key that initImpl reads.
    */
   public void storePurchasedTp(Context context) {
      FileUtil.save(context, "KEY_FILE_PURCHASHED_TPS", RsaStringCodec.encode(JsonUtil.toJsonString(this.purchasedTpIds)));
   }

   /**
    * Same format again, under the video file key; listPayVideo reaches this through
    * setVideoPurchased.
    */
   public void storePurchasedVideo(Context context) {
      FileUtil.save(context, "KEY_FILE_PURCHASHED_VIDEOS", RsaStringCodec.encode(JsonUtil.toJsonString(this.purchasedVideoIds)));
   }

   /**
    * Polls DeviceOrderQuery for one order and returns the looper so the caller can stop it. The
    * callback fires only when the response carries an order with this id and a status of 8 or 9;
    * another status, another id or a null bean returns false with no callback.
    */
   public RequestLooper tvQrLoopQueryDeviceOrderStatus(Context context, final long orderId, final ResultCallback<DeviceOrderResponseBean> callback) {
      return RequestLooper.start(new DeviceOrderQuery(context, orderId), DeviceOrderResponseBean.class, new TypedLoopCallback<DeviceOrderResponseBean>() {
         @Override
         public boolean onLoopRequestFinish(ActionRequest request, ActionResponse response, DeviceOrderResponseBean bean) {
            if (bean != null) {
               DeviceOrderBean order = bean.getDeviceOrder();
               if (order != null && order.getId() == orderId) {
                  if (order.getStatus() != 8 && order.getStatus() != 9) {
                     return false;
                  }

                  ResultCallback resultCallback = callback;
                  if (resultCallback != null) {
                     resultCallback.actionFinished(request, response, bean);
                  }

                  return true;
               }
            }

            return false;
         }
      });
   }

   /**
    * Polls PayStatusQuery and reads the raw body instead of the parsed bean. Only a body with
    * retCode "200" is decrypted; the callback fires when the decrypted status is "success" or
    * "failed" and receives the parsed bean, not the status, so a caller that needs the status must
    * decode it again.
    */
   public RequestLooper tvQrLoopQueryFunDeviceOrderStatus(Context context, String orderId, String tradeNo, final String aesKey, final ResultCallback<ResponseBean> callback) {
      return RequestLooper.start(new PayStatusQuery(context, orderId, tradeNo), ResponseBean.class, new TypedLoopCallback<ResponseBean>() {
         @Override
         public boolean onLoopRequestFinish(ActionRequest request, ActionResponse response, ResponseBean bean) {
            if (response != null && response.isSuccess()) {
               String content = response.getBodyString();
               String status = null;
               String retCode = null;

               String data;
               try {
                  JSONObject object = new JSONObject(content);
                  retCode = object.optString("retCode", (String)null);
                  data = object.optString("data", (String)null);
               } catch (JSONException e) {
                  e.printStackTrace();
                  data = null;
               }

               if ("200".equals(retCode)) {
                  // "data" is a hex string encrypted with the given AES key
                  try {
                     String decrypted = new String(CommonUtils.decryptAES(CommonUtils.parseHexStr2Byte(data), aesKey));
                     status = new JSONObject(decrypted).optString("status", (String)null);
                  } catch (Exception e) {
                     // A decrypt or parse failure leaves status null, so this round also ends with
                     // false and the poll goes on.
                     e.printStackTrace();
                  }

                  if ("success".equals(status) || "failed".equals(status)) {
                     ResultCallback resultCallback = callback;
                     if (resultCallback != null) {
                        resultCallback.actionFinished(request, response, bean);
                     }

                     return true;
                  }
               }
            }

            return false;
         }
      });
   }

   /**
    * Sets 5 retries on the upload before running it; the callback is required and gets the result.
    */
   public void uploadAmazonPurchaseReceipt(Context context, String amazonUserId, String receiptId, final ResultCallback<ResponseBean> callback) {
      AmazonReceiptUploadAction action = new AmazonReceiptUploadAction(context, amazonUserId, receiptId);
      action.setRetryTimes(5);
      ActionTask.execute(action, ResponseBean.class, new ResultCallback<ResponseBean>() {
         @Override
         public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
            callback.actionFinished(request, response, bean);
         }
      });
   }
}
