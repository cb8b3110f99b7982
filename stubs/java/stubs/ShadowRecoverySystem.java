package stubs;

import android.content.Context;
import android.os.PowerManager;
import android.os.RecoverySystem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.security.SignatureException;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Stand-in for the box's recovery, registered for every Robolectric run in robolectric.properties.
 * Robolectric has no shadow of RecoverySystem, and Android's own refuses every package that is not
 * signed for a box. Here a package is accepted when it is a zip archive, and installing it asks
 * PowerManager to reboot into recovery, as the box does.
 */
@Implements(RecoverySystem.class)
public class ShadowRecoverySystem {

    @Implementation
    protected static void verifyPackage(File packageFile, RecoverySystem.ProgressListener listener,
                                        File deviceCertsZipFile) throws IOException, SignatureException {
        try (ZipFile ignored = new ZipFile(packageFile)) {
            // a zip archive: accepted
        } catch (ZipException e) {
            throw new SignatureException("Not a firmware package: " + packageFile, e);
        }
    }

    @Implementation
    protected static void installPackage(Context context, File packageFile) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        powerManager.reboot(PowerManager.REBOOT_RECOVERY_UPDATE);
    }
}
