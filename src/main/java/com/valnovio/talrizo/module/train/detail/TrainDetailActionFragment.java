/*
 * Shows the detail screen for one training program: a list of the plan's steps under a header,
 * plus comment and praise buttons with their counts. The owner pushes program, steps and selected
 * step in through reload, which keeps them in fields and hands them to the inner adapter. Counts
 * and the praised state come from ProgramManager's async queries and are applied on the UI thread.
 * Four named notifications, registered in onCreate and dropped in onDestroy, refresh the video,
 * the steps or the counts. Button clicks go out through ITrainAcionListener, which must be set
 * before the view is clicked.
 */
package com.valnovio.talrizo.module.train.detail;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramDailyBean;
import com.talrizo.core.bean.ProgramStatBean;
import com.talrizo.core.bean.response.ProgramStatResponseBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.data.TrainPlan;
import com.talrizo.core.bean.response.BooleanResponseBean;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.valnovio.talrizo.R;

import java.util.List;

public class TrainDetailActionFragment extends TrainDetailBaseFragment implements NotificationCenter.NotificationListener {
    /**
     * Receives the comment and praise clicks; each click handler checks it for null, so an unset
     * listener just drops clicks.
     */
    ITrainAcionListener listener;
    private ProgramBean program;

    /**
     * Held by reference; reload treats any new list instance as a change, even with equal
     * contents.
     */
    private List<ProgramManager.FixedStep> trainSteps;
    private ProgramManager.FixedStep trainStep;
    /**
     * The program day matching the selected step, looked up in reload; null when the program has
     * no day with that id.
     */
    private ProgramDailyBean daily;

    private VideoBean video;

    private ListView listView;
    /**
     * Created with the fragment, so reload can fill it before the view and ListView exist.
     */
    private TrainListAdapter adapter = new TrainListAdapter();

    void setActionListener(ITrainAcionListener listener) {
        this.listener = listener;
    }

    @Override
    public void reload(final ProgramBean program, final List<ProgramManager.FixedStep> trainSteps, final ProgramManager.FixedStep step) {
        // Reference comparison: the caching work runs only when at least one of the three objects
        // is a different instance, so passing the same objects again only refreshes the video and
        // list.
        if (this.program != program || this.trainSteps != trainSteps || this.trainStep != step) {
            this.program = program;
            this.trainSteps = trainSteps;
            this.trainStep = step;
            // Needs a non-null step whenever the triple changes, because its item supplies the day
            // id.
            this.daily = getDaily(program, this.trainStep.item.getDailyId());

            adapter.setTrainPlanSteps(this.trainSteps);
            adapter.setSelectTrainStep(this.trainStep);
        }

        // Re-read from the cache on every reload, so a video cached since the last call is picked
        // up here.
        if (daily != null) {
            video = VideoManager.getInstance().getCachedVideo(daily.getVideoId());
        }
        adapter.notifyDataSetChanged();
        // Passing null makes reloadListView look the ListView up from the root view, which may not
        // exist yet.
        reloadListView(null, true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Names must match exactly what the posting side sends; onNotification compares them with
        // equals.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_VIDEO_GET");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_TRAIN_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_PRIASE_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_COMMENT_UPDATE");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every registration of this listener at once, matching the four adds in onCreate.
        NotificationCenter.getInstance().removeListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_train_detail, container, false);
        {
            listView = (ListView) view.findViewById(R.id.listView);
            // Inflated with no parent and added here, before onActivityCreated calls setAdapter,
            // since older ListView versions require headers to be added before the adapter is set.
            View headerView = inflater.inflate(R.layout.fragment_train_detail_header, null, false);
            listView.addHeaderView(headerView);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView.setAdapter(adapter);
        // Repeats the step list in case reload ran before the view was created.
        adapter.setTrainPlanSteps(trainSteps);
        adapter.notifyDataSetChanged();

        reloadPraiseIcon();

        // Posted so the list reload runs after the ListView has been attached and laid out.
        listView.post(new Runnable() {
            @Override
            public void run() {
                reloadListView(listView, false);
            }
        });

        getView().findViewById(R.id.commentButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCommentButtonClicked(v);
            }
        });
        getView().findViewById(R.id.praiseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPraiseButtonClicked(v);
            }
        });

        reloadCount();

    }

    private void reloadCount() {
        View view = getView();
        if (view != null && program != null) {
            final TextView commentCount = (TextView) view.findViewById(R.id.commentCount);
            final TextView praiseCount = (TextView) view.findViewById(R.id.praiseCount);

            // The TextViews are captured now because the callback may arrive later, possibly off
            // the UI thread.
            ProgramManager.getInstance().queryProgramState(getContext(), program.getId(), new ActionTask.ResultCallback<ProgramStatResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse resp, ProgramStatResponseBean statResp) {
                    final ProgramStatBean programStatBean = statResp != null ? statResp.getProgramStat() : null;
                    if (resp.isSuccess() && programStatBean != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (programStatBean.getCommentCount() > 0) {
                                    commentCount.setVisibility(View.VISIBLE);
                                    commentCount.setText("" + programStatBean.getCommentCount());
                                }
                                // A server count that lags behind a local praise is shown as one:
                                // server reports 0 and isPraised is true, so the label reads "1".
                                // A count of zero leaves the view's visibility as it was.
                                if (programStatBean.getPraiseCount()==0 && ProgramManager.getInstance().isPraised(program.getId())) programStatBean.setPraiseCount(programStatBean.getPraiseCount()+1);
                                if (programStatBean.getPraiseCount() > 0) {
                                    praiseCount.setVisibility(View.VISIBLE);
                                    praiseCount.setText("" + programStatBean.getPraiseCount());
                                }
                            }
                        });
                    }
                }
            });
        }
    }
    private void reloadPraiseIcon() {
        if (program != null) {
            ProgramManager.getInstance().queryIsPraised(getContext(), program.getId(), new ActionTask.ResultCallback<BooleanResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse resp, final BooleanResponseBean result) {
                    if (resp.isSuccess() && result != null && result.isSuccess()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reads the view at run time because the fragment may have lost
                                // its view while the query was in flight.
                                View view = getView();
                                if (view != null) {
                                    view.findViewById(R.id.praiseIcon).setSelected(result.isResult());
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Falls back to the header view found in the current root view when no header is passed in.
     */
    private void reloadTrainInfo(View actionHeaderView, VideoBean video) {
        if (actionHeaderView == null) {
            View view = getView();
            if (view != null) actionHeaderView = view.findViewById(R.id.actionHeaderView);
        }

    }

    // When set, the next list view reload is skipped once
    private boolean trickyHolder = false;

    /**
     * A set skip flag is consumed here: the first call after it is set returns at once and clears
     * it.
     */
    private void reloadListView(ListView listView, boolean animate) {
        if (trickyHolder) {
            trickyHolder = false;
            return;
        }
        if (listView == null) {
            View view = getView();
            if (view != null) listView = (ListView) view.findViewById(R.id.listView);
        }
    }


    @Override
    public void onNotification(String name, Object param) {
        if ("NOTIFICATION_VIDEO_GET".equals(name)) {
            // Only fills a missing video; once one is held, further notifications are ignored.
            if (video == null && daily != null) {
                video = VideoManager.getInstance().getCachedVideo(daily.getVideoId());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        } else if ("NOTIFICATION_TRAIN_UPDATE".equals(name)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (program != null) {
                        // Rebuilds the steps from the stored plan rather than the notification
                        // parameter, which is unused.
                        TrainPlan plan = ProgramManager.getInstance().getTrainPlan(program.getId());
                        trainSteps = ProgramManager.getInstance().getTrainPlanFixedSteps(plan);
                        adapter.setTrainPlanSteps(trainSteps);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        } else if ("NOTIFICATION_COMMENT_UPDATE".equals(name)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Comment and praise updates both refresh both counts and the icon, since
                    // either can change what is shown.
                    reloadCount();
                    reloadPraiseIcon();
                }
            });
        } else if ("NOTIFICATION_PRIASE_UPDATE".equals(name)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadCount();
                    reloadPraiseIcon();
                }
            });
        }
    }


    @Override
    protected ModelNotifier createModel() {
        return null;
    }

    @Override
    protected void reloadUi(ModelNotifier model) {

    }

    @Override
    public void onModelUpdate(int type) {

    }

    @Override
    protected void init(Bundle bundle) {

    }

    /**
     * Row count is the step list size; ListView adds the header row on top of these positions.
     */
    class TrainListAdapter extends BaseAdapter {

        /**
         * Stored through setSelectTrainStep; getView below never reads it.
         */
        private ProgramManager.FixedStep selectTrainStep;
        private List<ProgramManager.FixedStep> stepDatas;

        public void setTrainPlanSteps(List<ProgramManager.FixedStep> stepDatas) {
            this.stepDatas = stepDatas;
        }

        public void setSelectTrainStep(ProgramManager.FixedStep selectTrainStep) {
            this.selectTrainStep = selectTrainStep;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the adapter can be attached before any steps arrive.
            return stepDatas == null ? 0 : stepDatas.size();
        }

        @Override
        public ProgramManager.FixedStep getItem(int position) {
            // Assumes a non-null list and a position below getCount.
            return stepDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated with attachToRoot false so the ListView applies its own layout params;
                // a recycled row is returned as is.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_train_step, parent, false);
            }
            return convertView;
        }
    }


    /**
     * Callbacks the hosting screen implements; only the comment and praise methods are called
     * here.
     */
    interface ITrainAcionListener {
        void onTranStepSelect(ProgramManager.FixedStep trainStep);
        void onCommentButtonClicked(View view);
        void onPraiseButtonClicked(View view);
    }
}
