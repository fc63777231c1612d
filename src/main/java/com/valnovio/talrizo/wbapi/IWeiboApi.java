/*
 * A single static instance acts as the app's Weibo facade: it starts the login screen and relays
 * its result to a listener, fetches the user's friends page by page, uploads a photo post, and
 * starts a share through the Weibo client app. The share path creates the SDK share API lazily,
 * caches it behind a weak reference, and runs a ShareTask on a background queue when the client is
 * installed. When the client is missing, it fires the registered failure callback and shows a
 * toast. Friends results fill userCache keyed by Weibo id, which later avatar lookups read, while
 * token and uid come from TokenManager.
 */
package com.valnovio.talrizo.wbapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.talrizo.core.api.CachedAction;
import com.talrizo.core.api.PlainAction;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.bean.SinaRecordBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.wbapi.model.User;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IWeiboApi {

    /**
     * Parse target for the friends response in queryFriends; next_cursor is handed back to the
     * caller for paging.
     */
    static class UserResponse extends ResponseBean {
        private int previous_cursor;
        private int next_cursor;
        private int total_number;

        private List<User> users;

        /**
         * Returns the int field widened to long.
         */
        public long getNext_cursor() {
            return next_cursor;
        }

        public int getPrevious_cursor() {
            return previous_cursor;
        }

        public int getTotal_number() {
            return total_number;
        }

        public List<User> getUsers() {
            return users;
        }

        public void setNext_cursor(int next_cursor) {
            this.next_cursor = next_cursor;
        }

        public void setPrevious_cursor(int previous_cursor) {
            this.previous_cursor = previous_cursor;
        }

        public void setTotal_number(int total_number) {
            this.total_number = total_number;
        }

        public void setUsers(List<User> users) {
            this.users = users;
        }
    }

    static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

    static final String REDIRECT_URL = "http://www.sharesdk.cn";

    static final String SCOPE = "all";


    /**
     * Prefers the large avatar and falls back to the HD one, skipping values that are blank after
     * trimming. Example: avatar_large "  " and avatar_hd "x" gives "x". A null id or a user not
     * yet cached gives null.
     */
    public String getUserPhotoSmallInCache(String sinaId) {
        User u = sinaId != null ? userCache.get(sinaId) : null;
        if (u != null) {
            if (u.getAvatar_large() != null && u.getAvatar_large().trim().length() > 0)
                return u.getAvatar_large();
            if (u.getAvatar_hd() != null && u.getAvatar_hd().trim().length() > 0)
                return u.getAvatar_hd();
        }
        return null;
    }

    /**
     * Called from handleLoginActivityResult: on success it gets the current user from
     * ContextManager, on failure it gets null.
     */
    public interface LoginListener {
        public void onWeiboLoginFinish(boolean succ, UserBean userBean);
    }

    private boolean initialized;
    /**
     * Held weakly so the SDK object can be collected; isAppValid and share both create a new one
     * when the reference is empty.
     */
    WeakReference<IWeiboShareAPI> shareApiRef;

    private static final IWeiboApi instance = new IWeiboApi();

    /**
     * Replaced by every sendLogin call, so only the most recent caller hears the result.
     */
    private LoginListener loginListener;

    /**
     * A concurrent map, so queryFriends callbacks can write while other threads read through
     * getUserPhotoSmallInCache without extra locking.
     */
    Map<String, User> userCache = new ConcurrentHashMap<String, User>();

    public static IWeiboApi getInstance() {
        return instance;
    }

    /**
     * Consumes only results for request code 60600, the code sendLogin uses, and returns true for
     * them. RESULT_OK reports success; any other result code reports failure.
     */
    public boolean handleLoginActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 60600) {
            if (resultCode == Activity.RESULT_OK) {
                if (loginListener != null)
                    loginListener.onWeiboLoginFinish(true, ContextManager.getInstance().getCurrentUser());
            } else {
                if (loginListener != null)
                    loginListener.onWeiboLoginFinish(false, null);
            }
            return true;
        }
        return false;
    }

    public void init(Context context) {
        initialized = false;
    }

    public boolean isAppValid(Context context) {
        // Unlike share, this path does not call registerApp on a newly created API.
        IWeiboShareAPI api = shareApiRef != null ? shareApiRef.get() : null;
        if (api == null) {
            api = WeiboShareSDK.createWeiboAPI(context, APP_KEY);
            shareApiRef = new WeakReference<IWeiboShareAPI>(api);
        }
        return api.isWeiboAppInstalled() && api.isWeiboAppInstalled();
    }

    public boolean isTokenValid(Context context) {
        return TokenManager.getInstance().isTokenValid(context);
    }

    public void logout(ControllerHost controllerHost) {
    }

    public void queryFriends(Context context, int cursor, int count,
                             final ActionTask.DualResultCallback<List<SinaRecordBean>, Integer> callback) {
        try {
            // If the stored uid is not a number, parseLong throws and the outer catch ends the
            // call without invoking the callback.
            long uid = Long.parseLong(TokenManager.getInstance().getUID(context));
            Oauth2AccessToken token = TokenManager.getInstance().getToken(context);
            FriendsApi friendsApi = new FriendsApi(context, APP_KEY, token);
            // Passes uid, count and then cursor, so the cursor from the previous callback
            // continues the listing.
            friendsApi.friends(uid, count, cursor, false, new RequestListener() {
                @Override
                public void onComplete(String response) {
                    UserResponse ur = JsonUtil.fromJsonString(response, UserResponse.class);
                    List<SinaRecordBean> list = new ArrayList<SinaRecordBean>();
                    if (ur != null && ur.getUsers() != null) {
                        for (User u : ur.getUsers()) {
                            SinaRecordBean bean = new SinaRecordBean();
                            // Tags each record with the logged-in user's id, which needs a current
                            // user in ContextManager.
                            bean.setMyUserId(ContextManager.getInstance().getCurrentUser().getId());
                            bean.setName(u.getName());
                            bean.setSinaId(u.getId());
                            list.add(bean);
                            // Keeps the full User so later avatar lookups can find it by Weibo id.
                            userCache.put(u.getId(), u);
                        }
                    }
                    // On success, reports a CachedAction, the list (possibly empty) and
                    // next_cursor, or 0 when the response could not be parsed.
                    if (callback != null)
                        callback.actionFinished(null, new CachedAction(), list, ur != null ? ur.next_cursor : 0);
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    // On failure, reports a PlainAction with a null list and cursor 0, so callers
                    // can tell it apart from an empty page.
                    if (callback != null)
                        callback.actionFinished(null, new PlainAction(), null, 0);
                }
            });
        } catch (Exception e) {
        }
    }

    public void sendLogin(ControllerHost controllerHost, LoginListener listener) {
        sendLogin(controllerHost, true, listener);
    }

    /**
     * localLevel reaches WBEntryActivity as the KEY_B_LOCAL_LOGIN extra and decides there whether
     * the server result is checked. Request code 60600 must match the one in
     * handleLoginActivityResult.
     */
    public void sendLogin(ControllerHost controllerHost, boolean localLevel, LoginListener listener) {
        try {
            loginListener = listener;
            Intent it = new Intent(controllerHost.getContext(), WBEntryActivity.class);
            it.putExtra("KEY_B_LOCAL_LOGIN", localLevel);
            controllerHost.startActivityForResult(it, 60600);
        } catch (Exception e) {
        }
    }

    /**
     * Both are weak references, so callers must keep their callbacks alive themselves; share and
     * ShareTask read them only when they run.
     */
    WeakReference<Callback2<Void>> shareCallback;
    WeakReference<Callback2<Void>> shareFailCallback;

    public void setShareCallback(Callback2<Void> callback, Callback2<Void> shareFailCallback) {
        this.shareCallback = new WeakReference<Callback2<Void>>(callback);
        this.shareFailCallback = new WeakReference<Callback2<Void>>(shareFailCallback);
    }

    public IWeiboShareAPI share(final Activity activity, final ShareObjectBean shareObjectBean,
                                final Callback2<Void> callback) {

        try {
            // A newly created API is registered with the app key at once; a cached one is reused
            // as it is.
            IWeiboShareAPI api = shareApiRef != null ? shareApiRef.get() : null;
            if (api == null) {
                api = WeiboShareSDK.createWeiboAPI(activity, APP_KEY);
                shareApiRef = new WeakReference<IWeiboShareAPI>(api);
                api.registerApp();
            }

            Runnable shareTask = new ShareTask(this, shareObjectBean, activity, api, callback);

            if (api.isWeiboAppInstalled()) {
                // The share runs off the calling thread, because ShareTask sleeps and loads
                // bitmaps.
                BackgroundExecutor.runOnMultiThreadQueue(shareTask);
            } else {
                Callback2<Void> shareFailCallback = this.shareFailCallback != null ? this.shareFailCallback.get()
                        : null;
                if (shareFailCallback != null) {
                    shareFailCallback.callback(null);
                }

                // Posted to the main thread so the toast shows there whatever thread called share.
                MainThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "未安装新浪微博", Toast.LENGTH_LONG).show();
                    }
                });
            }
            // The API is returned even when the client is missing; any exception gives null
            // instead.
            return api;
        } catch (Exception e) {
            return null;
        }
    }

    public void shareInApp(Context context, String desc, Bitmap image) {
        try {

            // Falls back to the launcher icon when no image is given.
            if (image == null) {
                image = BitmapFactory.decodeResource(context.getResources(), R.drawable.talrizo_launcher);
            }

            Oauth2AccessToken token = TokenManager.getInstance().getToken(context);
            PhotoUploadApi uploadApi = new PhotoUploadApi(context, APP_KEY, token);
            uploadApi.upload(desc, image, null, null, new RequestListener() {
                @Override
                public void onComplete(String s) {
                }

                @Override
                public void onWeiboException(WeiboException e) {
                }
            });
        } catch (Exception e) {
        }
    }
}
