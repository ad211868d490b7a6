/*
 * Collects a document name and an operator for a new stock entry document, creates the document
 * and moves on to its item list. Accept, or Done on the operator field, trims both fields and
 * checks that neither is empty. It then checks the session user name, creates a document table,
 * records the document row and stores the document details in the session, flagged for fast
 * scanning if the checkbox is ticked. Decline and Back go to the stock entry list when any "SE_"
 * document already exists, and to the main screen otherwise.
 */
package com.example.fostersoftsol03.profileageapp.stockentry;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fostersoftsol03.profileageapp.MainActivity;
import com.example.fostersoftsol03.profileageapp.R;
import com.example.fostersoftsol03.profileageapp.SessionManagement;

import helper.DatabaseHelper;

import java.util.HashMap;

import utils.MyStaticMethods;

public class ActivityStockEntryAddDocument extends AppCompatActivity implements View.OnClickListener{

    private Button btn_accept, btn_decline;
    private EditText et_document_name, et_operator;
    private SessionManagement sessionManagement;
    private DatabaseHelper db;
    /**
     * strAppUserName comes from the session; it must pass MyStaticMethods.appUserNameValidation
     * before a document is created, and it is passed into the table name.
     */
    private String strAppUserName,strDisableCammera;
    /**
     * Decides whether onClick calls createDocumentTableFast or createDocumentTable; the only
     * difference is the last flag passed to setDocumentInfo.
     */
    private CheckBox chkb_fast_scanning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);//FULL SCREEN
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//HIDE KEYBOARD

        sessionManagement = new SessionManagement(this);
        HashMap<String, String> user = sessionManagement.getDetails();
        //map support name
        String strSupportName = user.get("SupportName");
        String strTelephone = user.get("SupportPhone");
        String strLanguage = user.get("Language");
        strAppUserName = user.get("AppUsername");
        strDisableCammera = user.get("DisableCamera");

        // The RTL layout is picked only when both conditions hold: API level 16 or lower and
        // language "HEB". The Language value is dereferenced directly, so the session details must
        // contain it.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB")) {
            setContentView(R.layout.activity_add_new_document_rtl);
        } else {
            setContentView(R.layout.activity_add_new_document);
        }

        db = new DatabaseHelper(this);

        TextView tv_support_name = (TextView) findViewById(R.id.tv_support_name_stock_taking_add_document);
        tv_support_name.setText(strSupportName);

        TextView tv_telephone = (TextView) findViewById(R.id.tv_telephone_stock_taking_add_document);
        tv_telephone.setText(strTelephone);

        TextView tv_title = (TextView) findViewById(R.id.tv_title_add_new_document);
        tv_title.setText(getString(R.string.text_stock_entry_info));

        et_document_name = (EditText) findViewById(R.id.et_document_name_stock_taking_add_document);
        // Focus starts on the document name, which is the first field onClick validates.
        et_document_name.requestFocus();
        et_operator = (EditText) findViewById(R.id.et_operator_stock_taking_add_document);
        chkb_fast_scanning = (CheckBox)findViewById(R.id.chkb_fast_scanning);

        btn_accept = (Button) findViewById(R.id.btn_accept_stock_taking_add_document);
        btn_decline = (Button) findViewById(R.id.btn_decline_stock_taking_add_document);

        btn_decline.setOnClickListener(this);
        btn_accept.setOnClickListener(this);

        et_operator.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
                // Both fields are trimmed on every editor action, so text that is only spaces
                // becomes empty and fails the check below.
                et_document_name.setText(et_document_name.getText().toString().trim());
                et_operator.setText(et_operator.getText().toString().trim());
                // The accept logic runs only for IME_ACTION_DONE with both fields filled;
                // otherwise it returns false, and the editor handles the key itself.
                if(et_operator.getText().toString().equalsIgnoreCase("") == false && et_document_name.getText().toString().equalsIgnoreCase("") == false && actionId==EditorInfo.IME_ACTION_DONE){
                    onClick(btn_accept);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {

        if(v==btn_accept){
            // Writing the trimmed text back into the views means the create methods, which read
            // the views again, get trimmed values.
            et_document_name.setText(et_document_name.getText().toString().trim());
            et_operator.setText(et_operator.getText().toString().trim());
            // The document name is checked first. If both fields are empty, only the name message
            // is shown and the name gets focus.
            if(et_document_name.getText().toString().equalsIgnoreCase("")){
                Snackbar snackbar = Snackbar.make(et_document_name, R.string.text_document_name_required, Toast.LENGTH_SHORT);
                snackbar.show();
                et_document_name.requestFocus();
            }else if(et_operator.getText().toString().equalsIgnoreCase("")){
                Snackbar snackbar =  Snackbar.make(btn_accept, R.string.text_operator_required, Toast.LENGTH_SHORT);
                snackbar.show();
                et_operator.requestFocus();
            }else {
                // An invalid user name creates nothing; MyStaticMethods.invalidUserName takes over
                // instead.
                if (MyStaticMethods.appUserNameValidation(strAppUserName)) {
                    try {
                        if(chkb_fast_scanning.isChecked()){
                            createDocumentTableFast();
                        }else{
                            createDocumentTable();
                        }
                        // The item screen opens only if table creation, document insert and
                        // session update all return without an exception.
                        Intent myInt = new Intent(ActivityStockEntryAddDocument.this, ActivityDocumentItemsStockEntry.class);
                        startActivity(myInt);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ActivityStockEntryAddDocument.this,R.string.document_exists,Toast.LENGTH_SHORT).show();
                    }
                } else {
                    MyStaticMethods.invalidUserName(ActivityStockEntryAddDocument.this);
                }
            }
        }
        if(v==btn_decline){
            try {
                // The same routing as onBackPressed: an existing "SE_" document leads to the stock
                // entry list, and none leads to the main screen.
                if (checkForDocument()) {
                    startActivity(new Intent(ActivityStockEntryAddDocument.this, ActivityStockEntry.class));
                    finish();
                } else {
                    startActivity(new Intent(ActivityStockEntryAddDocument.this, MainActivity.class));
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block means the activity closes even when checkForDocument throws
                // and no new screen was started.
                finish();
            }
        }
    }

    private void createDocumentTable(){
        String randomNumber = MyStaticMethods.documentRandomNumber();
        // The table name comes from the "SE_" prefix, the document name and the app user name. The
        // document name is already trimmed by onClick.
        db.createTableDocument(MyStaticMethods.getTableName("SE_", et_document_name.getText().toString(), strAppUserName));//create table name function in MyStaticMethods
        // The document row holds the prefix, trimmed name, operator, two current timestamps, "0",
        // and a random number. The same random number goes into the session so both refer to the
        // same document.
        db.addDocument(new String[]{"SE_",et_document_name.getText().toString().trim(),et_operator.getText().toString(),
                MyStaticMethods.getCurrentDateTime(),MyStaticMethods.getCurrentDateTime(),"0",randomNumber});
        // The final false marks a normal, not fast-scanning, document in the session.
        sessionManagement.setDocumentInfo(et_document_name.getText().toString(),et_operator.getText().toString(),
                MyStaticMethods.getCurrentDateTime(),MyStaticMethods.getCurrentDateTime(),"0", randomNumber,false);
    }

    private void createDocumentTableFast(){
        String randomNumber = MyStaticMethods.documentRandomNumber();
        db.createTableDocument(MyStaticMethods.getTableName("SE_", et_document_name.getText().toString(), strAppUserName));//create table name function in MyStaticMethods
        db.addDocument(new String[]{"SE_",et_document_name.getText().toString().trim(),et_operator.getText().toString(),
                MyStaticMethods.getCurrentDateTime(),MyStaticMethods.getCurrentDateTime(),"0",randomNumber});
        // The steps match createDocumentTable except that true is stored as the fast-scanning
        // flag.
        sessionManagement.setDocumentInfo(et_document_name.getText().toString(),et_operator.getText().toString(),
                MyStaticMethods.getCurrentDateTime(),MyStaticMethods.getCurrentDateTime(),"0", randomNumber,true);
    }

    /**
     * Returns true as soon as getAllFiles("SE_") yields at least one row. An empty cursor gives
     * false.
     */
    private boolean checkForDocument(){
        Cursor cursor = db.getAllFiles("SE_");
        if (cursor.moveToFirst()) {
            return true;
        }
        return false;
    }
    @Override
    public void onBackPressed(){
        try {
            if (checkForDocument()) {
                startActivity(new Intent(ActivityStockEntryAddDocument.this, ActivityStockEntry.class));
                finish();
            } else {
                startActivity(new Intent(ActivityStockEntryAddDocument.this, MainActivity.class));
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finish();
        }

    }
}
