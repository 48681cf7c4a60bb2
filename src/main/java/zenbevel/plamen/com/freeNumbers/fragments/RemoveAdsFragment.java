/*
 * Offers ad removal through three subscriptions and one one-time product. On view creation it asks
 * the billing helper for each product's price and wires each button to buy its product. Prices
 * arrive as local broadcasts with action "PRICE_RECEIVED", carrying productId and price extras,
 * and the receiver appends each price to the matching button's label. setBillingHelper must be
 * called before the view is created, because onCreateView uses the helper straight away; the
 * receiver is unregistered in onDestroyView.
 */
package zenbevel.plamen.com.freeNumbers.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zenbevel.plamen.com.freeNumbers.R;
import zenbevel.plamen.com.freeNumbers.billing.BillingHelper;

public class RemoveAdsFragment extends Fragment {
    /**
     * Product ids are both passed to the billing helper and matched against the productId extra of
     * price broadcasts, so each id must match its store entry exactly.
     */
    private static final String REMOVE_ADS_SUBS_1 = "remove_ads_subscription_0";
    private static final String REMOVE_ADS_SUBS_2 = "remove_ads_subscription_2";
    private static final String REMOVE_ADS_SUBS_3 = "remove_ads_subscription_3";
    private static final String REMOVE_ADS_3 = "remove_ads3";

    private BillingHelper billingHelper;
    private BroadcastReceiver priceReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.remove_ads_fragment, container, false);

        final Button removeAdsButtonTwoHours = rootView.findViewById(R.id.removeAdsButton);
        final Button removeAdsButtonFiveHours = rootView.findViewById(R.id.removeAdsButton2);
        final Button removeAdsButtonTenHours = rootView.findViewById(R.id.removeAdsButton3);
        final Button removeAdsButtonForever = rootView.findViewById(R.id.removeOneTimePurchase);

        // The false flag marks the one-time product; each subscription below passes true, both for
        // the price query and for the purchase.
        billingHelper.getPriceFromBilling(REMOVE_ADS_3, false);

        removeAdsButtonForever.setOnClickListener(v -> billingHelper.purchase(REMOVE_ADS_3));

        billingHelper.getPriceFromBilling(REMOVE_ADS_SUBS_1, true);

        removeAdsButtonTwoHours.setOnClickListener(v ->
                billingHelper.purchase(REMOVE_ADS_SUBS_1, true));

        billingHelper.getPriceFromBilling(REMOVE_ADS_SUBS_2, true);

        removeAdsButtonFiveHours.setOnClickListener(v ->
                billingHelper.purchase(REMOVE_ADS_SUBS_2, true));

        billingHelper.getPriceFromBilling(REMOVE_ADS_SUBS_3, true);

        removeAdsButtonTenHours.setOnClickListener(v ->
                billingHelper.purchase(REMOVE_ADS_SUBS_3, true));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        boolean isDarkThemeActive = Boolean.valueOf(preferences.getString(
                "darkThemeToggleActive", "false"));

        if (isDarkThemeActive) {
            ((TextView)rootView.findViewById(R.id.removeAdsText)).setTextColor(getContext().getColor(R.color.whiteGray));
        }

        priceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String productId = intent.getStringExtra("productId");
                // Appends a space and the price to the current label: a label "Remove" with price
                // "1.99" becomes "Remove 1.99". A second broadcast for the same id appends again,
                // and ids not listed leave every label unchanged.
                switch(productId) {
                    case REMOVE_ADS_3:
                        removeAdsButtonForever.setText(removeAdsButtonForever.getText() + " " + intent.getStringExtra("price"));
                        break;
                    case REMOVE_ADS_SUBS_1:
                        removeAdsButtonTwoHours.setText(removeAdsButtonTwoHours.getText() + " " + intent.getStringExtra("price"));
                        break;
                    case REMOVE_ADS_SUBS_2:
                        removeAdsButtonFiveHours.setText(removeAdsButtonFiveHours.getText() + " " + intent.getStringExtra("price"));
                        break;
                    case REMOVE_ADS_SUBS_3:
                        removeAdsButtonTenHours.setText(removeAdsButtonTenHours.getText() + " " + intent.getStringExtra("price"));
                        break;
                }
            }
        };

        // Registered with the local broadcast manager only, so only broadcasts sent within this
        // app's process reach it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(priceReceiver,
                new IntentFilter("PRICE_RECEIVED"));
        return rootView;
    }

    /** The receiver holds this page's buttons, so it goes with them. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(priceReceiver);
    }

    /**
     * Must be set before the view is created, or the price queries in onCreateView have no helper.
     */
    public void setBillingHelper(BillingHelper billingHelper) {
        this.billingHelper = billingHelper;
    }
}
