/*
 * Shows a price-verification document's items in a tabbed ViewPager and, when the user leaves,
 * writes the document out as a comma-separated file under ProfitAgeApp on external storage.
 * onCreate loads the user, FTP and document details from SessionManagement into fields that the
 * export methods later use. On back, if the session reports changes, a dialog offers three
 * choices: export and upload, save the file locally only, or stay. Writing the file and uploading
 * it both use the shared myDirectory field. The upload runs on an AsyncTask, and only a successful
 * store records the file as uploaded in DatabaseHelper.
 */
package com.example.fostersoftsol03.profileageapp.priceverification;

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
import helper.priceverification.TabsPagerAdapterPriceVerification;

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

public class ActivityDocumentItemsPriceV extends FragmentActivity {

    private ViewPager viewPager;
    private TabsPagerAdapterPriceVerification mAdapter;
    /**
     * Holds the "AfterDelete" extra from the latest onCreate; a non-null value opens the second
     * page. Because it is static, it is shared by every instance of this activity.
     */
    public static String strDelete;

    private SessionManagement sessionManagement;
    /**
     * These values fill the file's header line and also build the file name through getFileName.
     */
    private String strDocumentName,strOperatorName,strCreatedDate,
    strUploadedDate,strAppVersion,strAppUserName,strDeviceID,strRandomNumber;

    /**
     * Despite its name, this field holds the export file itself. deleteMyFile, createCSVDocument
     * and saveCSVDocument all reassign it, and the upload task receives it.
     */
    private File myDirectory;

    /**
     * FTP settings read from the session keys Address, Username and Password; an upload is tried
     * only when all three are non-null and non-empty.
     */
    private String strFTPAddress,strFTPUserName,strFTPPassword;

    private DatabaseHelper db;

    //Progress dialog
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        strDelete=getIntent().getStringExtra("AfterDelete");

        sessionManagement=new SessionManagement(this);

        // A single progress dialog is created here and reused by UploadFtpFile to show and dismiss
        // the upload progress.
        dialog = new ProgressDialog(this);

        HashMap<String, String> user = sessionManagement.getDetails();
        final String strSupportName=user.get("SupportName");
        String strTelephone=user.get("SupportPhone");
        strAppVersion=user.get("Version");
        strAppUserName=user.get("AppUsername");
        String strLanguage=user.get("Language");

        strFTPAddress=user.get("Address");
        strFTPUserName=user.get("Username");
        strFTPPassword=user.get("Password");

        //get Document Info
        HashMap<String, String> hashMapDocument = sessionManagement.getDocumentInfo();
        strDocumentName=hashMapDocument.get("document_name");
        strOperatorName=hashMapDocument.get("operator_name");
        strCreatedDate=hashMapDocument.get("created_name");
        strUploadedDate=hashMapDocument.get("uploaded_name");
        strRandomNumber=hashMapDocument.get("random_number");

        // Only Hebrew switches the locale here; there is no else branch, so other languages keep
        // the current default.
        if(strLanguage.equalsIgnoreCase("HEB") )
        {
            String LOCALE_HEBREW="iw";
            final Locale mLocale = new Locale(LOCALE_HEBREW);

            Locale.setDefault(mLocale);
            Configuration config = new Configuration();
            config.locale = mLocale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics() );
        }

        if(android.os.Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN &&
                strLanguage.equalsIgnoreCase("HEB")  )
        {
            setContentView(R.layout.activity_document_items_rtl);
        }
        else
        {
            setContentView(R.layout.activity_document_items);
        }
        // The device's ANDROID_ID is written into the file's header line.
        strDeviceID = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        db=new DatabaseHelper(this);

        TextView tv_support_name= findViewById(R.id.tv_support_name_document_items);
        tv_support_name.setText(strSupportName);

        TextView tv_telephone= findViewById(R.id.tv_telephone_document_items);
        tv_telephone.setText(strTelephone);

        viewPager= findViewById(R.id.vp_document_items);
        mAdapter = new TabsPagerAdapterPriceVerification(getSupportFragmentManager());

        //setting adapter to view pager
        viewPager.setAdapter(mAdapter);

        // After a delete the pager opens page index 1 and hides the keyboard; otherwise it starts
        // on page 0.
        if(strDelete!=null)
        {
            viewPager.setCurrentItem(1);
            MyStaticMethods.hideKeyboard(ActivityDocumentItemsPriceV.this);
        }
        else
        {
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
        // Hides the keyboard whenever a page other than index 0 is selected.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if(position != 0) {
                    MyStaticMethods.hideKeyboard(ActivityDocumentItemsPriceV.this);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * The dialog is not cancelable, so the user must pick a button. Yes exports and may upload, No
     * saves the file locally and leaves, and Cancel stays on this screen.
     */
    private void showExportDialog()
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(ActivityDocumentItemsPriceV.this);
        builder.setCancelable(false);
        builder.setMessage(R.string.text_export_to_csv);
        builder.setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Both the Yes and No buttons read the same table, whose name getTableName builds
                // from "PV_", the document name and the app user name.
                Cursor cursor=db.getAllItemsDocument(MyStaticMethods.getTableName("PV_",
                        strDocumentName,strAppUserName));

                createCSVDocument(cursor);

            }
        });
        builder.setNegativeButton(R.string.text_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Cursor cursor=db.getAllItemsDocument(MyStaticMethods.getTableName("PV_",
                        strDocumentName,strAppUserName));

                // The No path leaves even if saving fails, because saveCSVDocument only logs its
                // errors. It then clears the changed flag and the document info.
                saveCSVDocument(cursor);
                startActivity(new Intent(ActivityDocumentItemsPriceV.this,
                        ActivityPriceVerification.class));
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
        AlertDialog alert=builder.create();
        alert.show();
    }

    /**
     * Stores the current time as the document's modified date, rewrites the export file from the
     * cursor, then either uploads the file or returns to the price verification screen. If writing
     * throws, a failure toast is shown and the method returns early, so nothing is uploaded and
     * the activity stays open.
     */
    private void createCSVDocument(Cursor cursor)
    {
        db.updateDocument(new String[]{strDocumentName,MyStaticMethods.getCurrentDateTime(),
                strUploadedDate});

        String document=strDocumentName;
        String operator=strOperatorName;
        String modDate=MyStaticMethods.getCurrentDateTime();
        String creDate=strCreatedDate;
        String uplDate;
        String randomNumber=strRandomNumber;

        if(InternetConnectionCheck.isNetworkAvaliable(this) && strFTPAddress!=null &&
                strFTPPassword!=null && strFTPUserName!=null && !strFTPUserName.equalsIgnoreCase("")
                && !strFTPPassword.equalsIgnoreCase("") && !strFTPAddress.equalsIgnoreCase(""))
        {
            uplDate=MyStaticMethods.getCurrentDateTime();
        }
        else
        {
            uplDate=strUploadedDate;
        }

        // The streams below open in append mode, so the old file is deleted first. Without this,
        // exporting again would add the new lines after the old content.
        deleteMyFile(MyStaticMethods.getFileName("PV_",strDocumentName,strAppUserName,
                strRandomNumber,strOperatorName));
        myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp",
                MyStaticMethods.getFileName("PV_",strDocumentName,strAppUserName,
                strRandomNumber,strOperatorName));

        try {
            // Header line: document, operator, created date, modified date, app version, device ID
            // and random number, joined by commas and ended with CRLF.
            FileOutputStream f = new FileOutputStream(myDirectory,true);
            Writer out = new BufferedWriter(new OutputStreamWriter(f));
            out.append(document);
            out.append(",");
            out.append(operator);
            out.append(",");
            out.append(creDate);
            out.append(",");
            out.append(modDate);
            out.append(",");
            out.append(strAppVersion);
            out.append(",");
            out.append(strDeviceID);
            out.append(",");
            out.append(randomNumber);
            out.append("\r\n");

            out.close();

            // Each row writes columns 1 to 5 and then column 7; columns 0 and 6 are skipped. For
            // example, columns 1 to 5 holding a, b, c, d, e with a null column 7 give the line
            // "a,b,c,d,e," followed by CRLF. An empty cursor gives a file with only the header
            // line.
            if(cursor.moveToFirst())
            {
                do
                {
                    // Each row opens and closes its own appending writer, so every line is flushed
                    // to the file before the next row is read.
                    FileOutputStream f1 = new FileOutputStream(myDirectory,true);
                    Writer out1 = new BufferedWriter(new OutputStreamWriter(f1));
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

                    // A null column 7 becomes an empty last field, so the line still ends with the
                    // comma written before it.
                    if(cursor.getString(7)!=null)
                    {
                        out1.append(cursor.getString(7));
                    }
                    else
                    {
                        out1.append("");
                    }

                    out1.append("\r\n");

                    out1.close();

                }while(cursor.moveToNext());
            }
            //Refresh
            MyStaticMethods.RefreshFileSystem(getBaseContext(),myDirectory.toString());
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(ActivityDocumentItemsPriceV.this, getString(R.string.text_export_failed), Toast.LENGTH_LONG).show();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(ActivityDocumentItemsPriceV.this, getString(R.string.text_export_failed), Toast.LENGTH_LONG).show();
            return;
        }

        // This is the same condition as above: network available and all three FTP settings
        // non-empty. Otherwise the method returns to the price verification screen, clears the
        // change flag and the document info, and shows the text_uploade_success message.
        if(InternetConnectionCheck.isNetworkAvaliable(this) && strFTPAddress!=null &&
                strFTPPassword!=null  && strFTPUserName!=null && !strFTPUserName.equalsIgnoreCase("")
                && !strFTPPassword.equalsIgnoreCase("") && !strFTPAddress.equalsIgnoreCase(""))
        {
          new UploadFtpFile().execute(myDirectory);
        }
        else
        {
            startActivity(new Intent(ActivityDocumentItemsPriceV.this,
                    ActivityPriceVerification.class));
            sessionManagement.clearChange();
            finish();
            sessionManagement.clearDocumentInfo();
            Toast.makeText(ActivityDocumentItemsPriceV.this,
                    getString(R.string.text_uploade_success),Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Writes the same file as createCSVDocument, but keeps the stored upload date and does not
     * refresh the file system. It also never uploads, and it only logs errors without any toast.
     */
    private void saveCSVDocument(Cursor cursor)
    {
        db.updateDocument(new String[]{strDocumentName,MyStaticMethods.getCurrentDateTime(),
                strUploadedDate});

        String document = strDocumentName;
        String operator = strOperatorName;
        String modDate = MyStaticMethods.getCurrentDateTime();
        String creDate = strCreatedDate;
        String uplDate = strUploadedDate;
        String randomNumber = strRandomNumber;

        deleteMyFile(MyStaticMethods.getFileName("PV_", strDocumentName, strAppUserName,
                strRandomNumber, strOperatorName));

        myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp",
                MyStaticMethods.getFileName("PV_", strDocumentName, strAppUserName,
                        strRandomNumber, strOperatorName));

        try {
            FileOutputStream f = new FileOutputStream(myDirectory, true);
            Writer out = new BufferedWriter(new OutputStreamWriter(f));
            out.append(document);
            out.append(",");
            out.append(operator);
            out.append(",");
            out.append(creDate);
            out.append(",");
            out.append(modDate);
            out.append(",");
            out.append(strAppVersion);
            out.append(",");
            out.append(strDeviceID);
            out.append(",");
            out.append(randomNumber);
            out.append("\r\n");

            out.close();

            if(cursor.moveToFirst())
            {
                do
                {
                    FileOutputStream f1 = new FileOutputStream(myDirectory,true);
                    Writer out1 = new BufferedWriter(new OutputStreamWriter(f1));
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

                    if(cursor.getString(7)!=null)
                    {
                        out1.append(cursor.getString(7));
                    }
                    else
                    {
                        out1.append("");
                    }

                    out1.append("\r\n");

                    out1.close();

                }while(cursor.moveToNext());
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Points myDirectory at the named file and deletes it. The boolean result is ignored, so a
     * file that does not exist causes no error.
     */
    private void deleteMyFile(String strFileName)
    {
        myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp",strFileName);
        myDirectory.delete();
    }
    /**
     * With unsaved changes the export dialog decides what happens. Otherwise the activity returns
     * to the price verification screen and clears the change flag and the document info.
     */
    @Override
    public void onBackPressed() {
        if(sessionManagement.isChanged())
        {
            showExportDialog();
        }
        else
        {
            startActivity(new Intent(ActivityDocumentItemsPriceV.this,
                    ActivityPriceVerification.class));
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
     * Runs uploadFile on a background thread while the shared progress dialog is shown on the UI
     * thread.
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

            // The result is handled only if the progress dialog is still showing.
            if (dialog.isShowing()) {
                dialog.dismiss();
                // On success, the document's modified and uploaded dates are both set to now. The
                // uploaded record for this file name is deleted and added again, which leaves a
                // single entry. The task then toasts, navigates away and clears the change flag;
                // unlike the other exit paths, the document info is not cleared here. On failure,
                // only a toast is shown, and the file stays on disk.
                if(result)
                {
                    db.updateDocument(new String[]{strDocumentName,MyStaticMethods.getCurrentDateTime(),
                            MyStaticMethods.getCurrentDateTime()});

                    //delete the file if it is in uploaded
                    db.deleteUploadedDocument(MyStaticMethods.getFileName("PV_",strDocumentName,strAppUserName,
                            strRandomNumber,strOperatorName));

                    //add the file to uploaded db
                    db.addFile(new String[]{MyStaticMethods.getFileName("PV_",strDocumentName,strAppUserName,
                            strRandomNumber,strOperatorName),
                            MyStaticMethods.getCurrentDateTime()});
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.text_uploade_success1),Toast.LENGTH_LONG).show();
                    startActivity(new Intent(ActivityDocumentItemsPriceV.this,
                            ActivityPriceVerification.class));
                    sessionManagement.clearChange();
                    finish();
                }
                else
                {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.text_upload_failed),Toast.LENGTH_LONG).show();
                }

            }
        }
    }
    //Uploads the file to the FTP server
    private  boolean uploadFile(File fileToUpload){
        // The result stays false unless storeFile reports success; any exception from connecting,
        // logging in or opening the file is logged and gives false.
        boolean status = false;
        try {

            FTPClient ftp=new FTPClient();

            ftp.setControlEncoding("UTF-8");

            // Drops the first six characters of the stored address and connects on port 21, the
            // standard FTP control port.
            ftp.connect(strFTPAddress.substring(6),21);

            /* Login */
            ftp.login(strFTPUserName,strFTPPassword);
            // Uses passive mode and ASCII transfer type, so the server may convert the CRLF line
            // endings to its own format.
            ftp.enterLocalPassiveMode();
            ftp.setCharset(Charset.forName("UTF-8"));
            ftp.setFileType(FTP.ASCII_FILE_TYPE);

            Log.e("Connection and login","Successfully");


            // The remote file takes the local file's name and is stored in the login's working
            // directory.
            String line = fileToUpload.getName();

            FileInputStream fis = new FileInputStream(fileToUpload);
            try {

                status= ftp.storeFile(line,fis);

                //Logout from the server
                ftp.logout();

                //Disconnect from the server
                ftp.disconnect();
            } catch (Exception fe) {
                fe.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }

}
