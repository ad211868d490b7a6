/*
 * Shows the items of one stock-taking document in a paged view and, when the user leaves with
 * unsaved changes, turns the document into a CSV file that can be sent to an FTP server. onCreate
 * loads the session's user, FTP and document details into fields that every later step reads.
 * Pressing back either leaves at once or opens a dialog; its choices write the CSV through a
 * shared file field, after which createCSVDocument may start a background upload. The upload's
 * result updates the database records and returns to ActivityStockTaking, or keeps the user here
 * after a failure.
 */
package com.example.fostersoftsol03.profileageapp.stocktaking;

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
import helper.stocktaking.TabsPagerAdapterStockTaking;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import utils.InternetConnectionCheck;
import utils.MyStaticMethods;

public class ActivityDocumentItems extends FragmentActivity {

    private ViewPager viewPager;
    private TabsPagerAdapterStockTaking mAdapter;
    private SessionManagement sessionManagement;
    private DatabaseHelper db;
    private File myDirectory;
    /**
     * Session values copied in onCreate; the CSV header, the file name and the FTP login are all
     * built from these fields, so they must be loaded before any export runs.
     */
    private String strAppUserName, strDeviceID, strDocumentName, strOperatorName, strCreatedDate, strAppVersion, strUploadedDate, strFTPAddress, strFTPPassword, strFTPUserName,strRandomNumber;
    /**
     * Static, so it holds the "AfterDelete" extra of the most recently created instance; a
     * non-null value means the screen opens on page 1 instead of page 0.
     */
    public static String strDelete;

    //do action for progress bar proccess.
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Null when the starting intent carries no "AfterDelete" extra, which selects the default
        // first page below.
        strDelete = getIntent().getStringExtra("AfterDelete");

        sessionManagement = new SessionManagement(this);

        //do action for progress bar proccess.
        dialog = new ProgressDialog(this);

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
        strRandomNumber=documentInfo.get("random_number");

        // The locale must be changed before setContentView so the layout inflates with Hebrew
        // resources; "iw" is the language code Java's Locale uses for Hebrew.
        if(strLanguage.equalsIgnoreCase("HEB")){
            String LOCALE_HEBREW = "iw";
            Locale mLocale = new Locale(LOCALE_HEBREW);
            Locale.setDefault(mLocale);
            Configuration config = new Configuration();
            config.locale = mLocale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }

        // On Jelly Bean (API 16) and older the platform has no built-in right-to-left layout
        // mirroring, so a separate RTL layout is used there for Hebrew.
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB"))
        {
            setContentView(R.layout.activity_document_items_rtl);
        }
        else
        {
            setContentView(R.layout.activity_document_items);
        }

        // The device's ANDROID_ID is written into the CSV header so the exported file identifies
        // the device that produced it.
        strDeviceID = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        db = new DatabaseHelper(this);

        TextView tv_support_name = findViewById(R.id.tv_support_name_document_items);
        tv_support_name.setText(strSupportName);
        TextView tv_telephone = findViewById(R.id.tv_telephone_document_items);
        tv_telephone.setText(strTelephone);

        viewPager = findViewById(R.id.vp_document_items);
        mAdapter = new TabsPagerAdapterStockTaking(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        Log.e("strDelete000: ",""+strDelete );
        // Coming back after a delete lands on page 1 with the keyboard hidden; otherwise page 0 is
        // shown.
        if (strDelete != null) {
            MyStaticMethods.hideKeyboard(this);
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }
        // This listener and the one added below both receive page events; this one only logs.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.e("onPageSelected: ","hhhhhhh12333" );
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The keyboard is hidden on every page except 0, so it only stays open on the
                // first page.
                if (position != 0) {
                    Log.e("onPageSelected: ", "hhhhhhh");
                    MyStaticMethods.hideKeyboard(ActivityDocumentItems.this);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Not cancelable, so only its three buttons can close it: Yes exports and may upload, No saves
     * the file locally and leaves, Cancel stays on the screen.
     */
    private void showExportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDocumentItems.this);
        builder.setCancelable(false);
        builder.setMessage(R.string.text_export_to_csv);
        builder.setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                createCSVDocument(db.getAllItemsDocument(MyStaticMethods.getTableName("ST_", strDocumentName, strAppUserName)));
            }
        });
        builder.setNegativeButton(R.string.text_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Leaves the screen whatever saveCSVDocument managed to write, since that method
                // only logs its errors.
                saveCSVDocument(db.getAllItemsDocument(MyStaticMethods.getTableName("ST_", strDocumentName, strAppUserName)));
                startActivity(new Intent(ActivityDocumentItems.this, ActivityStockTaking.class));
                sessionManagement.clearChange();
                sessionManagement.clearDocumentInfo();
                finish();
            }
        });
        builder.setNeutralButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Writes a header line of document metadata, then one line per row of the document's item
     * table, to a file on external storage. If the network is available and all three FTP settings
     * are non-null and non-empty, it starts the upload; otherwise it returns to the document list.
     */
    private void createCSVDocument(Cursor cursor) {
        // Records the current time as the modification time while keeping the previous upload
        // date.
        db.updateDocument(new String[]{strDocumentName, MyStaticMethods.getCurrentDateTime(), strUploadedDate});
        String document = strDocumentName;
        String operator = strOperatorName;
        String modDate = MyStaticMethods.getCurrentDateTime();
        String creDate = strCreatedDate;
        String randomNumber=strRandomNumber;
        String uploDate;
        String appVersion = strAppVersion;
        String deviceID = strDeviceID;
        // This network and credential test is repeated after the file is written; the upload
        // decision is taken by the second check.
        if (InternetConnectionCheck.isNetworkAvaliable(ActivityDocumentItems.this)
                && strFTPAddress != null && strFTPPassword != null
                && strFTPUserName != null && !strFTPUserName.equalsIgnoreCase("")
                && !strFTPPassword.equalsIgnoreCase("") && !strFTPAddress.equalsIgnoreCase("")) {
            uploDate = MyStaticMethods.getCurrentDateTime();
        } else {
            uploDate = strUploadedDate;
        }

        // The file is opened in append mode below, so any existing file with this name is deleted
        // first; without that, the new header would follow the old content.
        deleteMyFile(MyStaticMethods.getFileName("ST_", strDocumentName, strAppUserName,strRandomNumber,strOperatorName));
        myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp", MyStaticMethods.getFileName("ST_", strDocumentName, strAppUserName,strRandomNumber,strOperatorName));

        try {
            // Header format: name,operator,created,modified,version,deviceID,randomNumber followed
            // by CRLF, giving seven comma-separated fields.
            FileOutputStream fO_File_OutputStream_Header = new FileOutputStream(myDirectory, true);
            Writer out_Screen_Header = new BufferedWriter(new OutputStreamWriter(fO_File_OutputStream_Header));
            out_Screen_Header.append(document);
            out_Screen_Header.append(",");
            out_Screen_Header.append(operator);
            out_Screen_Header.append(",");
            out_Screen_Header.append(creDate);
            out_Screen_Header.append(",");
            out_Screen_Header.append(modDate);
            out_Screen_Header.append(",");
            out_Screen_Header.append(appVersion);
            out_Screen_Header.append(",");
            out_Screen_Header.append(deviceID);
            out_Screen_Header.append(",");
            out_Screen_Header.append(randomNumber);
            out_Screen_Header.append("\r\n");
            out_Screen_Header.close();

            // An empty cursor leaves a file with only the header line.
            if (cursor.moveToFirst()) {
                do {
                    // Each row opens its own append stream and closes it, so every line is flushed
                    // to the file before the next row is read.
                    FileOutputStream fO_File_OutputStream = new FileOutputStream(myDirectory, true);
                    Writer out_Screen = new BufferedWriter(new OutputStreamWriter(fO_File_OutputStream));
                    out_Screen.append(cursor.getString(1));
                    out_Screen.append(",");
                    out_Screen.append(cursor.getString(2));
                    out_Screen.append(",");
                    out_Screen.append(cursor.getString(3));
                    out_Screen.append(",");
                    out_Screen.append(cursor.getString(4));
                    out_Screen.append(",");
                    out_Screen.append(cursor.getString(5));
                    out_Screen.append(",");
                    // Column 7 becomes the last field and column 6 is skipped; a row whose column
                    // 7 is null ends with a trailing comma, as in "a,b,c,d,e,\r\n".
                    if (cursor.getString(7) != null)
                        out_Screen.append(cursor.getString(7));
                    else
                        out_Screen.append("");
                    out_Screen.append("\r\n");
                    out_Screen.close();
                } while (cursor.moveToNext());
            }
            // Called with the file path once writing succeeds, so the new file can show up to
            // other apps.
            MyStaticMethods.RefreshFileSystem(getBaseContext(), myDirectory.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // On a write error the method returns early, so no upload starts and the user stays on
            // this screen with the session unchanged.
            Toast.makeText(ActivityDocumentItems.this, getString(R.string.text_export_failed), Toast.LENGTH_LONG).show();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(ActivityDocumentItems.this, getString(R.string.text_export_failed), Toast.LENGTH_LONG).show();
            return;
        }
        if (InternetConnectionCheck.isNetworkAvaliable(this) && strFTPAddress != null && strFTPPassword != null
                && strFTPUserName != null && !strFTPUserName.equalsIgnoreCase("")
                && !strFTPPassword.equalsIgnoreCase("") && !strFTPAddress.equalsIgnoreCase("")) {
            // The upload runs off the main thread; leaving the screen is left to onPostExecute.
            new UploadFileToFtp().execute(myDirectory);
        } else {
            // The clearDocumentInfo call after finish() still runs, because finish only schedules
            // the activity's end.
            startActivity(new Intent(ActivityDocumentItems.this, ActivityStockTaking.class));
            sessionManagement.clearChange();
            finish();
            sessionManagement.clearDocumentInfo();
            Toast.makeText(ActivityDocumentItems.this, getString(R.string.text_uploade_success), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the same header and rows as createCSVDocument but never uploads, refreshes or shows a
     * message; exceptions are only printed, so a partial file may remain.
     */
    private void saveCSVDocument(Cursor cursor) {
        db.updateDocument(new String[]{strDocumentName, MyStaticMethods.getCurrentDateTime(), strUploadedDate});
        String document = strDocumentName;
        String operator = strOperatorName;
        String modDate = MyStaticMethods.getCurrentDateTime();
        String creDate = strCreatedDate;
        String uplodDate=strUploadedDate;
        String appVersion = strAppVersion;
        String deviceID = strDeviceID;
        String randomNumber=strRandomNumber;

        deleteMyFile(MyStaticMethods.getFileName("ST_", strDocumentName, strAppUserName,strRandomNumber,strOperatorName));
        myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp", MyStaticMethods.getFileName("ST_", strDocumentName, strAppUserName,strRandomNumber,strOperatorName));

        try {
            FileOutputStream fO_File_OutputStream_Header = new FileOutputStream(myDirectory, true);
            Writer out_Screen_Header = new BufferedWriter(new OutputStreamWriter(fO_File_OutputStream_Header));
            out_Screen_Header.append(document).append(",").append(operator).append(",").append(creDate).
                    append(",").append(modDate).append(",").append(appVersion).append(",").append(deviceID).append(",").append(randomNumber).append("\r\n");
            out_Screen_Header.close();
            if (cursor.moveToFirst()) {
                do {
                    FileOutputStream fO_File_OutputStream = new FileOutputStream(myDirectory, true);
                    Writer out_Screen = new BufferedWriter(new OutputStreamWriter(fO_File_OutputStream));
                    out_Screen.append(cursor.getString(1)).append(",").append(cursor.getString(2)).append(",").
                            append(cursor.getString(3)).append(",").append(cursor.getString(4)).append(",").
                            append(cursor.getString(5)).append(",");
                    if (cursor.getString(7) != null)
                        out_Screen.append(cursor.getString(7));
                    else
                        out_Screen.append("");
                    out_Screen.append("\r\n");
                    out_Screen.close();
                } while (cursor.moveToNext());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Points the shared myDirectory field at the file under ProfitAgeApp and deletes it; the
     * result of delete is ignored, so a missing file is simply left as it is.
     */
    private void deleteMyFile(String strFileName) {
        myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp", strFileName);
        myDirectory.delete();
    }

    @Override
    public void onBackPressed() {
        // Only a document flagged as changed in the session prompts for export; otherwise the user
        // returns to the document list and the session's document data is cleared.
        if (sessionManagement.isChanged()) {
            showExportDialog();
        } else {
            startActivity(new Intent(this, ActivityStockTaking.class));
            sessionManagement.clearChange();
            sessionManagement.clearDocumentInfo();
            finish();
        }
    }

    /**
     * Takes the written CSV file, uploads it on a background thread and reports success as a
     * Boolean to the main thread.
     */
    private class UploadFileToFtp extends AsyncTask<File, Void, Boolean> {

        @Override
        protected Boolean doInBackground(File... params) {
            return uploadFile(params[0]);
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is not cancelable, so the user cannot act on the screen until
            // the upload finishes.
            dialog.setMessage(getString(R.string.text_uploading));
            dialog.setCancelable(false);
            dialog.show();

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Results are handled only while the progress dialog is still showing.
            if (dialog.isShowing()) {
                dialog.dismiss();
                if (result) {
                    // After a successful upload the current time is stored as both the
                    // modification and the upload date.
                    db.updateDocument(new String[]{strDocumentName, MyStaticMethods.getCurrentDateTime(), MyStaticMethods.getCurrentDateTime()});
                    // delete uploaded file in list
                    db.deleteUploadedDocument(MyStaticMethods.getFileName("ST_", strDocumentName, strAppUserName,strRandomNumber,strOperatorName));
                    // save uploaded file to list
                    db.addFile(new String[]{MyStaticMethods.getFileName("ST_", strDocumentName, strAppUserName,strRandomNumber,strOperatorName), MyStaticMethods.getCurrentDateTime()});
                    // Deleting and then re-adding the file record leaves a single entry per file
                    // name, carrying the latest upload time.
                    Toast.makeText(getApplicationContext(), getString(R.string.text_uploade_success1), Toast.LENGTH_LONG).show();
                    startActivity(new Intent(ActivityDocumentItems.this, ActivityStockTaking.class));
                    sessionManagement.clearChange();
                    sessionManagement.clearDocumentInfo();
                    finish();
                } else {
                    // On failure the change flag stays set, so pressing back again opens the
                    // export dialog and allows a retry.
                    Toast.makeText(getApplicationContext(), getString(R.string.text_upload_failed), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Connects on port 21 in passive mode and stores the file under its local name on the server.
     * Any exception leaves the result false, so callers only see success when storeFile reports
     * it.
     */
    private boolean uploadFile(File file) {
        boolean flag = false;
        try {
            FTPClient ftp = new FTPClient();
            ftp.setControlEncoding("UTF-8");
            ftp.connect(strFTPAddress.substring(6), 21);
            ftp.login(strFTPUserName, strFTPPassword);
            ftp.enterLocalPassiveMode();
            ftp.setCharset(Charset.forName("UTF-8"));
            // ASCII transfer type lets the server translate the CRLF line endings written by the
            // CSV methods.
            ftp.setFileType(FTP.ASCII_FILE_TYPE);
            Log.e("Connection and login", "Successfully");
            String firstLocalFile = file.getName();
            String firstRemoteFile = firstLocalFile;
            InputStream inputStream = new FileInputStream(file);
            try {
                // True only when the server accepts the whole file.
                flag = ftp.storeFile(firstRemoteFile, inputStream);
                ftp.logout();
                ftp.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
}
