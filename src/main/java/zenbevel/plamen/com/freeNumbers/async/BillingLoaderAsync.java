package zenbevel.plamen.com.freeNumbers.async;

import android.os.AsyncTask;

import zenbevel.plamen.com.freeNumbers.activity.MainActivity;
import zenbevel.plamen.com.freeNumbers.billing.BillingHelper;

/**
 * Connects to the store off the main thread and hands the ready helper to the main screen.
 */
public class BillingLoaderAsync extends AsyncTask<Void, Void, BillingHelper> {

    private final MainActivity activity;

    public BillingLoaderAsync(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected BillingHelper doInBackground(Void... voids) {
        return new BillingHelper(activity);
    }

    @Override
    protected void onPostExecute(BillingHelper billingHelper) {
        activity.setBillingHelper(billingHelper);
        activity.getLifecycle().addObserver(billingHelper);
    }
}
