package lorralia.stockentry;

import android.content.Intent;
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
import com.example.fostersoftsol03.profileageapp.stockentry.ActivityDocumentItemsStockEntry;

import helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

import models.ItemInfo;

import utils.MyStaticMethods;

/**
 * Shows the totals of the current stock entry document: item count, summed quantity, net cost and
 * cost. The sale price total is hidden and never filled in.
 */
public class FragmentDocumentDataSE extends Fragment{

    private ArrayList<ItemInfo> items;

    private LinearLayout layout_total_items, layout_total_qty, layout_total_net_cost_price, layout_total_cost_price, layout_total_sale_price;
    private TextView tv_total_items, tv_total_qty, tv_total_net_cost_price, tv_total_cost_price, tv_total_sale_price;

    private String strDocumentName, strAppUserName, strLanguage;
    private SessionManagement sessionManagement;
    private DatabaseHelper db;

    private FloatingActionButton fab_add_new_item;

    //  override method of fragment
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        //  Session class instance
        sessionManagement = new SessionManagement(getActivity().getApplicationContext());

        //  get user data from session
        HashMap<String, String> user = sessionManagement.getDetails();

        // language
        strLanguage = user.get("Language");//get value from session

        strAppUserName = user.get("AppUsername");

        HashMap<String, String> document_info = sessionManagement.getDocumentInfo();
        strDocumentName = document_info.get("document_name");

        // Only API 16 and lower get a separate right-to-left layout for Hebrew. From API 17 the
        // platform can mirror layouts itself, so one layout serves every language.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN){
            if (strLanguage.equalsIgnoreCase("HEB")){
                return inflater.inflate(R.layout.fragment_document_data_rtl, container, false);
            }else {
                return inflater.inflate(R.layout.fragment_document_data, container, false);
            }
        }else {
            return inflater.inflate(R.layout.fragment_document_data, container, false);
        }
    }

    //  override method of fragment
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.e("++++++++++: ", "++++++++++++");

        //  initialize the class members
        init();

        //  get list of items
        getAllItems();

        //  set document items data
        setData();
    }

    //  initialize the class members
    private void init() {

        db = new DatabaseHelper(getActivity());

        //  initialize items array list
        items = new ArrayList<>();

        //  layouts
        layout_total_items = getActivity().findViewById(R.id.layout_total_items);
        layout_total_qty = getActivity().findViewById(R.id.layout_total_quantity);
        layout_total_net_cost_price = getActivity().findViewById(R.id.layout_total_net_cost_price);
        layout_total_cost_price = getActivity().findViewById(R.id.layout_total_cost_price);
        layout_total_sale_price = getActivity().findViewById(R.id.layout_total_sale_price);
        layout_total_sale_price.setVisibility(View.GONE);

        //  textviews
        tv_total_items = getActivity().findViewById(R.id.tv_total_items);
        tv_total_qty = getActivity().findViewById(R.id.tv_total_quantity);
        tv_total_net_cost_price = getActivity().findViewById(R.id.tv_total_net_cost_price);
        tv_total_cost_price = getActivity().findViewById(R.id.tv_total_cost);
        tv_total_sale_price = getActivity().findViewById(R.id.tv_total_sale_price);

        //  floating action button
        fab_add_new_item = getActivity().findViewById(R.id.fab_add_item_document_data);

        //  click listener on floating button to open item details activity
        fab_add_new_item.setOnClickListener(new View.OnClickListener() {
            @Override
            //  override method of view click
            public void onClick(View view) {
                // The host activity is finished after starting the entry screen, so Back does not
                // return to these totals.
                Intent myInt = new Intent(getActivity(), ActivityDocumentItemsStockEntry.class);
                startActivity(myInt);
                getActivity().finish();
            }
        });
    }

    //  set document items data
    private void setData() {

        //  set total items, total quantity, total net cost and total cost
        tv_total_items.setText(String.valueOf(items.size()));
        // getTotalQty sums whole numbers only, so no decimals are shown.
        tv_total_qty.setText(String.format("%.0f", getTotalQty()));
        tv_total_net_cost_price.setText(String.format("%.2f", getTotalNetCost()));
        tv_total_cost_price.setText(String.format("%.2f", getTotalCost()));
    }

    // get list of items
    private void getAllItems() {

        // Cleared first so that reading again does not append duplicates.
        items.clear();

        try {

            // get all items of document
            Cursor cursor = db.getAllItemsDocument(MyStaticMethods.getTableName("SE_", strDocumentName, strAppUserName));

            // check that cursor move to first row
            if (cursor.moveToFirst())
            {
                do {
                    // for every row create new item info instance
                    ItemInfo info = new ItemInfo();

                    // set attributes of item
                    info.setId(cursor.getString(0));
                    // Column indexes follow the document table layout: 0 id, 1 item code, 2
                    // barcode, 3 quantity, 6 name, 8 decimal. A change to that table must be
                    // mirrored here.
                    info.setBarcode(cursor.getString(2));
                    info.setItemName(cursor.getString(6));
                    info.setQuantity(cursor.getString(3));
                    info.setItemCode(cursor.getString(1));
                    info.setDecimal(cursor.getString(8));

                    //  get position of cursor
                    info.setPosition(cursor.getPosition() + 1);

                    //  add object into array list
                    items.add(info);

                }while (cursor.moveToNext()); // move cursor to next row

            }
            cursor.close();

        }catch (Exception e){
            // Any failure while reading is only logged. Items keeps the rows read before the
            // failure, and an empty list gives totals of 0.
            new LogAndCrashReport().createLogFile("trying to read file which does not exist in database",
                    "SE Document items list");
        }

    }

    //  calculate total qty; quantities with decimals count as 1
    private double getTotalQty() {
        // A quantity containing "." counts as 1. For example, "3" and "2.5" give 3 + 1 = 4. Any
        // other non-integer text, including empty, throws NumberFormatException.
        int temp = 0;
        for (int i = 0; i < items.size(); i++){
            String qty = items.get(i).getQuantity();
            if (qty.contains(".")) {
                qty = "1";
            }
            temp += Integer.parseInt(qty);
        }
        return  temp;
    }

    //  calculate total net cost price
    private double getTotalNetCost() {
        // Each item's net cost (column 5 of the row matching its item code) is multiplied by its
        // quantity. With several matching rows the last one wins. With none, or an empty value,
        // the cost is 0.00. For example, "4.50" × "3" = 13.50.
        double temp = 0.00;
        String netCost;
        for (int i = 0; i < items.size(); i++){
            netCost = "0.00";

            // get item by item code
            Cursor cursor1 = db.getItemByItemCode(items.get(i).getItemCode());

            // check that cursor move to first row
            if (cursor1.moveToFirst())
            {
                do {
                    // read net cost of the item
                    netCost = cursor1.getString(5);

                    // close database
                    db.close();

                }while (cursor1.moveToNext()); // move cursor to next row

            }
            cursor1.close();

            // An empty string would make Double.parseDouble throw.
            if (netCost.equalsIgnoreCase("")){
                netCost = "0.00";
            }

            double cost = Double.parseDouble(netCost);

            String qty = items.get(i).getQuantity();
            // The same decimal rule as getTotalQty applies, so a fractional quantity adds the unit
            // cost once.
            if (qty.contains(".")){
                qty = "1";
            }
            int mQty = Integer.parseInt(qty);

            double totalCost = mQty * cost;
            temp = temp + totalCost;
        }
        return  temp;
    }

    //  calculate total cost price
    private double getTotalCost() {
        // Column 4 of the item row, read as sale price, is multiplied by quantity with the same
        // rules as getTotalNetCost. For example, "2.00" × "5" = 10.00.
        double temp = 0.00;
        String salePrice;
        for (int i = 0; i < items.size(); i++){
            salePrice = "0.00";

            // get item by item code
            Cursor cursor1 = db.getItemByItemCode(items.get(i).getItemCode());

            // check that cursor move to first row
            if (cursor1.moveToFirst())
            {
                do {
                    // read sale price of the item
                    salePrice = cursor1.getString(4);

                    // close database
                    db.close();

                }while (cursor1.moveToNext()); // move cursor to next row

            }
            cursor1.close();

            if (salePrice.equalsIgnoreCase("")){
                salePrice = "0.00";
            }

            double price = Double.parseDouble(salePrice);

            String qty = items.get(i).getQuantity();
            if (qty.contains(".")){
                qty = "1";
            }
            int mQty = Integer.parseInt(qty);

            double totalPrice = mQty * price;
            temp = temp + totalPrice;
        }
        return  temp;
    }

}
