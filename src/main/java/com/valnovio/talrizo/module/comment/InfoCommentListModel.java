/*
 * Supplies the comments of one info item to the comment list screen through InfoManager, following
 * the same CommentList contract as the feed model. ownerId is kept as a long but narrowed to int
 * for every InfoManager call that takes the info id, while comment ids stay long. The constructor
 * seeds both lists from the cache when no starting comment is given. refresh and loadMore update
 * the all list, total count and hasMore, and refreshHot updates the hot list and its count; each
 * reports success through its callback, with state untouched on failure.
 */
package com.valnovio.talrizo.module.comment;

import android.content.Context;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.InfoCommentBean;
import com.talrizo.core.bean.response.InfoCommentsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

public class InfoCommentListModel extends CommentList<InfoCommentBean> {


   /**
    * Only an unanchored list (fromId null) is seeded from the cache here; with a starting comment
    * the cached lists are not loaded.
    */
   InfoCommentListModel(long infoId, Long fromId) {
      super(infoId, fromId);
      if(fromId == null) {
         setItems(InfoManager.getInstance().getCachedInfoComments((int)infoId));
         setHotItems(InfoManager.getInstance().getCachedHotComments((int)infoId));
      }
   }

   @Override void deleteComment(Context context, long commentId, final ModelNotifier.ResponseCallback callback) {
      // The response, null or failed included, is handed straight to the callback; the model's
      // lists are not edited here.
      InfoManager.getInstance().requestDeleteComment(context, (int)ownerId, commentId, new ActionTask.ResultCallback<ResponseBean>() {
         @Override
         public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
            if(callback != null){
               callback.onActionFinish(responseBean);
            }
         }
      });

   }

   /**
    * False until the first successful refresh or loadMore; refreshHot leaves it alone.
    */
   boolean hasMore;
   @Override boolean hasMore() {
      return hasMore;
   }

   // whether the current user is the info's author; null when unknown
   @Override Boolean supportsHot() {
      InfoBean infoBean = InfoManager.getInstance().getCachedInfo((int)ownerId);
      // The author is compared as text with the user id written in decimal, so user 57 matches
      // author "57"; a cached info with no author gives null, the same as a missing info.
      return infoBean != null && infoBean.getAuthor() != null ? Boolean.valueOf(infoBean.getAuthor().equals(""+ContextManager.getInstance().getCurrentUser().getId())) : null;
   }

   @Override void loadCachedItems() {
      setItems(InfoManager.getInstance().getCachedInfoComments((int)ownerId));
      setHotItems(InfoManager.getInstance().getCachedHotComments((int)ownerId));
   }

   @Override void loadMore(Context context, final ModelNotifier.BooleanCallback callback) {
      // Pages of 20 after getLastItemId(); unlike the feed model, a successful page does not call
      // notifyModelUpdate, so the caller's callback is what triggers a rebuild.
      InfoManager.getInstance().requestLoadMoreComments(context, (int) ownerId, getLastItemId(), 20, new ActionTask.ResultCallback<InfoCommentsResponseBean>() {
         @Override
         public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, InfoCommentsResponseBean responseBean) {
            boolean success = ResponseBean.isSuccess(responseBean);
            if(success){
               // The stored total changes only when the server sends one, so a response without a
               // total keeps the previous count.
               if(responseBean.getTotal() != null){
                  setAllItemsCount(responseBean.getTotal());
               }
               addItems(responseBean.getComments());
               hasMore = ResponseBean.hasMore(responseBean.isLast(), responseBean.getComments(), 20);
            }
            if(callback != null){
               callback.onActionFinish(success);
            }
         }
      });
   }

   @Override void refresh(Context context, final ModelNotifier.BooleanCallback callback) {
      InfoManager.getInstance().requestRefreshComments(context, (int)ownerId, 20, new ActionTask.ResultCallback<InfoCommentsResponseBean>() {
         @Override
         public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, InfoCommentsResponseBean responseBean) {
            boolean success = ResponseBean.isSuccess(responseBean);
            if(success){
               if(responseBean.getTotal() != null){
                  setAllItemsCount(responseBean.getTotal());
               }
               // Replaces the all list with the first page rather than appending, dropping earlier
               // pages and letting hasMore start over.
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
      // Always asks for the first hot page, offset 0 and size 20; its total sets the hot count
      // only.
      InfoManager.getInstance().loadHotPage(context, (int)ownerId, 0, 20, new ActionTask.ResultCallback<InfoCommentsResponseBean>() {
         @Override
         public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, InfoCommentsResponseBean responseBean) {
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
    * Looks the comment up by id in InfoManager's cache; a null result makes reloadUi keep the
    * list's own copy.
    */
   @Override InfoCommentBean getNewestItem(long commentId) {
      return InfoManager.getInstance().getCachedInfoComment(commentId);
   }
}
