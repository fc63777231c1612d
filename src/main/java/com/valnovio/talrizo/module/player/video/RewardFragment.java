/*
 * Shows a thank-the-coach prompt after a video ends inside VideoPlayerActivity. init gets the
 * finished video and its program from the host and closes the activity if either is missing. It
 * then wires the reward button, schedules an automatic close after 5000 ms and fades in a
 * background image, while reloadUi fills in the prompt text.
 */
package com.valnovio.talrizo.module.player.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;

public class RewardFragment extends VideoBaseForgroundFragment {
    public RewardFragment() {
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        final VideoBean video = getCurrentVideo();
        if (video == null) {
            getActivity().finish();
            return;
        }

        // Falls back to a cache lookup by video id when the host has no daily program. reloadUi
        // reads only the host's program, so in this fallback case the prompt omits the coach name.
        ProgramBean program = getCurrentProgram();
        if (program == null) {
            program = ProgramManager.getInstance().getCachedProgramByVideoId(video.getId());
        }
        if (program == null) {
            getActivity().finish();
            return;
        }

        final ProgramBean capturedProgram = program;
        findViewById(R.id.reward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger.logEvent("click_video_finish_thanks");

                // The coach id is read before the activity finishes. The reward screen opens 500
                // ms later on whichever activity is then on top, and only if the program has a
                // first coach; any throwable is ignored.
                final Long firstCoach = ProgramBean.getFirstCoach(capturedProgram);
                getActivity().finish();
                MainThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (firstCoach != null) {
                                FlowUtil.startReward((ControllerHost) AppManager.getInstance().getTopActivity(), firstCoach);
                            }
                        } catch (Throwable t) {

                        }
                    }
                }, 500);
            }
        });

        // Closes the activity after 5000 ms unless it is already finishing, for example after the
        // reward button was tapped.
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!getActivity().isFinishing()) {
                        getActivity().finish();
                    }
                } catch (Exception e) {

                }
            }
        }, 5000);

        try {
            ImageView imageView = (ImageView) findViewById(R.id.bg);

            imageView.setImageResource(R.drawable.video_reward_bg);
            imageView.setVisibility(View.VISIBLE);

            imageView.animate().alpha(1);
        } catch (Throwable t) {

        }

        reloadUiIfReady();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_reward_prompt, container, false);
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        ProgramBean program = getCurrentProgram();
        String info = program == null ? "恭喜你完成训练，\n喜欢老师吗？给Ta感谢吧！" : ("恭喜你完成训练，\n喜欢" + program.getCoachName() + "老师吗？给Ta感谢吧！");
        ((TextView) findViewById(R.id.prompt)).setText(info);
    }
}
