/*
 * Builds intents for the browser, the mail app and the share sheet and hands every one to start.
 * sendEmail, start and TEAM_EMAIL are package-private, so ClickUtil dials and sends its mails
 * through them too. Share text for a contact is assembled from its filled-in fields and a string
 * resource.
 */
package zenbevel.plamen.com.freeNumbers.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import zenbevel.plamen.com.freeNumbers.R;
import zenbevel.plamen.com.freeNumbers.db.ContactEntity;

/**
 * Opens other apps: the browser, the e-mail app and the share sheet. The context may be an
 * application context, so every intent starts a new task.
 */
public class IntentUtils {

    /**
     * Package-visible, so ClickUtil addresses its reports and contact mails to this address too.
     */
    static final String TEAM_EMAIL = "team@numbers-app.example";

    public static void openWebsite(Context context, String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void requestAddition(Context context, CharSequence query) {
        sendEmail(context, TEAM_EMAIL, "Предложение за безплатен номер",
                "Моля, добавете номер за: " + query);
    }

    public static void createShareIntent(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text);
        // Wrapped in a chooser with no title, so the user picks the target app each time.
        start(context, Intent.createChooser(intent, null));
    }

    public static void createShareContactIntent(Context context, ContactEntity contact) {
        // Name first; then phone, paid number and website, each on its own line only when it is
        // non-null and non-empty; then a blank line and the share message.
        StringBuilder text = new StringBuilder(contact.getName());
        if (contact.getPhone() != null && !contact.getPhone().isEmpty()) {
            text.append("\n").append(contact.getPhone());
        }
        if (contact.getPaidNumber() != null && !contact.getPaidNumber().isEmpty()) {
            text.append("\n").append(contact.getPaidNumber());
        }
        if (contact.getWebsite() != null && !contact.getWebsite().isEmpty()) {
            text.append("\n").append(contact.getWebsite());
        }
        text.append("\n\n").append(StringUtil.getStringResource(context, R.string.shareToAFriendContact));
        createShareIntent(context, text.toString());
    }

    static void sendEmail(Context context, String address, String subject, String body) {
        // The address goes in the mailto URI, and the subject and body go in extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address))
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body);
        start(context, intent);
    }

    /**
     * Every intent this class starts passes through here.
     */
    static void start(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
