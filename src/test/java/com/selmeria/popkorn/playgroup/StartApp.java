/*
 * Runs a first launch as a new user would and prints what each screen shows, asserting only the
 * route. An unverified launcher starts RegistrationActivity, a name and ten-digit number are
 * submitted, and once registration finishes the intent it started opens the launcher again. print
 * walks the visible view tree depth-first and prints each TextView's text, with an EditText's hint
 * in brackets before it.
 */
package com.selmeria.popkorn.playgroup;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selmeria.popkorn.playgroup.kyc.RegistrationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app as a new user would, against the server stand-in on 127.0.0.1,
 * and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void start() throws Exception {
        Activity launcher = Robolectric.buildActivity(LevelSelectionActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        // Building from the captured intent gives the registration screen whatever extras the
        // launcher sent.
        final RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
        print(registration);
        ((EditText) registration.findViewById(R.id.edtName)).setText("Asha");
        ((EditText) registration.findViewById(R.id.edtMobile)).setText("9876543210");
        registration.findViewById(R.id.btnRegister).performClick();
        // Finishing is polled for, since it is not expected synchronously with the click.
        Wait.until(() -> registration.isFinishing());
        next = shadowOf(registration).getNextStartedActivity();
        print(Robolectric.buildActivity(LevelSelectionActivity.class, next).setup().get());
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // Returning here skips an invisible or gone view together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is a TextView, so it is handled in this branch; views that are neither a
        // TextView nor a ViewGroup print nothing.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println((view instanceof EditText ? "[" + text.getHint() + "] " : "") + text.getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
