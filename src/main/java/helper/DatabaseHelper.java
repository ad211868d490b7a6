/*
 * Stores the app's data in one SQLite database: three fixed tables (an item lookup table, a log of
 * uploaded file names with times, and a list of documents), plus per-document item and order
 * tables that callers create at runtime under names they choose. onCreate builds the fixed tables
 * and onUpgrade drops and rebuilds them. A caller creates a named table, fills it in bulk inside
 * one transaction, reads it back through Cursor-returning queries, updates quantities by id or
 * item_code, and finally drops it. Table names are concatenated into the SQL text, while row
 * values go through bound arguments or ContentValues. Methods that return a Cursor leave it open,
 * and closing it is up to the caller.
 */
package helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import models.BulkinsertModelO;
import models.BulkinsertModelOP;
import models.BulkinsertModelOPdoc;

import utils.MyConstants;
import utils.MyStaticMethods;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Database Name
    private static final String DATABASE_NAME = "profitageapp.db";

    /**
     * Names of the three fixed tables. Nothing in this class reassigns them, and onCreate,
     * onUpgrade and the fixed-table helpers all use them.
     */
    private static String TABLE_LOOKUP = "lookupfile";
    private static String TABLE_UPLOADED_FILES = "rdocumentfile";
    private static String TABLE_DOCUMENTS = "listofdocs";

    /**
     * Nothing is opened here: the database file is created or upgraded on the first
     * getWritableDatabase or getReadableDatabase call.
     */
    public DatabaseHelper(Context cxt) {
        // onUpgrade runs only when DATABASE_VERSION is raised.
        super(cxt, DATABASE_NAME, null, MyConstants.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every lookup column is TEXT and the table has no key, so loading the same item twice
        // keeps both rows, and getItemByBarcode then returns both.
        String CREATE_LOOKUP_TABLE = "CREATE TABLE " + TABLE_LOOKUP + "(item_code TEXT,barcode TEXT,item_name TEXT,sale_price TEXT,cost TEXT,net_cost TEXT,supplier TEXT,department TEXT,content_desc TEXT,qty_desc TEXT,stock TEXT,special_offer TEXT)";
        // id INTEGER PRIMARY KEY aliases the rowid, so addFile leaves it unset and SQLite assigns
        // the next number.
        String UPLOADED_DOCUMENTS = "CREATE TABLE " + TABLE_UPLOADED_FILES + "(id INTEGER PRIMARY KEY,file_name TEXT,date_time TEXT)";
        String LIST_OF_DOCUMENTS = "CREATE TABLE " + TABLE_DOCUMENTS + "(id INTEGER PRIMARY KEY,document_type TEXT,document_name TEXT,operator_name TEXT,created_date TEXT,modified_date TEXT,uploaded_date TEXT,random_number TEXT,index_number TEXT)";
        db.execSQL(CREATE_LOOKUP_TABLE);
        db.execSQL(UPLOADED_DOCUMENTS);
        db.execSQL(LIST_OF_DOCUMENTS);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("onUpgrade_oooold: ", String.valueOf(oldVersion));
        Log.e("onUpgrade_newwwww: ", String.valueOf(newVersion));
        // Only the three fixed tables are dropped, so an upgrade empties the lookup data, the
        // uploaded-file log and the document list, while tables made by createTableDocument,
        // createTableDocumentOP or createTableOrder survive with their rows.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOOKUP);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_UPLOADED_FILES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOCUMENTS);

        // Rebuilding through onCreate keeps the fixed schema defined in a single place.
        onCreate(db);

    }

    /**
     * Runs a plain CREATE TABLE, so a name that already exists makes execSQL throw
     * SQLiteException; checkDocumentTable can test for the name first. SQLite numbers the id
     * column 1, 2, 3 when addItemDocument leaves it unset, and deleteItemDocument,
     * updateItemDocument and updateItemOPDocumentByID match rows on it.
     */
    public void createTableDocument(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        String strQuery = "CREATE TABLE " + tableName + "(id INTEGER PRIMARY KEY,item_code TEXT,barcode TEXT,quantity TEXT,found_flag TEXT,item_name TEXT,temp_item_name TEXT,comment_text TEXT,dec_digits TEXT)";
        db.execSQL(strQuery);
        db.close();
    }

    /**
     * Builds the same schema as createTableDocument, so addItemDocument, the getItemDocument
     * queries and the quantity updates work on tables from either method.
     */
    public void createTableDocumentOP(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        String strQuery = "CREATE TABLE " + tableName + "(id INTEGER PRIMARY KEY,item_code TEXT,barcode TEXT,quantity TEXT,found_flag TEXT,item_name TEXT,temp_item_name TEXT,comment_text TEXT,dec_digits TEXT)";
        db.execSQL(strQuery);
        db.close();
    }

    /**
     * Order rows keep ordered_quantity as loaded and entered_quantity as the value updateItemOrder
     * rewrites, both as text.
     */
    public void createTableOrder(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        String strQuery = "CREATE TABLE " + tableName + "(id INTEGER PRIMARY KEY,item_code TEXT,item_name TEXT,ordered_quantity TEXT,entered_quantity TEXT,price TEXT,custom_value1 TEXT,custom_value2 TEXT,line_comment TEXT,dec_digits TEXT)";
        db.execSQL(strQuery);
        db.close();
    }

    /**
     * Inserts every element of myData and returns the row id of the last insert only: 0 for an
     * empty list, or -1 if that last insert failed. insert reports a failure as -1 instead of
     * throwing, so a failed middle row does not stop the loop and the other rows are still
     * committed.
     */
    public long addItemOrder(ArrayList<BulkinsertModelOP> myData, String tableName) {

        SQLiteDatabase db = this.getWritableDatabase();
        long test = 0;

        // One transaction means one commit for the whole list, and an exception thrown in the loop
        // skips setTransactionSuccessful, so every row inserted so far is rolled back.
        db.beginTransaction();
        try {
            for (BulkinsertModelOP data : myData) {

                ContentValues values = new ContentValues();

                values.put("item_code", data.getItemCode());
                values.put("item_name", data.getItemName());
                values.put("ordered_quantity", data.getOrderedQuantity());
                values.put("entered_quantity", data.getEnteredQuantity());
                values.put("price", data.getItemPrice());
                values.put("custom_value1", data.getCustomValue1());
                values.put("custom_value2", data.getCustomValue2());
                values.put("line_comment", data.getLineComment());
                values.put("dec_digits", data.getDecimal());
                test = db.insert(tableName, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only when the transaction was marked successful and rolls
            // back otherwise, and the finally block makes sure it runs even on an exception.
            db.endTransaction();
        }
        return test;
    }

    /**
     * Same bulk pattern as addItemOrder. Three rows into a new empty table get ids 1, 2 and 3, and
     * the method returns 3.
     */
    public long addItemDocument(ArrayList<BulkinsertModelOPdoc> myData, String tableName) {

        SQLiteDatabase db = this.getWritableDatabase();
        long test = 0;

        db.beginTransaction();
        try {
            for (BulkinsertModelOPdoc data : myData) {

                ContentValues values = new ContentValues();

                values.put("item_code", data.getItemCode());
                values.put("barcode", data.getBarcode());
                values.put("quantity", data.getQuantity());
                values.put("found_flag", data.getFoundFlag());
                values.put("item_name", data.getItemName());
                values.put("temp_item_name", data.getTempItemName());
                values.put("comment_text", data.getCommentText());
                values.put("dec_digits", data.getDecimal());
                test = db.insert(tableName, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return test;
    }

    /**
     * Returns an open cursor over every row of the table, in whatever order SQLite yields them;
     * backupDatabaseCSV reads the rows through it.
     */
    public Cursor getAllRowsByTable(String tblName) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM  " + tblName, null);
        return cursor;
    }

    /**
     * The LIMIT 1 query is run only for its result metadata: getColumnNames returns the full
     * column list even when the table has no rows, so an empty table still produces a header.
     */
    public String[] GetAllTableColumns(String tblName) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + tblName + " LIMIT 1", null);
        String[] col = c.getColumnNames();
        c.close();
        return col;
    }

    /**
     * Walks every table listed in sqlite_master, including the android_metadata table that Android
     * adds, and pairs each name with its columns by running one extra query per table through
     * GetAllTableColumns.
     */
    public ArrayList<dbInfo> GetAllTablesNames() {
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<dbInfo> arrTbls = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                dbInfo dbInfo = new dbInfo();
                dbInfo.TableName = c.getString(c.getColumnIndex("name"));
                dbInfo.TableColumns = this.GetAllTableColumns(dbInfo.TableName);
                arrTbls.add(dbInfo);
                c.moveToNext();
            }
        }
        return arrTbls;
    }

    /**
     * Writes one comma-separated text file per table into the directory OutFileName; table
     * lookupfile, for example, becomes OutFileName/lookupfile.txt. Each file holds a header line
     * of quoted column names followed by one quoted line per row. Returns true after all tables
     * are written, or false if any write throws IOException; files finished before the failure
     * stay on disk.
     */
    public Boolean backupDatabaseCSV(String OutFileName) {

        String txtRow;
        Boolean returnCode = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            File dir = new File(OutFileName);
            // The mkdirs result is not checked, so a directory that can't be created shows up only
            // when FileWriter throws IOException, which makes the method return false.
            dir.mkdirs();
            ArrayList<dbInfo> TablesNames = GetAllTablesNames();
            for (dbInfo e : TablesNames) {
                File outFile = new File(OutFileName + "/" + e.TableName + ".txt");
                FileWriter fileWriter = new FileWriter(outFile);
                BufferedWriter out = new BufferedWriter(fileWriter);
                Cursor cursor = getAllRowsByTable(e.TableName);
                String txtHeader = "";
                for (int i = 0; i < e.TableColumns.length; i++) {
                    // A comma goes before every name except the first, so columns a and b give
                    // "a","b".
                    if (txtHeader.length() > 0) txtHeader = txtHeader + ",";
                    txtHeader = txtHeader + "\"" + e.TableColumns[i] + "\"";
                }
                txtHeader = txtHeader + "\n";
                if (cursor != null) {
                    out.write(txtHeader);
                    // The header is written only when a cursor came back, and each row's values
                    // are read in TableColumns order so they line up with the header.
                    while (cursor.moveToNext()) {
                        txtRow = "";
                        for (int i = 0; i < e.TableColumns.length; i++) {
                            if (txtRow.length() > 0) txtRow = txtRow + ",";
                            // getString returns null for a NULL column, and string concatenation
                            // writes that as the quoted text "null".
                            txtRow = txtRow + "\"" + cursor.getString(cursor.getColumnIndex(e.TableColumns[i])) + "\"";
                        }
                        txtRow = txtRow + "\n";
                        out.write(txtRow);
                    }
                    cursor.close();
                }
                out.close();
            }
            returnCode = true;
        } catch (IOException e) {
            returnCode = false;
        }
        // Closes the connection after the export; later calls reopen it through
        // getWritableDatabase or getReadableDatabase.
        db.close();
        return returnCode;
    }

    /**
     * Pairs a table name with its column names, filled in by GetAllTablesNames. As a non-static
     * inner class, each instance is tied to a DatabaseHelper.
     */
    public class dbInfo {
        public String TableName;

        public String[] TableColumns;

    }

    /**
     * Deletes the row with this id and returns the number of rows removed, 0 when no row matches.
     */
    public long deleteItemDocument(String id, String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        long result = db.delete(tableName, "id = ?", new String[]{id});
        db.close();
        return result;
    }

    /**
     * myData[0] is the row id and myData[1] the new quantity, so the array needs at least two
     * elements or an ArrayIndexOutOfBoundsException is thrown. Returns the number of rows changed.
     */
    public long updateItemDocument(String[] myData, String tableName) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("quantity", myData[1]);
        return db.update(tableName, values, "id = ?", new String[]{myData[0]});
    }

    /**
     * Matches on item_code rather than id, so every row with that code gets the same
     * entered_quantity; two rows for code A are both overwritten.
     */
    public long updateItemOrder(String[] myData, String tableName) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("entered_quantity", myData[1]);
        return db.update(tableName, values, "item_code = ?", new String[]{myData[0]});
    }

    /**
     * Updates quantity on every row whose item_code equals myData[0], whereas
     * updateItemOPDocumentByID changes only the single row whose id matches.
     */
    public long updateItemOPDocument(String[] myData, String tableName) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("quantity", myData[1]);
        return db.update(tableName, values, "item_code = ?", new String[]{myData[0]});
    }

    public long updateItemOPDocumentByID(String[] myData, String tableName) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("quantity", myData[1]);
        return db.update(tableName, values, "id = ?", new String[]{myData[0]});
    }

    /**
     * Fills the lookup table in one transaction and returns the last inserted row id. Barcodes are
     * stored after MyStaticMethods.trimLeadingZeros, so getItemByBarcode finds an item only when
     * it is given the barcode in the same trimmed form.
     */
    public long addItem(ArrayList<BulkinsertModelO> myData) {

        SQLiteDatabase db = this.getWritableDatabase();
        long test = 0;

        db.beginTransaction();
        try {
            for (BulkinsertModelO data : myData) {

                ContentValues values = new ContentValues();

                values.put("item_code", data.getItemCode());
                values.put("barcode", MyStaticMethods.trimLeadingZeros(data.getBarcode()));
                values.put("item_name", data.getItemName());
                values.put("sale_price", data.getSalePrice());
                values.put("cost", data.getCost());
                values.put("net_cost", data.getNetCost());
                values.put("supplier", data.getSupplier());
                values.put("department", data.getDepartment());
                values.put("content_desc", data.getContentDesc());
                values.put("qty_desc", data.getQuantityDesc());
                values.put("stock", data.getStock());
                values.put("special_offer", data.getSpecialOffer());

                test = db.insert(TABLE_LOOKUP, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return test;
    }

    /**
     * myData[0] is the file name and myData[1] its date_time. Returns the new row id, or -1 if the
     * insert failed.
     */
    public long addFile(String[] myData) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("file_name", myData[0]);
        values.put("date_time", myData[1]);

        long result = db.insert(TABLE_UPLOADED_FILES, null, values);
        db.close();
        return result;
    }

    /**
     * Counts rows by loading all of them into a cursor and reading getCount, so the result equals
     * the number of rows in the lookup table.
     */
    public int getItemsCount() {
        String countQuery = "SELECT * FROM " + TABLE_LOOKUP;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Counts rows the same way for any named table; a table that doesn't exist makes rawQuery
     * throw SQLiteException.
     */
    public int getDocumentItemsCount(String strTableName) {
        String countQuery = "SELECT * FROM " + strTableName;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * A null where clause removes every row but keeps the table and its schema.
     */
    public void deleteAllItems() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_LOOKUP, null, null);
    }

    public void deleteAllUploadedFiles() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_UPLOADED_FILES, null, null);
    }

    /**
     * Empties the named table without dropping it, unlike deleteDocumentTable, so the table can be
     * refilled with addItemOrder or addItemDocument.
     */
    public void deleteAllOrderItems(String strTableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(strTableName, null, null);
    }

    /**
     * Logs the query text and returns an open cursor over every row, including the id column.
     */
    public Cursor getAllItemsDocument(String tableName) {

        String selectQuery = "SELECT  * FROM " + tableName;
        Log.e("Query",selectQuery);
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        return cursor;

    }

    public Cursor getAllUploadedFiles() {

        String selectQuery = "SELECT * FROM " + TABLE_UPLOADED_FILES;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        return cursor;
    }

    /**
     * Exact match on barcode, returning every column except id. Barcodes are not unique in these
     * tables, so the cursor can hold several rows.
     */
    public Cursor getItemDocumentByBarcode(String barcode, String tableName) {

        // 1. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        // 2. build query
        Cursor cursor = db.query(tableName,
                new String[]{"item_code", "barcode", "item_name", "quantity", "found_flag", "temp_item_name","comment_text","dec_digits"}, // b. column names
                "barcode=?", // c. selections
                new String[]{barcode}, // d. selections args
                null, // e. group by
                null, // f. having
                null, // g. order by
                null); // h. limit

        return cursor;
    }

    /**
     * Exact match on item_code, returning the same columns as getItemDocumentByBarcode, with one
     * row for each line that has that code.
     */
    public Cursor getItemDocumentByItemcode(String itemcode, String tableName) {

        // 1. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        // 2. build query
        Cursor cursor = db.query(tableName,
                new String[]{"item_code", "barcode", "item_name", "quantity", "found_flag", "temp_item_name","comment_text","dec_digits"}, // b. column names
                "item_code=?", // c. selections
                new String[]{itemcode}, // d. selections args
                null, // e. group by
                null, // f. having
                null, // g. order by
                null); // h. limit

        return cursor;
    }

    /**
     * Exact match against the barcode as stored by addItem, returning all twelve lookup columns.
     */
    public Cursor getItemByBarcode(String barcode) {

        // 1. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        // 2. build query
        Cursor cursor = db.query(TABLE_LOOKUP,
                new String[]{"item_code", "barcode", "item_name", "sale_price", "cost", "net_cost", "supplier", "department", "content_desc", "qty_desc", "stock", "special_offer"}, // b. column names
                "barcode=?", // c. selections
                new String[]{barcode}, // d. selections args
                null, // e. group by
                null, // f. having
                null, // g. order by
                null); // h. limit

        return cursor;
    }

    /**
     * Substring search on three columns: input "12" matches item_code "A123". SQLite LIKE ignores
     * ASCII case, and % or _ in the input act as wildcards. Empty input becomes "%%", which
     * matches every row with a non-null value in any of the three columns.
     */
    public Cursor getSpinnerItem(String input) {

        // 1. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        // 2. build query
        Cursor cursor = db.query(TABLE_LOOKUP,
                new String[]{"barcode", "item_name"}, // b. column names
                "item_code LIKE ? OR item_name LIKE ? OR barcode LIKE ? ", // c. selections
                new String[]{"%" + input + "%", "%" + input + "%", "%" + input + "%"}, // d. selections args
                null, // e. group by
                null, // f. having
                null, // g. order by
                null); // h. limit

        return cursor;
    }

    /**
     * Same substring search, over item_code and item_name only, on a caller-named order table.
     */
    public Cursor getOrderSpinnerItem(String input, String strTableName) {

        // 1. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        // 2. build query
        Cursor cursor = db.query(strTableName,
                new String[]{"item_code", "item_name"}, // b. column names
                "item_code LIKE ? OR item_name LIKE ? ", // c. selections
                new String[]{"%" + input + "%", "%" + input + "%"}, // d. selections args
                null, // e. group by
                null, // f. having
                null, // g. order by
                null); // h. limit

        return cursor;
    }

    /**
     * The parameter is named barcode, but the code compares it with item_code.
     */
    public Cursor getItemByItemCode(String barcode) {

        // 1. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        // 2. build query
        Cursor cursor = db.query(TABLE_LOOKUP,
                new String[]{"item_code", "barcode", "item_name", "sale_price", "cost", "net_cost", "supplier", "department", "content_desc", "qty_desc", "stock", "special_offer"}, // b. column names
                "item_code=?", // c. selections
                new String[]{barcode}, // d. selections args
                null, // e. group by
                null, // f. having
                null, // g. order by
                null); // h. limit

        return cursor;
    }

    /**
     * The name mentions a barcode, but the code matches item_code, and order tables have no
     * barcode column.
     */
    public Cursor getOrderItemByBarcode(String barcode, String strTableName) {

        // 1. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        // 2. build query
        Cursor cursor = db.query(strTableName,
                new String[]{"item_code", "item_name", "ordered_quantity", "entered_quantity", "price", "custom_value1", "custom_value2", "line_comment","dec_digits"}, // b. column names
                "item_code=?", // c. selections
                new String[]{barcode}, // d. selections args
                null, // e. group by
                null, // f. having
                null, // g. order by
                null); // h. limit

        return cursor;
    }

    /**
     * IF EXISTS makes dropping a missing table a no-op rather than an error.
     */
    public void deleteDocumentTable(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + tableName);

    }

    /**
     * Drops every table whose name matches one of seven LIKE patterns. In LIKE, _ matches any
     * single character and ASCII letters match in either case, so 'ST_%' selects any name that
     * starts with st in either case and has at least one more character. None of the three fixed
     * table names, nor android_metadata, match any of the patterns.
     */
    public void deleteAllDocumentTable() {
        SQLiteDatabase db = this.getWritableDatabase();

        // All seven name lists are queried before any table is dropped.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type IS 'table' AND name LIKE 'ST_%'", null);
        Cursor c1 = db.rawQuery("SELECT name FROM sqlite_master WHERE type IS 'table' AND name LIKE 'SE_%'", null);
        Cursor c2 = db.rawQuery("SELECT name FROM sqlite_master WHERE type IS 'table' AND name LIKE 'SO_%'", null);
        Cursor c3 = db.rawQuery("SELECT name FROM sqlite_master WHERE type IS 'table' AND name LIKE 'PV_%'", null);
        Cursor c4 = db.rawQuery("SELECT name FROM sqlite_master WHERE type IS 'table' AND name LIKE 'OP_%'", null);
        Cursor c5 = db.rawQuery("SELECT name FROM sqlite_master WHERE type IS 'table' AND name LIKE 'Order_%'", null);
        Cursor c6 = db.rawQuery("SELECT name FROM sqlite_master WHERE type IS 'table' AND name LIKE 'IB_%'", null);

        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {

                // Plain DROP TABLE without IF EXISTS, using names taken straight from
                // sqlite_master.
                db.execSQL("DROP TABLE " + c.getString(c.getColumnIndex("name")));
                Log.e("ST Table Deleted: ",c.getString(c.getColumnIndex("name")));
                c.moveToNext();
            }
        }

        if (c1.moveToFirst()) {
            while (!c1.isAfterLast()) {

                db.execSQL("DROP TABLE " + c1.getString(c.getColumnIndex("name")));
                Log.e("SE Table Deleted: ",c1.getString(c.getColumnIndex("name")));
                c1.moveToNext();
            }
        }

        if (c2.moveToFirst()) {
            while (!c2.isAfterLast()) {

                db.execSQL("DROP TABLE " + c2.getString(c.getColumnIndex("name")));
                Log.e("SO Table Deleted: ",c2.getString(c.getColumnIndex("name")));
                c2.moveToNext();
            }
        }

        if (c3.moveToFirst()) {
            while (!c3.isAfterLast()) {

                db.execSQL("DROP TABLE " + c3.getString(c.getColumnIndex("name")));
                Log.e("PV Table Deleted: ",c3.getString(c.getColumnIndex("name")));
                c3.moveToNext();
            }
        }

        if (c4.moveToFirst()) {
            while (!c4.isAfterLast()) {

                db.execSQL("DROP TABLE " + c4.getString(c.getColumnIndex("name")));
                Log.e("OP Table Deleted: ",c4.getString(c.getColumnIndex("name")));
                c4.moveToNext();
            }
        }

        if (c5.moveToFirst()) {
            while (!c5.isAfterLast()) {

                db.execSQL("DROP TABLE " + c5.getString(c.getColumnIndex("name")));
                Log.e("Order Table Deleted: ",c5.getString(c.getColumnIndex("name")));
                c5.moveToNext();
            }
        }

        if (c6.moveToFirst()) {
            while (!c6.isAfterLast()) {

                db.execSQL("DROP TABLE " + c6.getString(c.getColumnIndex("name")));
                Log.e("IB Table Deleted: ",c6.getString(c.getColumnIndex("name")));
                c6.moveToNext();
            }
        }

    }

    /**
     * SUM converts quantity text that looks numeric, so rows "2" and "3.5" for the code give
     * "5.5". An aggregate always returns one row, but with no matching rows SUM yields NULL and
     * the method returns null.
     */
    public String getQtySumDocumentTable(String strTableName, String strData) {
        String total = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT SUM(quantity) AS Total FROM " + strTableName + " WHERE item_code = ?", new String[]{strData});
        if (cursor.moveToFirst()) {
            total = cursor.getString(cursor.getColumnIndex("Total"));
            db.close();
        }
        cursor.close();
        return total;

    }

    /**
     * IS compares like = but also matches when both sides are NULL. The code is trimmed before
     * binding. With no ORDER BY, moveToLast takes whichever row the query returns last and reads
     * its quantity, and the method returns "" when no row matches.
     */
    public String getLastValueDocumentTable(String strTableName, String strData) {

        String selectQuery = "SELECT * FROM " + strTableName + " WHERE item_code IS ?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{strData.trim()});
        String str = "";
        if (cursor.moveToLast()) {
            str = cursor.getString(cursor.getColumnIndex("quantity"));
        }
        cursor.close();
        return str;

    }

    /**
     * Looks up the trimmed name in sqlite_master with IS, which compares names case-sensitively,
     * and returns true when a table with that name exists.
     */
    public boolean checkDocumentTable(String strTableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type IS 'table' AND name IS ?", new String[]{strTableName.trim()});
        boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }

    /**
     * Needs at least seven elements, from document_type through random_number in that order.
     * index_number is left NULL. Returns the new row id, or -1 if the insert failed.
     */
    public long addDocument(String[] myData) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("document_type", myData[0]);
        values.put("document_name", myData[1]);
        values.put("operator_name", myData[2]);
        values.put("created_date", myData[3]);
        values.put("modified_date", myData[4]);
        values.put("uploaded_date", myData[5]);
        values.put("random_number", myData[6]);

        return db.insert(TABLE_DOCUMENTS, null, values);
    }

    /**
     * Same as addDocument, plus index_number taken from myData[7], so the array needs at least
     * eight elements.
     */
    public long addDocumentIB(String[] myData) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("document_type", myData[0]);
        values.put("document_name", myData[1]);
        values.put("operator_name", myData[2]);
        values.put("created_date", myData[3]);
        values.put("modified_date", myData[4]);
        values.put("uploaded_date", myData[5]);
        values.put("random_number", myData[6]);
        values.put("index_number", myData[7]);

        return db.insert(TABLE_DOCUMENTS, null, values);
    }

    /**
     * myData[0] selects rows by document_name, and every row with that name gets modified_date
     * from myData[1] and uploaded_date from myData[2].
     */
    public long updateDocument(String[] myData) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("modified_date", myData[1]);
        values.put("uploaded_date", myData[2]);
        return db.update(TABLE_DOCUMENTS, values, "document_name = ?", new String[]{myData[0]});
    }

    /**
     * Returns the documents whose document_type equals the given prefix. Only the six prefixes in
     * the cases are accepted; any other value, including Order_ used by deleteAllDocumentTable,
     * returns null, so callers must check for null. All six cases run the same query.
     */
    public Cursor getAllFiles(String type) {

        switch (type) {
            case "ST_":
                String selectQuery = "SELECT * FROM " + TABLE_DOCUMENTS + " WHERE document_type =?";

                SQLiteDatabase db = this.getReadableDatabase();
                Cursor cursor = db.rawQuery(selectQuery, new String[]{type});

                return cursor;

            case "SE_":
                String selectQuery1 = "SELECT * FROM " + TABLE_DOCUMENTS + " WHERE document_type =?";

                SQLiteDatabase db1 = this.getReadableDatabase();
                Cursor cursor1 = db1.rawQuery(selectQuery1, new String[]{type});

                return cursor1;

            case "SO_":
                String selectQuery2 = "SELECT * FROM " + TABLE_DOCUMENTS + " WHERE document_type =?";

                SQLiteDatabase db2 = this.getReadableDatabase();
                Cursor cursor2 = db2.rawQuery(selectQuery2, new String[]{type});

                return cursor2;

            case "PV_":
                String selectQuery3 = "SELECT * FROM " + TABLE_DOCUMENTS + " WHERE document_type =?";

                SQLiteDatabase db3 = this.getReadableDatabase();
                Cursor cursor3 = db3.rawQuery(selectQuery3, new String[]{type});

                return cursor3;

            case "OP_":
                String selectQuery4 = "SELECT * FROM " + TABLE_DOCUMENTS + " WHERE document_type =?";

                SQLiteDatabase db4 = this.getReadableDatabase();
                Cursor cursor4 = db4.rawQuery(selectQuery4, new String[]{type});

                return cursor4;

            case "IB_":
                String selectQuery5 = "SELECT * FROM " + TABLE_DOCUMENTS + " WHERE document_type =?";

                SQLiteDatabase db5 = this.getReadableDatabase();
                Cursor cursor5 = db5.rawQuery(selectQuery5, new String[]{type});

                return cursor5;

        }
        return null;
    }

    /**
     * Empties the document list but leaves each document's own item or order table in place.
     */
    public void deleteAllFiles() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_DOCUMENTS, null, null);
    }

    /**
     * Removes list entries by document_name and returns how many went; the document's own table is
     * not dropped.
     */
    public long deleteDocument(String documentName) {
        SQLiteDatabase db = this.getWritableDatabase();
        long result = db.delete(TABLE_DOCUMENTS, "document_name = ?", new String[]{documentName});
        db.close();
        return result;
    }

    public long deleteAllUploadedDocument() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes rows whose uploaded_date is not the text "0": "0" is kept and any other value is
        // deleted. A NULL uploaded_date is also kept, because a comparison with NULL is never
        // true.
        long result = db.delete(TABLE_DOCUMENTS, "uploaded_date != ?", new String[]{"0"});
        db.close();
        return result;
    }

    /**
     * Removes every log row with this file name and returns the count removed, 0 when none match.
     */
    public long deleteUploadedDocument(String fileName) {
        SQLiteDatabase db = this.getWritableDatabase();
        long result = db.delete(TABLE_UPLOADED_FILES, "file_name = ?", new String[]{fileName});
        db.close();
        return result;
    }

}
