package com.beltelio.supercalcfree;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.amplitude.api.Amplitude;
import com.anasolute.adnetwork.AdManager;
import com.anasolute.adnetwork.allapps.AllAppsActivity;
import com.anasolute.apputils.AppUtils;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.gson.Gson;
import com.beltelio.common.ExpressionHistoryData;
import com.beltelio.utils.ScientificCalcException;
import com.beltelio.utils.ScientificConstant;
import com.beltelio.widget.ResizableTextView;

import calc.ui.ConstantsAdapter;
import calc.ui.HistoryAdapter;
import calc.ui.MainPagerAdapter;

import ads.AdCallback;

import alert.MessageDialog;

import billing.PurchaseHelper;
import billing.PurchaseListener;
import billing.SkuDetail;
import billing.StoreUtils;
import billing.SubscriptionBilling;

import app.calc.SessionPrefs;
import app.calc.CalcFormatter;
import app.calc.ExpressionParser;
import app.calc.ResourceMapper;
import app.calc.TutorialAdapter;

import feedback.FeedbackDialog;

import promo.PromoHelper;

import java.util.Collections;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class Master extends AppCompatActivity implements MaxAdViewAdListener, MaxAdListener {
    private Context appContext;
    private HorizontalScrollView expressionScroll;
    private static double memoryValue;
    private static double answerValue;
    private static boolean memoryEmpty = true;
    private static boolean firstLaunch = true;
    private ResizableTextView answerView;
    private TextView expressionView;
    private TextView memoryView;
    private TextView angleView;
    private TextView statusView;
    private MaxAdView bannerAdView;
    private MaxInterstitialAd interstitialAd;
    private ViewPager viewPager;
    Activity hostActivity;
    private String currentExpression;
    private String lastSolvedExpression;
    private int statusColor;
    private int errorColor = Color.RED;
    private int textColor = Color.BLACK;
    private int infoColor = Color.BLUE;
    private int expressionTextSize = 24;

    private int adShowInterval = 10;
    private int adShowIntervalFallback = 4;
    private int historyIndex = 0;
    private int interstitialCounter = 0;
    private int iapCounter = -1;
    private int adLoadRetries;
    private Stack prevExprStack = new Stack();
    private ExpressionHistoryData exprHistory = new ExpressionHistoryData();
    private Stack usedDecimalStack = new Stack();
    private Stack isDecimalStack = new Stack();
    private Stack isNumberStack = new Stack();
    private Stack isExprStack = new Stack();
    private Stack usedDecimalStackBack = new Stack();
    private Stack isDecimalStackBack = new Stack();
    private Stack isNumberStackBack = new Stack();
    private Stack isExprStackBack = new Stack();
    private Stack prevExprStackBack = new Stack();
    private int bracketDepth = 0;
    private int angleMode = 0;
    private boolean endsWithValue = true;
    private boolean functionMode = false;
    private String functionPrefix = "";
    private String angleLabel = "DEG";

    // view states
    private boolean endsWithFunction = false;
    private boolean decimalPending = false;
    private boolean decimalEntered = false;
    private boolean evaluating = false;
    private boolean deletable = true;

    private String prefixExpr = "";
    private String fullExpr = "";

    //ad related code
    RelativeLayout adRootLayout;
    LinearLayout adBannerLayout;
    private boolean adsRemoved = false;
    private boolean sdkInitialized = false;
    private boolean purchased = false;

    private final AtomicBoolean adsInitialized = new AtomicBoolean(false);
    private static boolean installedFromAmazon = false;
    private ConsentInformation consentInfo;

    // in-app purchase integration
    PurchaseHelper iapBilling;
    private String productId;
    SkuDetail selectedProduct;
    SubscriptionBilling subscriptionBilling;

    @Override
    public void onAdClicked(MaxAd ad) {
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
    }

    public void openDevStore() {
        try {
            AppUtils.openStore(this, "com.beltelio.supercalcfree", "Example Apps", getDevAppsClickListener());
        } catch (Exception e) {
            System.out.println("Some issue");
        }
    }

    public void refreshAds() {
        purchased = false;
        initAdSdk();
        if (Master.installedFromAmazon) {
            selectedProduct = subscriptionBilling.getSkuDetail(productId);
        } else {
            selectedProduct = iapBilling.getCachedSkuDetail(productId);
        }
        if (AppUtils.shouldHideAds(this)) {
            adRootLayout.setVisibility(View.GONE);
            adBannerLayout.setVisibility(View.GONE);
        } else {
            adRootLayout.setVisibility(View.VISIBLE);
            initNativeAd();
        }
    }

    public void hideAds() {
        purchased = true;
        if (adRootLayout != null) {
            adRootLayout.setVisibility(View.GONE);
        }
    }

    public void onAboutClicked() {
        Amplitude.getInstance()
                .logEvent("OnStartAboutDialog");
        showAboutDialog();
    }

    void loadBannerAd() {
        bannerAdView = findViewById(R.id.f);
        bannerAdView.setListener(this);
        bannerAdView.loadAd();
    }

    void loadInterstitialAd() {
        interstitialAd = new MaxInterstitialAd(getString(R.string.f), this);
        interstitialAd.setListener(this);

        interstitialAd.loadAd();
    }


    public void initViewPager() {
        viewPager = findViewById(R.id.r);

        FragmentManager manager = getSupportFragmentManager();
        MainPagerAdapter adapter = new MainPagerAdapter(manager, appContext);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.d("APP_LOVIN:DISPLAY", error.getMessage());
        Log.d("APP_LOVIN:DIS:NETWORK", ad.getNetworkName());

        // A failed interstitial display triggers an immediate reload so a ready ad is available
        // next time. Any other ad unit is treated as the banner, and its fallback layout is shown.
        if (ad.getAdUnitId().equals( getString(R.string.f ) ) ) {
            interstitialAd.loadAd();
        } else {
            adBannerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        // After an interstitial closes, the next one is loaded at once. MAX interstitials cannot
        // be shown twice.
        if (ad.getAdUnitId().equals( getString(R.string.f ) ) ) {
            interstitialAd.loadAd();
        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        Log.d("APP_LOVIN:FAILED", error.getMessage());

        if (adUnitId.equals(getString(R.string.f ) ) ) {
            adLoadRetries++;
            // Exponential backoff for interstitial reloads: the exponent is capped at 6, so the
            // delays run 2, 4, 8, 16, 32 and then stay at 64 seconds. A successful load resets the
            // count in onAdLoaded.
            long delay = TimeUnit.SECONDS.toMillis( (long)Math.pow( 2.0, Math.min( 6, adLoadRetries ) ) );
            // The Handler is created on the thread that delivers this callback, so the retry runs
            // there after the delay.
            new Handler().postDelayed( new Runnable() {
                @Override
                public void run() {
                    interstitialAd.loadAd();
                }
            }, delay );
        } else {
            adBannerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        if (ad.getAdUnitId().equals( getString(R.string.f ) ) ) {
            // Clearing the retry count here makes the next failure start over at a 2 second delay.
            adLoadRetries = 0;
        } else {
            // A loaded banner hides the fallback layout. A banner load or display failure shows it
            // again.
            adBannerLayout.setVisibility(View.GONE);
        }
        Log.d("APP_LOVIN:LOAD:NETWORK", ad.getNetworkName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Amplitude.getInstance().initialize(this, getString(R.string.a)).enableForegroundTracking(getApplication());
        Amplitude.getInstance().trackSessionEvents(true);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );
        initConsent();
        appContext = this;
        // The subscription billing is used only for an Amazon install, and the purchase helper
        // otherwise.
        Master.installedFromAmazon = StoreUtils.isInstalledFromAmazon(this);
        productId = StoreUtils.getStoreName(appContext);
        adsRemoved = AppUtils.isAdsRemoved(appContext);
        if (Master.installedFromAmazon) {
            subscriptionBilling = new SubscriptionBilling(
                    this,
                    Collections.singletonList(productId),
                    createBillingListener()
            );
            subscriptionBilling.connectBilling();
        } else {
            iapBilling = new PurchaseHelper(this, productId, createBillingListener());
        }
        // The purchase state is read from storage before the billing callbacks arrive. Later
        // callbacks may hide ads.
        purchased = StoreUtils.isPurchased(appContext, productId);
        initViews();
        loadInterstitialAd();

        adRootLayout = findViewById(R.id.b);
        adBannerLayout = findViewById(R.id.c);
        initViewPager();
        // The state must be loaded after initViews, because it writes to the views created there.
        loadState();
        if (firstLaunch)
            showHelpDialog();
        hostActivity = this;
        SessionPrefs.upgrade(appContext);
        storedVersion = SessionPrefs.getStoredVersion(appContext);
    }

    public PurchaseListener createBillingListener() {
        return new PurchaseListener() {
            @Override
            public void onSkuDetailsLoaded(List skuDetails) {
                // do nothing
            }

            @Override
            public void onPurchasedItemsLoaded(List historyItems) {
                if (StoreUtils.isPurchased(appContext, productId)) {
                    hideAds();
                }
            }

            @Override
            public void onPurchaseResult(int statusCode, List purchased) {
                // Status codes 0 and 7 both count as success here. A null purchase list still
                // leaves the app unpurchased.
                if (statusCode == 0 || statusCode == 7) {
                    // successful purchase
                    if (purchased == null)
                        Master.this.purchased = false;
                    else {
                        Amplitude.getInstance().logEvent("IAP_Purchased");
                        adRootLayout.setVisibility(View.GONE);
                        hideAds();
                        Master.this.purchased = true;
                    }
                } else {
                    // purchase failed
                    Master.this.purchased = false;
                }
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.a, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        if(iapBilling != null)
            iapBilling.endConnection();
        if (interstitialAd != null)
            interstitialAd.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.a) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatus(getString(R.string.Z0), infoColor);
        // Ads are refreshed on every resume until a purchase is recorded.
        if (!StoreUtils.isPurchased(appContext, productId))
            refreshAds();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (subscriptionBilling != null) {
            subscriptionBilling.reconnect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        saveState();
    }

    // processes the numeric key and operator input
    public void send10x(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.i));
    }

    public void sendAC(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.k));
        view.requestFocus();
    }

    public void sendAcos(View view) throws CloneNotSupportedException {
        if (functionMode) {
            sendAcosh(view);
        } else {
            handleKey(getResourceString(R.string.U0));
        }
    }

    public void sendAcosh(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.V));
    }

    public void sendAnswer(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.E0));
        view.requestFocus();
    }

    public void sendAsin(View view) throws CloneNotSupportedException {
        if (functionMode) {
            sendAsinh(view);
        } else {
            handleKey(getResourceString(R.string.W0));
        }
    }

    public void sendAsinh(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.X));
    }

    public void sendAtan(View view) throws CloneNotSupportedException {
        if (functionMode) {
            sendAtanh(view);
        } else {
            handleKey(getResourceString(R.string.Y0));
        }
    }

    public void sendAtanh(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.Z));
    }

    public void sendBraces(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.j));
        view.requestFocus();
    }

    public void sendCE(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.l));
        view.requestFocus();
    }

    public void sendCos(View view) throws CloneNotSupportedException {
        if (functionMode) {
            sendCosh(view);
        } else {
            handleKey(getResourceString(R.string.T0));
        }
    }

    public void sendCosh(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.U));
    }

    public void sendCroot(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.G0));
    }

    public void sendCube(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.F0));
    }

    public void sendDRG(View view) {
        if (angleMode == 0) {
            // change to use radian
            angleMode = 1;
            angleLabel = getString(R.string.d);
        } else if (angleMode == 1) {
            // change to use grade
            angleMode = 2;
            angleLabel = getString(R.string.c);
        } else if (angleMode == 2) {
            // change to use degree
            angleMode = 0;
            angleLabel = getString(R.string.b);
        }
        angleView.setText(functionPrefix + angleLabel);
    }

    public void sendDecimal(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.n0));
        view.requestFocus();
    }

    public void sendDel(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.m));
        view.requestFocus();
    }

    public void sendDice(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.B0));
    }

    public void sendDivide(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.H0));
        view.requestFocus();
    }

    public void sendEight(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.o0));
        view.requestFocus();
    }

    public void sendEquals(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.I0));
        view.requestFocus();
    }

    public void sendEx(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.n));
    }

    public void sendExponential(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.J0));
    }

    public void sendFact(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.o));
    }

    public void sendFive(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.p0));
        view.requestFocus();
    }

    public void sendFloor(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.C0));
    }

    public void sendFour(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.q0));
        view.requestFocus();
    }

    public void sendHelp(View view) {
        showHelpDialog();
    }

    public void sendHyp(View view) {
        functionMode = !functionMode;
        if (functionMode) {
            // display hyperbolic function mode on
            functionPrefix = getString(R.string.T) + " | ";
        } else {
            // display hyperbolic function mode off
            functionPrefix = "";
        }
        angleView.setText(functionPrefix + angleLabel);
    }

    public void sendInverse(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.p));
        view.requestFocus();
    }

    public void sendLog10(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.q));
    }

    public void sendLogn(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.r));
    }

    public void sendMemoryAdd(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.i0));
        view.requestFocus();
    }

    public void sendMemoryClear(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.j0));
        view.requestFocus();
    }

    public void sendMemoryRecall(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.k0));
        view.requestFocus();
    }

    public void sendMemorySet(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.l0));
        view.requestFocus();
    }

    public void sendMemorySubtract(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.m0));
        view.requestFocus();
    }

    public void sendMinus(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.K0));
        view.requestFocus();
    }

    public void sendMultiply(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.L0));
        view.requestFocus();
    }

    public void sendNine(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.r0));
        view.requestFocus();
    }

    public void sendOne(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.s0));
        view.requestFocus();
    }

    public void sendPercentage(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.M0));
        view.requestFocus();
    }

    public void sendPi(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.N0));
    }

    public void sendPlus(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.O0));
        view.requestFocus();
    }

    public void sendPrevButton(View view) {
        if (exprHistory.size() > 0) {
            String prevExpr = exprHistory.get(historyIndex);
            historyIndex++;
            // The index wraps to 0 after the oldest entry, so repeated presses cycle through the
            // history.
            if (historyIndex >= exprHistory.size()) {
                historyIndex = 0;
            }
            setExpressionText(prevExpr);
            if (prevExpr.equals(lastSolvedExpression)) {
                // Recalling the last solved expression restores the stacks saved at evaluation
                // time. The extra pop then drops the post-evaluation state, so the flags match the
                // recalled text.
                restoreBackup();
                popState();
                // Bracket depth is recounted from the text because the restored stacks do not
                // track it.
                bracketDepth = CalcFormatter.countOccurrences(getExpression(), getResourceString(R.string.z0)) - CalcFormatter.countOccurrences(getExpression(), getResourceString(R.string.A));
                deletable = true;
            } else {
                // An older history entry has no saved undo state, so DEL is disabled and the flags
                // are inferred from the entry's last character.
                deletable = false;
                clearStacks();
                endsWithValue = true;
                // The last character is read directly, so this assumes history entries are never
                // empty.
                char lastChar = prevExpr.charAt(prevExpr.length() - 1);
                if (Character.isDigit(lastChar) || getLastChar(prevExpr).equals(".")) {
                    try {
                        // A point in the trailing number decides whether another decimal point
                        // may be typed. For example, "3×2.5" gives "2.5", which contains ".", so
                        // decimalEntered becomes true, while "3×2" gives "2" and leaves it false.
                        decimalEntered = hasFraction(getTrailingNumber(prevExpr));
                        endsWithFunction = false;
                    } catch (NumberFormatException nfe) {
                        setStatus("ERROR: " + nfe.getMessage(), errorColor);
                    }
                } else {
                    endsWithFunction = true;
                }
            }
        } else {
            setStatus(getString(R.string.w), errorColor);
        }
    }

    public void sendRnd(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.s));
    }

    public void sendScientific(View view) {
        if (!endsWithValue &&
                !endsWithFunction ||
                expressionView.getText().length() == 0 ||
                expressionView.getText().toString().equals("0")) {
            showScientificConstants();
        } else {
            showInputError();
        }
    }

    public void sendSeven(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.t0));
        view.requestFocus();
    }

    public void sendSignChanger(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.P0));
        view.requestFocus();
    }

    public void sendSin(View view) throws CloneNotSupportedException {
        if (functionMode) {
            sendSinh(view);
        } else {
            handleKey(getResourceString(R.string.V0));
        }
    }

    public void sendSinh(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.W));
    }

    public void sendSix(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.u0));
        view.requestFocus();
    }

    public void sendSquare(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.Q0));
        view.requestFocus();
    }

    public void sendSquareRoot(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.R0));
        view.requestFocus();
    }

    public void sendTan(View view) throws CloneNotSupportedException {
        if (functionMode) {
            sendTanh(view);
        } else {
            handleKey(getResourceString(R.string.X0));
        }
    }

    public void sendTanh(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.Y));
    }

    public void sendThree(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.v0));
        view.requestFocus();
    }

    public void sendToStoreDetailsPage(View view) {
        Amplitude.getInstance().logEvent("OnUpSell");
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.beltelio.supercalc")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.beltelio.supercalc")));
            Log.d("Master", "Not able to open store intent!" + anfe.getMessage());
        }
    }

    public void sendToStoreDevPage(View view) {
        openDevStore();
    }

    public void sendTwo(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.w0));
        view.requestFocus();
    }

    public void sendViewPrevExprList(View view) {
        showHistory();
    }

    public void sendXpowy(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.t));
    }

    public void sendYroot(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.u));
    }

    public void sendZero(View view) throws CloneNotSupportedException {
        handleKey(getResourceString(R.string.x0));
        view.requestFocus();
    }

    // returns the number (with its exponent part) at the end of the expression
    private String getTrailingNumber(String s) {
        // The scan moves left until it hits an operator, 'E' or an opening function bracket, and
        // returns everything to its right. For example, "12+3.5" gives "3.5", and "2E5" gives "5".
        // If no separator is found, the whole string is returned.
        String origS = s;
        if (s.length() > 0) {
            char c = s.charAt(s.length() - 1);
            while (true) {
                if (
                        (c == '+') ||
                                (c == '-') ||
                                (c == '*') ||
                                (c == '\u00d7') ||
                                (c == '/') ||
                                (c == '\u00f7') ||
                                (c == '%') ||
                                (c == '^') ||
                                (c == 'E') ||
                                (c == getResourceString(R.string.z0).charAt(0))) {
                    break;
                }
                s = s.substring(0, s.length() - 1);
                if (s.length() == 0) {
                    break;
                }
                c = s.charAt(s.length() - 1);
            }
        }
        return origS.substring(s.length());
    }

    // processes the string of the specified key
    private void handleKey(String key) throws CloneNotSupportedException {
        // The flag is only cleared inside the guard. If something set it, every key would be
        // ignored apart from the view refresh below.
        if (!evaluating) {
            setStatus(getString(R.string.D0), textColor);
            evaluating = false;
            prefixExpr = getExpression();
            fullExpr = getExpression();
            // An empty or "0" display means the next key builds on the previous answer. Operators
            // append to the formatted answer value, while digits start a fresh expression.
            if (prefixExpr.equals("") || prefixExpr.equals("0")) {
                prefixExpr = "";
                fullExpr = formatNumber(CalcFormatter.format(answerValue));
            }

            if (key.equals(getResourceString(R.string.s0))) { // handle the digit 1
                // A digit cannot follow a closed function, constant or bracket. The user must
                // enter an operator first.
                if (!endsWithFunction) {
                    pushState();
                    setExpressionText(prefixExpr + "1");
                    endsWithValue = true;
                    decimalPending = false;
                } else {
                    showInputError();
                }
            } else if (key.equals(getResourceString(R.string.w0))) { // handle the digit 2
                if (!endsWithFunction) {
                    pushState();
                    setExpressionText(prefixExpr + "2");
                    endsWithValue = true;
                    decimalPending = false;
                } else {
                    showInputError();
                }
            } else if (key.equals(getResourceString(R.string.v0))) { // handle the digit 3
                if (!endsWithFunction) {
                    pushState();
                    setExpressionText(prefixExpr + "3");
                    endsWithValue = true;
                    decimalPending = false;
                } else {
                    showInputError();
                }
            } else if (key.equals(getResourceString(R.string.q0))) { // handle the digit 4
                if (!endsWithFunction) {
                    pushState();
                    setExpressionText(prefixExpr + "4");
                    endsWithValue = true;
                    decimalPending = false;
                } else {
                    showInputError();
                }
            } else if (key.equals(getResourceString(R.string.p0))) { // handle the digit 5
                if (!endsWithFunction) {
                    pushState();
                    setExpressionText(prefixExpr + "5");
                    endsWithValue = true;
                    decimalPending = false;
                } else {
                    showInputError();
                }
            } else if (key.equals(getResourceString(R.string.u0))) { // handle the digit 6
                if (!endsWithFunction) {
                    pushState();
                    setExpressionText(prefixExpr + "6");
                    endsWithValue = true;
                    decimalPending = false;
                } else {
                    showInputError();
                }
            } else if (key.equals(getResourceString(R.string.t0))) { // handle the digit 7
                if (!endsWithFunction) {
                    pushState();
                    setExpressionText(prefixExpr + "7");
                    endsWithValue = true;
                    decimalPending = false;
                } else {
                    showInputError();
                }
            } else if (key.equals(getResourceString(R.string.o0))) { // handle the digit 8
                if (!endsWithFunction) {
                    pushState();
                    setExpressionText(prefixExpr + "8");
                    endsWithValue = true;
                    decimalPending = false;
                } else {
                    showInputError();
                }
            } else if (key.equals(getResourceString(R.string.r0))) { // handle the digit 9
                if (!endsWithFunction) {
                    pushState();
                    setExpressionText(prefixExpr + "9");
                    endsWithValue = true;
                    decimalPending = false;
                } else {
                    showInputError();
                }
            } else if (key.equals(getResourceString(R.string.x0))) { // handle the digit 0
                if (!endsWithFunction) {
                    pushState();
                    setExpressionText(prefixExpr + "0");
                    endsWithValue = true;
                    decimalPending = false;
                } else {
                    showInputError();
                }
            } else if (key.equals(getResourceString(R.string.E0))) { // handle Answer (ANS)
                // ANS is refused while the answer view shows the error text, so an error result
                // never enters an expression.
                if (!answerView.getText().toString().equals(getResourceString(R.string.R))) {
                    if (!endsWithValue && !endsWithFunction || prefixExpr.equals("")) {
                        pushState();
                        String answer = answerValue+"";
                        // Java's Double-to-string uses "E-" for small numbers. These are turned
                        // into negate calls because the parser treats '-' as subtraction. For a
                        // negative value, two closing brackets are needed: one for the exponent
                        // and one for the outer negate.
                        if (answer.indexOf("E-", 0) != -1) {
                            if (answerValue < 0) {
                                setExpressionText(prefixExpr + "negate" + getResourceString(R.string.y0) + CalcFormatter.replaceAll(((answerValue * -1) + ""), "E-", "Enegate"+getResourceString(R.string.y0)) + getResourceString(R.string.z) + getResourceString(R.string.z));
                            } else {
                                setExpressionText(prefixExpr + CalcFormatter.replaceAll(((answerValue) + ""), "E-", "Enegate"+getResourceString(R.string.y0)) + getResourceString(R.string.z));
                            }
                        } else {
                            if (answerValue < 0) {
                                setExpressionText(prefixExpr + "negate" + getResourceString(R.string.y0) + CalcFormatter.format(answerValue * -1) + getResourceString(R.string.z));
                            } else {
                                setExpressionText(prefixExpr + CalcFormatter.format(answerValue));
                            }
                        }
                        // An inserted value of "0" on an empty display returns early, leaving the
                        // flags unchanged.
                        if (getExpression().equals("0")) {
                            return;
                        }
                        endsWithValue = true;
                        endsWithFunction = true;
                    } else {
                        showInputError();
                    }
                } else {
                    setStatus(getString(R.string.d0), errorColor);
                }
            } else if (key.equals(getResourceString(R.string.k))) { // handle All Clear (AC)
                setExpressionText("");
                setAnswerText("0");
                decimalEntered = false;
                decimalPending = false;
                endsWithValue = true;
                endsWithFunction = false;
                answerValue = 0;
                bracketDepth = 0;
                clearStacks();
                setStatus(getString(R.string.Z0), infoColor);
            } else if (key.equals(getResourceString(R.string.l))) { // handle Clear Entry (CE)
                // CE only removes a number being typed. Each removed character also pops one undo
                // entry inside deleteTrailingDigits, so the undo history stays in step with the
                // text.
                if (endsWithValue && !endsWithFunction) {
                    setExpressionText(deleteTrailingDigits(getExpression()));
                    decimalEntered = false;
                    endsWithValue = false;
                    endsWithFunction = false;
                } else {
                    showInputError();
                }
            } else if (key.equals(getResourceString(R.string.m)) && deletable) { // handle Delete (DEL)
                setExpressionText(popState());
                int leftCnt = CalcFormatter.countOccurrences(getExpression(), getResourceString(R.string.z0));
                int rightCnt = CalcFormatter.countOccurrences(getExpression(), getResourceString(R.string.A));
                bracketDepth = leftCnt - rightCnt;
            } else if (key.equals(getResourceString(R.string.B0))) { // handle random dice
                // The dice result goes straight to the answer and memory paths, not into the
                // expression.
                answerValue = Double.parseDouble(CalcFormatter.randomFormatted(1, 6, 0));
                setAnswerText(CalcFormatter.format(answerValue)); // just show output, do not update expression text
            } else if (key.equals(getResourceString(R.string.p))) { // handle inverse (1/x)
                if (endsWithValue) {
                    pushState();
                    setExpressionText(getLeftOperand(fullExpr) + "1/" + wrapInParens(getRightOperand(fullExpr)));
                    endsWithValue = true;
                    endsWithFunction = true;
                } else {
                    showInputError();
                }
            } else if (key.equals(getResourceString(R.string.Q0))) { // handle square
                if (endsWithValue) {
                    pushState();
                    setExpressionText(getLeftOperand(fullExpr) + wrapInParens(getRightOperand(fullExpr)) + "\u00b2");
                    endsWithValue = true;
                    endsWithFunction = true;
                } else {
                    showInputError();
                }
            } else if (key.equals(getResourceString(R.string.P0))) { // handle sign changer (+/-)
                if (endsWithValue) {
                    pushState();
                    // If the expression ends in a bracket, negate is placed before the whole
                    // bracketed operand. Otherwise only the trailing number, or its exponent, is
                    // wrapped.
                    if (getLastChar(getExpression()).equals(getResourceString(R.string.A))) { // if current expression ends with a right brace (')')
                        setExpressionText(getLeftOperand(fullExpr) + "negate" + getRightOperand(fullExpr));
                    } else {
                        setExpressionText(getLeftOperandExp(fullExpr) + "negate" + getResourceString(R.string.y0) + getTrailingNumber(fullExpr) + getResourceString(R.string.z));
                    }
                    endsWithValue = true;
                    endsWithFunction = true;
                } else {
                    showInputError();
                }
            } else if (key.equals(getResourceString(R.string.J0))) { // handle E (e.g., 5E2 instead of 500)
                // A pending decimal such as "3." becomes "3.0" before an operator is appended, so
                // the parser never sees a bare trailing point.
                appendZeroIfDecimal();
                if (endsWithValue && !endsWithFunction) {
                    // Only one exponent is allowed per number.
                    if (!CalcFormatter.containsExponent(getRightOperand(fullExpr))) {
                        pushState();
                        setExpressionText(fullExpr + "E");
                        decimalEntered = false;
                        endsWithValue = false;
                        endsWithFunction = false;
                    } else {
                        showInputError();
                    }
                } else {
                    showInputError();
                }
            } else if (key.equals(getResourceString(R.string.M0))) { // handle percentage
                appendZeroIfDecimal();
                if (endsWithValue) {
                    pushState();
                    setExpressionText(fullExpr + "%");
                    decimalEntered = false;
                    endsWithValue = false;
                    endsWithFunction = false;
                } else {
                    showInputError();
                }
            } else if (key.equals(getResourceString(R.string.O0))) { // handle plus
                appendZeroIfDecimal();
                if (endsWithValue) {
                    pushState();
                    setExpressionText(fullExpr + "+");
                    decimalEntered = false;
                    endsWithValue = false;
                    endsWithFunction = false;
                } else {
                    showInputError();
                }
            } else if (key.equals(getResourceString(R.string.K0))) { // handle minus
                appendZeroIfDecimal();
                if (endsWithValue) {
                    pushState();
                    setExpressionText(fullExpr + "-");
                    decimalEntered = false;
                    endsWithValue = false;
                    endsWithFunction = false;
                } else {
                    showInputError();
                }
            } else if (key.equals(getResourceString(R.string.H0))) { // handle divide
                appendZeroIfDecimal();
                if (endsWithValue) {
                    pushState();
                    setExpressionText(fullExpr + getResourceString(R.string.H0));
                    decimalEntered = false;
                    endsWithValue = false;
                    endsWithFunction = false;
                } else {
                    showInputError();
                }
            } else if (key.equals(getResourceString(R.string.L0))) { // handle multiply
                appendZeroIfDecimal();
                if (endsWithValue) {
                    pushState();
                    setExpressionText(fullExpr + getResourceString(R.string.L0));
                    decimalEntered = false;
                    endsWithValue = false;
                    endsWithFunction = false;
                } else {
                    showInputError();
                }
            } else if (key.equals(getResourceString(R.string.j0))) { // handle memory clear (MC)
                memoryValue = 0;
                memoryView.setText("");
            } else if (key.equals(getResourceString(R.string.k0))) { // handle memory recall (MR)
                if (!endsWithValue && !endsWithFunction || prefixExpr.equals("")) {
                    pushState();
                    String memory = memoryValue+"";
                    if ( memory.indexOf( "E-", 0 ) != -1 ) {
                        if ( memoryValue < 0 ) {
                            setExpressionText( prefixExpr + "negate" + getResourceString(R.string.y0) + CalcFormatter.replaceAll( ( (memoryValue * -1) + "" ), "E-", "Enegate"+getResourceString(R.string.y0) ) + getResourceString(R.string.z) +getResourceString(R.string.z) );
                        } else {
                            setExpressionText( prefixExpr + CalcFormatter.replaceAll( ( (memoryValue) + "" ), "E-", "Enegate"+getResourceString(R.string.y0) ) + getResourceString(R.string.z) );
                        }
                    } else {
                        if ( memoryValue < 0 ) {
                            setExpressionText( prefixExpr + "negate" + getResourceString(R.string.y0) + CalcFormatter.format( memoryValue * -1 ) + getResourceString(R.string.z) );
                        } else {
                            setExpressionText( prefixExpr + CalcFormatter.format( memoryValue ) );
                        }
                    }
                    if (getExpression().equals("0")) {
                        return;
                    }
                    endsWithValue = true;
                    endsWithFunction = true;
                } else {
                    showInputError();
                }
            } else if (key.equals(getResourceString(R.string.i0))) { // handle memory add (M+)
                if (!answerView.getText().toString().equals(getResourceString(R.string.R))) {
                    // The first M+ into an empty memory replaces its value instead of adding,
                    // because a loaded memoryValue may be stale.
                    if (memoryEmpty) {
                        try {
                            memoryValue = answerValue;
                        } catch (NumberFormatException nfe) {
                            setStatus("ERROR: " + nfe.getMessage(), errorColor);
                        }
                        memoryEmpty = false;
                    } else {
                        try {
                            memoryValue += answerValue;
                        } catch (NumberFormatException nfe) {
                            setStatus("ERROR: " + nfe.getMessage(), errorColor);
                        }
                    }
                    memoryView.setText(Html.fromHtml( "M = " + CalcFormatter.toHtmlExponent(CalcFormatter.format(memoryValue)) ));
                } else {
                    setStatus(getString(R.string.f0), errorColor);
                }
            } else if (key.equals(getResourceString(R.string.l0))) { // handle memory set (MS)
                if (!answerView.getText().toString().equals(getResourceString(R.string.R))) {
                    try {
                        memoryValue = answerValue;
                    } catch (NumberFormatException nfe) {
                        setStatus("ERROR: " + nfe.getMessage(), errorColor);
                    }
                    memoryView.setText(Html.fromHtml( "M = " + CalcFormatter.toHtmlExponent(CalcFormatter.format(memoryValue)) ));
                } else {
                    setStatus(getString(R.string.g0), errorColor);
                }
            } else if (key.equals(getResourceString(R.string.m0))) { // handle memory subtract (M-)
                if (!answerView.getText().toString().equals(getResourceString(R.string.R))) {
                    // Unlike M+ and MS, the first M- parses the text shown in the answer view.
                    // That text must be a plain number, or the parse fails and the status shows
                    // the error.
                    String value = answerView.getText().toString();
                    if (memoryEmpty) {
                        try {
                            memoryValue = -Double.parseDouble(value);
                        } catch (NumberFormatException nfe) {
                            setStatus("ERROR: " + nfe.getMessage(), errorColor);
                        }
                        memoryEmpty = false;
                    } else {
                        try {
                            memoryValue -= answerValue;
                        } catch (NumberFormatException nfe) {
                            setStatus("ERROR: " + nfe.getMessage(), errorColor);
                        }
                    }
                    memoryView.setText(Html.fromHtml( "M = " + CalcFormatter.toHtmlExponent(CalcFormatter.format(memoryValue)) ));
                } else {
                    setStatus(getString(R.string.e0), errorColor);
                }
            } else if (key.equals(getResourceString(R.string.R0))) { // handle square root
                if (endsWithValue) {
                    pushState();
                    setExpressionText(getLeftOperand(fullExpr) + "\u221a" + wrapInParens(getRightOperand(fullExpr)));
                    endsWithValue = true;
                    endsWithFunction = true;
                } else {
                    showInputError();
                }
            } else if (key.equals("ceil")) { // handle ceiling
                if (endsWithValue) {
                    pushState();
                    setExpressionText(getLeftOperand(fullExpr) + "ceil" + wrapInParens(getRightOperand(fullExpr)));
                    endsWithValue = true;
                    endsWithFunction = true;
                } else {
                    showInputError();
                }
            } else if (key.equals("flr")) { // handle floor
                if (endsWithValue) {
                    pushState();
                    setExpressionText(getLeftOperand(fullExpr) + "flr" + wrapInParens(getRightOperand(fullExpr)));
                    endsWithValue = true;
                    endsWithFunction = true;
                } else {
                    showInputError();
                }
            } else if (key.equals(getString(R.string.G0))) { // handle cube root
                if (endsWithValue) {
                    pushState();
                    setExpressionText(getLeftOperand(fullExpr) + "croot" + wrapInParens(getRightOperand(fullExpr)));
                    endsWithValue = true;
                    endsWithFunction = true;
                } else {
                    showInputError();
                }
            } else if (key.equals("rint")) { // handle round int
                if (endsWithValue) {
                    pushState();
                    setExpressionText(getLeftOperand(fullExpr) + "rint" + wrapInParens(getRightOperand(fullExpr)));
                    endsWithValue = true;
                    endsWithFunction = true;
                } else {
                    showInputError();
                }
            } else if (key.equals("abs")) { // handle absolute
                if (endsWithValue) {
                    pushState();
                    setExpressionText(getLeftOperand(fullExpr) + "abs" + wrapInParens(getRightOperand(fullExpr)));
                    endsWithValue = true;
                    endsWithFunction = true;
                } else {
                    showInputError();
                }
            } else if (key.equals(getResourceString(R.string.I0))) { // handle equals
                evaluateExpression();
            } else if (key.equals(getResourceString(R.string.n0))) { // handle the decimal point
                // Only one decimal point is allowed per number. decimalEntered resets whenever an
                // operator starts a new number.
                if (!decimalEntered && !endsWithFunction) {
                    pushState();
                    setExpressionText(fullExpr + ".");
                    decimalEntered = true;
                    endsWithValue = true;
                    decimalPending = true;
                } else {
                    showInputError();
                }
            } else if (key.equals("Ran")) { // handle random number
                if (!endsWithValue && !endsWithFunction || prefixExpr.equals("")) {
                    pushState();
                    setExpressionText(prefixExpr + "Ran()");
                    endsWithValue = true;
                    endsWithFunction = true;
                } else {
                    showInputError();
                }
            } else if (key.equals(getResourceString(R.string.N0))) { // handle pi
                if (!endsWithValue && !endsWithFunction || prefixExpr.equals("")) {
                    pushState();
                    setExpressionText(prefixExpr + getResourceString(R.string.N0));
                    endsWithValue = true;
                    endsWithFunction = true;
                } else {
                    showInputError();
                }
            } else if (key.equals(getResourceString(R.string.s))) { // handle random value
                if (!endsWithValue && !endsWithFunction || prefixExpr.equals("")) {
                    pushState();
                    setExpressionText(prefixExpr + CalcFormatter.randomFormatted(0, 1, 3));
                    endsWithValue = true;
                    endsWithFunction = true;
                } else {
                    showInputError();
                }
            } else if (key.equals(getString(R.string.g))) { // handle the base of natural logarithms (e)
                if (!endsWithValue && !endsWithFunction || prefixExpr.equals("")) {
                    pushState();
                    setExpressionText(prefixExpr + Math.exp(1.0));
                    endsWithValue = true;
                    endsWithFunction = true;
                } else {
                    showInputError();
                }
            } else if (key.equals(getString(R.string.q))) { // handle log10
                if (endsWithValue) {
                    pushState();
                    setExpressionText(getLeftOperand(fullExpr) + "log" + wrapInParens(getRightOperand(fullExpr)));
                    endsWithValue = true;
                    endsWithFunction = true;
                } else {
                    showInputError();
                }
            } else if (key.equals(getString(R.string.r))) { // handle logn
                if (endsWithValue) {
                    pushState();
                    setExpressionText(getLeftOperand(fullExpr) + "ln" + wrapInParens(getRightOperand(fullExpr)));
                    endsWithValue = true;
                    endsWithFunction = true;
                } else {
                    showInputError();
                }
            } else if (key.equals(getString(R.string.n))) { // handle exp
                if (endsWithValue) {
                    pushState();
                    setExpressionText(getLeftOperand(fullExpr) + "e^" + wrapInParens(getRightOperand(fullExpr)));
                    endsWithValue = true;
                    endsWithFunction = true;
                } else {
                    showInputError();
                }
            } else if (key.equals(getString(R.string.i))) { // handle 10x
                if (endsWithValue) {
                    pushState();
                    setExpressionText(getLeftOperand(fullExpr) + "10^" + wrapInParens(getRightOperand(fullExpr)));
                    endsWithValue = true;
                    endsWithFunction = true;
                } else {
                    showInputError();
                }
            } else if (key.equals(getString(R.string.F0))) { // handle cube (x3)
                if (endsWithValue) {
                    pushState();
                    setExpressionText(getLeftOperand(fullExpr) + wrapInParens(getRightOperand(fullExpr)) + "^3");
                    endsWithValue = true;
                    endsWithFunction = true;
                } else {
                    showInputError();
                }
            } else if (key.equals(getString(R.string.t))) { // handle x power y
                appendZeroIfDecimal();
                if (endsWithValue) {
                    pushState();
                    setExpressionText(fullExpr + "^");
                    decimalEntered = false;
                    endsWithValue = false;
                    endsWithFunction = false;
                } else {
                    showInputError();
                }
            } else if (key.equals(getString(R.string.u))) { // handle y root of x
                appendZeroIfDecimal();
                if (endsWithValue) {
                    pushState();
                    // y-root is written as x^(1/…) with the bracket left open. bracketDepth is
                    // raised so the bracket key can close it later.
                    setExpressionText(fullExpr + "^" + getResourceString(R.string.z0) + "1/");
                    decimalEntered = false;
                    endsWithValue = false;
                    endsWithFunction = false;
                    bracketDepth++;
                    setStatus("Close parentheses (press '" + getResourceString(R.string.j) + "' button) after entering your root.", textColor);
                } else {
                    showInputError();
                }
            } else if (key.equals(getString(R.string.V0))) { // handle sine
                if (endsWithValue) {
                    pushState();
                    // The angle mode picks the function suffix: 0 for degrees, 1 for radians, 2
                    // for grads. Any other value leaves the text unchanged after pushState.
                    if (angleMode == 0) {
                        setExpressionText(getLeftOperand(fullExpr) + "sind" + wrapInParens(getRightOperand(fullExpr)));
                    }
                    if (angleMode == 1) {
                        setExpressionText(getLeftOperand(fullExpr) + "sinr" + wrapInParens(getRightOperand(fullExpr)));
                    }
                    if (angleMode == 2) {
                        setExpressionText(getLeftOperand(fullExpr) + "sing" + wrapInParens(getRightOperand(fullExpr)));
                    }
                    endsWithValue = true;
                    endsWithFunction = true;
                } else {
                    showInputError();
                }
            } else if (key.equals(getString(R.string.T0))) { // handle cosine
                if (endsWithValue) {
                    pushState();
                    if (angleMode == 0) {
                        setExpressionText(getLeftOperand(fullExpr) + "cosd" + wrapInParens(getRightOperand(fullExpr)));
                    }
                    if (angleMode == 1) {
                        setExpressionText(getLeftOperand(fullExpr) + "cosr" + wrapInParens(getRightOperand(fullExpr)));
                    }
                    if (angleMode == 2) {
                        setExpressionText(getLeftOperand(fullExpr) + "cosg" + wrapInParens(getRightOperand(fullExpr)));
                    }
                    endsWithValue = true;
                    endsWithFunction = true;
                } else {
                    showInputError();
                }
            } else if (key.equals(getString(R.string.X0))) { // handle tangent
                if (endsWithValue) {
                    pushState();
                    if (angleMode == 0) {
                        setExpressionText(getLeftOperand(fullExpr) + "tand" + wrapInParens(getRightOperand(fullExpr)));
                    }
                    if (angleMode == 1) {
                        setExpressionText(getLeftOperand(fullExpr) + "tanr" + wrapInParens(getRightOperand(fullExpr)));
                    }
                    if (angleMode == 2) {
                        setExpressionText(getLeftOperand(fullExpr) + "tang" + wrapInParens(getRightOperand(fullExpr)));
                    }
                    endsWithValue = true;
                    endsWithFunction = true;
                } else {
                    showInputError();
                }
            } else if (key.equals(getString(R.string.W0))) { // handle arcsine
                if (endsWithValue) {
                    pushState();
                    if (angleMode == 0) {
                        setExpressionText(getLeftOperand(fullExpr) + "asind" + wrapInParens(getRightOperand(fullExpr)));
                    }
                    if (angleMode == 1) {
                        setExpressionText(getLeftOperand(fullExpr) + "asinr" + wrapInParens(getRightOperand(fullExpr)));
                    }
                    if (angleMode == 2) {
                        setExpressionText(getLeftOperand(fullExpr) + "asing" + wrapInParens(getRightOperand(fullExpr)));
                    }
                    endsWithValue = true;
                    endsWithFunction = true;
                } else {
                    showInputError();
                }
            } else if (key.equals(getString(R.string.U0))) { // handle arccosine
                if (endsWithValue) {
                    pushState();
                    if (angleMode == 0) {
                        setExpressionText(getLeftOperand(fullExpr) + "acosd" + wrapInParens(getRightOperand(fullExpr)));
                    }
                    if (angleMode == 1) {
                        setExpressionText(getLeftOperand(fullExpr) + "acosr" + wrapInParens(getRightOperand(fullExpr)));
                    }
                    if (angleMode == 2) {
                        setExpressionText(getLeftOperand(fullExpr) + "acosg" + wrapInParens(getRightOperand(fullExpr)));
                    }
                    endsWithValue = true;
                    endsWithFunction = true;
                } else {
                    showInputError();
                }
            } else if (key.equals(getString(R.string.Y0))) { // handle arctangent
                if (endsWithValue) {
                    pushState();
                    if (angleMode == 0) {
                        setExpressionText(getLeftOperand(fullExpr) + "atand" + wrapInParens(getRightOperand(fullExpr)));
                    }
                    if (angleMode == 1) {
                        setExpressionText(getLeftOperand(fullExpr) + "atanr" + wrapInParens(getRightOperand(fullExpr)));
                    }
                    if (angleMode == 2) {
                        setExpressionText(getLeftOperand(fullExpr) + "atang" + wrapInParens(getRightOperand(fullExpr)));
                    }
                    endsWithValue = true;
                    endsWithFunction = true;
                } else {
                    showInputError();
                }
            } else if (key.equals(getString(R.string.W))) { // handle hyperbolic sine
                if (endsWithValue) {
                    pushState();
                    setExpressionText(getLeftOperand(fullExpr) + "sinh" + wrapInParens(getRightOperand(fullExpr)));
                    endsWithValue = true;
                    endsWithFunction = true;
                } else {
                    showInputError();
                }
            } else if (key.equals(getString(R.string.U))) { // handle hyperbolic cosine
                if (endsWithValue) {
                    pushState();
                    setExpressionText(getLeftOperand(fullExpr) + "cosh" + wrapInParens(getRightOperand(fullExpr)));
                    endsWithValue = true;
                    endsWithFunction = true;
                } else {
                    showInputError();
                }
            } else if (key.equals(getString(R.string.Y))) { // handle hyperbolic tangent
                if (endsWithValue) {
                    pushState();
                    setExpressionText(getLeftOperand(fullExpr) + "tanh" + wrapInParens(getRightOperand(fullExpr)));
                    endsWithValue = true;
                    endsWithFunction = true;
                } else {
                    showInputError();
                }
            } else if (key.equals(getString(R.string.X))) { // handle hyperbolic arcsine
                if (endsWithValue) {
                    pushState();
                    setExpressionText(getLeftOperand(fullExpr) + "asinh" + wrapInParens(getRightOperand(fullExpr)));
                    endsWithValue = true;
                    endsWithFunction = true;
                } else {
                    showInputError();
                }
            } else if (key.equals(getString(R.string.V))) { // handle hyperbolic arccosine
                if (endsWithValue) {
                    pushState();
                    setExpressionText(getLeftOperand(fullExpr) + "acosh" + wrapInParens(getRightOperand(fullExpr)));
                    endsWithValue = true;
                    endsWithFunction = true;
                } else {
                    showInputError();
                }
            } else if (key.equals(getString(R.string.Z))) { // handle hyperbolic arctangent
                if (endsWithValue) {
                    pushState();
                    setExpressionText(getLeftOperand(fullExpr) + "atanh" + wrapInParens(getRightOperand(fullExpr)));
                    endsWithValue = true;
                    endsWithFunction = true;
                } else {
                    showInputError();
                }
            } else if (key.equals(getResourceString(R.string.j))) { // handle the brace key: opens or closes a brace
                // The single bracket key opens a bracket when a value can start here, and closes
                // one when a value ends and a bracket is still open.
                if (!endsWithFunction && !endsWithValue || prefixExpr.equals("")) {
                    pushState();
                    setExpressionText(prefixExpr + getResourceString(R.string.z0));
                    endsWithValue = false;
                    endsWithFunction = false;
                    bracketDepth++;
                } else if (endsWithValue && bracketDepth > 0) {
                    pushState();
                    setExpressionText(prefixExpr + getResourceString(R.string.A));
                    endsWithValue = true;
                    endsWithFunction = true;
                    bracketDepth--;
                } else {
                    showInputError();
                }
            } else if (key.equals(getResourceString(R.string.z0))) { // handle left brace
                if (!endsWithFunction && !endsWithValue || prefixExpr.equals("")) {
                    pushState();
                    setExpressionText(prefixExpr + getResourceString(R.string.z0));
                    endsWithValue = false;
                    endsWithFunction = false;
                    bracketDepth++;
                } else {
                    showInputError();
                }
            } else if (key.equals(getResourceString(R.string.A))) { // handle right brace
                if (endsWithValue && bracketDepth > 0) {
                    pushState();
                    setExpressionText(prefixExpr + getResourceString(R.string.A));
                    endsWithValue = true;
                    endsWithFunction = true;
                    bracketDepth--;
                } else {
                    showInputError();
                }
            } else if (key.equals(getResourceString(R.string.o))) { // handle the factorial (!)
                if (endsWithValue) {
                    pushState();
                    setExpressionText(getLeftOperand(fullExpr) + "fact" + wrapInParens(getRightOperand(fullExpr)));
                    endsWithValue = true;
                    endsWithFunction = true;
                } else {
                    showInputError();
                }
            }
        }
        // This runs for every key, including ignored ones, and always returns the pager to its
        // first page.
        expressionView.invalidate();
        viewPager.setCurrentItem(0, true);
    }

    private String getExpression() {
        String expression = "";

        // An empty view reads as "0". Callers compare against "0" to detect a blank expression.
        if (expressionView.getText().length() == 0)
            expression = "0";
        else
            expression = currentExpression;

        return expression;
    }

    // sets the text of the expression view
    private void setExpressionText(String text) {
        answerView.setTextColor(Color.parseColor("#505050"));
        currentExpression = text;
        text = CalcFormatter.toHtmlFunctionNames(text);
        // "0" is shown as blank. The answer turns black when the display is blank or matches the
        // last solved expression, and grey while a new expression is being edited.
        if (text.equals("0"))
            text = "";
        // the answer is shown in black when it belongs to the displayed expression or nothing is entered
        if (!text.isEmpty() && lastSolvedExpression != null && lastSolvedExpression.equals(text))
            answerView.setTextColor(Color.BLACK);
        if (text.isEmpty()) {
            answerView.setTextColor(Color.BLACK);
        }

        expressionView.setText(Html.fromHtml( text ));

        // scroll to the rightmost side of the horizontal scroller
        expressionScroll.post(new Runnable() {
            public void run() {
                expressionScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        });
    }

    // saves the state of each key event
    private void pushState() {
        // The five undo stacks are pushed together and must stay the same depth. popState pops all
        // of them whenever the first one is non-empty.
        prevExprStack.push(getExpression());
        deletable = true;
        // Flags are stored as "1"/"0" strings so the stacks survive the Gson round trip in
        // saveState/loadState as strings, not as booleans.
        usedDecimalStack.push(boolToFlag(decimalEntered));
        isDecimalStack.push(boolToFlag(decimalPending));
        isNumberStack.push(boolToFlag(endsWithValue));
        isExprStack.push(boolToFlag(endsWithFunction));
    }

    // restores the state of each key event
    private String popState() {
        String prevExpr;
        // An empty undo history falls back to a fresh-entry state with expression "0", so DEL on
        // an empty history leaves a blank display.
        if (!usedDecimalStack.isEmpty()) {
            decimalEntered = isTrueFlag((String) usedDecimalStack.pop());
            decimalPending = isTrueFlag((String) isDecimalStack.pop());
            endsWithValue = isTrueFlag((String) isNumberStack.pop());
            endsWithFunction = isTrueFlag((String) isExprStack.pop());
            // The returned expression is the text before the undone key, and the caller puts it
            // back on screen.
            prevExpr = (String) prevExprStack.pop();
        } else {
            decimalEntered = false;
            decimalPending = false;
            endsWithValue = true;
            endsWithFunction = false;
            prevExpr = "0";
        }
        return prevExpr;
    }

    private boolean isTrueFlag(String s) {
        return s.equals("1");
    }

    private String boolToFlag(boolean b) {
        return (b) ? "1" : "0";
    }

    // sets the text of the answer view
    private void setAnswerText(String text) {
        // Java prints zero as "0.0", so it is shown as "0".
        if (text.equals("0.0") || text.isEmpty()) //text may be 0.0
            text = "0";
        answerView.setText(Html.fromHtml( text ));
    }

    public void displayStatusDialog(View v) {
        if (statusView.getText().length() <= 0) {
            return;
        }
        int dialogType;
        // Error-coloured status opens an error dialog, info-coloured status opens the About
        // dialog, and other colours open a plain message dialog.
        if (statusColor == errorColor) {
            dialogType = 1;
        } else {
            dialogType = 2;
        }
        if (statusColor == infoColor) {
            onAboutClicked();
        } else {
            Dialog dialog = new MessageDialog(this, dialogType)
                    .setTitle(getString(R.string.e))
                    .setMessage(statusView.getText().toString())
                    .setPositiveButton(getString(R.string.y))
                    .setOnPositive(new MessageDialog.Listener() {
                        @Override
                        public void onClick(MessageDialog dialog) {
                            dialog.dismiss();
                        }
                    });
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    // shows the status message for the current state
    private void setStatusResource(int id, int color) {
        statusView.setTextColor(color);
        statusColor = color;
        statusView.setText(id);
    }

    // sets the status message for the current state
    private void setStatus(String text, int color) {
        statusView.setTextColor(color);
        statusColor = color;
        statusView.setText(text);
    }

    // returns the operand on the left side of the operator
    private String getLeftOperand(String expr) {
        String origExpr = expr;
        if (expr.length() > 0) {
            char c = expr.charAt(expr.length() - 1);
            // braceOpen starts at 1 for the trailing ')' already seen. The loop stops when it
            // reaches the matching '('.
            int braceOpen = 1;
            if (c == getResourceString(R.string.A).charAt(0)) { // checks for nested brace
                while (true) {
                    // If no match is found before the string runs out, the whole expression counts
                    // as the operand.
                    if (expr.length() <= 0) {
                        return origExpr.substring(0, expr.length());
                    }
                    expr = expr.substring(0, expr.length() - 1);
                    char currentChar = expr.charAt(expr.length() - 1);
                    if (currentChar == getResourceString(R.string.A).charAt(0)) { // right brace (')')
                        braceOpen++;
                    } else if (currentChar == getResourceString(R.string.z0).charAt(0)) { // left brace ('(')
                        braceOpen--;
                    }
                    if (braceOpen == 0) {
                        break;
                    }
                }
                // Removing the matching '(' as well means a function name just before it stays
                // attached to the operand. For example, with "2+sin(30)", the right operand still
                // covers "(30)".
                expr = expr.substring(0, expr.length() - 1); // eliminate most nested left brace
            } else {
                // Without a trailing bracket, the operand is the run of characters after the last
                // operator or '('. For example, in "12+34" the left part is "12+" and the right is
                // "34".
                while (
                        c != '+'
                                && c != '-'
                                && c != '*'
                                && c != '\u00d7'
                                && c != '/'
                                && c != '\u00f7'
                                && c != '%'
                                && c != '^'
                                && c != getResourceString(R.string.z0).charAt(0)) {
                    expr = expr.substring(0, expr.length() - 1);
                    if (expr.length() == 0) {
                        break;
                    }
                    c = expr.charAt(expr.length() - 1);
                }
            }
        }
        // The left operand is everything before the split point, including the operator itself, so
        // callers can append a function call directly after it.
        return origExpr.substring(0, expr.length());
    }

    // returns the operand on the left side of the operator, treating 'E' as an operator too
    private String getLeftOperandExp(String expr) {
        // This is the same as getLeftOperand, except that 'E' also ends the scan. Sign changes
        // then apply only to the exponent of a number like "5E3".
        String origExpr = expr;
        if (expr.length() > 0) {
            char c = expr.charAt(expr.length() - 1);
            while (
                    c != '+'
                            && c != '-'
                            && c != '*'
                            && c != '\u00d7'
                            && c != '/'
                            && c != '\u00f7'
                            && c != '%'
                            && c != '^'
                            && c != 'E'
                            && c != getResourceString(R.string.z0).charAt(0)) {
                expr = expr.substring(0, expr.length() - 1);
                if (expr.length() == 0) {
                    break;
                }
                c = expr.charAt(expr.length() - 1);
            }
        }
        return origExpr.substring(0, expr.length());
    }

    private boolean isFunctionToken(String token) {
        // A token counts as already wrapped when it is a function bracket pair, optionally after
        // "negate", or a plain bracket pair. wrapInParens then does not add a second pair.
        return ((token.startsWith(getResourceString(R.string.y0)) ||
                token.startsWith("negate" + getResourceString(R.string.y0))) &&
                token.endsWith(getResourceString(R.string.z))) ||
                (token.startsWith(getResourceString(R.string.z0)) &&
                        token.endsWith(getResourceString(R.string.A)));
    }

    // returns the operand on the right side of the operator
    private String getRightOperand(String expr) {
        String origExpr = expr;
        if (expr.length() > 0) {
            char c = expr.charAt(expr.length() - 1);
            int braceOpen = 1;

            if (c == getResourceString(R.string.A).charAt(0)) { // checks for nested brace
                while (true) {
                    if (expr.length() <= 0) {
                        return origExpr.substring(expr.length());
                    }
                    expr = expr.substring(0, expr.length() - 1);
                    char currentChar = expr.charAt(expr.length() - 1);
                    if (currentChar == getResourceString(R.string.A).charAt(0)) { // right brace (')')
                        braceOpen++;
                    } else if (currentChar == getResourceString(R.string.z0).charAt(0)) { // left brace ('(')
                        braceOpen--;
                    }
                    if (braceOpen == 0) {
                        break;
                    }
                }
                expr = expr.substring(0, expr.length() - 1); // eliminate most nested left brace
            } else {
                while (
                        c != '+'
                                && c != '-'
                                && c != '*'
                                && c != '\u00d7'
                                && c != '/'
                                && c != '\u00f7'
                                && c != '%'
                                && c != '^'
                                && c != getResourceString(R.string.z0).charAt(0)) {
                    expr = expr.substring(0, expr.length() - 1);
                    if (expr.length() == 0) {
                        break;
                    }
                    c = expr.charAt(expr.length() - 1);
                }
            }
        }
        // The right operand is the suffix after the split point. Together with getLeftOperand, it
        // rebuilds the full expression.
        return origExpr.substring(expr.length());
    }

    // wraps the token in function braces unless it is already wrapped
    private String wrapInParens(String token) {
        return isFunctionToken(token) ? token : getResourceString(R.string.y0) + token + getResourceString(R.string.z);
    }

    // returns the last character in the specified string
    private String getLastChar(String str) {
        String lastChar;
        if (!str.isEmpty())
            lastChar = str.substring(str.length() - 1, str.length());
        else
            lastChar = "";
        return lastChar;
    }

    private boolean hasFraction(String number) {
        return number.contains(".");
    }

    // writes a negative number and a negative exponent in negate form
    private String formatNumber(String number) {
        // The parser expects negatives as a negate(...) call rather than a leading minus. For
        // example, "-5" becomes negate wrapping 5, and an exponent like "1.0E-4" gets its "E-"
        // part wrapped the same way.
        if (number.startsWith("-")) {
            number = "negate" + getString(R.string.y0) + number.substring(1) + getString(R.string.z);
        }
        if ( number.indexOf( "E-", 0 ) != -1 ) {
            return CalcFormatter.replaceAll( number, "E-", "Enegate"+getResourceString(R.string.y0) ) + getResourceString(R.string.z);
        }
        return number;
    }

    public boolean isPrivacyOptionsRequired() {
        // Privacy options are offered only when the consent SDK reports them as required and the
        // app was not installed from Amazon.
        return consentInfo.getPrivacyOptionsRequirementStatus() ==
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED && !installedFromAmazon;
    }

    private void onConsentFormResult(final FormError formError) {
        if (formError != null) {
            Log.w( "ContentValues", String.format("%s: %s", formError.getErrorCode(), formError.getMessage() ));
        }
        // Ads are only initialized once the consent state allows requests. A form error alone does
        // not block this if consent was obtained earlier.
        if (consentInfo.canRequestAds()) {
            initGoogleMobileAds();
        }
    }

    private static void logConsentError(final FormError formError) {
        Log.w( "ContentValues", String.format("%s: %s", formError.getErrorCode(), formError.getMessage() ));
    }

    private void showConsentFormIfRequired() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                this,
                this::onConsentFormResult
        );
    }

    private void initConsent() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        consentInfo = UserMessagingPlatform.getConsentInformation(this);
        consentInfo.requestConsentInfoUpdate(
                this,
                params,
                this::showConsentFormIfRequired,
                Master::logConsentError
        );
        // Checked straight away as well as in the form callback, so a user who already gave
        // consent in an earlier session gets ads without waiting for the update request.
        if (consentInfo.canRequestAds()) {
            initGoogleMobileAds();
        }
    }

    private void initNativeAd() {
        AdManager adManager = new AdManager(this);
        adManager.configure(true, true);
        adManager.setCallback(new AdCallback() {
            @Override
            public void onAdFailed(String error) {
                adBannerLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAction(String action) {
                if (action.equals("iap")) {
                    startPurchase();
                }
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdLoaded() {
                adRootLayout.setVisibility(View.VISIBLE);
                adBannerLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    private void initAppLovinSdk() {
        // no limited data use processing options for the Facebook audience network
        AdSettings.setDataProcessingOptions(new String[]{});

        AppLovinSdk.getInstance(this).setMediationProvider( "max" );
        AppLovinSdk.initializeSdk( this, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                sdkInitialized = true;
                loadBannerAd();
            }
        } );
    }

    private void initGoogleMobileAds() {
        // getAndSet makes initialization run at most once, even though both initConsent and the
        // consent form callback can reach here.
        if (adsInitialized.getAndSet(true)) {
            return;
        }
        MobileAds.initialize(this);
    }

    private void initAdSdk() {
        initAppLovinSdk();
    }

    private String getResourceString(int id) {
        return getResources().getString(id);
    }

    private String deleteTrailingDigits(String s) {
        if (s.length() > 0) {
            char ch = s.charAt(s.length() - 1);
            // Digits and points are removed from the end one at a time. For example, "12+3.5"
            // becomes "12+".
            while (Character.isDigit(ch) || Character.toString(ch).equals(".")) {
                s = s.substring(0, s.length() - 1);
                popState();
                if (s.length() == 0) {
                    break;
                }
                ch = s.charAt(s.length() - 1);
            }
        }
        return s;
    }

    private void initViews() {
        setContentView(R.layout.a);

        expressionScroll = findViewById(R.id.o);

        // initialize the output views
        answerView = findViewById(R.id.e);
        answerView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager clipBoard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipBoard.setText(CalcFormatter.format(answerValue));

                setStatus("Copied last answer = '" + CalcFormatter.format(answerValue) + "' to clipboard!", textColor);
                return true;
            }
        });

        expressionView = findViewById(R.id.k);
        expressionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, expressionTextSize);
        expressionView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!getExpression().isEmpty() && !getExpression().matches("0")) {
                    ClipboardManager clipBoard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipBoard.setText(getExpression());

                    setStatus("Copied expression '" + getExpression() + "' to clipboard!", textColor);
                } else
                    setStatus(getString(R.string.S), textColor);
                return true;
            }
        });

        memoryView = findViewById(R.id.q);

        // initialize the status view
        statusView = findViewById(R.id.t);
        angleView = findViewById(R.id.d);
        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayStatusDialog(v);
            }
        });

        prevExprStack = new Stack();
        usedDecimalStack = new Stack();
        isDecimalStack = new Stack();
        isNumberStack = new Stack();
        isExprStack = new Stack();

        prevExprStackBack = new Stack();
        usedDecimalStackBack = new Stack();
        isDecimalStackBack = new Stack();
        isNumberStackBack = new Stack();
        isExprStackBack = new Stack();

        exprHistory = new ExpressionHistoryData();

        // The feedback dialog is built once per activity instance and only when ads are not
        // removed.
        if (!adsRemoved && feedbackDialog == null) {
            feedbackDialog = new FeedbackDialog.Builder(this)
                    .setCornerRadius(4.0F)
                    .setRows(4)
                    .setColor(R.color.a)
                    .setOnSubmit(new FeedbackDialog.Builder.OnSubmitListener() {
                        @Override
                        public void onSubmit(String message) {
                            Master.sendFeedback(message);
                        }
                    })
                    .build();
            feedbackDialog.show();
        }

        // focus on status view, so that spinner does not get focus on startup
        statusView.requestFocus();
    }

    private void backupStacks() throws CloneNotSupportedException {
        prevExprStackBack = (Stack) prevExprStack.clone();
        usedDecimalStackBack = (Stack) usedDecimalStack.clone();
        isDecimalStackBack = (Stack) isDecimalStack.clone();
        isNumberStackBack = (Stack) isNumberStack.clone();
        isExprStackBack = (Stack) isExprStack.clone();
    }

    /**
     * Clones are used so that later pushes and pops on the live stacks do not change the backup. A
     * second recall of the same expression then starts from the same point again.
     */
    private void restoreBackup() {
        prevExprStack = (Stack) prevExprStackBack.clone();
        usedDecimalStack = (Stack) usedDecimalStackBack.clone();
        isDecimalStack = (Stack) isDecimalStackBack.clone();
        isNumberStack = (Stack) isNumberStackBack.clone();
        isExprStack = (Stack) isExprStackBack.clone();
    }

    private void clearStacks() {
        prevExprStack.clear();
        usedDecimalStack.clear();
        isDecimalStack.clear();
        isNumberStack.clear();
        isExprStack.clear();
    }

    private void appendZeroIfDecimal() {
        if (decimalPending) {
            setExpressionText(getExpression() + "0");
        }
    }

    private void showInputError() {
        // The four flags form a 4-character key, such as "1010", which selects the status message
        // for the current input state.
        String flagStr = boolToFlag(endsWithValue) + boolToFlag(endsWithFunction) +
                boolToFlag(decimalEntered) + boolToFlag(decimalPending);
        setStatusResource(ResourceMapper.getBinaryLabelRes(flagStr), Color.RED);
    }

    private void evaluateExpression() throws CloneNotSupportedException {
        interstitialCounter++;
        iapCounter++;
        // Both the interstitial counter and the purchase prompt counter grow on every equals
        // press. Purchasers never see either.
        if (!StoreUtils.isPurchased( appContext, productId )) {
            // With ads removed, the lower fallback interval applies: the interstitial is due after
            // 5 evaluations instead of 11 (counter > 4 versus > 10).
            if ((adsRemoved && (interstitialCounter > adShowIntervalFallback)) ||
                interstitialCounter > adShowInterval ) {
                if ( interstitialAd.isReady() ) {
                    interstitialAd.showAd();
                    interstitialCounter = 0;
                } else {
                    interstitialAd.loadAd();
                }
            }
            if ((adsRemoved && (iapCounter > adShowIntervalFallback)) ||
                iapCounter > adShowInterval + 1) {
                startPurchase();
                iapCounter = -1;
            }
        }
        // Evaluation is only allowed when the expression ends in a value. An expression ending in
        // an operator reports an input error instead.
        if (endsWithValue) {
            if (getExpression().equals("")) {
                setAnswerText("0");
                answerValue = 0;
                return;
            }
            int leftCnt = CalcFormatter.countOccurrences(getExpression(), getResourceString(R.string.z0));
            int rightCnt = CalcFormatter.countOccurrences(getExpression(), getResourceString(R.string.A));
            // Unbalanced brackets are rejected before parsing. The expression is still recorded as
            // last solved, so the error answer is shown in black against it.
            if (leftCnt != rightCnt) {
                setStatus(getString(R.string.h), errorColor);
                lastSolvedExpression = getExpression();
                setAnswerText(getResourceString(R.string.R));
                answerView.setTextColor(Color.BLACK);
                return;
            }
            // The pi symbol is replaced by its numeric value because the parser is given plain
            // numbers.
            String expr = getExpression().replaceAll(getResourceString(R.string.N0), String.valueOf(Math.PI));
            ExpressionParser parser = new ExpressionParser(expr);
            lastSolvedExpression = getExpression();
            try {
                answerValue = parser.evaluate().doubleValue();
                setAnswerText( CalcFormatter.toHtmlExponent(CalcFormatter.format(answerValue)) );
                exprHistory.add(lastSolvedExpression, CalcFormatter.toHtmlExponent(CalcFormatter.format(answerValue)));
                historyIndex = 0;
                if (!adsRemoved) {
                    setStatus(getString(R.string.h0), textColor);
                } else {
                    setStatus(getString(R.string.Z0), infoColor);
                }
                // The state pushed after a successful result becomes the top of the backup stacks,
                // so recalling this expression from history can restore editing where it left off.
                pushState();
            } catch (ScientificCalcException ex) {
                setStatus("ERROR: " + ex.getMessage(), errorColor);
                setAnswerText(getResourceString(R.string.R));
                answerView.setTextColor(Color.BLACK);
                return;
            }
            // After success the display is cleared and the edit stacks are backed up and then
            // emptied. Backing up must come before clearing, or the backup would be empty.
            setExpressionText("");
            prefixExpr = "";
            fullExpr = "0";
            backupStacks();
            clearStacks();
            decimalEntered = false;
            endsWithValue = true;
            endsWithFunction = false;
        } else {
            showInputError();
        }
    }

    private void loadState() {
        SharedPreferences prefs = SessionPrefs.getPrefs(appContext);
        // Memory counts as empty when no memory text was saved. An "M = …" label written by M+, MS
        // or M- marks memory as in use.
        memoryEmpty = prefs.getString("MemoryText", "").isEmpty();
        lastSolvedExpression = prefs.getString("LastSolvedExpression", "0");
        setExpressionText(prefs.getString("ExpressionText", ""));
        setStatus(prefs.getString("StatusText", getString(R.string.Z0)), infoColor);
        functionMode = prefs.getBoolean("FunctionMode", false);
        functionPrefix = (functionMode) ? getString(R.string.T) + " | " : "";
        angleMode = prefs.getInt("AngleType", 0);
        if (angleMode == 0) {
            angleLabel = getString(R.string.b);
        } else if (angleMode == 1) {
            angleLabel = getString(R.string.d);
        } else if (angleMode == 2) {
            angleLabel = getString(R.string.c);
        }
        angleView.setText(functionPrefix + angleLabel);

        Gson gson = new Gson();
        memoryValue = gson.fromJson(prefs.getString("MemoryValue", "0"), Double.class);
        if (!memoryEmpty) {
            memoryView.setText(Html.fromHtml("M = " + CalcFormatter.toHtmlExponent(CalcFormatter.format(memoryValue))));
        }
        String ansText = prefs.getString("AnswerText", "");
        answerValue = gson.fromJson(prefs.getString("AnswerValue", "0"), Double.class);
        // Error text or an empty saved answer is shown as is. Any other saved answer is redrawn
        // from the saved numeric value, so formatting stays consistent.
        if (ansText.equals(getResourceString(R.string.R)) || ansText.isEmpty()) {
            setAnswerText(ansText);
        } else {
            setAnswerText( CalcFormatter.toHtmlExponent("" + CalcFormatter.format(answerValue)));
        }

        // A missing key yields "", which Gson parses to null, so each stack falls back to an empty
        // one.
        prevExprStack = gson.fromJson(prefs.getString("prevExprStack", ""), Stack.class);
        if (prevExprStack == null)
            prevExprStack = new Stack();

        usedDecimalStack = gson.fromJson(prefs.getString("usedDecimalStack", ""), Stack.class);
        if (usedDecimalStack == null)
            usedDecimalStack = new Stack();

        isDecimalStack = gson.fromJson(prefs.getString("isDecimalStack", ""), Stack.class);
        if (isDecimalStack == null)
            isDecimalStack = new Stack();

        isNumberStack = gson.fromJson(prefs.getString("isNumberStack", ""), Stack.class);
        if (isNumberStack == null)
            isNumberStack = new Stack();

        isExprStack = gson.fromJson(prefs.getString("isExprStack", ""), Stack.class);
        if (isExprStack == null)
            isExprStack = new Stack();

        prevExprStackBack = gson.fromJson(prefs.getString("prevExprStackBack", ""), Stack.class);
        if (prevExprStackBack == null)
            prevExprStackBack = new Stack();

        usedDecimalStackBack = gson.fromJson(prefs.getString("usedDecimalStackBack", ""), Stack.class);
        if (usedDecimalStackBack == null)
            usedDecimalStackBack = new Stack();

        isDecimalStackBack = gson.fromJson(prefs.getString("isDecimalStackBack", ""), Stack.class);
        if (isDecimalStackBack == null)
            isDecimalStackBack = new Stack();

        isNumberStackBack = gson.fromJson(prefs.getString("isNumberStackBack", ""), Stack.class);
        if (isNumberStackBack == null)
            isNumberStackBack = new Stack();

        isExprStackBack = gson.fromJson(prefs.getString("isExprStackBack", ""), Stack.class);
        if (isExprStackBack == null)
            isExprStackBack = new Stack();

        exprHistory = gson.fromJson(prefs.getString("exprHistoryData", ""), ExpressionHistoryData.class);
        if (exprHistory == null) {
            exprHistory = new ExpressionHistoryData();
        }

        firstLaunch = prefs.getBoolean("FirstLaunch", true);
    }

    private int storedVersion;

    private void saveState() {
        SharedPreferences.Editor editor = SessionPrefs.getPrefs(appContext).edit();
        // FirstLaunch is cleared at the first stop, so the help dialog appears only until the
        // activity has been stopped once.
        editor.putBoolean("FirstLaunch", false);
        editor.putString("MemoryText", memoryView.getText().toString());
        editor.putString("ExpressionText", getExpression());
        editor.putString("LastSolvedExpression", lastSolvedExpression);
        editor.putString("AnswerText", answerView.getText().toString());
        editor.putString("StatusText", statusView.getText().toString());
        editor.putInt("AngleType", angleMode);
        editor.putBoolean("FunctionMode", functionMode);
        Gson gson = new Gson();
        editor.putString("MemoryValue", gson.toJson(memoryValue));
        editor.putString("AnswerValue", gson.toJson(answerValue));

        editor.putString("prevExprStack", gson.toJson(prevExprStack));
        editor.putString("usedDecimalStack", gson.toJson(usedDecimalStack));
        editor.putString("isDecimalStack", gson.toJson(isDecimalStack));
        editor.putString("isNumberStack", gson.toJson(isNumberStack));
        editor.putString("isExprStack", gson.toJson(isExprStack));

        editor.putString("prevExprStackBack", gson.toJson(prevExprStackBack));
        editor.putString("usedDecimalStackBack", gson.toJson(usedDecimalStackBack));
        editor.putString("isDecimalStackBack", gson.toJson(isDecimalStackBack));
        editor.putString("isNumberStackBack", gson.toJson(isNumberStackBack));
        editor.putString("isExprStackBack", gson.toJson(isExprStackBack));

        editor.putString("exprHistoryData", gson.toJson(exprHistory));
        editor.apply();
    }

    public void showAboutDialog() {
        PromoHelper.show(this,
                getString(R.string.e),
                "Example Apps",
                "com.beltelio.supercalcfree",
                "",
                R.drawable.j,
                installedFromAmazon,
                purchased || AppUtils.isUnlocked(this),
                getIapClickListener(),
                getPrivacyClickListener(),
                getHelpClickListener()
        );
    }

    private View.OnClickListener getIapClickListener() {
        // The purchase entry is only offered when a product has been loaded and nothing is
        // purchased yet.
        return (purchased || selectedProduct == null) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPurchase();
            }
        };
    }

    private View.OnClickListener getPrivacyClickListener() {
        return isPrivacyOptionsRequired() ?
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserMessagingPlatform.showPrivacyOptionsForm(
                                hostActivity,
                                (ignore) -> {
                                }
                        );
                    }
                } : null;
    }

    // shows a help dialog box that details key functions and their respective buttons
    private void showHelpDialog() {
        View layout = View.inflate(this, R.layout.c, null);
        Button btnPrivacy = layout.findViewById(R.id.l);
        ImageView close = layout.findViewById(R.id.g);
        ListView tutorials = layout.findViewById(R.id.m);
        if (isPrivacyOptionsRequired()) {
            btnPrivacy.setVisibility(View.VISIBLE);
            btnPrivacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserMessagingPlatform.showPrivacyOptionsForm(
                            hostActivity,
                            (ignore) -> {
                            }
                    );
                }
            });
        } else {
            btnPrivacy.setVisibility(View.GONE);
        }
        tutorials.setAdapter(new TutorialAdapter(this));

        Dialog helpDialog = new Dialog(this);
        helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        helpDialog.setContentView(layout);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpDialog.cancel();
            }
        });
        helpDialog.show();
    }

    private View.OnClickListener getHelpClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog();
            }
        };
    }

    private View.OnClickListener getDevAppsClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeveloperApps();
            }
        };
    }

    private void openDeveloperApps() {
        Intent developerIntent = new Intent(this, AllAppsActivity.class);
        developerIntent.putExtra("DEVELOPER_NAME", "Example Apps");
        developerIntent.putExtra("LOCAL", true);
        startActivity(developerIntent);
    }

    private void showScientificConstants() {
        final View listView = View.inflate(this, R.layout.f, null);
        ImageView close = listView.findViewById(R.id.g);
        ListView scientificConstants = listView.findViewById(R.id.h);
        scientificConstants.setAdapter(new ConstantsAdapter(this));

        final Dialog scientificConstantsDialog = new Dialog(this);
        scientificConstantsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        scientificConstantsDialog.setContentView(listView);
        scientificConstants.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pushState();
                Amplitude.getInstance().logEvent("OnPickScientificConstant");
                // This reads the displayed text rather than the stored expression, so the constant
                // is appended to what the user sees.
                String currentExpression = expressionView.getText().toString();
                if (currentExpression.equals("0")) {
                    currentExpression = "";
                }
                // The list position indexes ScientificConstant.values() directly, so the adapter
                // must list the constants in enum order.
                ScientificConstant selectedConstant = ScientificConstant.values()[position];
                setExpressionText(currentExpression + selectedConstant.getScientificConstantValue());
                statusView.setTextColor(textColor);
                statusColor = textColor;
                statusView.setText(Html.fromHtml(
                        "Using: " + selectedConstant.getScientificConstantName() + " = " + selectedConstant.getScientificConstantDisplayValue()
                ));
                endsWithValue = true;
                endsWithFunction = true;
                viewPager.setCurrentItem(0, true);
                scientificConstantsDialog.cancel();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scientificConstantsDialog.cancel();
            }
        });
        scientificConstantsDialog.show();
    }

    public void showHistory() {
        if (exprHistory.size() > 0) {
            Amplitude.getInstance().logEvent("OnOpenHistory");
            // set up history adapter with its list of data
            final HistoryAdapter historyAdapt = new HistoryAdapter(this, exprHistory);

            // customize the history dialog and bind the adapter to it
            final View layout = View.inflate(this, R.layout.d, null);
            ImageView close = layout.findViewById(R.id.g);
            Button clear = layout.findViewById(R.id.s);
            ListView historyList = layout.findViewById(R.id.n);
            historyList.setAdapter(historyAdapt);

            final Dialog historyDialog = new Dialog(this);
            historyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            historyDialog.setContentView(layout);
            historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    setStatus(getString(R.string.S0), textColor);
                    String expr = exprHistory.get(position);
                    setExpressionText(expr);
                    viewPager.setCurrentItem(0, true);
                    // This follows the same recall rules as sendPrevButton: only the last solved
                    // expression can restore undo state.
                    if (expr.equals(lastSolvedExpression)) {
                        restoreBackup();
                        popState();
                        int leftCnt = CalcFormatter.countOccurrences(getExpression(), getResourceString(R.string.z0));
                        int rightCnt = CalcFormatter.countOccurrences(getExpression(), getResourceString(R.string.A));
                        bracketDepth = leftCnt - rightCnt;
                        deletable = true;
                    } else {
                        deletable = false;
                        // Older entries are always treated as ending in a value so that operators
                        // can follow them.
                        endsWithValue = true;
                        char ch = expr.charAt(expr.length() - 1);
                        if (Character.isDigit(ch) || getLastChar(expr).equals(".")) {
                            try {
                                decimalEntered = hasFraction(getTrailingNumber(expr));
                                endsWithFunction = false;
                            } catch (NumberFormatException nfe) {
                                setStatus("ERROR: " + nfe.getMessage(), errorColor);
                            }
                        } else {
                            endsWithFunction = true;
                        }
                    }
                    historyDialog.dismiss();
                }
            });
            // show a confirmation dialog for the clear button
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog confirmDialog = new MessageDialog(hostActivity, 3)
                            .setTitle(Master.this.getString(R.string.x))
                            .setMessage("Once deleted, it can not be restored!")
                            .setPositiveButton("OK")
                            .setOnPositive(new MessageDialog.Listener() {
                                @Override
                                public void onClick(MessageDialog dialog) {
                                    dialog.dismiss();
                                    historyIndex = 0;
                                    // The index is reset together with the list, so the
                                    // previous-button never reads past the end.
                                    exprHistory.clear();
                                    historyDialog.dismiss();

                                    setStatus(getString(R.string.v), textColor);
                                }
                            })
                            .setNegativeButton("Cancel")
                            .setOnNegative(new MessageDialog.Listener() {
                                @Override
                                public void onClick(MessageDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                    confirmDialog.show();
                }
            });
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    historyDialog.cancel();
                }
            });
            historyDialog.show();
        } else {
            setStatus(getString(R.string.w), errorColor);
            // Clearing an already empty history keeps the later size checks consistent.
            exprHistory.clear();
        }
    }

    FeedbackDialog feedbackDialog;

    public static void sendFeedback(String message) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("FeedbackMessage", message);
        } catch(JSONException e) {
            // do nothing
        }
        Amplitude.getInstance().logEvent("UserFeedback", jsonObject);
    }

    private void startPurchase() {
        Amplitude.getInstance().logEvent("IAP_Started");
        if (Master.installedFromAmazon) {
            // If no product has been loaded yet, the purchase is started by its id instead of by
            // the cached product.
            if (selectedProduct != null) {
                subscriptionBilling.launchPurchase( this, selectedProduct );
            } else {
                subscriptionBilling.startPurchase(productId);
            }
        } else {
            if (selectedProduct != null) {
                iapBilling.showPurchaseDialog(this, selectedProduct);
            } else {
                iapBilling.startPurchase(this, "inapp", productId);
            }
        }
    }
}
