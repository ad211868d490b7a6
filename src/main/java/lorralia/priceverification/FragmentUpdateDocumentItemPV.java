/*
 * Lets the user enter a barcode or item code, looks it up in the local item tables and records an
 * entered sale price for it as a row in the current price-verification document table, whose name
 * is built from the "PV_" prefix, the session document name and the app user name. Settings and
 * the item being added or edited come from SessionManagement. onViewCreated wires the fields, the
 * barcode field's focus listener runs getItemTable and checkItemInDocument to fill the info panel,
 * and btn_accept saves through addItemTable or updateItemTable, both of which finish the host
 * activity and open ActivityDocumentItemsPriceV. With fast scanning on, a successful lookup fills
 * the price with the stored sale price and saves by itself after one second. Lookups hand values
 * to the save step through shared fields such as strItemCode, strSalePrice and
 * maxDigitsAfterDecimalPoint, so a lookup has to run before a save for those values to be current.
 */
package lorralia.priceverification;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.view.inputmethod.EditorInfo;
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
import com.example.fostersoftsol03.profileageapp.priceverification.ActivityAddNewItemPV;
import com.example.fostersoftsol03.profileageapp.priceverification.ActivityDocumentItemsPriceV;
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
 * Its own buttons and the two icons are handled in onClick; everything else is wired with
 * anonymous listeners in onViewCreated.
 */
public class FragmentUpdateDocumentItemPV extends Fragment implements View.OnClickListener {

    private Button btn_accept, btn_clear;
    private ImageView iv_barcode_scanner, iv_magnifier;
    private EditText et_barcode, et_qty;
    /**
     * strFlag is written into each saved row: "1" when the item was found or by default, "0" when
     * PriceCheckBehavior "2" accepts an item missing from the lookup tables. strOldQty holds the
     * value last stored in the document for the item and is shown as a hint. strSalePrice starts
     * empty so that addItemTable and the price editor can compare it before any lookup has run.
     */
    private String strFlag, strItemCode, strContentDesc, strComment, itemName, strOldQty, strID, strSalePrice = "",
            strAfterEdit, strDepartment, strNetCost, strSupplier;
    /**
     * Stays empty when no lookup row supplied a barcode; addItemTable then uses the typed text
     * instead.
     */
    private String strBarcode = "";
    private ArrayList<BulkinsertModelOPdoc> BulkitemsDocument;
    private ArrayList<SpinnerItems> items;
    private Spinner sp_items;
    private TextView tv_title, tv_supplier, tv_department, tv_netcost, tv_sale_price;
    /**
     * Holds the error and no-item dialogs so that onStop and onDestroyView can dismiss one that is
     * still showing; successDialog uses its own local dialog instead.
     */
    private Dialog dialog;
    private SessionManagement sessionManagement;
    private DatabaseHelper db;
    private String strItemName;
    private String strDisableCammera, strPriceCheckBehaviour, strCountryPrefixMin, strCountryPrefixMax,
            strDocumentName, strAppUserName;
    /**
     * Read from the session. When true, a found item is saved automatically with its stored sale
     * price.
     */
    private boolean fastScanning;
    private String strDecimal;
    /**
     * Decimal places allowed by the price filter, which reads this field on every keystroke, and
     * also written into each saved row. Lookups, document matches and behaviour "2" change it.
     */
    private int maxDigitsAfterDecimalPoint = 2;
    private String strLanguage;
    private LinearLayout layout_price_verification, layout_fast_scanning, layout_existing_qty;
    private TextView tv_item_name;
    private TextView tv_item_qty;
    private TextView tv_item_desc;

    /**
     * Counts one Accept press made with an empty price field, so that the first such press only
     * moves focus and a later one saves. The No button in showMyDialog sets it back to 0.
     */
    private int count = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        sessionManagement = new SessionManagement(getActivity().getApplicationContext());
        // Session settings are read here because the choice of layout depends on the language;
        // onViewCreated reads most of them again, but strAppUserName is set only here.
        HashMap<String, String> user = sessionManagement.getDetails();
        strPriceCheckBehaviour = user.get("PriceCheckBehavior");
        strCountryPrefixMin = user.get("AddCountryPrefixMinLen");
        strCountryPrefixMax = user.get("AddCountryPrefixMaxLen");
        strLanguage = user.get("Language");
        strAppUserName = user.get("AppUsername");
        strDisableCammera = user.get("DisableCamera");
        // The separate right-to-left layout is used only on API 16 and below with the language
        // "HEB"; all other cases get the normal layout.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB")) {
            return inflater.inflate(R.layout.fragment_update_document_item_rtl, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_update_document_item, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        db = new DatabaseHelper(getActivity());

        sessionManagement = new SessionManagement(getActivity().getApplicationContext());
        // Every document query builds its table name from this document name and strAppUserName
        // from onCreateView, so onCreateView must have run first.
        strDocumentName = sessionManagement.getDocumentInfo().get("document_name");

        fastScanning = sessionManagement.fastScanning();

        HashMap<String, String> user = sessionManagement.getDetails();
        strPriceCheckBehaviour = user.get("PriceCheckBehavior");
        strCountryPrefixMin = user.get("AddCountryPrefixMinLen");
        strCountryPrefixMax = user.get("AddCountryPrefixMaxLen");

        // Item info placed in the session by the screen that opened this one. For a fresh entry
        // the keys are missing, and barcode, quantity and item code are then null.
        HashMap<String, String> additem = sessionManagement.getItemInfo();
        itemName = additem.get("item_name");
        String barcode = additem.get("barcode");
        String myItemCode = additem.get("item_code");
        strComment = additem.get("comment");
        strFlag = additem.get("flag");
        String myQty = additem.get("quantity");
        strAfterEdit = additem.get("after_edit");
        strID = additem.get("item_id");
        strDecimal = additem.get("decimal");

        // The stored value is fetched only when an item code was passed in; it becomes the
        // existing-value hint further down.
        if (myItemCode != null) {
            String tableName = MyStaticMethods.getTableName("PV_", strDocumentName, strAppUserName);
            strOldQty = db.getLastValueDocumentTable(tableName, myItemCode);
        }

        // A fresh entry has neither key, so it gets an empty comment and the found flag "1".
        if (strComment == null && strFlag == null) {
            strComment = "";
            strFlag = "1";
        }

        // Flag "0" in the session item info shows the item-created dialog for one second on
        // arrival.
        if (strFlag.equalsIgnoreCase("0")) {
            successDialog();
        }

        items = new ArrayList<>();
        BulkitemsDocument = new ArrayList<>();

        // Views are looked up through the host activity, so each id must be unique in its view
        // tree for the right view to be returned.
        layout_existing_qty = (LinearLayout) getActivity().findViewById(R.id.layout_existing_qty);
        layout_price_verification = (LinearLayout) getActivity().findViewById(R.id.layout_price_verification);
        layout_fast_scanning = (LinearLayout) getActivity().findViewById(R.id.layout_fast_scanning);
        layout_price_verification.setVisibility(View.VISIBLE);
        tv_item_desc = (TextView) getActivity().findViewById(R.id.tv_item_desc_update_document_item);
        tv_item_desc.setVisibility(View.GONE);

        tv_item_name = (TextView) getActivity().findViewById(R.id.tv_item_name_update_document_item);
        TextView tv_title_qty = (TextView) getActivity().findViewById(R.id.tv_qty_update_document_item);
        // The entry field's label is the sale-price text: et_qty takes a price on this screen,
        // even though the value is saved as the row's quantity.
        tv_title_qty.setText(getString(R.string.text_sale_price));
        tv_item_name.setHint(itemName);
        tv_item_qty = (TextView) getActivity().findViewById(R.id.tv_item_qty_update_document_item);
        tv_netcost = (TextView) getActivity().findViewById(R.id.tv_netcost_price_update_document_item);
        tv_supplier = (TextView) getActivity().findViewById(R.id.tv_supplier_name_update_document_item);
        tv_sale_price = (TextView) getActivity().findViewById(R.id.tv_saleprice_update_document_item);
        tv_department = (TextView) getActivity().findViewById(R.id.tv_department_update_document_item);
        iv_barcode_scanner = (ImageView) getActivity().findViewById(R.id.iv_barcode_scanner);
        // Any value containing "1" hides and disables the camera icon; a null value leaves it
        // shown.
        if (strDisableCammera != null)
            if (strDisableCammera.contains("1")) {
                iv_barcode_scanner.setEnabled(false);
                iv_barcode_scanner.setVisibility(View.GONE);
            }

        iv_magnifier = (ImageView) getActivity().findViewById(R.id.iv_magnifier);
        sp_items = (Spinner) getActivity().findViewById(R.id.items_spinner);
        // The adapter is built on the items list object itself, which setSpinnerItems refills when
        // the magnifier is pressed.
        SpinnerAdapter adapter = new SpinnerAdapter(items, getActivity(), new SpinnerAdapter.SpinnerListener() {
            @Override
            public void onSelected(int position) {
                Log.e("onSelected: ", "++--++--++--++--");
                // Picking an entry copies its barcode into the barcode field and disables the
                // spinner so the choice stays fixed; without fast scanning, focus then moves to
                // the price field.
                et_barcode.setText(items.get(position).getBarcode());

                sp_items.setSelection(position);
                sp_items.clearFocus();
                et_barcode.clearFocus();
                et_qty.clearFocus();
                sp_items.setEnabled(false);

                if (fastScanning) {
                    Log.e("onSelected: ", "fast");
                } else {
                    Log.e("onSelected: ", "not_fast");
                    et_qty.requestFocus();
                }
            }
        }, strLanguage);

        sp_items.setAdapter(adapter);

        // With a barcode passed in, a stored value of "0" hides the existing-value row; any other
        // value shows it with strOldQty as its hint.
        if (barcode != null) {
            if (myQty.equalsIgnoreCase("0")) {
                layout_existing_qty.setVisibility(View.INVISIBLE);
            } else {
                layout_existing_qty.setVisibility(View.VISIBLE);
                tv_item_qty.setHint(strOldQty);
            }
        }
        et_barcode = (EditText) getActivity().findViewById(R.id.et_barcode_update_document_item);
        et_barcode.requestFocus();
        et_qty = (EditText) getActivity().findViewById(R.id.et_quantity_update_document_item);
        // A stored "0" leaves the price field empty instead of showing 0.
        if (myQty != null) {
            if (!myQty.equalsIgnoreCase("0")) {
                et_qty.setText(myQty);
            }
        }
        // The price filter is installed here only when the session item carries a decimal setting;
        // otherwise it waits for a successful lookup in the focus listener.
        if (strDecimal != null) {
            maxDigitsAfterDecimalPoint = 2;
            et_qty.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);

            et_qty.setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                    // Builds the text as it would read after this edit and keeps the edit only if
                    // that text matches: up to seven integer digits with the first from 1 to 9,
                    // then an optional dot followed by at most maxDigitsAfterDecimalPoint digits.
                    // With the limit 2, "12.50" and ".5" pass, while "0.5", "12.505" and
                    // "12345678" are refused.
                    StringBuilder builder = new StringBuilder(dest);
                    builder.replace(dstart, dend, source
                            .subSequence(start, end).toString());
                    if (!builder.toString().matches(
                            "(([1-9]{1})([0-9]{0,6})?)?(\\.[0-9]{0,"
                                    + maxDigitsAfterDecimalPoint + "})?")) {

                        // Returning null keeps the edit and "" drops typed text. A deletion has an
                        // empty source, and returning the deleted span puts it back, so deleting
                        // the "1" from "10" is refused because "0" alone would not match.
                        if (source.length() == 0)
                            return dest.subSequence(dstart, dend);
                        return "";
                    }

                    return null;
                }
            }});
        }
        // This runs before the TextWatcher and the focus listener are attached, so it neither
        // clears the camera flag nor triggers a lookup.
        et_barcode.setText(barcode);

        // A barcode handed in from the session cannot be changed; only the price can, and focus
        // starts there.
        if (barcode != null) {
            et_barcode.setEnabled(false);
            et_qty.requestFocus();
        }

        btn_clear = (Button) getActivity().findViewById(R.id.btn_clear_update_document_item);
        btn_accept = (Button) getActivity().findViewById(R.id.btn_accept_update_document_item);
        btn_accept.setOnClickListener(this);
        btn_clear.setOnClickListener(this);
        iv_barcode_scanner.setOnClickListener(this);
        iv_magnifier.setOnClickListener(this);

        tv_title = (TextView) getActivity().findViewById(R.id.tv_title_add_new_item);

        // Editing an existing row ("Yes") hides the info panel. after_edit must be present in the
        // session item info for this check.
        if (strAfterEdit.equalsIgnoreCase("Yes")) {
            tv_title.setText(getActivity().getString(R.string.text_edit_record));
            layout_price_verification.setVisibility(View.INVISIBLE);
        } else {
            tv_title.setText(getActivity().getString(R.string.text_add_new_record));
        }

        et_barcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A barcode counts as valid when it is non-empty and contains no comma, semicolon
                // or space; the same test guards the other barcode handlers below.
                if (!et_barcode.getText().toString().equalsIgnoreCase("")
                        && !et_barcode.getText().toString().contains(",")
                        && !et_barcode.getText().toString().contains(";") && !et_barcode.getText().toString().contains(" ")
                        && !et_barcode.getText().toString().contains("  ")) {
                    // In fast mode the action only moves focus to the price field and forces the
                    // keyboard open, and the barcode field losing focus is what starts the lookup.
                    // Returning true consumes the action; without fast mode it returns false and
                    // the default handling goes on.
                    if (fastScanning) {
                        et_qty.clearFocus();
                        et_qty.requestFocus();

                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(getActivity().getCurrentFocus(), InputMethodManager.SHOW_FORCED);
                        return true;
                    }
                } else {
                    Snackbar snackbar = Snackbar.make(btn_accept, R.string.text_ivalid_barcode, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    et_barcode.requestFocus();
                }
                return false;
            }
        });
        et_qty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (!et_barcode.getText().toString().equalsIgnoreCase("")
                        && !et_barcode.getText().toString().contains(",")
                        && !et_barcode.getText().toString().contains(";") && !et_barcode.getText().toString().contains(" ")
                        && !et_barcode.getText().toString().contains("  ")) {
                    // An empty price takes the sale price from the last lookup, which is still ""
                    // before any lookup has run. Only the Done action saves, and it goes through
                    // btn_accept so the same checks apply.
                    if (et_qty.getText().toString().equalsIgnoreCase("")) {
                        et_qty.setText(strSalePrice);
                    }
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        btn_accept.performClick();
                    }
                } else if (et_barcode.getText().toString().contains(",") || et_barcode.getText().toString().contains(";")
                        || et_barcode.getText().toString().contains(" ") || et_barcode.getText().toString().contains("  ")) {
                    // An empty barcode does nothing here; only a barcode with a forbidden
                    // character shows the message.
                    Snackbar snackbar = Snackbar.make(btn_accept, R.string.text_ivalid_barcode, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    et_barcode.requestFocus();
                }
                return false;
            }
        });

        et_barcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // The lookup runs only when the barcode field loses focus while holding a valid
                // barcode and either the price field has gained focus or fast scanning is on.
                // Every other focus change, including the field gaining focus, empties the info
                // panel in the final else.
                if (!hasFocus && !et_barcode.getText().toString().equalsIgnoreCase("")
                        && !et_barcode.getText().toString().contains(",")
                        && !et_barcode.getText().toString().contains(";") && !et_barcode.getText().toString().contains(" ")
                        && !et_barcode.getText().toString().contains("  ")
                        && (et_qty.hasFocus() || fastScanning)) {
                    // getItemTable fills the str* fields from the lookup tables, or blanks them
                    // and sets strItemCode to the typed text when nothing matches.
                    boolean itemFound = getItemTable();
                    Log.e("++++ssss++++: ", String.valueOf(itemFound));
                    if (itemFound) {
                        strFlag = "1";
                        tv_item_name.setText(strItemName);
                        tv_item_desc.setText(strContentDesc);
                        tv_supplier.setText(strSupplier);
                        tv_netcost.setText(strNetCost);
                        tv_department.setText(strDepartment);
                        tv_sale_price.setText(strSalePrice);
                        Log.e("++++ssss++++1: ", strSalePrice);
                        layout_price_verification.setVisibility(View.VISIBLE);

                        // checkItemInDocument also replaces strItemName and
                        // maxDigitsAfterDecimalPoint from a row already in the document, and that
                        // limit then decides which filter is installed below.
                        if (checkItemInDocument()) {
                            layout_existing_qty.setVisibility(View.VISIBLE);
                            tv_item_qty.setHint(strOldQty);
                        } else {
                            layout_existing_qty.setVisibility(View.INVISIBLE);
                            tv_item_qty.setHint("0");
                        }


                        // Zero decimal places switches the field to whole numbers of at most 8
                        // characters; any positive value installs the same regular-expression
                        // filter as above with the current limit.
                        if (maxDigitsAfterDecimalPoint > 0) {
                            et_qty.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);

                            et_qty.setFilters(new InputFilter[]{new InputFilter() {
                                @Override
                                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                                           int dend) {

                                    StringBuilder builder = new StringBuilder(dest);
                                    builder.replace(dstart, dend,
                                            source.subSequence(start, end).toString());
                                    if (!builder.toString().matches(
                                            "(([1-9]{1})([0-9]{0,6})?)?(\\.[0-9]{0,"
                                                    + maxDigitsAfterDecimalPoint + "})?")) {

                                        if (source.length() == 0)
                                            return dest.subSequence(dstart, dend);
                                        return "";
                                    }

                                    return null;
                                }
                            }});

                        } else {
                            et_qty.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                            et_qty.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }

                        // Fast mode puts the stored sale price into the price field, disables the
                        // form and saves after one second through fastScanning().
                        if (fastScanning) {
                            et_qty.setText(strSalePrice);
                            et_qty.setEnabled(false);
                            btn_accept.setEnabled(false);
                            btn_clear.setEnabled(false);
                            fastScanning();
                        }

                    } else {
                        // An item missing from the lookup tables is handled by the
                        // PriceCheckBehavior setting, which must not be null: "0" rejects it with
                        // the not-found dialog, "2" accepts it as unknown, and any other value
                        // accepts it only when the document already holds it and otherwise offers
                        // to create it.
                        if (strPriceCheckBehaviour.equalsIgnoreCase("0")) {
                            errorDialog();
                            layout_existing_qty.setVisibility(View.INVISIBLE);
                            et_qty.setText("");
                            et_qty.setHint("");
                            tv_item_name.setText("");
                            tv_item_name.setHint("");
                            tv_item_qty.setText("");
                            tv_item_qty.setHint("");
                            tv_item_desc.setText("");
                        } else if (strPriceCheckBehaviour.equalsIgnoreCase("2")) {
                            // Rows saved from this branch carry flag "0" and allow three decimal
                            // places, unless a matching document row sets another limit in
                            // checkItemInDocument.
                            strFlag = "0";
                            maxDigitsAfterDecimalPoint = 3;
                            if (checkItemInDocument()) {
                                // strOldQty has just been reloaded by checkItemInDocument. The
                                // existing-value row is shown only for a positive number, so
                                // "0.00" leaves the row as it was.
                                double qty = Double.parseDouble(strOldQty);
                                if (qty > 0) {
                                    layout_existing_qty.setVisibility(View.VISIBLE);
                                    tv_item_qty.setHint(strOldQty);
                                }
                                tv_item_name.setText(strItemName);
                                tv_item_desc.setText(strContentDesc);
                                tv_supplier.setText(strSupplier);
                                tv_netcost.setText(strNetCost);
                                tv_department.setText(strDepartment);
                                tv_sale_price.setText(strSalePrice);
                                Log.e("++++ssss++++2: ", strSalePrice);
                                layout_price_verification.setVisibility(View.VISIBLE);
                                if (fastScanning) {
                                    et_qty.setText(strSalePrice);
                                    et_qty.setEnabled(false);
                                    btn_accept.setEnabled(false);
                                    btn_clear.setEnabled(false);
                                    fastScanning();
                                }
                            } else {
                                // Not in the document either: the panel shows the blanks that
                                // getItemTable left, and fast mode still saves the typed code,
                                // with an empty price that addItemTable turns into 0.00.
                                tv_item_name.setText(strItemName);
                                tv_item_desc.setText(strContentDesc);
                                tv_supplier.setText(strSupplier);
                                tv_netcost.setText(strNetCost);
                                tv_department.setText(strDepartment);
                                tv_sale_price.setText(strSalePrice);
                                Log.e("++++ssss++++3: ", strSalePrice);
                                layout_price_verification.setVisibility(View.VISIBLE);
                                if (fastScanning) {
                                    et_qty.setText(strSalePrice);
                                    et_qty.setEnabled(false);
                                    btn_accept.setEnabled(false);
                                    btn_clear.setEnabled(false);
                                    fastScanning();
                                }
                            }
                        } else {
                            // The flag is left unchanged here; an unknown item that is already in
                            // the document can be priced again.
                            if (checkItemInDocument()) {
                                double qty = Double.parseDouble(strOldQty);
                                if (qty > 0) {
                                    layout_existing_qty.setVisibility(View.VISIBLE);
                                    tv_item_qty.setHint(strOldQty);
                                }
                                tv_item_name.setText(strItemName);
                                tv_item_desc.setText(strContentDesc);
                                tv_supplier.setText(strSupplier);
                                tv_netcost.setText(strNetCost);
                                tv_department.setText(strDepartment);
                                tv_sale_price.setText(strSalePrice);
                                Log.e("++++ssss++++4: ", strSalePrice);
                                layout_price_verification.setVisibility(View.VISIBLE);
                                if (fastScanning) {
                                    et_qty.setText(strSalePrice);
                                    et_qty.setEnabled(false);
                                    btn_accept.setEnabled(false);
                                    btn_clear.setEnabled(false);
                                    fastScanning();
                                }
                            } else {
                                // Neither the lookup tables nor the document know the item, so the
                                // dialog offers to create it and the panel is cleared.
                                showMyDialog();
                                layout_existing_qty.setVisibility(View.INVISIBLE);
                                tv_item_name.setText("");
                                tv_item_name.setHint("");
                                tv_item_qty.setText("");
                                tv_item_qty.setHint("");
                                tv_item_desc.setText("");
                                tv_netcost.setText("");
                                tv_supplier.setText("");
                                tv_sale_price.setText("");
                                tv_department.setText("");
                                layout_price_verification.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                } else {
                    layout_existing_qty.setVisibility(View.INVISIBLE);
                    tv_item_name.setText("");
                    tv_item_name.setHint("");
                    tv_item_qty.setText("");
                    tv_item_qty.setHint("");
                    tv_item_desc.setText("");
                    tv_supplier.setText("");
                    tv_netcost.setText("");
                    tv_department.setText("");
                    tv_sale_price.setText("");
                    layout_price_verification.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Any change, typed or set by code, clears the session's camera flag; onActivityResult
        // sets it again after putting in a scanned code.
        et_barcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sessionManagement.setCamera(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // '*' becomes '.', and '#' is removed and moves focus to the price field, so the
                // barcode field loses focus and the lookup can start. replace() runs this watcher
                // again on the new text, which no longer holds either character, so it stops after
                // one extra pass.
                if (editable.toString().contains("*")) {
                    editable.replace(0, editable.length(),
                            new SpannableStringBuilder(editable.toString().replace("*", ".")));
                }
                if (editable.toString().contains("#")) {
                    editable.replace(0, editable.length(),
                            new SpannableStringBuilder(editable.toString().replace("#", "")));
                    et_qty.requestFocus();
                }
            }
        });
        et_qty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // In the price field '*' also becomes '.', while '#' is removed and presses Accept
                // instead of moving focus.
                if (editable.toString().contains("*")) {
                    editable.replace(0, editable.length(),
                            new SpannableStringBuilder(editable.toString().replace("*", ".")));
                }
                if (editable.toString().contains("#")) {
                    editable.replace(0, editable.length(),
                            new SpannableStringBuilder(editable.toString().replace("#", "")));
                    btn_accept.performClick();
                }
            }
        });
        et_barcode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                return false;
            }
        });

        // In fast mode, a new entry with flag "1" hides the fast-scanning section, and the camera
        // opens by itself when the session's camera flag is set and
        // ActivityDocumentItemsPriceV.strDelete is null.
        if (fastScanning) {
            if (strAfterEdit.equalsIgnoreCase("No") && strFlag.equalsIgnoreCase("1")) {
                layout_fast_scanning.setVisibility(View.GONE);
                if (sessionManagement.getCamera() && ActivityDocumentItemsPriceV.strDelete == null)
                    iv_barcode_scanner.performClick();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The typed text is the search for setSpinnerItems. An empty result shows the no-item
        // dialog for two seconds; otherwise performClick opens the spinner's list.
        if (v == iv_magnifier) {
            if (et_barcode.getText().toString().equalsIgnoreCase("")) {
                Snackbar snackbar = Snackbar.make(btn_accept, R.string.must_enter_value, Snackbar.LENGTH_SHORT);
                snackbar.show();
                et_barcode.requestFocus();
            } else {
                setSpinnerItems();
                if (items.size() < 1) {
                    noItemDialog();
                } else {
                    sp_items.performClick();
                }
            }
        }
        if (v == iv_barcode_scanner) {
            MyStaticMethods.hideKeyboard(getActivity());
            // forSupportFragment sends the result back to this fragment's onActivityResult. Only
            // one-dimensional formats are accepted, and the portrait capture screen is used.
            IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
            integrator.setPrompt("Scan a barcode");
            integrator.setOrientationLocked(true);
            integrator.setCaptureActivity(CaptureActivityPortrait.class);
            integrator.initiateScan();
        }
        if (v == btn_clear) {
            // Clear drops the session item info so a later visit starts as a new entry, enables a
            // barcode field that was fixed for a passed-in item, and sets the title back to the
            // add text.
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
            tv_netcost.setText("");
            tv_supplier.setText("");
            tv_sale_price.setText("");
            tv_department.setText("");
            layout_price_verification.setVisibility(View.INVISIBLE);
            tv_title.setText(getString(R.string.text_add_new_record));
        }
        if (v == btn_accept) {
            if (et_barcode.getText().toString().equalsIgnoreCase("")) {
                Snackbar snackbar = Snackbar.make(btn_accept, R.string.text_barcode_required, Snackbar.LENGTH_SHORT);
                snackbar.show();
                et_barcode.requestFocus();
            } else if (et_barcode.getText().toString().contains(",")
                    || et_barcode.getText().toString().contains(";") || et_barcode.getText().toString().contains(" ")
                    || et_barcode.getText().toString().contains("  ")) {
                Snackbar snackbar = Snackbar.make(btn_accept, R.string.text_ivalid_barcode, Snackbar.LENGTH_SHORT);
                snackbar.show();
                et_barcode.requestFocus();
            } else {
                // An empty price with the barcode focused first moves focus on, which runs the
                // lookup, and forces the keyboard open. Otherwise the first empty press only
                // focuses the price field and increments count; after that an empty price is
                // saved, and addItemTable then uses the sale price or 0.
                if (et_qty.getText().toString().equalsIgnoreCase("") && et_barcode.hasFocus()) {
                    et_qty.requestFocus();

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(getActivity().getCurrentFocus(), InputMethodManager.SHOW_FORCED);
                } else if (count == 0 && et_qty.getText().toString().equalsIgnoreCase("")) {
                    et_qty.requestFocus();
                    count++;
                } else if (strAfterEdit.equalsIgnoreCase("Yes")) {
                    updateItemTable();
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
                    tv_supplier.setText("");
                    tv_netcost.setText("");
                    tv_department.setText("");
                    tv_sale_price.setText("");
                    layout_price_verification.setVisibility(View.INVISIBLE);
                } else {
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
                    tv_netcost.setText("");
                    tv_supplier.setText("");
                    tv_sale_price.setText("");
                    tv_department.setText("");
                    layout_price_verification.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Resolves the barcode field against the lookup tables and returns true on a match, leaving
     * that row's values in the str* fields for the focus listener and addItemTable. The field must
     * be non-empty, and every caller checks this first.
     */
    private boolean getItemTable() {

        // One leading zero is removed in the field itself, so "0123" becomes "123". Both branches
        // call setText, and the barcode TextWatcher then clears the session camera flag.
        if (String.valueOf(et_barcode.getText().toString().charAt(0)).equalsIgnoreCase("0")) {
            et_barcode.setText(et_barcode.getText().toString().substring(1));
        } else {
            et_barcode.setText(et_barcode.getText().toString());
        }
        // The code is tried first as a barcode and then as an item code. Each loop copies the
        // columns 0 code, 1 barcode, 2 name, 3 sale price, 5 net cost, 6 supplier, 7 department, 8
        // content text and 9 decimals, so when several rows match, the last one's values remain.
        Cursor getItem = db.getItemByBarcode(et_barcode.getText().toString());
        if (getItem.moveToFirst()) {
            do {
                strItemName = getItem.getString(2);
                strItemCode = getItem.getString(0);
                strBarcode = getItem.getString(1);
                strDecimal = getItem.getString(9);
                strContentDesc = getItem.getString(8);
                strNetCost = getItem.getString(5);
                strSupplier = getItem.getString(6);
                strSalePrice = getItem.getString(3);
                strDepartment = getItem.getString(7);
                try {
                    // A blank or non-numeric decimals column is written to the crash report file
                    // instead of failing the lookup.
                    maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    LogAndCrashReport crashReport = new LogAndCrashReport();
                    crashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");
                }

                maxDigitsAfterDecimalPoint = 2;
            } while (getItem.moveToNext());
            return true;
        }
        Cursor getItemByItemCode = db.getItemByItemCode(et_barcode.getText().toString());
        if (getItemByItemCode.moveToFirst()) {
            do {
                strItemName = getItemByItemCode.getString(2);
                strItemCode = getItemByItemCode.getString(0);
                strBarcode = getItemByItemCode.getString(1);
                strDecimal = getItemByItemCode.getString(9);
                strContentDesc = getItemByItemCode.getString(8);
                strNetCost = getItemByItemCode.getString(5);
                strSupplier = getItemByItemCode.getString(6);
                strSalePrice = getItemByItemCode.getString(3);
                strDepartment = getItemByItemCode.getString(7);
                try {
                    maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    LogAndCrashReport crashReport = new LogAndCrashReport();
                    crashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");
                }

                maxDigitsAfterDecimalPoint = 2;
            } while (getItemByItemCode.moveToNext());
            return true;
        }

        // Both lengths come from the session and must be integer strings. A digits-only code whose
        // length lies within min and max has 7290000000000 added; with min 4 and max 7, "123456"
        // becomes 7290000123456, which is tried as a barcode and then as an item code.
        int min = Integer.parseInt(strCountryPrefixMin);
        int max = Integer.parseInt(strCountryPrefixMax);
        if (et_barcode.getText().toString().length() >= min && et_barcode.getText().toString().length() <= max
                && et_barcode.getText().toString().matches("[0-9]+")) {
            long input = Long.parseLong(et_barcode.getText().toString());
            long temp = input + 7290000000000L;
            Cursor getItemByTempBarcode = db.getItemByBarcode(String.valueOf(temp));
            if (getItemByTempBarcode.moveToFirst()) {
                do {
                    strItemName = getItemByTempBarcode.getString(2);
                    strItemCode = getItemByTempBarcode.getString(0);
                    strBarcode = getItemByTempBarcode.getString(1);
                    strDecimal = getItemByTempBarcode.getString(9);
                    strContentDesc = getItemByTempBarcode.getString(8);
                    strNetCost = getItemByTempBarcode.getString(5);
                    strSupplier = getItemByTempBarcode.getString(6);
                    strSalePrice = getItemByTempBarcode.getString(3);
                    strDepartment = getItemByTempBarcode.getString(7);
                    try {
                        maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        LogAndCrashReport crashReport = new LogAndCrashReport();
                        crashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");
                    }

                    maxDigitsAfterDecimalPoint = 2;
                } while (getItemByTempBarcode.moveToNext());
                return true;
            } else {
                Cursor getItemByItemCodeTemp = db.getItemByItemCode(String.valueOf(temp));
                if (getItemByItemCodeTemp.moveToFirst()) {
                    do {
                        strItemName = getItemByItemCodeTemp.getString(2);
                        strItemCode = getItemByItemCodeTemp.getString(0);
                        strBarcode = getItemByItemCodeTemp.getString(1);
                        strDecimal = getItemByItemCodeTemp.getString(9);
                        strContentDesc = getItemByItemCodeTemp.getString(8);
                        strNetCost = getItemByItemCodeTemp.getString(5);
                        strSupplier = getItemByItemCodeTemp.getString(6);
                        strSalePrice = getItemByItemCodeTemp.getString(3);
                        strDepartment = getItemByItemCodeTemp.getString(7);
                        try {
                            maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            LogAndCrashReport crashReport = new LogAndCrashReport();
                            crashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");
                        }

                        maxDigitsAfterDecimalPoint = 2;
                    } while (getItemByItemCodeTemp.moveToNext());
                    return true;
                }
            }
            // No match: the fields are blanked, the typed text becomes the item code and the
            // decimals become "0", so checkItemInDocument and addItemTable then work on the raw
            // code.
            strItemName = "";
            strItemCode = et_barcode.getText().toString();
            strDecimal = "0";
            strContentDesc = "";
            strSupplier = "";
            strNetCost = "";
            strDepartment = "";
            strSalePrice = "";
            strBarcode = "";
        } else if (et_barcode.getText().toString().length() == 13
                && et_barcode.getText().toString().startsWith("729")
                && et_barcode.getText().toString().matches("[0-9]+")) {
            // A 13-digit code starting with "729" is converted the other way: 7290000123456
            // becomes 123456. Leading zeros of the remainder are lost, so 7290000012345 gives
            // 12345.
            long input = Long.parseLong(et_barcode.getText().toString());
            long temp = input - 7290000000000L;
            Cursor getItemByTempBarcode = db.getItemByBarcode(String.valueOf(temp));
            if (getItemByTempBarcode.moveToFirst()) {
                do {
                    strItemName = getItemByTempBarcode.getString(2);
                    strItemCode = getItemByTempBarcode.getString(0);
                    strBarcode = getItemByTempBarcode.getString(1);
                    strDecimal = getItemByTempBarcode.getString(9);
                    strContentDesc = getItemByTempBarcode.getString(8);
                    strNetCost = getItemByTempBarcode.getString(5);
                    strSupplier = getItemByTempBarcode.getString(6);
                    strSalePrice = getItemByTempBarcode.getString(3);
                    strDepartment = getItemByTempBarcode.getString(7);
                    try {
                        maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        LogAndCrashReport crashReport = new LogAndCrashReport();
                        crashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");
                    }

                    maxDigitsAfterDecimalPoint = 2;
                } while (getItemByTempBarcode.moveToNext());
                return true;
            } else {
                Cursor getItemByItemCodeTemp = db.getItemByItemCode(String.valueOf(temp));
                if (getItemByItemCodeTemp.moveToFirst()) {
                    do {
                        strItemName = getItemByItemCodeTemp.getString(2);
                        strItemCode = getItemByItemCodeTemp.getString(0);
                        strBarcode = getItemByItemCodeTemp.getString(1);
                        strDecimal = getItemByItemCodeTemp.getString(9);
                        strContentDesc = getItemByItemCodeTemp.getString(8);
                        strNetCost = getItemByItemCodeTemp.getString(5);
                        strSupplier = getItemByItemCodeTemp.getString(6);
                        strSalePrice = getItemByItemCodeTemp.getString(3);
                        strDepartment = getItemByItemCodeTemp.getString(7);
                        try {
                            maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            LogAndCrashReport crashReport = new LogAndCrashReport();
                            crashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");
                        }

                        maxDigitsAfterDecimalPoint = 2;
                    } while (getItemByItemCodeTemp.moveToNext());
                    return true;
                }
            }
            strItemName = "";
            strItemCode = et_barcode.getText().toString();
            strDecimal = "0";
            strContentDesc = "";
            strSupplier = "";
            strNetCost = "";
            strDepartment = "";
            strSalePrice = "";
            strBarcode = "";
        } else {
            // Any other shape of code gets the same blanks without a second lookup.
            strItemName = "";
            strItemCode = et_barcode.getText().toString();
            strDecimal = "0";
            strContentDesc = "";
            strSupplier = "";
            strNetCost = "";
            strDepartment = "";
            strSalePrice = "";
            strBarcode = "";

        }
        return false;
    }

    /**
     * The dialog cannot be dismissed without an answer. Yes opens ActivityAddNewItemPV with the
     * typed code under the extra "Barcode" and closes this screen; No resets the empty-price
     * counter and selects the barcode text so the next scan or keystroke replaces it.
     */
    private void showMyDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setCancelable(false);
        alert.setMessage(getString(R.string.text_item_not_found_create));
        alert.setPositiveButton(getString(R.string.text_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent myInt = new Intent(getActivity(), ActivityAddNewItemPV.class);
                myInt.putExtra("Barcode", et_barcode.getText().toString());
                startActivity(myInt);
                dialog.cancel();
                getActivity().finish();
            }
        });

        alert.setNegativeButton(getString(R.string.text_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                count = 0;
                et_barcode.setSelection(et_barcode.getText().length());
                et_barcode.requestFocus();
                et_barcode.selectAll();
            }
        });


        AlertDialog alert1 = alert.create();
        alert1.show();
    }


    private void clearPref() {
        sessionManagement.clearItemInfo();
    }

    /**
     * Builds one document row from the values of the last lookup and the form, inserts it, then
     * closes this screen and opens the document list.
     */
    private void addItemTable() {
        // The list is emptied first so that addItemDocument receives only this row.
        BulkitemsDocument.clear();
        // The name text comes from the lookup and the hint from the session item; tempName prefers
        // the hint, so a session name wins over a looked-up one.
        tv_item_name.setText(strItemName);
        if (itemName == null) {
            tv_item_name.setHint("");
        } else {
            tv_item_name.setHint(itemName);
        }

        String tempName = "";
        if (tv_item_name.getHint().toString().equalsIgnoreCase("")) {
            tempName = tv_item_name.getText().toString();
        } else {
            tempName = tv_item_name.getHint().toString();
        }

        if (strItemCode == null) {
            strItemCode = et_barcode.getText().toString();
        }

        // The price field is parsed as a number: empty falls back to the stored sale price or 0, a
        // lone "." counts as 0, and "12.5" is stored as "12.50" after formatting to two places.
        double qty;
        if (et_qty.getText().toString().equalsIgnoreCase("")) {
            if (!strSalePrice.equalsIgnoreCase("")) {
                qty = Double.parseDouble(strSalePrice);
            } else {
                qty = 0;
            }
        } else {
            if (et_qty.getText().toString().equalsIgnoreCase(".")) {
                qty = 0;
            } else {
                qty = Double.parseDouble(et_qty.getText().toString());
            }
        }

        if (strBarcode.equalsIgnoreCase("")) {
            strBarcode = et_barcode.getText().toString();
        }

        // With no name from either source, the barcode text becomes both the displayed name and
        // the temporary name.
        if (tv_item_name.getText().toString().equalsIgnoreCase("") && tv_item_name.getHint().toString().equalsIgnoreCase("")) {
            tv_item_name.setText(et_barcode.getText().toString());
            tempName = et_barcode.getText().toString();
        }

        // Order matters: MoveToModelDoc reads these by position as 0 code, 1 barcode, 2 price, 3
        // flag, 4 name hint, 5 temporary name, 6 comment and 7 decimals.
        String[] demoDoc = {strItemCode, strBarcode, String.format("%.2f", qty), strFlag, tv_item_name.getHint().toString(), tempName, strComment, String.valueOf(maxDigitsAfterDecimalPoint)};

        MoveToModelDoc(demoDoc);
        String tableName = MyStaticMethods.getTableName("PV_", strDocumentName, strAppUserName);
        long result = db.addItemDocument(BulkitemsDocument, tableName);
        // Only a positive insert result marks the session as changed.
        if (result > 0) {
            sessionManagement.setChange();
        }
        // This screen is finished, so Back from the list does not return to it.
        Intent myInt = new Intent(getActivity(), ActivityDocumentItemsPriceV.class);
        myInt.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getActivity().finish();
        startActivity(myInt);
        et_barcode.requestFocus();
    }

    /**
     * Appends one model to BulkitemsDocument. The array needs at least eight entries, in the order
     * addItemTable builds them.
     */
    public void MoveToModelDoc(String[] objects) {

        BulkinsertModelOPdoc bulkitemsDocument = new BulkinsertModelOPdoc();
        bulkitemsDocument.setItemCode(objects[0]);
        bulkitemsDocument.setBarcode(objects[1]);
        bulkitemsDocument.setQuantity(objects[2]);
        bulkitemsDocument.setFoundFlag(objects[3]);
        bulkitemsDocument.setItemName(objects[4]);
        bulkitemsDocument.setTempItemName(objects[5]);
        bulkitemsDocument.setCommentText(objects[6]);
        bulkitemsDocument.setDecimal(objects[7]);

        BulkitemsDocument.add(bulkitemsDocument);
    }

    /**
     * Only the quantity of the row identified by strID, from the session item info, is changed. An
     * empty field or a lone "." stores 0.00.
     */
    private void updateItemTable() {
        double qty;
        if (et_qty.getText().toString().equalsIgnoreCase("") || et_qty.getText().toString().equalsIgnoreCase(".")) {
            qty = 0;
        } else {
            qty = Double.parseDouble(et_qty.getText().toString());
        }

        // Writes to the same document table as addItemTable and returns to the list in the same
        // way.
        String tableName = MyStaticMethods.getTableName("PV_", strDocumentName, strAppUserName);
        long result = db.updateItemDocument(new String[]{strID, String.format("%.2f", qty)}, tableName);
        if (result > 0) {
            sessionManagement.setChange();
        }
        Intent myInt = new Intent(getActivity(), ActivityDocumentItemsPriceV.class);
        myInt.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getActivity().finish();
        startActivity(myInt);
        et_barcode.requestFocus();
    }

    /**
     * Looks for strItemCode in the current document table, first as a barcode and then as an item
     * code. On a match it takes the name from column 5 and the decimals from column 7, which must
     * be an integer string, and reloads strOldQty using the row's code from column 0. Without a
     * match it changes nothing and returns false.
     */
    private boolean checkItemInDocument() {
        String tableName = MyStaticMethods.getTableName("PV_", strDocumentName, strAppUserName);
        Cursor getItem = db.getItemDocumentByBarcode(strItemCode, tableName);
        if (getItem.moveToFirst()) {
            strItemName = getItem.getString(5);
            String itemCode = getItem.getString(0);
            maxDigitsAfterDecimalPoint = Integer.parseInt(getItem.getString(7));

            String tableName1 = MyStaticMethods.getTableName("PV_", strDocumentName, strAppUserName);
            strOldQty = db.getLastValueDocumentTable(tableName1, itemCode);
            return true;
        }
        Cursor getItemByItemCode = db.getItemDocumentByItemcode(strItemCode, tableName);
        if (getItemByItemCode.moveToFirst()) {
            strItemName = getItemByItemCode.getString(5);
            String itemCode = getItemByItemCode.getString(0);
            maxDigitsAfterDecimalPoint = Integer.parseInt(getItemByItemCode.getString(7));

            String tableName1 = MyStaticMethods.getTableName("PV_", strDocumentName, strAppUserName);
            strOldQty = db.getLastValueDocumentTable(tableName1, itemCode);
            return true;
        }
        return false;
    }

    /**
     * Shows the item-created layout for one second. The dialog is held only in a local, so onStop
     * does not dismiss it.
     */
    private void successDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_item_created);
        dialog.setCancelable(false); // to make sure dialog is not cancelled by
        // touching out side of it.

        dialog.show();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 1000);
    }

    /**
     * Stored in the dialog field so that onStop and onDestroyView can close it. After one second
     * it closes and the whole barcode is selected, so a new scan replaces it.
     */
    private void errorDialog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_item_not_found);
        dialog.setCancelable(false); // to make sure dialog is not cancelled by
        // touching out side of it.

        dialog.show();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                et_barcode.setSelection(0, et_barcode.getText().toString().length());
                et_barcode.requestFocus();
            }
        }, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult gives null for a request that IntentIntegrator did not start, and
        // that case leads to the toast.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            try {
                String scanContent = scanningResult.getContents();

                // A cancelled scan gives null contents, and charAt then throws into the catch,
                // leaving the form unchanged. One leading zero is dropped, as in getItemTable; with
                // the barcode field focused, the lookup that the focus move runs drops it.
                if (String.valueOf(scanContent.charAt(0)).equalsIgnoreCase("0") && !et_barcode.hasFocus()) {
                    et_barcode.setText(scanContent.substring(1));
                } else {
                    et_barcode.setText(scanContent);
                }
                et_qty.clearFocus();
                et_qty.requestFocus();
                // After setText, whose TextWatcher clears the camera flag.
                sessionManagement.setCamera(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Toast toast = Toast.makeText(getActivity(), "No scan data received!", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the field also clears the camera flag through the TextWatcher.
        et_barcode.setText("");
        et_barcode.setHint("");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStop also runs when the scanner screen covers this one, so a scanned code arrives in
        // an empty barcode field.
        et_barcode.setText("");
        et_barcode.setHint("");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Refills the adapter's list from a query on the typed text. Column 0 is the barcode and
     * column 1 the name, and a barcode already seen is skipped, so each barcode appears once.
     */
    private void setSpinnerItems() {
        Cursor getItems = db.getSpinnerItem(et_barcode.getText().toString());
        ArrayList<String> names = new ArrayList<>();

        items.clear();
        if (getItems.moveToFirst()) {
            do {
                SpinnerItems spinnerItems = new SpinnerItems();
                spinnerItems.setItemName(getItems.getString(1));
                spinnerItems.setBarcode(getItems.getString(0));

                if (!names.contains(getItems.getString(0))) {
                    names.add(getItems.getString(0));
                    items.add(spinnerItems);
                }

            } while (getItems.moveToNext());
        }
    }


    /**
     * Same pattern as errorDialog, but held for two seconds.
     */
    private void noItemDialog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_no_item);
        dialog.setCancelable(false); // to make sure dialog is not cancelled by
        // touching out side of it.

        dialog.show();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                et_barcode.setSelection(0, et_barcode.getText().toString().length());
                et_barcode.requestFocus();
            }
        }, 2000);
    }

    /**
     * Delays the save by one second. isAdded skips it if the fragment was removed in the meantime,
     * since addItemTable needs the activity.
     */
    private void fastScanning() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    addItemTable();
                }
            }
        }, 1000);
    }
}
