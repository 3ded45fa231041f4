/*
 * Registers a callback with AppLogger, then logs one message and one failure, and checks that both
 * reach the callback in order.
 */
package applog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import applog.sdk.util.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLoggerTest {

    @Test
    public void messagesAndFailuresGoToTheRegisteredLogger() {
        List<String> lines = new ArrayList<>();
        List<Throwable> errors = new ArrayList<>();
        AppLogger.init(RuntimeEnvironment.getApplication(), (message, error) -> {
            lines.add(message);
            errors.add(error);
        });
        AppLogger.log("event sent");
        IllegalStateException failure = new IllegalStateException("x");
        AppLogger.logFailure(failure);

        // A failure arrives with the fixed text "U SHALL NOT PASS!", not the exception's message,
        // and the exception itself is passed as the error.
        assertEquals(List.of("event sent", "U SHALL NOT PASS!"), lines);
        assertSame(failure, errors.get(1));
        // Checks the static app id that AppLogger holds after init against the expected constant.
        assertEquals(10067, AppLogger.appId);
    }
}
