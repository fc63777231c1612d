/*
 * Supplies the comments of one feed to the comment list screen by wrapping FeedManager calls in
 * the CommentList contract. The constructor seeds the all and hot lists from FeedManager's cache,
 * refresh replaces the all list with the first page, loadMore appends the page after
 * getLastItemId(), and refreshHot replaces the hot list. Each request updates state only on
 * success and then reports the success flag through its callback. hasMore is held here and changes
 * only on a successful refresh or loadMore.
 */
package com.valnovio.talrizo.module.comment;

import android.content.Context;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.FeedCommentBean;
import com.talrizo.core.bean.response.FeedCommentsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

public class FeedCommentListModel extends CommentList<FeedCommentBean> {


   /**
    * Only an unanchored list (fromId null) is seeded from the cache here; a list opened at a
    * specific comment is not.
    */
   FeedCommentListModel(long feedId, Long fromId) {
      super(feedId, fromId);
      if(fromId == null) {
         setHotItems(FeedManager.getInstance().getCachedHotComments(feedId));
         setItems(FeedManager.getInstance().getCachedComments(feedId));
      }
   }

   @Override void deleteComment(Context context, long commentId, final ModelNotifier.ResponseCallback callback) {
      // The server response, null or failed included, goes straight to the callback; the local
      // lists are not changed here, so the caller rebuilds from whatever the manager now holds.
      FeedManager.getInstance().requestDeleteComment(context, ownerId, commentId, new ActionTask.ResultCallback<ResponseBean>() {
         @Override
         public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
            if(callback != null){
               callback.onActionFinish(responseBean);
            }
         }
      });

   }

   /**
    * False until the first successful refresh or loadMore; refreshHot never changes it.
    */
   boolean hasMore;
   @Override boolean hasMore() {
      return hasMore;
   }

   // whether the current user owns the feed; null when the feed is not cached
   @Override Boolean supportsHot() {
      FeedBean feedBean = FeedManager.getInstance().getCachedFeed(ownerId);
      return feedBean != null ? Boolean.valueOf(feedBean.getUserId() == ContextManager.getInstance().getCurrentUser().getId()) : null;
   }

   @Override void loadCachedItems() {
      setItems(FeedManager.getInstance().getCachedComments(ownerId));
      setHotItems(FeedManager.getInstance().getCachedHotComments(ownerId));
   }

   @Override void loadMore(Context context, final ModelNotifier.BooleanCallback callback) {
      // Pages of 20 after the last loaded item's id; on failure nothing changes and the callback
      // still gets false, and the stored total is replaced only when the server sends one.
      FeedManager.getInstance().loadMoreComments(context, ownerId, getLastItemId(), 20, new ActionTask.ResultCallback<FeedCommentsResponseBean>() {
         @Override
         public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, FeedCommentsResponseBean responseBean) {
            boolean success = ResponseBean.isSuccess(responseBean);
            if(success){
               if(responseBean.getTotal() != null){
                  setAllItemsCount(responseBean.getTotal());
               }
               addItems(responseBean.getComments());
               hasMore = ResponseBean.hasMore(responseBean.isLast(), responseBean.getComments(), 20);
               // Unlike refresh, a successful page here also notifies model listeners.
               notifyModelUpdate();
            }
            if(callback != null){
               callback.onActionFinish(success);
            }
         }
      });
   }

   @Override void refresh(Context context, final ModelNotifier.BooleanCallback callback) {
      FeedManager.getInstance().refreshComments(context, ownerId, 20, new ActionTask.ResultCallback<FeedCommentsResponseBean>() {
         @Override
         public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, FeedCommentsResponseBean responseBean) {
            boolean success = ResponseBean.isSuccess(responseBean);
            if(success){
               if(responseBean.getTotal() != null){
                  setAllItemsCount(responseBean.getTotal());
               }
               // Replaces the all list with the first page instead of appending, so previously
               // loaded pages are dropped.
               setItems(responseBean.getComments());
               hasMore = ResponseBean.hasMore(responseBean.isLast(), responseBean.getComments(), 20);
            }
            if(callback != null){
               callback.onActionFinish(success);
            }
         }
      });
   }

   @Override void refreshHot(Context context, final ModelNotifier.BooleanCallback callback) {
      // Always fetches the first hot page, offset 0 and size 20; its total sets the hot count, not
      // the all-comments count.
      FeedManager.getInstance().loadHotPage(context, ownerId, 0, 20, new ActionTask.ResultCallback<FeedCommentsResponseBean>() {
         @Override
         public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, FeedCommentsResponseBean responseBean) {
            boolean success = ResponseBean.isSuccess(responseBean);
            if(success){
               if(responseBean.getTotal() != null){
                  setAllHotItemsCount(responseBean.getTotal());
               }
               setHotItems(responseBean.getComments());
            }
            if(callback != null){
               callback.onActionFinish(success);
            }
         }
      });
   }

   /**
    * reloadUi uses the list's own copy of the comment whenever this returns null.
    */
   @Override FeedCommentBean getNewestItem(long commentId) {
      return FeedManager.getInstance().getCachedComment(commentId);
   }
}
