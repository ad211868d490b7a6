/*
 * Keeps the app's configuration, current document, current item, an index number and an APK
 * version in five separate Android SharedPreferences files. The constructor opens every file and
 * takes one Editor for each, and the methods below reuse those handles. Each setter writes through
 * the matching editor and commits at once. Each getter reads back either a single value or a fresh
 * HashMap, using a fixed default for any key that is missing. The clear methods each empty one
 * whole file and leave the other four files as they were.
 */
package com.example.fostersoftsol03.profileageapp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Several instances built from the same Context read and write the same stored files, so a value
 * committed through one instance can be read through another instance's getters.
 */
public class SessionManagement {

    // Shared Preferences
    private SharedPreferences pref;

    // Editor for Shared preferences
    private SharedPreferences.Editor editor;

    // Shared Preferences
    private SharedPreferences pref1;

    // Editor for Shared preferences
    private SharedPreferences.Editor editor1;

    // Shared Preferences
    private SharedPreferences pref2;

    // Editor for Shared preferences
    private SharedPreferences.Editor editor2;

    /**
     * Handle and editor for the IndexNumber file, whose only key is KEY_INDEX_NUMBER, written by
     * setIndexNumber. This is separate from the index number kept in DocumentInfo, so the two
     * values can differ.
     */
    private SharedPreferences pref3;
    private SharedPreferences.Editor editor3;

    /**
     * Handle and editor for the ApkVersion file, which holds one float from setApkVersion. None of
     * the clear methods touch it, so the value survives logoutUser.
     */
    private SharedPreferences pref4;
    private SharedPreferences.Editor editor4;

    // Context
    private Context _context;

    // Shared pref mode
    private int PRIVATE_MODE = 0;

    // Sharedpref file name
    private static final String PREF_NAME = "ConfigurationFile";

    /**
     * ConfigurationFile holds login, module, lookup and change flags. DocumentInfo holds the
     * current document plus the camera and fast-scanning flags. ItemInfo holds the current item.
     */
    private static final String PREF_NAME1 = "DocumentInfo";

    private static final String PREF_NAME2 = "ItemInfo";

    private static final String PREF_NAME3 = "IndexNumber";

    private static final String PREF_NAME4 = "ApkVersion";

    // All Shared Preferences Keys
    public static final String IS_LOGIN = "IsLogin";

    // User name (make variable public to access from outside)
    public static final String KEY_USERNAME = "AppUsername";

    /**
     * Each public key is used both as the stored preference key and as the key in the HashMaps
     * returned by the getters, so callers read results with the same constant.
     */
    public static final String KEY_CUSTOMER_NAME = "CustomerName";

    // Password (make variable public to access from outside)
    public static final String KEY_PASSWORD = "AppPassword";

    public static final String KEY_SUPPORT_NAME = "SupportName";

    public static final String KEY_TELEPHONE = "SupportPhone";

    public static final String KEY_COUNTRY_PREFIX = "CountryPrefix";

    public static final String KEY_DEVICE_ID = "DeviceID";

    public static final String KEY_COUNTRY_PREFIX_MIN = "AddCountryPrefixMinLen";

    public static final String KEY_COUNTRY_PREFIX_MAX = "AddCountryPrefixMaxLen";

    public static final String KEY_STOCK_TAKING = "StockTaking";

    public static final String KEY_ITEMS_BATCH = "ItemsBatch";

    public static final String KEY_STOCK_ENTRY = "StockEntry";

    public static final String KEY_ORDER_PICKUP = "OrderPickup";

    public static final String KEY_DISABLE_CAMERA = "DisableCamera";

    public static final String KEY_PRICE_CHECK = "PriceCheck";

    public static final String KEY_STOCK_ORDER = "StockOrder";

    public static final String KEY_VERSION = "Version";

    public static final String KEY_RELEASE_DATE = "ReleaseDate";

    public static final String KEY_STOCK_TAKING_BEHAVIOUR = "StockTakingBehavior";

    public static final String KEY_BEHAVIOUR = "ItemNotFoundBehavior";

    public static final String KEY_ITEMS_BATCH_BEHAVIOUR = "ItemsBatchBehavior";

    public static final String KEY_STOCK_ENTRY_BEHAVIOUR = "StockEntryBehavior";

    public static final String KEY_STOCK_ORDER_BEHAVIOUR = "StockOrderBehavior";

    public static final String KEY_ORDER_PICKUP_BEHAVIOUR = "OrderPickupBehavior";

    public static final String KEY_PRICE_CHECK_BEHAVIOUR = "PriceCheckBehavior";

    public static final String KEY_LANGUAGE = "Language";

    public static final String KEY_FTP = "Ftp";

    public static final String KEY_ACTIVATION_DATE = "ActivationDate";

    public static final String KEY_FTP_ADDRESS = "Address";

    public static final String KEY_FTP_USERNAME = "Username";

    public static final String KEY_FTP_PASSWORD = "Password";

    /**
     * Boolean kept in ConfigurationFile and toggled by setChange and clearChange. logoutUser and
     * sessionCleared also wipe it, after which isChanged reads false.
     */
    public static final String IS_CHANGED = "IsChanged";

    public static final String KEY_ADMIN_PASSWORD = "AdminPassword";

    public static final String IS_MANAGER_PASSWORD = "IsManagerPassword";

    public static final String KEY_MANAGER_PASSWORD = "ManagerPassword";

    public static final String KEY_USER_CONFIG_ID = "ConfigUserID";

    public static final String KEY_LOOKUP_DATE = "LookupDate";

    public static final String KEY_LOOKUP_ITEMS = "LookupItems";

    public static final String KEY_APK_NAME = "apk_name";

    private static final String KEY_IS_LOAD_FIRST_TIME = "is_load_first_time";

    /**
     * Private, so it is reachable only through setCamera and getCamera. It lives in DocumentInfo,
     * not in ConfigurationFile beside KEY_DISABLE_CAMERA.
     */
    private static final String KEY_IS_CAMERA = "is_camera";

    public static final String KEY_DOCUMENT_NAME = "document_name";

    public static final String KEY_OPERATOR_NAME = "operator_name";

    public static final String KEY_MODIFIED_DATE = "modified_name";

    public static final String KEY_CREATED_DATE = "created_name";

    public static final String KEY_UPLOADED_DATE = "uploaded_name";

    public static final String KEY_RANDOM_NUMBER = "random_number";

    public static final String KEY_ITEM_NAME = "item_name";

    public static final String KEY_BARCODE = "barcode";

    public static final String KEY_COMMENT = "comment";

    public static final String KEY_ITEM_CODE = "item_code";

    public static final String KEY_FLAG = "flag";

    public static final String KEY_QTY = "quantity";

    public static final String KEY_AFTER_EDIT = "after_edit";

    public static final String KEY_DECIMAL = "decimal";

    public static final String KEY_ENABLED = "Enabled";

    public static final String KEY_ID = "item_id";

    /**
     * Written by both setDocumentInfo variants and read only by fastScanning. getDocumentInfo's
     * map does not include it.
     */
    private static final String KEY_FAST_SCANNING = "fast_scanning";

    /**
     * Used in two files: DocumentInfo, through setDocumentInfoIB and getDocumentInfo, and
     * IndexNumber, through setIndexNumber and getIndexNumber.
     */
    public static final String KEY_INDEX_NUMBER = "index_number";

    public static final String KEY_APK_VERSION = "apk_version";

    // Constructor
    public SessionManagement(Context context) {
        // Every later write reuses the editors taken here, so each file is opened only once. A
        // null Context makes the next line throw a NullPointerException.
        this._context = context;
        // PRIVATE_MODE is 0, the value of Context.MODE_PRIVATE, so the file is private to this
        // app.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        pref1 = _context.getSharedPreferences(PREF_NAME1, PRIVATE_MODE);
        editor1 = pref1.edit();
        pref2 = _context.getSharedPreferences(PREF_NAME2, PRIVATE_MODE);
        editor2 = pref2.edit();
        pref3 = _context.getSharedPreferences(PREF_NAME3, PRIVATE_MODE);
        editor3 = pref3.edit();
        pref4 = _context.getSharedPreferences(PREF_NAME4, PRIVATE_MODE);
        editor4 = pref4.edit();
    }

    /**
     * Create login session
     * */

    public void createSession(String strSupportName, String strTelephone,
                              String strCountryPrefixMin, String strCountryPrefixMax,
                              String strCustomerName, String strAppUsername,
                              String strAppPassword, String strLanguage,
                              String strCountryPrefix, String strActivationDate,
                              String strDeviceID, boolean stockTaking,
                              boolean stockEntry, boolean orderPickup,
                              boolean priceCheck, boolean stockOrder,
                              String strStockTakingBehaviour,
                              String strStockEntryBehaviour,
                              String strStockOrderBehaviour,
                              String strPriceCheckBehaviour,
                              String strOrderPickupBehaviour,
                              String strFTPAddress, String strFTPUsername,
                              String strFTPPassword,  String strVersion,  String strReleaseDate,
                              String strManagerPassword, String strConfigId,
                              boolean itemsBatch, String itemsBatchBehaviour, String strDisableCamera) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);
        // All arguments go into ConfigurationFile in one commit. getEnabledDetails reads the
        // booleans back and getDetails reads the strings. Editor.putString with a null value acts
        // as remove, so a null strCustomerName, for example, leaves no customer name key and
        // isExists then returns false.
        editor.putBoolean(KEY_STOCK_TAKING, stockTaking);
        editor.putBoolean(KEY_ITEMS_BATCH, itemsBatch);
        editor.putBoolean(KEY_STOCK_ENTRY, stockEntry);
        editor.putBoolean(KEY_ORDER_PICKUP, orderPickup);
        editor.putBoolean(KEY_PRICE_CHECK, priceCheck);
        editor.putBoolean(KEY_STOCK_ORDER, stockOrder);
        editor.putString(KEY_SUPPORT_NAME, strSupportName);
        editor.putString(KEY_TELEPHONE, strTelephone);
        editor.putString(KEY_COUNTRY_PREFIX_MIN, strCountryPrefixMin);
        editor.putString(KEY_COUNTRY_PREFIX_MAX, strCountryPrefixMax);
        editor.putString(KEY_CUSTOMER_NAME, strCustomerName);
        editor.putString(KEY_USERNAME, strAppUsername);
        editor.putString(KEY_PASSWORD, strAppPassword);
        editor.putString(KEY_DISABLE_CAMERA, strDisableCamera);
        editor.putString(KEY_LANGUAGE, strLanguage);
        editor.putString(KEY_COUNTRY_PREFIX, strCountryPrefix);
        editor.putString(KEY_ACTIVATION_DATE, strActivationDate);
        editor.putString(KEY_DEVICE_ID, strDeviceID);
        editor.putString(KEY_FTP_ADDRESS, strFTPAddress);
        editor.putString(KEY_FTP_USERNAME, strFTPUsername);
        editor.putString(KEY_FTP_PASSWORD, strFTPPassword);
        editor.putString(KEY_VERSION, strVersion);
        editor.putString(KEY_RELEASE_DATE, strReleaseDate);
        editor.putString(KEY_MANAGER_PASSWORD, strManagerPassword);
        editor.putString(KEY_STOCK_TAKING_BEHAVIOUR, strStockTakingBehaviour);
        editor.putString(KEY_ITEMS_BATCH_BEHAVIOUR, itemsBatchBehaviour);
        editor.putString(KEY_STOCK_ORDER_BEHAVIOUR, strStockOrderBehaviour);
        editor.putString(KEY_STOCK_ENTRY_BEHAVIOUR, strStockEntryBehaviour);
        editor.putString(KEY_ORDER_PICKUP_BEHAVIOUR, strOrderPickupBehaviour);
        editor.putString(KEY_PRICE_CHECK_BEHAVIOUR, strPriceCheckBehaviour);
        editor.putString(KEY_USER_CONFIG_ID, strConfigId);
        editor.putString(KEY_DEVICE_ID, strDeviceID);
        // commit writes synchronously on the calling thread and returns a success boolean. The
        // result is discarded here, so callers get no report of a failed write.
        editor.commit();
    }

    /**
     * Store lookup date and items
     * */

    public void sessionLookup(String strDate,
                              String strItems) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);
        // Lookup values share ConfigurationFile with the login data, so logoutUser and
        // sessionCleared remove them as well. getDetails returns them under KEY_LOOKUP_DATE and
        // KEY_LOOKUP_ITEMS.
        editor.putString(KEY_LOOKUP_DATE, strDate);
        editor.putString(KEY_LOOKUP_ITEMS, strItems);
        editor.commit();
    }

    /**
     * Create name session
     * */

    public void setapkName(String name) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);
        // Like sessionLookup, this also sets IS_LOGIN to true. getDetails falls back to "dummy
        // name" when this key was never written or has been cleared.
        editor.putString(KEY_APK_NAME, name);
        editor.commit();
    }



    /**
     * Get stored session data
     * */

    public HashMap<String, String> getDetails(){

        // Builds a new map from ConfigurationFile on every call. Absent keys map to null, except
        // KEY_APK_NAME. IS_LOGIN and the module booleans are not in this map; getEnabledDetails
        // returns the module flags.
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_SUPPORT_NAME, pref.getString(KEY_SUPPORT_NAME, null));

        user.put(KEY_TELEPHONE, pref.getString(KEY_TELEPHONE, null));

        user.put(KEY_COUNTRY_PREFIX_MIN, pref.getString(KEY_COUNTRY_PREFIX_MIN, null));

        user.put(KEY_COUNTRY_PREFIX_MAX, pref.getString(KEY_COUNTRY_PREFIX_MAX, null));

        user.put(KEY_CUSTOMER_NAME, pref.getString(KEY_CUSTOMER_NAME, null));

        user.put(KEY_USERNAME, pref.getString(KEY_USERNAME, null));

        user.put(KEY_PASSWORD, pref.getString(KEY_PASSWORD, null));

        user.put(KEY_LANGUAGE, pref.getString(KEY_LANGUAGE, null));

        user.put(KEY_COUNTRY_PREFIX, pref.getString(KEY_COUNTRY_PREFIX, null));

        user.put(KEY_FTP, pref.getString(KEY_FTP, null));

        user.put(KEY_ACTIVATION_DATE, pref.getString(KEY_ACTIVATION_DATE, null));

        user.put(KEY_FTP_ADDRESS, pref.getString(KEY_FTP_ADDRESS, null));

        user.put(KEY_FTP_USERNAME, pref.getString(KEY_FTP_USERNAME, null));

        user.put(KEY_FTP_PASSWORD, pref.getString(KEY_FTP_PASSWORD, null));

        user.put(KEY_VERSION, pref.getString(KEY_VERSION, null));

        user.put(KEY_RELEASE_DATE, pref.getString(KEY_RELEASE_DATE, null));

        user.put(KEY_STOCK_TAKING_BEHAVIOUR, pref.getString(KEY_STOCK_TAKING_BEHAVIOUR, null));

        user.put(KEY_ITEMS_BATCH_BEHAVIOUR, pref.getString(KEY_ITEMS_BATCH_BEHAVIOUR, null));

        user.put(KEY_STOCK_ENTRY_BEHAVIOUR, pref.getString(KEY_STOCK_ENTRY_BEHAVIOUR, null));

        user.put(KEY_STOCK_ORDER_BEHAVIOUR, pref.getString(KEY_STOCK_ORDER_BEHAVIOUR, null));

        user.put(KEY_ORDER_PICKUP_BEHAVIOUR, pref.getString(KEY_ORDER_PICKUP_BEHAVIOUR, null));

        user.put(KEY_PRICE_CHECK_BEHAVIOUR, pref.getString(KEY_PRICE_CHECK_BEHAVIOUR, null));

        user.put(KEY_LOOKUP_DATE, pref.getString(KEY_LOOKUP_DATE, null));

        user.put(KEY_LOOKUP_ITEMS, pref.getString(KEY_LOOKUP_ITEMS, null));

        user.put(KEY_MANAGER_PASSWORD, pref.getString(KEY_MANAGER_PASSWORD, null));

        user.put(KEY_USER_CONFIG_ID, pref.getString(KEY_USER_CONFIG_ID, null));

        user.put(KEY_APK_NAME, pref.getString(KEY_APK_NAME, "dummy name"));

        user.put(KEY_DEVICE_ID, pref.getString(KEY_DEVICE_ID, null));

        user.put(KEY_DISABLE_CAMERA, pref.getString(KEY_DISABLE_CAMERA, null));

        // return user
        return user;
    }

    /**
     * Get stored enabled-module flags
     * */

    public HashMap<String, Boolean> getEnabledDetails(){

        // Each module flag defaults to false. Before createSession, or after logoutUser, every
        // entry is therefore present and false rather than missing.
        HashMap<String, Boolean> user = new HashMap<String, Boolean>();
        user.put(KEY_STOCK_TAKING, pref.getBoolean(KEY_STOCK_TAKING, false));

        user.put(KEY_ITEMS_BATCH, pref.getBoolean(KEY_ITEMS_BATCH, false));

        user.put(KEY_STOCK_ENTRY, pref.getBoolean(KEY_STOCK_ENTRY, false));

        user.put(KEY_STOCK_ORDER, pref.getBoolean(KEY_STOCK_ORDER, false));

        user.put(KEY_ORDER_PICKUP, pref.getBoolean(KEY_ORDER_PICKUP, false));

        user.put(KEY_PRICE_CHECK, pref.getBoolean(KEY_PRICE_CHECK, false));

        // return user
        return user;
    }

    /**
     * Clear session details
     * */
    public void sessionCleared(){
        // Clearing all user data from Shared Preferences
        editor.clear();
        // clear followed by commit empties all of ConfigurationFile, including IS_CHANGED,
        // IS_MANAGER_PASSWORD, the lookup data and the apk name. DocumentInfo, ItemInfo,
        // IndexNumber and ApkVersion keep their contents.
        editor.commit();
    }


    /**
     * Clear session details
     * */
    public void logoutUser(){
        // Clearing all user data from Shared Preferences
        editor.clear();
        // Same effect as sessionCleared: afterwards isExists returns false and getEnabledDetails
        // returns false for every module.
        editor.commit();

    }

    public boolean isExists() {

        // The presence of the customer name key is the test for a stored configuration. IS_LOGIN
        // is not checked, and setapkName and sessionLookup also set IS_LOGIN to true without
        // writing a customer name.
        return pref.contains(KEY_CUSTOMER_NAME);
    }

    public void setChange() {
        // Storing changed flag as TRUE
        editor.putBoolean(IS_CHANGED, true);

        // commit changes
        editor.commit();
    }

    public boolean isChanged(){
        // Returns false when the flag was never set or ConfigurationFile has been cleared.
        return pref.getBoolean(IS_CHANGED, false);
    }

    public void clearChange() {
        // Storing changed flag as FALSE
        editor.putBoolean(IS_CHANGED, false);

        // commit changes
        editor.commit();
    }

    /**
     * Only ever sets the flag to true. Clearing ConfigurationFile is the only way in this class to
     * make isManagerPassword return false again.
     */
    public void managerPassword() {
        // Storing manager password flag as TRUE
        editor.putBoolean(IS_MANAGER_PASSWORD, true);

        // commit changes
        editor.commit();
    }

    /**
     * Returns the config id stored by createSession, or null when none is stored.
     */
    public String getConfiId() {
        String data =pref.getString(KEY_USER_CONFIG_ID, null);

        return data;
    }

    public boolean isManagerPassword(){
        return pref.getBoolean(IS_MANAGER_PASSWORD, false);
    }

    /**
     * Writes to DocumentInfo only and leaves that file's KEY_INDEX_NUMBER and camera flag
     * unchanged. If an index from an earlier setDocumentInfoIB must not appear in getDocumentInfo,
     * call clearDocumentInfo first.
     */
    public void setDocumentInfo(String strDocumentName, String strOperatorName, String strCreatedDate,
                                String strModifiedDate, String strUploadedDate, String strRandomNumber, boolean strFastScanning) {
        // Storing name in pref
        editor1.putString(KEY_DOCUMENT_NAME, strDocumentName);

        editor1.putString(KEY_OPERATOR_NAME, strOperatorName);

        editor1.putString(KEY_CREATED_DATE, strCreatedDate);

        editor1.putString(KEY_MODIFIED_DATE, strModifiedDate);

        editor1.putString(KEY_UPLOADED_DATE, strUploadedDate);

        editor1.putString(KEY_RANDOM_NUMBER, strRandomNumber);

        editor1.putBoolean(KEY_FAST_SCANNING, strFastScanning);
        // commit changes
        editor1.commit();
    }

    /**
     * Same writes as setDocumentInfo plus the index number, all in one commit. The index goes to
     * DocumentInfo, not to the IndexNumber file that getIndexNumber reads.
     */
    public void setDocumentInfoIB(String strDocumentName, String strOperatorName, String strCreatedDate,
                                  String strModifiedDate, String strUploadedDate, String strRandomNumber,
                                  boolean strFastScanning, String strIndexNumber) {
        // Storing name in pref
        editor1.putString(KEY_DOCUMENT_NAME, strDocumentName);

        editor1.putString(KEY_OPERATOR_NAME, strOperatorName);

        editor1.putString(KEY_CREATED_DATE, strCreatedDate);

        editor1.putString(KEY_MODIFIED_DATE, strModifiedDate);

        editor1.putString(KEY_UPLOADED_DATE, strUploadedDate);

        editor1.putString(KEY_RANDOM_NUMBER, strRandomNumber);

        editor1.putBoolean(KEY_FAST_SCANNING, strFastScanning);

        editor1.putString(KEY_INDEX_NUMBER, strIndexNumber);

        // commit changes
        editor1.commit();
    }

    /**
     * Store info of a new item
     * */

    public void setNewItemInfo(String strItemName, String strBarcode,
                               String strComment, String strItemCode, String strDecimal) {

        // Storing name in pref
        editor2.putString(KEY_ITEM_NAME, strItemName);

        // Resets the flag and quantity to "0" but does not write KEY_ID or KEY_AFTER_EDIT. Values
        // from an earlier setEditItemInfo stay, so getItemInfo would still report after_edit "Yes"
        // unless clearItemInfo ran first.
        editor2.putString(KEY_BARCODE, strBarcode);

        editor2.putString(KEY_COMMENT, strComment);

        editor2.putString(KEY_ITEM_CODE, strItemCode);

        // The stored "0" differs from getItemInfo's "1" default for a missing flag. For example,
        // after clearItemInfo then this call the flag reads "0", while after clearItemInfo then
        // setEditItemInfo alone it reads "1".
        editor2.putString(KEY_FLAG, "0");

        editor2.putString(KEY_QTY, "0");

        editor2.putString(KEY_DECIMAL, strDecimal);
        // commit changes
        editor2.commit();
    }

    /**
     * Store info of an edited item
     * */

    public void setEditItemInfo(String strItemName, String strBarcode,
                                String strQty, String strID, String strItemCode, String strDecimal) {
        // Storing name in pref
        editor2.putString(KEY_ITEM_NAME, strItemName);

        // Does not write the comment or the flag. After clearItemInfo then this call, getItemInfo
        // returns comment null and flag "1". After setNewItemInfo then this call, the new item's
        // comment and flag "0" remain.
        editor2.putString(KEY_BARCODE, strBarcode);

        editor2.putString(KEY_QTY, strQty);

        // Storing id in pref
        editor2.putString(KEY_ID, strID);

        editor2.putString(KEY_ITEM_CODE, strItemCode);

        editor2.putString(KEY_DECIMAL, strDecimal);

        // Storing yes in pref
        editor2.putString(KEY_AFTER_EDIT, "Yes");

        // commit changes
        editor2.commit();
    }

    public HashMap<String, String> getDocumentInfo(){

        HashMap<String, String> user = new HashMap<String, String>();
        // The uploaded date defaults to an empty string, while every other field defaults to null.
        // The camera and fast-scanning flags are not in this map and have their own getters.
        user.put(KEY_DOCUMENT_NAME, pref1.getString(KEY_DOCUMENT_NAME, null));

        user.put(KEY_OPERATOR_NAME, pref1.getString(KEY_OPERATOR_NAME, null));

        user.put(KEY_CREATED_DATE, pref1.getString(KEY_CREATED_DATE, null));

        user.put(KEY_MODIFIED_DATE, pref1.getString(KEY_MODIFIED_DATE, null));

        user.put(KEY_UPLOADED_DATE, pref1.getString(KEY_UPLOADED_DATE, ""));

        user.put(KEY_RANDOM_NUMBER, pref1.getString(KEY_RANDOM_NUMBER, null));

        user.put(KEY_INDEX_NUMBER, pref1.getString(KEY_INDEX_NUMBER, null));

        return user;
    }

    public boolean fastScanning(){
        // Returns false until a setDocumentInfo variant stores true, and again after
        // clearDocumentInfo.
        return pref1.getBoolean(KEY_FAST_SCANNING, false);
    }

    public HashMap<String, String> getItemInfo(){

        HashMap<String, String> user = new HashMap<String, String>();
        // Defaults when a key is missing: flag "1", after-edit "No", and null for everything else.
        user.put(KEY_ITEM_NAME, pref2.getString(KEY_ITEM_NAME, null));

        user.put(KEY_BARCODE, pref2.getString(KEY_BARCODE, null));

        user.put(KEY_COMMENT, pref2.getString(KEY_COMMENT, null));

        user.put(KEY_ITEM_CODE, pref2.getString(KEY_ITEM_CODE, null));

        user.put(KEY_FLAG, pref2.getString(KEY_FLAG, "1"));

        user.put(KEY_QTY, pref2.getString(KEY_QTY, null));

        user.put(KEY_DECIMAL, pref2.getString(KEY_DECIMAL, null));

        user.put(KEY_ID, pref2.getString(KEY_ID, null));

        user.put(KEY_AFTER_EDIT, pref2.getString(KEY_AFTER_EDIT, "No"));

        return user;
    }

    public void clearDocumentInfo(){
        // Clearing all document data from Shared Preferences
        editor1.clear();
        // Empties DocumentInfo. This also resets the camera and fast-scanning flags to their false
        // defaults and removes the document's index number. The IndexNumber file is untouched.
        editor1.commit();
    }

    public void clearItemInfo(){
        // Clearing all item data from Shared Preferences
        editor2.clear();
        // Afterwards getItemInfo returns flag "1", after-edit "No" and null for every other field.
        editor2.commit();
    }

    public void setCamera(boolean flag) {
        // Stored in DocumentInfo, so clearDocumentInfo resets it. It is independent of the
        // KEY_DISABLE_CAMERA string in ConfigurationFile.
        editor1.putBoolean(KEY_IS_CAMERA, flag);
        // commit changes
        editor1.commit();

    }


    public boolean getCamera() {
        return pref1.getBoolean(KEY_IS_CAMERA,false);
    }

    public void setIndexNumber(String indexNumber){
        // The only writer of the IndexNumber file. No clear method in this class touches that
        // file, so the value persists until it is overwritten.
        editor3.putString(KEY_INDEX_NUMBER, indexNumber);
        // commit changes
        editor3.commit();
    }

    public String getIndexNumber(){
        // Returns null until setIndexNumber has been called. The index written by
        // setDocumentInfoIB is not read here.
        return pref3.getString(KEY_INDEX_NUMBER,null);
    }

    public void setApkVersion(float apkVersion){
        // Stored as a float, so it must be read with getFloat, as getApkVersion does.
        editor4.putFloat(KEY_APK_VERSION, apkVersion);
        // commit changes
        editor4.commit();
    }

    public float getApkVersion(){
        // Returns 0.0f when nothing has been stored yet, for example on first run.
        return pref4.getFloat(KEY_APK_VERSION,0.0f);
    }
}
