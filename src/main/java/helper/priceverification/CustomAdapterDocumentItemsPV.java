/*
 * Shows price-verification document items as rows and turns each row's menu choices into
 * callbacks. Each row shows a name, a barcode, a sale-price value read from getQuantity, and a
 * line number. The caller's list backs the rows, and filter rewrites that list in place. A private
 * copy made at construction keeps the full set, so a search can be narrowed and then undone. Edit
 * goes straight to the listener, while delete first shows a yes/no dialog and reaches the listener
 * only on yes.
 */
package helper.priceverification;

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

import models.ItemInfoPV;

public class CustomAdapterDocumentItemsPV extends BaseAdapter {

    /**
     * The list passed in by the caller, which the rows are drawn from. filter clears and refills
     * it, so the caller's own reference sees the same changes.
     */
    private ArrayList<ItemInfoPV> items;
    private Context context;
    /**
     * Snapshot of every item taken at construction, which filter searches. Items added to the
     * caller's list afterwards are not in it.
     */
    private ArrayList<ItemInfoPV> filteredItems = null;
    private static LayoutInflater inflater = null;
    private ListAdapterListener mListener;
    private String strLanguage;

    public CustomAdapterDocumentItemsPV(FragmentActivity fragment, String strLanguage, ArrayList<ItemInfoPV> strItems, ListAdapterListener listener) {
        items = strItems;
        context = fragment;
        mListener = listener;
        this.strLanguage = strLanguage;
        this.filteredItems = new ArrayList<ItemInfoPV>();
        filteredItems.addAll(items);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        // Counts the current, possibly narrowed list, so the row count drops after a search.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the ItemInfoPV, so callers wanting the item must read
        // it from their own list.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final Holder holder = new Holder();
        final View rowView;
        // check the device version.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB")) {
            rowView = inflater.inflate(R.layout.custom_document_items_rtl, null);
        } else {
            rowView = inflater.inflate(R.layout.custom_document_items, null);
        }
        holder.tv_item_name = (TextView) rowView.findViewById(R.id.tv_item_name_documet_item_list);
        holder.tv_barcode = (TextView) rowView.findViewById(R.id.tv_barcode_document_items_list);
        holder.tv_quantity = (TextView) rowView.findViewById(R.id.tv_item_qty_document_itmes_list);
        holder.tv_title_quantity = (TextView) rowView.findViewById(R.id.tv_title_quantity);
        holder.tv_line_count = (TextView) rowView.findViewById(R.id.tv_line_count);
        // Relabels the layout's quantity header as sale price for this screen.
        holder.tv_title_quantity.setText(context.getString(R.string.text_sale_price));
        holder.ll_document_items_option = (LinearLayout) rowView.findViewById(R.id.layout_options_document_items_list);
        // set data
        holder.tv_item_name.setText(items.get(position).getItemName());
        holder.tv_barcode.setText(items.get(position).getBarcode());
        holder.tv_quantity.setText(items.get(position).getQuantity());
        holder.tv_line_count.setText(String.valueOf(items.get(position).getPosition()));
        // add click listener
        holder.ll_document_items_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is anchored to the whole row, not to the options area that was tapped.
                PopupMenu popup = new PopupMenu(context, rowView, Gravity.RIGHT);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_item_list, popup.getMenu());
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Menu choices are matched by their displayed title against string
                        // resources, ignoring case, so the menu titles must match those strings.
                        if (item.getTitle().toString().equalsIgnoreCase(context.getString(R.string.text_edit))) {
                            // position is captured when this row is drawn, so it indexes items as
                            // it stood at that moment.
                            mListener.onClickAtEditButton(position);
                        }
                        if (item.getTitle().toString().equalsIgnoreCase(context.getString(R.string.text_delete))) {
                            showMyDialog(position);
                        }
                        return true;
                    }
                });
            }
        });
        return rowView;
    }

    // show dialog for confermation.
    public void showMyDialog(final int myPosition) {
        // Asks for confirmation before deleting. Only the positive button forwards myPosition to
        // the listener; the negative one just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.text_delete_item));
        builder.setPositiveButton(context.getString(R.string.text_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mListener.onClickAtDeleteButton(myPosition);
                dialog.cancel();
            }
        });
        builder.setNegativeButton(context.getString(R.string.text_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    // for search
    public void filter(String charText) {
        // Lower-cases the query with the default locale, the same one applied to each field, so
        // matching ignores case. charText must not be null.
        charText = charText.toLowerCase(Locale.getDefault());
        items.clear();
        // An empty query restores every item from the snapshot.
        if (charText.length() == 0) {
            items.addAll(filteredItems);
        } else {
            for (ItemInfoPV wp : filteredItems) {
                // Keeps an item if its name, barcode or item code contains the query. For example,
                // "ab" matches the name "Tab Cola" through "tab cola". A null name, barcode or
                // code here would throw.
                if (wp.getItemName().toLowerCase(Locale.getDefault()).contains(charText) || wp.getBarcode().toLowerCase(Locale.getDefault()).contains(charText) || wp.getItemCode().toLowerCase(Locale.getDefault()).contains(charText)) {
                    items.add(wp);
                }
            }
        }
        // Redraws the list from the rewritten items.
        notifyDataSetChanged();
    }

    /********* Create a holder Class to contain inflated xml file elements *********/
    public class Holder {
        /**
         * A new holder is made in every getView call and is not attached to the row, so it only
         * groups the view lookups for that one call.
         */
        TextView tv_item_name, tv_barcode, tv_quantity, tv_title_quantity, tv_line_count;
        LinearLayout ll_document_items_option;
    }

    /**
     * Implemented by the host screen. The positions it receives index items as it stood when the
     * row was drawn.
     */
    public interface ListAdapterListener {
        void onClickAtEditButton(int position);

        void onClickAtDeleteButton(int position);
    }

}
