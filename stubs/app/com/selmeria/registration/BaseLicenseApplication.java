// Stand-in for the maker's licence library: the Application base class that holds licence data.
package com.selmeria.registration;

import android.app.Application;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseLicenseApplication extends Application {

    public List<LicenceInformation> licences;
    public Map<String, Boolean> subjectToAllowCasting;
    public long maxExpiryDate;

    public void clearLicenseData() {
        licences = null;
        subjectToAllowCasting = new HashMap<>();
        maxExpiryDate = 0;
    }

    public void initLicences(int studentProductId, int teacherProductId) throws ElearningExceptions {
    }
}
