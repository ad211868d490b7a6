/*
 * Shows totals for the current items-batch document: the number of item lines, the total quantity
 * and money totals priced from the item table. onCreateView reads the language, the user and the
 * current document from the session and picks a layout. onViewCreated then runs init, getAllItems
 * and setData in that order, because setData needs both the views and the loaded list. Each total
 * walks the loaded list, and the money totals look up a price for each item code and multiply it
 * by that item's quantity. The add button opens the item-entry screen and closes the host
 * activity.
 */
package lorralia.Itemsbatch;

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

import com.example.fostersoftsol03.profileageapp.Itemsbatch.ActivityDocumentItemsItemsBatch;
import com.example.fostersoftsol03.profileageapp.LogAndCrashReport;
import com.example.fostersoftsol03.profileageapp.R;
import com.example.fostersoftsol03.profileageapp.SessionManagement;

import helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

import models.ItemInfo;

import utils.MyStaticMethods;

public class FragmentDocumentDataIB extends Fragment {
    private TextView tv_total_items, tv_total_qty, tv_total_net_cost_price, tv_total_cost_price, tv_total_sale_price;
    private ArrayList<ItemInfo> items;
    private SessionManagement sessionManagement;
    private DatabaseHelper db;
    /**
     * strIndexNumber, strDocumentName and strAppUserName together name the document table read in
     * getAllItems.
     */
    private String strIndexNumber, strDocumentName, strAppUserName, strLanguage;
    private LinearLayout layout_total_items, layout_total_qty, layout_total_net_cost_price, layout_total_cost_price, layout_total_sale_price;
    private FloatingActionButton fab_add_new_item;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //get user information from session
        sessionManagement = new SessionManagement(getActivity().getApplicationContext());
        //fetch stored user details
        HashMap<String, String> user = sessionManagement.getDetails();
        strLanguage = user.get("Language");
        strAppUserName = user.get("AppUsername");

        //get current document info
        HashMap<String, String> documentInfo = sessionManagement.getDocumentInfo();
        strDocumentName = documentInfo.get("document_name");
        strIndexNumber = documentInfo.get("index_number");
        // The right-to-left layout is used only on API 16 or lower with Hebrew. strLanguage is
        // dereferenced, so the session must hold a Language value.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB")) {
            return inflater.inflate(R.layout.fragment_document_data_rtl, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_document_data, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setData depends on init having created the list and found the views, and on getAllItems
        // having filled the list.
        init();
        getAllItems();
        setData();

    }

    private void init() {
        db = new DatabaseHelper(getActivity());
        items = new ArrayList<>();
        layout_total_items = (LinearLayout) getActivity().findViewById(R.id.layout_total_items);
        layout_total_qty = (LinearLayout) getActivity().findViewById(R.id.layout_total_quantity);
        layout_total_net_cost_price = (LinearLayout) getActivity().findViewById(R.id.layout_total_net_cost_price);
        // The net-cost and cost rows are hidden. The net cost is still computed and written to its
        // hidden view in setData, while the cost view is never filled.
        layout_total_net_cost_price.setVisibility(View.GONE);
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
                Intent myInt = new Intent(getActivity(), ActivityDocumentItemsItemsBatch.class);
                startActivity(myInt);
                // The host activity is finished, so Back from the item-entry screen does not
                // return here.
                getActivity().finish();
            }
        });
    }

    private void setData() {
        tv_total_items.setText(String.valueOf(items.size()));
        // The "%.0f" and "%.2f" formats use the device's default locale for the decimal separator.
        tv_total_qty.setText(String.format("%.0f", getTotalQty()));
        tv_total_net_cost_price.setText(String.format("%.2f", getTotalNetCost()));
        tv_total_sale_price.setText(String.format("%.2f", getTotalSalePrice()));

    }

    private void getAllItems() {
        //get all items from document table in sqlite
        items.clear();
        try {
            // Columns are read by position: 0 id, 1 item code, 2 barcode, 3 quantity, 6 item name,
            // 8 decimal. A change to the table's column order would shift these.
            Cursor cursor = db.getAllItemsDocument(MyStaticMethods.getTableNameIB("IB_", strIndexNumber, strDocumentName, strAppUserName));
            if (cursor.moveToFirst()) {
                do {
                    ItemInfo info = new ItemInfo();
                    //Store required values to the model class
                    info.setId(cursor.getString(0));
                    info.setBarcode(cursor.getString(2));
                    info.setItemName(cursor.getString(6));
                    info.setQuantity(cursor.getString(3));
                    info.setItemCode(cursor.getString(1));
                    info.setDecimal(cursor.getString(8));
                    // Positions are 1-based, so the first row gets 1.
                    info.setPosition(cursor.getPosition() + 1);
                    items.add(info);
                    Log.e("getAll+++++: ", cursor.getString(3));

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            // On any exception the cursor is not closed, and the list keeps only the rows added
            // before the failure, so the totals cover that partial or empty list.
            new LogAndCrashReport().createLogFile("trying to read file which does not exist in database", "IB Document items list");
        }
    }


    /**
     * Each quantity containing a dot counts as 1. For example "3", "2.5" and "4" give 3 + 1 + 4 =
     * 8. A quantity that is neither an integer nor contains a dot makes parseInt throw, and
     * nothing here catches it.
     */
    private double getTotalQty() {
        int temp = 0;
        for (int i = 0; i < items.size(); i++) {
            String qty = items.get(i).getQuantity();
            if (qty.contains(".")) {
                qty = "1";
            }
            temp += Integer.parseInt(qty);
        }
        return temp;
    }

    /**
     * For each item, the item code is looked up, and column 5 of the last matching row becomes the
     * unit cost, with an empty value treated as 0.00. That cost is multiplied by the quantity,
     * counted as in getTotalQty. For example quantity "2" at "1.50" adds 3.00.
     */
    private double getTotalNetCost() {
        double temp = 0.00;
        for (int i = 0; i < items.size(); i++) {
            String netCost = "0.00";
            //get item netCost from database
            Cursor cursor1 = db.getItemByItemCode(items.get(i).getItemCode());
            if (cursor1.moveToFirst()) {
                do {
                    netCost = cursor1.getString(5);
                    db.close();
                } while (cursor1.moveToNext());
            }
            cursor1.close();
            if (netCost.equalsIgnoreCase("")) {
                netCost = "0.00";
            }

            double cost = Double.parseDouble(netCost);
            String qty = items.get(i).getQuantity();
            if (qty.contains(".")) {
                qty = "1";
            }

            int mQty = Integer.parseInt(qty);

            double totalCost = mQty * cost;
            temp += totalCost;
        }
        return temp;
    }

    /**
     * Same steps as getTotalNetCost, but the price comes from column 3 of the item row.
     */
    private double getTotalSalePrice() {
        double temp = 0.00;
        for (int i = 0; i < items.size(); i++) {
            String salePrice = "0.00";
            //get item salePrice from database
            Cursor cursor1 = db.getItemByItemCode(items.get(i).getItemCode());
            if (cursor1.moveToFirst()) {
                do {
                    salePrice = cursor1.getString(3);
                    db.close();
                } while (cursor1.moveToNext());
            }
            cursor1.close();
            if (salePrice.equalsIgnoreCase("")) {
                salePrice = "0.00";
            }

            double price = Double.parseDouble(salePrice);
            String qty = items.get(i).getQuantity();
            if (qty.contains(".")) {
                qty = "1";
            }

            int mQty = Integer.parseInt(qty);

            // For example quantity "2.5" counts as 1, so a sale price of "4.00" adds 4.00.
            double totalPrice = mQty * price;
            temp += totalPrice;
        }
        return temp;
    }
}
