/*
 * Runs the screen where one stock-count line is entered or edited: the user types, scans or picks
 * a barcode, the item is looked up in the local item tables, and its name, description and
 * quantity already counted in the current document are shown. On accept, a row is inserted into or
 * updated in the per-document table named by MyStaticMethods.getTableName. Starting state comes
 * from SessionManagement: user settings, the document name, and the item info of a row being
 * edited or just created, which is cleared after each save. Moving focus off the barcode field
 * runs the lookup in getItemTable and checkItemInDocument, which write the shared fields
 * strItemCode, strItemName, strOldQty and maxDigitsAfterDecimalPoint that addItemTable later
 * reads. Each save finishes the host activity and starts ActivityDocumentItems; with fast scanning
 * on, a matched or accepted barcode is saved with quantity 1 after one second.
 */
package lorralia.stocktaking;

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
import com.example.fostersoftsol03.profileageapp.stocktaking.ActivityAddNewItem;
import com.example.fostersoftsol03.profileageapp.stocktaking.ActivityDocumentItems;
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
 * Listens to its own clicks through onClick, which compares the clicked view against the four
 * controls registered in onViewCreated; the text fields get their own anonymous listeners instead.
 */
public class FragmentUpdateDocumentItem extends Fragment implements View.OnClickListener {

    private EditText et_barcode, et_qty;
    private Button btn_accept, btn_clear;
    private TextView tv_item_name, tv_item_desc, tv_title, tv_item_qty;
    private DatabaseHelper db;
    private ArrayList<BulkinsertModelOPdoc> BulkitemsDocument;
    /**
     * strID and strAfterEdit come from the session item info: strID names the row that
     * updateItemTable changes, and strAfterEdit "Yes" selects update over insert. strFlag is the
     * found flag stored with a new row: "1" for an item matched in the item tables, "0" for an
     * unmatched barcode accepted under behaviour "2".
     */
    private String strDocumentName, strAppUserName, strID, strItemCode, strOldQty, strAfterEdit, strFlag;
    /**
     * Filled from the session in onCreateView and onViewCreated; strItemName and strContentDesc
     * are instead rewritten by each lookup and shown in the name and description views.
     */
    private String strCountryPrefixMax, strCountryPrefixMin, strContentDesc, strItemName, strStockTakingBehaviour, strLanguage, strDisableCammera;
    /**
     * Decimal places allowed for the item, as text; parsed into maxDigitsAfterDecimalPoint.
     */
    private String strDecimal;
    private String strComment = "";
    private SessionManagement sessionManagement;
    /**
     * Digits allowed after the point in the quantity field; 0 means whole numbers. Read by the
     * input filters at each keystroke, so a later lookup changes the limit even for a filter
     * installed earlier. It is also stored with each new row.
     */
    private int maxDigitsAfterDecimalPoint = 0;
    private ImageView iv_barcode_scanner, iv_magnifier;
    private String itemName;
    /**
     * Read once from the session; when true, a matched barcode is saved with quantity 1 without
     * pressing accept.
     */
    private boolean fastScanning;
    private Spinner sp_items;
    /**
     * Backing list for the items spinner, refilled by setSpinnerItems; each entry has a distinct
     * barcode.
     */
    private ArrayList<SpinnerItems> items;
    private LinearLayout layout_existing_qty, layout_fast_scanning;

    /**
     * Holds the most recent error or no-item dialog so onStop and onDestroyView can dismiss it if
     * it is still showing.
     */
    private Dialog dialog;

    /**
     * Reads the user settings that onViewCreated relies on, notably strAppUserName, strLanguage
     * and strDisableCammera, which are assigned only here; the framework calls this before
     * onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        sessionManagement = new SessionManagement(getActivity().getApplicationContext());
        HashMap<String, String> user = sessionManagement.getDetails();
        strStockTakingBehaviour = user.get("StockTakingBehavior");
        strCountryPrefixMin = user.get("AddCountryPrefixMinLen");
        strCountryPrefixMax = user.get("AddCountryPrefixMaxLen");
        strLanguage = user.get("Language");
        strAppUserName = user.get("AppUsername");
        strDisableCammera = user.get("DisableCamera");

        // On API 16 and below the layout is chosen by language, with a separate right-to-left
        // layout for "HEB"; newer versions always get the standard layout.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            if (strLanguage.equalsIgnoreCase("HEB")) {
                return inflater.inflate(R.layout.fragment_update_document_item_rtl, container, false);
            } else {
                return inflater.inflate(R.layout.fragment_update_document_item, container, false);
            }
        } else {
            return inflater.inflate(R.layout.fragment_update_document_item, container, false);
        }
    }

    /**
     * Builds the screen state from the session, wires every view and listener, and may start the
     * camera at once in fast-scanning mode. Views are found through the activity, not through the
     * passed view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        db = new DatabaseHelper(getActivity());

        sessionManagement = new SessionManagement(getActivity().getApplicationContext());
        // The document name, together with strAppUserName, selects the table that every read and
        // write here uses.
        strDocumentName = sessionManagement.getDocumentInfo().get("document_name");
        fastScanning = sessionManagement.fastScanning();
        HashMap<String, String> spinnerName = sessionManagement.getDetails();
        strStockTakingBehaviour = spinnerName.get("StockTakingBehavior");
        strCountryPrefixMin = spinnerName.get("AddCountryPrefixMinLen");
        strCountryPrefixMax = spinnerName.get("AddCountryPrefixMaxLen");
        // Item info is present when a row is being edited or when the screen is reopened after a
        // row was created; when it is absent its values are null and the null checks below skip
        // the pre-fill.
        HashMap<String, String> item_info = sessionManagement.getItemInfo();
        itemName = item_info.get("item_name");
        String myBarcode = item_info.get("barcode");
        String myItemCode = item_info.get("item_code");
        strComment = item_info.get("comment");
        strFlag = item_info.get("flag");
        String myQty = item_info.get("quantity");
        strAfterEdit = item_info.get("after_edit");
        strID = item_info.get("item_id");
        strDecimal = item_info.get("decimal");
        // Behaviour "2" forces three decimal places regardless of the stored item info.
        if (strStockTakingBehaviour.equalsIgnoreCase("2")) {
            maxDigitsAfterDecimalPoint = 3;
            strDecimal = "3";
        }

        // The sum of quantities already in the document for this item code, shown as the existing
        // quantity; "0" stands in when the sum query returns null.
        if (myItemCode != null) {
            strOldQty = db.getQtySumDocumentTable(MyStaticMethods.getTableName("ST_", strDocumentName, strAppUserName), myItemCode);
            if (strOldQty == null) {
                strOldQty = "0";
            }
            Log.e(".+.+.: ", "" + strOldQty);
        }

        // With no item info at all, the defaults describe a new, found item with an empty comment,
        // so the flag check below does not show the success dialog.
        if (strComment == null && strFlag == null) {
            strComment = "";
            strFlag = "1";
        }
        // Flag "0" in the session marks an item that was just created, so a one-second
        // confirmation is shown.
        if (strFlag.equalsIgnoreCase("0")) {
            successDialog();
        }

        items = new ArrayList<>();
        BulkitemsDocument = new ArrayList<>();
        layout_existing_qty = (LinearLayout) getActivity().findViewById(R.id.layout_existing_qty);
        layout_fast_scanning = (LinearLayout) getActivity().findViewById(R.id.layout_fast_scanning);
        tv_item_desc = (TextView) getActivity().findViewById(R.id.tv_item_desc_update_document_item);
        tv_item_name = (TextView) getActivity().findViewById(R.id.tv_item_name_update_document_item);
        tv_item_name.setHint(itemName);
        tv_item_qty = (TextView) getActivity().findViewById(R.id.tv_item_qty_update_document_item);

        iv_barcode_scanner = (ImageView) getActivity().findViewById(R.id.iv_barcode_scanner);
        // A DisableCamera value containing "1" hides and disables the scan button, so the
        // auto-scan further down has no visible control to act on.
        if (strDisableCammera != null) {
            if (strDisableCammera.contains("1")) {
                iv_barcode_scanner.setEnabled(false);
                iv_barcode_scanner.setVisibility(View.GONE);
            }
        }
        iv_magnifier = (ImageView) getActivity().findViewById(R.id.iv_magnifier);
        sp_items = (Spinner) getActivity().findViewById(R.id.items_spinner);
        // Picking an entry writes its barcode into the barcode field and locks the spinner. Focus
        // is cleared so the barcode focus listener can run the lookup; without fast scanning,
        // focus then moves to quantity.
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

        // When editing a pre-filled barcode, the existing-quantity row is shown only if the
        // session quantity is not "0" and the document already holds more than zero of the item.
        if (myBarcode != null) {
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
        et_barcode = (EditText) getActivity().findViewById(R.id.et_barcode_update_document_item);
        et_barcode.requestFocus();
        et_qty = (EditText) getActivity().findViewById(R.id.et_quantity_update_document_item);
        // A session quantity of "0" leaves the field empty, so the user types a new value instead
        // of editing a zero.
        if (myQty != null) {
            if (!myQty.equalsIgnoreCase("0")) {
                et_qty.setText(myQty);
            }
        }


        // The decimal count from the session sets the starting limit; a non-numeric value here
        // throws, unlike in getItemTable, where the parse is guarded.
        if (strDecimal != null) {
            maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
            Log.e("mmmmmmm+++++1: ", String.valueOf(maxDigitsAfterDecimalPoint));
            if (maxDigitsAfterDecimalPoint > 0) {
                et_qty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                InputFilter[] filters = new InputFilter[1];
                // Rejects edits that would leave a quantity with too many digits after the decimal point
                filters[0] = new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        String destTxt = dest.toString();
                        // Builds the text as it would read after the edit: the part before dstart,
                        // the inserted source, and the part after dend.
                        String resultingTxt = destTxt.substring(0, dstart)
                                + source.subSequence(start, end)
                                + destTxt.substring(dend);
                        // Accepts an optional whole part of one to seven digits that cannot start
                        // with 0, then an optional point and up to maxDigitsAfterDecimalPoint
                        // digits. With a limit of 2, "12.34" and ".5" pass, while "12.345" and
                        // "0.5" are refused.
                        if (!resultingTxt.matches("(([1-9]{1})([0-9]{0,6})?)?(\\.[0-9]{0," + maxDigitsAfterDecimalPoint + "})?")) {
                            // An empty source means a deletion; returning the deleted span puts it
                            // back, so a deletion that would leave invalid text is undone. For an
                            // insertion, "" drops the typed text, and null accepts the edit as is.
                            if (source.length() == 0) {
                                return dest.subSequence(dstart, dend);
                            }
                            return "";
                        }
                        return null;
                    }
                };
                et_qty.setFilters(filters);
            }
        }

        // The text watchers are attached further down, so this pre-fill does not run their * and #
        // handling or reset the camera flag.
        et_barcode.setText(myBarcode);

        // A barcode carried in from the session is fixed: the field is disabled and only the
        // quantity can change.
        if (myBarcode != null) {
            Log.e("checkkk....barcode: ", myBarcode);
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
        // strAfterEdit must be present in the session here; "Yes" titles the screen as an edit,
        // anything else as a new record.
        if (strAfterEdit.equalsIgnoreCase("Yes")) {
            tv_title.setText(getActivity().getString(R.string.text_edit_record));
        } else {
            tv_title.setText(getActivity().getString(R.string.text_add_new_record));
        }
        // On an editor action with a valid barcode in fast-scanning mode, focus moves to quantity
        // and the keyboard is forced open; leaving the barcode field then fires its focus
        // listener, which runs the lookup. Returning true there consumes the action.
        et_barcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int event, KeyEvent keyEvent) {
                // A barcode is valid when it is non-empty and has no comma, semicolon or space;
                // the same test guards the focus listener and the accept button.
                if (!et_barcode.getText().toString().equalsIgnoreCase("") && !et_barcode.getText().toString().contains(",") && !et_barcode.getText().toString().contains(";") && !et_barcode.getText().toString().contains(" ") && !et_barcode.getText().toString().contains("  ")) {
                    if (fastScanning) {
                        et_qty.clearFocus();
                        et_qty.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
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
        // The Done action on the quantity field acts as the accept button once both fields are
        // filled and the barcode is valid; an invalid barcode sends the user back to it with a
        // message.
        et_qty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int event, KeyEvent keyEvent) {
                Log.e("onEditorAction: ", "hiiiiiii");
                if (!et_barcode.getText().toString().equalsIgnoreCase("") && !et_qty.getText().toString().equalsIgnoreCase("") && !et_barcode.getText().toString().contains(",") && !et_barcode.getText().toString().contains(";") && !et_barcode.getText().toString().contains(" ") && !et_barcode.getText().toString().contains("  ")) {
                    if (event == EditorInfo.IME_ACTION_DONE) {
                        btn_accept.performClick();
                    }
                } else if (et_barcode.getText().toString().contains(",") || et_barcode.getText().toString().contains(";") || et_barcode.getText().toString().contains(" ") || et_barcode.getText().toString().contains("  ")) {
                    Snackbar snackbar = Snackbar.make(btn_accept, R.string.text_ivalid_barcode, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    et_barcode.requestFocus();
                }
                return false;
            }
        });

        // Runs the item lookup when the barcode field loses focus with a valid barcode and focus
        // has gone to quantity, or fast scanning is on. Any other focus change, including
        // regaining focus, clears the item name, description and both quantities.
        et_barcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (!focus && !et_barcode.getText().toString().equalsIgnoreCase("") && !et_barcode.getText().toString().contains(",") && !et_barcode.getText().toString().contains(";") && !et_barcode.getText().toString().contains(" ") && !et_barcode.getText().toString().contains("  ") && (et_qty.hasFocus() || fastScanning)) {
                    // getItemTable may drop a leading zero from the field and fills strItemCode,
                    // strItemName, strContentDesc and maxDigitsAfterDecimalPoint from the matched
                    // row, or sets fallbacks when nothing matches.
                    boolean itemFound = getItemTable();
                    if (itemFound) {
                        strFlag = "1";
                        tv_item_name.setText(strItemName);
                        tv_item_desc.setText(strContentDesc);

                        // checkItemInDocument overwrites strItemName, strOldQty and
                        // maxDigitsAfterDecimalPoint from the document row, so the document's
                        // stored decimal count takes over from the item table's.
                        if (checkItemInDocument()) {
                            double old_qty = Double.parseDouble(strOldQty);
                            if (old_qty > 0) {
                                layout_existing_qty.setVisibility(View.VISIBLE);
                                tv_item_qty.setHint(strOldQty);
                            }
                        } else {
                            layout_existing_qty.setVisibility(View.INVISIBLE);
                            tv_item_qty.setHint("0");
                        }
                        // The quantity filter is rebuilt for the limit just found; with no
                        // decimals the field takes whole numbers of at most eight characters.
                        if (maxDigitsAfterDecimalPoint > 0) {
                            et_qty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            InputFilter[] filters = new InputFilter[1];
                            filters[0] = new InputFilter() {
                                @Override
                                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                    String destTxt = dest.toString();
                                    String resultingTxt = destTxt.substring(0, dstart)
                                            + source.subSequence(start, end)
                                            + destTxt.substring(dend);
                                    if (!resultingTxt.matches("(([1-9]{1})([0-9]{0,6})?)?(\\.[0-9]{0," + maxDigitsAfterDecimalPoint + "})?")) {
                                        if (source.length() == 0) {
                                            return dest.subSequence(dstart, dend);
                                        }
                                        return "";
                                    }
                                    return null;
                                }
                            };
                            et_qty.setFilters(filters);
                        } else {
                            InputFilter opt = new InputFilter.LengthFilter(8);
                            et_qty.setFilters(new InputFilter[]{opt});
                            et_qty.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }

                        Log.e("onFocusChange1: ", String.valueOf(fastScanning));
                        // Fast scanning fixes the quantity at 1 and locks the inputs so nothing
                        // changes before the delayed save in fastScanning runs.
                        if (fastScanning) {
                            et_qty.setText("1");
                            et_qty.setEnabled(false);
                            btn_accept.setEnabled(false);
                            btn_clear.setEnabled(false);
                            fastScanning();
                        }
                    } else {
                        // Behaviour "0" refuses unknown barcodes: an error shows for one second
                        // and the entered values are cleared, so no row can be added for them.
                        if (strStockTakingBehaviour.equalsIgnoreCase("0")) {
                            errorDialog();
                            layout_existing_qty.setVisibility(View.INVISIBLE);
                            et_qty.setText("");
                            et_qty.setHint("");
                            tv_item_name.setText("");
                            tv_item_name.setHint("");
                            tv_item_qty.setText("");
                            tv_item_qty.setHint("");
                            tv_item_desc.setText("");
                        } else if (strStockTakingBehaviour.equalsIgnoreCase("2")) {
                            maxDigitsAfterDecimalPoint = 3;
                            strFlag = "0";
                            Log.e("checkIt()......: ", String.valueOf(checkItemInDocument()));
                            if (checkItemInDocument()) {
                                double old_qty = Double.parseDouble(strOldQty);
                                if (old_qty > 0) {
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
                            if (checkItemInDocument()) {
                                double old_qty = Double.parseDouble(strOldQty);
                                if (old_qty > 0) {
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
                                showMyDialog();
                                layout_existing_qty.setVisibility(View.INVISIBLE);
                                tv_item_name.setText("");
                                tv_item_name.setHint("");
                                tv_item_qty.setText("");
                                tv_item_qty.setHint("");
                                tv_item_desc.setText("");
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
                    et_qty.setText("");
                }
            }
        });

        // Normalises typed or scanned barcode text: "*" becomes "." and "#" is removed and moves
        // focus to quantity, so a keypad can enter a point and finish the field.
        et_barcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any change to the barcode text marks the entry as not coming from the camera;
                // onActivityResult sets the flag back to true after its own setText for that
                // reason.
                sessionManagement.setCamera(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().contains("*")) {
                    // Replacing the Editable inside afterTextChanged calls the watcher again; the
                    // new text no longer holds the character, so the second pass changes nothing.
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

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same keypad mapping for the quantity, except that "#" presses accept, so "5#"
                // saves a quantity of 5.
                if (editable.toString().contains("*")) {
                    editable.replace(0, editable.length(), new SpannableStringBuilder(editable.toString().replace("*", ".")));
                }
                if (editable.toString().contains("#")) {
                    editable.replace(0, editable.length(), new SpannableStringBuilder(editable.toString().replace("#", "")));
                    btn_accept.performClick();
                }
            }
        });

        // Returning false leaves every key event to the default handling.
        et_barcode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                return false;
            }
        });

        Log.e("fastScanning.......: ", "" + String.valueOf(fastScanning));
        Log.e("strAfterEdit......: ", "" + strAfterEdit);
        Log.e("strFlag.........: ", "" + strFlag);
        Log.e("session.........: ", "" + sessionManagement.getCamera());
        // For a fresh entry in fast-scanning mode, the quantity layout is hidden and the camera
        // reopens at once if the last barcode came from a scan. Because setCamera(false) runs on
        // every typed change, typing ends this loop. A non-null ActivityDocumentItems.strDelete
        // also stops it.
        if (fastScanning && strAfterEdit.equalsIgnoreCase("No") && strFlag.equalsIgnoreCase("1")) {
            layout_fast_scanning.setVisibility(View.GONE);
            if (sessionManagement.getCamera() && ActivityDocumentItems.strDelete == null) {
                iv_barcode_scanner.performClick();
            }
        }

    }

    @Override
    public void onClick(View view) {
        // The magnifier searches the item table with the typed text, then opens the spinner with
        // the matches, or shows the no-item dialog for two seconds when there are none.
        if (view == iv_magnifier) {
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
        // Opens the ZXing scanner in portrait, limited to one-dimensional barcode formats; the
        // result comes back through onActivityResult on this fragment because forSupportFragment
        // is used.
        if (view == iv_barcode_scanner) {
            MyStaticMethods.hideKeyboard(getActivity());
            IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
            integrator.setPrompt("Scan a barcode");
            integrator.setOrientationLocked(true);
            integrator.setCaptureActivity(CaptureActivityPortrait.class);
            integrator.initiateScan();
        }

        // Clear drops the session item info and resets every field, so the screen returns to
        // adding a new record with an editable barcode.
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
            tv_title.setText(getString(R.string.text_add_new_record));
        }

        // The checks run in order: missing barcode, invalid barcode, empty quantity while the
        // barcode field has focus, which just moves to quantity, and empty quantity while quantity
        // has focus. Only when none applies is the row updated or added. Empty quantity with focus
        // elsewhere falls through, and addItemTable then uses 1.
        if (view == btn_accept) {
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
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                imm.showSoftInput(getActivity().getCurrentFocus(), InputMethodManager.SHOW_FORCED);
            } else if (et_qty.getText().toString().equalsIgnoreCase("") && et_qty.hasFocus()) {
                Snackbar snackbar = Snackbar.make(btn_accept, R.string.text_qty_required, Snackbar.LENGTH_SHORT);
                snackbar.show();
                et_qty.requestFocus();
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
            }
        }
    }

    /**
     * Finds the item for the barcode field, trying in order: barcode, item code, then for numeric
     * codes of the configured prefix length the code with 7290000000000 added, and for 13-digit
     * codes starting with "729" the code with it subtracted, each by barcode and then item code.
     * Returns true on the first match. Callers run it only with non-empty text.
     */
    private boolean getItemTable() {
        // A single leading zero is dropped and written back to the field, so "0123" is searched
        // and saved as "123"; "00123" keeps one zero.
        if (String.valueOf(et_barcode.getText().toString().charAt(0)).equalsIgnoreCase("0")) {
            et_barcode.setText(et_barcode.getText().toString().substring(1));
        } else {
            et_barcode.setText(et_barcode.getText().toString());
        }
        Cursor crsr = db.getItemByBarcode(et_barcode.getText().toString());
        // Every matching row is read, so the last row's values are the ones kept.
        if (crsr.moveToFirst()) {
            do {
                strItemName = crsr.getString(2);
                strItemCode = crsr.getString(0);
                strDecimal = crsr.getString(9);
                strContentDesc = crsr.getString(8);
                try {
                    maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                    Log.e("mmmmmmm+++++2: ", String.valueOf(maxDigitsAfterDecimalPoint));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    LogAndCrashReport logAndCrashReport = new LogAndCrashReport();
                    logAndCrashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");
                }
                db.close();
            } while (crsr.moveToNext());
            return true;
        } else {
            Cursor crsr_2 = db.getItemByItemCode(et_barcode.getText().toString());
            if (crsr_2.moveToFirst()) {
                do {
                    strItemName = crsr_2.getString(2);
                    strItemCode = crsr_2.getString(0);
                    strDecimal = crsr_2.getString(9);
                    strContentDesc = crsr_2.getString(8);
                    try {
                        maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                        Log.e("mmmmmmm+++++3: ", String.valueOf(maxDigitsAfterDecimalPoint));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        LogAndCrashReport logAndCrashReport = new LogAndCrashReport();
                        logAndCrashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");
                    }
                    db.close();
                } while (crsr_2.moveToNext());
                return true;
            } else {
                // Both prefix lengths come from the session settings and must be integers, or this
                // throws before the short-code rule can run.
                int min = Integer.parseInt(strCountryPrefixMin);
                int max = Integer.parseInt(strCountryPrefixMax);
                // Short numeric codes: retry with the 729 country prefix added
                if (et_barcode.getText().toString().length() >= min && et_barcode.getText().toString().length() <= max && et_barcode.getText().toString().matches("[0-9]+")) {
                    // For a length from min to max, the number is added to the prefix: "12345"
                    // becomes 7290000000000 + 12345 = 7290000012345, which is then looked up by
                    // barcode and then item code.
                    long input = Long.parseLong(et_barcode.getText().toString());
                    long prefix = 7290000000000L;
                    long temp = input + prefix;
                    Cursor crsr_3 = db.getItemByBarcode(String.valueOf(temp));
                    if (crsr_3.moveToFirst()) {
                        do {
                            strItemName = crsr_3.getString(2);
                            strItemCode = crsr_3.getString(0);
                            strDecimal = crsr_3.getString(9);
                            strContentDesc = crsr_3.getString(8);
                            try {
                                maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                                Log.e("mmmmmmm+++++4: ", String.valueOf(maxDigitsAfterDecimalPoint));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                LogAndCrashReport logAndCrashReport = new LogAndCrashReport();
                                logAndCrashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");
                            }
                            db.close();
                        } while (crsr_3.moveToNext());
                        return true;
                    } else {
                        Cursor cursor4 = db.getItemByItemCode(String.valueOf(temp));
                        if (cursor4.moveToFirst()) {
                            do {
                                strItemName = cursor4.getString(2);
                                strItemCode = cursor4.getString(0);
                                strDecimal = cursor4.getString(9);
                                strContentDesc = cursor4.getString(8);
                                try {
                                    maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                                    Log.e("mmmmmmm+++++5: ", String.valueOf(maxDigitsAfterDecimalPoint));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    LogAndCrashReport logAndCrashReport = new LogAndCrashReport();
                                    logAndCrashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");
                                }
                                db.close();
                            } while (cursor4.moveToNext());
                            return true;
                        } else {
                            // No match: the typed text becomes the item code, with three decimals
                            // under behaviour "2" and none otherwise. maxDigitsAfterDecimalPoint
                            // itself is not changed here.
                            strItemName = "";
                            strItemCode = et_barcode.getText().toString();
                            if (strStockTakingBehaviour.equalsIgnoreCase("2")) {
                                strDecimal = "3";
                            } else {
                                strDecimal = "0";
                            }
                            strContentDesc = "";
                            return false;
                        }
                    }
                // 13-digit codes starting with 729: retry with the country prefix removed
                } else if (et_barcode.getText().toString().length() == 13 && et_barcode.getText().toString().startsWith("729") && et_barcode.getText().toString().matches("[0-9]+")) {
                    long input = Long.parseLong(et_barcode.getText().toString());
                    long prefix = 7290000000000L;
                    // The prefix is subtracted as a number: "7290000012345" becomes 12345, so
                    // leading zeros left after the prefix are lost in the searched code.
                    long temp2 = input - prefix;

                    Cursor cursor4 = db.getItemByBarcode(String.valueOf(temp2));
                    if (cursor4.moveToFirst()) {
                        do {
                            strItemName = cursor4.getString(2);
                            strItemCode = cursor4.getString(0);
                            strDecimal = cursor4.getString(9);
                            strContentDesc = cursor4.getString(8);
                            try {
                                maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                                Log.e("mmmmmmm+++++6: ", String.valueOf(maxDigitsAfterDecimalPoint));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                LogAndCrashReport logAndCrashReport = new LogAndCrashReport();
                                logAndCrashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");
                            }
                            db.close();
                        } while (cursor4.moveToNext());
                        return true;
                    } else {
                        Cursor cursor5 = db.getItemByItemCode(String.valueOf(temp2));
                        if (cursor5.moveToFirst()) {
                            do {
                                strItemName = cursor5.getString(2);
                                strItemCode = cursor5.getString(0);
                                strDecimal = cursor5.getString(9);
                                strContentDesc = cursor5.getString(8);
                                try {
                                    maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                                    Log.e("mmmmmmm+++++7: ", String.valueOf(maxDigitsAfterDecimalPoint));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    LogAndCrashReport logAndCrashReport = new LogAndCrashReport();
                                    logAndCrashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");
                                }
                                db.close();
                            } while (cursor5.moveToNext());
                            return true;
                        } else {
                            strItemName = "";
                            strItemCode = et_barcode.getText().toString();
                            if (strStockTakingBehaviour.equalsIgnoreCase("2")) {
                                strDecimal = "3";
                            } else {
                                strDecimal = "0";
                            }
                            strContentDesc = "";
                            return false;
                        }
                    }
                } else {
                    strItemName = "";
                    strItemCode = et_barcode.getText().toString();
                    if (strStockTakingBehaviour.equalsIgnoreCase("2")) {
                        strDecimal = "3";
                    } else {
                        strDecimal = "0";
                    }
                    strContentDesc = "";
                    return false;
                }
            }
        }

    }

    /**
     * Asks whether to create the unknown item. Yes opens ActivityAddNewItem with the barcode and
     * finishes the host activity; no returns to the barcode with all its text selected for
     * retyping.
     */
    private void showMyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.text_item_not_found_create));
        builder.setPositiveButton(getString(R.string.text_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent myInt = new Intent(getActivity(), ActivityAddNewItem.class);
                myInt.putExtra("Barcode", et_barcode.getText().toString());
                startActivity(myInt);
                dialog.cancel();
                getActivity().finish();
            }
        });

        builder.setNegativeButton(getString(R.string.text_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                et_barcode.setSelection(et_barcode.getText().length());
                et_barcode.requestFocus();
                et_barcode.selectAll();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Removes the session item info so a later visit starts as a new entry with default flag and
     * comment.
     */
    private void clearPref() {
        sessionManagement.clearItemInfo();
    }

    /**
     * Builds one new document row from the lookup fields and the screen, inserts it, and reopens
     * the document list. Any prior lookup must have run, or strItemCode falls back to the raw
     * barcode text.
     */
    private void addItemTable() {

        String tempName, Str;
        BulkitemsDocument.clear();
        tv_item_name.setText(strItemName);
        // The hint carries the session item name, if any; an empty hint makes the looked-up name
        // the stored temporary name.
        if (itemName == null) {
            tv_item_name.setHint("");
        } else {
            tv_item_name.setHint(itemName);
        }
        if (tv_item_name.getHint().toString().equalsIgnoreCase("")) {
            tempName = tv_item_name.getText().toString();
        } else {
            tempName = tv_item_name.getHint().toString();
        }
        if (strItemCode == null) {
            strItemCode = et_barcode.getText().toString();
        }
        // With neither a looked-up name nor a session name, the barcode itself becomes the visible
        // and stored name.
        if (tv_item_name.getText().toString().equalsIgnoreCase("") && tv_item_name.getHint().toString().equalsIgnoreCase("")) {
            tv_item_name.setText(et_barcode.getText().toString());
            tempName = et_barcode.getText().toString();
        }
        // An empty quantity is stored as 1.
        Str = et_qty.getText().toString();
        if (Str.equalsIgnoreCase("")) {
            Str = "1";
        }

        // The order of this array is the index contract read by MoveToModelDoc: code, barcode,
        // quantity, flag, name, temporary name, comment, decimals.
        String[] demoDoc =
                {
                        strItemCode,
                        et_barcode.getText().toString(),
                        Str,
                        strFlag,
                        tv_item_name.getHint().toString(),
                        tempName,
                        strComment,
                        String.valueOf(maxDigitsAfterDecimalPoint)
                };
        MoveToModelDoc(demoDoc);

        // A positive result marks the session as changed; a result of 0 or less leaves it
        // unmarked, though the screen still moves on.
        long res = db.addItemDocument(BulkitemsDocument, MyStaticMethods.getTableName("ST_", strDocumentName, strAppUserName));
        if (res > 0) {
            sessionManagement.setChange();
        }
        Log.e("SO111111: ", "" + tv_item_name.getHint().toString());
        // The host activity is finished and the document list started without animation, so the
        // list shows the new row.
        Intent myInt = new Intent(getActivity(), ActivityDocumentItems.class);
        myInt.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getActivity().finish();
        startActivity(myInt);
        et_barcode.requestFocus();
    }

    /**
     * Copies the eight fields of demoDoc, by fixed index, into one model and appends it to
     * BulkitemsDocument, which addItemTable clears beforehand, so each insert carries exactly one
     * row.
     */
    public void MoveToModelDoc(String[] demoDoc) {
        BulkinsertModelOPdoc model = new BulkinsertModelOPdoc();
        model.setItemCode(demoDoc[0]);
        model.setBarcode(demoDoc[1]);
        model.setQuantity(demoDoc[2]);
        model.setFoundFlag(demoDoc[3]);
        model.setItemName(demoDoc[4]);
        model.setTempItemName(demoDoc[5]);
        model.setCommentText(demoDoc[6]);
        model.setDecimal(demoDoc[7]);

        BulkitemsDocument.add(model);
    }

    /**
     * Sends only the row id and the quantity text; the decimal count and other fields of the row
     * are not rewritten.
     */
    private void updateItemTable() {

        String[] UpdatedDoc =
                {
                        strID,
                        et_qty.getText().toString()
                };

        long res = db.updateItemDocument(UpdatedDoc, MyStaticMethods.getTableName("ST_", strDocumentName, strAppUserName));
        if (res > 0) {
            sessionManagement.setChange();
        }
        Intent myInt = new Intent(getActivity(), ActivityDocumentItems.class);
        myInt.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getActivity().finish();
        startActivity(myInt);
        et_barcode.requestFocus();
    }

    /**
     * Looks in the current document for strItemCode, first in the barcode column and then in the
     * item code column. On a match it takes the name from column 5 and the decimal count from
     * column 7, which must parse as an integer, and refreshes strOldQty with the document's total
     * for that code.
     */
    private boolean checkItemInDocument() {
        Cursor cr = db.getItemDocumentByBarcode(strItemCode, MyStaticMethods.getTableName("ST_", strDocumentName, strAppUserName));
        if (cr.moveToFirst()) {
            strItemName = cr.getString(5);
            String itemCode = cr.getString(0);
            maxDigitsAfterDecimalPoint = Integer.parseInt(cr.getString(7));
            strOldQty = db.getQtySumDocumentTable(MyStaticMethods.getTableName("ST_", strDocumentName, strAppUserName), itemCode);
            return true;
        } else {
            Cursor cr1 = db.getItemDocumentByItemcode(strItemCode, MyStaticMethods.getTableName("ST_", strDocumentName, strAppUserName));
            if (cr1.moveToFirst()) {
                strItemName = cr1.getString(5);
                String itemCode = cr1.getString(0);
                maxDigitsAfterDecimalPoint = Integer.parseInt(cr1.getString(7));
                strOldQty = db.getQtySumDocumentTable(MyStaticMethods.getTableName("ST_", strDocumentName, strAppUserName), itemCode);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Shows a non-cancellable confirmation that closes itself after one second; it is local, so
     * onStop cannot dismiss it early.
     */
    private void successDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_item_created);
        dialog.setCancelable(false);
        dialog.show();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                dialog.dismiss();
            }
        }, 1000);
    }

    /**
     * Shows the not-found notice for one second, then selects the whole barcode so the next scan
     * or keystroke replaces it.
     */
    private void errorDialog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_item_not_found);
        dialog.setCancelable(false);
        dialog.show();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                dialog.dismiss();
                et_barcode.setSelection(0, et_barcode.getText().toString().length());
                et_barcode.requestFocus();
            }
        }, 1000);
    }

    /**
     * Puts the scanned code into the barcode field and moves focus to quantity, which fires the
     * barcode focus listener and runs the lookup.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null result means the returned activity result was not from the scanner, so the toast
        // shows; a cancelled scan gives null contents, and the charAt exception it causes is
        // caught below.
        final IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            try {
                String scanContent = scanningResult.getContents();
                Log.e("onActivityResult: ", "" + String.valueOf(scanContent.charAt(0)));
                // A single leading zero is dropped, as in getItemTable; with the barcode field
                // focused, the lookup that the focus move runs drops it.
                if (String.valueOf(scanContent.charAt(0)).equalsIgnoreCase("0") && !et_barcode.hasFocus()) {
                    et_barcode.setText(scanContent.substring(1));
                } else {
                    et_barcode.setText(scanContent);
                }
                // Clearing quantity focus first makes the request a real focus change even when
                // quantity already had focus.
                et_qty.clearFocus();
                et_qty.requestFocus();
                // Set after setText, since the text change just set the flag to false; fast
                // scanning reads it to reopen the camera.
                sessionManagement.setCamera(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast toast = Toast.makeText(getActivity(), "No scan data received!", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Empties the barcode and dismisses a pending error or no-item dialog when the view goes away;
     * onStop below does the same.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        et_barcode.setText("");
        et_barcode.setHint("");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        et_barcode.setText("");
        et_barcode.setHint("");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Fills the spinner list from the item search for the typed text, keeping only the first row
     * for each barcode.
     */
    private void setSpinnerItems() {
        Cursor cursor1 = db.getSpinnerItem(et_barcode.getText().toString());
        ArrayList<String> options = new ArrayList<>();
        items.clear();
        if (cursor1.moveToFirst()) {
            do {
                SpinnerItems items1 = new SpinnerItems();
                items1.setItemName(cursor1.getString(1));
                items1.setBarcode(cursor1.getString(0));
                if (!options.contains(cursor1.getString(0))) {
                    options.add(cursor1.getString(0));
                    items.add(items1);
                }
            } while (cursor1.moveToNext());
        }
    }

    /**
     * Same pattern as errorDialog, but stays for two seconds.
     */
    private void noItemDialog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_no_item);
        dialog.setCancelable(false);
        dialog.show();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                dialog.dismiss();
                et_barcode.setSelection(0, et_barcode.getText().toString().length());
                et_barcode.requestFocus();
            }
        }, 2000);
    }

    /**
     * Saves the current entry one second after the lookup so the user sees the item first; isAdded
     * skips the save if the fragment has been detached in that second.
     */
    private void fastScanning() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (isAdded()) {
                    addItemTable();
                }
            }
        }, 1000);
    }

}
