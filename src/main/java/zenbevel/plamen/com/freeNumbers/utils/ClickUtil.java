package zenbevel.plamen.com.freeNumbers.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.algolia.instantsearch.insights.Insights;
import com.algolia.instantsearch.insights.event.EventObjects;

import java.util.Collections;

import zenbevel.plamen.com.freeNumbers.async.StatisticsSenderService;
import zenbevel.plamen.com.freeNumbers.db.ContactEntity;

/**
 * What a tap on a contact does: dial it, write to it, open its links. Each dial is sent to the
 * backend's statistics and to the search service's click analytics.
 */
public class ClickUtil {

    private static final String ALGOLIA_APP_ID = "YOUR_ALGOLIA_APP_ID";
    private static final String ALGOLIA_SEARCH_KEY = "YOUR_ALGOLIA_SEARCH_KEY";
    private static final String ALGOLIA_INDEX = "contacts";

    public static void dialContact(Context context, String name, String phone, long id) {
        dialContact(context, name, phone, id, false);
    }

    public static void dialContact(Context context, String name, String phone, long id, boolean fromCategory) {
        dialContact(context, name, phone, id, fromCategory, false, null, 0);
    }

    /**
     * Opens the dialer with the number. With the "abroad" setting on, a Bulgarian number's leading
     * 0 becomes +359. A dial after a search is reported with its query id and list position.
     */
    public static void dialContact(Context context, String name, String phone, long id, boolean fromCategory,
                                   boolean afterSearch, String queryID, int position) {
        String number = phone.trim();
        boolean abroad = Boolean.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("abroadToggleActive", "false"));
        if (abroad && number.startsWith("0")) {
            number = "+359" + number.substring(1);
        }
        IntentUtils.start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number))));

        new StatisticsSenderService().execute("contactDialed", String.valueOf(id));

        prepareAlgoliaData(context);
        EventObjects.IDs ids = new EventObjects.IDs(String.valueOf(id));
        if (afterSearch && queryID != null) {
            Insights.shared().clickedAfterSearch("contactDialed", queryID, ids, Collections.singletonList(position));
        } else {
            Insights.shared().clicked("contactDialed", ids);
        }
    }

    public static void sendEmailToInstitution(Context context, String name, String email) {
        IntentUtils.sendEmail(context, email, name, "");
    }

    public static void sendEmailWarning(Context context, ContactEntity contact) {
        IntentUtils.sendEmail(context, IntentUtils.TEAM_EMAIL, "Сигнал за грешен номер: " + contact.getName(),
                "Контакт " + contact.getId() + " (" + contact.getName() + ", " + contact.getPhone()
                        + ") има грешни данни: ");
    }

    public static void openUrl(Context context, String url) {
        IntentUtils.openWebsite(context, url);
    }

    public static void contactUs(Context context) {
        IntentUtils.sendEmail(context, IntentUtils.TEAM_EMAIL, "Безплатни номера", "");
    }

    /**
     * Registers the click analytics with the search index; later calls reuse it.
     */
    public static void prepareAlgoliaData(Context context) {
        Insights.register(context.getApplicationContext(), ALGOLIA_APP_ID, ALGOLIA_SEARCH_KEY, ALGOLIA_INDEX);
    }
}
