/*
 * Runs the Items Batch variant of the document-module tests. The short methods supply this
 * module's tile title, config section, screen classes, upload-name prefix and table name. The
 * first test creates documents and checks the operator rule, the table and the running index. The
 * second scans two lookup items and reads the totals page. The third leaves a document offline,
 * checks the index-barcode dialog, then exports it from the list once the network is back.
 */
package com.example.fostersoftsol03.profileageapp;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fostersoftsol03.profileageapp.Itemsbatch.ActivityAddNewItemIB;
import com.example.fostersoftsol03.profileageapp.Itemsbatch.ActivityDocumentItemsItemsBatch;
import com.example.fostersoftsol03.profileageapp.Itemsbatch.ActivityItemsBatch;

import org.junit.Test;

import helper.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ItemsBatchTest extends DocumentModuleTest {

    String tile() { return "Items Batch"; }

    String configKey() { return "ItemsBatch"; }

    Class<? extends Activity> listScreen() { return ActivityItemsBatch.class; }

    Class<? extends Activity> itemsScreen() { return ActivityDocumentItemsItemsBatch.class; }

    Class<? extends Activity> newItemScreen() { return ActivityAddNewItemIB.class; }

    /**
     * Prefix of the uploaded file for document 1 named "Shelf 1" with operator "Op A": fields are
     * joined by "+", and the spaces in name and operator show as underscores; the last test finds
     * the upload through it.
     */
    String fileStart() { return "IB_0700000001+Shelf_1+anna+Op_A+"; }

    /**
     * Same naming as the table checked in the first test: there the name is empty, so the table
     * becomes IB_1__ followed by the user, with two underscores side by side.
     */
    String table() { return "IB_1_Shelf_1_anna"; }

    /** The name may stay empty; the operator is required; each document takes the next index. */
    @Test
    @Override
    public void aNewDocumentNeedsAnOperatorAndAFreshName() throws Exception {
        Activity add = addScreen(moduleConfig("2"));
        assertEquals("1", field(add, R.id.tv_document_index_number));
        // Empty name and empty operator: only the operator warning is expected, since the name may
        // stay empty.
        fillDocument(add, "", "", false);
        assertTrue(shows(string(R.string.text_operator_required)));
        // The keyboard's Done on the operator field creates it too, fast if ticked.
        type(add, R.id.et_operator_stock_taking_add_document, "Op A");
        ((android.widget.CheckBox) add.findViewById(R.id.chkb_fast_scanning)).setChecked(true);
        ((android.widget.EditText) add.findViewById(R.id.et_operator_stock_taking_add_document))
                .onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        idle();
        Activity items = next(add);
        assertTrue(new DatabaseHelper(app).checkDocumentTable("IB_1__anna"));
        // Ticking the box before pressing Done is what stores fast scanning in the session.
        assertTrue(new SessionManagement(app).fastScanning());

        Activity list = leave(items);
        list.findViewById(R.id.fab_add_document_stock_taking).performClick();
        Activity again = next(list);
        // The second document takes index 2 because the first one already exists.
        assertEquals("2", field(again, R.id.tv_document_index_number));
        list = leave(newDocument(again, "Shelf 1", "Op A", false));
        ListView documents = (ListView) list.findViewById(R.id.lv_stock_taking_documents);
        idle();
        // Row 1 is the second document; the adapter builds the row directly, so it need not be on
        // screen.
        View row = documents.getAdapter().getView(1, null, documents);
        assertEquals("2", ((TextView) row.findViewById(R.id.tv_document_index_number)).getText().toString());
    }

    @Test
    public void itemDetailsAndTotals() throws Exception {
        Activity items = openDocument("2");
        barcode(items, "111");
        assertEquals("Tea", field(items, R.id.tv_item_name_update_document_item));
        // Name and sale price come from the lookup row for barcode 111.
        assertEquals("2.50", field(items, R.id.tv_saleprice_update_document_item));
        items = accept(items, "3");
        barcode(items, "111");
        // Scanning an item already in the document shows its saved quantity, 3, as the quantity
        // hint rather than as text.
        assertEquals("3", ((TextView) items.findViewById(R.id.tv_item_qty_update_document_item)).getHint().toString());
        items = accept(items, "1");
        barcode(items, "7290000000222");
        items = accept(items, "2");
        ((ViewPager) items.findViewById(R.id.vp_document_items)).setCurrentItem(2);
        idle();

        // Worked totals: three saved lines; quantity 3+1+2=6; sale price
        // 3*2.50+1*2.50+2*1.20=12.40.
        assertEquals("3", field(items, R.id.tv_total_items));
        assertEquals("6", field(items, R.id.tv_total_quantity));
        assertEquals("12.40", field(items, R.id.tv_total_sale_price));
    }

    @Test
    public void anExportShowsTheIndexBarcode() throws Exception {
        Activity items = openDocument("2");
        barcode(items, "111");
        items = accept(items, "3");
        // With the network off, leaving the document and answering Yes returns to the list, where
        // the dialog checked below is expected.
        setNetwork(false);
        items.onBackPressed();
        click(string(R.string.text_yes));
        Activity list = next(items);
        assertTrue(list instanceof ActivityItemsBatch);

        Dialog dialog = dialog();
        assertEquals("Shelf 1", ((TextView) dialog.findViewById(R.id.tv_doc_name)).getText().toString());
        assertEquals("1", ((TextView) dialog.findViewById(R.id.tv_index_number)).getText().toString());
        assertEquals("07", ((TextView) dialog.findViewById(R.id.tv_Device)).getText().toString());
        assertEquals("2407000000012", ((TextView) dialog.findViewById(R.id.tv_barcode_number)).getText().toString());
        // The red text is shown while offline and must be hidden after the online export below.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_red_text).getVisibility());
        assertNotNull(((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.img_barcode)).getDrawable()).getBitmap());
        dialog.findViewById(R.id.btn_ok).performClick();

        setNetwork(true);
        list.onContextItemSelected(menuItem(string(R.string.text_export), 0));
        // The export dialog appears asynchronously, so the wait needs a dialog other than the
        // dismissed one that also has the red-text view.
        waitFor(() -> dialog() != dialog && dialog().findViewById(R.id.tv_red_text) != null);
        assertEquals(View.GONE, dialog().findViewById(R.id.tv_red_text).getVisibility());
        // uploaded returns the file's text only when exactly one file on the customer server
        // starts with the prefix.
        assertNotNull(uploaded(fileStart()));
    }
}
