/*
 * Re-shows the upgrade dialog with the context, title, content and force flag stored in its
 * DismissUpgradeListener.
 */
package com.valnovio.talrizo.module;

class ShowUpgradeRunnable implements Runnable {
    private final DismissUpgradeListener parent;

    ShowUpgradeRunnable(DismissUpgradeListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        FlowUtil.showUpgrade(parent.context, parent.title, parent.content, parent.force);
    }
}
