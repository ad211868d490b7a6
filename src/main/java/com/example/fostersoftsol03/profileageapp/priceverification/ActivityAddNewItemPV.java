/*
 * Lets the user add a new item for a barcode handed in by the calling screen, then saves it to the
 * session and reopens the document items screen. onCreate reads the support details and language
 * from SessionManagement and sets the locale before inflating the layout, so the layout's strings
 * load in that language. It then shows the barcode read-only and puts focus on the item name.
 * onClick checks the name and comment; only input that passes every check reaches setNewItemInfo.
 * Cancel, back and a successful accept all start ActivityDocumentItemsPriceV and finish this
 * activity.
 */
package com.example.fostersoftsol03.profileageapp.priceverification;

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

public class ActivityAddNewItemPV extends AppCompatActivity implements View.OnClickListener {

    private Button btn_accept,btn_cancel;
    private EditText et_barcode,et_item_name,et_comment;
    private CheckBox chb_decimal;
    /**
     * Supplies the support details and language in onCreate and receives the new item when the
     * user accepts.
     */
    private SessionManagement sessionManagement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        sessionManagement=new SessionManagement(this);

        HashMap<String, String> user = sessionManagement.getDetails();
        String strSupportName=user.get("SupportName");
        String strTelephone=user.get("SupportPhone");
        String strLanguage=user.get("Language");

        // Expects the session to hold a Language value, since calling equalsIgnoreCase on a null
        // string throws. "iw" is the Java locale code for Hebrew; any other value falls back to
        // English.
        if(strLanguage.equalsIgnoreCase("HEB") )
        {
            String LOCALE_HEBREW="iw";
            final Locale mLocale = new Locale(LOCALE_HEBREW);

            Locale.setDefault(mLocale);
            Configuration config = new Configuration();
            config.locale = mLocale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics() );
        }
        else
        {
            String LOCALE_ENGLISH="en";
            final Locale mLocale = new Locale(LOCALE_ENGLISH);

            Locale.setDefault(mLocale);
            Configuration config = new Configuration();
            config.locale = mLocale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics() );
        }

        // Only Hebrew on API level 16 (Jelly Bean) or lower gets the separate RTL layout; newer
        // devices use the normal layout even in Hebrew.
        if(android.os.Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN &&
                strLanguage.equalsIgnoreCase("HEB")  )
        {
            setContentView(R.layout.activity_add_new_item_rtl);
        }
        else
        {
            setContentView(R.layout.activity_add_new_item);
        }

        // The barcode comes from the caller's "Barcode" extra and is shown in a disabled field, so
        // the user cannot edit it, while focus goes to the item name.
        String strBarcode=getIntent().getStringExtra("Barcode");

        TextView tv_support_name= findViewById(R.id.tv_support_name_add_new_item);
        tv_support_name.setText(strSupportName);

        TextView tv_telephone= findViewById(R.id.tv_telephone_add_new_item);
        tv_telephone.setText(strTelephone);

        et_barcode= findViewById(R.id.et_barcode_add_new_item);
        et_item_name= findViewById(R.id.et_item_name_add_new_item);
        et_comment= findViewById(R.id.et_comment_add_new_item);
        chb_decimal=findViewById(R.id.chkb_decimal_add_new_item);

        btn_accept=findViewById(R.id.btn_accept_add_new_item);
        btn_cancel=findViewById(R.id.btn_cancel_add_new_item);

        et_barcode.setText(strBarcode);
        et_barcode.setEnabled(false);
        et_item_name.requestFocus();

        //Event
        btn_accept.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Two separate ifs rather than else-if; a click comes from one view, so at most one branch
        // runs.
        if(v==btn_cancel)
        {
            Intent myInt= new Intent(ActivityAddNewItemPV.this,
                    ActivityDocumentItemsPriceV.class);
            startActivity(myInt);
            finish();
        }
        if(v==btn_accept)
        {
            // The checks run in order and the first failure shows its snackbar, refocuses the
            // field and saves nothing. An empty name fails first. A name containing a comma, a
            // semicolon or two spaces in a row fails next, so "Milk, 1L" is rejected. A comment
            // with a comma or semicolon fails last; spaces are allowed in comments.
            if(et_item_name.getText().toString().equalsIgnoreCase(""))
            {
                Snackbar snackbar=Snackbar.make(btn_accept,R.string.text_item_required,
                        Snackbar.LENGTH_SHORT);
                snackbar.show();
                et_item_name.requestFocus();
            }
            else if(et_item_name.getText().toString().contains(",") ||
                    et_item_name.getText().toString().contains(";") ||
                    et_item_name.getText().toString().contains("  "))
            {
                Snackbar snackbar=Snackbar.make(btn_accept,R.string.text_ivalid_itemname,
                        Snackbar.LENGTH_SHORT);
                snackbar.show();
                et_item_name.requestFocus();
            }
            else if(et_comment.getText().toString().contains(",") ||
                    et_comment.getText().toString().contains(";") )
            {
                Snackbar snackbar=Snackbar.make(btn_accept,R.string.text_ivalid_comment,
                        Snackbar.LENGTH_SHORT);
                snackbar.show();
                et_comment.requestFocus();
            }
            else
            {
                // The checkbox is stored as the string "3" when checked and "0" otherwise.
                String strDecimal;
                if(chb_decimal.isChecked())
                {
                    strDecimal="3";
                }
                else
                {
                    strDecimal="0";
                }
                // The barcode text is passed twice, as the second and the fourth argument.
                sessionManagement.setNewItemInfo(et_item_name.getText().toString(),
                        et_barcode.getText().toString(),
                        et_comment.getText().toString(),
                        et_barcode.getText().toString(),
                        strDecimal);

                // Starts a fresh document items activity and finishes this one, so the document
                // screen is rebuilt after the new item is saved.
                Intent myInt= new Intent(ActivityAddNewItemPV.this,
                        ActivityDocumentItemsPriceV.class);
                startActivity(myInt);
                finish();
            }
        }
    }

    /**
     * Back does the same as Cancel and stores nothing.
     */
    @Override
    public void onBackPressed() {
        Intent myInt= new Intent(ActivityAddNewItemPV.this,
                ActivityDocumentItemsPriceV.class);
        startActivity(myInt);
        finish();
    }
}
