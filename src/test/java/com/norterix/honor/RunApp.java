package com.norterix.honor;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Main class for exec:java: runs AppLauncher (see there); args[0] names another activity. */
public final class RunApp {
    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("activity", args[0]);
        }
        System.setProperty("robolectric.usePreinstrumentedJars",
                System.getProperty("robolectric.usePreinstrumentedJars", "false"));
        // Robolectric's native graphics has no Linux Arm library: there the screen's texts only
        boolean arm = System.getProperty("os.arch").startsWith("aarch64") || System.getProperty("os.arch").startsWith("arm");
        if (!(arm && System.getProperty("os.name").startsWith("Linux"))) {
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        }
        Result result = new JUnitCore().run(AppLauncher.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
