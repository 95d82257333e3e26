package security.fc;

import static org.junit.Assert.*;

import com.alibaba.wireless.security.open.middletier.fc.FCAction;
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
        FcComponentHelper.securityComponent = null;
        FcComponentHelper.fcComponent = null;
    }

    private HashMap<String, Object> content(String action) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("fc-action", action);
        return map;
    }

    @Test
    public void initSetsUpOnceAndFactorsFollow() {
        assertNull(FcComponentHelper.fetchSecurityFactors(false));
        FcComponentHelper.initSecurityComponent(RuntimeEnvironment.getApplication());
        Object security = FcComponentHelper.securityComponent;
        Object fc = FcComponentHelper.fcComponent;
        assertNotNull(security);
        assertNotNull(fc);
        FcComponentHelper.initSecurityComponent(RuntimeEnvironment.getApplication());
        assertSame(security, FcComponentHelper.securityComponent);
        assertSame(fc, FcComponentHelper.fcComponent);
        // every hidden key is "", so the helper's last put wins
        assertEquals(Collections.singletonMap("", String.valueOf(DataCollector.sl())),
                FcComponentHelper.fetchSecurityFactors(true));
    }

    @Test
    public void wantedRequestReportsMappedActions() {
        FcComponentHelper.initSecurityComponent(RuntimeEnvironment.getApplication());
        for (FCAction.FCMainAction action : FCAction.FCMainAction.values()) {
            calls.clear();
            assertTrue(FcComponentHelper.processFcRequest(7, content(action.name()), IFCComponent.ResponseHeaderType.MAP, listener));
            assertEquals(List.of("pre 7 " + (action == FCAction.FCMainAction.SUCCESS), "action 7 " + action.name()), calls);
        }
    }

    @Test
    public void unwantedRequestAnswersFalseWithoutCalls() {
        assertFalse(FcComponentHelper.processFcRequest(7, content("success"), IFCComponent.ResponseHeaderType.MAP, listener));
        FcComponentHelper.initSecurityComponent(RuntimeEnvironment.getApplication());
        assertFalse(FcComponentHelper.processFcRequest(7, new HashMap(), IFCComponent.ResponseHeaderType.MAP, listener));
        assertTrue(calls.isEmpty());
    }
}
