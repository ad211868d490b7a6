package com.example.fostersoftsol03.profileageapp;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import helper.DatabaseHelper;
import models.BulkinsertModelO;

import static org.junit.Assert.assertNotNull;

/** Steps through the document modules' screens as a user would. */
public abstract class ModuleTestBase extends AppTestBase {

    /** Lookup lines: item_code, barcode, name, sale, cost, net cost, supplier, department, content, decimals, stock, offer. */
    static final String TEA = "1,111,Tea,2.50,1.00,0.90,Acme,Drinks,box,0,5,0";
    static final String MILK = "2,7290000000222,Milk,1.20,0.80,0.70,Dairy Co,Dairy,litre,2,9,0";

    /** Loads lines into the lookup table as the Options screen's reload stores them. */
    void lookup(String... lines) {
        ArrayList<BulkinsertModelO> rows = new ArrayList<>();
        for (String line : lines) {
            String[] f = line.split(",");
            BulkinsertModelO row = new BulkinsertModelO();
            row.setItemCode(f[0]);
            row.setBarcode(f[1]);
            row.setItemName(f[2]);
            row.setSalePrice(f[3]);
            row.setCost(f[4]);
            row.setNetCost(f[5]);
            row.setSupplier(f[6]);
            row.setDepartment(f[7]);
            row.setContentDesc(f[8]);
            row.setQuantityDesc(f[9]);
            row.setStock(f[10]);
            row.setSpecialOffer(f[11]);
            rows.add(row);
        }
        new DatabaseHelper(app).addItem(rows);
    }

    static JSONObject behaviour(JSONObject config, String module, String behaviour) throws Exception {
        config.getJSONObject(module).put("ItemNotFoundBehavior", behaviour);
        return config;
    }

    /** Opens Main and taps the tile with this title; returns the screen it opens. */
    static Activity openTile(String title) {
        MainActivity main = openMain();
        GridView grid = (GridView) main.findViewById(R.id.gv_main_dialog);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (title.equals(((TextView) cell.findViewById(R.id.tv_option_title)).getText().toString())) {
                tapItem(grid, i);
                return next(main);
            }
        }
        throw new AssertionError("no tile " + title);
    }

    static void type(Activity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
        idle();
    }

    /** Fills the new-document screen and accepts it. */
    static void fillDocument(Activity add, String name, String operator, boolean fast) {
        type(add, R.id.et_document_name_stock_taking_add_document, name);
        type(add, R.id.et_operator_stock_taking_add_document, operator);
        ((CheckBox) add.findViewById(R.id.chkb_fast_scanning)).setChecked(fast);
        add.findViewById(R.id.btn_accept_stock_taking_add_document).performClick();
        idle();
    }

    static Activity newDocument(Activity add, String name, String operator, boolean fast) {
        fillDocument(add, name, operator, fast);
        return next(add);
    }

    /** Types a code into the barcode field and moves on to the quantity, which looks it up. */
    static void barcode(Activity items, String code) {
        type(items, R.id.et_barcode_update_document_item, code);
        items.findViewById(R.id.et_quantity_update_document_item).requestFocus();
        idle();
    }

    /** Types the quantity and accepts; a saved line restarts the items screen. */
    static Activity accept(Activity items, String quantity) {
        ((EditText) items.findViewById(R.id.et_quantity_update_document_item)).setText(quantity);
        items.findViewById(R.id.btn_accept_update_document_item).performClick();
        idle();
        return next(items);
    }

    /** A long-press menu entry on the row at this position. */
    static MenuItem menuItem(final String title, int position) {
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
        return (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class[]{MenuItem.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getTitle":
                            return title;
                        case "getMenuInfo":
                            return info;
                        case "getItemId":
                            return 0;
                        default:
                            return method.getReturnType() == boolean.class ? false : null;
                    }
                });
    }

    /** The row at this position, scrolled into view. */
    static View row(ListView list, int position) {
        list.setSelection(position);
        later(100);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Opens a row's own menu (the view with this id in the row) and picks the entry with this title. */
    static void rowMenu(ListView list, int row, int optionsId, String title) {
        row(list, row).findViewById(optionsId).performClick();
        later(100);
        View entry = findText(title);
        assertNotNull("no menu entry " + title, entry);
        View child = entry;
        ViewParent parent = entry.getParent();
        while (!(parent instanceof ListView)) {
            child = (View) parent;
            parent = parent.getParent();
        }
        ListView menu = (ListView) parent;
        int position = menu.getPositionForView(child);
        menu.performItemClick(child, position, menu.getItemIdAtPosition(position));
        idle();
    }

    /** The document that the customer's FTP server got, whose name starts with this. */
    static String uploaded(String prefix) throws Exception {
        File[] files = ftpDir(CUSTOMER).listFiles((dir, name) -> name.startsWith(prefix));
        return files != null && files.length == 1 ? read(files[0]) : null;
    }

    static File local(String prefix) {
        File[] files = appDir().listFiles((dir, name) -> name.startsWith(prefix));
        return files != null && files.length == 1 ? files[0] : null;
    }
}
