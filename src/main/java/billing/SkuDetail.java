/*
 * Plain holder of one product's id, title, price and description, built either from live
 * ProductDetails or from the preference cache.
 */
package billing;

public class SkuDetail {
    private String skuId;
    private String skuTitle;
    private String skuPrice;
    private String skuDesc;

    public SkuDetail(String skuId, String skuTitle, String skuPrice, String skuDesc) {
        this.skuId = skuId;
        this.skuTitle = skuTitle;
        this.skuPrice = skuPrice;
        this.skuDesc = skuDesc;
    }

    public String getSkuDesc() {
        return skuDesc;
    }

    public String getSkuId() {
        return skuId;
    }

    public String getSkuTitle() {
        return skuTitle;
    }

    /**
     * Needs a non-empty title and price, while the id and description may be empty, so a cached
     * entry whose price is "" is rejected.
     */
    public boolean isValid(){
        return skuTitle != null && !skuTitle.isEmpty() && skuPrice != null && !skuPrice.isEmpty();
    }

    @Override
    public String toString() {
        return "SkuDetailForAd{" +
                "skuId='" + skuId + '\'' +
                ", skuTitle='" + skuTitle + '\'' +
                ", skuPrice='" + skuPrice + '\'' +
                ", skuDesc='" + skuDesc + '\'' +
                '}';
    }
}
