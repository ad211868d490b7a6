/*
 * Describes one order line as the order screens display it: its identity, the ordered and entered
 * quantities, price, custom values, comment, decimal setting and the line's position. All state
 * lives in these private fields and passes through the accessors without any check on the values.
 */
package models;

/**
 * One line of an order, with what was ordered and what was picked. Name, barcode and item code
 * start as "", since the adapter lowercases them to filter; position is the 1-based line number.
 */
public class ItemInfoOP {
    private String id;
    private String itemCode = "";
    private String barcode = "";
    private String itemName = "";
    /**
     * Both quantities are plain strings, so comparing them, for example "5" against "5.0", needs
     * the caller to parse them rather than test string equality.
     */
    private String orderedQuantity;
    private String enteredQuantity;
    private String itemPrice;
    private String customValue1;
    private String customValue2;
    private String lineComment;
    /**
     * The decimal setting is carried as text beside the quantities; this class neither reads nor
     * applies it.
     */
    private String decimal;
    /**
     * An int that defaults to 0, so a line whose position was never assigned reads as 0 rather
     * than as the first line.
     */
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

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getOrderedQuantity() {
        return orderedQuantity;
    }

    public void setOrderedQuantity(String orderedQuantity) {
        this.orderedQuantity = orderedQuantity;
    }

    public String getEnteredQuantity() {
        return enteredQuantity;
    }

    public void setEnteredQuantity(String enteredQuantity) {
        this.enteredQuantity = enteredQuantity;
    }

    public String getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(String itemPrice) {
        this.itemPrice = itemPrice;
    }

    public String getCustomValue1() {
        return customValue1;
    }

    public void setCustomValue1(String customValue1) {
        this.customValue1 = customValue1;
    }

    public String getCustomValue2() {
        return customValue2;
    }

    public void setCustomValue2(String customValue2) {
        this.customValue2 = customValue2;
    }

    public String getLineComment() {
        return lineComment;
    }

    public void setLineComment(String lineComment) {
        this.lineComment = lineComment;
    }

    public String getDecimal() {
        return decimal;
    }

    public void setDecimal(String decimal) {
        this.decimal = decimal;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
