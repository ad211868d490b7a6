/*
 * Gates reloading of the app's configuration behind a technician password tied to this device.
 * onCreate reads support details from SessionManagement, makes a random seven-digit system code,
 * and derives the expected password from two digits of the Android ID plus that code; the ID and
 * the code are both shown on screen. Accept checks permissions, then the password, clears the
 * session and starts LoadConfigurationFile, which parses ProfitAgeApp.config from external storage
 * in the background and stores it through createSession. The outcome picks a success, invalid-user
 * or failure dialog, and success may move on to another screen depending on the "From" extra.
 */
package com.example.fostersoftsol03.profileageapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import utils.MyStaticMethods;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Serves as the click listener for both buttons; onClick tells them apart by comparing the view
 * reference.
 */
public class PasswordDialog extends AppCompatActivity implements View.OnClickListener{

    private EditText    et_password;
    private TextView    tv_support, tv_telephone, tv_user;
    private TextView    tv_device_id, tv_system_code;
    private Button      btn_accept, btn_cancel;

    /**
     * strFrom is the "From" intent extra; the code checks it against "Splash", "Options" and
     * "ClearDevice" to choose what follows accept, cancel and back.
     */
    private String      strSupportName, strTelephone, strUserName, strPassword, strFrom;
    /**
     * strOriginalPassword is computed once per onCreate from a fresh random system code, so the
     * expected password changes each time the activity is created.
     */
    private String      strDeviceID, strSystemCode, strOriginalPassword;

    private SessionManagement   sessionManagement;
    /**
     * Filled by createPassword with at most two digits from the device ID; isValidUser reads its
     * size to choose the fallback password.
     */
    private ArrayList<String>   uniqueNum;

    // App Parameters
    private String      strDisableCammera, strManagerPassword, strConfigID;
    /**
     * Written by loadConfigurationData on the AsyncTask's background thread and read in
     * onPostExecute after that thread has finished.
     */
    private boolean     valid;

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to requestPermission.
     */
    private static final int PERMISSION_REQUEST_CODE = 707;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        sessionManagement = new SessionManagement(this);
        HashMap<String, String> user = sessionManagement.getDetails();
        strSupportName = user.get("SupportName");
        strTelephone = user.get("SupportPhone");
        strUserName = user.get("AppUsername");

        strFrom = getIntent().getStringExtra("From");

        try {
            // Creates the ProfitAgeApp folder that loadJSONFromExternalStorage reads from; mkdir
            // just returns false if the folder already exists, and other failures are only logged.
            File myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp");
            myDirectory.mkdir();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // If the ID holds fewer than two digits, createPassword throws on uniqueNum.get(1) before
        // returning, this catch leaves strOriginalPassword null, and isValidUser then uses its
        // fixed fallback instead.
        try {
            String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            strDeviceID = android_id;

            String systemCode = generateRandomNumber();
            strSystemCode = systemCode;

            String password = createPassword(android_id, systemCode);
            strOriginalPassword = password;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // The layout must be set before init, because findViewById finds nothing without it; init
        // must also run before listeners and setData, which use the views it assigns.
        setContentView(R.layout.activity_password);

        init();
        listeners();
        setData();
    }

    private void init() {
        tv_support     = (TextView) findViewById(R.id.tv_support_name_password);
        tv_telephone   = (TextView) findViewById(R.id.tv_telephone_password);
        tv_user        = (TextView) findViewById(R.id.tv_user_password);

        tv_device_id    = (TextView) findViewById(R.id.tv_device_id);
        tv_system_code  = (TextView) findViewById(R.id.tv_system_code);

        et_password    = (EditText) findViewById(R.id.et_technical_password);

        btn_accept     = (Button) findViewById(R.id.btn_accept);
        btn_cancel     = (Button) findViewById(R.id.btn_decline);
    }

    private void listeners() {
        btn_cancel.setOnClickListener(this);
        btn_accept.setOnClickListener(this);
    }

    /**
     * Shows the device ID and system code computed in onCreate, which are the two inputs
     * createPassword used.
     */
    private void setData() {
        tv_support.setText(strSupportName);
        tv_telephone.setText(strTelephone);
        tv_user.setText(strUserName);

        tv_device_id.setText(strDeviceID);
        tv_system_code.setText(strSystemCode);
    }

    /**
     * Example: ID "a1b2c3f4" is scanned from the end, giving "4" at index 0 and "3" at index 1,
     * then the loop stops at "2". get(1)+get(0) is "34", 34+123 = 157; system code "4829157" gives
     * "57", and 157+57 returns "214". A pair such as "05" parses to 5.
     */
    private String createPassword(String deviceID, String systemCode) {

        uniqueNum = new ArrayList<>();
        int index = 0;
        // Walks from the last character backwards and keeps only digits, so the first two digits
        // found are the two nearest the end of the ID.
        for (int i = deviceID.length(); i > 0; i--) {
            if (Character.isDigit(deviceID.charAt(i-1))) {
                if (uniqueNum.size() >= 2) {
                    break;
                }
                else {
                    uniqueNum.add(index, String.valueOf(deviceID.charAt(i-1)));
                    index++;
                }
            }
        }

        // generateRandomNumber always returns seven digits, so substring(5) is always the last two
        // characters.
        String myRandomNum = systemCode.substring(5);
        // uniqueNum holds the digits in reverse of their order in the ID, so joining index 1
        // before index 0 restores the order in which they appear.
        int result = (Integer.parseInt(uniqueNum.get(1) + uniqueNum.get(0)) + 123) + Integer.parseInt(myRandomNum);
        String strResult = String.valueOf(result);
        return strResult;
    }

    /**
     * min is 1,000,000 and max is 9,999,999; nextInt(max - min) yields 0 to 8,999,998, so the
     * result lies in 1,000,000 to 9,999,998 and always has seven digits.
     */
    private String generateRandomNumber() {
        int min = (int) Math.pow(10, 6);
        int max = (int) Math.pow(10, 7) - 1;

        Random r = new Random();

        int i1 = r.nextInt(max - min) + min;
        String randomNo = String.valueOf(i1);

        return randomNo;
    }

    /**
     * Compares case-insensitively; with at most one digit in the device ID, the fixed string "123"
     * is accepted instead of the derived password.
     */
    private boolean isValidUser(String input_password) {
        if (uniqueNum.size() <= 1){
            return input_password.equalsIgnoreCase("123");
        }
        else {
            return input_password.equalsIgnoreCase(strOriginalPassword);
        }
    }

    /**
     * Non-cancelable notice that closes itself after 2000 ms through a Handler on the main thread;
     * the user stays on this screen to try again.
     */
    private void wrongPasswordDialog() {
        final Dialog dialog = new Dialog(PasswordDialog.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_wrong_password);
        dialog.setCancelable(false);
        dialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                dialog.dismiss();
            }
        }, 2000);
    }

    /**
     * After one second the dialog closes; only when strFrom is "Splash" does the activity move on,
     * to MainActivity if ActivityOptions.flag is set and otherwise back to the splash screen. Any
     * other strFrom, or null, leaves the user on this screen.
     */
    private void paramSuccessDialog() {
        final Dialog dialog = new Dialog(PasswordDialog.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_load_param_success);
        dialog.setCancelable(false);
        dialog.show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                dialog.dismiss();
                if (strFrom == null) {
                    return;
                }
                else if (strFrom.equalsIgnoreCase("Splash")) {
                    if (ActivityOptions.flag) {
                        startActivity(new Intent(PasswordDialog.this, MainActivity.class));
                        finish();
                    }
                    else {
                        startActivity(new Intent(PasswordDialog.this, ActivitySplashScreen.class));
                        finish();
                    }
                }
            }
        }, 1000);
    }

    private void paramFailedDialog() {
        final Dialog dialog = new Dialog(PasswordDialog.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_load_param_failed);
        dialog.setCancelable(false);
        dialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                dialog.dismiss();
            }
        }, 1000);
    }

    /**
     * The dismiss listener chains into paramSuccessDialog, so an invalid username still ends in
     * the success flow: one second of warning, then one second of the success dialog.
     */
    private void invalidUserName() {
        final Dialog dialog = new Dialog(PasswordDialog.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_invalid_username_warning);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                paramSuccessDialog();
            }
        });
        dialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                dialog.dismiss();
            }
        }, 1000);
    }

    /**
     * Runs on the background thread from doInBackground. A missing required key throws
     * JSONException, which is logged through LogAndCrashReport and returns false before
     * createSession runs. The file is read twice, once for the null check and once to parse.
     */
    private boolean loadConfigurationData() {
        if (loadJSONFromExternalStorage() == null) {
            return false;
        }
        else {
            try {
                JSONObject jsonObject = new JSONObject(loadJSONFromExternalStorage());

                String strCustomerName = jsonObject.getString("CustomerName");
                String strCustomerUser = jsonObject.getString("AppUsername");
                // valid is set before the remaining keys are read; if a later key is missing,
                // false is returned and onPostExecute takes the failure branch without looking at
                // valid.
                valid = MyStaticMethods.appUserNameValidation(strCustomerUser);
                strSupportName = jsonObject.getString("SupportName");
                strTelephone = jsonObject.getString("SupportPhone");
                // ConfigUserID is optional; when it is absent, strConfigID keeps whatever value it
                // already had (null if never set) and parsing continues.
                try {
                    strConfigID = jsonObject.getString("ConfigUserID");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // ManagerPassword is also optional, and sessionManagement.managerPassword() runs
                // only when the key is present.
                try {
                    strManagerPassword = jsonObject.getString("ManagerPassword");
                    sessionManagement.managerPassword();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String strAddCountryPreFixMin = jsonObject.getString("AddCountryPrefixMinLen");
                String strAddCountryPreFixMax = jsonObject.getString("AddCountryPrefixMaxLen");
                String strAppPassword = jsonObject.getString("AppPassword");
                String strLanguage = jsonObject.getString("Language");
                String strCountryPrefix = jsonObject.getString("CountryPrefix");
                String strReleaseDate = jsonObject.getString("ReleaseDate");
                String strActivationDate = jsonObject.getString("ActivationDate");
                // This local strDeviceID shadows the field, so the device ID shown on screen is
                // not replaced by the file's value.
                String strDeviceID = jsonObject.getString("DeviceID");
                String strVersion = jsonObject.getString("Version");


                // Stock taking
                JSONObject stockTakingObject = jsonObject.getJSONObject("StockTaking");
                boolean StockTakingEnable = stockTakingObject.getBoolean("Enabled");
                String StockTakingBehaviour = stockTakingObject.getString("ItemNotFoundBehavior");
                // Stock Entry
                JSONObject stockEntryObject = jsonObject.getJSONObject("StockEntry");
                boolean StockEntryEnable = stockEntryObject.getBoolean("Enabled");
                String StockEntryBehaviour = stockEntryObject.getString("ItemNotFoundBehavior");
                // Order Pickup
                JSONObject pickUpObject = jsonObject.getJSONObject("OrderPickup");
                boolean PickUpEnable = pickUpObject.getBoolean("Enabled");
                String PickUpBehaviour = pickUpObject.getString("ItemNotFoundBehavior");
                // Price Check
                JSONObject priceCheckObject = jsonObject.getJSONObject("PriceCheck");
                boolean PriceCheckEnable = priceCheckObject.getBoolean("Enabled");
                String PriceCheckBehaviour = priceCheckObject.getString("ItemNotFoundBehavior");
                // Stock Order
                JSONObject stockOrderObject = jsonObject.getJSONObject("StockOrder");
                boolean StockOrderEnable = stockOrderObject.getBoolean("Enabled");
                String StockOrderBehaviour = stockOrderObject.getString("ItemNotFoundBehavior");
                // FTP
                JSONObject ftpObject = jsonObject.getJSONObject("Ftp");
                String FtpAddress = ftpObject.getString("Address");
                String FtpUserName = ftpObject.getString("Username");
                String FtpPassword = ftpObject.getString("Password");

                // Item Batch
                boolean ItemsBatchEnable = false;
                String ItemsBatchBehaviour = "2";
                Log.e("load++++++0..: ", String.valueOf(jsonObject.has("ItemsBatch")));
                if (jsonObject.has("ItemsBatch")) {
                    JSONObject itemBatchObject = jsonObject.getJSONObject("ItemsBatch");
                    ItemsBatchEnable = itemBatchObject.getBoolean("Enabled");
                    ItemsBatchBehaviour = itemBatchObject.getString("ItemNotFoundBehavior");
                }

                // DisableCamera is required; if it is missing, the whole load fails even though
                // every section before it parsed.
                strDisableCammera = jsonObject.getString("DisableCamera");

                // Arguments are positional, so their order must match createSession's parameter
                // list exactly; a swap of two strings would compile but store values under the
                // wrong settings.
                sessionManagement.createSession(strSupportName, strTelephone, strAddCountryPreFixMin, strAddCountryPreFixMax,
                        strCustomerName, strCustomerUser, strAppPassword, strLanguage, strCountryPrefix, strActivationDate, strDeviceID,

                        StockTakingEnable, StockEntryEnable, PickUpEnable, PriceCheckEnable, StockOrderEnable,
                        StockTakingBehaviour, StockEntryBehaviour, StockOrderBehaviour, PriceCheckBehaviour, PickUpBehaviour,
                        FtpAddress, FtpUserName, FtpPassword, strVersion, strReleaseDate, strManagerPassword, strConfigID,
                        ItemsBatchEnable, ItemsBatchBehaviour, strDisableCammera);

                return true;
            } catch (JSONException ex) {
                ex.printStackTrace();
                new LogAndCrashReport().createLogFile(ex.getMessage(), "Loading App Param");
                return false;
            }
        }
    }

    /**
     * Reads the whole config file into a buffer sized by available() and decodes it as UTF-8; any
     * IOException, including a missing file, returns null, which loadConfigurationData treats as
     * failure.
     */
    private String loadJSONFromExternalStorage() {
        String json = null;
        try {
            File myDirectory = new File(Environment.getExternalStorageDirectory()+"/ProfitAgeApp", "ProfitAgeApp.config");
            FileInputStream fis = new FileInputStream(myDirectory);
            int size = fis.available();
            byte[] buffer = new byte[size];
            fis.read(buffer);
            fis.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }


    /**
     * Returns true only when storage read, camera and storage write are all granted.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), CAMERA);
        int result3 = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);

        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED && result3 == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // The order of this array fixes the indices that onRequestPermissionsResult reads: 0 is
        // read, 1 is camera, 2 is write.
        ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE, CAMERA, WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    private void showMessageOKCancel(DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(PasswordDialog.this)
                .setMessage("You need to allow access to both the permissions")
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }


    /**
     * Accept runs in this order: reject empty input, make sure permissions are held, check the
     * password, then load. A valid password with strFrom "ClearDevice" does nothing further here.
     */
    @Override
    public void onClick(View view) {

        if (view == btn_accept) {
            if (et_password.getText().toString().equalsIgnoreCase("")) {
                Snackbar.make(btn_accept, R.string.text_enter_password, Snackbar.LENGTH_LONG).show();
                et_password.requestFocus();
            }
            else {
                if (checkPermission()) {
                    strPassword = et_password.getText().toString();
                    if (isValidUser(strPassword)) {
                        if (!strFrom.equalsIgnoreCase("ClearDevice")) {
                            // Clears the stored session before the load, so on failure
                            // createSession is never reached and the session stays logged out.
                            sessionManagement.logoutUser();
                            new LoadConfigurationFile().execute();
                        }
                    }
                    else {
                        wrongPasswordDialog();
                    }
                }
                else {
                    requestPermission();
                }
            }
        }
        // Cancel returns to the splash screen or the options screen; for any other strFrom it does
        // nothing.
        if (view == btn_cancel) {
            if (strFrom.equalsIgnoreCase("Splash")) {
                finish();
                // finish() only marks the activity to close, so startActivity still runs after it.
                startActivity(new Intent(PasswordDialog.this, ActivitySplashScreen.class));
            }
            else if (strFrom.equalsIgnoreCase("Options")) {
                startActivity(new Intent(PasswordDialog.this, ActivityOptions.class));
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    // Reads indices 0 to 2 in the order requestPermission asked for them; the load
                    // proceeds only if all three were granted.
                    boolean readAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean cameraAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean writeAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                    if (readAccepted && cameraAccepted && writeAccepted) {
                        strPassword = et_password.getText().toString();
                        if (isValidUser(strPassword)) {
                            if (!strFrom.equalsIgnoreCase("ClearDevice")) {
                                new LoadConfigurationFile().execute();
                            }
                        }
                        else {
                            wrongPasswordDialog();
                        }
                    }
                    else {
                        Snackbar.make(btn_accept, "Permission Denied.", Snackbar.LENGTH_LONG).show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The rationale is offered only when the system says it should be
                            // shown for storage read; its OK button asks for all three permissions
                            // again.
                            if (shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE)) {
                                showMessageOKCancel(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new String[]{READ_EXTERNAL_STORAGE, CAMERA, WRITE_EXTERNAL_STORAGE},
                                                    PERMISSION_REQUEST_CODE);
                                        }
                                    }
                                });
                                return;
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Shows a non-cancelable progress dialog on the UI thread, parses the config in the
     * background, then chooses the result dialog back on the UI thread.
     */
    private class LoadConfigurationFile extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog dialog = new ProgressDialog(PasswordDialog.this);

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getString(R.string.text_reloading_params));
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return loadConfigurationData();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The result is acted on only while the progress dialog is still showing; otherwise no
            // result dialog appears.
            if (dialog.isShowing()) {
                dialog.dismiss();
                // Three outcomes: loaded with a valid username goes to success, loaded with an
                // invalid one goes to the warning, and a failed load shows the failure dialog.
                if (result) {
                    if (valid) {
                        paramSuccessDialog();
                    } else {
                        invalidUserName();
                    }
                } else {
                    paramFailedDialog();
                }
            }
        }
    }

    /**
     * Mirrors the cancel button; super is never called, so for any other strFrom the back key does
     * nothing.
     */
    @Override
    public void onBackPressed() {
        if (strFrom.equalsIgnoreCase("Splash")) {
            finish();
            startActivity(new Intent(PasswordDialog.this, ActivitySplashScreen.class));
        }
        else if (strFrom.equalsIgnoreCase("Options")) {
            startActivity(new Intent(PasswordDialog.this, ActivityOptions.class));
            finish();
        }
    }

}
