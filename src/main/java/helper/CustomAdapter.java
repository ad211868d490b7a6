/*
 * Builds list rows that each pair a title string with an image resource, reading both lists at the
 * same index. The constructor stores the two lists and a layout inflater, and getView inflates a
 * new row on every call and fills in its text and icon.
 */
package helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fostersoftsol03.profileageapp.R;

import java.util.ArrayList;

public class CustomAdapter extends BaseAdapter {

    Context context;
    ArrayList<String> strTitle;
    ArrayList<Integer> image;
    /**
     * Static, so all instances share one inflater; each constructor call replaces it with the
     * inflater from its own context.
     */
    private static LayoutInflater inflater = null;

    public CustomAdapter(Context mainActivity, ArrayList<String> strTitleList, ArrayList<Integer> imagelist) {

        strTitle = strTitleList;
        image = imagelist;
        context = mainActivity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Only the title list sets the count, so the image list needs at least as many entries or
        // getView throws at the extra positions.
        return strTitle.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as the item, not the title.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class Holder {
        TextView tv_title;
        ImageView iv_image;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder = new Holder();
        View rowView;
        rowView = inflater.inflate(R.layout.custom_layout_main, null);
        holder.tv_title = (TextView) rowView.findViewById(R.id.tv_option_title);
        holder.iv_image = (ImageView) rowView.findViewById(R.id.iv_option_icon);

        holder.tv_title.setText(strTitle.get(position));
        holder.iv_image.setImageResource(image.get(position));
        return rowView;
    }

}
