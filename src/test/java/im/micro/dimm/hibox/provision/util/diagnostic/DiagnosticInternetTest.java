/*
 * Robolectric tests of DiagnosticInternet.ping: a real ping of the loopback address, and hosts it
 * must refuse.
 */
package im.micro.dimm.hibox.provision.util.diagnostic;

import im.micro.dimm.hibox.provision.models.Ping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticInternetTest {

    @Test
    public void pingsAHostAndReadsItsCountsAndTimes() {
        // Two packets to loopback should all come back, so the counts are 2 and the loss is 0, all
        // held as strings.
        Ping ping = new DiagnosticInternet().ping("127.0.0.1", 2, 1.0F);

        assertTrue(ping.isLink());
        assertEquals("2", ping.getTransmitted());
        assertEquals("2", ping.getReceived());
        assertEquals("0", ping.getLoss());
        assertTrue(Float.parseFloat(ping.getMinTime()) <= Float.parseFloat(ping.getAvgTime()));
        assertTrue(Float.parseFloat(ping.getAvgTime()) <= Float.parseFloat(ping.getMaxTime()));
        assertTrue(ping.getUtc() > 0);
    }

    @Test
    public void refusesAnEmptyOrOptionLikeHost() {
        for (String host : new String[]{"", "https://", "-f", "http://-c9"}) {
            Ping ping = new DiagnosticInternet().ping(host, 1, 1.0F);
            assertFalse(host, ping.isLink());
            assertNull(host, ping.getTransmitted());
        }
    }
}
