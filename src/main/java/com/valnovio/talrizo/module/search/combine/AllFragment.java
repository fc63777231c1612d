/*
 * Shows a combined search page where each kind of result (info items, info videos, training plan
 * templates, programs, movements, feed entries, users and shop items) fills a fixed set of
 * prebuilt child rows inside its own section view. A pull-to-refresh on the list runs
 * model.searchAll for the current keyword. When it answers, the sections are redrawn with
 * reloadUiIfReady, the no-result state is set, and stats missing from the info, program and user
 * caches are fetched; each fetch redraws only its own section when it succeeds. Every section
 * update follows one pattern: hide the section when its list is empty, otherwise bind the first
 * min(list size, child count) rows, hide the rest, and show a "more" link only when results
 * outnumber rows. The shared state is the inherited model and keyword, plus lastKeyword, which
 * lets init run a new search when the keyword has changed.
 */
package com.valnovio.talrizo.module.search.combine;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.InfoStatBean;
import com.talrizo.core.bean.MovementBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramStatBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.InfoStatesResponseBean;
import com.talrizo.core.bean.response.ProgramStatsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserStatsResponseBean;
import com.talrizo.core.bean.shop.ShopItem;
import com.talrizo.core.bean.shop.ShopSku;
import com.talrizo.core.bean.syllabus.TrainingPlanTemplate;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.movement.square.SquareItemAdapter;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@BindLayout(R.layout.search_all)
public class AllFragment extends BaseSearchFragment {
    /**
     * Keyword of the latest search started by the refresh listener. It stays null until init or a
     * refresh sets it, and init compares it with the current keyword to decide whether to search
     * again.
     */
    private String lastKeyword;

    /**
     * The list only carries the pull-to-refresh gesture and the loading state; results are drawn
     * into the section views bound below, not through its adapter.
     */
    @BindView(R.id.listView)
    RecyclerView listView;

    /**
     * Each section view is searched by id for a subContainer holding a fixed number of child rows
     * and for a "more" view, so the number of rows shown per section is set by the layout, not by
     * this code.
     */
    @BindView(R.id.infoItem)
    View infoItem;

    @BindView(R.id.infoVideoItem)
    View infoVideoItem;

    @BindView(R.id.tpItem)
    View tpItem;

    @BindView(R.id.programItem)
    View programItem;

    @BindView(R.id.movItem)
    View movItem;

    @BindView(R.id.squareItem)
    View squareItem;

    @BindView(R.id.userItem)
    View userItem;

    @BindView(R.id.shopItem)
    View shopItem;



    /**
     * Wires the refresh flow, then decides whether the keyword changed enough to need a new
     * search.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        listView.setAdapter(new RecyclerView.PlaceholderAdapter());

        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The keyword is recorded before the request is sent, so a later init compares
                // against the keyword that was actually searched.
                lastKeyword = keyword;
                model.searchAll(getContext(), keyword, true, new Callback2<Boolean>() {
                    @Override
                    public void callback(Boolean data) {
                        // The Boolean result is not read; the loading state ends and every section
                        // is redrawn from the model whether or not the search succeeded.
                        listView.setLoading(false);
                        reloadUiIfReady();
                        // The no-result view depends on all eight lists together, so it is set
                        // only after the whole search returns.
                        setNoResultVisibility(isAllEmpty());

                        // Stat lookups come after the first draw, so sections first show whatever
                        // stats are cached. Each lookup requests only uncached ids and then
                        // redraws its own section, which fills in the counts on a second pass.
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadInfoStates();
                                loadProgramStates();
                                loadUserStates();
                            }
                        });
                    }
                });
            }
        });

        // On the first init the current keyword is adopted as the last one, so no extra search
        // fires: lastKeyword null and keyword "yoga" gives lastKeyword "yoga", the equality check
        // passes and nothing is refreshed. If both are null, both stay null and nothing happens.
        if (lastKeyword == null) {
            lastKeyword = this.keyword;
        }
        // Search again when the keyword changed since the last search
        if (lastKeyword != null && !lastKeyword.equals(this.keyword)) {
            refresh(this.keyword);
        }
    }

    /**
     * The keyword argument is not used here; the refresh listener reads the keyword field when it
     * runs.
     */
    @Override
    protected void onRefresh(String keyword) {
        listView.refresh(true);
    }

    /**
     * Each start redraws from the results already held in the model; no new request is made.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.reloadUiIfReady();
    }

    /**
     * The parameter is not read; every update method reads the model field and the keyword field.
     * Each call touches only its own section view, so the order of the calls has no effect on the
     * result.
     */
    @Override
    protected void reloadUi(CombineSearchCache model) {
        updateInfos();
        updateInfoVideos();
        updateTrainingPlans();
        updatePrograms();
        updateMovs();
        updateSquare();
        updateUsers();
        updateShopItems();
    }

    /**
     * Fills the info video section: each row gets a large image and a title, and only the image is
     * clickable.
     */
    private void updateInfoVideos() {
        final List<InfoBean> stList = model.getInfoVideos(this.keyword);
        if (stList.size() == 0) {
            infoVideoItem.setVisibility(View.GONE);
            ViewUtil.clearViewMemory(infoVideoItem);
        } else {
            infoVideoItem.setVisibility(View.VISIBLE);
            ViewGroup subContainer = (ViewGroup) infoVideoItem.findViewById(R.id.subContainer);
            // Example: 5 results and 3 child rows give size 3, so rows 0 to 2 are bound and "more"
            // is shown because 5 > 3. With 2 results, row 2 is hidden and "more" stays gone.
            int size = Math.min(stList.size(), subContainer.getChildCount());

            for (int i = 0; i < size; i++) {
                View subItem = subContainer.getChildAt(i);
                subItem.setVisibility(View.VISIBLE);
                LazyLoadingImageView itemImage = (LazyLoadingImageView) subItem.findViewById(R.id.itemImage);
                TextView itemTitle = (TextView) subItem.findViewById(R.id.itemTitle);
                final InfoBean st = stList.get(i);
                itemImage.setImageIdLarge(st.getPhoto());
                itemTitle.setText(st.getTitle());

                // The listener captures the final item of this pass, so each row opens its own
                // result. Listeners are replaced on every redraw, which keeps them in step with
                // the current list.
                itemImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlowUtil.startInfoDetail(asHost(), st);
                    }
                });
            }

            // Rows left over from an earlier, larger result list are hidden and their memory
            // cleared, so stale images and text do not stay in the reused views.
            for (int i = size; i < subContainer.getChildCount(); i++) {
                View subItem = subContainer.getChildAt(i);
                subItem.setVisibility(View.GONE);
                ViewUtil.clearViewMemory(subItem);
            }

            View more = infoVideoItem.findViewById(R.id.more);
            // "More" appears only when results strictly exceed the rows; a list exactly as long as
            // the row count shows no link.
            more.setVisibility(stList.size() > subContainer.getChildCount() ? View.VISIBLE : View.GONE);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each section passes its own constant together with the keyword field. The
                    // field is read when the click happens, not when the listener was set.
                    FlowUtil.startSearchDetail(asHost(), 2, keyword);
                }
            });
        }
    }

    /**
     * Fills the info section with title, content, a medium image and comment, favourite and praise
     * counts per row; the whole row opens the item.
     */
    private void updateInfos() {
        final List<InfoBean> stList = model.getInfos(this.keyword);
        if (stList.size() == 0) {
            infoItem.setVisibility(View.GONE);
            ViewUtil.clearViewMemory(infoItem);
        } else {
            infoItem.setVisibility(View.VISIBLE);
            ViewGroup subContainer = (ViewGroup) infoItem.findViewById(R.id.subContainer);
            int size = Math.min(stList.size(), subContainer.getChildCount());

            for (int i = 0; i < size; i++) {
                View subItem = subContainer.getChildAt(i);
                subItem.setVisibility(View.VISIBLE);
                // The bottom border is hidden on the last visible row only. With size 3, rows 0
                // and 1 show it and row 2 does not.
                subItem.findViewById(R.id.borderBottom).setVisibility(i == size - 1 ? View.GONE : View.VISIBLE);

                TextView title = (TextView) subItem.findViewById(R.id.title);
                TextView desc = (TextView) subItem.findViewById(R.id.desc);
                LazyLoadingImageView imageView = (LazyLoadingImageView) subItem.findViewById(R.id.imageView);

                TextView commentCount = (TextView) subItem.findViewById(R.id.commentCount);
                TextView collectonCount = (TextView) subItem.findViewById(R.id.collectonCount);
                TextView praiseCount = (TextView) subItem.findViewById(R.id.praiseCount);

                View actionContainer = subItem.findViewById(R.id.actionContainer);
                View advMark = subItem.findViewById(R.id.advMark);

                final InfoBean info = stList.get(i);
                title.setText(info.getTitle());
                desc.setText(info.getContent());
                imageView.setImageIdMedium(info.getPhoto());

                // The action row is always shown and the ad mark always hidden for these rows,
                // since reused views may have had either state before.
                actionContainer.setVisibility(View.VISIBLE);
                advMark.setVisibility(View.GONE);

                // Counts come only from the InfoManager cache. An uncached item shows blank counts
                // until loadInfoStates fetches its stats and calls updateInfos again. A cached
                // count of 12 is shown as "12".
                InfoStatBean infoStatBean = InfoManager.getInstance().getCachedInfoState(info.getId());
                commentCount.setText(infoStatBean != null ? ""+infoStatBean.getCommentCount() : "");
                collectonCount.setText(infoStatBean != null ? ""+infoStatBean.getFavCount() : "");
                praiseCount.setText(infoStatBean != null ? ""+infoStatBean.getPraiseCount() : "");


                subItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlowUtil.startInfoDetail(asHost(), info);
                    }
                });
            }

            for (int i = size; i < subContainer.getChildCount(); i++) {
                View subItem = subContainer.getChildAt(i);
                subItem.setVisibility(View.GONE);
                ViewUtil.clearViewMemory(subItem);
            }

            View more = infoItem.findViewById(R.id.more);
            more.setVisibility(stList.size() > subContainer.getChildCount() ? View.VISIBLE : View.GONE);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startSearchDetail(asHost(), 1, keyword);
                }
            });
        }
    }


    /**
     * Fills the training plan section with a large image per row and a "new" marker that
     * SyllabusManager decides for each template id.
     */
    private void updateTrainingPlans() {
        final List<TrainingPlanTemplate> stList = model.getTps(this.keyword);
        if (stList.size() == 0) {
            tpItem.setVisibility(View.GONE);
            ViewUtil.clearViewMemory(tpItem);
        } else {
            tpItem.setVisibility(View.VISIBLE);
            ViewGroup subContainer = (ViewGroup) tpItem.findViewById(R.id.subContainer);
            int size = Math.min(stList.size(), subContainer.getChildCount());

            for (int i = 0; i < size; i++) {
                View subItem = subContainer.getChildAt(i);
                subItem.setVisibility(View.VISIBLE);
                final TrainingPlanTemplate st = stList.get(i);
                LazyLoadingImageView itemImage = (LazyLoadingImageView) subItem.findViewById(R.id.itemImage);
                View itemNew = subItem.findViewById(R.id.itemNew);
                itemImage.setImageIdLarge(st.getImgUrl());
                itemNew.setVisibility(SyllabusManager.getInstance().isNewSyllabus(st.getId()) ? View.VISIBLE : View.GONE);
                subItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The preview is opened by template id alone, with null for the remaining
                        // argument.
                        FlowUtil.startSyllabusPreview(asHost(), st.getId(), null);
                    }
                });
            }

            for (int i = size; i < subContainer.getChildCount(); i++) {
                View subItem = subContainer.getChildAt(i);
                subItem.setVisibility(View.GONE);
                ViewUtil.clearViewMemory(subItem);
            }

            View more = tpItem.findViewById(R.id.more);
            more.setVisibility(stList.size() > subContainer.getChildCount() ? View.VISIBLE : View.GONE);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startSearchDetail(asHost(), 7, keyword);
                }
            });
        }
    }

    /**
     * Fills the program section with image, title and a play count label; only the image opens the
     * program.
     */
    private void updatePrograms() {
        final List<ProgramBean> stList = model.getPrograms(this.keyword);
        if (stList.size() == 0) {
            programItem.setVisibility(View.GONE);
            ViewUtil.clearViewMemory(programItem);
        } else {
            programItem.setVisibility(View.VISIBLE);
            ViewGroup subContainer = (ViewGroup) programItem.findViewById(R.id.subContainer);
            int size = Math.min(stList.size(), subContainer.getChildCount());

            for (int i = 0; i < size; i++) {
                View subItem = subContainer.getChildAt(i);
                subItem.setVisibility(View.VISIBLE);
                LazyLoadingImageView itemImage = (LazyLoadingImageView) subItem.findViewById(R.id.itemImage);
                TextView itemTitle = (TextView) subItem.findViewById(R.id.itemTitle);
                TextView itemPlayCount = (TextView) subItem.findViewById(R.id.itemPlayCount);
                final ProgramBean st = stList.get(i);
                // A cached stat may be missing on the first draw; loadProgramStates fetches it and
                // calls updatePrograms again.
                ProgramStatBean programStatBean = ProgramManager.getInstance().getCachedProgramState(st.getId());
                itemImage.setImageIdLarge(st.getPhoto());
                itemTitle.setText(st.getTitle());
                // Play count precedence: the cached stat, then the bean's own count, then 0.
                // Example: no cached stat and a bean count of 120 shows 120 in the label; with
                // both missing the label shows 0.
                itemPlayCount.setText("共" + (programStatBean != null ? programStatBean.getPlayCount() : st.getPlayCount() != null ? st.getPlayCount().longValue() : 0L) + "人练过");

                itemImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlowUtil.startProgramDetail(asHost(), st.getId(), null, null);
                    }
                });
            }

            for (int i = size; i < subContainer.getChildCount(); i++) {
                View subItem = subContainer.getChildAt(i);
                subItem.setVisibility(View.GONE);
                ViewUtil.clearViewMemory(subItem);
            }

            View more = programItem.findViewById(R.id.more);
            more.setVisibility(stList.size() > subContainer.getChildCount() ? View.VISIBLE : View.GONE);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startSearchDetail(asHost(), 3, keyword);
                }
            });
        }
    }

    /**
     * Fills the movement section with medium image, title and an instrument subtitle; the whole
     * row opens the movement.
     */
    private void updateMovs() {
        final List<MovementBean> stList = model.getMovs(this.keyword);
        if (stList.size() == 0) {
            movItem.setVisibility(View.GONE);
            ViewUtil.clearViewMemory(movItem);
        } else {
            movItem.setVisibility(View.VISIBLE);
            ViewGroup subContainer = (ViewGroup) movItem.findViewById(R.id.subContainer);
            int size = Math.min(stList.size(), subContainer.getChildCount());
            for (int i = 0; i < size; i++) {
                View subItem = subContainer.getChildAt(i);
                subItem.setVisibility(View.VISIBLE);
                // Same divider rule as the info rows: shown on every visible row except the last.
                subItem.findViewById(R.id.dividerBottom).setVisibility(i == size - 1 ? View.GONE : View.VISIBLE);

                LazyLoadingImageView stItemImage = (LazyLoadingImageView) subItem.findViewById(R.id.stItemImage);
                TextView stItemTitle = (TextView) subItem.findViewById(R.id.stItemTitle);
                TextView stItemSubTitle = (TextView) subItem.findViewById(R.id.stItemSubTitle);
                final MovementBean st = stList.get(i);
                stItemImage.setImageMedium(st.getPhoto());
                stItemTitle.setText(st.getTitle());
                // getInstrument must not be null here because length() is called on it; an empty
                // string shows a fixed fallback label instead.
                stItemSubTitle.setText(st.getInstrument().length() == 0 ? "无器械" : st.getInstrument());

                subItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlowUtil.startMovementDetail(asHost(), st);
                    }
                });
            }

            for (int i = size; i < subContainer.getChildCount(); i++) {
                View subItem = subContainer.getChildAt(i);
                subItem.setVisibility(View.GONE);
                ViewUtil.clearViewMemory(subItem);
            }

            View more = movItem.findViewById(R.id.more);
            more.setVisibility(stList.size() > subContainer.getChildCount() ? View.VISIBLE : View.GONE);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startSearchDetail(asHost(), 4, keyword);
                }
            });
        }
    }

    /**
     * Fills the feed section, handing the binding of each row to SquareItemAdapter.updateStItem
     * with the same flag set for every row.
     */
    private void updateSquare() {
        final List<FeedBean> stList = model.getStFeeds(this.keyword);
        if (stList.size() == 0) {
            squareItem.setVisibility(View.GONE);
            ViewUtil.clearViewMemory(squareItem);
        } else {
            squareItem.setVisibility(View.VISIBLE);
            ViewGroup subContainer = (ViewGroup) squareItem.findViewById(R.id.subContainer);
            int size = Math.min(stList.size(), subContainer.getChildCount());

            for (int i = 0; i < size; i++) {
                View subItem = subContainer.getChildAt(i);
                subItem.setVisibility(View.VISIBLE);
                // The border is hidden on the last visible row only, as in the info section.
                subItem.findViewById(R.id.borderBottom).setVisibility(i == size - 1 ? View.GONE : View.VISIBLE);
                SquareItemAdapter.updateStItem(subItem, stList.get(i), true, true, false, true, true);
            }

            for (int i = size; i < subContainer.getChildCount(); i++) {
                View subItem = subContainer.getChildAt(i);
                subItem.setVisibility(View.GONE);
                ViewUtil.clearViewMemory(subItem);
            }

            View more = squareItem.findViewById(R.id.more);
            more.setVisibility(stList.size() > subContainer.getChildCount() ? View.VISIBLE : View.GONE);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startSearchDetail(asHost(), 6, keyword);
                }
            });
        }
    }

    /**
     * Fills the user section with avatar, identifier badge, a name colored from cached state, and
     * a follow button; the row itself opens the profile.
     */
    private void updateUsers() {
        final List<UserBean> stList = model.getUsers(this.keyword);
        if (stList.size() == 0) {
            userItem.setVisibility(View.GONE);
            ViewUtil.clearViewMemory(userItem);
        } else {
            userItem.setVisibility(View.VISIBLE);
            ViewGroup subContainer = (ViewGroup) userItem.findViewById(R.id.subContainer);
            int size = Math.min(stList.size(), subContainer.getChildCount());
            for (int i = 0; i < size; i++) {
                View subItem = subContainer.getChildAt(i);
                subItem.setVisibility(View.VISIBLE);
                subItem.findViewById(R.id.dividerBottom).setVisibility(i == size - 1 ? View.GONE : View.VISIBLE);

                LazyLoadingImageView avatar = (LazyLoadingImageView) subItem.findViewById(R.id.avatar);
                ImageView userIdentifier = (ImageView) subItem.findViewById(R.id.userIdentifier);
                final TextView title = (TextView) subItem.findViewById(R.id.title);
                final TextView followButton = (TextView) subItem.findViewById(R.id.followButton);
                final UserBean userBean = stList.get(i);
                // May be null when the user's state is not cached yet. loadUserStates fetches
                // missing states and calls updateUsers, which rebinds name color and follow
                // visibility.
                final UserStatBean userStat = UserManager.getInstance().getCachedUserState(userBean.getId());


                avatar.setImageIdSmallRound(userBean.getAvatar());
                com.valnovio.talrizo.util.ViewUtil.updateUserIdentifier(userIdentifier, userBean);

                title.setText(userBean.getUsername());
                ViewUtil.updateUserNameTextViewColor(title, userStat, 0xff3a3c4b);

                // The follow button is shown unless the cached state reports the user as followed,
                // so an uncached user shows the button on the first draw.
                followButton.setVisibility(UserStatBean.isFollowed(userStat) ? View.GONE : View.VISIBLE);
                followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The loading indicator is dismissed on every result. On success only this
                        // button is hidden, posted to the UI thread, without redrawing the
                        // section; otherwise a network error is shown with the response data.
                        AllFragment.this.showActivityLoading();
                        UserManager.getInstance().requestFollowUser(v.getContext(), userStat, new ActionTask.ResultCallback<ResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest req, ActionResponse resp, ResponseBean data) {
                                AllFragment.this.dismissActivityLoading();

                                if (ResponseBean.isSuccess(data)) {
                                    MainThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            followButton.setVisibility(View.GONE);
                                        }
                                    });
                                } else {
                                    ViewUtil.showNetworkError(getContext(), data);
                                }
                            }
                        });
                    }
                });
                // The captured user id is used, so each row opens its own profile even after the
                // list is redrawn.
                subItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlowUtil.startUserProfile(asHost(), userBean.getId());
                    }
                });
            }

            for (int i = size; i < subContainer.getChildCount(); i++) {
                View subItem = subContainer.getChildAt(i);
                subItem.setVisibility(View.GONE);
                ViewUtil.clearViewMemory(subItem);
            }

            View more = userItem.findViewById(R.id.more);
            more.setVisibility(stList.size() > subContainer.getChildCount() ? View.VISIBLE : View.GONE);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startSearchDetail(asHost(), 5, keyword);
                }
            });
        }
    }

    /**
     * Collects ids of listed info items that have no cached stat; the set drops duplicate ids. No
     * request is sent when the list is empty or every stat is cached. On success the section is
     * redrawn; on failure the counts stay blank.
     */
    private void loadInfoStates() {
        List<InfoBean> infos = model.getInfos(keyword);
        if (infos.size() > 0) {
            Set<Integer> ids = new HashSet<Integer>();
            for (InfoBean infoBean : infos) {
                if (InfoManager.getInstance().getCachedInfoState(infoBean.getId()) == null) {
                    ids.add(infoBean.getId());
                }
            }

            if (ids.size() > 0) {
                InfoManager.getInstance().queryInfoState(getContext(), ids, new ActionTask.ResultCallback<InfoStatesResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest req, ActionResponse resp, InfoStatesResponseBean data) {
                        if (ResponseBean.isSuccess(data)) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateInfos();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Same pattern as loadInfoStates for programs: only uncached ids are requested, and success
     * triggers updatePrograms on the UI thread.
     */
    private void loadProgramStates() {
        List<ProgramBean> programs = model.getPrograms(keyword);
        if (programs.size() > 0) {
            Set<Integer> ids = new HashSet<Integer>();
            for (ProgramBean pb : programs) {
                if (ProgramManager.getInstance().getCachedProgramState(pb.getId()) == null) {
                    ids.add(pb.getId());
                }
            }

            if (ids.size() > 0) {
                ProgramManager.getInstance().queryProgramStates(getContext(), ids, new ActionTask.ResultCallback<ProgramStatsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest req, ActionResponse resp, ProgramStatsResponseBean data) {
                        if (ResponseBean.isSuccess(data)) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updatePrograms();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    private void loadUserStates() {
        List<UserBean> users = model.getUsers(keyword);
        if (users.size() > 0) {
            // User ids are Long, unlike the Integer ids of info items and programs, so this set
            // has its own element type.
            Set<Long> ids = new HashSet<Long>();
            for (UserBean ub : users) {
                if (UserManager.getInstance().getCachedUserState(ub.getId()) == null) {
                    ids.add(ub.getId());
                }
            }

            // Success redraws the user section so the name color and follow button reflect the
            // fetched states.
            if (ids.size() > 0) {
                UserManager.getInstance().queryUserStates(getContext(), ids, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest req, ActionResponse resp, UserStatsResponseBean data) {
                        if (ResponseBean.isSuccess(data)) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateUsers();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns false at the first non-empty list in the order shown, and true only when all eight
     * lists for the current keyword are empty.
     */
    private boolean isAllEmpty() {
        if (model.getInfos(this.keyword).size() > 0) {
            return false;
        }
        if (model.getInfoVideos(this.keyword).size() > 0) {
            return false;
        }
        if (model.getTps(this.keyword).size() > 0) {
            return false;
        }
        if (model.getPrograms(this.keyword).size() > 0) {
            return false;
        }
        if (model.getMovs(this.keyword).size() > 0) {
            return false;
        }
        if (model.getStFeeds(this.keyword).size() > 0) {
            return false;
        }
        if (model.getUsers(this.keyword).size() > 0) {
            return false;
        }
        if (model.getShopItems(this.keyword).size() > 0) {
            return false;
        }
        return true;
    }


    /**
     * Fills the shop section, which stays hidden when the mall config flag is off or the list is
     * empty. Each row shows the thumbnail, title, and the prices of the item's default SKU.
     */
    public void updateShopItems() {
        boolean mallOn = SystemConfigManager.getInstance().isMallOn();
        final List<ShopItem> stList = model.getShopItems(this.keyword);
        if (!mallOn || stList.size() == 0) {
            shopItem.setVisibility(View.GONE);
            ViewUtil.clearViewMemory(shopItem);
        } else {
            shopItem.setVisibility(View.VISIBLE);
            ViewGroup subContainer = (ViewGroup) shopItem.findViewById(R.id.subContainer);
            int size = Math.min(stList.size(), subContainer.getChildCount());
            for (int i = 0; i < size; i++) {
                View subItem = subContainer.getChildAt(i);
                subItem.setVisibility(View.VISIBLE);
                subItem.findViewById(R.id.dividerBottom).setVisibility(i == size - 1 ? View.VISIBLE : View.GONE);

                LazyLoadingImageView stItemImage = (LazyLoadingImageView) subItem.findViewById(R.id.itemImage);
                TextView itemTitle = (TextView) subItem.findViewById(R.id.itemTitle);
                TextView itemPriceNow = (TextView) subItem.findViewById(R.id.itemPriceNow);
                TextView itemPriceOrig = (TextView) subItem.findViewById(R.id.itemPriceOrig);
                final ShopItem item = stList.get(i);
                stItemImage.setImageIdMedium(item.getThumbnail());
                itemTitle.setText(item.getTitle());

                // Prices come from the SKU chosen by ShopItem.getDefaultSku, formatted by
                // FormatUtil and prefixed with a currency sign.
                ShopSku sku = ShopItem.getDefaultSku(item);
                itemPriceNow.setText("￥" + FormatUtil.formatPrice(sku.getAmount()));
                itemPriceOrig.setText("￥" + FormatUtil.formatPrice(sku.getOriginalAmount()));
                // setPaintFlags replaces the paint flags, so the original-price text ends up with
                // strike-through as its only flag.
                itemPriceOrig.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                // The original price is hidden when it is null, compares equal to zero, or equals
                // the current amount. Example: amount 99.00 and original 129.00 shows 129.00
                // struck through; an original of 0 hides it.
                itemPriceOrig.setVisibility(sku.getOriginalAmount() == null || sku.getOriginalAmount().compareTo(BigDecimal.ZERO) == 0 || (sku.getAmount() != null && sku.getAmount().equals(sku.getOriginalAmount())) ? View.GONE : View.VISIBLE);

                subItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the item by its id, with null for the remaining argument.
                        FlowUtil.startShopItem(asHost(), item.getId(), null);
                    }
                });
            }

            for (int i = size; i < subContainer.getChildCount(); i++) {
                View subItem = subContainer.getChildAt(i);
                subItem.setVisibility(View.GONE);
                ViewUtil.clearViewMemory(subItem);
            }

            View more = shopItem.findViewById(R.id.more);
            more.setVisibility(stList.size() > subContainer.getChildCount() ? View.VISIBLE : View.GONE);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startSearchDetail(asHost(), 8, keyword);
                }
            });
        }
    }
}
