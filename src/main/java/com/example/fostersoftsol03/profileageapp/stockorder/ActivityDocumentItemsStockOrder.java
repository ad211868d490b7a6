/*
 * Shows a stock-order document's items in a two-page pager, and when the user backs out of an
 * edited document, writes its rows to a comma-separated file in external storage. The header and
 * file name come from session values read once in onCreate. The file is always built by deleting
 * any old copy, writing a header line, then appending one line per item row from the document's
 * table. After an export, when a network and FTP settings are present, an AsyncTask uploads the
 * file and, on success, updates the database records and returns to the document list.
 */
package com.example.fostersoftsol03.profileageapp.stockorder;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import helper.stockorder.TabsPagerAdapterStockOrder;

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

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import utils.InternetConnectionCheck;
import utils.MyStaticMethods;

/**
 * Holds the session, document and FTP values read in onCreate, which the export and upload methods
 * reuse without reading the session again.
 */
public class ActivityDocumentItemsStockOrder extends FragmentActivity {

    private ViewPager viewPager;
    private TabsPagerAdapterStockOrder mAdapter;
    /**
     * Taken from the "AfterDelete" intent extra; any non-null value opens the pager on its second
     * page. It is static, so it is shared by every instance of this activity.
     */
    public static String strDelete;
    private SessionManagement sessionManagement;
    private String strAppVersion, strAppUserName, strDeviceID, strOperatorName, strDocumentName, strCreatedDate, strUploadedDate, strRandomNumber;
    private DatabaseHelper db;
    /**
     * Despite its name, this holds the CSV file itself. deleteMyFile and both writers reassign it,
     * and createCSVDocument passes it to the upload task.
     */
    private File myDirectory;

    private ProgressDialog dialog;
    /**
     * Read from the session keys "Address", "Username" and "Password". An upload is attempted only
     * when all three are non-null and non-empty.
     */
    private String strFTPAddress, strFTPUserName, strFTPPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the first layout is already drawn full screen.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        strDelete = getIntent().getStringExtra("AfterDelete");
        sessionManagement = new SessionManagement(this);
        dialog = new ProgressDialog(this);

        final HashMap<String, String> user = sessionManagement.getDetails();
        String strSupportName = user.get("SupportName");
        String strTelephone = user.get("SupportPhone");
        strAppVersion = user.get("Version");
        strAppUserName = user.get("AppUsername");
        final String strLanguage = user.get("Language");

        // Ftp
        strFTPAddress = user.get("Address");
        strFTPUserName = user.get("Username");
        strFTPPassword = user.get("Password");

        // Get saved document details from session management
        HashMap<String, String> documentInfo = sessionManagement.getDocumentInfo();

        // Document details are copied into fields once here, so a later change to the session's
        // document info is not seen by the export methods.
        strDocumentName = documentInfo.get("document_name");
        strOperatorName = documentInfo.get("operator_name");
        strCreatedDate = documentInfo.get("created_name");
        strUploadedDate = documentInfo.get("uploaded_name");
        strRandomNumber = documentInfo.get("random_number");

        // For "HEB" (in any case) the default locale and the base resources switch to "iw" before
        // the layout is inflated, so the inflated strings use Hebrew resources.
        if (strLanguage.equalsIgnoreCase("HEB")) {
            String LOCALE_HEBREW = "iw";
            Locale mLocale = new Locale(LOCALE_HEBREW);
            Locale.setDefault(mLocale);
            Configuration config = new Configuration();
            config.locale = mLocale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }

        // The separate RTL layout is used only on API level JELLY_BEAN or lower; newer devices
        // with HEB use the normal layout under the Hebrew locale.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB")) {
            setContentView(R.layout.activity_document_items_rtl);
        } else {
            setContentView(R.layout.activity_document_items);
        }

        // This ID is written into the CSV header line.
        strDeviceID = android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        db = new DatabaseHelper(this);

        TextView tv_support_name = (TextView) findViewById(R.id.tv_support_name_document_items);
        tv_support_name.setText(strSupportName);

        TextView tv_telephone = (TextView) findViewById(R.id.tv_telephone_document_items);
        tv_telephone.setText(strTelephone);

        // Initilization
        viewPager = (ViewPager) findViewById(R.id.vp_document_items);
        mAdapter = new TabsPagerAdapterStockOrder(getSupportFragmentManager());

        viewPager.setAdapter(mAdapter);

        // Coming back after a delete shows the second page and closes the keyboard; otherwise the
        // first page is shown.
        if (strDelete != null) {
            viewPager.setCurrentItem(1);
            MyStaticMethods.hideKeyboard(this);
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

        // Hides the keyboard whenever a page other than the first is selected.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position != 0) {
                    MyStaticMethods.hideKeyboard(ActivityDocumentItemsStockOrder.this);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Offers three choices when leaving an edited document: Yes exports and may upload, No saves
     * the file locally and leaves, and Cancel stays here. setCancelable(false) means one of the
     * buttons must be chosen.
     */
    private void showExportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(R.string.text_export_to_csv);

        builder.setPositiveButton(R.string.text_yes,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // The cursor is read from the document's table, whose name is built from
                        // the "SO_" prefix, the document name and the app user name.
                        createCSVDocument(db.getAllItemsDocument(MyStaticMethods.getTableName("SO_", strDocumentName, strAppUserName)));
                    }
                });

        builder.setNegativeButton(R.string.text_no,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // saveCSVDocument catches its own errors, so navigation and clearing the
                        // session happen even when the file could not be written.
                        saveCSVDocument(db.getAllItemsDocument(MyStaticMethods.getTableName("SO_", strDocumentName, strAppUserName)));
                        startActivity(new Intent(ActivityDocumentItemsStockOrder.this, ActivityStockOrder.class));
                        sessionManagement.clearChange();
                        sessionManagement.clearDocumentInfo();
                        finish();
                    }
                });

        builder.setNeutralButton(R.string.text_cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Writes the CSV file and then either starts an FTP upload or returns to the list at once. A
     * write error shows a toast and keeps the user on this screen.
     */
    private void createCSVDocument(Cursor cursor) {

        // The array holds name, modified time and uploaded time. The modified time becomes now,
        // but the old upload date is kept until an upload succeeds.
        db.updateDocument(new String[]{strDocumentName, MyStaticMethods.getCurrentDateTime(), strUploadedDate});

        String document = strDocumentName;
        String operator = strOperatorName;
        String modDate = MyStaticMethods.getCurrentDateTime();
        String creDate = strCreatedDate;
        String randomNumber = strRandomNumber;

        String uploaded;
        if (InternetConnectionCheck.isNetworkAvaliable(this) && strFTPAddress != null && strFTPPassword != null & !(strFTPUserName==null || strFTPUserName.equalsIgnoreCase("")) && !strFTPPassword.equalsIgnoreCase("") && !strFTPAddress.equalsIgnoreCase("")) {
            uploaded = MyStaticMethods.getCurrentDateTime();
        } else {
            uploaded = strUploadedDate;
        }

        // The old file must be deleted first because every stream below opens in append mode.
        // Without this, a second export would add another header and duplicate all the item lines.
        deleteMyFile(MyStaticMethods.getFileName("SO_", strDocumentName, strAppUserName, strRandomNumber, strOperatorName));
        myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp", MyStaticMethods.getFileName("SO_", strDocumentName, strAppUserName, strRandomNumber, strOperatorName));

        try {
            // Header
            FileOutputStream fileOutput = new FileOutputStream(myDirectory, true);
            // The header line is document, operator, created, modified, app version, device ID and
            // random number, comma-separated and ended with CRLF, for example "D1,Op,c,m,v,id,42".
            // Values are written as they are, without quoting.
            Writer out = new BufferedWriter(new OutputStreamWriter(fileOutput));
            // Doc name
            out.append(document);
            out.append(",");
            // Operator name
            out.append(operator);
            out.append(",");
            // created date && time
            out.append(creDate);
            out.append(",");
            // modified date && time
            out.append(modDate);
            out.append(",");
            // version
            out.append(strAppVersion);
            out.append(",");
            // Device ID
            out.append(strDeviceID);
            out.append(",");
            // Random number
            out.append(randomNumber);

            out.append("\r\n");
            out.close();

            // Writes one line per row using columns 1 to 5 and then 7; columns 0 and 6 are not
            // written. A null in column 7 gives an empty last field. An empty cursor leaves a file
            // that holds only the header. The file is reopened in append mode for each row.
            if (cursor.moveToFirst()) {
                do {
                    // Items
                    FileOutputStream fileOutput1 = new FileOutputStream(myDirectory, true);
                    Writer out1 = new BufferedWriter(new OutputStreamWriter(fileOutput1));
                    out1.append(cursor.getString(1));
                    out1.append(",");
                    out1.append(cursor.getString(2));
                    out1.append(",");
                    out1.append(cursor.getString(3));
                    out1.append(",");
                    out1.append(cursor.getString(4));
                    out1.append(",");
                    out1.append(cursor.getString(5));
                    out1.append(",");
                    if (cursor.getString(7) !=null) {
                        out1.append(cursor.getString(7));
                    } else {
                        out1.append("");
                    }
                    out1.append("\r\n");
                    out1.close();
                } while (cursor.moveToNext());
            }

            // Reached only after the header and all rows were written without an exception.
            MyStaticMethods.RefreshFileSystem(getBaseContext(), myDirectory.toString());

        } catch (FileNotFoundException e) {
            // Returning here skips the upload and leaves the activity open with the change flag
            // still set.
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.text_export_failed), Toast.LENGTH_LONG).show();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.text_export_failed), Toast.LENGTH_LONG).show();
            return;
        }

        // Upload the file to FTP
        if (InternetConnectionCheck.isNetworkAvaliable(this) && strFTPAddress != null && strFTPPassword != null & !(strFTPUserName==null || strFTPUserName.equalsIgnoreCase("")) && !strFTPPassword.equalsIgnoreCase("") && !strFTPAddress.equalsIgnoreCase("")) {
            // On this path the activity stays open. The task's onPostExecute decides whether to
            // leave.
            new UploadFtpFile().execute(myDirectory);
        } else {
            // Without a network or FTP settings, the file stays only on the device and the
            // database keeps the old upload date. The user still sees the text_uploade_success
            // toast and is returned to the list.
            startActivity(new Intent(this, ActivityStockOrder.class));
            sessionManagement.clearChange();
            finish();
            sessionManagement.clearDocumentInfo();
            Toast.makeText(this, getString(R.string.text_uploade_success),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the same file format as createCSVDocument, but with no upload, no file-system refresh
     * and no toast. Errors are only printed, so the caller always continues.
     */
    private void saveCSVDocument(Cursor cursor) {

        db.updateDocument(new String[]{strDocumentName, MyStaticMethods.getCurrentDateTime(), strUploadedDate});

        String document = strDocumentName;
        String operator = strOperatorName;
        String modDate = MyStaticMethods.getCurrentDateTime();
        String creDate = strCreatedDate;
        String uploaded = strUploadedDate;
        String randomNumber = strRandomNumber;

        deleteMyFile(MyStaticMethods.getFileName("SO_", strDocumentName, strAppUserName, strRandomNumber, strOperatorName));
        myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp", MyStaticMethods.getFileName("SO_", strDocumentName, strAppUserName, strRandomNumber, strOperatorName));

        try {
            // Header
            FileOutputStream fileOutput = new FileOutputStream(myDirectory, true);
            Writer out = new BufferedWriter(new OutputStreamWriter(fileOutput));
            // Doc name
            out.append(document);
            out.append(",");
            // Operator name
            out.append(operator);
            out.append(",");
            // created date && time
            out.append(creDate);
            out.append(",");
            // modified date && time
            out.append(modDate);
            out.append(",");
            // version
            out.append(strAppVersion);
            out.append(",");
            // Device ID
            out.append(strDeviceID);
            out.append(",");
            // Random number
            out.append(randomNumber);

            out.append("\r\n");
            out.close();

            if (cursor.moveToFirst()) {
                do {
                    // Items
                    FileOutputStream fileOutput1 = new FileOutputStream(myDirectory, true);
                    Writer out1 = new BufferedWriter(new OutputStreamWriter(fileOutput1));
                    out1.append(cursor.getString(1));
                    out1.append(",");
                    out1.append(cursor.getString(2));
                    out1.append(",");
                    out1.append(cursor.getString(3));
                    out1.append(",");
                    out1.append(cursor.getString(4));
                    out1.append(",");
                    out1.append(cursor.getString(5));
                    out1.append(",");
                    if (cursor.getString(7) !=null) {
                        out1.append(cursor.getString(7));
                    } else {
                        out1.append("");
                    }
                    out1.append("\r\n");
                    out1.close();
                } while (cursor.moveToNext());
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * As a side effect this points myDirectory at the named file. The result of delete is ignored,
     * so a missing file is not an error.
     */
    private void deleteMyFile(String strFileName) {
        myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp", strFileName);
        myDirectory.delete();
    }

    @Override
    public void onBackPressed() {
        // The export dialog appears only when the session reports unsaved changes. Otherwise the
        // activity clears the change flag and document info and goes straight back to the list.
        if (sessionManagement.isChanged()) {
            showExportDialog();
        } else {
            startActivity(new Intent(ActivityDocumentItemsStockOrder.this, ActivityStockOrder.class));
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
     * Runs on the AsyncTask's background thread. It returns the result of storeFile, or false when
     * any exception is thrown while connecting, logging in, opening or storing the file. The
     * remote name is the local file name, stored in the directory the server gives after login.
     * ASCII file type lets the transfer convert line endings.
     */
    private boolean uploadFile(File file) {
        try {
            boolean status = false;
            FTPClient ftp = new FTPClient();
            ftp.setControlEncoding("UTF-8");
            // The first six characters of the saved address are dropped and port 21 is used. An
            // address shorter than six characters throws here, and the outer catch turns that into
            // false.
            ftp.connect(strFTPAddress.substring(6), 21);
            ftp.login(strFTPUserName, strFTPPassword);
            ftp.enterLocalPassiveMode();
            ftp.setCharset(Charset.forName("UTF-8"));
            ftp.setFileType(FTP.ASCII_FILE_TYPE);
            Log.e("Connection and login", "Successfully");
            String testName = file.getName();
            FileInputStream fis = new FileInputStream(file);
            try {
                // If storeFile or logout throws, the inner catch keeps whatever status was set, so
                // a stored file with a failed logout still counts as success.
                status = ftp.storeFile(testName, fis);
                ftp.logout();
                ftp.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return status;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Takes the file as its only parameter and shows a non-cancelable progress dialog while
     * uploadFile runs.
     */
    private class UploadFtpFile extends AsyncTask<File, Void, Boolean> {

        @Override
        protected Boolean doInBackground(File... params) {
            return uploadFile(params[0]);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getString(R.string.text_uploading));
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Acts only if the progress dialog is still showing when the task finishes. If it is
            // not showing, the result is dropped and nothing in the database changes.
            if (dialog.isShowing()) {
                dialog.dismiss();
                if (result) {
                    // Mark the document as uploaded
                    db.updateDocument(new String[]{strDocumentName, MyStaticMethods.getCurrentDateTime(), MyStaticMethods.getCurrentDateTime()});
                    // Delete from uploaded documents
                    db.deleteUploadedDocument(MyStaticMethods.getFileName("SO_", strDocumentName, strAppUserName, strRandomNumber, strOperatorName));
                    // Add to files
                    db.addFile(new String[]{MyStaticMethods.getFileName("SO_", strDocumentName, strAppUserName, strRandomNumber, strOperatorName), MyStaticMethods.getCurrentDateTime()});
                    Toast.makeText(getApplicationContext(), getString(R.string.text_uploade_success1), Toast.LENGTH_LONG).show();
                    startActivity(new Intent(ActivityDocumentItemsStockOrder.this, ActivityStockOrder.class));
                    sessionManagement.clearChange();
                    sessionManagement.clearDocumentInfo();
                    finish();
                } else {
                    // On failure the activity stays open, the local file remains, and the change
                    // flag is still set, so pressing back shows the export dialog again.
                    Toast.makeText(getApplicationContext(), getString(R.string.text_upload_failed), Toast.LENGTH_LONG).show();
                }
            }

        }

    }

}
