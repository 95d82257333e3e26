/*
 * Checks that NetworkNameHelper.getNetworkName returns an empty string for the Robolectric
 * application.
 */
package security.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkNameHelperTest {

    @Test
    public void sdk35HasNoNetworkName() {
        assertEquals("", NetworkNameHelper.getNetworkName(RuntimeEnvironment.getApplication()));
    }
}
