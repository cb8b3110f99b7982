/*
 * Runs CommandService against a MockWebServer on the port of R.string.baseUrl, serving the example
 * files under stubs/example. The server answers a filter-list request with the filters field and a
 * config request with the configs file named by its cfg parameter. Any other path gets that file,
 * or 404 where it is missing. A TestScheduler replaces the computation scheduler, so the service's
 * loops move only when pass advances it. The tests then watch build.prop, the database, reboots,
 * dialogs and committed install sessions.
 */
package im.micro.dimm.hibox.provision.services;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import im.micro.dimm.hibox.provision.App;
import im.micro.dimm.hibox.provision.Host;
import im.micro.dimm.hibox.provision.R;
import im.micro.dimm.hibox.provision.models.CompletedTask;
import im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig.ChangeBuildProp;
import im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig.Command;
import im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig.Firmware;
import im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig.Reboot;

import com.google.gson.Gson;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import stubs.CommittedSessions;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.SignatureException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The service against a provisioning server on baseUrl's port, with RxJava's computation
 * scheduler as the clock of the hourly and 15-minute loops.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandServiceTest {
    private static final String EXAMPLE = "stubs/example/";

    /**
     * Stands in for the computation scheduler from setUp on; its time stays at zero until pass
     * moves it.
     */
    private final TestScheduler clock = new TestScheduler();
    private final MockWebServer server = new MockWebServer();
    /**
     * Spliced into the list response as the value of "filter"; "[]" offers no filter.
     */
    private String filters = "[]";
    /**
     * The build.prop the service rewrites, under STUB_SYSTEM_DIR, copied from the example before
     * each test.
     */
    private File buildProp;
    private File download;
    /**
     * Records each reboot and its reason, which is how plain reboots and recovery installs are
     * observed.
     */
    private ShadowPowerManager powerManager;

    @Before
    public void setUp() throws IOException {
        // Set before the service starts, so every interval it takes from Schedulers.computation()
        // runs on the test clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        // Clears the done ids and the stored command a previous test left.
        Host.cleanState();
        download = new File(Environment.getExternalStorageDirectory(), "Download");
        buildProp = new File(System.getenv("STUB_SYSTEM_DIR"), "build.prop");
        buildProp.getParentFile().mkdirs();
        // The old backup is deleted so the build.prop test sees the service make a fresh one.
        new File(buildProp.getParent(), "build.prop.bak").delete();
        // A previous test may have rewritten the file, hence REPLACE_EXISTING.
        Files.copy(Paths.get(EXAMPLE + "system/build.prop"), buildProp.toPath(), StandardCopyOption.REPLACE_EXISTING);
        powerManager = shadowOf((PowerManager) App.getInstance().getSystemService(Context.POWER_SERVICE));

        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                HttpUrl url = request.getRequestUrl();
                try {
                    // Paths must match exactly, trailing slash included.
                    if (url.encodedPath().equals("/api/cfg/list/")) {
                        return json("{\"filter\": " + filters + "}");
                    } else if (url.encodedPath().equals("/api/cfg/")) {
                        // A cfg with no file behind it makes read throw UncheckedIOException,
                        // which becomes a 404.
                        return json("{\"command\": " + read(EXAMPLE + "configs/" + url.queryParameter("cfg") + ".json") + "}");
                    }
                    // Download paths such as files/provision-update.apk come straight from the
                    // example folder.
                    return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(Paths.get(EXAMPLE + url.encodedPath()))));
                } catch (IOException | UncheckedIOException e) {
                    return new MockResponse().setResponseCode(404);
                }
            }
        });
        // The port comes from baseUrl, so the service's own requests reach this server; the
        // dispatcher is set first so no request arrives without it.
        server.start(HttpUrl.get(App.getInstance().getString(R.string.baseUrl)).port());
    }

    @After
    public void tearDown() throws IOException {
        // Frees the port for the next test and removes the scheduler handler, so the test clock
        // reaches no other test.
        server.shutdown();
        RxJavaPlugins.reset();
    }

    @Test
    public void storesAndPerformsTheConfigOfTheFirstMatchingFilter() throws Exception {
        filters = read(EXAMPLE + "filters.json");
        startService();

        // pass(0) on each poll runs whatever is due at time zero; the filter list comes first,
        // then one config request.
        Host.await("the config request", () -> pass(0) && server.getRequestCount() >= 2);
        HttpUrl list = server.takeRequest().getRequestUrl();
        assertEquals("/api/cfg/list/", list.encodedPath());
        // The list request carries Build.DISPLAY as the firmware, and a MAC.
        assertEquals(Build.DISPLAY, list.queryParameter("firmware"));
        assertNotNull(list.queryParameter("mac"));
        HttpUrl config = server.takeRequest().getRequestUrl();
        // The first matching filter names the all-tasks config, which is requested with the same
        // MAC.
        assertEquals("all-tasks", config.queryParameter("cfg"));
        assertEquals(list.queryParameter("mac"), config.queryParameter("mac"));

        Host.await("the stored command", () -> storedCommand() != null);
        Command stored = storedCommand();
        // The config is kept as row 0, the one getStoredCommand returns.
        assertEquals(0, stored.getId());
        assertEquals(11, stored.getChangeBuildProp().getId());
        assertEquals("Firmware 2.0: faster channel switching", stored.getFirmware().getDescription());
        assertEquals("files/provision-update.apk", stored.getUpgradeProvisioning().getDownloadUrl());
        // The first task done is the build.prop change, id 11.
        Host.await("its first task", () -> Host.completedTask().getChangeBuildPropId() == 11);
    }

    @Test
    public void storesNothingWhenNoFilterMatches() throws Exception {
        filters = "[{\"filterName\": \"other\", \"model\": [\"no-such-box\"], \"deviceConfig\": \"all-tasks\"}]";
        startService();

        // Only the list request comes, since no filter names this box's model.
        Host.await("the filter request", () -> pass(0) && server.getRequestCount() == 1);
        // The sleep and one more pass give any late config request time to show.
        Thread.sleep(500);
        pass(0);
        assertEquals(1, server.getRequestCount());
        assertNull(storedCommand());
    }

    @Test
    public void performsOneTaskAPassEachIdOnce() throws Exception {
        // The command read from all-tasks.json holds build.prop 11, reboot 12, firmware 13 and
        // provisioning 14.
        storeCommand(read(EXAMPLE + "configs/all-tasks.json"));
        List<Integer> committed = new CopyOnWriteArrayList<>();
        // Counts the sessions committed to the package installer, reported on the main looper that
        // await idles.
        App.getInstance().getPackageManager().getPackageInstaller().registerSessionCallback(
                new CommittedSessions(committed), new Handler(Looper.getMainLooper()));
        CommandService service = startService();

        // the first pass, at once: build.prop through the root shell
        File backup = new File(buildProp.getParent(), "build.prop.bak");
        Host.await("build.prop rewritten", () -> backup.exists() && buildProp.exists()
                && read(buildProp.getPath()).contains("persist.sys.timezone=Europe/Moscow"));
        assertTrue(read(buildProp.getPath()).contains("ro.product.locale=ru-RU"));
        assertTrue(read(buildProp.getPath()).contains("ro.product.model=STB-100"));
        // The backup holds the untouched example.
        assertEquals(read(EXAMPLE + "system/build.prop"), read(backup.getPath()));
        assertEquals(11, Host.completedTask().getChangeBuildPropId());
        // One pass did one task, so there is no reboot yet.
        assertEquals(0, powerManager.getTimesRebooted());

        passUntil("the reboot", () -> powerManager.getTimesRebooted() == 1);
        // A plain reboot, with no reason given.
        assertNull(powerManager.getRebootReasons().get(0));
        assertEquals(12, Host.completedTask().getRebootId());
        // The reboot task raises no firmware dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The firmware task runs in the foreground, which shows as a foreground notification.
        passUntil("the firmware task", () -> shadowOf(service).getLastForegroundNotification() != null);
        Host.await("the recovery reboot", () -> powerManager.getTimesRebooted() == 2);
        // RecoverySystem.installPackage reboots with the recovery-update reason once the package
        // has passed verification.
        assertEquals(PowerManager.REBOOT_RECOVERY_UPDATE, powerManager.getRebootReasons().get(1));
        assertEquals(13, Host.completedTask().getFirmwareId());
        // Firmware is downloaded into Download before it is installed.
        assertTrue(new File(download, "firmware-update.zip").exists());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows the firmware's description.
        assertEquals("Firmware 2.0: faster channel switching", shadowOf(dialog).getMessage().toString());

        passUntil("the provisioning upgrade", () -> Host.completedTask().getUpgradeProvisioningId() == 14);
        // The APK is installed through one committed session.
        Host.await("the install session committed", () -> committed.size() == 1);
        assertTrue(new File(download, "provision-update.apk").exists());

        // every id is done: further passes do nothing
        pass(60);
        // Sixty minutes cover four 15-minute passes and the hourly loop; the sleep and the idle
        // let any work they set off finish.
        Thread.sleep(500);
        Host.await("the loops to settle", () -> true);
        // Still two reboots and one commit, so each done id stays done.
        assertEquals(2, powerManager.getTimesRebooted());
        assertEquals(1, committed.size());
    }

    @Test
    public void skipsATaskWhoseIdIsDone() throws Exception {
        Host.offMain(() -> {
            // Marks build.prop id 11 done before the command holding it is stored.
            Host.database().completedTaskDao().insert(new CompletedTask(0, 0, 11, 0, 0));
            return null;
        });
        Host.offMain(() -> Host.database().commandDao().insert(new Command(0, null, new Reboot(12, true),
                new ChangeBuildProp(11, Collections.emptyList()), null)));
        String before = read(buildProp.getPath());
        startService();

        // The first pass needs no clock move; it skips id 11 and goes on to the reboot.
        Host.await("the reboot", () -> powerManager.getTimesRebooted() == 1);
        // build.prop is unchanged, since its task was skipped.
        assertEquals(before, read(buildProp.getPath()));
    }

    @Test
    public void refusesAFirmwareFileThatIsNoPackage() throws Exception {
        // The download URL names filters.json, which the server serves but which is not a signed
        // package.
        Host.offMain(() -> Host.database().commandDao().insert(new Command(0,
                new Firmware(13, "filters.json", "Firmware 2.0", true), null, null, null)));
        startService();

        // The service logs the SignatureException from verification under its class tag.
        Host.await("the verification", () -> ShadowLog.getLogsForTag("CommandService").stream()
                .anyMatch(log -> log.throwable instanceof SignatureException));
        // The failed id is still marked done, so it is not tried again, and no recovery reboot
        // follows.
        assertEquals(13, Host.completedTask().getFirmwareId());
        assertEquals(0, powerManager.getTimesRebooted());
    }

    private CommandService startService() {
        // Only onCreate runs; the service needs no start command to begin its work.
        return Robolectric.buildService(CommandService.class).create().get();
    }

    /** Moves the clock on, off the main thread, as the scheduler's own thread would. */
    private boolean pass(long minutes) {
        Host.offMain(() -> {
            clock.advanceTimeBy(minutes, TimeUnit.MINUTES);
            return null;
        });
        // Returning true lets a pass sit inside an await condition.
        return true;
    }

    /** 15-minute passes until the condition holds; the first may come before the loop waits. */
    private void passUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // At most three passes, each after a pause that lets the previous pass's work land.
        for (int i = 0; i < 3 && !condition.getAsBoolean(); i++) {
            Thread.sleep(300);
            pass(15);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private void storeCommand(String json) {
        // Gson reads a config file straight into a Command.
        Command command = new Gson().fromJson(json, Command.class);
        Host.offMain(() -> Host.database().commandDao().insert(command));
    }

    private static Command storedCommand() {
        return Host.offMain(() -> Host.database().commandDao().getStoredCommand());
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    private static String read(String path) {
        try {
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // The exception is made unchecked so read can sit inside await lambdas and the
            // dispatcher, which catches it.
            throw new UncheckedIOException(e);
        }
    }
}
