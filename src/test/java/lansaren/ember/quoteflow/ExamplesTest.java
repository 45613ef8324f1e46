/*
 * Runs each listed example script through the host. It expects no line starting with ERROR and at
 * least one OMS trade report, so each example must both start and match an order.
 */
package lansaren.ember.quoteflow;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/** README's run commands: each example script runs clean, and its orders trade. */
class ExamplesTest {

    @ParameterizedTest
    @ValueSource(strings = {"niagara", "matching-engine", "simulator", "simulator-classic"})
    void exampleRunsClean(String name) throws Exception {
        List<String> out = HostRun.run(Files.readString(Path.of("examples", name + ".txt")));
        assertEquals(List.of(), HostRun.lines(out, "ERROR"));
        // The whole printed output is the failure message, so an example that trades nothing shows
        // everything it did print.
        assertFalse(HostRun.lines(out, "OMS OrderTradeReportEvent").isEmpty(), String.join("\n", out));
    }
}
