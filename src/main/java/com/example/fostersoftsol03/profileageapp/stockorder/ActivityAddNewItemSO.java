/*
 * Lets the user add a new item to a stock order for a barcode passed in by the previous screen.
 * onCreate applies the session language to the resources and picks a layout, then shows the
 * barcode as a read-only field. Accept checks the item name and comment for forbidden characters,
 * stores the item details in the session and returns to the stock order item list. Cancel and Back
 * return to that list without saving anything.
 */
package com.example.fostersoftsol03.profileageapp.stockorder;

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

public class ActivityAddNewItemSO extends AppCompatActivity implements View.OnClickListener{
    private Button btn_accept, btn_cancel;
    private EditText et_barcode, et_item_name, et_comment;
    private CheckBox chb_decimal;
    private SessionManagement sessionManagement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);//FULL SCREEN
        sessionManagement = new SessionManagement(this);
        HashMap<String, String> user = sessionManagement.getDetails();
        //map support name
        String strSupportName = user.get("SupportName");
        String strTelephone = user.get("SupportPhone");
        String strLanguage = user.get("Language");

        // The default Locale and the base resources are switched before setContentView, so the
        // layout inflated below uses strings for "iw" when the language is "HEB" and "en" for any
        // other value.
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

        // The RTL layout is used only on API level 16 or lower with Hebrew; every other case uses
        // the standard layout.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB")) {
            setContentView(R.layout.activity_add_new_item_rtl);
        } else {
            setContentView(R.layout.activity_add_new_item);
        }

        // The barcode arrives as the "Barcode" extra. The field is disabled, so the saved barcode
        // and item id are always the value passed in.
        String strBarcode = getIntent().getStringExtra("Barcode");

        TextView tv_support_name = (TextView) findViewById(R.id.tv_support_name_add_new_item);
        tv_support_name.setText(strSupportName);

        TextView tv_telephone = (TextView) findViewById(R.id.tv_telephone_add_new_item);
        tv_telephone.setText(strTelephone);

        et_barcode = (EditText) findViewById(R.id.et_barcode_add_new_item);
        et_item_name = (EditText) findViewById(R.id.et_item_name_add_new_item);
        et_comment = (EditText) findViewById(R.id.et_comment_add_new_item);

        chb_decimal = (CheckBox) findViewById(R.id.chkb_decimal_add_new_item);
        btn_accept = (Button)findViewById(R.id.btn_accept_add_new_item);
        btn_cancel = (Button)findViewById(R.id.btn_cancel_add_new_item);

        et_barcode.setText(strBarcode);
        et_barcode.setEnabled(false);
        et_item_name.requestFocus();

        btn_accept.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v==btn_cancel){
            Intent myInt = new Intent(ActivityAddNewItemSO.this, ActivityDocumentItemsStockOrder.class);
            startActivity(myInt);
            finish();
        }
        if(v==btn_accept){
            // The item name is not trimmed, so a name of only spaces passes the empty check.
            if(et_item_name.getText().toString().equalsIgnoreCase("")){  //required
                Snackbar snackbar = Snackbar.make(btn_accept, R.string.text_item_required, Snackbar.LENGTH_SHORT);
                snackbar.show();
                et_item_name.requestFocus();
            }else if(et_item_name.getText().toString().contains(",") || et_item_name.getText().toString().contains(";") || et_item_name.getText().toString().contains("  ")){
                Snackbar snackbar = Snackbar.make(btn_accept, R.string.text_ivalid_itemname, Snackbar.LENGTH_SHORT);
                snackbar.show();
                et_item_name.requestFocus();
            }else if(et_comment.getText().toString().contains(",") || et_comment.getText().toString().contains(";")){//special character
                Snackbar snackbar = Snackbar.make(btn_accept, R.string.text_ivalid_comment, Snackbar.LENGTH_SHORT);
                snackbar.show();
                et_comment.requestFocus();
            }else{
                String decimal;
                // The checkbox maps to the decimal setting stored with the item: "3" when ticked
                // and "0" when not.
                if (chb_decimal.isChecked()) {
                    decimal = "3";
                } else {
                    decimal = "0";
                }
                // The barcode text is passed twice: once as the barcode and once as the item id.
                sessionManagement.setNewItemInfo(et_item_name.getText().toString(),et_barcode.getText().toString(),
                et_comment.getText().toString(),et_barcode.getText().toString(),decimal);//itemId & barcode is same(genereted from barcode)
                Intent myInt = new Intent(ActivityAddNewItemSO.this, ActivityDocumentItemsStockOrder.class);
                startActivity(myInt);
                finish();
            }
        }
    }
    /**
     * Back behaves like Cancel and opens the stock order item list directly, without saving.
     */
    @Override
    public void onBackPressed(){
        Intent myInt = new Intent(ActivityAddNewItemSO.this, ActivityDocumentItemsStockOrder.class);
        startActivity(myInt);
        finish();
    }
}
