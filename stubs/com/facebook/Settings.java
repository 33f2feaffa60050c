// Stand-in for the Facebook SDK's settings: the app version it reports with events.
package com.facebook;

public class Settings {
    private static String appVersion;

    public static void setAppVersion(String version) {
        appVersion = version;
    }

    public static String getAppVersion() {
        return appVersion;
    }
}
