/*
 * Defines one suite of tests that each document-module subclass runs against its own screens,
 * table and file names, supplied through the abstract methods; quantity() may be overridden. Each
 * test logs in with a config, opens the module from Main, creates a document, then drives the
 * items screen by typed barcode, scanner result or search. It checks the database, the local CSV,
 * the uploaded copy in the FTP folder, toasts and dialogs. Screens are chained with next(), so
 * every step follows the intent the app actually fired.
 */
package com.example.fostersoftsol03.profileageapp;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import helper.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs that the document modules share (stock taking, stock entry, stock order, price check,
 * items batch), each run through one module's own screens by its subclass.
 */
public abstract class DocumentModuleTest extends ModuleTestBase {

    abstract String tile();

    abstract String configKey();

    abstract Class<? extends Activity> listScreen();

    abstract Class<? extends Activity> itemsScreen();

    abstract Class<? extends Activity> newItemScreen();

    /** The start of the exported file's name for document "Shelf 1" by "Op A", user anna. */
    abstract String fileStart();

    /** The document's table. */
    abstract String table();

    /** The quantity typed for a line, and as the CSV holds it. */
    String quantity() {
        // The export checks build the expected CSV line from this value, so the quantity typed and
        // the quantity written must match.
        return "3";
    }

    JSONObject moduleConfig(String behaviour) throws Exception {
        // Starts from the full config and changes only this module's ItemNotFoundBehavior, so
        // every other module keeps "2".
        return behaviour(config(), configKey(), behaviour);
    }

    /** Logs in, opens the module from Main and returns its new-document screen. */
    Activity addScreen(JSONObject config) throws Exception {
        // The lookup must hold Tea and Milk before login, since the tests find those items by
        // their codes and barcodes.
        lookup(TEA, MILK);
        logIn(config);
        return next(openTile(tile()));
    }

    Activity openDocument(JSONObject config, boolean fast) throws Exception {
        // Every document in these tests is named Shelf 1 with operator Op A, which is what
        // fileStart() is defined against.
        Activity items = newDocument(addScreen(config), "Shelf 1", "Op A", fast);
        assertTrue(itemsScreen().isInstance(items));
        return items;
    }

    Activity openDocument(String behaviour) throws Exception {
        return openDocument(moduleConfig(behaviour), false);
    }

    static String quantityField(Activity items) {
        return field(items, R.id.et_quantity_update_document_item);
    }

    /** Leaves the items screen without a change: back to the module's document list. */
    Activity leave(Activity items) {
        // With nothing changed, back goes straight to the document list; had the app shown an
        // export prompt instead, next() would find no started screen.
        items.onBackPressed();
        Activity list = next(items);
        assertTrue(listScreen().isInstance(list));
        return list;
    }

    @Test
    public void countALookedUpAndAnUnknownItemThenExportAndUpload() throws Exception {
        Activity items = openDocument("2");
        // An unknown code corrected to a known one is saved as found.
        barcode(items, "999");
        barcode(items, "111");
        assertEquals("Tea", field(items, R.id.tv_item_name_update_document_item));
        items = accept(items, quantity());
        // The second line keeps 999, so under behaviour 2 an item missing from the lookup is still
        // saved.
        barcode(items, "999");
        items = accept(items, quantity());

        items.onBackPressed();
        // Leaving after a change asks whether to export to CSV; yes uploads in the background, and
        // the success toast ends the wait.
        assertTrue(shows(string(R.string.text_export_to_csv)));
        click(string(R.string.text_yes));
        waitFor(() -> string(R.string.text_uploade_success1).equals(toast()));
        // Expects a header plus two lines: Tea written with flag 1 and the unknown 999 with flag
        // 0, both carrying the typed quantity.
        String[] lines = uploaded(fileStart()).split("\r?\n");
        assertEquals(3, lines.length);
        assertTrue(lines[1], lines[1].startsWith("1,111," + quantity() + ",1,"));
        assertTrue(lines[2], lines[2].startsWith("999,999," + quantity() + ",0,"));
        // A successful upload is recorded in the uploaded-files table, so that table must not be
        // empty.
        assertFalse(new DatabaseHelper(app).getAllUploadedFiles().getCount() == 0);
    }

    @Test
    public void aNewDocumentNeedsAnOperatorAndAFreshName() throws Exception {
        Activity add = addScreen(moduleConfig("2"));
        // An empty operator leaves the new-document screen showing the operator-required message.
        fillDocument(add, "Shelf 1", "", false);
        assertTrue(shows(string(R.string.text_operator_required)));

        // The keyboard's Done on the operator field creates the document too, trimmed and fast.
        type(add, R.id.et_document_name_stock_taking_add_document, "Shelf 1 ");
        type(add, R.id.et_operator_stock_taking_add_document, "Op A");
        ((android.widget.CheckBox) add.findViewById(R.id.chkb_fast_scanning)).setChecked(true);
        ((EditText) add.findViewById(R.id.et_operator_stock_taking_add_document))
                .onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        idle();
        Activity items = next(add);
        assertTrue(itemsScreen().isInstance(items));
        assertTrue(new DatabaseHelper(app).checkDocumentTable(table()));
        // The checkbox ticked before Done is kept in the session as fast scanning.
        assertTrue(new SessionManagement(app).fastScanning());

        Activity list = leave(items);
        list.findViewById(R.id.fab_add_document_stock_taking).performClick();
        Activity again = next(list);
        // Op B differs but the name Shelf 1 is taken, so the document is refused: the name must be
        // unique whatever the operator.
        fillDocument(again, "Shelf 1", "Op B", false);
        assertEquals(string(R.string.document_exists), toast());
    }

    @Test
    public void anInvalidAppUserNameCannotCreateADocument() throws Exception {
        // The '#' in the app user name is rejected before any document is made, so no screen
        // starts.
        Activity add = addScreen(moduleConfig("2").put("AppUsername", "an#na"));
        fillDocument(add, "Shelf 1", "Op A", false);
        assertTrue(shows("Invalid user name."));
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void theDocumentListOpensExportsAndDeletesDocuments() throws Exception {
        Activity list = leave(openDocument("2"));
        ListView documents = (ListView) list.findViewById(R.id.lv_stock_taking_documents);
        idle();
        assertEquals(1, documents.getAdapter().getCount());
        assertTrue(shows("Op A"));

        // Tapping the row and choosing the fast-scanning context item both open the items screen;
        // the context item also turns fast scanning on in the session.
        tapItem(documents, 0);
        assertTrue(itemsScreen().isInstance(next(list)));
        list.onContextItemSelected(menuItem(string(R.string.text_edit_fast_scanning), 0));
        assertTrue(itemsScreen().isInstance(next(list)));
        assertTrue(new SessionManagement(app).fastScanning());

        // Offline, export still writes the CSV locally and reports success, but nothing reaches
        // the FTP folder until an export with a network.
        setNetwork(false);
        rowMenu(documents, 0, R.id.layout_options_stock_taking, string(R.string.text_export));
        assertEquals(string(R.string.text_uploade_success), toast());
        assertTrue(local(fileStart()).exists());
        assertNull(uploaded(fileStart()));

        setNetwork(true);
        list.onContextItemSelected(menuItem(string(R.string.text_export), 0));
        waitFor(() -> uploaded(fileStart()) != null);

        // Delete drops the document's table and its local CSV, then returns to Main.
        rowMenu(documents, 0, R.id.layout_options_stock_taking, string(R.string.text_delete));
        assertTrue(shows(string(R.string.text_delete_document)));
        click(string(R.string.text_yes));
        assertFalse(new DatabaseHelper(app).checkDocumentTable(table()));
        assertNull(local(fileStart()));
        assertTrue(next(list) instanceof MainActivity);
    }

    @Test
    public void aDocumentWhoseTableIsGoneIsReported() throws Exception {
        Activity list = leave(openDocument("2"));
        // Dropping the table leaves a list row with no table behind it; opening it shows a toast
        // and writes the reason to ProfitAgeApp.log.
        new DatabaseHelper(app).deleteDocumentTable(table());
        tapItem((ListView) list.findViewById(R.id.lv_stock_taking_documents), 0);
        assertEquals("Invalid file, check logs", toast());
        assertTrue(read(new File(appDir(), "ProfitAgeApp.log")).contains("does not exist"));
    }

    @Test
    public void enteringAnItem() throws Exception {
        // Lowering AddCountryPrefixMinLen from 10 to 3 lets a three-digit code take the prefix:
        // 222 becomes 7290000000222, the barcode that finds Milk in the lines-page test.
        Activity items = openDocument(moduleConfig("2").put("AddCountryPrefixMinLen", "3"), false);
        View accept = items.findViewById(R.id.btn_accept_update_document_item);
        // Accepting with an empty barcode stops at the barcode-required message.
        accept.performClick();
        assertTrue(shows(string(R.string.text_barcode_required)));

        // By item code, then the 729 prefix added to a short code.
        barcode(items, "1");
        assertEquals("Tea", field(items, R.id.tv_item_name_update_document_item));
        barcode(items, "222");
        assertEquals("Milk", field(items, R.id.tv_item_name_update_document_item));
        // Milk takes 2 decimals: a third decimal is refused.
        EditText quantity = (EditText) items.findViewById(R.id.et_quantity_update_document_item);
        quantity.setText("1.5");
        // 1.5 then a 5 gives 1.55, the most two decimals allow, so the next 5 changes nothing.
        quantity.append("5");
        assertEquals("1.55", quantityField(items));
        quantity.append("5");
        assertEquals("1.55", quantityField(items));
        items = accept(items, "2");

        // In the barcode field '*' is the decimal point.
        type(items, R.id.et_barcode_update_document_item, "12*5");
        assertEquals("12.5", field(items, R.id.et_barcode_update_document_item));

        // The 13-digit code with the prefix removed finds Tea's short barcode; a '#' moves on.
        type(items, R.id.et_barcode_update_document_item, "7290000000111#");
        idle();
        assertTrue(items.findViewById(R.id.et_quantity_update_document_item).hasFocus());
        // The lookup succeeds by the short code, yet the field keeps all 13 digits as typed.
        assertEquals("7290000000111", field(items, R.id.et_barcode_update_document_item));
        assertEquals("Tea", field(items, R.id.tv_item_name_update_document_item));

        // The quantity already counted shows for an item in the document.
        barcode(items, "222");
        assertEquals(View.VISIBLE, items.findViewById(R.id.layout_existing_qty).getVisibility());
        // The hint holds Milk's saved quantity, 2 from the earlier accept; it is parsed as a
        // number so "2" and "2.00" both pass.
        assertEquals(2, Double.parseDouble(((TextView) items.findViewById(R.id.tv_item_qty_update_document_item)).getHint().toString()), 0);

        // A ten-digit code within the prefix lengths, past an int, is simply not found.
        barcode(items, "3000000000");
        // 3000000000 is above the int maximum of 2147483647; the field keeps it unchanged and no
        // item name shows.
        assertEquals("3000000000", field(items, R.id.et_barcode_update_document_item));

        // A code with two leading zeros loses one only: item code "05" is found, and stays.
        lookup("05,505,Jam,3.00,2.00,1.50,Acme,Food,jar,0,4,0");
        barcode(items, "005");
        assertEquals("05", field(items, R.id.et_barcode_update_document_item));
        assertEquals("Jam", field(items, R.id.tv_item_name_update_document_item));

        items.findViewById(R.id.btn_clear_update_document_item).performClick();
        assertEquals("", field(items, R.id.et_barcode_update_document_item));
        assertEquals("", field(items, R.id.tv_item_name_update_document_item));
    }

    @Test
    public void anEmptyQuantityIsRefused() throws Exception {
        Activity items = openDocument("2");
        barcode(items, "111");
        items.findViewById(R.id.btn_accept_update_document_item).performClick();
        assertTrue(shows(string(R.string.text_qty_required)));
        // Nothing is written to the table while the quantity is empty.
        assertEquals(0, new DatabaseHelper(app).getDocumentItemsCount(table()));
    }

    @Test
    public void searchingAndScanning() throws Exception {
        Activity items = openDocument("2");
        items.findViewById(R.id.iv_magnifier).performClick();
        // Searching with an empty field only shows the must-enter-value message.
        assertTrue(shows(string(R.string.must_enter_value)));

        type(items, R.id.et_barcode_update_document_item, "Te");
        items.findViewById(R.id.iv_magnifier).performClick();
        Spinner spinner = (Spinner) items.findViewById(R.id.items_spinner);
        // "Te" matches only Tea by name, so the spinner has one entry; tapping its row fills the
        // barcode field with Tea's barcode, 111.
        assertEquals(1, spinner.getAdapter().getCount());
        View match = spinner.getAdapter().getView(0, null, spinner);
        assertEquals("Tea", ((TextView) match.findViewById(R.id.tv_item_name)).getText().toString());
        match.findViewById(R.id.layout_spinner).performClick();
        idle();
        assertEquals("111", field(items, R.id.et_barcode_update_document_item));

        type(items, R.id.et_barcode_update_document_item, "Bread");
        items.findViewById(R.id.iv_magnifier).performClick();
        assertTrue(shows("No item found."));
        // Moves the clock on two seconds so any delayed step left by the failed search has run
        // before the scan.
        later(2000);

        items.findViewById(R.id.iv_barcode_scanner).performClick();
        Intent scan = shadowOf(items).peekNextStartedActivityForResult().intent;
        assertEquals(CaptureActivityPortrait.class.getName(), scan.getComponent().getClassName());
        // The scanner's answer comes back as the SCAN_RESULT extra; 0111 loses its leading zero
        // and finds Tea at 111.
        shadowOf(items).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "0111"));
        idle();
        assertEquals("111", field(items, R.id.et_barcode_update_document_item));
        assertEquals("Tea", field(items, R.id.tv_item_name_update_document_item));
    }

    @Test
    public void aScanWithTwoLeadingZerosLosesOneOnly() throws Exception {
        Activity items = openDocument("2");
        lookup("05,505,Jam,3.00,2.00,1.50,Acme,Food,jar,0,4,0");
        items.findViewById(R.id.et_barcode_update_document_item).requestFocus();
        items.findViewById(R.id.iv_barcode_scanner).performClick();
        Intent scan = shadowOf(items).peekNextStartedActivityForResult().intent;
        // The same rule holds through the camera: 005 becomes 05, not 5, so Jam's item code
        // matches.
        shadowOf(items).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "005"));
        idle();
        assertEquals("05", field(items, R.id.et_barcode_update_document_item));
        assertEquals("Jam", field(items, R.id.tv_item_name_update_document_item));
    }

    @Test
    public void theScannerIsHiddenWhenTheCameraIsDisabled() throws Exception {
        Activity items = openDocument(moduleConfig("2").put("DisableCamera", "1"), false);
        assertEquals(View.GONE, items.findViewById(R.id.iv_barcode_scanner).getVisibility());
    }

    @Test
    public void anUnknownItemIsRefusedUnderBehaviourZero() throws Exception {
        Activity items = openDocument("0");
        barcode(items, "999");
        // Behaviour 0 shows Item not found and leaves quantity and name empty.
        assertTrue(shows("Item not found."));
        assertEquals("", quantityField(items));
        assertEquals("", field(items, R.id.tv_item_name_update_document_item));
    }

    @Test
    public void anUnknownItemIsCreatedUnderOtherBehaviours() throws Exception {
        Activity items = openDocument("1");
        barcode(items, "999");
        // Behaviour 1 asks whether to create the item; yes opens the new-item screen with the code
        // already filled in.
        assertTrue(shows(string(R.string.text_item_not_found_create)));
        click(string(R.string.text_yes));
        Activity create = next(items);
        assertTrue(newItemScreen().isInstance(create));
        assertEquals("999", field(create, R.id.et_barcode_add_new_item));

        View accept = create.findViewById(R.id.btn_accept_add_new_item);
        accept.performClick();
        assertTrue(shows(string(R.string.text_item_required)));
        // A comma in the name and then a semicolon in the comment are each refused; only once both
        // are plain text is the item saved.
        type(create, R.id.et_item_name_add_new_item, "Jam,  jar");
        accept.performClick();
        assertTrue(shows(string(R.string.text_ivalid_itemname)));
        type(create, R.id.et_item_name_add_new_item, "Jam");
        type(create, R.id.et_comment_add_new_item, "top;shelf");
        accept.performClick();
        assertTrue(shows(string(R.string.text_ivalid_comment)));
        type(create, R.id.et_comment_add_new_item, "top shelf");
        accept.performClick();

        items = next(create);
        assertTrue(shows("Item created."));
        assertEquals("999", field(items, R.id.et_barcode_update_document_item));
        items = accept(items, quantity());
        Activity list = leaveWithoutUpload(items);
        String line = read(local(fileStart())).split("\r\n")[1];
        // The created item's name and comment follow its 0 flag in the CSV line.
        assertTrue(line, line.startsWith("999,999," + quantity() + ",0,Jam,top shelf"));
    }

    /** Leaves after a change, saving the CSV but not uploading it. */
    Activity leaveWithoutUpload(Activity items) {
        items.onBackPressed();
        click(string(R.string.text_no));
        return next(items);
    }

    @Test
    public void fastScanningSavesAFoundItemByItselfAndScansAgain() throws Exception {
        Activity items = openDocument(moduleConfig("2"), true);
        items.findViewById(R.id.iv_barcode_scanner).performClick();
        Intent scan = shadowOf(items).getNextStartedActivityForResult().intent;
        // startActivityForResult also lands in the plain started queue, so it is popped here;
        // otherwise next(items) below would find the scanner intent instead of the restarted
        // screen.
        shadowOf(items).getNextStartedActivity();
        shadowOf(items).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "111"));
        idle();
        // Right after a fast-scan hit the accept button is disabled; a second later the line is
        // saved and the items screen restarts.
        assertFalse(items.findViewById(R.id.btn_accept_update_document_item).isEnabled());
        later(1000);
        Activity restarted = next(items);
        assertTrue(itemsScreen().isInstance(restarted));
        assertEquals(1, new DatabaseHelper(app).getDocumentItemsCount(table()));
        // A camera scan opens the scanner again for the next item.
        assertEquals(CaptureActivityPortrait.class.getName(),
                shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingWithinASecondOfAFastScanSavesNothing() throws Exception {
        Activity items = openDocument(moduleConfig("2"), true);
        org.robolectric.android.controller.ActivityController<? extends Activity> screen =
                org.robolectric.Robolectric.buildActivity(itemsScreen(), items.getIntent()).setup();
        barcode(screen.get(), "111");
        // Destroying the screen before the one-second delay has passed means the pending save
        // never reaches the table.
        screen.pause().stop().destroy();
        later(1000);
        assertEquals(0, new DatabaseHelper(app).getDocumentItemsCount(table()));
    }

    @Test
    public void theLinesPageListsSearchesEditsAndDeletes() throws Exception {
        Activity items = openDocument("2");
        barcode(items, "111");
        items = accept(items, quantity());
        // Milk is entered here by its full 13-digit barcode rather than by a short code.
        barcode(items, "7290000000222");
        items = accept(items, quantity());

        ListView lines = (ListView) items.findViewById(R.id.lv_document_items_list);
        idle();
        assertEquals(2, lines.getAdapter().getCount());
        View row = lines.getAdapter().getView(1, null, lines);
        assertEquals("Milk", ((TextView) row.findViewById(R.id.tv_item_name_documet_item_list)).getText().toString());
        // The line-count column shows the 1-based position: 2 for the second line.
        assertEquals("2", ((TextView) row.findViewById(R.id.tv_line_count)).getText().toString());

        items.findViewById(R.id.fab_search_item_document_items_list).performClick();
        assertEquals(View.VISIBLE, items.findViewById(R.id.layout_search).getVisibility());
        type(items, R.id.et_search_field, "mil");
        // The filter ignores case, so "mil" matches Milk and leaves one row; clearing the text
        // brings both rows back.
        assertEquals(1, lines.getAdapter().getCount());
        type(items, R.id.et_search_field, "");

        ((ViewPager) items.findViewById(R.id.vp_document_items)).setCurrentItem(1);
        idle();
        // Edit opens the item in the edit-record screen with its barcode filled in; saving 5
        // replaces the quantity rather than adding a line, as the later row counts show.
        rowMenu(lines, 0, R.id.layout_options_document_items_list, string(R.string.text_edit));
        items = next(items);
        assertEquals(string(R.string.text_edit_record), field(items, R.id.tv_title_add_new_item));
        assertEquals("111", field(items, R.id.et_barcode_update_document_item));
        items = accept(items, "5");

        lines = (ListView) items.findViewById(R.id.lv_document_items_list);
        ((ViewPager) items.findViewById(R.id.vp_document_items)).setCurrentItem(1);
        idle();
        rowMenu(lines, 1, R.id.layout_options_document_items_list, string(R.string.text_delete));
        assertTrue(shows(string(R.string.text_delete_item)));
        click(string(R.string.text_yes));
        items = next(items);
        // After a delete the restarted screen returns to the lines page, index 1 of the pager.
        assertEquals(1, ((ViewPager) items.findViewById(R.id.vp_document_items)).getCurrentItem());
        assertEquals(1, new DatabaseHelper(app).getDocumentItemsCount(table()));

        // The long-press menu's delete marks the document changed too.
        new SessionManagement(app).clearChange();
        // The change flag was cleared just before, so isChanged afterwards shows that this delete
        // set it.
        items.onMenuItemSelected(android.view.Window.FEATURE_CONTEXT_MENU, menuItem(string(R.string.text_delete), 0));
        assertEquals(0, new DatabaseHelper(app).getDocumentItemsCount(table()));
        assertTrue(new SessionManagement(app).isChanged());
    }

    @Test
    public void leavingAfterAChangeAsksToExport() throws Exception {
        Activity items = openDocument("2");
        barcode(items, "111");
        items = accept(items, quantity());
        items.onBackPressed();
        // Cancel on the export prompt keeps the items screen open.
        click(string(R.string.text_cancel));
        assertFalse(items.isFinishing());

        Activity list = leaveWithoutUpload(items);
        assertTrue(listScreen().isInstance(list));
        assertNotNull(local(fileStart()));
        assertNull(uploaded(fileStart()));
    }

    @Test
    public void aFailedUploadOrWriteIsReportedAndNotMarkedUploaded() throws Exception {
        JSONObject config = moduleConfig("2");
        // A wrong FTP password makes the upload's login fail.
        config.getJSONObject("Ftp").put("Password", "wrong");
        Activity items = openDocument(config, false);
        barcode(items, "111");
        items = accept(items, quantity());
        items.onBackPressed();
        click(string(R.string.text_yes));
        waitFor(() -> string(R.string.text_upload_failed).equals(toast()));
        // The failed upload keeps the items screen open.
        assertFalse(items.isFinishing());

        Activity list = leaveWithoutUpload(items);
        ShadowToast.reset();
        rowMenu((ListView) list.findViewById(R.id.lv_stock_taking_documents), 0,
                R.id.layout_options_stock_taking, string(R.string.text_export));
        waitFor(() -> string(R.string.text_upload_failed).equals(toast()));
        DatabaseHelper db = new DatabaseHelper(app);
        // Nothing lands in the uploaded-files table, and the document's row keeps "0" in column 6.
        assertEquals(0, db.getAllUploadedFiles().getCount());
        // The first three characters of fileStart() are enough to find this document's row.
        android.database.Cursor document = db.getAllFiles(fileStart().substring(0, 3));
        assertTrue(document.moveToFirst());
        assertEquals("0", document.getString(6));

        // A folder where the file goes: the file can't be written, so nothing is sent.
        File file = local(fileStart());
        file.delete();
        write(new File(file, "in the way"), "");
        list.onContextItemSelected(menuItem(string(R.string.text_export), 0));
        assertEquals(string(R.string.text_export_failed), toast());
    }
}
