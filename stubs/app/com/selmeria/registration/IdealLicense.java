// Stand-in for the maker's licence library: start-up of the licence store (nothing to set up here).
package com.selmeria.registration;

import android.content.Context;

public final class IdealLicense {

    private IdealLicense() {
    }

    public static void initialization(Context context, String dbPath) {
    }
}
