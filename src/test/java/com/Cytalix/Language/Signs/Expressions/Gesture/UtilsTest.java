package com.Cytalix.Language.Signs.Expressions.Gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void storedDatesRoundTripAndSortAsText() {
        String earlier = TimeUtils.formatDate(new Date(1_000_000_000_000L));
        assertEquals("2001-09-09 01:46:40", earlier);
        assertEquals(new Date(1_000_000_000_000L), TimeUtils.parseDate(earlier));
        assertTrue(earlier.compareTo(TimeUtils.getCurrentDate()) < 0);
        assertNull(TimeUtils.parseDate(""));
        assertNull(TimeUtils.parseDate("2026-01-01T00:00:00Z"));
    }

    @Test
    public void aHostIsReachableOnlyWhileItsPortAnswers() throws Exception {
        int port;
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = server.getLocalPort();
            assertTrue(NetworkUtils.isHostReachable("http://localhost:" + port + "/"));
        }
        assertFalse(NetworkUtils.isHostReachable("http://localhost:" + port + "/"));
        assertFalse(NetworkUtils.isHostReachable("http://no-such-host.invalid/"));
    }
}
