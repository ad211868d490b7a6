/*
 * Lets the user name an item for a barcode passed in through the intent, then hands the entry back
 * to ActivityDocumentItems through SessionManagement. onCreate sets the app locale from the stored
 * language, picks the layout, and shows the barcode in a disabled field. onClick validates the
 * name and comment and, on success, stores them with a decimal setting in the session. Accept,
 * cancel and back all return to ActivityDocumentItems, and only a successful accept writes
 * anything.
 */
package com.example.fostersoftsol03.profileageapp.stocktaking;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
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

public class ActivityAddNewItem extends AppCompatActivity implements View.OnClickListener{
    private EditText et_barcode, et_item_name, et_comment;
    private Button btn_accept, btn_cancel;
    private CheckBox chb_decimal;
    private SessionManagement sessionManagement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        sessionManagement = new SessionManagement(this);
        HashMap<String, String> user = sessionManagement.getDetails();
        String strSupportName = user.get("SupportName");
        String strTelephone = user.get("SupportPhone");
        // Must be non-null, since equalsIgnoreCase is called on it right away on every device.
        String strLanguage = user.get("Language");

        // The default locale and the base context's resource configuration are changed before
        // setContentView, so the layout and its strings are loaded in that language. "HEB" maps to
        // the "iw" code, and every other value maps to English.
        if(strLanguage.equalsIgnoreCase("HEB")){
            String LOCALE_HEBREW = "iw";
            Locale mLocale = new Locale(LOCALE_HEBREW);
            Locale.setDefault(mLocale);
            Configuration config = new Configuration();
            config.locale = mLocale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }else{
            String LOCALE_ENGLISH = "en";
            Locale mLocale = new Locale(LOCALE_ENGLISH);
            Locale.setDefault(mLocale);
            Configuration config = new Configuration();
            config.locale = mLocale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }

        // The right-to-left layout is chosen only on API level 16 or lower with "HEB" stored; all
        // other cases get the regular layout.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB")) {
            setContentView(R.layout.activity_add_new_item_rtl);
        }else{
            setContentView(R.layout.activity_add_new_item);
        }

        // A missing "Barcode" extra gives null, which setText shows as an empty field.
        String strBarcode = getIntent().getStringExtra("Barcode");

        TextView tv_support_name = (TextView)findViewById(R.id.tv_support_name_add_new_item);
        tv_support_name.setText(strSupportName);
        TextView tv_telephone = (TextView)findViewById(R.id.tv_telephone_add_new_item);
        tv_telephone.setText(strTelephone);

        et_barcode = (EditText)findViewById(R.id.et_barcode_add_new_item);
        et_item_name = (EditText)findViewById(R.id.et_item_name_add_new_item);
        et_comment = (EditText)findViewById(R.id.et_comment_add_new_item);
        chb_decimal = (CheckBox)findViewById(R.id.chkb_decimal_add_new_item);
        btn_accept = (Button)findViewById(R.id.btn_accept_add_new_item);
        btn_cancel = (Button)findViewById(R.id.btn_cancel_add_new_item);

        et_barcode.setText(strBarcode);
        // Disabled so the barcode cannot be edited here; the same text is later passed twice to
        // setNewItemInfo.
        et_barcode.setEnabled(false);

        et_item_name.requestFocus();

        btn_accept.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel returns to the item list without writing to the session.
        if(v == btn_cancel){
            Intent myInt2 = new Intent(this, ActivityDocumentItems.class);
            startActivity(myInt2);
            finish();
        }
        if(v == btn_accept){
            // The input is not trimmed: a single space counts as a name, while two consecutive
            // spaces are refused by the next check.
            if(et_item_name.getText().toString().equalsIgnoreCase("")){
                Snackbar snackbar = Snackbar.make(btn_accept, R.string.text_item_required, Snackbar.LENGTH_SHORT);
                snackbar.show();
                et_item_name.requestFocus();
            }else if(et_item_name.getText().toString().contains(",") ||
                    et_item_name.getText().toString().contains(";") ||
                    et_item_name.getText().toString().contains("  ")){
                Snackbar snackbar = Snackbar.make(btn_accept, R.string.text_ivalid_itemname, Snackbar.LENGTH_SHORT);
                snackbar.show();
                et_item_name.requestFocus();
            }else if(et_comment.getText().toString().contains(",") ||
                    et_comment.getText().toString().contains(";")){
                Snackbar snackbar = Snackbar.make(btn_accept, R.string.text_ivalid_comment, Snackbar.LENGTH_SHORT);
                snackbar.show();
                et_comment.requestFocus();
            }
            else{
                String decimal;
                // A checked box stores "3" as the decimal value for the new item, otherwise "0".
                if (chb_decimal.isChecked()) {
                    decimal = "3";
                } else {
                    decimal = "0";
                }
                // The barcode is passed as both the second and the fourth argument.
                sessionManagement.setNewItemInfo(et_item_name.getText().toString(), et_barcode.getText().toString(), et_comment.getText().toString(), et_barcode.getText().toString(), decimal);
                Intent myInt2 = new Intent(this, ActivityDocumentItems.class);
                startActivity(myInt2);
                finish();
            }
        }
    }

    /**
     * Back behaves like cancel: it returns to the item list without touching the session.
     */
    @Override
    public void onBackPressed() {
        Intent myInt2 = new Intent(this, ActivityDocumentItems.class);
        startActivity(myInt2);
        finish();
    }
}
