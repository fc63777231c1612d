/*
 * Builds and sends one Weibo share on a background thread. It first fires the share callback
 * registered on IWeiboApi, waits a second, then builds a message from the ShareObjectBean with
 * text, an optional image and an optional web-page card. If sendRequest returns false, it posts a
 * registration and, a second later, a resend to the UI thread. It ends by firing the registered
 * failure callback and the caller's own callback, whatever the send returned.
 */
package com.valnovio.talrizo.wbapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.BitmapUtils;
import com.talrizo.core.util.PhotoUtil;
import com.valnovio.talrizo.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;

class ShareTask implements Runnable {
    final ShareObjectBean shareObjectBean;
    final Activity activity;
    final IWeiboShareAPI shareApi;
    private final Callback2<Void> callback;
    final IWeiboApi api;

    ShareTask(IWeiboApi api, ShareObjectBean shareObjectBean, Activity activity, IWeiboShareAPI shareApi, Callback2<Void> callback) {
        this.api = api;
        this.shareObjectBean = shareObjectBean;
        this.activity = activity;
        this.shareApi = shareApi;
        this.callback = callback;
    }


    @Override
    public void run() {

        try {
            // Read through the weak reference at run time; if the registrant has been collected,
            // nothing is called.
            Callback2<Void> shareCallback = api.shareCallback != null ? api.shareCallback.get() : null;
            if (shareCallback != null) {
                shareCallback.callback(null);
            }


            try {
                // Blocks this background thread for one second before the message is built.
                Thread.sleep(1000);
            } catch (Exception e) {
            }

            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

            TextObject textObject = new TextObject();
            textObject.text = shareObjectBean.getSinaDesc();
            weiboMessage.textObject = textObject;

            // Loaded with the application context; a null result means no image object is
            // attached.
            Bitmap shareImage = PhotoUtil.loadPhoto(AppManager.getInstance()
                    .getAppContext(), shareObjectBean.getImage());
            if (shareImage != null) {
                weiboMessage.imageObject = new ImageObject();
                weiboMessage.imageObject.imageData = BitmapUtils.bytesOfBitmapThumb(shareImage, 500 * 1024, shareImage.getWidth(), false);
            }

            if (shareObjectBean.getUrl() != null) {
                WebpageObject webpageObject = new WebpageObject();
                webpageObject.identify = Utility.generateGUID();
                webpageObject.title = shareObjectBean.getSinaTitle();
                // A blank Weibo title falls back to the general title when there is no image, or
                // to a space and a tab when there is one. Example: Weibo title "  " with an image
                // loaded gives " \t".
                if (webpageObject.title == null || webpageObject.title.trim().length() == 0) {
                    webpageObject.title = (shareImage == null ? shareObjectBean.getTitle() : " \t");
                }
                webpageObject.description = shareObjectBean.getSinaDesc();
                webpageObject.actionUrl = shareObjectBean.getUrl();
                // Uses the bundled share icon as the thumbnail when no thumbnail data is present.
                if (webpageObject.thumbData == null) {
                    webpageObject.setThumbImage(BitmapFactory.decodeResource(activity.getResources(),
                            R.drawable.share_icon));
                }
                weiboMessage.mediaObject = webpageObject;
            }

            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // The transaction id is "webpage_" followed by the current time in milliseconds.
            request.transaction = "webpage_" + String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;
            boolean flag = shareApi.sendRequest(activity, request);
            // On a false result, the app is registered again and the same request is sent again on
            // the UI thread one second later; the result of the second send is not read.
            if (!flag) {
                MainThreadUtil.runOnUiThread(new RegisterAppTask(this));
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                MainThreadUtil.runOnUiThread(new SendRequestTask(this,  request));
            }
            // Both callbacks below run after the send attempt whatever its result;
            // WBShareActivity's callback finishes that activity.
            Callback2<Void> shareFailCallback = api.shareFailCallback != null ? api.shareFailCallback.get() : null;
            if (shareFailCallback != null) {
                shareFailCallback.callback(null);
            }
            if (this.callback != null) {
                this.callback.callback(null);
            }
        } catch (Exception e) {
        }
    }
}
