/*
 * Holds one parsed row of item data as strings, filled through setters and read back through
 * getters. No field is converted or checked here, so prices, costs and stock stay text until
 * whatever consumes the row parses them. Item code, barcode and name start as empty strings while
 * every other field starts as null, so a reader gets "" for the first three and null for the rest
 * when a setter never ran.
 */
package models;

/**
 * One line of a Lookup file, held as plain strings for the bulk insert into the lookup table.
 */
public class BulkinsertModelO {
    /**
     * Item code, barcode and name default to "" rather than null, so string calls on them can't
     * hit null unless a setter stores null.
     */
    private String itemCode = "";
    private String barcode = "";
    private String itemName = "";
    /**
     * From here down each field is null until set; a row that never sets a column leaves null
     * here, not an empty string.
     */
    private String salePrice;
    private String cost;
    private String netCost;
    private String supplier;
    private String department;
    private String contentDesc;
    private String quantityDesc;
    private String stock;
    private String specialOffer;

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

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getNetCost() {
        return netCost;
    }

    public void setNetCost(String netCost) {
        this.netCost = netCost;
    }

    public String getSupplier() {
        return supplier;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getContentDesc() {
        return contentDesc;
    }

    public void setContentDesc(String contentDesc) {
        this.contentDesc = contentDesc;
    }

    public String getQuantityDesc() {
        return quantityDesc;
    }

    public void setQuantityDesc(String quantityDesc) {
        this.quantityDesc = quantityDesc;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getSpecialOffer() {
        return specialOffer;
    }

    public void setSpecialOffer(String specialOffer) {
        this.specialOffer = specialOffer;
    }
}
