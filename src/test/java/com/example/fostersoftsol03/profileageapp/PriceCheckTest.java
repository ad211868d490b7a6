/*
 * Runs the shared document-module tests against Price Check by supplying its tile title, config
 * key, list, items and new-item screens, file prefix and table name. It adds tests for the places
 * where a sale price takes the place of a quantity. The overrides change what an empty entry and a
 * fast scan store: both save the lookup's sale price. The extra tests cover the item details shown
 * after a scan, the last-price hint, the count on the totals page, and a price edited to a lone
 * dot.
 */
package com.example.fostersoftsol03.profileageapp;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fostersoftsol03.profileageapp.priceverification.ActivityAddNewItemPV;
import com.example.fostersoftsol03.profileageapp.priceverification.ActivityDocumentItemsPriceV;
import com.example.fostersoftsol03.profileageapp.priceverification.ActivityPriceVerification;

import org.junit.Test;

import helper.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PriceCheckTest extends DocumentModuleTest {

    String tile() { return "Price Check"; }

    String configKey() { return "PriceCheck"; }

    Class<? extends Activity> listScreen() { return ActivityPriceVerification.class; }

    Class<? extends Activity> itemsScreen() { return ActivityDocumentItemsPriceV.class; }

    Class<? extends Activity> newItemScreen() { return ActivityAddNewItemPV.class; }

    String fileStart() { return "PV_Shelf_1+anna+Op_A+"; }

    /**
     * The table name is built from the prefix, document name and user, joined by underscores.
     */
    String table() { return "PV_Shelf_1_anna"; }

    @Override
    String quantity() {
        // A price-shaped value, because this module records a sale price where the other modules
        // record a quantity.
        return "2.45";
    }

    /** Accept on an empty price a second time saves the lookup's sale price. */
    @Test
    @Override
    public void anEmptyQuantityIsRefused() throws Exception {
        Activity items = openDocument("2");
        barcode(items, "1");
        // The first Accept on an empty price saves nothing. The second saves the lookup's 2.50 for
        // item code 1.
        items.findViewById(R.id.btn_accept_update_document_item).performClick();
        idle();
        assertEquals(0, new DatabaseHelper(app).getDocumentItemsCount(table()));
        items.findViewById(R.id.btn_accept_update_document_item).performClick();
        idle();
        assertTrue(itemsScreen().isInstance(next(items)));
        android.database.Cursor line = new DatabaseHelper(app).getAllItemsDocument(table());
        line.moveToFirst();
        assertEquals("2.50", line.getString(3));
        // Typed by its item code, the line keeps the item's barcode.
        assertEquals("111", line.getString(2));
    }

    @Test
    public void itemDetailsTheLastPriceAndTheLineCount() throws Exception {
        Activity items = openDocument("2");
        // In this module the quantity label reads as the sale price.
        assertEquals(string(R.string.text_sale_price), field(items, R.id.tv_qty_update_document_item));
        barcode(items, "7290000000222");
        assertEquals("Milk", field(items, R.id.tv_item_name_update_document_item));
        assertEquals("Dairy Co", field(items, R.id.tv_supplier_name_update_document_item));
        assertEquals("0.70", field(items, R.id.tv_netcost_price_update_document_item));
        assertEquals("Dairy", field(items, R.id.tv_department_update_document_item));
        assertEquals("1.20", field(items, R.id.tv_saleprice_update_document_item));
        items = accept(items, "1.15");

        // The price recorded last for the item, found by its item code.
        barcode(items, "7290000000222");
        assertEquals("1.15", ((TextView) items.findViewById(R.id.tv_item_qty_update_document_item)).getHint().toString());
        // A second line for the same item is counted on its own, so the totals page shows 2.
        items = accept(items, "1.10");

        ((ViewPager) items.findViewById(R.id.vp_document_items)).setCurrentItem(2);
        idle();
        assertEquals("2", field(items, R.id.tv_total_items));
    }

    /** Fast scanning saves the lookup's sale price. */
    @Test
    @Override
    public void fastScanningSavesAFoundItemByItselfAndScansAgain() throws Exception {
        // The shared fast-scan test runs first. This override only checks that column 3 of the
        // saved line holds the lookup's 2.50.
        super.fastScanningSavesAFoundItemByItselfAndScansAgain();
        android.database.Cursor line = new DatabaseHelper(app).getAllItemsDocument(table());
        line.moveToFirst();
        assertEquals("2.50", line.getString(3));
    }

    /** A price edited to a lone "." is stored as 0. */
    @Test
    public void aPriceEditedToALoneDotIsZero() throws Exception {
        Activity items = openDocument("2");
        barcode(items, "111");
        items = accept(items, "1.5");
        ((ViewPager) items.findViewById(R.id.vp_document_items)).setCurrentItem(1);
        idle();
        rowMenu((ListView) items.findViewById(R.id.lv_document_items_list), 0,
                R.id.layout_options_document_items_list, string(R.string.text_edit));
        // Editing the 1.5 line to "." is accepted and stored as 0.00.
        accept(next(items), ".");
        android.database.Cursor line = new DatabaseHelper(app).getAllItemsDocument(table());
        line.moveToFirst();
        assertEquals("0.00", line.getString(3));
    }
}
