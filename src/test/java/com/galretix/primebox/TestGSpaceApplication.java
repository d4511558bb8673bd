/*
 * Replaces the application class under Robolectric. onCreate saves the current default
 * uncaught-exception handler and runs the app's own start. It then keeps the handler that start
 * installed in registered and puts the saved one back.
 */
package com.galretix.primebox;

/**
 * Robolectric starts this in tests instead of GSpaceApplication: the app's own start, then the
 * test JVM's uncaught-exception handler back, so that a stray exception on a background thread
 * fails a test instead of ending the JVM through CrashHandler's System.exit.
 */
public class TestGSpaceApplication extends GSpaceApplication {
    /** The handler the app's start registered. */
    public static Thread.UncaughtExceptionHandler registered;

    @Override
    public void onCreate() {
        // Must be read before super.onCreate, because the app's start replaces it.
        Thread.UncaughtExceptionHandler testHandler = Thread.getDefaultUncaughtExceptionHandler();
        super.onCreate();
        registered = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(testHandler);
    }
}
