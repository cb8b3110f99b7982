/*
 * Starts the command service and runs the firmware-upgrade dialog, keeping in private preferences
 * whether the user postponed it and with which description. downloadNortify raises the dialog, and
 * its postpone button writes both values. isFirmwareUpgradePostponed reads the flag, and
 * removeFirmwareUpgradePostponing clears only the flag. raisePostponedFirmwareUpgradeDialog shows
 * the dialog again, never forced, with the kept description.
 */
package im.micro.dimm.hibox.provision.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import im.micro.dimm.hibox.provision.App;
import im.micro.dimm.hibox.provision.R;
import im.micro.dimm.hibox.provision.services.CommandService;

public class ServiceUtils {
    private static final String PREFERENCES = "firmware_upgrade";
    private static final String POSTPONED = "postponed";
    private static final String DESCRIPTION = "description";

    private static final ServiceUtils serviceUtils = new ServiceUtils();

    public static ServiceUtils getInstance() {
        return serviceUtils;
    }

    public void startServices() {
        // Relies on App.getInstance, so it works only after App.onCreate has run.
        App app = App.getInstance();
        app.startService(new Intent(app, CommandService.class));
    }

    public boolean isFirmwareUpgradePostponed(Context context) {
        return getPreferences(context).getBoolean(POSTPONED, false);
    }

    public void removeFirmwareUpgradePostponing(Context context) {
        // The description stays behind; the next postpone overwrites it.
        getPreferences(context).edit().remove(POSTPONED).apply();
    }

    /**
     * Raises the dialog again with the description kept when it was postponed.
     */
    public void raisePostponedFirmwareUpgradeDialog(Context context) {
        // Re-raised as not forced, so it can be postponed again; with no kept description the
        // message is empty.
        downloadNortify(context, getPreferences(context).getString(DESCRIPTION, ""), false);
    }

    /**
     * Raises the firmware-upgrade dialog over whatever the box shows. It may be called from any
     * thread: the dialog is built on the main looper. Unless the upgrade is forced, the user can
     * postpone it until the next boot.
     */
    public void downloadNortify(Context context, final String description, final boolean forcedUpgrade) {
        // The application context outlives any Activity the caller passed, and the postpone
        // listener writes the preferences through it later.
        final Context appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(appContext)
                        .setTitle(R.string.firmwareUpgradeDialogTitle)
                        .setMessage(description)
                        .setPositiveButton(R.string.firmwareUpgradeDialogOk, null);
                // Only an unforced upgrade gets the postpone button; OK, whose listener is null,
                // still dismisses the dialog.
                if (!forcedUpgrade) {
                    builder.setNegativeButton(R.string.firmwareUpgradeDialogPostpone, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getPreferences(appContext).edit()
                                    .putBoolean(POSTPONED, true)
                                    .putString(DESCRIPTION, description)
                                    .apply();
                        }
                    });
                }
                AlertDialog dialog = builder.create();
                // A dialog built on a non-Activity context has no window token of its own; the
                // system-alert window type lets it show over any screen.
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
                dialog.show();
            }
        });
    }

    private static SharedPreferences getPreferences(Context context) {
        // Every method uses this one named file, so the flag and description the dialog writes are
        // what the other methods read.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
