package com.syteza.ngaridoctor.start;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServerStandIn;

/**
 * Base of the job tests: the app runs under Robolectric against the server stand-in, which answers
 * from the tests' own data folder (src/test/server-data) and from the answers a test sets.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static ServerStandIn server;

    protected final AppDriver driver = new AppDriver();

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            server = ServerStandIn.start(new File("src/test/server-data"));
            System.setProperty("ngr.host", server.baseUrl());
        }
    }

    @Before
    public void clearServerLog() {
        server.clearRequests();
    }
}
