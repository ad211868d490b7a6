/*
 * Lists the order-pickup documents found in the app folder on external storage and lets the user
 * open, fast-scan, delete or export each one. loadDocuments pairs each Order_ CSV with a local OP_
 * CSV whose header row supplies operator, dates and a random number, and fills the documents list
 * that the adapter displays. Opening a document with no OP table yet asks for an operator, builds
 * the OP and order tables from the Order_ file, writes a new OP_ header, deletes the same-named
 * file on the FTP server and only then opens the item screen. Export rewrites the OP_ file from
 * the database, uploads it by FTP and, on success, rewrites it again with the current upload date.
 * Pull-to-refresh downloads server files whose names start with Order and records their names in
 * Demo.matchlist, which loadDocuments uses to decide which local orders to show and which to
 * delete.
 */
package com.example.fostersoftsol03.profileageapp.orderpickup;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fostersoftsol03.profileageapp.Demo;
import com.example.fostersoftsol03.profileageapp.LogAndCrashReport;
import com.example.fostersoftsol03.profileageapp.MainActivity;
import com.example.fostersoftsol03.profileageapp.R;
import com.example.fostersoftsol03.profileageapp.SessionManagement;

import lorralia.orderpickup.FragmentDocumentDataOP;
import lorralia.orderpickup.FragmentDocumentItemsListOP;
import lorralia.orderpickup.FragmentUpdateDocumentItemOP;

import helper.DatabaseHelper;
import helper.orderpickup.CustomAdapterOrderPickup;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import models.BulkinsertModelOP;
import models.BulkinsertModelOPdoc;
import models.DocumentInfo;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import utils.InternetConnectionCheck;
import utils.MyStaticMethods;

/**
 * Acts as its own item-click and pull-to-refresh listener, so list taps and swipe gestures both
 * arrive at methods of this activity.
 */
public class ActivityOrderPickup extends AppCompatActivity implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener
{
   /**
    * Shows the documents list through the adapter ad; both must stay attached to the same
    * documents instance for notifyDataSetChanged to show reloads.
    */
   private ListView lv_document_list;
   private CustomAdapterOrderPickup ad;
   /**
    * Position and cursor of an export waiting on an upload, stored by createCSVDocument and read
    * by UploadFtpFile.onPostExecute once the upload succeeds.
    */
   private int exportPosition;
   private Cursor exportCursor;
   private DatabaseHelper db;
   /**
    * Backing list of the adapter, rebuilt in place by loadDocuments; every position passed to the
    * handlers indexes into this list.
    */
   private ArrayList<DocumentInfo> documents;

   /**
    * Reusable buffers that collect parsed rows before one bulk insert; each is cleared at the
    * start of its fill method.
    */
   private ArrayList<BulkinsertModelOP> BulkitemsOrder;
   private ArrayList<BulkinsertModelOPdoc> BulkitemsDocument;

   /**
    * Scratch path reused by several methods for whichever file or folder they are handling, so its
    * value is only meaningful right after it is assigned.
    */
   private File myDirectory;
   private File[] files;

   /**
    * Supplies the support contact, language, app version and FTP settings read in onCreate.
    */
   SessionManagement sessionManagement;
   /**
    * Progress dialog created in onCreate; only DownloadOrderFiles sets its message.
    */
   private ProgressDialog dialog;

   /**
    * Android ID of the device, written as the seventh field of every OP header row.
    */
   private String strDeviceID;
   /**
    * Set by createNewDocument and read by storePref right after it in the operator dialog, so the
    * saved preference matches the header just written.
    */
   private String strRandomNumber;

   private SwipeRefreshLayout swipeRefreshLayout;

   private String strAppVersion;

   /**
    * FTP connection values from the session; every FTP method drops the first six characters of
    * the address before connecting.
    */
   private String strFTPAddress;
   private String strFTPUserName;
   private String strFTPPassword;
   /**
    * Name parts of the local OP_ files, filled by loadDocuments and used to decide which Order_
    * files have a matching OP_ file.
    */
   private ArrayList<String> tempOP;

   /**
    * Document name handed from the operator dialog to deleteAsyntask, which deletes it on the
    * server and opens it afterwards.
    */
   private String tempFilename;

   /**
    * Progress dialog shared by deleteAsyntask and compareOrderFiles; each creates a new instance
    * in onPreExecute.
    */
   private ProgressDialog pd;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // Runs full screen, with the status bar hidden, before any layout is set.
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      sessionManagement = new SessionManagement(this);
      dialog = new ProgressDialog(ActivityOrderPickup.this);
      // The session map must contain Language; a null value there would throw at the
      // equalsIgnoreCase check below.
      HashMap<String, String> user = sessionManagement.getDetails();
      String strSupportName = user.get("SupportName");
      String strTelephone = user.get("SupportPhone");
      strAppVersion = user.get("Version");
      String strLanguage = user.get("Language");
      strFTPAddress = user.get("Address");
      strFTPUserName = user.get("Username");
      strFTPPassword = user.get("Password");

      // Changes the default locale and the resource configuration before setContentView, so
      // layouts and getString calls below pick the matching language; the legacy Java code iw
      // selects Hebrew and every other setting falls back to English.
      if(strLanguage.equalsIgnoreCase("HEB"))
      {
         final String LOCALE_HEBREW = "iw";
         Locale mLocale = new Locale(LOCALE_HEBREW);
         Locale.setDefault(mLocale);
         android.content.res.Configuration config = new android.content.res.Configuration();
         config.locale = mLocale;
         getBaseContext().getResources().updateConfiguration
               (config, getBaseContext().getResources().getDisplayMetrics());
      }else
      {
         final String LOCALE_ENGLISH = "en";
         Locale mLocale = new Locale(LOCALE_ENGLISH);
         Locale.setDefault(mLocale);
         android.content.res.Configuration config = new android.content.res.Configuration();
         config.locale = mLocale;
         getBaseContext().getResources().updateConfiguration
               (config, getBaseContext().getResources().getDisplayMetrics());
      }

      // Hebrew on API levels up to JELLY_BEAN uses a separate right-to-left layout, since those
      // levels lack built-in layout mirroring; both layouts must share the view IDs looked up
      // below.
      if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB"))
      {
         setContentView(R.layout.activity_document_list_op_rtl);
      }else
      {
         setContentView(R.layout.activity_document_list_op);
      }
      // Android ID for this app on this device; it fills the device field of OP headers.
      strDeviceID = Settings.Secure.getString(this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
      db = new DatabaseHelper(this);
      swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
      documents = new ArrayList<>();
      BulkitemsOrder = new ArrayList<>();
      BulkitemsDocument = new ArrayList<>();
      tempOP = new ArrayList<>();
      TextView tv_support_name = (TextView) findViewById(R.id.tv_support_name_stock_taking);
      tv_support_name.setText(strSupportName);
      TextView tv_telephone = (TextView) findViewById(R.id.tv_telephone_stock_taking);
      tv_telephone.setText(strTelephone);
      TextView tv_title = (TextView) findViewById(R.id.tv_title_documents_list);
      tv_title.setText(getString(R.string.text_title_customer_orders));
      FloatingActionButton fb_add_document = (FloatingActionButton) findViewById(R.id.fab_add_document_stock_taking);
      // The add button is hidden here because documents are only added by placing Order files in
      // the folder or downloading them.
      fb_add_document.setVisibility(View.GONE);
      lv_document_list = (ListView) findViewById(R.id.lv_stock_taking_documents);


      // Resets the static firsttimeList flags of the three fragment classes each time this list is
      // created.
      FragmentUpdateDocumentItemOP.firsttimeList = false;
      FragmentDocumentDataOP.firsttimeList = false;
      FragmentDocumentItemsListOP.firsttimeList = false;

      // Row buttons from the adapter come back through these callbacks, each receiving the row
      // index into documents.
      ad = new CustomAdapterOrderPickup(this, strLanguage, documents, new CustomAdapterOrderPickup.ListAdapterListener()
      {
         // Opens the document in normal mode when its OP table already exists; otherwise the
         // operator dialog first builds the tables and the OP file.
         @Override
         public void onClickAtEditButton(int position)
         {
            if(db.checkDocumentTable(MyStaticMethods.getOPTableName(documents.get(position).getDocumentName())))
            {
               storePref(position, false);
               Intent myInt = new Intent(ActivityOrderPickup.this, ActivityDocumentItemsOrderPickup.class);
               myInt.putExtra("DocumentName", documents.get(position).getDocumentName());
               startActivity(myInt);
               finish();
            }else
            {
               showOperatorDialog(position, false);
            }
         }

         // Same as edit but saves FastScanning as true, which the item screen reads from
         // DocumentDetails.
         @Override
         public void onClickAtFastScanningButton(int position)
         {
            if(db.checkDocumentTable(MyStaticMethods.getOPTableName(documents.get(position).getDocumentName())))
            {
               storePref(position, true);
               Intent myInt = new Intent(ActivityOrderPickup.this, ActivityDocumentItemsOrderPickup.class);
               myInt.putExtra("DocumentName", documents.get(position).getDocumentName());
               startActivity(myInt);
               finish();
            }else
            {
               showOperatorDialog(position, true);
            }
         }

         // A failed table drop is only logged so the file deletion below still runs.
         @Override
         public void onClickAtDeleteButton(int position)
         {
            try
            {
               deletedMyTable(documents.get(position).getDocumentName());
            }catch (Exception e)
            {
               new LogAndCrashReport().createLogFile("trying to delete file which does not exist in database", "OP Documents list");
            }

            // Deletes both the OP_ file derived from the document name and the Order_ file itself.
            deleteMyFile(MyStaticMethods.getOPFileName(documents.get(position).getDocumentName(), "", ""));
            deleteMyFile(documents.get(position).getDocumentName());


            // Reopens this screen if any Order_ CSV remains, so the list rebuilds from disk; with
            // none left it returns to the main screen.
            if(checkForFile())
            {
               startActivity(new Intent(ActivityOrderPickup.this, ActivityOrderPickup.class));
               finish();
            }else
            {
               startActivity(new Intent(ActivityOrderPickup.this, MainActivity.class));
               finish();
            }

         }

         // Export needs the OP table, since the CSV lines come from its rows; a document never
         // opened has no table and only gets a log entry and a toast.
         @Override
         public void onClickAtExportButton(int position)
         {
            if(db.checkDocumentTable(MyStaticMethods.getOPTableName(documents.get(position).getDocumentName())))
            {
               createCSVDocument(position, db.getAllItemsDocument(MyStaticMethods.getOPTableName(documents.get(position).getDocumentName())));
            }
            else
            {
               new LogAndCrashReport().createLogFile("trying to read file which does not exist in database", "OP Documents list");
               Toast.makeText(getApplicationContext(), "Invalid file, check logs", Toast.LENGTH_LONG).show();
            }
         }
      });
      lv_document_list.setAdapter(ad);
      lv_document_list.setOnItemClickListener(this);

      swipeRefreshLayout.setOnRefreshListener(this);

      registerForContextMenu(lv_document_list);

      // Enables pull-to-refresh only while the list is scrolled to its very top, so swiping down
      // inside a scrolled list scrolls instead of refreshing.
      lv_document_list.setOnScrollListener(new AbsListView.OnScrollListener()
      {
         private boolean scrollEnabled;

         @Override
         public void onScrollStateChanged(AbsListView view, int scrollState)
         {

         }

         // Example: with row 0 first and its top at 0 the swipe is enabled; after scrolling so row
         // 0 sits at top -12, enable becomes false and refresh is turned off.
         @Override
         public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
         {
            boolean enable = false;
            int topRowVerticalPosition = 0;
            if(lv_document_list != null && lv_document_list.getChildCount() != 0)
            {
               topRowVerticalPosition = lv_document_list.getChildAt(0).getTop();
            }
            enable = (firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            // scrollEnabled remembers the last state pushed, so setEnabled is called only when the
            // state changes and not on every scroll event.
            if(swipeRefreshLayout != null && this.scrollEnabled != enable)
            {
               swipeRefreshLayout.setEnabled(enable);
               this.scrollEnabled = enable;
            }
         }
      });
   }

   /**
    * Same rule as the edit button: an existing OP table opens the item screen at once, otherwise
    * the operator dialog runs first.
    */
   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id)
   {
      if(db.checkDocumentTable(MyStaticMethods.getOPTableName(documents.get(position).getDocumentName())))
      {
         storePref(position, false);
         Intent myInt = new Intent(ActivityOrderPickup.this, ActivityDocumentItemsOrderPickup.class);
         myInt.putExtra("DocumentName", documents.get(position).getDocumentName());
         startActivity(myInt);
         finish();
      }else
      {
         showOperatorDialog(position, false);
      }
   }

   /**
    * Rebuilds documents from the folder listing in three passes: collect OP_ name parts, then add
    * Order_ CSVs that match one, keeping or deleting unmatched ones according to Demo.matchlist.
    */
   private void loadDocuments()
   {
      documents.clear();
      tempOP.clear();
      String state;
      // Must match the folder used by every other method here, since file names are resolved
      // against it.
      String s = Environment.getExternalStorageDirectory() + "/ProfitAgeApp";
      myDirectory = new File(s);
      state = Environment.getExternalStorageState();
      if (Environment.MEDIA_MOUNTED.equals(state))
      {
         // We can read and write the media
         this.files = myDirectory.listFiles();

         // listFiles returns null when the folder is missing or unreadable, in which case the list
         // stays empty.
         if (files != null)
         {
            for (File f : files)
            {
               if (f.getName().startsWith("OP_"))
               {

                  String temp = f.getName();

                  // Takes the text between the first underscore and the first dot; for OP_A7.csv
                  // this yields A7, and a name with no dot would throw here.
                  String temp2 = temp.substring(temp.indexOf("_") + 1, temp.indexOf("."));

                  Log.e("tempOP: ", temp2);

                  tempOP.add(temp2);

                  Log.e("tempOPAAAA: ", String.valueOf(tempOP));

               }
            }


            Log.e("matchlist.isEmpty(): ", String.valueOf(Demo.matchlist));

            // An empty matchlist means no server listing has been recorded, so only Order_ files
            // with a matching OP_ file are listed and nothing is deleted.
            if(Demo.matchlist.isEmpty())
            {
               for (File f : files)
               {
                  if (f.getName().startsWith("Order_") && f.getName().endsWith(".csv"))
                  {

                     String temp = f.getName();

                     // Takes the text between the first and the last underscore; Order_A7_B.csv
                     // gives A7, which is compared with the OP_ name parts.
                     String temp2 = temp.substring(temp.indexOf("_") + 1, temp.lastIndexOf("_"));

                        if (tempOP.contains(temp2))
                        {
                           DocumentInfo info = new DocumentInfo();
                           // Maps an Order file to its OP file: Order_A7_B.csv becomes
                           // OP_A7_B.csv, split on underscores into OP, A7 and B.csv, and s2 below
                           // rebuilds OP_A7.csv.
                           String[] strOrderNo = f.getName().replace("Order", "OP").split("_");

                           Log.e("strOrderNo000000000: ", String.valueOf(strOrderNo[0]));
                           Log.e("strOrderNo000000001: ", String.valueOf(strOrderNo[1]));

                           try
                           {
                              String s1 = Environment.getExternalStorageDirectory() + "/ProfitAgeApp";
                              String s2 = strOrderNo[0] + "_" + strOrderNo[1] + ".csv";
                              File OPFile = new File(s1, s2);
                              FileInputStream fIn = new FileInputStream(OPFile);
                              InputStreamReader reader = new InputStreamReader(fIn);
                              BufferedReader myReader = new BufferedReader(reader);

                              String aDataRow = "";
                              int lineCount = 0;

                              while ((aDataRow = myReader.readLine()) != null)
                              {
                                 // Only the first row, the header written by createNewDocument or
                                 // createCSVDocument, is read; fields 1, 3, 4 and 7 are operator,
                                 // modified date, uploaded date and random number.
                                 if (lineCount == 0)
                                 {
                                    String myData[] = aDataRow.split(",");
                                    info.setOperatorName(myData[1]);
                                    info.setModifiedDate(myData[3]);
                                    info.setUploadedDate(myData[4]);
                                    info.setRandomNumber(myData[7]);
                                 }
                                 lineCount++;
                              }
                              myReader.close();
                           } catch (IOException e)
                           {
                              // A missing or unreadable OP file, FileNotFoundException included,
                              // leaves the entry listed with blank header fields.
                              e.printStackTrace();
                              info.setOperatorName("");
                              info.setModifiedDate("");
                              info.setUploadedDate("");
                              info.setRandomNumber("");
                           }

                           // The created date comes from the Order file name, not from the OP
                           // header; if this fails, return stops the whole load and keeps only the
                           // entries added so far.
                           try
                           {
                              info.setDocumentName(f.getName());
                              info.setCreatedDate(MyStaticMethods.getOrderDate(f.getName()));
                           } catch (Exception e)
                           {
                              e.printStackTrace();
                              return;
                           }
                           Log.e(".......+......2: ", String.valueOf(info));
                           documents.add(info);
                        }
                     }
               }

            }else
               {
                  // With a server listing recorded, Order files with an OP file are listed as
                  // before; others are listed only when the server listed them, and the rest are
                  // removed.
                  for (File f : files)
                  {
                     if (f.getName().startsWith("Order_") && f.getName().endsWith(".csv"))
                     {
                        String temp = f.getName();

                        String temp2 = temp.substring(temp.indexOf("_") + 1, temp.lastIndexOf("_"));

                        Log.e("tempOrder: ", temp2);

                        if (tempOP.contains(temp2))
                        {
                           DocumentInfo info = new DocumentInfo();
                           String[] strOrderNo = f.getName().replace("Order", "OP").split("_");

                           try
                           {
                              String s1 = Environment.getExternalStorageDirectory() + "/ProfitAgeApp";
                              String s2 = strOrderNo[0] + "_" + strOrderNo[1] + ".csv";
                              File OPFile = new File(s1, s2);
                              FileInputStream fIn = new FileInputStream(OPFile);
                              InputStreamReader reader = new InputStreamReader(fIn);
                              BufferedReader myReader = new BufferedReader(reader);

                              String aDataRow = "";
                              int lineCount = 0;

                              while ((aDataRow = myReader.readLine()) != null)
                              {
                                 if (lineCount == 0)
                                 {
                                    String myData[] = aDataRow.split(",");
                                    info.setOperatorName(myData[1]);
                                    info.setModifiedDate(myData[3]);
                                    info.setUploadedDate(myData[4]);
                                    info.setRandomNumber(myData[7]);
                                 }
                                 lineCount++;
                              }
                              myReader.close();
                           } catch (IOException e)
                           {
                              e.printStackTrace();
                              info.setOperatorName("");
                              info.setModifiedDate("");
                              info.setUploadedDate("");
                              info.setRandomNumber("");
                           }

                           try
                           {
                              info.setDocumentName(f.getName());
                              info.setCreatedDate(MyStaticMethods.getOrderDate(f.getName()));
                           } catch (Exception e)
                           {
                              e.printStackTrace();
                              return;
                           }
                           Log.e(".......+......2: ", String.valueOf(info));
                           documents.add(info);
                        }
                        else
                        {
                           Log.e("matchlist: ", String.valueOf(Demo.matchlist));

                           // An Order file that has no OP file but was on the server listing is
                           // shown; its OP file does not exist, so the read below falls into the
                           // catch and leaves blank header fields.
                           if(Demo.matchlist.contains(temp))
                           {
                              DocumentInfo info = new DocumentInfo();
                              String[] strOrderNo = f.getName().replace("Order", "OP").split("_");

                              try
                              {
                                 String s1 = Environment.getExternalStorageDirectory() + "/ProfitAgeApp";
                                 String s2 = strOrderNo[0] + "_" + strOrderNo[1] + ".csv";
                                 File OPFile = new File(s1, s2);
                                 FileInputStream fIn = new FileInputStream(OPFile);
                                 InputStreamReader reader = new InputStreamReader(fIn);
                                 BufferedReader myReader = new BufferedReader(reader);

                                 String aDataRow = "";
                                 int lineCount = 0;

                                 while ((aDataRow = myReader.readLine()) != null)
                                 {
                                    if (lineCount == 0)
                                    {
                                       String myData[] = aDataRow.split(",");
                                       info.setOperatorName(myData[1]);
                                       info.setModifiedDate(myData[3]);
                                       info.setUploadedDate(myData[4]);
                                       info.setRandomNumber(myData[7]);
                                    }
                                    lineCount++;
                                 }
                                 myReader.close();
                              } catch (IOException e)
                              {
                                 e.printStackTrace();
                                 info.setOperatorName("");
                                 info.setModifiedDate("");
                                 info.setUploadedDate("");
                                 info.setRandomNumber("");
                              }

                              try
                              {
                                 info.setDocumentName(f.getName());
                                 info.setCreatedDate(MyStaticMethods.getOrderDate(f.getName()));
                              } catch (Exception e)
                              {
                                 e.printStackTrace();
                                 return;
                              }
                              Log.e(".......+......3: ", String.valueOf(info));
                              documents.add(info);
                           }
                           else
                           {
                              // An Order file with no OP file and no entry in the server listing
                              // has its tables dropped and its CSV deleted from the folder.
                              Log.e("tttttt: ", temp);

                              try
                              {
                                 deletedMyTable(temp);
                              } catch (Exception e)
                              {
                                 new LogAndCrashReport().createLogFile("trying to delete file which does not exist in database", "OP Documents list");
                              }

                              deleteMyFile(temp);
                           }
                        }
                     }
                  }
               }
         }
      }
   }

   /**
    * True when at least one Order_*.csv file is in the folder; false when there is none or storage
    * is not mounted.
    */
   private boolean checkForFile()
   {
      myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp");
      String state = Environment.getExternalStorageState();
      if(Environment.MEDIA_MOUNTED.equals(state))
      {
         // We can read and write the media
         files = myDirectory.listFiles();
         if(files != null)
         {
            for (File f : files)
            {
               if(f.getName().startsWith("Order_") && f.getName().endsWith(".csv"))
               {
                  return true;
               }
            }
         }
      }
      return false;
   }

   /**
    * Deletes the named file in the app folder; a missing file is ignored because the result of
    * delete is not checked.
    */
   private void deleteMyFile(String strFileName)
   {
      myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp", strFileName);
      myDirectory.delete();
   }

   /**
    * Drops both tables of a document, the OP table and the order table, each named from the
    * document name.
    */
   private void deletedMyTable(String strDocumentName)
   {
      db.deleteDocumentTable(MyStaticMethods.getOPTableName(strDocumentName));
      db.deleteDocumentTable(MyStaticMethods.getOrderTableName(strDocumentName));
   }

   /**
    * Rebuilds the OP file from the cursor: the old file is deleted, a header with the list entry's
    * values is written, then one line per row; after writing it starts the upload when a network
    * is available.
    */
   private void createCSVDocument(int position, Cursor cursor)
   {
      String document = MyStaticMethods.getOrderNumber(documents.get(position).getDocumentName());
      String operator = documents.get(position).getOperatorName();
      String modDate = documents.get(position).getModifiedDate();
      String creDate = documents.get(position).getCreatedDate();
      String uploadDate =  documents.get(position).getUploadedDate();
      String randomNumber = documents.get(position).getRandomNumber();

      // Deleting first matters because the stream below opens in append mode and would otherwise
      // add to the old contents.
      deleteMyFile(MyStaticMethods.getOPFileName(documents.get(position).getDocumentName(), "", ""));
      myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp", MyStaticMethods.getOPFileName(documents.get(position).getDocumentName(), "", ""));
      try
      {
         FileOutputStream f;
         Writer out;
         // Header order is order number, operator, created, modified, uploaded, version, device
         // ID, random number, which matches the indices loadDocuments reads back.
         f = new FileOutputStream(myDirectory, true);
         out = new BufferedWriter(new OutputStreamWriter(f));
         out.append(document);
         out.append(",");
         out.append(operator);
         out.append(",");
         out.append(creDate);
         out.append(",");
         out.append(modDate);
         out.append(",");
         out.append(uploadDate);
         out.append(",");
         out.append(strAppVersion);
         out.append(",");
         out.append(strDeviceID);
         out.append(",");
         out.append(randomNumber);
         out.append("\r\n");
         out.close();
         // Each row reopens the file in append mode and closes it, so every line is flushed before
         // the next; an empty cursor leaves only the header.
         if(cursor.moveToFirst())
         {
            do
            {
               f = new FileOutputStream(myDirectory, true);
               out = new BufferedWriter(new OutputStreamWriter(f));
               // Writes columns 1 to 5 and column 7 of each row, skipping columns 0 and 6; a null
               // column 7 becomes an empty last field, so each item line has six fields.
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
               if(cursor.getString(7) != null)
               {
                  out.append(cursor.getString(7));
               }
               else
               {
                  out.append("");
               }
               out.append("\r\n");
               out.close();
            }while (cursor.moveToNext());
         }
         MyStaticMethods.RefreshFileSystem(getBaseContext(), myDirectory.toString());
      }
      catch (FileNotFoundException e)
      {
         // On a write error no upload is started and the user sees the export-failed message.
         e.printStackTrace();
         Toast.makeText(this, getString(R.string.text_export_failed), Toast.LENGTH_LONG).show();
         return;
      }
      catch (IOException e)
      {
         e.printStackTrace();
         Toast.makeText(this, getString(R.string.text_export_failed), Toast.LENGTH_LONG).show();
         return;
      }

      // The cursor and position are parked in fields because UploadFtpFile reads them after the
      // upload finishes on its background thread.
      if(InternetConnectionCheck.isNetworkAvaliable(this))
      {
         exportPosition = position;
         exportCursor = cursor;
         new UploadFtpFile().execute(myDirectory);
      }
      else
      {
         // Without a network the file stays on disk only and the text_uploade_success message is
         // shown.
         Toast.makeText(this, getString(R.string.text_uploade_success), Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Runs after a successful upload: records the document with the current time through
    * db.addFile, then rewrites the OP file the same way as createCSVDocument but with the current
    * time as the upload date.
    */
   private void createCSVDocumentAfterUpload(int position, Cursor cursor)
   {
      try
      {
         // A failure to record the upload is only printed, and the rewrite below still runs.
         db.addFile(
               new String[]
                     {
                           documents.get(position).getDocumentName(),
                           MyStaticMethods.getCurrentDateTime()
                     }
         );
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      String document = MyStaticMethods.getOrderNumber(documents.get(position).getDocumentName());
      String operator = documents.get(position).getOperatorName();
      String modDate = documents.get(position).getModifiedDate();
      String creDate = documents.get(position).getCreatedDate();
      // Unlike createCSVDocument, the upload date is the current time rather than the value from
      // the list entry.
      String uploadDate =  MyStaticMethods.getCurrentDateTime();
      String randomNumber = documents.get(position).getRandomNumber();

      deleteMyFile(MyStaticMethods.getOPFileName(documents.get(position).getDocumentName(), "", ""));
      myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp", MyStaticMethods.getOPFileName(documents.get(position).getDocumentName(), "", ""));
      try
      {
         FileOutputStream f;
         Writer out;
         f = new FileOutputStream(myDirectory, true);
         out = new BufferedWriter(new OutputStreamWriter(f));
         out.append(document);
         out.append(",");
         out.append(operator);
         out.append(",");
         out.append(creDate);
         out.append(",");
         out.append(modDate);
         out.append(",");
         out.append(uploadDate);
         out.append(",");
         out.append(strAppVersion);
         out.append(",");
         out.append(strDeviceID);
         out.append(",");
         out.append(randomNumber);
         out.append("\r\n");
         out.close();
         // moveToFirst rewinds the same cursor that createCSVDocument already walked, so the rows
         // are read a second time.
         if(cursor.moveToFirst())
         {
            do
            {
               f = new FileOutputStream(myDirectory, true);
               out = new BufferedWriter(new OutputStreamWriter(f));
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
               if(cursor.getString(7) != null)
               {
                  out.append(cursor.getString(7));
               }
               else
               {
                  out.append("");
               }
               out.append("\r\n");
               out.close();
            }while (cursor.moveToNext());
         }
         // Errors here are only printed; the caller still reloads the list and shows the upload
         // success message.
         MyStaticMethods.RefreshFileSystem(getBaseContext(), myDirectory.toString());
      }
      catch (FileNotFoundException e)
      {
         e.printStackTrace();
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Saves the selected document's details in the DocumentDetails preferences for the item screen;
    * DocumentID holds the order table name, not the file name.
    */
   private void storePref(int position, boolean fastScanning)
   {
      SharedPreferences pref = getSharedPreferences("DocumentDetails", MODE_PRIVATE);
      SharedPreferences.Editor edit = pref.edit();
      edit.putString("DocumentID", MyStaticMethods.getOrderTableName(documents.get(position).getDocumentName()));
      edit.putString("OperatorID", documents.get(position).getOperatorName());
      edit.putString("CreationDate", documents.get(position).getCreatedDate());
      edit.putString("ModificationDate", documents.get(position).getModifiedDate());
      edit.putString("UploadedDate", documents.get(position).getUploadedDate());
      edit.putString("RandomNumber", documents.get(position).getRandomNumber());
      edit.putBoolean("FastScanning", fastScanning);
      // commit writes synchronously, so the values are stored before startActivity runs in the
      // caller.
      edit.commit();
   }

   /**
    * The default back handling runs first, then the main screen is started explicitly and this
    * activity is finished.
    */
   @Override
   public void onBackPressed()
   {
      super.onBackPressed();
      startActivity(new Intent(ActivityOrderPickup.this, MainActivity.class));
      finish();
   }

   /**
    * On the first resume of the process, Demo.firstTimeLoad is still false and the server listing
    * is fetched before loading; later resumes only reload from disk.
    */
   @Override
   protected void onResume()
   {
      super.onResume();

      Log.e("+00+6: ", String.valueOf(Demo.firstTimeLoad));

      if(!Demo.firstTimeLoad)
      {

         Log.e("onResume: ", "0");

         if(checkForFile())
         {
            // The flag is set before the task starts, so a second resume while it runs does not
            // start another listing.
            Demo.firstTimeLoad = true;
            new compareOrderFiles().execute();
         }
      }
      else
      {

         Log.e("onResume: ", "1");

         // With no Order files on disk the list is not reloaded and keeps its previous contents.
         if(checkForFile())
         {
            loadDocuments();
            ad.notifyDataSetChanged();
         }
      }
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
   {
      super.onCreateContextMenu(menu, v, menuInfo);
      getMenuInflater().inflate(R.menu.menu_stock_document, menu);
   }

   /**
    * Identifies the chosen item by comparing its title with the string resources, so menu titles
    * must stay equal to text_edit, text_edit_fast_scanning, text_delete and text_export.
    */
   @Override
   public boolean onContextItemSelected(MenuItem item)
   {
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
      int indexSelected = info.position;
      if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.text_edit)))
      {
         // Same rule as the row buttons: an existing OP table opens the document directly,
         // otherwise the operator dialog builds it first.
         if(db.checkDocumentTable(MyStaticMethods.getOPTableName(documents.get(indexSelected).getDocumentName())))
         {
            storePref(indexSelected, false);
            Intent myInt = new Intent(ActivityOrderPickup.this, ActivityDocumentItemsOrderPickup.class);
            myInt.putExtra("DocumentName", documents.get(indexSelected).getDocumentName());
            startActivity(myInt);
            finish();
         }else
         {
            showOperatorDialog(indexSelected, false);
         }
      }
      if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.text_edit_fast_scanning)))
      {
         if(db.checkDocumentTable(MyStaticMethods.getOPTableName(documents.get(indexSelected).getDocumentName())))
         {
            storePref(indexSelected, true);
            Intent myInt = new Intent(ActivityOrderPickup.this, ActivityDocumentItemsOrderPickup.class);
            myInt.putExtra("DocumentName", documents.get(indexSelected).getDocumentName());
            startActivity(myInt);
            finish();
         }else
         {
            showOperatorDialog(indexSelected, true);
         }
      }
      // Deletes the document's tables, OP file and Order file, then reopens this screen or returns
      // to the main screen as the delete button does.
      if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.text_delete)))
      {

         Log.e("onContextItemSelected: ", "delete");

         try
         {
            deletedMyTable(documents.get(indexSelected).getDocumentName());
         }catch (Exception e)
         {
            new LogAndCrashReport().createLogFile("trying to delete file which does not exist in database", "OP Documents list");
         }

         deleteMyFile(MyStaticMethods.getOPFileName(documents.get(indexSelected).getDocumentName(), "", ""));
         deleteMyFile(documents.get(indexSelected).getDocumentName());

         if(checkForFile())
         {
            startActivity(new Intent(ActivityOrderPickup.this, ActivityOrderPickup.class));
            finish();
         }else
         {
            startActivity(new Intent(ActivityOrderPickup.this, MainActivity.class));
            finish();
         }

      }
      if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.text_export)))
      {
         if(db.checkDocumentTable(MyStaticMethods.getOPTableName(documents.get(indexSelected).getDocumentName())))
         {
            createCSVDocument(indexSelected, db.getAllItemsDocument(MyStaticMethods.getOPTableName(documents.get(indexSelected).getDocumentName())));
         }
         else
         {
            new LogAndCrashReport().createLogFile("trying to read file which does not exist in database", "OP Documents list");
            Toast.makeText(getApplicationContext(), "Invalid file, check logs", Toast.LENGTH_LONG).show();
         }
      }
      // Returns false for every item, including the handled ones.
      return false;
   }

   /**
    * Asks for an operator before a document is first opened; on accept it builds the tables and
    * the OP file, saves preferences, then deletes the server copy before opening.
    */
   private void showOperatorDialog(final int position, final boolean fastScanning)
   {
      final Dialog dialog = new Dialog(this);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.dialog_operator);
      // Not cancelable, so only the two buttons close it.
      dialog.setCancelable(false);

      final EditText et_operator = (EditText) dialog.findViewById(R.id.et_operator_dialog);
      final Button btn_accept = (Button) dialog.findViewById(R.id.btn_accept_operator_dialog);
      Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel_operator_dialog);

      btn_cancel.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            dialog.dismiss();
         }
      });

      btn_accept.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            // Only an empty entry is refused; a value of spaces passes and is written as the
            // operator.
            if(et_operator.getText().toString().equalsIgnoreCase(""))
            {
               Snackbar.make(btn_accept, R.string.text_operator_required, Snackbar.LENGTH_LONG).show();
               et_operator.requestFocus();
            }else
            {
               // Order matters: the OP table and order table read the Order file,
               // createNewDocument sets strRandomNumber, and storePref then saves that value; an
               // exception anywhere leaves the dialog open.
               try
               {
                  createDocumentTable(position);
                  createNewDocument(position, et_operator.getText().toString());
                  createOrderTable(position);
                  storePref(position, et_operator.getText().toString(), strRandomNumber, fastScanning);
                  tempFilename = documents.get(position).getDocumentName();
                  dialog.dismiss();
                  // Opening waits for the server delete; the local tables and OP file already
                  // exist even when the delete later fails.
                  new deleteAsyntask().execute();
               }catch (Exception e)
               {
                  e.printStackTrace();
               }
            }
         }
      });
      dialog.show();

   }

   /**
    * Deletes tempFilename on the FTP server off the UI thread and opens the item screen only when
    * that delete succeeded.
    */
   private class deleteAsyntask extends AsyncTask<Void, Void, Boolean>
   {
      @Override
      protected void onPreExecute()
      {
         pd = new ProgressDialog(ActivityOrderPickup.this);
         pd.setMessage(getString(R.string.progress_text_loading));
         pd.setCancelable(false);
         pd.show();
      }

      @Override
      protected Boolean doInBackground(Void... params)
      {
         return deleteFtpFile(tempFilename);
      }

      @Override
      protected void onPostExecute(Boolean result)
      {
         pd.dismiss();
         Log.e("rrrrrrrrrrr+: ", String.valueOf(result));

         // false covers a server file that was not listed, a refused delete and any connection
         // failure; all show the same toast and keep this screen.
         if (result)
         {
            Intent myInt = new Intent(ActivityOrderPickup.this, ActivityDocumentItemsOrderPickup.class);
            myInt.putExtra("DocumentName", tempFilename);
            startActivity(myInt);
            finish();
         }
         else
         {
            Toast.makeText(ActivityOrderPickup.this, "File not found, Please refresh list", Toast.LENGTH_LONG).show();
         }
      }
   }

   /**
    * Connects, lists the server root and deletes the entry whose name matches DocumentName
    * ignoring case; returns true only if a delete call succeeded.
    */
   private boolean deleteFtpFile(final String DocumentName) throws IllegalStateException
   {
      boolean status = false;
      try
      {
         // Applies a permit-all StrictMode policy to the calling thread, which here is the
         // AsyncTask worker.
         StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
         StrictMode.setThreadPolicy(policy);
         FTPClient ftp = new FTPClient();
         // Creates the local app folder if it is missing; the FTP work below does not depend on
         // it.
         File dir = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp");
         if (!dir.exists())
         {
            dir.mkdir();
         }

         // Drops the first six characters of the stored address and connects to the rest on FTP's
         // standard control port 21.
         ftp.connect(strFTPAddress.substring(6), 21);
         ftp.login(strFTPUserName, strFTPPassword);
         ftp.enterLocalPassiveMode();
         ftp.changeWorkingDirectory("/");

         FTPFile[] filesList = ftp.listFiles("");
         ftp.setFileType(FTP.ASCII_FILE_TYPE);
         Log.e("Connection and login", "Successfully");


         for(int fl=0; fl<filesList.length; fl++)
         {
            try
            {
               Log.e("File name11", filesList[fl].getName());

               Log.e("File name22", DocumentName);

               // Matching ignores case, but the delete is sent with DocumentName as given, so the
               // server must accept that spelling.
               if (filesList[fl].getName().equalsIgnoreCase(DocumentName))
               {
                  boolean deleted = ftp.deleteFile(DocumentName);
                  if (deleted)
                  {
                     status = true;
                     Log.e("mmmmmmmmmmmmmm", "File '" + DocumentName + "' " + "deleted...");
                  } else
                  {
                     Log.e("mmmmmmmmmmmmmm", "File '" + DocumentName + "' " + "doesn't exist...");
                  }
               }
            }catch(Exception e)
            {
               // An error on one entry is printed and the loop moves on to the next listed file.
               e.printStackTrace();
            }
         }
         ftp.logout();
         ftp.disconnect();

      } catch (Exception e)
      {
         e.printStackTrace();
         Log.e("deleteFtpFile: ", e.toString());
      }
      // Any failure in connect, login or listing ends in the outer catch and returns false.
      return status;
   }

   /**
    * Creates the order table for the document and fills it from the document's Order file.
    */
   private void createOrderTable(int position)
   {
      db.createTableOrder(MyStaticMethods.getOrderTableName(documents.get(position).getDocumentName()));
      addOrderItems(documents.get(position).getDocumentName());
   }

   /**
    * Creates the OP table for the document and fills it from the same Order file with a different
    * column mapping.
    */
   private void createDocumentTable(int position)
   {
      db.createTableDocumentOP(MyStaticMethods.getOPTableName(documents.get(position).getDocumentName()));
      addOPItems(documents.get(position).getDocumentName());
   }

   /**
    * Variant used after the operator dialog: the operator and random number come from the dialog
    * and the new header instead of from the list entry.
    */
   private void storePref(int position, String s, String randomNumber, boolean fastScanning)
   {
      SharedPreferences pref = getSharedPreferences("DocumentDetails", MODE_PRIVATE);
      SharedPreferences.Editor edit = pref.edit();
      edit.putString("DocumentID", MyStaticMethods.getOrderTableName(documents.get(position).getDocumentName()));
      edit.putString("OperatorID", s);
      edit.putString("CreationDate", documents.get(position).getCreatedDate());
      edit.putString("ModificationDate", documents.get(position).getModifiedDate());
      edit.putString("UploadedDate", documents.get(position).getUploadedDate());
      edit.putString("RandomNumber", randomNumber);
      edit.putBoolean("FastScanning", fastScanning);
      Log.e("createCSVDocument:1 ", MyStaticMethods.getOrderTableName(documents.get(position).getDocumentName()));
      Log.e("createCSVDocument:2 ", s);
      Log.e("createCSVDocument:3 ", documents.get(position).getCreatedDate());
      Log.e("createCSVDocument:4 ", documents.get(position).getModifiedDate());
      Log.e("createCSVDocument:5 ", documents.get(position).getUploadedDate());
      Log.e("createCSVDocument:6 ", randomNumber);
      Log.e("createCSVDocument:7 ", String.valueOf(fastScanning));
      edit.commit();
   }

   /**
    * Writes the header row of a new OP file, with both created and modified set to the current
    * time and an empty uploaded field.
    */
   private void createNewDocument(int position, String strOperator)
   {
      myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp", MyStaticMethods.getOPFileName(documents.get(position).getDocumentName(), "", ""));
      // The new random number is kept in strRandomNumber so storePref can save the same value.
      strRandomNumber = MyStaticMethods.documentRandomNumber();
      try
      {
         // Opened in append mode and encoded as UTF-8; failures are only printed, and the dialog
         // flow goes on.
         Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(myDirectory, true), "UTF-8"));
         out.append(MyStaticMethods.getOrderNumber(documents.get(position).getDocumentName()));
         out.append(",");
         out.append(strOperator);
         out.append(",");
         out.append(MyStaticMethods.getCurrentDateTime());
         out.append(",");
         out.append(MyStaticMethods.getCurrentDateTime());
         out.append(",");
         out.append("");
         out.append(",");
         out.append(strAppVersion);
         out.append(",");
         out.append(strDeviceID);
         out.append(",");
         out.append(strRandomNumber);
         out.append("\r\n");
         out.close();
      }catch (FileNotFoundException e)
      {
         e.printStackTrace();
      } catch (IOException e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Uploads the exported OP file; on success it rewrites that file with the upload time and
    * reloads the list.
    */
   private class UploadFtpFile extends AsyncTask<File, Void, Boolean>
   {
      /**
       * Its own progress dialog, separate from the activity's dialog and pd fields.
       */
      private ProgressDialog dialog = new ProgressDialog(ActivityOrderPickup.this);

      @Override
      protected Boolean doInBackground(File... params)
      {
         return uploadFile(params[0]);
      }

      @Override
      protected void onPreExecute()
      {
         dialog.setMessage(getString(R.string.text_uploading));
         dialog.setCancelable(false);
         dialog.show();
      }

      @Override
      protected void onPostExecute(Boolean result)
      {
         // The dialog is shown in onPreExecute and cannot be cancelled, so the result is handled
         // only while it is still showing.
         if (dialog.isShowing())
         {
            dialog.dismiss();
            if (result)
            {
               createCSVDocumentAfterUpload(exportPosition, exportCursor);
               loadDocuments();
               ad.notifyDataSetChanged();
               Toast.makeText(getApplicationContext(), getString(R.string.text_uploade_success1), Toast.LENGTH_LONG).show();
            }
            else
            {
               Toast.makeText(getApplicationContext(), getString(R.string.text_upload_failed), Toast.LENGTH_LONG).show();
            }
         }
      }
   }

   /**
    * Connects with UTF-8 control encoding and stores the file under its own name in the server's
    * login directory; returns the storeFile result, or false on any exception.
    */
   private boolean uploadFile(File file)
   {
      boolean status = false;
      try
      {
         FTPClient ftp = new FTPClient();
         // The control encoding is set before connect so the UTF-8 setting applies to commands,
         // including the file name sent with storeFile.
         ftp.setControlEncoding("UTF-8");
         ftp.connect(strFTPAddress.substring(6), 21);
         ftp.login(strFTPUserName, strFTPPassword);
         ftp.enterLocalPassiveMode();
         ftp.setCharset(Charset.forName("UTF-8"));
         ftp.setFileType(FTP.ASCII_FILE_TYPE);
         Log.e("Connection and login", "Successfully");
         String testName  = file.getName();
         FileInputStream fis = new FileInputStream(file);
         try
         {
            // storeFile returns true only when the server confirms the transfer; logout and
            // disconnect run only when no exception occurs before them.
            status = ftp.storeFile(testName, fis);
            ftp.logout();
            ftp.disconnect();
         }catch (Exception e)
         {
            e.printStackTrace();
         }
      }catch (Exception e)
      {
         e.printStackTrace();
      }
      return status;
   }

   /**
    * Pull-to-refresh downloads the server's Order files and then reloads the list.
    */
   @Override
   public void onRefresh()
   {
      new DownloadOrderFiles().execute();
   }

   private class DownloadOrderFiles extends AsyncTask<Void, Void, Boolean>
   {
      @Override
      protected void onPreExecute()
      {
         // Only sets up the activity's progress dialog; the swipe layout's own indicator runs
         // during the download.
         dialog.setMessage(getString(R.string.text_downloading));
         dialog.setCancelable(false);
      }

      @Override
      protected Boolean doInBackground(Void... params)
      {
         return downloadFtpFiles();
      }

      @Override
      protected void onPostExecute(Boolean result)
      {
         // The refresh spinner is always stopped, but the list reloads only when the result is
         // true.
         swipeRefreshLayout.setRefreshing(false);
         if(result)
         {
            loadDocuments();
            ad.notifyDataSetChanged();
         }
      }
   }

   /**
    * Clears Demo.matchlist, downloads every server file whose name starts with Order into the app
    * folder and records its name; returns the result of the most recent retrieveFile call.
    */
   private boolean downloadFtpFiles()
   {
      boolean status = false;
         // Cleared before connecting, so a failed connection leaves an empty list and
         // loadDocuments then keeps every local Order file with an OP file.
         Demo.matchlist.clear();

      try
      {
         FTPClient ftp = new FTPClient();
         File dir = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp");
         if (!dir.exists())
         {
            dir.mkdir();
         }

         ftp.connect(strFTPAddress.substring(6), 21);
         ftp.login(strFTPUserName, strFTPPassword);
         ftp.enterLocalPassiveMode();
         ftp.changeWorkingDirectory("/");

         FTPFile[] filesList = ftp.listFiles("");
         ftp.setFileType(FTP.ASCII_FILE_TYPE);
         Log.e("Connection and login", "Successfully");

         for(int fl=0; fl<filesList.length; fl++)
         {
            try
            {
               Log.e("File name", filesList[fl].getName());

               if(filesList[fl].getName().startsWith("Order"))
               {
                  FileOutputStream desFileStream;
                  try
                  {
                     File desFile = new File(dir, filesList[fl].getName());
                     // Skips server names that would resolve outside the app folder, such as
                     // ../a.csv, so downloads are written only inside it.
                     if (!isInsideFolder(dir, desFile))
                     {
                        Log.e("Skipped file name", filesList[fl].getName());
                        continue;
                     }

                     // Recorded before the download, so a name is in matchlist even if its
                     // retrieveFile call then fails.
                     Demo.matchlist.add(filesList[fl].getName());

                     desFileStream = new FileOutputStream(desFile);
                     Log.e("desFileStream..........", "" + desFileStream);
                     // status is overwritten on each download, so one earlier failure followed by
                     // a success still returns true.
                     status = ftp.retrieveFile(filesList[fl].getName(), desFileStream);
                     Log.e("status1", "" + status);
                     desFileStream.close();

                     MyStaticMethods.RefreshFileSystem(getBaseContext(), filesList[fl].toString());

                  } catch (Exception e)
                  {
                     // A failure on one file is printed and the loop continues with the next
                     // server entry.
                     e.printStackTrace();
                  }
               }
            }catch(Exception e)
            {
               e.printStackTrace();
            }
         }
         ftp.logout();
         ftp.disconnect();

      } catch (Exception e)
      {
         e.printStackTrace();
      }
      return status;
   }

   /**
    * Compares canonical paths so .. and links are resolved first; the added separator keeps
    * /x/App2/f from passing as inside /x/App.
    */
   private boolean isInsideFolder(File folder, File file) throws IOException
   {
      String basePath = folder.getCanonicalPath();
      String filePath = file.getCanonicalPath();
      return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
   }

   /**
    * Replaces the order table's rows with the lines of the Order file, skipping its header line,
    * and inserts them in one bulk call.
    */
   private void addOrderItems(String strDocumentName)
   {
      BulkitemsOrder.clear();
      // Existing rows are removed first, so calling this again for the same document does not
      // duplicate items.
      db.deleteAllOrderItems(MyStaticMethods.getOrderTableName(strDocumentName));
      myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp", strDocumentName);
      String state;
      state = Environment.getExternalStorageState();
      if (Environment.MEDIA_MOUNTED.equals(state))
      {
         // We can read and write the media
         if (myDirectory != null)
         {
            try
            {
               FileInputStream fIn = new FileInputStream(myDirectory);
               BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
               String aDataRow = "";
               int lineCount = 0;

               Log.e("before_while: ", "............");

               while ((aDataRow = myReader.readLine()) != null)
               {

                  Log.e("while: ", "............");


                  if (lineCount != 0)
                  {
                     String myData[] = aDataRow.split(",");
                     // String.split drops trailing empty fields, so A1,Pen,, has two fields, and a
                     // blank line becomes one empty item code.
                     if (myData.length == 1)
                     {
                        Log.e("" + String.valueOf(lineCount), "" + String.valueOf(myData.length));
                        String[] demo = {myData[0], "", "0", "0", "0", "", "", "", "3"};
                        MoveToModel(demo);
                     } else if (myData.length == 2)
                     {
                        Log.e("" + String.valueOf(lineCount), "" + String.valueOf(myData.length));
                        String[] demo = {myData[0], myData[1], "0", "0", "0", "", "", "", "3"};
                        MoveToModel(demo);
                     } else if (myData.length == 3)
                     {
                        Log.e("" + String.valueOf(lineCount), "" + String.valueOf(myData.length));
                        String[] demo = {myData[0], myData[1], myData[2], "0", "0", "", "", "", "3"};
                        MoveToModel(demo);
                     } else if (myData.length == 4)
                     {
                        Log.e("" + String.valueOf(lineCount), "" + String.valueOf(myData.length));
                        // Fields fill code, name, ordered quantity, price, two custom values and a
                        // comment; entered quantity is always 0 and decimal 3. Example:
                        // A1,Pen,5,2.5 gives A1, Pen, 5, 0, 2.5, three blanks, 3.
                        String[] demo = {myData[0], myData[1], myData[2], "0", myData[3], "", "", "", "3"};
                        MoveToModel(demo);
                     } else if (myData.length == 5)
                     {
                        Log.e("" + String.valueOf(lineCount), "" + String.valueOf(myData.length));
                        String[] demo = {myData[0], myData[1], myData[2], "0", myData[3], myData[4], "", "", "3"};
                        MoveToModel(demo);
                     } else if (myData.length == 6)
                     {
                        Log.e("" + String.valueOf(lineCount), "" + String.valueOf(myData.length));
                        String[] demo = {myData[0], myData[1], myData[2], "0", myData[3], myData[4], myData[5], "", "3"};
                        MoveToModel(demo);
                     } else if (myData.length == 7)
                     {
                        Log.e("" + String.valueOf(lineCount), "" + String.valueOf(myData.length));
                        String[] demo = {myData[0], myData[1], myData[2], "0", myData[3], myData[4], myData[5], myData[6], "3"};
                        // Lines with more than seven fields match no branch and are skipped.
                        MoveToModel(demo);
                     }
                  }
                  lineCount++;
               }
               // The insert runs only after the whole file is read; an exception during reading
               // skips it and the table stays empty.
               db.addItemOrder(BulkitemsOrder, MyStaticMethods.getOrderTableName(strDocumentName));
               myReader.close();
            } catch (Exception e)
            {
               e.printStackTrace();
            }
         }
      }
   }

   /**
    * Copies a nine-element array into a model by position and queues it for the order bulk insert;
    * shorter arrays throw.
    */
   public void MoveToModel(String[] demo)
   {
      BulkinsertModelOP model = new BulkinsertModelOP();
      model.setItemCode(demo[0]);
      model.setItemName(demo[1]);
      model.setOrderedQuantity(demo[2]);
      model.setEnteredQuantity(demo[3]);
      model.setItemPrice(demo[4]);
      model.setCustomValue1(demo[5]);
      model.setCustomValue2(demo[6]);
      model.setLineComment(demo[7]);
      model.setDecimal(demo[8]);

      BulkitemsOrder.add(model);
   }

   /**
    * Replaces the OP table's rows with the Order file's lines, keeping only the item code, the
    * name field and, for seven-field lines, the comment.
    */
   private void addOPItems(String strDocumentName)
   {
      BulkitemsDocument.clear();
      // The same delete method clears the OP table, because it is named by the OP table name.
      db.deleteAllOrderItems(MyStaticMethods.getOPTableName(strDocumentName));
      myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp", strDocumentName);
      String state;
      state = Environment.getExternalStorageState();
      if (Environment.MEDIA_MOUNTED.equals(state))
      {
         // We can read and write the media
         if (myDirectory != null)
         {
            try
            {
               FileInputStream fIn = new FileInputStream(myDirectory);
               BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
               String aDataRow = "";
               int lineCount = 0;
               while ((aDataRow = myReader.readLine()) != null)
               {
                  if (lineCount != 0)
                  {
                     String myData[] = aDataRow.split(",");
                     if (myData.length == 1)
                     {
                        Log.e("" + String.valueOf(lineCount), "" + String.valueOf(myData.length));
                        // With one field the code is used as barcode too and the name fields are
                        // blank; quantity starts at 0, found flag at 1, decimal at 3.
                        String[] demoDoc = {myData[0], myData[0], "0", "1", "", "", "", "3"};
                        MoveToModelDoc(demoDoc);
                     } else if (myData.length == 2)
                     {
                        Log.e("" + String.valueOf(lineCount), "" + String.valueOf(myData.length));
                        // For two to six fields only the code and name are used. Example: A1,Pen,5
                        // gives A1, A1, 0, 1, Pen, Pen, blank, 3.
                        String[] demoDoc = {myData[0], myData[0], "0", "1", myData[1], myData[1], "", "3"};
                        MoveToModelDoc(demoDoc);
                     } else if (myData.length == 3)
                     {
                        Log.e("" + String.valueOf(lineCount), "" + String.valueOf(myData.length));
                        String[] demoDoc = {myData[0], myData[0], "0", "1", myData[1], myData[1], "", "3"};
                        MoveToModelDoc(demoDoc);
                     } else if (myData.length == 4)
                     {
                        Log.e("" + String.valueOf(lineCount), "" + String.valueOf(myData.length));
                        String[] demoDoc = {myData[0], myData[0], "0", "1", myData[1], myData[1], "", "3"};
                        MoveToModelDoc(demoDoc);
                     } else if (myData.length == 5)
                     {
                        Log.e("" + String.valueOf(lineCount), "" + String.valueOf(myData.length));
                        String[] demoDoc = {myData[0], myData[0], "0", "1", myData[1], myData[1], "", "3"};
                        MoveToModelDoc(demoDoc);
                     } else if (myData.length == 6)
                     {
                        Log.e("" + String.valueOf(lineCount), "" + String.valueOf(myData.length));
                        String[] demoDoc = {myData[0], myData[0], "0", "1", myData[1], myData[1], "", "3"};
                        MoveToModelDoc(demoDoc);
                     } else if (myData.length == 7)
                     {
                        Log.e("" + String.valueOf(lineCount), "" + String.valueOf(myData.length));
                        // Only a seven-field line carries its last field into the comment.
                        String[] demoDoc = {myData[0], myData[0], "0", "1", myData[1], myData[1], myData[6], "3"};
                        MoveToModelDoc(demoDoc);
                     }
                  }
                  lineCount++;
               }
               // As in addOrderItems, the bulk insert happens only after every line was read
               // without an exception.
               db.addItemDocument(BulkitemsDocument, MyStaticMethods.getOPTableName(strDocumentName));
               myReader.close();
            } catch (Exception e)
            {
               e.printStackTrace();
            }
         }
      }
   }

   /**
    * Copies an eight-element array into an OP model by position and queues it for the bulk insert.
    */
   public void MoveToModelDoc(String[] demoDoc)
   {
      BulkinsertModelOPdoc model = new BulkinsertModelOPdoc();
      model.setItemCode(demoDoc[0]);
      model.setBarcode(demoDoc[1]);
      model.setQuantity(demoDoc[2]);
      model.setFoundFlag(demoDoc[3]);
      model.setItemName(demoDoc[4]);
      model.setTempItemName(demoDoc[5]);
      model.setCommentText(demoDoc[6]);
      model.setDecimal(demoDoc[7]);

      BulkitemsDocument.add(model);
   }

   /**
    * Runs on the first resume to record the server's Order file names in Demo.matchlist, then
    * loads the list.
    */
   private class compareOrderFiles extends AsyncTask<Void, Void, Boolean>
   {
      @Override
      protected void onPreExecute()
      {
         pd = new ProgressDialog(ActivityOrderPickup.this);
         pd.setMessage(getString(R.string.progress_text_loading));
         pd.setCancelable(false);
         pd.show();
      }

      @Override
      protected Boolean doInBackground(Void... params)
      {
         return compareFtpFiles();
      }

      @Override
      protected void onPostExecute(Boolean result)
      {
         pd.dismiss();
         // Loads the list whatever the listing returned, so a failed connection still shows the
         // local documents.
         loadDocuments();
         ad.notifyDataSetChanged();
      }
   }

   /**
    * Adds the name of every server file starting with Order to Demo.matchlist without downloading
    * anything or clearing earlier entries.
    */
   private boolean compareFtpFiles()
   {
      boolean status = false;
      try
      {
         FTPClient ftp = new FTPClient();
         File dir = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp");
         if (!dir.exists())
         {
            dir.mkdir();
         }

         ftp.connect(strFTPAddress.substring(6), 21);
         ftp.login(strFTPUserName, strFTPPassword);
         ftp.enterLocalPassiveMode();
         ftp.changeWorkingDirectory("/");

         FTPFile[] filesList = ftp.listFiles("");
         ftp.setFileType(FTP.ASCII_FILE_TYPE);
         Log.e("Connection and login", "Successfully");

         for(int fl=0; fl<filesList.length; fl++)
         {
            try
            {
               Log.e("File name", filesList[fl].getName());

               if(filesList[fl].getName().startsWith("Order"))
               {
                  Demo.matchlist.add(filesList[fl].getName());
               }
            }catch(Exception e)
            {
               e.printStackTrace();
            }
         }
         ftp.logout();
         ftp.disconnect();

      } catch (Exception e)
      {
         e.printStackTrace();
      }
      // status is never changed, so this always returns false and callers ignore the value.
      return status;
   }

}
