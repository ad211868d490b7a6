package com.example.fostersoftsol03.profileageapp;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import utils.MyStaticMethods;

/**
 * Keeps the app's error log: each call appends one dated line, with where the error happened and
 * what it was, to ProfitAgeApp/ProfitAgeApp.log on external storage.
 */
public class LogAndCrashReport {

    public void createLogFile(String message, String where) {
        File myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp");
        myDirectory.mkdirs();
        try {
            FileWriter writer = new FileWriter(new File(myDirectory, "ProfitAgeApp.log"), true);
            writer.write(MyStaticMethods.getCurrentDateTime() + " " + where + ": " + message + "\r\n");
            writer.close();
        } catch (IOException e) {
            Log.e("LogAndCrashReport", e.toString());
        }
    }
}
