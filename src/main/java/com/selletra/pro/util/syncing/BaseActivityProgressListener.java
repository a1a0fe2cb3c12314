/*
 * Routes sync progress callbacks to a BaseActivity's progress dialog. onBind shows a determinate
 * dialog with the loading title and syncing-files message, onProgress updates its position, and
 * onUnbind dismisses it.
 */
package com.selletra.pro.util.syncing;

import com.selletra.pro.R;
import com.selletra.pro.gui.activity.BaseActivity;

public class BaseActivityProgressListener implements Synchronizer.ProgressListener {
    private BaseActivity activity;

    public BaseActivityProgressListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBind() {
        activity.showDeterminedProgressDialog(R.string.dlg_loading_title, R.string.dlg_syncing_files_msg);
    }

    @Override
    public void onProgress(int progress, int max) {
        activity.updateProgressDialog(progress, max);
    }

    @Override
    public void onUnbind() {
        activity.dismissProgressDialog();
    }
}
