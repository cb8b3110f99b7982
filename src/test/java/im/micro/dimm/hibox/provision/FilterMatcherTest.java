package im.micro.dimm.hibox.provision;

import im.micro.dimm.hibox.provision.models.Cpu;
import im.micro.dimm.hibox.provision.models.SystemInfo;
import im.micro.dimm.hibox.provision.services.models.CommandsFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FilterMatcherTest {
    private final FilterMatcher box = matcher("AA:BB:CC:10:20:30", "10.1.2.3");

    @Test
    public void cpuMatchesWhenTheBoxSupportsAListedAbi() {
        assertTrue(box.matches(filter(null, null, null, list("x86", "arm64-v8a"))));
        // Neither x86 nor x86_64 is among the box's ABIs.
        assertFalse(box.matches(filter(null, null, null, list("x86", "x86_64"))));
    }

    @Test
    public void macMatchesExactlyUnderAMaskOrInARange() {
        assertTrue(box.matches(filter(list("aa:bb:cc:10:20:30"), null, null, null)));
        assertFalse(box.matches(filter(list("AA:BB:CC:10:20:31"), null, null, null)));
        // Each * stands for one character, so the last three bytes may be anything.
        assertTrue(box.matches(filter(list("aa:bb:cc:**:**:**"), null, null, null)));
        assertFalse(box.matches(filter(list("AA:BB:CD:**:**:**"), null, null, null)));
        // A range is written start-end with both ends included; the box's address equals the end
        // here.
        assertTrue(box.matches(filter(list("AA:BB:CC:10:00:00-AA:BB:CC:10:20:30"), null, null, null)));
        // The start, ending in 31, lies above the box's address, which ends in 30.
        assertFalse(box.matches(filter(list("AA:BB:CC:10:20:31-AA:BB:CC:FF:FF:FF"), null, null, null)));
        // The first entry fails and the one-address range matches, and one match suffices.
        assertTrue(box.matches(filter(list("00:11:22:33:44:55", "AA:BB:CC:10:20:30-AA:BB:CC:10:20:30"), null, null, null)));
    }

    @Test
    public void aMalformedMacRangeMatchesNothing() {
        // XX is not hex, so the range matches nothing, and matches returns false rather than
        // throwing.
        assertFalse(box.matches(filter(list("AA:BB:CC:XX:00:00-AA:BB:CC:FF:FF:FF"), null, null, null)));
    }

    @Test
    public void ipMatchesExactlyOrInACidrNetwork() {
        assertTrue(box.matches(filter(null, list("10.1.2.3"), null, null)));
        assertFalse(box.matches(filter(null, list("10.1.2.4"), null, null)));
        assertTrue(box.matches(filter(null, list("10.1.0.0/16"), null, null)));
        assertTrue(box.matches(filter(null, list("10.1.2.0/30"), null, null)));
        assertFalse(box.matches(filter(null, list("10.1.2.4/30", "10.2.0.0/16"), null, null)));
        assertFalse(matcher("AA:BB:CC:10:20:30", "").matches(filter(null, list("0.0.0.0/0"), null, null)));
    }

    @Test
    public void modelMatchesIgnoringCase() {
        assertTrue(box.matches(filter(null, null, list("other", "stb-100 x1"), null)));
        assertFalse(box.matches(filter(null, null, list("STB-100 X2"), null)));
    }

    @Test
    public void everyCriterionMustMatch() {
        // Only the CPU fails, since the box has no mips ABI, and that alone rejects the filter.
        assertFalse(box.matches(filter(list("AA:BB:CC:**:**:**"), list("10.1.0.0/16"), list("STB-100 X1"), list("mips"))));
        assertTrue(box.matches(filter(list("AA:BB:CC:**:**:**"), list("10.1.0.0/16"), list("STB-100 X1"), list("armeabi-v7a"))));
    }

    @Test
    public void emptyCriteriaMatchAnyDevice() {
        FilterMatcher bare = new FilterMatcher(new SystemInfo("", "", "", "", "", "", "", "", Collections.<Cpu>emptyList(),
                0, 0, null, 0));
        assertTrue(bare.matches(filter(null, null, null, null)));
        List<String> none = Collections.emptyList();
        assertTrue(bare.matches(filter(none, none, none, none)));
        // A device that reports no CPU is not held to a CPU list.
        assertTrue(bare.matches(filter(null, null, null, list("x86"))));
    }

    private static FilterMatcher matcher(String mac, String ip) {
        Cpu cpu = new Cpu("STB-100", new String[]{"arm64-v8a", "armeabi-v7a"}, "1.5", 4);
        return new FilterMatcher(new SystemInfo(mac, ip, "android_stb", "Micro", "STB-100 X1", "1.0", "Android 9", "hw",
                Collections.singletonList(cpu), 2048, 8192, null, 100));
    }

    private static CommandsFilter filter(List<String> mac, List<String> ip, List<String> model, List<String> cpu) {
        return new CommandsFilter("filter", mac, ip, model, cpu, "config");
    }

    private static List<String> list(String... values) {
        return Arrays.asList(values);
    }
}
