/*
 * Binds a list of DocumentInfo records to freshly inflated row views for an AdapterView and sends
 * row actions back to the host through ListAdapterListener. getView fills each row with the
 * document's fields, alternates the background by position and attaches an options popup. Each
 * menu choice is matched by its title against string resources and forwarded with the row
 * position. Delete first goes through showMyDialog, so the delete callback fires only after the
 * user confirms. The adapter only reads documents; the host owns that list and must update it and
 * refresh the adapter after edits.
 */
package helper.Itemsbatch;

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

public class CustomAdapterItemsBatch extends BaseAdapter  {
    /**
     * This is the same list object the caller passed in, and getCount and getView read it
     * directly. Changes the caller makes appear once notifyDataSetChanged is called.
     */
    private ArrayList<DocumentInfo> documents;
    /**
     * Static, so every instance of this adapter shares it, and each constructor call replaces it.
     */
    private static LayoutInflater inflater = null;
    private Context context;
    private String strLanguage;

    /**
     * Holds the views of one row. A new Holder is filled on every getView call and is not stored
     * on the row.
     */
    public class Holder {
        TextView tv_index_number, tv_document_name, tv_created, tv_operator, tv_modified, tv_uploaded_header, tv_uploaded;
        LinearLayout ll_container, ll_stock_document_option;
    }
    /**
     * Callbacks the host implements. Each one receives the row's index in documents, not a
     * document identifier.
     */
    public interface ListAdapterListener {
        void onClickAtEditButton(int position);
        void onClickAtDeleteButton(int position);
        void onClickAtFastScanningButton(int position);
        void onClickAtExportButton(int position);
    }
    private ListAdapterListener mListener;
    public CustomAdapterItemsBatch(Context context, String strLanguage, ArrayList<DocumentInfo> strDocuments, ListAdapterListener listener) {
        documents = strDocuments;
        this.context = context;
        this.mListener = listener;
        this.strLanguage = strLanguage;
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return documents.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the DocumentInfo, so callers must index documents with
        // it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every call inflates a new row and ignores convertView. The right-to-left layout is used
        // only on Jelly Bean or older when the language is HEB. On those older SDKs strLanguage
        // must not be null, because it is only evaluated after the SDK check passes.
        final Holder holder = new Holder();
        View rowView;
        if(Build.VERSION.SDK_INT<= Build.VERSION_CODES.JELLY_BEAN && strLanguage.equalsIgnoreCase("HEB"))
            rowView = inflater.inflate(R.layout.custom_documents_ib_rtl, null);
        else
            rowView = inflater.inflate(R.layout.custom_documents_ib, null);


        // Logs the row's document name and the whole list every time a row is bound.
        Log.e("ddd:2 ", String.valueOf(documents.get(position).getDocumentName()));
        Log.e("getView:++++Al2", String.valueOf(documents));

        holder.tv_index_number = (TextView) rowView.findViewById(R.id.tv_document_index_number);
        holder.tv_document_name=(TextView) rowView.findViewById(R.id.tv_document_name_stock_taking);
        holder.tv_operator =(TextView) rowView.findViewById(R.id.tv_operator_stock_taking);
        holder.tv_created=(TextView) rowView.findViewById(R.id.tv_created_stock_taking);
        holder.tv_modified=(TextView) rowView.findViewById(R.id.tv_modified_stock_taking);
        holder.tv_uploaded=(TextView) rowView.findViewById(R.id.tv_uploaded_stock_taking);
        holder.tv_uploaded_header=(TextView) rowView.findViewById(R.id.tv_uploaded);
        holder.ll_stock_document_option=(LinearLayout) rowView.findViewById(R.id.layout_options_stock_taking);
        holder.ll_container=(LinearLayout) rowView.findViewById(R.id.layout_card_container);

        // An uploaded date of exactly "0" hides both the uploaded header and the value. Any other
        // value shows both and puts the date in the value view.
        if(documents.get(position).getUploadedDate().equalsIgnoreCase("0")){
            holder.tv_uploaded_header.setVisibility(View.GONE);
            holder.tv_uploaded.setVisibility(View.GONE);
        }
        else {
            holder.tv_uploaded.setVisibility(View.VISIBLE);
            holder.tv_uploaded_header.setVisibility(View.VISIBLE);
            holder.tv_uploaded.setText(documents.get(position).getUploadedDate());
        }
        // Even positions get the first background and odd positions the second, so rows 0, 1, 2
        // alternate first, second, first whatever their content.
        if(position%2==0)
            holder.ll_container.setBackgroundColor(Color.rgb(229, 231, 233));

        else
            holder.ll_container.setBackgroundColor(Color.rgb(253, 235, 208));

        holder.tv_index_number.setText(documents.get(position).getIndexNumber());
        holder.tv_document_name.setText(documents.get(position).getDocumentName());
        holder.tv_operator.setText(documents.get(position).getOperatorName());
        holder.tv_created.setText(documents.get(position).getCreatedDate());
        holder.tv_modified.setText(documents.get(position).getModifiedDate());
          // Captures the row so the later click can anchor the popup to the whole row rather than
          // to the tapped options view.
          final View view=rowView;
        holder.ll_stock_document_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    PopupMenu popup = new PopupMenu(context,view , Gravity.RIGHT);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.menu_stock_document, popup.getMenu());
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(final MenuItem item) {
                            // Matches the item's displayed title against string resources,
                            // ignoring case, rather than matching by menu id. The menu titles must
                            // therefore equal these strings in the current locale. The checks are
                            // separate ifs, so each title is tested in turn.
                            if(item.getTitle().toString().equalsIgnoreCase(context.getString(R.string.text_edit))) {
                                mListener.onClickAtEditButton(position);
                            }if(item.getTitle().toString().equalsIgnoreCase(context.getString(R.string.text_edit_fast_scanning))) {
                                mListener.onClickAtFastScanningButton(position);
                            } if(item.getTitle().toString().equalsIgnoreCase(context.getString(R.string.text_delete))) {
                                // Delete is not forwarded directly; a confirmation dialog comes
                                // first.
                                showMyDialog(position);
                            }
                            if(item.getTitle().toString().equalsIgnoreCase(context.getString(R.string.text_export))) {
                                mListener.onClickAtExportButton(position);
                            }

                            // Reports the click as handled for every menu item, whether or not any
                            // title matched.
                            return true;
                        }
                    });

            }
        });
        return rowView;
    }

    /**
     * Shows a yes/no confirmation dialog. Only Yes calls onClickAtDeleteButton with the captured
     * position, and both buttons then dismiss the dialog. Removing the document from documents is
     * left to the listener.
     */
    public void showMyDialog(final int mposition) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.text_delete_document));
        builder.setPositiveButton(context.getString(R.string.text_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mListener.onClickAtDeleteButton(mposition);
                dialog.cancel();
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

}
