/*
 * Robolectric tests that pin FileUtils' results to known inputs: RAM from the host's
 * /proc/meminfo, storage size from a StatFs registered for the data directory, edits to a
 * build.prop under STUB_SYSTEM_DIR, line reading with fallbacks for missing files, and saving
 * response bodies into the external Download folder. The tests share no fields, only paths on
 * disk.
 */
package im.micro.dimm.hibox.provision.util;

import android.os.Build;
import android.os.Environment;

import im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig.ChangeBuildPropParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void readsRamFromMeminfoAndRomFromTheDataPartition() throws IOException {
        // This is the host machine's real meminfo, so the test needs a host whose first line there
        // is MemTotal.
        String memTotal = Files.readAllLines(new File("/proc/meminfo").toPath()).get(0);
        assertTrue(memTotal.startsWith("MemTotal:"));

        // Stripping every non-digit turns "MemTotal: 16303340 kB" into 16303340, and dividing by
        // 1024 gives 15921, so getRAM must report whole MiB.
        assertEquals(Long.parseLong(memTotal.replaceAll("\\D", "")) / 1024, FileUtils.getRAM());
        // 524288 blocks with only 1000 free: the expected 512 × BLOCK_SIZE / 1024 is 524288 ×
        // BLOCK_SIZE bytes over 1024 × 1024, the whole partition in MiB and not its free space.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 512 * 1024, 1000, 1000);
        assertEquals(512L * ShadowStatFs.BLOCK_SIZE / 1024, FileUtils.getROM());

        // below API 18 the whole size comes from the block count, not the free blocks
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR1);
        try {
            assertEquals(512L * ShadowStatFs.BLOCK_SIZE / 1024, FileUtils.getROM());
        } finally {
            // Restored even if the assertion fails, so the faked static level cannot reach code
            // that runs later.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** A build.prop that cannot be copied stays as it is, though an earlier change left its copy. */
    @Test
    public void changesNoBuildPropThatCannotBeCopied() throws IOException {
        // Needs STUB_SYSTEM_DIR set: without it the File has no parent and mkdirs throws a
        // NullPointerException.
        File buildProp = new File(System.getenv("STUB_SYSTEM_DIR"), "build.prop");
        buildProp.getParentFile().mkdirs();
        Files.write(buildProp.toPath(), "ro.a=0\nro.b=2\n".getBytes(StandardCharsets.UTF_8));
        List<ChangeBuildPropParam> change = Collections.singletonList(new ChangeBuildPropParam("ro.a", "1"));
        FileUtils.updateBuildPropParams(change);
        // containsAll checks only that ro.a changed and ro.b kept its value, not the order or any
        // other lines.
        assertTrue(FileUtils.readLines(buildProp.getPath()).containsAll(Arrays.asList("ro.a=1", "ro.b=2")));

        buildProp.delete();
        // With the file gone, the same change runs again and must not create build.prop.
        FileUtils.updateBuildPropParams(change);
        assertFalse(buildProp.exists());
    }

    @Test
    public void readsLinesAndTheFirstLine() throws IOException {
        File file = File.createTempFile("lines", ".txt");
        Files.write(file.toPath(), "first\nsecond\n".getBytes(StandardCharsets.UTF_8));

        assertEquals(Arrays.asList("first", "second"), FileUtils.readLines(file.getPath()));
        assertEquals("first", FileUtils.readFirstLine(file.getPath()));
        // Missing files give an empty list and an empty string, not an exception.
        assertEquals(Collections.emptyList(), FileUtils.readLines(file.getPath() + ".missing"));
        assertEquals("", FileUtils.readFirstLine(file.getPath() + ".missing"));
    }

    @Test
    public void writesDownloadsIntoTheDownloadFolder() throws IOException {
        byte[] bytes = new byte[10000];
        Arrays.fill(bytes, (byte) 7);
        File download = new File(Environment.getExternalStorageDirectory(), "Download");

        // Each write gets a fresh body, since an OkHttp ResponseBody can be read only once.
        File large = FileUtils.writeLargeResponseBodyToDisk(body(bytes), "firmware.zip");
        assertEquals(new File(download, "firmware.zip"), large);
        assertArrayEquals(bytes, Files.readAllBytes(large.toPath()));

        File apk = FileUtils.writeResponseBodyToDisk(body(bytes), "app.apk");
        assertEquals(new File(download, "app.apk"), apk);
        assertArrayEquals(bytes, Files.readAllBytes(apk.toPath()));
    }

    private static ResponseBody body(byte[] bytes) {
        return ResponseBody.create(MediaType.get("application/octet-stream"), bytes);
    }
}
