/*
 * Runs on the UI thread after a photo's record was uploaded with its photo id cleared. It removes
 * the record from the grid, refreshes it, and toggles the empty view.
 */
package com.valnovio.talrizo.module.body;

class RemovePhotoRunnable implements Runnable {

    final UploadFinishedCallback callback;

    RemovePhotoRunnable(UploadFinishedCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Removes the original bm by equality from the adapter's list, which is the list the grid
        // reads.
        callback.confirmListener.listener.activity.photoAdapter.photos.remove(callback.confirmListener.bm);
        callback.confirmListener.listener.activity.photoAdapter.notifyDataSetChanged();
        callback.confirmListener.listener.activity.setNoResultVisibility(callback.confirmListener.listener.activity.photoAdapter.getRowCount()==0);
    }

}
