/*
 * Collects a document name and an operator for a new stock-taking document, then creates its
 * table, records it in the document list and stores it in the session before opening the
 * item-entry screen. onCreate reads the session details to fill the support labels and pick a
 * layout, and wires both buttons and the operator field's Done key to onClick. Accept trims and
 * checks the input and the app user name, then runs the fast or the normal creation path, which
 * differ only in the flag they pass to the session. Decline and Back both go to the document list
 * when at least one "ST_" document exists, and to the main screen otherwise.
 */
package com.example.fostersoftsol03.profileageapp.stocktaking;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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

public class ActivityStockTakingAddDocument extends AppCompatActivity implements View.OnClickListener {
    private EditText et_document_name, et_operator;
    private Button btn_accept, btn_decline;
    private DatabaseHelper db;
    private SessionManagement sessionManagement;
    /**
     * strAppUserName is read once in onCreate and becomes part of every table name built here, so
     * it must be set before either creation method runs.
     */
    private String strAppUserName, strDisableCammera;
    private CheckBox chkb_fast_scanning;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//hide keypad at startup
        sessionManagement = new SessionManagement(this);

        //fetch stored user details
        HashMap<String, String> user = sessionManagement.getDetails();

        String strSupportName = user.get("SupportName");
        String strTelephone = user.get("SupportPhone");
        String strLanguage = user.get("Language");
        strAppUserName = user.get("AppUsername");
        strDisableCammera = user.get("DisableCamera");


        // The right-to-left layout is used only on API 16 or lower with Hebrew; all other cases
        // get the default layout. strLanguage is dereferenced here, so the session must hold a
        // Language value.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB")) {
            setContentView(R.layout.activity_add_new_document_rtl);
        } else {
            setContentView(R.layout.activity_add_new_document);
        }
        db = new DatabaseHelper(this);


        TextView tv_support_name = (TextView) findViewById(R.id.tv_support_name_stock_taking_add_document);
        tv_support_name.setText(strSupportName);
        TextView tv_telephone = (TextView) findViewById(R.id.tv_telephone_stock_taking_add_document);
        tv_telephone.setText(strTelephone);
        et_document_name = (EditText) findViewById(R.id.et_document_name_stock_taking_add_document);
        // Focus starts on the document name because it is the first field the accept check
        // requires.
        et_document_name.requestFocus();
        et_operator = (EditText) findViewById(R.id.et_operator_stock_taking_add_document);

        chkb_fast_scanning = (CheckBox) findViewById(R.id.chkb_fast_scanning);
        btn_accept = (Button) findViewById(R.id.btn_accept_stock_taking_add_document);
        btn_decline = (Button) findViewById(R.id.btn_decline_stock_taking_add_document);
        btn_decline.setOnClickListener(this);
        btn_accept.setOnClickListener(this);

        //create the document on pressing the done button of soft-keypad
        et_operator.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                et_document_name.setText(et_document_name.getText().toString().trim());
                et_operator.setText(et_operator.getText().toString().trim());
                // handled stays false for any action other than Done, or when a field is empty, so
                // the keyboard keeps its default behaviour in those cases.
                boolean handled = false;
                // Both fields are trimmed before checking, as the accept button does.
                if (!et_operator.getText().toString().equalsIgnoreCase("")
                        && !et_document_name.getText().toString().equalsIgnoreCase("")) {
                    // The Done key creates the document as the accept button does.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        onClick(btn_accept);
                        return true;
                    }
                }
                return handled; //For keyboard handled events
            }
        });


    }

    @Override
    public void onClick(View v) {
        // The document name is checked before the operator, so when both are empty only the
        // document-name message appears and focus goes to that field.
        if (v == btn_accept) {
            //check for validation
            et_document_name.setText(et_document_name.getText().toString().trim());
            et_operator.setText(et_operator.getText().toString().trim());
            if (et_document_name.getText().toString().equalsIgnoreCase("")) {
                Snackbar snackbar = Snackbar.make(et_document_name, R.string.text_document_name_required, Snackbar.LENGTH_LONG);
                snackbar.show();
                et_document_name.requestFocus();

            } else if (et_operator.getText().toString().equalsIgnoreCase("")) {
                Snackbar snackbar = Snackbar.make(btn_accept, R.string.text_operator_required, Snackbar.LENGTH_LONG);
                snackbar.show();
                et_operator.requestFocus();

            } else {
                Log.e("strAppUserName00: ", strAppUserName);
                // Creation goes ahead only when MyStaticMethods.appUserNameValidation accepts the
                // session user name; otherwise invalidUserName handles the feedback and nothing is
                // written.
                if (MyStaticMethods.appUserNameValidation(strAppUserName)) {
                    //create a document and redirect user to the next activity
                    try {
                        // The checkbox changes only the last flag stored in the session; the table
                        // and the document row are created the same way either way.
                        if (chkb_fast_scanning.isChecked()) {
                            createDocumentTableFast();
                        } else {
                            createDocumentTable();
                        }

                        // The next screen opens only if creation threw nothing, and finish removes
                        // this screen from the back stack.
                        Intent myInt = new Intent(this, ActivityDocumentItems.class);
                        startActivity(myInt);
                        finish();

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.document_exists, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    MyStaticMethods.invalidUserName(this);
                }
            }
        }

        if (v == btn_decline) {
            //check here for number of documents in that list
            //if there is at least one document then forward to document activity list else forward to MainActivity
            try {
                // checkForDocument decides where to go: an existing "ST_" document leads to the
                // list, none leads to the main screen.
                if (checkForDocument()) {
                    Intent myInt = new Intent(this, ActivityStockTaking.class);
                    startActivity(myInt);
                    finish();
                } else {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // finish in finally closes the screen even when the document query throws and no
                // next screen has been started.
                finish();
            }
        }
    }

    /**
     * One random number is generated and shared by the document row and the session entry, so both
     * refer to the same document. The row holds, in order, the "ST_" prefix, name, operator, two
     * timestamps, "0" and that number. Each timestamp comes from its own getCurrentDateTime call,
     * so the values can differ if the clock moves between calls. The session entry is stored with
     * the flag false.
     */
    private void createDocumentTable() {
        String randomNumber = MyStaticMethods.documentRandomNumber();
        //create documents table name
        db.createTableDocument(MyStaticMethods.getTableName("ST_", et_document_name.getText().toString(), strAppUserName));
        //add document info to the document db table
        db.addDocument(new String[]{"ST_", et_document_name.getText().toString().trim(), et_operator.getText().toString(), MyStaticMethods.getCurrentDateTime(),
                MyStaticMethods.getCurrentDateTime(), "0", randomNumber});

        //add created document to the session
        sessionManagement.setDocumentInfo(et_document_name.getText().toString(), et_operator.getText().toString(),
                MyStaticMethods.getCurrentDateTime(), MyStaticMethods.getCurrentDateTime(), "0", randomNumber, false);
        Log.e("createDocTable000: ", MyStaticMethods.getTableName("ST_", et_document_name.getText().toString(), strAppUserName));
    }

    /**
     * Same steps as createDocumentTable, except the session entry is stored with the flag true,
     * which marks the document for fast scanning.
     */
    private void createDocumentTableFast() {
        String randomNumber = MyStaticMethods.documentRandomNumber();
        //create documents table name
        db.createTableDocument(MyStaticMethods.getTableName("ST_", et_document_name.getText().toString(), strAppUserName));
        //add document info to the document db table
        db.addDocument(new String[]{"ST_", et_document_name.getText().toString().trim(), et_operator.getText().toString(), MyStaticMethods.getCurrentDateTime(),
                MyStaticMethods.getCurrentDateTime(), "0", randomNumber});

        //add created document to the session
        sessionManagement.setDocumentInfo(et_document_name.getText().toString(), et_operator.getText().toString(),
                MyStaticMethods.getCurrentDateTime(), MyStaticMethods.getCurrentDateTime(), "0", randomNumber, true);
        Log.e("createDocTable000: ", MyStaticMethods.getTableName("ST_", et_document_name.getText().toString(), strAppUserName));
    }

    /**
     * Returns true when getAllFiles("ST_") yields at least one row. Exceptions from the query
     * reach the callers, which catch them.
     */
    private boolean checkForDocument() {
        boolean temp = false;
        Cursor cursor = db.getAllFiles("ST_");
        if (cursor.moveToFirst()) {
            temp = true;
        }
        return temp;
    }

    /**
     * Back does the same as the decline button. super is not called, so navigation happens only
     * through the explicit intents here.
     */
    @Override
    public void onBackPressed() {
        //check here for number of documents in that list
        //if there is at least one document then forward to document activity list else forward to MainActivity
        try {
            if (checkForDocument()) {
                Intent myInt = new Intent(this, ActivityStockTaking.class);
                startActivity(myInt);
                finish();
            } else {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finish();
        }
    }
}
