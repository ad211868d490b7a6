/*
 * Shows totals for the items of the current document: item count, summed quantity, and two price
 * totals, one from the net cost column and one from the cost column. onCreateView reads the
 * language, user name and document name from the session. onViewCreated then runs three steps in
 * order. init binds the views, getAllItems loads the document rows into items, and setData writes
 * the totals. Prices are looked up per item code through DatabaseHelper, while quantities come
 * from the document rows.
 */
package lorralia.stockorder;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fostersoftsol03.profileageapp.LogAndCrashReport;
import com.example.fostersoftsol03.profileageapp.R;
import com.example.fostersoftsol03.profileageapp.SessionManagement;
import com.example.fostersoftsol03.profileageapp.stockorder.ActivityDocumentItemsStockOrder;

import helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

import models.ItemInfo;

import utils.MyStaticMethods;

public class FragmentDocumentDataSO extends Fragment {

    /**
     * Created in init; used for the document-row query and for each per-item price lookup.
     */
    private DatabaseHelper db;
    private FloatingActionButton fab_add_new_item;
    private TextView tv_total_items, tv_total_qty, tv_total_net_cost_price, tv_total_cost_price, tv_total_sale_price;
    private LinearLayout layout_total_items, layout_total_qty, layout_total_net_cost_price, layout_total_cost_price,layout_total_sale_price;

    private String strLanguage, strDocumentName, strAppUserName;

    /**
     * Filled by getAllItems and read by every total; only item code and quantity feed the sums.
     */
    private ArrayList<ItemInfo> items;

    private SessionManagement sessionManagement;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        sessionManagement = new SessionManagement(getActivity().getApplicationContext());
        HashMap<String, String> user = sessionManagement.getDetails();
        strLanguage = user.get("Language");
        strAppUserName = user.get("AppUsername");
        strDocumentName = sessionManagement.getDocumentInfo().get("document_name");

        // The right-to-left layout is used only when both conditions hold: an API level at or
        // below JELLY_BEAN and the Hebrew language code. Every other case gets the normal layout.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB")) {
            return inflater.inflate(R.layout.fragment_document_data_rtl, container, false);
        } else
            return inflater.inflate(R.layout.fragment_document_data, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The order matters: init creates db and items before getAllItems uses them, and setData
        // needs the loaded items to compute totals.
        init();
        getAllItems();
        setData();
    }


    private void init() {

        //Database helper class
        db = new DatabaseHelper(getActivity());

        items = new ArrayList<>();

        // Views are resolved through the host activity's hierarchy rather than the inflated
        // fragment view.
        layout_total_items = (LinearLayout)getActivity().findViewById(R.id.layout_total_items);
        layout_total_qty = (LinearLayout)getActivity().findViewById(R.id.layout_total_quantity);
        layout_total_net_cost_price = (LinearLayout)getActivity().findViewById(R.id.layout_total_net_cost_price);
        layout_total_cost_price = (LinearLayout)getActivity().findViewById(R.id.layout_total_cost_price);
        layout_total_sale_price = (LinearLayout)getActivity().findViewById(R.id.layout_total_sale_price);
        // The sale price row is always hidden here, and setData never fills tv_total_sale_price.
        layout_total_sale_price.setVisibility(View.GONE);

        tv_total_items = (TextView)getActivity().findViewById(R.id.tv_total_items);
        tv_total_qty = (TextView)getActivity().findViewById(R.id.tv_total_quantity);
        tv_total_net_cost_price = (TextView)getActivity().findViewById(R.id.tv_total_net_cost_price);
        tv_total_cost_price = (TextView)getActivity().findViewById(R.id.tv_total_cost);
        tv_total_sale_price = (TextView)getActivity().findViewById(R.id.tv_total_sale_price);

        fab_add_new_item = (FloatingActionButton)getActivity().findViewById(R.id.fab_add_item_document_data);

        fab_add_new_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myInt = new Intent(getActivity(), ActivityDocumentItemsStockOrder.class);
                startActivity(myInt);
                // The host activity is closed after starting the item activity, so going back does
                // not return to it.
                getActivity().finish();
            }
        });
    }

    private void setData() {

        tv_total_items.setText(String.valueOf(items.size()));
        // getTotalQty returns a whole number as a double, so "%.0f" prints it with no decimals;
        // for example 7.0 shows as "7".
        tv_total_qty.setText(String.format("%.0f",getTotalQty()));
        tv_total_net_cost_price.setText(String.format("%.2f",getTotalNetCost()));
        tv_total_cost_price.setText(String.format("%.2f",getTotalCost()));
    }

    /**
     * Rebuilds items from the document table named by getTableName for this prefix, document and
     * user. Columns are read by position: 0 id, 1 item code, 2 barcode, 3 quantity, 6 name, 8
     * decimal flag. Position is 1-based. Any exception only writes a log entry and leaves items
     * with whatever rows were added before the failure.
     */
    private void getAllItems() {

        items.clear();
        try {


            Cursor cursor = db.getAllItemsDocument(MyStaticMethods.getTableName("SO_",strDocumentName,strAppUserName));
            if (cursor.moveToFirst()) {
                do {

                    ItemInfo info = new ItemInfo();
                    info.setId(cursor.getString(0));
                    info.setBarcode(cursor.getString(2));
                    info.setItemName(cursor.getString(6));
                    info.setQuantity(cursor.getString(3));
                    info.setItemCode(cursor.getString(1));
                    info.setDecimal(cursor.getString(8));
                    info.setPosition(cursor.getPosition() + 1);
                    items.add(info);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            new LogAndCrashReport().createLogFile("trying to read file which does not exist in database", "SO Document items list");
        }
    }

    /**
     * Sums quantities as integers. A quantity containing a dot counts as exactly 1, so "2.5", "3"
     * and "4" give 1 + 3 + 4 = 8. A quantity with no dot must parse as an int, or parseInt throws.
     */
    private double getTotalQty() {
        int temp = 0;
        for (int i=0;i<items.size();i++) {
            String qty = items.get(i).getQuantity();
            if (qty.contains(".")) {
                qty = "1";
            }
            temp += Integer.parseInt(qty);
        }
        return temp;
    }


    /**
     * For each item, looks up its item-code row and takes column 5 as the net cost, then adds
     * quantity times cost. With no matching row the cost stays 0.00, and an empty string is also
     * treated as 0.00. If several rows match, the last one read wins. Example: quantity "3" at
     * "2.50" adds 7.50.
     */
    private double getTotalNetCost() {
        double temp = 0.00;
        for (int i=0;i<items.size();i++) {

            String netCost = "0.00";
            Cursor cursor1 = db.getItemByItemCode(items.get(i).getItemCode());
            if (cursor1.moveToFirst()) {
                do {
                    netCost = cursor1.getString(5);
                    db.close();
                } while (cursor1.moveToNext());
            }
            cursor1.close();
            if (netCost.equalsIgnoreCase(""))
                netCost="0.00";
            double cost = Double.parseDouble(netCost);

            String qty = items.get(i).getQuantity();
            if (qty.contains(".")) {
                qty = "1";
            }
            int mQty = Integer.parseInt(qty);
            double totalCost = mQty*cost;
            temp = temp + totalCost;

        }
        return temp;
    }


    /**
     * Same scheme as getTotalNetCost but reads column 4 of the item row. Quantities use the same
     * dot-means-one rule; for example "1.5" at "4.00" adds 4.00.
     */
    private double getTotalCost() {
        double temp = 0.00;
        for (int i=0;i<items.size();i++) {

            String salePrice = "0.00";
            Cursor cursor1 = db.getItemByItemCode(items.get(i).getItemCode());
            if (cursor1.moveToFirst()) {
                do {
                    salePrice = cursor1.getString(4);
                    db.close();
                } while (cursor1.moveToNext());
            }
            cursor1.close();
            if (salePrice.equalsIgnoreCase(""))
                salePrice = "0.00";
            double price = Double.parseDouble(salePrice);

            String qty = items.get(i).getQuantity();
            if (qty.contains(".")) {
                qty = "1";
            }
            int mQty = Integer.parseInt(qty);
            double totalPrice = mQty*price;
            temp = temp + totalPrice;
        }
        return temp;
    }
}
