/*
 * Shows order-pickup item lines in an AdapterView and lets the host react to a tick tap or an Edit
 * menu choice on a row. The constructor keeps the caller's list as items, which drives the row
 * count and the rows. It also copies that list into filteredItems, which serves as the fixed full
 * set. Each search makes filter rebuild items from that copy, so positions passed to the listener
 * refer to the currently filtered list. getView parses the entered and ordered quantities and
 * colors them by comparing the two numbers.
 */
package helper.orderpickup;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fostersoftsol03.profileageapp.R;

import java.util.ArrayList;
import java.util.Locale;

import models.ItemInfoOP;

public class CustomAdapterDocumentItemsOP extends BaseAdapter {

    /**
     * This is the caller's own list. filter clears and refills it in place, so the caller sees the
     * filtered contents too.
     */
    private ArrayList<ItemInfoOP> items=null;
    /**
     * A full copy of the items, taken once in the constructor and used as the source for every
     * search. Items the caller adds to its list later are not in this copy.
     */
    private ArrayList<ItemInfoOP> filteredItems=null;
    private static LayoutInflater inflater = null;
    private Context context;
    private String strLanguage;

   /**
    * Holds the views of one row for a single bind. The tick callback receives three of these
    * TextViews so the host can update that row directly.
    */
   public class Holder {

       TextView tv_item_name, tv_barcode, tv_value1, tv_value2,tv_line_comment,tv_orderd_units,tv_entered_units,tv_line_count,tv_slash,tv_price;
        LinearLayout ll_stock_document_option;
        ImageView iv_tick;
    }
    public interface ListAdapterListener {
        void onClickAtEditButton(int position);
        /**
         * Passes the row position together with that row's ordered, entered and slash views.
         */
        void onClickTickButton(int position,TextView tvordereditems,TextView tventereditems,TextView tvslash);

    }
    private ListAdapterListener mListener;
    public CustomAdapterDocumentItemsOP(FragmentActivity fragment, String strLanguage,ArrayList<ItemInfoOP> strItems, ListAdapterListener listener) {
        items = strItems;
        context = fragment;
        mListener = listener;
        this.strLanguage=strLanguage;
        filteredItems = new ArrayList<ItemInfoOP>();
        // The copy is made before any call to filter, so an empty search restores exactly this
        // starting set.
        filteredItems.addAll(items);
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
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
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Every call inflates a new row, and the view argument is never reused. The right-to-left
        // layout is used only on Jelly Bean or older when the language is HEB.
        final Holder holder = new Holder();
        View rowView;
        if(Build.VERSION.SDK_INT<= Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB"))
            rowView = inflater.inflate(R.layout.custom_document_item_op_rtl, null);
        else
            rowView = inflater.inflate(R.layout.custom_document_item_op, null);

        holder.tv_item_name = (TextView) rowView.findViewById(R.id.tv_item_name);
        holder.tv_barcode = (TextView) rowView.findViewById(R.id.tv_barcode);
        holder.tv_value1 = (TextView) rowView.findViewById(R.id.tv_custom_value1);
        holder.tv_value2 = (TextView) rowView.findViewById(R.id.tv_custom_value2);
        holder.tv_line_comment=(TextView) rowView.findViewById(R.id.tv_line_comment);
        holder.tv_orderd_units =(TextView) rowView.findViewById(R.id.tv_ordered_units);
        holder.tv_entered_units =(TextView) rowView.findViewById(R.id.tv_entered_units);
        holder.tv_price =(TextView) rowView.findViewById(R.id.tv_price);
        holder.tv_slash =(TextView) rowView.findViewById(R.id.tv_slash);
        holder.ll_stock_document_option=(LinearLayout) rowView.findViewById(R.id.layout_options_document_items_list);
        holder.iv_tick =(ImageView) rowView.findViewById(R.id.iv_tick_document_items);
        holder.tv_line_count =(TextView) rowView.findViewById(R.id.tv_line_count);

        holder.tv_item_name.setText(items.get(position).getItemName());
        holder.tv_barcode.setText(items.get(position).getItemCode());
        holder.tv_value1.setText(items.get(position).getCustomValue1());
        holder.tv_value2.setText(items.get(position).getCustomValue2());
        holder.tv_line_comment.setText(items.get(position).getLineComment());
        holder.tv_orderd_units.setText(items.get(position).getOrderedQuantity());
        holder.tv_entered_units.setText(items.get(position).getEnteredQuantity());
        holder.tv_price.setText(items.get(position).getItemPrice());
        // Shows the item's own stored position value, not the adapter position, so a row keeps its
        // number after filtering.
        holder.tv_line_count.setText(String.valueOf(items.get(position).getPosition()));
        Log.e("onAtEtton+++++ada: ",items.get(position).getItemCode());
        // Both quantities are parsed as doubles. If either fails to parse, the catch skips all of
        // the coloring and both click listeners, so the tick and options on that row do nothing.
        try {
            double a_Ordered = Double.parseDouble(items.get(position).getOrderedQuantity());
            double a_Entered = Double.parseDouble(items.get(position).getEnteredQuantity());
            // Equal quantities give the entered, ordered and slash views the same color. This
            // covers ordered 5 with entered 5, and also 5 with 5.0, because the comparison is
            // numeric.
            if(a_Entered==a_Ordered){
                holder.tv_entered_units.setTextColor(Color.rgb(40, 180, 99));
                holder.tv_orderd_units.setTextColor(Color.rgb(40, 180, 99));
                holder.tv_slash.setTextColor(Color.rgb(40, 180, 99));
            }
            // A partly entered line, such as 2 of 5, turns black. Entered 0 of 5 matches neither
            // branch and keeps the layout's default colors.
            if(a_Entered<a_Ordered && a_Entered!=0){
                holder.tv_entered_units.setTextColor(Color.BLACK);
                holder.tv_orderd_units.setTextColor(Color.BLACK);
                holder.tv_slash.setTextColor(Color.BLACK);
            }
            // This test uses the raw string and runs after the numeric checks. For ordered "0" and
            // entered "0", the equal branch colors all three views first; this branch then hides
            // the ordered and slash views and sets entered to black.
            if(items.get(position).getOrderedQuantity().equalsIgnoreCase("0")){
                holder.tv_slash.setVisibility(View.INVISIBLE);
                holder.tv_orderd_units.setVisibility(View.INVISIBLE);
                holder.tv_entered_units.setTextColor(Color.BLACK);
            }
            // The holder is final, so this listener passes the row's own views to the host.
            holder.iv_tick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onClickTickButton(position,holder.tv_orderd_units,holder.tv_entered_units,holder.tv_slash);
                }
            });
            final View view1=rowView;
            holder.ll_stock_document_option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Anchors the popup to the whole row, not to the options view that was tapped.
                    PopupMenu popup = new PopupMenu(context, view1, Gravity.RIGHT);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.menu_item_list_op, popup.getMenu());
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(final MenuItem item) {
                            // Only Edit is handled, matched by its title against the string
                            // resource while ignoring case. Every menu click returns true.
                            if (item.getTitle().toString().equalsIgnoreCase(context.getString(R.string.text_edit))) {
                                mListener.onClickAtEditButton(position);
                            }
                            return true;
                        }
                    });

                }
            });
        } catch (final NumberFormatException e) {
            e.printStackTrace();
        }
            return rowView;
        }

    //Filter Method for Search
    public void filter(String charText) {
        // Filters case-insensitively by substring on item name, barcode and item code, lowercasing
        // with the default locale. An empty string restores the full copy. For example, "ab" keeps
        // an item named "Table".
        charText = charText.toLowerCase(Locale.getDefault());
        // Empties the list shared with the caller before refilling it from filteredItems.
        items.clear();
        if (charText.length() == 0) {
            items.addAll(filteredItems);
        } else {
            for (ItemInfoOP wp : filteredItems) {
                if (wp.getItemName().toLowerCase(Locale.getDefault()).contains(charText) || wp.getBarcode().toLowerCase(Locale.getDefault()).contains(charText) || wp.getItemCode().toLowerCase(Locale.getDefault()).contains(charText)) {
                    items.add(wp);

               }
            }
        }
        // Redraws the rows. Positions reported by later callbacks index the filtered items.
        notifyDataSetChanged();
    }
}
