/*
 * Shows summed duration, MAF and distance from the economy table and offers two actions: rewrite
 * the economy data through a sync, or clean it after a confirm dialog. Both synchronizers are
 * static, so a sync started in one instance keeps running across recreation; onCreate rebinds to
 * whichever is running instead of reading the sums. Each bind gets a progress listener that
 * refreshes the sums when it unbinds, and onDestroy unbinds any running job so it does not hold
 * the destroyed activity.
 */
package com.selletra.pro.gui.activity;

import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.Button;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.service.Journal;
import com.selletra.pro.util.ConfirmDialogFragment;
import com.selletra.pro.util.Logger;
import com.selletra.pro.util.syncing.BaseActivityProgressListener;
import com.selletra.pro.util.syncing.Synchronizer;
import com.selletra.pro.util.syncing.Synchronizers;
import com.selletra.pro.util.syncing.UltimateSyncingTask;

public class CleanEconomizerActivity extends BaseActivity {

    private static final String DIALOG_FRAGMENT_TAG = "dialog_fragment_tag";
    private Button btnClearEconomyDB;
    private Button btnRefreshEconomyDB;
    private TextView clearEconomyInfo;
    /**
     * Static and shared by every instance; REWRITE mode for economy-typed files.
     */
    public final static Synchronizer SYNCHRONIZER = Synchronizers.
            generateFileTypedSynchronizer(Journal.FileType.ECONOMY, UltimateSyncingTask.Mode.REWRITE);

    /**
     * Same file type as SYNCHRONIZER but in CLEAN mode; also static and shared.
     */
    public final static Synchronizer CLEANER = Synchronizers.
            generateFileTypedSynchronizer(Journal.FileType.ECONOMY, UltimateSyncingTask.Mode.CLEAN);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clean_economizer_activity);
        btnClearEconomyDB = findViewById(R.id.clear_economy_db);
        btnRefreshEconomyDB = findViewById(R.id.refresh_economy_db);
        clearEconomyInfo = findViewById(R.id.clear_economy_info);
        btnClearEconomyDB.setOnClickListener(v -> showConfirmDialog());
        btnRefreshEconomyDB.setOnClickListener(v -> {
            // Reset before each run so a new sync starts from scratch rather than resuming.
            SYNCHRONIZER.reset();
            SYNCHRONIZER.synchronize(this, getProgressListener());
        });

        // A running job takes priority; the sums are only read when neither is active, and are
        // refreshed later by the listener.
        if (SYNCHRONIZER.isSyncing()) {
            SYNCHRONIZER.synchronize(this, getProgressListener());
        } else if (CLEANER.isSyncing()) {
            CLEANER.synchronize(this, getProgressListener());
        } else {
            updateDataAndViews();
        }
    }

    private void showConfirmDialog() {
        ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
        dialogFragment.setTitleText(getString(R.string.dialog_name));
        dialogFragment.setMessageText(getString(R.string.mess_acceler_clear_act));
        dialogFragment.setYesText(getString(R.string.yes));
        dialogFragment.setNoText(getString(R.string.no));
        // Cleaning starts only on Yes; No does nothing.
        dialogFragment.setYesListener((dialog, which) -> {
            CLEANER.reset();
            CLEANER.synchronize(this, getProgressListener());
        });
        dialogFragment.setNoListener(null);
        dialogFragment.show(getSupportFragmentManager(), DIALOG_FRAGMENT_TAG);
    }

    private void updateDataAndViews() {
        // Expects at least three values: index 0 duration, 1 MAF, 2 distance.
        double[] econonyData = DBInterface.getSumOfInfoFromEconomy(this);
        StringBuilder stringToShow = new StringBuilder();
        stringToShow.append(" sum DURATION").append(" ").append(econonyData[0]).append("\n");
        stringToShow.append(" sum MAF").append(" ").append(econonyData[1]).append("\n");
        stringToShow.append(" sum DISTANCE").append(" ").append(econonyData[2]).append("\n");
        clearEconomyInfo.setText(stringToShow.toString());
    }

    @Override
    protected void onDestroy() {
        // Unbinding only detaches this activity; the static job keeps its running state for the
        // next onCreate to rebind.
        if (SYNCHRONIZER.isSyncing()) {
            SYNCHRONIZER.unbind();
        }
        if (CLEANER.isSyncing()) {
            CLEANER.unbind();
        }
        super.onDestroy();
    }

    @Override
    protected String getDescription() {
        return null;
    }

    @NonNull
    private BaseActivityProgressListener getProgressListener() {
        return new BaseActivityProgressListener(this) {
            @Override
            public void onUnbind() {
                super.onUnbind();
                // Refreshes the sums once the job detaches, so the view shows data after a rewrite
                // or clean.
                updateDataAndViews();
            }
        };
    }

    @Override
    protected ServiceConnection getServiceConnection() {
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the confirm dialog when leaving, so it is not left showing on return.
        closeDialogByTag(DIALOG_FRAGMENT_TAG);
    }

    /**
     * Returns true only when a dialog with this tag was found added and dismissed; otherwise it
     * just writes a debug log.
     */
    private boolean closeDialogByTag(String dialogFragmentTag) {
        boolean isClosedDialog = false;
        if (getSupportFragmentManager().findFragmentByTag(dialogFragmentTag) != null
                && getSupportFragmentManager().findFragmentByTag(dialogFragmentTag).isAdded()) {
            ((DialogFragment) getSupportFragmentManager().findFragmentByTag(dialogFragmentTag)).dismiss();
            isClosedDialog = true;
        } else {
            Logger.debug(this, "Dialogs", "Didn't exit from exit dialog with TAG " + dialogFragmentTag);
        }
        return isClosedDialog;
    }
}
