/*
 * Shows one order-pickup document: header details come from the first line of a comma-separated
 * file on external storage, and item lines come from the document's order table in the local
 * database, each tagged with a decimal-places value looked up by its code. onViewCreated runs
 * readOPFile and then getAllItems before it binds the header views and the list adapter, so the
 * header fields and the shared items list are filled first. The adapter's callbacks either pass an
 * item to a new editing screen through the "NewItemData" preferences, or write a line's ordered
 * quantity into two tables and reload. getItemDecimal reports its result through the strDecimal
 * field, which getAllItems reads right after each call.
 */
package lorralia.orderpickup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fostersoftsol03.profileageapp.LogAndCrashReport;
import com.example.fostersoftsol03.profileageapp.R;
import com.example.fostersoftsol03.profileageapp.SessionManagement;
import com.example.fostersoftsol03.profileageapp.orderpickup.ActivityDocumentItemsOrderPickup;

import helper.DatabaseHelper;
import helper.orderpickup.CustomAdapterDocumentItemsOP;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import models.ItemInfoOP;

import utils.MyStaticMethods;

/**
 * Serves as the click listener for both floating buttons, and onClick tells them apart by
 * reference.
 */
public class FragmentDocumentItemsListOP extends Fragment implements View.OnClickListener {

    /**
     * The adapter is given this same list instance; getAllItems clears and refills it in place, so
     * notifyDataSetChanged shows the new rows without building a new adapter.
     */
    private ArrayList<ItemInfoOP> items;
    private DatabaseHelper db;
    private CustomAdapterDocumentItemsOP ad;
    private LinearLayout layout_search;
    private EditText et_search_field;
    /**
     * Header values taken from fields 0 and 2 to 6 of the document file's first line; they stay
     * null if the file cannot be read.
     */
    private String strDocumentName, strOrderNumber, strCustomerName, strAddress, strPhone, strComment1, strComment2;
    private FloatingActionButton fab_add_new_item, fab_search_item;
    /**
     * Tracks whether the search panel is shown; onClick flips it on each tap of the search button.
     */
    private boolean visible = false;
    /**
     * Public and static, so other classes can read it; set to true each time this view is created.
     */
    public static boolean firsttimeList;
    private SessionManagement sessionManagement;
    /**
     * strDecimal is the output of getItemDecimal and is read by getAllItems; the two prefix
     * lengths come from the session details and must parse as integers once getItemDecimal reaches
     * its prefix check.
     */
    private String strDecimal, strCountryPrefixMin, strCountryPrefixMax, strLanguage;
    /**
     * Set together with strDecimal to the parsed decimal count, and reset to 3 at the start of
     * each lookup.
     */
    private int maxDigitsAfterDecimalPoint = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The session details supply the country-prefix length bounds used by getItemDecimal and
        // the language that picks the layout here.
        sessionManagement = new SessionManagement(getActivity().getApplicationContext());
        HashMap<String, String> user = sessionManagement.getDetails();
        strCountryPrefixMin = user.get("AddCountryPrefixMinLen");
        strCountryPrefixMax = user.get("AddCountryPrefixMaxLen");
        strLanguage = user.get("Language");                                                //get if it is HEB or ENG

        // The RTL layout is used only when both conditions hold: API level 16 or lower, and
        // language "HEB" in any letter case; otherwise the normal layout is inflated.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB"))    //for RTL support;
            return inflater.inflate(R.layout.fragment_document_items_list_rtl, container, false);
        else
            return inflater.inflate(R.layout.fragment_document_items_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both static flags are reset each time the view is created, whatever earlier screens left
        // in them.
        firsttimeList = true;
        FragmentDocumentDataOP.stopSwipeScanner = false;

        db = new DatabaseHelper(getActivity());
        items = new ArrayList<>();

        ActivityDocumentItemsOrderPickup activity = (ActivityDocumentItemsOrderPickup) getActivity();
        // The document name keys everything below: the file path in readOPFile and the table names
        // built by MyStaticMethods.
        strDocumentName = activity.getMyData();

        // readOPFile must run before the header text views are filled below, and getAllItems
        // before the adapter is built, because both read the fields these calls set.
        readOPFile();
        getAllItems();

        TextView tv_title = (TextView) getActivity().findViewById(R.id.tv_title_document_items_list);
        tv_title.setText(getString(R.string.text_title_document_items_list));

        layout_search = (LinearLayout) getActivity().findViewById(R.id.layout_search);
        et_search_field = (EditText) getActivity().findViewById(R.id.et_search_field);

        TextView tv_order_number = (TextView) getActivity().findViewById(R.id.tv_order_number);
        TextView tv_customer_name = (TextView) getActivity().findViewById(R.id.tv_customer_name);
        TextView tv_address = (TextView) getActivity().findViewById(R.id.tv_address);
        TextView tv_phone = (TextView) getActivity().findViewById(R.id.tv_phone);
        TextView tv_comment1 = (TextView) getActivity().findViewById(R.id.tv_comment1);
        TextView tv_comment2 = (TextView) getActivity().findViewById(R.id.tv_comment2);
        tv_order_number.setText(strOrderNumber);
        tv_customer_name.setText(strCustomerName);
        tv_address.setText(strAddress);
        tv_phone.setText(strPhone);
        tv_comment1.setText(strComment1);
        tv_comment2.setText(strComment2);

        LinearLayout layout_order_pickup = (LinearLayout) getActivity().findViewById(R.id.layout_order_pickup);
        layout_order_pickup.setVisibility(View.VISIBLE);

        fab_add_new_item = (FloatingActionButton) getActivity().findViewById(R.id.fab_add_item_document_items_list);
        fab_search_item = (FloatingActionButton) getActivity().findViewById(R.id.fab_search_item_document_items_list);

        final ListView lv_document_items_list = (ListView) getActivity().findViewById(R.id.lv_document_items_list);
        // The adapter gets the language and the shared items list; both callbacks below receive
        // the tapped row position, which is used as an index into items.
        ad = new CustomAdapterDocumentItemsOP(getActivity(), strLanguage, items, new CustomAdapterDocumentItemsOP.ListAdapterListener() {
            @Override
            public void onClickAtEditButton(int position) {

                // Finishes this screen and opens a fresh one for the same document, then saves the
                // tapped row's name, quantity, id, code and decimal value with AfterEdit "Yes" so
                // the new screen can find them; commit writes synchronously.
                getActivity().finish();
                Intent myInt = new Intent(getActivity(), ActivityDocumentItemsOrderPickup.class);
                myInt.putExtra("DocumentName", strDocumentName);
                startActivity(myInt);

                SharedPreferences pref = getActivity().getSharedPreferences("NewItemData", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                edit.putString("ItemName", items.get(position).getItemName());
                edit.putString("Qty", items.get(position).getEnteredQuantity());
                edit.putString("ID", items.get(position).getId());
                edit.putString("ItemCode", items.get(position).getItemCode());
                edit.putString("Decimal", items.get(position).getDecimal());
                edit.putString("AfterEdit", "Yes");
                edit.commit();
                Log.e("onAtEditButton+++++: ", items.get(position).getDecimal());
            }

            @Override
            public void onClickTickButton(int position, TextView tv_ordered, TextView tv_entered, TextView tv_slash) {

                //when the entered qty is below the ordered qty, mark the line green and
                //store the ordered qty for the item in both tables

                double ordered1 = Double.parseDouble(items.get(position).getOrderedQuantity());
                // Both quantities are stored as strings and parsed here; for example, ordered "5"
                // and entered "3" give 3 < 5, so the line turns green and the ordered 5 is written
                // for that item code.
                double entered1 = Double.parseDouble(items.get(position).getEnteredQuantity());

                // The change is recorded even when the branch below does nothing, for example when
                // entered equals or exceeds ordered.
                sessionManagement.setChange();              //in any case something changed

                if (entered1 < ordered1) {
                    tv_ordered.setTextColor(Color.rgb(40, 180, 99));        //color to green
                    tv_entered.setTextColor(Color.rgb(40, 180, 99));
                    tv_slash.setTextColor(Color.rgb(40, 180, 99));
                    tv_entered.setText(items.get(position).getEnteredQuantity());

                    // The same item code and ordered quantity go to the OP table and to the order
                    // table, which keeps the two tables in step.
                    db.updateItemOPDocument(new String[]{items.get(position).getItemCode(), items.get(position).getOrderedQuantity()}, MyStaticMethods.getOPTableName(strDocumentName));
                    db.updateItemOrder(new String[]{items.get(position).getItemCode(), items.get(position).getOrderedQuantity()}, MyStaticMethods.getOrderTableName(strDocumentName));

                    // Reloads the header and items from file and database so the row shows the
                    // stored value, then refreshes the adapter.
                    readOPFile();
                    getAllItems();
                    ad.notifyDataSetChanged();
                }
            }
        });
        lv_document_items_list.setAdapter(ad);

        fab_add_new_item.setOnClickListener(this);
        fab_search_item.setOnClickListener(this);

        // Registers the list so that a long press on a row opens a context menu.
        registerForContextMenu(lv_document_items_list);

        //Below code is for modified local scroller

        lv_document_items_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Starts at -1 so that the first scroll event, with first visible item 0, takes the
            // forward branch.
            private int lastPosition = -1;
            // Looked up from the activity each time the first visible position changes.
            private TextView tv_count;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Hides the range label whenever the scroll state changes.
                tv_count.setVisibility(View.GONE);
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                //the visible range is updated but kept hidden while scrolling
                if (lastPosition == firstVisibleItem) {
                    // Skips events in which the first visible row has not moved.
                    return;
                } else if (firstVisibleItem > lastPosition) {
                    tv_count = (TextView) getActivity().findViewById(R.id.tv_item_counts1);
                    // The label shows the 1-based visible range; for example, positions 0 to 9
                    // give "1-10". It is updated in both directions but left GONE.
                    tv_count.setText(((lv_document_items_list.getFirstVisiblePosition() + 1) + "-" + (lv_document_items_list.getLastVisiblePosition() + 1)));
                    tv_count.setVisibility(View.GONE);
                    if (lastPosition == -1) {
                        tv_count.setVisibility(View.GONE);
                    }
                } else {
                    tv_count = (TextView) getActivity().findViewById(R.id.tv_item_counts1);
                    tv_count.setText(((lv_document_items_list.getFirstVisiblePosition() + 1) + "-" + (lv_document_items_list.getLastVisiblePosition() + 1)));
                    tv_count.setVisibility(View.GONE);
                }
                // Remembered so the next event can tell forward scrolling from backward scrolling.
                lastPosition = firstVisibleItem;
            }
        });

        //Code below is edit text for search

        et_search_field.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Lowercased with the default locale before filtering; an empty field passes "" to
                // the adapter's filter.
                String text = et_search_field.getText().toString().toLowerCase(Locale.getDefault());
                ad.filter(text);
            }
        });

    }


    @Override
    public void onClick(View view) {

        // Toggles the search panel. Hiding it clears the field first, which fires afterTextChanged
        // with an empty string and so resets the filter.
        if (view == fab_search_item) {
            if (visible) {
                et_search_field.setText("");
                layout_search.setVisibility(View.GONE);
                visible = false;
            } else {
                layout_search.setVisibility(View.VISIBLE);
                visible = true;
                et_search_field.requestFocus();
            }
        }

        if (view == fab_add_new_item) {
            // Opens a new screen for the same document with AfterFab "Yes", set both as an intent
            // extra and in the "NewItemData" preferences, and finishes this one.
            Intent myInt = new Intent(getActivity(), ActivityDocumentItemsOrderPickup.class);
            myInt.putExtra("DocumentName", strDocumentName);
            myInt.putExtra("AfterFab", "Yes");
            startActivity(myInt);
            getActivity().finish();

            SharedPreferences.Editor edit = getActivity().getSharedPreferences("NewItemData", Context.MODE_PRIVATE).edit();
            edit.putString("AfterFab", "Yes");
            edit.commit();
        }
    }


    /**
     * Only the first line of the file is parsed; the remaining lines are read and counted but not
     * used. Nothing is read when external storage is not mounted.
     */
    private void readOPFile() {
        // The file lives in a "ProfitAgeApp" folder on external storage and is named exactly as
        // the document.
        File myDirectory = new File(Environment.getExternalStorageDirectory() + "/ProfitAgeApp", strDocumentName);
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {

            try {
                FileInputStream fIn = new FileInputStream(myDirectory);
                BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                String aDataRow;
                int lineCount = 0;

                while ((aDataRow = myReader.readLine()) != null) {

                    if (lineCount == 0) {
                        // Fields are split on plain commas with no quote handling, and index 1 is
                        // skipped. With fewer than seven fields the indexing throws, the catch
                        // prints the trace, and fields assigned before the failing index keep
                        // their new values.
                        String[] mydata = aDataRow.split(",");
                        strOrderNumber = mydata[0];
                        strCustomerName = mydata[2];
                        strAddress = mydata[3];
                        strPhone = mydata[4];
                        strComment1 = mydata[5];
                        strComment2 = mydata[6];
                    }

                    lineCount = lineCount + 1;
                }

                myReader.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Rebuilds items from the document's order table, one ItemInfoOP per row. Columns 0 to 8 map
     * in order to id, code, name, ordered quantity, entered quantity, price, two custom values and
     * line comment.
     */
    private void getAllItems() {

        // Cleared first so that repeated calls after a tick don't duplicate rows.
        items.clear();
        try {
            // The table name is derived from the document name by MyStaticMethods.
            Cursor cursor = db.getAllItemsDocument(MyStaticMethods.getOrderTableName(strDocumentName));
            Log.e("********000: ", MyStaticMethods.getOrderTableName(strDocumentName) );

            if (cursor.moveToFirst()) {
                do {
                    ItemInfoOP dataItem = new ItemInfoOP();
                    dataItem.setId(cursor.getString(0));
                    dataItem.setItemCode(cursor.getString(1));
                    dataItem.setItemName(cursor.getString(2));
                    dataItem.setOrderedQuantity(cursor.getString(3));
                    dataItem.setEnteredQuantity(cursor.getString(4));
                    dataItem.setItemPrice(cursor.getString(5));
                    dataItem.setCustomValue1(cursor.getString(6));
                    dataItem.setCustomValue2(cursor.getString(7));
                    dataItem.setLineComment(cursor.getString(8));

                    Log.e("********setItemCode00: ", cursor.getString(9));
                    Log.e("********setDecimal11: ", strDecimal+"");

                    // Sets strDecimal for this row's item code as a side effect; the boolean
                    // result is not used here.
                    getItemDecimal(cursor.getString(1));                                        //get decimal values for each item
                    Log.e("********setItemCode00: ", cursor.getString(1));
                    Log.e("********setDecimal11: ", strDecimal+"");
                    dataItem.setDecimal(strDecimal);
                    // Cursor positions start at 0, so the first row gets position 1.
                    dataItem.setPosition(cursor.getPosition() + 1);             //shift by one

                    items.add(dataItem);

                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            // Any failure lands here, including a missing table. items then keeps whatever rows
            // were added before the failure, possibly none, and an entry is written to the log
            // file.
            Log.e("crash:", e.getMessage());
            //most likely the document table does not exist in the database
            LogAndCrashReport logAndCrashReport = new LogAndCrashReport();
            logAndCrashReport.createLogFile("trying to read file which does not exist in database", "OP Document items list");
        }
    }


    /**
     * Finds the decimal-places value for a code by trying a barcode lookup and then an item-code
     * lookup on the code as given, then the same two lookups on a version with 7290000000000 added
     * or subtracted. The first lookup that returns rows sets strDecimal from column 9 and returns
     * true; when several rows match, the last one wins. If nothing matches, strDecimal is "3" and
     * the result is false.
     */
    private boolean getItemDecimal(String barcodeDataRead) {

        strDecimal = "3";
        maxDigitsAfterDecimalPoint = 3;

        // Only one leading zero is dropped; "00123" becomes "0123".
        if (String.valueOf(barcodeDataRead.charAt(0)).equalsIgnoreCase("0")) {
            barcodeDataRead = barcodeDataRead.substring(1);
        }

        Cursor cursor = db.getItemByBarcode(barcodeDataRead);
        if (cursor.moveToFirst()) {
            do {
                // If column 9 does not parse as an integer, strDecimal keeps the raw text while
                // maxDigitsAfterDecimalPoint stays at 3, and a log entry is written.
                strDecimal = cursor.getString(9);                               //fetch the decimal value for each item

                try {
                    maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);  //set the decimal value
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    LogAndCrashReport logAndCrashReport = new LogAndCrashReport();
                    logAndCrashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");
                }

                db.close();
            } while (cursor.moveToNext());
            return true;
        }


        cursor = db.getItemByItemCode(barcodeDataRead);
        if (cursor.moveToFirst()) {
            do {
                strDecimal = cursor.getString(9);                               //fetch the decimal value for each item

                try {
                    maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);  //set the decimal value
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    LogAndCrashReport logAndCrashReport = new LogAndCrashReport();
                    logAndCrashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");
                }

                db.close();
            } while (cursor.moveToNext());

            return true;
        }

        // The session's prefix bounds must be integer strings; they are parsed only after both
        // direct lookups fail.
        int min = Integer.parseInt(strCountryPrefixMin);
        int max = Integer.parseInt(strCountryPrefixMax);

        //check barcode lengths according to the country prefix length settings
        if (barcodeDataRead.length() >= min && barcodeDataRead.length() <= max && (barcodeDataRead.matches("[0-9]+"))) {
            long originalbarcode = Long.parseLong(barcodeDataRead);
            // An all-digit code whose length is within the configured range gets the constant
            // added; for example, "12345" with bounds 4 to 6 becomes 7290000012345, which is then
            // tried as a barcode and as an item code.
            long convertedbarcode = originalbarcode + 7290000000000L;

            cursor = db.getItemByBarcode(String.valueOf(convertedbarcode));
            if (cursor.moveToFirst()) {
                do {
                    strDecimal = cursor.getString(9);                               //fetch the decimal value for each item

                    try {
                        maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);  //set the decimal value
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        LogAndCrashReport logAndCrashReport = new LogAndCrashReport();
                        logAndCrashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");
                    }

                    db.close();
                } while (cursor.moveToNext());
                return true;
            }

            cursor = db.getItemByItemCode(String.valueOf(convertedbarcode));
            if (cursor.moveToFirst()) {
                do {
                    strDecimal = cursor.getString(9);                               //fetch the decimal value for each item

                    try {
                        maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);  //set the decimal value
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        LogAndCrashReport logAndCrashReport = new LogAndCrashReport();
                        logAndCrashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");
                    }

                    db.close();
                } while (cursor.moveToNext());
                return true;
            }

            strDecimal = "3";
            return false;
        } else if (barcodeDataRead.length() == 13 && barcodeDataRead.startsWith("729") && (barcodeDataRead.matches("[0-9]+"))) {
            // Reached only for 13-digit all-digit codes that start with "729" and fail the range
            // check. Subtracting the constant turns 7290000012345 into 12345, and any leading
            // zeros are dropped before the same two lookups.
            long originalbarcode = Long.parseLong(barcodeDataRead);
            long convertedbarcode = originalbarcode - 7290000000000L;

            cursor = db.getItemByBarcode(String.valueOf(convertedbarcode));
            if (cursor.moveToFirst()) {
                do {
                    strDecimal = cursor.getString(9);                               //fetch the decimal value for each item

                    try {
                        maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);  //set the decimal value
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        LogAndCrashReport logAndCrashReport = new LogAndCrashReport();
                        logAndCrashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");
                    }

                    db.close();
                } while (cursor.moveToNext());
                return true;
            }

            cursor = db.getItemByItemCode(String.valueOf(convertedbarcode));
            if (cursor.moveToFirst()) {
                do {
                    strDecimal = cursor.getString(9);                               //fetch the decimal value for each item

                    try {
                        maxDigitsAfterDecimalPoint = Integer.parseInt(strDecimal);  //set the decimal value
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        LogAndCrashReport logAndCrashReport = new LogAndCrashReport();
                        logAndCrashReport.createLogFile("No decimal point found, Qty Desc in Lookup file cannot be blank, must have integer value", "Get Item Info from Lookup Table");
                    }

                    db.close();
                } while (cursor.moveToNext());
                return true;
            }

            strDecimal = "3";
            return false;
        } else {
            // Codes that match neither pattern, such as ones with letters or of another length,
            // keep the default of 3.
            strDecimal = "3";
            return false;
        }
    }
}
