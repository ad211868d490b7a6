// Stand-in for the Crashlytics crash-report kit, which no package registry serves: it reports
// nothing; the app's own crash log is LogAndCrashReport.
package com.crashlytics.android;

import io.fabric.sdk.android.Fabric;

public class Crashlytics extends Fabric.Kit {
}
