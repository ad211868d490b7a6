/*
 * Collects a name and an operator for a new stock-order document, creates it, and moves on to item
 * entry. onCreate reads the support details and language from SessionManagement, picks the layout,
 * and wires both buttons and the Done key on the operator field to onClick. On accept, onClick
 * trims and checks both fields. One of the two create methods then builds the document's table,
 * adds a row under the "SO_" prefix through DatabaseHelper and stores the same values in the
 * session, after which ActivityDocumentItemsStockOrder starts. Decline and the back key share one
 * rule: go to ActivityStockOrder if any "SO_" document exists, otherwise to MainActivity.
 */
package com.example.fostersoftsol03.profileageapp.stockorder;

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

public class ActivityStockOrderAddDocument extends AppCompatActivity implements View.OnClickListener{
    private EditText et_document_name, et_operator;
    private Button btn_accept, btn_decline;
    /**
     * Opened in onCreate and used by the create methods and checkForDocument, so none of them may
     * run before onCreate.
     */
    private DatabaseHelper db;
    /**
     * Read once from the session in onCreate; it feeds both the user-name check before creation
     * and every table name built for a document.
     */
    private String strAppUserName;
    private SessionManagement sessionManagement;
    /**
     * Its state at accept time picks which create method runs, and that choice changes only the
     * last flag passed to setDocumentInfo.
     */
    private CheckBox chkb_fast_scanning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        sessionManagement = new SessionManagement(this);
        HashMap<String, String> user = sessionManagement.getDetails();
        String strSupportName = user.get("SupportName");
        String strTelephone = user.get("SupportPhone");
        String strLanguage = user.get("Language");
        strAppUserName = user.get("AppUsername");
        // The right-to-left layout is used only on API level 16 or lower with "HEB" stored. The
        // SDK test comes first, so strLanguage is dereferenced only on those older devices.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB")) {
            setContentView(R.layout.activity_add_new_document_rtl);
        }else{
            setContentView(R.layout.activity_add_new_document);
        }
        db = new DatabaseHelper(this);

        TextView tv_support_name = (TextView)findViewById(R.id.tv_support_name_stock_taking_add_document);
        tv_support_name.setText(strSupportName);
        TextView tv_telephone = (TextView)findViewById(R.id.tv_telephone_stock_taking_add_document);
        tv_telephone.setText(strTelephone);
        TextView tv_title = (TextView)findViewById(R.id.tv_title_add_new_document);
        tv_title.setText(getString(R.string.text_stock_order_info));

        et_document_name = (EditText) findViewById(R.id.et_document_name_stock_taking_add_document);
        // Focus starts on the document name, which is also the first field onClick checks.
        et_document_name.requestFocus();
        et_operator = (EditText) findViewById(R.id.et_operator_stock_taking_add_document);
        chkb_fast_scanning = (CheckBox) findViewById(R.id.chkb_fast_scanning);

        btn_accept = (Button) findViewById(R.id.btn_accept_stock_taking_add_document);
        btn_decline = (Button) findViewById(R.id.btn_decline_stock_taking_add_document);
        btn_decline.setOnClickListener(this);
        btn_accept.setOnClickListener(this);

        // Pressing Done on the operator field acts like accept. It fires only when both trimmed
        // fields are non-empty and the action is Done.
        et_operator.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Trimmed text is written back into both fields before the Done check, so onClick
                // sees the same values when it trims again.
                et_document_name.setText(et_document_name.getText().toString().trim());
                et_operator.setText(et_operator.getText().toString().trim());
                if((!et_operator.getText().toString().equalsIgnoreCase("") &&
                        !et_document_name.getText().toString().equalsIgnoreCase(""))
                        && (actionId == EditorInfo.IME_ACTION_DONE)){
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
            // Trimmed text is written back into the fields because the create methods read
            // getText() again. The table name and the stored document therefore both use the
            // trimmed values.
            et_document_name.setText(et_document_name.getText().toString().trim());
            et_operator.setText(et_operator.getText().toString().trim());
            // Checks run in order: a blank name is reported and focused first, and the operator is
            // checked only once a name is present, so at most one message shows per press.
            if(et_document_name.getText().toString().equalsIgnoreCase("")){
                Snackbar snackbar = Snackbar.make(et_document_name, R.string.text_document_name_required, Snackbar.LENGTH_LONG);
                snackbar.show();
                et_document_name.requestFocus();
            }else if(et_operator.getText().toString().equalsIgnoreCase("")){
                Snackbar snackbar = Snackbar.make(btn_accept, R.string.text_operator_required, Snackbar.LENGTH_LONG);
                snackbar.show();
                et_operator.requestFocus();
            }
            else{
                // A document is created only when MyStaticMethods accepts the stored app user
                // name; otherwise invalidUserName handles it and this screen stays open.
                if (MyStaticMethods.appUserNameValidation(strAppUserName)) {
                    try {
                        // Both branches write the same table and document row; only the final
                        // boolean given to setDocumentInfo differs.
                        if(chkb_fast_scanning.isChecked()){
                            createDocumentTableFast();
                        }else{
                            createDocumentTable();
                        }


                        // Reached only if creation threw nothing. Any exception from table
                        // creation, the document insert or the session write skips this step and
                        // shows the document-exists toast instead, which leaves the user here to
                        // change the name.
                        Intent myInt = new Intent(this, ActivityDocumentItemsStockOrder.class);
                        startActivity(myInt);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.document_exists, Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    MyStaticMethods.invalidUserName(this);
                }
            }
        }

        if(v==btn_decline){
            try {
                // If checkForDocument throws, neither activity is started, but the finally block
                // still closes this screen.
                if (checkForDocument()) {
                    Intent myInt2 = new Intent(this, ActivityStockOrder.class);
                    startActivity(myInt2);
                    finish();
                } else {
                    Intent myInt3 = new Intent(this, MainActivity.class);
                    startActivity(myInt3);
                    finish();
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                finish();
            }
        }
    }

    /**
     * Steps run in the order table, document row, session, so if createTableDocument throws, no
     * row is added and the session keeps its earlier document. The row holds the "SO_" prefix,
     * name, operator, two separately read timestamps, "0" and the random number. The session gets
     * the same random number, so both copies carry one identifier.
     */
    private void createDocumentTable(){
        String randomNumber = MyStaticMethods.documentRandomNumber();
        //Create new table for the new document
        db.createTableDocument(MyStaticMethods.getTableName("SO_",et_document_name.getText().toString(),strAppUserName));
        //Add document to the document list in the DB
        db.addDocument(new String[]{"SO_",et_document_name.getText().toString().trim(),
                et_operator.getText().toString(),
                MyStaticMethods.getCurrentDateTime(),
                MyStaticMethods.getCurrentDateTime(),
                "0",randomNumber});
        //Add document name and operator to sessionManagement
        sessionManagement.setDocumentInfo(et_document_name.getText().toString(),
                et_operator.getText().toString(),
                MyStaticMethods.getCurrentDateTime(),
                MyStaticMethods.getCurrentDateTime(),
                "0",randomNumber, false);
    }

    /**
     * Performs the same three steps as createDocumentTable; the only difference is the true passed
     * as the last argument to setDocumentInfo, where createDocumentTable passes false.
     */
    private void createDocumentTableFast(){
        String randomNumber = MyStaticMethods.documentRandomNumber();
        //Create new table for the new document
        db.createTableDocument(MyStaticMethods.getTableName("SO_",et_document_name.getText().toString(),strAppUserName));
        //Add document to the document list in the DB
        db.addDocument(new String[]{"SO_",et_document_name.getText().toString().trim(),
                et_operator.getText().toString(),
                MyStaticMethods.getCurrentDateTime(),
                MyStaticMethods.getCurrentDateTime(),
                "0",randomNumber});
        //Add document name and operator to sessionManagement
        sessionManagement.setDocumentInfo(et_document_name.getText().toString(),
                et_operator.getText().toString(),
                MyStaticMethods.getCurrentDateTime(),
                MyStaticMethods.getCurrentDateTime(),
                "0",randomNumber, true);
    }

    /**
     * Returns true when the cursor from getAllFiles("SO_") has at least one row, for example after
     * one stock-order document has been saved; an empty result returns false.
     */
    private boolean checkForDocument(){
        Cursor cursor = db.getAllFiles("SO_");
        if (cursor.moveToFirst()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Follows the same destination rule as the decline button, so pressing back and pressing
     * decline lead to the same screen.
     */
    @Override
    public void onBackPressed() {
        try {
            if (checkForDocument()) {
                Intent myInt = new Intent(this, ActivityStockOrder.class);
                startActivity(myInt);
                finish();
            } else {
                Intent myInt = new Intent(this, MainActivity.class);
                startActivity(myInt);
                finish();
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            finish();
        }
    }
}
