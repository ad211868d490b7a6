/*
 * Lists the saved items-batch documents, read from the database rows tagged "IB_", and lets the
 * user open, fast-scan, delete or export one through the adapter's buttons, a row tap or a
 * long-press context menu. Opening a document stores its details in the session and hands off to
 * the document-items screen. Deleting a document removes its table, its database rows and its CSV
 * file. Exporting writes the document's items to a CSV file on external storage, then uploads that
 * file on a background task when the network and FTP settings are present, or shows a barcode
 * dialog when they are not. Every path reads rows by position from the shared documents list,
 * which is reloaded from the database after each change.
 */
package com.example.fostersoftsol03.profileageapp.Itemsbatch;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fostersoftsol03.profileageapp.Demo;
import com.example.fostersoftsol03.profileageapp.LogAndCrashReport;
import com.example.fostersoftsol03.profileageapp.MainActivity;
import com.example.fostersoftsol03.profileageapp.R;
import com.example.fostersoftsol03.profileageapp.SessionManagement;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import helper.DatabaseHelper;
import helper.Itemsbatch.CustomAdapterItemsBatch;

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

import org.apache.commons.net.ftp.FTPClient;

import utils.InternetConnectionCheck;
import utils.MyStaticMethods;

/**
 * Acts as its own row-click and button-click listener, while the adapter's four button callbacks
 * come from an anonymous listener built in onCreate.
 */
public class ActivityItemsBatch extends AppCompatActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener
{

  private SessionManagement sessionManagement;
  private DatabaseHelper db;
  /**
   * Backing list shared with the adapter; getAllDocuments clears and refills this same object, so
   * the adapter keeps its reference and only needs notifyDataSetChanged.
   */
  private ArrayList<DocumentInfo> documents;
  private ListView lv_document_list;
  private FloatingActionButton fab_add_document;
  private CustomAdapterItemsBatch ad;
  /**
   * Position of the row being exported, saved before the upload task starts so that onPostExecute
   * can find the same document again.
   */
  private int exportPosition;
  private TextView tv_support_name, tv_telephone, tv_title;
  /**
   * Session values read once in onCreate; createCSVDocument tries an upload only when the FTP
   * address, user name and password are all non-null and non-empty.
   */
  private String strFTPAddress, strFTPUserName, strFTPPassword, strAppVersion, strDeviceID, strAppUserName, strLanguage;
  /**
   * Reused for the path of the last CSV file deleted or written under ProfitAgeApp on external
   * storage.
   */
  private File myDirectory;
  /**
   * Android secure ID of the device, written into the header line of each exported CSV.
   */
  private String strDeviceGUID;
  /**
   * Barcode dialog built by showIndexBarcode; the OK listener dismisses whichever dialog this
   * field holds at the moment of the click.
   */
  private Dialog dialog;
  /**
   * Index number and document name captured at export time, used for the barcode dialog shown
   * after a successful upload.
   */
  private String strindex;
  private String strdocname;


  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Reads the session values, applies the language, picks a layout, then wires the adapter and
    // listeners, reopening a pending barcode dialog if a static flag asks for it.
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    sessionManagement = new SessionManagement(this);
    HashMap<String, String> user = sessionManagement.getDetails();
    String strSupportName = user.get("SupportName");
    String strTelephone = user.get("SupportPhone");
    strAppVersion = user.get("Version");
    strAppUserName = user.get("AppUsername");
    strLanguage = user.get("Language");
    strFTPAddress = user.get("Address");
    strFTPUserName = user.get("Username");
    strFTPPassword = user.get("Password");
    strDeviceID = user.get("DeviceID");

    ////////////////setting language for locale////////////////////////////////////////////////////
    String LOCALE_HEBREW = "iw";
    String LOCALE_ENGLISH = "en";
    // Any value other than "HEB", compared ignoring case, falls back to English. Both the default
    // locale and the base resources are updated before setContentView, so the layout inflates with
    // the chosen strings. The session must hold a Language value, because equalsIgnoreCase is
    // called on it.
    if (strLanguage.equalsIgnoreCase("HEB"))
    {
      Locale mLocale = new Locale(LOCALE_HEBREW);
      Locale.setDefault(mLocale);
      Configuration config = new Configuration();
      config.locale = mLocale;
      getBaseContext().getResources().updateConfiguration(
              config, getBaseContext().getResources().getDisplayMetrics()
      );
    }
    else
    {
      Locale mLocale = new Locale(LOCALE_ENGLISH);
      Locale.setDefault(mLocale);
      Configuration config = new Configuration();
      config.locale = mLocale;
      getBaseContext().getResources().updateConfiguration(
              config, getBaseContext().getResources().getDisplayMetrics()
      );
    }
    // The separate right-to-left layout is used only for Hebrew on API 16 and older; every newer
    // version gets the regular layout.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB"))
    {
      setContentView(R.layout.activity_document_list_rtl);
    }
    else
    {
      setContentView(R.layout.activity_document_list);
    }

    db = new DatabaseHelper(this);
    strDeviceGUID = Settings.Secure.getString(getApplicationContext().getContentResolver(),
            Settings.Secure.ANDROID_ID);

    documents = new ArrayList<>();

    tv_support_name = (TextView) findViewById(R.id.tv_support_name_stock_taking);
    tv_support_name.setText(strSupportName);
    tv_telephone = (TextView) findViewById(R.id.tv_telephone_stock_taking);
    tv_telephone.setText(strTelephone);
    tv_title = (TextView) findViewById(R.id.tv_title_documents_list);
    tv_title.setText(getString(R.string.text_title_items_batch_document));

    // Demo holds static flags that outlive this activity instance. When the flag is set, the
    // dialog reopens with the stored name, index and red-text choice, and showIndexBarcode then
    // clears the flags.
    if (Demo.exportedOpenBarcodeDialog == true)
    {
      showIndexBarcode(strDeviceID, Demo.dialogDocname, Demo.dialogIndex, Demo.redtext);
    }

    fab_add_document = (FloatingActionButton) findViewById(R.id.fab_add_document_stock_taking);

    lv_document_list = (ListView) findViewById(R.id.lv_stock_taking_documents);

    // Each callback reads its row by position from the same documents list that the adapter
    // displays.
    ad = new CustomAdapterItemsBatch(this, strLanguage, documents, new CustomAdapterItemsBatch.ListAdapterListener()
    {
      @Override
      public void onClickAtEditButton(int position)
      {
        // The table name is built from the "IB_" prefix, the index number, the document name and
        // the app user name; the document opens only if that table exists.
        if (db.checkDocumentTable(MyStaticMethods.getTableNameIB("IB_", documents.get(
                position).getIndexNumber(), documents.get(position).getDocumentName(), strAppUserName)))
        {
          // Stores the document in the session with the fast-scanning flag false, then starts the
          // items screen; finish removes this activity from the back stack.
          sessionManagement.setDocumentInfoIB(documents.get(position).getDocumentName(),
                  documents.get(position).getOperatorName(), documents.get(position).getCreatedDate(),
                  documents.get(position).getModifiedDate(), documents.get(position).getUploadedDate(),
                  documents.get(position).getRandomNumber(), false, documents.get(position).getIndexNumber());

          Intent myInt = new Intent(ActivityItemsBatch.this, ActivityDocumentItemsItemsBatch.class);
          startActivity(myInt);
          finish();
        }
        else
        {
          // A missing table is logged and reported with a toast, and the document is not opened.
          new LogAndCrashReport().createLogFile("trying to read file which does not exist in database", "IB Documents list");
          Toast.makeText(getApplicationContext(), "Invalid file, check logs", Toast.LENGTH_LONG).show();
        }
      }

      @Override
      public void onClickAtFastScanningButton(int position)
      {
        if (db.checkDocumentTable(MyStaticMethods.getTableNameIB("IB_", documents.get
                (position).getIndexNumber(), documents.get(position).getDocumentName(), strAppUserName)))
        {
          // Same as the edit path, except that true is passed as the session flag.
          sessionManagement.setDocumentInfoIB(documents.get(position).getDocumentName(),
                  documents.get(position).getOperatorName(), documents.get(position).getCreatedDate(),
                  documents.get(position).getModifiedDate(), documents.get(position).getUploadedDate(),
                  documents.get(position).getRandomNumber(), true, documents.get(position).getIndexNumber());

          Intent myInt = new Intent(ActivityItemsBatch.this, ActivityDocumentItemsItemsBatch.class);
          startActivity(myInt);
          finish();
        }
        else
        {
          new LogAndCrashReport().createLogFile("trying to read file which does not exist in database", "IB Documents list");
          Toast.makeText(getApplicationContext(), "Invalid file, check logs", Toast.LENGTH_LONG).show();
        }
      }

      @Override
      public void onClickAtDeleteButton(int position)
      {
        // The table, the document row and the uploaded-file record are removed in one try, so an
        // exception in an earlier step skips the later ones and is only logged.
        try
        {
          deletedMyTable(MyStaticMethods.getTableNameIB("IB_",
                  documents.get(position).getIndexNumber(), documents.get(position).getDocumentName(), strAppUserName));
          db.deleteDocument(documents.get(position).getDocumentName());
          // The uploaded-file record is keyed by the full file name, which adds the device ID, the
          // random number and the operator name to the parts used for the table name.
          db.deleteUploadedDocument(MyStaticMethods.getFileNameIB("IB_", strDeviceID,
                  documents.get(position).getIndexNumber(), documents.get(position).getDocumentName(), strAppUserName,
                  documents.get(position).getRandomNumber(), documents.get(position).getOperatorName()));
        }
        catch (Exception e)
        {
          e.printStackTrace();
          new LogAndCrashReport().createLogFile("trying to delete file which does not exist in database", "IB Documents list");
        }
        // The CSV file is deleted outside the try, so it is removed even when a database step
        // throws.
        deleteMyFile(MyStaticMethods.getFileNameIB("IB_", strDeviceID, documents.get(position).getIndexNumber(),
                documents.get(position).getDocumentName(), strAppUserName,
                documents.get(position).getRandomNumber(), documents.get(position).getOperatorName()));
        // If documents remain, the list is reloaded in place; if none remain, the user is sent to
        // the main screen.
        if (checkForDocument())
        {
          getAllDocuments();
          ad.notifyDataSetChanged();
        }
        else
        {
          startActivity(new Intent(ActivityItemsBatch.this, MainActivity.class));
          finish();
        }
      }

      @Override
      public void onClickAtExportButton(int position)
      {
        if (db.checkDocumentTable(MyStaticMethods.getTableNameIB("IB_",
                documents.get(position).getIndexNumber(), documents.get(position).getDocumentName(), strAppUserName)))
        {
          // The whole item table is passed on as a cursor together with the position, which
          // createCSVDocument uses to fill the header fields.
          createCSVDocument(position,
                  db.getAllItemsDocument(MyStaticMethods.getTableNameIB("IB_",
                          documents.get(position).getIndexNumber(),
                          documents.get(position).getDocumentName(),
                          strAppUserName)));
        }
        else
        {
          new LogAndCrashReport().createLogFile("trying to export file which does not exist in database", "IB Documents list");
          Toast.makeText(getApplicationContext(), "Invalid file, check logs", Toast.LENGTH_LONG).show();
        }
      }
    });

    // Registering the list for a context menu gives a long press the same four actions as the row
    // buttons.
    lv_document_list.setAdapter(ad);
    lv_document_list.setOnItemClickListener(this);
    fab_add_document.setOnClickListener(this);
    registerForContextMenu(lv_document_list);
  }


  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // A plain row tap opens the document in normal mode, the same as the edit button.
    if (db.checkDocumentTable(MyStaticMethods.getTableNameIB("IB_",
            documents.get(position).getIndexNumber(), documents.get(position).getDocumentName(), strAppUserName)))
    {
      sessionManagement.setDocumentInfoIB(documents.get(position).getDocumentName(),
              documents.get(position).getOperatorName(), documents.get(position).getCreatedDate(),
              documents.get(position).getModifiedDate(), documents.get(position).getUploadedDate(),
              documents.get(position).getRandomNumber(), false, documents.get(position).getIndexNumber());

      Intent myInt = new Intent(this, ActivityDocumentItemsItemsBatch.class);
      startActivity(myInt);
      finish();
    }
    else
    {
      new LogAndCrashReport().createLogFile("trying to read file which does not exist in database", "IB Documents list");
      Toast.makeText(getApplicationContext(), "Invalid file, check logs", Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onClick(View v)
  {
    // Only the floating add button is handled here; it replaces this screen with the add-document
    // screen.
    if (v == fab_add_document)
    {
      startActivity(new Intent(this, ActivityItemsBatchAddDocument.class));
      finish();
    }
  }

  /**
   * True when at least one "IB_" document row exists, since moveToFirst returns false on an empty
   * cursor.
   */
  private boolean checkForDocument()
  {
    Cursor cursor = db.getAllFiles("IB_");
    return cursor.moveToFirst();
  }

  private void deleteMyFile(String strFileName)
  {
    myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp", strFileName);
    // File.delete returns false without throwing when the file is absent, and that result is
    // ignored.
    myDirectory.delete();
  }

  private void deletedMyTable(String strTableName)
  {
    db.deleteDocumentTable(strTableName);
  }


  /**
   * Writes one document as CSV, with lines ending in CRLF, then either starts the FTP upload or
   * shows the barcode dialog.
   */
  private void createCSVDocument(int position, Cursor cursor)
  {
    FileOutputStream fos;
    Writer writer;
    String fileName = null;
    String strUploadDate;
    String strOperatorName = documents.get(position).getOperatorName();
    String strModifiedDate = documents.get(position).getModifiedDate();
    String strCreatedDate = documents.get(position).getCreatedDate();
    String strRandomNumber = documents.get(position).getRandomNumber();
    String strIndexNumber = documents.get(position).getIndexNumber();
    String strDocumentName = documents.get(position).getDocumentName();

    // The upload date becomes the current time only when an upload will be tried; otherwise the
    // header keeps the document's stored upload date. For example, with no network, a document's
    // earlier upload date is written unchanged.
    if (InternetConnectionCheck.isNetworkAvaliable(ActivityItemsBatch.this) && strFTPAddress != null && strFTPPassword != null
            && strFTPUserName != null && !strFTPUserName.equalsIgnoreCase("") &&
            !strFTPPassword.equalsIgnoreCase("") && !strFTPAddress.equalsIgnoreCase(""))
    {
      strUploadDate = MyStaticMethods.getCurrentDateTime();
    }
    else
    {
      strUploadDate = documents.get(position).getUploadedDate();
    }

    fileName = MyStaticMethods.getFileNameIB("IB_", strDeviceID, strIndexNumber, strDocumentName, strAppUserName,
            strRandomNumber, strOperatorName);

    // The file is opened in append mode below, so an earlier export with the same name is deleted
    // first to keep old lines out of the new file.
    deleteMyFile(fileName);

    myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp", fileName);


    // Either exception shows the export-failed toast and returns before any upload or barcode
    // dialog; the inner try only separates FileNotFoundException from other IOExceptions.
    try
    {
      try
      {
        // header line with the document's details
        fos = new FileOutputStream(myDirectory, true);
        // Header fields in order: name, operator, created date, modified date, upload date, app
        // version, device secure ID and random number. The writer is closed right away so the
        // header is flushed before any item lines are appended.
        writer = new BufferedWriter(new OutputStreamWriter(fos));
        writer.append(strDocumentName);
        writer.append(",");
        writer.append(strOperatorName);
        writer.append(",");
        writer.append(strCreatedDate);
        writer.append(",");
        writer.append(strModifiedDate);
        writer.append(",");
        writer.append(strUploadDate);
        writer.append(",");
        writer.append(strAppVersion);
        writer.append(",");
        writer.append(strDeviceGUID);
        writer.append(",");
        writer.append(strRandomNumber);
        writer.append("\r\n");
        writer.close();
        // Each item row reopens the file in append mode and closes it again, so each line is
        // flushed on its own; an empty cursor leaves only the header.
        if (cursor.moveToFirst())
        {
          do
          {
            fos = new FileOutputStream(myDirectory, true);
            writer = new BufferedWriter(new OutputStreamWriter(fos));
            // Item lines take cursor columns 1 to 5 and column 7, skipping columns 0 and 6. Column
            // 7 alone is replaced by an empty string when null, while Writer.append writes the
            // text null for a null value in the other columns.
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
            if (cursor.getString(7) != null)
            {
              writer.append(cursor.getString(7));
            }
            else
            {
              writer.append("");
            }
            writer.append("\r\n");
            writer.close();
          }
          while (cursor.moveToNext());
        }
        MyStaticMethods.RefreshFileSystem(getBaseContext(), myDirectory.toString());
      }
      catch (FileNotFoundException e)
      {
        e.printStackTrace();
        Toast.makeText(ActivityItemsBatch.this, getString(R.string.text_export_failed), Toast.LENGTH_LONG).show();
        return;
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
      Toast.makeText(ActivityItemsBatch.this, getString(R.string.text_export_failed), Toast.LENGTH_LONG).show();
      return;
    }
    // The same network and FTP check runs again here. The index, name and position go into fields
    // because the upload result arrives on a later callback.
    if (InternetConnectionCheck.isNetworkAvaliable(ActivityItemsBatch.this) && strFTPAddress != null && strFTPPassword != null
            && strFTPUserName != null && !strFTPUserName.equalsIgnoreCase("") &&
            !strFTPPassword.equalsIgnoreCase("") && !strFTPAddress.equalsIgnoreCase(""))
    {
     strindex = documents.get(position).getIndexNumber();
      strdocname = documents.get(position).getDocumentName();

      exportPosition = position;
      new UploadFileToFtp().execute(myDirectory);
    }
    else
    {
      // Without an upload, the barcode is shown with the red text visible, followed by the success
      // toast.
      showIndexBarcode(strDeviceID, documents.get(position).getDocumentName(), documents.get(position).getIndexNumber(), true);
      Toast.makeText(this, getString(R.string.text_uploade_success), Toast.LENGTH_LONG).show();
    }
  }


  @Override
  public void onBackPressed()
  {
    // The default handling finishes this activity; the main screen is then started in its place.
    super.onBackPressed();
    startActivity(new Intent(this, MainActivity.class));
    finish();
  }

  @Override
  protected void onResume()
  {
    // Runs after onCreate and on each return to this screen, reloading the list whenever documents
    // exist; with no documents the user is sent to the add-document screen.
    super.onResume();
    Log.e("onResume:100 ", String.valueOf(checkForDocument()));
    if (checkForDocument())
    {
      getAllDocuments();
      ad.notifyDataSetChanged();
    }
    else
    {
      startActivity(new Intent(this, ActivityItemsBatchAddDocument.class));
      finish();
    }

  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);
    getMenuInflater().inflate(R.menu.menu_stock_document, menu);
  }

  @Override
  public boolean onContextItemSelected(MenuItem item)
  {

    // The position comes from the adapter menu info of the row that was long-pressed.
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    int indexSelected = info.position;

    // Actions are matched by comparing the item's title with localized strings, ignoring case, so
    // the menu titles must equal these string resources.
    if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.text_edit)))
    {
      if (db.checkDocumentTable(MyStaticMethods.getTableNameIB("IB_", documents.get(indexSelected).getIndexNumber(), 
              documents.get(indexSelected).getDocumentName(), strAppUserName)))
      {
        sessionManagement.setDocumentInfoIB(documents.get(indexSelected).getDocumentName(),
                documents.get(indexSelected).getOperatorName(), documents.get(indexSelected).getCreatedDate(),
                documents.get(indexSelected).getModifiedDate(), documents.get(indexSelected).getUploadedDate(),
                documents.get(indexSelected).getRandomNumber(), false, documents.get(indexSelected).getIndexNumber());

        Intent myInt = new Intent(this, ActivityDocumentItemsItemsBatch.class);
        startActivity(myInt);
        finish();
      }
      else
      {
        new LogAndCrashReport().createLogFile("trying to read file which does not exist in database", "IB Documents list");
        Toast.makeText(getApplicationContext(), "Invalid file, check logs", Toast.LENGTH_LONG).show();
      }
    }
    if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.text_edit_fast_scanning)))
    {
      if (db.checkDocumentTable(MyStaticMethods.getTableNameIB("IB_", documents.get(indexSelected).getIndexNumber(), documents.get(indexSelected).getDocumentName(), strAppUserName)))
      {
        sessionManagement.setDocumentInfoIB(documents.get(indexSelected).getDocumentName(),
                documents.get(indexSelected).getOperatorName(), documents.get(indexSelected).getCreatedDate(),
                documents.get(indexSelected).getModifiedDate(), documents.get(indexSelected).getUploadedDate(),
                documents.get(indexSelected).getRandomNumber(), true, documents.get(indexSelected).getIndexNumber());

        Intent myInt = new Intent(this, ActivityDocumentItemsItemsBatch.class);
        startActivity(myInt);
        finish();
      }
      else
      {
        new LogAndCrashReport().createLogFile("trying to read file which does not exist in database", "IB Documents list");
        Toast.makeText(getApplicationContext(), "Invalid file, check logs", Toast.LENGTH_LONG).show();
      }
    }
    // Delete follows the same order as the adapter's delete callback: database removal inside a
    // try, file removal outside it, then a reload or a move to the main screen.
    if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.text_delete)))
    {
      try
      {
        deletedMyTable(MyStaticMethods.getTableNameIB("IB_", documents.get(indexSelected).getIndexNumber(),
                documents.get(indexSelected).getDocumentName(), strAppUserName));
        db.deleteDocument(documents.get(indexSelected).getDocumentName());
        db.deleteUploadedDocument(MyStaticMethods.getFileNameIB("IB_", strDeviceID, documents.get(indexSelected)
                .getIndexNumber(), documents.get(indexSelected).getDocumentName(), strAppUserName, documents.get(indexSelected)
                .getRandomNumber(), documents.get(indexSelected).getOperatorName()));
      }
      catch (Exception e)
      {
        e.printStackTrace();
        new LogAndCrashReport().createLogFile("trying to delete file which does not exist in database", "IB Documents list");
      }
      deleteMyFile(MyStaticMethods.getFileNameIB("IB_", strDeviceID, documents.get(indexSelected)
              .getIndexNumber(), documents.get(indexSelected).getDocumentName(), strAppUserName, documents
              .get(indexSelected).getRandomNumber(), documents.get(indexSelected).getOperatorName()));
      if (checkForDocument())
      {
        getAllDocuments();
        ad.notifyDataSetChanged();
      }
      else
      {
        startActivity(new Intent(this, MainActivity.class));
        finish();
      }
    }
    if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.text_export)))
    {
      if (db.checkDocumentTable(MyStaticMethods.getTableNameIB("IB_", documents.get(indexSelected).getIndexNumber(), documents.get(indexSelected).getDocumentName(), strAppUserName)))
      {
        createCSVDocument(indexSelected, db.getAllItemsDocument(MyStaticMethods.getTableNameIB("IB_",
                documents.get(indexSelected).getIndexNumber(), documents.get(indexSelected).getDocumentName(), strAppUserName)));
      }
      else
      {
        new LogAndCrashReport().createLogFile("trying to export file which does not exist in database", "IB Documents list");
        Toast.makeText(getApplicationContext(), "Invalid file, check logs", Toast.LENGTH_LONG).show();
      }
    }
    // Returns false for every item, including the ones handled above.
    return false;
  }

  /**
   * Runs on the upload task's worker thread. It returns true only when storeFile reports success,
   * and returns false after any exception during connect, login, file open or store.
   */
  private boolean uploadFile(File file)
  {
    boolean status = false;
    try
    {
      FTPClient ftp = new FTPClient();
      FileInputStream fis;
      ftp.setControlEncoding("UTF-8");
      // address is stored with a 6-character scheme prefix
      ftp.connect(strFTPAddress.substring(6), 21);
      ftp.login(strFTPUserName, strFTPPassword);
      // Passive mode makes the client open the data connection to the server.
      ftp.enterLocalPassiveMode();
      ftp.setCharset(Charset.forName("UTF-8"));
      // ASCII type lets the FTP transfer translate the CSV's line endings.
      ftp.setFileType(ftp.ASCII_FILE_TYPE);
      Log.e("Connection and login", "Successfully");
      // The remote name is the local file name, stored in the server's current directory after
      // login.
      String testName = file.getName();

      fis = new FileInputStream(file);
      try
      {
        // Logout and disconnect run only after storeFile returns, so an exception there skips
        // both.
        status = ftp.storeFile(testName, fis);
        ftp.logout();
        ftp.disconnect();
      }

      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return status;
  }


  /**
   * Refills the shared list in place from the "IB_" rows, mapping cursor columns 2 to 8 to name,
   * operator, created, modified, uploaded, random number and index. Columns 0 and 1 are not read,
   * and an empty cursor leaves the list empty.
   */
  private void getAllDocuments()
  {
    DocumentInfo documentInfo;
    Cursor cursor;
    documents.clear();
    cursor = db.getAllFiles("IB_");
    if (cursor.moveToFirst())
    {
      do
      {
        documentInfo = new DocumentInfo();
        Log.e("100+++: ", String.valueOf(documentInfo));
        documentInfo.setDocumentName(cursor.getString(2));
        documentInfo.setOperatorName(cursor.getString(3));
        documentInfo.setCreatedDate(cursor.getString(4));
        documentInfo.setModifiedDate(cursor.getString(5));
        documentInfo.setUploadedDate(cursor.getString(6));
        documentInfo.setRandomNumber(cursor.getString(7));
        documentInfo.setIndexNumber(cursor.getString(8));
        documents.add(documentInfo);
      }
      while (cursor.moveToNext());
    }
  }


  /**
   * Shows a cancelable dialog with the document name, the index, the device ID and an EAN-13
   * barcode image, with the red text visible only when red is true. Both Demo flags are cleared
   * first, so a dialog reopened from onCreate is not reopened again.
   */
  private void showIndexBarcode(String strDeviceID, String docname, String indexnumber, boolean red)
  {
    Demo.exportedOpenBarcodeDialog = false;
    Demo.redtext = false;
    dialog = new Dialog(ActivityItemsBatch.this);
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB"))
    {
      dialog.setContentView(R.layout.dialog_index_barcode_rtl);
    }
    else
    {
      dialog.setContentView(R.layout.dialog_index_barcode);
    }
    dialog.setCancelable(true);
    dialog.getWindow().setBackgroundDrawableResource(R.color.barcodebackground);


    TextView tv_doc_name = (TextView) dialog.findViewById(R.id.tv_doc_name);
    TextView tv_index_number = (TextView) dialog.findViewById(R.id.tv_index_number);
    TextView tv_device_id = (TextView) dialog.findViewById(R.id.tv_Device);
    TextView tv_barcode_number = (TextView) dialog.findViewById(R.id.tv_barcode_number);
    TextView tv_red_text = (TextView) dialog.findViewById(R.id.tv_red_text);
    ImageView img_barcode = (ImageView) dialog.findViewById(R.id.img_barcode);
    Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);

    if (red)
    {
      tv_red_text.setVisibility(View.VISIBLE);
    }
    else
    {
      tv_red_text.setVisibility(View.GONE);
    }

    tv_doc_name.setText(docname);
    tv_index_number.setText(indexnumber);
    tv_device_id.setText(strDeviceID);

    // "24" + zero-padded device id (2) + zero-padded index (8) + check digit -> EAN-13
    String deviceid = String.format("%2s", strDeviceID).replace(' ', '0');
    // Padding adds leading zeros but never truncates, so a device ID over two characters or an
    // index over eight gives more than the twelve digits that EAN-13 takes before its check digit.
    // Example: device "5" and index "123" become "05" and "00000123", so barcode is
    // "240500000123".
    String indexno = String.format("%8s", indexnumber).replace(' ', '0');
    String barcode = "24" + deviceid + indexno;
    // For "240500000123", checkSum returns 7, so barcode1 is "2405000001237".
    String checkdigit = String.valueOf(checkSum(barcode));
    String barcode1 = barcode + checkdigit;
    tv_barcode_number.setText(barcode1);


    MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
    try
    {
      // Encodes the barcode at 600 by 300 pixels; a WriterException is only printed and leaves the
      // image empty.
      BitMatrix bitMatrix = multiFormatWriter.encode(barcode1, BarcodeFormat.EAN_13, 600, 300);
      BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
      Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
      img_barcode.setImageBitmap(bitmap);
    }
    catch (WriterException e)
    {
      e.printStackTrace();
    }

    btn_ok.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  /**
   * Computes an EAN-style check digit: digits at odd 0-based positions weigh 3, the others weigh
   * 1, and the result is the amount that raises the total to a multiple of ten. Every character
   * must be a decimal digit, or Integer.parseInt throws NumberFormatException.
   */
  public static int checkSum(String Input)
  {

    int evens = 0;
    int odds = 0;
    int total = 0;
    for (int i = 0; i < Input.length(); i++)
    {
      if (i % 2 == 0)
      {
        evens += Integer.parseInt(String.valueOf(Input.charAt(i)));
        Log.e("evens: ", String.valueOf(evens));

      }
      else
      {
        odds += Integer.parseInt(String.valueOf(Input.charAt(i)));
        Log.e("odds: ", String.valueOf(odds));

      }
    }

    Log.e("odds:11 ", String.valueOf(odds));
    Log.e("evens:11 ", String.valueOf(evens));
    // Example for "240500000123": evens are 2+0+0+0+0+2 = 4, odds are 4+5+0+0+1+3 = 13, and the
    // total is 13*3+4 = 43.
    total = odds * 3 + evens;
    Log.e("total: ", String.valueOf(total));

    int checkSum;

    // A total already divisible by ten gives 0 instead of 10, so the result stays one digit; a
    // total of 43 gives 10 - 3 = 7.
    if (total % 10 == 0)
    {
      checkSum = 0;
    }
    else
    {
      checkSum = 10 - (total % 10);
    }

    return checkSum;
  }

  /**
   * Uploads one CSV off the main thread behind a progress dialog that cannot be cancelled, and
   * records the upload in the database on success.
   */
  private class UploadFileToFtp extends AsyncTask<File, Void, Boolean>
  {
    /**
     * Built with the activity as its context when the task object is created, which happens on the
     * main thread in createCSVDocument.
     */
    private ProgressDialog dialog = new ProgressDialog(ActivityItemsBatch.this);

    @Override
    protected Boolean doInBackground(File... params)
    {
      // Only the first file is uploaded; the only caller passes exactly one.
      return uploadFile(params[0]);
    }

    @Override
    protected void onPreExecute()
    {
      this.dialog.setMessage(getString(R.string.text_uploading));
      this.dialog.setCancelable(false);
      this.dialog.show();
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
      // The result is handled only while the progress dialog is still showing.
      if (dialog.isShowing())
      {
        dialog.dismiss();
        if (result)
        {
          int position = exportPosition;
          // On success, the document row is updated with its name, its modified date and the
          // current time, and its uploaded-file record is deleted and then added again with the
          // current time.
          db.updateDocument(new String[]{documents.get(position).getDocumentName(),documents.get(position).getModifiedDate(), MyStaticMethods.getCurrentDateTime()});
          db.deleteUploadedDocument(MyStaticMethods.getFileNameIB("IB_", strDeviceID, documents.get(position)
                  .getIndexNumber(), documents.get(position).getDocumentName(), strAppUserName, documents.get(position)
                  .getRandomNumber(), documents.get(position).getOperatorName()));
          db.addFile(new String[]{MyStaticMethods.getFileNameIB("IB_", strDeviceID, documents.get(position)
                  .getIndexNumber(), documents.get(position).getDocumentName(), strAppUserName, documents.get(position)
                  .getRandomNumber(), documents.get(position).getOperatorName()), MyStaticMethods.getCurrentDateTime()});
          // The list is reloaded after the database changes. The barcode dialog then uses the name
          // and index captured at export time, with the red text hidden.
          getAllDocuments();
          ad.notifyDataSetChanged();
          Toast.makeText(getApplicationContext(), getString(R.string.text_uploade_success1), Toast.LENGTH_LONG).show();
          showIndexBarcode(strDeviceID, strdocname, strindex, false);

        }
        else
        {
          // A failed upload leaves the CSV file on storage and makes no database change.
          Toast.makeText(getApplicationContext(), getString(R.string.text_upload_failed), Toast.LENGTH_LONG).show();
        }
      }
    }
  }

}
