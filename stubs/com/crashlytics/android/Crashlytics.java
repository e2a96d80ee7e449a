// Stand-in for Fabric Crashlytics: logException only records nothing.
package com.crashlytics.android;

public class Crashlytics {

    public static void logException(Throwable throwable) {
    }
}
