/*
 * Builds and shows the app's alert dialogs. One is a single-choice picker that hands the chosen
 * index to a SettingChangedListener. Another explains the overlay permission, and its positive
 * button sends the user to the system overlay setting for this package. A guard dismisses that
 * dialog only when it exists and is showing. Callers keep the returned overlay dialog so they can
 * close it later through dismissOverlayPermissionDialog.
 */
package com.lorvevik.functions.utils.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.lorvevik.functions.R;
import com.lorvevik.functions.settings.SettingChangedListener;

public final class DialogUtils {

    private DialogUtils() {}

    /**
     * A single-choice dialog; the pick goes to the listener and closes the dialog.
     */
    public static void showSettingsDialog(Context context, int checkedIndex, String[] items,
                                          final SettingChangedListener listener) {
        new AlertDialog.Builder(context)
                .setSingleChoiceItems(items, checkedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the zero-based position in items, the same scale as
                        // checkedIndex, so listeners can index their own arrays with it.
                        listener.onSettingChanged(which);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Says why the overlay permission is needed; its positive button opens the system setting,
     * whose answer comes back to the activity under requestCode.
     */
    public static AlertDialog showOverlayPermissionDialog(final Activity activity, final int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.overlay_permission_message)
                .setPositiveButton(R.string.open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package: URI opens the overlay setting for this app alone; the
                        // user's return arrives in the activity's onActivityResult under
                        // requestCode.
                        activity.startActivityForResult(new Intent(
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + activity.getPackageName())), requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void dismissOverlayPermissionDialog(AlertDialog dialog) {
        // Null-safe, so callers may pass a dialog that was never created or has already been
        // closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
