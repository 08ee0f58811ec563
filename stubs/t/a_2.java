package t;

/**
 * Stand-in for the Play Billing acknowledgement parameters: b() starts a builder, whose b() takes
 * the purchase token and a() builds.
 */
public class a_2 {

    public final String purchaseToken;

    private a_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder b() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        public Builder b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public a_2 a() {
            return new a_2(purchaseToken);
        }
    }
}
