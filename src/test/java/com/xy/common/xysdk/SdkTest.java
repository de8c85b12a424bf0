/*
 * Lazily starts the server on the first call and publishes its URL as a system property, so later
 * calls and other test classes reuse the same instance. It also offers a polling helper that
 * drains the main looper.
 */
package com.xy.common.xysdk;

import static org.junit.Assert.assertTrue;

import com.xy.stubserver.StubServer;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/**
 * Shared by the tests: one stand-in server per test JVM with the xysdk.server setting pointed at it,
 * and waiting on the main looper for the SDK's async callbacks.
 * Robolectric creates HTApplication (whose init already calls the server) before @Before: call
 * {@link #server()} from a @BeforeClass method.
 */
public final class SdkTest {
    private static StubServer server;

    /**
     * synchronized, so two callers cannot start two servers or overwrite the property.
     */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.start();
            System.setProperty("xysdk.server", server.url());
        }
        return server;
    }

    /** Lets the main looper deliver the async callbacks until done, for at most 10 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // done is checked before each round, so a condition that is already true returns without
        // touching the looper. The deadline is checked only after a false result.
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
