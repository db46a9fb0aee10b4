/*
 * Drives Login with a chosen device id and chosen credentials. It reads the outcome from the error
 * text, the finishing flag, the next started screen and the saved preferences. A first successful
 * sign-in binds the account to that device and stores the user's key, id, email and address flag.
 * Later sign-ins succeed only from the bound device. A binding request that gets no reply is
 * refused like a wrong password.
 */
package com.mellatec.powertoolssitemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SignInTest extends AppTestBase {

    private Login signInAs(String device, String user, String password) {
        // Sets the device's ANDROID_ID before the screen opens, so each call can sign in as a
        // different device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        Login login = open(Login.class, new Intent());
        ((EditText) login.findViewById(R.id.et_un)).setText(user);
        ((EditText) login.findViewById(R.id.et_pw)).setText(password);
        click(login, "Sign in");
        settle();
        return login;
    }

    private static String error(Login login) {
        return ((TextView) login.findViewById(R.id.tv_error)).getText().toString();
    }

    @Test
    public void newDeviceIsBoundAndOnlyItMaySignInLater() {
        Login login = signInAs("device-1", "jsmith", "site123");
        openNext(login, MainActivity.class);
        assertTrue(login.isFinishing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(login);
        assertEquals("K11", prefs.getString("userkey", null));
        assertEquals("jsmith", prefs.getString("userid", null));
        assertEquals("jsmith@builder.example", prefs.getString("useremail", null));
        assertEquals("false", prefs.getString("address", null));

        login = signInAs("device-1", "jsmith", "site123");
        // A second sign-in from the bound device shows no error and closes the form again.
        assertEquals("", error(login));
        assertTrue(login.isFinishing());

        // The same correct password from another device is refused, and the form stays open.
        login = signInAs("device-2", "jsmith", "site123");
        assertEquals("Incorrect username and password.", error(login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() {
        Login login = signInAs("device-3", "mlee", "nope");
        assertEquals("Incorrect username and password.", error(login));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused sign-in leaves the preferences without a user key.
        assertNull(PreferenceManager.getDefaultSharedPreferences(login).getString("userkey", null));
    }

    @Test
    public void bindingThatGetsNoReplyIsRefused() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-5");
        Login login = open(Login.class, new Intent());
        // the binding request fails, as the stand-in has no such page
        Field devicePage = Login.class.getDeclaredField("URL3");
        devicePage.setAccessible(true);
        devicePage.set(login, "https://www.contractor.example/mobile/nosuchpage.aspx");
        ((EditText) login.findViewById(R.id.et_un)).setText("abook");
        ((EditText) login.findViewById(R.id.et_pw)).setText("book123");
        click(login, "Sign in");
        // settle(1) expects exactly one servicehandler error log, from the failed binding request.
        settle(1);
        assertEquals("Incorrect username and password.", error(login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void refusedBindingComesBackExactlyAsErr() {
        String url = "https://www.contractor.example/mobile/droiddevice.aspx?prefix=abook&id=99&device=device-4";
        // makeServiceCall must return the body unchanged, so a refused binding reads exactly "err"
        // with no trailing newline or padding.
        assertEquals("err", new servicehandler().makeServiceCall(url, servicehandler.POST));
    }
}
