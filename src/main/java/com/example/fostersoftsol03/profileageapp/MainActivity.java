/*
 * Shows the home screen and checks an FTP server for app updates. onCreate reads feature flags,
 * support contact, language, activation date and FTP details from SessionManagement, then builds a
 * grid of feature tiles plus an options tile that is added in every case. onItemClick maps a
 * tapped tile's title back to its activity. checkApkFile compares each upgrade APK name on the
 * server with the running version and the version stored in the session, then opens an optional or
 * mandatory update dialog. Accepting runs DownloadNewApk: its downloadApk saves the file under
 * ProfitAgeApp on external storage, and the result either opens the package installer or shows an
 * error notice.
 */
package com.example.fostersoftsol03.profileageapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.example.fostersoftsol03.profileageapp.Itemsbatch.ActivityItemsBatch;
import com.example.fostersoftsol03.profileageapp.orderpickup.ActivityOrderPickup;
import com.example.fostersoftsol03.profileageapp.priceverification.ActivityPriceVerification;
import com.example.fostersoftsol03.profileageapp.stockentry.ActivityStockEntry;
import com.example.fostersoftsol03.profileageapp.stockorder.ActivityStockOrder;
import com.example.fostersoftsol03.profileageapp.stocktaking.ActivityStockTaking;

import helper.CustomAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import utils.MyStaticMethods;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {


    /**
     * FTP address and login values read from the session in onCreate.
     */
    private String strFTPUserName, strFTPPassword, strFTPAddress;
    /**
     * Shared by the update, error and notice dialogs. Each of those methods reassigns it, so a
     * listener that calls dialog.dismiss() acts on whichever dialog the field holds at that
     * moment.
     */
    private Dialog dialog;
    /**
     * Created in DownloadNewApk.onPreExecute and checked in onPostExecute, which acts on the
     * download result only while this dialog is still showing.
     */
    private ProgressDialog pd;
    /**
     * Session value "apk_name". downloadApk deletes a file with this name from the app folder
     * before saving a new APK.
     */
    private String strApkNameDelete;
    /**
     * Set to true when the mandatory update dialog is shown.
     */
    public boolean dialogBack;
    /**
     * path holds the local file of the last APK saved by downloadApk, and onPostExecute hands it
     * to the installer.
     */
    private String path, strLanguage, strActivationDate, strApkName;
    /**
     * Version parsed from the server APK name in checkApkFile. OptionalUpdate stores it in the
     * session when the user declines, so the optional prompt only returns for a higher version.
     */
    private float apkUpdateVersion;
    private SessionManagement sessionManagement;
    /**
     * Tile titles in grid order. onItemClick reads the tapped position here and compares the text
     * with the feature strings.
     */
    private ArrayList<String> alTitleList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        sessionManagement = new SessionManagement(MainActivity.this);
        // The flags below are unboxed into primitives, so each key must be present in this map; a
        // missing key would throw when unboxed.
        HashMap<String, Boolean> user = sessionManagement.getEnabledDetails();

        //Check which features are enabled
        boolean stockEntry = user.get("StockEntry");
        boolean stockTaking = user.get("StockTaking");
        boolean stockOrder = user.get("StockOrder");
        boolean priceCheck = user.get("PriceCheck");
        boolean orderPickUp = user.get("OrderPickup");
        boolean itemsBatch = user.get("ItemsBatch");

        //get stored session details
        HashMap<String, String> user1 = sessionManagement.getDetails();
        String strSupportName = user1.get("SupportName");
        String strTelephone = user1.get("SupportPhone");
        strLanguage = user1.get("Language");
        strActivationDate = user1.get("ActivationDate");
        strFTPAddress = user1.get("Address");
        strFTPUserName = user1.get("Username");
        strFTPPassword = user1.get("Password");
        strApkNameDelete = user1.get("apk_name");

        // The right-to-left layout is used only on API 16 or lower with language "HEB"; newer
        // versions always get activity_main.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            if (strLanguage.equalsIgnoreCase("HEB")) {
                setContentView(R.layout.activity_main_rtl);
            } else {
                setContentView(R.layout.activity_main);
            }
        } else {
            setContentView(R.layout.activity_main);
        }

        //Create the app folder on external storage
        try {
            // The mkdir result is ignored; if the folder already exists nothing changes, and
            // downloadApk creates it again if it is missing.
            File myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp");
            myDirectory.mkdir();
        } catch (Exception e) {
            e.printStackTrace();
        }

        alTitleList = new ArrayList<>();
        ArrayList<Integer> alIconList = new ArrayList<>();

        // Feature tiles appear only while the activation date is still after today; otherwise only
        // the options tile is shown along with a short notice. Titles and icons are added in
        // pairs, so both lists stay aligned index for index.
        if (checkActivationDate()) {
            if (stockTaking) {
                alTitleList.add(getString(R.string.text_stock_taking));
                alIconList.add(R.drawable.stocktakingicon);
            }
            if (stockEntry) {
                alTitleList.add(getString(R.string.text_stock_entry));
                alIconList.add(R.drawable.stockentryicon);
            }
            if (orderPickUp) {
                alTitleList.add(getString(R.string.text_order_pickup));
                alIconList.add(R.drawable.orderpickupicon);
            }
            if (priceCheck) {
                alTitleList.add(getString(R.string.text_price_check));
                alIconList.add(R.drawable.pricecheckicon);
            }
            if (stockOrder) {
                alTitleList.add(getString(R.string.text_stock_order));
                alIconList.add(R.drawable.stockentryicon);
            }
            if (itemsBatch) {
                alTitleList.add(getString(R.string.text_items_batch));
                alIconList.add(R.drawable.stocktakingicon);
            }
        } else {
            activationEndedDialog();
        }
        // Added outside the activation check, so ActivityOptions stays reachable after activation
        // ends.
        alTitleList.add(getString(R.string.text_options));
        alIconList.add(R.drawable.optionsicon);

        TextView tv_support_name = (TextView) findViewById(R.id.tv_support_name_main);
        tv_support_name.setText(strSupportName);
        TextView tv_telephone = (TextView) findViewById(R.id.tv_telephone_main);
        tv_telephone.setText(strTelephone);
        GridView gv_main = (GridView) findViewById(R.id.gv_main_dialog);
        // CustomAdapter gets titles and icons as parallel lists; index i of each describes tile i.
        gv_main.setAdapter(new CustomAdapter(this, alTitleList, alIconList));
        gv_main.setOnItemClickListener(this);

        // Runs the FTP update check synchronously inside onCreate.
        checkApkFile();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Matching by title text rather than position is needed because positions shift with the
        // enabled features. Each match starts its activity and finishes this one.
        if (alTitleList.get(position).equalsIgnoreCase(getString(R.string.text_stock_taking))) {
            Intent ip = new Intent(MainActivity.this, ActivityStockTaking.class);
            startActivity(ip);
            finish();
        }
        if (alTitleList.get(position).equalsIgnoreCase(getString(R.string.text_items_batch))) {
            Intent ip = new Intent(MainActivity.this, ActivityItemsBatch.class);
            startActivity(ip);
            finish();
        }
        if (alTitleList.get(position).equalsIgnoreCase(getString(R.string.text_options))) {
            Intent ip = new Intent(MainActivity.this, ActivityOptions.class);
            startActivity(ip);
            finish();
        }
        if (alTitleList.get(position).equalsIgnoreCase(getString(R.string.text_stock_entry))) {
            Intent ip = new Intent(MainActivity.this, ActivityStockEntry.class);
            startActivity(ip);
            finish();
        }
        if (alTitleList.get(position).equalsIgnoreCase(getString(R.string.text_stock_order))) {
            Intent ip = new Intent(MainActivity.this, ActivityStockOrder.class);
            startActivity(ip);
            finish();
        }
        if (alTitleList.get(position).equalsIgnoreCase(getString(R.string.text_price_check))) {
            Intent ip = new Intent(MainActivity.this, ActivityPriceVerification.class);
            startActivity(ip);
            finish();
        }
        if (alTitleList.get(position).equalsIgnoreCase(getString(R.string.text_order_pickup))) {
            Intent ip = new Intent(MainActivity.this, ActivityOrderPickup.class);
            startActivity(ip);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        // Not cancelable, so back or an outside tap cannot close it; only Yes or No can.
        builder.setCancelable(false);
        builder.setMessage(R.string.text_close_application);
        builder.setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // finish() closes this activity, and System.exit(0) then ends the whole process.
                finish();
                System.exit(0);
            }
        });
        builder.setNegativeButton(R.string.text_no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns true only when the stored activation date is strictly later than today, with both
     * dates at day precision in dd/MM/yyyy. A date equal to today or earlier gives false, and so
     * does text that does not parse. Example: one day ahead gives a difference of 86,400,000 ms,
     * which is above 0, so true; the same day gives 0, so false.
     */
    private boolean checkActivationDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        try {
            Date activationDate = simpleDateFormat.parse(strActivationDate);
            // Today is formatted and then parsed again so that it falls at midnight, like the
            // day-only activation date. With the raw current time, an activation date of today
            // would count as already past.
            Date currentDate = simpleDateFormat.parse(getCurrentDate());
            if (printDifference(activationDate, currentDate)) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    private String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String strCurrentDate = sdf.format(calendar.getTime());
        return strCurrentDate;
    }

    /**
     * Prints nothing; returns true only when startDate is strictly later than endDate in
     * milliseconds.
     */
    private boolean printDifference(Date startDate, Date endDate) {
        long different = startDate.getTime() - endDate.getTime();
        if (different > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows a non-cancelable notice and removes it after 2000 ms through a Handler on the calling
     * thread, which is the UI thread here.
     */
    private void activationEndedDialog() {
        Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_activation_ended);
        dialog.setCancelable(false);
        dialog.show();
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        };
        handler.postDelayed(runnable, 2000);
    }

    /**
     * Lists the server root and handles each name that starts with ProfitAgeApp_upgrade and ends
     * in .apk. Example: for ProfitAgeApp_upgrade_o_1-25.apk, index 21 gives type "o" and indices
     * 23–26 give "1-25", which is read as 1.25. Each file's failures are caught inside the loop,
     * so one bad name only skips that file.
     */
    private void checkApkFile() {
        FTPClient ftp = null;
        try {
            // permitAll allows the FTP calls to run on this thread, which is the UI thread when
            // called from onCreate.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            ftp = new FTPClient();
            // A 10-second connect timeout limits how long onCreate can block when the server is
            // unreachable.
            ftp.setConnectTimeout(10000);
            ftp.setControlEncoding("UTF-8");
            ftp.connect("files.example");
            ftp.login("updates@files.example", "FTP_PASSWORD_PLACEHOLDER");
            ftp.enterLocalPassiveMode();
            ftp.setCharset(Charset.forName("UTF-8"));
            // ASCII type is enough here because only the listing is read; downloadApk switches to
            // binary for the file itself.
            ftp.setFileType(FTP.ASCII_FILE_TYPE);
            FTPFile[] filesList = ftp.listFiles(); // get All file list type: directory + file
            Log.e("Connection and login", "Successfully");
            for (int fl = 0; fl < filesList.length; fl++) {
                try {
                    Log.e("File name", filesList[fl].getName());
                    if (filesList[fl].getName().startsWith("ProfitAgeApp_upgrade") && filesList[fl].getName().endsWith(".apk")) {
                        strApkName = filesList[fl].getName();
                        String strUpdateType = strApkName.substring(21, 22); // m or o
                        apkUpdateVersion = Float.parseFloat(strApkName.substring(23, 27).replace("-", "."));
                        Log.e("apkUpdateVersion+++: ", String.valueOf(apkUpdateVersion));
                        Log.e("strApkName+++: ", String.valueOf(strApkName));

                        // No stored version yet and no newer apk: remember this one and skip
                        if (sessionManagement.getApkVersion() == 0.0f
                                && !(apkUpdateVersion > Float.parseFloat(ActivitySplashScreen.Version))) {
                            ftp.logout();
                            ftp.disconnect();
                            // On a first run where the server has nothing newer, the session is
                            // seeded with this version and name, so later runs compare against it.
                            sessionManagement.setApkVersion(apkUpdateVersion);
                            sessionManagement.setapkName(strApkName);
                            continue;
                        }

                        // optional Update Code
                        if (strUpdateType.equalsIgnoreCase("o")) {
                            Log.e("apkUpdateVersion+++:R ", String.valueOf(sessionManagement.getApkVersion()));
                            Log.e("strApkName+++:R ", String.valueOf(strApkNameDelete));
                            boolean updateApk = false;

                            // With nothing stored, the optional update is compared with the
                            // running version (ActivitySplashScreen.Version); otherwise it is
                            // compared with the stored version. Example: stored 1.2 and server
                            // 1.25 gives a prompt; stored 1.25 gives none.
                            if (sessionManagement.getApkVersion() == 0.0f) {
                                sessionManagement.setapkName("dummy name");
                                if (apkUpdateVersion > Float.parseFloat(ActivitySplashScreen.Version)) {
                                    updateApk = true;
                                }
                            } else if (apkUpdateVersion > sessionManagement.getApkVersion()) {
                                updateApk = true;
                            }
                            Log.e("updateApk+++:R ", String.valueOf(updateApk));
                            // The client is logged out before any dialog opens; a download opens
                            // its own connection in downloadApk.
                            ftp.logout();
                            ftp.disconnect();
                            if (updateApk) {
                                Log.e("updateApk+++:R 1", String.valueOf(updateApk));
                                // Inside this block the type is always "o", so OptionalUpdate is
                                // the branch taken.
                                if (strUpdateType.equalsIgnoreCase("o")) {
                                    OptionalUpdate(String.valueOf(apkUpdateVersion));
                                } else if (strUpdateType.equalsIgnoreCase("m")) {
                                    MandatoryUpdate(String.valueOf(apkUpdateVersion));
                                }
                            }
                        }

                        // mandatory Update Code
                        if (strUpdateType.equalsIgnoreCase("m")) {
                            Log.e("apkUpdateVersion+++: ", String.valueOf(apkUpdateVersion));
                            Log.e("strApkName+++: ", String.valueOf(strApkName));
                            boolean updateApk = false;

                            // A mandatory update ignores the stored version and only needs to
                            // exceed the running version, so declining an optional update never
                            // suppresses it.
                            if (apkUpdateVersion > Float.parseFloat(ActivitySplashScreen.Version)) {
                                updateApk = true;
                            }
                            ftp.logout();
                            ftp.disconnect();
                            if (updateApk) {
                                Log.e("updateApk+++:R 1", String.valueOf(updateApk));
                                // Inside this block the type is always "m", so MandatoryUpdate is
                                // the branch taken.
                                if (strUpdateType.equalsIgnoreCase("o")) {
                                    OptionalUpdate(String.valueOf(apkUpdateVersion));
                                } else if (strUpdateType.equalsIgnoreCase("m")) {
                                    MandatoryUpdate(String.valueOf(apkUpdateVersion));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A name too short for the substrings, or a version that does not parse as a
                    // float, lands here and skips only this file.
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Downloads every matching upgrade APK in the server root into the ProfitAgeApp folder,
     * deleting the file named by strApkNameDelete first. Returns the result of the last
     * retrieveFile call, or false if nothing matched or a connection step failed. Runs from
     * DownloadNewApk.doInBackground, off the UI thread.
     */
    private boolean downloadApk() {
        boolean status = false;
        try {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            FTPClient ftp = new FTPClient();
            File dir = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp");
            if (!dir.exists()) {
                dir.mkdir();
            }
            ftp.setControlEncoding("UTF-8");
            ftp.connect("files.example");
            ftp.login("updates@files.example", "FTP_PASSWORD_PLACEHOLDER");
            ftp.enterLocalPassiveMode();
            ftp.setCharset(Charset.forName("UTF-8"));
            // Binary type keeps the APK bytes unchanged, whereas ASCII mode may rewrite line
            // endings.
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            FTPFile[] filesList = ftp.listFiles(); // get All file list type: directory + file
            Log.e("Connection and login", "Successfully");
            for (int fl = 0; fl < filesList.length; fl++) {
                try {
                    Log.e("File name", filesList[fl].getName());
                    if (filesList[fl].getName().startsWith("ProfitAgeApp_upgrade") && filesList[fl].getName().endsWith(".apk")) {
                        Log.e("++..........", dir + File.separator + strApkNameDelete);
                        File file = new File(dir + File.separator, strApkNameDelete);
                        if (file.exists()) {
                            file.delete();
                            Log.e("findApk..........", "found++++++++");
                        }
                        FileOutputStream desFileStream = new FileOutputStream(dir + File.separator + filesList[fl].getName());
                        // Overwritten on every match, so after the loop path names the last file
                        // saved.
                        path = dir + File.separator + filesList[fl].getName();
                        Log.e("path..........", "" + path);
                        Log.e("desFileStream..........", "" + desFileStream);
                        // Writes the remote file into the stream; the stream is closed on the next
                        // lines before anything else uses the file.
                        status = ftp.retrieveFile(filesList[fl].getName(), desFileStream); //download the apk
                        Log.e("status1", "" + status);
                        desFileStream.close();
                        MyStaticMethods.RefreshFileSystem(getBaseContext(), filesList[fl].toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached only if no exception escapes the outer steps, because each file's failures
            // are caught inside the loop.
            ftp.logout();
            ftp.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Shows a progress dialog on the UI thread, runs downloadApk on a worker thread, then back on
     * the UI thread either opens the installer or shows the error notice.
     */
    private class DownloadNewApk extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(MainActivity.this);
            pd.setMessage(getString(R.string.downloading_updates));
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return downloadApk();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // If the progress dialog is no longer showing, the result is dropped and neither the
            // installer nor the error notice appears.
            if (pd.isShowing()) {
                pd.dismiss();
                if (result) {
                    Log.e("i++++++++", "install new apk");
                    OpenNewVersion(path);
                } else {
                    errorDialog();
                }
            }

        }
    }

    /**
     * Offers the update as a cancelable choice. Yes starts DownloadNewApk. No shows a 2-second
     * notice and stores apkUpdateVersion, so checkApkFile prompts again only for a higher version.
     * Closing with back or an outside tap stores nothing, so the same version is offered on the
     * next launch.
     */
    private void OptionalUpdate(String apk_version) {
        dialog = new Dialog(MainActivity.this);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            if (strLanguage.equalsIgnoreCase("HEB")) {
                dialog.setContentView(R.layout.dialog_optional_update_apk_rtl);
            } else {
                dialog.setContentView(R.layout.dialog_optional_update_apk);
            }
        } else {
            dialog.setContentView(R.layout.dialog_optional_update_apk);
        }
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawableResource(R.color.barcodebackground);
        TextView tv_apk_version = (TextView) dialog.findViewById(R.id.tv_apk_version);
        Button btn_yes = (Button) dialog.findViewById(R.id.btn_yes);
        Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
        tv_apk_version.setText(apk_version);
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new DownloadNewApk().execute();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must run before downloadLaterFromSettingDialog, because that call replaces the
                // shared dialog field.
                dialog.dismiss();
                downloadLaterFromSettingDialog();
                // Saving the declined version makes later optional checks compare against it
                // rather than the running version.
                sessionManagement.setApkVersion(apkUpdateVersion);

            }
        });
        dialog.show();
    }

    /**
     * Shows the new version with a single OK button that starts DownloadNewApk. The dialog is
     * cancelable, but its cancel listener finishes the activity and exits the process, so back or
     * an outside tap closes the app instead of skipping the update.
     */
    private void MandatoryUpdate(String apk_version) {
        Log.e("updateApk+++:R 4", "FALSE");
        dialogBack = true;
        dialog = new Dialog(MainActivity.this);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            if (strLanguage.equalsIgnoreCase("HEB")) {
                dialog.setContentView(R.layout.dialog_mandatory_update_apk_rtl);
            } else {
                dialog.setContentView(R.layout.dialog_mandatory_update_apk);
            }
        } else {
            dialog.setContentView(R.layout.dialog_mandatory_update_apk);
        }
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawableResource(R.color.barcodebackground);
        TextView tv_apk_version = (TextView) dialog.findViewById(R.id.tv_apk_version);
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        tv_apk_version.setText(apk_version);
        Log.e("updateApk+++:R 5", "FALSE");
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new DownloadNewApk().execute();
            }
        });
        dialog.show();
        // Registering this after show() still works, because a cancel can only come from later
        // user input.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
                System.exit(0);
            }
        });
    }

    /**
     * Sends the file to the system installer as a file URI with the APK MIME type;
     * FLAG_ACTIVITY_NEW_TASK starts it in its own task.
     */
    void OpenNewVersion(String location) {
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        intent.setDataAndType(Uri.fromFile(new File(location)), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Non-cancelable notice shown when the download fails. The Runnable dismisses whatever the
     * shared dialog field holds after 2000 ms.
     */
    private void errorDialog() {
        dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_error_downloading_upgrade_apk);
        dialog.setCancelable(false);
        dialog.show();
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        };
        handler.postDelayed(runnable, 2000);
    }

    /**
     * Non-cancelable notice shown after an optional update is declined, dismissed from the shared
     * field after 2000 ms.
     */
    private void downloadLaterFromSettingDialog() {
        dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_upgrade_apk_from_setting);
        dialog.setCancelable(false);
        dialog.show();
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        };
        handler.postDelayed(runnable, 2000);
    }
}
