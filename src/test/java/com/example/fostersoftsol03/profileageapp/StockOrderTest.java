/*
 * Runs the shared DocumentModuleTest checks against the Stock Order screens by supplying their
 * tile, config key, activity classes, file-name prefix and table. The extra test looks up an item
 * by its code, checks the cost, stock, net cost and supplier it shows, adds a second item by full
 * barcode and reads the totals.
 */
package com.example.fostersoftsol03.profileageapp;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.example.fostersoftsol03.profileageapp.stockorder.ActivityAddNewItemSO;
import com.example.fostersoftsol03.profileageapp.stockorder.ActivityDocumentItemsStockOrder;
import com.example.fostersoftsol03.profileageapp.stockorder.ActivityStockOrder;

import org.junit.Test;

import helper.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StockOrderTest extends DocumentModuleTest {

    String tile() { return "Stock Order"; }

    String configKey() { return "StockOrder"; }

    Class<? extends Activity> listScreen() { return ActivityStockOrder.class; }

    Class<? extends Activity> itemsScreen() { return ActivityDocumentItemsStockOrder.class; }

    Class<? extends Activity> newItemScreen() { return ActivityAddNewItemSO.class; }

    String fileStart() { return "SO_Shelf_1+anna+Op_A+"; }

    String table() { return "SO_Shelf_1_anna"; }

    @Test
    public void itemDetailsAndTotals() throws Exception {
        Activity items = openDocument("2");
        // Item code "1" leads to the item whose barcode is 111, and the stored line is then found
        // under that barcode.
        barcode(items, "1");
        assertEquals("1.00", field(items, R.id.tv_cost_update_document_item));
        assertEquals("5", field(items, R.id.tv_stock_update_document_item));
        assertEquals("0.90", field(items, R.id.tv_netcost_update_document_item));
        assertEquals("Acme", field(items, R.id.tv_supplier_name_update_document_item1));
        items = accept(items, "3");
        // Typed by its item code, the line keeps the item's barcode.
        assertTrue(new DatabaseHelper(app).getItemDocumentByBarcode("111", table()).moveToFirst());
        barcode(items, "7290000000222");
        items = accept(items, "2");
        ((ViewPager) items.findViewById(R.id.vp_document_items)).setCurrentItem(2);
        idle();

        // Two accepted lines give an item count of 2, and quantities 3 and 2 give 5.
        assertEquals("2", field(items, R.id.tv_total_items));
        assertEquals("5", field(items, R.id.tv_total_quantity));
        assertEquals("4.10", field(items, R.id.tv_total_net_cost_price));
        assertEquals("4.60", field(items, R.id.tv_total_cost));
    }
}
