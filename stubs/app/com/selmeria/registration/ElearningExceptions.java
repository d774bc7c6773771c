// Stand-in for the maker's licence library: the exception a failed licence check throws.
package com.selmeria.registration;

import android.content.Context;

public class ElearningExceptions extends Exception {

    public ElearningExceptions(Context context, int code, String message) {
        super("(" + code + ") " + message);
    }
}
