/*
 * Exercises order pickup. An order CSV placed in the customer's FTP directory is downloaded by
 * refreshing the list, taken under an operator name, picked by scanning item codes, and exported
 * back as an OP file. The helpers chain together: refreshedList seeds three lookup items and the
 * order, take fills in the operator dialog and returns the items screen, and pick scans a code and
 * accepts a quantity from the first page. The OrderPickup behaviour value in the config decides
 * how codes outside the order are handled. All tests use files and tables named after order 7, so
 * takenOrderAgain removes them before taking the order again.
 */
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class OrderPickupTest extends ModuleTestBase {

    /**
     * A lookup item that the order does not include; picking it shows how unordered items are
     * exported.
     */
    static final String JAM = "3,333,Jam,3.00,2.00,1.50,Acme,Food,jar,0,4,0";
    /**
     * Order 7; the digits after its number give the created time shown in the list row.
     */
    static final String ORDER = "Order_7_2612171030.csv";

    private void offerOrder() throws Exception {
        // A header line holds the order number, a placeholder, customer name, address, phone and
        // two comments. Each following line holds item code, name, ordered quantity and price, and
        // only the Tea line carries three extra fields.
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
        // onRefresh is called directly. The wait ends once the single offered order is listed.
        list.onRefresh();
        ListView orders = (ListView) list.findViewById(R.id.lv_stock_taking_documents);
        waitFor(() -> orders.getAdapter().getCount() == 1);
        return list;
    }

    /** Takes the listed order with an operator; returns its items screen. */
    private Activity take(ActivityOrderPickup list) {
        // Tapping the first order opens the operator dialog; the first test shows that an empty
        // name is refused.
        tapItem((ListView) list.findViewById(R.id.lv_stock_taking_documents), 0);
        ((EditText) dialog().findViewById(R.id.et_operator_dialog)).setText("Op A");
        dialog().findViewById(R.id.btn_accept_operator_dialog).performClick();
        // The items screen is started asynchronously, so the test waits for the started intent
        // before calling next.
        waitFor(() -> org.robolectric.Shadows.shadowOf(list).peekNextStartedActivity() != null);
        return next(list);
    }

    /**
     * Moves to the page with no animation, then calls idle() so the page's views are in place
     * before they are read.
     */
    private static void page(Activity items, int page) {
        ((ViewPager) items.findViewById(R.id.vp_document_items)).setCurrentItem(page, false);
        idle();
    }

    /**
     * Scanning happens on page 0. After the accept, the totals test sees the pager on page 1.
     */
    private Activity pick(Activity items, String code, String quantity) {
        page(items, 0);
        barcode(items, code);
        return accept(items, quantity);
    }

    /**
     * Adds the OrderPickup behaviour value to the config, then refreshes the list and takes the
     * order under it.
     */
    private Activity takenOrder(String behaviour) throws Exception {
        return take(refreshedList(behaviour(config(), "OrderPickup", behaviour)));
    }

    @Test
    public void downloadTakePickAndExportAnOrder() throws Exception {
        ActivityOrderPickup list = refreshedList(config());
        View row = ((ListView) list.findViewById(R.id.lv_stock_taking_documents)).getChildAt(0);
        // The row title is the order text plus the order number. The created column is built from
        // the name's digits, read as year, month, day, hour and minute.
        assertEquals(string(R.string.text_order) + " 7",
                ((TextView) row.findViewById(R.id.tv_document_name_stock_taking)).getText().toString());
        assertEquals("17/12/2026 10:30", ((TextView) row.findViewById(R.id.tv_created_stock_taking)).getText().toString());

        tapItem((ListView) list.findViewById(R.id.lv_stock_taking_documents), 0);
        // Accepting with no operator shows the required message and keeps the dialog, which take
        // then fills in.
        dialog().findViewById(R.id.btn_accept_operator_dialog).performClick();
        assertTrue(shows(string(R.string.text_operator_required)));
        Activity items = take(list);
        assertTrue(items instanceof ActivityDocumentItemsOrderPickup);
        // Taking the order removes it from the server and writes a local OP file that starts with
        // the order number and the operator.
        assertFalse(new File(ftpDir(CUSTOMER), ORDER).exists());
        assertTrue(read(new File(appDir(), "OP_7.csv")).startsWith("7,Op A,"));

        // Ordered lines are picked by their item code; Jam was not ordered.
        items = pick(items, "1", "4");
        items = pick(items, "2", "1");
        items = pick(items, "333", "2");

        items.onBackPressed();
        click(string(R.string.text_yes));
        // The export is complete when the uploaded OP file holds the header plus three picked
        // lines.
        waitFor(() -> uploaded("OP_7.csv") != null && uploaded("OP_7.csv").split("\r?\n").length == 4);
        String[] lines = uploaded("OP_7.csv").split("\r?\n");
        assertTrue(lines[0].startsWith("7,Op A,"));
        assertEquals("1,1,4,1,Tea,fragile", lines[1]);
        assertTrue(lines[2], lines[2].startsWith("2,2,1,1,Milk,"));
        // The ordered lines carry 1 in the fourth field, while the unordered Jam line carries 0
        // there.
        assertTrue(lines[3], lines[3].startsWith("3,333,2,0,"));
    }

    @Test
    public void theOrderLinesPageAndTheTotals() throws Exception {
        // Under behaviour 2, Tea is picked up to its full ordered quantity of 4.
        Activity items = pick(takenOrder("2"), "1", "4");
        assertEquals(1, ((ViewPager) items.findViewById(R.id.vp_document_items)).getCurrentItem());
        assertEquals("Corner Shop", field(items, R.id.tv_customer_name));
        assertEquals("1 High St", field(items, R.id.tv_address));
        assertEquals("555-0199", field(items, R.id.tv_phone));
        assertEquals("Ring twice", field(items, R.id.tv_comment1));
        assertEquals("Back door", field(items, R.id.tv_comment2));

        ListView lines = (ListView) items.findViewById(R.id.lv_document_items_list);
        View tea = row(lines, 0);
        assertEquals("4", ((TextView) tea.findViewById(R.id.tv_entered_units)).getText().toString());
        assertEquals("4", ((TextView) tea.findViewById(R.id.tv_ordered_units)).getText().toString());
        // A line picked to its full ordered quantity shows the entered count in the green rgb(40,
        // 180, 99).
        assertEquals(android.graphics.Color.rgb(40, 180, 99), ((TextView) tea.findViewById(R.id.tv_entered_units)).getCurrentTextColor());
        View milk = row(lines, 1);
        assertEquals("0", ((TextView) milk.findViewById(R.id.tv_entered_units)).getText().toString());
        // Ticking the Milk row sets its entered units to the ordered 3.
        milk.findViewById(R.id.iv_tick_document_items).performClick();
        assertEquals("3", ((TextView) row(lines, 1).findViewById(R.id.tv_entered_units)).getText().toString());

        items.findViewById(R.id.fab_search_item_document_items_list).performClick();
        // The search keeps only lines matching the typed text, so "mil" leaves Milk alone.
        type(items, R.id.et_search_field, "mil");
        assertEquals(1, lines.getAdapter().getCount());

        // The totals are counted when the screen opens.
        items = org.robolectric.Robolectric.buildActivity(ActivityDocumentItemsOrderPickup.class, items.getIntent()).setup().get();
        page(items, 2);
        // Totals after reopening: 2 lines, 7 units (4 Tea plus the ticked 3 Milk), and a sale
        // total of 13.60, which equals 4 × 2.50 plus 3 × 1.20.
        assertEquals("2", field(items, R.id.tv_total_items));
        assertEquals("7", field(items, R.id.tv_total_quantity));
        assertEquals("5.70", field(items, R.id.tv_total_net_cost_price));
        assertEquals("13.60", field(items, R.id.tv_total_sale_price));
    }

    @Test
    public void editingALineReplacesItsQuantity() throws Exception {
        Activity items = pick(takenOrder("2"), "1", "4");
        // A lone "." is no quantity.
        page(items, 0);
        barcode(items, "1");
        ((EditText) items.findViewById(R.id.et_quantity_update_document_item)).setText(".");
        items.findViewById(R.id.btn_accept_update_document_item).performClick();
        assertTrue(shows(string(R.string.text_qty_required)));
        ListView lines = (ListView) items.findViewById(R.id.lv_document_items_list);
        // Edit from the row menu opens a separate edit screen. Accepting 2 there replaces the
        // earlier 4 instead of adding to it, as column 3 of the order row shows.
        rowMenu(lines, 0, R.id.layout_options_document_items_list, string(R.string.text_edit));
        items = next(items);
        assertEquals(string(R.string.text_edit_record), field(items, R.id.tv_title_add_new_item));
        items = accept(items, "2");
        android.database.Cursor order = new DatabaseHelper(app).getOrderItemByBarcode("1", "Order_7_2612171030");
        order.moveToFirst();
        assertEquals("2", order.getString(3));
    }

    @Test
    public void itemsOutsideTheOrderByBehaviour() throws Exception {
        // Under behaviour 0, the code 999 is refused as not found.
        Activity items = takenOrder("0");
        page(items, 0);
        barcode(items, "999");
        assertTrue(shows("Item not found."));

        // Under behaviour 1, the same code offers to create the item. The new item, named Honey,
        // is then added to the order table under the scanned code.
        items = takenOrderAgain("1");
        page(items, 0);
        barcode(items, "999");
        click(string(R.string.text_yes));
        Activity create = next(items);
        type(create, R.id.et_item_name_add_new_item, "Honey");
        create.findViewById(R.id.btn_accept_add_new_item).performClick();
        items = next(create);
        assertTrue(shows("Item created."));
        items = accept(items, "1");
        android.database.Cursor order = new DatabaseHelper(app).getOrderItemByBarcode("999", "Order_7_2612171030");
        assertTrue(order.moveToFirst());
        assertEquals("Honey", order.getString(1));

        // Under behaviour 2 a code with two leading zeros loses one only: item code "05" is found.
        lookup("05,505,Jam,3.00,2.00,1.50,Acme,Food,jar,0,4,0");
        items = takenOrderAgain("2");
        page(items, 0);
        barcode(items, "005");
        assertEquals("05", field(items, R.id.et_barcode_update_document_item));
        accept(items, "1");
        // The picked line is stored in the OP table under the trimmed code.
        assertTrue(new DatabaseHelper(app).getItemDocumentByBarcode("05", "OP_Order_7_2612171030").moveToFirst());
    }

    /** The same order taken afresh under another behaviour setting. */
    private Activity takenOrderAgain(String behaviour) throws Exception {
        // Drops both tables and both local files and clears Demo.matchlist. The order goes back on
        // the server through offerOrder when refreshedList runs again.
        new DatabaseHelper(app).deleteDocumentTable("OP_Order_7_2612171030");
        new DatabaseHelper(app).deleteDocumentTable("Order_7_2612171030");
        new File(appDir(), "OP_7.csv").delete();
        new File(appDir(), ORDER).delete();
        Demo.matchlist.clear();
        return takenOrder(behaviour);
    }

    @Test
    public void fastScanningSavesOneOfAnOrderedItem() throws Exception {
        ActivityOrderPickup list = refreshedList(config());
        // Fast scanning is chosen from the list's context menu for the first row, and it too asks
        // for an operator.
        list.onContextItemSelected(menuItem(string(R.string.text_edit_fast_scanning), 0));
        ((EditText) dialog().findViewById(R.id.et_operator_dialog)).setText("Op A");
        dialog().findViewById(R.id.btn_accept_operator_dialog).performClick();
        waitFor(() -> org.robolectric.Shadows.shadowOf(list).peekNextStartedActivity() != null);
        Activity items = next(list);
        page(items, 0);
        // A single scan of an ordered code, with no quantity typed, stores 1 in the order row.
        barcode(items, "1");
        later(1000);
        next(items);
        android.database.Cursor order = new DatabaseHelper(app).getOrderItemByBarcode("1", "Order_7_2612171030");
        order.moveToFirst();
        assertEquals("1", order.getString(3));
    }

    @Test
    public void theScannerIsHiddenWhenTheCameraIsDisabled() throws Exception {
        // With DisableCamera set to "1", the scanner icon is GONE rather than only invisible.
        Activity items = take(refreshedList(config().put("DisableCamera", "1")));
        assertEquals(View.GONE, items.findViewById(R.id.iv_barcode_scanner).getVisibility());
    }

    @Test
    public void anOrderGoneFromTheServerCannotBeTaken() throws Exception {
        ActivityOrderPickup list = refreshedList(config());
        // The server copy is deleted after the list was built, so taking the order ends in the
        // refresh toast.
        new File(ftpDir(CUSTOMER), ORDER).delete();
        tapItem((ListView) list.findViewById(R.id.lv_stock_taking_documents), 0);
        ((EditText) dialog().findViewById(R.id.et_operator_dialog)).setText("Op A");
        dialog().findViewById(R.id.btn_accept_operator_dialog).performClick();
        waitFor(() -> "File not found, Please refresh list".equals(toast()));
    }

    @Test
    public void theListDropsOrdersGoneFromTheServerThatWereNeverTaken() throws Exception {
        // A local order that the server no longer offers and that was never taken is removed by
        // the refresh. Order 7 is kept locally.
        write(new File(appDir(), "Order_8_2612171100.csv"), "8,-,Other,,,,\r\n1,Tea,1,2.50\r\n");
        ActivityOrderPickup list = refreshedList(config());
        assertFalse(new File(appDir(), "Order_8_2612171100.csv").exists());
        assertTrue(new File(appDir(), ORDER).exists());
        list.onBackPressed();
        assertTrue(next(list) instanceof MainActivity);
    }

    @Test
    public void aTakenOrderOpensStraightAwayAndCanBeSavedExportedOrDeleted() throws Exception {
        Activity items = pick(takenOrder("2"), "1", "4");
        // Back asks whether to upload. Cancel keeps the screen; No saves the OP file locally
        // without uploading and returns to the list.
        items.onBackPressed();
        click(string(R.string.text_cancel));
        assertFalse(items.isFinishing());
        items.onBackPressed();
        click(string(R.string.text_no));
        ActivityOrderPickup list = (ActivityOrderPickup) next(items);
        assertNull(uploaded("OP_7.csv"));
        assertTrue(read(new File(appDir(), "OP_7.csv")).contains("1,1,4,1,Tea,fragile"));

        // The first list of a run compares the local orders with the server's.
        ListView orders = (ListView) list.findViewById(R.id.lv_stock_taking_documents);
        waitFor(() -> orders.getAdapter().getCount() == 1);
        // A taken order opens its items screen straight from a tap, without the operator dialog.
        tapItem(orders, 0);
        assertTrue(next(list) instanceof ActivityDocumentItemsOrderPickup);

        // Export from the context menu uploads the saved OP file, including the picked Tea line.
        list.onContextItemSelected(menuItem(string(R.string.text_export), 0));
        waitFor(() -> string(R.string.text_uploade_success1).equals(toast()));
        assertTrue(uploaded("OP_7.csv").contains("1,1,4,1,Tea,fragile"));

        // Deleting removes both local files and both tables.
        rowMenu(orders, 0, R.id.layout_options_stock_taking, string(R.string.text_delete));
        assertTrue(shows(string(R.string.text_delete_document)));
        click(string(R.string.text_yes));
        assertFalse(new File(appDir(), "OP_7.csv").exists());
        assertFalse(new File(appDir(), ORDER).exists());
        assertFalse(new DatabaseHelper(app).checkDocumentTable("Order_7_2612171030"));
        assertFalse(new DatabaseHelper(app).checkDocumentTable("OP_Order_7_2612171030"));
    }

    @Test
    public void aFailedUploadIsReportedAndTheOrderIsNotMarkedUploaded() throws Exception {
        Activity items = pick(takenOrder("2"), "1", "4");
        // With the FTP server stopped, the upload fails. The screen stays open and no uploaded
        // file record is written.
        stopFtpServer();
        items.onBackPressed();
        click(string(R.string.text_yes));
        waitFor(() -> string(R.string.text_upload_failed).equals(toast()));
        assertFalse(items.isFinishing());
        assertEquals(0, new DatabaseHelper(app).getAllUploadedFiles().getCount());
    }
}
