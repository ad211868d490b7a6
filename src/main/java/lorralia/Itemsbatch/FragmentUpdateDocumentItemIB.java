/*
 * Adds a scanned or typed item line to a per-user document table, or edits the quantity of an
 * existing line. onViewCreated reads document, user and pending-item values from SessionManagement
 * and wires the listeners. When the barcode field loses focus holding a valid code, getItemTable
 * resolves it in the lookup and checkItemInDocument checks the document; both fill shared fields
 * such as strItemCode, strOldQty and maxDigitsAfterDecimalPoint. Accept, the quantity keyboard
 * action, "#" or fast scanning then reach addItemTable or updateItemTable, which write the row and
 * restart ActivityDocumentItemsItemsBatch. The behaviour setting decides how unknown codes are
 * handled.
 */
package lorralia.Itemsbatch;

import android.app.Activity;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fostersoftsol03.profileageapp.CaptureActivityPortrait;
import com.example.fostersoftsol03.profileageapp.Itemsbatch.ActivityAddNewItemIB;
import com.example.fostersoftsol03.profileageapp.Itemsbatch.ActivityDocumentItemsItemsBatch;
import com.example.fostersoftsol03.profileageapp.LogAndCrashReport;
import com.example.fostersoftsol03.profileageapp.R;
import com.example.fostersoftsol03.profileageapp.SessionManagement;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import helper.DatabaseHelper;
import helper.stocktaking.SpinnerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import models.BulkinsertModelOPdoc;
import models.SpinnerItems;

import utils.MyStaticMethods;

public class FragmentUpdateDocumentItemIB extends Fragment implements View.OnClickListener {
    private SessionManagement sessionManagement;
    private Spinner sp_items;
    private TextView tv_item_name;
    private TextView tv_item_qty;
    private TextView tv_item_desc;
    private TextView tv_sale_price;
    private TextView tv_department;
    private TextView tv_heading_department;
    private EditText et_qty;
    private EditText et_barcode;
    private Button btn_clear;
    private Button btn_accept;
    private ImageView iv_magnifier;
    private ImageView iv_barcode_scanner;
    private DatabaseHelper db;
    /**
     * Row id of the document line being edited, taken from the session item info; updateItemTable
     * sends it together with the new quantity.
     */
    private String strID;
    private String strLanguage;
    private String strAppUserName;
    /**
     * Compared with "0" and "2" to choose how unknown codes are handled, and "2" also forces three
     * decimals; it is dereferenced without a null check, so the session must hold it.
     */
    private String strItemsBatchBehaviour;
    /**
     * Length bounds, parsed with Integer.parseInt in getItemTable only after the direct barcode
     * and item-code lookups both miss; a numeric code whose length falls inside them has
     * 7290000000000 added before it is retried.
     */
    private String strCountryPrefixMin;
    private String strCountryPrefixMax;
    private String strDocumentName;
    private String strIndexNumber;
    private String strItemName;
    private String strItemCode;
    /**
     * Summed quantity already in the document for the current item, kept as text and parsed with
     * Double.parseDouble before it is shown, so it must hold a number whenever that parse is
     * reached.
     */
    private String strOldQty;
    private String strComment = "";
    /**
     * Found flag written into each new row: "1" after a successful lookup or by default, "0" when
     * behaviour "2" accepts an unknown code. A session value of "0" also makes onViewCreated show
     * the created dialog.
     */
    private String strFlag;
    /**
     * Read once from the session; when true each looked-up item is saved with quantity 1 without
     * pressing accept.
     */
    private boolean fastScanning;
    private String strDecimal;
    /**
     * Decimal places allowed in the quantity. The decimal filters read this field every time they
     * run, so later updates from getItemTable or checkItemInDocument change a filter that is
     * already installed; the value is also stored with each new row.
     */
    private int maxDigitsAfterDecimalPoint = 0;
    /**
     * Item name passed in through the session item info; when present it becomes the name hint and
     * takes priority over the looked-up name in addItemTable.
     */
    private String itemName;
    /**
     * "Yes" means an existing row is being edited and accept calls updateItemTable; "No" is one of
     * the conditions for opening the scanner automatically.
     */
    private String strAfterEdit;
    private TextView tv_title;
    /**
     * Shared by errorDialog and noItemDialog so that onStop and onDestroyView can dismiss
     * whichever of them is showing.
     */
    private Dialog dialog;
    private String strDisableCammera;
    private String strContentDesc;
    private String strSalePrice = "";
    /**
     * Search results for the magnifier; this same list object backs the spinner adapter, so
     * setSpinnerItems refills it in place.
     */
    private ArrayList<SpinnerItems> items;
    private LinearLayout layout_existing_qty;
    private LinearLayout layout_fast_scanning;
    private LinearLayout layout_price_verification;
    /**
     * Rows handed to db.addItemDocument; addItemTable clears it first, so each save inserts
     * exactly one row.
     */
    private ArrayList<BulkinsertModelOPdoc> BulkitemsDocument;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The user settings are read here because the language picks the layout; onViewCreated
        // reads the behaviour and prefix values again.
        sessionManagement = new SessionManagement(getActivity().getApplicationContext());
        HashMap<String, String> user = sessionManagement.getDetails();
        strItemsBatchBehaviour = user.get("ItemsBatchBehavior");
        strCountryPrefixMin = user.get("AddCountryPrefixMinLen");
        strCountryPrefixMax = user.get("AddCountryPrefixMaxLen");
        strLanguage = user.get("Language");
        strAppUserName = user.get("AppUsername");
        strDisableCammera = user.get("DisableCamera");
        // On API 16 or lower with language "HEB" the right-to-left layout is inflated; both
        // layouts must carry every view id that onViewCreated looks up.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB")) {
            return inflater.inflate(R.layout.fragment_update_document_item_rtl, container, false);
        } else
            return inflater.inflate(R.layout.fragment_update_document_item, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        db = new DatabaseHelper(getActivity());

        sessionManagement = new SessionManagement(getActivity().getApplicationContext());
        // The document name and index number, together with the user name, are the arguments given
        // to every getTableNameIB call in this class.
        HashMap<String, String> currentDocument = sessionManagement.getDocumentInfo();
        strDocumentName = currentDocument.get("document_name");
        strIndexNumber = currentDocument.get("index_number");
        fastScanning = sessionManagement.fastScanning();

        HashMap<String, String> user = sessionManagement.getDetails();
        strItemsBatchBehaviour = user.get("ItemsBatchBehavior");
        strCountryPrefixMin = user.get("AddCountryPrefixMinLen");
        strCountryPrefixMax = user.get("AddCountryPrefixMaxLen");

        // Pending item values from the session: a set barcode means the screen opens on a known
        // code, and after_edit tells adding from editing.
        HashMap<String, String> hm = sessionManagement.getItemInfo();
        itemName = hm.get("item_name");
        String strBarcode = hm.get("barcode");
        // This item code is a local, so the field strItemCode stays unset until getItemTable runs;
        // addItemTable falls back to the barcode while it is still null.
        String strItemCode = hm.get("item_code");
        strComment = hm.get("comment");
        strFlag = hm.get("flag");
        String myQty = hm.get("quantity");
        strAfterEdit = hm.get("after_edit");
        strID = hm.get("item_id");
        strDecimal = hm.get("decimal");

        // Behaviour "2" always allows three decimal places; strDecimal is overwritten as well, so
        // the parse further down keeps 3 instead of the session value.
        if (strItemsBatchBehaviour.equalsIgnoreCase("2")) {
            maxDigitsAfterDecimalPoint = 3;
            strDecimal = "3";
        }

        if (strItemCode != null) {
            // The existing quantity is summed from the document table for the passed item code; a
            // null sum counts as "0".
            strOldQty = db.getQtySumDocumentTable(MyStaticMethods.getTableNameIB("IB_", strIndexNumber, strDocumentName, strAppUserName), strItemCode);
            if (strOldQty == null) {
                strOldQty = "0";
            }
            Log.e(".+.+.: ", "" + strOldQty);

        }
        // Defaults apply only when both values are missing: an empty comment and found flag "1".
        // The check on the next line needs strFlag to be non-null.
        if (strComment == null && strFlag == null) {
            strComment = "";
            strFlag = "1";
        }
        // A passed flag of "0" shows the item-created dialog for one second.
        if (strFlag.equalsIgnoreCase("0"))
            successDialog();

        items = new ArrayList<>();
        BulkitemsDocument = new ArrayList<>();
        // Views are looked up on the host activity rather than on the inflated view, so these ids
        // must be unique within the activity.
        layout_existing_qty = getActivity().findViewById(R.id.layout_existing_qty);
        layout_fast_scanning = getActivity().findViewById(R.id.layout_fast_scanning);
        layout_price_verification = getActivity().findViewById(R.id.layout_price_verification);
        layout_price_verification.setVisibility(View.VISIBLE);

        tv_heading_department = getActivity().findViewById(R.id.tvheading_IB_department);
        tv_heading_department.setVisibility(View.GONE);

        tv_department = getActivity().findViewById(R.id.tv_department_update_document_item);
        tv_department.setVisibility(View.GONE);

        tv_sale_price = getActivity().findViewById(R.id.tv_saleprice_update_document_item);

        tv_item_desc = getActivity().findViewById(R.id.tv_item_desc_update_document_item);
        tv_item_desc.setVisibility(View.GONE);

        tv_item_name = getActivity().findViewById(R.id.tv_item_name_update_document_item);
        tv_item_name.setHint(itemName);

        tv_item_qty = getActivity().findViewById(R.id.tv_item_qty_update_document_item);

        iv_barcode_scanner = getActivity().findViewById(R.id.iv_barcode_scanner);
        if (strDisableCammera != null && strDisableCammera.contains("1")) {
            iv_barcode_scanner.setEnabled(false);
            iv_barcode_scanner.setVisibility(View.GONE);
        }
        iv_magnifier = getActivity().findViewById(R.id.iv_magnifier);

        sp_items = getActivity().findViewById(R.id.items_spinner);

        // Picking a search row copies its barcode into the barcode field and locks the spinner;
        // outside fast scanning, focus moves to the quantity field so the amount can be typed.
        SpinnerAdapter adapter = new SpinnerAdapter(items, getActivity(), new SpinnerAdapter.SpinnerListener() {
            @Override
            public void onSelected(int position) {
                Log.e("onSelected: ", "++--++--++--++--");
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

        // When a barcode came in with the item, a passed quantity of "0" hides the
        // existing-quantity row; otherwise the row shows only for a positive document sum, e.g.
        // strOldQty "2.5" shows hint 2.5. Reaching the parse needs quantity and item_code to have
        // been passed, so strOldQty is set.
        if (strBarcode != null) {
            if (myQty.equalsIgnoreCase("0")) {
                layout_existing_qty.setVisibility(View.INVISIBLE);
            } else if (Double.parseDouble(strOldQty) > 0) {
                layout_existing_qty.setVisibility(View.VISIBLE);
                tv_item_qty.setHint(strOldQty);
            } else {
                layout_existing_qty.setVisibility(View.INVISIBLE);
            }
        }

        et_barcode = getActivity().findViewById(R.id.et_barcode_update_document_item);
        et_barcode.requestFocus();

        et_qty = getActivity().findViewById(R.id.et_quantity_update_document_item);

        // A quantity of zero is left blank instead of being shown.
        if (myQty != null && !myQty.equalsIgnoreCase("0"))
            et_qty.setText(myQty);

        // A positive decimal count switches the quantity field to decimal input with the filter
        // below; a count of zero leaves the input type from the layout.
        if (strDecimal != null) {
            maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
            Log.e("mmmmmmm+++++1: ", String.valueOf(maxDigitsAfterDecimalPoint));

            if (maxDigitsAfterDecimalPoint > 0) {
                et_qty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                et_qty.setFilters(new InputFilter[]{
                        new InputFilter() {

                            // Rejects input with more than 7 integer digits or too many decimal places
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                // Builds the text as it would read after the edit, so the check
                                // covers pasting and deleting as well as typing.
                                StringBuilder stringBuilder = new StringBuilder(dest);
                                stringBuilder.replace(dstart, dend, source.subSequence(start, end).toString());

                                // Allows an optional integer part of one to seven digits with no
                                // leading zero, then optionally a point and up to
                                // maxDigitsAfterDecimalPoint digits. With 3 decimals,
                                // "1234567.125" and ".5" pass, while "12345678", "1.1234" and a
                                // lone "0" fail.
                                if (!stringBuilder.toString().matches("(([1-9]{1})([0-9]{0,6})?)?(\\.[0-9]{0," + maxDigitsAfterDecimalPoint + "})?")) {
                                    // An invalid deletion is undone by returning the removed text:
                                    // deleting the 1 from "10" would leave "0", so the 1 stays. An
                                    // invalid insertion returns an empty string and is dropped.
                                    if (source.length() == 0)
                                        return dest.subSequence(dstart, dend);
                                    return "";
                                }
                                // Null keeps the change exactly as typed.
                                return null;
                            }
                        }
                });
            }
        }

        // Setting the text also runs the barcode watcher, which clears the session camera flag.
        et_barcode.setText(strBarcode);

        // A passed barcode locks the field and moves focus to the quantity, so only the amount can
        // change.
        if (strBarcode != null) {
            Log.e("checkkk....barcode: ", strBarcode);
            et_barcode.setEnabled(false);
            et_qty.requestFocus();
        }

        btn_clear = getActivity().findViewById(R.id.btn_clear_update_document_item);
        btn_accept = getActivity().findViewById(R.id.btn_accept_update_document_item);

        btn_accept.setOnClickListener(this);
        btn_clear.setOnClickListener(this);
        iv_barcode_scanner.setOnClickListener(this);
        iv_magnifier.setOnClickListener(this);

        tv_title = getActivity().findViewById(R.id.tv_title_add_new_item);

        // strAfterEdit must be set here; edit mode also hides the price verification block.
        if (strAfterEdit.equalsIgnoreCase("Yes")) {
            tv_title.setText(getActivity().getString(R.string.text_edit_record));
            layout_price_verification.setVisibility(View.INVISIBLE);
        } else
            tv_title.setText(getActivity().getString(R.string.text_add_new_record));

        et_barcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // A barcode is rejected when it is empty or contains a comma, semicolon or space;
                // the same test is repeated in the quantity action, the focus listener and accept.
                if (et_barcode.getText().toString().equalsIgnoreCase("") || et_barcode.getText().toString().contains(",") || et_barcode.getText().toString().contains(";") || et_barcode.getText().toString().contains(" ") || et_barcode.getText().toString().contains("  ")) {
                    Snackbar snackbar = Snackbar.make(btn_accept, R.string.text_ivalid_barcode, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    et_barcode.requestFocus();
                } else {
                    // In fast scanning, moving focus to the quantity field makes the barcode lose
                    // focus, which starts the lookup in the focus listener, and returning true
                    // consumes the action. Otherwise false lets the keyboard's default action run.
                    if (fastScanning) {
                        et_qty.clearFocus();
                        et_qty.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(getActivity().getCurrentFocus(), InputMethodManager.SHOW_FORCED);
                        return true;
                    }

                }

                return false;
            }
        });

        et_qty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Nothing is saved while either field is empty or the barcode is invalid; only an
                // invalid barcode gets a message here, and an empty quantity is passed over
                // silently.
                if (et_barcode.getText().toString().equalsIgnoreCase("") || et_qty.getText().toString().equalsIgnoreCase("") || et_barcode.getText().toString().contains(",") || et_barcode.getText().toString().contains(";") || et_barcode.getText().toString().contains(" ") || et_barcode.getText().toString().contains("  ")) {
                    if (et_barcode.getText().toString().contains(",") || et_barcode.getText().toString().contains(";") || et_barcode.getText().toString().contains(" ") || et_barcode.getText().toString().contains("  ")) {
                        Snackbar snackbar = Snackbar.make(btn_accept, R.string.text_ivalid_barcode, Snackbar.LENGTH_SHORT);
                        snackbar.show();
                        et_barcode.requestFocus();
                    }

                } else {
                    // 6 is EditorInfo.IME_ACTION_DONE, so the keyboard's done key saves through
                    // the accept button and all of its checks.
                    if (actionId == 6) {
                        btn_accept.performClick();
                    }
                }
                return false;
            }
        });

        et_barcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The lookup runs only when the barcode loses focus holding a valid code and focus
                // went to the quantity field, or in fast scanning wherever focus went; any other
                // loss of focus empties the item display in the final else.
                if (!hasFocus && !et_barcode.getText().toString().equalsIgnoreCase("") && !et_barcode.getText().toString().contains(",") && !et_barcode.getText().toString().contains(";") && !et_barcode.getText().toString().contains(" ") && !et_barcode.getText().toString().contains("  ")
                        && (et_qty.hasFocus() || fastScanning)) {

                    // getItemTable fills strItemName, strItemCode, strContentDesc and strSalePrice
                    // and may change maxDigitsAfterDecimalPoint before the views are filled.
                    boolean itemFound = getItemTable();
                    if (itemFound) {
                        strFlag = "1";
                        tv_item_name.setText(strItemName);
                        tv_item_desc.setText(strContentDesc);
                        tv_sale_price.setText(strSalePrice);
                        layout_price_verification.setVisibility(View.VISIBLE);

                        // checkItemInDocument refreshes strOldQty from the document table; a
                        // positive sum is shown as the existing-quantity hint, while a sum of zero
                        // leaves the row as it was.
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

                        // The filter is installed again because the looked-up item may allow a
                        // different number of decimals; items with none get whole numbers of at
                        // most 8 characters.
                        if (maxDigitsAfterDecimalPoint > 0) {
                            et_qty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            et_qty.setFilters(new InputFilter[]{

                                    new InputFilter() {

                                        @Override
                                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {


                                            StringBuilder stringBuilder = new StringBuilder(dest);
                                            stringBuilder.replace(dstart, dend, source.subSequence(start, end).toString());

                                            if (!stringBuilder.toString().matches("(([1-9]{1})([0-9]{0,6})?)?(\\.[0-9]{0," + maxDigitsAfterDecimalPoint + "})?")) {
                                                if (source.length() == 0)
                                                    return dest.subSequence(dstart, dend);
                                                return "";
                                            }

                                            return null;

                                        }


                                    }


                            });
                        } else {
                            et_qty.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                            et_qty.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                        Log.e("onFocusChange1: ", String.valueOf(fastScanning));

                        // Fast scanning counts one unit per scan: the quantity is fixed at 1, the
                        // controls are locked and fastScanning saves the row one second later.
                        if (fastScanning) {
                            et_qty.setText("1");
                            et_qty.setEnabled(false);
                            btn_accept.setEnabled(false);
                            btn_clear.setEnabled(false);
                            fastScanning();
                        }


                    } else if (strItemsBatchBehaviour.equalsIgnoreCase("0")) {
                        errorDialog();
                        layout_existing_qty.setVisibility(View.INVISIBLE);
                        et_qty.setText("");
                        et_qty.setHint("");
                        tv_item_name.setText("");
                        tv_item_name.setHint("");
                        tv_item_qty.setText("");
                        tv_item_qty.setHint("");
                        tv_item_desc.setText("");
                    } else if (strItemsBatchBehaviour.equalsIgnoreCase("2")) {

                        maxDigitsAfterDecimalPoint = 3;

                        strFlag = "0";

                        Log.e("checkIt()......: ", String.valueOf(checkItemInDocument()));
                        if (checkItemInDocument()) {
                            double qty = Double.parseDouble(strOldQty);
                            if (qty > 0) {
                                Log.e("SO1: ", "found");
                                layout_existing_qty.setVisibility(View.VISIBLE);
                                tv_item_qty.setHint(strOldQty);

                            }

                            tv_item_name.setText(strItemName);
                            tv_item_desc.setText(strContentDesc);
                            tv_sale_price.setText(strSalePrice);
                            Log.e("onFocusChange2: ", String.valueOf(fastScanning));
                            layout_price_verification.setVisibility(View.VISIBLE);

                            if (fastScanning) {
                                et_qty.setText("1");
                                et_qty.setEnabled(false);
                                btn_accept.setEnabled(false);
                                btn_clear.setEnabled(false);
                                fastScanning();
                            }
                        } else {
                            // Not yet in the document: the empty name, description and price from
                            // the miss branch are shown, and the code is saved as a new line.
                            tv_item_name.setText(strItemName);
                            tv_item_desc.setText(strContentDesc);
                            tv_sale_price.setText(strSalePrice);
                            Log.e("onFocusChange2: ", String.valueOf(fastScanning));
                            layout_price_verification.setVisibility(View.VISIBLE);
                            if (fastScanning) {
                                et_qty.setText("1");
                                et_qty.setEnabled(false);
                                btn_accept.setEnabled(false);
                                btn_clear.setEnabled(false);
                                fastScanning();
                            }
                        }
                    } else {
                        // Any other behaviour accepts an unknown code only if it already has lines
                        // in this document; otherwise showMyDialog offers to create the item.
                        if (checkItemInDocument()) {
                            double qty = Double.parseDouble(strOldQty);
                            if (qty > 0) {
                                Log.e("SO1: ", "found");
                                layout_existing_qty.setVisibility(View.VISIBLE);
                                tv_item_qty.setHint(strOldQty);
                            }
                            tv_item_name.setText(strItemName);
                            tv_item_desc.setText(strContentDesc);
                            tv_sale_price.setText(strSalePrice);
                            Log.e("onFocusChange2: ", String.valueOf(fastScanning));
                            layout_price_verification.setVisibility(View.VISIBLE);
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
                            tv_sale_price.setText("");
                            layout_price_verification.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    // The quantity text is cleared too, so leaving the barcode field without a
                    // valid code discards any amount already typed.
                    layout_existing_qty.setVisibility(View.INVISIBLE);
                    tv_item_name.setText("");
                    tv_item_name.setHint("");
                    tv_item_qty.setText("");
                    tv_item_qty.setHint("");
                    tv_item_desc.setText("");
                    tv_sale_price.setText("");
                    et_qty.setText("");
                    layout_price_verification.setVisibility(View.INVISIBLE);
                }


            }
        });

        et_barcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the barcode, whether typed, set by code or written by a scan,
                // clears the session camera flag; onActivityResult sets it back to true after
                // writing the scanned code.
                sessionManagement.setCamera(false);
            }

            @Override
            public void afterTextChanged(Editable et_barcode_input) {

                // "*" is typed as a decimal point, "#" moves on to the quantity field
                if (et_barcode_input.toString().contains("*"))
                    et_barcode_input.replace(0, et_barcode_input.length(), new SpannableStringBuilder(et_barcode_input.toString().replace("*", ".")));

                // Replacing the whole Editable runs this watcher again, but the second pass finds
                // no "*" or "#", so it ends after one round. For example "12#" becomes "12" and
                // focus moves to the quantity field, which starts the lookup.
                if (et_barcode_input.toString().contains("#")) {
                    et_barcode_input.replace(0, et_barcode_input.length(), new SpannableStringBuilder(et_barcode_input.toString().replace("#", "")));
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
            public void afterTextChanged(Editable et_qty_input) {

                // "*" is typed as a decimal point, "#" accepts the entry
                if (et_qty_input.toString().contains("*"))
                    et_qty_input.replace(0, et_qty_input.length(), new SpannableStringBuilder(et_qty_input.toString().replace("*", ".")));

                // Typing "5#" leaves "5" and presses accept, so all of accept's checks still
                // apply.
                if (et_qty_input.toString().contains("#")) {
                    et_qty_input.replace(0, et_qty_input.length(), new SpannableStringBuilder(et_qty_input.toString().replace("#", "")));
                    btn_accept.performClick();
                }

            }
        });


        et_barcode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false leaves every key to the default handling.
                return false;
            }
        });

        Log.e("fastScanning.......: ", fastScanning + "");
        Log.e("strAfterEdit......: ", strAfterEdit + "");
        Log.e("strFlag.........: ", strFlag + "");
        Log.e("session.........: ", sessionManagement.getCamera() + "");

        // Scans chain: when fast scanning a new item, and the camera flag is still true from the
        // last scan and ActivityDocumentItemsItemsBatch.strDelete is null, the scanner opens
        // without a tap. Typing a code clears the flag and ends the chain.
        if (fastScanning && strAfterEdit.equalsIgnoreCase("No") && strFlag.equalsIgnoreCase("1")) {
            layout_fast_scanning.setVisibility(View.GONE);
            if (sessionManagement.getCamera() && ActivityDocumentItemsItemsBatch.strDelete == null) {
                iv_barcode_scanner.performClick();
            }
        }
    }

    @Override
    public void onClick(View v) {

        // The magnifier uses the typed text as the query for getSpinnerItem; an empty field is
        // refused, an empty result shows the two-second no-item dialog, and otherwise the spinner
        // is opened in code.
        if (v == iv_magnifier) {

            if (et_barcode.getText().toString().equalsIgnoreCase("")) {
                Snackbar snackbar = Snackbar.make(btn_accept, R.string.must_enter_value, Snackbar.LENGTH_SHORT);
                snackbar.show();
                et_barcode.requestFocus();
            } else {

                setSpinnerItems();

                if (items.size() < 1) {
                    noItemDialog();
                } else
                    sp_items.performClick();

            }
        }

        // Starts the ZXing scan from this fragment so the result comes back to onActivityResult
        // here; only one-dimensional formats are accepted, and the portrait capture activity keeps
        // the orientation locked.
        if (v == iv_barcode_scanner) {
            MyStaticMethods.hideKeyboard(getActivity());
            IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
            integrator.setPrompt("Scan a barcode");
            integrator.setOrientationLocked(true);
            integrator.setCaptureActivity(CaptureActivityPortrait.class);
            integrator.initiateScan();
        }

        // Clear drops the pending item from the session and resets the screen to add mode,
        // unlocking the barcode field that a passed barcode had locked.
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
            tv_sale_price.setText("");
            layout_price_verification.setVisibility(View.INVISIBLE);
            tv_title.setText(getString(R.string.text_add_new_record));
        }

        // Checks run in order: missing barcode, invalid barcode, then an empty quantity. An empty
        // quantity while the barcode is focused only moves on to the quantity field; while the
        // quantity is focused it shows a message. With neither focused the save goes ahead, and
        // addItemTable then records a quantity of 1.
        if (v == btn_accept) {
            if (et_barcode.getText().toString().equalsIgnoreCase("")) {
                Snackbar snackbar = Snackbar.make(btn_accept, R.string.text_barcode_required, Snackbar.LENGTH_SHORT);
                snackbar.show();
                et_barcode.requestFocus();
            } else if (et_barcode.getText().toString().contains(",") || et_barcode.getText().toString().contains(";") || et_barcode.getText().toString().contains(" ") || et_barcode.getText().toString().contains("  ")) {
                Snackbar snackbar = Snackbar.make(btn_accept, R.string.text_ivalid_barcode, Snackbar.LENGTH_SHORT);
                snackbar.show();
                et_barcode.requestFocus();
            } else if (et_qty.getText().toString().equalsIgnoreCase("") && et_barcode.hasFocus()) {
                et_qty.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(getActivity().getCurrentFocus(), InputMethodManager.SHOW_FORCED);
            } else if (et_qty.getText().toString().equalsIgnoreCase("") && et_qty.hasFocus()) {
                Snackbar snackbar = Snackbar.make(btn_accept, R.string.text_qty_required, Snackbar.LENGTH_SHORT);
                snackbar.show();
                et_qty.requestFocus();
            } else {
                // Edit mode updates the existing row by strID, and otherwise a new row is added.
                // Both save methods finish the activity and restart the item list; the reset below
                // then runs on the views of the finishing activity.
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
                    tv_sale_price.setText("");
                    layout_price_verification.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Resolves the barcode text in up to four lookups: by barcode, then by item code, then by
     * barcode and item code again using either the code plus 7290000000000 for short numeric codes
     * or the code minus it for 13-digit codes starting with 729. A hit copies cursor columns 0, 2,
     * 3, 8 and 9 into the item fields, with the last row winning, and returns true. A miss makes
     * the typed code the item code, empties the texts and returns false.
     */
    private boolean getItemTable() {

        // A leading zero is dropped from the barcode
        if (String.valueOf(et_barcode.getText().toString().charAt(0)).equalsIgnoreCase("0"))
            et_barcode.setText(et_barcode.getText().toString().substring(1));
        else
            et_barcode.setText(et_barcode.getText().toString());

        // The field is read after the zero strip, so "0123" is looked up as "123"; only one zero
        // goes, and "00123" becomes "0123". charAt(0) needs a non-empty barcode, which the focus
        // listener guarantees.
        Cursor c_item = db.getItemByBarcode(et_barcode.getText().toString());
        if (c_item.moveToFirst()) {
            do {
                strItemName = c_item.getString(2);
                strItemCode = c_item.getString(0);
                strDecimal = c_item.getString(9);
                strContentDesc = c_item.getString(8);
                strSalePrice = c_item.getString(3);
                Log.e("strContentDesc+++222: ", String.valueOf(strContentDesc));
                try {
                    // A decimal count that is not an integer keeps the previous
                    // maxDigitsAfterDecimalPoint and is written to the crash log instead of
                    // failing the lookup.
                    maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                    Log.e("mmmmmmm+++++2: ", String.valueOf(maxDigitsAfterDecimalPoint));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    LogAndCrashReport logAndCrashReport = new LogAndCrashReport();
                    logAndCrashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");
                }
                db.close();
            } while (c_item.moveToNext());
            return true;
        } else {

            // The second attempt treats the same text as an item code.
            Cursor c_item1 = db.getItemByItemCode(et_barcode.getText().toString());
            if (c_item1.moveToFirst()) {
                do {
                    strItemName = c_item1.getString(2);
                    strItemCode = c_item1.getString(0);
                    strDecimal = c_item1.getString(9);
                    strContentDesc = c_item1.getString(8);
                    strSalePrice = c_item1.getString(3);
                    try {
                        maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                        Log.e("mmmmmmm+++++3: ", String.valueOf(maxDigitsAfterDecimalPoint));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        LogAndCrashReport logAndCrashReport = new LogAndCrashReport();
                        logAndCrashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");
                    }
                    db.close();
                } while (c_item1.moveToNext());
                return true;
            } else {
                // Both prefix bounds are parsed only on this path, after both direct lookups have
                // missed.
                int min = Integer.parseInt(strCountryPrefixMin);
                int max = Integer.parseInt(strCountryPrefixMax);

                // Short numeric codes are retried with the 729 prefix added
                if (et_barcode.getText().toString().length() >= min && et_barcode.getText().toString().length() <= max && et_barcode.getText().toString().matches("[0-9]+")) {
                    // For example, with bounds 4 to 7, "4567" becomes 4567 + 7290000000000 =
                    // 7290000004567, which is tried as a barcode and then as an item code.
                    long iBarcode = Long.parseLong(et_barcode.getText().toString());
                    String add = "7290000000000";
                    long dis = Long.parseLong(add);
                    iBarcode = iBarcode + dis;
                    Cursor c_item3 = db.getItemByBarcode(String.valueOf(iBarcode));
                    if (c_item3.moveToFirst()) {
                        do {
                            strItemName = c_item3.getString(2);
                            strItemCode = c_item3.getString(0);
                            strDecimal = c_item3.getString(9);
                            strContentDesc = c_item3.getString(8);
                            strSalePrice = c_item3.getString(3);
                            try {
                                maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                                Log.e("mmmmmmm+++++4: ", String.valueOf(maxDigitsAfterDecimalPoint));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                LogAndCrashReport logAndCrashReport = new LogAndCrashReport();
                                logAndCrashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");
                            }
                            db.close();
                        } while (c_item3.moveToNext());
                        return true;
                    } else {
                        Cursor c_item4 = db.getItemByItemCode(String.valueOf(iBarcode));
                        if (c_item4.moveToFirst()) {
                            do {
                                strItemName = c_item4.getString(2);
                                strItemCode = c_item4.getString(0);
                                strDecimal = c_item4.getString(9);
                                strContentDesc = c_item4.getString(8);
                                strSalePrice = c_item4.getString(3);
                                try {
                                    maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                                    Log.e("mmmmmmm+++++5: ", String.valueOf(maxDigitsAfterDecimalPoint));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    LogAndCrashReport logAndCrashReport = new LogAndCrashReport();
                                    logAndCrashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");
                                }
                                db.close();
                            } while (c_item4.moveToNext());
                            return true;
                        } else {
                            // On a miss the typed code becomes the item code, so behaviour "2" and
                            // the document lookup can still use it; strDecimal is set, but
                            // maxDigitsAfterDecimalPoint keeps its previous value.
                            strItemName = "";
                            strItemCode = et_barcode.getText().toString();
                            if (strItemsBatchBehaviour.equalsIgnoreCase("2"))
                                strDecimal = "3";
                            else
                                strDecimal = "0";

                            strContentDesc = "";
                            strSalePrice = "";
                            return false;
                        }
                    }
                } else if (et_barcode.getText().toString().length() == 13 && et_barcode.getText().toString().startsWith("729") && et_barcode.getText().toString().matches("[0-9]+")) {
                    // 13-digit codes starting with 729 are retried with the prefix removed
                    long iBarcode = Long.parseLong(et_barcode.getText().toString());
                    String add = "7290000000000";
                    long dis = Long.parseLong(add);
                    // For example, "7290000004567" minus 7290000000000 gives 4567, so the short
                    // form is tried; "7291234567890" gives 1234567890.
                    iBarcode = iBarcode - dis;
                    Cursor c_item5 = db.getItemByBarcode(String.valueOf(iBarcode));
                    if (c_item5.moveToFirst()) {
                        do {
                            strItemName = c_item5.getString(2);
                            strItemCode = c_item5.getString(0);
                            strDecimal = c_item5.getString(9);
                            strContentDesc = c_item5.getString(8);
                            strSalePrice = c_item5.getString(3);
                            try {
                                maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                                Log.e("mmmmmmm+++++6: ", String.valueOf(maxDigitsAfterDecimalPoint));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                LogAndCrashReport logAndCrashReport = new LogAndCrashReport();
                                logAndCrashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");
                            }
                            db.close();
                        } while (c_item5.moveToNext());
                        return true;
                    } else {
                        Cursor c_item6 = db.getItemByItemCode(String.valueOf(iBarcode));
                        if (c_item6.moveToFirst()) {
                            do {
                                strItemName = c_item6.getString(2);
                                strItemCode = c_item6.getString(0);
                                strDecimal = c_item6.getString(9);
                                strContentDesc = c_item6.getString(8);
                                strSalePrice = c_item6.getString(3);
                                try {
                                    maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                                    Log.e("mmmmmmm+++++7: ", String.valueOf(maxDigitsAfterDecimalPoint));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    LogAndCrashReport logAndCrashReport = new LogAndCrashReport();
                                    logAndCrashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");
                                }
                                db.close();
                            } while (c_item6.moveToNext());
                            return true;
                        } else {
                            strItemName = "";
                            strItemCode = et_barcode.getText().toString();
                            if (strItemsBatchBehaviour.equalsIgnoreCase("2"))
                                strDecimal = "3";
                            else
                                strDecimal = "0";

                            strContentDesc = "";
                            strSalePrice = "";
                            return false;
                        }
                    }
                } else {
                    // Codes that match neither numeric rule are not retried.
                    strItemName = "";
                    strItemCode = et_barcode.getText().toString();
                    if (strItemsBatchBehaviour.equalsIgnoreCase("2"))
                        strDecimal = "3";
                    else
                        strDecimal = "0";

                    strContentDesc = "";
                    strSalePrice = "";
                    return false;
                }


            }
        }
    }

    /**
     * Asks whether to create the unknown item. Yes opens ActivityAddNewItemIB with the code under
     * the "Barcode" extra and finishes this activity; No selects the whole barcode so the next
     * scan or key replaces it. The dialog cannot be cancelled, so one of the two buttons must be
     * chosen.
     */
    private void showMyDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setCancelable(false);
        alert.setMessage(getString(R.string.text_item_not_found_create));
        alert.setPositiveButton(getString(R.string.text_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent myInt = new Intent(getActivity(), ActivityAddNewItemIB.class);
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
                et_barcode.setSelection(et_barcode.getText().length());
                et_barcode.requestFocus();
                et_barcode.selectAll();
            }
        });

        final AlertDialog alert11 = alert.create();
        alert11.show();
    }

    /**
     * Drops the pending item values that onViewCreated reads through getItemInfo.
     */
    private void clearPref() {
        sessionManagement.clearItemInfo();
    }

    /**
     * Builds one document row from the shared fields and the views, inserts it, and reopens the
     * item list.
     */
    private void addItemTable() {
        BulkitemsDocument.clear();
        tv_item_name.setText(strItemName);

        if (itemName == null) {

            tv_item_name.setHint("");
        } else {

            tv_item_name.setHint(itemName);
        }

        // The temporary name is the passed session name when there is one, else the looked-up
        // name; e.g. hint "Milk" with text "Milk 1L" gives "Milk".
        String TempItemName;
        if (tv_item_name.getHint().toString().equalsIgnoreCase("")) {

            TempItemName = tv_item_name.getText().toString();
        } else {

            TempItemName = tv_item_name.getHint().toString();
        }

        // strItemCode is still null when no lookup ran, for example when the item came in through
        // the session, so the barcode is used.
        if (strItemCode == null)
            strItemCode = et_barcode.getText().toString();

        // With neither a looked-up nor a passed name, the barcode itself becomes the temporary
        // name, e.g. "4567"; the item name stored below is the hint, which stays empty in this
        // case.
        if (tv_item_name.getText().toString().equalsIgnoreCase("") && tv_item_name.getHint().toString().equalsIgnoreCase("")) {
            tv_item_name.setText(et_barcode.getText().toString());
            TempItemName = et_barcode.getText().toString();
        }

        // An empty quantity is saved as 1.
        String Str = et_qty.getText().toString();
        if (Str.equalsIgnoreCase(""))
            Str = "1";

        // The order must match the indexes read by MoveToModelDoc: code, barcode, quantity, flag,
        // name, temporary name, comment, decimals.
        String[] addItemDocument = {strItemCode, et_barcode.getText().toString(), Str, strFlag, tv_item_name.getHint().toString(), TempItemName, strComment, String.valueOf(maxDigitsAfterDecimalPoint)};
        MoveToModelDoc(addItemDocument);
        // A positive insert result marks the session as changed; the list activity is restarted
        // either way, after this one is finished.
        if (db.addItemDocument(BulkitemsDocument, MyStaticMethods.getTableNameIB("IB_", strIndexNumber, strDocumentName, strAppUserName)) > 0) {
            sessionManagement.setChange();
        }
        Log.e("SO111111: ", tv_item_name.getHint().toString() + "");
        Intent myInt = new Intent(getActivity(), ActivityDocumentItemsItemsBatch.class);
        myInt.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getActivity().finish();
        startActivity(myInt);
        et_barcode.requestFocus();

    }

    /**
     * Copies the eight strings into a BulkinsertModelOPdoc by position and appends it to
     * BulkitemsDocument; the array needs at least eight entries.
     */
    public void MoveToModelDoc(String[] addItemDocument) {
        BulkinsertModelOPdoc modelOPdoc = new BulkinsertModelOPdoc();
        modelOPdoc.setItemCode(addItemDocument[0]);
        modelOPdoc.setBarcode(addItemDocument[1]);
        modelOPdoc.setQuantity(addItemDocument[2]);
        modelOPdoc.setFoundFlag(addItemDocument[3]);
        modelOPdoc.setItemName(addItemDocument[4]);
        modelOPdoc.setTempItemName(addItemDocument[5]);
        modelOPdoc.setCommentText(addItemDocument[6]);
        modelOPdoc.setDecimal(addItemDocument[7]);
        BulkitemsDocument.add(modelOPdoc);
    }

    /**
     * Sends the row id and the quantity text to updateItemDocument for the current document table,
     * marks the session changed on a positive result, and reopens the item list. The quantity is
     * stored as typed, without addItemTable's default of 1.
     */
    private void updateItemTable() {
        String[] updateItemDocument = {strID, et_qty.getText().toString()};
        if (db.updateItemDocument(updateItemDocument, MyStaticMethods.getTableNameIB("IB_", strIndexNumber, strDocumentName,
                strAppUserName)) > 0) {
            sessionManagement.setChange();
        }

        Intent myInt = new Intent(getActivity(), ActivityDocumentItemsItemsBatch.class);
        myInt.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getActivity().finish();
        startActivity(myInt);
        et_barcode.requestFocus();
    }

    /**
     * Searches the document table for strItemCode, first through the barcode query and then
     * through the item code query. A hit takes the name from column 5 and the decimal count from
     * column 7, sums the quantities for the code in column 0 into strOldQty, and returns true; a
     * miss changes nothing and returns false.
     */
    private boolean checkItemInDocument() {

        Cursor c_item1 = db.getItemDocumentByBarcode(strItemCode, MyStaticMethods.getTableNameIB("IB_", strIndexNumber,
                strDocumentName, strAppUserName));
        if (c_item1.moveToFirst()) {

            strItemName = c_item1.getString(5);
            String code = c_item1.getString(0);
            // Column 7 is parsed with Integer.parseInt, so rows must store an integer decimal
            // count, as addItemTable does.
            maxDigitsAfterDecimalPoint = Integer.parseInt(c_item1.getString(7));
            strOldQty = db.getQtySumDocumentTable(MyStaticMethods.getTableNameIB("IB_", strIndexNumber, strDocumentName,
                    strAppUserName), code);

            return true;
        } else {
            Cursor c_item2 = db.getItemDocumentByItemcode(strItemCode, MyStaticMethods.getTableNameIB("IB_", strIndexNumber,
                    strDocumentName, strAppUserName));
            if (c_item2.moveToFirst()) {

                strItemName = c_item2.getString(5);
                String code = c_item2.getString(0);
                maxDigitsAfterDecimalPoint = Integer.parseInt(c_item2.getString(7));
                strOldQty = db.getQtySumDocumentTable(MyStaticMethods.getTableNameIB("IB_", strIndexNumber, strDocumentName,
                        strAppUserName), code);
                return true;
            }
            return false;
        }
    }

    /**
     * Shows the created-item layout for one second. It uses its own local Dialog, so only the
     * timer closes it; onStop and onDestroyView dismiss only the field dialog.
     */
    private void successDialog() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_item_created);
        dialog.setCancelable(false);
        dialog.show();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 1000);
    }

    /**
     * Shows the not-found layout for one second, then selects the whole barcode and focuses it, so
     * the next scan or key replaces the rejected code.
     */
    private void errorDialog() {

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_item_not_found);
        dialog.setCancelable(false);
        dialog.show();
        final Handler handler = new Handler();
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
        // parseActivityResult returns null for results that are not scans, and the else branch
        // reports those with a toast.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            try {
                String scanContent = scanningResult.getContents();
                // A cancelled scan or empty content makes charAt throw, and the catch leaves the
                // fields as they were.
                Log.e("onActivityResult: ", String.valueOf(scanContent.charAt(0)));
                // The leading zero is dropped here only when the barcode field lacks focus;
                // getItemTable drops one zero again during the lookup.
                if (String.valueOf(scanContent.charAt(0)).equalsIgnoreCase("0") && !et_barcode.hasFocus())
                    et_barcode.setText(scanContent.substring(1));
                else
                    et_barcode.setText(scanContent);
                // Moving focus to the quantity field makes the barcode lose focus and starts the
                // lookup; the camera flag is set last because setText above had just cleared it
                // through the watcher.
                et_qty.clearFocus();
                et_qty.requestFocus();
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

        // Clearing the barcode also runs its watcher, which resets the session camera flag.
        et_barcode.setText("");
        et_barcode.setHint("");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Clearing the barcode also resets the session camera flag through the watcher; after a
        // scan, onActivityResult sets it again.
        et_barcode.setText("");
        et_barcode.setHint("");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Fills the list given to the spinner adapter with matches for the typed text from
     * getSpinnerItem, reading the barcode from column 0 and the name from column 1. The list is
     * cleared first, so an empty result leaves it empty and the caller shows the no-item dialog.
     */
    private void setSpinnerItems() {
        Cursor cursor = db.getSpinnerItem(et_barcode.getText().toString());
        ArrayList<String> barcodess = new ArrayList<>();
        items.clear();
        if (cursor.moveToFirst()) {
            do {
                SpinnerItems items_ = new SpinnerItems();
                items_.setItemName(cursor.getString(1));
                items_.setBarcode(cursor.getString(0));
                // Each barcode is listed only once
                if (!barcodess.contains(cursor.getString(0))) {
                    // The first row for a barcode decides the name shown; later rows with that
                    // barcode are skipped.
                    barcodess.add(cursor.getString(0));
                    items.add(items_);
                }
            } while (cursor.moveToNext());
        }

    }

    /**
     * Shows the no-item layout for two seconds, then selects the barcode text and focuses it for a
     * new search.
     */
    private void noItemDialog() {

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_no_item);
        dialog.setCancelable(false);
        dialog.show();

        final Handler handler = new Handler();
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
     * Posts addItemTable to run after 1000 ms on the main thread; isAdded skips it if the fragment
     * was detached in the meantime, because addItemTable needs getActivity().
     */
    private void fastScanning() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    addItemTable();
                }
            }
        }, 1000);

    }
}
