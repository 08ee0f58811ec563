package t;

/**
 * Stand-in for the Play Billing purchases query parameters: a() starts a builder, whose b() takes
 * the product type and a() builds.
 */
public class m_2 {

    public final String productType;

    private m_2(String productType) {
        this.productType = productType;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private String productType;

        public Builder b(String productType) {
            this.productType = productType;
            return this;
        }

        public m_2 a() {
            return new m_2(productType);
        }
    }
}
