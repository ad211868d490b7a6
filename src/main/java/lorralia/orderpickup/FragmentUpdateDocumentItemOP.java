/*
 * Handles entering or scanning one barcode and a quantity for an order-pickup document, then
 * writes that line to two tables: the order table named after the document with its extension
 * removed, and the same name prefixed with "OP_". onViewCreated reads session settings and the
 * "NewItemData" preferences left by the add and edit screens, fills the fields and installs the
 * listeners. When the barcode field loses focus to the quantity field, getItemTable runs a chain
 * of lookups and fills shared fields (strItemName, strItemCode, strOldQty, strPrice,
 * strContentDesc, maxDigitsAfterDecimalPoint), which addItemTable reads later. Accept either
 * updates an edited row by its stored ID or adds to or inserts a line, then clears the preferences
 * and restarts the host activity. In fast scanning mode, a found item gets quantity 1 and is saved
 * after one second without pressing Accept.
 */
package lorralia.orderpickup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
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
import com.example.fostersoftsol03.profileageapp.orderpickup.ActivityAddNewItemOP;
import com.example.fostersoftsol03.profileageapp.orderpickup.ActivityDocumentItemsOrderPickup;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import helper.DatabaseHelper;
import helper.stocktaking.SpinnerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import models.BulkinsertModelOP;
import models.BulkinsertModelOPdoc;
import models.SpinnerItems;

import utils.MyStaticMethods;

/**
 * The fragment is the click listener for four views: Accept, Clear, the scanner icon and the
 * magnifier. onClick tells them apart by identity.
 */
public class FragmentUpdateDocumentItemOP extends Fragment implements View.OnClickListener
{
    private LinearLayout layout_existing_qty,layout_fast_scanning;
    private TextView tv_item_desc,tv_item_name,tv_item_qty,tv_title;
    private EditText et_barcode,et_qty;
    private Button btn_accept,btn_clear;
    private ArrayList<SpinnerItems> items;
    private Spinner sp_items;
    private SharedPreferences pref;
    /**
     * strFlag "0" shows the item-created dialog on start, and "1" marks a normal entry.
     * strAfterEdit "Yes" makes Accept update the row with strID instead of adding one.
     * strOrderPickupBehaviour "0", "2" or any other value chooses what happens when a barcode is
     * not found. The two prefix values bound the length of numeric codes that are retried with the
     * 729 prefix.
     */
    private String strDocumentName,strFlag,strComment,strAfterEdit,strID,strOrderPickupBehaviour,strCountryPrefixMin,strCountryPrefixMax;
    private ImageView iv_barcode_scanner,iv_magnifier;
    private String strDisableCammera;
    /**
     * Decimal places for the quantity, held as text. onViewCreated overwrites it from the
     * preferences, where it may become null, and the lookups overwrite it from the item's row.
     */
    private String strDecimal = "3";
    /**
     * Taken from the host activity's fastScanningOP(). When true, a found item is saved
     * automatically with quantity 1.
     */
    private boolean fastScanning;

    /**
     * Set to true on each onViewCreated; this class never reads it.
     */
    public static boolean firsttimeList;

    /**
     * Quantity already recorded in the order for the current barcode. It starts as "0" and is set
     * by the lookups, and both the focus handler and addItemTable parse it as a number.
     */
    private String strOldQty = "0";
    /**
     * Filled by the lookups. strPrice starts as "" so that a new line gets an empty price when no
     * lookup row supplied one.
     */
    private String strItemName, strItemCode, strContentDesc,strPrice="";
    private DatabaseHelper db;

    /**
     * Each list holds at most one model at a time: addItemTable clears both, then MoveToModel and
     * MoveToModelDoc add a single entry before the bulk insert.
     */
    private ArrayList<BulkinsertModelOP> BulkitemsOrder;
    private ArrayList<BulkinsertModelOPdoc> BulkitemsDocument;
    private SessionManagement sessionManagement;
    /**
     * Number of digits allowed after the decimal point in the quantity; 0 means whole numbers
     * only. The anonymous input filters read this field on every keystroke, so a later lookup
     * changes the limit of a filter that is already installed.
     */
    private int maxDigitsAfterDecimalPoint = 0;
    /**
     * Item name stored in the preferences. addItemTable uses it as the name hint, and it takes
     * precedence over the looked-up name.
     */
    private String strLanguage,itemName;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The session settings are read here so that the layout can be chosen before the view
        // exists.
        sessionManagement= new SessionManagement(getActivity().getApplicationContext());
        HashMap<String,String> user = sessionManagement.getDetails();
        strOrderPickupBehaviour = user.get("OrderPickupBehavior");
        strCountryPrefixMin= user.get("AddCountryPrefixMinLen");
        strCountryPrefixMax= user.get("AddCountryPrefixMaxLen");
        strLanguage= user.get("Language");
        strDisableCammera = user.get("DisableCamera");
        // The right-to-left layout is used only on API level 16 or lower when the language is
        // "HEB"; newer versions and other languages use the standard layout.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB"))
        {
            View v = inflater.inflate(R.layout.fragment_update_document_item_rtl, container, false);
            return v;
        }
        else {
            View v = inflater.inflate(R.layout.fragment_update_document_item, container, false);
            return v;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        firsttimeList = true;
        db = new DatabaseHelper(getActivity());

        Bundle args = getArguments();

        if (args != null)
        {
            strDocumentName = args.getString("DocumentName");
            args.getString("ItemName");
            args.getString("Barcode");
            args.getString("ItemQty");
        }
        // The cast requires the host to be ActivityDocumentItemsOrderPickup; any other host throws
        // ClassCastException.
        ActivityDocumentItemsOrderPickup listData = (ActivityDocumentItemsOrderPickup) getActivity();
        strDocumentName = listData.getMyData();
        fastScanning = listData.fastScanningOP();

        sessionManagement= new SessionManagement(getActivity().getApplicationContext());
        HashMap<String,String> user = sessionManagement.getDetails();
        strOrderPickupBehaviour = user.get("OrderPickupBehavior");
        strCountryPrefixMin= user.get("AddCountryPrefixMinLen");
        strCountryPrefixMax= user.get("AddCountryPrefixMaxLen");

        // "NewItemData" carries the state handed over by the add and edit screens. clearPref
        // empties it after each save or Clear, so the next fragment starts as a new entry.
        pref =  getActivity().getSharedPreferences("NewItemData", Context.MODE_PRIVATE);
        itemName = pref.getString("ItemName", null);
        String barcode = pref.getString("Barcode", null);
        String itemCode = pref.getString("ItemCode", null);
        strComment = pref.getString("Comment", null);
        strFlag = pref.getString("Flag", null);
        // A Qty of "0" (the default) means there is no quantity to prefill. AfterEdit defaults to
        // "No", which is add mode.
        String myQty = pref.getString("Qty", "0");
        strAfterEdit = pref.getString("AfterEdit", "No");
        strID = pref.getString("ID", null);
        // With no stored Decimal this is null, and the decimal filter below is then skipped unless
        // behaviour "2" sets it to "3".
        strDecimal = pref.getString("Decimal", null);
        Log.e("*******1: ",""+strDecimal);

        // Behaviour "2" always allows three decimals, whatever the preferences held.
        if (strOrderPickupBehaviour.equalsIgnoreCase("2"))
        {
            maxDigitsAfterDecimalPoint = 3;
            strDecimal = "3";
        }
        // Defaults apply only when both keys are missing; if only one was stored, the other keeps
        // the value read from the preferences.
        if (strComment == null && strFlag == null)
        {
            strComment = "";
            strFlag = "1";
        }
        // Flag "0" comes from the screen that just created an item. It shows the created dialog,
        // which closes itself after one second.
        if (strFlag.equalsIgnoreCase("0"))
        {
            successDialog();
        }


        // The spinner adapter receives this same list, and setSpinnerItems refills it in place
        // rather than replacing it.
        items = new ArrayList<>();
        BulkitemsOrder = new ArrayList<>();
        BulkitemsDocument = new ArrayList<>();

        // The views are found through the activity's findViewById, not the fragment's own view.
        layout_existing_qty = (LinearLayout) getActivity().findViewById(R.id.layout_existing_qty);
        layout_fast_scanning = (LinearLayout) getActivity().findViewById(R.id.layout_fast_scanning);

        tv_item_desc = (TextView) getActivity().findViewById(R.id.tv_item_desc_update_document_item);

        tv_item_name = (TextView) getActivity().findViewById(R.id.tv_item_name_update_document_item);
        tv_item_name.setHint(itemName);

        tv_item_qty = (TextView) getActivity().findViewById(R.id.tv_item_qty_update_document_item);

        iv_barcode_scanner = (ImageView)getActivity().findViewById(R.id.iv_barcode_scanner);
        // Any DisableCamera value that contains "1" hides and disables the scanner icon, which
        // also keeps the auto-scan at the end of this method from opening the camera.
        if (strDisableCammera!=null && strDisableCammera.contains("1"))
        {
            iv_barcode_scanner.setEnabled(false);
            iv_barcode_scanner.setVisibility(View.GONE);
        }

        iv_magnifier = (ImageView)getActivity().findViewById(R.id.iv_magnifier);
        sp_items = (Spinner)getActivity().findViewById(R.id.items_spinner);

        // The callback refers to et_barcode and et_qty, which are assigned only further down. This
        // is safe because it runs on a user selection, after onViewCreated has finished. A
        // selection puts that entry's barcode in the field, disables the spinner and moves focus
        // to the quantity.
        SpinnerAdapter adapter = new SpinnerAdapter(items, getActivity(), new SpinnerAdapter.SpinnerListener() {
            @Override
            public void onSelected(int pos) {

                et_barcode.setText(items.get(pos).getBarcode());
                sp_items.setSelection(pos);
                sp_items.clearFocus();
                et_barcode.clearFocus();
                et_qty.clearFocus();
                sp_items.setEnabled(false);
                et_qty.requestFocus();

            }
        },strLanguage);
        sp_items.setAdapter(adapter);

        // When a barcode was handed over, the existing-quantity panel is shown only if the stored
        // Qty is not "0" and strOldQty is above zero.
        if (barcode!=null)
        {
            if (myQty.equalsIgnoreCase("0"))
            {
                layout_existing_qty.setVisibility(View.INVISIBLE);
            }
            else if (Double.parseDouble(strOldQty)>0)
            {
                layout_existing_qty.setVisibility(View.VISIBLE);
                tv_item_qty.setHint(strOldQty);
            }
            else
            {
                layout_existing_qty.setVisibility(View.INVISIBLE);
            }
        }

        et_barcode = (EditText) getActivity().findViewById(R.id.et_barcode_update_document_item);
        // The barcode field takes focus first, so that typed or wedge-scanned input lands in it.
        et_barcode.requestFocus();


        et_qty = (EditText) getActivity().findViewById(R.id.et_quantity_update_document_item);
        // A stored quantity other than "0" is prefilled for editing.
        if (myQty!=null && !myQty.equalsIgnoreCase("0"))
        {
            et_qty.setText(myQty);
        }

        // Installs the first quantity filter. The text must be empty or have an integer part of 1
        // to 7 digits, optionally followed by "." and up to maxDigitsAfterDecimalPoint digits.
        // With 3 decimals, "12.345" and ".5" pass, but "12.3456" and "12345678" fail.
        if (strDecimal != null)
        {
            maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
            Log.e("mmmmmmm+++++OP1: ", String.valueOf(maxDigitsAfterDecimalPoint));
            if (maxDigitsAfterDecimalPoint > 0)
            {
                // The decimal keyboard is set only when decimals are allowed. With 0 decimals,
                // this block leaves the input type and filters from the layout in place.
                et_qty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                et_qty.setFilters(new InputFilter[]{
                        new InputFilter() {
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                // Build the resulting text and check it against the allowed number pattern
                                StringBuilder builder = new StringBuilder(dest);
                                builder.replace(dstart, dend, source.subSequence(start, end).toString());
                                // The filter rebuilds the text as it would look after the edit and
                                // tests that. It returns null to accept the edit.
                                if (!builder.toString().matches("(([0-9]{1})([0-9]{0,6})?)?(\\.[0-9]{0,"+(maxDigitsAfterDecimalPoint)+"})?"))
                                {
                                    // A rejected deletion (empty source) returns the removed text,
                                    // which undoes it. For example, deleting "." from "1234567.1"
                                    // would leave eight integer digits, so the deletion is
                                    // refused. A rejected insertion returns "", which drops the
                                    // typed characters.
                                    if (source.length() == 0)
                                        return dest.subSequence(dstart, dend);
                                    return "";
                                }
                                return null;
                            }
                        }
                });
            }
        }

        // These calls run before the text watcher and focus listener are attached, so neither the
        // lookup nor the "*"/"#" handling runs here. A code handed over by the edit screen locks
        // the barcode field and sends the cursor to the quantity.
        et_barcode.setText(itemCode);
        if (itemCode!=null)
        {
            et_barcode.setEnabled(false);
            et_qty.requestFocus();

        }

        btn_clear = (Button)getActivity().findViewById(R.id.btn_clear_update_document_item);
        btn_accept = (Button)getActivity().findViewById(R.id.btn_accept_update_document_item);

        btn_accept.setOnClickListener(this);
        btn_clear.setOnClickListener(this);
        iv_barcode_scanner.setOnClickListener(this);
        iv_magnifier.setOnClickListener(this);

        tv_title = (TextView) getActivity().findViewById(R.id.tv_title_add_new_item);
        // The title shows edit or add mode, depending on the AfterEdit value from the preferences.
        if (strAfterEdit.equalsIgnoreCase("Yes")) {
            tv_title.setText(getActivity().getString(R.string.text_edit_record));
        }
        else {
            tv_title.setText(getActivity().getString(R.string.text_add_new_record));
        }


        et_barcode.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {

                // The barcode is rejected when it is empty or contains a comma, a semicolon or a
                // space; the snackbar keeps focus in the barcode field.
                if (et_barcode.getText().toString().equalsIgnoreCase("")||et_barcode.getText().toString().contains(",")|| et_barcode.getText().toString().contains(";")||et_barcode.getText().toString().contains(" ")||et_barcode.getText().toString().contains("  "))
                {
                    Snackbar snackbar = Snackbar.make(btn_accept, R.string.text_ivalid_barcode, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    et_barcode.requestFocus();
                }
                else if (actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    et_qty.clearFocus();
                    et_qty.requestFocus();

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(getActivity().getCurrentFocus(), InputMethodManager.SHOW_FORCED);
                    return  true;
                }

                return false;

            }
        });


        et_qty.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {

                // When a field is empty, nothing happens unless the barcode has invalid
                // characters, in which case a message appears. With valid input, Done clicks
                // Accept. The method always returns false, so the keyboard's default handling of
                // the action still runs.
                if (et_barcode.getText().toString().equalsIgnoreCase("")|| et_qty.getText().toString().equalsIgnoreCase("") ||et_barcode.getText().toString().contains(",")|| et_barcode.getText().toString().contains(";")||et_barcode.getText().toString().contains(" ")||et_barcode.getText().toString().contains("  "))
                {
                    if (et_barcode.getText().toString().contains(",")|| et_barcode.getText().toString().contains(";")||et_barcode.getText().toString().contains(" ")||et_barcode.getText().toString().contains("  "))
                    {
                        Snackbar snackbar = Snackbar.make(btn_accept, R.string.text_ivalid_barcode, Snackbar.LENGTH_SHORT);
                        snackbar.show();
                        et_barcode.requestFocus();
                    }
                }
                else if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    Log.e("afterTextChanged_2: ", "0.0.0.0");
                    btn_accept.performClick();

                }

                return false;

            }
        });

        et_barcode.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // This is the main lookup trigger. It fires only when the barcode field loses
                // focus, holds a valid barcode, and focus has moved to the quantity field or fast
                // scanning is on. Any other focus change, including the barcode field gaining
                // focus, takes the else branch below and blanks the item display.
                if (!hasFocus && !et_barcode.getText().toString().equalsIgnoreCase("")&&!et_barcode.getText().toString().contains(",")&& !et_barcode.getText().toString().contains(";")&&!et_barcode.getText().toString().contains(" ")&&!et_barcode.getText().toString().contains("  ")
                        && (et_qty.hasFocus() || fastScanning))
                {
                    // getItemTable may rewrite the barcode, dropping a leading zero, and fills the
                    // shared item fields read below.
                    boolean itemFound = getItemTable();
                    if (itemFound)
                    {
                        tv_item_name.setText(strItemName);
                        tv_item_desc.setText(strContentDesc);
                        if (Double.parseDouble(strOldQty)>0)
                        {
                            layout_existing_qty.setVisibility(View.VISIBLE);
                            tv_item_qty.setHint(strOldQty);
                        }
                        else
                        {
                            layout_existing_qty.setVisibility(View.INVISIBLE);
                        }

                        // This filter replaces the one installed in onViewCreated and uses the
                        // decimals of the item just looked up. Its integer part must start with 1
                        // to 9, so "0.5" is refused here, while ".5" and "10" pass.
                        if (maxDigitsAfterDecimalPoint > 0)
                        {
                            et_qty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            et_qty.setFilters(new InputFilter[]{
                                    new InputFilter() {
                                        @Override
                                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                            // Build the resulting text and check it against the allowed number pattern
                                            StringBuilder builder = new StringBuilder(dest);
                                            builder.replace(dstart, dend, source.subSequence(start, end).toString());
                                            if (!builder.toString().matches("(([1-9]{1})([0-9]{0,6})?)?(\\.[0-9]{0,"+(maxDigitsAfterDecimalPoint)+"})?"))
                                            {
                                                if (source.length() == 0)
                                                    return dest.subSequence(dstart, dend);
                                                return "";
                                            }
                                            return null;
                                        }
                                    }
                            });
                        }
                        else
                        {
                            // For whole-number items, the quantity is limited to 8 characters and
                            // only digits can be typed.
                            et_qty.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                            et_qty.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }

                        // Fast scanning fixes the quantity at 1 and disables the controls.
                        // fastScanning() then saves after one second, and the saved line restarts
                        // the activity with a fresh fragment.
                        if (fastScanning)
                        {
                            et_qty.setText("1");
                            et_qty.setEnabled(false);
                            btn_accept.setEnabled(false);
                            btn_clear.setEnabled(false);

                            fastScanning();

                        }
                    }
                    else
                    {
                        // Behaviour "0" only reports the miss: a self-closing dialog, then the
                        // item display and quantity are blanked.
                        if (strOrderPickupBehaviour.equalsIgnoreCase("0"))
                        {
                            errorDialog();
                            layout_existing_qty.setVisibility(View.INVISIBLE);
                            et_qty.setText("");
                            et_qty.setHint("");
                            tv_item_name.setText("");
                            tv_item_name.setHint("");
                            tv_item_qty.setText("");
                            tv_item_qty.setHint("");
                            tv_item_desc.setText("");
                        }
                        else if (strOrderPickupBehaviour.equalsIgnoreCase("2"))
                        {
                            strFlag = "0";
                            maxDigitsAfterDecimalPoint = 3;
                        }
                        else
                        {
                            Log.e("ooo1: ", "ooo");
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
                else
                {
                    layout_existing_qty.setVisibility(View.INVISIBLE);
                    tv_item_name.setText("");
                    tv_item_name.setHint("");
                    tv_item_qty.setText("");
                    tv_item_qty.setHint("");
                    tv_item_desc.setText("");
                }

            }
        });




        et_barcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {


                // Scanner or keypad "*" becomes "." and "#" is removed, then focus moves to the
                // quantity field. Replacing the Editable calls afterTextChanged again, and that
                // nested call finds no "*" or "#", so the recursion stops. For example, "12*5#"
                // becomes "12.5#", then "12.5", with one move to the quantity field.
                if (editable.toString().contains("*"))
                {
                    editable.replace(0, editable.length(), new SpannableStringBuilder(editable.toString().replace("*",".")));
                }

                    if (editable.toString().contains("#")) {
                        editable.replace(0, editable.length(), new SpannableStringBuilder(editable.toString().replace("#","")));
                        et_qty.requestFocus();
                    }

            }
        });

        et_qty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {

                Log.e("afterTextChanged+++: ", editable.toString());

                // The quantity field uses the same key mapping, but "#" presses Accept. For
                // example, "3#" becomes "3" and is saved.
                if (editable.toString().contains("*"))
                {
                    editable.replace(0, editable.length(), new SpannableStringBuilder(editable.toString().replace("*",".")));
                }
                if (editable.toString().contains("#")) {
                    editable.replace(0, editable.length(), new SpannableStringBuilder(editable.toString().replace("#","")));
                    Log.e("afterTextChanged_1: ", "0.0.0.0");
                    btn_accept.performClick();
                }
            }
        });

        et_barcode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false lets every key go on to the field's normal handling.
                return false;
            }
        });



        // In fast scanning mode, the camera opens by itself only for a new entry (AfterEdit "No",
        // flag "1"). These further conditions must also hold: the session camera setting is on,
        // the host has no pending delete, the swipe scanner is not stopped, and firstScannerNo is
        // not "1". onActivityResult sets the camera setting on after each scan.
        if (fastScanning)
        {
            if(strAfterEdit.equalsIgnoreCase("No") && strFlag.equalsIgnoreCase("1"))
            {
                layout_fast_scanning.setVisibility(View.GONE);
                if (sessionManagement.getCamera() && ActivityDocumentItemsOrderPickup.strDelete==null && FragmentDocumentDataOP.stopSwipeScanner==false && ActivityDocumentItemsOrderPickup.firstScannerNo.equalsIgnoreCase("1")==false)
                {
                    iv_barcode_scanner.performClick();
                }
            }
        }


    }

    @Override
    public void onClick(View v)
    {
        // The magnifier searches by the text in the barcode field. With no matches it shows a
        // dialog that closes after two seconds; otherwise it opens the spinner's drop-down.
        if (v==iv_magnifier)
        {
            if (et_barcode.getText().toString().equalsIgnoreCase(""))
            {
                Snackbar snackbar = Snackbar.make(btn_accept, R.string.must_enter_value, Snackbar.LENGTH_SHORT);
                snackbar.show();
                et_barcode.requestFocus();
            }
            else{
                setSpinnerItems();
                if (items.size()<1)
                {
                    noItemDialog();
                }
                else
                    sp_items.performClick();

            }
        }

        // Starts a ZXing scan limited to one-dimensional formats, locked to portrait through
        // CaptureActivityPortrait. forSupportFragment sends the result back to this fragment's
        // onActivityResult.
        if (v==iv_barcode_scanner)
        {
            MyStaticMethods.hideKeyboard(getActivity());
            IntentIntegrator integrator = IntentIntegrator.forSupportFragment(FragmentUpdateDocumentItemOP.this);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
            integrator.setPrompt("Scan a barcode");
            integrator.setOrientationLocked(true);
            integrator.setCaptureActivity(CaptureActivityPortrait.class);
            integrator.initiateScan();
        }
        if (v==btn_clear)
        {
            // Clear empties the preferences, which also resets edit mode and the flag, unlocks the
            // barcode field and blanks every field.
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
        if (v==btn_accept)
        {
            // The checks run in order: empty barcode, invalid barcode characters, then missing
            // quantity. Only the last branch saves.
            if (et_barcode.getText().toString().equalsIgnoreCase(""))
            {
                Snackbar snackbar = Snackbar.make(btn_accept, R.string.text_barcode_required, Snackbar.LENGTH_SHORT);
                snackbar.show();
                et_barcode.requestFocus();
            }
            else if (et_barcode.getText().toString().contains(",")||et_barcode.getText().toString().contains(";")||et_barcode.getText().toString().contains(" ")||et_barcode.getText().toString().contains("  "))
            {
                Snackbar snackbar = Snackbar.make(btn_accept, R.string.text_ivalid_barcode, Snackbar.LENGTH_SHORT);
                snackbar.show();
                et_barcode.requestFocus();
            }
            else if (et_qty.getText().toString().equalsIgnoreCase("") || et_qty.getText().toString().equalsIgnoreCase("."))
            {
                // With the barcode still focused, an empty quantity (or a lone ".") just moves the cursor on,
                // acting like Next, instead of raising an error.
                if (et_barcode.hasFocus())
                {
                    et_qty.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(getActivity().getCurrentFocus(),InputMethodManager.SHOW_FORCED);
                }
                else
                {
                    Snackbar snackbar = Snackbar.make(btn_accept, R.string.text_qty_required, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    et_qty.requestFocus();
                }
            }
            else
            {
                // Edit mode overwrites the stored row's quantity; add mode adds to or inserts a
                // line. Both then finish and restart the host activity. The preferences are
                // cleared so that the restarted fragment opens as a new entry.
                if (strAfterEdit.equalsIgnoreCase("Yes"))
                {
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
                }


            }
        }
    }

    /**
     * Searches only the order table, using column 0 as the item code, 1 as the name, 3 as the
     * quantity and 8 as the decimals. Each field is copied from the last matching row. charAt(0)
     * needs a non-empty barcode, and Accept has already rejected an empty one. addItemTable calls
     * this to decide between adding to an existing line and inserting a new one.
     */
    private boolean getOrderItem()
    {

        // A single leading zero is removed from the field before the search, as in getItemTable
        // and scan results, unless the lookup that the barcode field's losing focus ran did it.
        String temp = String.valueOf(et_barcode.getText().toString().charAt(0));
        if (temp.equalsIgnoreCase("0") && et_barcode.hasFocus())
        {
            et_barcode.setText(et_barcode.getText().toString().substring(1));
        }
        else
        {
            et_barcode.setText(et_barcode.getText().toString());
        }

        // The order table is named after the document without its extension; see getRealTableName.
        Cursor cursor0 = db.getOrderItemByBarcode(et_barcode.getText().toString(), getRealTableName(strDocumentName));
        if (cursor0.moveToFirst()) {
            do {
                strItemName = cursor0.getString(1);
                strItemCode = cursor0.getString(0);
                strOldQty = cursor0.getString(3);
                maxDigitsAfterDecimalPoint = Integer.parseInt(cursor0.getString(8));
                db.close();
            } while (cursor0.moveToNext());

            return true;
        }
        return false;
    }

    /**
     * Runs the lookups in order and stops at the first hit: the order table by barcode, then the
     * lookup table by barcode, then by item code, then one retry with the 729 prefix added or
     * removed. Returns true on a hit. Exactly one leading zero is removed first, whatever has
     * focus, so "00123" is searched as "0123". The setText also rewrites the field shown to the
     * user.
     */
    private boolean getItemTable()
    {
        String temp = String.valueOf(et_barcode.getText().toString().charAt(0));
        if (temp.equalsIgnoreCase("0"))
        {
            et_barcode.setText(et_barcode.getText().toString().substring(1));
        }
        else
        {
            et_barcode.setText(et_barcode.getText().toString());
        }

        Cursor cursor0 = db.getOrderItemByBarcode(et_barcode.getText().toString(), getRealTableName(strDocumentName));

        // A hit in the order table sets only the name, code, previous quantity and decimals;
        // strPrice and strContentDesc keep whatever an earlier lookup left.
        if (cursor0.moveToFirst()) {
            do {
                strItemName = cursor0.getString(1);
                strItemCode = cursor0.getString(0);
                strOldQty = cursor0.getString(3);
                maxDigitsAfterDecimalPoint = Integer.parseInt(cursor0.getString(8));
                db.close();
            } while (cursor0.moveToNext());

            return true;
        }
        else
        {
            // In lookup-table rows, column 0 is the code, 2 the name, 3 the price, 8 the
            // description and 9 the decimals. This branch does not change strOldQty, while the
            // item-code and prefix branches set it to "0".
            Cursor cursor = db.getItemByBarcode(et_barcode.getText().toString());
            if (cursor.moveToFirst()) {
                do {
                    strItemName = cursor.getString(2);
                    strPrice = cursor.getString(3);
                    strItemCode = cursor.getString(0);
                    strDecimal = cursor.getString(9);
                    strContentDesc = cursor.getString(8);

                    // A blank or non-numeric Decimal column keeps the previous
                    // maxDigitsAfterDecimalPoint and writes an entry to the log file instead of
                    // failing the lookup.
                    try
                    {
                        maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                        Log.e("mmmmmmm+++++OP2: ", String.valueOf(maxDigitsAfterDecimalPoint));
                    }
                    catch (NumberFormatException e)
                    {
                        e.printStackTrace();
                        LogAndCrashReport reportEx = new LogAndCrashReport();
                        reportEx.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");
                    }
                } while (cursor.moveToNext());
                return true;
            }
            else
            {
                Cursor cursor1 = db.getItemByItemCode(et_barcode.getText().toString());
                if (cursor1.moveToFirst()) {
                    do {
                        strItemName = cursor1.getString(2);
                        strPrice = cursor1.getString(3);
                        strItemCode = cursor1.getString(0);
                        strDecimal = cursor1.getString(9);
                        strContentDesc = cursor1.getString(8);
                        strOldQty = "0";
                        try
                        {
                            maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                            Log.e("mmmmmmm+++++OP3: ", String.valueOf(maxDigitsAfterDecimalPoint));
                        }
                        catch (NumberFormatException e)
                        {
                            e.printStackTrace();
                            LogAndCrashReport reportEx = new LogAndCrashReport();
                            reportEx.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");
                        }
                    } while (cursor1.moveToNext());
                    return true;
                }
                else
                {

                    // The session strings must parse as integers; they decide which numeric
                    // lengths get the prefix retry.
                    int min = Integer.parseInt(strCountryPrefixMin);
                    int max = Integer.parseInt(strCountryPrefixMax);


                    // For example, with min 4 and max 6, "12345" becomes 12345 + 7290000000000 =
                    // 7290000012345. That code is searched first as a barcode, then as an item
                    // code.
                    if (et_barcode.getText().toString().length()>=min && et_barcode.getText().toString().length()<=max && et_barcode.getText().toString().matches("[0-9]+")) {
                        // Short code: look it up again with the 729 country prefix added
                        long temp2 = Long.parseLong(et_barcode.getText().toString());
                        temp2 = temp2 + 7290000000000L;
                        Cursor cursor3 = db.getItemByBarcode(String.valueOf(temp2));
                        if (cursor3.moveToFirst()) {
                            do {
                                strItemName = cursor3.getString(2);
                                strPrice = cursor3.getString(3);
                                strItemCode = cursor3.getString(0);
                                strDecimal = cursor3.getString(9);
                                strContentDesc = cursor3.getString(8);
                                strOldQty = "0";
                                try
                                {
                                    maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                                    Log.e("mmmmmmm+++++OP4: ", String.valueOf(maxDigitsAfterDecimalPoint));
                                }
                                catch (NumberFormatException e)
                                {
                                    e.printStackTrace();
                                    LogAndCrashReport reportEx = new LogAndCrashReport();
                                    reportEx.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");
                                }
                            } while (cursor3.moveToNext());
                            return true;
                        }
                        else
                        {
                            Cursor cursor4 = db.getItemByItemCode(String.valueOf(temp2));
                            if (cursor4.moveToFirst()) {
                                do {
                                    strItemName = cursor4.getString(2);
                                    strPrice = cursor4.getString(3);
                                    strItemCode = cursor4.getString(0);
                                    strDecimal = cursor4.getString(9);
                                    strContentDesc = cursor4.getString(8);
                                    strOldQty = "0";
                                    try
                                    {
                                        maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                                        Log.e("mmmmmmm+++++OP5: ", String.valueOf(maxDigitsAfterDecimalPoint));
                                    }
                                    catch (NumberFormatException e)
                                    {
                                        e.printStackTrace();
                                        LogAndCrashReport reportEx = new LogAndCrashReport();
                                        reportEx.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");
                                    }
                                } while (cursor4.moveToNext());
                                return true;
                            }
                            else
                            {
                                // On a total miss, the typed text becomes the item code and the
                                // name, description and price are emptied. strOldQty becomes "" on
                                // this path and "0" on the two other misses. The decimal text is
                                // set, but maxDigitsAfterDecimalPoint is left unchanged.
                                strItemName = "";
                                strItemCode = et_barcode.getText().toString();
                                if (strOrderPickupBehaviour.equalsIgnoreCase("2"))
                                {
                                    strDecimal = "3";
                                }
                                else
                                {
                                    strDecimal = "0";
                                }
                                strContentDesc = "";
                                strOldQty = "";
                                strPrice = "";
                                return false;
                            }
                        }
                    } else if (et_barcode.getText().toString().length() == 13 && et_barcode.getText().toString().startsWith("729") && et_barcode.getText().toString().matches("[0-9]+")) {
                        // Full code with the 729 country prefix: look it up again without the prefix
                        long temp2 = Long.parseLong(et_barcode.getText().toString());
                        temp2 = temp2 - 7290000000000L;

                        Cursor cursor5 = db.getItemByBarcode(String.valueOf(temp2));
                        if (cursor5.moveToFirst()) {
                            do {
                                strItemName = cursor5.getString(2);
                                strPrice = cursor5.getString(3);
                                strItemCode = cursor5.getString(0);
                                strDecimal = cursor5.getString(9);
                                strContentDesc = cursor5.getString(8);

                                strOldQty = "0";
                                try
                                {
                                    maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                                    Log.e("mmmmmmm+++++OP6: ", String.valueOf(maxDigitsAfterDecimalPoint));
                                }
                                catch (NumberFormatException e)
                                {
                                    e.printStackTrace();
                                    LogAndCrashReport reportEx = new LogAndCrashReport();
                                    reportEx.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");
                                }
                            } while (cursor5.moveToNext());
                            return true;
                        }
                        else
                        {
                            Cursor cursor6 = db.getItemByItemCode(String.valueOf(temp2));
                            if (cursor6.moveToFirst()) {
                                do {
                                    strItemName = cursor6.getString(2);
                                    strPrice = cursor6.getString(3);
                                    strItemCode = cursor6.getString(0);
                                    strDecimal = cursor6.getString(9);
                                    strContentDesc = cursor6.getString(8);
                                    strOldQty = "0";
                                    try
                                    {
                                        maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);
                                        Log.e("mmmmmmm+++++OP7: ", String.valueOf(maxDigitsAfterDecimalPoint));
                                    }
                                    catch (NumberFormatException e)
                                    {
                                        e.printStackTrace();
                                        LogAndCrashReport reportEx = new LogAndCrashReport();
                                        reportEx.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");
                                    }
                                } while (cursor6.moveToNext());
                                return true;
                            }
                            else
                            {
                                strItemName = "";
                                strItemCode = et_barcode.getText().toString();
                                if (strOrderPickupBehaviour.equalsIgnoreCase("2"))
                                {
                                    strDecimal = "3";
                                }
                                else
                                {
                                    strDecimal = "0";
                                }
                                strContentDesc = "";
                                strOldQty = "0";
                                strPrice = "";
                                return false;
                            }
                        }
                    } else {
                        strItemName = "";
                        strItemCode = et_barcode.getText().toString();
                        if (strOrderPickupBehaviour.equalsIgnoreCase("2"))
                        {
                            strDecimal = "3";
                        }
                        else
                        {
                            strDecimal="0";
                        }
                        strContentDesc = "";
                        strOldQty = "0";
                        strPrice = "";
                        return false;
                    }
                }
            }
        }

    }

    /**
     * Asks whether to create the missing item; the dialog cannot be dismissed by tapping outside
     * it. Yes opens ActivityAddNewItemOP with the document name and barcode and finishes this
     * activity. No selects the whole barcode so the next entry replaces it.
     */
    private void showMyDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setCancelable(false);
        alertDialog.setMessage(getString(R.string.text_item_not_found_create));
        alertDialog.setPositiveButton(getString(R.string.text_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent myInt = new Intent(getActivity(), ActivityAddNewItemOP.class);
                myInt.putExtra("DocumentName", strDocumentName);
                myInt.putExtra("Barcode", et_barcode.getText().toString());
                startActivity(myInt);
                dialog.cancel();
                getActivity().finish();
            }
        });

        alertDialog.setNegativeButton(getString(R.string.text_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                et_barcode.setSelection(et_barcode.getText().length());
                et_barcode.requestFocus();
                et_barcode.selectAll();
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();

    }

    /**
     * commit() writes synchronously, so the preferences are empty before the restarted activity
     * reads them. The two fields are reset as well, so this fragment treats its next entry as new.
     */
    private void clearPref()
    {
        pref =  getActivity().getSharedPreferences("NewItemData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
        strAfterEdit = "No";
        strFlag = "1";
    }
    /**
     * Saves one entry in add mode, then finishes and restarts the host activity without animation.
     * For the name, the stored itemName hint wins over the looked-up strItemName, and the barcode
     * is used when both are empty. When getOrderItem finds the barcode in the order table, the
     * quantities are added; otherwise one row is inserted into each table.
     * sessionManagement.setChange() runs only when both writes return a positive result.
     */
    private void addItemTable()
    {
        BulkitemsOrder.clear();
        BulkitemsDocument.clear();
        tv_item_name.setText(strItemName);
        if (itemName == null)
        {
            tv_item_name.setHint("");
        }
        else
        {
            tv_item_name.setHint(itemName);
        }
        String tempName;
        if (tv_item_name.getHint().toString().equalsIgnoreCase("")) {
            tempName =  tv_item_name.getText().toString();
        }
        else {
            tempName = tv_item_name.getHint().toString();
        }

        if (strItemCode==null)
        {
            strItemCode = et_barcode.getText().toString();
        }

        if (tv_item_name.getText().toString().equalsIgnoreCase("")&&tv_item_name.getHint().toString().equalsIgnoreCase(""))
        {
            tv_item_name.setText(et_barcode.getText().toString());
            tempName =  et_barcode.getText().toString();
        }
        // An empty quantity falls back to "1".
        String Quantity = et_qty.getText().toString();
        if (Quantity.equalsIgnoreCase(""))
        {
            Quantity = "1";
        }

        // getOrderItem re-reads strItemCode and strOldQty from the order table, replacing the
        // values the focus lookup left.
        if (getOrderItem())
        {
            String strFinalQty;
            try
            {
                // The quantities are summed as integers when both parse, for example "2" + "3"
                // gives "5". Otherwise they are summed as doubles, for example "1.5" + "2" gives
                // "3.5".
                strFinalQty = String.valueOf(Integer.parseInt(strOldQty)+Integer.parseInt(Quantity));
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
                strFinalQty = String.valueOf(Double.parseDouble(strOldQty)+Double.parseDouble(Quantity));
            }

            long result0=db.updateItemOPDocument(new String[]{strItemCode,strFinalQty},"OP_"+getRealTableName(strDocumentName));

            long result01=db.updateItemOrder(new String[]{et_barcode.getText().toString(),strFinalQty},getRealTableName(strDocumentName));
            if (result0>0 && result01>0)
            {
                sessionManagement.setChange();
            }
        }
        else
        {
            // The positions follow MoveToModel: code, name, ordered quantity "0", entered
            // quantity, price, two empty custom values, an empty line comment, then the decimals.
            String[] demo = {strItemCode,tempName,"0",Quantity,strPrice,"","","",String.valueOf(maxDigitsAfterDecimalPoint)};
            MoveToModel(demo);

            long res = this.db.addItemOrder(BulkitemsOrder, getRealTableName(strDocumentName));


            // The positions follow MoveToModelDoc: code, barcode, quantity, found flag "0", name
            // hint, chosen name, comment, decimals.
            String[] demo0 = {strItemCode,et_barcode.getText().toString(),Quantity,"0",tv_item_name.getHint().toString(),tempName,strComment,String.valueOf(maxDigitsAfterDecimalPoint)};
            MoveToModelDoc(demo0);
            long res0 = this.db.addItemDocument(BulkitemsDocument, "OP_"+getRealTableName(strDocumentName));
            Log.e("looooooooooo3333333: ", String.valueOf(res));

            if (res>0 && res0>0)
            {
                sessionManagement.setChange();
            }
        }

        Intent myInt = new Intent(getActivity(), ActivityDocumentItemsOrderPickup.class);
        myInt.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        myInt.putExtra("DocumentName", strDocumentName);
        getActivity().finish();
        startActivity(myInt);
        et_barcode.requestFocus();



    }

    /**
     * Maps array positions to the order model: 0 code, 1 name, 2 ordered quantity, 3 entered
     * quantity, 4 price, 5 and 6 custom values, 7 line comment, 8 decimals. The model is appended
     * to BulkitemsOrder, and the caller clears that list first, so each insert carries one row.
     */
    public void MoveToModel(String[] demo)
    {

        BulkinsertModelOP insertModel = new BulkinsertModelOP();
        insertModel.setItemCode(demo[0]);
        insertModel.setItemName(demo[1]);
        insertModel.setOrderedQuantity(demo[2]);
        insertModel.setEnteredQuantity(demo[3]);
        insertModel.setItemPrice(demo[4]);
        insertModel.setCustomValue1(demo[5]);
        insertModel.setCustomValue2(demo[6]);
        insertModel.setLineComment(demo[7]);
        insertModel.setDecimal(demo[8]);

        BulkitemsOrder.add(insertModel);
    }
    /**
     * Maps array positions to the document model: 0 code, 1 barcode, 2 quantity, 3 found flag, 4
     * item name, 5 temporary name, 6 comment, 7 decimals. The model is appended to
     * BulkitemsDocument.
     */
    public void MoveToModelDoc(String[] demo0)
    {

        BulkinsertModelOPdoc insertModel = new BulkinsertModelOPdoc();
        insertModel.setItemCode(demo0[0]);
        insertModel.setBarcode(demo0[1]);
        insertModel.setQuantity(demo0[2]);
        insertModel.setFoundFlag(demo0[3]);
        insertModel.setItemName(demo0[4]);
        insertModel.setTempItemName(demo0[5]);
        insertModel.setCommentText(demo0[6]);
        insertModel.setDecimal(demo0[7]);

        BulkitemsDocument.add(insertModel);
    }

    /**
     * In edit mode, the typed quantity replaces the stored one rather than being added to it. The
     * document row is found by strID and the order row by barcode. sessionManagement.setChange()
     * runs only when both updates return a positive result, then the host activity restarts.
     */
    public void updateItemTable()
    {
        long result = db.updateItemOPDocumentByID(new String[]{strID,et_qty.getText().toString()},"OP_"+getRealTableName(strDocumentName));

        long resultt = db.updateItemOrder(new String[]{et_barcode.getText().toString(),et_qty.getText().toString()},getRealTableName(strDocumentName));
        if (result>0 && resultt>0)
        {
            sessionManagement.setChange();
        }
        Intent myInt = new Intent(getActivity(), ActivityDocumentItemsOrderPickup.class);
        myInt.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        myInt.putExtra("DocumentName", strDocumentName);
        getActivity().finish();
        startActivity(myInt);
        et_barcode.requestFocus();
    }
    /**
     * Shows an untitled "item created" dialog that cannot be cancelled. The Handler is created on
     * the main thread here, so the dismissal is posted to the UI after 1000 ms.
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
     * Shows a self-closing "not found" dialog for one second. Afterwards the whole barcode is
     * selected and focused, so the next scan or typed code replaces it.
     */
    private void errorDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_item_not_found);
        dialog.setCancelable(false);
        dialog.show();

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                dialog.dismiss();
                et_barcode.setSelection(0,et_barcode.getText().toString().length());
                et_barcode.requestFocus();
            }
        }, 1000);
    }

    /**
     * Removes everything from the last dot on: "Order12.csv" gives "Order12", "a.b.txt" gives
     * "a.b", and a name with no dot is returned unchanged. The document table adds "OP_" in front
     * of the result.
     */
    private String getRealTableName(String strDocumentName)
    {
        String fileName=strDocumentName;

        int index = fileName.lastIndexOf('.'); // Get last index of .

        if (index >= 0)
        {
            fileName = fileName.substring(0, index);
        }
        return fileName;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that are not from the scanner, and those
        // show the toast. A cancelled scan has null contents; charAt then throws, the catch
        // absorbs it, and the fields stay as they were.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null)
        {

            try
            {
                String scanContent = scanningResult.getContents();
                Log.e("onActivityResult: ", String.valueOf(scanContent.charAt(0)));
                String temp = String.valueOf(scanContent.charAt(0));
                // One leading zero is removed, as the lookups do for typed barcodes; with the
                // barcode field focused, the lookup that the focus move runs removes it.
                if (temp.equalsIgnoreCase("0") && !et_barcode.hasFocus())
                {
                    et_barcode.setText(scanContent.substring(1));
                }
                else
                {
                    et_barcode.setText(scanContent);
                }
                // Moving focus to the quantity field fires the barcode focus listener when the
                // barcode field held focus, which starts the lookup.
                et_qty.clearFocus();
                et_qty.requestFocus();
                // Sets the session camera setting on; onViewCreated checks it before opening the
                // scanner again in fast scanning mode.
                sessionManagement.setCamera(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast toast = Toast.makeText(getActivity(),
                    "No scan data received!", Toast.LENGTH_LONG);
            toast.show();
        }
    }


    /**
     * Fills the spinner's list from two queries on the barcode text. Lookup-table rows come first
     * and are deduplicated by barcode through the local list, which shadows the field name.
     * Order-table rows are then appended without that check. Column 0 is the barcode and column 1
     * the name.
     */
    private void setSpinnerItems()
    {
        Cursor cursor = db.getSpinnerItem(et_barcode.getText().toString());
        ArrayList<String> items =  new ArrayList<>();
        this.items.clear();
        if (cursor.moveToFirst()) {
            do {
                SpinnerItems spinnerItems = new SpinnerItems();
                spinnerItems.setItemName(cursor.getString(1));
                spinnerItems.setBarcode(cursor.getString(0));
                if (!items.contains(cursor.getString(0)))
                {
                    items.add(cursor.getString(0));
                    this.items.add(spinnerItems);
                }


            } while (cursor.moveToNext());
        }
        Cursor cursor1 = db.getOrderSpinnerItem(et_barcode.getText().toString(), getRealTableName(strDocumentName));
        if (cursor1.moveToFirst()) {
            do {
                SpinnerItems spinnerItems = new SpinnerItems();
                spinnerItems.setItemName(cursor1.getString(1));
                spinnerItems.setBarcode(cursor1.getString(0));
                this.items.add(spinnerItems);

            } while (cursor1.moveToNext());
        }

    }
    /**
     * Same pattern as errorDialog, but for a magnifier search with no matches, and it stays open
     * for two seconds.
     */
    private void noItemDialog() {
        final Dialog dialog = new Dialog(getActivity());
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
     * Waits one second so the found item is visible, then saves it through addItemTable. isAdded()
     * skips the save if the fragment was detached during the delay, because addItemTable needs
     * getActivity().
     */
    private void fastScanning()
    {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                if (isAdded()) {
                    addItemTable();
                }

            }
        }, 1000);
    }

}
