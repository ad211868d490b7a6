package com.example.fostersoftsol03.profileageapp;

import android.app.Activity;

import com.example.fostersoftsol03.profileageapp.stocktaking.ActivityDocumentItems;
import com.example.fostersoftsol03.profileageapp.stocktaking.ActivityStockTakingAddDocument;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StockTakingTest extends ModuleTestBase {

    @Test
    public void countALookedUpAndAnUnknownItemThenExportAndUpload() throws Exception {
        lookup(TEA);
        logIn(config());
        Activity add = next(openTile("Stock Taking"));
        assertTrue(add instanceof ActivityStockTakingAddDocument);
        Activity items = newDocument(add, "Shelf 1", "Op A", false);
        assertTrue(items instanceof ActivityDocumentItems);

        barcode(items, "111");
        assertEquals("Tea", text(items, R.id.tv_item_name_update_document_item));
        assertEquals("box", text(items, R.id.tv_item_desc_update_document_item));
        items = accept(items, "3");
        barcode(items, "999");
        items = accept(items, "2");

        items.onBackPressed();
        assertTrue(shows(string(R.string.text_export_to_csv)));
        click(string(R.string.text_yes));
        waitFor(() -> string(R.string.text_uploade_success1).equals(toast()));
        String[] lines = uploaded("ST_Shelf_1+anna+Op_A+").split("\r?\n");
        assertEquals(3, lines.length);
        assertTrue(lines[0].startsWith("Shelf 1,Op A,"));
        assertEquals("1,111,3,1,,", lines[1]);
        assertEquals("999,999,2,0,,", lines[2]);
    }
}
