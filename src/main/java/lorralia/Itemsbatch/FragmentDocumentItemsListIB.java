/*
 * Lists the rows of one batch document table and lets the user search, add, edit and delete them.
 * onCreateView reads the language, user name, document name and index number from the session, and
 * getAllItems combines the last three into the table name, so the view must be created before any
 * load or delete runs. The shared items list feeds the adapter, and adapter and context-menu
 * positions index straight into it. Edit and delete both leave this screen: edit stores the row's
 * fields in the session and opens the item-entry activity, while delete first removes the row and
 * then reopens that activity with an AfterDelete extra.
 */
package lorralia.Itemsbatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fostersoftsol03.profileageapp.Itemsbatch.ActivityDocumentItemsItemsBatch;
import com.example.fostersoftsol03.profileageapp.LogAndCrashReport;
import com.example.fostersoftsol03.profileageapp.R;
import com.example.fostersoftsol03.profileageapp.SessionManagement;

import helper.CustomAdapterDocumentItems;
import helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import models.ItemInfo;

import utils.MyStaticMethods;

public class FragmentDocumentItemsListIB extends Fragment implements View.OnClickListener {

    private DatabaseHelper db;
    private FloatingActionButton fab_add_new_item, fab_search_item;
    private EditText et_search_field;
    /**
     * Tracks whether the search bar is shown; the search button toggles it in onClick.
     */
    private boolean visible = false;
    private LinearLayout layout_search;

    private SessionManagement sessionManagement;
    private String strLanguage;
    private String strAppUserName;
    private String strDocumentName,strIndexNumber;

    /**
     * Rows of the current document, refilled in place by getAllItems and shared with the adapter
     * and both edit/delete paths.
     */
    private ArrayList<ItemInfo> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The session values read here are used later to build the table name, so they have to be
        // set before onViewCreated loads items.
        sessionManagement = new SessionManagement(getActivity().getApplicationContext());
        HashMap<String, String> user = sessionManagement.getDetails();
        strLanguage = user.get("Language");
        strAppUserName = user.get("AppUsername");
        HashMap<String, String> documentInfo = sessionManagement.getDocumentInfo();
        strDocumentName = documentInfo.get("document_name");
        strIndexNumber = documentInfo.get("index_number");

      return inflater.inflate(R.layout.fragment_document_items_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        db = new DatabaseHelper(getActivity());

        items = new ArrayList<ItemInfo>();
        getAllItems();
        TextView tv_title = (TextView) getActivity().findViewById(R.id.tv_title_document_items_list);
        tv_title.setText(getActivity().getString(R.string.text_title_document_items_list));
        layout_search = (LinearLayout) getActivity().findViewById(R.id.layout_search);
        et_search_field = (EditText) getActivity().findViewById(R.id.et_search_field);
        fab_add_new_item = (FloatingActionButton) getActivity().findViewById(R.id.fab_add_item_document_items_list);
        fab_search_item = (FloatingActionButton) getActivity().findViewById(R.id.fab_search_item_document_items_list);
        // getting the list
        final ListView lv_document_items_list = (ListView) getActivity().findViewById(R.id.lv_document_items_list);
        // The adapter gets the same items list that getAllItems fills, and its button callbacks
        // report a position that is used as an index into items.
        final CustomAdapterDocumentItems ad = new CustomAdapterDocumentItems(getActivity(),strLanguage, items, new CustomAdapterDocumentItems.ListAdapterListener() {
            @Override
            public void onClickAtEditButton(int position) {

                // Passes name, barcode, quantity, id, item code and decimal of the row to the
                // session, from where the entry activity can pick them up for editing.
                sessionManagement.setEditItemInfo(items.get(position).getItemName(),items.get(position).getBarcode(),items.get(position).getQuantity(),items.get(position).getId(),items.get(position).getItemCode(),items.get(position).getDecimal());
                getActivity().finish();
                Intent myInt = new Intent(getActivity(),ActivityDocumentItemsItemsBatch.class);
                startActivity(myInt);
            }

            @Override
            public void onClickAtDeleteButton(int position) {

                Log.e("AfterDelete: ","1");
                // Marks the session as changed before the row is deleted from its table.
                sessionManagement.setChange();
                deletedItem(items.get(position).getId(),strDocumentName);
                Intent myInt = new Intent(getActivity(),ActivityDocumentItemsItemsBatch.class);
                // The AfterDelete extra tells the reopened entry activity that it was reached
                // through a delete.
                myInt.putExtra("AfterDelete","1");
                startActivity(myInt);
                getActivity().finish();
            }
        });

        lv_document_items_list.setAdapter(ad);

        fab_add_new_item.setOnClickListener(this);
        fab_search_item.setOnClickListener(this);
        registerForContextMenu(lv_document_items_list);

        // Tracks the first visible position so that the range label is only updated when the list
        // actually scrolls.
        lv_document_items_list.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Starts at -1 so that the first onScroll call, at position 0 or above, always takes
            // the forward branch.
            private int lastPosition = -1;
            private TextView tv_count;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                tv_count.setVisibility(View.GONE);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Returns early when the first visible row is unchanged, which avoids work on the
                // repeated onScroll calls that happen without movement.
                if (lastPosition == firstVisibleItem) {
                    return;
                } else if (firstVisibleItem > lastPosition) {
                    tv_count = (TextView) getActivity().findViewById(R.id.tv_item_counts1);

                        // Builds a 1-based range label, e.g. visible positions 0 to 9 give "1-10";
                        // every branch still leaves the label hidden.
                        tv_count.setText("" + (lv_document_items_list.getFirstVisiblePosition() + 1) + "-" + (lv_document_items_list.getLastVisiblePosition() + 1));

                    tv_count.setVisibility(View.GONE);

                    if(lastPosition == -1){

                        tv_count.setVisibility(View.GONE);
                    }

                } else {
                    tv_count = (TextView) getActivity().findViewById(R.id.tv_item_counts1);

                        tv_count.setText("" + (lv_document_items_list.getFirstVisiblePosition() + 1) + "-" + (lv_document_items_list.getLastVisiblePosition() + 1));

                    tv_count.setVisibility(View.GONE);

                }
                lastPosition = firstVisibleItem;
            }
        });

        // Search implementation
        et_search_field.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2,
                                          int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Lowercases with the default locale before filtering; clearing the field from
                // onClick also arrives here, so an empty string reaches the filter.
                String text = et_search_field.getText().toString().toLowerCase(Locale.getDefault());
                ad.filter(text);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == fab_search_item) {

            if (visible) {
                // Clearing the text before hiding the bar triggers afterTextChanged, which filters
                // with an empty string.
                et_search_field.setText("");
                layout_search.setVisibility(View.GONE);
                visible = false;
            } else {
                layout_search.setVisibility(View.VISIBLE);
                visible = true;
                et_search_field.requestFocus();
            } // toggles the visibility
        }

        if (v == fab_add_new_item) {
            Intent myInt = new Intent(getActivity(),ActivityDocumentItemsItemsBatch.class);
            startActivity(myInt);
            getActivity().finish();
        }
    }

    /**
     * Get all the items present in this file
     */
    private void getAllItems() {

        // Clears first, so a failed read leaves only the rows read before the failure, or none.
        items.clear();
        try {
            Cursor cursor = db.getAllItemsDocument(MyStaticMethods.getTableNameIB("IB_",strIndexNumber,strDocumentName,strAppUserName));
            if (cursor.moveToFirst()) {
                do {
                    ItemInfo item = new ItemInfo();
                    // Column mapping: 0 id, 1 item code, 2 barcode, 3 quantity, 6 name, 8 decimal.
                    item.setId(cursor.getString(0));
                    item.setBarcode(cursor.getString(2));
                    item.setItemName(cursor.getString(6));
                    item.setQuantity(cursor.getString(3));
                    item.setItemCode(cursor.getString(1));
                    item.setDecimal(cursor.getString(8));
                    // Position is 1-based, so the first cursor row gets 1.
                    item.setPosition(cursor.getPosition() + 1);
                    items.add(item);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {

            LogAndCrashReport createLog = new LogAndCrashReport();
            // Any failure while reading, such as a missing table, is written to the log file
            // instead of being thrown.
            createLog.createLogFile("trying to read file which does not exist in database", "IB Document items list");
        }
    }

    /**
     * Delete the item
     */
    private void deletedItem(String strID,String strDocumentName) {
        // Deletes from the same table name that getAllItems reads, built from the session's index
        // number and user plus the given document name.
        db.deleteItemDocument(strID,MyStaticMethods.getTableNameIB("IB_",strIndexNumber,strDocumentName,strAppUserName));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the table into the same list object on each resume, so on first display the
        // items are loaded once in onViewCreated and once here.
        getAllItems();

    }

    /**
     * On Create and implement ContextMenu
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        getActivity().getMenuInflater().inflate(R.menu.menu_item_list, menu);

    }

    /**
     * On Clicking of the Context menu and the implementation of it
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The menu position is the list-view row, used directly as an index into items.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        int indexSelected = info.position;

        // The action is chosen by comparing the item title with the localized edit and delete
        // strings, ignoring case.
        if (item.getTitle().toString()
                .equalsIgnoreCase(getString(R.string.text_edit))) {

            sessionManagement.setEditItemInfo(items.get(indexSelected).getItemName(),items.get(indexSelected).getBarcode(),items.get(indexSelected).getQuantity(),items.get(indexSelected).getId(),items.get(indexSelected).getItemCode(),items.get(indexSelected).getDecimal());

            getActivity().finish();
            Intent myInt = new Intent(getActivity(),ActivityDocumentItemsItemsBatch.class);
            startActivity(myInt);
        }


        if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.text_delete))) {

            Log.e("AfterDelete: ","2");
            sessionManagement.setChange();
            deletedItem(items.get(indexSelected).getId(),strDocumentName);
            Intent myInt = new Intent(getActivity(),ActivityDocumentItemsItemsBatch.class);
            myInt.putExtra("AfterDelete","1");
            startActivity(myInt);
            getActivity().finish();
        }

        // Returns false in every case, including after handling edit or delete.
        return false;
    }

    /**
     * Hide the keyboard if it is active on the focused view.
     *
     * @param ctx
     *            The Context of type {@link Activity} which is currently
     *            active.
     */
    public static void hideKeyboard(Context ctx) {
        // ctx is cast to Activity below, so callers must pass an Activity.
        InputMethodManager inputManager = (InputMethodManager) ctx
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Check if no view has focus:
        View v = ((Activity) ctx).getCurrentFocus();
        if (v == null)
            return;

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
