/*
 * Tests FcComponentHelper's one-time setup, its security-factor fetch and its flow-control
 * requests against the stub SecurityGuardManager. A listener records each event it gets as a short
 * string. The helper keeps its components in static fields, which are cleared before every test so
 * each one starts uninitialised. One test puts in its own component that holds the callbacks, so
 * it can answer requests after both have been made.
 */
package security.fc;

import static org.junit.Assert.*;

import com.alibaba.wireless.security.open.middletier.fc.FCAction;
import com.alibaba.wireless.security.open.middletier.fc.IFCActionCallback;
import com.alibaba.wireless.security.open.middletier.fc.IFCComponent;
import com.gamesec.DataCollector;
import com.gamesec.IFCProcessListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FcComponentHelperTest {

    /**
     * Holds entries such as "pre 7 true" and "action 7 SUCCESS", in the order the listener got
     * them.
     */
    private final List<String> calls = new ArrayList<>();
    private final IFCProcessListener listener = new IFCProcessListener() {
        @Override
        public void onFCProcessOrNotPreAction(long preAction, boolean isPass) {
            calls.add("pre " + preAction + " " + isPass);
        }

        @Override
        public void onFCProcessOrNotOnAction(long preAction, DataCollector.WUA_RESPONSE_FCMainAction mainAction, long postAction, HashMap extraInfo) {
            calls.add("action " + preAction + " " + mainAction);
        }
    };

    @Before
    public void reset() {
        // The fields are static and shared by every test in the class, so without this reset a
        // test could see components set up by an earlier one.
        FcComponentHelper.securityComponent = null;
        FcComponentHelper.fcComponent = null;
    }

    /**
     * The stub component wants a request only when "fc-action" is not null, and it reads the
     * action from that value in upper case.
     */
    private HashMap<String, Object> content(String action) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("fc-action", action);
        return map;
    }

    @Test
    public void initSetsUpOnceAndFactorsFollow() {
        // Before init there is no security component, so no factors are returned.
        assertNull(FcComponentHelper.fetchSecurityFactors(false));
        FcComponentHelper.initSecurityComponent(RuntimeEnvironment.getApplication());
        Object security = FcComponentHelper.securityComponent;
        Object fc = FcComponentHelper.fcComponent;
        assertNotNull(security);
        assertNotNull(fc);
        // A second init has to leave both components as they were: the helper sets them up only
        // once.
        FcComponentHelper.initSecurityComponent(RuntimeEnvironment.getApplication());
        assertSame(security, FcComponentHelper.securityComponent);
        assertSame(fc, FcComponentHelper.fcComponent);
        // every hidden key is "", so the helper's last put wins
        assertEquals(Collections.singletonMap("", String.valueOf(DataCollector.sdkLevel())),
                FcComponentHelper.fetchSecurityFactors(true));
    }

    @Test
    public void wantedRequestReportsMappedActions() {
        FcComponentHelper.initSecurityComponent(RuntimeEnvironment.getApplication());
        // For each action the request must be taken, and the stub reports reqType 7 as both pre
        // and post action. Only SUCCESS passes the pre-action step, so for example FAIL gives "pre
        // 7 false" and then "action 7 FAIL".
        for (FCAction.FCMainAction action : FCAction.FCMainAction.values()) {
            calls.clear();
            assertTrue(FcComponentHelper.processFcRequest(7, content(action.name()), IFCComponent.ResponseHeaderType.MAP, listener));
            assertEquals(List.of("pre 7 " + (action == FCAction.FCMainAction.SUCCESS), "action 7 " + action.name()), calls);
        }
    }

    @Test
    public void laterAnswerReachesItsOwnRequestsListener() {
        List<IFCActionCallback> pending = new ArrayList<>();
        // This component takes every request but only stores its callback, so the test decides
        // when, and for which request, an answer comes.
        FcComponentHelper.fcComponent = new IFCComponent() {
            public void setUp(android.content.Context context, HashMap<String, Object> params) {
            }

            public boolean needFCProcessOrNot(int reqType, HashMap contentMap, ResponseHeaderType type) {
                return true;
            }

            public void processFCContent(int reqType, HashMap contentMap, IFCActionCallback callback, ResponseHeaderType type) {
                pending.add(callback);
            }

            public String getFCPluginVersion() {
                return "1";
            }
        };
        List<String> second = new ArrayList<>();
        assertTrue(FcComponentHelper.processFcRequest(1, content("fail"), IFCComponent.ResponseHeaderType.MAP, listener));
        assertTrue(FcComponentHelper.processFcRequest(2, content("fail"), IFCComponent.ResponseHeaderType.MAP, new IFCProcessListener() {
            public void onFCProcessOrNotPreAction(long preAction, boolean isPass) {
                second.add("pre " + preAction);
            }

            public void onFCProcessOrNotOnAction(long preAction, DataCollector.WUA_RESPONSE_FCMainAction mainAction, long postAction, HashMap extraInfo) {
                second.add("action " + preAction);
            }
        }));
        // Answering request 1 after request 2 has been made must reach request 1's listener only;
        // an empty second list shows that each request keeps its own listener.
        pending.get(0).onPreAction(1, false);
        pending.get(0).onAction(1, FCAction.FCMainAction.FAIL, 1, null);
        assertEquals(List.of("pre 1 false", "action 1 FAIL"), calls);
        assertTrue(second.isEmpty());
    }

    @Test
    public void unwantedRequestAnswersFalseWithoutCalls() {
        // There is no component before init, so the request is refused and no listener is called.
        assertFalse(FcComponentHelper.processFcRequest(7, content("success"), IFCComponent.ResponseHeaderType.MAP, listener));
        FcComponentHelper.initSecurityComponent(RuntimeEnvironment.getApplication());
        // After init, a map without "fc-action" is still refused, because the stub does not want
        // it.
        assertFalse(FcComponentHelper.processFcRequest(7, new HashMap(), IFCComponent.ResponseHeaderType.MAP, listener));
        assertTrue(calls.isEmpty());
    }
}
