/*
 * Shows a structured training: a header with its title, movement count, repeat count and total
 * time, and a list of its movements with their count or duration and rest. The training arrives as
 * JSON or as an id in the launch bundle and is fetched when it is not cached. Movements missing
 * from the cache are queried before starting is allowed. The nav-bar menu lets the owner edit,
 * delete, or add to and remove from the home page, and the join button copies the training into
 * the user's own list. Start runs a chain of permission, join, movement-query and download steps,
 * then downloads each movement in turn through MovementsDownloadListener, whose runnables report
 * progress and call startDownload for the next index until showStartedState.
 */
package com.valnovio.talrizo.module.movement;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.MovementBean;
import com.talrizo.core.bean.response.GetMovementsResponsebean;
import com.talrizo.core.bean.response.IdResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.bean.struct.StructuredTrainingItem;
import com.talrizo.core.bean.struct.response.StructuredTrainingsResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.download.DownloadTask;
import com.talrizo.core.business.download.MovementDownloadManager;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.adapter.AdapterViewHolder;
import com.talrizo.core.ui.adapter.ViewHolderAdapter;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.listview.overscroll.ListView;
import com.talrizo.core.util.DeviceNetworkUtils;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.PermissionUtil;
import com.talrizo.core.util.TimeUtils;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StructedPlanPreviewActivity extends BaseActivityPh {

    /**
     * Launch mode from the bundle, -1 when absent; 1 is preview mode, which skips joining and
     * always shows the start button.
     */
    int mode;

    /**
     * The training on display; it can stay null until the server query in init returns, so most UI
     * paths check it.
     */
    StructuredTrainingBean structuredTraining;

    @BindView(R.id.join)
    View joinButton;
    @BindView(R.id.start)
    View startButton;
    @BindView(R.id.download)
    View downloadContainer;
    /**
     * Not bound by annotation; looked up in init and cleared in onDestroy.
     */
    ProgressBar progressBar;
    TextView downloadText;

    ViewAdapter adapter = new ViewAdapter();

    /**
     * Holds the listener of the movement now downloading; each startDownload call replaces it.
     */
    DownloadTask.EmptyDownloadListener downloadListener;

    /**
     * Gates onStartClicked: starting does nothing until every movement of the training is in the
     * movement cache.
     */
    boolean movementsLoaded = false;

    /**
     * Collects the ids of items whose movements are not cached. If there are any, it shows loading
     * and sends two queries. The by-id query sets the flag and reloads on success. The general
     * query rechecks the cache and acts only if nothing is still missing and the flag is still
     * false, so whichever succeeds first updates the UI. Returns quietly when the training or its
     * content is null.
     */
    private void checkMovementsLoaded() {
        if (structuredTraining==null || structuredTraining.getContentObj()==null) {
            return;
        }
        // A set, so an id used by several items is queried once.
        Set<Long> missedIds = new HashSet<>();
        for(StructuredTrainingItem item : structuredTraining.getContentObj()) {
            MovementBean t = MovementManager.getInstance().getCachedMovement(item.getmId());
            if (t==null) {
                missedIds.add(item.getmId());
            }
        }
        if (missedIds.size()>0) {
            showDefaultLoading();
            MovementManager.getInstance().queryMovementsByIds(getContext(), missedIds, new ActionTask.ResultCallback<GetMovementsResponsebean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, GetMovementsResponsebean result) {
                    dismissLoading();
                    if (ResponseBean.isSuccess(result)) {
                        movementsLoaded=true;
                        reloadUiNow();
                    } else {
                        showNetworkError(result);
                    }
                }
            });

            MovementManager.getInstance().queryMovements(getContext(), new ActionTask.ResultCallback<GetMovementsResponsebean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, GetMovementsResponsebean result) {
                    if (ResponseBean.isSuccess(result)) {
                        Set<Long> missedIds = new HashSet<>();
                        for(StructuredTrainingItem item : structuredTraining.getContentObj()) {
                            MovementBean t = MovementManager.getInstance().getCachedMovement(item.getmId());
                            if (t==null) {
                                missedIds.add(item.getmId());
                            }
                        }
                        // The flag check stops this path from reloading a second time after the
                        // by-id query has already done so.
                        if (missedIds.size()==0 && !movementsLoaded) {
                            dismissLoading();
                            movementsLoaded=true;
                            reloadUiNow();
                        }
                    }
                }
            });
        }
        // Records whether every item was cached at the time of the scan; the callbacks set the
        // flag to true when their query succeeds.
        movementsLoaded= missedIds.size()==0;
    }

    /**
     * Deletes the training on the server. On success it clears the owner id so the UI no longer
     * treats the training as owned, reloads, then closes the screen. A reject result shows an
     * alert asking the user to withdraw the published training before deleting it.
     */
    private void requestDelete() {
        showDefaultLoading();
        MovementManager.getInstance().requestDeleteSt(getContext(), structuredTraining.getId(), new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                dismissLoading();
                if (ResponseBean.isSuccess(result)) {
                    structuredTraining.setUserId(0L);
                    reloadUiNow();
                    finish();
                } else if (ResponseBean.isReject(result)) {
                    ViewUtil.showAlert(getHostInterface(), "删除训练", "当前训练已发布到广场，请先“撤销发布”后再进行删除", "是", null);
                } else {
                    showNetworkError(result);
                }
            }
        });
    }

    /**
     * Adds a copy of this training to the current user's trainings, after two limit checks. A
     * non-VIP user at or over the configured maximum gets an upgrade prompt, and anyone whose list
     * exceeds the separate cap gets a toast; in either case nothing is sent. On success the
     * displayed bean takes the copy's parent id and id, and the current user as owner, so isJoined
     * and reloadUi see it as joined; then onJoined runs. onJoined is skipped on failure.
     */
    private void join(final Runnable onJoined) {
        List<StructuredTrainingBean> myTrains = MovementManager.getInstance().getMyTrainsCopy();
        {
            final int maxValue = SystemConfigManager.getInstance().getMaxValue();
            if (!ContextManager.getInstance().isVip() && myTrains.size() >= maxValue) {
                ViewUtil.showAlert(getHostInterface(), "开通会员", "非会员用户添加自定义训练上限为" + maxValue + "个，会员可以添加更多训练哦", "开通", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FlowUtil.startVipPay(getHostInterface(), getHostInterface().getPayContext(), 0);
                    }
                }, null);
                return;
            }
        }
        {
            final int maxVal = SystemConfigManager.getInstance().getStMax();
            if (myTrains.size() > maxVal) {
                com.talrizo.core.util.ViewUtil.showToast(getContext(), "已达到数量上限，无法添加更多训练");
                return;
            }
        }
        // Works on a JSON copy, so the displayed bean changes only once the server accepts the
        // add.
        final StructuredTrainingBean copy = JsonUtil.copyBean(structuredTraining, StructuredTrainingBean.class);
        copy.setUserId(ContextManager.getInstance().getCurrentUser().getId());
        showDefaultLoading();
        MovementManager.getInstance().requestAddStructuredTraining(getContext(), copy, copy.getId(), false, new ActionTask.ResultCallback<IdResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, IdResponseBean result) {
                dismissLoading();
                if (ResponseBean.isSuccess(result)) {
                    structuredTraining.setParentId(copy.getParentId());
                    structuredTraining.setId(copy.getId());
                    structuredTraining.setUserId(ContextManager.getInstance().getCurrentUser().getId());
                    reloadUiNow();
                    if (onJoined != null) {
                        onJoined.run();
                    }

                    // Picks one analytics event based on the copy's owner and parent id.
                    if (copy.getUserId()!=0 && copy.getUserId()!=ContextManager.getInstance().getCurrentUser().getId())  {
                        EventLogger.logEvent("st_join_from_other_user");
                    } else if (copy.getParentId()!=null) {
                        EventLogger.logEvent("st_join_from_template");
                    } else {
                        EventLogger.logEvent("st_join_from_custom");
                    }
                } else {
                    showNetworkError(result);
                }
            }
        });
    }

    /**
     * Sends a status change for the training; the menu passes 1 to add it to the home page and 0
     * to remove it.
     */
    private void updateStructedState(final int topOrTrash) {
        showDefaultLoading();
        MovementManager.getInstance().requestUpdateStructuredTrainingStatus(getContext(), structuredTraining, topOrTrash, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                dismissLoading();
                if (ResponseBean.isSuccess(result)) {
                    reloadUiNow();
                } else {
                    showNetworkError(result);
                }
            }
        });
    }

    /**
     * Returns the cached movements of the training's items in item order and skips uncached ones,
     * so a result shorter than the content list means some are missing. Expects structuredTraining
     * and its content to be non-null.
     */
    public List<MovementBean> getAllMovements(){
        List<MovementBean> movements = new ArrayList<MovementBean>();
        for( StructuredTrainingItem item : structuredTraining.getContentObj()) {
            MovementBean m = MovementManager.getInstance().getCachedMovement(item.getmId());
            if (m!=null) {
                movements.add(m);
            }
        }
        return movements;
    }

    /**
     * Reads the mode, id and optional JSON bean from the bundle, and closes at once if it has
     * neither a non-zero id nor a bean. Without a bean it uses the cached training for the id. If
     * that is also missing, it shows loading, queries the server, and runs checkMovementsLoaded
     * only after success. Otherwise the movement check runs right away.
     */
    @Override
    protected void init(Bundle bundle) {
        mode = bundle.getInt("KEY_I_MODE", -1);

        final long id = bundle.getLong("KEY_L_STRUCT_ID", 0L);
        structuredTraining = JsonUtil.fromJsonString(bundle.getString("KEY_O_STRUCT_TRAIN"), StructuredTrainingBean.class);
        if(id == 0 && structuredTraining == null){
            finish();
            return;
        }

        getPayContext().setFromType(3);

        if (structuredTraining==null) {
            structuredTraining = MovementManager.getInstance().getSt(id);
        }

        setContentView(R.layout.structed_plan_preview);

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);

        progressBar = (ProgressBar) findViewById(R.id.downloadProgress);
        downloadText = (TextView) findViewById(R.id.downloadText);

        // The first render runs before the listeners are set; with a null training it hides the
        // buttons and the header.
        reloadUiNow();

        // The menu opens only for the owner. Every owner variant offers edit and delete, plus
        // either add to or remove from the home page depending on isStart.
        getNavBar().setOnMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (structuredTraining==null) {
                    return;
                }
                final boolean canManage = (structuredTraining.getUserId() == ContextManager.getInstance().getCurrentUser().getId());
                final boolean canPublish = (structuredTraining.getParentId() != null);
                String[] titles = null;
                if (canManage) {
                    if (canPublish) {
                        if (StructuredTrainingBean.isStart(structuredTraining)) {
                            titles = new String[]{"从首页移除", "编辑", "删除"};
                        } else {
                            titles = new String[]{"添加到首页", "编辑", "删除"};
                        }
                    } else {
                        if (StructuredTrainingBean.isStart(structuredTraining)) {
                            titles = new String[]{"从首页移除", "编辑", "删除"};
                        } else {
                            titles = new String[]{"添加到首页", "编辑", "删除"};
                        }
                    }
                }
                if (titles != null) {
                    com.talrizo.core.util.ViewUtil.showPopupMenu(view, titles, new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Actions are matched by menu title text, so these strings must equal
                            // the titles built above.
                            if (item.getTitle().equals("编辑")) {
                                FlowUtil.startStructedAddEdit(getHostInterface(), null, structuredTraining, 0);
                            } else if (item.getTitle().equals("删除")) {
                                requestDelete();
                            } else if (item.getTitle().equals("加入我的训练")) {
                                join(null);
                            } else if (item.getTitle().equals("从首页移除")) {
                                updateStructedState(0);
                            } else if (item.getTitle().equals("添加到首页")) {
                                updateStructedState(1);
                            }
                            return true;
                        }
                    });
                }
            }
        });

        // Opens the movement detail only for items whose movement is cached; taps on uncached
        // items are ignored.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof StructuredTrainingItem) {
                    MovementBean movementBean = MovementManager.getInstance().getCachedMovement(((StructuredTrainingItem) item).getmId());
                    if (movementBean!=null) {
                        FlowUtil.startMovementDetail(getHostInterface(), movementBean);
                    }
                }
            }
        });

        if (structuredTraining == null) {
            showDefaultLoading();
            MovementManager.getInstance().queryStructedTrainings(getContext(), Arrays.asList(id),
                    new ActionTask.ResultCallback<StructuredTrainingsResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, StructuredTrainingsResponseBean result) {
                            dismissLoading();
                            if (ResponseBean.isSuccess(result)) {
                                structuredTraining = MovementManager.getInstance().getSt(id);
                                reloadUiNow();
                                checkMovementsLoaded();
                            } else {
                                showNetworkError(result);
                            }
                        }
                    });
        } else {
            checkMovementsLoaded();
        }
    }

    /**
     * Joined means the current user owns this training. When isOldDriver holds, it also means one
     * of the user's own trainings has a parent id equal to this training's id; for example,
     * training 42 with a saved copy whose parent id is 42 counts as joined.
     */
    boolean isJoined() {
        boolean me = (structuredTraining != null && structuredTraining.getUserId() == ContextManager.getInstance().getCurrentUser().getId());
        if (me) {
            return true;
        }
        if (StructuredTrainingBean.isOldDriver(structuredTraining)) {
            List<StructuredTrainingBean> trains = MovementManager.getInstance().getMyTrainsCopy();
            for (StructuredTrainingBean t : trains) {
                if (t.getParentId()!=null && t.getParentId().longValue()==structuredTraining.getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Switches the bottom bar to the start button, and opens the plan detail screen with the pay
     * context's plan and plan item ids only while the activity is resumed. The finish of the last
     * download and the all-downloaded start path both end here.
     */
    public void showStartedState() {
        joinButton.setVisibility(View.GONE);
        startButton.setVisibility(View.VISIBLE);
        downloadContainer.setVisibility(View.GONE);
        if (resumed) {
            FlowUtil.startStructedPlanDetail(getHostInterface(), null, structuredTraining, getPayContext().getPlanId(), getPayContext().getPlanItemId());
        }
    }

    /**
     * Views of one list row, looked up once per inflated row.
     */
    static class ItemHolder extends AdapterViewHolder {

        LazyLoadingImageView imageView;
        TextView titleView;
        TextView subTitleView;
        TextView descView;

        public ItemHolder(ViewGroup viewGroup, int layoutId) {
            super(viewGroup, layoutId);
            imageView = (LazyLoadingImageView) findViewById(R.id.imageView);
            titleView = (TextView) findViewById(R.id.title);
            subTitleView = (TextView) findViewById(R.id.subTitle);
            descView = (TextView) findViewById(R.id.desc);
        }
    }

    /**
     * Feeds the training's items to the list. It keeps its own list, so later changes to the
     * bean's content reach the rows only through setItems.
     */
    class ViewAdapter extends ViewHolderAdapter<ItemHolder> {
        private List<StructuredTrainingItem> items = new ArrayList<StructuredTrainingItem>();

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Clears before copying, so repeated reloads replace the rows rather than append to them;
         * null gives an empty list.
         */
        public void setItems(List<StructuredTrainingItem> items) {
            this.items.clear();
            if (items!=null) {
                this.items.addAll(items);
            }
        }

        @Override
        public StructuredTrainingItem getItem(int position) {
            return items.get(position);
        }

        /**
         * Rows whose movement is not cached are blanked, because reused holders would otherwise
         * still show an earlier row's data.
         */
        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            StructuredTrainingItem item = getItem(position);
            MovementBean movementBean = MovementManager.getInstance().getCachedMovement(item.getmId());
            if (movementBean!=null) {
                holder.imageView.setImageMedium(movementBean.getPhoto());
                holder.titleView.setText(movementBean.getTitle());
                holder.subTitleView.setText(movementBean.getInstrument());

                // Types 2 and 3 show repetitions (count 12 gives x12), and type 1 shows the
                // duration from time in seconds; either shows the endless label instead when
                // endless is 1. After the slash comes the rest time, or the no-rest label when
                // break is 0. Other types get no description.
                if (movementBean.getType() == 2 || movementBean.getType() == 3) {
                    holder.descView.setText((item.getEndless()==1?"力竭":("x"+item.getCount()))+" / " + (item.getBreakAfter()>0?("休息"+ TimeUtils.timeDuration4(item.getBreakAfter()*1000)):"不休息"));
                } else if(movementBean.getType() == 1) {
                    holder.descView.setText((item.getEndless()==1?"力竭":TimeUtils.timeDuration3(item.getTime()*1000L))+ " / " + (item.getBreakAfter()>0?("休息"+ TimeUtils.timeDuration4(item.getBreakAfter()*1000)):"不休息"));
                } else {
                    holder.descView.setText(null);
                }
            } else {
                holder.imageView.setImageMedium(null);
                holder.titleView.setText(null);
                holder.subTitleView.setText(null);
                holder.descView.setText(null);
            }
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(parent, R.layout.structed_plan_preview_item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the two views that were looked up by hand.
        progressBar = null;
        downloadText = null;
    }

    /**
     * Disables the button for 150 ms, so a second tap within that time is ignored.
     */
    @BindClick(R.id.join)
    public void onJoinClicked(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 150L);

        join(null);
    }

    /**
     * When returning to this screen, reloads an owned training from the cache so that changes made
     * elsewhere, such as edits, show up.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (structuredTraining!=null && structuredTraining.getUserId()== ContextManager.getInstance().getCurrentUser().getId()) {
            StructuredTrainingBean s = MovementManager.getInstance().getSt(structuredTraining.getId());
            if (s!=null) {
                structuredTraining = s;
                reloadUiNow();
            }
        }
    }

    /**
     * Does nothing until the movements are loaded. Otherwise it asks for storage permission, and
     * sends the user to settings if it is denied. It then joins unless in preview mode or already
     * joined, and makes sure every movement is cached. Finally, on the UI thread, it goes straight
     * to the started state when all movements are downloaded. If not, it shows the download bar
     * and downloads from index 0, first asking for confirmation with the size when not on Wi-Fi.
     */
    @BindClick(R.id.start)
    public void onStartClicked(View view) {
        if (!movementsLoaded) {
            return;
        }

        PermissionUtil.checkPermissionStoreage(getHostInterface(), new Runnable() {
            @Override
            public void run() {
                final Runnable proceed = new Runnable() {
                    @Override
                    public void run() {
                        final Runnable afterStructGet = new Runnable() {
                            @Override
                            public void run() {
                                MainThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final List<MovementBean> allMovements = getAllMovements();
                                        if (MovementDownloadManager.getInstance().isAllDownloaded(allMovements)) {
                                            showStartedState();
                                        } else {
                                            if (!DeviceNetworkUtils.isWiFiConnected(getHostInterface().getContext())) {
                                                long downloadSize = MovementManager.getInstance().getTrainTotalSize(structuredTraining);
                                                // downloadSize >> 20 divides by 1,048,576 for the M
                                                // figure, so 5,242,880 gives 5; the size is left out
                                                // when it is not positive.
                                                ViewUtil.showAlert(getHostInterface(), "您当前处在非WIFI环境，是否继续下载训练视频" + (downloadSize > 0 ? ("(" + FormatUtil.formatNumberWithDecimal(downloadSize >> 20, 1) + "M)") : ""), "继续", "取消", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        joinButton.setVisibility(View.GONE);
                                                        startButton.setVisibility(View.GONE);
                                                        downloadContainer.setVisibility(View.VISIBLE);
                                                        startDownload(allMovements, 0);
                                                    }
                                                }, null);
                                            } else {
                                                joinButton.setVisibility(View.GONE);
                                                startButton.setVisibility(View.GONE);
                                                downloadContainer.setVisibility(View.VISIBLE);
                                                startDownload(allMovements, 0);
                                            }
                                        }
                                    }
                                });
                            }
                        };

                        // A count mismatch means some items lack a cached movement, so the
                        // movement list is queried again before continuing.
                        if (getAllMovements().size() != structuredTraining.getContentObj().size()) {
                            MovementManager.getInstance().queryMovements(getContext(), new ActionTask.ResultCallback<GetMovementsResponsebean>() {
                                @Override
                                public void actionFinished(ActionRequest request, ActionResponse response, GetMovementsResponsebean result) {
                                    dismissLoading();
                                    if (ResponseBean.isSuccess(result)) {
                                        MainThreadUtil.runOnUiThread(afterStructGet);
                                    } else {
                                        showNetworkError(result);
                                    }
                                }
                            });
                        } else {
                            afterStructGet.run();
                        }
                    }
                };

                // join(proceed) runs proceed only when the join succeeds.
                new Runnable() {
                    @Override
                    public void run() {
                        if (mode == 1) {
                            proceed.run();
                        } else if (!isJoined()) {
                            join(proceed);
                        } else {
                            proceed.run();
                        }
                    }
                }.run();
            }
        }, new Runnable() {
            @Override
            public void run() {
                PermissionUtil.showPermissionSetting(getHostInterface(), Manifest.permission.WRITE_EXTERNAL_STORAGE, "该功能目前无法使用，请打开存储权限！");
            }
        });
    }

    /**
     * Redraws the buttons, header and list from structuredTraining. Preview mode always shows the
     * start button; otherwise start shows when the user has joined and join shows when they have
     * not.
     */
    @Override
    protected void reloadUi(ModelNotifier notifier) {
        final boolean previewMode = mode == 1;

        // When a training is present, the canManage call below overrides this visibility.
        if (mode == 1) {
            getNavBar().setMenuImageVisibility(false);
        } else {
            getNavBar().setMenuImageVisibility(isJoined());
        }

        View headerView = findViewById(R.id.headerView);
        TextView headerTitle = (TextView) headerView.findViewById(R.id.headerTitle);
        TextView headerDesc0 = (TextView) headerView.findViewById(R.id.headerDesc0);
        TextView headerDesc1 = (TextView) headerView.findViewById(R.id.headerDesc1);
        TextView headerDesc2 = (TextView) headerView.findViewById(R.id.headerDesc2);

        if (structuredTraining==null) {
            joinButton.setVisibility(View.GONE);
            startButton.setVisibility(View.GONE);

            headerView.setVisibility(View.INVISIBLE);
            headerTitle.setText(null);
            headerDesc0.setText(null);
            headerDesc1.setText(null);
            headerDesc2.setText(null);
            getNavBar().setMenuImageVisibility(false);
        } else {
            final boolean canManage = (structuredTraining.getUserId() == ContextManager.getInstance().getCurrentUser().getId());
            getNavBar().setMenuImageVisibility(canManage);

            if (previewMode) {
                startButton.setVisibility(View.VISIBLE);
                joinButton.setVisibility(View.GONE);
            } else if (isJoined()) {
                startButton.setVisibility(View.VISIBLE);
                joinButton.setVisibility(View.GONE);
            } else {
                startButton.setVisibility(View.GONE);
                joinButton.setVisibility(View.VISIBLE);
            }

            headerView.setVisibility(View.VISIBLE);
            headerTitle.setText(structuredTraining.getTitle());
            headerDesc0.setText("共"+structuredTraining.getContentObj().size()+"个动作");
            // A repeat of 0 or 1 shows the no-loop label; a repeat of 3 shows "loop 3 times".
            headerDesc1.setText(structuredTraining.getRepeat()<=1?"不循环":"循环"+ structuredTraining.getRepeat() +"次");
            headerDesc2.setText(TimeUtils.timeDuration5(MovementManager.getInstance().getTrainTotalTime(structuredTraining, true, true)));

            adapter.setItems(structuredTraining != null ? structuredTraining.getContentObj() : null);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Downloads one movement per call. Each movement is an equal progress step of 100/total,
     * truncated, so 3 movements give 33 each. The listener added to the first returned task drives
     * progress and, through FinishRunnable, calls back with index + 1 until the last index. An
     * index at or past total does nothing.
     */
    public void startDownload(List<MovementBean> movements, int index) {
        int total = movements.size();
        int stepPercent = 100/total;

        if (index<total) {
            MovementBean movement = movements.get(index);
            List<DownloadTask> tasks = MovementDownloadManager.getInstance().startDownload(movement);

            downloadListener = new MovementsDownloadListener(this, index, stepPercent, total, movements);
            tasks.get(0).addListener(downloadListener);
        }
    }
}
