/*
 * Collects a name and an operator for a new items batch document, then creates its table and
 * record through the database helper. It stores the same details in the session before moving on
 * to the document items screen. The index number shown is the last saved index plus one, and it is
 * written back only after a successful create, so cancelling leaves it unchanged. Declining or
 * pressing back goes to the batch list when any IB_ document exists, otherwise to the main screen.
 * The fast scanning checkbox only changes the flag stored with the session details.
 */
package com.example.fostersoftsol03.profileageapp.Itemsbatch;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fostersoftsol03.profileageapp.MainActivity;
import com.example.fostersoftsol03.profileageapp.R;
import com.example.fostersoftsol03.profileageapp.SessionManagement;

import helper.DatabaseHelper;

import java.util.HashMap;

import utils.MyStaticMethods;

public class ActivityItemsBatchAddDocument extends AppCompatActivity implements View.OnClickListener {

    private TextView tv_index_number;
    private EditText et_document_name;
    private EditText et_operator;
    private LinearLayout li_index_number;
    private CheckBox chkb_fast_scanning;
    private Button btn_accept;
    private Button btn_decline;
    private DatabaseHelper db;
    private TextView tv_Device;
    /**
     * strIndexNumber is the number offered for the new document; strAppUserName is validated
     * before any document is created and is also passed into the table name.
     */
    private String strIndexNumber, strAppUserName;
    private SessionManagement sessionManagement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        sessionManagement = new SessionManagement(ActivityItemsBatchAddDocument.this);
        HashMap<String, String> user = sessionManagement.getDetails();
        String strSupportName = user.get("SupportName");
        String strTelephone = user.get("SupportPhone");
        String strLanguage = user.get("Language");
        strAppUserName = user.get("AppUsername");

        // The stored index is the last one used, so a stored "4" gives the new document "5", and
        // with none saved numbering starts at "1". A stored value that is not an integer makes
        // parseInt throw here.
        if (sessionManagement.getIndexNumber() != null) {
            int x = Integer.parseInt(sessionManagement.getIndexNumber()) + 1;
            strIndexNumber = String.valueOf(x);
        } else{
            strIndexNumber = "1";
        }

        // The SDK check comes first, so the right-to-left layout is used only for Hebrew on Jelly
        // Bean or older; newer versions always get the standard layout.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB")) {
            setContentView(R.layout.activity_add_new_document_rtl);
        } else {
            setContentView(R.layout.activity_add_new_document);
        }

        db = new DatabaseHelper(ActivityItemsBatchAddDocument.this);
        TextView tv_support_name = (TextView) findViewById(R.id.tv_support_name_stock_taking_add_document);
        tv_support_name.setText(strSupportName);
        TextView tv_telephone = (TextView) findViewById(R.id.tv_telephone_stock_taking_add_document);
        tv_telephone.setText(strTelephone);
        TextView tv_title = (TextView) findViewById(R.id.tv_title_add_new_document);
        tv_title.setText(getString(R.string.text_items_batch_info));
        li_index_number = (LinearLayout) findViewById(R.id.li_index_number);
        // The index row is made visible so the user sees which number the new document will
        // receive.
        li_index_number.setVisibility(View.VISIBLE);
        tv_index_number = (TextView) findViewById(R.id.tv_document_index_number);
        tv_index_number.setText(strIndexNumber);
        et_document_name = (EditText) findViewById(R.id.et_document_name_stock_taking_add_document);
        et_document_name.requestFocus();
        et_operator = (EditText) findViewById(R.id.et_operator_stock_taking_add_document);
        chkb_fast_scanning = (CheckBox) findViewById(R.id.chkb_fast_scanning);
        btn_accept = (Button) findViewById(R.id.btn_accept_stock_taking_add_document);
        btn_decline = (Button) findViewById(R.id.btn_decline_stock_taking_add_document);
        btn_decline.setOnClickListener(this);
        btn_accept.setOnClickListener(this);

        // Pressing Done on the operator field acts like the accept button, but only when the
        // operator is not blank after trimming. Any other action, or a blank operator, returns
        // false so the keyboard handles the event as usual. Both fields are trimmed on every
        // editor action, not only on Done.
        et_operator.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                et_document_name.setText(et_document_name.getText().toString().trim());
                et_operator.setText(et_operator.getText().toString().trim());
                if(!et_operator.getText().toString().equalsIgnoreCase("") && actionId == EditorInfo.IME_ACTION_DONE) {
                    onClick(btn_accept);
                    return true;
                }else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both fields are trimmed before the check, so an operator made only of spaces counts as
        // empty; the document name is not required here.
        if (v == btn_accept) {
            et_document_name.setText(et_document_name.getText().toString().trim());
            et_operator.setText(et_operator.getText().toString().trim());
            if (et_operator.getText().toString().equalsIgnoreCase("")) {
                Snackbar snackbar = Snackbar.make(btn_accept, R.string.text_operator_required, Snackbar.LENGTH_LONG);
                snackbar.show();
                et_operator.requestFocus();
            } else {
                // No table or record is created unless the app user name passes validation; that
                // name is also part of the table name built in the create methods.
                if (MyStaticMethods.appUserNameValidation(strAppUserName)) {
                    // Any exception while creating the table or record is shown as an existing
                    // document, and the screen stays open so the user can change the entry. The
                    // next screen opens only after every create step has succeeded.
                    try {
                        if (chkb_fast_scanning.isChecked()){
                            createDocumentTableFast();
                        }else {
                            createDocumentTable();
                        }
                        Intent myInt = new Intent(ActivityItemsBatchAddDocument.this, ActivityDocumentItemsItemsBatch.class);
                        startActivity(myInt);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ActivityItemsBatchAddDocument.this, R.string.document_exists, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    MyStaticMethods.invalidUserName(ActivityItemsBatchAddDocument.this);
                }
            }
        }
        // Declining returns to the batch list if at least one IB_ document exists, else to the
        // main screen. The finally block closes this screen even when the check throws.
        if (v == btn_decline) {
            try {
                if (checkForDocument()) {
                    Intent myint = new Intent(ActivityItemsBatchAddDocument.this, ActivityItemsBatch.class);
                    startActivity(myint);
                    finish();
                } else {
                    Intent myint = new Intent(ActivityItemsBatchAddDocument.this, MainActivity.class);
                    startActivity(myint);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                finish();
            }
        }
    }

    /**
     * Creates the table, then adds its record with both date fields set to now, a "0" value and a
     * fresh random number, then copies the same values into the session with fast scanning off.
     * The index is saved last, so if an earlier step throws it is not advanced and the same number
     * is offered again.
     */
    private void createDocumentTable() {
        String randomNumber = MyStaticMethods.documentRandomNumber();
        db.createTableDocument(MyStaticMethods.getTableNameIB
                ("IB_", tv_index_number.getText().toString(), et_document_name.getText().toString(), strAppUserName));
        db.addDocumentIB(new String[]{"IB_", et_document_name.getText().toString().trim(),
                et_operator.getText().toString(), MyStaticMethods.getCurrentDateTime(), MyStaticMethods.getCurrentDateTime(),
                "0", randomNumber, tv_index_number.getText().toString()});
        sessionManagement.setDocumentInfoIB(et_document_name.getText().toString(), et_operator.getText().toString(), MyStaticMethods.getCurrentDateTime(),
                MyStaticMethods.getCurrentDateTime(), "0", randomNumber, false,
                tv_index_number.getText().toString());
        sessionManagement.setIndexNumber(tv_index_number.getText().toString());
    }

    /**
     * Runs the same steps as createDocumentTable, but stores the session details with fast
     * scanning on; the two methods differ only in that flag.
     */
    private void createDocumentTableFast() {
        String randomNumber = MyStaticMethods.documentRandomNumber();
        db.createTableDocument(MyStaticMethods.getTableNameIB
                ("IB_", tv_index_number.getText().toString(), et_document_name.getText().toString(), strAppUserName));
        db.addDocumentIB(new String[]{"IB_", et_document_name.getText().toString().trim(),
                et_operator.getText().toString(), MyStaticMethods.getCurrentDateTime(), MyStaticMethods.getCurrentDateTime(),
                "0", randomNumber, tv_index_number.getText().toString()});
        sessionManagement.setDocumentInfoIB(et_document_name.getText().toString(), et_operator.getText().toString(), MyStaticMethods.getCurrentDateTime(),
                MyStaticMethods.getCurrentDateTime(), "0", randomNumber, true,
                tv_index_number.getText().toString());
        sessionManagement.setIndexNumber(tv_index_number.getText().toString());
    }

    /**
     * Returns true when the cursor for IB_ documents has at least one row, since moveToFirst
     * returns false on an empty result.
     */
    private boolean checkForDocument() {
        Cursor cursor = db.getAllFiles("IB_");
        if (cursor.moveToFirst()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Back uses the same routing as the decline button.
     */
    @Override
    public void onBackPressed() {
        try {
            if (checkForDocument()) {
                Intent myint = new Intent(ActivityItemsBatchAddDocument.this, ActivityItemsBatch.class);
                startActivity(myint);
                finish();
            } else {
                Intent myint = new Intent(ActivityItemsBatchAddDocument.this, MainActivity.class);
                startActivity(myint);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finish();
        }
    }
}
