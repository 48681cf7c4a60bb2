/*
 * Robolectric tests of ads and of removing them: sponsored rows in the contacts list, the prices
 * and purchases on the remove-ads page, a reported purchase, and a start with no store connection.
 * One test overrides BillingHelper to record product requests instead of asking the store, and
 * feeds prices in as PRICE_RECEIVED local broadcasts. Ad removal is checked through the
 * areAdsRemoved preference, the contacts footer and the visibility of the remove-ads button.
 */
package zenbevel.plamen.com.freeNumbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import zenbevel.plamen.com.freeNumbers.activity.MainActivity;
import zenbevel.plamen.com.freeNumbers.billing.BillingHelper;
import zenbevel.plamen.com.freeNumbers.db.AppDatabase;
import zenbevel.plamen.com.freeNumbers.db.ContactEntity;
import zenbevel.plamen.com.freeNumbers.model.Contact;

public class AdsTest extends AppTest {

    @Test
    public void laterStartMixesSponsoredRowsInTheFirstTintedAsFavourites() {
        // The first start stores the contacts; contact 2 is then made a favourite, so the second
        // start has a favourite to show.
        startMainAndStoreContacts();
        ContactEntity favourite = stored(2);
        favourite.setIsFavorite(true);
        AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).contactDao().addContact(favourite);

        MainActivity activity = startMain();

        ListView listView = activity.findViewById(R.id.contactsList);
        List<View> adRows = new ArrayList<>();
        // Renders every list item that is a Contact carrying a native ad and keeps those rows.
        for (int position = 0; position < listView.getAdapter().getCount(); position++) {
            Object item = listView.getAdapter().getItem(position);
            if (item instanceof Contact && ((Contact) item).getNativeAd() != null) {
                adRows.add(listView.getAdapter().getView(position, null, listView));
            }
        }
        assertEquals(3, adRows.size());
        assertEquals("Спонсорирано", ((TextView) adRows.get(0).findViewById(R.id.sponsored)).getText().toString());
        // The first sponsored row shows the favourite marker and the second does not.
        assertEquals(View.VISIBLE, adRows.get(0).findViewById(R.id.favorite).getVisibility());
        assertEquals(View.GONE, adRows.get(1).findViewById(R.id.favorite).getVisibility());
        assertEquals("Реклама", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
    }

    @Test
    public void removeAdsPageAsksTheStoreForItsFourProducts() throws Exception {
        MainActivity activity = startMainAndStoreContacts();
        // Counts the receivers registered for PRICE_RECEIVED now, to compare after the page is
        // left.
        int priceReceivers = receivers("PRICE_RECEIVED");
        List<String> asked = new ArrayList<>();
        List<String> bought = new ArrayList<>();
        // Overrides both store calls to record product ids, with " subscription" added for
        // subscriptions.
        activity.setBillingHelper(new BillingHelper(activity) {
            @Override
            public void getPriceFromBilling(String productId, boolean subscription) {
                asked.add(productId + (subscription ? " subscription" : ""));
            }

            @Override
            public void purchase(String productId, boolean subscription) {
                bought.add(productId + (subscription ? " subscription" : ""));
            }
        });
        View more = openPage(activity, R.id.nav_more);

        more.findViewById(R.id.remove_ads_button).performClick();
        idle();

        // The page asks for one one-time product and three subscriptions, in this order.
        assertEquals(Arrays.asList("remove_ads3", "remove_ads_subscription_0 subscription",
                "remove_ads_subscription_2 subscription", "remove_ads_subscription_3 subscription"), asked);
        // A price reply is a local broadcast with productId and price; the one-time button then
        // shows the price after its label.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("PRICE_RECEIVED")
                .putExtra("productId", "remove_ads3").putExtra("price", "9,99 лв."));
        idle();
        Button forever = activity.findViewById(R.id.removeOneTimePurchase);
        assertEquals("Завинаги 9,99 лв.", forever.getText().toString());
        forever.performClick();
        activity.findViewById(R.id.removeAdsButton2).performClick();
        // The one-time button buys remove_ads3, and removeAdsButton2 buys subscription 2.
        assertEquals(Arrays.asList("remove_ads3", "remove_ads_subscription_2 subscription"), bought);

        activity.onBackPressed();
        idle();
        // Leaving the page unregisters its receiver, so the count is back to where it was.
        assertEquals("the left page's prices go with it", priceReceivers, receivers("PRICE_RECEIVED"));
    }

    @Test
    public void reportedPurchaseRemovesTheAds() throws Exception {
        MainActivity activity = startMainAndStoreContacts();
        assertTrue(activity.findViewById(R.id.adView) != null);
        // A one-time remove_ads3 purchase with purchaseState 1 that is already acknowledged.
        Purchase purchase = new Purchase("{\"productId\":\"remove_ads3\",\"purchaseToken\":\"token\","
                + "\"purchaseState\":1,\"acknowledged\":true}", "signature");

        // Reported with response code OK, the purchase removes the footer at once and saves
        // areAdsRemoved as the string "true".
        new BillingHelper(activity).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));

        assertNull(activity.findViewById(R.id.contactsFooterLayout));
        assertEquals("true", preferences().getString("areAdsRemoved", "false"));
        // A new start reads that preference and hides the remove-ads button.
        View more = openPage(startMain(), R.id.nav_more);
        assertEquals(View.GONE, more.findViewById(R.id.remove_ads_button).getVisibility());
    }

    @Test
    public void withNoStoreNothingIsBought() {
        MainActivity activity = startMainAndStoreContacts();
        BillingHelper billingHelper = new BillingHelper(activity);

        // Asking for a price and buying with no store connected changes nothing: the preference
        // stays "false" and the footer remains.
        billingHelper.getPriceFromBilling("remove_ads3", false);
        billingHelper.purchase("remove_ads3");
        idle();

        assertEquals("false", preferences().getString("areAdsRemoved", "false"));
        assertTrue(activity.findViewById(R.id.contactsFooterLayout) != null);
    }
}
