/*
 * Runs the shared DocumentModuleTest checks against the Stock Entry screens by supplying its tile,
 * config key, list, items and new-item activities, file-name prefix and table. It adds a test that
 * looks up items both by item code and by full barcode, then reads the totals page.
 */
package com.example.fostersoftsol03.profileageapp;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.example.fostersoftsol03.profileageapp.stockentry.ActivityAddNewItemSE;
import com.example.fostersoftsol03.profileageapp.stockentry.ActivityDocumentItemsStockEntry;
import com.example.fostersoftsol03.profileageapp.stockentry.ActivityStockEntry;

import org.junit.Test;

import helper.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StockEntryTest extends DocumentModuleTest {

    String tile() { return "Stock Entry"; }

    String configKey() { return "StockEntry"; }

    Class<? extends Activity> listScreen() { return ActivityStockEntry.class; }

    Class<? extends Activity> itemsScreen() { return ActivityDocumentItemsStockEntry.class; }

    Class<? extends Activity> newItemScreen() { return ActivityAddNewItemSE.class; }

    /**
     * The table name reuses the shelf and user parts of this prefix, joined with underscores.
     */
    String fileStart() { return "SE_Shelf_1+anna+Op_A+"; }

    String table() { return "SE_Shelf_1_anna"; }

    @Test
    public void itemDetailsAndTotals() throws Exception {
        Activity items = openDocument("2");
        // Item code "1" resolves to the item whose barcode is 111, and its description, supplier
        // and net cost fill the form.
        barcode(items, "1");
        assertEquals("box", field(items, R.id.tv_item_desc_update_document_item));
        assertEquals("Acme", field(items, R.id.tv_supplier_name_update_document_item));
        assertEquals("0.90", field(items, R.id.tv_netcost_price_update_document_item));
        items = accept(items, "3");
        // Typed by its item code, the line keeps the item's barcode.
        assertTrue(new DatabaseHelper(app).getItemDocumentByBarcode("111", table()).moveToFirst());
        barcode(items, "7290000000222");
        items = accept(items, "2");
        ((ViewPager) items.findViewById(R.id.vp_document_items)).setCurrentItem(2);
        idle();

        // Two lines were accepted, and their quantities 3 and 2 add up to 5.
        assertEquals("2", field(items, R.id.tv_total_items));
        assertEquals("5", field(items, R.id.tv_total_quantity));
        assertEquals("4.10", field(items, R.id.tv_total_net_cost_price));
        assertEquals("4.60", field(items, R.id.tv_total_cost));
    }
}
