/*
 * Shows a paywall with four products (full version and 1-, 6- and 12-month subscriptions), with
 * prices from the SKU detail map held statically by ScrollingActivity and the plan the user
 * already owns marked from the purchase list. When started with the "notify" extra, back
 * navigation stays locked during a five-second countdown ring, and the ring becomes a close button
 * when it ends. Tapping a product checks for a network connection, finishes this screen and starts
 * the Play billing flow through ScrollingActivity's shared BillingClient. The disableBackButton
 * flag is the state shared between the timer, onBackPressed and onSupportNavigateUp.
 */
package com.galvavia.regym;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.app.adprogressbarlib.AdCircleProgress;
import com.galvavia.regym.helpers.ViewUtils;

import java.util.List;

public class PurchaseActivity extends AppCompatActivity {

    /**
     * Kept so launchBilling can pass this activity to launchBillingFlow from inside the click
     * lambdas.
     */
    Activity activity;
    /**
     * Taken once in onCreate from ScrollingActivity.payment, so a purchase made while this screen
     * is open is not reflected until it is recreated.
     */
    List<Purchase> purchasesList;
    boolean notify = false;
    ImageView purchase_close_icon;
    AdCircleProgress countTimer;
    /**
     * Read by onBackPressed; true only in notify mode until the countdown finishes.
     */
    boolean disableBackButton = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_purchase);
        // The list may be null or empty; the ownership scan below checks both before looping.
        purchasesList = ScrollingActivity.payment.getPurchasesList();
        Intent intent = getIntent();
        notify = intent.getBooleanExtra("notify", false);
        countTimer = findViewById(R.id.countTimer);
        purchase_close_icon = findViewById(R.id.purchase_close_icon);

        // Without notify the toolbar gets an up arrow and the timer and close icon are hidden;
        // with notify no action bar is set up and back is locked.
        if (!notify) {
            disableBackButton = false;
            Toolbar toolbar = findViewById(R.id.purchase_toolbar);
            setSupportActionBar(toolbar);
            //noinspection ConstantConditions
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            countTimer.setVisibility(View.GONE);
            purchase_close_icon.setVisibility(View.GONE);
        } else {
            disableBackButton = true;
            countTimer.setVisibility(View.VISIBLE);
            purchase_close_icon.setVisibility(View.VISIBLE);
        }


        // The timer runs in both modes, even when hidden. Ticks come every 50 ms and progress is
        // elapsed time, e.g. 3200 ms left gives 5000 - 3200 = 1800 of a max of 5000.
        int COUNTDOWN_MILLIS = 5000;
        countTimer.setMax(COUNTDOWN_MILLIS);
        new CountDownTimer(COUNTDOWN_MILLIS, 50) {

            public void onTick(long millisUntilFinished) {
                int progress = COUNTDOWN_MILLIS - (int) millisUntilFinished;
                countTimer.setProgress(progress);
            }

            // onTick does not normally fire at exactly zero, so the ring is filled here. Then the
            // close icon is swapped, the back lock is released and the ring itself closes the
            // screen when tapped.
            public void onFinish() {
                int progress = COUNTDOWN_MILLIS;
                countTimer.setProgress(progress);

                purchase_close_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_close_small));
                disableBackButton = false;
                countTimer.setOnClickListener(view -> onBackPressed());
            }
        }.start();

        // Empty defaults leave a price label blank when its SKU details are missing.
        String sub_full = "";
        String sub_six_month = "";
        String sub_year = "";
        String sub_one_month = "";

        if (ScrollingActivity.mSkuDetailsMap != null) {
            // Any missing SKU makes get() return null and the call throw, which is swallowed.
            // Prices read before it keep their values and later ones stay empty, e.g. if the
            // six-month SKU is absent, only the full-version price is shown.
            try {
                sub_full = ScrollingActivity.mSkuDetailsMap.get(ScrollingActivity.fullversion_SKU_id).getOriginalPrice();
                sub_six_month = ScrollingActivity.mSkuDetailsMap.get(ScrollingActivity.subscription_6_months).getOriginalPrice();
                sub_year = ScrollingActivity.mSkuDetailsMap.get(ScrollingActivity.subscription_12_month).getOriginalPrice();
                sub_one_month = ScrollingActivity.mSkuDetailsMap.get(ScrollingActivity.subscription_1_month).getOriginalPrice();
            } catch (Exception ignored) {
            }
        }
        ConstraintLayout p_one_month = findViewById(R.id.p_one_month);
        ConstraintLayout p_full = findViewById(R.id.p_full);
        ConstraintLayout p_six_month = findViewById(R.id.p_six_month);
        ConstraintLayout p_year = findViewById(R.id.p_year);
        TextView pf_price = findViewById(R.id.pf_price);
        TextView pm_price = findViewById(R.id.pm_price);
        TextView py_price = findViewById(R.id.py_price);
        TextView po_price = findViewById(R.id.po_price);
        TextView pf_title = findViewById(R.id.pf_title);
        TextView po_title = findViewById(R.id.po_title);
        TextView pm_title = findViewById(R.id.pm_title);
        TextView py_title = findViewById(R.id.py_title);
        TextView po_subtitle = findViewById(R.id.po_subtitle);
        TextView pm_subtitle = findViewById(R.id.pm_subtitle);
        TextView py_subtitle = findViewById(R.id.py_subtitle);
        TextView pf_subtitle = findViewById(R.id.pf_subtitle);

        // All subtitles start hidden; only the owned plan's subtitle is revealed below.
        pm_subtitle.setVisibility(View.GONE);
        py_subtitle.setVisibility(View.GONE);
        pf_subtitle.setVisibility(View.GONE);
        po_subtitle.setVisibility(View.GONE);

        String sub_six_month_end_date = "";
        String sub_year_end_date = "";
        String sub_one_month_end_date = "";
        boolean subscribe_six_month = false;
        boolean subscribe_year = false;
        boolean subscribe_one_month = false;
        boolean full_end_date = false;

        // Only the first SKU of each purchase is compared. Subscription end dates come from
        // ViewUtils.getSubscribeEndDate, given the purchase time and the plan length in months (1,
        // 6 or 12).
        if (purchasesList != null && purchasesList.size() > 0) {
            for (int i = 0; i < purchasesList.size(); i++) {
                String sku_tmp = purchasesList.get(i).getSkus().get(0);
                if (sku_tmp.equals(ScrollingActivity.subscription_6_months)) {
                    subscribe_six_month = true;
                    sub_six_month_end_date = ViewUtils.getSubscribeEndDate(purchasesList.get(i).getPurchaseTime(), 6);
                }
                if (sku_tmp.equals(ScrollingActivity.subscription_12_month)) {
                    sub_year_end_date = ViewUtils.getSubscribeEndDate(purchasesList.get(i).getPurchaseTime(), 12);
                    subscribe_year = true;
                }
                if (sku_tmp.equals(ScrollingActivity.fullversion_SKU_id)) {
                    full_end_date = true;
                }
                if (sku_tmp.equals(ScrollingActivity.subscription_1_month)) {
                    sub_one_month_end_date = ViewUtils.getSubscribeEndDate(purchasesList.get(i).getPurchaseTime(), 1);
                    subscribe_one_month = true;
                }
            }
        }
        // Ownership is applied in priority order full, year, six months, one month. The owned tile
        // and every shorter plan are disabled, so their click listeners do not fire: a yearly
        // subscriber can still tap the full version, while a full-version owner can tap nothing.
        // Subscription subtitles get the end date appended on a new line; the full version shows
        // its subtitle without a date.
        if (full_end_date) {
            p_six_month.setEnabled(false);
            p_year.setEnabled(false);
            p_full.setEnabled(false);
            p_one_month.setEnabled(false);
            pf_subtitle.setVisibility(View.VISIBLE);
            p_full.setBackground(AppCompatResources.getDrawable(this, R.drawable.background_with_contur_corner_active_payment));
            pf_title.setTextColor(getResources().getColor(R.color.white));
        } else if (subscribe_year) {
            p_six_month.setEnabled(false);
            p_year.setEnabled(false);
            p_one_month.setEnabled(false);
            py_subtitle.setVisibility(View.VISIBLE);
            py_subtitle.setText(py_subtitle.getText() + "\n" + sub_year_end_date);
            p_year.setBackground(AppCompatResources.getDrawable(this, R.drawable.background_with_contur_corner_active_payment));
            py_title.setTextColor(getResources().getColor(R.color.white));
        } else if (subscribe_six_month) {
            p_six_month.setEnabled(false);
            p_one_month.setEnabled(false);
            pm_subtitle.setVisibility(View.VISIBLE);
            pm_subtitle.setText(pm_subtitle.getText() + "\n" + sub_six_month_end_date);
            p_six_month.setBackground(AppCompatResources.getDrawable(this, R.drawable.background_with_contur_corner_active_payment));
            pm_title.setTextColor(getResources().getColor(R.color.white));
        } else if (subscribe_one_month) {
            p_one_month.setEnabled(false);
            po_subtitle.setVisibility(View.VISIBLE);
            po_subtitle.setText(po_subtitle.getText() + "\n" + sub_one_month_end_date);
            p_one_month.setBackground(AppCompatResources.getDrawable(this, R.drawable.background_with_contur_corner_active_payment));
            po_title.setTextColor(getResources().getColor(R.color.white));
        }

        pf_price.setText(sub_full);
        pm_price.setText(sub_six_month);
        py_price.setText(sub_year);
        po_price.setText(sub_one_month);


        // Each tile closes the paywall first and then launches billing with the stored activity
        // reference. When offline, a toast is shown through ScrollingActivity's context and the
        // screen stays open.
        p_full.setOnClickListener(view -> {
            if (checkConnection()) {
                String skuId = ScrollingActivity.fullversion_SKU_id;
                finish();
                launchBilling(skuId);
            } else {
                Toast.makeText(ScrollingActivity.mctx, getString(R.string.noInternetConnection), Toast.LENGTH_LONG).show();
            }
        });

        p_six_month.setOnClickListener(view -> {
            if (checkConnection()) {
                String skuId = ScrollingActivity.subscription_6_months;
                finish();
                launchBilling(skuId);
            } else {
                Toast.makeText(ScrollingActivity.mctx, getString(R.string.noInternetConnection), Toast.LENGTH_LONG).show();
            }
        });

        p_year.setOnClickListener(view -> {
            if (checkConnection()) {
                String skuId = ScrollingActivity.subscription_12_month;
                finish();
                launchBilling(skuId);
            } else {
                Toast.makeText(ScrollingActivity.mctx, getString(R.string.noInternetConnection), Toast.LENGTH_LONG).show();
            }
        });

        p_one_month.setOnClickListener(view -> {
            if (checkConnection()) {
                String skuId = ScrollingActivity.subscription_1_month;
                finish();
                launchBilling(skuId);
            } else {
                Toast.makeText(ScrollingActivity.mctx, getString(R.string.noInternetConnection), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds BillingFlowParams from the cached SkuDetails for the id and hands them to the shared
     * BillingClient; an id absent from the map does nothing.
     */
    public void launchBilling(String skuID) {
        SkuDetails skuDetails = ScrollingActivity.mSkuDetailsMap.get(skuID);
        if (skuDetails != null) {
            if (ScrollingActivity.mSkuDetailsMap.size() > 0) {
                BillingFlowParams billingFlowParams = BillingFlowParams
                        .newBuilder()
                        .setSkuDetails(ScrollingActivity.mSkuDetailsMap.get(skuID)).build();

                ScrollingActivity.mBillingClient.launchBillingFlow(activity, billingFlowParams);
            } else {
                Toast.makeText(ScrollingActivity.mctx, getString(R.string.GoogleAccountNotFound), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Routes the toolbar up arrow through onBackPressed so it obeys the same lock as the hardware
     * back button.
     */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // While locked, the press is swallowed and the activity stays open.
        if (!disableBackButton)
            super.onBackPressed();
    }

    /**
     * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED; an empty
     * array yields false.
     */
    boolean checkConnection() {
        ConnectivityManager connect;

        NetworkInfo[] netInfo;
        connect = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        netInfo = connect.getAllNetworkInfo();

        for (int i = 0; i < netInfo.length; i++) {
            if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

}
