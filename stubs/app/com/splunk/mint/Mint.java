// Stand-in for the Splunk Mint crash-reporting SDK: reporting is not active, start-up only logs that.
package com.splunk.mint;

import android.app.Application;
import android.util.Log;

public final class Mint {

    private Mint() {
    }

    public static void initAndStartSession(Application application, String apiKey) {
        Log.i("Mint", "Crash reporting is not active (stand-in).");
    }
}
