/*
 * On each broadcast it receives, starts the app's services through the shared ServiceUtils
 * instance, then, if a firmware upgrade was postponed, clears that mark and raises the
 * postponed-upgrade dialog.
 */
package im.micro.dimm.hibox.provision;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import im.micro.dimm.hibox.provision.util.ServiceUtils;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ServiceUtils serviceUtils = ServiceUtils.getInstance();
        serviceUtils.startServices();
        if(serviceUtils.isFirmwareUpgradePostponed(context)) {
            serviceUtils.removeFirmwareUpgradePostponing(context);
            serviceUtils.raisePostponedFirmwareUpgradeDialog(context);
        }
    }
}
