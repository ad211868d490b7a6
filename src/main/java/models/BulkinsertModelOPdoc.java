/*
 * Holds one item row for a bulk insert, all as strings: item code, barcode, quantity, a found
 * flag, item name, a temporary item name, a comment and a decimal value. itemCode, barcode,
 * itemName and tempItemName start as empty strings. quantity, foundFlag, CommentText and decimal
 * start as null until set, so readers of those four must allow for null.
 */
package models;

public class BulkinsertModelOPdoc {
    private String itemCode = "";
    private String barcode = "";
    private String quantity;
    private String foundFlag;
    private String itemName = "";
    /**
     * Stored apart from itemName, and neither setter changes the other field.
     */
    private String tempItemName = "";
    private String CommentText;
    private String decimal;

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getFoundFlag() {
        return foundFlag;
    }

    public void setFoundFlag(String foundFlag) {
        this.foundFlag = foundFlag;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getTempItemName() {
        return tempItemName;
    }

    public void setTempItemName(String tempItemName) {
        this.tempItemName = tempItemName;
    }

    public String getCommentText() {
        return CommentText;
    }

    public void setCommentText(String commentText) {
        // Stores the value exactly as given, including null or empty.
        CommentText = commentText;
    }

    public String getDecimal() {
        return decimal;
    }

    public void setDecimal(String decimal) {
        this.decimal = decimal;
    }
}
