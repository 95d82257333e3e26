/*
 * Exercises AcLogUploader against a local LogServer, with the shared ConfigHolder config pointed
 * at that server and its allowed event prefixes set to "ok_" for each test. Every upload reports
 * through listener, which appends "ok" or "failed" to results. server.nextPost(0) yields the lines
 * of the next request, or null when none came.
 */
package cn.melbenex.sdk.aclog;

import static org.junit.Assert.*;

import cn.melbenex.sdk.core.ConfigHolder;

import com.ejoysdk.aclog.aclog.IAcLogReportListener;

import java.util.*;

import logserver.LogServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AcLogUploaderTest {
    private final AcLogUploader uploader = new AcLogUploader(RuntimeEnvironment.getApplication());
    private final List<String> results = new ArrayList<>();
    private final IAcLogReportListener listener = new IAcLogReportListener() {
        @Override
        public void onUploadSuccess() {
            results.add("ok");
        }

        @Override
        public void onUploadFailed(Exception e) {
            results.add("failed");
        }
    };
    private LogServer server;

    @Before
    public void setUp() throws Exception {
        server = new LogServer(0);
        // The server's URL is read back and written into the singleton config, so uploads go to
        // this server.
        ConfigHolder.getInstance().getConfig().setApiServer(server.getUrl());
        ConfigHolder.getInstance().getConfig().setEventPrefixes("ok_");
    }

    @After
    public void tearDown() {
        // Called with no prefixes because the config is a singleton shared with every other test,
        // and the whitelist must not leak into them.
        ConfigHolder.getInstance().getConfig().setEventPrefixes();
        server.stop();
    }

    private static String item(String eventId) {
        return "{\"\":\"" + eventId + "\",\"k\":\"v\"}";
    }

    @Test
    public void uploadSendsOnlyItemsWithAnEventIdInTheWhitePrefixes() throws Exception {
        // Of four items only ok_1 and ok_2 survive: bad_1 fails the prefix check and the third has
        // no event id. Each survivor is reshaped into eventId plus params, and both arrive in one
        // request.
        uploader.upload(Arrays.asList(item("ok_1"), item("bad_1"), "{\"k\":\"v\"}", item("ok_2")), listener);
        List<String> lines = server.nextPost(0);
        assertEquals(Arrays.asList("{\"eventId\":\"ok_1\",\"params\":{\"k\":\"v\"}}",
                "{\"eventId\":\"ok_2\",\"params\":{\"k\":\"v\"}}"), lines);

        uploader.upload(item("ok_3"), listener);
        assertEquals(1, server.nextPost(0).size());

        uploader.upload(item("bad_2"), listener);
        assertNull(server.nextPost(0));
        // Three "ok" entries are expected for three uploads, though the third one sent nothing.
        assertEquals(Arrays.asList("ok", "ok", "ok"), results);
    }

    @Test
    public void uploadSendsNothingForEmptyInputOrNoListener() throws Exception {
        // An empty string, an empty list or a null listener each leave upload with no request and
        // no callback.
        uploader.upload("", listener);
        uploader.upload(Collections.<String>emptyList(), listener);
        uploader.upload(item("ok_1"), null);
        uploader.upload(Collections.singletonList(item("ok_1")), null);
        assertNull(server.nextPost(0));
        assertTrue(results.isEmpty());
    }
}
