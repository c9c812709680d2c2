// Stand-in for the Crashlytics crash-report library: does nothing (crash reports are not sent);
// only the members the app calls.
package com.crashlytics.android;

public class Crashlytics {
}
