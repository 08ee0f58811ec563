package ads;

/**
 * What the house-ad manager reports to the app.
 */
public interface AdCallback {
    /**
     * The failure arrives as a message string, not as an exception.
     */
    void onAdFailed(String error);

    void onAction(String action);

    void onAdClicked();

    void onAdShown();

    void onAdLoaded();

    void onAdClosed();
}
