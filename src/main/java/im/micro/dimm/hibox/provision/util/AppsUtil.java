/*
 * Installs an APK through a package-installer session, or a firmware package through recovery
 * after checking its signature. Both go through the one shared instance and the App context, so
 * App.onCreate must have run first.
 */
package im.micro.dimm.hibox.provision.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.RecoverySystem;

import im.micro.dimm.hibox.provision.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

public class AppsUtil {
    private static final AppsUtil appsUtil = new AppsUtil();

    public static AppsUtil getInstance() {
        return appsUtil;
    }

    /**
     * Installs the APK without asking the user (INSTALL_PACKAGES): a PackageInstaller session is
     * written from the file and committed.
     */
    public void installApp(File apk) throws IOException {
        Context context = App.getInstance();
        PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
        // Each session gets its own id, which also serves as the PendingIntent request code, so
        // every commit gets a distinct result sender.
        int sessionId = packageInstaller.createSession(
                new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
        PackageInstaller.Session session = packageInstaller.openSession(sessionId);
        try {
            // The declared size is the file's length, so the installer expects exactly these bytes
            // under the file's name.
            try (InputStream in = new FileInputStream(apk);
                 OutputStream out = session.openWrite(apk.getName(), 0, apk.length())) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // fsync forces the written bytes to storage before the stream closes and the
                // session is committed.
                session.fsync(out);
            }
            PendingIntent status = PendingIntent.getBroadcast(context, sessionId, new Intent(), 0);
            session.commit(status.getIntentSender());
        } finally {
            // Closing in finally releases the session handle even when writing or committing
            // throws.
            session.close();
        }
    }

    /**
     * Verifies the package's signature, then reboots into recovery to install it (RECOVERY).
     *
     * @throws GeneralSecurityException where the package fails verification
     */
    public void installFirmware(File firmware) throws GeneralSecurityException, IOException {
        // Verification comes first, so a file that fails it throws before any reboot; a file that
        // is not a package at all fails with a SignatureException.
        RecoverySystem.verifyPackage(firmware, null, null);
        RecoverySystem.installPackage(App.getInstance(), firmware);
    }
}
