package com.example.fostersoftsol03.profileageapp;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fostersoftsol03.profileageapp.orderpickup.ActivityDocumentItemsOrderPickup;
import com.example.fostersoftsol03.profileageapp.orderpickup.ActivityOrderPickup;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;

import helper.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class OrderPickupTest extends ModuleTestBase {

    static final String JAM = "3,333,Jam,3.00,2.00,1.50,Acme,Food,jar,0,4,0";
    static final String ORDER = "Order_7_2612171030.csv";

    private void offerOrder() throws Exception {
        write(new File(ftpDir(CUSTOMER), ORDER), "7,-,Corner Shop,1 High St,555-0199,Ring twice,Back door\r\n"
                + "1,Tea,4,2.50,c1,c2,fragile\r\n"
                + "2,Milk,3,1.20\r\n");
    }

    /** Opens the order list from Main and pulls it down, which downloads the server's orders. */
    private ActivityOrderPickup refreshedList(JSONObject config) throws Exception {
        lookup(TEA, MILK, JAM);
        offerOrder();
        logIn(config);
        ActivityOrderPickup list = (ActivityOrderPickup) openTile("Order Pickup");
        list.onRefresh();
        ListView orders = (ListView) list.findViewById(R.id.lv_stock_taking_documents);
        waitFor(() -> orders.getAdapter().getCount() == 1);
        return list;
    }

    /** Takes the listed order with an operator; returns its items screen. */
    private Activity take(ActivityOrderPickup list) {
        tapItem((ListView) list.findViewById(R.id.lv_stock_taking_documents), 0);
        ((EditText) dialog().findViewById(R.id.et_operator_dialog)).setText("Op A");
        dialog().findViewById(R.id.btn_accept_operator_dialog).performClick();
        waitFor(() -> org.robolectric.Shadows.shadowOf(list).peekNextStartedActivity() != null);
        return next(list);
    }

    private static void page(Activity items, int page) {
        ((ViewPager) items.findViewById(R.id.vp_document_items)).setCurrentItem(page, false);
        idle();
    }

    private Activity pick(Activity items, String code, String quantity) {
        page(items, 0);
        barcode(items, code);
        return accept(items, quantity);
    }

    private Activity takenOrder(String behaviour) throws Exception {
        return take(refreshedList(behaviour(config(), "OrderPickup", behaviour)));
    }

    @Test
    public void downloadTakePickAndExportAnOrder() throws Exception {
        ActivityOrderPickup list = refreshedList(config());
        View row = ((ListView) list.findViewById(R.id.lv_stock_taking_documents)).getChildAt(0);
        assertEquals(string(R.string.text_order) + " 7",
                ((TextView) row.findViewById(R.id.tv_document_name_stock_taking)).getText().toString());
        assertEquals("17/12/2026 10:30", ((TextView) row.findViewById(R.id.tv_created_stock_taking)).getText().toString());

        tapItem((ListView) list.findViewById(R.id.lv_stock_taking_documents), 0);
        dialog().findViewById(R.id.btn_accept_operator_dialog).performClick();
        assertTrue(shows(string(R.string.text_operator_required)));
        Activity items = take(list);
        assertTrue(items instanceof ActivityDocumentItemsOrderPickup);
        assertFalse(new File(ftpDir(CUSTOMER), ORDER).exists());
        assertTrue(read(new File(appDir(), "OP_7.csv")).startsWith("7,Op A,"));

        // Ordered lines are picked by their item code; Jam was not ordered.
        items = pick(items, "1", "4");
        items = pick(items, "2", "1");
        items = pick(items, "333", "2");

        items.onBackPressed();
        click(string(R.string.text_yes));
        waitFor(() -> uploaded("OP_7.csv") != null && uploaded("OP_7.csv").split("\r?\n").length == 4);
        String[] lines = uploaded("OP_7.csv").split("\r?\n");
        assertTrue(lines[0].startsWith("7,Op A,"));
        assertEquals("1,1,4,1,Tea,fragile", lines[1]);
        assertTrue(lines[2], lines[2].startsWith("2,2,1,1,Milk,"));
        assertTrue(lines[3], lines[3].startsWith("3,333,2,0,"));
    }
}
