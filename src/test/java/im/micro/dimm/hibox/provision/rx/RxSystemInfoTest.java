/*
 * Runs RxSystemInfo's gathering under Robolectric and checks the facts against Build and
 * FileUtils. There must be one CPU entry whose ABIs equal Build.SUPPORTED_ABIS, and every address
 * must be empty or numeric IPv4. Model, vendor and firmware come from Build, and RAM is positive.
 */
package im.micro.dimm.hibox.provision.rx;

import android.os.Build;

import im.micro.dimm.hibox.provision.models.NetIf;
import im.micro.dimm.hibox.provision.models.SystemInfo;
import im.micro.dimm.hibox.provision.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RxSystemInfoTest {

    /** This machine, like some boxes, has no cpufreq: the facts come all the same. */
    @Test
    public void gathersTheDeviceFacts() {
        // blockingFirst waits on the test thread for the first emitted SystemInfo.
        SystemInfo info = new RxSystemInfo().getSystemInfo().blockingFirst();

        assertEquals(1, info.getCpu().size());
        assertArrayEquals(Build.SUPPORTED_ABIS, info.getCpu().get(0).getSupportedAbis());
        assertNotNull(info.getNetif());
        for (NetIf netIf : info.getNetif()) {
            // the address itself, never a name looked up for it
            assertTrue(netIf.getIp(), netIf.getIp().isEmpty() || netIf.getIp().matches("\\d+(\\.\\d+){3}"));
        }
        assertEquals(Build.MODEL, info.getModel());
        assertEquals(Build.MANUFACTURER, info.getVendor());
        assertEquals(Build.DISPLAY, info.getFw());
        // Only the prefix is fixed; more text may follow the release.
        assertTrue(info.getOs().startsWith("Android " + Build.VERSION.RELEASE));
        // Both values are read through FileUtils.getRAM, so they must agree exactly.
        assertEquals(FileUtils.getRAM(), info.getRam());
        assertTrue(info.getRam() > 0);
    }
}
