/*
 * Runs itself as a single JUnit test through JUnitCore, printing failure traces and exiting with 1
 * on failure or 0 on success; the Python server listens on the port parsed from the app's baseUrl
 * string and is destroyed in finally even when a step throws.
 */
package stubs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import im.micro.dimm.hibox.provision.App;
import im.micro.dimm.hibox.provision.R;
import im.micro.dimm.hibox.provision.services.CommandService;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host's part of running the app under Robolectric, its Android host here. It starts
 * the provisioning-server stand-in on the example folder, lets Robolectric create the App from the
 * manifest, sends BOOT_COMPLETED to the receiver that the manifest registers, creates the service
 * that the receiver started, and moves RxJava's computation scheduler, the clock of the service's
 * hourly and 15-minute loops, over two hours. Then it prints what the host saw and stops.
 * Run: mvn test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private static final int HOURS = 2;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        File stubs = new File(System.getProperty("stubs.dir"));
        App app = App.getInstance();
        int port = HttpUrl.get(app.getString(R.string.baseUrl)).port();
        Process server = new ProcessBuilder("python3", new File(stubs, "provision_server.py").getPath(),
                String.valueOf(port), new File(stubs, "example").getPath()).inheritIO().start();
        try {
            awaitPort(port);
            File system = new File(System.getenv("STUB_SYSTEM_DIR"));
            system.mkdirs();
            Files.copy(new File(stubs, "example/system/build.prop").toPath(), new File(system, "build.prop").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            new File(system, "build.prop.bak").delete();
            File download = new File(Environment.getExternalStorageDirectory(), "Download");
            download.mkdirs();

            TestScheduler clock = new TestScheduler();
            RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
            List<Integer> committed = new ArrayList<>();
            app.getPackageManager().getPackageInstaller().registerSessionCallback(new CommittedSessions(committed),
                    new Handler(Looper.getMainLooper()));

            say("boot: BOOT_COMPLETED");
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            settle(500);
            Intent started = shadowOf(app).getNextStartedService();
            say("started: " + started.getComponent().getClassName());
            Robolectric.buildService(CommandService.class, started).create();

            for (int minutes = 0; minutes <= HOURS * 60; minutes += 15) {
                say("clock: " + minutes + " min");
                // This gives nine passes, for minutes 0 to 120: the first advances by zero so that
                // work due at time zero runs, and the other eight add 15 each. advanceTimeBy runs
                // due tasks on its calling thread, so it gets its own thread while this one keeps
                // the main looper idling.
                int step = minutes == 0 ? 0 : 15;
                Thread tick = new Thread(() -> clock.advanceTimeBy(step, TimeUnit.MINUTES));
                tick.start();
                while (tick.isAlive()) {
                    settle(50);
                }
                settle(1500);
            }

            report(app, system, download, committed);
        } finally {
            server.destroy();
        }
    }

    private static void report(Context context, File system, File download, List<Integer> committed) throws IOException {
        say("what the host saw");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                say("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + ": "
                        + shadowOf((AlertDialog) dialog).getMessage());
            }
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        for (String reason : shadowOf(powerManager).getRebootReasons()) {
            say("reboot asked for, reason: " + reason);
        }
        say("install sessions committed: " + committed);
        File[] files = download.listFiles();
        for (File file : files == null ? new File[0] : files) {
            say("downloaded: " + file.getName() + " (" + file.length() + " bytes)");
        }
        say("build.prop in " + system + ":\n"
                + new String(Files.readAllBytes(new File(system, "build.prop").toPath()), StandardCharsets.UTF_8));
    }

    /** Runs the main looper, where the app's dialogs are raised, for a while. */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    private static void awaitPort(int port) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("localhost", port)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("The provisioning-server stand-in did not start on port " + port);
    }

    private static void say(String line) {
        System.out.println("[launcher] " + line);
    }
}
