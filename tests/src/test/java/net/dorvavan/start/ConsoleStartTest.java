/*
 * Starts the server main class in a child JVM with this test's class path, feeds it three console
 * lines, and checks the merged output and the exit code. The input stream is closed after writing,
 * so the process sees the end of input. All output is read before waitFor, so a full pipe cannot
 * stall the child.
 */
package net.dorvavan.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** S1: the start loads the three mods and its console runs typed commands until "stop". */
class ConsoleStartTest {
    @Test
    void consoleRunsTypedCommandsAndStops() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "net.minecraft.server.Main")
                .redirectErrorStream(true)
                .start();
        // An unknown command, a mod command, then stop, which must come last for the process to
        // exit.
        process.getOutputStream().write("no_such_command\nfrontierworks oil locate_deep_reserve\nstop\n".getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The 60-second limit on waitFor turns a hung server into a failure.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));

        assertTrue(output.contains("Server started with mods [ffapothentropia, ffbox, frontierworks]"), output);
        assertTrue(output.contains("Unknown or incomplete command"), output);
        // (?s) lets .* cross lines, and -? allows negative coordinates.
        assertTrue(output.matches("(?s).*Deep oil reserve: x=-?\\d+ y=-?\\d+ z=-?\\d+ \\| chunk .*"), output);
        assertTrue(output.contains("Stopping server"), output);
        assertEquals(0, process.exitValue());
    }
}
