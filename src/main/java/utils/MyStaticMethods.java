/*
 * Static helpers that build file and table names from a type prefix, document, user, operator and
 * random number, and parse order details back out of a file name. Name builders replace spaces and
 * hyphens with underscores so the results stay single tokens. The rest cover dates, random
 * document numbers, user-name checks, the media scanner, a timed error dialog and keyboard hiding.
 */
package utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.example.fostersoftsol03.profileageapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyStaticMethods {




    //to refresh scanned storage source
    public static void RefreshFileSystem(Context sctx, String filePath) {

        Context ctx = sctx;

        // A null MIME type array lets the scanner infer the type from the file extension; the
        // callback only logs the scanned path and resulting uri.
        MediaScannerConnection.scanFile(ctx, new String[]{filePath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }


    public static String getFileName(String strType, String strDocument,String strAppUserName, String strRandomNumber, String strOperatorName){

        String strDocumentName=strDocument.replaceAll(" ","_").replaceAll("-","_");
        String strUserName=strAppUserName.replaceAll("-","_").replaceAll(" ","_");
        // Plus signs and apostrophes in the operator become underscores because + is the field
        // separator in the returned name.
        String strOperator=strOperatorName.replaceAll(" ","_").replaceAll("[+']","_");
        // Example: type SO_, document My Doc, user a-b, operator Jo's and number 123456789 give
        // SO_My_Doc+a_b+Jo_s+123456789.csv.
        String strfileName=strType.trim()+strDocumentName.trim()+"+"+strUserName.trim()+"+"+strOperator+"+"+strRandomNumber+".csv";

        return strfileName;
    }



    public static String getFileNameIB(String strType,String strDeviceID, String strIndexNumber, String strDocument,String strAppUserName, String strRandomNumber, String strOperatorName){

        String strDocumentName=strDocument.replaceAll(" ","_").replaceAll("-","_");
        String strUserName=strAppUserName.replaceAll("-","_").replaceAll(" ","_");
        String strOperator=strOperatorName.replaceAll(" ","_").replaceAll("[+']","_");
        // The index is left-padded to eight characters and the padding turned into zeros, e.g. 42
        // becomes 00000042; longer indexes are not cut. The device ID is appended untrimmed.
        String strfileName=strType.trim()+strDeviceID+String.format("%8s", strIndexNumber).replace(' ', '0')+"+"+strDocumentName.trim()+"+"+strUserName.trim()+"+"+strOperator+"+"+strRandomNumber+".csv";


        return strfileName;
    }




    public static String getTableName(String strType, String strDocument,String strAppUserName){

        String strDocumentName=strDocument.replaceAll(" ","_").replaceAll("-","_");
        String strUserName=strAppUserName.replaceAll("-","_").replaceAll(" ","_");
        // Same cleanup as getFileName, but joined with underscores and without operator, number or
        // extension.
        String strtableName=strType.trim()+strDocumentName.trim()+"_"+strUserName.trim();
        return strtableName;
    }




    public static String getTableNameIB(String strType,String strIndexNumber, String strDocument,String strAppUserName){

        String strDocumentName=strDocument.replaceAll(" ","_").replaceAll("-","_");
        String strUserName=strAppUserName.replaceAll("-","_").replaceAll(" ","_");
        Log.e("getTableNameIB:....0 ",strType.trim() + strIndexNumber.trim()+"_"+strDocumentName.trim() + "_" + strUserName.trim());
        return (strType.trim() + strIndexNumber.trim()+"_"+strDocumentName.trim() + "_" + strUserName.trim());
    }



    public static String getOPTableName(String strDocument){

        String strdocumntName=strDocument;

        // Only the text after the last dot is dropped, so a name without a dot is kept whole, e.g.
        // ABC.csv gives OP_ABC.
        int pos = strdocumntName.lastIndexOf('.');

        if (pos > -1) {
            strdocumntName = strdocumntName.substring(0, pos);
        }

        return (MyConstants.OP + strdocumntName.trim());
    }




    public static String getOPFileName (String strDocument, String strRandomNumber, String strOperatorName){

        String of_name=strDocument;

        int pos = strDocument.lastIndexOf('.');
        if (pos > -1) {
            of_name = of_name.substring(0, pos);
        }

        // Requires an underscore in the name, or index 1 does not exist; e.g. X_123.csv gives
        // OP_123.csv.
        return (MyConstants.OP + of_name.split("_")[1]+ ".csv");
    }



    public static String getOrderTableName(String strDocument){

        String strdocumntName=strDocument;

        int pos = strdocumntName.lastIndexOf('.');

        if (pos > -1) {
            strdocumntName = strdocumntName.substring(0, pos);
        }

        return (strdocumntName);
    }


    public static String getOrderNumber (String strDocument){

        String of_name=strDocument;

        int pos = strDocument.lastIndexOf('.');
        if (pos > -1) {
            of_name = of_name.substring(0, pos);
        }
        // Example: Order_1_2101031816.csv loses .csv, splits on underscores and returns 1.
        return  of_name.split("_")[1];
    }


    public static String getOrderDate (String strDocument){

       // e.g. Order_1_2101031816  // 0=order, 1=Order_Number, 2=Date

        String doc_date = "";

        String of_name=strDocument;

        int pos = strDocument.lastIndexOf('.');
        if (pos > -1) {
            of_name = of_name.substring(0, pos);
        }
        doc_date = of_name.split("_")[2];

        // date part is YYMMDDHHMM
        // Format DD/MM/20YY HH:MM

        doc_date = doc_date.substring(4,6)+"/"+doc_date.substring(2,4)+"/"+"20"+doc_date.substring(0,2)+" "+doc_date.substring(6,8)+":"+doc_date.substring(8,10);

        return (doc_date);
    }




    public static String getCurrentDateTime() {
        String DATE_FORMAT = "dd/MM/yyyy HH:mm";

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT,
                Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        String stringDate = simpleDateFormat.format(calendar.getTime());

        return stringDate;
    }



    /**
     * Null or empty names fail; otherwise the name passes only if none of the listed symbols
     * appear, so spaces and hyphens are accepted.
     */
    public static boolean appUserNameValidation(String strAppUserName) {

        if (strAppUserName == null || strAppUserName.length() < 1) {
            return false;

        } else {
            String strUserName = strAppUserName.replaceAll("-", "_").replaceAll(" ", "_");
            Pattern special = Pattern.compile("[!@#$%&*()+=|<>?{}\\[\\]~]");
            Matcher hasSpecial = special.matcher(strUserName);
            return !hasSpecial.find();
        }
    }



    public static void invalidUserName(final Context table_activity) {
            final Dialog dialog=new Dialog(table_activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_invalid_username_error);
            // The dialog cannot be cancelled by the user and closes itself after 2000 ms through a
            // Handler bound to the calling thread's looper.
            dialog.setCancelable(false);
            dialog.show();
            //to dismiss the message dialog after 2 seconds
            Handler handler=new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            },2000);
    }



    public static String documentRandomNumber(){

        Random random = new Random();
        // With n = 100000000 and m = 899999999, nextInt gives 0 to 899999998, so the result always
        // has nine digits, from 100000000 to 999999998.
        int n= (int) Math.pow(10,8);
        int m = (int) Math.pow(10, 9) - 1 - n;
        return String.valueOf(random.nextInt(m) + n);
    }

    public static String trimLeadingZeros(String source) {

        int length = source.length();

        if (length < 2)
            return source;

        int i = 0;
        // Stops one short of the end so at least one character remains, e.g. 000 gives 0 and 0012
        // gives 12.
        while( i < length - 1 && source.charAt(i) == '0' )
            i++;

        if (i == 0)
            return source;

        return source.substring( i );
    }



    public static void  hideKeyboard(Context ctx) {

        InputMethodManager inputManager = (InputMethodManager)
                ctx.getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View v = ((Activity) ctx).getCurrentFocus();
        if (v == null)
            return;

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }



}
