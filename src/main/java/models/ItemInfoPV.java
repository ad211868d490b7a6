package models;

/**
 * One line of a price-check document. Name, barcode and item code start as "", since the adapter
 * lowercases them to filter; quantity holds the verified price; position is the 1-based line
 * number.
 */
public class ItemInfoPV {
    private String id;
    private String itemCode = "";
    private String barcode = "";
    private String itemName = "";
    private String quantity;
    private int position;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
