/*
 * Lets the user name a new item for a barcode passed in from the order pickup document screen, and
 * hands the item back through shared preferences rather than intent extras. The barcode and
 * document name arrive as intent extras, and the barcode is shown read-only. On a valid accept the
 * item is written to the NewItemData preferences and marked as new. Accept, cancel and back all
 * start the order pickup screen again with the same document name, so the same document reopens.
 */
package com.example.fostersoftsol03.profileageapp.orderpickup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.fostersoftsol03.profileageapp.R;
import com.example.fostersoftsol03.profileageapp.SessionManagement;

import java.util.HashMap;
import java.util.Locale;

public class ActivityAddNewItemOP extends AppCompatActivity implements View.OnClickListener {

    private EditText et_barcode, et_item_name, et_comment;
    private CheckBox chkb_decimal;
    private Button btn_accept, btn_cancel;
    /**
     * Kept so every way out can pass the document name back to the order pickup screen.
     */
    private String strDocumentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        SessionManagement sessionManagement = new SessionManagement(ActivityAddNewItemOP.this);
        HashMap<String, String> user = sessionManagement.getDetails();
        String strSupportName = user.get("SupportName");
        String strTelephone = user.get("SupportPhone");
        String strLanguage = user.get("Language");

        // The Hebrew locale is applied before setContentView so the layout's strings load from the
        // Hebrew resources; other languages keep the current locale.
        if (strLanguage.equalsIgnoreCase("HEB")) {
            String LOCALE_HEBREW = "iw";
            Locale mLocale;
            mLocale = new Locale(LOCALE_HEBREW);
            Locale.setDefault(mLocale);
            Configuration config = new Configuration();
            config.locale = mLocale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
        // On Jelly Bean or older, Hebrew uses a separate right-to-left layout.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB")) {
            setContentView(R.layout.activity_add_new_item_rtl);
        } else {
            setContentView(R.layout.activity_add_new_item);
        }

        Intent myInt = getIntent();
        strDocumentName = myInt.getStringExtra("DocumentName");
        String strBarcode = myInt.getStringExtra("Barcode");

        TextView tv_support_name = (TextView) findViewById(R.id.tv_support_name_add_new_item);
        tv_support_name.setText(strSupportName);
        TextView tv_telephone = (TextView) findViewById(R.id.tv_telephone_add_new_item);
        tv_telephone.setText(strTelephone);
        et_barcode = (EditText) findViewById(R.id.et_barcode_add_new_item);
        et_item_name = (EditText) findViewById(R.id.et_item_name_add_new_item);
        et_comment = (EditText) findViewById(R.id.et_comment_add_new_item);
        chkb_decimal = (CheckBox) findViewById(R.id.chkb_decimal_add_new_item);
        btn_accept = (Button) findViewById(R.id.btn_accept_add_new_item);
        btn_cancel = (Button) findViewById(R.id.btn_cancel_add_new_item);
        et_barcode.setText(strBarcode);
        // The barcode comes from the caller and cannot be edited here; it is saved as both the
        // barcode and the item code.
        et_barcode.setEnabled(false);
        et_item_name.requestFocus();

        btn_accept.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Cancel saves nothing and returns to the document items screen for the same document.
        if (view == btn_cancel) {
            Intent myInt = new Intent(ActivityAddNewItemOP.this, ActivityDocumentItemsOrderPickup.class);
            myInt.putExtra("DocumentName", strDocumentName);
            startActivity(myInt);
            finish();
        }
        if (view == btn_accept) {
            // The name is not trimmed before this check, so a name of a single space passes it.
            if (et_item_name.getText().toString().equalsIgnoreCase("")) {
                Snackbar snackbar = Snackbar.make(btn_accept, R.string.text_item_required, Snackbar.LENGTH_SHORT);
                snackbar.show();
                et_item_name.requestFocus();
            } else {
                // Names with a comma, a semicolon or two spaces in a row are rejected: "Box,
                // large" and "Box  large" fail, while "Box large" passes.
                if (et_item_name.getText().toString().contains(",") || et_item_name.getText().toString().contains(";") || et_item_name.getText().toString().contains("  ")) {
                    Snackbar snackbar = Snackbar.make(btn_accept, R.string.text_ivalid_itemname, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    et_item_name.requestFocus();
                } else {
                    // The comment may be empty but must not contain a comma or semicolon.
                    if (et_comment.getText().toString().contains(",") || et_comment.getText().toString().contains(";")) {
                        Snackbar snackbar = Snackbar.make(btn_accept, R.string.text_ivalid_comment, Snackbar.LENGTH_SHORT);
                        snackbar.show();
                        et_comment.requestFocus();
                    } else {
                        String decimal;
                        // The checkbox sets the Decimal value stored below: "3" when checked, "0"
                        // when not.
                        if (chkb_decimal.isChecked()) {
                            decimal = "3";
                        } else {
                            decimal = "0";
                        }
                        Log.e("decimal+++++++: ", decimal);
                        // Item fields are saved under fixed keys, with quantity and flag set to
                        // "0" and NewItem set to "Yes". commit writes them synchronously, so they
                        // are stored before the order pickup screen is started.
                        SharedPreferences pref =
                                getSharedPreferences("NewItemData", MODE_PRIVATE);
                        SharedPreferences.Editor edit = pref.edit();

                        edit.putString("ItemName", et_item_name.getText().toString());
                        edit.putString("Barcode", et_barcode.getText().toString());
                        edit.putString("Comment", et_comment.getText().toString());
                        edit.putString("ItemCode", et_barcode.getText().toString());
                        edit.putString("Flag", "0");
                        edit.putString("Qty", "0");
                        edit.putString("Decimal", decimal);
                        edit.putString("NewItem", "Yes");
                        edit.commit();

                        Intent myInt = new Intent(ActivityAddNewItemOP.this, ActivityDocumentItemsOrderPickup.class);
                        myInt.putExtra("DocumentName", strDocumentName);
                        startActivity(myInt);
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Back behaves like cancel and saves nothing.
     */
    @Override
    public void onBackPressed() {
        Intent myInt = new Intent(ActivityAddNewItemOP.this, ActivityDocumentItemsOrderPickup.class);
        myInt.putExtra("DocumentName", strDocumentName);
        startActivity(myInt);
        finish();
    }
}
