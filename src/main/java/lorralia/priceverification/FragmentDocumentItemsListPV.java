/*
 * Lists the items of the current price-verification document and lets the user search, edit,
 * delete or add items. onCreateView reads the language, user and document name from the session.
 * onViewCreated loads the rows from the per-document table into items, hands that same list to the
 * adapter, and wires up the buttons, the scroll counter and the search box. Edit and delete,
 * reached from the adapter's buttons or the long-press context menu, record state in the session
 * and hand control to the item entry activity, finishing this one. onResume reloads the rows into
 * the same list.
 */
package lorralia.priceverification;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fostersoftsol03.profileageapp.LogAndCrashReport;
import com.example.fostersoftsol03.profileageapp.R;
import com.example.fostersoftsol03.profileageapp.SessionManagement;
import com.example.fostersoftsol03.profileageapp.priceverification.ActivityDocumentItemsPriceV;

import helper.DatabaseHelper;
import helper.priceverification.CustomAdapterDocumentItemsPV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import models.ItemInfoPV;

import utils.MyStaticMethods;

public class FragmentDocumentItemsListPV extends Fragment implements View.OnClickListener {

    private String strDocumentName, strLanguage, strAppUserName;

    private DatabaseHelper db;

    private ArrayList<ItemInfoPV> items;

    private SessionManagement sessionManagement;

    private FloatingActionButton fab_search_item, fab_add_new_item;

    /**
     * Tracks whether the search bar is shown; only the search button branch in onClick changes it.
     */
    private boolean visible = false;

    private EditText et_search_field;

    private LinearLayout layout_search;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // rtl right to left redirecting
        sessionManagement = new SessionManagement(getActivity().getApplicationContext());

        HashMap<String, String> user = sessionManagement.getDetails();
        // get language
        strLanguage = user.get("Language");
        strAppUserName = user.get("AppUsername");

        // get session info
        HashMap<String, String> editHash = sessionManagement.getDocumentInfo();
        strDocumentName = editHash.get("document_name");

        // Unlike the summary screen, one layout is used whatever the language.
        return inflater.inflate(R.layout.fragment_document_items_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        db = new DatabaseHelper(getActivity());

        // Must exist before the adapter is built, since the adapter receives this list instance
        // and the callbacks below index into it by position.
        items = new ArrayList<>();

        getAllItems();

        TextView tv_title = (TextView) getActivity().findViewById(R.id.tv_title_document_items_list);
        tv_title.setText(getActivity().getString(R.string.text_title_document_items_list));

        layout_search = (LinearLayout) getActivity().findViewById(R.id.layout_search);

        et_search_field = (EditText) getActivity().findViewById(R.id.et_search_field);

        fab_add_new_item = (FloatingActionButton) getActivity().findViewById(R.id.fab_add_item_document_items_list);

        fab_search_item = (FloatingActionButton) getActivity().findViewById(R.id.fab_search_item_document_items_list);

        final ListView lv_document_items_list = (ListView) getActivity().findViewById(R.id.lv_document_items_list);

        // The adapter gets the language and the list; each callback receives a position that is
        // used directly as an index into items.
        final CustomAdapterDocumentItemsPV ad = new CustomAdapterDocumentItemsPV(getActivity(), strLanguage, items, new CustomAdapterDocumentItemsPV.ListAdapterListener() {

            @Override
            public void onClickAtEditButton(int position) {
                // Stores the selected item's name, barcode, quantity, id and item code in the
                // session with the literal "3" as the last argument, so the entry activity started
                // next can pick them up.
                sessionManagement.setEditItemInfo(items.get(position).getItemName(), items.get(position).getBarcode(), items.get(position).getQuantity(),
                        items.get(position).getId(), items.get(position).getItemCode(), "3");

                // finish only marks the activity to close, so getActivity still returns it and can
                // start the next activity on the following lines.
                getActivity().finish();

                Intent myInt = new Intent(getActivity(), ActivityDocumentItemsPriceV.class);
                startActivity(myInt);
            }

            @Override
            public void onClickAtDeleteButton(int position) {

                // The session is marked as changed before the row is deleted; the entry activity
                // is then started with the extra AfterDelete set to "1".
                sessionManagement.setChange();

                deletedItem(items.get(position).getId(), strDocumentName);

                Intent myInt = new Intent(getActivity(), ActivityDocumentItemsPriceV.class);
                myInt.putExtra("AfterDelete", "1");
                startActivity(myInt);

                getActivity().finish();
            }

        });

        lv_document_items_list.setAdapter(ad);

        fab_add_new_item.setOnClickListener(this);

        fab_search_item.setOnClickListener(this);

        // Registering the list enables the long-press menu handled by onCreateContextMenu and
        // onContextItemSelected.
        registerForContextMenu(lv_document_items_list);

        lv_document_items_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Starts at -1 so the first onScroll call never matches and always fills the counter.
            private int lastPosition = -1;
            private TextView tv_count;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                tv_count.setVisibility(View.GONE);
            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Calls with the same first visible row are ignored, since the range text would
                // not change.
                if (lastPosition == firstVisibleItem) {
                    return;
                } else if (firstVisibleItem > lastPosition) {
                    tv_count = (TextView) getActivity().findViewById(R.id.tv_item_counts1);
                    // Shows the visible range as 1-based positions, e.g. rows 0 to 9 on screen
                    // give "1-10".
                    tv_count.setText((lv_document_items_list.getFirstVisiblePosition() + 1) + "-" + String.valueOf(lv_document_items_list.getLastVisiblePosition() + 1));
                    tv_count.setVisibility(View.GONE);
                    if (lastPosition == -1)
                        tv_count.setVisibility(View.GONE);
                } else {
                    tv_count = (TextView) getActivity().findViewById(R.id.tv_item_counts1);
                    tv_count.setText((lv_document_items_list.getFirstVisiblePosition() + 1) + "-" + String.valueOf(lv_document_items_list.getLastVisiblePosition() + 1));
                    tv_count.setVisibility(View.GONE);
                }
                // Remembered so the next call can tell whether the list moved down or up.
                lastPosition = firstVisibleItem;
            }
        });

        et_search_field.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The query is lowercased with the device locale before filtering; clearing the
                // field in onClick also fires this with an empty string.
                String text = et_search_field.getText().toString().toLowerCase(Locale.getDefault());
                ad.filter(text);
            }

        });

    }

    @Override
    public void onClick(View v) {

        // Views are compared by identity; the two checks are independent, and a click on any other
        // view does nothing.
        if (v == fab_search_item) {

            if (visible) {
                // Clearing the text before hiding passes an empty query to the adapter's filter
                // through the text watcher.
                et_search_field.setText("");
                layout_search.setVisibility(View.GONE);
                visible = false;
            } else {
                layout_search.setVisibility(View.VISIBLE);
                visible = true;
                et_search_field.requestFocus();
            }

        }

        if (v == fab_add_new_item) {
            Intent myInt = new Intent(getActivity(), ActivityDocumentItemsPriceV.class);
            startActivity(myInt);

            getActivity().finish();
        }

    }

    /**
     * Loads rows exactly as on the summary screen: a table named from "PV_", the document and the
     * user; columns 0, 1, 2, 3 and 6 become id, item code, barcode, quantity and name; position is
     * the row index plus 1.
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

            // A read failure is logged and not rethrown, leaving items with the rows read up to
            // that point.
            LogAndCrashReport logAndCrashReport = new LogAndCrashReport();
            logAndCrashReport.createLogFile("trying to read file which does not exist in database", "PV Document items list");

        }
    }

    /**
     * The parameter shadows the field of the same name; the row is deleted by id from the table
     * named the same way as in getAllItems.
     */
    private void deletedItem(String strID, String strDocumentName) {

        db.deleteItemDocument(strID, MyStaticMethods.getTableName("PV_",
                strDocumentName, strAppUserName));

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads into the same list object that was passed to the adapter rather than creating a
        // new one.
        getAllItems();

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.menu_item_list, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // info.position is the row pressed in the list and is used directly as an index into
        // items.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int indexSelected = info.position;

        // The action is chosen by comparing the menu title with the localized edit and delete
        // strings, ignoring case, so the titles in menu_item_list must match those strings.
        if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.text_edit))) {

            sessionManagement.setEditItemInfo(items.get(indexSelected).getItemName(), items.get(indexSelected).getBarcode(), items.get(indexSelected).getQuantity(),
                    items.get(indexSelected).getId(), items.get(indexSelected).getItemCode(), "3");

            getActivity().finish();

            Intent myInt = new Intent(getActivity(), ActivityDocumentItemsPriceV.class);
            startActivity(myInt);
        }

        if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.text_delete))) {

            sessionManagement.setChange();
            deletedItem(items.get(indexSelected).getId(), strDocumentName);

            Intent myInt = new Intent(getActivity(), ActivityDocumentItemsPriceV.class);
            myInt.putExtra("AfterDelete", "1");
            startActivity(myInt);

            getActivity().finish();

        }

        // Returns false in every case, including after edit or delete, which in Android lets
        // normal menu processing continue.
        return false;
    }


}
