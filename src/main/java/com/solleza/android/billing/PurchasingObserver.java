package com.solleza.android.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * A {@link PurchasingObserver} listens to asynchronous events
 * from Android Market Billing. Use an implementation of {@link PurchasingObserver} to use
 * Android Market Billing.
 */
public abstract class PurchasingObserver {
    private static final String TAG = "PurchasingObserver";

    /**
     * Parameter types of Activity.startIntentSender(IntentSender, Intent, int flagsMask, int
     * flagsValues, int extraFlags), used to look the method up by reflection.
     */
    private static final Class[] START_INTENT_SENDER_SIG = new Class[] {
            IntentSender.class, Intent.class, int.class, int.class, int.class
    };

    private final Activity mActivity;
    private final Handler mHandler;
    private Method mStartIntentSender;
    /**
     * Reused argument array for the reflective call, so each buy page launch refills it rather
     * than allocating; this makes startBuyPageActivity unsafe to call from two threads at once.
     */
    private Object[] mStartIntentSenderArgs = new Object[5];

    /**
     * Constructor; pass in the {@link Activity} that is using Android Market
     * Billing.
     *
     * @param activity The Activity that is using Android Market Billing.
     * @param handler A Handler.
     */
    public PurchasingObserver(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
        // The reflective lookup runs once here, so every later buy page launch chooses its path
        // from this one result.
        initCompatibilityLayer();
    }

    private void initCompatibilityLayer() {
        try {
            // Looked up by reflection so the class still loads on platforms whose Activity lacks
            // startIntentSender; a null result selects the PendingIntent fallback.
            mStartIntentSender = mActivity.getClass().getMethod("startIntentSender",
                    START_INTENT_SENDER_SIG);
        } catch (SecurityException e) {
            mStartIntentSender = null;
        } catch (NoSuchMethodException e) {
            mStartIntentSender = null;
        }
    }

    /**
     * Start a buy page activity with the given pending intent and the given
     * intent.
     *
     * @param pendingIntent A PendingIntent that will launch a buy page
     *            activity.
     * @param intent The intent with which to start the activity.
     */
    void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
        // Starting through the activity keeps the buy page in this activity's task; the fallback
        // sends the PendingIntent without that link.
        if (mStartIntentSender != null) {
            // The activity offers startIntentSender, so start the buy page through it.
            try {
                // This implements the method call:
                // mActivity.startIntentSender(pendingIntent.getIntentSender(),
                //     intent, 0, 0, 0);
                mStartIntentSenderArgs[0] = pendingIntent.getIntentSender();
                mStartIntentSenderArgs[1] = intent;
                // Indices 2 to 4 are flagsMask, flagsValues and extraFlags; zero leaves the
                // intent's flags unchanged.
                mStartIntentSenderArgs[2] = 0;
                mStartIntentSenderArgs[3] = 0;
                mStartIntentSenderArgs[4] = 0;
                mStartIntentSender.invoke(mActivity, mStartIntentSenderArgs);
            } catch (Exception e) {
                Log.e(TAG, "error starting activity", e);
            }
        } else {
            // Without startIntentSender, send the pending intent directly.
            try {
                pendingIntent.send(mActivity, 0 /* code */, intent);
            } catch (PendingIntent.CanceledException e) {
                Log.e(TAG, "error starting activity", e);
            }
        }
    }

    /**
     * Updates the state of an in-app purchase.
     *
     * @param purchaseState the state of the purchase request (PURCHASED, CANCELED, or REFUNDED)
     * @param productId a string identifying a product for an in-app purchase.
     * @param quantity How many object in this purchase
     * @param purchaseTime The time this product was purchased, in milliseconds since the epoch
     *            (Jan 1, 1970)
     * @param developerPayload A developer provided String that was sent with the request,
     *            or null if there is no matching request.
     */
    void postPurchaseStateChange(BillerConsts.PurchaseState purchaseState, String productId,
                                 int quantity, long purchaseTime, String developerPayload) {
        // Forwards directly on the calling thread; the handler given to the constructor is not
        // used here, so subclasses must switch threads themselves for UI work.
        onPurchaseStateChange(purchaseState, productId, quantity,
                purchaseTime, developerPayload);
    }

    void postOnPurchasesStateChangeFinish() {
        onPurchasesStateChangeFinish();
    }

    /**
     * @param supported true if in-app billing is supported.
     */
    public abstract void onBillingSupported(boolean supported);

    /**
     * Called when a purchase is completed, refunded or canceled.
     *
     * @param purchaseState the state of the purchase request (PURCHASED, CANCELED, or REFUNDED)
     * @param productId a string identifying a product for an in-app purchase.
     * @param quantity How many object in this purchase
     * @param purchaseTime The time this product was purchased, in milliseconds since the epoch
     *            (Jan 1, 1970)
     * @param developerPayload A developer provided String that was sent with the request,
     *            or null if there is no matching request.
     */
    public abstract void onPurchaseStateChange(BillerConsts.PurchaseState purchaseState, String productId,
                                               int quantity, long purchaseTime,
                                               String developerPayload);

    /**
     * Called when the purchase state changes have all been delivered.
     */
    public abstract void onPurchasesStateChangeFinish();

    /**
     * Called with the response to a Request Purchase.
     *
     * @param request the purchase request originally requested
     * @param responseCode the result code from the Market server
     */
    public abstract void onRequestPurchaseResponse(BillerService.RequestPurchase request,
                                                   BillerConsts.ResponseCode responseCode);

    /**
     * Called with the response to a Restore Transactions request.
     *
     * @param request the restore request originally requested
     * @param responseCode the result code from the Market server
     */
    public abstract void onRestoreTransactionsResponse(BillerService.RestoreTransactions request,
                                                       BillerConsts.ResponseCode responseCode);

    /**
     * Called with the response to a Get Purchase Information request.
     *
     * @param responseCode the result code from the Market server
     */
    public abstract void onGetPurchaseInformationResponse(BillerConsts.ResponseCode responseCode);
}
