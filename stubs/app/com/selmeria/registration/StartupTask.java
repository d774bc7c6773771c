// Stand-in for the maker's licence library: the licence check, which here always finds no licence.
package com.selmeria.registration;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StartupTask {

    public StartupTask(Context context, String dbPath) {
    }

    public List<LicenceInformation> getActiveLicenses(int studentProductId, int teacherProductId) {
        return new ArrayList<>();
    }

    public HashMap<String, Boolean> getSubjectWiseCasting() {
        return new HashMap<>();
    }

    public long getExpireDate() {
        return 0;
    }
}
