package lorralia.stockentry;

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
import com.example.fostersoftsol03.profileageapp.stockentry.ActivityDocumentItemsStockEntry;

import helper.CustomAdapterDocumentItems;
import helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import models.ItemInfo;

import utils.MyStaticMethods;

/**
 * Lists the items of the current stock entry document. Items can be searched, edited or deleted
 * from row buttons or the context menu, and a button adds a new item.
 */
public class FragmentDocumentItemsListSE extends Fragment implements View.OnClickListener{

    private String strDocumentName, strAppUserName, strLanguage;

    private ArrayList<ItemInfo> items;

    private LinearLayout layout_search;
    private EditText et_search_field;

    private SessionManagement sessionManagement;
    private DatabaseHelper db;

    private FloatingActionButton fab_add_new_item, fab_search_item;

    /**
     * Tracks whether the search bar is shown, so the search button toggles it.
     */
    private boolean visible = false;

    //  override method of fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //  Session class instance
        sessionManagement = new SessionManagement(getActivity().getApplicationContext());

        //  get user data from session
        HashMap<String, String> user = sessionManagement.getDetails();

        // language
        strLanguage = user.get("Language");//get value from session

        strAppUserName = user.get("AppUsername");

        HashMap<String, String> document_info = sessionManagement.getDocumentInfo();
        strDocumentName = document_info.get("document_name");

        return inflater.inflate(R.layout.fragment_document_items_list, container, false);

    }

    //  override method of fragment
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //  initialize the database class instance to allow
        //  database functions in this fragment
        db = new DatabaseHelper(getActivity());

        //  initialize items array list
        items = new ArrayList<>();

        // get items and stored in items array list
        getAllItems();

        //  textview
        final TextView tv_title = getActivity().findViewById(R.id.tv_title_document_items_list);
        tv_title.setText(getActivity().getString(R.string.text_title_document_items_list));

        //  layout
        layout_search = getActivity().findViewById(R.id.layout_search);

        //  edittext
        et_search_field = getActivity().findViewById(R.id.et_search_field);

        //  floating action button
        fab_add_new_item = getActivity().findViewById(R.id.fab_add_item_document_items_list);
        fab_search_item = getActivity().findViewById(R.id.fab_search_item_document_items_list);

        //  custom list view
        final ListView lv_document_items_list =  getActivity().findViewById(R.id.lv_document_items_list);

        //  listview adapter
        final CustomAdapterDocumentItems ad = new CustomAdapterDocumentItems(getActivity(), strLanguage, items, new CustomAdapterDocumentItems.ListAdapterListener() {
            @Override
            public void onClickAtEditButton(int position) {

                //  send data through session to selected item
                sessionManagement.setEditItemInfo(items.get(position).getItemName(), items.get(position).getBarcode(),
                        items.get(position).getQuantity(), items.get(position).getId(), items.get(position).getItemCode(),
                        items.get(position).getDecimal());

                //  finish current activity
                getActivity().finish();

                // start Item details Activity
                Intent myInt = new Intent(getActivity(), ActivityDocumentItemsStockEntry.class);
                startActivity(myInt);

            }

            @Override
            public void onClickAtDeleteButton(int position) {

                // when user delete an item set the change flag = true
                sessionManagement.setChange();

                //  delete selected item
                deletedItem(items.get(position).getId(), strDocumentName);

                //  fragment loaded after deleting the selected item
                //  start Item details Activity
                Intent myInt = new Intent(getActivity(), ActivityDocumentItemsStockEntry.class);
                // The extra "AfterDelete" = "1" tells the entry activity it was started after a
                // delete.
                myInt.putExtra("AfterDelete", "1");
                startActivity(myInt);

                getActivity().finish();
            }
        });

        //  set adapter on list view
        lv_document_items_list.setAdapter(ad);

        //  make floating button click listener
        fab_add_new_item.setOnClickListener(this);
        fab_search_item.setOnClickListener(this);

        //  register context menu
        registerForContextMenu(lv_document_items_list);

        //  scroll listener on list view to show counts on screen
        lv_document_items_list.setOnScrollListener(new AbsListView.OnScrollListener() {

            private TextView tv_count;

            // Starting at -1 makes the first callback with row 0 count as scrolling down.
            private int lastPosition = -1;

            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                tv_count.setVisibility(View.GONE);
            }

            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires many times per row. It returns early while the first visible row
                // is unchanged.
                if (lastPosition ==  firstVisibleItem){
                    return;
                }
                else if(firstVisibleItem > lastPosition) // scrolling down
                {
                    tv_count = getActivity().findViewById(R.id.tv_item_counts1);
                    // The counter shows 1-based visible rows. For example, rows 0 to 9 on screen
                    // show "1-10".
                    tv_count.setText((lv_document_items_list.getFirstVisiblePosition() + 1) + "-"
                            + (lv_document_items_list.getLastVisiblePosition() + 1));
                    tv_count.setVisibility(View.GONE);
                    if (lastPosition ==  -1){
                        tv_count.setVisibility(View.GONE);
                    }
                }
                else // scrolling up
                {
                    tv_count = getActivity().findViewById(R.id.tv_item_counts1);
                    tv_count.setText((lv_document_items_list.getFirstVisiblePosition() + 1) + "-"
                            + (lv_document_items_list.getLastVisiblePosition() + 1));
                    tv_count.setVisibility(View.GONE);
                }
                lastPosition = firstVisibleItem;
            }
        });

        //  edit text method added
        et_search_field.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s)
            {
                // Lower-cased with the device locale before being passed to the adapter filter.
                String text = et_search_field.getText().toString().toLowerCase(Locale.getDefault());
                ad.filter(text);
            }
        });
        
    }

    // method overrided
    @Override
    public void onClick(View v) {

        //  handle when search button clicked
        if (v == fab_search_item){
            if (visible){ // if visible make it gone
                // Clearing the text fires afterTextChanged with "", which runs the filter with an
                // empty query before the bar hides.
                et_search_field.setText("");
                layout_search.setVisibility(View.GONE);
                visible = false;
            }else {
                layout_search.setVisibility(View.VISIBLE);
                visible = true;
                et_search_field.requestFocus(); //  request focus on search field
            }
        }

        //  handle when add button clicked
        if (v == fab_add_new_item)
        {   // create intent to start items details activity
            Intent myInt = new Intent(getActivity(), ActivityDocumentItemsStockEntry.class);
            // method starts new activity
            startActivity(myInt);
            // finish current activity
            getActivity().finish();
        }

    }

    // get list of items
    private void getAllItems() {

        // Cleared first so that the reload in onResume does not append duplicates.
        items.clear();

        try {

            // get all items of document
            Cursor cursor = db.getAllItemsDocument(MyStaticMethods.
                    getTableName("SE_", strDocumentName, strAppUserName));

            // check that cursor move to first row
            if (cursor.moveToFirst())
            {
                do {
                    // for every row create new item info instance
                    ItemInfo info = new ItemInfo();

                    // set attributes of item
                    info.setId(cursor.getString(0));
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
            // Any failure while reading is only logged. The list keeps the rows read before it.
            new LogAndCrashReport().createLogFile("trying to read file which does not exist in database",
                    "SE Document items list");
        }

    }

    // method deletes selected item
    private void deletedItem(String strID, String strDocumentName) {
        // The table name must be built exactly as in getAllItems ("SE_" prefix, document name,
        // user name), or the delete hits a different table.
        db.deleteItemDocument(strID, MyStaticMethods.
                getTableName("SE_", strDocumentName, strAppUserName));
    }

    //  in order to refresh activity put getAllItem() in Activity Life Cycle method onResume()
    @Override
    public void onResume() {
        // onResume also runs right after onViewCreated, so on first display the items are read
        // twice.
        super.onResume();
        //  get all items
        getAllItems();
    }

    //  method creates context menu
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.menu_item_list, menu);
    }

    //  handle selected context menu option
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // getting info of selected item
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The row position is used directly as an index into items.
        int indexSelected = info.position;

        //  check that user clicked which option
        if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.text_edit)))
        {   // edit user selected item

            //  send data through session to selected item
            sessionManagement.setEditItemInfo(items.get(indexSelected).getItemName(),
                    items.get(indexSelected).getBarcode(), items.get(indexSelected).getQuantity(),
                    items.get(indexSelected).getId(), items.get(indexSelected).getItemCode(),
                    items.get(indexSelected).getDecimal());

            //  finish current activity
            getActivity().finish();

            // start Item details Activity
            Intent myInt = new Intent(getActivity(), ActivityDocumentItemsStockEntry.class);
            startActivity(myInt);

        }
        //  check that user clicked which option
        if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.text_delete)))
        {   // delete user selected item
            sessionManagement.setChange();
            deletedItem(items.get(indexSelected).getId(), strDocumentName);
            //  start Item details Activity
            Intent myInt = new Intent(getActivity(), ActivityDocumentItemsStockEntry.class);
            myInt.putExtra("AfterDelete", "1");
            startActivity(myInt);
            getActivity().finish();
        }
        // Returns false even when an option was handled.
        return false;
    }

}
