// Stand-in for Fabric Crashlytics: logException only records nothing.
package com.crashlytics.android;

public final class Crashlytics {

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
    }
}
