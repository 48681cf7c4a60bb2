/*
 * Holds one static network connectivity check.
 */
package zenbevel.plamen.com.freeNumbers.async;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ContactDialedEmailSenderService {

    /**
     * True when there is an active, connected network.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the absence of an active network both yield false, so
        // callers need no null checks.
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }
}
