/*
 * Shows a payment screen for paying a randomly chosen reward amount toward the user whose id
 * arrives in the bundle, by Alipay or WeChat Pay. init renders from cached items and the cached
 * user right away, then fetches whichever is missing; a shared counter keeps the loading indicator
 * up until the last fetch returns. The next button re-rolls the item by weight, and refreshPrice
 * animates the shown price from the old amount to the new one. Both pay buttons send a logged-out
 * user to login, and onActivityResult retries the same payment. A successful payment shows the
 * success view and starts a four-second countdown that finishes the activity.
 */
package com.valnovio.talrizo.module.reward;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.RewardItem;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.WeChatPaymentInfoBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.RewardItemsResponseBean;
import com.talrizo.core.bean.response.RewardOrderPaymentInfoResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.business.billing.PaymentManager;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.ScheduledTask;
import com.talrizo.core.util.TaskScheduler;
import com.talrizo.payment.alipay.PayResult;
import com.talrizo.payment.alipay.PayStarter;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.wxapi.IWeChatApi;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class RewardCoachActivity extends BaseActivityPh implements PayStarter.PayCallback, IWeChatApi.PayCallback {

    /**
     * Request codes handed to the login flow; onActivityResult matches them to retry whichever
     * payment method asked for login.
     */
    private final int alipayRequestCode = 11;
    private final int wechatRequestCode = 12;

    /**
     * Holds -1 when the bundle has no id, and init then finishes at once.
     */
    long userId;

    List<RewardItem> rewardItems;

    /**
     * The item whose price is shown and charged; it stays null until a non-empty item list is
     * available.
     */
    RewardItem selectedItem;

    ScheduledTask autoCloseTask;

    /**
     * Starts at zero, so the first refreshPrice with an item animates from 0 to its price. It
     * becomes null when no item is selected, and the next price is then set without animation.
     */
    BigDecimal displayedPrice = new BigDecimal(0);

    @Override
    protected void init(Bundle bundle) {
        setContentView(R.layout.reward_coach);

        userId = bundle.getLong("KEY_L_USER_ID", -1);
        if (userId==-1) {
            finish();
        } else {

            // The cache may give null or an empty list; nextItem then returns the current
            // selection, which is still null here.
            rewardItems = PaymentManager.getInstance().getCachedRewardItems();
            selectedItem = nextItem(rewardItems, selectedItem);

            // Render once from whatever is cached before any request returns.
            reloadUiNow();

            // Counts pending requests so loading closes only after the last one. Both increments
            // happen before either request starts, so an early callback can't reach zero too soon:
            // with both missing the counter is 2, the first callback leaves 1, and the second
            // reaches 0 and dismisses.
            final AtomicInteger pendingCounter = new AtomicInteger();
            UserBean user = UserManager.getInstance().getCachedUser(userId);
            if (user==null) {
                pendingCounter.incrementAndGet();
            }
            if (rewardItems ==null || rewardItems.size() == 0) {
                pendingCounter.incrementAndGet();
            }
            if (user==null) {
                showDefaultLoading();
                UserManager.getInstance().queryUsers(getContext(), Arrays.asList(userId), new ActionTask.ResultCallback<UsersResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean usersResponseBean) {
                        // Decremented on failure as well as success, so a failed request still
                        // lets the indicator close.
                        if (pendingCounter.decrementAndGet()<=0) {
                            dismissLoading();
                        }
                        // The response bean itself isn't read; reloadUi takes the user from
                        // UserManager's cache.
                        if (ResponseBean.isSuccess(usersResponseBean)) {
                            reloadUiNow();
                        }
                    }
                });
            }
            if (rewardItems ==null || rewardItems.size() == 0) {
                showDefaultLoading();
                PaymentManager.getInstance().queryRewardItems(getContext(), new ActionTask.ResultCallback<RewardItemsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final RewardItemsResponseBean rewardItemsResponseBean) {
                        if (pendingCounter.decrementAndGet()<=0) {
                            dismissLoading();
                        }
                        if (ResponseBean.isSuccess(rewardItemsResponseBean)) {
                            // The field updates and re-render are posted to the UI thread because
                            // reloadUiNow and refreshPrice change views.
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    rewardItems = rewardItemsResponseBean.getItems();
                                    // selectedItem is still null here, so nextItem applies its
                                    // first-pick rule.
                                    selectedItem = nextItem(rewardItems, selectedItem);
                                    reloadUiNow();
                                }
                            });
                        } else {
                            showNetworkError(rewardItemsResponseBean);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from the login started by onAlipayClicked. resultCode is ignored and the login
        // state decides; the retry passes a null view, which the click handlers never read.
        if (requestCode==alipayRequestCode) {
            if (ContextManager.getInstance().isLoggedIn()) {
                onAlipayClicked(null);
            }
        } else if (requestCode==wechatRequestCode) {
            if (ContextManager.getInstance().isLoggedIn()) {
                onWechatClicked(null);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the repeating countdown so it can't update views or call finish after destruction.
        if (autoCloseTask!=null) {
            autoCloseTask.stop();
        }

        super.onDestroy();
    }


    /**
     * Shared by the Alipay and WeChat result callbacks, and posted to the UI thread because it
     * changes view visibility.
     */
    private void onPaymentSucceeded() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View successView = findViewById(R.id.success);
                successView.setVisibility(View.VISIBLE);

                startAutoClose();
            }
        });
    }

    public void onAlipayClicked(View view) {
        // Nothing is charged when no item is selected or its amount is missing or zero. compareTo
        // treats 0.00 as zero, where equals would also compare scale.
        if (selectedItem==null || selectedItem.getPayMoney()==null || selectedItem.getPayMoney().compareTo(BigDecimal.ZERO)==0) {
            return ;
        }

        if (!ContextManager.getInstance().isLoggedIn()) {
            // The login result returns through onActivityResult with alipayRequestCode.
            FlowUtil.startLogin(getHostInterface(), null, alipayRequestCode);
        } else {
            showDefaultLoading();
            UserBean user = UserManager.getInstance().getCachedUser(userId);
            // The channel argument is 1 on this path and 2 on the WeChat path. The cached username
            // is sent when present, otherwise null.
            PaymentManager.getInstance().requestGetRewardCoachPaymentInfo(getContext(), userId, selectedItem.getPayMoney(), 1, user!=null?user.getUsername():null, new ActionTask.ResultCallback<RewardOrderPaymentInfoResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, RewardOrderPaymentInfoResponseBean rewardOrderPaymentInfoResponseBean) {
                    dismissLoading();
                    if (ResponseBean.isSuccess(rewardOrderPaymentInfoResponseBean)) {
                        // The callback is wrapped in a WeakReference, so the pay flow holds no
                        // strong reference to the activity; the result arrives in
                        // onAlipayFinished.
                        PayStarter.startPay(getActivity(), rewardOrderPaymentInfoResponseBean.getPaymentInfo(), new WeakReference<PayStarter.PayCallback>(RewardCoachActivity.this));
                    } else {
                        showNetworkError(rewardOrderPaymentInfoResponseBean);
                    }
                }
            });
        }

    }

    /**
     * Runs via reloadUiNow. The avatar and badge stay blank while the user isn't cached, and the
     * price is refreshed last.
     */
    @Override
    protected void reloadUi(ModelNotifier notifier) {
        UserBean user = UserManager.getInstance().getCachedUser(userId);
        LazyLoadingImageView avatarImage = (LazyLoadingImageView) findViewById(R.id.avatar);
        ImageView userIdentifierImage = (ImageView) findViewById(R.id.userIdentifier);

        avatarImage.setImageId(user!=null?user.getAvatar():null, "medium2");
        updateUserIdentifier(userIdentifierImage, user);

        refreshPrice();
    }


    private void refreshPrice() {
        final TextView priceText = (TextView) findViewById(R.id.price);
        final TextView descText = (TextView) findViewById(R.id.desc);

        // Final copies for the animation closure. from is the last value drawn, which may be a
        // mid-animation value if next is clicked again.
        final BigDecimal from = displayedPrice;
        final BigDecimal to = selectedItem!=null ? selectedItem.getPayMoney() : null;

        // Without both a start and an end value there is nothing to interpolate, so the text is
        // set directly.
        if (from ==null || to ==null) {
            displayedPrice = to;
            priceText.setText(to!=null?to.toString():null);
            descText.setText(selectedItem!=null?selectedItem.getContent():null);
        } else {

            // The description is cleared for the animation and restored in onAnimationEnd, so it
            // appears only once the price settles.
            descText.setText(null);

            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Linear interpolation on the interpolated time: from 0 to 6.66 at 0.5 gives
                    // 3.33.
                    BigDecimal price = from.add(to.subtract(from).multiply(new BigDecimal(interpolatedTime)));
                    price.setScale(3, BigDecimal.ROUND_HALF_UP);
                    String priceString = price.toString();
                    // Cut to at most four characters: 3.33 followed by more digits shows as
                    // "3.33", and 12.345 shows as "12.3".
                    priceText.setText(priceString.substring(0, Math.min(4, priceString.length())));
                    // Saved every frame so a refresh that interrupts starts from the value
                    // currently on screen.
                    displayedPrice = price;
                }
            };
            // A factor of 1.5 slows the end of the count-up more than the default factor of 1.0
            // would.
            animation.setInterpolator(new DecelerateInterpolator(1.5f));
            animation.setDuration(1000);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Reads selectedItem at the end, so after a mid-animation change the newest
                    // item's text is shown.
                    descText.setText(selectedItem!=null?selectedItem.getContent():null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            priceText.startAnimation(animation);
        }
    }

    private void startAutoClose() {
        // Stops any earlier countdown so two tasks never tick and finish together.
        if (autoCloseTask !=null) {
            autoCloseTask.stop();
        }
        // Remaining time is measured from this wall-clock start rather than by counting ticks.
        final long startTime = System.currentTimeMillis();
        autoCloseTask = new ScheduledTask() {
            @Override
            public void execute() {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Exceptions from a tick are swallowed and never propagate out of the
                        // posted Runnable.
                        try {
                            TextView autoClosePrompt = (TextView) findViewById(R.id.autoClosePrompt);
                            if (autoClosePrompt != null) {
                                // Milliseconds left in a 4000 ms window, clamped at 0. After 1300
                                // ms diff is 2700 and the prompt shows 2 whole seconds; once 4000
                                // ms have passed, diff is 0 and the task stops and the activity
                                // finishes.
                                long diff = Math.max(0, 4000 - (System.currentTimeMillis() - startTime));
                                autoClosePrompt.setText(diff / 1000 + "秒自动关闭");
                                if (diff == 0) {
                                    // Resolves to the enclosing ScheduledTask's stop, ending the
                                    // repeats.
                                    stop();
                                    finish();
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        };

        // Ticks start at once and repeat every 500 ms, so the prompt changes within half a second
        // of each whole-second step.
        TaskScheduler.schedule(autoCloseTask, 0, 500);
    }

    // First pick prefers item 13; otherwise a weighted random pick that skips the current item.
    private RewardItem nextItem(List<RewardItem> rewardItems, RewardItem lastItem) {
        // A null or empty list returns lastItem unchanged.
        if (rewardItems != null && rewardItems.size() > 0) {
            // A single item is returned even if it is already selected, so next has nothing to
            // switch to.
            if (rewardItems.size() == 1) {
                return rewardItems.get(0);
            }
            if (lastItem == null) {
                for (RewardItem rewardItem : rewardItems) {
                    if (rewardItem.getId() == 13) {
                        return rewardItem;
                    }
                }
            }
            // Sums the weights of every item except the current one, matched by id.
            int totalWeight = 0;
            for (RewardItem rewardItem : rewardItems) {
                if (lastItem != null && rewardItem.getId() == lastItem.getId()) {
                    continue;
                }
                totalWeight += rewardItem.getWeight();
            }
            // Draws r from 0 to totalWeight inclusive; the first item whose running sum reaches r
            // wins. With weights 2 and 3, r 0–2 picks the first and r 3–5 the second. The +1 also
            // keeps nextInt above zero when all weights are 0; r is then 0 and the first eligible
            // item wins.
            int r = new Random().nextInt(totalWeight + 1);
            int rolledWeight = 0;
            for (RewardItem rewardItem : rewardItems) {
                if (lastItem != null && rewardItem.getId() == lastItem.getId()) {
                    continue;
                }
                rolledWeight += rewardItem.getWeight();
                if (rolledWeight >= r) {
                    return rewardItem;
                }
            }
        }
        // Also reached when every item shares lastItem's id.
        return lastItem;
    }

    public void onNextClicked(View view) {
        // Re-rolls, re-renders so the price animates to the new amount, and logs the click.
        selectedItem = nextItem(rewardItems, selectedItem);
        reloadUiNow();
        EventLogger.logEvent("click_thanks_random");
    }

    @Override
    public void onAlipayFinished(PayResult result) {
        // Only a success status shows the success view; any other result leaves the screen as it
        // is.
        if (PayResult.isStatusSuccess(result)) {
            onPaymentSucceeded();
        }
    }

    @Override
    public void onWeChatPayFinish(boolean success, int errorCode) {
        // errorCode is not read; a failure leaves the screen unchanged.
        if (success) {
            onPaymentSucceeded();
        }
    }

    public void onWechatClicked(View view) {
        if (selectedItem==null || selectedItem.getPayMoney()==null || selectedItem.getPayMoney().compareTo(BigDecimal.ZERO)==0) {
            return ;
        }
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, wechatRequestCode);
        } else {
            showDefaultLoading();
            UserBean user = UserManager.getInstance().getCachedUser(userId);
            PaymentManager.getInstance().requestGetRewardCoachPaymentInfo(getContext(), userId, selectedItem.getPayMoney(), 2, user!=null?user.getUsername():null, new ActionTask.ResultCallback<RewardOrderPaymentInfoResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, RewardOrderPaymentInfoResponseBean rewardOrderPaymentInfoResponseBean) {
                    dismissLoading();
                    if (ResponseBean.isSuccess(rewardOrderPaymentInfoResponseBean)) {
                        // The payment info string is parsed as JSON into WeChatPaymentInfoBean,
                        // while the Alipay path passes it to PayStarter unparsed.
                        IWeChatApi.getPayInstance().pay(getContext(), JsonUtil.fromJsonString(rewardOrderPaymentInfoResponseBean.getPaymentInfo(), WeChatPaymentInfoBean.class), new WeakReference<IWeChatApi.PayCallback>(RewardCoachActivity.this));
                    } else {
                        showNetworkError(rewardOrderPaymentInfoResponseBean);
                    }
                }
            });
        }
    }

    public void onAvatarClicked(View view) {
        UserBean user = UserManager.getInstance().getCachedUser(userId);
        // The preview opens only for a non-blank avatar.
        if (user!=null && user.getAvatar()!=null && user.getAvatar().trim().length()>0) {
            FlowUtil.startImagePreview(getActivity(), user.getAvatar());
        }
    }

    /**
     * Badges are checked in order coach, VIP, old friend; the first match shows its drawable and
     * returns, and no match hides the view.
     */
    public static void updateUserIdentifier(ImageView userIdentifierImage, UserBean user) {
        try {
            if (user != null) {
                if (user.getCoach() != null && user.getCoach() == 1) {
                    userIdentifierImage.setImageResource(R.drawable.identifier_coach_2_default);
                    userIdentifierImage.setVisibility(View.VISIBLE);
                    return;
                }
                UserStatBean userState = UserManager.getInstance().getCachedUserState(user.getId());
                // The logged-in user's VIP state comes from ContextManager, and anyone else's from
                // the cached stat bean. An exception here, such as a null current user, is caught
                // below and leaves the badge's visibility as it was.
                if (user.getId() == ContextManager.getInstance().getCurrentUser().getId() ? ContextManager.getInstance().isVip() : UserStatBean.isV(userState)) {
                    userIdentifierImage.setImageResource(R.drawable.identifier_vip_default);
                    userIdentifierImage.setVisibility(View.VISIBLE);
                    return;
                }
                if (user.getOldFriend() != null && user.getOldFriend() == 1) {
                    userIdentifierImage.setImageResource(R.drawable.identifier_old_friend_2_default);
                    userIdentifierImage.setVisibility(View.VISIBLE);
                    return;
                }
            }
            userIdentifierImage.setVisibility(View.GONE);
        } catch (Exception e) {
            // ignore
        }

    }
}
