/*
 * Pairs an item name with its barcode for one selectable entry; both start as "", so a getter
 * returns null only after null is set.
 */
package models;

/**
 * One lookup-table match offered in the search spinner.
 */
public class SpinnerItems {
    private String itemName = "";
    private String barcode = "";

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }
}
