/*
 * Shows a searchable list of document items, each row giving name, barcode, quantity and line
 * number, plus an options button that opens an edit/delete popup. The constructor keeps the
 * caller's list as the displayed list and copies its contents into a snapshot, and filter rebuilds
 * the displayed list from that snapshot. Edit goes straight to the listener, while delete first
 * asks for confirmation in showMyDialog. Positions passed back index the list as currently
 * displayed.
 */
package helper;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fostersoftsol03.profileageapp.R;

import java.util.ArrayList;
import java.util.Locale;

import models.ItemInfo;

public class CustomAdapterDocumentItems extends BaseAdapter {

    private Context context;
    /**
     * This is the very list object the caller passed in, so when filter clears and refills it, the
     * caller's list changes too.
     */
    private ArrayList<ItemInfo> items;
    /**
     * Snapshot taken at construction that filter reads but never changes, so items added to the
     * caller's list later are not in it.
     */
    private ArrayList<ItemInfo> filteredItems = null;
    private static LayoutInflater inflater = null;
    private ListAdapterListener mListener;
    private String strLanguage;

    public CustomAdapterDocumentItems(FragmentActivity mainActivity, String strLanguage, final ArrayList<ItemInfo> strItems,
                                      ListAdapterListener listnerObj) {

        items = strItems;
        context = mainActivity;
        mListener = listnerObj;
        this.strLanguage = strLanguage;
        filteredItems = new ArrayList<ItemInfo>();
        filteredItems.addAll(items);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public interface ListAdapterListener {
        /* Callbacks for the row option menu */
        public void onClickAtEditButton(int pos);

        public void onClickAtDeleteButton(int pos);
    }

    @Override
    public int getCount() {
        // Counts the displayed list, which after filter holds only the matching items.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        TextView tv_item_name;
        TextView tv_barcode;
        TextView tv_quantity;
        TextView tv_line_count;
        LinearLayout ll_document_items_option;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new holder and row are made on each call and convertView is ignored, so every bind
        // inflates a new row.
        final Holder holder = new Holder();
        final View rowView;
        // The RTL layout is used only on API 16 (Jelly Bean) or lower with language "HEB" in any
        // letter case. For example, API 16 with "heb" gets the RTL layout, while API 17 with "HEB"
        // gets the standard one.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB")) {
            rowView = inflater.inflate(R.layout.custom_document_items_rtl, null);
        } else {
            rowView = inflater.inflate(R.layout.custom_document_items, null);
        }
        holder.tv_item_name = (TextView) rowView.findViewById(R.id.tv_item_name_documet_item_list);
        holder.tv_barcode = (TextView) rowView.findViewById(R.id.tv_barcode_document_items_list);
        holder.tv_quantity = (TextView) rowView.findViewById(R.id.tv_item_qty_document_itmes_list);
        holder.tv_line_count = (TextView) rowView.findViewById(R.id.tv_line_count);
        holder.ll_document_items_option = (LinearLayout) rowView.findViewById(R.id.layout_options_document_items_list);

        holder.tv_item_name.setText(items.get(position).getItemName());
        holder.tv_barcode.setText(items.get(position).getBarcode());
        holder.tv_quantity.setText(items.get(position).getQuantity());
        holder.tv_line_count.setText(String.valueOf(items.get(position).getPosition()));
        // Position is captured as final, so the popup callbacks report the index this row was
        // bound at.
        holder.ll_document_items_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Passing context and anchor view to constructor
                PopupMenu popup = new PopupMenu(context, rowView, Gravity.RIGHT);

                //Inflating menu resource file
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_item_list, popup.getMenu());

                popup.show();

                //Handling item click event
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        // Menu items are matched by their visible title against string resources,
                        // ignoring case. A title matching neither resource does nothing, and true
                        // is returned either way, so the click counts as handled.
                        if (item.getTitle().toString().equalsIgnoreCase(context.getString(R.string.text_edit))) {

                            mListener.onClickAtEditButton(position);

                        }

                        if (item.getTitle().toString().equalsIgnoreCase(context.getString(R.string.text_delete))) {
                            // Delete is not forwarded here; it waits for the Yes button in the
                            // confirmation dialog.
                            showMyDialog(position);
                        }

                        return true;

                    }
                });
            }
        });

        return rowView;
    }

    /**
     * Only Yes calls onClickAtDeleteButton with the given position, and both buttons then close
     * the dialog.
     */
    public void showMyDialog(final int myPosition) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.text_delete_item));

        builder.setPositiveButton(context.getString(R.string.text_yes), new DialogInterface.OnClickListener() {
            //handle ok button of dialog
            @Override
            public void onClick(DialogInterface dialog, int which) {

                mListener.onClickAtDeleteButton(myPosition);
                dialog.cancel();//cancel the dialog
            }
        });


        builder.setNegativeButton(context.getString(R.string.text_no), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    // Filter items by name, barcode or item code
    public void filter(String charText) {
        // Both the query and the fields are lowercased with the default locale, so matching
        // ignores case. A null query throws here.
        charText = charText.toLowerCase(Locale.getDefault());
        // The displayed list is rebuilt from the snapshot each time, so widening the query works
        // as well as narrowing it. For example, "ab" then "a" still finds every item containing
        // "a".
        items.clear();
        if (charText.length() == 0) {
            items.addAll(filteredItems);
        } else {
            for (ItemInfo wp : filteredItems) {
                // An item matches if the query appears anywhere in its name, barcode or item code.
                // For example, query "12" keeps an item with barcode "7012345" even if its name
                // lacks "12".
                if (wp.getItemName().toLowerCase(Locale.getDefault()).contains(charText) || wp.getBarcode().toLowerCase(Locale.getDefault()).contains(charText)
                        || wp.getItemCode().toLowerCase(Locale.getDefault()).contains(charText)) {

                    items.add(wp);
                }
            }
        }
        // Makes the list call getCount and getView again for the rebuilt list.
        notifyDataSetChanged();
    }

}
