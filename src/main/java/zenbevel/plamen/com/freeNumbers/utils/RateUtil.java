/*
 * One static helper that shows a two-button alert dialog over the given activity; only the
 * positive button has an action.
 */
package zenbevel.plamen.com.freeNumbers.utils;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import zenbevel.plamen.com.freeNumbers.R;

public class RateUtil {

    /**
     * Asks the user to rate the app; "rate" opens the app's store page.
     */
    public static void initRateRequest(Activity activity) {
        // The store link is built from the package name the app runs under; the negative button
        // has no listener, so it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rateTitle)
                .setMessage(R.string.rateMessage)
                .setPositiveButton(R.string.rate, (dialog, which) -> IntentUtils.openWebsite(activity,
                        "https://play.google.com/store/apps/details?id=" + activity.getPackageName()))
                .setNegativeButton(R.string.later, null)
                .show();
    }
}
