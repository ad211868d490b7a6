/*
 * Runs the shared DocumentModuleTest checks against the Stock Taking screens by supplying their
 * tile, config key, activity classes, file-name prefix and table. The extra test adds two items by
 * barcode and checks the totals page, which here shows a sale-price total instead of a cost total.
 */
package com.example.fostersoftsol03.profileageapp;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.example.fostersoftsol03.profileageapp.stocktaking.ActivityAddNewItem;
import com.example.fostersoftsol03.profileageapp.stocktaking.ActivityDocumentItems;
import com.example.fostersoftsol03.profileageapp.stocktaking.ActivityStockTaking;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StockTakingTest extends DocumentModuleTest {

    String tile() { return "Stock Taking"; }

    String configKey() { return "StockTaking"; }

    Class<? extends Activity> listScreen() { return ActivityStockTaking.class; }

    Class<? extends Activity> itemsScreen() { return ActivityDocumentItems.class; }

    Class<? extends Activity> newItemScreen() { return ActivityAddNewItem.class; }

    String fileStart() { return "ST_Shelf_1+anna+Op_A+"; }

    String table() { return "ST_Shelf_1_anna"; }

    @Test
    public void itemDetailsAndTotals() throws Exception {
        Activity items = openDocument("2");
        // Unlike the other two document tests, this one enters the item by its barcode 111 rather
        // than by its item code.
        barcode(items, "111");
        assertEquals("box", field(items, R.id.tv_item_desc_update_document_item));
        items = accept(items, "3");
        barcode(items, "7290000000222");
        items = accept(items, "2");
        ((ViewPager) items.findViewById(R.id.vp_document_items)).setCurrentItem(2);
        idle();

        assertEquals("2", field(items, R.id.tv_total_items));
        assertEquals("5", field(items, R.id.tv_total_quantity));
        assertEquals("4.10", field(items, R.id.tv_total_net_cost_price));
        // Beside count, quantity and net cost, this screen totals the sale price.
        assertEquals("9.90", field(items, R.id.tv_total_sale_price));
    }
}
