/*
 * Shows a summary for the current price-verification document. onCreateView reads the language,
 * app user and document name from the session and inflates the layout, using a right-to-left
 * variant on older devices in Hebrew. onViewCreated then binds the views, loads the document's
 * rows from the database and shows how many there are. Only the item-count row stays visible; the
 * quantity and price total rows are hidden in init. The floating button leaves this screen for the
 * item entry activity.
 */
package lorralia.priceverification;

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
import com.example.fostersoftsol03.profileageapp.priceverification.ActivityDocumentItemsPriceV;

import helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

import models.ItemInfoPV;

import utils.MyStaticMethods;

public class FragmentDocumentDataPV extends Fragment {

    private String strLanguage, strAppUserName, strDocumentName;

    private SessionManagement sessionManagement;

    private DatabaseHelper db;

    private ArrayList<ItemInfoPV> items;

    private TextView tv_total_items, tv_total_qty, tv_total_net_cost_price, tv_total_cost_price, tv_total_sale_price;

    private LinearLayout layout_total_items, layout_total_qty, layout_total_net_cost_price, layout_total_cost_price,
            layout_total_sale_price;

    private FloatingActionButton fab_add_new_item;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // rtl right to left redirecting
        sessionManagement = new SessionManagement(getActivity().getApplicationContext());

        // Both session maps are read here, before inflation, because the layout choice below
        // depends on the language and the loading in onViewCreated depends on the user and
        // document name.
        HashMap<String, String> user = sessionManagement.getDetails();
        // get language
        strLanguage = user.get("Language");
        strAppUserName = user.get("AppUsername");

        // get session info
        HashMap<String, String> editHash = sessionManagement.getDocumentInfo();
        strDocumentName = editHash.get("document_name");

        // The right-to-left layout is used only when the device runs API level 16 (Jelly Bean) or
        // lower and the stored language equals "HEB" ignoring case; every other case gets the
        // standard layout.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB"))
            return inflater.inflate(R.layout.fragment_document_data_rtl, container, false);
        else
            return inflater.inflate(R.layout.fragment_document_data, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init must run first: it creates the database helper and the empty list that getAllItems
        // fills, and binds tv_total_items, which setData writes.
        init();

        getAllItems();

        // set values
        setData();

    }

    /**
     * Views are looked up through the hosting activity rather than the inflated fragment view, so
     * these ids must be unique within the activity's whole layout.
     */
    private void init() {
        db = new DatabaseHelper(getActivity());

        items = new ArrayList<>();

        layout_total_items = (LinearLayout) getActivity().findViewById(R.id.layout_total_items);

        layout_total_qty = (LinearLayout) getActivity().findViewById(R.id.layout_total_quantity);
        layout_total_qty.setVisibility(View.GONE);

        layout_total_net_cost_price = (LinearLayout) getActivity().findViewById(R.id.layout_total_net_cost_price);
        layout_total_net_cost_price.setVisibility(View.GONE);

        layout_total_cost_price = (LinearLayout) getActivity().findViewById(R.id.layout_total_cost_price);
        layout_total_cost_price.setVisibility(View.GONE);

        layout_total_sale_price = (LinearLayout) getActivity().findViewById(R.id.layout_total_sale_price);
        layout_total_sale_price.setVisibility(View.GONE);

        tv_total_items = (TextView) getActivity().findViewById(R.id.tv_total_items);

        tv_total_qty = (TextView) getActivity().findViewById(R.id.tv_total_quantity);

        tv_total_net_cost_price = (TextView) getActivity().findViewById(R.id.tv_total_net_cost_price);

        tv_total_cost_price = (TextView) getActivity().findViewById(R.id.tv_total_cost);

        tv_total_sale_price = (TextView) getActivity().findViewById(R.id.tv_total_sale_price);

        fab_add_new_item = (FloatingActionButton) getActivity().findViewById(R.id.fab_add_item_document_data);
        fab_add_new_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Opens the item entry activity and finishes the current one, so going back from
                // entry does not return here.
                Intent myInt = new Intent(getActivity(), ActivityDocumentItemsPriceV.class);
                startActivity(myInt);
                getActivity().finish();

            }

        });
    }

    /**
     * Rebuilds items from the document's table, whose name MyStaticMethods.getTableName builds
     * from the "PV_" prefix, the document name and the user name. Each row maps column 0 to id, 1
     * to item code, 2 to barcode, 3 to quantity and 6 to item name; position is the 1-based row
     * index, so the third row gets 3.
     */
    private void getAllItems() {
        items.clear();

        try {

            Cursor cursor = db.getAllItemsDocument(MyStaticMethods.getTableName("PV_",
                    strDocumentName, strAppUserName));

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    ItemInfoPV objItemInfo = new ItemInfoPV();
                    objItemInfo.setId(cursor.getString(0));
                    objItemInfo.setBarcode(cursor.getString(2));
                    objItemInfo.setItemName(cursor.getString(6));
                    objItemInfo.setQuantity(cursor.getString(3));
                    objItemInfo.setItemCode(cursor.getString(1));
                    objItemInfo.setPosition(cursor.getPosition() + 1);
                    // Adding item to list
                    items.add(objItemInfo);
                } while (cursor.moveToNext());
            }
            cursor.close();

        }catch (Exception e){

            // Any exception while reading is logged and not rethrown, so items keeps whatever rows
            // were added before the failure, possibly none, and the screen still opens.
            LogAndCrashReport logAndCrashReport = new LogAndCrashReport();
            logAndCrashReport.createLogFile("trying to read file which does not exist in database", "PV Document items list");

        }
    }

    private void setData() {

        // The count shown is the number of rows loaded, e.g. "0" when the table could not be read.
        tv_total_items.setText(String.valueOf(items.size()));

    }


}
