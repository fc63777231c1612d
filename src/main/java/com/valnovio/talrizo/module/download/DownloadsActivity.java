/*
 * Builds the download-management screen as a sectioned list of downloaded content. The sections
 * are the current syllabus plan, video programs that own downloaded videos, custom trainings whose
 * movements are all downloaded, and an "other" section for videos and movements that none of those
 * claim. init attaches the adapter and asks the server for trainings that feed posts reference but
 * that are not cached yet; a successful reply requests a reload. onStart imports downloaded videos
 * and requests a reload, and reloadUi rebuilds every section from scratch. The adapter binds each
 * entry according to which of its fields is set, shows sizes in megabytes, opens a detail screen
 * on tap and, except for the plan row, deletes files after a long-press confirmation and then
 * requests a reload.
 */
package com.valnovio.talrizo.module.download;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.MovementBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramDailyBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.bean.struct.StructuredTrainingItem;
import com.talrizo.core.bean.struct.response.StructuredTrainingsResponseBean;
import com.talrizo.core.business.download.DownloadInfo;
import com.talrizo.core.business.download.DownloadItem;
import com.talrizo.core.business.download.DownloadManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.syllabus.SyllabusItem;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.business.syllabus.SyllabusPlan;
import com.talrizo.core.business.syllabus.SyllabusPlanDay;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.data.UniqueList;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.ui.recyclerview.Section;
import com.talrizo.core.ui.recyclerview.SectionAdapter;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.TimeUtils;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@BindLayout(R.layout.downloads)
public class DownloadsActivity extends BaseActivityPh{
    /**
     * Made visible only when the adapter has no rows at the end of reloadUi.
     */
    @BindView(R.id.noResult)
    View noResult;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Created with the activity and attached in init. reloadUi clears and refills its sections on
     * every run, so it holds no state that outlives one reload apart from the section objects it
     * is given.
     */
    DownloadsAdapter adapter = new DownloadsAdapter();

    /**
     * Gathers the training ids of the user's feed posts that getSt cannot return, and fetches all
     * of them in one request. For example, if posts reference trainings 5, 7 and 7 and only 5 is
     * cached, the HashSet holds just {7}. Once the fetch succeeds, the reload lets reloadUi find
     * these trainings and list them under custom trainings.
     */
    private void queryMissingTrainings() {
        List<FeedBean> myStsInSquare = FeedManager.getInstance().getMyStsInSquare();
        if (myStsInSquare.size() > 0) {
            Set<Long> missingTrainingIds = new HashSet<Long>();
            for (FeedBean f : myStsInSquare) {
                StructuredTrainingBean st = MovementManager.getInstance().getSt(f.getStId());
                if (st == null) {
                    missingTrainingIds.add(f.getStId());
                }
            }
            // No request is made when every referenced training is already cached.
            if (missingTrainingIds.size() > 0) {
                MovementManager.getInstance().queryStructedTrainings(this, missingTrainingIds, new ActionTask.ResultCallback<StructuredTrainingsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, StructuredTrainingsResponseBean responseObject) {
                        // A failed reply is ignored: no reload is requested, and the trainings
                        // stay missing until the next call.
                        if (ResponseBean.isSuccess(responseObject)) {
                            requestReloadUi();
                        }
                    }
                });
            }
        }
    }

    // True when every movement of the training is among the given ids.
    private static final boolean hasAll(StructuredTrainingBean trainingBean, Set<Long> movementIds) {
        // A null training, null id set or null content list gives false, so that training is never
        // listed. An empty content list gives true because the loop never runs. Example: movements
        // {1,2} against ids {1,2,3} gives true; against ids {1} it returns false at movement 2.
        if (trainingBean == null || movementIds == null || trainingBean.getContentObj() ==  null) return false;
        for (StructuredTrainingItem item : trainingBean.getContentObj() ) {
            if (!movementIds.contains(item.getmId())) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The adapter is attached before it has any data; reloads fill it later.
        recyclerView.setAdapter(adapter);

        // Runs once per activity creation, while onStart reloads on every start.
        queryMissingTrainings();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every start, ahead of the reload request, so the rebuilt list is built after
        // the import.
        DownloadManager.getInstance().importDownloadedVideos();
        requestReloadUi();
    }


    /**
     * Rebuilds the list in a fixed order: plan, programs, custom trainings, then other. Each
     * section is added only when it has entries; the plan section is added whenever a current
     * syllabus exists. movementIdsNew keeps every downloaded movement id. movementIds starts as a
     * copy of it and loses the ids used by the plan and by listed trainings, and whatever remains
     * goes to the other section.
     */
    @Override
    protected void reloadUi(ModelNotifier notifier) {
        // Cleared first so that repeated reloads do not stack duplicate sections.
        adapter.clearSections();

        Set<Long> movementIds;
        List<MovementBean> allDownloadedMovements = DownloadManager.getInstance().getAllDownloadedMovements();
        Set<Long> movementIdsNew = new HashSet<>();
        for (MovementBean mm : allDownloadedMovements) {
            movementIdsNew.add(mm.getId());
        }
        // A separate copy, so removals below leave movementIdsNew whole for the hasAll checks.
        movementIds = new HashSet<>(movementIdsNew);

        List<VideoBean> uselessVideos = new ArrayList<>();
        List<MovementBean> uselessMovements = new ArrayList<>();

        SyllabusPlan syllabus = SyllabusManager.getInstance().getCurrentSyllabus();

        if (syllabus != null) {
            DownloadEntry planEntry = new DownloadEntry();
            planEntry.syllabus = syllabus;

            Section<DownloadEntry> plansSection = new Section<>();
            plansSection.setTitle("训练计划");
            plansSection.add(planEntry);

            adapter.addSection(plansSection);

            // Removal is skipped when there is nothing to remove.
            if (movementIds.size() > 0) {
                // Any exception while walking the plan is swallowed. movementIds then keeps
                // whatever removals were done before it, and the rest of the reload goes on.
                try {
                    for (SyllabusPlanDay d : syllabus.getPlans()) {
                        for (SyllabusItem t : d.getTasks()) {
                            movementIds.removeAll(t.getMovIds());
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        // Each download record is matched to a video by its default item URL. A video that belongs
        // to programs adds their ids; a video in no program goes to the other section. A record
        // with no matching video is skipped.
        UniqueList<DownloadInfo> downloadInfos = DownloadManager.getInstance().getDownloadInfos();
        if (downloadInfos.size() > 0) {
            UniqueList<Integer> programIds = new UniqueList<>();
            for (DownloadInfo i : downloadInfos) {
                VideoBean video = VideoManager.getInstance().getVideoByFileUrl(i.getDefaultItemUrl());
                if (video != null) {
                    List<Integer> videoPrograms = ProgramManager.getInstance().getVideoPrograms(video.getId());
                    if (videoPrograms.size() > 0) {
                        programIds.addAll(videoPrograms);
                    } else {
                        uselessVideos.add(video);
                    }
                }
            }
            if (programIds.size() > 0) {
                Section<DownloadEntry> programsSection = new Section<>();
                programsSection.setTitle("视频课程");
                for (Integer pid : programIds) {
                    // One entry is made per collected program id, filled with the cached program.
                    ProgramBean program = ProgramManager.getInstance().getCachedProgram(pid);
                    DownloadEntry pEntry = new DownloadEntry();
                    pEntry.program = program;
                    programsSection.add(pEntry);
                }
                if (programsSection.size() > 0) {
                    adapter.addSection(programsSection);
                }
            }
        }

        // Custom trainings are the user's own trainings plus any training from their feed posts.
        // stIds de-duplicates by id, so a post for a training already in the list, or two posts
        // for the same training, add it only once.
        List<StructuredTrainingBean>  sts = MovementManager.getInstance().getMyTrainsCopy();
        List<FeedBean> myStsInSquare = FeedManager.getInstance().getMyStsInSquare();
        if (myStsInSquare != null) {
            Set<Long> stIds = new HashSet<>();
            for (StructuredTrainingBean st : sts) {
                stIds.add(st.getId());
            }

            for (FeedBean f : myStsInSquare) {
                StructuredTrainingBean st = MovementManager.getInstance().getSt(f.getStId());
                // A null here means the training is not cached yet. queryMissingTrainings may
                // fetch it, and the next reload would then include it.
                if (st != null && !stIds.contains(st.getId())) {
                    sts.add(st);
                    stIds.add(st.getId());
                }
            }
        }

        if (sts.size() > 0) {
            Section<DownloadEntry> programsSection = new Section<>();
            programsSection.setTitle("自定义训练");
            for (StructuredTrainingBean st : sts) {
                // Checked against the full downloaded set, not the narrowed one, so a training
                // that shares movements with the plan is still listed. Example: downloaded
                // {1,2,3}, plan uses {1}, training uses {1,2}: the training is listed and
                // movementIds ends as {3}.
                if (hasAll(st, movementIdsNew)) {
                    DownloadEntry pEntry = new DownloadEntry();
                    pEntry.training = st;
                    programsSection.add(pEntry);
                    // Movements of a listed training are taken out of the leftovers so they do not
                    // also appear under other.
                    if (movementIds.size() > 0) {
                        for (StructuredTrainingItem s : st.getContentObj()) {
                            movementIds.remove(s.getmId());
                        }
                    }
                }
            }
            if (programsSection.size() > 0) {
                adapter.addSection(programsSection);
            }
        }

        // Holds at most two entries: one for every downloaded video in no program, and one for
        // every leftover movement.
        Section<DownloadEntry> otherVideoSection = new Section<>();
        otherVideoSection.setTitle("其他");

        if (uselessVideos.size() > 0) {
            DownloadEntry pEntry = new DownloadEntry();
            pEntry.videos = uselessVideos;
            otherVideoSection.add(pEntry);
        }

        if (movementIds.size() > 0) {
            for (Long mId : movementIds) {
                // Leftover ids whose movement is not cached are left out of the other list.
                MovementBean movement = MovementManager.getInstance().getCachedMovement(mId);
                if (movement != null) {
                    uselessMovements.add(movement);
                }
            }
        }
        if (uselessMovements.size() > 0) {
            DownloadEntry pEntry = new DownloadEntry();
            pEntry.movements = uselessMovements;
            otherVideoSection.add(pEntry);
        }

        if (otherVideoSection.size() > 0) {
            adapter.addSection(otherVideoSection);
        }

        // Called after all sections are added and before the change notification.
        adapter.onDataPrepared();
        adapter.notifyDataSetChanged();

        // The row count is read after the adapter has been prepared and notified.
        noResult.setVisibility(adapter.getRowCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * A single row layout serves every entry kind. Holders are reused across kinds, so each branch
     * of onBindItemViewHolder sets the text, the image state and both click listeners again.
     */
    static class ItemHolder extends BaseViewHolder {
        @BindView(R.id.itemTitle)
        TextView title;

        @BindView(R.id.itemSubTitle)
        TextView subTitle;

        @BindView(R.id.itemDesc)
        TextView desc;


        @BindView(R.id.itemImage)
        LazyLoadingImageView itemImage;

        public ItemHolder(ViewGroup parent) {
            super(parent, R.layout.downloads_item_program);
        }
    }

    /**
     * Header row of a section. Tapping it shows or hides that section's items.
     */
    static class HeaderHolder extends BaseViewHolder {
        @BindView(R.id.headerCount)
        TextView headerCount;

        @BindView(R.id.headerTitle)
        TextView title;

        @BindView(R.id.headerIndicator)
        TextView headerIndicator;

        @BindView(R.id.header)
        View content;


        public HeaderHolder(ViewGroup parent) {
            super(parent, R.layout.downloads_item_header);
        }
    }

    /**
     * reloadUi sets exactly one of these fields on each entry. The binder checks them in the order
     * syllabus, program, training, videos, movements.
     */
    static class DownloadEntry {
        SyllabusPlan syllabus;
        ProgramBean program;
        StructuredTrainingBean training;
        List<VideoBean> videos;
        List<MovementBean> movements;
    }

    class DownloadsAdapter extends SectionAdapter<DownloadEntry, HeaderHolder, ItemHolder> {

        @Override
        public void onBindHeaderViewHolder(final HeaderHolder headerViewHolder, int section, boolean isExpanded) {
            final Section<DownloadEntry> headerSection = DownloadsAdapter.this.getSection(section);
            headerViewHolder.title.setText(headerSection.getTitle());
            // Flips the section's hidden flag and refreshes the whole adapter, so the indicator
            // and the rows update together.
            headerViewHolder.content.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    headerSection.setItemHidden(!headerSection.isItemHidden());
                    notifyDataSetChanged();
                }
            });
            // "+" marks a collapsed section and "-" an expanded one.
            headerViewHolder.headerIndicator.setText(headerSection.isItemHidden() ? "+" : "-");
            // The header never shows a count here.
            headerViewHolder.headerCount.setText(null);
        }

        @Override
        public void onBindItemViewHolder(ItemHolder itemViewHolder, int section, int itemPosition) {
            final DownloadEntry entry = getSectionItem(section, itemPosition);
            if (entry.syllabus != null) {
                itemViewHolder.title.setText(entry.syllabus.getTitle());
                itemViewHolder.subTitle.setText(entry.syllabus.getSubtitle());
                // Only element 0 is read, and it is shown as the total size.
                long[] downloadInfos = SyllabusManager.getPlanInfos(entry.syllabus);

                // A set, so items that are equal under DownloadItem's equality and are shared by
                // several days are counted once.
                Set<DownloadItem> items = new HashSet<DownloadItem>();
                List<SyllabusPlanDay> plans = entry.syllabus.getPlans();
                for (SyllabusPlanDay p : plans) {
                    DownloadInfo downloadInfo = DownloadManager.getInstance().getSyllabusDayInfo(p);
                    if (downloadInfo != null) {
                        items.addAll(downloadInfo.getItems());
                    }
                }
                // A finished item adds its preferred length and an unfinished one adds its current
                // position. Example: a finished 3 MB item plus a partial item at 1 MB gives 4 MB.
                long position = 0;
                for (DownloadItem i : items) {
                    if (DownloadItem.isDownloadFinished(i)) {
                        position += i.getLengthPrefer();
                    } else {
                        position += i.getPosition();
                    }
                }
                if (position > 0) {
                    // Bytes become megabytes by dividing by 1024 twice. For example, 2621440 of
                    // 10485760 bytes shows as "2.50M/10.00M".
                    itemViewHolder.desc.setText(FormatUtil.formatNumberWithDecimal(position*1f/1024/1024, 2)+"M/"+ FormatUtil.formatNumberWithDecimal(downloadInfos[0]*1f/1024/1024, 2)+"M");
                } else {
                    // With nothing downloaded yet, only the total is shown.
                    itemViewHolder.desc.setText(FormatUtil.formatNumberWithDecimal(downloadInfos[0]*1f/1024/1024, 2)+"M");
                }

                // The plan row has no picture, so the image is hidden and cleared for a reused
                // holder.
                itemViewHolder.itemImage.setVisibility(View.GONE);
                itemViewHolder.itemImage.setImageIdMedium(null);

                itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlowUtil.startDownloadManagerSyllabusPlan(getActivity());
                    }
                });
                // Returns false, so a long press on the plan offers no delete and is not consumed.
                itemViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });
            } else {
                if (entry.program != null) {
                    itemViewHolder.title.setText(entry.program.getTitle());
                    itemViewHolder.subTitle.setText(entry.program.getSubtitle());
                    long[] downloadInfos = ProgramManager.getInstance().getProgramInfos(entry.program);

                    List<DownloadInfo> programInfos = new ArrayList<>();
                    // A daily entry whose video is not cached, or has no download record, adds
                    // nothing to the progress.
                    for(ProgramDailyBean o : entry.program.getProgramDailyList()) {
                        VideoBean video = VideoManager.getInstance().getCachedVideo(o.getVideoId());
                        DownloadInfo info = video != null ? DownloadManager.getInstance().getDownloadInfo(video.getFile()) : null;
                        if (info != null) {
                            programInfos.add(info);
                        }
                    }

                    long position = 0;
                    for(DownloadInfo i : programInfos) {
                        // Element 0 of each record's progress is summed as the amount already
                        // downloaded.
                        long[] progress = DownloadInfo.getProgress(i);
                        position += progress[0];
                    }
                    if (position > 0) {
                        itemViewHolder.desc.setText(FormatUtil.formatNumberWithDecimal(position*1f/1024/1024, 2)+"M/"+ FormatUtil.formatNumberWithDecimal(downloadInfos[0]*1f/1024/1024, 2)+"M");
                    } else {
                        itemViewHolder.desc.setText(FormatUtil.formatNumberWithDecimal(downloadInfos[0]*1f/1024/1024, 2) + "M");
                    }
                    itemViewHolder.itemImage.setVisibility(View.VISIBLE);
                    itemViewHolder.itemImage.setImageIdMedium(entry.program.getPhoto());

                    itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FlowUtil.startDownloadManagerProgram(getActivity(), entry.program.getId());
                        }
                    });
                    itemViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // On confirm, deletes the file of every cached video in the program
                            // and requests a reload. The cancel button has no listener and only
                            // closes the dialog.
                            ViewUtil.showAlert(getActivity(), "确认删除吗，其它训练中如果包含此缓存，也将被移除", "确认", "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    for(ProgramDailyBean o : entry.program.getProgramDailyList()) {
                                        VideoBean video = VideoManager.getInstance().getCachedVideo(o.getVideoId());
                                        if (video != null) {
                                            DownloadManager.getInstance().deleteVideoFile(video);
                                        }
                                    }
                                    // The reload drops the deleted program, or moves whatever
                                    // still remains into another section.
                                    requestReloadUi();
                                }
                            }, null);
                            return true;
                        }
                    });
                } else {
                    if (entry.training != null) {
                        itemViewHolder.title.setText(entry.training.getTitle());
                        // The subtitle lists the training's contents, joined with commas.
                        itemViewHolder.subTitle.setText(StructuredTrainingBean.getDesc(entry.training, ",", false));
                        long[] downloadInfos = MovementManager.getInstance().getStInfos(entry.training);

                        long position = 0;
                        for (StructuredTrainingItem item : entry.training.getContentObj()) {
                            MovementBean movement = MovementManager.getInstance().getCachedMovement(item.getmId());
                            // Only fully downloaded movements count, each by its data size; a
                            // partly downloaded one adds nothing.
                            if (movement != null && DownloadManager.getInstance().isMovementDownloadFinished(movement)) {
                                position += movement.getDataSize();
                            }
                        }

                        // The total time is put in front of the sizes, separated by a full-width
                        // space.
                        String time = TimeUtils.timeDuration4(StructuredTrainingBean.getTotalTime(entry.training, true, true));
                        if (position > 0) {
                            itemViewHolder.desc.setText(time + "　" + FormatUtil.formatNumberWithDecimal(position * 1f / 1024 / 1024, 2) + "M/" + FormatUtil.formatNumberWithDecimal(downloadInfos[0] * 1f / 1024 / 1024, 2) + "M");
                        } else {
                            itemViewHolder.desc.setText(time + "　" + FormatUtil.formatNumberWithDecimal(downloadInfos[0] * 1f / 1024 / 1024, 2) + "M");
                        }

                        itemViewHolder.itemImage.setVisibility(View.VISIBLE);
                        itemViewHolder.itemImage.setImageResource(R.drawable.download_item_st_icon_default);

                        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FlowUtil.startStructedPlanPreview(getActivity(), entry.training);
                            }
                        });
                        itemViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                ViewUtil.showAlert(getActivity(), "确认删除吗，其它训练中如果包含此缓存，也将被移除", "确认", "取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deletion goes through the training as a whole, then a
                                        // reload is requested.
                                        DownloadManager.getInstance().deleteStFile(entry.training);
                                        requestReloadUi();
                                    }
                                }, null);
                                return true;
                            }
                        });
                    } else if (entry.videos != null) {
                        itemViewHolder.title.setText("视频");
                        // The subtitle shows how many videos are grouped in this one entry.
                        itemViewHolder.subTitle.setText(entry.videos.size() + "个");

                        long[] downloadInfos = VideoManager.getInstance().getVideoInfos(entry.videos);
                        itemViewHolder.desc.setText(FormatUtil.formatNumberWithDecimal(downloadInfos[0] * 1f / 1024 / 1024, 2) + "M");

                        // reloadUi builds this entry only from a non-empty list, so get(0) below
                        // always finds a video.
                        itemViewHolder.itemImage.setVisibility(entry.videos.size() > 0 ? View.VISIBLE : View.GONE);
                        itemViewHolder.itemImage.setImageIdMedium(entry.videos.get(0).getPhoto());

                        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens a screen for the whole group of videos with no program.
                                FlowUtil.startDownloadManagerVideos(getActivity(), entry.videos);
                            }
                        });
                        itemViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                ViewUtil.showAlert(getActivity(), "确认删除吗，其它训练中如果包含此缓存，也将被移除", "确认", "取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        for (VideoBean video : entry.videos) {
                                            DownloadManager.getInstance().deleteVideoFile(video);
                                        }
                                        requestReloadUi();
                                    }
                                }, null);
                                return true;
                            }
                        });
                    } else if (entry.movements != null) {
                        itemViewHolder.title.setText("动作");
                        itemViewHolder.subTitle.setText(entry.movements.size() + "个");
                        // Sizes for the leftover movements come from one static call over the
                        // whole list.
                        long[] downloadInfos = MovementManager.getMovementInfos(entry.movements);
                        itemViewHolder.desc.setText(FormatUtil.formatNumberWithDecimal(downloadInfos[0] * 1f / 1024 / 1024, 2) + "M");

                        itemViewHolder.itemImage.setVisibility(View.VISIBLE);
                        itemViewHolder.itemImage.setImageResource(R.drawable.download_item_st_icon_default);

                        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FlowUtil.startDownloadManagerMovs(getActivity(), entry.movements);
                            }
                        });
                        itemViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                ViewUtil.showAlert(getActivity(), "确认删除吗，其它训练中如果包含此缓存，也将被移除", "确认", "取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Each leftover movement's file is deleted before a single
                                        // reload.
                                        for (MovementBean movement : entry.movements) {
                                            DownloadManager.getInstance().deleteMovementFile(movement);
                                        }
                                        requestReloadUi();
                                    }
                                }, null);
                                return true;
                            }
                        });
                    }
                }
            }
        }

        @Override
        public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent, int i) {
            return new HeaderHolder(parent);
        }

        @Override
        public ItemHolder onCreateItemViewHolder(ViewGroup parent, int i) {
            return new ItemHolder(parent);
        }
    }
}
