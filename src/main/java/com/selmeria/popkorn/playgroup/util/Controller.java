/*
 * A Controller does its work in its constructor: it builds a Volley POST request, gives it a JSON
 * body and queues it, and then returns before any answer arrives. The caller tells answers apart
 * by the requestCode that comes back with each callback. The error code is 0 on success; on
 * failure it is the HTTP status when the server replied and -1 when no response was received at
 * all.
 */
package com.selmeria.popkorn.playgroup.util;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selmeria.popkorn.playgroup.PopKornGujaratiVolleyUtils;

import java.nio.charset.StandardCharsets;

/**
 * Posts a JSON body and hands the answer, or null on failure, to the listener on the main thread.
 */
public class Controller {

    private static final String TAG = "Controller";

    public Controller(final AsyncTaskCompleteListener listener, String url, final String body, final int requestCode) {
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onTaskCompleted(response, requestCode, 0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Applog.e(TAG, "request " + requestCode + " failed: " + error);
                listener.onTaskCompleted(null, requestCode,
                        error.networkResponse != null ? error.networkResponse.statusCode : -1);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is encoded as UTF-8 to match the charset declared in
                // getBodyContentType.
                return body.getBytes(StandardCharsets.UTF_8);
            }
        };
        // The request goes on the app-wide queue held by PopKornGujaratiVolleyUtils, so that queue
        // must already exist when a Controller is built.
        PopKornGujaratiVolleyUtils.getInstance().addToRequestQueue(request);
    }
}
