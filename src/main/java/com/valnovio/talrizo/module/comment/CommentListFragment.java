/*
 * Shows a two-section comment list, hot comments first and then all comments, for a feed, info
 * item or program, with a comment bar beneath it. A static build method stores the owner id and an
 * optional starting comment id in the arguments. onCreateModel picks the matching CommentList
 * model from those keys, and init wires the list, pull-to-refresh, paged loading and item clicks
 * to that model. Model callbacks and comment-update notifications end in reloadUiIfReady, which
 * reaches reloadUi to rebuild both sections from the model's current lists. Replies and
 * hot-comment browsing open other activities with this fragment's arguments forwarded.
 */
package com.valnovio.talrizo.module.comment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.ui.recyclerview.Section;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.LoadMoreUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.comment.edit.CommentEditActivity;
import com.valnovio.talrizo.module.comment.hot.HotCommentListActivity;
import com.valnovio.talrizo.module.message.MessageActivity;
import com.valnovio.talrizo.ui.CommentBar;

import java.util.List;

@BindLayout(R.layout.activity_comments)
public class CommentListFragment extends BaseFragmentPh<CommentList> implements NotificationCenter.NotificationListener {
   @BindView(R.id.listView)
   private RecyclerView listView;
   private CommentListAdapter commentAdapter = new CommentListAdapter();
   /**
    * Created in init; the refresh and initial-load callbacks push model.hasMore() into it after
    * each successful fetch.
    */
   private LoadMoreUtil.LoadMoreController loadMoreHelper;
   /**
    * Both sections are reused across reloads: reloadUi clears and refills them each time, then
    * adds them back to the adapter.
    */
   private Section<CommentBean> hotSection = new Section<CommentBean>(), allSection = new Section<CommentBean>();

   private CommentBar getCommentBar(){
      return (CommentBar) findViewById(R.id.commentBar);
   }

   /**
    * Chooses the bar implementation from the concrete model type, narrowing info and program ids
    * to int; any model that is none of the three listed types gets the topic implementation.
    */
   private void setupCommentBar(){
      if(model instanceof FeedCommentListModel){
         getCommentBar().setImpl(CommentBar.AbstractCommentImpl.createFeedImpl(model.ownerId, null));
      }else if(model instanceof InfoCommentListModel){
         getCommentBar().setImpl(CommentBar.AbstractCommentImpl.createInfoImpl((int)model.ownerId, null));
      }else if(model instanceof ProgramCommentList){
         getCommentBar().setImpl(CommentBar.AbstractCommentImpl.createProgramImpl((int)model.ownerId, null));
      }else{
         getCommentBar().setImpl(CommentBar.AbstractCommentImpl.createTopicImpl(model.ownerId, null));
      }
      setupCommentBarListener();
   }
   /**
    * Repeats the type checks of setupCommentBar and reads getImpl(), so it must run after setImpl;
    * feed models get the plain empty listener, the other types a subclass whose onEditClicked does
    * nothing.
    */
   private void setupCommentBarListener(){
      if(model instanceof FeedCommentListModel){
         getCommentBar().getImpl().setEventListener(new CommentBar.AbstractCommentImpl.EmptyCommentActionListener());
      }else if(model instanceof InfoCommentListModel){
         getCommentBar().getImpl().setEventListener(new CommentBar.AbstractCommentImpl.EmptyCommentActionListener(){
            @Override public void onEditClicked(CommentBar commentBar) {
            }
         });
      }else if(model instanceof ProgramCommentList){
         getCommentBar().getImpl().setEventListener(new CommentBar.AbstractCommentImpl.EmptyCommentActionListener(){
            @Override public void onEditClicked(CommentBar commentBar) {
            }
         });
      }else{
         getCommentBar().getImpl().setEventListener(new CommentBar.AbstractCommentImpl.EmptyCommentActionListener(){
            @Override public void onEditClicked(CommentBar commentBar) {

            }
         });
      }
   }

   /**
    * Forwards this fragment's arguments unchanged, so the hot-comment activity gets the same owner
    * and starting-comment keys.
    */
   private void openHotComments(){
      Intent intent = new Intent(getContext(), HotCommentListActivity.class);
      intent.putExtras(getArguments());
      startActivity(intent);
   }

   /**
    * Each builder writes one owner key, plus the starting comment id only when one is given;
    * onCreateModel turns a missing starting id back into null.
    */
   public static final CommentListFragment buildFeed(long feedId, Long fromCommentId) {
      CommentListFragment fragment = new CommentListFragment();

      Bundle bundle = new Bundle();
      // A feed id of -1 reads back as absent in onCreateModel, which then returns no model, so
      // init sets nothing up.
      bundle.putLong("KEY_L_FEED_ID", feedId);
      if (fromCommentId != null) {
         bundle.putLong("KEY_L_FROM_COMMENT_ID", fromCommentId);
      }
      fragment.setArguments(bundle);
      return fragment;
   }

   public static final CommentListFragment buildInfo(int infoId, Long fromCommentId) {
      CommentListFragment fragment = new CommentListFragment();

      Bundle bundle = new Bundle();
      bundle.putInt("KEY_I_INFO_ID", infoId);
      if (fromCommentId != null) {
         bundle.putLong("KEY_L_FROM_COMMENT_ID", fromCommentId);
      }
      fragment.setArguments(bundle);
      return fragment;
   }

   public static final CommentListFragment buildProgram(int programId, Long fromCommentId) {
      CommentListFragment fragment = new CommentListFragment();

      Bundle bundle = new Bundle();
      bundle.putInt("KEY_I_PROGRAM_ID", programId);
      if (fromCommentId != null) {
         bundle.putLong("KEY_L_FROM_COMMENT_ID", fromCommentId);
      }
      fragment.setArguments(bundle);
      return fragment;
   }

   /**
    * Copies the fragment arguments first and the extra bundle second, so keys in the extra bundle
    * replace same-named argument keys; the fade transition needs the fragment to be attached to an
    * activity.
    */
   private void startCommentEditActivity(Bundle bundle){
      Intent intent = new Intent(getContext(), CommentEditActivity.class);
      intent.putExtras(getArguments());
      if (bundle != null) {
         intent.putExtras(bundle);
      }
      startActivity(intent);
      getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
   }

   @Override
   protected void init(Bundle savedInstanceState) {
      // Without a model, meaning no known id key in the arguments, nothing is set up, not even the
      // notification listeners.
      if(model == null) return;

      NotificationCenter.getInstance().addListener(this, "NOTIFICATION_COMMENT_UPDATE");
      NotificationCenter.getInstance().addListener(this, "NOTIFICATION_COMMENT_PRAISE_UPDATE");

      listView.setPullToRefreshEnable(true);
      findViewById(R.id.navbar).setVisibility(View.GONE);

      // Pages of 20; after each page the helper learns whether the fetch worked and whether the
      // model has more, and the list is rebuilt even when the fetch failed.
      loadMoreHelper = LoadMoreUtil.setListViewSupportLoadMore(listView, 20, new LoadMoreUtil.LoadMoreListener(){
         @Override public void onStartLoadMore(RecyclerView recyclerView, final LoadMoreUtil.LoadMoreCallback finishCallback) {
            model.loadMore(getContext(), new ModelNotifier.BooleanCallback() {
               @Override
               public void onActionFinish(boolean isOk) {
                  finishCallback.setLoadMoreFinished(isOk, model.hasMore());
                  reloadUiIfReady();
               }
            });
         }
      });

      listView.setPullToRefreshEnable(true);
      // A pull starts the all-comments and hot-comments refreshes together; whichever finishes
      // first clears the loading indicator, and each successful one rebuilds the list on its own.
      listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
         @Override
         public void onRefresh() {
            model.refresh(getContext(), new ModelNotifier.BooleanCallback() {
               @Override
               public void onActionFinish(boolean isOk) {
                  listView.setLoading(false);
                  if(isOk){
                     loadMoreHelper.setHasMore(model.hasMore());
                     reloadUiIfReady();
                  }
               }
            });

            model.refreshHot(getContext(), new ModelNotifier.BooleanCallback() {
               @Override
               public void onActionFinish(boolean isOk) {
                  listView.setLoading(false);
                  if(isOk){
                     loadMoreHelper.setHasMore(model.hasMore());
                     reloadUiIfReady();
                  }
               }
            });
         }
      });

      listView.setAdapter(commentAdapter);
      commentAdapter.setEventListener(new CommentListAdapter.ItemEventListener() {
         @Override
         public void onItemClicked(CommentBean item) {
            if(item instanceof CommentBean) {
               // The tapped comment's author and id are added as reply targets on top of the
               // fragment arguments.
               Bundle bundle = BundleBuilder.create().putLong("KEY_L_TO_USER_ID", item.getUserId()).putLong("KEY_L_TO_COMMENT_ID", item.getId()).getBundle();
               startCommentEditActivity(bundle);
            }
         }

         @Override
         public boolean onItemLongClicked(final CommentBean item) {
            try {
               // Deleting is offered to the comment's author, or otherwise when supportsHot() is
               // true; any exception raised during this check, including when supportsHot()
               // returns null, is swallowed and no menu appears.
               if (item instanceof CommentBean && (item.getUserId() == ContextManager.getInstance().getCurrentUser().getId() ||  model.supportsHot())) {
                  ViewUtil.showContextMenu(getActivity(), new String[] {"删除"}, new DialogInterface.OnClickListener(){
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the menu's only entry; the loading overlay is dismissed
                        // before the result is checked, and a failed delete shows the network
                        // error instead of rebuilding.
                        if(which == 0){
                           showActivityLoading();
                           model.deleteComment(getContext(), item.getId(), new ModelNotifier.ResponseCallback(){
                              @Override
                              public void onActionFinish(ResponseBean responseBean) {
                                 dismissActivityLoading();
                                 if(ResponseBean.isSuccess(responseBean)){
                                    reloadUiIfReady();
                                 }else{
                                    ViewUtil.showNetworkError(getContext(), responseBean);
                                 }
                              }
                           });
                        }
                     }
                  });
               }
            }
            catch (Exception e){
            }
            // The long click is reported as handled even when no menu was shown.
            return true;
         }
      });

      // With a starting comment, the first page comes through loadMore rather than refresh, and
      // hot comments are not refreshed on this path.
      if(model.getInitialId() != null){
         model.loadMore(getContext(), new ModelNotifier.BooleanCallback() {
            @Override
            public void onActionFinish(boolean isOk) {
               if(isOk) {
                  loadMoreHelper.setHasMore(model.hasMore());
                  reloadUiIfReady();
               }
            }
         });
      }else{
         // Must run before the check below, because that check reads allSection, which only this
         // rebuild fills from the model's cached items.
         reloadUiIfReady();
         // with cached comments refresh them, otherwise show the loading state
         if(allSection.getItems() != null && allSection.getItems().size() != 0) {
            model.refresh(getContext(), new ModelNotifier.BooleanCallback() {
               @Override
               public void onActionFinish(boolean isOk) {
                  listView.setLoading(false);
                  if(isOk) {
                     loadMoreHelper.setHasMore(model.hasMore());
                     reloadUiIfReady();
                  }
               }
            });
         }else{
            listView.setLoading(true);
         }

         // Runs whether or not cached comments exist; when none were cached, this callback is the
         // one that clears the loading indicator.
         model.refreshHot(getContext(), new ModelNotifier.BooleanCallback() {
            @Override
            public void onActionFinish(boolean isOk) {
               listView.setLoading(false);
               if(isOk) {
                  loadMoreHelper.setHasMore(model.hasMore());
                  reloadUiIfReady();
               }
            }
         });
      }

      commentAdapter.setListener(new CommentListAdapter.SectionListener() {
      });

      // The index is not used: every more click opens the hot-comment activity.
      commentAdapter.setMoreListener(new CommentListAdapter.MoreClickListener(){
         @Override
         public void onMoreClicked(int index) {
            openHotComments();
         }
      });

      setupCommentBar();
   }

   @Override
   public void onModelUpdate(int modelChangeType) {
      // Change types 1001 and 1002 only redraw the existing rows on the UI thread without
      // rebuilding sections; every other type goes to the base class.
      if(modelChangeType == 1001 || modelChangeType == 1002) {
         MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               commentAdapter.notifyDataSetChanged();
            }
         });
      }else {
         super.onModelUpdate(modelChangeType);
      }
   }

   @Override
   public void onNotification(String name, Object object) {
      // Comment updates rebuild both sections, while praise updates only redraw the existing rows;
      // both are posted to the main thread.
      if("NOTIFICATION_COMMENT_UPDATE".equals(name)){
         MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               reloadUiIfReady();
            }
         });
      }else if("NOTIFICATION_COMMENT_PRAISE_UPDATE".equals(name)){
         MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               commentAdapter.notifyDataSetChanged();
            }
         });
      }
   }

   @Override public void onResume() {
      super.onResume();
      getCommentBar().refresh();
   }

   @Override
   protected CommentList onCreateModel(Bundle savedInstanceState) {
      // Keys are checked in the order program, info, feed, with -1 meaning absent; for example the
      // bundle from buildInfo(42, null) has no program key, gives infoId 42 and fromCommentId -1,
      // and so yields InfoCommentListModel(42, null). With no known key this returns null and init
      // stops early.
      long fromCommentId = savedInstanceState.getLong("KEY_L_FROM_COMMENT_ID", -1);
      int programId = savedInstanceState.getInt("KEY_I_PROGRAM_ID", -1);
      if(programId != -1){
         return new ProgramCommentList(programId, fromCommentId != -1 ? fromCommentId : null);
      }else {
         int infoId = savedInstanceState.getInt("KEY_I_INFO_ID", -1);
         if (infoId != -1) {
            return new InfoCommentListModel(infoId, fromCommentId != -1 ? fromCommentId : null);
         } else {
            long feedId = savedInstanceState.getLong("KEY_L_FEED_ID", -1);
            if (feedId != -1) {
               return new FeedCommentListModel(feedId, fromCommentId != -1 ? fromCommentId : null);
            }
         }
      }
      return null;
   }

   @Override
   protected void reloadUi(CommentList model) {
      getCommentBar().refresh();

      commentAdapter.clearSections();

      hotSection.clear();
      // Each hot comment is swapped for the model's newest cached copy with the same id when one
      // exists, so the cached version wins over the list's stored copy.
      List<CommentBean> hotList = model.getHotItems();
      if(hotList != null){
         for(CommentBean b : hotList){
            CommentBean newCommentBean = model.getNewestItem(b.getId());
            hotSection.add(newCommentBean != null ? newCommentBean : b);
         }
      }
      // The title count is the larger of the server total and the rows shown: a total of 3 with 5
      // loaded hot rows gives 5, and a count of 0 leaves the parentheses out.
      long hotTitleC = model.getAllHotItemsCount();
      if(hotSection.getItems() != null){
         if(hotTitleC < hotSection.getItems().size()) hotTitleC = hotSection.getItems().size();
      }
      if(hotTitleC > 0){
         hotSection.setTitle("热门评论　("+hotTitleC+")");
      }else {
         hotSection.setTitle("热门评论");
      }
      // Section index 0 is the hot section because it is the first added after clearSections; an
      // empty hot list adds no section and turns its more button off.
      if(hotSection.getItems() != null && hotSection.getItems().size() > 0){
         commentAdapter.setSectionHasMore(0, model.hasMoreHotItems());
         commentAdapter.addSection(hotSection);
      }else{
         commentAdapter.setSectionHasMore(0, false);
      }

      allSection.clear();
      long titleC = model.getAllItemsCount();
      List<CommentBean> list = model.getItems();
      if(list != null){
         for(CommentBean b : list){
            CommentBean newCommentBean = model.getNewestItem(b.getId());
            allSection.add(newCommentBean != null ? newCommentBean : b);
         }
      }
      if(allSection.getItems() != null){
         if(titleC < allSection.getItems().size()) titleC = allSection.getItems().size();
      }
      // The count is left out of the all-comments title when the activity AppManager returns for
      // depth 1 is a MessageActivity; a failed lookup is treated as not coming from a message.
      boolean isFromMessage = false;
      try {
         isFromMessage = AppManager.getInstance().getActivityByDeep(1) instanceof MessageActivity;
      }
      catch (Exception e){
      }
      if(!isFromMessage && titleC > 0){
         allSection.setTitle("全部评论　("+titleC+")");
      }else {
         allSection.setTitle("全部评论");
      }
      // An empty list adds no all-comments section, so with nothing loaded the adapter holds no
      // sections at all.
      if(allSection.getItems() != null && allSection.getItems().size() > 0){
         commentAdapter.addSection(allSection);
      }

      commentAdapter.notifyDataSetChanged();
   }
}
