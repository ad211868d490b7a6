/*
 * Shows a form for registering a new item whose barcode arrives in the "Barcode" intent extra.
 * onCreate reads the support name, phone and language from SessionManagement, switches the default
 * locale to Hebrew or English, inflates the matching layout and sends both button clicks to
 * onClick. Accept checks the item name and comment, stores the item through
 * sessionManagement.setNewItemInfo and opens ActivityDocumentItemsItemsBatch. Cancel and Back open
 * that same screen without saving, and every exit calls finish so this form does not stay beneath
 * it.
 */
package com.example.fostersoftsol03.profileageapp.Itemsbatch;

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

public class ActivityAddNewItemIB extends AppCompatActivity implements View.OnClickListener{

    private EditText et_barcode;
    private EditText et_item_name;
    private EditText et_comment;
    private CheckBox chb_decimal;
    private Button btn_accept;
    private Button btn_cancel;
    /**
     * Created in onCreate and used again in onClick to save the accepted item.
     */
    private SessionManagement sessionManagement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before setContentView so the form is laid out without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // Session class instance
      sessionManagement = new SessionManagement(this);
        // get user data from session
        HashMap<String, String> user = sessionManagement.getDetails();
        // get name
        String strSupportName = user.get("SupportName");
        // get phone
        String strTelephone = user.get("SupportPhone");
        // get Language
        String strLanguage = user.get("Language");
        // Only "HEB", in any letter case, selects Hebrew ("iw"). Any other value falls back to
        // English, so the locale must be updated before the layout is inflated for its strings to
        // load in the chosen language.
        if(strLanguage.equalsIgnoreCase("HEB")) {
            String LOCALE_HEBREW = "iw";
            Locale mLocale = new Locale(LOCALE_HEBREW);
            Locale.setDefault(mLocale);
            Configuration config = new Configuration();
            config.locale = mLocale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }
        else {
            String LOCALE_ENGLISH = "en";
            Locale mLocale = new Locale(LOCALE_ENGLISH);
            Locale.setDefault(mLocale);
            Configuration config = new Configuration();
            config.locale = mLocale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }

        // API levels up to JELLY_BEAN (16) have no built-in right-to-left mirroring, which came in
        // level 17, so Hebrew on those devices gets a separately built RTL layout.
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB"))
            setContentView(R.layout.activity_add_new_item_rtl);
        else
            setContentView(R.layout.activity_add_new_item);


        // get item barcode from ItentExtra
        String strBarcode = getIntent().getStringExtra("Barcode");

        // connection of UI interface with appropriate variables:
        TextView tv_support_name = (TextView)findViewById(R.id.tv_support_name_add_new_item);
        tv_support_name.setText(strSupportName);

        TextView tv_telephone = (TextView)findViewById(R.id.tv_telephone_add_new_item);
        tv_telephone.setText(strTelephone);

        et_barcode = (EditText) findViewById(R.id.et_barcode_add_new_item);
        et_item_name = (EditText) findViewById(R.id.et_item_name_add_new_item);
        et_comment = (EditText) findViewById(R.id.et_comment_add_new_item);
        chb_decimal = (CheckBox) findViewById(R.id.chkb_decimal_add_new_item);
        btn_accept = (Button) findViewById(R.id.btn_accept_add_new_item);
        btn_cancel = (Button) findViewById(R.id.btn_cancel_add_new_item);

        et_barcode.setText(strBarcode);
        // Disabled so the barcode taken from the intent is the one saved and cannot be edited.
        et_barcode.setEnabled(false);
        et_item_name.requestFocus();

        // click listener:
        btn_accept.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Compares view references, so only these two buttons trigger an action.
        if(v == btn_cancel){
            Intent myInt = new Intent(ActivityAddNewItemIB.this, ActivityDocumentItemsItemsBatch.class);
            startActivity(myInt);
            // Finishing here keeps Back on the items screen from returning to this form.
            finish();
        }
        if(v == btn_accept) {
            // Only a completely empty name is refused; a name of just spaces passes this check.
            if (et_item_name.getText().toString().equalsIgnoreCase("")) {
                Snackbar snackbar = Snackbar
                        .make(btn_accept, R.string.text_item_required, Snackbar.LENGTH_SHORT);
                snackbar.show();
                et_item_name.requestFocus();
            } else {
                // Rejects commas, semicolons and runs of two spaces: "Milk  1L" is refused while
                // "Milk 1L" is accepted.
                if (et_item_name.getText().toString().contains(",") ||
                        et_item_name.getText().toString().contains(";") ||
                        et_item_name.getText().toString().contains("  ")) {
                    Snackbar snackbar = Snackbar
                            .make(btn_accept, R.string.text_ivalid_itemname, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    et_item_name.requestFocus();
                } else {
                    // The comment may be empty; only commas and semicolons are refused in it.
                    if (!et_comment.getText().toString().contains(",") &&
                            !et_comment.getText().toString().contains(";")) {


                        // The checkbox picks the last value passed to setNewItemInfo: checked
                        // gives "3", unchecked gives "0".
                        String decimal = "0";
                        if (chb_decimal.isChecked())
                            decimal = "3";
                        else
                            decimal = "0";
                        sessionManagement.setNewItemInfo(et_item_name.getText().toString(),et_barcode.getText().toString(),
                                et_comment.getText().toString(),et_barcode.getText().toString(),decimal);

                        Intent myInt = new Intent(ActivityAddNewItemIB.this, ActivityDocumentItemsItemsBatch.class);
                        startActivity(myInt);
                        finish();
                    }
                    else{
                        // The item is not saved, and focus moves to the comment so it can be
                        // corrected.
                        Snackbar snackbar = Snackbar
                                .make(btn_accept, R.string.text_ivalid_comment, Snackbar.LENGTH_SHORT);
                        snackbar.show();
                        et_comment.requestFocus();
                    }
                }
            }
        }
    }
    /**
     * Opens the items screen as a new activity instead of just closing this one, matching what
     * Cancel does.
     */
    @Override
    public void onBackPressed() {

        Intent myInt = new Intent(ActivityAddNewItemIB.this, ActivityDocumentItemsItemsBatch.class);
        startActivity(myInt);
        finish();
    }
}
