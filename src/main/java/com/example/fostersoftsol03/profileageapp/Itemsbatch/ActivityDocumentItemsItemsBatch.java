/*
 * Shows an Android screen for one items-batch document: a two-page swipe view, plus the support
 * contact, FTP settings and document details that onCreate copies from the session into fields.
 * When the user presses back and the session is marked as changed, a dialog offers to export the
 * document's items from the database as a CSV file in external storage. After export, the file is
 * uploaded over FTP on a background task when the network and FTP settings allow. On success the
 * upload is recorded in the database and the screen returns to ActivityItemsBatch. The file is
 * always deleted before it is written, because every write appends to it.
 */
package com.example.fostersoftsol03.profileageapp.Itemsbatch;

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

import com.example.fostersoftsol03.profileageapp.Demo;
import com.example.fostersoftsol03.profileageapp.R;
import com.example.fostersoftsol03.profileageapp.SessionManagement;

import helper.DatabaseHelper;
import helper.Itemsbatch.TabsPagerAdapterItemsBatch;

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
 * Handles one open document; the session's document info must already be filled in when this
 * screen starts, since onCreate reads it without checks.
 */
public class ActivityDocumentItemsItemsBatch extends FragmentActivity {

    private ViewPager viewPager;
    private TabsPagerAdapterItemsBatch mAdapter;

    /**
     * Filled once in onCreate from the session maps and read later by export and upload; the
     * session info is cleared when leaving, but these copies stay valid until finish.
     */
    private String strFTPAddress, strFTPUserName, strFTPPassword, strUploadedDate, strDeviceGUID, strCreatedDate, strOperatorName, strDocumentName;
    private String strRandomNumber, strAppVersion, strIndexNumber, strAppUserName, strDeviceID;
    /**
     * One progress dialog is created in onCreate and reused by UploadFileToFtp; the upload result
     * is only handled while this dialog is still showing.
     */
    private ProgressDialog dialog;
    /**
     * Holds the CSV file path rather than a directory; deleteMyFile and both CSV writers reassign
     * it, and the upload sends whatever it points to.
     */
    private File myDirectory;
    private DatabaseHelper db;
    private SessionManagement sessionManagement;
    /**
     * Static and overwritten from the intent on each onCreate; any non-null value, even an empty
     * one, opens the pager on its second page.
     */
    public static String strDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        strDelete = getIntent().getStringExtra("AfterDelete");
        sessionManagement = new SessionManagement(ActivityDocumentItemsItemsBatch.this);
        dialog = new ProgressDialog(ActivityDocumentItemsItemsBatch.this);
        // A missing "Language" entry would make the equalsIgnoreCase call at the HEB check throw,
        // so the session must hold a language before this screen opens.
        HashMap<String, String> user = sessionManagement.getDetails();
        String strSupportName  = user.get("SupportName");
        String strTelephone  = user.get("SupportPhone");
        strAppVersion = user.get("Version");
        strAppUserName = user.get("AppUsername");
        String strLanguage = user.get("Language");
        strFTPAddress = user.get("Address");
        strFTPUserName = user.get("Username");
        strFTPPassword = user.get("Password");
        strDeviceID = user.get("DeviceID");




        HashMap<String, String> documentInfo=sessionManagement.getDocumentInfo();
        strDocumentName=documentInfo.get("document_name");
        strOperatorName=documentInfo.get("operator_name");
        strCreatedDate=documentInfo.get("created_name");
        strUploadedDate=documentInfo.get("uploaded_name");
        strRandomNumber=documentInfo.get("random_number");
        strIndexNumber=documentInfo.get("index_number");

        // The locale is switched before setContentView so the layout is inflated with the Hebrew
        // resources; "iw" is the code Java uses for Hebrew.
        if (strLanguage.equalsIgnoreCase("HEB")) {
            String LOCALE_HEBREW = "iw";
            Locale mLocale = new Locale(LOCALE_HEBREW);
            Locale.setDefault(mLocale);
            Configuration config = new Configuration();
            config.locale = mLocale;
            getBaseContext().getResources()
                    .updateConfiguration(
                            config,
                            getBaseContext().getResources()
                                    .getDisplayMetrics());
        }
        // On API 16 and below a dedicated RTL layout is used for Hebrew, while newer versions use
        // the regular layout for every language.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN&&strLanguage.equalsIgnoreCase("HEB")) {
            setContentView(R.layout.activity_document_items_rtl);
        }
        else {
            setContentView(R.layout.activity_document_items);
        }


        // ANDROID_ID is written as the device GUID field of the CSV header line.
        strDeviceGUID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        db = new DatabaseHelper(this);


        TextView tv_support_name = (TextView) findViewById(R.id.tv_support_name_document_items);
        tv_support_name.setText(strSupportName);
        TextView tv_telephone= (TextView) findViewById(R.id.tv_telephone_document_items);
        tv_telephone.setText(strTelephone);

        // Initilization
        viewPager = (ViewPager) findViewById(R.id.vp_document_items);
        mAdapter = new TabsPagerAdapterItemsBatch(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);

        Log.e("strDelete000: ", ""+strDelete);
        // The keyboard is hidden before jumping to page index 1, because that page is shown
        // without the page-change callback that would hide it.
        if(strDelete != null) {
            MyStaticMethods.hideKeyboard(ActivityDocumentItemsItemsBatch.this);
            viewPager.setCurrentItem(1);

        }else{
            viewPager.setCurrentItem(0);

        }

        // setOnPageChangeListener and the addOnPageChangeListener call below register two separate
        // listeners, and both receive every callback; this one only logs.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {

                Log.e("onPageSelected: ", "hhhhhhh12333");
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any page other than index 0 hides the soft keyboard, so it does not stay open
                // over the second page.
                if(position != 0){

                    Log.e("onPageSelected: ", "hhhhhhh");
                    MyStaticMethods.hideKeyboard(ActivityDocumentItemsItemsBatch.this);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


    }


    /**
     * The dialog cannot be dismissed by touching outside it or by pressing back, so the user must
     * pick one of three buttons: Yes exports and may upload, No saves the file locally and leaves,
     * Cancel stays on this screen.
     */
    private void showExportDialog() {
        // create alert dialog

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(R.string.text_export_to_csv);
        builder.setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The table name is built from the "IB_" prefix, index, document name and user
                // name, the same arguments as the No branch, so both read the same table.
                createCSVDocument(db.getAllItemsDocument(MyStaticMethods.getTableNameIB("IB_",strIndexNumber,strDocumentName,strAppUserName)));
            }
        });

        builder.setNegativeButton(R.string.text_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The file is written before the session document info is cleared; the writer uses
                // only the fields copied in onCreate, so the order holds either way.
                saveCSVDocument(db.getAllItemsDocument(MyStaticMethods.getTableNameIB("IB_",strIndexNumber,strDocumentName,strAppUserName)));
                startActivity(new Intent(ActivityDocumentItemsItemsBatch.this, ActivityItemsBatch.class));
                sessionManagement.clearChange();
                sessionManagement.clearDocumentInfo();
                finish();
            }
        });

        builder.setNeutralButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Writes the header and item rows, then either returns to the list with local-only flags or
     * starts the FTP upload; any write error stops before the upload.
     */
    private void createCSVDocument(Cursor cursor) {

        // Records the current time as modified while keeping the stored uploaded date; a
        // successful upload later overwrites both dates with the current time.
        db.updateDocument(new String[]{strDocumentName, MyStaticMethods.getCurrentDateTime(), strUploadedDate});

        String document = strDocumentName;
        String operator = strOperatorName;
        String modified = MyStaticMethods.getCurrentDateTime();
        String created = strCreatedDate;
        String uploaded = MyStaticMethods.getCurrentDateTime();
        String random = strRandomNumber;

        // Uses the same test as the later upload decision: no network, or any FTP address, user
        // name or password that is null or empty, means no upload. For example, a password of ""
        // skips it.
        if(! InternetConnectionCheck.isNetworkAvaliable(this)||strFTPAddress==null||strFTPPassword==null||strFTPUserName==null||strFTPUserName.equalsIgnoreCase("")||strFTPPassword.equalsIgnoreCase("")||strFTPAddress.equalsIgnoreCase("")){
            uploaded=strUploadedDate;
        }

        // this is for new document to create new file
        deleteMyFile(MyStaticMethods.getFileNameIB("IB_",strDeviceID,strIndexNumber,strDocumentName,strAppUserName,strRandomNumber, strOperatorName));
        myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp", MyStaticMethods.getFileNameIB("IB_",strDeviceID,strIndexNumber,strDocumentName,strAppUserName,strRandomNumber, strOperatorName));

        try {
            // Header line fields in order: document, operator, created, modified, app version,
            // device GUID, random number, ended with CRLF.
            FileOutputStream fileOutputStream = new FileOutputStream(myDirectory, true);
            Writer out = new BufferedWriter(new OutputStreamWriter(fileOutputStream));

            out.append(document);
            out.append(",");
            out.append(operator);
            out.append(",");
            out.append(created);
            out.append(",");
            out.append(modified);
            out.append(",");
            out.append(strAppVersion);
            out.append(",");
            out.append(strDeviceGUID);
            out.append(",");
            out.append(random);
            out.append("\r\n");
            out.close();
            // Each row takes cursor columns 1 to 5 and then 7; columns 0 and 6 are not written. A
            // null in column 7 becomes an empty field, but Writer.append writes a null in columns
            // 1 to 5 as the text "null".
            if (cursor.moveToFirst()) {

                do {

                    // Every row reopens the file in append mode and closes it again, so each row
                    // reaches the file on its own; an empty cursor leaves a file holding only the
                    // header.
                    fileOutputStream = new FileOutputStream(myDirectory, true);
                    out = new BufferedWriter(new OutputStreamWriter(fileOutputStream));
                    out.append(cursor.getString(1));
                    out.append(",");
                    out.append(cursor.getString(2));
                    out.append(",");
                    out.append(cursor.getString(3));
                    out.append(",");
                    out.append(cursor.getString(4));
                    out.append(",");
                    out.append(cursor.getString(5));
                    out.append(",");
                    if (cursor.getString(7) != null)
                        out.append(cursor.getString(7));
                    else
                        out.append("");

                    out.append("\r\n");
                    out.close();
                } while (cursor.moveToNext());

            }

            // The full path of the finished file is passed to RefreshFileSystem together with the
            // base context.
            MyStaticMethods.RefreshFileSystem(getBaseContext(), myDirectory.toString());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.text_export_failed), Toast.LENGTH_LONG).show();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.text_export_failed), Toast.LENGTH_LONG).show();
            return;
        }

        // upload when a connection and FTP settings are available, otherwise go back with the saved-locally notice
        if(! InternetConnectionCheck.isNetworkAvaliable(this)||strFTPAddress==null||strFTPPassword==null||strFTPUserName==null||strFTPUserName.equalsIgnoreCase("")||strFTPPassword.equalsIgnoreCase("")||strFTPAddress.equalsIgnoreCase("")){
            startActivity(new Intent(ActivityDocumentItemsItemsBatch.this, ActivityItemsBatch.class));
            // Static Demo fields are set for the list screen that was just started; redtext is
            // true on this no-upload path and false after a successful upload.
            Demo.exportedOpenBarcodeDialog=true;
            Demo.redtext=true;
            Demo.dialogDocname=strDocumentName;
            Demo.dialogIndex=strIndexNumber;
            sessionManagement.clearChange();
            finish();
            sessionManagement.clearDocumentInfo();
            Toast.makeText(this, getString(R.string.text_uploade_success), Toast.LENGTH_LONG).show();

        }
        else {
            // The upload runs off the main thread, and this activity stays open until
            // onPostExecute decides whether to leave.
            new UploadFileToFtp().execute(myDirectory);

        }
    }


    /**
     * Writes the same file format as createCSVDocument, but never uploads, shows no toast, skips
     * the file-system refresh, and only prints any write errors.
     */
    private void saveCSVDocument(Cursor cursor) {

        // Only the modified date changes here; the stored uploaded date is passed back as it was.
        db.updateDocument(new String[]{strDocumentName, MyStaticMethods.getCurrentDateTime(), strUploadedDate});

        String document = strDocumentName;
        String operator = strOperatorName;
        String modified = MyStaticMethods.getCurrentDateTime();
        String created = strCreatedDate;
        String uploaded = strUploadedDate;
        String random = strRandomNumber;

        // this is for new document to create new file
        deleteMyFile(MyStaticMethods.getFileNameIB("IB_",strDeviceID,strIndexNumber,strDocumentName,strAppUserName,strRandomNumber,strOperatorName));
        myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp", MyStaticMethods.getFileNameIB("IB_",strDeviceID,strIndexNumber,strDocumentName,strAppUserName,strRandomNumber, strOperatorName));

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(myDirectory, true);
            Writer out = new BufferedWriter(new OutputStreamWriter(fileOutputStream));

            out.append(document);
            out.append(",");
            out.append(operator);
            out.append(",");
            out.append(created);
            out.append(",");
            out.append(modified);
            out.append(",");
            out.append(strAppVersion);
            out.append(",");
            out.append(strDeviceGUID);
            out.append(",");
            out.append(random);
            out.append("\r\n");
            out.close();

            if (cursor.moveToFirst()) {

                do {

                    fileOutputStream = new FileOutputStream(myDirectory, true);
                    out = new BufferedWriter(new OutputStreamWriter(fileOutputStream));
                    out.append(cursor.getString(1));
                    out.append(",");
                    out.append(cursor.getString(2));
                    out.append(",");
                    out.append(cursor.getString(3));
                    out.append(",");
                    out.append(cursor.getString(4));
                    out.append(",");
                    out.append(cursor.getString(5));
                    out.append(",");
                    if (cursor.getString(7) != null)
                        out.append(cursor.getString(7));
                    else
                        out.append("");
                    out.append("\r\n");
                    out.close();
                } while (cursor.moveToNext());

            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Also repoints myDirectory as a side effect; File.delete just returns false when the file
     * does not exist, so the first export of a document goes ahead.
     */
    private void deleteMyFile(String strFileName) {
        myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp", strFileName);
        myDirectory.delete();
    }



    @Override
    public void onBackPressed() {

        // The session's change flag decides between prompting for export and leaving straight away
        // with the session cleared.
        if (sessionManagement.isChanged()) {

            showExportDialog();
        } else {
            startActivity(new Intent(ActivityDocumentItemsItemsBatch.this, ActivityItemsBatch.class));
            sessionManagement.clearChange();
            sessionManagement.clearDocumentInfo();
            finish();
        }
    }


    /**
     * Runs on the AsyncTask worker thread and returns the result of storeFile; an exception
     * anywhere from connect to storeFile is printed and leaves the result false.
     */
    private boolean uploadFile(File file) {
        boolean status = false;
        try {
            String ftpHost = strFTPAddress.substring(6);
            String ftpuser = strFTPUserName;
            String ftppass = strFTPPassword;
            // The port is always 21; the stored address supplies only the host.
            int ftpport = 21;

            org.apache.commons.net.ftp.FTPClient ftpClient = new org.apache.commons.net.ftp.FTPClient();
            ftpClient.setControlEncoding("UTF-8");

            ftpClient.connect(ftpHost, ftpport);
            ftpClient.login(ftpuser, ftppass);
            // Passive mode is set after login so that data connections are opened from the device
            // side.
            ftpClient.enterLocalPassiveMode();
            ftpClient.setCharset(Charset.forName("UTF-8"));
            // ASCII transfer type lets the server translate the CSV's CRLF line endings to its
            // own.
            ftpClient.setFileType(org.apache.commons.net.ftp.FTP.ASCII_FILE_TYPE);
            Log.e("Connection and login","Successfully");

            // The remote file takes the local file name and goes into the login's current
            // directory on the server.
            String testName = file.getName();

            FileInputStream inBuff = new FileInputStream(file);

            try {
                status = ftpClient.storeFile(testName, inBuff);
                ftpClient.logout();
                ftpClient.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Shows the shared progress dialog, uploads on a worker thread, then updates the database and
     * navigates on the UI thread.
     */
    private class UploadFileToFtp extends AsyncTask<File, Void, Boolean> {
        @Override
        protected Boolean doInBackground(File... params) {
            // Only the first File argument is uploaded; execute is always called with exactly one.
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
            // If the dialog is no longer showing, the result is dropped entirely and neither
            // branch runs.
            if (dialog.isShowing()) {
                dialog.dismiss();
                if (result == true) {
                    // On success, both the modified and uploaded dates become now; the same
                    // generated file name goes to deleteUploadedDocument and then to addFile with
                    // the current time.
                    db.updateDocument(new String[]{strDocumentName, MyStaticMethods.getCurrentDateTime(), MyStaticMethods.getCurrentDateTime()});
                    db.deleteUploadedDocument(MyStaticMethods.getFileNameIB("IB_",strDeviceID,strIndexNumber,strDocumentName,strAppUserName,strRandomNumber, strOperatorName));
                    db.addFile(new String[]{MyStaticMethods.getFileNameIB("IB_",strDeviceID,strIndexNumber,strDocumentName,strAppUserName,strRandomNumber, strOperatorName), MyStaticMethods.getCurrentDateTime()});

                    Toast.makeText(getApplicationContext(), getString(R.string.text_uploade_success1), Toast.LENGTH_LONG).show();

                    startActivity(new Intent(ActivityDocumentItemsItemsBatch.this, ActivityItemsBatch.class));
                    Demo.exportedOpenBarcodeDialog=true;
                    Demo.redtext=false;
                    Demo.dialogDocname=strDocumentName;
                    Demo.dialogIndex=strIndexNumber;
                    sessionManagement.clearChange();
                    sessionManagement.clearDocumentInfo();
                    finish();


                } else {
                    // On failure only a toast is shown; the change flag stays set, so pressing
                    // back again reopens the export dialog and lets the user try the upload again.
                    Toast.makeText(getApplicationContext(), getString(R.string.text_upload_failed), Toast.LENGTH_LONG).show();
                }

            }
        }
    }






}
