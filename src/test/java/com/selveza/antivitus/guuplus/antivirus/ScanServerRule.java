/*
 * A JUnit rule that, before each test, starts a Java scan server as a child process on local port
 * 8765, using the rule's temporary folder as its data directory. After the test it stops the
 * server before the folder is deleted. Both readiness and shutdown are judged by whether a TCP
 * connect to the port succeeds. Tests can also call stop to take the server down early.
 */
package com.selveza.antivitus.guuplus.antivirus;

import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/**
 * Runs the replacement scan service as its README says, from the project root:
 * {@code java stubs/scan-server/ScanServer.java 8765 <dataDir>}, with a fresh data directory that is
 * deleted afterwards.
 */
public class ScanServerRule extends TemporaryFolder {

    private static final int PORT = 8765;
    private Process process;

    @Override
    protected void before() throws Throwable {
        // Checked before starting, so that a server already listening is not mistaken for this
        // one.
        assertFalse("port " + PORT + " is already taken", answers());
        super.before();
        File dataDir = getRoot();
        // Uses the java of the JVM running the tests. The script path is relative, so the tests
        // must run from the project root.
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        process = new ProcessBuilder(java, "stubs/scan-server/ScanServer.java", String.valueOf(PORT), dataDir.getPath())
                .redirectErrorStream(true)
                .redirectOutput(new File(dataDir, "server.log"))
                .start();
        long end = System.currentTimeMillis() + 60000;
        // Polls every 100 ms for up to 60 s. A server that exits early or never listens is stopped
        // and the test fails, with its output left in server.log.
        while (!answers()) {
            if (!process.isAlive() || System.currentTimeMillis() > end) {
                stop();
                fail("the scan server did not start, see " + dataDir + "/server.log");
            }
            Thread.sleep(100);
        }
    }

    @Override
    protected void after() {
        // Stops first so the process releases the data directory before TemporaryFolder deletes
        // it.
        stop();
        super.after();
    }

    /** Stops the server and waits until its port is closed. */
    public void stop() {
        // Makes stop idempotent: after a test has stopped the server, the rule's own call returns
        // at once.
        if (process == null) {
            return;
        }
        process.destroy();
        try {
            if (!process.waitFor(10, TimeUnit.SECONDS)) {
                // The process is killed forcibly only after a normal destroy has not ended it
                // within 10 s.
                process.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
            }
            long end = System.currentTimeMillis() + 10000;
            // The process may exit before the port stops answering, so this waits up to 10 s for
            // the port, which the next test's free-port check relies on.
            while (answers() && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag rather than swallowing it.
            Thread.currentThread().interrupt();
        }
        process = null;
    }

    private static boolean answers() {
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
