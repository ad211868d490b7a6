/*
 * Exercises the splash screen under Robolectric: each test launches it with the app's own launch
 * intent, picks Manual or Online from its load-options dialog, types a user id and checks the
 * files, dialogs, toasts and next activity that follow. Online tests first seed config and lookup
 * files in the server folder returned by ftpDir(CONFIG_SERVER), then check what was copied into
 * appDir() and what was left behind. Where loading finishes later than the click, the tests poll
 * with waitFor rather than asserting at once.
 */
package com.example.fostersoftsol03.profileageapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenTest extends AppTestBase {

    /**
     * Uses getLaunchIntentForPackage so the activity gets the same intent a home-screen launch
     * would, and setup() takes it through create, start and resume before it is returned.
     */
    private Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(ActivitySplashScreen.class, intent).setup().get();
    }

    /**
     * Needs the user-id dialog to be showing already; it fills the id field, presses submit and
     * then idles so the reaction has run before the caller asserts.
     */
    private void typeUserId(String id) {
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.et_userid_dialog)).setText(id);
        dialog.findViewById(R.id.btn_submit_userid_dialog).performClick();
        idle();
    }

    @Test
    public void freshInstallOpensOnTheLoadOptionsDialog() {
        launch();
        assertTrue(shows("Manual"));
        assertTrue(shows("Online"));
    }

    @Test
    public void onlineLoadDownloadsTheUsersFilesAndShowsTheSplashDetails() throws Exception {
        // shop77.config begins with "shop7" and other.config is unrelated; both must survive, so
        // only the file named exactly after the typed id may be taken.
        write(new File(ftpDir(CONFIG_SERVER), "shop7.config"), config().toString());
        write(new File(ftpDir(CONFIG_SERVER), "shop7_Lookup.csv"), "1,111,Tea,2,1,1,S,D,box,0,5,0\n");
        write(new File(ftpDir(CONFIG_SERVER), "other.config"), "{}");
        write(new File(ftpDir(CONFIG_SERVER), "shop77.config"), config().put("AppUsername", "zed").toString());
        // A device with no mobile radio.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
        Activity splash = launch();
        click("Online");
        typeUserId("shop7");
        // The splash details only exist once the download has finished, so the test waits for the
        // support-name view instead of checking straight away.
        waitFor(() -> splash.findViewById(R.id.tv_support_name_splash) != null);

        assertTrue(new File(appDir(), "ProfitAgeApp.config").exists());
        assertTrue(new File(appDir(), "shop7_Lookup.csv").exists());
        // The user's config is removed from the server folder once it has been fetched, while the
        // neighbouring files stay.
        assertFalse(new File(ftpDir(CONFIG_SERVER), "shop7.config").exists());
        assertTrue(new File(ftpDir(CONFIG_SERVER), "other.config").exists());
        assertTrue(new File(ftpDir(CONFIG_SERVER), "shop77.config").exists());
        assertEquals("Help Desk", field(splash, R.id.tv_support_name_splash));
        assertEquals("555-0100", field(splash, R.id.tv_telephone_splash));
        assertEquals("1.05", field(splash, R.id.tv_version_splash));
        assertEquals("Corner Shop", field(splash, R.id.tv_customer_name_splash));
        assertEquals("anna", field(splash, R.id.tv_username_splash));

        // The move to MainActivity is checked only after later(4000), so it is not expected while
        // the splash details are still on show.
        later(4000);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlineLoadErrors() throws Exception {
        launch();
        click("Online");
        typeUserId("");
        assertTrue(shows(string(R.string.text_userid_required)));

        typeUserId("nobody");
        waitFor(() -> "User ID not found".equals(toast()));
        assertTrue(dialog().findViewById(R.id.et_userid_dialog) != null && dialog().isShowing());

        setNetwork(false);
        typeUserId("shop7");
        // getLatestDialog returns the most recently shown dialog, which here is the alert raised
        // because the network is off.
        android.app.AlertDialog problem = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Internet Problem...", shadowOf(problem).getTitle().toString());
        setNetwork(true);
        // The network is restored before the positive button is pressed, so the retry brings the
        // id dialog back.
        problem.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(dialog().findViewById(R.id.et_userid_dialog) != null);
    }

    @Test
    public void onlineLoadAsksForStoragePermissionFirst() throws Exception {
        write(new File(ftpDir(CONFIG_SERVER), "shop7.config"), config().toString());
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity splash = launch();
        click("Online");
        typeUserId("shop7");
        waitFor(() -> shadowOf(splash).getLastRequestedPermission() != null);
        // With the permission denied nothing has been fetched yet, so the server copy of
        // shop7.config is still there.
        assertTrue(new File(ftpDir(CONFIG_SERVER), "shop7.config").exists());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer the permission request by itself, so the result is fed in by
        // hand with the recorded request code; 0 in the results array is PERMISSION_GRANTED.
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{0, 0});
        waitFor(() -> splash.findViewById(R.id.tv_support_name_splash) != null);
        assertTrue(new File(appDir(), "ProfitAgeApp.config").exists());
    }

    @Test
    public void aConfigThatCannotBeUsedIsReportedAndTheIdAskedAgain() throws Exception {
        write(new File(ftpDir(CONFIG_SERVER), "shop7.config"), config().put("AppUsername", "an#na").toString());
        write(new File(ftpDir(CONFIG_SERVER), "shop8.config"), "{}");
        Activity splash = launch();
        click("Online");
        typeUserId("shop7");
        // The session is written before the user name is checked, so the test waits for it and
        // then confirms the splash details never appear.
        waitFor(() -> new SessionManagement(app).isExists());
        idle();
        assertNull(splash.findViewById(R.id.tv_support_name_splash));
        // The user is told, and asked for an id again; so for a config that can't be read.
        waitFor(() -> shows("Invalid user name."));
        later(2000);
        // shop8.config holds only "{}", so it is reported as not found, and the id dialog stays
        // open for another try.
        typeUserId("shop8");
        waitFor(() -> "Configuration file not found".equals(toast()));
        assertNotNull(dialog().findViewById(R.id.et_userid_dialog));
    }

    @Test
    public void manualLoadOpensTheTechnicianPasswordScreen() throws Exception {
        launch();
        click("Manual");
        // Without a saved config, Manual only shows this toast and opens nothing.
        assertEquals("Configuration file not found, Load Online", toast());

        saveConfig(config());
        Activity splash = launch();
        click("Manual");
        Activity password = next(splash);
        assertTrue(password instanceof PasswordDialog);
        assertEquals("a1b2c3d4", field(password, R.id.tv_device_id));
        // The system code is checked by length alone, seven characters.
        assertEquals(7, field(password, R.id.tv_system_code).length());

        password.findViewById(R.id.btn_accept).performClick();
        assertTrue(shows(string(R.string.text_enter_password)));

        ((EditText) password.findViewById(R.id.et_technical_password)).setText("0");
        password.findViewById(R.id.btn_accept).performClick();
        assertTrue(shows("Wrong password."));
        // A wrong password must not create a session.
        assertFalse(new SessionManagement(app).isExists());

        password.findViewById(R.id.btn_decline).performClick();
        assertTrue(next(password) instanceof ActivitySplashScreen);
    }

    @Test
    public void cancelWithoutASessionClosesTheApp() {
        Activity splash = launch();
        dialog().findViewById(R.id.btn_cancel_dialog).performClick();
        // With no session, Cancel closes the splash screen instead of showing details.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aLoadedSessionShowsTheSplashDetailsThenLogin() throws Exception {
        // The user name is saved empty; unlike the online test that ends on MainActivity, this
        // session leads from the splash screen to ActivityLogin.
        saveConfig(config().put("AppUsername", ""));
        Activity login = start(ActivityLogin.class);
        // The session as the login screen loads it, with the user name left empty.
        ((ActivityLogin) login).loadConfigurationData(null);
        Activity splash = launch();
        assertEquals("Help Desk", field(splash, R.id.tv_support_name_splash));
        later(4000);
        assertTrue(next(splash) instanceof ActivityLogin);
    }

    @Test
    public void cancelWithASessionShowsTheSplashDetails() throws Exception {
        saveConfig(config());
        ((ActivityLogin) start(ActivityLogin.class)).loadConfigurationData(null);
        // ActivityOptions.flag is static, so it is set only around the launch and cleared at once,
        // keeping its value out of the steps and tests that follow.
        ActivityOptions.flag = true;
        Activity splash = launch();
        ActivityOptions.flag = false;
        dialog().findViewById(R.id.btn_cancel_dialog).performClick();
        assertEquals("Corner Shop", field(splash, R.id.tv_customer_name_splash));
    }
}
