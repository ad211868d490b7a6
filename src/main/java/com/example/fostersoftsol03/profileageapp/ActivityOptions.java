package com.example.fostersoftsol03.profileageapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import helper.DatabaseHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import models.BulkinsertModelO;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.json.JSONException;
import org.json.JSONObject;

import utils.InternetConnectionCheck;
import utils.MyStaticMethods;

public class ActivityOptions extends AppCompatActivity implements View.OnClickListener  {


  private   TextView tv_check_for_updates;
    private TextView tv_db_backup;
    private DatabaseHelper db;
    private Dialog dialog;
    public static boolean flag;
    public boolean dialogBack;
    private int count=0;
    private boolean valid;
    private String strFTPAddress, strFTPUserName, strFTPPassword;
    private TextView tv_logout_user, tv_reload_app_params, tv_reload_lookup_table, tv_clear_device, tv_exit;
    private TextView tv_clear_all_docs, tv_delete_uploaded_docs, tv_clear_lookup_table;
    private SessionManagement sessionManagement;
    private String strSupportName, strTelephone, strLanguage, strConfigID, strManagerPassword;
    private ArrayList<BulkinsertModelO> BulkitemsOptions;
    private File myDirectory;
    private File[] files;
    private List<String> localFiles;
    private List<String> ftpFiles;
    private List<String> ftpDocuments;
    private List<String> localDoucment;
    private List<String> finalDocuments;
    private ProgressDialog pd;
    private ProgressDialog pd1;
    private float apkUpdateVersion;
    private String strApkName, strApkNameDelete;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        sessionManagement = new SessionManagement(this);
        HashMap<String, String> user = sessionManagement.getDetails();
        strSupportName = user.get("SupportName");
        strTelephone = user.get("SupportPhone");
        strLanguage = user.get("Language");
        strFTPAddress = user.get("Address");
        strFTPUserName = user.get("Username");
        strFTPPassword = user.get("Password");
        strApkNameDelete = user.get("apk_name");

        if(strLanguage.equalsIgnoreCase("HEB")){

            Locale mLocale = new Locale( "iw" );
            Locale.setDefault(mLocale);
            Configuration mConfiguration = new Configuration();
            mConfiguration.locale = mLocale;
            getBaseContext().getResources().updateConfiguration(mConfiguration, getBaseContext().getResources().getDisplayMetrics() );
        }else {
            Locale mLocale = new Locale( "en" );
            Locale.setDefault(mLocale);
            Configuration mConfiguration = new Configuration();
            mConfiguration.locale = mLocale;
            getBaseContext().getResources().updateConfiguration(mConfiguration, getBaseContext().getResources().getDisplayMetrics() );
        }

        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB")){
            setContentView(R.layout.activity_options_rtl);
        }
        else {
            setContentView(R.layout.activity_options);
        }
        db = new DatabaseHelper(this);
        localFiles = new ArrayList<>();
        ftpFiles = new ArrayList<>();
        ftpDocuments = new ArrayList<>();
        localDoucment = new ArrayList<>();
        finalDocuments = new ArrayList<>();
        BulkitemsOptions = new ArrayList<>();
        init();
        listeners();

        try {
            allLookupFiles();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void init() {
        TextView tv_support_name = (TextView) findViewById(R.id.tv_support_name_options);
        tv_support_name.setText(strSupportName);
        TextView tv_telephone = (TextView) findViewById(R.id.tv_telephone_options);
        tv_telephone.setText(strTelephone);
        tv_logout_user = (TextView) findViewById(R.id.tv_logout_user_option);
        tv_reload_app_params = (TextView) findViewById(R.id.tv_reload_app_params_option);
        tv_reload_lookup_table = (TextView) findViewById(R.id.tv_reload_lockup_table_option);
        tv_clear_device = (TextView) findViewById(R.id.tv_clear_device_option);
        tv_exit = (TextView) findViewById(R.id.tv_exit_option);
        tv_clear_all_docs = (TextView) findViewById(R.id.tv_clear_all_docs);
        tv_delete_uploaded_docs = (TextView) findViewById(R.id.tv_delete_uploaded_docs);
        tv_clear_lookup_table = (TextView) findViewById(R.id.tv_clear_lookup_tables);

         tv_check_for_updates = (TextView) findViewById(R.id.tv_check_for_updates);

        tv_db_backup = (TextView) findViewById(R.id.tv_database_to_file);
    }

    private void listeners() {
        tv_exit.setOnClickListener(this);
        tv_logout_user.setOnClickListener(this);
        tv_reload_app_params.setOnClickListener(this);
        tv_reload_lookup_table.setOnClickListener(this);
        tv_clear_device.setOnClickListener(this);
        tv_clear_lookup_table.setOnClickListener(this);
        tv_delete_uploaded_docs.setOnClickListener(this);
        tv_clear_all_docs.setOnClickListener(this);
        tv_check_for_updates.setOnClickListener(this);
        tv_db_backup.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == tv_logout_user) {
            showMyDialog(1);
        }
        if (v == tv_reload_app_params) {
            flag = true;
            finish();
            Intent intent = new Intent(this, ActivitySplashScreen.class);
            startActivity(intent);

        }
        if (v == tv_reload_lookup_table) {
            if (!strFTPAddress.equalsIgnoreCase("") && !strFTPPassword.equalsIgnoreCase("")
                    && !strFTPUserName.equalsIgnoreCase("")) {
                if(InternetConnectionCheck.isNetworkAvaliable(this)) {
                    DownloadLookupFiles task = new DownloadLookupFiles();
                    task.execute();
                }
                else {
                    showFtpDialog(R.string.error_no_connection);
                }
            } else {
                showFtpDialog(R.string.error_no_ftp_details);
            }

        }

        if (v == tv_clear_device) {
            showMyDialog(2);

        }
        if (v == tv_clear_lookup_table) {
            showMyDialog(3);

        }
        if (v == tv_clear_all_docs) {
            showMyDialog(4);

        }
        if (v == tv_delete_uploaded_docs) {
            showMyDialog(5);

        }
        if (v == tv_check_for_updates) {
            new checkApk().execute();
        }
        if(v == tv_db_backup){

            new DbBackUp().execute();
        }
        if (v == tv_exit) {
            showMyDialog(6);

        }
    }

    private void loadTable() throws Exception {
        BulkitemsOptions.clear();

        try {
            allLookupFiles();
        } catch (Exception e) {
            e.printStackTrace();
        }

        db.deleteAllItems();
        myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp");
        String state;
        state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {

            files = myDirectory.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.getName().startsWith("Lookup")) {
                        try {
                            FileInputStream fIn = new FileInputStream(f);
                            BufferedReader myReader = new BufferedReader(
                                    new InputStreamReader(fIn, "UTF-8"));
                            String aDataRow = "";
                            count = 0;

                            while ((aDataRow = myReader.readLine()) != null) {
                                //CSV Format
                                Log.e("dattttttttttttta11111: ", aDataRow);
                                String[] data = aDataRow.split(",");
                                if (data.length < 12) {
                                    break;
                                } else {

                                    try {
                                        Log.e("dattttttttttttta: ", String.valueOf(data.length));
                                        MoveToModel(data);
                                        count++;
                                    } catch (Exception e) {
                                        break;
                                    }
                                }
                            }
                            db.addItem(BulkitemsOptions);
                            BulkitemsOptions.clear();
                            db.close();
                            myReader.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public void MoveToModel(String [] demo){


        BulkinsertModelO modelO = new BulkinsertModelO();

        modelO.setItemCode(demo[0]);
        modelO.setBarcode(demo[1]);
        modelO.setItemName(demo[2]);
        modelO.setSalePrice(demo[3]);
        modelO.setCost(demo[4]);
        modelO.setNetCost(demo[5]);
        modelO.setSupplier(demo[6]);
        modelO.setDepartment(demo[7]);
        modelO.setContentDesc(demo[8]);
        modelO.setQuantityDesc(demo[9]);
        modelO.setStock(demo[10]);
        modelO.setSpecialOffer(demo[11]);

        BulkitemsOptions.add(modelO);
    }

    private boolean downloadFtpFiles() {
        FTPClient ftp;
        boolean status = false;
        try {
            ftp = new FTPClient();
            FTPFile[] filesList;
            File dir = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp");
            if (!dir.exists()) {
                dir.mkdir();
            }

            ftp.connect(strFTPAddress.substring(6), 21);
            ftp.login(strFTPUserName, strFTPPassword);


            ftp.enterLocalPassiveMode();
            ftp.changeWorkingDirectory("/");
            filesList = ftp.listFiles("");
            ftp.setFileType(FTP.ASCII_FILE_TYPE);
            Log.e("Connection and login", "Successfully");
            for (int fl = 0; fl < filesList.length; fl++) {


                try {
                    Log.e("File name", filesList[fl].getName());
                    if (filesList[fl].getName().startsWith("Lookup")) {
                        ftpFiles.add(filesList[fl].getName());
                        try {
                            FileOutputStream desFileStream = new FileOutputStream(dir + File.separator + filesList[fl].getName());
                            status = ftp.retrieveFile(filesList[fl].getName(), desFileStream);
                            Log.e("status", "" + status);
                            desFileStream.close();
                            MyStaticMethods.RefreshFileSystem(getBaseContext(), filesList[fl].toString());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {

                        continue;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            ftp.logout();
            ftp.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    private boolean checkForFile() {
        boolean check;
        myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp");
        String state;
        state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {

            files = myDirectory.listFiles();
            if (files != null) {


                for (File f : files) {
                    if (f.getName().startsWith("Lookup")) {
                        check = f.getName().startsWith("Lookup");


                        return check;
                    } else {

                        continue;
                    }

                }
            }
        }
        return false;
    }

    private void deviceClearedDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_device_cleared);
        dialog.setCancelable(false);
        dialog.show();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                startActivity(new Intent(ActivityOptions.this, ActivityLogin.class));
                finish();
            }
        }, 2000);
    }

    private void deleteAllFiles() {
        myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp");
        String state;
        state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {

            files = myDirectory.listFiles();
            if (files != null) {
                for (File f : files) {
                    try {
                        File file = new File(f.getPath());
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void deleteAllDocumentFiles() {
        myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp");
        String state;
        state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {

            files = myDirectory.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.getName().startsWith("Lookup") ||
                            f.getName().equalsIgnoreCase("ProfitAgeApp.config")) {
                        continue;
                    } else {
                        try {
                            File file = new File(f.getPath());
                            file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private void showMyDialog(final int option) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(R.string.text_are_you_sure);
        builder.setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (option) {
                    case 1:
                        sessionManagement.logoutUser();
                        startActivity(new Intent(ActivityOptions.this, ActivityLogin.class));
                        finish();
                        break;
                    case 2:
                        db.deleteAllItems();
                        deleteAllFiles();
                        db.deleteAllDocumentTable();
                        db.deleteAllFiles();
                        db.deleteAllUploadedFiles();
                        sessionManagement.sessionCleared();
                        dialog.dismiss();
                        deviceClearedDialog();
                        break;
                    case 3:
                        try {
                            db.deleteAllItems();
                            Toast.makeText(ActivityOptions.this,
                                    getString(R.string.text_lookup_table_cleared), Toast.LENGTH_LONG).show();

                        } catch (Exception e) {
                            e.printStackTrace();
                            LogAndCrashReport report = new LogAndCrashReport();
                            report.createLogFile("Error in Clear Lookup Table", "From Options Menu");
                        }

                        break;
                    case 4:
                        try {
                            deleteAllDocumentFiles();
                            db.deleteAllDocumentTable();
                            db.deleteAllFiles();
                            db.deleteAllUploadedFiles();
                            Toast.makeText(ActivityOptions.this,
                                    getString(R.string.text_documents_cleared), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogAndCrashReport report = new LogAndCrashReport();
                            report.createLogFile("Error in Clear documents files", "From Options Menu");
                        }

                        break;
                    case 5:
                        try {
                            deleteUploadedFiles();
                            Toast.makeText(ActivityOptions.this,
                                    getString(R.string.text_documents_deleted), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogAndCrashReport report = new LogAndCrashReport();
                            report.createLogFile("Error in Clear documents files", "From Options Menu");
                        }
                        break;
                    case 6:
                        finish();
                        System.exit(0);
                        break;
                    default:
                        break;

                }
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


    private void showFtpDialog(final int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoadLookupTable task = new LoadLookupTable();
                task.execute();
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

    private class LoadLookupTable extends AsyncTask<Void, Void, Boolean> {
        private final ProgressDialog dialog = new ProgressDialog(ActivityOptions.this);

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getString(R.string.text_reloading_table));
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(final Void... args) {
            boolean check = checkForFile();
            if (check){
                try {
                    loadTable();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogAndCrashReport report = new LogAndCrashReport();
                    int i = count + 1;
                    report.createLogFile("Lookup File Line: " + i + " it may contain unsupported character",
                            "Loading Lookup File");
                    return false;
                }
            }
            else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                if (success) {
                    int count = db.getItemsCount();
                    sessionManagement.sessionLookup(getCurrentDateTime(), String.valueOf(count));
                    Toast.makeText(getApplicationContext(), getString(R.string.items_loaded) + " " + String.valueOf(count),
                            Toast.LENGTH_SHORT).show();
                    db.close();
                } else {
                    if (count > 0) {
                        Toast.makeText(getApplicationContext(), "Error in Lookup, Line: " +(count+ 1), Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(getApplicationContext(), "No Lookup file found.", Toast.LENGTH_SHORT).show();
                    }

                }

            }
        }
    }


    private class DownloadLookupFiles extends AsyncTask<Void, Void, Boolean> {
        private final ProgressDialog dialog = new ProgressDialog(ActivityOptions.this);

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getString(R.string.text_downloading));
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(final Void... args) {


            return downloadFtpFiles();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                if (success) {
                    finalFiles();
                    LoadLookupTable task = new LoadLookupTable();
                    task.execute();

                } else {
                    showFtpDialog(R.string.error_wrong_ftp_details);
                }
            }
        }
    }

    private String getCurrentDateTime() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        return sdf.format(calendar.getTime());
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void allLookupFiles() throws Exception {

        myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp");
        String state;
        state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            files = myDirectory.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.getName().startsWith("Lookup")) {
                        try {
                            localFiles.add(f.getName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                for (String mFiles : localFiles) {
                    Log.e("File Name: ", "" + mFiles);
                }
            }
        }
    }

    private void finalFiles() {
        Log.e("Inside Final: ", "Yes");
        for (String ftp : ftpFiles) {
            if (localFiles.contains(ftp)) {
                localFiles.remove(ftp);
            }
        }
        for (String file : localFiles) {
            Log.e("Final Result>", "" + file);
            try {
                File mFile = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp", file);
                mFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void deleteUploadedFiles() {
        Cursor cursor = null;
        try {
            cursor = db.getAllUploadedFiles();

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor.moveToFirst()) {
            do {
                finalDocuments.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }

        for (String file : finalDocuments) {
            if (file.trim().startsWith("Order")) {
                String str = "OP" + "_" + getRealFileName(file) + ".csv";
                try {
                    File mFile = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp", str);
                    if (mFile.exists()) {
                        mFile.delete();
                    }
                    File mFile1 = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp", file);
                    mFile1.delete();
                    db.deleteDocumentTable("OP" + "_" + getRealTableName(file));
                    db.deleteDocumentTable(getRealTableName(file));
                } catch (Exception e) {
                    e.printStackTrace();
                    LogAndCrashReport report = new LogAndCrashReport();
                    report.createLogFile("Error deleting uploaded OP and Order files from database or local",
                            "From Options Menu");
                }

            } else {
                try {
                    File mFile2 = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp", file);
                    mFile2.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogAndCrashReport report = new LogAndCrashReport();
                    report.createLogFile("Error deleting uploaded files from local", "From Options Menu");
                }

                try {
                    // <type><document>+<user>+..., items batch IB_<DeviceID><index as 8 digits>+<document>+<user>+...
                    String[] parts = file.split("\\+");
                    db.deleteDocumentTable(file.startsWith("IB_")
                            ? MyStaticMethods.getTableNameIB("IB_", String.valueOf(Integer.parseInt(parts[0].substring(parts[0].length() - 8))), parts[1], parts[2])
                            : MyStaticMethods.getTableName(parts[0].substring(0, 3), parts[0].substring(3), parts[1]));
                } catch (Exception e) {
                    e.printStackTrace();
                    LogAndCrashReport report = new LogAndCrashReport();
                    report.createLogFile("Error deleting uploaded files from database", "From Options Menu");
                }
            }
        }
        try {
            db.deleteAllUploadedFiles();
            db.deleteAllUploadedDocument();
        } catch (Exception e) {
            e.printStackTrace();
            LogAndCrashReport report = new LogAndCrashReport();
            report.createLogFile("Error deleting uploaded file name from database", "From Options Menu");
        }
    }

    private String getRealTableName(String strDocumentName) {

        int dotIndex = strDocumentName.lastIndexOf('.');
        if (dotIndex >= 0)
            return strDocumentName.substring(0, dotIndex);

        else

            return strDocumentName;

    }

    private String getRealFileName(String strDocumentName) {
        String value = strDocumentName;
        int dotIndex = value.lastIndexOf('.');
        if (dotIndex >= 0)
            value = value.substring(0, dotIndex);
        String[] splitValue = value.split("_");
        String secondValue = splitValue[1];

        return secondValue;
    }
    private void showParamsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(R.string.load_config_from_internet);
        builder.setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new LoadConfigurationFile().execute();
            }
        });
        builder.setNegativeButton(R.string.text_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(ActivityOptions.this, PasswordDialog.class);
                intent.putExtra("From", "Options");
                startActivity(intent);
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private class LoadConfigurationFile extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(ActivityOptions.this);
            pd.setMessage("loading...");
            pd.setCancelable(false);
            pd.show();
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            downloadConfigFile(sessionManagement.getConfiId());
            boolean status2 = loadConfigurationData();
            return status2;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }
    }

    private boolean downloadConfigFile(String configID) throws IllegalStateException{
        FTPClient ftp;
        boolean status1 = false;
        try {
            ftp = new FTPClient();
            FTPFile[] filesList;
            File dir = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp");
            if (!dir.exists()) {
                dir.mkdir();
            }
            ftp.connect("ftp.config-server.example");
            ftp.login("config-user@config-server.example", "FTP_PASSWORD_PLACEHOLDER");


            ftp.enterLocalPassiveMode();
            ftp.changeWorkingDirectory("/");
            filesList = ftp.listFiles("");
            ftp.setFileType(FTP.ASCII_FILE_TYPE);
            Log.e("Connection and login", "Successfully");

            for (int fl = 0; fl < filesList.length; fl++) {


                try {
                    Log.e("File name", filesList[fl].getName());
                    if (filesList[fl].getName().startsWith(configID + ".") || filesList[fl].getName().startsWith(configID + "_")) {

                        try {
                            FileOutputStream desFileStream = new FileOutputStream(dir + File.separator + "ProfitAgeApp.config");
                            Log.e("desFileStream", "" + desFileStream);
                            status1 = ftp.retrieveFile(filesList[fl].getName(), desFileStream);
                            Log.e("status1", "" + status1);
                            desFileStream.close();
                            MyStaticMethods.RefreshFileSystem(getBaseContext(), filesList[fl].toString());

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    } else {
                        continue;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            ftp.logout();
            ftp.disconnect();
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
        return status1;
    }

    private boolean loadConfigurationData(){
        String customerName, customerUser, password, language, countryPrefix, activationDate, deviceID, addCountryPrefixMinLen, addCountryPrefixMaxLen;
        String version, releaseDate;
        String StockTaking_itemFoundBehaviour, StockEntry_ItemNotFoundBehaviour, OrderPickup_ItemNotFoundBehaviour, PriceCheck_ItemNotFoundBehaviour, StockOrder_ItemNotFoundBehaviour;
        String itemsBatchBehaviour = "2";
        boolean StockTaking_Enabled, StockEntry_Enabled, OrderPickup_Enabled, PriceCheck_Enabled, StockOrder_Enabled;
        boolean ItemsBatch_Enabled;
        String ftpAddress, ftpUserName, ftpPassword;
        String disableCamera;
        if (loadJSONFromExternalStorage() == null) {
            return false;
        }else {

            try {
                JSONObject jsonRootObject = new JSONObject(loadJSONFromExternalStorage());
                customerName = jsonRootObject.getString("CustomerName");
                customerUser = jsonRootObject.getString("AppUsername");
                valid = MyStaticMethods.appUserNameValidation(customerUser);
                strSupportName = jsonRootObject.getString("SupportName");
                strTelephone = jsonRootObject.getString("SupportPhone");
                try{
                    strConfigID =  jsonRootObject.getString("ConfigUserID");
                }
                catch (JSONException e){
                    e.printStackTrace();
                }

                try{
                    strManagerPassword =  jsonRootObject.getString("ManagerPassword");
                    sessionManagement.managerPassword();
                }catch (JSONException e){
                    e.printStackTrace();
                }

                releaseDate = jsonRootObject.getString("ReleaseDate");
                version = jsonRootObject.getString("Version");
                JSONObject jsonObjectStockTaking = jsonRootObject.getJSONObject("StockTaking");
                StockTaking_Enabled = jsonObjectStockTaking.getBoolean("Enabled");
                StockTaking_itemFoundBehaviour = jsonObjectStockTaking.getString("ItemNotFoundBehavior");

                JSONObject jsonObjectStockEntry = jsonRootObject.getJSONObject("StockEntry");
                StockEntry_Enabled = jsonObjectStockEntry.getBoolean("Enabled");
                StockEntry_ItemNotFoundBehaviour = jsonObjectStockEntry.getString("ItemNotFoundBehavior");

                JSONObject jsonObjectOrderPickup = jsonRootObject.getJSONObject("OrderPickup");
                OrderPickup_Enabled = jsonObjectOrderPickup.getBoolean("Enabled");
                OrderPickup_ItemNotFoundBehaviour = jsonObjectOrderPickup.getString("ItemNotFoundBehavior");

                JSONObject jsonObjectPriceCheck = jsonRootObject.getJSONObject("PriceCheck");
                PriceCheck_Enabled = jsonObjectPriceCheck.getBoolean("Enabled");
                PriceCheck_ItemNotFoundBehaviour = jsonObjectPriceCheck.getString("ItemNotFoundBehavior");

                JSONObject jsonObjectStockOrder = jsonRootObject.getJSONObject("StockOrder");
                StockOrder_Enabled = jsonObjectStockOrder.getBoolean("Enabled");
                StockOrder_ItemNotFoundBehaviour = jsonObjectStockOrder.getString("ItemNotFoundBehavior");

                JSONObject jsonObjectFtp = jsonRootObject.getJSONObject("Ftp");



                Log.e("load++++++0..: ", String.valueOf(jsonRootObject.has("ItemsBatch")));
                if(jsonRootObject.has("ItemsBatch")){
                    JSONObject jsonObjectItemsBatch = jsonRootObject.getJSONObject("ItemsBatch");
                    ItemsBatch_Enabled = jsonObjectItemsBatch.getBoolean("Enabled");
                    itemsBatchBehaviour = jsonObjectItemsBatch.getString("ItemNotFoundBehavior");
                }else {
                    ItemsBatch_Enabled = false;
                }

                addCountryPrefixMinLen = jsonRootObject.getString("AddCountryPrefixMinLen");
                addCountryPrefixMaxLen = jsonRootObject.getString("AddCountryPrefixMaxLen");

                password = jsonRootObject.getString("AppPassword");
                language = jsonRootObject.getString("Language");
                countryPrefix = jsonRootObject.getString("CountryPrefix");
                activationDate = jsonRootObject.getString("ActivationDate");

                deviceID = jsonRootObject.getString("DeviceID");


                ftpAddress = jsonObjectFtp.getString("Address");
                ftpUserName = jsonObjectFtp.getString("Username");
                ftpPassword = jsonObjectFtp.getString("Password");

                disableCamera = jsonRootObject.getString("DisableCamera");


                sessionManagement.createSession(strSupportName, strTelephone, addCountryPrefixMinLen, addCountryPrefixMaxLen, customerName, customerUser, password,
                        language, countryPrefix, activationDate, deviceID, StockTaking_Enabled, StockEntry_Enabled, OrderPickup_Enabled, PriceCheck_Enabled, StockOrder_Enabled,
                        StockTaking_itemFoundBehaviour, StockEntry_ItemNotFoundBehaviour, StockOrder_ItemNotFoundBehaviour, PriceCheck_ItemNotFoundBehaviour, OrderPickup_ItemNotFoundBehaviour,
                        ftpAddress, ftpUserName, ftpPassword, version, releaseDate,strManagerPassword,strConfigID,ItemsBatch_Enabled,itemsBatchBehaviour,disableCamera);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                LogAndCrashReport report = new LogAndCrashReport();
                report.createLogFile(e.getMessage(), "Loading App Param");
                return  false;

            }
        }
    }



    private String loadJSONFromExternalStorage() {
        String json = null;
        try {
            File myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp", "ProfitAgeApp.config");
            FileInputStream fis = new FileInputStream(myDirectory);
            int size = fis.available();
            byte[] buffer = new byte[size];
            fis.read(buffer);
            fis.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    private String checkApkFile() {
        FTPClient ftp;

        String status = "";
        try {

            ftp = new FTPClient();

            FTPFile[] filesList;
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            ftp.setConnectTimeout(10 * 1000);
            ftp.setControlEncoding("UTF-8");
            ftp.connect("ftp.config-server.example");
            ftp.login("config-user@config-server.example", "FTP_PASSWORD_PLACEHOLDER");
            ftp.enterLocalPassiveMode();
            ftp.setCharset(Charset.forName("UTF-8"));
            ftp.setFileType(FTP.ASCII_FILE_TYPE);


            filesList = ftp.listFiles();


            Log.e("Connection and login", "Successfully");

            for (int fl = 0; fl < filesList.length; fl++) {


                try {
                    Log.e("File name", filesList[fl].getName());
                    if (filesList[fl].getName().startsWith("ProfitAgeApp_upgrade") && filesList[fl].getName().endsWith(".apk")) {

                        try {
                            // name after the prefix: one type char (o/m) at 21, version at 23-27 with '-' as the decimal point
                            strApkName = filesList[fl].getName();
                            String apkType = strApkName.substring(21, 22);
                            apkUpdateVersion = Float.parseFloat(strApkName.substring(23, 27).replace("-", "."));
                            Log.e("apkUpdateVersion+++: ", String.valueOf(apkUpdateVersion));
                            Log.e("strApkName+++: ", String.valueOf(strApkName));
                            boolean updateApk = apkUpdateVersion > Float.parseFloat(ActivitySplashScreen.Version);
                            if(updateApk){
                                if(apkType.equalsIgnoreCase("o")){
                                    status = "optional dialog";
                                }else if(apkType.equalsIgnoreCase("m")){
                                    status = "mandatory dialog";
                                }
                            }else {
                                status = "no update dialog";
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {

                        continue;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ftp.logout();
            ftp.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            status = "error checking updates";

        }
        return status;
    }

    private boolean downloadApk() {
        FTPClient ftp;
        boolean status = false;
        try {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            ftp = new FTPClient();
            FTPFile[] filesList;
            File dir = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp");
            if (!dir.exists()) {
                dir.mkdir();
            }
            ftp.setControlEncoding("UTF-8");
            ftp.connect("ftp.config-server.example");
            ftp.login("config-user@config-server.example", "FTP_PASSWORD_PLACEHOLDER");
            ftp.enterLocalPassiveMode();
            ftp.setCharset(Charset.forName("UTF-8"));
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            filesList = ftp.listFiles();
            Log.e("Connection and login", "Successfully");
            for (int fl = 0; fl < filesList.length; fl++) {


                try {
                    Log.e("File name", filesList[fl].getName());
                    if (filesList[fl].getName().startsWith("ProfitAgeApp_upgrade") && filesList[fl].getName().endsWith(".apk")) {

                        Log.e("++..........", dir + File.separator + strApkNameDelete);
                        File outputFile = new File(dir + File.separator, strApkNameDelete);
                        if (outputFile.exists()) {
                            outputFile.delete();
                            Log.e("findApk..........", "found++++++++");
                        }
                        FileOutputStream desFileStream = new FileOutputStream(dir + File.separator + filesList[fl].getName());
                        path = dir + File.separator + filesList[fl].getName();
                        Log.e("path..........", "" + path);

                        Log.e("desFileStream..........", "" + desFileStream);
                        status = ftp.retrieveFile(filesList[fl].getName(), desFileStream);
                        Log.e("status1", "" + status);
                        desFileStream.close();
                        MyStaticMethods.RefreshFileSystem(getBaseContext(), filesList[fl].toString());

                    } else{
                        continue;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            ftp.logout();
            ftp.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    private void OptionalUpdate(String version){
        dialog = new Dialog(this);
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB")){
            dialog.setContentView(R.layout.dialog_optional_update_apk_rtl);
        }
        else {
            dialog.setContentView(R.layout.dialog_optional_update_apk);
        }
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawableResource(R.color.barcodebackground);
        TextView tv_apk_version = (TextView) dialog.findViewById(R.id.tv_apk_version);
        Button btn_yes = (Button) dialog.findViewById(R.id.btn_yes);
        Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
        tv_apk_version.setText(version);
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
                dialog.dismiss();

            }
        });
        dialog.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface d)
            {
                dialog.dismiss();
            }
        });
    }

    private void MandatoryUpdate(String version){
        dialog = new Dialog(this);
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB")){
            dialog.setContentView(R.layout.dialog_mandatory_update_apk_rtl);
        }
        else {
            dialog.setContentView(R.layout.dialog_mandatory_update_apk);
        }
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawableResource(R.color.barcodebackground);
        TextView tv_apk_version = (TextView) dialog.findViewById(R.id.tv_apk_version);
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        tv_apk_version.setText(version);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new DownloadNewApk().execute();
            }
        });
        dialog.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface d)
            {
                dialog.dismiss();
            }
        });
    }

    private void errorDialog(){
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_error_downloading_upgrade_apk);
        dialog.setCancelable(false);
        dialog.show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 2000);
    }

    private void errorCheckingUpdates(){
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_error_checking_updates);
        dialog.setCancelable(false);
        dialog.show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 2000);
    }

    private void NoUpdateDialog(){
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_no_update_found);
        dialog.setCancelable(false);
        dialog.show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 2000);
    }

    private class DownloadNewApk extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(ActivityOptions.this);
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
            if (pd.isShowing()) {
                pd.dismiss();
                if(result){
                    Log.e("i++++++++","install new apk");
                    OpenNewVersion(path);
                }else {
                    errorDialog();
                }
            }

        }
    }

    private class checkApk extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            pd1 = new ProgressDialog(ActivityOptions.this);
            pd1.setMessage(getString(R.string.checking_for_updates));
            pd1.setCancelable(false);
            pd1.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            return checkApkFile();
        }

        @Override
        protected void onPostExecute(String result) {
            if (pd1.isShowing()) {
                pd1.dismiss();
                if(result.equalsIgnoreCase("error checking updates")){
                    errorCheckingUpdates();
                }
                else if(result.equalsIgnoreCase("no update dialog")){
                    NoUpdateDialog();
                }else if(result.equalsIgnoreCase("optional dialog")){
                    OptionalUpdate(String.valueOf(apkUpdateVersion));
                }else if(result.equalsIgnoreCase("mandatory dialog")){
                    MandatoryUpdate(String.valueOf(apkUpdateVersion));
                }else {
                    NoUpdateDialog();
                }

            }

        }
    }

    void OpenNewVersion(String location) {

        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        intent.setDataAndType(Uri.fromFile(new File(location)), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    String path;
    @Override
    public void onResume() {
        super.onResume();
    }

    private class DbBackUp extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            pd1 = new ProgressDialog(ActivityOptions.this);
            pd1.setMessage(getString(R.string.local_db_backup));
            pd1.setCancelable(false);
            pd1.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            return DB_BackUp();
        }

        @Override
        protected void onPostExecute(String result) {
            if (pd1.isShowing()) {
                pd1.dismiss();
            }

        }
    }

    private String DB_BackUp(){

        db.backupDatabaseCSV(Environment.getExternalStorageDirectory() + "/ProfitAgeApp/DB/");
        MyStaticMethods.RefreshFileSystem(this,Environment.getExternalStorageDirectory() + "/ProfitAgeApp/DB/");

        File directory =  new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp/DB/");
        File[] files = directory.listFiles();
        if(files != null) {
            for (File f : files) {
                if(InternetConnectionCheck.isNetworkAvaliable(this)){
                    if (strFTPAddress != null ) {
                        if(strFTPPassword!= null){
                            if (strFTPUserName != null && !strFTPUserName.equalsIgnoreCase("") ) {
                                if(!strFTPPassword.equalsIgnoreCase("") && !strFTPAddress.equalsIgnoreCase("")){

                                    new UploadFileToFtp().execute(f);
                                }

                            }

                        }



                    }
                }

            }
        }

        return "1";
    }

    private class UploadFileToFtp extends AsyncTask<File,Void,Boolean> {


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(File... params) {
            boolean result = uploadFile(params[0]);
            return result;

        }

        @Override
        protected void onPostExecute(Boolean result) {
        }
    }
    private boolean uploadFile(File file) {
        FTPClient ftp;
        boolean status = false;
        try {
            ftp = new FTPClient();


            ftp.setControlEncoding("UTF-8");
            ftp.connect(strFTPAddress.substring(6), 21);
            ftp.login(strFTPUserName, strFTPPassword);

            ftp.enterLocalPassiveMode();
            ftp.setCharset(Charset.forName("UTF-8"));
            ftp.setFileType(FTP.ASCII_FILE_TYPE);

            Log.e("Connection and login", "Successfully");

            String testName = file.getName();
            FileInputStream fis;
            fis = new FileInputStream(file);


            try {
                status = ftp.storeFile(testName, fis);
                ftp.logout();
                ftp.disconnect();
            } catch (Exception e) {
                e.printStackTrace();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }
}
