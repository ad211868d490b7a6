/*
 * Screen for adding one line to a stock-entry document, or changing the quantity of an existing
 * line. The user types or scans a barcode. When the barcode field loses focus, getItemTable looks
 * the code up and checkItemInDocument checks whether the code is already in the per-user document
 * table. The item details are shown, and Accept writes the row, then finishes the host and starts
 * the document items screen again. State flows through fields: the lookups fill the item fields
 * and maxDigitsAfterDecimalPoint, and addItemTable reads them back. Session preferences supply the
 * behaviour settings and any pre-filled item; clearPref wipes that item after a save or a clear.
 */
package lorralia.stockentry;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fostersoftsol03.profileageapp.CaptureActivityPortrait;
import com.example.fostersoftsol03.profileageapp.LogAndCrashReport;
import com.example.fostersoftsol03.profileageapp.R;
import com.example.fostersoftsol03.profileageapp.SessionManagement;
import com.example.fostersoftsol03.profileageapp.stockentry.ActivityAddNewItemSE;
import com.example.fostersoftsol03.profileageapp.stockentry.ActivityDocumentItemsStockEntry;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import helper.DatabaseHelper;
import helper.stocktaking.SpinnerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import models.BulkinsertModelOPdoc;
import models.SpinnerItems;

import utils.MyStaticMethods;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragmentUpdateDocumentItemSE extends Fragment implements View.OnClickListener {

    /**
     * Item detail views. tv_item_qty shows the quantity already counted for the item through its
     * hint, not its text.
     */
    private TextView tv_item_qty , tv_item_name , tv_item_desc , tv_title , tv_supplier , tv_net_cost;
    private Button btn_accept , btn_clear;
    private ImageView iv_barcode_scanner;
    private EditText et_qty ,et_barcode;
    /**
     * onViewCreated declares locals with the same names as strBarcode and strItemCode, which
     * shadow these fields. The fields are written only by getItemTable and read by addItemTable
     * and checkItemInDocument. strBarcode starts as "", so addItemTable can fall back to the typed
     * barcode before any lookup has run.
     */
    private String strBarcode = "",strItemName,strItemCode,strFlag,itemName,strOldQty,strID,strComment,strAfterEdit;
    private Spinner sp_items;

    /**
     * Decimal places allowed in the quantity; 0 means whole numbers only. It is set from the
     * session decimal, lookup column 9, document column 7, or forced to 3 under behaviour "2", and
     * addItemTable stores it with the row.
     */
    private int maxDigitsAfterDecimalPoint = 0;
    private DatabaseHelper db;
    /**
     * Holds the dialogs from errorDialog and noItemDialog so onStop and onDestroyView can dismiss
     * them; successDialog uses its own local dialog instead.
     */
    private Dialog dialog ;
    /**
     * Behaviour "0" rejects unknown barcodes and "2" accepts them with flag "0". Any other value
     * offers to create the item. The prefix bounds are parsed as integers in getItemTable, and a
     * camera setting containing "1" hides the scanner.
     */
    private String strStockEntryBehaviour,strDocumentName,strCountryPrefixMin,strLanguage , strCountryPrefixMax,strDisableCammera;
    private SessionManagement sessionManagement;
    private String strAppUserName;

    private LinearLayout layout_existing_qty,layout_fast_scanning,layout_stock_entry;

    /**
     * List handed to db.addItemDocument. addItemTable clears it before each save, so each save
     * passes exactly one model.
     */
    private ArrayList<BulkinsertModelOPdoc> BulkitemsDocument;
    private String strDecimal,strContentDesc,strNetCost,strSupplier;
    /**
     * Fast scanning: once an item is resolved, the quantity is forced to 1 and the row is saved
     * automatically after one second.
     */
    private boolean fastScanning;
    private ImageView iv_magnifier;


    public FragmentUpdateDocumentItemSE() {
        // Required empty public constructor
    }


    /**
     * Reads the session settings that the layout choice and later logic depend on. For Hebrew on
     * API 16 or lower it inflates a separate right-to-left layout, because automatic layout
     * mirroring only exists from API 17.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        sessionManagement = new SessionManagement(getActivity().getApplicationContext());
        // get user data from session
        HashMap<String, String> user = sessionManagement.getDetails();
        strStockEntryBehaviour = user.get("StockEntryBehavior");
        strCountryPrefixMin = user.get("AddCountryPrefixMinLen");
        strCountryPrefixMax = user.get("AddCountryPrefixMaxLen");
        strLanguage = user.get("Language");
        strAppUserName = user.get("AppUsername");
        strDisableCammera = user.get("DisableCamera");

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB"))
            return inflater.inflate(R.layout.fragment_update_document_item_rtl,container,false);
        else
            return inflater.inflate(R.layout.fragment_update_document_item,container,false);
    }

    /**
     * Wires the whole screen in order: session state, pre-filled item, views, input filters,
     * listeners, and finally the optional automatic scan. The spinner callback refers to
     * et_barcode, which is assigned further down; that works because no selection can happen
     * before this method returns.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        db = new DatabaseHelper(getActivity());
        sessionManagement = new SessionManagement(getActivity().getApplicationContext());

        // The document name, prefix "SE_" and user name are combined by
        // MyStaticMethods.getTableName into the table that every document read and write in this
        // class uses.
        strDocumentName = sessionManagement.getDocumentInfo().get("document_name");
        fastScanning = sessionManagement.fastScanning();

        HashMap<String, String> user = sessionManagement.getDetails();
        strStockEntryBehaviour = user.get("StockEntryBehavior");
        strCountryPrefixMin = user.get("AddCountryPrefixMinLen");
        strCountryPrefixMax = user.get("AddCountryPrefixMaxLen");

        // Item info left in the session by another screen. When after_edit is "Yes", item_id names
        // the row that updateItemTable will change.
        HashMap<String, String> itemInfo = sessionManagement.getItemInfo();
        itemName = itemInfo.get("item_name");
        String strBarcode = itemInfo.get("barcode");
        String strItemCode = itemInfo.get("item_code");
        strComment = itemInfo.get("comment");
        strFlag = itemInfo.get("flag");
        String strQty = itemInfo.get("quantity");
        strAfterEdit = itemInfo.get("after_edit");
        strID = itemInfo.get("item_id");
        strDecimal = itemInfo.get("decimal");

        Log.e("ssssssssssss: ", "ssssssssssssss");
        // Behaviour "2" always allows three decimals, overriding the session decimal; the parse
        // further down then reads this "3".
        if (strStockEntryBehaviour.equalsIgnoreCase("2")){
            maxDigitsAfterDecimalPoint = 3;
            strDecimal = "3";
        }

        // Total quantity already recorded for this item code in the document. It is used below to
        // decide whether the existing-quantity panel is shown.
        if(strItemCode != null)
            strOldQty = db.getQtySumDocumentTable(MyStaticMethods.getTableName("SE_", strDocumentName,strAppUserName), strItemCode);



        // A fresh entry has neither a comment nor a flag, so it defaults to an empty comment and
        // flag "1" (found). If only one of them is null, neither default is applied.
        if(strComment == null && strFlag == null){
            strComment = "";
            strFlag = "1";
        }

        // A session flag of "0" shows the one-second dialog from successDialog before the form is
        // used.
        if(strFlag.equalsIgnoreCase("0"))
            successDialog();

        // The spinner adapter is built on this list, and setSpinnerItems refills the same instance
        // in place rather than replacing it.
        items = new ArrayList<SpinnerItems>();
        BulkitemsDocument = new ArrayList<>();

        layout_existing_qty = (LinearLayout) getActivity().findViewById(R.id.layout_existing_qty);
        layout_fast_scanning = (LinearLayout) getActivity().findViewById(R.id.layout_fast_scanning);
        layout_stock_entry = (LinearLayout) getActivity().findViewById(R.id.layout_stock_entry);
        // Shown on entry; the unknown-item and invalid-input branches of the barcode focus
        // listener hide it again.
        layout_stock_entry.setVisibility(View.VISIBLE);

        tv_item_desc = (TextView) getActivity().findViewById(R.id.tv_item_desc_update_document_item);
        tv_item_name = (TextView) getActivity().findViewById(R.id.tv_item_name_update_document_item);
        // The name from the session goes into the hint, which addItemTable prefers over the text
        // when it picks the name to store.
        tv_item_name.setHint(itemName);
        tv_item_qty = (TextView) getActivity().findViewById(R.id.tv_item_qty_update_document_item);
        tv_net_cost = (TextView) getActivity().findViewById(R.id.tv_netcost_price_update_document_item);
        tv_supplier = (TextView) getActivity().findViewById(R.id.tv_supplier_name_update_document_item);
        iv_barcode_scanner = (ImageView) getActivity().findViewById(R.id.iv_barcode_scanner);
        if (strDisableCammera != null){
            if (strDisableCammera.contains("1")){
                iv_barcode_scanner.setEnabled(false);
                iv_barcode_scanner.setVisibility(View.GONE);
            }
        }
        iv_magnifier = (ImageView) getActivity().findViewById(R.id.iv_magnifier);
        sp_items = (Spinner) getActivity().findViewById(R.id.items_spinner);

        // Choosing a suggestion copies its barcode into the barcode field and locks the spinner.
        // In fast scanning mode focus stays cleared; otherwise the quantity field takes focus so
        // the user can type a count.
        SpinnerAdapter adapter = new SpinnerAdapter(items, getActivity(),new SpinnerAdapter.SpinnerListener() {
            @Override
            public void onSelected(int position) {
                et_barcode.setText(items.get(position).getBarcode());
                sp_items.setSelection(position);
                sp_items.clearFocus();
                et_barcode.clearFocus();
                et_qty.clearFocus();
                sp_items.setEnabled(false);
                if (fastScanning){
                    Log.e("onSelected: ", "fast" );
                }else {
                    Log.e("onSelected: ", "not_fast" );
                    et_qty.requestFocus();
                }

            }


        },strLanguage);
        sp_items.setAdapter(adapter);

        // For a pre-filled barcode the existing-quantity panel is shown only when the session
        // quantity is not "0" and the document total is above zero. For example, quantity "2" with
        // a total of "12.5" shows 12.5 as the hint.
        if (strBarcode != null){
            if (strQty.equalsIgnoreCase("0")) {
                layout_existing_qty.setVisibility(View.INVISIBLE);
            } else if(Double.parseDouble(strOldQty) > 0) {
                layout_existing_qty.setVisibility(View.VISIBLE);
                tv_item_qty.setHint(strOldQty);
            }else
                layout_existing_qty.setVisibility(View.INVISIBLE);
        }


        et_barcode = (EditText) getActivity().findViewById(R.id.et_barcode_update_document_item);
        et_barcode.requestFocus();
        et_qty = (EditText) getActivity().findViewById(R.id.et_quantity_update_document_item);
         // A pre-filled quantity of "0" is left out, so the field stays empty instead of showing
         // 0.
         if (strQty != null)
        if ( !strQty.equalsIgnoreCase("0")) {
                et_qty.setText(strQty);
            }


        // The quantity must match: an optional whole part of 1 to 7 digits with no leading zero,
        // then an optional dot and up to maxDigitsAfterDecimalPoint digits. With 3 decimals,
        // "12.345" and ".5" pass, but "12.3456", "0.5" and "12345678" fail. The empty string
        // matches, so the field can always be cleared.
        if (strDecimal !=  null) {
            maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
            if ( maxDigitsAfterDecimalPoint > 0) {
                et_qty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                et_qty.setFilters(new InputFilter[] { new InputFilter() {

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Builds the text as it would look after the edit and tests that. A
                        // rejected insertion returns "" to drop the typed characters. A rejected
                        // deletion (empty source) returns the removed span, which cancels it; for
                        // example, deleting the "1" from "10" would leave "0", so it is refused.
                        StringBuilder builder = new StringBuilder(dest);
                        builder.replace(dstart, dend, source.subSequence(start, end).toString());
                        if (!builder.toString().matches(
                                "(([1-9]{1})([0-9]{0,6})?)?(\\.[0-9]{0,"+ maxDigitsAfterDecimalPoint+"})?"

                        )) {
                            if(source.length()==0)
                                return dest.subSequence(dstart, dend);
                            return "";
                        }
                        return null;
                    }

                } });
            }
        }

        // Setting a null barcode leaves the field empty. A pre-filled barcode is locked so that
        // only the quantity can change, and focus moves there.
        et_barcode.setText(strBarcode);
        if(strBarcode != null){
            et_barcode.setEnabled(false);

            et_qty.requestFocus();
        }

        btn_clear = (Button) getActivity().findViewById(R.id.btn_clear_update_document_item);
        btn_accept = (Button) getActivity().findViewById(R.id.btn_accept_update_document_item);
        btn_accept.setOnClickListener(this);
        btn_clear.setOnClickListener(this);
        iv_barcode_scanner.setOnClickListener(this);
        iv_magnifier.setOnClickListener(this);


        // The title follows after_edit: "Yes" means an existing row is being edited, anything else
        // means a new record.
        tv_title = (TextView) getActivity().findViewById(R.id.tv_title_add_new_item);
        if (strAfterEdit.equalsIgnoreCase("Yes"))
            tv_title.setText(getActivity().getString(R.string.text_edit_record));
        else
            tv_title.setText(getActivity().getString(R.string.text_add_new_record));


        // The keyboard action on the barcode rejects empty text, commas, semicolons and spaces. In
        // fast scanning mode it moves focus to the quantity, which makes the barcode lose focus
        // and so starts the lookup in the focus listener. Returning true consumes the action only
        // in that case.
        et_barcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, @Nullable KeyEvent event) {

                if (et_barcode.getText().toString().equalsIgnoreCase("") || et_barcode.getText().toString().contains(",") || et_barcode.getText().toString().contains(";") || et_barcode.getText().toString().contains(" ") || et_barcode.getText().toString().contains("  ")) {
                    Snackbar snackbar = Snackbar
                            .make(btn_accept, R.string.text_ivalid_barcode, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    et_barcode.requestFocus();

                } else if(fastScanning) {
                    et_qty.clearFocus();
                    et_qty.requestFocus();
                    InputMethodManager imgr = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imgr.showSoftInput(getActivity().getCurrentFocus(),
                            InputMethodManager.SHOW_FORCED);
                    return true;
                }

                return false;
            }
        });


        // Empty fields are ignored silently here; only an invalid barcode gets a message. With
        // both fields valid, actionId 6 (the platform's IME_ACTION_DONE value) submits through the
        // Accept button.
        et_qty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, @Nullable KeyEvent event) {

                if (et_barcode.getText().toString().equalsIgnoreCase("") || et_qty.getText().toString().equalsIgnoreCase("") || et_barcode.getText().toString().contains(",") || et_barcode.getText().toString().contains(";") || et_barcode.getText().toString().contains(" ") || et_barcode.getText().toString().contains("  ")){

                    if( et_barcode.getText().toString().contains(",") || et_barcode.getText().toString().contains(";") || et_barcode.getText().toString().contains(" ") || et_barcode.getText().toString().contains("  ")){
                        Snackbar snackbar = Snackbar
                                .make(btn_accept, R.string.text_ivalid_barcode, Snackbar.LENGTH_SHORT);
                            snackbar.show();
                        et_barcode.requestFocus();
                    }
                }else if(actionId == 6){
                    btn_accept.performClick();

                }

                return false;
            }
        });


        // Central lookup. It runs only when the barcode loses focus, is non-empty, contains no
        // separators, and either the quantity has focus or fast scanning is on. Every other focus
        // change, including the barcode gaining focus, goes to the final else, which clears the
        // quantity and item details and hides the entry layout.
        et_barcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                    if (!hasFocus && !et_barcode.getText().toString().equalsIgnoreCase("") && !et_barcode.getText().toString().contains(",") && !et_barcode.getText().toString().contains(";") && !et_barcode.getText().toString().contains(" ") && !et_barcode.getText().toString().contains("  ") && (et_qty.hasFocus() || fastScanning)) {

                        // getItemTable has filled the item fields from the lookup table. The name
                        // is shown before checkItemInDocument, which may then replace strItemName
                        // and the decimal count with values from the document row.
                        if (getItemTable()) {
                            strFlag = "1";

                                tv_item_name.setText(strItemName);
                                tv_item_desc.setText(strContentDesc);
                                tv_supplier.setText(strSupplier);
                                tv_net_cost.setText(strNetCost);

                                // A hit refreshes strOldQty with the document total, and the panel
                                // appears only when that total is positive. A miss resets the hint
                                // to "0".
                                if (checkItemInDocument()) {

                                    double q = Double.parseDouble(strOldQty);
                                    if (q > 0) {
                                        layout_existing_qty.setVisibility(View.VISIBLE);
                                        tv_item_qty.setHint(strOldQty);
                                    }

                                }else {
                                        layout_existing_qty.setVisibility(View.INVISIBLE);
                                        tv_item_qty.setHint("0");
                                    }


                                // The filter is rebuilt because the lookup or the document row may
                                // have changed the allowed decimals. With 0 decimals, a plain
                                // number field limited to 8 characters replaces the pattern
                                // filter.
                                if ( maxDigitsAfterDecimalPoint > 0) {
                                    et_qty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                    et_qty.setFilters(new InputFilter[] { new InputFilter() {

                                        @Override
                                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                            StringBuilder builder = new StringBuilder(dest);
                                            builder.replace(dstart, dend, source.subSequence(start, end).toString());
                                            if (!builder.toString().matches(
                                                    "(([1-9]{1})([0-9]{0,6})?)?(\\.[0-9]{0,"+ maxDigitsAfterDecimalPoint+"})?"

                                            )) {
                                                if(source.length()==0)
                                                    return dest.subSequence(dstart, dend);
                                                return "";
                                            }
                                            return null;
                                        }

                                    } });

                                }else {
                                    et_qty.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
			                                    et_qty.setInputType(InputType.TYPE_CLASS_NUMBER);
			                                }

                                // Fast scanning locks the form with quantity 1 so nothing can
                                // change during the one-second delay before the automatic save.
                                if (fastScanning) {

                                    et_qty.setText("1");
                                    et_qty.setEnabled(false);
                                    btn_accept.setEnabled(false);
                                    btn_clear.setEnabled(false);

                                    fastScanning();

                                }


                        } else {
                            // Unknown barcode. Behaviour "0" shows an error and clears the form;
                            // "2" accepts the code as an unknown item; any other value accepts it
                            // only if it is already in the document, and otherwise offers to
                            // create it.
                            if (strStockEntryBehaviour.equalsIgnoreCase("0")) {
                                errorDialog();
                                layout_existing_qty.setVisibility(View.INVISIBLE);
                                et_qty.setText("");
                                et_qty.setHint("");
                                tv_item_name.setText("");
                                tv_item_name.setHint("");
                                tv_item_qty.setText("");
                                tv_item_qty.setHint("");
                                tv_item_desc.setText("");


                            } else if (strStockEntryBehaviour.equalsIgnoreCase("2")) {
                                // After a failed lookup, getItemTable has set strItemCode to the
                                // typed text. checkItemInDocument therefore searches the document
                                // by that text, and the flag "0" and three decimals set here are
                                // what addItemTable stores.
                                strFlag = "0";
                                maxDigitsAfterDecimalPoint = 3;





                                if (checkItemInDocument()) {

                                    double q = Double.parseDouble(strOldQty);
                                    if (q > 0) {
                                        layout_existing_qty.setVisibility(View.VISIBLE);
                                        tv_item_qty.setHint(strOldQty);
                                    }

                                    tv_item_name.setText(strItemName);
                                    tv_item_desc.setText(strContentDesc);
                                    tv_supplier.setText(strSupplier);
                                    tv_net_cost.setText(strNetCost);


                                    if (fastScanning) {

                                        et_qty.setText("1");
                                        et_qty.setEnabled(false);
                                        btn_accept.setEnabled(false);
                                        btn_clear.setEnabled(false);

                                        fastScanning();
                                    }




                                } else {

                                    tv_item_name.setText(strItemName);
                                    tv_item_desc.setText(strContentDesc);
                                    tv_supplier.setText(strSupplier);
                                    tv_net_cost.setText(strNetCost);


                                    if (fastScanning) {

                                        et_qty.setText("1");
                                        et_qty.setEnabled(false);
                                        btn_accept.setEnabled(false);
                                        btn_clear.setEnabled(false);

                                        fastScanning();
                                    }

                                }

                            } else {

                                // An unknown code that is already in the document is treated like
                                // a known one. If it is not, showMyDialog asks whether to create
                                // the item, and the form is emptied and hidden until the user
                                // answers.
                                if (checkItemInDocument()) {

                                    double q = Double.parseDouble(strOldQty);
                                    if (q > 0) {
                                        layout_existing_qty.setVisibility(View.VISIBLE);
                                        tv_item_qty.setHint(strOldQty);
                                    }

                                    tv_item_name.setText(strItemName);
                                    tv_item_desc.setText(strContentDesc);
                                    tv_supplier.setText(strSupplier);
                                    tv_net_cost.setText(strNetCost);


                                    if (fastScanning) {

                                        et_qty.setText("1");
                                        et_qty.setEnabled(false);
                                        btn_accept.setEnabled(false);
                                        btn_clear.setEnabled(false);

                                        fastScanning();
                                    }


                                } else {

                                    showMyDialog();
                                    layout_existing_qty.setVisibility(View.INVISIBLE);
                                    tv_item_name.setText("");
                                    tv_item_name.setHint("");
                                    tv_item_qty.setText("");
                                    tv_item_qty.setHint("");
                                    tv_item_desc.setText("");
                                    tv_net_cost.setText("");
                                    tv_supplier.setText("");
                                    layout_stock_entry.setVisibility(View.INVISIBLE);

                                }


                            }

                        }

                    }else {
                        // Reached on focus gain as well as on invalid or empty input, so returning
                        // to the barcode field always discards the previous item's display and
                        // quantity.
                        layout_existing_qty.setVisibility(View.INVISIBLE);
                        tv_item_name.setText("");
                        tv_item_name.setHint("");
                        et_qty.setText("");
                        tv_item_qty.setText("");
                        tv_item_qty.setHint("");
                        tv_item_desc.setText("");
                        tv_supplier.setText("");
                        tv_net_cost.setText("");
                        layout_stock_entry.setVisibility(View.INVISIBLE);

                    }

            }
        });

        // Lets a keypad without a dot key still enter one: "*" becomes ".", so "12*5" turns into
        // "12.5". A "#" removes itself and moves focus to the quantity, which also starts the
        // lookup. Replacing the text calls this watcher again, but the second pass finds nothing
        // left to change.
        et_barcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (editable.toString().contains("*"))
                    editable.replace(0,editable.length(),new SpannableStringBuilder(editable.toString().replace("*",".")));
                if(editable.toString().contains("#")){
                    editable.replace(0,editable.length(),new SpannableStringBuilder(editable.toString().replace("#","")));
                    et_qty.requestFocus();
                }
            }
        });

        // Same "*" to "." rule for the quantity. Here "#" submits the form through the Accept
        // button.
        et_qty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().contains("*"))
                    editable.replace(0,editable.length(),new SpannableStringBuilder(editable.toString().replace("*",".")));
                if(editable.toString().contains("#")){
                    editable.replace(0, editable.length(), new SpannableStringBuilder(editable.toString().replace("#", "")));
                    btn_accept.performClick();
                }

            }


        });

        // Returns false for every key, so key events keep their default handling.
        et_barcode.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {


                return false;

            }
        });

        Log.e("fastScanning.......: ", "" + String.valueOf(fastScanning));
        Log.e("strAfterEdit......: ", "" + strAfterEdit);
        Log.e("strFlag.........: ", "" + strFlag);
        Log.e("session.........: ", "" + sessionManagement.getCamera());


        // In fast scanning mode, a fresh add (after_edit "No", flag "1") hides the fast-scanning
        // panel. The scanner opens straight away when the session camera flag is set and the
        // document screen's strDelete is null; onActivityResult sets that flag after each scan.
        if (fastScanning) {

            if (strAfterEdit.equalsIgnoreCase("No") && strFlag.equalsIgnoreCase("1")) {

                layout_fast_scanning.setVisibility(View.GONE);
                if ((sessionManagement.getCamera()) && (ActivityDocumentItemsStockEntry.strDelete == null))
                    iv_barcode_scanner.performClick();

            }
        }


    }

    /**
     * Search suggestions shown by sp_items, one per distinct barcode.
     */
    private ArrayList<SpinnerItems> items;
    /**
     * Dispatches by view identity. The checks are separate ifs rather than an else chain, but each
     * view matches only one of them.
     */
    @Override
    public void onClick(View v) {

        // The magnifier searches for the typed text. No matches shows a two-second dialog;
        // otherwise the spinner dropdown is opened by simulating a click.
        if(v == iv_magnifier){

            if(et_barcode.getText().toString().equalsIgnoreCase("")){
                Snackbar snackbar = Snackbar
                        .make(btn_accept, R.string.must_enter_value, Snackbar.LENGTH_SHORT);
                snackbar.show();
                et_barcode.requestFocus();

            }else {
                setSpinnerItems();
                if (items.size() < 1){
                    noItemDialog();
                }else {
                    sp_items.performClick();

                }
            }

        }

        // Checks the camera setting again in case the scanner is clicked anyway. The scan is
        // limited to one-dimensional barcodes in a portrait capture screen, and the result comes
        // back through this fragment's onActivityResult.
        if (v == iv_barcode_scanner) {
            if (strDisableCammera != null && strDisableCammera.contains("1"))
                return;
            MyStaticMethods.hideKeyboard(getActivity());
            IntentIntegrator integrator = IntentIntegrator.forSupportFragment(FragmentUpdateDocumentItemSE.this);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
            integrator.setPrompt("Scan a barcode");
            integrator.setOrientationLocked(true);
            integrator.setCaptureActivity(CaptureActivityPortrait.class);
            integrator.initiateScan();

        }
        // Clears the session item and every field, unlocks the barcode and switches the title back
        // to adding a new record.
        if (v == btn_clear) {
            clearPref();
            layout_existing_qty.setVisibility(View.INVISIBLE);
            et_barcode.setEnabled(true);
            et_barcode.requestFocus();
            et_barcode.setText("");
            et_barcode.setHint("");
            et_qty.setText("");
            et_qty.setHint("");
            tv_item_name.setText("");
            tv_item_name.setHint("");
            tv_item_qty.setText("");
            tv_item_qty.setHint("");
            tv_item_desc.setText("");
            tv_net_cost.setText("");
            tv_supplier.setText("");
            tv_title.setText(getString(R.string.text_add_new_record));
        }
        // Validation order: empty barcode, then invalid characters. An empty quantity while the
        // barcode still has focus only moves focus to the quantity, which triggers the lookup;
        // this is the first press of a two-step entry. An empty quantity otherwise is an error,
        // and only then is the row saved.
        if (v == btn_accept) {

            if (et_barcode.getText().toString().equalsIgnoreCase("")) {
                Snackbar snackbar = Snackbar
                        .make(btn_accept, R.string.text_barcode_required, Snackbar.LENGTH_SHORT);
                snackbar.show();
                et_barcode.requestFocus();

            } else if (et_barcode.getText().toString().contains(",") || et_barcode.getText().toString().contains(";") || et_barcode.getText().toString().contains(" ") || et_barcode.getText().toString().contains("  ")) {
                Snackbar snackbar = Snackbar
                        .make(btn_accept, R.string.text_ivalid_barcode, Snackbar.LENGTH_SHORT);
                snackbar.show();
                et_barcode.requestFocus();

            } else if (et_qty.getText().toString().equalsIgnoreCase("") && et_barcode.hasFocus()) {
                et_qty.requestFocus();
                InputMethodManager imgr = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.showSoftInput(getActivity().getCurrentFocus(),
                        InputMethodManager.SHOW_FORCED);
            } else if(et_qty.getText().toString().equalsIgnoreCase("")) {
                Snackbar snackbar = Snackbar
                        .make(btn_accept, R.string.text_qty_required, Snackbar.LENGTH_SHORT);
                snackbar.show();
                et_qty.requestFocus();
            }else if (strAfterEdit.equalsIgnoreCase("Yes")){
	                // Editing changes only the quantity of row strID; a new entry inserts a full
	                // row. Both paths finish the host activity before the field resets below run.
	                updateItemTable();
	                clearPref(); layout_existing_qty.setVisibility(View.INVISIBLE);
	                et_barcode.setEnabled(true);
	                et_barcode.requestFocus();
	                et_barcode.setText("");
	                et_barcode.setHint("");
	                et_qty.setText("");
	                et_qty.setHint("");
	                tv_item_name.setText("");
	                tv_item_name.setHint("");
	                tv_item_qty.setText("");
	                tv_item_qty.setHint("");
	                tv_item_desc.setText("");
	                tv_supplier.setText("");
	                tv_net_cost.setText("");
	            }
	            else {

	                addItemTable();
	                clearPref();
	                layout_existing_qty.setVisibility(View.INVISIBLE);
	                et_barcode.setEnabled(true);
	                et_barcode.requestFocus();
	                et_barcode.setText("");
	                et_barcode.setHint("");
	                et_qty.setText("");
	                et_qty.setHint("");
	                tv_item_name.setText("");
	                tv_item_name.setHint("");
	                tv_item_qty.setText("");
	                tv_item_qty.setHint("");
	                tv_net_cost.setText("");
	                tv_supplier.setText("");

            }
        }

    }


    /**
     * Resolves the typed code in this order: barcode, then item code. Next, a numeric code whose
     * length is within the session bounds is retried with 7290000000000 added, and failing that a
     * 13-digit numeric code starting with "729" is retried with it subtracted. A hit copies the
     * row into the item fields and returns true; every miss resets them and returns false.
     */
    private boolean getItemTable() {

        String checking;

        // Needs at least one character; the focus listener only calls this with a non-empty
        // barcode. A single leading zero is stripped in the field itself, so "0123" is both looked
        // up and saved as "123".
        checking = String.valueOf(et_barcode.getText().toString().charAt(0));

        if (checking.equalsIgnoreCase("0")) {
            et_barcode.setText(et_barcode.getText().toString().substring(1));
        } else {
            et_barcode.setText(et_barcode.getText().toString());
        }

        // Cursor columns used: 0 item code, 1 barcode, 2 name, 5 net cost, 6 supplier, 8 content
        // description, 9 decimals. The loop walks every row, so when a code matches several rows
        // the last one wins.
        Cursor cursor = db.getItemByBarcode(et_barcode.getText().toString());
        // Move to first row
        if (cursor.moveToFirst()) {
            do {
                strItemName = cursor.getString(2);
                strItemCode = cursor.getString(0);
                strBarcode = cursor.getString(1);
                strDecimal = cursor.getString(9);
                strContentDesc = cursor.getString(8);
                strNetCost = cursor.getString(5);
                strSupplier = cursor.getString(6);

                // An unparsable decimal value is logged and leaves maxDigitsAfterDecimalPoint at
                // its previous value.
                try {
                    maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                }catch (NumberFormatException e){
                    e.printStackTrace();
                    LogAndCrashReport logAndCrashReport = new LogAndCrashReport();
                    logAndCrashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value","Get Item Info from Lookup Table");
                }

            } while (cursor.moveToNext());
            return true;
        } else {
            Cursor cursor1 = db.getItemByItemCode(et_barcode.getText().toString());
            // Move to first row
            if (cursor1.moveToFirst()) {
                do {
                    strItemName = cursor1.getString(2);
                    strItemCode = cursor1.getString(0);
                    strBarcode = cursor1.getString(1);
                    strDecimal = cursor1.getString(9);
                    strContentDesc = cursor1.getString(8);
                    strNetCost = cursor1.getString(5);
                    strSupplier = cursor1.getString(6);

                    try {
                        maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                        LogAndCrashReport logAndCrashReport = new LogAndCrashReport();
                        logAndCrashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value","Get Item Info from Lookup Table");
                    }


                } while (cursor1.moveToNext());
                return true;
            } else {

                // Both session bounds must be integer strings.
                int min = Integer.parseInt(strCountryPrefixMin);
                int max = Integer.parseInt(strCountryPrefixMax);

                // Short numeric codes are tried again with the country prefix added
                if ((et_barcode.getText().toString().length() >= min) && (et_barcode.getText().toString().length() <= max) && (et_barcode.getText().toString().matches("[0-9]+"))) {
                    // Conversion to long drops leading zeros before the addition: with bounds 4 to
                    // 6, "00123" becomes 7290000000123 and "12345" becomes 7290000012345.
                    long prefixedCode = Long.parseLong(et_barcode.getText().toString());
                    prefixedCode = prefixedCode + 7290000000000L;
                    Cursor cursor11 = db.getItemByBarcode(String.valueOf(prefixedCode));
                    // Move to first row
                    if (cursor11.moveToFirst()) {
                        do {
                            strItemName = cursor11.getString(2);
                            strItemCode = cursor11.getString(0);
                            strBarcode = cursor11.getString(1);
                            strDecimal = cursor11.getString(9);
                            strContentDesc = cursor11.getString(8);
                            strNetCost = cursor11.getString(5);
                            strSupplier = cursor11.getString(6);

                            try {
                                maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                            }catch (NumberFormatException e){
                                e.printStackTrace();
                                LogAndCrashReport logAndCrashReport = new LogAndCrashReport();
                                logAndCrashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value","Get Item Info from Lookup Table");
                            }

                        } while (cursor11.moveToNext());
                        return true;
                    } else {

                        Cursor cursor10 = db.getItemByItemCode(String.valueOf(prefixedCode));
                        if (cursor10.moveToFirst()) {
                            do {
                                strItemName = cursor10.getString(2);
                                strItemCode = cursor10.getString(0);
                                strBarcode = cursor10.getString(1);
                                strDecimal = cursor10.getString(9);
                                strContentDesc = cursor10.getString(8);
                                strNetCost = cursor10.getString(5);
                                strSupplier = cursor10.getString(6);

                                try {
                                    maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                                }catch (NumberFormatException e){
                                    e.printStackTrace();
                                    LogAndCrashReport logAndCrashReport = new LogAndCrashReport();
                                    logAndCrashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value","Get Item Info from Lookup Table");
                                }

                            } while (cursor10.moveToNext());
                            return true;
                        } else {
                            // Failure state: the typed text becomes the item code, and the
                            // decimals are "3" under behaviour "2" and "0" otherwise. An empty
                            // strBarcode makes addItemTable fall back to the typed barcode.
                            strItemName = "";
                            strItemCode = et_barcode.getText().toString();
                            if (strStockEntryBehaviour.equalsIgnoreCase("2"))
                                strDecimal = "3";
                            else
                                strDecimal = "0";
                            strContentDesc = "";
                            strSupplier = "";
                            strNetCost = "";
                            strBarcode = "";
                            return false;
                        }
                    }

                // Full 13-digit codes with the country prefix are tried again without it
                } else if ((et_barcode.getText().toString().length() == 13) && (et_barcode.getText().toString().startsWith("729")) && (et_barcode.getText().toString().matches("[0-9]+"))) {

                    // This branch is reached only when the length is outside the bounds above.
                    // "7290000012345" is retried as "12345", since converting back to a string
                    // does not restore zeros.
                    long shortCode = Long.parseLong(et_barcode.getText().toString());
                    shortCode = shortCode - 7290000000000L;
                    Cursor cursor12 = db.getItemByBarcode(String.valueOf(shortCode));
                    // Move to first row
                    if (cursor12.moveToFirst()) {
                        do {
                            strItemName = cursor12.getString(2);
                            strItemCode = cursor12.getString(0);
                            strBarcode = cursor12.getString(1);
                            strDecimal = cursor12.getString(9);
                            strContentDesc = cursor12.getString(8);
                            strNetCost = cursor12.getString(5);
                            strSupplier = cursor12.getString(6);

                            try {
                                maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                            }catch (NumberFormatException e){
                                e.printStackTrace();
                                LogAndCrashReport logAndCrashReport = new LogAndCrashReport();
                                logAndCrashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value","Get Item Info from Lookup Table");
                            }

                        } while (cursor12.moveToNext());
                        return true;
                    } else {

                        Cursor cursor13 = db.getItemByItemCode(String.valueOf(shortCode));
                        if (cursor13.moveToFirst()) {
                            do {
                                strItemName = cursor13.getString(2);
                                strItemCode = cursor13.getString(0);
                                strBarcode = cursor13.getString(1);
                                strDecimal = cursor13.getString(9);
                                strContentDesc = cursor13.getString(8);
                                strNetCost = cursor13.getString(5);
                                strSupplier = cursor13.getString(6);

                                try {
                                    maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                                }catch (NumberFormatException e){
                                    e.printStackTrace();
                                    LogAndCrashReport logAndCrashReport = new LogAndCrashReport();
                                    logAndCrashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value","Get Item Info from Lookup Table");
                                }

                            } while (cursor13.moveToNext());
                            return true;
                        } else {
                            strItemName = "";
                            strItemCode = et_barcode.getText().toString();
                            if (strStockEntryBehaviour.equalsIgnoreCase("2"))
                                strDecimal = "3";
                            else
                                strDecimal = "0";
                            strContentDesc = "";
                            strSupplier = "";
                            strNetCost = "";
                            strBarcode = "";
                            return false;
                        }
                    }
                } else {
                    // Codes that fit neither numeric rule fail without further lookups.
                    strItemName = "";
                    strItemCode = et_barcode.getText().toString();
                    if (strStockEntryBehaviour.equalsIgnoreCase("2"))
                        strDecimal = "3";
                    else
                        strDecimal = "0";
                    strContentDesc = "";
                    strSupplier = "";
                    strNetCost = "";
                    strBarcode = "";
                    return false;
                }

            }
        }


    }

    /**
     * A dialog that cannot be dismissed without an answer. "Yes" opens the new-item screen with
     * the typed barcode and finishes the host activity. "No" selects the barcode text so the next
     * scan or keystroke replaces it.
     */
    private void showMyDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.text_item_not_found_create));



        builder.setPositiveButton(getString(R.string.text_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent myInt = new Intent(getActivity(), ActivityAddNewItemSE.class);
                        myInt.putExtra("Barcode",et_barcode.getText().toString());
                        startActivity(myInt);
                        dialog.cancel();
                        getActivity().finish();
                    }
                });

        builder.setNegativeButton(getString(R.string.text_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        int pos = et_barcode.getText().length();
                        et_barcode.setSelection(pos);
                        et_barcode.requestFocus();
                        et_barcode.selectAll();

                    }
                });




        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Removes the pre-filled item from the session so the next screen starts as a fresh entry.
     */
    private void clearPref(){
        sessionManagement.clearItemInfo();
    }


    /**
     * Builds one document row from the fields and views. The stored name is the session name in
     * the hint if there is one; otherwise it is the looked-up name, and if both are empty the
     * barcode is used. For example, unknown "ABC" with no session name stores "ABC" as the
     * temporary name and "" as the item name. A blank quantity becomes "1".
     */
    private void addItemTable(){
        String[] demoDoc;
        BulkitemsDocument.clear();


        tv_item_name.setText(strItemName);
        if (itemName == null){

            tv_item_name.setHint("");
        }else{
            tv_item_name.setHint(itemName);
        }

        String tempName;
        try {

            if (tv_item_name.getHint().toString().equalsIgnoreCase(""))
                tempName = tv_item_name.getText().toString();
            else
                tempName = tv_item_name.getHint().toString();

            // strItemCode is still null only if no lookup has run, in which case the typed barcode
            // is used.
            if(strItemCode == null)
                strItemCode = et_barcode.getText().toString();

            if(strBarcode.equalsIgnoreCase(""))
                strBarcode = et_barcode.getText().toString();


            if (tv_item_name.getText().toString().equalsIgnoreCase("") && tv_item_name.getHint().toString().equalsIgnoreCase("") ) {
                tv_item_name.setText(et_barcode.getText().toString());
                tempName = et_barcode.getText().toString();
            }

            String Str=et_qty.getText().toString();
            if (Str.equalsIgnoreCase(""))
                Str="1";

            // The element order must match the indices read in MoveToModelDoc.
            demoDoc = new String[] { strItemCode, strBarcode, Str, strFlag, tv_item_name.getHint().toString(),  tempName,strComment ,String.valueOf(maxDigitsAfterDecimalPoint)};

            MoveToModelDoc(demoDoc);

            // A positive result marks the session as changed.
            long d = db.addItemDocument(BulkitemsDocument, MyStaticMethods.getTableName("SE_", strDocumentName,strAppUserName));

            if (d > 0) {
                sessionManagement.setChange();

            }


            // Any exception in this block is only printed, so a failure before this point leaves
            // the user on this screen.
            Intent myInt = new Intent(getActivity(), ActivityDocumentItemsStockEntry.class);
            myInt.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            getActivity().finish();
            startActivity(myInt);
            et_barcode.requestFocus();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Maps the array by position onto the model: 0 item code, 1 barcode, 2 quantity, 3 found flag,
     * 4 item name, 5 temporary name, 6 comment, 7 decimals. It appends to BulkitemsDocument, so
     * the caller clears the list first.
     */
    public void MoveToModelDoc(String[] demoDoc){
        BulkinsertModelOPdoc bulkinsertModelOPdoc = new BulkinsertModelOPdoc();
        bulkinsertModelOPdoc.setItemCode(demoDoc[0]);
        bulkinsertModelOPdoc.setBarcode(demoDoc[1]);
        bulkinsertModelOPdoc.setQuantity(demoDoc[2]);
        bulkinsertModelOPdoc.setFoundFlag(demoDoc[3]);
        bulkinsertModelOPdoc.setItemName(demoDoc[4]);
        bulkinsertModelOPdoc.setTempItemName(demoDoc[5]);
        bulkinsertModelOPdoc.setCommentText(demoDoc[6]);
        bulkinsertModelOPdoc.setDecimal(demoDoc[7]);

        BulkitemsDocument.add(bulkinsertModelOPdoc);
    }


    /**
     * Sends only the row id and the new quantity. The Accept handler reaches this only with a
     * non-empty quantity.
     */
    private void updateItemTable(){
        String[] demodes;

        demodes = new String[] { strID, et_qty.getText().toString() };
        long d = db.updateItemDocument(demodes, MyStaticMethods.getTableName("SE_", strDocumentName,strAppUserName));

        if (d > 0) {
            sessionManagement.setChange();

        }
        Intent myInt = new Intent(getActivity(), ActivityDocumentItemsStockEntry.class);
        myInt.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getActivity().finish();
        startActivity(myInt);
        et_barcode.requestFocus();
    }

    /**
     * Searches the document table by barcode and then by item code, passing strItemCode both
     * times. On a hit, only the first row is read: column 5 replaces strItemName and column 7 sets
     * the allowed decimals. strOldQty becomes the document total for the code in column 0.
     */
    private boolean checkItemInDocument() {

        String itemCode;
        Cursor cursor_document = db.getItemDocumentByBarcode(strItemCode, MyStaticMethods.getTableName("SE_", strDocumentName,strAppUserName));
        if (cursor_document.moveToFirst()) {

            {
                strItemName = cursor_document.getString(5);
                itemCode = cursor_document.getString(0);
                maxDigitsAfterDecimalPoint = Integer.parseInt(cursor_document.getString(7));

                strOldQty = db.getQtySumDocumentTable(MyStaticMethods.getTableName("SE_", strDocumentName,strAppUserName), itemCode);

            }
            return true;
        }else {
            Cursor cursor_document1 = db.getItemDocumentByItemcode(strItemCode, MyStaticMethods.getTableName("SE_", strDocumentName,strAppUserName));
           if (cursor_document1.moveToFirst()) {

               strItemName = cursor_document1.getString(5);
               itemCode = cursor_document1.getString(0);
               maxDigitsAfterDecimalPoint = Integer.parseInt(cursor_document1.getString(7));

               strOldQty = db.getQtySumDocumentTable(MyStaticMethods.getTableName("SE_", strDocumentName,strAppUserName), itemCode);

               return true;
           }
        }
        return false;

    }

    /**
     * Shown for one second and dismissed by a delayed task on the main thread. The local dialog is
     * not stored in the field that onStop checks.
     */
    private void successDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_item_created);
        dialog.setCancelable(false);
        dialog.show();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                dialog.dismiss();
            }
        }, 1000);    //Delay 1 seconds
    }

    /**
     * After one second the dialog closes and the whole barcode is selected, so the next scan
     * overwrites the rejected code.
     */
    private void errorDialog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_item_not_found);
        dialog.setCancelable(false);
        dialog.show();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                dialog.dismiss();
                et_barcode.setSelection(0, et_barcode.getText().toString().length());
                et_barcode.requestFocus();
            }
        }, 1000);    //Delay 1 seconds
    }


    /**
     * A null result means the returned activity result was not a scan, so a message is shown. A
     * cancelled or empty scan makes charAt throw, and the catch below swallows it. Moving focus to
     * the quantity makes the barcode lose focus, which runs the lookup on the scanned code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            try {

                String contents = result.getContents();

                String firstChar;

                firstChar = String.valueOf(contents.charAt(0));

                if (firstChar.equalsIgnoreCase("0") && !et_barcode.hasFocus()) {
                    // Same leading-zero rule as getItemTable: "0123" becomes "123". With the
                    // barcode field focused, the lookup that the focus move runs drops it.
                    et_barcode.setText(contents.substring(1));
                } else {
                    et_barcode.setText(contents);
                }

                et_qty.clearFocus();
                et_qty.requestFocus();

                // Records that a scan happened; onViewCreated uses this flag to open the scanner
                // automatically in fast scanning mode.
                sessionManagement.setCamera(true);


            } catch (Exception e) {
                e.printStackTrace();


            }
        } else {
            Toast toast = Toast.makeText(getActivity(),
                    "No scan data received!", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Clears the barcode and closes any dialog kept in the field so it does not outlive the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        et_barcode.setText("");
        et_barcode.setHint("");
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * The same cleanup whenever the screen stops, so a returning user starts with an empty barcode
     * field.
     */
    @Override
    public void onStop() {
        super.onStop();
        et_barcode.setText("");
        et_barcode.setHint("");
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Refills the shared list with matches for the typed text, reading column 0 as the barcode and
     * column 1 as the name. Duplicate barcodes keep only their first row, so two rows sharing a
     * code give one suggestion.
     */
    private void setSpinnerItems() {

        Cursor cursor_spinner_items = db.getSpinnerItem(et_barcode.getText().toString());

        ArrayList<String> items_code=new ArrayList<>();

        items.clear();
        if (cursor_spinner_items.moveToFirst()) {
            do {
                SpinnerItems spinnerItems=new SpinnerItems();
                spinnerItems.setItemName(cursor_spinner_items.getString(1));
                spinnerItems.setBarcode(cursor_spinner_items.getString(0));
                if (!items_code.contains(cursor_spinner_items.getString(0))) {
                    items_code.add(cursor_spinner_items.getString(0));
                    items.add(spinnerItems);
                }



            } while (cursor_spinner_items.moveToNext());
        }
    }

    /**
     * Like errorDialog, but it stays for two seconds and uses the no-item layout.
     */
    private void noItemDialog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_no_item);
        dialog.setCancelable(false);
        dialog.show();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                dialog.dismiss();
                et_barcode.setSelection(0, et_barcode.getText().toString().length());
                et_barcode.requestFocus();
            }
        }, 2000);    //Delay 2 seconds
    }


    /**
     * Saves the locked fast-scanning entry after one second. The isAdded check skips the save if
     * the fragment has left its activity in the meantime.
     */
    private void fastScanning(){

        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    addItemTable();
                }
            }
        }, 1000L);

    }

}
