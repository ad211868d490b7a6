/*
 * Drives the options screen end to end: logging out, reloading app parameters and the lookup
 * table, clearing or deleting documents, clearing the device, checking for and installing updates,
 * backing up the database, and exiting. Every test starts from openOptions, which logs in with a
 * JSON config, opens main and taps the final grid cell. Options are then chosen by their visible
 * titles and confirmed through yes(). Results are read back from the session, DatabaseHelper,
 * files in the app and FTP directories, toasts, dialog texts and the next started activity.
 * Several tests switch the network off or reopen the screen between steps, so later steps depend
 * on the state that earlier ones left.
 */
package com.example.fostersoftsol03.profileageapp;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import helper.DatabaseHelper;
import utils.MyStaticMethods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OptionsTest extends AppTestBase {

    /**
     * Two lookup rows of twelve comma-separated fields each, CRLF-ended. The reload tests compare
     * loaded counts against rows written from this text.
     */
    private static final String LOOKUP = "1,111,Tea,2.50,1.00,0.90,Acme,Drinks,box,0,5,0\r\n"
            + "2,222,Milk,1.20,0.80,0.70,Dairy Co,Dairy,bottle,2,9,0\r\n";

    /**
     * The options screen is reached by tapping the grid's final cell (count minus one), and the
     * next activity is cast to ActivityOptions. If a different tile comes last, the cast fails.
     */
    private ActivityOptions openOptions(JSONObject config) throws Exception {
        logIn(config);
        MainActivity main = openMain();
        GridView grid = (GridView) main.findViewById(R.id.gv_main_dialog);
        tapItem(grid, grid.getAdapter().getCount() - 1);
        return (ActivityOptions) next(main);
    }

    private void option(String title) {
        click(title);
    }

    private void yes() {
        click(string(R.string.text_yes));
    }

    /**
     * Builds a new helper on each call, so a waitFor condition built on it queries the table again
     * every time it is checked.
     */
    private int lookupCount() {
        return new DatabaseHelper(app).getItemsCount();
    }

    @Test
    public void logOutClearsTheSession() throws Exception {
        ActivityOptions options = openOptions(config());
        option("Log out");
        assertTrue(shows(string(R.string.text_are_you_sure)));
        yes();
        assertFalse(new SessionManagement(app).isExists());
        assertTrue(next(options) instanceof ActivityLogin);
    }

    @Test
    public void reloadAppParametersOpensTheLoadOptionsAndCancelReturnsToMain() throws Exception {
        ActivityOptions options = openOptions(config());
        option("Reload app parameters");
        Activity splash = next(options);
        assertTrue(shows("Online"));
        dialog().findViewById(R.id.btn_cancel_dialog).performClick();
        assertTrue(next(splash) instanceof MainActivity);
    }

    @Test
    public void reloadLookupTableFromTheCustomersServer() throws Exception {
        // Two lookup files are written to the customer's FTP directory, one of them with a line
        // much shorter than the others. The test expects 4 rows in the toast, in the table and in
        // the session.
        write(new File(ftpDir(CUSTOMER), "Lookup_1.csv"), LOOKUP + "3,333,Short line\r\n4,444,Jam,3,2,2,S,D,jar,0,1,0\r\n");
        write(new File(ftpDir(CUSTOMER), "Lookup_2.csv"), "5,555,Oil,4,3,3,S,D,bottle,0,1,0\r\n"
                + "6,666,Rice,2,1,1,S,D,bag,0,1,0\r\n");
        // A local lookup file left from before; the reload must remove it while keeping the
        // downloaded Lookup_1.csv.
        write(new File(appDir(), "Lookup_old.csv"), LOOKUP);
        openOptions(config());
        option("Reload lookup table");
        // Each file's lines are stored once.
        waitFor(() -> (string(R.string.items_loaded) + " 4").equals(toast()));
        assertEquals(4, lookupCount());
        assertFalse(new File(appDir(), "Lookup_old.csv").exists());
        assertTrue(new File(appDir(), "Lookup_1.csv").exists());
        HashMap<String, String> session = new SessionManagement(app).getDetails();
        assertEquals("4", session.get("LookupItems"));
        // LookupDate holds today's date formatted as dd/MM/yyyy in the default locale.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date()),
                session.get("LookupDate"));
    }

    @Test
    public void reloadLookupTableOffersTheLocalFilesWhenTheServerCannotBeUsed() throws Exception {
        write(new File(appDir(), "Lookup_local.csv"), LOOKUP);
        openOptions(config());
        // The network is switched off only after the screen is open, so it is the reload that
        // meets the missing connection. It then offers to use the local files instead.
        setNetwork(false);
        option("Reload lookup table");
        assertTrue(shows(string(R.string.error_no_connection)));
        yes();
        waitFor(() -> (string(R.string.items_loaded) + " 2").equals(toast()));

        setNetwork(true);
        // A wrong FTP password is reported with the wrong-details text, found among the views by
        // polling.
        openOptions(config().put("Ftp", config().getJSONObject("Ftp").put("Password", "wrong")));
        option("Reload lookup table");
        waitFor(() -> findText(string(R.string.error_wrong_ftp_details)) != null);

        // An empty username is reported at once with the no-details prompt, with no polling. The
        // local file is deleted before confirming, so the local fallback finds no lookup file.
        openOptions(config().put("Ftp", config().getJSONObject("Ftp").put("Username", "")));
        option("Reload lookup table");
        assertTrue(shows(string(R.string.error_no_ftp_details)));
        new File(appDir(), "Lookup_local.csv").delete();
        yes();
        waitFor(() -> "No Lookup file found.".equals(toast()));
    }

    /** A stock-taking document of anna's as the app makes it; an uploaded one is listed as uploaded. Returns its CSV. */
    private String addDocument(DatabaseHelper db, String document, String uploaded) throws Exception {
        // Table and file names both come from MyStaticMethods. The assertions that hard-code names
        // such as ST_count_anna depend on that format.
        db.createTableDocument(MyStaticMethods.getTableName("ST_", document, "anna"));
        db.addDocument(new String[]{"ST_", document, "op", "d", "d", uploaded, "1"});
        String file = MyStaticMethods.getFileName("ST_", document, "anna", "1", "op");
        write(new File(appDir(), file), "doc");
        // Only a document whose uploaded value is not "0" gets a file record, which pairs its file
        // name with that value.
        if (!"0".equals(uploaded)) db.addFile(new String[]{file, uploaded});
        return file;
    }

    @Test
    public void clearLookupTableAndDocuments() throws Exception {
        write(new File(appDir(), "Lookup_local.csv"), LOOKUP);
        ActivityOptions options = openOptions(config());
        setNetwork(false);
        option("Reload lookup table");
        yes();
        // The local fallback loads the two LOOKUP rows. This gives a filled lookup table that
        // clearing documents must leave untouched.
        waitFor(() -> lookupCount() == 2);

        DatabaseHelper db = new DatabaseHelper(app);
        addDocument(db, "count", "0");
        option("Clear all documents");
        yes();
        assertEquals(string(R.string.text_documents_cleared), toast());
        // Clearing documents drops the ST table, its CSV file and every ST file record. The lookup
        // file and the app config file remain.
        assertFalse(db.checkDocumentTable("ST_count_anna"));
        assertFalse(new File(appDir(), "ST_count+anna+op+1.csv").exists());
        assertTrue(new File(appDir(), "Lookup_local.csv").exists());
        assertTrue(new File(appDir(), "ProfitAgeApp.config").exists());
        assertFalse(db.getAllFiles("ST_").moveToFirst());

        // Clearing the lookup table is a separate option; it empties the rows loaded above.
        option("Clear lookup table");
        yes();
        assertEquals(string(R.string.text_lookup_table_cleared), toast());
        assertEquals(0, lookupCount());
    }

    @Test
    public void deleteUploadedDocumentsKeepsTheOthers() throws Exception {
        ActivityOptions options = openOptions(config());
        DatabaseHelper db = new DatabaseHelper(app);
        // Sets up one uploaded ST document, one open ST document, an uploaded IB batch with its
        // file record, and an order with its Order and OP tables plus an order file and a picked
        // OP file. Only the open ST document should survive the deletion.
        String sent = addDocument(db, "sent", "01/01/2026 10:00");
        String open = addDocument(db, "open", "0");
        db.createTableDocument(MyStaticMethods.getTableNameIB("IB_", "12", "batch", "anna"));
        db.addDocumentIB(new String[]{"IB_", "batch", "op", "d", "d", "01/01/2026 10:00", "3", "12"});
        db.addFile(new String[]{MyStaticMethods.getFileNameIB("IB_", "dev7", "12", "batch", "anna", "3", "op"), "d"});
        db.createTableOrder("Order_7_2601011000");
        db.createTableDocumentOP("OP_Order_7_2601011000");
        db.addFile(new String[]{"Order_7_2601011000.csv", "01/01/2026 10:00"});
        write(new File(appDir(), "Order_7_2601011000.csv"), "order");
        write(new File(appDir(), "OP_7.csv"), "picked");

        option("Delete uploaded documents");
        yes();
        assertEquals(string(R.string.text_documents_deleted), toast());
        assertFalse(new File(appDir(), sent).exists());
        assertFalse(db.checkDocumentTable("ST_sent_anna"));
        assertFalse(db.checkDocumentTable("IB_12_batch_anna"));
        assertFalse(new File(appDir(), "Order_7_2601011000.csv").exists());
        assertFalse(new File(appDir(), "OP_7.csv").exists());
        assertFalse(db.checkDocumentTable("Order_7_2601011000"));
        assertFalse(db.checkDocumentTable("OP_Order_7_2601011000"));
        assertTrue(new File(appDir(), open).exists());
        assertTrue(db.checkDocumentTable("ST_open_anna"));
        // No uploaded file record may remain once the deletion is done.
        assertFalse(db.getAllUploadedFiles().moveToFirst());
    }

    @Test
    public void clearDeviceRemovesEverythingAndGoesToLogin() throws Exception {
        write(new File(appDir(), "Lookup_local.csv"), LOOKUP);
        ActivityOptions options = openOptions(config());
        option("Clear device");
        yes();
        assertTrue(shows("The device was cleared."));
        // Clearing the device leaves the app directory fully empty, including the config file and
        // the lookup file written above.
        assertEquals(0, appDir().list().length);
        assertFalse(new SessionManagement(app).isExists());
        // The login screen is looked for only after later(2000) has run.
        later(2000);
        assertTrue(next(options) instanceof ActivityLogin);
    }

    @Test
    public void checkForUpdates() throws Exception {
        ActivityOptions options = openOptions(config());
        option("Check for updates");
        waitFor(() -> findText("No update found.") != null);

        // An APK on the options server whose name has _m_ is reported as a mandatory update; one
        // with _o_ is offered as optional.
        write(new File(ftpDir(OPTIONS_SERVER), "ProfitAgeApp_upgrade_m_1-20.apk"), "apk");
        later(2000);
        option("Check for updates");
        waitFor(() -> findText("A mandatory update is available.") != null);

        // The options screen is reopened for each later check, so each check starts from a fresh
        // screen.
        new File(ftpDir(OPTIONS_SERVER), "ProfitAgeApp_upgrade_m_1-20.apk").delete();
        write(new File(ftpDir(OPTIONS_SERVER), "ProfitAgeApp_upgrade_o_1-10.apk"), "apk");
        options = openOptions(config());
        option("Check for updates");
        waitFor(() -> findText("A new version is available. Update now?") != null);

        // With the FTP server stopped, the check reports an error instead of "no update".
        stopFtpServer();
        options = openOptions(config());
        option("Check for updates");
        waitFor(() -> findText("Error checking for updates.") != null);
    }

    @Test
    public void anUpdateFromOptionsIsDownloadedAndInstalled() throws Exception {
        write(new File(ftpDir(OPTIONS_SERVER), "ProfitAgeApp_upgrade_o_1-10.apk"), "new apk\r\n");
        ActivityOptions options = openOptions(config());
        option("Check for updates");
        waitFor(() -> findText("A new version is available. Update now?") != null);
        click(string(R.string.text_yes));
        // After Yes, the test waits for a started activity. It must be an install-package intent,
        // and the APK saved in the app directory must match the server file exactly, including its
        // CRLF ending.
        waitFor(() -> shadowOf(options).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, shadowOf(options).getNextStartedActivity().getAction());
        assertEquals("new apk\r\n", read(new File(appDir(), "ProfitAgeApp_upgrade_o_1-10.apk")));
    }

    @Test
    public void backUpTheDatabaseToFilesAndTheCustomersServer() throws Exception {
        write(new File(appDir(), "Lookup_local.csv"), LOOKUP);
        openOptions(config());
        setNetwork(false);
        option("Reload lookup table");
        yes();
        waitFor(() -> lookupCount() == 2);
        setNetwork(true);

        // The lookup rows loaded offline are what the backup writes out.
        option("Back up database");
        File lookup = new File(appDir(), "DB/lookupfile.txt");
        // The wait requires the uploaded lookupfile.txt to match the local file's length and
        // listofdocs.txt to exist. This keeps a partly written upload from passing.
        waitFor(() -> new File(ftpDir(CUSTOMER), "lookupfile.txt").length() == lookup.length()
                && new File(ftpDir(CUSTOMER), "listofdocs.txt").exists());
        // Each field of a backed-up lookup row is written in double quotes.
        assertTrue(read(lookup).contains("\"1\",\"111\",\"Tea\",\"2.50\""));
        assertTrue(new File(appDir(), "DB/listofdocs.txt").exists());
        assertTrue(new File(appDir(), "DB/rdocumentfile.txt").exists());
    }

    @Test
    public void exitAsksFirstAndBackReturnsToMain() throws Exception {
        ActivityOptions options = openOptions(config());
        option("Exit");
        assertTrue(shows(string(R.string.text_are_you_sure)));
        // Answering No leaves the screen open; pressing back afterwards returns to main.
        click(string(R.string.text_no));
        assertFalse(options.isFinishing());
        options.onBackPressed();
        assertTrue(next(options) instanceof MainActivity);
    }
}
