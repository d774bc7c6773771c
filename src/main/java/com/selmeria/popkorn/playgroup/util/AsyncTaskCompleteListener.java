/*
 * Callback that Controller calls with the answer or null, the request code and an error code.
 */
package com.selmeria.popkorn.playgroup.util;

public interface AsyncTaskCompleteListener {

    void onTaskCompleted(String doc, int requestCode, int errorCode);
}
