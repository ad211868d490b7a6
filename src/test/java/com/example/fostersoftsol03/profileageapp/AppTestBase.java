package com.example.fostersoftsol03.profileageapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.UserManager;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every test of the app needs: mounted storage, granted permissions, a network, a device id,
 * and the FTP servers that the app talks to, stood in for by Apache FtpServer on 127.0.0.1:21
 * (the test hosts file points the app's FTP host names there; each login has its own folder).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Each constant is both an FTP login name and the name of that login's home folder under the
     * server root, so the files a test expects to see uploaded are looked up by these names.
     */
    static final String CONFIG_SERVER = "config-user@ftp.example";
    static final String UPDATES_SERVER = "updates@files.example";
    static final String OPTIONS_SERVER = "config-user@config-server.example";
    static final String CUSTOMER = "customer";

    /**
     * Server and root are static, so one server serves every test in the run; the root changes
     * only when a new server is built after stopFtpServer.
     */
    private static FtpServer server;
    private static File ftpRoot;

    protected Application app;

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        setNetwork(true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        startFtpServer();
        // Each login's folder is deleted and recreated so files uploaded by an earlier test can't
        // satisfy a later test's checks.
        for (String user : new String[]{CONFIG_SERVER, UPDATES_SERVER, OPTIONS_SERVER, CUSTOMER}) {
            File dir = ftpDir(user);
            deleteTree(dir);
            dir.mkdirs();
        }
        // These static fields outlive any activity, so they are reset here; otherwise a flag set
        // by one test would change how the next test's screens behave.
        ActivityOptions.flag = false;
        Demo.firstTimeLoad = false;
        Demo.matchlist.clear();
        Demo.exportedOpenBarcodeDialog = false;
    }

    /** Stops the FTP stand-in, as a server out of reach; the next test starts it again. */
    static synchronized void stopFtpServer() {
        // Setting server to null is what lets startFtpServer build a fresh server, with a fresh
        // root, at the next test's setup.
        server.stop();
        server = null;
    }

    private static synchronized void startFtpServer() throws Exception {
        // Returns at once while a server is running, so the setup of each test doesn't try to bind
        // port 21 a second time.
        if (server != null) {
            return;
        }
        ftpRoot = Files.createTempDirectory("ftp").toFile();
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        serverFactory.addListener("default", listener.createListener());
        ConnectionConfigFactory connections = new ConnectionConfigFactory();
        // Allows up to 1000 logins and 1000 threads at once, so the app's repeated connections
        // across a whole run aren't capped low.
        connections.setMaxLogins(1000);
        connections.setMaxThreads(1000);
        serverFactory.setConnectionConfig(connections.createConnectionConfig());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        addUser(users, CONFIG_SERVER, "FTP_PASSWORD_PLACEHOLDER");
        addUser(users, UPDATES_SERVER, "FTP_PASSWORD_PLACEHOLDER");
        addUser(users, OPTIONS_SERVER, "FTP_PASSWORD_PLACEHOLDER");
        // This password matches the Ftp password in config(), which is how the app reaches this
        // folder; a test that changes the config's password makes every upload fail.
        addUser(users, CUSTOMER, "secret");
        serverFactory.setUserManager(users);
        server = serverFactory.createServer();
        server.start();
    }

    private static void addUser(UserManager users, String name, String password) throws Exception {
        BaseUser user = new BaseUser();
        user.setName(name);
        user.setPassword(password);
        File home = new File(ftpRoot, name);
        home.mkdirs();
        user.setHomeDirectory(home.getAbsolutePath());
        // Write permission lets the app upload into the login's home folder.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        users.save(user);
    }

    /** The folder that the FTP stand-in serves to this login. */
    static File ftpDir(String user) {
        return new File(ftpRoot, user);
    }

    static File appDir() {
        return new File(Environment.getExternalStorageDirectory(), "ProfitAgeApp");
    }

    static void write(File file, String text) throws IOException {
        // Parent folders are created first, so tests can write files at paths that don't exist
        // yet, such as inside the app folder.
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static void deleteTree(File file) {
        // listFiles returns null for a plain file or a missing path, so the same call deletes
        // single files and whole trees, and on a missing path it does nothing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /** A config as the customer's server hands it out: every module on, items found in the lookup. */
    static JSONObject config() throws Exception {
        JSONObject json = new JSONObject();
        json.put("CustomerName", "Corner Shop");
        json.put("AppUsername", "anna");
        json.put("AppPassword", "pw");
        json.put("SupportName", "Help Desk");
        json.put("SupportPhone", "555-0100");
        json.put("ReleaseDate", "01/01/2024");
        json.put("Version", "1.05");
        json.put("AddCountryPrefixMinLen", "10");
        json.put("AddCountryPrefixMaxLen", "10");
        json.put("Language", "ENG");
        json.put("CountryPrefix", "729");
        json.put("ActivationDate", "31/12/2099");
        json.put("DeviceID", "07");
        json.put("DisableCamera", "0");
        // Every module gets Enabled true and ItemNotFoundBehavior "2"; a test that needs another
        // behaviour replaces it for one module.
        for (String module : new String[]{"StockTaking", "StockEntry", "OrderPickup", "PriceCheck",
                "StockOrder", "ItemsBatch"}) {
            json.put(module, new JSONObject().put("Enabled", true).put("ItemNotFoundBehavior", "2"));
        }
        // The Ftp block points the app at the local server's customer login, so exports land in
        // ftpDir(CUSTOMER).
        json.put("Ftp", new JSONObject().put("Address", "ftp://localhost").put("Username", CUSTOMER)
                .put("Password", "secret"));
        return json;
    }

    static void saveConfig(JSONObject json) throws IOException {
        write(new File(appDir(), "ProfitAgeApp.config"), json.toString());
    }

    /**
     * Logs in through the login screen: the config goes on the device without a user, the user
     * and password are typed, and the screen writes them into the config and loads the session.
     */
    static Activity logIn(JSONObject config) throws Exception {
        // A copy of the config with user and password blanked is saved, so the login screen's own
        // path has to write them back; the caller's object stays unchanged.
        saveConfig(new JSONObject(config.toString()).put("AppUsername", "").put("AppPassword", ""));
        Activity login = start(ActivityLogin.class);
        ((EditText) login.findViewById(R.id.et_username_login)).setText(config.getString("AppUsername"));
        ((EditText) login.findViewById(R.id.et_password_login)).setText(config.getString("AppPassword"));
        login.findViewById(R.id.btn_login_login).performClick();
        return login;
    }

    /** Starts the app from its launcher with a session loaded: the splash screen, then Main. */
    static MainActivity openMain() {
        // Drains the queue of started-activity intents so that next(splash) below sees the splash
        // screen's own intent rather than one left by an earlier screen.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // Screens started before this one are behind it now.
        }
        Activity splash = start(ActivitySplashScreen.class);
        // Moves the looper clock on four seconds so the splash screen's delayed step runs and
        // starts the next screen.
        later(4000);
        return (MainActivity) next(splash);
    }

    void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.DetailedState detailed = connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED;
        // Wi-Fi follows the flag while mobile is always disconnected, so the connected flag alone
        // decides whether the app sees a network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    static <T extends Activity> T start(Class<T> type) {
        // setup() runs create, start, post-create, resume and visible, so the activity returned is
        // ready to take clicks.
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Starts the activity that {@code from} asked for, as the system would. */
    static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once, naming the screen, when it started nothing, rather than failing later on
        // a null intent.
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds: background tasks post back to it. */
    static void waitFor(Callable<Boolean> condition) {
        // Allows 20 seconds in total; between checks it sleeps 20 ms so background threads, such
        // as an FTP transfer, can finish and post their results.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Wraps the checked exceptions of the condition or the sleep; the timeout's
            // AssertionError is an Error, not an Exception, so it passes straight through.
            throw new AssertionError(e);
        }
    }

    /** Advances the main looper's clock, for the app's delayed steps. */
    static void later(long millis) {
        // Runs every task due within the given time on the main looper while moving its clock
        // forward, so postDelayed steps fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible view that shows this text, in the newest window on screen that has one. */
    static View findText(String text) {
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        // Windows are searched newest first, so text in a dialog is found before the same text in
        // the activity behind it.
        for (int i = windows.length - 1; i >= 0; i--) {
            View found = findText(WindowManagerGlobal.getInstance().getRootView(windows[i]), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String field(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shows(String text) {
        // Idles first, so anything posted just before, such as a dialog shown from a callback, is
        // on screen when the search runs.
        idle();
        return findText(text) != null;
    }

    static void click(String text) {
        View view = findText(text);
        assertNotNull("nothing shows " + text, view);
        view.performClick();
        // Idles after the click so the work the click posted has run before the test checks
        // results.
        idle();
    }

    String string(int id) {
        return app.getString(id);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the row at this position in a list or grid. */
    static void tapItem(AdapterView<?> list, int position) {
        // The list is measured before the click, and the row handed to performItemClick is freshly
        // built by the adapter rather than taken from the screen.
        list.measure(0, 0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        idle();
    }
}
