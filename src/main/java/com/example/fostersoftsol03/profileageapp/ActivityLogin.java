/*
 * Login screen that saves the entered username and password into a JSON configuration file on
 * external storage, then loads every app setting from that file into SessionManagement before
 * opening MainActivity. A login tap first checks storage and camera permissions. If all are
 * granted, addConfigurationData rewrites the file with the new credentials and hands off to
 * loadConfigurationData. That method parses the file again from disk and passes the values to
 * createSession. If any permission is missing, the request result is handled in
 * onRequestPermissionsResult, which may show a rationale dialog and ask again. The user must then
 * tap login once more. The language stored by an earlier session decides which layout is inflated.
 */
package com.example.fostersoftsol03.profileageapp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends AppCompatActivity implements View.OnClickListener {

    private EditText et_username, et_password;
    private Button btn_login, btn_cancel;
    private SessionManagement sessionManagement;
    /**
     * Kept as fields because both keys are optional: if a key is missing, the field keeps whatever
     * this instance held before, null on a fresh activity.
     */
    private String strConfigID, strManagerPassword;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this activity's own
     * request.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        sessionManagement = new SessionManagement(this);
        HashMap<String, String> hashMap = sessionManagement.getDetails();
        // Null when no session has been created yet, for example on first launch, which falls
        // through to the default layout.
        String strLanguage = hashMap.get("Language");

        if (strLanguage != null) {
            // The RTL layout is used only for Hebrew on API 16 or lower; for example, HEB on API
            // 17 gets the default layout.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB")) {
                setContentView(R.layout.activity_login_rtl);
            } else {
                setContentView(R.layout.activity_login);
            }
        } else {
            setContentView(R.layout.activity_login);
        }

        et_username = (EditText) findViewById(R.id.et_username_login);
        et_password = (EditText) findViewById(R.id.et_password_login);
        btn_login = (Button) findViewById(R.id.btn_login_login);
        btn_cancel = (Button) findViewById(R.id.btn_cancel_login);

        btn_cancel.setOnClickListener(this);
        btn_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_cancel) {
            finish();
            // Ends the whole process after closing the activity, so the login branch below never
            // runs for a cancel tap.
            System.exit(0);
        }

        if (v == btn_login) {
            // All three permissions must be granted; when they are not, only the request is made,
            // and the user has to tap login again after granting.
            if (checkPermission()) {
                if (addConfigurationData()) {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                } else {
                    // Shown for every false result, including JSON or I/O failures and missing
                    // required keys, not only an absent file.
                    Toast.makeText(this, "Configuration file not found",
                            Toast.LENGTH_LONG).show();
                }
            } else {
                requestPermission();
            }
        }
    }

    //    AddConfigurationDetailFunc
    public boolean addConfigurationData() {
        // Same path as in loadJSONFromExternalStorage: a ProfitAgeApp folder under the external
        // storage root, holding ProfitAgeApp.config.
        final File myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp",
                "ProfitAgeApp.config");
        try {
            if (myDirectory.exists()) {
                String previousJson = loadJSONFromExternalStorage();
                JSONObject object = new JSONObject(previousJson);
                if (object.has("AppUsername")) {
                    object.remove("AppUsername");
                    object.remove("AppPassword");
                }
                // Empty text fields are stored as empty strings; put overwrites any existing value
                // for the key.
                object.put("AppUsername", et_username.getText().toString());
                object.put("AppPassword", et_password.getText().toString());

                // Opened with append set to false, so the file is replaced by the whole updated
                // object rather than extended.
                FileOutputStream fos = new FileOutputStream(myDirectory, false);
                Writer writer = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
                writer.append(object.toString());
                // Closing flushes the buffered text to disk; this must happen before the next call
                // because loadConfigurationData reads the file back rather than using the string.
                writer.close();
                return loadConfigurationData(object.toString());
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached after any caught exception, which is only printed, so the caller sees a plain
        // failure.
        return false;
    }

    public String loadJSONFromExternalStorage() {
        String json = null;
        try {
            File myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp",
                    "ProfitAgeApp.config");

            FileInputStream is = new FileInputStream(myDirectory);
            // The buffer is sized from available() and filled by one read call, then decoded as
            // UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            // Any I/O failure, including a missing file, yields null instead of text.
            return null;
        }
        return json;
    }

    //    LoadConfigurationDetails Function
    public boolean loadConfigurationData(String configData) {
        try {
            // Parses the file contents on disk, which at this point already hold the credentials
            // just written.
            JSONObject jSONObject = new JSONObject(loadJSONFromExternalStorage());
            // getString throws JSONException for a missing key, which skips the rest and makes the
            // method return false.
            String strCustomerName = jSONObject.getString("CustomerName");
            String strCustomerUser = jSONObject.getString("AppUsername");
            String strSupportName = jSONObject.getString("SupportName");
            String strTelephone = jSONObject.getString("SupportPhone");
            try {
                strConfigID = jSONObject.getString("ConfigUserID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                strManagerPassword = jSONObject.getString("ManagerPassword");
                // Called only after ManagerPassword was read successfully.
                sessionManagement.managerPassword();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String strReleaseDate = jSONObject.getString("ReleaseDate");
            String strVersion = jSONObject.getString("Version");
            // Each of the five feature sections and its Enabled and ItemNotFoundBehavior keys is
            // required; Ftp below is required too.
            JSONObject jsonObject_stockTaking = jSONObject.getJSONObject("StockTaking");
            boolean bool_Stocktaking = jsonObject_stockTaking.getBoolean("Enabled");
            String strstockTakingBehaviour = jsonObject_stockTaking.getString("ItemNotFoundBehavior");

            JSONObject jsonObject_stockEntry = jSONObject.getJSONObject("StockEntry");
            boolean bool_Stockentry = jsonObject_stockEntry.getBoolean("Enabled");
            String strstockentryBehaviour = jsonObject_stockEntry.getString("ItemNotFoundBehavior");

            JSONObject jsonObject_orderpickup = jSONObject.getJSONObject("OrderPickup");
            boolean bool_orderpickup = jsonObject_orderpickup.getBoolean("Enabled");
            String strorderpickupBehaviour = jsonObject_orderpickup.getString("ItemNotFoundBehavior");

            JSONObject jsonObject_pricecheck = jSONObject.getJSONObject("PriceCheck");
            boolean bool_pricecheck = jsonObject_pricecheck.getBoolean("Enabled");
            String strpricecheckBehaviour = jsonObject_pricecheck.getString("ItemNotFoundBehavior");

            JSONObject jsonObject_stockOrder = jSONObject.getJSONObject("StockOrder");
            boolean bool_stockOrder = jsonObject_stockOrder.getBoolean("Enabled");
            String strstockOrderBehaviour = jsonObject_stockOrder.getString("ItemNotFoundBehavior");

            JSONObject jsonObject_ftp = jSONObject.getJSONObject("Ftp");
            // ItemsBatch is optional; without it the session gets disabled with behaviour "2".
            boolean bool_ItemsBatch = false;
            String strItemsBatchBehaviour = "2";
            Log.e("load++++++0..: ", String.valueOf(jSONObject.has("ItemsBatch")));
            if (jSONObject.has("ItemsBatch")) {
                JSONObject jsonObject_ItemsBatch = jSONObject.getJSONObject("ItemsBatch");
                bool_ItemsBatch = jsonObject_ItemsBatch.getBoolean("Enabled");
                strItemsBatchBehaviour = jsonObject_ItemsBatch.getString("ItemNotFoundBehavior");
            }

            // Argument order must match createSession's parameters; note the behaviour strings
            // follow a different order (stock order before price check and order pickup) than the
            // booleans.
            sessionManagement.createSession(strSupportName, strTelephone, jSONObject.getString("AddCountryPrefixMinLen"),
                    jSONObject.getString("AddCountryPrefixMaxLen"), strCustomerName,
                    strCustomerUser, jSONObject.getString("AppPassword"),
                    jSONObject.getString("Language"), jSONObject.getString("CountryPrefix"),
                    jSONObject.getString("ActivationDate"), jSONObject.getString("DeviceID"),
                    bool_Stocktaking, bool_Stockentry, bool_orderpickup, bool_pricecheck, bool_stockOrder,
                    strstockTakingBehaviour, strstockentryBehaviour, strstockOrderBehaviour, strpricecheckBehaviour,
                    strorderpickupBehaviour, jsonObject_ftp.getString("Address"), jsonObject_ftp.getString("Username")
                    , jsonObject_ftp.getString("Password"),
                    strVersion, strReleaseDate, strManagerPassword, strConfigID, bool_ItemsBatch,
                    strItemsBatchBehaviour, jSONObject.getString("DisableCamera"));
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            // The parse error is also written to a log file under the label "Loading App Param".
            new LogAndCrashReport().createLogFile(e.getMessage(), "Loading App Param");
        }
        return false;
    }

    /**
     * Grants read storage, camera and write storage together only when each check equals
     * PERMISSION_GRANTED.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA);
        int result3 = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED &&
                result3 == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // Array order matters: onRequestPermissionsResult reads indexes 0, 1 and 2 as read
        // storage, camera and write storage.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    /**
     * The Cancel button has no listener, so it only dismisses the dialog.
     */
    private void showMessageOKCancel(DialogInterface.OnClickListener okListener) {
        // Dialogs need an activity context; the application context has no window token
        new AlertDialog.Builder(this)
                .setMessage("You need to allow access to both the permissions")
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Android delivers an empty result array when the request is interrupted, and
                // nothing is done then.
                if (grantResults.length > 0) {
                    // Despite its name, locationAccepted holds the read-storage result at index 0.
                    boolean locationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean cameraAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean writeExternal = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                    if (!locationAccepted || !cameraAccepted || !writeExternal) {
                        // Anchored on the login button's view, since a Snackbar needs a view to
                        // find its parent.
                        Snackbar.make(btn_login, "Permission Denied.", Snackbar.LENGTH_LONG).show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // True only on API 23 or higher and when the user denied without
                            // choosing not to be asked again; otherwise only the Snackbar appears.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                showMessageOKCancel(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            // Re-issues the same request with the same code, so
                                            // the answer comes back through this method.
                                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    PERMISSION_REQUEST_CODE);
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
}
