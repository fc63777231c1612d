package com.valnovio.talrizo.module.reward;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.business.program.ProgramManager;
import com.valnovio.talrizo.JobSupport;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.home.MenusActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Tipping a coach (J44): the program's coach is offered the server's suggested tip; the tip's payment goes to
 * Alipay, and only a paid answer shows the thanks.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardCoachActivityTest {

    @After
    public void tearDown() {
        JobSupport.stop();
    }

    @Test
    public void aTipIsPaidThroughAlipay() {
        JobSupport.startLoggedIn();
        ProgramManager.getInstance().queryPrograms(JobSupport.context(), Collections.singletonList(3), null);
        JobSupport.runUntil("the program", () -> ProgramManager.getInstance().getCachedProgram(3) != null);
        // as the reward card at a video's end: the program's first coach
        Long coach = ProgramBean.getFirstCoach(ProgramManager.getInstance().getCachedProgram(3));
        assertEquals(Long.valueOf(2), coach);

        MenusActivity menus = JobSupport.open(MenusActivity.class, new Intent(JobSupport.context(), MenusActivity.class));
        FlowUtil.startReward(menus, coach);
        RewardCoachActivity reward = JobSupport.openStarted(RewardCoachActivity.class);
        JobSupport.runUntil("the suggested tip", () -> JobSupport.viewWithText(reward, "A bottle of water") != null);

        PayTask.answerNext("9000");
        JobSupport.view(reward, "alipay").performClick();
        JobSupport.runUntil("thanks shown", () -> JobSupport.view(reward, "success").getVisibility() == View.VISIBLE);
    }
}
