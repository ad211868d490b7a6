/*
 * Lists the rows of the current document in a searchable ListView and offers edit and delete for
 * each row. Edit and delete are reached both through adapter button callbacks and through a
 * long-press context menu. Edit stores the row's fields in the session and reopens the item
 * activity. Delete removes the row from the document table, marks the session as changed and
 * reopens that activity with an "AfterDelete" extra. A search button toggles a filter field whose
 * text is passed to the adapter's filter.
 */
package lorralia.stockorder;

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
import com.example.fostersoftsol03.profileageapp.stockorder.ActivityDocumentItemsStockOrder;

import helper.CustomAdapterDocumentItems;
import helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import models.ItemInfo;

import utils.MyStaticMethods;

public class FragmentDocumentItemsListSO extends Fragment implements View.OnClickListener {

    private DatabaseHelper db;
    private FloatingActionButton fab_add_new_item, fab_search_item;
    private EditText et_search_field;
    private LinearLayout layout_search;
    /**
     * True while the search bar is shown; onClick flips it on each press of the search button.
     */
    private boolean visible = false; //for search item layout
    private String strLanguage, strDocumentName, strAppUserName;

    /**
     * The same list instance is handed to the adapter and refilled in place by getAllItems.
     */
    private ArrayList<ItemInfo> items;

    private SessionManagement sessionManagement;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        sessionManagement = new SessionManagement(getActivity().getApplicationContext());
        HashMap<String, String> user = sessionManagement.getDetails();
        strLanguage = user.get("Language");
        strAppUserName = user.get("AppUsername");
        strDocumentName = sessionManagement.getDocumentInfo().get("document_name");

        return inflater.inflate(R.layout.fragment_document_items_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        db = new DatabaseHelper(getActivity());
        items = new ArrayList<>();
        // Items must be loaded before the adapter is built on them; onResume reloads again, and
        // the clear() at the start of getAllItems keeps rows from doubling.
        getAllItems();

        TextView tv_title = (TextView)getActivity().findViewById(R.id.tv_title_document_items_list);
        tv_title.setText(getActivity().getString(R.string.text_title_document_items_list));

        layout_search = (LinearLayout)getActivity().findViewById(R.id.layout_search);
        et_search_field = (EditText)getActivity().findViewById(R.id.et_search_field);

        fab_add_new_item = (FloatingActionButton)getActivity().findViewById(R.id.fab_add_item_document_items_list);
        fab_search_item = (FloatingActionButton)getActivity().findViewById(R.id.fab_search_item_document_items_list);

        final ListView lv_document_items_list = (ListView)getActivity().findViewById(R.id.lv_document_items_list);
        final CustomAdapterDocumentItems ad = new CustomAdapterDocumentItems(getActivity(), strLanguage,items, new CustomAdapterDocumentItems.ListAdapterListener() {
            @Override
            public void onClickAtEditButton(int position) {

                // Copies name, barcode, quantity, id, item code and decimal flag into the session;
                // the item activity reads the item to edit from there.
                sessionManagement.setEditItemInfo(items.get(position).getItemName(),items.get(position).getBarcode(),
                        items.get(position).getQuantity(),items.get(position).getId(),items.get(position).getItemCode(),items.get(position).getDecimal());
                getActivity().finish();
                Intent myInt = new Intent(getActivity(), ActivityDocumentItemsStockOrder.class);
                startActivity(myInt);
            }

            @Override
            public void onClickAtDeleteButton(int position) {

                // The session is flagged as changed before the row is removed, and the activity is
                // restarted with "AfterDelete" set to "1".
                sessionManagement.setChange();
                deletedItem(items.get(position).getId(),strDocumentName);
                Intent myInt = new Intent(getActivity(), ActivityDocumentItemsStockOrder.class);
                myInt.putExtra("AfterDelete","1");
                startActivity(myInt);
                getActivity().finish();
            }
        });
        lv_document_items_list.setAdapter(ad);
        fab_add_new_item.setOnClickListener(this);
        fab_search_item.setOnClickListener(this);

        registerForContextMenu(lv_document_items_list);

        //for setting first and last visible item count at listview
        lv_document_items_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            private TextView tv_count;
            // Starts at -1 so the first scroll event, at position 0, takes the "moved down"
            // branch.
            private int lastPosition = -1;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                tv_count.setVisibility(View.GONE);
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


                // Repeated callbacks for the same first visible row return early, so the label is
                // rebuilt only when that row changes.
                if (lastPosition == firstVisibleItem) {
                    return;
                } else if (firstVisibleItem > lastPosition) {

                    tv_count = (TextView)getActivity().findViewById(R.id.tv_item_counts1);
                    // The label is the 1-based visible range, e.g. rows 0 to 9 give "1-10". In
                    // every branch the label is then hidden again.
                    tv_count.setText(lv_document_items_list.getFirstVisiblePosition() + 1 + "-" +  (lv_document_items_list.getLastVisiblePosition() + 1));
                    tv_count.setVisibility(View.GONE);

                    if (lastPosition == -1) {
                        tv_count.setVisibility(View.GONE);
                    }
                } else {

                    tv_count = (TextView)getActivity().findViewById(R.id.tv_item_counts1);
                    tv_count.setText(lv_document_items_list.getFirstVisiblePosition() + 1 + "-" +  (lv_document_items_list.getLastVisiblePosition() + 1));
                    tv_count.setVisibility(View.GONE);
                }

                lastPosition = firstVisibleItem;
            }
        });

        //for serching item
        et_search_field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The query is lower-cased with the default locale before filtering. Clearing the
                // field triggers this watcher with "", which passes an empty query to the filter.
                String text = et_search_field.getText().toString().toLowerCase(Locale.getDefault());
                ad.filter(text);

            }
        });
    }


    @Override
    public void onClick(View view) {

        if (view == fab_search_item) {
            if (visible) {
                // Clearing the text before hiding the bar reruns the filter with an empty query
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
        // The add button opens the item activity with no edit info set in the session here, then
        // closes this activity.
        if (view == fab_add_new_item){
            Intent myInt = new Intent(getActivity(), ActivityDocumentItemsStockOrder.class);
            startActivity(myInt);
            getActivity().finish();
        }
    }

    /**
     * Same row-to-ItemInfo mapping as the data fragment: columns 0 id, 1 item code, 2 barcode, 3
     * quantity, 6 name, 8 decimal flag, with 1-based position. On any exception only a log entry
     * is written.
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
            new LogAndCrashReport().createLogFile("try to read file which does not exist in database", "SO Document items list");
        }
    }

    /**
     * The table name is built from the "SO_" prefix, the passed document name and the session
     * user, and the row is removed by its id.
     */
    private void deletedItem(String strID, String strDocumentName) {

        db.deleteItemDocument(strID,MyStaticMethods.getTableName("SO_",strDocumentName,strAppUserName));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads rows each time the fragment resumes, which includes the first display right
        // after onViewCreated.
        getAllItems();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);


        // Both menu entries are later matched by title text, so the titles in menu_item_list must
        // equal the text_edit and text_delete strings, ignoring case.
        getActivity().getMenuInflater().inflate(R.menu.menu_item_list, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        //allow to retrive selected item's position for perform action
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // The context-menu position is used directly as an index into items.
        int indexSelected = info.position;

        if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.text_edit))){

            sessionManagement.setEditItemInfo(items.get(indexSelected).getItemName(),items.get(indexSelected).getBarcode(),items.get(indexSelected).getQuantity()
                    ,items.get(indexSelected).getId(),items.get(indexSelected).getItemCode(),items.get(indexSelected).getDecimal());

            getActivity().finish();
            Intent myInt = new Intent(getActivity(), ActivityDocumentItemsStockOrder.class);
            startActivity(myInt);
        }
        if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.text_delete))) {

            sessionManagement.setChange();
            deletedItem(items.get(indexSelected).getId(),strDocumentName);
            Intent myInt = new Intent(getActivity(), ActivityDocumentItemsStockOrder.class);
            myInt.putExtra("AfterDelete","1");
            startActivity(myInt);
            getActivity().finish();
        }
        // Returns false for every entry, including edit and delete after they have been handled.
        return false;
    }
}
