/*
 * Runs the app's startup screen and decides whether to show a stored profile or set up a
 * configuration first. When a session exists and ActivityOptions.flag is false, oldcode applies
 * the stored language, fills the splash views and, after four seconds, opens the login or main
 * screen. Otherwise an options dialog offers a manual load, which only checks that
 * ProfitAgeApp.config exists on external storage before opening PasswordDialog, or an online load
 * by user ID. The online load chains AsyncTasks that share the pd progress dialog:
 * CheckingConfigFile looks for "<userid>.config" on an FTP server, DownloadConfigFile fetches
 * matching files and deletes them from the server, and renameFile renames the download to
 * ProfitAgeApp.config and starts LoadConfigurationFile, which parses the JSON into the session. A
 * storage permission request may sit between the check and the download, and
 * onRequestPermissionsResult resumes the download once both permissions are granted.
 */
package com.example.fostersoftsol03.profileageapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import helper.DatabaseHelper;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import models.DocumentInfo;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.json.JSONException;
import org.json.JSONObject;

import utils.MyStaticMethods;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class ActivitySplashScreen extends AppCompatActivity {

    /**
     * Static, so one value is shared by all instances and can be read as
     * ActivitySplashScreen.Version once onCreate has assigned it.
     */
    public static String Version;
    private SessionManagement sessionManagement;
    private DatabaseHelper db;
    /**
     * Filled by loadConfigurationData from the config JSON; oldcode declares locals with the same
     * names and reads them from the session instead.
     */
    private String strSupportName;
    private String strTelephone;
    /**
     * Result of the AppUsername check made in loadConfigurationData; LoadConfigurationFile reads
     * it after the load to choose between continuing and reporting an invalid name. It stays false
     * until a load has run.
     */
    private boolean valid;
    /**
     * Both are optional keys in the config file; when a key is missing, the field keeps its
     * earlier value, which is null on a first load, and that value is passed to createSession.
     */
    private String strConfigID;
    private String strManagerPassword;

    private File[] files;
    /**
     * User ID typed in the user ID dialog; checkingConfig builds the remote file names from it.
     */
    private String strUserid;
    private String ReleaseDate;
    /**
     * Both are set only inside checkingConfig, so downloadFtpFiles and renameFile rely on that
     * check having run first; fullFileName is the exact name looked for on the server, and
     * downloadFileName is the prefix used to match files.
     */
    private String fullFileName;
    private String downloadFileName;
    /**
     * Lets onRequestPermissionsResult recognise the answer to requestPermission.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * Held in a field so the "Try Again" handler can dismiss the dialog that it belongs to.
     */
    private AlertDialog inter;
    /**
     * Replaced by each AsyncTask in onPreExecute; every onPostExecute acts only while the current
     * dialog is still showing, so the chain continues only from a visible dialog.
     */
    private ProgressDialog pd;
    /**
     * Reset to an empty list on the failure paths that send the user back to the user ID dialog.
     */
    private ArrayList<DocumentInfo> documents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is started before any other setup in the activity.
        Fabric.with(this, new Crashlytics());

        // Window flags are set before any content view, which is attached later in oldcode.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // These fixed values are what oldcode displays; the Version and ReleaseDate read from the
        // session there are not shown.
        Version = "1.05";
        ReleaseDate = "28/01/2024";

        sessionManagement = new SessionManagement(this);
        db = new DatabaseHelper(this);

        // When ActivityOptions.flag is set, setup is offered even if a session exists, and the
        // dialog's cancel button then returns to MainActivity. Otherwise an existing session skips
        // setup, and without one the user has to load a configuration.
        if (ActivityOptions.flag) {

            Log.e("in: ", "flag = true 1");

            showOptionDialog();

        } else if (sessionManagement.isExists()) {

            oldcode();

        } else {

            showOptionDialog();

        }


    }

    /**
     * Builds the splash from session data alone and then navigates away. The session's Language
     * value has to be non-null, because it is logged and compared without a null check.
     */
    private void oldcode() {
        Log.e("in old.....>: ", "in oooold code");

        HashMap<String, String> user = sessionManagement.getDetails();
        String strSupportName = user.get("SupportName");
        String strTelephone = user.get("SupportPhone");
        String version = user.get("Version");
        String releaseDate = user.get("ReleaseDate");
        String strCustomerUser = user.get("AppUsername");
        String strCustomerName = user.get("CustomerName");
        String strLanguage = user.get("Language");
        String strLookupDate = user.get("LookupDate");
        String strLookupItems = user.get("LookupItems");


        Log.e("language.....>: ", strLanguage);
        Log.e("language.....>: ", strLanguage);
        Log.e("language.....>: ", strLanguage);

        // "HEB", in any letter case, selects Hebrew through the legacy code "iw"; any other value
        // selects English. The default locale and the base context resources are updated before
        // setContentView, so the layout and strings resolve in the chosen language.
        if (strLanguage.equalsIgnoreCase("HEB")) {
            Locale mLocale = new Locale("iw"); //Hebrew
            Locale.setDefault(mLocale);
            Configuration config = new Configuration();
            config.locale = mLocale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } else {
            Locale mLocale = new Locale("en");
            Locale.setDefault(mLocale);
            Configuration config = new Configuration();
            config.locale = mLocale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }

        // The mirrored layout is used only on API 16 and below with Hebrew, because built-in
        // right-to-left layout support starts at API 17; newer devices use the normal layout.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB")) {
            setContentView(R.layout.activity_splash_screen_rtl);
        } else {
            setContentView(R.layout.activity_splash_screen);
        }

        TextView tv_support_name = (TextView) findViewById(R.id.tv_support_name_splash);
        tv_support_name.setText(strSupportName);

        TextView tv_telephone = (TextView) findViewById(R.id.tv_telephone_splash);
        tv_telephone.setText(strTelephone);

        TextView tv_version = (TextView) findViewById(R.id.tv_version_splash);
        tv_version.setText(Version);

        TextView tv_release_date = (TextView) findViewById(R.id.tv_release_date_splash);
        tv_release_date.setText(ReleaseDate);

        TextView tv_customer_name = (TextView) findViewById(R.id.tv_customer_name_splash);
        tv_customer_name.setText(strCustomerName);

        TextView tv_username = (TextView) findViewById(R.id.tv_username_splash);
        tv_username.setText(strCustomerUser);

        TextView tv_lookup_date = (TextView) findViewById(R.id.tv_lookup_date_splash);
        tv_lookup_date.setText(strLookupDate);

        TextView tv_lookup_items = (TextView) findViewById(R.id.tv_lookup_items_splash);
        tv_lookup_items.setText(strLookupItems);


        // After 4000 ms, a null or empty AppUsername leads to ActivityLogin and any other value to
        // MainActivity; finish removes the splash from the back stack in both cases.
        int SPLASH_TIME_OUT = 4000;
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (strCustomerUser == null || strCustomerUser.equalsIgnoreCase("")) {
                    startActivity(new Intent(ActivitySplashScreen.this, ActivityLogin.class));
                    finish();
                } else {
                    startActivity(new Intent(ActivitySplashScreen.this, MainActivity.class));
                    finish();
                }
            }
        }, SPLASH_TIME_OUT);
    }


    /**
     * Shows a non-cancelable dialog, so the user can leave only through its three buttons: cancel,
     * manual load or online load.
     */
    private void showOptionDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading_options);
        dialog.setCancelable(false);
        Button btn_manual = (Button) dialog.findViewById(R.id.btn_manual_load_dialog);
        Button btn_online = (Button) dialog.findViewById(R.id.btn_online_load_dialog);
        ImageButton btn_cancel = (ImageButton) dialog.findViewById(R.id.btn_cancel_dialog);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // With a session and the flag set, cancel goes to MainActivity; with a session and
                // no flag, it shows the stored splash; with no session, it closes this activity.
                if (sessionManagement.isExists()) {

                    if (ActivityOptions.flag) {
                        startActivity(new Intent(ActivitySplashScreen.this, MainActivity.class));
                        finish();
                    } else {

                        Log.e("in: ", "inside asigntask");
                        oldcode();
                    }
                } else {
                    finish();
                }
            }
        });
        btn_manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the file's existence is checked here; parsing is left to PasswordDialog,
                // which receives From=Splash. A missing file keeps the dialog open and shows a
                // toast.
                if (addConfigurationData()) {
                    dialog.dismiss();
                    Intent intent = new Intent(ActivitySplashScreen.this, PasswordDialog.class);
                    intent.putExtra("From", "Splash");
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(ActivitySplashScreen.this, "Configuration file not found, Load Online", Toast.LENGTH_LONG).show();
                }

            }
        });
        btn_online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The options dialog is closed first; the user ID dialog's cancel button reopens
                // it.
                dialog.dismiss();
                showUseridDialog();


            }
        });
        dialog.show();
    }

    /**
     * Non-cancelable dialog that collects the user ID and starts the online check, or shows the
     * no-connection dialog when neither mobile data nor Wi-Fi is connected.
     */
    private void showUseridDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_userid);
        dialog.setCancelable(false);
        final EditText et_userid = (EditText) dialog.findViewById(R.id.et_userid_dialog);
        final Button btn_submit = (Button) dialog.findViewById(R.id.btn_submit_userid_dialog);
        final Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel_operator_dialog);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                showOptionDialog();
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(ActivitySplashScreen.this);
                // Only an exactly empty field is rejected; whitespace such as "  " passes and
                // becomes strUserid.
                if (et_userid.getText().toString().equalsIgnoreCase("")) {
                    Snackbar.make(btn_submit, R.string.text_userid_required, Snackbar.LENGTH_LONG).show();
                    et_userid.requestFocus();
                } else {
                    strUserid = et_userid.getText().toString();
                    dialog.dismiss();
                    if (!isConnected()) {
                        showAlertDialog();
                    } else {
                        CheckingConfigFile checkingConfigFile = new CheckingConfigFile();
                        checkingConfigFile.execute();
                    }
                }
            }
        });
        dialog.show();


    }


    /**
     * Returns true as soon as <external storage>/ProfitAgeApp/ProfitAgeApp.config exists, even if
     * the file is empty or is not valid JSON.
     */
    public boolean addConfigurationData() {
        File myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp", "ProfitAgeApp.config");
        return myDirectory.exists();
    }

    /**
     * Both read and write access are required; either one alone returns false.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE);
        int result3 = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED && result3 == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // The user's answer arrives in onRequestPermissionsResult with code 200.
        ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Offers only an OK button and cannot be cancelled, so closing it always runs okListener,
     * which asks for the permissions again.
     */
    private void showMessageOKCancel(DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(ActivitySplashScreen.this)
                .setMessage("You need to allow access to both the permissions")
                .setPositiveButton("OK", okListener)
                .setCancelable(false)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // grantResults follows the order of the request array, so index 0 is read access and index
        // 1 is write access. With both granted, the download starts. When a permission is denied
        // on API 23 or later and the rationale for read access applies, an explanation dialog asks
        // again; in every other denied case only a toast appears and the flow stops. An empty
        // result, which occurs when the request is interrupted, does nothing.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0) {
                boolean readExternal = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean writeExternal = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if (readExternal && writeExternal) {
                    Log.e("R1", "true");
                    DownloadConfigFile downloadConfigFile = new DownloadConfigFile();
                    downloadConfigFile.execute();
                } else {
                    Toast.makeText(ActivitySplashScreen.this, "Permission Denied", Toast.LENGTH_SHORT).show();
                    Log.e("R2", "FALSE1");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Log.e("R2", "FALSE2");
                        if (shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE)) {
                            Log.e("R2", "FALSE3");
                            showMessageOKCancel(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.e("R2", "FALSE4");
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        Log.e("R2", "FALSE5");
                                        requestPermissions(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                                                PERMISSION_REQUEST_CODE);
                                        Log.e("R2", "FALSE6");
                                    }
                                }
                            });
                            return;
                        }
                    }
                }
            }
        }

    }

    /**
     * Runs on the LoadConfigurationFile background thread. Every required key is read into a
     * createSession argument, and all arguments are evaluated before the call, so a missing
     * required key throws JSONException before the session is written. Only the optional
     * ConfigUserID and ManagerPassword reads, and the managerPassword call, can happen before that
     * point. The file is read twice: once for the null check and once for parsing.
     */
    private boolean loadConfigurationData() {
        if (loadJSONFromExternalStorage() == null) {
            return false;
        }
        try {

            /** Creating JSON object **/
            JSONObject jsonObject = new JSONObject(loadJSONFromExternalStorage());

            String strCustomerName = jsonObject.getString("CustomerName");
            String strCustomerUser = jsonObject.getString("AppUsername");
            // The validation result is stored but does not stop the load: the session is written
            // even when the name fails, and the caller handles that case afterwards.
            valid = MyStaticMethods.appUserNameValidation(strCustomerUser);
            strSupportName = jsonObject.getString("SupportName");
            strTelephone = jsonObject.getString("SupportPhone");

            // ConfigUserID is optional; without it, only a stack trace is printed and loading
            // continues.
            try {
                strConfigID = jsonObject.getString("ConfigUserID");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // managerPassword is called only when the ManagerPassword key is present.
                strManagerPassword = jsonObject.getString("ManagerPassword");
                sessionManagement.managerPassword();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String strReleaseDate = jsonObject.getString("ReleaseDate");
            String strVersion = jsonObject.getString("Version");

            /** Creating JSON object **/
            JSONObject jStockTaking = jsonObject.getJSONObject("StockTaking");
            // Each of the five feature objects must contain both Enabled and ItemNotFoundBehavior;
            // a missing object or key fails the whole load.
            boolean bStockTakingEnabled = jStockTaking.getBoolean("Enabled");
            String bStockTakingOperator = jStockTaking.getString("ItemNotFoundBehavior");

            /** Creating JSON object **/
            JSONObject jStockEntry = jsonObject.getJSONObject("StockEntry");
            boolean bStockEntryEnabled = jStockEntry.getBoolean("Enabled");
            String bStockEntryOperator = jStockEntry.getString("ItemNotFoundBehavior");

            /** Creating JSON object **/
            JSONObject jOrderPickup = jsonObject.getJSONObject("OrderPickup");
            boolean bOrderPickupEnabled = jOrderPickup.getBoolean("Enabled");
            String bOrderPickupOperator = jOrderPickup.getString("ItemNotFoundBehavior");

            /** Creating JSON object **/
            JSONObject jPriceCheck = jsonObject.getJSONObject("PriceCheck");
            boolean bPriceCheckEnabled = jPriceCheck.getBoolean("Enabled");
            String bPriceCheckOperator = jPriceCheck.getString("ItemNotFoundBehavior");

            /** Creating JSON object **/
            JSONObject jStockOrder = jsonObject.getJSONObject("StockOrder");
            boolean bStockOrderEnabled = jStockOrder.getBoolean("Enabled");
            String bStockOrderOperator = jStockOrder.getString("ItemNotFoundBehavior");

            /** Creating JSON object **/
            JSONObject jFtp = jsonObject.getJSONObject("Ftp");

            // Defaults used when the config has no ItemsBatch object; if the object is present,
            // both of its keys become required.
            boolean itemsBatchTypesEnabled = false;
            String itemsBatchTypesOperator = "2";

            Log.e("load++++++0..: ", String.valueOf(jsonObject.has("ItemsBatch")));

            if (jsonObject.has("ItemsBatch")){
                /** Creating JSON object **/
                JSONObject itemsBatchTypesObject = jsonObject.getJSONObject("ItemsBatch");
                itemsBatchTypesEnabled = itemsBatchTypesObject.getBoolean("Enabled");
                itemsBatchTypesOperator = itemsBatchTypesObject.getString("ItemNotFoundBehavior");
            }


            sessionManagement.createSession(
                    strSupportName,
                    strTelephone,
                    jsonObject.getString("AddCountryPrefixMinLen"),
                    jsonObject.getString("AddCountryPrefixMaxLen"),
                    strCustomerName,
                    strCustomerUser,
                    jsonObject.getString("AppPassword"),
                    jsonObject.getString("Language"),
                    jsonObject.getString("CountryPrefix"),
                    jsonObject.getString("ActivationDate"),
                    jsonObject.getString("DeviceID"),
                    bStockTakingEnabled,
                    bStockEntryEnabled,
                    bOrderPickupEnabled,
                    bPriceCheckEnabled,
                    bStockOrderEnabled,
                    bStockTakingOperator,
                    bStockEntryOperator,
                    bStockOrderOperator,
                    bPriceCheckOperator,
                    bOrderPickupOperator,
                    jFtp.getString("Address"),
                    jFtp.getString("Username"),
                    jFtp.getString("Password"),
                    strVersion,
                    strReleaseDate,
                    strManagerPassword,
                    strConfigID,
                    itemsBatchTypesEnabled,
                    itemsBatchTypesOperator,
                    jsonObject.getString("DisableCamera"));

            Log.e("load++++++: ", jFtp.getString("Address"));
            Log.e("load++++++: ", jFtp.getString("Username"));

            Log.e("load++++++00: ", String.valueOf(itemsBatchTypesEnabled));
            Log.e("load++++++00: ", itemsBatchTypesOperator);

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            new LogAndCrashReport().createLogFile(e.getMessage(), "Loading App Param");
            return false;
        }
    }

    /**
     * Reads the whole config file into memory using the size from available() and decodes it as
     * UTF-8. Any IOException returns null; for example, a missing file throws
     * FileNotFoundException, so loadConfigurationData returns false.
     */
    private String loadJSONFromExternalStorage() {
        try {
            File myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp", "ProfitAgeApp.config");
            FileInputStream fis = new FileInputStream(myDirectory);
            int size = fis.available();
            byte[] buffer = new byte[size];
            fis.read(buffer);
            fis.close();

            return new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * ctx must be an Activity, because it is cast to one to find the focused view.
     */
    public static void hideKeyboard(Context ctx) {
        InputMethodManager inputManager = (InputMethodManager) ctx
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // check if no view has focus:
        View v = ((Activity) ctx).getCurrentFocus();
        if (v == null)
            return;
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Because && binds tighter than ||, this reads as (mobile connected) or (Wi-Fi connected).
     * Other transports, such as Ethernet, are not checked.
     */
    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isConnected = mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED ||
                wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED;
        return isConnected;
    }

    /**
     * While the device is still offline, each "Try Again" dismisses this dialog and shows a new
     * one stored in inter. Once online, it returns to the user ID dialog, so the user submits
     * again instead of the check restarting automatically.
     */
    public void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySplashScreen.this);
        builder.setCancelable(false);
        inter = builder.create();
        inter.setTitle("Internet Problem...");
        inter.setButton("Try Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!isConnected()) {
                    inter.dismiss();
                    showAlertDialog();
                } else {
                    showUseridDialog();
                    inter.dismiss();
                }
            }
        });
        inter.show();
    }

    /**
     * Runs on the CheckingConfigFile background thread and returns whether the server's working
     * directory lists exactly "<userid>.config". The match is case-sensitive: an ID of "abc" does
     * not match "ABC.config". Any exception leaves status false, including a null name list from
     * listNames, which makes Arrays.asList throw. Connection or login failures therefore reach the
     * user as "User ID not found".
     */
    private boolean checkingConfig() {
        FTPClient ftp;
        boolean status = false;
        try {
            // The relaxed thread policy applies to the thread that calls this method.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            ftp = new FTPClient();
            ftp.setControlEncoding("UTF-8");

            ftp.connect("ftp.example");
            ftp.login("config-user@ftp.example", "FTP_PASSWORD_PLACEHOLDER");
            ftp.enterLocalPassiveMode();


            ftp.setCharset(Charset.forName("UTF-8"));

            ftp.setFileType(org.apache.commons.net.ftp.FTP.ASCII_FILE_TYPE);

            try {
                String[] lisd = ftp.listNames();
                fullFileName = strUserid + ".config";
                downloadFileName = strUserid;
                status = Arrays.asList(lisd).contains(fullFileName);

            } catch (Exception e) {
                Log.e("Exception", e.toString());
            }

            ftp.logout();
            ftp.disconnect();

        } catch (Exception ex) {
            Log.e("Exception2", ex.toString());
        }
        return status;
    }

    /**
     * Runs on the DownloadConfigFile background thread. It creates the ProfitAgeApp folder with a
     * single mkdir if needed, then downloads every root-directory file whose name starts with
     * "<userid>." or "<userid>_". For "abc", the names "abc.config", "abc_2.config" and "abc.txt"
     * match, while "abcd.config" does not. Each file retrieved successfully is deleted from the
     * server, so repeating the same ID later finds nothing. The return value reflects only the
     * last matching file: if the first succeeds and the second fails, the result is false.
     */
    private boolean downloadFtpFiles() throws IllegalStateException {
        boolean status1 = false;
        try {
            // Create an instance of FTPClient class
            FTPClient ftp1 = new FTPClient();

            File dir = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp");
            if (!dir.exists()) {
                dir.mkdir();
            }

            // Connect using FTP host url
            ftp1.connect("ftp.example");
            ftp1.login("config-user@ftp.example", "FTP_PASSWORD_PLACEHOLDER");
            ftp1.enterLocalPassiveMode();
            ftp1.changeWorkingDirectory("/");
            FTPFile[] filesList = ftp1.listFiles("");

            // The ASCII transfer type is set after the listing, so it applies to the retrieveFile
            // calls in the loop.
            ftp1.setFileType(org.apache.commons.net.ftp.FTP.ASCII_FILE_TYPE);

            Log.e("Connection and login", "Successfully");
            for (int i = 0; i < filesList.length; i++) {

                try {
                    Log.e("File name", filesList[i].getName());
                    if (filesList[i].getName().startsWith(downloadFileName + ".") || filesList[i].getName().startsWith(downloadFileName + "_")) {
                        try {
                            FileOutputStream desFileStream = new FileOutputStream(dir + File.separator + filesList[i].getName());
                            Log.e("desFileStream..........", "" + desFileStream);
                            status1 = ftp1.retrieveFile(filesList[i].getName(), desFileStream);
                            Log.e("status1", "" + status1);

                            desFileStream.close();

                            MyStaticMethods.RefreshFileSystem(getBaseContext(), filesList[i].toString());

                            // The remote copy is deleted only after retrieveFile reports success;
                            // a failed transfer leaves the file on the server.
                            if (status1 == true) {
                                String filename = filesList[i].getName();
                                boolean deleted = ftp1.deleteFile(filename);

                                if (deleted) {
                                    Log.e("mmmmmmmmmmmmmm", "File '" + filename + "' deleted...");
                                } else {
                                    Log.e("mmmmmmmmmmmmmm", "File '" + filename + "' doesn't exist...");
                                }
                            } else {
                                Toast.makeText(ActivitySplashScreen.this, "Could not download file", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }
            }
            ftp1.logout();
            ftp1.disconnect();
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
        return status1;
    }

    /**
     * Called on the UI thread after a successful download, and does nothing unless external
     * storage is mounted. Each local file matching the user ID prefix and ending in ".config" is
     * renamed to ProfitAgeApp.config, and each one found starts its own LoadConfigurationFile.
     * Success is judged by addConfigurationData rather than by renameTo's result, so an older
     * ProfitAgeApp.config left in the folder also counts. When no file matches, such as when only
     * "abc.txt" was downloaded, no dialog follows.
     */
    private void renameFile() {
        File myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp");

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            files = myDirectory.listFiles();

            if (files != null) {
                for (File f : files) {
                    if ((f.getName().startsWith(downloadFileName + ".") || f.getName().startsWith(downloadFileName + "_")) && f.getName().endsWith(".config")) {
                        String currentFileName = f.getName();

                        Log.e("Current file name", currentFileName);

                        // Rename the downloaded file to the fixed config file name
                        File directory = new File(
                                Environment.getExternalStorageDirectory()
                                        + "/ProfitAgeApp");

                        File from = new File(directory, currentFileName);
                        File to = new File(directory, "ProfitAgeApp.config");
                        from.renameTo(to);

                        Log.e("Directory is", directory.toString());
                        Log.e("From path is", from.toString());
                        Log.e("To path is", to.toString());

                        if (addConfigurationData()) {

                            Log.e("language.....>: ", "yes");


                            pd.dismiss();
                            LoadConfigurationFile loadConfigurationFile = new LoadConfigurationFile();
                            loadConfigurationFile.execute();

                        } else {
                            Log.e("language....>: ", "no");
                            Toast.makeText(ActivitySplashScreen.this, "Configuration file not found", Toast.LENGTH_LONG).show();
                            documents = new ArrayList<>();
                            showUseridDialog();
                        }
                    }
                }
            }
        }
    }

    /**
     * First step of the online load: it shows the checking message while checkingConfig runs. When
     * the file is found, it goes on to the download, or to the permission request if storage
     * access is missing. Otherwise it shows a toast and reopens the user ID dialog.
     */
    private class CheckingConfigFile extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(ActivitySplashScreen.this);
            pd.setMessage(getString(R.string.checking_for_config));
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return checkingConfig();
        }

        @Override
        protected void onPostExecute(Boolean status) {

            // The progress dialog cannot be cancelled, so in the normal flow it is still showing
            // here and the result is handled.
            if (pd.isShowing()) {
                pd.dismiss();
                if (status) {
                    if (checkPermission()) {
                        DownloadConfigFile downloadConfigFile = new DownloadConfigFile();
                        downloadConfigFile.execute();
                    } else {
                        requestPermission();
                    }
                } else {
                    Toast.makeText(ActivitySplashScreen.this, "User ID not found", Toast.LENGTH_LONG).show();
                    showUseridDialog();
                }
            }
        }
    }

    /**
     * Second step of the online load. A false download result ends the flow after the dialog is
     * dismissed; a true result passes control to renameFile.
     */
    private class DownloadConfigFile extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(ActivitySplashScreen.this);
            pd.setMessage(getString(R.string.downloading_config));
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return downloadFtpFiles();
        }

        @Override
        protected void onPostExecute(Boolean status) {

            if (pd.isShowing()) {
                pd.dismiss();
                if (status) {
                    renameFile();
                }
            }
        }
    }

    /**
     * Final step of the online load: it parses the renamed file in the background behind a
     * progress dialog with no message.
     */
    private class LoadConfigurationFile extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(ActivitySplashScreen.this);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return loadConfigurationData();
        }

        @Override
        protected void onPostExecute(Boolean status) {
            if (pd.isShowing()) {
                pd.dismiss();
                // Both the parse result and the name check must pass before the stored splash is
                // shown. If parsing succeeded but the name failed, invalidUserName is shown even
                // though the session was already written. If parsing failed, a toast appears and
                // the user ID dialog returns in both failure cases.
                if (status && valid) {
                    Log.e("in: ", "inside asigntask");


                    oldcode();

                } else {
                    if (status) {
                        MyStaticMethods.invalidUserName(ActivitySplashScreen.this);
                    } else {
                        Toast.makeText(ActivitySplashScreen.this, "Configuration file not found", Toast.LENGTH_LONG).show();
                    }
                    documents = new ArrayList<>();
                    showUseridDialog();
                }
            }
        }
    }

}
