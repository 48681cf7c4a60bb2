package zenbevel.plamen.com.freeNumbers.async;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import zenbevel.plamen.com.freeNumbers.activity.MainActivity;
import zenbevel.plamen.com.freeNumbers.db.ContactEntity;
import zenbevel.plamen.com.freeNumbers.model.Contact;

/**
 * AsyncTask за записване на контакти, използвайки знанието, че базата данни е празна,
 * без проверка дали контактите вече съществуват.
 */
public class SaveInitalContactsToDb extends ContactSaverBase {

    public SaveInitalContactsToDb(Context applicationContext, Activity activity,
                                  List<Contact> contactList, JSONArray jsonArray, View view) {
        super(activity, applicationContext, contactList, jsonArray, view);
    }

    @Override
    protected Void doInBackground(String... strings) {
        // When offline, the task ends before any JSON is read or any contact is written, so the
        // last-update timestamp stays unchanged. The activity reference must hold a MainActivity
        // for this cast.
        if(!ContactDialedEmailSenderService.isOnline(contextRef.get())){
            ((MainActivity) activityRef.get()).removeContactFragmentFooterAndHeader();

            return null;
        }

        /*Зарежда всики контакти от JSON и ги записва в базата данни*/
        long lastUpdateTime = new Date().getTime();
        // The timestamp is taken before downloading, so it marks when this pass started rather
        // than when it finished.
        try {
            int contactsUpdateSuccessfullyCount = 0;
            //за всеки контакт от JSON масива - запиши го в базата данни
            for (int x = 0; x < jsonArray.length(); x++) {
                // A failure here (a bad array entry or a missing "logoUrl") falls to the outer
                // catch, which logs it. The loop stops and no timestamp is saved.
                JSONObject resultObject = jsonArray.getJSONObject(x);
                String logoUrl = resultObject.getString("logoUrl");

                String[] logoUrlParts = logoUrl.split("/");
                // Only the last path segment is kept, e.g. "a/b/logo.png" gives "logo.png".
                // Trailing empty parts are dropped by split.
                String imageFileName = logoUrlParts[logoUrlParts.length - 1]; //взима само името
                // Any failure for one contact ends the whole task. Contacts already inserted stay,
                // the visible list falls back to the original, and no timestamp is saved.
                try {
                    ContactEntity contact = new ContactEntity(
                            resultObject.getInt("id"),
                            saveImageFromUrl(logoUrl, imageFileName),
                            resultObject.getString("name"),
                            resultObject.getString("phone"),
                            resultObject.getString("paidPhone"),
                            resultObject.getString("website"),
                            resultObject.getString("category"),
                            resultObject.getString("aliases"),
                            resultObject.getBoolean("visibility"));
                    contact.setCreationDateTimestamp(resultObject.getLong("creationDate"));
                    contact.setModifiedDateTimestamp(resultObject.getLong("modifiedDate"));
                    contact.setPhoneAdditionalInfo(resultObject.getString("phoneAdditionalInfo"));
                    contact.setEmail(resultObject.getString("email"));
                    contact.setProvidedBy(resultObject.getString("providedBy"));
                    contact.setNotes(resultObject.getString("externalNotes"));

                    database.contactDao().addContact(contact);
                    contactsUpdateSuccessfullyCount++;

                    broadcastContactSaved(contact);

                    // Integer percentage, e.g. 3 of 7 gives 300 / 7 = 42. It reaches 100 only on
                    // the last contact.
                    int progress = (contactsUpdateSuccessfullyCount * 100) / jsonArray.length();
                    showProgress(progress);
                    broadcastProgress("Записвам "+contactsUpdateSuccessfullyCount + " от " + jsonArray.length() + " контакта");
                } catch (Exception ex) {
                    //в случай, че нещо се обърка при зарежданеи вземи оригиналния списък
                    transformVisibleContacts(contacts, database);
                    System.err.println(ex);

                    return null;
                }


            }

            // A partial load never records an update time, so the next run repeats the full
            // download.
            if (contactsUpdateSuccessfullyCount == jsonArray.length()) {
                saveLastUpdateTimestamp(lastUpdateTime);
            }
        } catch (Exception ex) {
            System.err.println(ex);
        }

        return null;
    }
}
