// Stand-in for Bugly crash reporting: its SDK reports to its maker's servers, which no machine here
// may reach. It only logs that reporting was set up.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i("CrashReport", "crash reporting stand-in set up for " + appId + ", debug " + isDebug);
    }
}
