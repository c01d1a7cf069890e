package com.lorvera.rhsdk.pay.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.lorvera.rhsdk.MNWSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Google Play Billing for one-time products. A purchase ends in MNWSDK.onResult: 10 with the
 * purchase JSON once paid, 11 with the billing result otherwise (unavailable, cancelled, pending).
 */
public class BillingService implements PurchasesUpdatedListener {
    private static final String TAG = "BillingService";
    private static final BillingService INSTANCE = new BillingService();

    private BillingClient billingClient;

    private BillingService() {
    }

    public static BillingService getInstance() {
        return INSTANCE;
    }

    private interface SetupListener {
        void onSetup(BillingResult setupResult);
    }

    /**
     * The client is created once; each call connects it again when it is not connected.
     */
    public void init(Activity activity) {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity.getApplicationContext())
                    .setListener(this)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .build();
        }
        connect(setupResult -> Log.d(TAG, "init: " + setupResult));
    }

    /** Hands the setup result to the listener, OK at once when the client is already connected. */
    private void connect(SetupListener listener) {
        if (billingClient.isReady()) {
            listener.onSetup(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build());
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                listener.onSetup(billingResult);
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w(TAG, "billing service disconnected");
            }
        });
    }

    /**
     * Starts Play's purchase flow for productId. The user id and the game's order id go with the
     * purchase as its obfuscated account and profile ids. payType is only logged.
     */
    public void doBuy(Activity activity, String productId, String payType, String orderId, String userId) {
        Log.d(TAG, "doBuy: productId=" + productId + ", payType=" + payType + ", orderId=" + orderId);
        queryProductDetails(activity, Collections.singletonList(productId), (billingResult, productDetailsList) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || productDetailsList.isEmpty()) {
                MNWSDK.getInstance().onResult(11, "支付失败:" + billingResult);
                return;
            }
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetailsList.get(0))
                            .build()))
                    .setObfuscatedAccountId(userId)
                    .setObfuscatedProfileId(orderId)
                    .build();
            BillingResult launchResult = billingClient.launchBillingFlow(activity, flowParams);
            if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                MNWSDK.getInstance().onResult(11, "支付失败:" + launchResult);
            }
        });
    }

    /**
     * Queries the one-time products. When the client cannot connect, the listener gets the setup
     * result and an empty list.
     */
    public void queryProductDetails(Activity activity, List<String> productIds, ProductDetailsResponseListener listener) {
        connect(setupResult -> {
            if (setupResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                listener.onProductDetailsResponse(setupResult, new ArrayList<>());
                return;
            }
            List<QueryProductDetailsParams.Product> products = new ArrayList<>();
            for (String productId : productIds) {
                products.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
            }
            billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), listener);
        });
    }

    /**
     * A paid purchase is reported as 10 and then consumed, so the product can be bought again.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            MNWSDK.getInstance().onResult(11, "支付失败:" + billingResult);
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                MNWSDK.getInstance().onResult(11, "支付未完成:" + purchase.getOriginalJson());
                continue;
            }
            MNWSDK.getInstance().onResult(10, purchase.getOriginalJson());
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                    (consumeResult, purchaseToken) -> Log.d(TAG, "consume: " + consumeResult));
        }
    }
}
