/*
 * Runs the screen for one order-pickup document. It reads session settings, applies the language
 * and layout, and opens a pager of fragments on a start tab chosen from intent extras, a
 * preferences file and static flags on three fragments. On back with unsaved changes, a dialog
 * offers three paths: export, which writes the document's database rows to a CSV file on external
 * storage, uploads it over FTP in a background task, then rewrites it with the upload time; save,
 * which writes the file only; and cancel. The writers and the upload task share myDirectory,
 * exportCursor and the fields filled by getPref, so getPref runs before each file is written.
 * Fragments read the document name and the fast-scanning flag back through the two public getters.
 */
package com.example.fostersoftsol03.profileageapp.orderpickup;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fostersoftsol03.profileageapp.R;
import com.example.fostersoftsol03.profileageapp.SessionManagement;

import lorralia.orderpickup.FragmentDocumentDataOP;
import lorralia.orderpickup.FragmentDocumentItemsListOP;
import lorralia.orderpickup.FragmentUpdateDocumentItemOP;

import helper.DatabaseHelper;
import helper.orderpickup.TabsPagerAdapterOrderPickup;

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

public class ActivityDocumentItemsOrderPickup extends AppCompatActivity {

    /**
     * Static so other classes can read them without a reference to this activity; the values
     * outlive this instance until overwritten. firstScannerNo is set only when no start-tab extra
     * or preference is present ("0" if any fragment's firsttimeList is true, "1" otherwise), and
     * strDelete holds the AfterDelete extra.
     */
    public static String firstScannerNo,strDelete;

    /**
     * Session values (FTP login, app version), DocumentDetails values loaded by getPref (operator,
     * dates, random number) and the device ID; together they fill the CSV header line.
     */
    private String strDocumentFileName,strFTPAddress,strFTPUserName,strFTPPassword,strRandomNumber,strAppVersion,
            strOperatorName,strCreatedDate,strUploadedDate,strDeviceID;

    private ViewPager viewPager;
    private TabsPagerAdapterOrderPickup mAdapter;
    /**
     * Holds the path of the document's CSV file, not a directory; deleteMyFile and each writer
     * reassign it, and the upload task receives the value set by createCSVDocument.
     */
    private File myDirectory;
    /**
     * Copy of the FastScanning flag from DocumentDetails, refreshed on each getPref call and false
     * when the key is absent.
     */
    private boolean fastScanning;
    /**
     * The NewItemData preferences, read here to choose the start tab and emptied by clearPref on
     * back and on destroy.
     */
    private SharedPreferences pref;
    private DatabaseHelper db;
    private ProgressDialog dialog;
    /**
     * Kept so onPostExecute can rewrite the file from the same rows once the upload succeeds.
     */
    private Cursor exportCursor;
    private SessionManagement sessionManagement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //get intent data
        Intent myInt = getIntent();
        // Each extra is null when absent; for choosing the start tab only null versus non-null
        // matters.
        strDocumentFileName = myInt.getStringExtra("DocumentName");
        strDelete = myInt.getStringExtra("AfterDelete");
        String strFab = myInt.getStringExtra("AfterFab");
        sessionManagement = new SessionManagement(this);

        dialog = new ProgressDialog(this);

        HashMap<String,String> user = sessionManagement.getDetails();
        String strSupportName = user.get("SupportName");
        String strTelephone = user.get("SupportPhone");
        strAppVersion = user.get("Version");
        String strLanguage = user.get("Language");
        strFTPAddress = user.get("Address");
        strFTPUserName = user.get("Username");
        strFTPPassword = user.get("Password");


        // "HEB" in any letter case sets the default locale to "iw", Java's legacy code for Hebrew,
        // and updates the base resources before setContentView, so the layout inflates with Hebrew
        // strings.
        if(strLanguage.equalsIgnoreCase("HEB")) {
            String LOCALE_HEBREW = "iw";
            Locale mLocale = new Locale(LOCALE_HEBREW);
            Locale.setDefault(mLocale);
            Configuration config = new Configuration();
            config.locale = mLocale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }

        //check version and set layout
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            if(strLanguage.equalsIgnoreCase("HEB")){
                setContentView(R.layout.activity_document_items_rtl);
            } else {
                setContentView(R.layout.activity_document_items);
            }
        } else {
            setContentView(R.layout.activity_document_items);
        }


        // ANDROID_ID is written into every CSV header line to identify the device.
        strDeviceID = Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);

        //get preference
        pref = getSharedPreferences("NewItemData", MODE_PRIVATE);
        // Both are null when unset; a non-null value sends the pager to tab 0 below.
        String strEdit = pref.getString("AfterEdit", null);
        String strNewItem = pref.getString("NewItem",null);


        db = new DatabaseHelper(this);


        TextView tv_support_name = (TextView) findViewById(R.id.tv_support_name_document_items);
        tv_support_name.setText(strSupportName);

        TextView tv_telephone = (TextView) findViewById(R.id.tv_telephone_document_items);
        tv_telephone.setText(strTelephone);

        viewPager = (ViewPager) findViewById(R.id.vp_document_items);
        mAdapter = new TabsPagerAdapterOrderPickup(getSupportFragmentManager());

        viewPager.setAdapter(mAdapter);


        Log.e("v1: ", ""+strDelete);
        Log.e("v2: ", ""+strFab);
        Log.e("v3: ", ""+strEdit);
        Log.e("v4: ", ""+strNewItem);

        // Start tab by precedence: a delete return opens tab 1 and hides the keyboard; AfterFab,
        // AfterEdit or NewItem open tab 0; otherwise tab 1. For example, with strDelete null and
        // strFab "x", tab 0 opens and firstScannerNo keeps its previous value.
        if(strDelete != null){
            viewPager.setCurrentItem(1);
            MyStaticMethods.hideKeyboard(this);

        } else if(strFab != null){
            viewPager.setCurrentItem(0);
        }
        else if(strEdit!=null){
            viewPager.setCurrentItem(0);
        }
        else if(strNewItem!=null){
            viewPager.setCurrentItem(0);
        }
        else if(FragmentUpdateDocumentItemOP.firsttimeList || FragmentDocumentDataOP.firsttimeList ||
                FragmentDocumentItemsListOP.firsttimeList) {
            Log.e("++", "0");
            firstScannerNo = "0";
            viewPager.setCurrentItem(1);

        }
        else {
            Log.e("++", "1");
            firstScannerNo = "1";
            viewPager.setCurrentItem(1);

        }



        // setOnPageChangeListener holds a single listener and only logs scrolling; the listener
        // added next is kept alongside it, so both receive every event.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.e("onPageScrolled: ", "1");

            }

            @Override
            public void onPageSelected(int position) {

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
                // Moving off page 0 hides the soft keyboard; page 0 keeps it.
                if(position != 0) {
                    MyStaticMethods.hideKeyboard(ActivityDocumentItemsOrderPickup.this);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

             }
        });

        // Fills the document fields and fastScanning from DocumentDetails at startup.
        getPref();
    }

    /**
     * Returns the DocumentName extra as received, null if it was absent.
     */
    public String getMyData() {
        return strDocumentFileName;
    }

    /**
     * Returns the value from the latest getPref call; it is not reloaded here.
     */
    public boolean fastScanningOP(){
        return fastScanning;
    }


    //function for clearing shared preference values
    private void clearPref() {
        // Removes every key in NewItemData and commits synchronously, so a later opening sees no
        // AfterEdit or NewItem value.
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }


    //function for showing dialog for export to csv confirmation
    private void showExportDialog() {

        // Not cancelable, so a touch outside or the back key cannot dismiss it; only the three
        // buttons close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setCancelable(false);
        builder.setMessage(R.string.text_export_to_csv);

        builder.setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Yes: the table name comes from the document name, and createCSVDocument handles
                // navigation itself once the upload ends or is skipped.
                createCSVDocument(db.getAllItemsDocument(MyStaticMethods.getOPTableName(strDocumentFileName)));
            }
        });
        builder.setNegativeButton(R.string.text_no, new DialogInterface.OnClickListener()  {

            public void onClick(DialogInterface dialog, int which) {
                // No: writes the file without uploading, then returns to the order list, clears
                // the change flag and finishes.
                saveCSVDocument(db.getAllItemsDocument(MyStaticMethods.getOPTableName(strDocumentFileName)));

                Intent intent = new Intent(ActivityDocumentItemsOrderPickup.this,ActivityOrderPickup.class);
                startActivity(intent);
                sessionManagement.clearChange();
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


    //function for creating csv document and send it to server
    private void createCSVDocument(Cursor cursor) {
        // Reloads DocumentDetails because its values may have changed since onCreate.
        getPref();
        String operator = strOperatorName;
        String modDate = MyStaticMethods.getCurrentDateTime();
        String creDate = strCreatedDate;
        String uploadDate = strUploadedDate;
        String randomNumber = strRandomNumber;

        Log.e("createCSV:11 ", operator);
        Log.e("createCSV:21 ", modDate);
        Log.e("createCSV:31 ", creDate);
        Log.e("createCSV:41 ", uploadDate);
        Log.e("createCSV:51 ", randomNumber);

        // Every writer opens the file in append mode, so the old file is deleted first; otherwise
        // the new header and rows would follow the previous export.
        deleteMyFile(MyStaticMethods.getOPFileName(strDocumentFileName,"",""));

        // The file lives in the app's folder under external storage, named by getOPFileName from
        // the document name.
        myDirectory = new File(Environment.getExternalStorageDirectory()+"/ProfitAgeApp", MyStaticMethods.getOPFileName(strDocumentFileName,"",""));
        Log.e("myDirectory:create ",String.valueOf(myDirectory));

        FileOutputStream fos1;
        Writer writer1;
        try {

            // Header line of eight comma-separated fields: order number, operator, created,
            // modified (now), uploaded, app version, device ID, random number, ended by CRLF. A
            // missing OperatorID or CreationDate is written as the text null, since Writer.append
            // writes that for a null argument.
            fos1 = new FileOutputStream(myDirectory,true);
            writer1 = new BufferedWriter(new OutputStreamWriter(fos1));
            writer1.append(MyStaticMethods.getOrderNumber(strDocumentFileName));
            writer1.append(",");
            writer1.append(operator);
            writer1.append(",");
            writer1.append(creDate);
            writer1.append(",");
            writer1.append(modDate);
            writer1.append(",");
            writer1.append(uploadDate);
            writer1.append(",");
            writer1.append(strAppVersion);
            writer1.append(",");
            writer1.append(strDeviceID);
            writer1.append(",");
            writer1.append(randomNumber);
            writer1.append("\r\n");
            writer1.close();


            // Each row reopens the file for append and writes columns 1 to 5 and then column 7,
            // empty when null, ending with CRLF; columns 0 and 6 are not written. An empty cursor
            // leaves only the header line.
            if(cursor.moveToFirst()){
                do{
                    FileOutputStream fos = new FileOutputStream(myDirectory,true);

                    Writer writer=new BufferedWriter(new OutputStreamWriter(fos));

                    writer.append(cursor.getString(1));
                    writer.append(",");
                    writer.append(cursor.getString(2));
                    writer.append(",");
                    writer.append(cursor.getString(3));
                    writer.append(",");
                    writer.append(cursor.getString(4));
                    writer.append(",");
                    writer.append(cursor.getString(5));
                    writer.append(",");

                    if(cursor.getString(7) != null) {
                        writer.append(cursor.getString(7));
                    }else{
                        writer.append("");
                    }
                    writer.append("\r\n");
                    writer.close();

                }while(cursor.moveToNext());
            }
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

        //send file to server
        if(InternetConnectionCheck.isNetworkAvaliable(this)) {
            exportCursor = cursor;
            new UploadFtpFile().execute(myDirectory);
        }
          else{
            Intent ii = new Intent(this, ActivityOrderPickup.class);
            startActivity(ii);
            sessionManagement.clearChange();
            finish();
            Toast.makeText(this, getString(R.string.text_uploade_success), Toast.LENGTH_LONG).show();

        }

    }


    //function for creating csv document in mobile storage after upload to server
    private void createCSVDocumentAfterUpload(Cursor cursor) {
        getPref();
        try {
            // Records the document name with the current time in the database; any failure is
            // logged and the file is still rewritten.
            db.addFile(new String[]{strDocumentFileName, MyStaticMethods.getCurrentDateTime()});
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        String operator = strOperatorName;
        String modDate = MyStaticMethods.getCurrentDateTime();
        String creDate = strCreatedDate;
        // Unlike the other writers, the upload column is the current time rather than the stored
        // UploadedDate.
        String uploadDate = MyStaticMethods.getCurrentDateTime();
        String randomNumber = strRandomNumber;

        deleteMyFile(MyStaticMethods.getOPFileName(strDocumentFileName,"",""));
        myDirectory = new File(Environment.getExternalStorageDirectory()+"/ProfitAgeApp", MyStaticMethods.getOPFileName(strDocumentFileName,"",""));

        FileOutputStream fos1;
        Writer writer1;
        try {
            fos1 = new FileOutputStream(myDirectory,true);
            writer1 = new BufferedWriter(new OutputStreamWriter(fos1));
            writer1.append(MyStaticMethods.getOrderNumber(strDocumentFileName));
            writer1.append(",");
            writer1.append(operator);
            writer1.append(",");
            writer1.append(creDate);
            writer1.append(",");
            writer1.append(modDate);
            writer1.append(",");
            writer1.append(uploadDate);
            writer1.append(",");
            writer1.append(strAppVersion);
            writer1.append(",");
            writer1.append(strDeviceID);
            writer1.append(",");
            writer1.append(randomNumber);
            writer1.append("\r\n");
            writer1.close();

            if(cursor.moveToFirst()){
                do{
                    FileOutputStream fos = new FileOutputStream(myDirectory,true);

                    Writer writer=new BufferedWriter(new OutputStreamWriter(fos));

                    writer.append(cursor.getString(1));
                    writer.append(",");
                    writer.append(cursor.getString(2));
                    writer.append(",");
                    writer.append(cursor.getString(3));
                    writer.append(",");
                    writer.append(cursor.getString(4));
                    writer.append(",");
                    writer.append(cursor.getString(5));
                    writer.append(",");
                    if(cursor.getString(7) != null) {
                        writer.append(cursor.getString(7));
                    }else{
                        writer.append("");
                    }
                    writer.append("\r\n");
                    writer.close();

                }while(cursor.moveToNext());
            }
            MyStaticMethods.RefreshFileSystem(getBaseContext(), myDirectory.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    //function for saving csv document in mobile storage without upload
    private void saveCSVDocument(Cursor cursor) {
        // Same file layout as createCSVDocument, but nothing is uploaded and errors are only
        // logged, because the No button navigates away whatever the result.
        getPref();
        String operator = strOperatorName;
        String modDate = MyStaticMethods.getCurrentDateTime();
        String creDate = strCreatedDate;
        String uploadDate = strUploadedDate;
        String randomNumber = strRandomNumber;

        Log.e("createCSV:1 ", operator);
        Log.e("createCSV:2 ", modDate);
        Log.e("createCSV:3 ", creDate);
        Log.e("createCSV:4 ", uploadDate);
        Log.e("createCSV:5 ", randomNumber);


        deleteMyFile(MyStaticMethods.getOPFileName(strDocumentFileName,"",""));

        myDirectory = new File(Environment.getExternalStorageDirectory()+"/ProfitAgeApp", MyStaticMethods.getOPFileName(strDocumentFileName,"",""));
        Log.e("myDirectory:save ",String.valueOf(myDirectory));


        FileOutputStream fos1;
        Writer writer1;

        try {
            fos1 = new FileOutputStream(myDirectory,true);
            writer1 = new BufferedWriter(new OutputStreamWriter(fos1));
            writer1.append(MyStaticMethods.getOrderNumber(strDocumentFileName));
            writer1.append(",");
            writer1.append(operator);
            writer1.append(",");
            writer1.append(creDate);
            writer1.append(",");
            writer1.append(modDate);
            writer1.append(",");
            writer1.append(uploadDate);
            writer1.append(",");
            writer1.append(strAppVersion);
            writer1.append(",");
            writer1.append(strDeviceID);
            writer1.append(",");
            writer1.append(randomNumber);
            writer1.append("\r\n");
            writer1.close();


            if(cursor.moveToFirst()){
                do{
                    FileOutputStream fos = new FileOutputStream(myDirectory,true);

                    Writer writer=new BufferedWriter(new OutputStreamWriter(fos));

                    writer.append(cursor.getString(1));
                    writer.append(",");
                    writer.append(cursor.getString(2));
                    writer.append(",");
                    writer.append(cursor.getString(3));
                    writer.append(",");
                    writer.append(cursor.getString(4));
                    writer.append(",");
                    writer.append(cursor.getString(5));
                    writer.append(",");
                    if(cursor.getString(7) != null) {
                        writer.append(cursor.getString(7));
                    }else{
                        writer.append("");
                    }
                    writer.append("\r\n");
                    writer.close();

                }while(cursor.moveToNext());
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    //function for deleting document from mobile storage
    private void deleteMyFile(String strFileName) {
        // File.delete returns false when the file is missing; the result is ignored, and
        // myDirectory is left pointing at that path.
        myDirectory = new File(Environment.getExternalStorageDirectory()+"/ProfitAgeApp", strFileName);
        myDirectory.delete();
    }


    //get shared prefernece value
    private void getPref(){
        // This local variable hides the pref field: values come from DocumentDetails, not
        // NewItemData. Defaults: OperatorID and CreationDate null, UploadedDate and RandomNumber
        // empty, FastScanning false.
        SharedPreferences pref = getSharedPreferences("DocumentDetails", MODE_PRIVATE);
        strOperatorName = pref.getString("OperatorID", null);
        strCreatedDate = pref.getString("CreationDate", null);
        strUploadedDate = pref.getString("UploadedDate", "");
        strRandomNumber = pref.getString("RandomNumber", "");
        fastScanning = pref.getBoolean("FastScanning", false);
    }



    //overriding of Back button for behavior
    @Override
    public void onBackPressed() {
        getPref();

        // With changes, navigation waits for the dialog's buttons; without, the screen returns to
        // the order list at once.
        if(sessionManagement.isChanged()) {
            showExportDialog();
        } else{
            Intent intent = new Intent(ActivityDocumentItemsOrderPickup.this,ActivityOrderPickup.class);
            startActivity(intent);
            sessionManagement.clearChange();
            finish();
        }


        // Runs immediately, before the user answers the dialog.
        clearPref();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears NewItemData again so its values do not outlive this activity.
        clearPref();
    }


    //function for upload file to server
    private boolean uploadFile(File file){
        // Stays false unless storeFile returns true; an exception while connecting, logging in or
        // storing is logged and the method returns false. The result of login is not checked.
        boolean status = false;
        try
        {
            FTPClient ftp = new FTPClient();
            ftp.setControlEncoding("UTF-8");
            // Connects on port 21 to the stored address minus its first six characters.
            ftp.connect(strFTPAddress.substring(6),21);
            ftp.login(strFTPUserName,strFTPPassword);
            // Passive mode with ASCII file type, so the transfer may convert line endings to the
            // server's convention.
            ftp.enterLocalPassiveMode();
            ftp.setCharset(Charset.forName("UTF-8"));
            ftp.setFileType(FTP.ASCII_FILE_TYPE);
            Log.e("Connection and login", "Successfully");

            // The remote name equals the local file name and is stored in the login's working
            // directory.
            String testName = file.getName();
            FileInputStream fis = new FileInputStream(file);

             try {
                status = ftp.storeFile(testName, fis);
                 ftp.logout();
                 ftp.disconnect();
            }catch (Exception exp){
                exp.printStackTrace();
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }


    //async task for uploading the file while showing a progress dialog
    private class UploadFtpFile extends AsyncTask<File, Void, Boolean> {

        /**
         * Runs on a background thread; params[0] is the CSV file passed to execute.
         */
        protected Boolean doInBackground(File... params) {
            return uploadFile(params[0]);
        }

        @Override
        protected void onPreExecute() {
            // A non-cancelable dialog blocks input while the upload runs.
            dialog.setMessage(getString(R.string.text_uploading));
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean status) {
            // The result is handled only while the dialog is still showing. Success rewrites the
            // CSV from exportCursor, shows a toast and returns to the order list; failure shows a
            // toast and keeps the screen, so the user can press back to try again.
            if (dialog.isShowing()) {
                dialog.dismiss();
                if(status) {
                    createCSVDocumentAfterUpload(exportCursor);
                    Toast.makeText(getApplicationContext(), getString(R.string.text_uploade_success1), Toast.LENGTH_LONG).show();
                    Intent ii = new Intent(ActivityDocumentItemsOrderPickup.this, ActivityOrderPickup.class);
                    startActivity(ii);
                    sessionManagement.clearChange();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.text_upload_failed), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
