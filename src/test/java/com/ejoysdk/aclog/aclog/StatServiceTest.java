/*
 * Checks that StatService calls a registered stat's flush and both priority sends on their 5 ms
 * intervals, and makes no more calls after stopStat.
 */
package com.ejoysdk.aclog.aclog;

import static org.junit.Assert.*;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatServiceTest {

    @Test
    public void runsFlushAndBothSendsOnTheirIntervalsUntilStopped() throws Exception {
        // Synchronized because the service may invoke the stat off the test thread.
        final List<String> runs = Collections.synchronizedList(new ArrayList<>());
        StatService.startStat(RuntimeEnvironment.getApplication());
        StatService.registerStat(new AbstractStat() {
            public void flush() { runs.add("flush"); }
            public void send(int priority) { runs.add("send" + priority); }
            public int logFlushInterval() { return 5; }
            public int highPrioritySendInterval() { return 5; }
            public int lowPrioritySendInterval() { return 5; }
        });
        // Waits at most 200 × 5 ms, about one second, for nine calls.
        for (int i = 0; i < 200 && runs.size() < 9; i++) {
            Thread.sleep(5);
        }
        StatService.stopStat();
        // The count taken right after stopStat must not grow during the next 30 ms, which is six
        // intervals.
        int count = runs.size();
        Thread.sleep(30);
        List<String> all = Arrays.asList("flush", "send" + AcLog.PRIORITY_HIGH, "send" + AcLog.PRIORITY_LOW);
        assertTrue(runs.toString(), count >= 9 && runs.containsAll(all));
        assertEquals(count, runs.size());
    }
}
