/*
 * Lists the stock-order documents held in the local database and lets the user open, fast-scan,
 * delete or export each one. These actions come from row buttons in the adapter, from tapping a
 * row, or from a long-press context menu. Export writes a CSV file to external storage: one header
 * line of document metadata, then one line per item row. When the network is available and FTP
 * settings are present, the file is uploaded on a background task and the upload is recorded in
 * the database. The documents list is shared by the adapter and every handler, and each handler's
 * position indexes into it, so after any change the list is reloaded with getAllDocuments and then
 * notifyDataSetChanged.
 */
package com.example.fostersoftsol03.profileageapp.stockorder;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fostersoftsol03.profileageapp.LogAndCrashReport;
import com.example.fostersoftsol03.profileageapp.MainActivity;
import com.example.fostersoftsol03.profileageapp.R;
import com.example.fostersoftsol03.profileageapp.SessionManagement;

import helper.CustomAdapterStockTaking;
import helper.DatabaseHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import models.DocumentInfo;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import utils.InternetConnectionCheck;
import utils.MyStaticMethods;

/**
 * Serves as its own click listener for the add button and its own item-click listener for the list
 * rows.
 */
public class ActivityStockOrder extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private FloatingActionButton fab_add_document;
    private CustomAdapterStockTaking ad;
    /**
     * Row index of the document being exported, saved before the upload task starts and read back
     * in onPostExecute, because the task itself receives only the file.
     */
    private int exportPosition;
    /**
     * Backing list handed to the adapter; getAllDocuments clears and refills it in place instead
     * of replacing it, so the adapter keeps the same list object.
     */
    private ArrayList<DocumentInfo> documents;
    private SessionManagement sessionManagement;
    private String strAppVersion;
    private DatabaseHelper db;
    private String strDeviceID;
    private String strAppUserName;
    /**
     * Set by deleteMyFile and createCSVDocument; when an export finishes, it holds the exported
     * file that is passed to the upload task.
     */
    private File myDirectory;

    /**
     * FTP settings from the session; an export is uploaded only when all three are non-null and
     * non-empty.
     */
    private String strFTPAddress;
    private String strFTPUserName;
    private String strFTPPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        sessionManagement = new SessionManagement(ActivityStockOrder.this);
        // Session values are read once here; a missing key comes back as null from the HashMap,
        // and strLanguage is dereferenced just below, so the session has to hold "Language".
        HashMap<String, String> user = sessionManagement.getDetails();
        String strSupportName = user.get("SupportName");
        String strTelephone = user.get("SupportPhone");
        strAppVersion = user.get("Version");
        strAppUserName = user.get("AppUsername");
        String strLanguage = user.get("Language");

        strFTPAddress = user.get("Address");
        strFTPUserName = user.get("Username");
        strFTPPassword = user.get("Password");

        // "HEB" selects the language code "iw"; any other value falls back to English. The locale
        // is set both as the default and on the base context's resources before setContentView, so
        // the layout and strings are inflated in that language.
        if (strLanguage.equalsIgnoreCase("HEB")) {
            String LOCALE_HEBREW = "iw";
            Locale mLocale = new Locale(LOCALE_HEBREW);
            Locale.setDefault(mLocale);
            Configuration config = new Configuration();
            config.locale = mLocale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } else {
            String LOCALE_ENGLISH = "en";
            Locale mLocale = new Locale(LOCALE_ENGLISH);
            Locale.setDefault(mLocale);
            Configuration config = new Configuration();
            config.locale = mLocale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }

        // On API 16 and below, Hebrew gets a separate right-to-left layout; newer versions use the
        // standard layout for both languages.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB")) {
            setContentView(R.layout.activity_document_list_rtl);
        } else {
            setContentView(R.layout.activity_document_list);
        }

        db = new DatabaseHelper(ActivityStockOrder.this);

        // Device identifier, written into every exported CSV header line.
        strDeviceID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        documents = new ArrayList<>();

        TextView tv_support_name = (TextView) findViewById(R.id.tv_support_name_stock_taking);
        tv_support_name.setText(strSupportName);
        TextView tv_telephone = (TextView) findViewById(R.id.tv_telephone_stock_taking);
        tv_telephone.setText(strTelephone);

        TextView tv_title = (TextView) findViewById(R.id.tv_title_documents_list);
        tv_title.setText(getString(R.string.text_title_stock_order_document));

        fab_add_document = (FloatingActionButton) findViewById(R.id.fab_add_document_stock_taking);
        ListView lv_document_list = (ListView) findViewById(R.id.lv_stock_taking_documents);

        // Each callback receives a row position that indexes documents as it was last loaded.
        ad = new CustomAdapterStockTaking(this, strLanguage, documents, new CustomAdapterStockTaking.ListAdapterListener() {
            @Override
            public void onClickAtEditButton(int position) {
                // The table name is built from the "SO_" prefix, the document name and the app
                // user name. The document opens only if that table exists; otherwise a log entry
                // and a toast are produced and this screen stays.
                if (db.checkDocumentTable(MyStaticMethods.getTableName("SO_", documents.get(position).getDocumentName(), strAppUserName))) {
                    // The last argument false marks normal edit mode; the fast-scanning path
                    // passes true. The session keeps these values for the items screen.
                    sessionManagement.setDocumentInfo(documents.get(position).getDocumentName(), documents.get(position).getOperatorName(),
                            documents.get(position).getCreatedDate(), documents.get(position).getModifiedDate()
                            , documents.get(position).getUploadedDate(), documents.get(position).getRandomNumber(), false);

                    Intent myInt = new Intent(ActivityStockOrder.this, ActivityDocumentItemsStockOrder.class);
                    startActivity(myInt);
                    // finish takes this screen off the back stack, so the items screen replaces
                    // it.
                    finish();
                } else {
                    LogAndCrashReport log = new LogAndCrashReport();
                    log.createLogFile("trying to read file which does not exist in database", "SO Documents list");
                    Toast.makeText(getApplicationContext(), "Invalid file, check logs", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onClickAtFastScanningButton(int position) {
                // Same steps as the edit button, except that fast scanning is flagged true in the
                // session.
                if (db.checkDocumentTable(MyStaticMethods.getTableName("SO_", documents.get(position).getDocumentName(), strAppUserName))) {
                    sessionManagement.setDocumentInfo(documents.get(position).getDocumentName(),
                            documents.get(position).getOperatorName(), documents.get(position).getCreatedDate()
                            , documents.get(position).getModifiedDate(), documents.get(position).getUploadedDate(), documents.get(position).getRandomNumber(), true);

                    Intent myInt = new Intent(ActivityStockOrder.this, ActivityDocumentItemsStockOrder.class);
                    startActivity(myInt);
                    finish();
                } else {
                    LogAndCrashReport log = new LogAndCrashReport();
                    log.createLogFile("trying to read file which does not exist in database", "SO Documents list");
                    Toast.makeText(getApplicationContext(), "Invalid file, check logs", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onClickAtDeleteButton(int position) {
                // Drops the item table, the document record and the uploaded-file record. One
                // catch covers all three, so an exception in one skips the ones after it and is
                // only logged.
                try {
                    deletedMyTable(MyStaticMethods.getTableName("SO_", documents.get(position).getDocumentName(), strAppUserName));
                    db.deleteDocument(documents.get(position).getDocumentName());
                    db.deleteUploadedDocument(MyStaticMethods.getFileName("SO_", documents.get(position).getDocumentName(),
                            strAppUserName, documents.get(position).getRandomNumber(), documents.get(position).getOperatorName()));
                } catch (Exception e) {
                    e.printStackTrace();

                    LogAndCrashReport log = new LogAndCrashReport();
                    log.createLogFile("trying to delete file which does not exist in database", "SO Documents list");
                }

                // The CSV file is deleted outside the try, so it is removed even when the database
                // steps throw.
                deleteMyFile(MyStaticMethods.getFileName("SO_", documents.get(position).getDocumentName(),
                        strAppUserName, documents.get(position).getRandomNumber(), documents.get(position).getOperatorName()));

                // If any "SO_" documents remain, the list is reloaded; once the last one is
                // deleted the user is sent to MainActivity.
                if (checkForDocument()) {
                    getAllDocuments();
                    ad.notifyDataSetChanged();
                } else {
                    Intent myInt = new Intent(ActivityStockOrder.this, MainActivity.class);
                    startActivity(myInt);
                    finish();
                }
            }

            @Override
            public void onClickAtExportButton(int position) {
                // Export runs only when the item table exists; a cursor over all its rows goes to
                // createCSVDocument, which writes the file and may upload it.
                if (db.checkDocumentTable(MyStaticMethods.getTableName("SO_", documents.get(position).getDocumentName(), strAppUserName))) {
                    Cursor cursor = db.getAllItemsDocument(MyStaticMethods.getTableName("SO_", documents.get(position).getDocumentName(), strAppUserName));
                    createCSVDocument(position, cursor);
                } else {
                    LogAndCrashReport log = new LogAndCrashReport();
                    log.createLogFile("trying to export file which does not exist in database", "SO Documents list");
                    Toast.makeText(getApplicationContext(), "Invalid file, check logs", Toast.LENGTH_LONG).show();
                }
            }
        });

        lv_document_list.setAdapter(ad);
        lv_document_list.setOnItemClickListener(this);
        fab_add_document.setOnClickListener(this);

        // Enables the long-press menu built in onCreateContextMenu and handled in
        // onContextItemSelected.
        registerForContextMenu(lv_document_list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Tapping a row opens it in normal (not fast-scanning) mode, with the same table-existence
        // check as the edit button.
        if (db.checkDocumentTable(MyStaticMethods.getTableName("SO_", documents.get(position).getDocumentName(), strAppUserName))) {
            sessionManagement.setDocumentInfo(documents.get(position).getDocumentName(), documents.get(position).getOperatorName(),
                    documents.get(position).getCreatedDate(), documents.get(position).getModifiedDate(),
                    documents.get(position).getUploadedDate(), documents.get(position).getRandomNumber(), false);

            Intent myInt = new Intent(ActivityStockOrder.this, ActivityDocumentItemsStockOrder.class);
            startActivity(myInt);
            finish();
        } else {
            LogAndCrashReport log = new LogAndCrashReport();
            log.createLogFile("trying to read file which does not exist in database", "SO Documents list");
            Toast.makeText(getApplicationContext(), "Invalid file, check logs", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the add button is wired to this listener; finishing lets the add screen replace
        // this one.
        if (v == fab_add_document) {
            Intent myInt = new Intent(ActivityStockOrder.this, ActivityStockOrderAddDocument.class);
            startActivity(myInt);
            finish();
        }
    }

    /**
     * True when getAllFiles("SO_") returns at least one row. onResume and both delete paths use it
     * to choose between showing the list and leaving the screen.
     */
    private boolean checkForDocument() {

        Cursor cursor = db.getAllFiles("SO_");
        return cursor.moveToFirst();
    }

    /**
     * Removes the named file from the app folder under external storage. File.delete returns false
     * instead of throwing when the file is absent and the result is ignored, so deleting a
     * document that was never exported does nothing here.
     */
    private void deleteMyFile(String strFileName) {
        myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp", strFileName);
        myDirectory.delete();
    }

    private void deletedMyTable(String strTableName) {
        db.deleteDocumentTable(strTableName);
    }

    /**
     * The header's uploaded date depends on the same network-and-settings test used for uploading.
     * When it passes, the current time is written even before the upload runs. When it fails, the
     * stored uploaded date is kept.
     */
    private void createCSVDocument(int position, Cursor cursor) {
        String document = documents.get(position).getDocumentName();
        String operator = documents.get(position).getOperatorName();
        String modDate = documents.get(position).getModifiedDate();
        String creDate = documents.get(position).getCreatedDate();
        String randomNumber = documents.get(position).getRandomNumber();
        String uploadedDate;
        if (InternetConnectionCheck.isNetworkAvaliable(this) &&
                strFTPAddress != null && strFTPPassword != null &&
                strFTPUserName != null && !strFTPUserName.equalsIgnoreCase("") &&
                !strFTPPassword.equalsIgnoreCase("") && !strFTPAddress.equalsIgnoreCase("")) {
            uploadedDate = MyStaticMethods.getCurrentDateTime();
        } else {
            uploadedDate = documents.get(position).getUploadedDate();
        }

        // The old file is deleted first because every stream below opens in append mode; otherwise
        // a re-export would add a second header and item set after the earlier content.
        deleteMyFile(MyStaticMethods.getFileName("SO_", documents.get(position).getDocumentName(),
                strAppUserName, randomNumber, operator));
        myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp", MyStaticMethods.
                getFileName("SO_", documents.get(position).getDocumentName(), strAppUserName, randomNumber, operator));

        try {
            // Append mode is required because the header and each item line open their own stream
            // on the same file.
            FileOutputStream myfOutStream = new FileOutputStream(myDirectory, true);
            Writer myWriter = new BufferedWriter(new OutputStreamWriter(myfOutStream));
            // Header line fields in order: document, operator, created date, modified date,
            // uploaded date, app version, device id and random number, separated by commas and
            // ended with CRLF. Writer.append writes the text "null" for a null value.
            myWriter.append(document);
            myWriter.append(",");
            myWriter.append(operator);
            myWriter.append(",");
            myWriter.append(creDate);
            myWriter.append(",");
            myWriter.append(modDate);
            myWriter.append(",");
            myWriter.append(uploadedDate);
            myWriter.append(",");
            myWriter.append(strAppVersion);
            myWriter.append(",");
            myWriter.append(strDeviceID);
            myWriter.append(",");
            myWriter.append(randomNumber);
            myWriter.append("\r\n");
            // Closing flushes the buffered header to the file before the item loop appends through
            // new streams.
            myWriter.close();


            // One line per item row: cursor columns 1 to 5, then column 7. Columns 0 and 6 are not
            // exported, and an empty cursor leaves a header-only file. Example: a row holding
            // "A","B","C","D","E" in columns 1 to 5 and null in column 7 is written as
            // "A,B,C,D,E," followed by CRLF.
            if (cursor.moveToFirst()) {
                do {
                    FileOutputStream myItemStream = new FileOutputStream(myDirectory, true);
                    Writer myItemWriter = new BufferedWriter(new OutputStreamWriter(myItemStream));
                    myItemWriter.append(cursor.getString(1));
                    myItemWriter.append(",");
                    myItemWriter.append(cursor.getString(2));
                    myItemWriter.append(",");
                    myItemWriter.append(cursor.getString(3));
                    myItemWriter.append(",");
                    myItemWriter.append(cursor.getString(4));
                    myItemWriter.append(",");
                    myItemWriter.append(cursor.getString(5));
                    myItemWriter.append(",");
                    // The null check keeps the literal text "null" out of the last field; the line
                    // then ends with a trailing comma.
                    if (cursor.getString(7) != null) {
                        myItemWriter.append(cursor.getString(7));
                    } else {
                        myItemWriter.append("");
                    }
                    myItemWriter.append("\r\n");
                    myItemWriter.close();
                } while (cursor.moveToNext());
            }

            // Reached only when every line was written without an I/O exception.
            MyStaticMethods.RefreshFileSystem(getBaseContext(), myDirectory.toString());

        } catch (FileNotFoundException f) {
            // Either failure shows the export-failed toast and returns before the upload step, so
            // a partly written file is left on disk but not uploaded.
            f.printStackTrace();
            Toast.makeText(ActivityStockOrder.this, getString(R.string.text_export_failed), Toast.LENGTH_LONG).show();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(ActivityStockOrder.this, getString(R.string.text_export_failed), Toast.LENGTH_LONG).show();
            return;
        }

        if (InternetConnectionCheck.isNetworkAvaliable(this) &&
                strFTPAddress != null && strFTPPassword != null &&
                strFTPUserName != null && !strFTPUserName.equalsIgnoreCase("") &&
                !strFTPPassword.equalsIgnoreCase("") && !strFTPAddress.equalsIgnoreCase("")) {
            // The task receives only the file, so the row index is kept in a field for
            // onPostExecute.
            exportPosition = position;
            new UploadFtpFile().execute(new File[]{myDirectory});
        } else {
            // Without a network or FTP settings the local CSV file is the result, and a success
            // toast is shown.
            Toast.makeText(ActivityStockOrder.this, getString(R.string.text_uploade_success), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always leads to MainActivity and this screen is finished.
        super.onBackPressed();

        Intent myInt = new Intent(ActivityStockOrder.this, MainActivity.class);
        startActivity(myInt);
        finish();
    }

    @Override
    protected void onResume() {
        // This runs after onCreate and on every return to the screen, so the list is loaded here
        // rather than in onCreate. With no "SO_" documents the user is sent straight to the
        // add-document screen.
        super.onResume();
        if (checkForDocument()) {
            getAllDocuments();
            ad.notifyDataSetChanged();
        } else {
            Intent myInt = new Intent(ActivityStockOrder.this, ActivityStockOrderAddDocument.class);
            startActivity(myInt);
            finish();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_stock_document, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The context-menu position indexes documents just like the row-button callbacks.
        int indexSelected = info.position;

        // Menu actions are matched by comparing the item title with localized strings, so each
        // menu title must equal one of these strings in the current locale. The four checks are
        // separate ifs, each tested in turn.
        if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.text_edit))) {
            if (db.checkDocumentTable(MyStaticMethods.getTableName("SO_", documents.get(indexSelected).getDocumentName(), strAppUserName))) {
                sessionManagement.setDocumentInfo(documents.get(indexSelected).getDocumentName(),
                        documents.get(indexSelected).getOperatorName(), documents.get(indexSelected).getCreatedDate(), documents.get(indexSelected).getModifiedDate(),
                        documents.get(indexSelected).getUploadedDate(), documents.get(indexSelected).getRandomNumber(), false);

                Intent myInt = new Intent(ActivityStockOrder.this, ActivityDocumentItemsStockOrder.class);
                startActivity(myInt);
                finish();
            } else {
                LogAndCrashReport log = new LogAndCrashReport();
                log.createLogFile("trying to read file which does not exist in database", "SO Documents list");
                Toast.makeText(getApplicationContext(), "Invalid file, check logs", Toast.LENGTH_LONG).show();
            }
        }
        if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.text_edit_fast_scanning))) {
            if (db.checkDocumentTable(MyStaticMethods.getTableName("SO_", documents.get(indexSelected).getDocumentName(), strAppUserName))) {
                sessionManagement.setDocumentInfo(documents.get(indexSelected).getDocumentName(),
                        documents.get(indexSelected).getOperatorName(), documents.get(indexSelected).getCreatedDate(), documents.get(indexSelected).getModifiedDate(),
                        documents.get(indexSelected).getUploadedDate(), documents.get(indexSelected).getRandomNumber(), true);

                Intent myInt = new Intent(ActivityStockOrder.this, ActivityDocumentItemsStockOrder.class);
                startActivity(myInt);
                finish();
            } else {
                LogAndCrashReport log = new LogAndCrashReport();
                log.createLogFile("trying to read file which does not exist in database", "SO Documents list");
                Toast.makeText(getApplicationContext(), "Invalid file, check logs", Toast.LENGTH_LONG).show();
            }
        }
        if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.text_delete))) {
            try {
                deletedMyTable(MyStaticMethods.getTableName("SO_", documents.get(indexSelected).getDocumentName(), strAppUserName));
                db.deleteDocument(documents.get(indexSelected).getDocumentName());
                db.deleteUploadedDocument(MyStaticMethods.getFileName("SO_", documents.get(indexSelected).getDocumentName(),
                        strAppUserName, documents.get(indexSelected).getRandomNumber(), documents.get(indexSelected).getOperatorName()));
            } catch (Exception e) {
                e.printStackTrace();

                LogAndCrashReport log = new LogAndCrashReport();
                log.createLogFile("trying to delete file which does not exist in database", "SO Documents list");
            }

            deleteMyFile(MyStaticMethods.getFileName("SO_", documents.get(indexSelected).getDocumentName(),
                    strAppUserName, documents.get(indexSelected).getRandomNumber(), documents.get(indexSelected).getOperatorName()));

            if (checkForDocument()) {
                getAllDocuments();
                ad.notifyDataSetChanged();
            } else {
                Intent myInt = new Intent(ActivityStockOrder.this, MainActivity.class);
                startActivity(myInt);
                finish();
            }
        }
        // Same export path as the row's export button.
        if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.text_export))) {
            if (db.checkDocumentTable(MyStaticMethods.getTableName("SO_", documents.get(indexSelected).getDocumentName(), strAppUserName))) {
                Cursor cursor = db.getAllItemsDocument(MyStaticMethods.getTableName("SO_", documents.get(indexSelected).getDocumentName(), strAppUserName));
                createCSVDocument(indexSelected, cursor);
            } else {
                LogAndCrashReport log = new LogAndCrashReport();
                log.createLogFile("trying to export file which does not exist in database", "SO Documents list");
                Toast.makeText(getApplicationContext(), "Invalid file, check logs", Toast.LENGTH_LONG).show();
            }
        }

        return false;
    }

    /**
     * Runs on the upload task's background thread. It connects to port 21 on the host part of the
     * stored address, logs in, switches to passive mode and ASCII type, then stores the file under
     * its own name in the server's current directory. It returns storeFile's result, and any
     * exception leaves status false.
     */
    private boolean uploadFile(File file) {
        boolean status = false;
        try {
            FTPClient ftpClient = new FTPClient();
            ftpClient.setControlEncoding("UTF-8");
            // the stored address carries a six-character prefix before the host
            ftpClient.connect(strFTPAddress.substring(6), 21);
            ftpClient.login(strFTPUserName, strFTPPassword);
            // Passive mode makes the client open the data connection to the server.
            ftpClient.enterLocalPassiveMode();
            ftpClient.setCharset(Charset.forName("UTF-8"));
            // ASCII type lets the server convert the file's CRLF line endings to its own
            // convention.
            ftpClient.setFileType(FTP.ASCII_FILE_TYPE);


            Log.e("Connection and login", "Successfully");

            String testName = file.getName();
            FileInputStream fis = new FileInputStream(file);
            try {
                // logout and disconnect run only if storeFile returns normally; an exception here
                // skips them and status stays false.
                status = ftpClient.storeFile(testName, fis);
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
     * Rebuilds documents from getAllFiles("SO_") in cursor order, mapping columns 2 to 7 to name,
     * operator, created, modified, uploaded date and random number. Callers follow it with
     * notifyDataSetChanged.
     */
    private void getAllDocuments() {
        documents.clear();
        Cursor cursor = db.getAllFiles("SO_");

        if (cursor.moveToFirst()) {
            do {
                DocumentInfo info = new DocumentInfo();

                info.setDocumentName(cursor.getString(2));
                info.setOperatorName(cursor.getString(3));
                info.setCreatedDate(cursor.getString(4));
                info.setModifiedDate(cursor.getString(5));
                info.setUploadedDate(cursor.getString(6));
                info.setRandomNumber(cursor.getString(7));

                documents.add(info);
            } while (cursor.moveToNext());
        }
    }

    /**
     * Uploads one file off the UI thread through uploadFile and shows a non-cancelable progress
     * dialog until the result comes back.
     */
    private class UploadFtpFile extends AsyncTask<File, Void, Boolean> {
        /**
         * Built together with the task, so the dialog belongs to this activity.
         */
        private ProgressDialog dialog = new ProgressDialog(ActivityStockOrder.this);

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
            // The result is handled only while the dialog is still showing.
            if (dialog.isShowing()) {
                dialog.dismiss();
                if (result) {
                    int position = exportPosition;
                    // The document record is updated with its name, its unchanged modified date
                    // and the current time as the new uploaded date.
                    db.updateDocument(new String[]{documents.get(position).getDocumentName(), documents.get(position).getModifiedDate(), MyStaticMethods.getCurrentDateTime()});
                    // The earlier uploaded-file record for this file name is removed before a new
                    // one with the current time is added.
                    db.deleteUploadedDocument(MyStaticMethods.getFileName("SO_", documents.get(position).getDocumentName(),
                            strAppUserName, documents.get(position).getRandomNumber(), documents.get(position).getOperatorName()));
                    db.addFile(new String[]{MyStaticMethods.getFileName("SO_", documents.get(position).getDocumentName(),
                            strAppUserName, documents.get(position).getRandomNumber(), documents.get(position).getOperatorName()), MyStaticMethods.getCurrentDateTime()});
                    // Reloading makes the list show the new uploaded date.
                    getAllDocuments();
                    ad.notifyDataSetChanged();
                    Toast.makeText(getApplicationContext(), getString(R.string.text_uploade_success1), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.text_upload_failed), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
