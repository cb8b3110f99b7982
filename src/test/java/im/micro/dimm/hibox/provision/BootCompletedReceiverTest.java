/*
 * Robolectric tests that send BOOT_COMPLETED to the app and check that the command service starts
 * and that a postponed firmware dialog comes back. The dialog is raised from a worker thread
 * through downloadNortify. Every step ends in Host.await, so the main looper runs the posted
 * dialog, the click and the broadcast delivery before the assertions.
 */
package im.micro.dimm.hibox.provision;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import im.micro.dimm.hibox.provision.services.CommandService;
import im.micro.dimm.hibox.provision.util.ServiceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Boot, and the firmware-upgrade dialog that a postponed upgrade raises again at boot.
 */
@RunWith(RobolectricTestRunner.class)
public class BootCompletedReceiverTest {
    private final App app = App.getInstance();
    private final ServiceUtils serviceUtils = ServiceUtils.getInstance();

    @Test
    public void bootStartsTheCommandService() {
        boot();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CommandService.class.getName(), started.getComponent().getClassName());
        // Nothing was postponed, so boot raises no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aPostponedUpgradeIsRaisedAgainAtBoot() {
        AlertDialog dialog = raise("Firmware 2.0", false);
        assertFalse(serviceUtils.isFirmwareUpgradePostponed(app));
        // The postpone button is what stores the flag.
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(serviceUtils.isFirmwareUpgradePostponed(app));

        boot();

        // Boot must clear the flag and show a new dialog with the kept description, one that can
        // still be postponed.
        assertFalse(serviceUtils.isFirmwareUpgradePostponed(app));
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotEquals(dialog, again);
        assertTrue(again.isShowing());
        assertEquals("Firmware 2.0", shadowOf(again).getMessage().toString());
        assertEquals(View.VISIBLE, again.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void aForcedUpgradeOffersNoPostponing() {
        AlertDialog dialog = raise("Security fix", true);

        assertEquals("Security fix", shadowOf(dialog).getMessage().toString());
        // With no negative button set, AlertDialog hides that button.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // OK has no listener yet still closes the dialog, and it stores nothing.
        assertFalse(dialog.isShowing());
        assertFalse(serviceUtils.isFirmwareUpgradePostponed(app));
    }

    private AlertDialog raise(String description, boolean forced) {
        Host.offMain(() -> {
            serviceUtils.downloadNortify(app, description, forced);
            return null;
        });
        // downloadNortify only posts to the main looper, so the dialog exists once await has idled
        // the looper.
        Host.await("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The condition is already true, so await just idles the main looper once, running what
        // the click posted.
        Host.await("the click", () -> true);
    }

    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The idle runs the broadcast's queued delivery on the main looper.
        Host.await("the boot broadcast", () -> true);
    }
}
