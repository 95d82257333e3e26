/*
 * Runs AcLogManager under Robolectric against a LogServer on a free port, with the API server
 * pointed at that server before each test. Logs are committed, persisted to the store and uploaded
 * by priority, and the tests check the posted lines and the stored count. After each test, queued
 * pool work finishes and the manager shuts down, so the next test starts uninitialized.
 */
package cn.melbenex.sdk.aclog;

import static org.junit.Assert.*;

import android.content.Context;

import cn.melbenex.library.thread.threadpool.NGThreadPoolFactory;
import cn.melbenex.sdk.core.ConfigHolder;

import com.ejoysdk.aclog.aclog.AcLog;
import com.ejoysdk.aclog.aclog.AcLogInfo;
import com.ejoysdk.aclog.aclog.DefaultAcLogDao;

import java.util.Arrays;
import java.util.List;

import logserver.LogServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AcLogManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private LogServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, and getUrl gives the address the config
        // needs.
        server = new LogServer(0);
        ConfigHolder.getInstance().getConfig().setApiServer(server.getUrl());
    }

    @After
    public void tearDown() throws Exception {
        drainPool();
        AcLogManager.shutdown();
        server.stop();
    }

    private static void drainPool() throws Exception {
        // Blocks until an empty task submitted to the global pool has run. The tests call it after
        // work handed to that pool and before checking results.
        NGThreadPoolFactory.getGlobalThreadPool().submit(() -> { }).get();
    }

    private static int stored() {
        return AcLogManager.getAcLogPersist().getCount();
    }

    @Test
    public void initializeOpensTheStoreDroppingExpiredLogs() throws Exception {
        // Before initialize, asking for an item fails with an AssertionError.
        assertThrows(AssertionError.class, () -> AcLogManager.newAcLogItem("ev"));
        // The store file is written directly with two rows. One has a second value of 1 and high
        // priority, and the other has the current time and low priority. Only the current one
        // survives initialize.
        DefaultAcLogDao dao = new DefaultAcLogDao(context, "agalog_stat.db", "");
        dao.save(Arrays.asList(new AcLogInfo(0, 1, AcLog.PRIORITY_HIGH, "{}"),
                new AcLogInfo(0, System.currentTimeMillis(), AcLog.PRIORITY_LOW, "{}")));
        dao.close();
        AcLogManager.initialize(context);
        drainPool();
        assertTrue(AcLogManager.isInitialized());
        assertEquals(1, stored());
        assertEquals(1, AcLogManager.getAcLogPersist().load(AcLog.PRIORITY_LOW, 2).size());
        AcLogManager.shutdown();
        assertFalse(AcLogManager.isInitialized());
    }

    @Test
    public void loggedItemsAreUploadedAndLeaveTheStore() throws Exception {
        AcLogManager.initialize(context);
        AcLogManager.setAcGroupId(7);
        AcLogManager.newAcLogItem("ev_a").put("k", "v").commit();
        AcLogManager.newAcLogItem("ev_b").commit();
        AcLogManager.newAcLogItem("ev_c").commitNow();
        // commit, commitNow and persistLogs together leave all three items stored.
        AcLogManager.persistLogs();
        assertEquals(3, stored());

        // A low upload posts ev_a and ev_b as 2 lines and leaves only the high ev_c, so 3 minus 2
        // gives 1.
        AcLogManager.upload(AcLog.PRIORITY_LOW);
        List<String> lines = server.nextPost(0);
        assertEquals(2, lines.size());
        String line = lines.get(0);
        assertTrue(line, line.startsWith("{\"eventId\":\"ev_a\",\"params\":{"));
        for (String field : new String[] {"\"k\":\"v\"", "\"sdk_ver\":\"2.0.12\"", "\"ac_group_id\":\"7\"",
                "\"pkg\":\"" + context.getPackageName() + "\"", "\"time\":\""}) {
            assertTrue(line, line.contains(field));
        }
        assertEquals(1, stored());

        // The async upload runs on the pool, so drainPool must come before the check.
        AcLogManager.uploadAsync(AcLog.PRIORITY_HIGH);
        drainPool();
        assertTrue(server.nextPost(0).get(0).contains("ev_c"));
        assertEquals(0, stored());

        // A server started and then stopped gives an address that refuses connections, so the
        // failed upload keeps ev_d stored.
        LogServer down = new LogServer(0);
        ConfigHolder.getInstance().getConfig().setApiServer(down.getUrl());
        down.stop();
        AcLogManager.newAcLogItem("ev_d").commit();
        AcLogManager.upload(AcLog.PRIORITY_LOW);
        assertEquals(1, stored());
    }

    @Test
    public void storeKeepsTheNewestAndUploadTakesTheOnceLimit() throws Exception {
        AcLogManager.initialize(context);
        // With a limit of 2 and three commits, ev_2 and ev_3 are kept. An upload limit of 1 then
        // posts only ev_2, leaving 1.
        AcLogManager.setPersistLogLimitCount(2);
        AcLogManager.setUploadLogOnceLimitCount(1);
        for (String eventId : new String[] {"ev_1", "ev_2", "ev_3"}) {
            AcLogManager.newAcLogItem(eventId).commit();
        }
        AcLogManager.persistLogs();
        assertEquals(2, stored());

        AcLogManager.upload(AcLog.PRIORITY_LOW);
        List<String> lines = server.nextPost(0);
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).contains("ev_2"));
        assertEquals(1, stored());
    }

    @Test
    public void expirySetAfterInitializeDropsOldLogsOnPersist() throws Exception {
        AcLogManager.initialize(context);
        drainPool();
        // The expiry is set after initialize, so the 2000 ms old row is dropped at persist rather
        // than at load, and only ev_new stays.
        AcLogManager.setLogExpiredTimeMillis(1000);
        AcLogManager.getAcLogPersist().save(Arrays.asList(
                new AcLogInfo(0, System.currentTimeMillis() - 2000, AcLog.PRIORITY_LOW, "{\"eventId\":\"ev_old\"}")));
        AcLogManager.newAcLogItem("ev_new").commit();
        AcLogManager.persistLogs();
        assertEquals(1, stored());

        AcLogManager.upload(AcLog.PRIORITY_LOW);
        List<String> lines = server.nextPost(0);
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).contains("ev_new"));
    }

    @Test
    public void startStatSendsHighPriorityLogsOnItsInterval() throws Exception {
        AcLogManager.initialize(context);
        AcLogManager.setHighPrioritySendInterval(20);
        AcLogManager.newAcLogItem("ev_s").commitNow();
        AcLogManager.startStat(context);
        List<String> lines = server.nextPost(2000);
        // The interval is restored before the assertion, so a failed check does not leave the
        // short interval in place.
        AcLogManager.setHighPrioritySendInterval(30 * AcLogManager.ONE_SECOND_MS);
        assertTrue(lines.get(0).contains("ev_s"));
    }
}
