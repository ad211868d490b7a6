/*
 * Drives the add-or-edit screen for one line of a stock order document. The user types, scans or
 * searches for a code, the code is looked up in the item lookup table, and its details are shown
 * along with any quantity already in the document. On accept, a row is written to the per-document
 * table named from the SO_ prefix, the document name and the app user. Settings, the document name
 * and an item preset arrive through SessionManagement, and clearPref drops the preset after each
 * save or clear. The barcode field losing focus is what starts a lookup, so every path that moves
 * focus to the quantity field also triggers one; saving finishes the host activity and starts
 * ActivityDocumentItemsStockOrder.
 */
package lorralia.stockorder;

import android.app.Dialog;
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
import com.example.fostersoftsol03.profileageapp.stockorder.ActivityAddNewItemSO;
import com.example.fostersoftsol03.profileageapp.stockorder.ActivityDocumentItemsStockOrder;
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
 * Implements OnClickListener once for the magnifier, scanner, clear and accept views; onClick
 * tells them apart by reference.
 */
public class FragmentUpdateDocumentItemSO extends Fragment implements View.OnClickListener {

    private EditText et_barcode, et_qty;
    private Button btn_accept, btn_clear;
    private TextView tv_title, tv_supplier, tv_stock, tv_cost, tv_item_qty, tv_item_desc, tv_item_name, tv_net_cost;
    /**
     * Details of the current item, filled by getItemTable and partly overwritten by
     * checkItemInDocument. strBarcode starts as an empty string because addItemTable calls
     * equalsIgnoreCase on it even when no lookup has run.
     */
    private String strID, strItemName, strComment, strFlag, strItemCode, strBarcode = "", strContentDesc, strNetCost, strSupplier, strCost, strStock;
    /**
     * strOldQty is the summed quantity already in the document, kept as text; strDecimal is the
     * item's allowed decimal places, also as text, parsed into maxDigitsAfterDecimalPoint.
     */
    private String strDecimal, strOldQty, itemName, strDisableCammera;
    /**
     * Fast-scanning mode from the session: each found code is saved with quantity 1 without
     * pressing accept.
     */
    private boolean fastScanning;
    /**
     * Decimal places allowed in the quantity field. Both quantity filters build their pattern from
     * this field on every keystroke, so a later change here takes effect in a filter that is
     * already installed.
     */
    private int maxDigitsAfterDecimalPoint = 0;
    private DatabaseHelper db;
    /**
     * Settings read from the session user details; StockOrderBehavior values 0, 2 and anything
     * else select different handling of unknown codes.
     */
    private String strAfterEdit, strStockOrderBehaviour, strCountryPrefixMin, strCountryPrefixMax, strLanguage, strAppUserName;
    private SessionManagement sessionManagement;
    private ImageView iv_barcode_scanner, iv_magnifier;
    private String strDocumentName;
    /**
     * Search results for the magnifier. The same list object is given to the SpinnerAdapter and
     * refilled in place by setSpinnerItems.
     */
    private ArrayList<SpinnerItems> items;
    private Spinner sp_items;
    /**
     * Holds the last error or no-item dialog so onStop and onDestroyView can dismiss it if it is
     * still showing.
     */
    private Dialog dialog;
    /**
     * One-row batch passed to DatabaseHelper.addItemDocument; addItemTable clears it before each
     * insert.
     */
    private ArrayList<BulkinsertModelOPdoc> BulkitemsDocument;
    private LinearLayout layout_existing_qty, layout_stock_order, layout_fast_scanning;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Settings are read here, before any view exists, because the language value chooses which
        // layout to inflate.
        sessionManagement = new SessionManagement(getActivity().getApplicationContext());
        HashMap<String, String> user_SO = sessionManagement.getDetails();
        strStockOrderBehaviour = user_SO.get("StockOrderBehavior");
        strCountryPrefixMin = user_SO.get("AddCountryPrefixMinLen");
        strCountryPrefixMax = user_SO.get("AddCountryPrefixMaxLen");
        strLanguage = user_SO.get("Language");
        strAppUserName = user_SO.get("AppUsername");
        strDisableCammera = user_SO.get("DisableCamera");


        // Devices at or below JELLY_BEAN whose language is HEB get the separate RTL layout; every
        // other case uses the default layout.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN &&
                strLanguage.equalsIgnoreCase("HEB")) {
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
        // The document name picks the table that every document read and write below uses.
        HashMap<String, String> myDocument = sessionManagement.getDocumentInfo();
        strDocumentName = myDocument.get("document_name");
        // Read once here; the lambdas and focus handler below use this field for the rest of the
        // screen's life.
        fastScanning = sessionManagement.fastScanning();
        HashMap<String, String> user = sessionManagement.getDetails();
        strStockOrderBehaviour = user.get("StockOrderBehavior");
        strCountryPrefixMin = user.get("AddCountryPrefixMinLen");
        strCountryPrefixMax = user.get("AddCountryPrefixMaxLen");

        // Item preset stored in the session by the screen that opened this one. The code checks
        // the barcode, item code, comment and flag for null, so a fresh add may arrive without
        // them.
        HashMap<String, String> item = sessionManagement.getItemInfo();
        itemName = item.get("item_name");
        String barcode = item.get("barcode");
        String itemCode = item.get("item_code");
        strComment = item.get("comment");
        strFlag = item.get("flag");
        String myQty = item.get("quantity");
        strAfterEdit = item.get("after_edit");
        strID = item.get("item_id");
        strDecimal = item.get("decimal");
        // Behaviour 2 forces three decimals whatever the preset says: strDecimal becomes "3", and
        // the parse further down turns it back into 3.
        if (strStockOrderBehaviour.equalsIgnoreCase("2")) {
            maxDigitsAfterDecimalPoint = 3;
            strDecimal = "3";
        }
        // The existing quantity for a preset item code is fetched up front so the
        // existing-quantity row can be shown before any lookup.
        if (itemCode != null) {
            strOldQty = db.getQtySumDocumentTable(MyStaticMethods.getTableName("SO_", strDocumentName, strAppUserName), itemCode);
        }

        // With neither a comment nor a flag in the session, the line is treated as a found item
        // with an empty comment.
        if (strComment == null && strFlag == null) {
            strComment = "";
            strFlag = "1";
        }
        // A preset flag of 0 shows the one-second item-created dialog.
        if (strFlag.equalsIgnoreCase("0")) {
            successDialog();
        }

        items = new ArrayList<>();

        BulkitemsDocument = new ArrayList<>();

        // Every view below is looked up through the host activity rather than through the view
        // passed in.
        layout_existing_qty = (LinearLayout) getActivity().findViewById(R.id.layout_existing_qty);
        layout_stock_order = (LinearLayout) getActivity().findViewById(R.id.layout_stock_order);
        layout_fast_scanning = (LinearLayout) getActivity().findViewById(R.id.layout_fast_scanning);

        // The stock panel starts visible; edit mode further down hides it, and the focus handler
        // toggles it per lookup.
        layout_stock_order.setVisibility(View.VISIBLE);
        tv_item_desc = (TextView) getActivity().findViewById(R.id.tv_item_desc_update_document_item);
        tv_item_desc.setVisibility(View.GONE);
        tv_item_name = (TextView) getActivity().findViewById(R.id.tv_item_name_update_document_item);
        tv_item_name.setHint(itemName);
        tv_item_qty = (TextView) getActivity().findViewById(R.id.tv_item_qty_update_document_item);
        tv_net_cost = (TextView) getActivity().findViewById(R.id.tv_netcost_update_document_item);
        tv_cost = (TextView) getActivity().findViewById(R.id.tv_cost_update_document_item);
        tv_stock = (TextView) getActivity().findViewById(R.id.tv_stock_update_document_item);
        tv_supplier = (TextView) getActivity().findViewById(R.id.tv_supplier_name_update_document_item1);

        iv_barcode_scanner = (ImageView) getActivity().findViewById(R.id.iv_barcode_scanner);
        // Any DisableCamera value containing 1 hides and disables the scanner icon; a null setting
        // leaves it usable.
        if (strDisableCammera != null) {
            if (strDisableCammera.contains("1")) {
                iv_barcode_scanner.setEnabled(false);
                iv_barcode_scanner.setVisibility(View.GONE);
            }
        }
        iv_magnifier = (ImageView) getActivity().findViewById(R.id.iv_magnifier);

        sp_items = (Spinner) getActivity().findViewById(R.id.items_spinner);
        // Picking a search result copies its barcode into the barcode field, clears focus
        // everywhere and locks the spinner. Outside fast-scanning mode the quantity field then
        // takes focus for entry.
        SpinnerAdapter adapter = new SpinnerAdapter(items, getActivity(), new SpinnerAdapter.SpinnerListener() {
            @Override
            public void onSelected(int position) {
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

        // For a preset barcode, the existing-quantity row appears only when the preset quantity is
        // not 0 and the document already holds more than zero of the item.
        if (barcode != null) {
            if (myQty.equalsIgnoreCase("0")) {
                layout_existing_qty.setVisibility(View.INVISIBLE);
            } else {
                if (Double.parseDouble(strOldQty) > 0) {
                    layout_existing_qty.setVisibility(View.VISIBLE);
                    tv_item_qty.setHint(strOldQty);
                } else {
                    layout_existing_qty.setVisibility(View.INVISIBLE);
                }
            }

        }

        // The barcode field is focused first, so the first move to the quantity field counts as a
        // focus loss and runs the lookup.
        et_barcode = (EditText) getActivity().findViewById(R.id.et_barcode_update_document_item);
        et_barcode.requestFocus();
        et_qty = (EditText) getActivity().findViewById(R.id.et_quantity_update_document_item);
        // A preset quantity of 0 counts as none and leaves the field empty.
        if (myQty != null && !myQty.equalsIgnoreCase("0")) {
            et_qty.setText(myQty);
        }
        // When decimals are allowed, the quantity field gets a decimal keyboard and a filter that
        // checks the whole text as it would read after each edit.
        if (strDecimal != null) {
            maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
            if (maxDigitsAfterDecimalPoint > 0) {
                et_qty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                InputFilter[] PRICE_FILTERS = new InputFilter[]{new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        StringBuilder builder = new StringBuilder(dest);
                        builder.replace(dstart, dend, source.subSequence(start, end).toString());
                        if (!builder.toString().matches("(([1-9]{1})([0-9]{0,6})?)?(\\.[0-9]{0,"
                                + maxDigitsAfterDecimalPoint + "})?")) {
                            // A rejected deletion returns the removed characters, which undoes it.
                            // For example, deleting the 1 from "10" would leave "0", which fails,
                            // so "10" stays. A rejected insertion returns an empty string, and
                            // returning null keeps the edit as typed.
                            if (source.length() == 0)
                                return dest.subSequence(dstart, dend);
                            return "";
                        }
                        return null;
                    }
                }};
                et_qty.setFilters(PRICE_FILTERS);
            }
        }

        // The preset barcode is written after the filters are in place. When one is given, the
        // field is locked and focus goes straight to the quantity.
        et_barcode.setText(barcode);
        if (barcode != null) {
            et_barcode.setEnabled(false);
            et_qty.requestFocus();
        }
        // Both buttons and both icons share this fragment's onClick.
        btn_clear = (Button) getActivity().findViewById(R.id.btn_clear_update_document_item);
        btn_accept = (Button) getActivity().findViewById(R.id.btn_accept_update_document_item);
        btn_accept.setOnClickListener(this);
        btn_clear.setOnClickListener(this);

        iv_barcode_scanner.setOnClickListener(this);
        iv_magnifier.setOnClickListener(this);

        tv_title = (TextView) getActivity().findViewById(R.id.tv_title_add_new_item);
        // Edit mode (after_edit Yes) hides the stock panel and makes accept update the existing
        // row by id instead of inserting.
        if (strAfterEdit.equalsIgnoreCase("Yes")) {
            tv_title.setText(getActivity().getString(R.string.text_edit_record));
            layout_stock_order.setVisibility(View.INVISIBLE);
        } else {
            tv_title.setText(getActivity().getString(R.string.text_add_new_record));
        }

        // The barcode IME action only validates. An empty code, or one containing a comma,
        // semicolon or space, shows the invalid-barcode message and keeps focus.
        et_barcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (et_barcode.getText().toString().equalsIgnoreCase("") ||
                        et_barcode.getText().toString().contains(",") ||
                        et_barcode.getText().toString().contains(";") ||
                        et_barcode.getText().toString().contains(" ") ||
                        et_barcode.getText().toString().contains("  ")) {
                    Snackbar snackbar = Snackbar
                            .make(btn_accept, R.string.text_ivalid_barcode, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    et_barcode.requestFocus();

                } else {
                    // In fast-scanning mode a valid code moves focus to the quantity field, which
                    // runs the lookup through the focus handler, forces the keyboard open and
                    // consumes the action.
                    if (fastScanning) {
                        et_qty.clearFocus();
                        et_qty.requestFocus();
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(getActivity().getCurrentFocus(), InputMethodManager.SHOW_FORCED);
                        return true;
                    }

                }
                return false;
            }
        });

        // Quantity IME action: with both fields filled and a valid barcode, DONE presses accept.
        // An invalid separator in the barcode sends focus back there, while empty fields on their
        // own do nothing.
        et_qty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (et_barcode.getText().toString().equalsIgnoreCase("") ||
                        et_qty.getText().toString().equalsIgnoreCase("") ||
                        et_barcode.getText().toString().contains(",") ||
                        et_barcode.getText().toString().contains(";") ||
                        et_barcode.getText().toString().contains(" ") ||
                        et_barcode.getText().toString().contains("  ")) {
                    if (et_barcode.getText().toString().contains(",") ||
                            et_barcode.getText().toString().contains(";") ||
                            et_barcode.getText().toString().contains(" ") ||
                            et_barcode.getText().toString().contains("  ")) {
                        Snackbar snackbar = Snackbar
                                .make(btn_accept, R.string.text_ivalid_barcode, Snackbar.LENGTH_SHORT);
                        snackbar.show();
                        et_barcode.requestFocus();
                    }


                } else {
                    // Only DONE saves; other actions fall through and return false, so default
                    // handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        btn_accept.performClick();
                    }

                }
                return false;
            }
        });

        // Central lookup. It runs when the barcode field loses focus with a usable code, and only
        // if focus went to the quantity field or fast scanning is on. Any other focus loss, an
        // invalid code, or the barcode field gaining focus clears the item details and the
        // quantity.
        et_barcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (et_barcode.getText().toString().equalsIgnoreCase("") ||
                            et_barcode.getText().toString().contains(",") ||
                            et_barcode.getText().toString().contains(";") ||
                            et_barcode.getText().toString().contains(" ") ||
                            et_barcode.getText().toString().contains("  ")) {

                        // An invalid or empty code resets every detail view and hides both panels.
                        layout_existing_qty.setVisibility(View.INVISIBLE);
                        tv_item_name.setText("");
                        tv_item_name.setHint("");
                        et_qty.setText("");
                        tv_item_qty.setText("");
                        tv_item_qty.setHint("");
                        tv_item_desc.setText("");
                        tv_cost.setText("");
                        tv_stock.setText("");
                        tv_net_cost.setText("");
                        tv_supplier.setText("");
                        layout_stock_order.setVisibility(View.INVISIBLE);

                    } else {
                        if (et_qty.hasFocus() || fastScanning) {
                            // getItemTable fills the str* fields. checkItemInDocument, called
                            // after it, can overwrite strItemName, maxDigitsAfterDecimalPoint and
                            // strOldQty from the document row.
                            boolean itemFound = getItemTable();
                            if (itemFound) {
                                // A lookup hit marks the line as found.
                                strFlag = "1";
                                tv_item_name.setText(strItemName);
                                tv_item_desc.setText(strContentDesc);
                                tv_cost.setText(strCost);
                                tv_stock.setText(strStock);
                                tv_net_cost.setText(strNetCost);
                                tv_supplier.setText(strSupplier);
                                layout_stock_order.setVisibility(View.VISIBLE);
                                // If the item is already in the document, the summed quantity is
                                // shown only when it is above zero. The name shown stays the
                                // lookup name, because it was set before this call.
                                if (checkItemInDocument()) {
                                    double qty = Double.parseDouble(strOldQty);
                                    if (qty > 0) {
                                        layout_existing_qty.setVisibility(View.VISIBLE);
                                        tv_item_qty.setHint(strOldQty);
                                    }
                                } else {
                                    layout_existing_qty.setVisibility(View.INVISIBLE);
                                    tv_item_qty.setHint("0");
                                }
                                // The filters are reinstalled because the lookup may have changed
                                // the decimal count. An item with no decimals gets an integer
                                // keyboard with an eight-character length cap instead of the
                                // pattern filter.
                                if (maxDigitsAfterDecimalPoint > 0) {
                                    et_qty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                    InputFilter[] PRICE_FILTERS = new InputFilter[]{new InputFilter() {

                                        @Override
                                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                            StringBuilder builder = new StringBuilder(dest);
                                            builder.replace(dstart, dend, source.subSequence(start, end).toString());
                                            if (!builder.toString().matches("(([1-9]{1})([0-9]{0,6})?)?(\\.[0-9]{0,"
                                                    + maxDigitsAfterDecimalPoint + "})?")) {
                                                if (source.length() == 0)
                                                    return dest.subSequence(dstart, dend);
                                                return "";
                                            }
                                            return null;
                                        }
                                    }};
                                    et_qty.setFilters(PRICE_FILTERS);
                                } else {
                                    et_qty.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                                    et_qty.setInputType(InputType.TYPE_CLASS_NUMBER);
                                }
                                Log.e("onFocusChange1: ", String.valueOf(fastScanning));
                                // Fast scanning takes quantity 1, locks the quantity field and
                                // both buttons, and schedules the save one second later.
                                if (fastScanning) {
                                    et_qty.setText("1");
                                    et_qty.setEnabled(false);
                                    btn_accept.setEnabled(false);
                                    btn_clear.setEnabled(false);
                                    fastScanning();
                                }
                            } else {
                                // Unknown code. Behaviour 0 rejects it with the timed not-found
                                // dialog and clears the details.
                                if (strStockOrderBehaviour.equalsIgnoreCase("0")) {
                                    errorDialog();
                                    layout_existing_qty.setVisibility(View.INVISIBLE);
                                    et_qty.setText("");
                                    et_qty.setHint("");
                                    tv_item_name.setText("");
                                    tv_item_name.setHint("");
                                    tv_item_qty.setText("");
                                    tv_item_qty.setHint("");
                                    tv_item_desc.setText("");
                                } else if (strStockOrderBehaviour.equalsIgnoreCase("2")) {
                                    maxDigitsAfterDecimalPoint = 3;
                                    strFlag = "0";
                                    if (checkItemInDocument()) {
                                        double qty = Double.parseDouble(strOldQty);
                                        if (qty > 0) {
                                            Log.e("SO1: ", "found");
                                            layout_existing_qty.setVisibility(View.VISIBLE);
                                            tv_item_qty.setHint(strOldQty);
                                        }

                                        tv_item_name.setText(strItemName);
                                        tv_item_desc.setText(strContentDesc);


                                        Log.e("onFocusChange2: ", String.valueOf(fastScanning));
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


                                        Log.e("onFocusChange2: ", String.valueOf(fastScanning));
                                        if (fastScanning) {
                                            et_qty.setText("1");
                                            et_qty.setEnabled(false);
                                            btn_accept.setEnabled(false);
                                            btn_clear.setEnabled(false);
                                            fastScanning();
                                        }

                                    }

                                } else {
                                    Log.e("checkIt()......: ", String.valueOf(checkItemInDocument()));
                                    if (checkItemInDocument()) {
                                        double qty = Double.parseDouble(strOldQty);
                                        if (qty > 0) {
                                            layout_existing_qty.setVisibility(View.VISIBLE);
                                            tv_item_qty.setHint(strOldQty);
                                        }

                                        tv_item_name.setText(strItemName);
                                        tv_item_desc.setText(strContentDesc);


                                        Log.e("onFocusChange2: ", String.valueOf(fastScanning));
                                        if (fastScanning) {
                                            et_qty.setText("1");
                                            et_qty.setEnabled(false);
                                            btn_accept.setEnabled(false);
                                            btn_clear.setEnabled(false);
                                            fastScanning();
                                        }

                                    } else {
                                        // Otherwise showMyDialog offers to create the item, and
                                        // the details are cleared while it waits for an answer.
                                        showMyDialog();
                                        layout_existing_qty.setVisibility(View.INVISIBLE);
                                        tv_item_name.setText("");
                                        tv_item_name.setHint("");
                                        tv_item_qty.setText("");
                                        tv_item_qty.setHint("");
                                        tv_item_desc.setText("");
                                        tv_net_cost.setText("");
                                        tv_cost.setText("");
                                        tv_stock.setText("");
                                        tv_supplier.setText("");
                                        layout_stock_order.setVisibility(View.INVISIBLE);
                                    }

                                }


                            }
                        } else {
                            // The lookup is skipped when, outside fast-scanning mode, focus moved
                            // somewhere other than the quantity field.
                            layout_existing_qty.setVisibility(View.INVISIBLE);
                            tv_item_name.setText("");
                            tv_item_name.setHint("");
                            et_qty.setText("");
                            tv_item_qty.setText("");
                            tv_item_qty.setHint("");
                            tv_item_desc.setText("");
                            tv_cost.setText("");
                            tv_stock.setText("");
                            tv_net_cost.setText("");
                            tv_supplier.setText("");
                            layout_stock_order.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    // Gaining focus wipes the details and the typed quantity, so editing the code
                    // again starts from empty fields.
                    layout_existing_qty.setVisibility(View.INVISIBLE);
                    tv_item_name.setText("");
                    tv_item_name.setHint("");
                    et_qty.setText("");
                    tv_item_qty.setText("");
                    tv_item_qty.setHint("");
                    tv_item_desc.setText("");
                    tv_cost.setText("");
                    tv_stock.setText("");
                    tv_net_cost.setText("");
                    tv_supplier.setText("");
                    layout_stock_order.setVisibility(View.INVISIBLE);
                }

            }
        });
        et_barcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            // Scanner and keypad shortcuts. A '*' becomes a decimal point, and a '#' is removed
            // and moves focus to the quantity, which starts the lookup; for example, "123#"
            // becomes "123". Replacing the Editable calls this watcher again, but the character is
            // already gone, so the second pass changes nothing.
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().contains("*")) {
                    editable.replace(0, editable.length(), new SpannableStringBuilder(editable.toString().replace("*", ".")));
                }
                if (editable.toString().contains("#")) {
                    editable.replace(0, editable.length(), new SpannableStringBuilder(editable.toString().replace("#", "")));
                    et_qty.requestFocus();
                }
            }
        });
        et_qty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Any quantity edit clears the camera flag, so onViewCreated on the next screen does
            // not reopen the scanner by itself.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                sessionManagement.setCamera(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Same shortcuts as the barcode field, except that '#' is removed and then presses
                // accept.
                if (editable.toString().contains("*")) {
                    editable.replace(0, editable.length(), new SpannableStringBuilder(editable.toString().replace("*", ".")));
                }
                if (editable.toString().contains("#")) {
                    editable.replace(0, editable.length(), new SpannableStringBuilder(editable.toString().replace("#", "")));
                    btn_accept.performClick();
                }
            }
        });
        // Returns false for every key, so all keys go on to normal handling.
        et_barcode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                return false;
            }
        });

        // In fast-scanning add mode with a found-item flag, the fast-scanning row is hidden. The
        // scanner opens at once when the camera flag is still set and
        // ActivityDocumentItemsStockOrder.strDelete is null, which chains scan, save and the next
        // scan.
        if (fastScanning) {
            if (strAfterEdit.equalsIgnoreCase("No") && strFlag.equalsIgnoreCase("1")) {
                layout_fast_scanning.setVisibility(View.GONE);
                Log.e("fastScanning.......: ", "" + String.valueOf(fastScanning));
                Log.e("strAfterEdit......: ", "" + strAfterEdit);
                Log.e("strFlag.........: ", "" + strFlag);
                Log.e("session.........: ", "" + sessionManagement.getCamera());
                if (sessionManagement.getCamera()) {
                    if (ActivityDocumentItemsStockOrder.strDelete == null) {
                        iv_barcode_scanner.performClick();
                    }
                }
            }


        }

    }

    /**
     * Each branch compares the clicked view by reference, so exactly one of them runs per click.
     */
    @Override
    public void onClick(View view) {
        // The magnifier searches using the entered text. No match shows the two-second no-item
        // dialog; otherwise the spinner opens so its listener can fill in the barcode.
        if (view == iv_magnifier) {
            if (et_barcode.getText().toString().equalsIgnoreCase("")) {
                Snackbar snackbar = Snackbar
                        .make(btn_accept, R.string.must_enter_value, Snackbar.LENGTH_SHORT);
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
        // Starts the ZXing scanner for one-dimensional formats in the portrait capture activity.
        // The integrator is bound to this fragment, so the result comes back to onActivityResult
        // here.
        if (view == iv_barcode_scanner) {
            MyStaticMethods.hideKeyboard(getActivity());
            IntentIntegrator integrator = IntentIntegrator.forSupportFragment(FragmentUpdateDocumentItemSO.this);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
            integrator.setPrompt("Scan a barcode");// message to be sent to user at time of barcode scanning
            integrator.setOrientationLocked(true);  //keep the scanner in portrait mode
            integrator.setCaptureActivity(CaptureActivityPortrait.class);
            integrator.initiateScan();
        }
        // Clear drops the session item preset, unlocks the barcode field and resets the screen to
        // the add-new-record state.
        if (view == btn_clear) {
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
            tv_cost.setText("");
            tv_stock.setText("");
            tv_supplier.setText("");
            layout_stock_order.setVisibility(View.INVISIBLE);
            tv_title.setText(getString(R.string.text_add_new_record));
        }
        // Accept checks in this order: barcode present, barcode free of comma, semicolon and
        // space, then quantity. An empty quantity while the barcode has focus just moves focus to
        // the quantity, which runs the lookup, instead of reporting an error.
        if (view == btn_accept) {
            Log.e("iiiiiiiiii: ", "...............");
            if (et_barcode.getText().toString().equalsIgnoreCase("")) {
                Snackbar snackbar = Snackbar
                        .make(btn_accept, R.string.text_barcode_required, Snackbar.LENGTH_SHORT);
                snackbar.show();
                et_barcode.requestFocus();
            } else if (et_barcode.getText().toString().contains(",") ||
                    et_barcode.getText().toString().contains(";") ||
                    et_barcode.getText().toString().contains(" ") ||
                    et_barcode.getText().toString().contains("  ")) {
                Snackbar snackbar = Snackbar
                        .make(btn_accept, R.string.text_ivalid_barcode, Snackbar.LENGTH_SHORT);
                snackbar.show();
                et_barcode.requestFocus();

            } else if (et_qty.getText().toString().equalsIgnoreCase("") &&
                    et_barcode.hasFocus() == true) {

                et_qty.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(getActivity().getCurrentFocus(), InputMethodManager.SHOW_FORCED);

            } else if (et_qty.getText().toString().equalsIgnoreCase("")) {
                Snackbar snackbar = Snackbar
                        .make(btn_accept, R.string.text_qty_required, Snackbar.LENGTH_SHORT);
                snackbar.show();
                et_qty.requestFocus();
            } else {
                // Edit mode updates the row by id; otherwise a new row is inserted. Both calls
                // finish the activity, and the field reset that follows runs on the finishing
                // screen.
                if (strAfterEdit.equalsIgnoreCase("Yes")) {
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
                    tv_cost.setText("");
                    tv_stock.setText("");
                    tv_net_cost.setText("");
                    tv_supplier.setText("");
                    layout_stock_order.setVisibility(View.INVISIBLE);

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
                    tv_net_cost.setText("");
                    tv_cost.setText("");
                    tv_stock.setText("");
                    tv_supplier.setText("");
                    layout_stock_order.setVisibility(View.INVISIBLE);
                }
            }

        }
    }

    /**
     * Resolves the entered code to a lookup-table item, fills the str* fields and
     * maxDigitsAfterDecimalPoint, and returns whether anything matched. The barcode field must not
     * be empty. It tries the code as a barcode, then as an item code, then a prefixed or
     * unprefixed variant the same two ways.
     */
    private boolean getItemTable() {


        // One leading zero is dropped and written back into the field, so "0123" is looked up and
        // shown as "123"; "00123" keeps one zero.
        if (String.valueOf(et_barcode.getText().toString().charAt(0)).equalsIgnoreCase("0")) {
            et_barcode.setText(et_barcode.getText().toString().substring(1));
        } else {
            et_barcode.setText(et_barcode.getText().toString());

        }

        //get values from lookup table by barcode
        Cursor rs = db.getItemByBarcode(et_barcode.getText().toString());
        // Columns read are: 0 item code, 1 barcode, 2 name, 4 cost, 5 net cost, 6 supplier, 8
        // content description, 9 decimals, 10 stock. When several rows match, the last one wins.
        if (rs.moveToFirst()) {
            do {
                strItemName = rs.getString(2);
                strItemCode = rs.getString(0);
                strBarcode = rs.getString(1);
                strDecimal = rs.getString(9);
                strContentDesc = rs.getString(8);
                strNetCost = rs.getString(5);
                strSupplier = rs.getString(6);
                strCost = rs.getString(4);
                strStock = rs.getString(10);
                // A decimals value that is not an integer is logged through LogAndCrashReport, and
                // maxDigitsAfterDecimalPoint keeps its previous value.
                try {
                    maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    LogAndCrashReport logAndCrashReport = new LogAndCrashReport();
                    logAndCrashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");

                }
            } while (rs.moveToNext());

            return true;
        } else {
            //search by itemcode
            Cursor rs1 = db.getItemByItemCode(et_barcode.getText().toString());
            // Same column mapping as the barcode match, applied to an item-code match.
            if (rs1.moveToFirst()) {
                do {
                    strItemName = rs1.getString(2);
                    strItemCode = rs1.getString(0);
                    strBarcode = rs1.getString(1);
                    strDecimal = rs1.getString(9);
                    strContentDesc = rs1.getString(8);
                    strNetCost = rs1.getString(5);
                    strSupplier = rs1.getString(6);
                    strCost = rs1.getString(4);
                    strStock = rs1.getString(10);
                    try {
                        maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        LogAndCrashReport logAndCrashReport = new LogAndCrashReport();
                        logAndCrashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");

                    }
                } while (rs1.moveToNext());

                return true;
            } else {
                // Both prefix-length settings must parse as integers; they are read only when both
                // direct lookups miss.
                int intmin = Integer.parseInt(strCountryPrefixMin);
                int intmax = Integer.parseInt(strCountryPrefixMax);
                // A purely numeric code whose length lies within the two settings counts as short.
                // For example, with min 4 and max 7, "12345" becomes 7290000012345.
                if (et_barcode.getText().toString().length() >= intmin && et_barcode.getText().toString().length() <= intmax
                        && et_barcode.getText().toString().matches("[0-9]+")) {
                    long temp = Long.parseLong(et_barcode.getText().toString()) + 7290000000000L;
                    // short code: add the country prefix to get a 13-digit barcode
                    Cursor rs2 = db.getItemByBarcode(String.valueOf(temp));
                    if (rs2.moveToFirst()) {
                        do {
                            strItemName = rs2.getString(2);
                            strItemCode = rs2.getString(0);
                            strBarcode = rs2.getString(1);
                            strDecimal = rs2.getString(9);
                            strContentDesc = rs2.getString(8);
                            strNetCost = rs2.getString(5);
                            strSupplier = rs2.getString(6);
                            strCost = rs2.getString(4);
                            strStock = rs2.getString(10);
                            try {
                                maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                LogAndCrashReport logAndCrashReport = new LogAndCrashReport();
                                logAndCrashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");

                            }
                        } while (rs2.moveToNext());

                        return true;
                    } else {
                        Cursor rs3 = db.getItemByItemCode(String.valueOf(temp));
                        if (rs3.moveToFirst()) {
                            do {
                                strItemName = rs3.getString(2);
                                strItemCode = rs3.getString(0);
                                strBarcode = rs3.getString(1);
                                strDecimal = rs3.getString(9);
                                strContentDesc = rs3.getString(8);
                                strNetCost = rs3.getString(5);
                                strSupplier = rs3.getString(6);
                                strCost = rs3.getString(4);
                                strStock = rs3.getString(10);
                                try {
                                    maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    LogAndCrashReport logAndCrashReport = new LogAndCrashReport();
                                    logAndCrashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");

                                }
                            } while (rs3.moveToNext());

                            return true;
                        } else {
                            // Missed on every attempt: the entered text becomes the item code and
                            // the other details are blanked, with three decimals for behaviour 2
                            // and zero otherwise. strBarcode is emptied so addItemTable falls back
                            // to the entered text.
                            strItemName = "";
                            strItemCode = et_barcode.getText().toString();
                            if (strStockOrderBehaviour.equalsIgnoreCase("2")) {
                                strDecimal = "3";
                            } else {
                                strDecimal = "0";
                            }

                            strContentDesc = "";
                            strSupplier = "";
                            strNetCost = "";
                            strStock = "";

                            strCost = "";
                            strBarcode = "";
                            return false;
                        }
                    }

                } else if (et_barcode.getText().toString().length() == 13 && et_barcode.getText().toString().startsWith("729") && et_barcode.getText().toString().matches("[0-9]+")) {
                    long temp = Long.parseLong(et_barcode.getText().toString()) - 7290000000000L;
                    // 13-digit barcode: strip the country prefix to get the short code
                    Cursor rs4 = db.getItemByBarcode(String.valueOf(temp));
                    if (rs4.moveToFirst()) {
                        do {
                            strItemName = rs4.getString(2);
                            strItemCode = rs4.getString(0);
                            strBarcode = rs4.getString(1);
                            strDecimal = rs4.getString(9);
                            strContentDesc = rs4.getString(8);
                            strNetCost = rs4.getString(5);
                            strSupplier = rs4.getString(6);
                            strCost = rs4.getString(4);
                            strStock = rs4.getString(10);
                            try {
                                maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                LogAndCrashReport logAndCrashReport = new LogAndCrashReport();
                                logAndCrashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");

                            }
                        } while (rs4.moveToNext());

                        return true;
                    } else {
                        Cursor rs5 = db.getItemByItemCode(String.valueOf(temp));
                        if (rs5.moveToFirst()) {
                            do {
                                strItemName = rs5.getString(2);
                                strItemCode = rs5.getString(0);
                                strBarcode = rs5.getString(1);
                                strDecimal = rs5.getString(9);
                                strContentDesc = rs5.getString(8);
                                strNetCost = rs5.getString(5);
                                strSupplier = rs5.getString(6);
                                strCost = rs5.getString(4);
                                strStock = rs5.getString(10);
                                try {
                                    maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    LogAndCrashReport logAndCrashReport = new LogAndCrashReport();
                                    logAndCrashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");

                                }
                            } while (rs5.moveToNext());

                            return true;
                        } else {
                            strItemName = "";
                            strItemCode = et_barcode.getText().toString();
                            if (strStockOrderBehaviour.equalsIgnoreCase("2")) {
                                strDecimal = "3";
                            } else {
                                strDecimal = "0";
                            }

                            strContentDesc = "";
                            strSupplier = "";
                            strNetCost = "";
                            strStock = "";

                            strCost = "";
                            strBarcode = "";
                            return false;
                        }
                    }

                } else {
                    // Codes that fit neither the short shape nor the 13-digit shape get the same
                    // not-found defaults.
                    strItemName = "";
                    strItemCode = et_barcode.getText().toString();
                    if (strStockOrderBehaviour.equalsIgnoreCase("2")) {
                        strDecimal = "3";
                    } else {
                        strDecimal = "0";
                    }

                    strContentDesc = "";
                    strSupplier = "";
                    strNetCost = "";
                    strStock = "";

                    strCost = "";
                    strBarcode = "";
                    return false;
                }
            }
        }
    }

    /**
     * Offers to create the unknown item. Yes opens ActivityAddNewItemSO with the entered code
     * under the Barcode extra and finishes this screen. No returns to the barcode field with its
     * text selected for retyping.
     */
    private void showMyDialog() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
        dlg.setCancelable(false);
        dlg.setMessage(getString(R.string.text_item_not_found_create));
        dlg.setPositiveButton(getString(R.string.text_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent myInt = new Intent(getActivity(), ActivityAddNewItemSO.class);
                myInt.putExtra("Barcode", et_barcode.getText().toString());
                startActivity(myInt);
                dialog.cancel();
                getActivity().finish();
            }
        });
        dlg.setNegativeButton(getString(R.string.text_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                et_barcode.setSelection(et_barcode.getText().length());
                et_barcode.requestFocus();
                et_barcode.selectAll();
            }
        });
        AlertDialog alert = dlg.create();
        alert.show();
    }

    /**
     * Drops the session item preset that onViewCreated reads.
     */
    private void clearPref() {
        sessionManagement.clearItemInfo();
    }




    /**
     * Inserts one line for the current item into the document table, then reopens the list screen.
     */
    private void addItemTable() {
        BulkitemsDocument.clear();
        tv_item_name.setText(strItemName);
        // The session item name becomes the hint. The stored display name is that hint when it is
        // set, otherwise the looked-up name, otherwise the entered code.
        if (itemName == null) {
            tv_item_name.setHint("");
        } else {
            tv_item_name.setHint(itemName);
        }
        String strtempName;
        if (tv_item_name.getHint().toString().equalsIgnoreCase("")) {
            strtempName = tv_item_name.getText().toString();
        } else {
            strtempName = tv_item_name.getHint().toString();
        }
        // Item code and barcode fall back to the entered text when no lookup supplied them.
        if (strItemCode == null) {
            strItemCode = et_barcode.getText().toString();
        }
        if (strBarcode.equalsIgnoreCase("")) {
            strBarcode = et_barcode.getText().toString();
        }
        if (tv_item_name.getText().toString().equalsIgnoreCase("") && tv_item_name.getHint().toString().equalsIgnoreCase("")) {
            tv_item_name.setText(et_barcode.getText().toString());
            strtempName = et_barcode.getText().toString();
        }

        // An empty quantity is saved as 1.
        String qty = et_qty.getText().toString();
        if (qty.equalsIgnoreCase("")) {
            qty = "1";
        }
        // Positions feed MoveToModelDoc. The item name is the hint, and the temp name is the
        // resolved display name; the decimals value is the current maxDigitsAfterDecimalPoint, not
        // strDecimal.
        String strArray[] = new String[]{strItemCode, strBarcode, qty
                , strFlag,
                tv_item_name.getHint().toString(), strtempName, strComment, String.valueOf(maxDigitsAfterDecimalPoint)};

        MoveToModelDoc(strArray);

        // setChange is recorded only when the insert reports more than zero rows.
        if (db.addItemDocument(BulkitemsDocument, MyStaticMethods.getTableName("SO_", strDocumentName, strAppUserName)) > 0) {
            sessionManagement.setChange();
        }
        // The host activity is finished before the list activity starts, with no transition
        // animation.
        Intent myInt = new Intent(getActivity(), ActivityDocumentItemsStockOrder.class);
        myInt.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getActivity().finish();
        startActivity(myInt);
        et_barcode.requestFocus();

    }

    /**
     * Copies the eight-element array into a BulkinsertModelOPdoc by position and appends it to
     * BulkitemsDocument. Indexes 0 to 7 are code, barcode, quantity, flag, item name, temp name,
     * comment and decimals.
     */
    public void MoveToModelDoc(String[] strArray) {
        BulkinsertModelOPdoc bulkinsertModelDoc = new BulkinsertModelOPdoc();
        bulkinsertModelDoc.setItemCode(strArray[0]);
        bulkinsertModelDoc.setBarcode(strArray[1]);
        bulkinsertModelDoc.setQuantity(strArray[2]);
        bulkinsertModelDoc.setFoundFlag(strArray[3]);
        bulkinsertModelDoc.setItemName(strArray[4]);
        bulkinsertModelDoc.setTempItemName(strArray[5]);
        bulkinsertModelDoc.setCommentText(strArray[6]);
        bulkinsertModelDoc.setDecimal(strArray[7]);
        BulkitemsDocument.add(bulkinsertModelDoc);

    }

    /**
     * Edit path: sends the row id and the new quantity to updateItemDocument, marks the session
     * changed if the update counts more than zero rows, then reopens the list screen the same way
     * addItemTable does.
     */
    private void updateItemTable() {

        // Only the quantity changes; code, name and flag of the edited row are left as stored.
        String strArray[] = new String[]{strID, et_qty.getText().toString()};
        if (db.updateItemDocument(strArray, MyStaticMethods.getTableName("SO_", strDocumentName, strAppUserName)) > 0) {
            sessionManagement.setChange();
        }

        Intent myInt = new Intent(getActivity(), ActivityDocumentItemsStockOrder.class);
        myInt.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getActivity().finish();
        startActivity(myInt);
        et_barcode.requestFocus();
    }


    /**
     * Looks for strItemCode in the current document, first against the barcode column, then
     * against the item code column. It must run after getItemTable has set strItemCode.
     */
    private boolean checkItemInDocument() {
        //check by barcode
        Cursor rs = db.getItemDocumentByBarcode(strItemCode, MyStaticMethods.getTableName("SO_", strDocumentName, strAppUserName));
        if (rs.moveToFirst()) {

            // On a hit, the name comes from column 5, and column 7 must parse as an integer for
            // the decimals. The quantity is summed over all rows with this row's item code.
            strItemName = rs.getString(5);
            String itemcode = rs.getString(0);
            maxDigitsAfterDecimalPoint = Integer.parseInt(rs.getString(7));
            strOldQty = db.getQtySumDocumentTable(MyStaticMethods.getTableName("SO_", strDocumentName, strAppUserName), itemcode);

            return true;
        } else {
            //check by itemcode
            Cursor rs1 = db.getItemDocumentByItemcode(strItemCode, MyStaticMethods.getTableName("SO_", strDocumentName, strAppUserName));
            if (rs1.moveToFirst()) {
                strItemName = rs1.getString(5);
                String itemcode = rs1.getString(0);
                maxDigitsAfterDecimalPoint = Integer.parseInt(rs1.getString(7));
                strOldQty = db.getQtySumDocumentTable(MyStaticMethods.getTableName("SO_", strDocumentName, strAppUserName), itemcode);
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the item-created dialog for one second. It is held locally, so onStop and
     * onDestroyView do not dismiss it.
     */
    private void successDialog() {
        final Dialog dia = new Dialog(getActivity());
        dia.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dia.setContentView(R.layout.dialog_item_created);
        dia.setCancelable(false);
        dia.show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dia.dismiss();
            }
        }, 1000);
    }

    /**
     * Not-found dialog held in the dialog field. After one second it closes and selects the
     * barcode text so the next entry replaces it.
     */
    private void errorDialog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_item_not_found);
        dialog.setCancelable(false);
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

    /**
     * Handles only ZXing results. A null parse result means the activity result was not a scan,
     * and a toast is shown instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanningResult != null) {
            // we have a result
            try {
                String strBarcode = scanningResult.getContents();
                Log.e("onActivityResult: ", String.valueOf(strBarcode.charAt(0)));
                // A leading zero is dropped here only when the barcode field is not focused;
                // getItemTable drops one in any case during lookup.
                if (String.valueOf(strBarcode.charAt(0)).equalsIgnoreCase("0") && !et_barcode.hasFocus()) {
                    et_barcode.setText(strBarcode.substring(1));

                } else {
                    et_barcode.setText(strBarcode);
                }

                // Clearing and then requesting focus on the quantity makes the barcode field lose
                // focus if it held it, which runs the lookup.
                et_qty.clearFocus();
                et_qty.requestFocus();
                // The camera flag is set after the focus move, because any text the lookup writes
                // into the quantity field clears it through the quantity watcher. The next screen
                // reads this flag to reopen the scanner.
                sessionManagement.setCamera(true);


            } catch (Exception e) {
                // Empty contents, such as from a cancelled scan, throw on charAt and are caught
                // here, leaving the fields unchanged.
                e.printStackTrace();
            }
        } else {
            Toast toast = Toast.makeText(getActivity(), "No scan data received!", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Empties the barcode field and dismisses any stored dialog still showing when the view goes
     * away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        et_barcode.setText("");
        et_barcode.setHint("");
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * The same cleanup on stop. Opening the scanner activity also stops this fragment, so the
     * barcode field stays empty until onActivityResult fills it.
     */
    @Override
    public void onStop() {
        super.onStop();
        et_barcode.setText("");
        et_barcode.setHint("");
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Fills items from getSpinnerItem for the entered text, reading column 0 as the barcode and
     * column 1 as the name. Only the first row per barcode is kept; for example, two rows with the
     * same barcode give one entry.
     */
    private void setSpinnerItems() {
        Cursor rs = db.getSpinnerItem(et_barcode.getText().toString());
        ArrayList<String> ItemCodes = new ArrayList<>();
        items.clear();
        if (rs.moveToFirst()) {
            do {
                SpinnerItems Item = new SpinnerItems();
                Item.setItemName(rs.getString(1));
                Item.setBarcode(rs.getString(0));
                if (!ItemCodes.contains(rs.getString(0))) {
                    ItemCodes.add(rs.getString(0));
                    items.add(Item);
                }
            } while (rs.moveToNext());
        }
    }

    /**
     * Like errorDialog, but used for an empty search and shown for two seconds before returning
     * focus and selection to the barcode field.
     */
    private void noItemDialog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_no_item);
        dialog.setCancelable(false);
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
     * Saves the current line one second after a fast-scan lookup. The isAdded check skips the save
     * if the fragment was detached during the delay.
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
