/*
 * After a movement's download ends, shows the started state if it was the last index, or else
 * starts downloading the next movement.
 */
package com.valnovio.talrizo.module.movement;

class FinishRunnable implements Runnable {

    final MovementsDownloadListener self;

    FinishRunnable(MovementsDownloadListener self) {
        this.self= self;
    }

    @Override
    public void run() {
        if (self.index == self.total - 1) {
            self.activity.showStartedState();
        } else {
            self.activity.startDownload( self.movements, self.index + 1);
        }
    }
}
