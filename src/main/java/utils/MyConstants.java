/*
 * Shared constants: a database file name and version, string keys, short name prefixes and six
 * integer codes. The prefixes feed the name builders in MyStaticMethods, which join a trimmed
 * prefix straight onto a document name, as getOPTableName does with OP.
 */
package utils;

public class MyConstants {

    public static final String DATABASE_NAME="profitageapp.db";
    public static final int DATABASE_VERSION=1;
    /**
     * Every KEY_ value is distinct across the whole class, so no two keys ever resolve to the same
     * text.
     */
    public static final String KEY_ID="id";
    public static final String KEY_RANDOM_NUMBER="random_number";
    public static final String KEY_DOCUMENT="document_name";
    public static final String KEY_FILE_NAME="file_name";
    public static final String KEY_COMMENT="comment_text";
    public static final String KEY_OPERATOR="operator_name";
    public static final String KEY_QUANTITY="quantity";
    public static final String KEY_CREATED="created_date";
    public static final String KEY_MODIFIED="modified_date";
    public static final String KEY_UPLOADED="uploaded_date";
    public static final String KEY_DATE_TIME="date_time";
    public static final String KEY_TYPE="document_type";
    public static final String KEY_INDEX_NUMBER="index_number";

    public static final String KEY_BARCODE="barcode";
    public static final String KEY_ITEM_CODE="item_code";
    public static final String KEY_ITEM_NAME="item_name";
    public static final String KEY_TEMP_ITEM_NAME="temp_item_name";
    public static final String KEY_LINE_COMMENT="line_comment";
    public static final String KEY_ENTERED_QUANTITY="entered_quantity";

    public static final String KEY_FOUND_FLAG="found_flag";
    public static final String KEY_DEPARTMENT="department";
    public static final String KEY_SUPPLIER="supplier";
    public static final String KEY_STOCK="stock";
    public static final String KEY_COST="cost";
    public static final String KEY_NET_COST="net_cost";
    public static final String KEY_SALE_PRICE="sale_price";
    public static final String KEY_SPECIAL="special_offer";

    /**
     * The stored text does not always echo the constant's name, e.g. KEY_DP is content_desc and
     * KEY_DECIMAL_DIGITS is dec_digits, so match stored data by value, not by name.
     */
    public static final String KEY_DP="content_desc";
    public static final String KEY_CUSTOM_VALUE1="custom_value1";
    public static final String KEY_CUSTOM_VALUE2="custom_value2";
    public static final String KEY_PRICE="price";
    public static final String KEY_DECIMAL_DIGITS="dec_digits";
    public static final String KEY_ORDERED_QUANTITY="ordered_quantity";
    public static final String KEY_QUANTITY_DESC="qty_desc";

    /**
     * Each prefix ends in an underscore because the builders append the document name with no
     * separator, e.g. OP plus ABC gives OP_ABC; ORDER is the only mixed-case prefix.
     */
    public static final String SO="SO_";
    public static final String IB="IB_";
    public static final String ST="ST_";
    public static final String OP="OP_";
    public static final String PV="PV_";
    public static final String SE="SE_";
    public static final String ORDER="Order_";

    /**
     * Six codes run from 1 to 6 with no gaps or repeats, so a switch can tell each one apart.
     */
    public static final int LOG_OUT=1;
    public static final int CLEAR_DEVICE=2;
    public static final int CLEAR_LOOKUP_TABLE=3;
    public static final int CLEAR_ALL_DOCS=4;
    public static final int DELETE_UPLOADED_DOCS=5;
    public static final int CLOSE_APP=6;
}
