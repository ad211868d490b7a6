/*
 * Shows a stock-entry document's items in a tabbed pager. When the user leaves after making
 * changes, it writes the document's rows to a CSV file in external storage and can upload that
 * file over FTP. onCreate copies the login, support and current-document details from
 * SessionManagement into fields that the export and upload steps reuse later. onBackPressed checks
 * the session's changed flag; when it is set, showExportDialog offers three choices: export and
 * upload through createCSVDocument, save locally through saveCSVDocument, or cancel.
 * createCSVDocument passes the finished file to UploadFtpFile, and the result of its background
 * uploadFile call decides whether the database records the upload and the activity returns to
 * ActivityStockEntry.
 */
package com.example.fostersoftsol03.profileageapp.stockentry;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fostersoftsol03.profileageapp.R;
import com.example.fostersoftsol03.profileageapp.SessionManagement;

import helper.DatabaseHelper;
import helper.stockentry.TabsPagerAdapterStockEntry;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.net.ftp.FTPClient;

import utils.InternetConnectionCheck;
import utils.MyStaticMethods;

/**
 * Each path that goes back to ActivityStockEntry first clears the session's change flag and
 * document info, then finishes this activity.
 */
public class ActivityDocumentItemsStockEntry extends FragmentActivity{
    private ViewPager viewPager;
    private TabsPagerAdapterStockEntry mAdapter;
    /**
     * Set from the "AfterDelete" intent extra and only checked for null, which decides which tab
     * opens first.
     */
    public static String strDelete;
    /**
     * The FTP address, user name and password come from the session's user details, and uploadFile
     * connects with them. createCSVDocument uploads only when all three are non-null and
     * non-empty.
     */
    private String strFTPAddress;
    private String strFTPUserName;
    private String strFTPPassword;
    private String strDocumentName;
    /**
     * The document metadata below is loaded from the session's document info and becomes the
     * header line of the CSV file.
     */
    private String strCreatedDate;
    private String strUploadedDate;
    private String strOperatorName;
    private String strAppVersion;
    private String strAppUserName;
    private String strDeviceID;
    /**
     * Besides going into the header, the random number is part of the generated file name,
     * together with the prefix, document name, user name and operator.
     */
    private String strRandomNumber;
    private SessionManagement sessionManagement;
    private DatabaseHelper db;
    /**
     * Holds the CSV file's path rather than a directory. It is reassigned by deleteMyFile,
     * createCSVDocument and saveCSVDocument, and createCSVDocument hands it to the upload task.
     */
    private File myDirectory;
    /**
     * Shared with UploadFtpFile, which shows it before the upload and checks whether it is still
     * showing afterwards.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        strDelete = getIntent().getStringExtra("AfterDelete");
        sessionManagement = new SessionManagement(this);
        dialog = new ProgressDialog(this);
        // The language value from this map chooses both the locale and the layout below.
        HashMap<String, String> user = sessionManagement.getDetails();
        String strSupportName = user.get("SupportName");
        String strTelephone = user.get("SupportPhone");
        strAppVersion = user.get("Version");
        strAppUserName = user.get("AppUsername");
        String strLanguage = user.get("Language");
        strFTPAddress = user.get("Address");
        strFTPUserName = user.get("Username");
        strFTPPassword = user.get("Password");

        HashMap<String, String> documentInfo = sessionManagement.getDocumentInfo();
        strDocumentName = documentInfo.get("document_name");
        strOperatorName = documentInfo.get("operator_name");
        strCreatedDate = documentInfo.get("created_name");
        strUploadedDate = documentInfo.get("uploaded_name");
        strRandomNumber = documentInfo.get("random_number");

        //set language into locale
        if (strLanguage.equalsIgnoreCase("HEB")) {
            // Java's Locale uses the code "iw" for Hebrew. Updating the base context's
            // configuration makes later resource lookups resolve the Hebrew strings.
            final String LOCALE_HEBREW = "iw";
            Locale mLocale = new Locale(LOCALE_HEBREW);
            Locale.setDefault(mLocale);
            Configuration config = new Configuration();
            config.locale = mLocale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }

        // On API 16 and below, Hebrew gets a separate right-to-left layout because the platform
        // only supports RTL mirroring from API 17. Newer versions use the same layout for every
        // language.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            if (strLanguage.equalsIgnoreCase("HEB"))
                setContentView(R.layout.activity_document_items_rtl);
            else
                setContentView(R.layout.activity_document_items);
        } else {
            setContentView(R.layout.activity_document_items);
        }
        // The ANDROID_ID read here is written into the CSV header as the device identifier.
        strDeviceID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        db = new DatabaseHelper(this);
        TextView tv_support_name = (TextView) findViewById(R.id.tv_support_name_document_items);
        tv_support_name.setText(strSupportName);

        TextView tv_telephone = (TextView) findViewById(R.id.tv_telephone_document_items);
        tv_telephone.setText(strTelephone);

        viewPager = (ViewPager) findViewById(R.id.vp_document_items);
        mAdapter = new TabsPagerAdapterStockEntry(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);

        // When the activity is reopened after a delete, it jumps to the second page (index 1) and
        // hides the keyboard. Otherwise it starts on the first page.
        if (strDelete != null) {
            viewPager.setCurrentItem(1);
            MyStaticMethods.hideKeyboard(ActivityDocumentItemsStockEntry.this);
        } else {
            viewPager.setCurrentItem(0);
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Hides the keyboard whenever any page other than the first is selected, so the keyboard
        // stays available only on page 0.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position != 0) {
                    MyStaticMethods.hideKeyboard(ActivityDocumentItemsStockEntry.this);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Reached only from onBackPressed when the session reports unsaved changes. The document's
     * rows are fetched only after the user picks an option.
     */
    private void showExportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Because the dialog is not cancelable, Back and outside touches cannot dismiss it; the
        // user has to choose one of the three buttons.
        builder.setCancelable(false);
        builder.setMessage(R.string.text_export_to_csv);
        builder.setPositiveButton(R.string.text_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The table name is built from the "SE_" prefix, the document name and the
                        // app user name, matching the prefix used for the CSV file name.
                        Cursor c=db.getAllItemsDocument(MyStaticMethods.getTableName("SE_",strDocumentName,strAppUserName));
                        createCSVDocument(c);
                    }
                });

        builder.setNegativeButton(R.string.text_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // "No" still writes the CSV locally but never uploads, then leaves the
                        // screen at once, whatever the outcome of the write.
                        Cursor c=db.getAllItemsDocument(MyStaticMethods.getTableName("SE_",strDocumentName,strAppUserName));
                        saveCSVDocument(c);
                        startActivity(new Intent(ActivityDocumentItemsStockEntry.this, ActivityStockEntry.class));
                        sessionManagement.clearChange();
                        sessionManagement.clearDocumentInfo();
                        finish();

                    }
                });

        builder.setNeutralButton(R.string.text_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel closes the dialog without clearing the change flag, so the next
                        // Back press asks again.
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Stamps the document with a new modified time and rewrites its CSV from scratch: one header
     * line, then one line per cursor row. On a write failure it shows a toast and stays on this
     * screen. After a successful write it either starts the FTP upload or, with no network or FTP
     * settings, returns to the list.
     */
    private void createCSVDocument(Cursor cursor) {
        // The values are the document name, the current time as the modified date and the
        // unchanged uploaded date. The uploaded date is only replaced after a successful upload.
        db.updateDocument(new String[]{strDocumentName, MyStaticMethods.getCurrentDateTime(), strUploadedDate});
        String strDocumentName1 = strDocumentName;
        String strOperatorName1 = strOperatorName;
        String strModifiedDate = MyStaticMethods.getCurrentDateTime();
        String strCreatedDate2 = strCreatedDate;
        String strUploadedDate1;

        if (InternetConnectionCheck.isNetworkAvaliable(this) && strFTPAddress != null && strFTPPassword != null && strFTPUserName != null
                && !strFTPUserName.equalsIgnoreCase("") && !strFTPPassword.equalsIgnoreCase("") && !strFTPAddress.equalsIgnoreCase("")) {
            strUploadedDate1 = MyStaticMethods.getCurrentDateTime();
        } else
            strUploadedDate1 = strUploadedDate;

        String strRandomNumber1 = strRandomNumber;

        //deleting csv first and then creating new.
        deleteMyFile(MyStaticMethods.getFileName("SE_",strDocumentName, strAppUserName, strRandomNumber, strOperatorName));
        // The file name comes from the same getFileName arguments as the delete above, so the old
        // file is removed and the new one is created at the same path.
        myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp", MyStaticMethods.getFileName("SE_",strDocumentName, strAppUserName, strRandomNumber, strOperatorName));

        try {
            // Opens in append mode, but the file was just deleted, so writing starts from an empty
            // file with the header.
            FileOutputStream fileOutputStream = new FileOutputStream(myDirectory, true);
            Writer writer1 = new BufferedWriter(new OutputStreamWriter(fileOutputStream));

            // write headers
            writer1.append(strDocumentName1);
            // The header fields are document name, operator, created date, modified time, app
            // version, device ID and random number, separated by commas and ending in CRLF.
            writer1.append(",");
            writer1.append(strOperatorName1);
            writer1.append(",");
            writer1.append(strCreatedDate2);
            writer1.append(",");
            writer1.append(strModifiedDate);
            writer1.append(",");
            writer1.append(strAppVersion);
            writer1.append(",");
            writer1.append(strDeviceID);
            writer1.append(",");
            writer1.append(strRandomNumber1);
            writer1.append("\r\n");

            // Closing flushes the buffered header to disk before the data rows are appended after
            // it.
            writer1.close();

            // write data
            if (cursor.moveToFirst()) {
                // Each row reopens the file in append mode and closes it, so rows follow the
                // header in cursor order. Columns 1 to 5 and then 7 are written; columns 0 and 6
                // are skipped. For example, a row (10, a, b, c, d, e, x, null) becomes
                // "a,b,c,d,e,".
                do {
                    FileOutputStream fileOutputStream1 = new FileOutputStream(myDirectory, true);
                    Writer writer2 = new BufferedWriter(new OutputStreamWriter(fileOutputStream1));
                    writer2.append(cursor.getString(1));
                    writer2.append(",");
                    writer2.append(cursor.getString(2));
                    writer2.append(",");
                    writer2.append(cursor.getString(3));
                    writer2.append(",");
                    writer2.append(cursor.getString(4));
                    writer2.append(",");
                    writer2.append(cursor.getString(5));
                    writer2.append(",");
                    // A null in column 7 becomes an empty last field, so every data line still has
                    // six comma-separated fields.
                    if (cursor.getString(7) != null)
                        writer2.append(cursor.getString(7));
                    else
                        writer2.append("");
                    writer2.append("\r\n");

                    writer2.close();

                } while (cursor.moveToNext());
            }

            // refresh the file system
            MyStaticMethods.RefreshFileSystem(getBaseContext(), myDirectory.toString());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Returning here skips both the upload and the navigation, leaving the user on this
            // screen with the change flag still set.
            Toast.makeText(this, getString(R.string.text_export_failed), Toast.LENGTH_LONG).show();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.text_export_failed), Toast.LENGTH_LONG).show();
            return;
        }

        // Repeats the earlier check: the network must be available and all three FTP settings must
        // be non-null and non-empty.
        if(InternetConnectionCheck.isNetworkAvaliable(this) && strFTPAddress != null && strFTPPassword != null
                && strFTPUserName != null && !strFTPUserName.equalsIgnoreCase("") && !strFTPPassword.equalsIgnoreCase("") && !strFTPAddress.equalsIgnoreCase(""))
        {
            // The upload runs off the UI thread, and the navigation back to the list waits for its
            // result in onPostExecute.
            new UploadFtpFile().execute(myDirectory);
        }else
        {
            // Without a network or FTP settings, the file is only saved locally. The screen still
            // returns to the list and shows the success message.
            startActivity(new Intent(ActivityDocumentItemsStockEntry.this, ActivityStockEntry.class));
            sessionManagement.clearChange();
            finish();
            sessionManagement.clearDocumentInfo();
            Toast.makeText(this, getString(R.string.text_uploade_success), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the same header and row format as createCSVDocument. Errors are only logged, with no
     * toast, refresh or upload, and the caller leaves the screen either way.
     */
    private void saveCSVDocument(Cursor cursor) {
        db.updateDocument(new String[]{strDocumentName, MyStaticMethods.getCurrentDateTime(), strUploadedDate});
        String strDocumentName1 = strDocumentName;
        String strOperatorName1 = strOperatorName;
        String strModifiedDate = MyStaticMethods.getCurrentDateTime();
        String strCreatedDate2 = strCreatedDate;
        String strUploadedDate1 = strUploadedDate;
        String strRandomNumber1 = strRandomNumber;

        //deleting csv first and then creating new.
        deleteMyFile(MyStaticMethods.getFileName("SE_",strDocumentName, strAppUserName, strRandomNumber, strOperatorName));
        myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp", MyStaticMethods.getFileName("SE_",strDocumentName, strAppUserName, strRandomNumber, strOperatorName));

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(myDirectory, true);
            Writer writer1 = new BufferedWriter(new OutputStreamWriter(fileOutputStream));

            // write headers
            writer1.append(strDocumentName1);
            writer1.append(",");
            writer1.append(strOperatorName1);
            writer1.append(",");
            writer1.append(strCreatedDate2);
            writer1.append(",");
            writer1.append(strModifiedDate);
            writer1.append(",");
            writer1.append(strAppVersion);
            writer1.append(",");
            writer1.append(strDeviceID);
            writer1.append(",");
            writer1.append(strRandomNumber1);
            writer1.append("\r\n");

            writer1.close();

            // write data
            if (cursor.moveToFirst()) {
                do {
                    FileOutputStream fileOutputStream1 = new FileOutputStream(myDirectory, true);
                    Writer writer2 = new BufferedWriter(new OutputStreamWriter(fileOutputStream1));
                    writer2.append(cursor.getString(1));
                    writer2.append(",");
                    writer2.append(cursor.getString(2));
                    writer2.append(",");
                    writer2.append(cursor.getString(3));
                    writer2.append(",");
                    writer2.append(cursor.getString(4));
                    writer2.append(",");
                    writer2.append(cursor.getString(5));
                    writer2.append(",");
                    if (cursor.getString(7) != null)
                        writer2.append(cursor.getString(7));
                    else
                        writer2.append("");
                    writer2.append("\r\n");

                    writer2.close();

                } while (cursor.moveToNext());
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The boolean returned by delete is ignored, so a missing file is not treated as an error.
     */
    private void deleteMyFile(String file) {
        myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp", file);
        myDirectory.delete();
    }

    @Override
    public void onBackPressed() {
        // With unsaved changes, the export dialog decides what happens. Otherwise it goes straight
        // back to the stock-entry list and clears the session state.
        if (sessionManagement.isChanged()) {
            showExportDialog();
        } else {
            startActivity(new Intent(this, ActivityStockEntry.class));
            sessionManagement.clearChange();
            sessionManagement.clearDocumentInfo();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Uploads the exported CSV in the background while a non-cancelable progress dialog blocks the
     * screen. On success it records the upload in the database and leaves the activity.
     */
    private class UploadFtpFile extends AsyncTask<File, Void, Boolean> {
        @Override
        protected Boolean doInBackground(File... params) {
            // Only the first file passed to execute is uploaded.
            return uploadFile(params[0]);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage(ActivityDocumentItemsStockEntry.this.getString(R.string.text_uploading));
            dialog.setCancelable(false); // user has to wait for the upload to finish
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // after performing upload process this method is called
            if (dialog.isShowing()) {
                // Acts on the result only if the progress dialog is still showing.
                dialog.dismiss();
                // On success, the document's modified and uploaded dates are both set to now. Any
                // earlier uploaded-table entry with this file name is replaced with a fresh one
                // before leaving.
                if (result) {
                    //document uploaded
                    db.updateDocument(new String[]{strDocumentName,MyStaticMethods.getCurrentDateTime(),MyStaticMethods.getCurrentDateTime()});

                    //delete file from upload table if same file has already uploaded
                    db.deleteUploadedDocument(MyStaticMethods.getFileName("SE_",strDocumentName,strAppUserName,strRandomNumber,strOperatorName));

                    //add into uploaded table
                    db.addFile(new String[]{MyStaticMethods.getFileName("SE_",strDocumentName,strAppUserName,strRandomNumber,strOperatorName), MyStaticMethods.getCurrentDateTime()});
                    Toast.makeText(getApplicationContext(), getString(R.string.text_uploade_success1), Toast.LENGTH_LONG).show();
                    startActivity(new Intent(ActivityDocumentItemsStockEntry.this, ActivityStockEntry.class));
                    sessionManagement.clearChange();
                    sessionManagement.clearDocumentInfo();
                    finish();
                } else {
                    // On failure the activity stays open with the change flag set, so pressing
                    // Back offers the export again.
                    Toast.makeText(getApplicationContext(), getString(R.string.text_upload_failed), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Returns true only when storeFile reports success. Any exception during connect, login,
     * opening the file or storing leaves the result false.
     */
    private boolean uploadFile(File file) {
        boolean upload = false;
        FTPClient ftp;
        try {
            ftp = new FTPClient();
            ftp.setControlEncoding("UTF-8");

            // Drops the first six characters of the stored address and connects on port 21. An
            // address shorter than six characters throws, which the outer catch turns into a false
            // result.
            ftp.connect(strFTPAddress.substring(6), 21); // connect to ftp server
            ftp.login(strFTPUserName, strFTPPassword); // login to ftp server

            // Passive mode makes the client open the data connections. ASCII type lets the server
            // convert the CRLF line endings to its own form, as FTP defines.
            ftp.enterLocalPassiveMode();
            ftp.setCharset(Charset.forName("UTF-8"));
            ftp.setFileType(FTPClient.ASCII_FILE_TYPE);
            Log.e("Connection and login", "Successfully");

            // The remote file keeps the same name as the local CSV.
            String testName = file.getName();
            FileInputStream fis = new FileInputStream(file);

            try {
                // If logout or disconnect throws after storeFile succeeded, the inner catch keeps
                // the upload counted as successful.
                upload = ftp.storeFile(testName, fis); // uploading the file

                // closing the FTP stream
                ftp.logout();
                ftp.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return upload;
    }
}
