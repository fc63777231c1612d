/*
 * Shows a preview of the daily training recommendation: today's date, the recommendation's title
 * and content, and one video and one program. The video and program ids come from the "pid" and
 * "vid" query parameters of the recommendation URL. Each is read from its manager's cache, or
 * fetched and then read back from the cache when the request finishes. Tapping the program area
 * opens program detail at the matching day, and tapping the video area plays the video.
 */
package com.valnovio.talrizo.module.dailytraining;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramDailyBean;
import com.talrizo.core.bean.RecommendBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.response.ProgramResponseBean;
import com.talrizo.core.bean.response.VideosResponseBean;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.TimeUtils;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.Arrays;
import java.util.Date;

@BindLayout(R.layout.daily_training_program_preview)
public class DailyTrainingProgramPreviewActivity extends BaseActivityPh {
    @BindView(R.id.videoImage)
    LazyLoadingImageView videoImage;

    @BindView(R.id.videoTitle)
    TextView videoTitle;

    @BindView(R.id.videoDuration)
    TextView videoDuration;

    @BindView(R.id.programTitle)
    TextView programTitle;

    @BindView(R.id.dailyTrainingDate)
    TextView dailyDate;

    @BindView(R.id.dailyTrainingTitle)
    TextView dailyTrainingTitle;

    @BindView(R.id.recommendContent)
    TextView recommendContent;

    @BindView(R.id.programDescContainer)
    FrameLayout programDescContainer;

    @BindView(R.id.videoContainer)
    FrameLayout videoContainer;

    private RecommendBean recommendBean = null;
    /**
     * Both stay null until they are found in the cache, either during init or in a fetch callback,
     * which is why the click handlers check for null.
     */
    private VideoBean video = null;
    private ProgramBean program = null;

    private void showProgramTitle() {
        this.programTitle.setText(program.getTitle());
    }

    private void showVideo() {
        this.videoImage.setImage(video.getPhoto());
        this.videoTitle.setText(video.getTitle());
        // getTime() is treated as seconds and turned into milliseconds, so a 150-second video
        // gives 150000 and the "m" pattern reads its minutes.
        this.videoDuration.setText(TimeUtils.format("m分钟", video.getTime() * 1000l));
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // There is no null check, so init needs InfoManager to already hold a recommendation.
        recommendBean = InfoManager.getInstance().getDailyTrainRecommend();
        // The date label is the device's current date, not a date taken from the recommendation.
        dailyDate.setText(TimeUtils.format("yyyy/MM/dd", new Date()));
        dailyTrainingTitle.setText(recommendBean.getTitle());
        recommendContent.setText(recommendBean.getContent());

        // A URL ending in ?pid=12&vid=34 gives programId "12" and videoId "34". A missing or
        // non-numeric value makes the parseInt calls below throw.
        Uri uri = Uri.parse(recommendBean.getUrl());
        final String programId = uri.getQueryParameter("pid");
        final String videoId = uri.getQueryParameter("vid");

        this.video =  VideoManager.getInstance().getCachedVideo(Integer.parseInt(videoId));
        if (this.video != null) {
            showVideo();
        } else {
            // The whole video list is requested. The callback ignores responseBean and reads the
            // video back from the cache, showing nothing if it is still absent.
            VideoManager.getInstance().queryAllVideo(getContext(), new ActionTask.ResultCallback<VideosResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, VideosResponseBean responseBean) {
                    // The view update is posted to the main thread through MainThreadUtil.
                    MainThreadUtil.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            video = VideoManager.getInstance().getCachedVideo(Integer.parseInt(videoId));
                            if (video != null) {
                                showVideo();
                            }
                        }
                    });
                }
            });
        }

        this.program = ProgramManager.getInstance().getCachedProgram(Integer.parseInt(programId));
        if (program != null) {
            showProgramTitle();
        } else {
            // Only this one program id is requested, and the callback sets the title directly
            // after reading the cache again.
            ProgramManager.getInstance().queryPrograms(getContext(), Arrays.asList(Integer.parseInt(programId)), new ActionTask.ResultCallback<ProgramResponseBean>(){
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ProgramResponseBean responseBean) {
                    program = ProgramManager.getInstance().getCachedProgram(Integer.parseInt(programId));
                    if (program != null) {
                        showProgramTitle();
                    }
                }
            });
        }

        programDescContainer.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (programId != null) {
                    // dailyId stays 0 if the program is not loaded or no day uses this video. If
                    // several days match, the last one wins: days (id 5, video 34) and (id 9,
                    // video 34) give 9.
                    int dailyId = 0;
                    if (program != null) {
                        for (ProgramDailyBean dailyBean : program.getProgramDailyList()) {
                            if (dailyBean.getVideoId() == Integer.parseInt(videoId)) {
                                dailyId = dailyBean.getId();
                            }
                        }
                    }
                    // The program detail screen receives the parsed program id and the resolved
                    // day id.
                    FlowUtil.startProgramDetail(getHostInterface(), Integer.parseInt(programId), dailyId, null);
                }
            }
        });

        videoContainer.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // A tap before the video has loaded does nothing.
                if (video != null) {
                    FlowUtil.startPlayVideo(getContext(), video.getUrl(), video.getTitle(), null);
                }
            }
        });
    }
}
