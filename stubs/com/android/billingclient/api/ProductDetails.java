package com.android.billingclient.api;

/**
 * Stand-in for a Play Billing product: id, title, description and a one-time price; a() is the
 * description.
 */
public class ProductDetails {

    private final String productId;
    private final String title;
    private final String description;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, String title, String price, String description) {
        this.productId = productId;
        this.title = title;
        this.description = description;
        this.offer = new OneTimePurchaseOfferDetails(price);
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String a() {
        return description;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    /** The one-time offer; a() is its formatted price. */
    public static class OneTimePurchaseOfferDetails {
        private final String price;

        OneTimePurchaseOfferDetails(String price) {
            this.price = price;
        }

        public String a() {
            return price;
        }
    }

    @Override
    public String toString() {
        return "ProductDetails{" + productId + "}";
    }
}
