/*
 * Checks the main menu and its update check. Tiles follow the modules enabled in the config and
 * the activation date, and Back asks for confirmation. APK files placed in the updates server's
 * FTP folder drive the optional and mandatory update offers. The file name carries the kind and
 * the version: _o_1-10 shows as 1.1 and _m_1-20 as 1.2. The version last seen is kept in the
 * session, and a later start shows a dialog only for a newer one. Downloads are checked by the
 * install intent and by the copy in the app folder.
 */
package com.example.fostersoftsol03.profileageapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.example.fostersoftsol03.profileageapp.stocktaking.ActivityStockTaking;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainMenuTest extends AppTestBase {

    /**
     * Asks the adapter for every cell, so tiles scrolled out of view are counted too.
     */
    private static List<String> tiles(Activity main) {
        GridView grid = (GridView) main.findViewById(R.id.gv_main_dialog);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView title = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_option_title);
            titles.add(title.getText().toString());
        }
        return titles;
    }

    private void offerApk(String name) throws Exception {
        // The fixed content lets the install test compare the downloaded copy exactly.
        write(new File(ftpDir(UPDATES_SERVER), name), "apk\r\n");
    }

    /** An earlier start saw the running version on the server; then the server got a new one. */
    private void offerNewApk(String name) throws Exception {
        offerApk("ProfitAgeApp_upgrade_o_1-05.apk");
        openMain();
        // Removing the first file leaves only the newer one for the next start to find.
        new File(ftpDir(UPDATES_SERVER), "ProfitAgeApp_upgrade_o_1-05.apk").delete();
        offerApk(name);
    }

    @Test
    public void theMenuShowsTheEnabledModulesAndOpensThem() throws Exception {
        logIn(config().put("StockOrder", config().getJSONObject("StockOrder").put("Enabled", false)));
        MainActivity main = openMain();
        List<String> titles = tiles(main);
        // With StockOrder disabled, six tiles remain and Options is the last.
        assertEquals(6, titles.size());
        assertFalse(titles.contains(string(R.string.text_stock_order)));
        assertEquals(string(R.string.text_options), titles.get(5));

        // Tile 0 opens Stock Taking.
        tapItem((GridView) main.findViewById(R.id.gv_main_dialog), 0);
        assertTrue(next(main) instanceof ActivityStockTaking);
    }

    @Test
    public void anEndedActivationLeavesOnlyOptions() throws Exception {
        // A past activation date leaves just the Options tile and a notice.
        logIn(config().put("ActivationDate", "01/01/2020"));
        MainActivity main = openMain();
        assertTrue(shows("The activation period has ended."));
        assertEquals(1, tiles(main).size());
    }

    @Test
    public void backAsksBeforeClosing() throws Exception {
        logIn(config());
        MainActivity main = openMain();
        main.onBackPressed();
        assertTrue(shows(string(R.string.text_close_application)));
        click(string(R.string.text_no));
        assertFalse(main.isFinishing());
    }

    @Test
    public void anOptionalUpdateIsDownloadedAndInstalled() throws Exception {
        logIn(config());
        offerNewApk("ProfitAgeApp_upgrade_o_1-10.apk");
        MainActivity main = openMain();
        Dialog offer = dialog();
        assertEquals("1.1", ((TextView) offer.findViewById(R.id.tv_apk_version)).getText().toString());
        offer.findViewById(R.id.btn_yes).performClick();
        // The download completes asynchronously, so the test polls until the install activity is
        // started.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertNull(findText("Error downloading the update."));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("apk\r\n", read(new File(appDir(), "ProfitAgeApp_upgrade_o_1-10.apk")));
    }

    @Test
    public void anOptionalUpdateDeclinedIsNotOfferedAgain() throws Exception {
        logIn(config());
        offerNewApk("ProfitAgeApp_upgrade_o_1-10.apk");
        openMain();
        dialog().findViewById(R.id.btn_no).performClick();
        assertTrue(shows("You can update later from Options."));
        // Declining still records 1.1 as the seen version, which is why the next start below shows
        // no new dialog.
        assertEquals(1.1f, new SessionManagement(app).getApkVersion(), 0.001f);

        later(2000);
        Dialog before = dialog();
        openMain();
        // The dialog is unchanged from before the restart, so no offer appeared.
        assertEquals(before, dialog());
    }

    @Test
    public void aMandatoryUpdateIsDownloadedOnOkOnAFreshDevice() throws Exception {
        logIn(config());
        // Without a prior start nothing is recorded, so the first check offers 1.2 at once.
        offerApk("ProfitAgeApp_upgrade_m_1-20.apk");
        MainActivity main = openMain();
        assertEquals("1.2", ((TextView) dialog().findViewById(R.id.tv_apk_version)).getText().toString());
        dialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertNull(findText("Error downloading the update."));
        assertTrue(new File(appDir(), "ProfitAgeApp_upgrade_m_1-20.apk").exists());
    }

    @Test
    public void noNewerVersionIsRememberedWithoutADialog() throws Exception {
        logIn(config());
        offerApk("ProfitAgeApp_upgrade_o_1-05.apk");
        Dialog before = dialog();
        openMain();
        assertEquals(before, dialog());
        // 1-05 matches the running version, so it is only stored: no dialog appears, and the
        // session reads 1.05.
        assertEquals(1.05f, new SessionManagement(app).getApkVersion(), 0.001f);
    }

    @Test
    public void aFailedDownloadShowsAnError() throws Exception {
        logIn(config());
        offerApk("ProfitAgeApp_upgrade_m_1-20.apk");
        openMain();
        // Deleting the offered file after the dialog shows makes the download itself fail.
        new File(ftpDir(UPDATES_SERVER), "ProfitAgeApp_upgrade_m_1-20.apk").delete();
        dialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> findText("Error downloading the update.") != null);
    }
}
