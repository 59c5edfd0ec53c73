/*
 * Gates the app behind one in-app product. On creation it hides the purchase controls behind a
 * spinner, asks the SDK for remote auth data, transforms it with a string resource key and parses
 * it into AuthData. If the data is inactive the screen closes; otherwise AuthBilling starts for
 * the product id it names. The nested listener then either closes the screen for an owned or newly
 * bought product, or fills in and reveals the purchase controls. authData is set before billing
 * starts and is read by every later callback and by the buy button.
 */
package com.elbelor.multiTabApp.billing;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.elbelor.sdk.ElbelorSDK;
import com.elbelor.sdk.server.StatController;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.collect.ImmutableList;
import com.wCheatforSaintsrow_15445492.R;

import java.util.HashMap;
import java.util.List;

public class AuthActivity extends AppCompatActivity {
    /**
     * Keys of the parameter map sent with the purchase statistics event.
     */
    private final String KEY_PRICE_VALUE = "value";
    private final String KEY_PRICE_CURRENCY = "currency";
    private View mainBg;
    private ProgressBar progressBar;
    private Button buyButton;
    private TextView priceText;
    private TextView appNameText;
    private ImageView screenIcon;
    private TextView descriptionText;
    private TextView titleText;
    /**
     * Built with the activity but only started once auth data arrives, and set to null in
     * onDestroy.
     */
    private AuthBilling authBilling = new AuthBilling();
    private AuthData authData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        initView();
        // The controls are hidden before the spinner shows, so only the spinner is visible until
        // product details arrive.
        hideUi();
        showProgress();
        ElbelorSDK.isAuthDataEnable(AuthActivity.this, data -> {
            try {
                // Only a NullPointerException raised while decoding, parsing or starting billing
                // is handled below; any other exception propagates.
                authData = AuthData.parseFromJson(Decoder.encrypt(data, getString(R.string.wid)));
                if (!authData.isActive()) {
                    finish();
                } else {
                    // Requests a single product of type "inapp"; the results arrive in
                    // BillingListener.
                    authBilling.init(AuthActivity.this, ImmutableList.of(authData.getInappKey()), "inapp", new BillingListener());
                }
            } catch (NullPointerException e) {
                Log.e("AuthBilling", "Error to catch auth data from config", e);
                // Only the spinner is removed here, so the screen is left with no controls and a
                // dead back button.
                showErrorMessage();
            }
        });
    }

    private void showErrorMessage() {
        // showUi is never called on this path, so the purchase controls stay hidden after any
        // error.
        Snackbar.make(buyButton, "Sorry, connection failed.", Snackbar.LENGTH_LONG).show();
        hideProgress();
    }

    private void initView() {
        buyButton = findViewById(R.id.buy_button);
        mainBg = findViewById(R.id.main_background);
        priceText = findViewById(R.id.price_text);
        progressBar = findViewById(com.elbelor.sdk.R.id.progress_bar);
        appNameText = findViewById(R.id.application_name_text);
        screenIcon = findViewById(R.id.screen_icon);
        descriptionText = findViewById(R.id.description);
        titleText = findViewById(R.id.title);
    }

    private void updateView(BillingProduct billingProduct) {
        // The click handler is attached only here, so buying becomes possible only after product
        // details have been received.
        buyButton.setOnClickListener(view -> authBilling.purchase(AuthActivity.this, authData.getInappKey()));
        buyButton.setText(authData.getButtonText());
        buyButton.setBackgroundColor(stringToColorInt(authData.getButtonTintColor()));
        mainBg.setBackgroundColor(stringToColorInt(authData.getBackgroundColor()));
        buyButton.setTextColor(stringToColorInt(authData.getButtonTextColor()));
        // The product's price is inserted into a format string resource.
        priceText.setText(getString(R.string.price_sub_text, billingProduct.getPrice()));
        descriptionText.setText(billingProduct.getDescription());
        titleText.setText(billingProduct.getTitle());
    }


    /**
     * For example, "FF0000" gets a "#" prepended, "#00FF00" is parsed as given, and null or ""
     * falls back to blue. Other malformed values make Color.parseColor throw, and nothing here
     * catches it.
     */
    private int stringToColorInt(String color) {
        if (color == null || color.isEmpty()) {
            return Color.BLUE;
        } else if (color.contains("#")) {
            return Color.parseColor(color);
        } else {
            return Color.parseColor("#" + color);
        }
    }

    /**
     * Ignoring back means the screen closes only through one of the finish() calls.
     */
    @Override
    public void onBackPressed() {
        // back button is disabled
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is detached before the reference is dropped, and authBilling must not be
        // used after this.
        authBilling.removeResponseListener();
        authBilling = null;
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideUi() {
        buyButton.setVisibility(View.GONE);
        priceText.setVisibility(View.GONE);
        screenIcon.setVisibility(View.GONE);
        appNameText.setVisibility(View.GONE);
        descriptionText.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
    }

    private void showUi() {
        buyButton.setVisibility(View.VISIBLE);
        priceText.setVisibility(View.VISIBLE);
        screenIcon.setVisibility(View.VISIBLE);
        appNameText.setVisibility(View.VISIBLE);
        descriptionText.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
    }

    private class BillingListener implements AuthBilling.BillingEventListener {

        @Override
        public void onProductReceiveSuccess(List<BillingProduct> productList) {
            // Any product whose id differs from the configured key is skipped.
            for (BillingProduct billingProduct : productList) {
                if (billingProduct.getId().equals(authData.getInappKey())) {
                    runOnUiThread(() -> {
                        // finish() does not return, so the view is still filled in and shown while
                        // the activity closes.
                        if (billingProduct.isPurchased()) {
                            finish();
                        }
                        showUi();
                        hideProgress();
                        updateView(billingProduct);
                    });
                }
            }
        }

        @Override
        public void onPurchaseSuccess(String priceValue, String currencyCode) {
            HashMap<String, String> params = new HashMap<>();
            params.put(KEY_PRICE_VALUE, priceValue);
            params.put(KEY_PRICE_CURRENCY, currencyCode);
            // The price and currency go to the statistics server before the screen closes.
            StatController.getInstance().sendRequestAsyncByKey("inapp_access_new_purchase", params, AuthActivity.this, false);
            runOnUiThread(() -> finish());
        }

        @Override
        public void onPurchaseError(int responseCode, String debugMessage) {
            // A user cancellation is silent and leaves the buy button available for another try.
            if (responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
                runOnUiThread(() -> showErrorMessage());
            }
        }

        @Override
        public void onProductReceiveError(String productId) {
            runOnUiThread(() -> showErrorMessage());
        }

        @Override
        public void onConnectionError() {
            runOnUiThread(() -> showErrorMessage());
        }
    }
}
