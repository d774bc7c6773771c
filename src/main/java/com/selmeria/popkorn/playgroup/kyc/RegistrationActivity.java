/*
 * Collects a name and a mobile number and sends them, with the device id, as JSON to the
 * RegisterUser service through Controller, then reads the reply in onTaskCompleted. A true
 * RegisterUserResult stores IsVerified and moves on to LevelSelectionActivity, and any other
 * outcome shows a toast.
 */
package com.selmeria.popkorn.playgroup.kyc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selmeria.popkorn.playgroup.AppConstant;
import com.selmeria.popkorn.playgroup.BaseActivity;
import com.selmeria.popkorn.playgroup.LevelSelectionActivity;
import com.selmeria.popkorn.playgroup.R;
import com.selmeria.popkorn.playgroup.storage.Utils;
import com.selmeria.popkorn.playgroup.util.AppUrl;
import com.selmeria.popkorn.playgroup.util.AsyncTaskCompleteListener;
import com.selmeria.popkorn.playgroup.util.Controller;
import com.selmeria.popkorn.playgroup.util.PrefHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the user's name and mobile number with the server; on its yes the app is verified.
 */
public class RegistrationActivity extends BaseActivity implements AsyncTaskCompleteListener {

    /**
     * This is a relative service path, passed to AppUrl.getUrl to form the request URL.
     */
    private static final String REGISTER_USER = "webservices/user.svc/RegisterUser";
    private EditText edtName, edtMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        edtName = findViewById(R.id.edtName);
        edtMobile = findViewById(R.id.edtMobile);
        findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    private void register() {
        String name = edtName.getText().toString().trim();
        String mobile = edtMobile.getText().toString().trim();
        // The name is checked first, so with both fields empty only the name prompt shows.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "Please enter your name", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, "Please enter your mobile number", Toast.LENGTH_LONG).show();
        } else {
            try {
                JSONObject request = new JSONObject();
                request.put("Name", name);
                request.put("MobileNo", mobile);
                request.put("DeviceId", Utils.getDeviceUniqueId(this));
                new Controller(this, AppUrl.getUrl(this, REGISTER_USER), request.toString(),
                        AppConstant.PURPOSE_REGISTRATION);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTaskCompleted(String doc, int requestCode, int errorCode) {
        String message = "Registration failed, please check your internet connection";
        try {
            // A null doc leaves the connection message in place.
            if (doc != null) {
                JSONObject answer = new JSONObject(doc);
                // getBoolean throws when RegisterUserResult is missing or is not a boolean, which
                // also ends in the connection message.
                if (answer.getBoolean("RegisterUserResult")) {
                    PrefHelper.putBoolean("IsVerified", true);
                    startActivity(new Intent(this, LevelSelectionActivity.class));
                    // Finishing removes this screen, so Back does not return to it.
                    finish();
                    return;
                }
                // A false result shows the server's Message, or a generic failure text when there
                // is none.
                message = answer.optString("Message", "Registration failed");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
