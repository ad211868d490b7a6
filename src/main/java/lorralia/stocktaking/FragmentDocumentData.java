/*
 * Shows summary totals for the stocktaking document currently stored in the session. onCreateView
 * reads the user's language, user name and document name from SessionManagement and picks the
 * layout; onViewCreated then runs init, getAllItems and setData in that order. getAllItems turns
 * each row of the document's table into an ItemInfo. setData shows the row count, the summed
 * quantity, and net cost and sale price totals, where each item's price is looked up in the
 * database by its item code. The floating button swaps the host activity for
 * ActivityDocumentItems.
 */
package lorralia.stocktaking;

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
import com.example.fostersoftsol03.profileageapp.stocktaking.ActivityDocumentItems;

import helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

import models.ItemInfo;

import utils.MyStaticMethods;

public class FragmentDocumentData extends Fragment {

    /**
     * Created in init; getAllItems reads the document table through it and both price totals run
     * one item-code lookup per list entry through it.
     */
    private DatabaseHelper db;

    private LinearLayout layout_total_items, layout_total_qty, layout_total_net_cost_price, layout_total_cost_price, layout_total_sale_price;
    private TextView tv_total_items, tv_total_qty, tv_total_net_cost_price, tv_total_cost_price, tv_total_sale_price;
    /**
     * Filled by getAllItems and read by setData and every total helper, so it must be loaded
     * before setData runs.
     */
    private ArrayList<ItemInfo> items;
    private FloatingActionButton fab_add_new_item;

    private SessionManagement sessionManagement;
    private String strLanguage, strAppUserName, strDocumentName;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        // Session values are read before inflating because the language picks the layout and the
        // user and document names build the table name later.
        sessionManagement = new SessionManagement(getActivity().getApplicationContext());
        HashMap<String, String> user = sessionManagement.getDetails();
        strLanguage = user.get("Language");
        strAppUserName = user.get("AppUsername");

        HashMap<String, String> document_info = sessionManagement.getDocumentInfo();
        strDocumentName = document_info.get("document_name");

        // Only Hebrew on API 16 or lower gets the separate right-to-left layout; every other case
        // uses the normal layout.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB"))
            return inflater.inflate(R.layout.fragment_document_data_rtl,
                    container, false);
        else
            return inflater.inflate(R.layout.fragment_document_data,
                    container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init must come first because it creates db and the items list that getAllItems fills,
        // and it finds the TextViews that setData writes to.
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
        layout_total_cost_price = (LinearLayout) getActivity().findViewById(R.id.layout_total_cost_price);
        // The plain cost price row is hidden, so only the net cost and sale price totals are
        // shown.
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
                // The host activity is finished right after ActivityDocumentItems starts, so it
                // does not stay in the back stack under it.
                Intent myInt = new Intent(getActivity(), ActivityDocumentItems.class);
                startActivity(myInt);

                getActivity().finish();
            }
        });
    }

    private void setData() {

        tv_total_items.setText(String.valueOf(items.size()));
        // String.format uses the default locale, so the two-decimal totals may show a comma as the
        // decimal separator.
        tv_total_qty.setText(String.format("%.0f", getTotalQty()));
        tv_total_net_cost_price.setText(String.format("%.2f", getTotalNetCost()));
        tv_total_sale_price.setText(String.format("%.2f", getTotalSalePrice()));
    }

    /**
     * Column indexes used: 0 id, 1 item code, 2 barcode, 3 quantity, 6 item name, 8 decimal flag;
     * clearing first keeps a repeated load from duplicating rows.
     */
    private void getAllItems() {
        items.clear();
        try {
            Cursor cursor = db.getAllItemsDocument(MyStaticMethods.getTableName("ST_", strDocumentName, strAppUserName));
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    ItemInfo pc = new ItemInfo();
                    pc.setId(cursor.getString(0));
                    pc.setBarcode(cursor.getString(2));
                    pc.setItemName(cursor.getString(6));
                    pc.setQuantity(cursor.getString(3));
                    pc.setItemCode(cursor.getString(1));
                    pc.setDecimal(cursor.getString(8));
                    // The cursor position is zero-based, so the first row gets position 1.
                    pc.setPosition(cursor.getPosition()+1);

                    items.add(pc);
                    Log.e("getAll+++++: ", cursor.getString(3));

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            // Any failure, such as the document table not existing, writes a log file and leaves
            // the list with whatever rows were added before it.
            new LogAndCrashReport().createLogFile("trying to read file which does not exist in database", "ST Document items list");
        }
    }

    /**
     * Sums quantities as whole numbers, counting any quantity that contains a dot as 1; for "3",
     * "2.5" and "4" the total is 3 + 1 + 4 = 8, shown as "8". A quantity that is not an integer
     * and has no dot makes parseInt throw, and nothing here catches it.
     */
    private double getTotalQty() {
        int temp = 0;
        for (int i = 0; i < items.size(); i++) {
            String qty = items.get(i).getQuantity();
            if (qty.contains("."))
                qty = "1";
            temp += Integer.parseInt(qty);
        }
        return temp;
    }

    /**
     * For each item, reads column 5 of its item-code lookup as unit net cost and adds quantity
     * times cost; quantity "2" at "1.50" adds 3.00, and a dotted quantity counts as 1.
     */
    private double getTotalNetCost() {
        double temp = 0;
        for (int i = 0; i < items.size(); i++) {
            String netCost = "0.00";
            Cursor cursor1 = db.getItemByItemCode(items.get(i).getItemCode());
            if (cursor1.moveToFirst()) {
                do {
                    // If the lookup returns several rows, the last one's value is kept.
                    netCost = cursor1.getString(5);
                    db.close();
                } while (cursor1.moveToNext());
            }
            cursor1.close();

            // An empty price column counts as 0.00, so the item adds nothing to the total instead
            // of failing in parseDouble.
            if (netCost.equalsIgnoreCase(""))
                netCost = "0.00";

            double cost = Double.parseDouble(netCost);

            String qty = items.get(i).getQuantity();
            if (qty.contains("."))
                qty = "1";

            int mQty = Integer.parseInt(qty);
            double totalCost = mQty * cost;

            temp += totalCost;
        }
        return temp;
    }

    /**
     * Same calculation as getTotalNetCost but reads column 3 of the lookup as the unit sale price;
     * quantity "3" at "2.00" adds 6.00.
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

            if (salePrice.equalsIgnoreCase(""))
                salePrice = "0.00";

            double price = Double.parseDouble(salePrice);

            String qty = items.get(i).getQuantity();
            if (qty.contains("."))
                qty = "1";

            int mQty = Integer.parseInt(qty);
            double totalPrice = mQty * price;

            temp += totalPrice;
        }
        return temp;
    }
}
