/*
 * Chooses what follows a movement's audio. Endless items play HOLD_ENDLESS; type 1 announces a
 * hold time, types 2 and 3 announce a count, and any other type completes at once. Each path ends
 * by running the chain's onDone, unless a session check along it fails first.
 */
package com.valnovio.talrizo.module.movement;

import com.talrizo.core.bean.MovementBean;
import com.talrizo.core.bean.struct.StructuredTrainingItem;
import com.valnovio.talrizo.util.AudioUtil;

class MovementPlayItemCallback implements AudioUtil.FinishCallback {
    final MovementPlayChain chain;
    final StructuredTrainingItem item;
    private final MovementBean movement;
    MovementPlayItemCallback(MovementPlayChain chain, StructuredTrainingItem item, MovementBean movement) {
        this.chain = chain;
        this.item = item;
        this.movement = movement;
    }
    @Override
    public void finish(boolean success) {
        // With a changed session nothing more plays and onDone is never run for this chain.
        if (!chain.owner.checkSession(chain.time)) return;
        // The endless flag is checked before the movement type, so an endless item never announces
        // a time or a count.
        if (item.getEndless() == 1) {
            AudioUtil.AudioClip audioClip2 = AudioUtil.AudioClip.HOLD_ENDLESS;
            StructedPlanDetailActivity.playAudio(chain.owner.getContext(), audioClip2, 100, new AudioDoneCallback(this));
            return;
        }
        int type = movement.getType();
        switch (type) {
            case 1:
                AudioUtil.AudioClip audioClip = AudioUtil.AudioClip.HOLD;
                StructedPlanDetailActivity.playAudio(chain.owner.getContext(), audioClip, 200, new HoldAudioCallback(this));
                break;
            case 2:
            case 3:
                // Types 2 and 3 share the count path, speaking item.getCount() after 200 ms.
                StructedPlanDetailActivity.playAudioNum(chain.owner.getContext(), item.getCount(), 200, new CountAudioCallback(this));
                break;
            default:
                chain.onDone.run();
                break;
        }
    }

}
