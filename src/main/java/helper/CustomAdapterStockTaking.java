/*
 * Lists stock-taking documents as cards in alternating colours, showing name, operator, created
 * date, modified date and, when present, the uploaded date. Each card has an options button whose
 * popup sends edit, fast scanning and export straight to the listener, but sends delete through a
 * confirmation dialog first. The caller owns the document list; the adapter only reads it, and
 * getView inflates a new row for every bind.
 */
package helper;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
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

import models.DocumentInfo;

public class CustomAdapterStockTaking extends BaseAdapter {

    private Context context;
    /**
     * Held by reference and not changed here, so rows reflect the caller's changes to it only once
     * the list view asks for them again, as after notifyDataSetChanged.
     */
    private ArrayList<DocumentInfo> documents;
    /**
     * Static, so all instances share one inflater; each constructor call replaces it.
     */
    private static LayoutInflater inflater = null;
    private ListAdapterListener mListener;
    private String strLanguage;

    public CustomAdapterStockTaking(Context mainActivity, String strLanguage, final ArrayList<DocumentInfo> strDocuments,
                                    ListAdapterListener listnerObj) {
        documents = strDocuments;
        context = mainActivity;
        mListener = listnerObj;
        this.strLanguage = strLanguage;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Every callback receives the row position, which indexes documents.
     */
    public interface ListAdapterListener {
        /* Callbacks for the row option menu */
        public void onClickAtEditButton(int pos);

        public void onClickAtFastScanningButton(int pos);

        public void onClickAtDeleteButton(int pos);

        public void onClickAtExportButton(int pos);
    }

    @Override
    public int getCount() {
        return documents.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the DocumentInfo.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        TextView tv_document_name;
        TextView tv_operator;
        TextView tv_created;
        TextView tv_modified;
        TextView tv_uploaded;
        TextView tv_uploaded_header;
        LinearLayout ll_stock_document_option;
        LinearLayout ll_container;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Holder holder = new Holder();
        final View rowView;
        // The RTL layout is used only on API 16 or lower with language "HEB" in any letter case.
        // For example, API 15 with "Heb" gets the RTL layout, while API 18 gets the standard one.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB")) {
            rowView = inflater.inflate(R.layout.custom_documents_rtl, null);
        } else {
            rowView = inflater.inflate(R.layout.custom_documents, null);
        }

        // On every row bind, these lines log the document name and the whole list at error level.
        Log.e("ddd:2 ", String.valueOf(documents.get(position).getDocumentName()));
        Log.e("getView:++++Al2", String.valueOf(documents));
        holder.tv_document_name = (TextView) rowView.findViewById(R.id.tv_document_name_stock_taking);
        holder.tv_operator = (TextView) rowView.findViewById(R.id.tv_operator_stock_taking);
        holder.tv_created = (TextView) rowView.findViewById(R.id.tv_created_stock_taking);
        holder.tv_modified = (TextView) rowView.findViewById(R.id.tv_modified_stock_taking);
        holder.tv_uploaded = (TextView) rowView.findViewById(R.id.tv_uploaded_stock_taking);
        holder.tv_uploaded_header = (TextView) rowView.findViewById(R.id.tv_uploaded);
        holder.ll_stock_document_option = (LinearLayout) rowView.findViewById(R.id.layout_options_stock_taking);
        holder.ll_container = (LinearLayout) rowView.findViewById(R.id.layout_card_container);
        // An uploaded date of exactly "0" hides both the uploaded label and its value. Any other
        // string, such as a date, shows both with that text. A null date throws here.
        if (documents.get(position).getUploadedDate().equalsIgnoreCase("0")) {
            holder.tv_uploaded_header.setVisibility(View.GONE);
            holder.tv_uploaded.setVisibility(View.GONE);
        } else {
            holder.tv_uploaded.setVisibility(View.VISIBLE);
            holder.tv_uploaded_header.setVisibility(View.VISIBLE);
            holder.tv_uploaded.setText(documents.get(position).getUploadedDate());
        }

        // Alternating background color of rows
        if (position % 2 == 0) {
            holder.ll_container.setBackgroundColor(Color.rgb(229, 231, 233));
        } else {
            holder.ll_container.setBackgroundColor(Color.rgb(253, 235, 208));
        }

        holder.tv_document_name.setText(documents.get(position).getDocumentName());
        holder.tv_operator.setText(documents.get(position).getOperatorName());
        holder.tv_created.setText(documents.get(position).getCreatedDate());
        holder.tv_modified.setText(documents.get(position).getModifiedDate());

        // The popup is anchored to the whole row. Setting its click listener after show still
        // works, because clicks can only arrive later.
        holder.ll_stock_document_option.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //Passing context and anchor view to constructor
                PopupMenu popup = new PopupMenu(context, rowView, Gravity.RIGHT);

                //Inflating menu resource file
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_stock_document, popup.getMenu());

                popup.show();

                //Handling item click event
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {


                        // The four title checks are independent, each compared with a string
                        // resource ignoring case. An unmatched title does nothing, and true marks
                        // the click as handled.
                        if (item.getTitle().toString().equalsIgnoreCase(context.getString(R.string.text_edit))) {

                            mListener.onClickAtEditButton(position);

                        }

                        if (item.getTitle().toString().equalsIgnoreCase(context.getString(R.string.text_edit_fast_scanning))) {

                            mListener.onClickAtFastScanningButton(position);

                        }

                        if (item.getTitle().toString().equalsIgnoreCase(context.getString(R.string.text_delete))) {
                            // Delete waits for confirmation in showMyDialog instead of calling the
                            // listener here.
                            showMyDialog(position);
                        }
                        if (item.getTitle().toString().equalsIgnoreCase(context.getString(R.string.text_export))) {
                            mListener.onClickAtExportButton(position);
                        }


                        return true;

                    }
                });
            }
        });
        return rowView;
    }

    /**
     * Shows a Yes/No dialog for deleting the document at the given position. Only Yes calls
     * onClickAtDeleteButton, and both buttons then close the dialog.
     */
    public void showMyDialog(final int mposition) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.text_delete_document));

        builder.setPositiveButton(context.getString(R.string.text_yes), new DialogInterface.OnClickListener() {
            //handle ok button of dialog
            @Override
            public void onClick(DialogInterface dialog, int which) {

                mListener.onClickAtDeleteButton(mposition);
                dialog.cancel();//cancel the dialog
            }
        });

        // No only closes the dialog, and the listener is not told.
        builder.setNegativeButton(context.getString(R.string.text_no), new DialogInterface.OnClickListener() {
            //handle cancel button used to cancel dialog
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }
}
