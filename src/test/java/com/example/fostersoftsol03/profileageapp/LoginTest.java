/*
 * Drives the login screen under Robolectric. A valid config is written back with the entered user
 * and loads the session before Main opens. A missing config file, or a config without a module's
 * section, starts nothing. A denied permission triggers a request without saving the user.
 */
package com.example.fostersoftsol03.profileageapp;

import android.Manifest;
import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {


    @Test
    public void logInWritesTheUserIntoTheConfigAndLoadsTheSession() throws Exception {
        Activity login = logIn(config().put("AppUsername", "bob").put("AppPassword", "secret1"));
        // The entered credentials are persisted into the app's config file, not only into the
        // session.
        JSONObject saved = new JSONObject(read(new File(appDir(), "ProfitAgeApp.config")));
        assertEquals("bob", saved.getString("AppUsername"));
        assertEquals("secret1", saved.getString("AppPassword"));
        assertEquals("bob", new SessionManagement(app).getDetails().get("AppUsername"));
        assertTrue(next(login) instanceof MainActivity);
    }

    @Test
    public void logInWithoutAConfigFile() throws Exception {
        Activity login = start(ActivityLogin.class);
        login.findViewById(R.id.btn_login_login).performClick();
        assertEquals("Configuration file not found", toast());
        // A null next activity proves the login did not move on.
        assertNull(shadowOf(login).getNextStartedActivity());

        // A config that lacks a module's section loads no session, so nobody logs in.
        JSONObject config = config();
        config.remove("StockTaking");
        login = logIn(config);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logInAsksForMissingPermissions() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Activity login = logIn(config().put("AppUsername", "bob"));
        assertNotNull(shadowOf(login).getLastRequestedPermission());
        // While the camera permission is still missing, the username in the file stays empty.
        assertEquals("", new JSONObject(read(new File(appDir(), "ProfitAgeApp.config"))).getString("AppUsername"));
    }
}
