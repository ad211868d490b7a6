/*
 * Shows totals for one order pickup document: item count, total quantity, total net cost and total
 * sale price, with the cost-price row hidden. The host activity supplies the document name, which
 * picks the order table to read. onViewCreated runs init, getAllItems and setData in that order,
 * because the totals read the database helper and item list that the earlier steps create and
 * fill. Net cost and sale price are looked up per row in the item records by item code and
 * multiplied by the entered quantity. The add button reopens the host activity and records an
 * AfterFab flag in both the intent and shared preferences.
 */
package lorralia.orderpickup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fostersoftsol03.profileageapp.LogAndCrashReport;
import com.example.fostersoftsol03.profileageapp.R;
import com.example.fostersoftsol03.profileageapp.SessionManagement;
import com.example.fostersoftsol03.profileageapp.orderpickup.ActivityDocumentItemsOrderPickup;

import helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

import models.ItemInfoOP;

import utils.MyStaticMethods;

public class FragmentDocumentDataOP extends Fragment {

    private DatabaseHelper db;
    private FloatingActionButton fab_add_new_item;
    /**
     * Both flags are set to true each time this fragment's view is created.
     */
    public static boolean stopSwipeScanner,firsttimeList;
    private SessionManagement sessionManagement;
    private String strDocumentName,strLanguage;

    private LinearLayout layout_total_items, layout_total_qty , layout_total_net_cost_price, layout_total_cost_price,layout_total_sale_price;
    private TextView tv_total_items, tv_total_qty, tv_total_net_cost_price, tv_total_cost_price,tv_total_sale_price;
    private ArrayList<ItemInfoOP> items;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        sessionManagement = new SessionManagement(getActivity().getApplicationContext());
        HashMap<String, String> user = sessionManagement.getDetails();
        strLanguage = user.get("Language");

        // Uses the right-to-left layout only on API 16 or lower when the stored language is HEB.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB")) {
            return inflater.inflate(R.layout.fragment_document_data_rtl, container, false);
        }else {
            return inflater.inflate(R.layout.fragment_document_data, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        firsttimeList = true;
        // The host must be ActivityDocumentItemsOrderPickup, because its getMyData result names
        // the document.
        ActivityDocumentItemsOrderPickup activity = (ActivityDocumentItemsOrderPickup) getActivity();
        strDocumentName = activity.getMyData();

        stopSwipeScanner = true;
        init();
        getAllItems();
        setData();


    }

    private void init() {
        db = new DatabaseHelper(getActivity());
        items = new ArrayList<ItemInfoOP>();
        layout_total_items = (LinearLayout) getActivity().findViewById(R.id.layout_total_items);
        layout_total_qty = (LinearLayout) getActivity().findViewById(R.id.layout_total_quantity);
        layout_total_net_cost_price = (LinearLayout) getActivity().findViewById(R.id.layout_total_net_cost_price);
        layout_total_cost_price = (LinearLayout) getActivity().findViewById(R.id.layout_total_cost_price);
        layout_total_cost_price.setVisibility(View.GONE);
        layout_total_sale_price = (LinearLayout) getActivity().findViewById(R.id.layout_total_sale_price);
        tv_total_items = (TextView) getActivity().findViewById(R.id.tv_total_items);
        tv_total_qty = (TextView) getActivity().findViewById(R.id.tv_total_quantity);
        tv_total_net_cost_price = (TextView) getActivity().findViewById(R.id.tv_total_net_cost_price);
        tv_total_cost_price = (TextView) getActivity().findViewById(R.id.tv_total_cost);
        tv_total_sale_price = (TextView) getActivity().findViewById(R.id.tv_total_sale_price);

        fab_add_new_item = (FloatingActionButton) getActivity().findViewById(R.id.fab_add_item_document_data);
        fab_add_new_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent myInt = new Intent(getActivity(),ActivityDocumentItemsOrderPickup.class);
                myInt.putExtra("DocumentName",strDocumentName);
                // AfterFab is passed both as an intent extra and in the NewItemData preferences.
                myInt.putExtra("AfterFab","Yes");
                startActivity(myInt);
                getActivity().finish();

                SharedPreferences share = getActivity().getSharedPreferences("NewItemData", Context.MODE_PRIVATE);
                SharedPreferences.Editor editdata = share.edit();
                editdata.putString("AfterFab", "Yes");
                editdata.commit();


            }
        });
    }

    private void setData() {
        tv_total_items.setText(String.valueOf(items.size()));
        // "%.0f" drops the fraction, e.g. 12.0 shows as "12"; the money totals use "%.2f", so 3.5
        // shows as "3.50", with the decimal separator taken from the default locale.
        tv_total_qty.setText(String.format("%.0f",getTotalQty()));
        tv_total_net_cost_price.setText(String.format("%.2f",getTotalNetCost()));
        tv_total_sale_price.setText(String.format("%.2f",getTotalSalePrice()));
    }

    private void getAllItems() {

        items.clear();
        try {
            Cursor cursor = db.getAllItemsDocument(MyStaticMethods.getOrderTableName(strDocumentName));
            if (cursor.moveToFirst()) {
                do {
                    ItemInfoOP item = new ItemInfoOP();

                    // Column mapping: 0 id, 1 item code, 2 name, 3 ordered, 4 entered quantity, 5
                    // price, 6-7 custom values, 8 line comment, 9 decimal.
                    item.setId(cursor.getString(0));
                    item.setItemCode(cursor.getString(1));
                    item.setItemName(cursor.getString(2));
                    item.setOrderedQuantity(cursor.getString(3));
                    item.setEnteredQuantity(cursor.getString(4));
                    item.setItemPrice(cursor.getString(5));
                    item.setCustomValue1(cursor.getString(6));
                    item.setCustomValue2(cursor.getString(7));
                    item.setLineComment(cursor.getString(8));
                    item.setDecimal(cursor.getString(9));
                    item.setPosition((cursor.getPosition() + 1));
                    items.add(item);

                } while (cursor.moveToNext());

            }
            cursor.close();
        }catch (Exception e){

            // On failure, items keeps whatever rows were read before it, and the failure is logged
            // and written to the log file.
            Log.e("crash:",e.getMessage());
            LogAndCrashReport createLog = new LogAndCrashReport();
            createLog.createLogFile("trying to read file which does not exist in database","OP Document items list");
        }
    }

    /**
     * Sums entered quantities as integers and returns the sum as a double; e.g. "3" and "2.5" give
     * 3 + 1 = 4.
     */
    private double getTotalQty() {
        int temp = 0;

        for (int i = 0; i < items.size(); i++) {

            String qty = items.get(i).getEnteredQuantity();

            // Any quantity with a decimal point counts as 1; other non-integer text makes parseInt
            // throw a NumberFormatException.
            if (qty.contains("."))
                qty = "1";

            temp += Integer.parseInt(qty);
        }

        return temp;
    }

    /**
     * For each row, multiplies the entered quantity by the net cost from column 5 of the item
     * record with the same item code; e.g. quantity "3" at cost "2.50" adds 7.50.
     */
    private double getTotalNetCost() {
        double temp = 0;

        for (int i = 0; i < items.size(); i++) {
            String netCost = "0.00";
            Cursor cursor1 = db.getItemByItemCode(items.get(i).getItemCode());
            if (cursor1.moveToFirst()) {
                do {

                    // When several records match, the last one's value is kept; with no match the
                    // value stays "0.00".
                    netCost = cursor1.getString(5);

                    db.close();
                } while (cursor1.moveToNext());
            }
            cursor1.close();
            // An empty stored cost counts as zero, because parseDouble would throw on "".
            if (netCost.equalsIgnoreCase(""))
                netCost = "0.00";

            double cost = Double.parseDouble(netCost);
            String qty = items.get(i).getEnteredQuantity();

            if (qty.contains("."))
                qty = "1";

            int mQty = Integer.parseInt(qty);
            double totalCost = mQty * cost;

            temp += totalCost;

        }
        return temp;
    }

    /**
     * Works the same way as getTotalNetCost but reads the sale price from column 3; e.g. quantity
     * "2" at "4.00" adds 8.00.
     */
    private double getTotalSalePrice() {
        double temp = 0;
        for (int i = 0; i < items.size(); i++) {

            String salePrice = "0.00";
            Cursor cursor1 = db.getItemByItemCode(items.get(i).getItemCode());
            if (cursor1.moveToFirst()) {
                do {
                    salePrice = cursor1.getString(3);

                    db.close();
                } while (cursor1.moveToNext());
            }
            cursor1.close();
            // An empty sale price counts as 0.00 so that parseDouble does not fail.
            if (salePrice.equalsIgnoreCase(""))
                salePrice = "0.00";

            double price = Double.parseDouble(salePrice);
            String qty = items.get(i).getEnteredQuantity();

            if (qty.contains("."))
                qty = "1";

            int mQty = Integer.parseInt(qty);
            double totalPrice = mQty * price;

            temp += totalPrice;
        }

        return temp;

    }

}
