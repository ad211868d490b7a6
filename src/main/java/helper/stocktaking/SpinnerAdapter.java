/*
 * Builds selectable rows of item name and barcode for a stock-taking pick list and reports the
 * tapped row's position through SpinnerListener. Each row is inflated anew, with a mirrored layout
 * chosen for Hebrew on older devices. The tap is caught on the row's inner layout rather than
 * through the list's own item click.
 */
package helper.stocktaking;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fostersoftsol03.profileageapp.R;

import java.util.ArrayList;

import models.SpinnerItems;

public class SpinnerAdapter extends BaseAdapter {
    Context context;
    private static LayoutInflater inflater = null;
    private SpinnerListener listener;
    /**
     * The caller's list, which is read here but not changed.
     */
    private ArrayList<SpinnerItems> items;
    private String strLanguage;

    public SpinnerAdapter(ArrayList<SpinnerItems> items, Context context, SpinnerListener listener, String strLanguage) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.strLanguage = strLanguage;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the SpinnerItems entry.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final Holder holder = new Holder();
        View rowView;
        // check the device version.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB")) {
            rowView = inflater.inflate(R.layout.custom_spinner_item_rtl, null);
        } else {
            rowView = inflater.inflate(R.layout.custom_spinner_item, null);
        }
        holder.tv_item_name = (TextView) rowView.findViewById(R.id.tv_item_name);
        holder.tv_barcode = (TextView) rowView.findViewById(R.id.tv_barcode);
        holder.layout = (LinearLayout) rowView.findViewById(R.id.layout_spinner);
        holder.tv_item_name.setText(items.get(i).getItemName());
        holder.tv_barcode.setText(items.get(i).getBarcode());
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // i is captured for each row, so the listener receives the tapped row's index into
                // items.
                listener.onSelected(i);
            }
        });
        return rowView;
    }

    /********* Create a holder Class to contain inflated xml file elements *********/
    private class Holder {
        private TextView tv_item_name, tv_barcode;
        private LinearLayout layout;
    }

    /**
     * Implemented by the host. onSelected receives an index into the list given to the
     * constructor.
     */
    public interface SpinnerListener {
        void onSelected(int position);
    }
}
