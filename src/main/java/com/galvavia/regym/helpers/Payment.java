/*
 * Wraps a Play Billing client that acknowledges purchases and caches product details and the
 * current purchase list. GooglePaymentInit must run first, because every other method uses the
 * client it builds. Once the connection reports OK, it loads details for four product ids into
 * ScrollingActivity.mSkuDetailsMap and refreshes purchases. Both a purchase update and a query
 * pass each unacknowledged purchase to succesPurcashe, which acknowledges only purchased ones.
 * checkPurcashe then reads the gathered list to tell whether any purchase is acknowledged.
 */
package com.galvavia.regym.helpers;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.galvavia.regym.ScrollingActivity;

import java.util.ArrayList;
import java.util.List;

public class Payment {
    /**
     * Null until GooglePaymentInit has run.
     */
    BillingClient mBillingClient;
    /**
     * Replaced by a new list on each queryPurchases call and then filled by two asynchronous
     * callbacks, so it can be empty or partial right after that call.
     */
    List<Purchase> purchasesList;


    public void GooglePaymentInit(){

        // Built from the static ScrollingActivity.mctx, which must already be set.
        mBillingClient = BillingClient
                .newBuilder(ScrollingActivity.mctx)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                        // The whole list is re-queried on every update, whatever the result code,
                        // before the delivered purchases are acknowledged.
                        queryPurchases();
                        if(   billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK
                                && list != null) {

                            for (int i=0; i < list.size(); i++) {
                                if (!list.get(i).isAcknowledged()){
                                    succesPurcashe(list.get(i));
                                }
                            }
                        }
                    }
                })
                .enablePendingPurchases()
                .build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Details and purchases are loaded only after a successful connection; a
                // disconnect is ignored and no reconnect is attempted.
                if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {

                    querySkuDetails();
                    queryPurchases();

                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });


    }


    /**
     * Only purchases in the PURCHASED state are acknowledged. Pending ones stay unacknowledged, so
     * a later query or update passes them here again.
     */
    public void succesPurcashe(Purchase purchase){

        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        // The acknowledgement result is not inspected.
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

            }
        };

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);

        }
    }


    /**
     * Clears the cached list, then asks for subscriptions and in-app purchases separately. Each
     * callback appends its results and acknowledges what is still unacknowledged.
     */
    public void queryPurchases() {
        purchasesList = new ArrayList<>();

        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                purchasesList.addAll(purchases);
                for (int i = 0; i< purchases.size(); i++) {
                    if (!purchases.get(i).isAcknowledged()) {
                        succesPurcashe(purchases.get(i));
                    }

                }
            }
        });

        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                purchasesList.addAll(purchases);
                for (int i = 0; i< purchases.size(); i++) {
                    if (!purchases.get(i).isAcknowledged()) {
                        succesPurcashe(purchases.get(i));
                    }
                }

            }
        });



    }



    /**
     * Requests the same four ids once as subscriptions and once as in-app products. Each returned
     * detail is stored in the shared map under its product id, so a later response overwrites an
     * earlier entry with the same id.
     */
    public void querySkuDetails() {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        List<String> skuList = new ArrayList<>();

        skuList.add(ScrollingActivity.fullversion_SKU_id);
        skuList.add(ScrollingActivity.subscription_6_months);
        skuList.add(ScrollingActivity.subscription_12_month);
        skuList.add(ScrollingActivity.subscription_1_month);

        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        if (skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                ScrollingActivity.mSkuDetailsMap.put(skuDetails.getSku(),skuDetails);

                            }
                        }

                    }
                });
        // The same builder is switched to INAPP and built again for the second request.
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {

                        if (skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                ScrollingActivity.mSkuDetailsMap.put(skuDetails.getSku(),skuDetails);

                            }
                        }

                    }
                });

    }

    /**
     * Returns true if at least one cached purchase is acknowledged. It returns false when the list
     * is null or empty, for example before any query callback has arrived.
     */
    public boolean checkPurcashe(){
        boolean check = false;
        int i=0;
        if (purchasesList != null) {
            while (i < purchasesList.size()) {
                if (purchasesList.get(i).isAcknowledged()) {
                    check = true;
                }
                i++;
            }
        }
        return check;
    }

    public List<Purchase> getPurchasesList(){
        return purchasesList;
    }

    public BillingClient getBillingClient() {
        return mBillingClient;
    }

}
