package com.selletra.pro.gui.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.selletra.pro.R;
import com.selletra.pro.gui.activity.HtmlBasedActivity;
import com.selletra.pro.util.RuntimePermissionUtils;
import com.selletra.pro.util.SharedPreferencesManager;

/**
 * Basic permission dialog which informs that one or more permissions are needed.
 * Should be inflated only using {@link #newInstance(String, String[])} method.
 */
@TargetApi(Build.VERSION_CODES.M)
public class PermissionDialog extends DialogFragment {

    public static final String TAG = "permission_dialog";
    public static final String ARG_MESSAGE = "arg_message";
    public static final String ARG_PERMISSIONS = "arg_permissions";

    /**
     * @param message Message to be displayed
     * @param permissions Permissions which should be requested
     * @return Fully initialized dialog
     */
    public static PermissionDialog newInstance(String message, String permissions[]) {
        // The message and permissions travel in the arguments bundle so they survive the fragment
        // being recreated by the framework.
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putStringArray(ARG_PERMISSIONS, permissions);
        PermissionDialog fragment = new PermissionDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens permissions settings for this application
     * @param activity from wich this call was made
     */
    public static void openSettings(Activity activity) {
        // Create intent to Open Settings
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:com.selletra.pro"));

        // Without a matching settings screen, startActivity would throw, so the user gets a short
        // error toast instead.
        if (intent.resolveActivity(activity.getPackageManager()) != null)
            activity.startActivity(intent);
        else
            Toast.makeText(activity, R.string.err_uncaught, Toast.LENGTH_SHORT).show();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not cancelable, so the dialog only closes through its buttons: OK, Postpone, or the
        // details button that keeps it open.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(ARG_MESSAGE))
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Permissions are read from the arguments at click time, so a recreated dialog
                    // requests the same set.
                    String[] permissions = getArguments().getStringArray(ARG_PERMISSIONS);

                    // First check what is the level of permission obtained for each permission.
                    if (RuntimePermissionUtils.shouldRequestPermission(getActivity(), permissions)) {

                        // Should request permission again.
                        Fragment fragment = getParentFragment();
                        // Results go to the parent fragment when the dialog is nested, so that
                        // fragment's onRequestPermissionsResult sees request code REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS; otherwise
                        // the activity receives it.
                        if (fragment != null)
                            fragment.requestPermissions(permissions, RuntimePermissionUtils.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                        else
                            getActivity().requestPermissions(permissions, RuntimePermissionUtils.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);

                        // Set requested once
                        SharedPreferencesManager.setPermissionsRequestedOnce(getActivity(), true);
                    } else {
                        // Should request permission but from the settings of the app itself.
                        openSettings(getActivity());
                    }
                })
                .setNeutralButton(R.string.btn_details, null)
                .setNegativeButton(R.string.postpone, (dialog, which) -> dialog.dismiss())
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Button views exist only once the dialog is shown, so the neutral listener is replaced
        // here, not in onCreateDialog. Replacing it stops the default dismiss-on-click.
        AlertDialog d = (AlertDialog) getDialog();
        // Neutral button opens the details page without dismissing the dialog
        d.getButton(AlertDialog.BUTTON_NEUTRAL)
                .setOnClickListener(v -> {
                    Intent intent = new Intent(getActivity(), HtmlBasedActivity.class);
                    intent.putExtra("PAGE_TO_DISPLAY_KEY",
                            HtmlBasedActivity.HTMLPagesToDisplay.GENERAL_PERMISSION_INFO);
                    startActivity(intent);
                });
    }

    @Nullable
    private PermissionDialogListener getListener() {
        // A parent fragment that implements the listener takes precedence over the activity; null
        // when neither implements it.
        Fragment fragment = getParentFragment();
        FragmentActivity activity = getActivity();

        if (fragment != null && fragment instanceof PermissionDialogListener) {
            return (PermissionDialogListener) fragment;
        } else if (activity instanceof PermissionDialogListener){
            return (PermissionDialogListener) activity;
        }

        return null;
    }

    public interface PermissionDialogListener {

    }
}
