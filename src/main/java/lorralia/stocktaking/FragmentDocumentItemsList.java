/*
 * Lists the items of the current stocktaking document and lets the user search, edit, delete or
 * add them. Rows are read from the document's table into a shared ItemInfo list, which feeds a
 * CustomAdapterDocumentItems in a ListView. Edit, whether from the adapter's button or the context
 * menu, stores the chosen item through setEditItemInfo and restarts ActivityDocumentItems. Delete
 * marks the session as changed, removes the row and restarts that activity with the "AfterDelete"
 * extra. The search button toggles a search bar whose text filters the adapter, and onResume
 * reloads the rows.
 */
package lorralia.stocktaking;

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
import android.view.MenuInflater;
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

import com.example.fostersoftsol03.profileageapp.LogAndCrashReport;
import com.example.fostersoftsol03.profileageapp.R;
import com.example.fostersoftsol03.profileageapp.SessionManagement;
import com.example.fostersoftsol03.profileageapp.stocktaking.ActivityDocumentItems;

import helper.CustomAdapterDocumentItems;
import helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import models.ItemInfo;

import utils.MyStaticMethods;

public class FragmentDocumentItemsList extends Fragment implements View.OnClickListener {

    private DatabaseHelper db;

    private LinearLayout layout_search;
    private FloatingActionButton fab_add_new_item, fab_search_item;

    /**
     * One list object for the fragment's life: getAllItems clears and refills it in place, and the
     * same reference is handed to the adapter and read by both edit and delete paths by position.
     */
    private ArrayList<ItemInfo> items;

    private SessionManagement sessionManagement;
    private String strLanguage, strAppUserName, strDocumentName;

    /**
     * Tracks whether the search bar is shown; onClick flips it together with the bar's visibility.
     */
    private boolean visible = false;

    private EditText et_search_field;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sessionManagement = new SessionManagement(getActivity().getApplicationContext());
        HashMap<String, String> user = sessionManagement.getDetails();
        strLanguage = user.get("Language");
        strAppUserName = user.get("AppUsername");

        HashMap<String, String> document_info = sessionManagement.getDocumentInfo();
        strDocumentName = document_info.get("document_name");

        return inflater.inflate(R.layout.fragment_document_items_list,
                container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // db and items must exist before getAllItems runs, and items must be loaded before the
        // adapter is built from it.
        db = new DatabaseHelper(getActivity());
        items = new ArrayList<>();

        getAllItems();

        TextView tv_title = (TextView) getActivity().findViewById(R.id.tv_title_document_items_list);
        tv_title.setText(getActivity().getString(R.string.text_title_document_items_list));

        layout_search = (LinearLayout) getActivity().findViewById(R.id.layout_search);
        et_search_field = (EditText) getActivity().findViewById(R.id.et_search_field);

        fab_add_new_item = (FloatingActionButton) getActivity().findViewById(R.id.fab_add_item_document_items_list);
        fab_search_item = (FloatingActionButton) getActivity().findViewById(R.id.fab_search_item_document_items_list);

        final ListView lv_document_items_list = (ListView) getActivity().findViewById(R.id.lv_document_items_list);

        // Both callbacks index items by the clicked position, so that position must match the list
        // order getAllItems produced.
        final CustomAdapterDocumentItems ad = new CustomAdapterDocumentItems(getActivity(), strLanguage, items, new CustomAdapterDocumentItems.ListAdapterListener() {
            @Override
            public void onClickAtEditButton(int position) {
                // Passes name, barcode, quantity, id, item code and decimal flag to the session,
                // which ActivityDocumentItems can read after it starts.
                sessionManagement.setEditItemInfo(items.get(position).getItemName(), items.get(position).getBarcode(),
                        items.get(position).getQuantity(), items.get(position).getId(), items.get(position).getItemCode(), items.get(position).getDecimal());
                getActivity().finish();
                Intent myInt = new Intent(getActivity(), ActivityDocumentItems.class);
                startActivity(myInt);
            }

            @Override
            public void onClickAtDeleteButton(int position) {
                Log.e("AfterDelete: ", "1");
                // The session is marked changed before the row is deleted; the new activity gets
                // "AfterDelete" = "1" and this host is finished.
                sessionManagement.setChange();
                deletedItem(items.get(position).getId(), strDocumentName);
                Intent myInt = new Intent(getActivity(), ActivityDocumentItems.class);
                myInt.putExtra("AfterDelete", "1");
                startActivity(myInt);
                getActivity().finish();
            }
        });
        lv_document_items_list.setAdapter(ad);

        fab_search_item.setOnClickListener(this);
        fab_add_new_item.setOnClickListener(this);

        registerForContextMenu(lv_document_items_list);

        lv_document_items_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Starts at -1 so the first onScroll call, where firstVisibleItem is at least 0,
            // always takes the "greater" branch.
            private int lastPosition = -1;
            TextView tv_count;

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                tv_count.setVisibility(View.GONE);
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (lastPosition == firstVisibleItem) {
                    return;
                } else if (firstVisibleItem > lastPosition) {
                    tv_count = (TextView) getActivity().findViewById(R.id.tv_item_counts1);
                    // Builds a 1-based visible range; positions 0 through 9 on screen give "1-10".
                    // The label stays hidden in every branch.
                    tv_count.setText(lv_document_items_list.getFirstVisiblePosition() + 1 + "-" + (lv_document_items_list.getLastVisiblePosition() + 1));
                    tv_count.setVisibility(View.GONE);
                    if (lastPosition == -1) {
                        tv_count.setVisibility(View.GONE);
                    }
                } else {
                    tv_count = (TextView) getActivity().findViewById(R.id.tv_item_counts1);
                    tv_count.setText(lv_document_items_list.getFirstVisiblePosition() + 1 + "-" + (lv_document_items_list.getLastVisiblePosition() + 1));
                    tv_count.setVisibility(View.GONE);
                }
                lastPosition = firstVisibleItem;
            }
        });

        // Capture Text in EditText
        et_search_field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The text is lower-cased with the default locale before filtering, so the adapter
                // gets a lower-case query.
                String text = et_search_field.getText().toString().toLowerCase(Locale.getDefault());
                ad.filter(text);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == fab_search_item) {
            if (visible) {
                // Clearing the text fires afterTextChanged, which runs the filter with an empty
                // string before the bar is hidden.
                et_search_field.setText("");
                layout_search.setVisibility(View.GONE);
                visible = false;
            } else {
                layout_search.setVisibility(View.VISIBLE);
                visible = true;
                et_search_field.requestFocus();
            }
        }

        // The add button opens ActivityDocumentItems without setting edit info and finishes the
        // host.
        if (v == fab_add_new_item) {
            Intent myInt = new Intent(getActivity(), ActivityDocumentItems.class);
            startActivity(myInt);
            getActivity().finish();
        }
    }

    private void getAllItems() {
        items.clear();
        try {
            // Same table name and column layout as the summary fragment: 0 id, 1 item code, 2
            // barcode, 3 quantity, 6 name, 8 decimal flag; a failure is logged and stops the
            // loading.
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
                    pc.setPosition(cursor.getPosition() + 1);

                    items.add(pc);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            new LogAndCrashReport().createLogFile("trying to read file which does not exist in database", "ST Document items list");
        }
    }

    /**
     * Uses the same table name as getAllItems, so the deleted row is one from the list shown;
     * strID is the value from column 0.
     */
    private void deletedItem(String strID, String strDocumentName) {
        db.deleteItemDocument(strID, MyStaticMethods.getTableName("ST_", strDocumentName, strAppUserName));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads rows whenever the fragment resumes, including just after onViewCreated has
        // already loaded them once.
        getAllItems();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_item_list, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int indexSelected = info.position;

        // Menu entries are matched by their translated titles, so the strings in
        // R.menu.menu_item_list must equal R.string.text_edit and text_delete for either action to
        // run.
        if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.text_edit))) {
            sessionManagement.setEditItemInfo(items.get(indexSelected).getItemName(), items.get(indexSelected)
                            .getBarcode(), items.get(indexSelected).getQuantity(), items.get(indexSelected).getId(),
                    items.get(indexSelected).getItemCode(), items.get(indexSelected).getDecimal());
            getActivity().finish();
            Intent myInt = new Intent(getActivity(), ActivityDocumentItems.class);
            startActivity(myInt);
        }

        if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.text_delete))) {
            Log.e("AfterDelete: ", "2");
            sessionManagement.setChange();
            deletedItem(items.get(indexSelected).getId(), strDocumentName);
            Intent myInt = new Intent(getActivity(), ActivityDocumentItems.class);
            myInt.putExtra("AfterDelete", "1");
            startActivity(myInt);
            getActivity().finish();
        }
        // Returning false lets normal context menu handling go on even after an edit or delete has
        // run.
        return false;
    }

    /**
     * Hides the soft keyboard for whichever view has focus in the given context; ctx must be an
     * Activity for the cast, and with no focused view it returns without doing anything.
     */
    public static void hideKeyboard(Context ctx) {
        InputMethodManager inputManager = (InputMethodManager) ctx
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        View v = ((Activity) ctx).getCurrentFocus();
        if (v == null)
            return;

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
