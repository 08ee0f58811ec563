/*
 * Holds one owned purchase as PurchaseHelper reports it to its listener. The fields are private
 * and have no accessors, so toString is the only view of them.
 */
package billing;

public class PurchasedItem {
    private String description;
    private String sku;
    private String purchaseData;
    private long purchaseDate;
    private int productType;

    public PurchasedItem(String purchaseData, String sku, int productType, long purchaseDate) {
        this.purchaseData = purchaseData;
        this.sku = sku;
        this.productType = productType;
        this.purchaseDate = purchaseDate;
    }

    @Override
    public String toString() {
        return "PurchasedItem{" +
                "sku='" + sku + '\'' +
                ", desc='" + description + '\'' +
                ", purchaseDate=" + purchaseDate +
                ", productType=" + productType +
                '}';
    }
}
