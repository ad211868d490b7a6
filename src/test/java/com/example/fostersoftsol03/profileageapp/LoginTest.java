package com.example.fostersoftsol03.profileageapp;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    private Activity logIn(String user, String password) {
        Activity login = start(ActivityLogin.class);
        ((EditText) login.findViewById(R.id.et_username_login)).setText(user);
        ((EditText) login.findViewById(R.id.et_password_login)).setText(password);
        login.findViewById(R.id.btn_login_login).performClick();
        return login;
    }

    @Test
    public void logInWritesTheUserIntoTheConfigAndLoadsTheSession() throws Exception {
        saveConfig(config().put("AppUsername", ""));
        Activity login = logIn("bob", "secret1");
        JSONObject saved = new JSONObject(read(new File(appDir(), "ProfitAgeApp.config")));
        assertEquals("bob", saved.getString("AppUsername"));
        assertEquals("secret1", saved.getString("AppPassword"));
        assertEquals("bob", new SessionManagement(app).getDetails().get("AppUsername"));
        assertTrue(next(login) instanceof MainActivity);
    }

    @Test
    public void logInWithoutAConfigFile() {
        Activity login = logIn("bob", "x");
        assertEquals("Configuration file not found", toast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logInAsksForMissingPermissions() throws Exception {
        saveConfig(config());
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Activity login = logIn("bob", "x");
        assertNotNull(shadowOf(login).getLastRequestedPermission());
        assertEquals("anna", new JSONObject(read(new File(appDir(), "ProfitAgeApp.config"))).getString("AppUsername"));
    }
}
