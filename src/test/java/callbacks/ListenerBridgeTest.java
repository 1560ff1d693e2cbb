/*
 * Checks that a ListenerBridge, used through the BaseListener type, passes each state call to its
 * StateCallback in the order made and hands on the value inside a ResultEvent. It then checks that
 * a bridge built with a null callback accepts the same calls.
 */
package callbacks;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callback.StateCallback;

@RunWith(RobolectricTestRunner.class)
public class ListenerBridgeTest {

    @Test
    public void forwardsEachStateAndTheResultValue() {
        final List<String> seen = new ArrayList<>();
        BaseListener bridge = new ListenerBridge(new StateCallback() {
            public void onClose() { seen.add("close"); }
            public void onOpen() { seen.add("open"); }
            public void onPlay() { seen.add("play"); }
            public void onStop() { seen.add("stop"); }
            public void onResult(Object value) { seen.add("result " + value); }
        });
        bridge.onOpen();
        bridge.onPlay();
        // The callback gets the event's value, not the event, so the recorded entry reads "result
        // 42".
        bridge.onResult(new ResultEvent(42));
        bridge.onStop();
        bridge.onClose();
        assertEquals(Arrays.asList("open", "play", "result 42", "stop", "close"), seen);

        // Without a listener every call is dropped.
        BaseListener silent = new ListenerBridge(null);
        // Nothing is asserted here; the test fails only if one of these calls throws.
        silent.onOpen();
        silent.onResult(new ResultEvent(1));
        silent.onClose();
    }
}
