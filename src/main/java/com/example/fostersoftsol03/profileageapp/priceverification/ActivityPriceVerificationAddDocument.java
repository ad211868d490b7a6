/*
 * Shows a form that starts a price-verification document from a document name, an operator and a
 * fast-scanning choice, with the support name and phone taken from the session. On accept, both
 * trimmed fields must be non-empty and the stored app user name must pass
 * MyStaticMethods.appUserNameValidation. A "PV_" table and document record are then created
 * through DatabaseHelper, the same details are saved to SessionManagement, and
 * ActivityDocumentItemsPriceV opens. Decline and the back key share one rule: if any "PV_"
 * document exists the user goes to ActivityPriceVerification, otherwise to MainActivity. The
 * keyboard's Done action on the operator field reuses the accept path.
 */
package com.example.fostersoftsol03.profileageapp.priceverification;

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

public class ActivityPriceVerificationAddDocument extends AppCompatActivity implements View.OnClickListener {
    private EditText et_document_name, et_operator;
    private CheckBox chkb_fast_scanning;
    private Button btn_accept, btn_decline;
    private SessionManagement sessionManagement;
    private DatabaseHelper db;
    /**
     * Read once in onCreate, then used both for the user name check and as part of the document's
     * table name.
     */
    private String strAppUserName;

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

        // check sdk version and language to set correct layout (rtl or ltr)
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB")) {
            // The RTL layout is chosen only when both conditions hold: API level 16 or lower, and
            // language "HEB". On API 21 with "HEB", the regular layout is used.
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
        tv_title.setText(getString(R.string.text_price_check_info));


        et_document_name = (EditText) findViewById(R.id.et_document_name_stock_taking_add_document);
        // Focus starts on the document name, the first field that onClick checks.
        et_document_name.requestFocus();

        et_operator = (EditText) findViewById(R.id.et_operator_stock_taking_add_document);
        chkb_fast_scanning = (CheckBox) findViewById(R.id.chkb_fast_scanning);

        btn_accept = (Button) findViewById(R.id.btn_accept_stock_taking_add_document);
        btn_decline = (Button) findViewById(R.id.btn_decline_stock_taking_add_document);

        btn_decline.setOnClickListener(this);
        btn_accept.setOnClickListener(this);

        et_operator.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both fields are trimmed in place before the check, so input made only of spaces
                // counts as empty.
                et_document_name.setText(et_document_name.getText().toString().trim());
                et_operator.setText(et_operator.getText().toString().trim());
                // "Done" on the keyboard with both fields filled creates the document
                if ((!et_operator.getText().toString().equalsIgnoreCase("")) && (!et_document_name.getText().toString().equalsIgnoreCase(""))
                        && (actionId == EditorInfo.IME_ACTION_DONE)) {
                    // Routing through onClick runs the same validation and creation as tapping
                    // accept. Returning true consumes the Done action; false leaves it to the
                    // default editor handling.
                    onClick(btn_accept);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == btn_accept) {

            //After accept button is clicked, document name and operator should have some values
            et_document_name.setText(et_document_name.getText().toString().trim());
            et_operator.setText(et_operator.getText().toString().trim());

            // The document name is checked before the operator, so only one message is shown at a
            // time and focus goes to the first empty field.
            if (et_document_name.getText().toString().equalsIgnoreCase("")) {
                Snackbar snackbar = Snackbar.make(et_document_name, R.string.text_document_name_required, Snackbar.LENGTH_LONG);
                snackbar.show();
                et_document_name.requestFocus();
            } else if (et_operator.getText().toString().equalsIgnoreCase("")) {
                Snackbar snackbar = Snackbar.make(btn_accept, R.string.text_operator_required, Snackbar.LENGTH_LONG);
                snackbar.show();
                et_operator.requestFocus();
            } else {
                // validate user name
                if (MyStaticMethods.appUserNameValidation(strAppUserName)) {
                    // The fast-scanning checkbox only changes the flag stored in the session; both
                    // branches create the same table and record.
                    try {
                        if (chkb_fast_scanning.isChecked()) {
                            createDocumentTableFast();
                        } else {
                            createDocumentTable();
                        }
                        // The items screen opens only if creation threw nothing, and finish keeps
                        // this form off the back stack.
                        Intent myInt = new Intent(ActivityPriceVerificationAddDocument.this, ActivityDocumentItemsPriceV.class);
                        startActivity(myInt);
                        finish();
                    } catch (Exception e) {
                        // Any exception from table creation or insertion is reported with the
                        // document-exists message, and the user stays on the form to change the
                        // name.
                        e.printStackTrace();
                        Toast.makeText(ActivityPriceVerificationAddDocument.this, R.string.document_exists, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // invalid user Name
                    MyStaticMethods.invalidUserName(ActivityPriceVerificationAddDocument.this);
                }
            }
        }
        if (v == btn_decline) {

            try {
                // Same routing as onBackPressed: an existing "PV_" document leads back to the
                // price-verification list, none leads to the main screen.
                if (checkForDocument()) {
                    Intent myInt6 = new Intent(ActivityPriceVerificationAddDocument.this, ActivityPriceVerification.class);
                    startActivity(myInt6);
                    ActivityPriceVerificationAddDocument.this.finish();

                } else {
                    Intent myInt6 = new Intent(ActivityPriceVerificationAddDocument.this, MainActivity.class);
                    startActivity(myInt6);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // This also closes the form when the lookup throws, in which case no other screen
                // is started.
                finish();
            }
        }
    }

    /**
     * The document name is already trimmed by onClick at this point. One random number is
     * generated and written both to the database record and to the session, so the two refer to
     * the same document. The record holds the prefix, name, operator, two current timestamps and
     * "0".
     */
    private void createDocumentTable() {
        String randomNumber = MyStaticMethods.documentRandomNumber();
        db.createTableDocument(MyStaticMethods.getTableName("PV_", et_document_name.getText().toString(), strAppUserName)); //PV : PriceVerification
        db.addDocument(new String[]{"PV_", et_document_name.getText().toString().trim(), et_operator.getText().toString(),
                MyStaticMethods.getCurrentDateTime(), MyStaticMethods.getCurrentDateTime(), "0", randomNumber});

        sessionManagement.setDocumentInfo(et_document_name.getText().toString(), et_operator.getText().toString(),
                MyStaticMethods.getCurrentDateTime(), MyStaticMethods.getCurrentDateTime(), "0", randomNumber, false);
    }

    /**
     * Same steps as createDocumentTable, except that true is passed as the last argument to
     * setDocumentInfo.
     */
    private void createDocumentTableFast() {
        String randomNumber = MyStaticMethods.documentRandomNumber();
        db.createTableDocument(MyStaticMethods.getTableName("PV_", et_document_name.getText().toString(), strAppUserName)); //PV : PriceVerification
        db.addDocument(new String[]{"PV_", et_document_name.getText().toString().trim(), et_operator.getText().toString(),
                MyStaticMethods.getCurrentDateTime(), MyStaticMethods.getCurrentDateTime(), "0", randomNumber});

        sessionManagement.setDocumentInfo(et_document_name.getText().toString(), et_operator.getText().toString(),
                MyStaticMethods.getCurrentDateTime(), MyStaticMethods.getCurrentDateTime(), "0", randomNumber, true);
    }

    /**
     * Returns true when the "PV_" query yields at least one row, because moveToFirst fails on an
     * empty cursor.
     */
    private boolean checkForDocument() {
        Cursor cursor = db.getAllFiles("PV_");
        return cursor.moveToFirst();
    }

    /**
     * super.onBackPressed is not called, so the screen shown next is chosen here in the same way
     * as for the decline button.
     */
    @Override
    public void onBackPressed() {

        try {
            if (checkForDocument()) {
                Intent myInt6 = new Intent(ActivityPriceVerificationAddDocument.this, ActivityPriceVerification.class);
                startActivity(myInt6);
                finish();
            } else {
                Intent myInt6 = new Intent(ActivityPriceVerificationAddDocument.this, MainActivity.class);
                startActivity(myInt6);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finish();
        }
    }
}
