package com.syteza.ngaridoctor.start;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app from the manifest's launcher (the Application first, by Robolectric), lets its
 * own code run, then prints the screen it reaches and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    public void start() throws Exception {
        AppDriver driver = new AppDriver();
        driver.launch();
        Activity screen = driver.settle(5000);
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : driver.texts()) {
            System.out.println("  " + text);
        }
        File shot = driver.screenshot(new File("target/start-screen.png"));
        System.out.println("Screenshot: " + shot.getAbsolutePath());
    }
}
