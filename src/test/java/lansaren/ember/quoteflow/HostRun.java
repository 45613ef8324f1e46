package lansaren.ember.quoteflow;

import lansaren.host.ScriptHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

/** Runs a script through the host stand-in, as the server joins the algorithm, and reads what it printed. */
public final class HostRun {

    private HostRun() {
    }

    public static List<String> run(String script) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ScriptHost(new PrintStream(bytes, true)).run(script.lines().collect(Collectors.toList()));
        return bytes.toString().lines().collect(Collectors.toList());
    }

    /** The printed lines that start with the prefix (e.g. "OMS OrderTradeReportEvent"). */
    public static List<String> lines(List<String> output, String prefix) {
        return output.stream().filter(l -> l.startsWith(prefix)).collect(Collectors.toList());
    }

    /** Asserts that the line holds each " key=value" part. */
    public static void assertHas(String line, String... parts) {
        for (String part : parts)
            if (!(line + " ").contains(" " + part + " "))
                fail("'" + part + "' missing in: " + line);
    }

    /** Asserts that exactly these lines start with the prefix, each holding its parts (parts of one line separated by spaces). */
    public static void assertLines(List<String> output, String prefix, String... expected) {
        List<String> found = lines(output, prefix);
        assertEquals(expected.length, found.size(), () -> "lines starting with " + prefix + ":\n" + String.join("\n", output));
        for (int i = 0; i < expected.length; i++)
            assertHas(found.get(i), Arrays.stream(expected[i].split(" (?=\\w+=)")).toArray(String[]::new));
    }
}
