/*
 * Plain holder for a document's name, index number, operator, created, modified and uploaded
 * dates, and a random number, all kept as strings. Every field starts as null. Setters store
 * values as given with no parsing or checks, so the formats depend on whoever sets them.
 */
package models;

public class DocumentInfo {
    private String documentName;
    private String indexNumber;
    private String operatorName;



    /**
     * Dates are plain strings here, so any ordering or comparison must parse them first. String
     * order matches date order only for formats written to sort that way.
     */
    private String createdDate;
    private String modifiedDate;
    private String uploadedDate;
    private String randomNumber;



    // getter and setter

    public String getIndexNumber() {
        return indexNumber;
    }

    public void setIndexNumber(String indexNumber) {
        this.indexNumber = indexNumber;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getUploadedDate() {
        return uploadedDate;
    }

    public void setUploadedDate(String uploadedDate) {
        this.uploadedDate = uploadedDate;
    }

    public String getRandomNumber() {
        return randomNumber;
    }

    public void setRandomNumber(String randomNumber) {
        this.randomNumber = randomNumber;
    }
}
