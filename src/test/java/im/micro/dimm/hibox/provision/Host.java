package im.micro.dimm.hibox.provision;

import android.os.Environment;
import android.os.Looper;

import im.micro.dimm.hibox.provision.database.AppDatabase;
import im.micro.dimm.hibox.provision.models.CompletedTask;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do as the app's host: run database work off the main thread (Room refuses it
 * there), wait for the app's threads while the main looper runs, and lay a clean state.
 */
public final class Host {
    private Host() {
    }

    public static AppDatabase database() {
        return AppDatabase.getDatabase(App.getInstance());
    }

    public static <T> T offMain(Callable<T> work) {
        FutureTask<T> task = new FutureTask<>(work);
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The seeded completed_task row back at zero, no stored command, and the Download folder that
     * a box has. The database outlives a test, as it outlives a run of the app.
     */
    public static void cleanState() {
        await("the seeded completed_task row", () -> completedTask() != null);
        offMain(() -> {
            database().completedTaskDao().insert(new CompletedTask(0, 0, 0, 0, 0));
            database().commandDao().remove(0);
            return true;
        });
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
    }

    public static CompletedTask completedTask() {
        return offMain(() -> database().completedTaskDao().getCompletedTaskFirst());
    }
}
