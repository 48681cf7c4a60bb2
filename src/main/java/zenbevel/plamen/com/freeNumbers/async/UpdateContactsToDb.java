/*
 * Merges a JSON array of contacts into the local database, inserting entries whose id is not yet
 * stored and overwriting every field of those that are. Each entry's logo is downloaded through
 * saveImageFromUrl from the base class, and progress is reported as a percentage and a text
 * message after each entry. Any failure ends the run: entries already written stay, and the
 * last-update time is saved only when every entry was processed.
 */
package zenbevel.plamen.com.freeNumbers.async;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import zenbevel.plamen.com.freeNumbers.db.ContactEntity;
import zenbevel.plamen.com.freeNumbers.model.Contact;

/**
 * AsyncTask за пълно ъпдейт на контакти в базата данни.
 * Добавя липсващите контакти и обновява вече съществуващите.
 */
public class UpdateContactsToDb extends ContactSaverBase {

    public UpdateContactsToDb(Context applicationContext, Activity activity,
                              List<Contact> contactList, JSONArray jsonArray, View view) {
        super(activity, applicationContext, contactList, jsonArray, view);
    }

    @Override
    protected Void doInBackground(String... strings) {
        // Captured before the first entry, so the stored last-update time is the start of the run,
        // not its end.
        long lastUpdateTime = new Date().getTime();
        try {
            int contactsUpdateSuccessfullyCount = 0;
            //за всеки контакт от JSON масива - запиши го в базата данни
            for (int x = 0; x < jsonArray.length(); x++) {
                // A bad array entry or a missing "logoUrl" throws to the outer catch, which logs
                // it; the loop stops and no timestamp is saved.
                JSONObject resultObject = jsonArray.getJSONObject(x);
                String logoUrl = resultObject.getString("logoUrl");

                // The file name is the last path segment: "img/logos/a.png" splits into three
                // parts and gives "a.png".
                String[] logoUrlParts = logoUrl.split("/");
                String imageFileName = logoUrlParts[logoUrlParts.length - 1]; //взима само името
                try {
                    // The lookup by "id" decides between insert and update; an empty list means
                    // the contact is new.
                    List<ContactEntity> contactInDb = database.contactDao().getContact(resultObject.getInt("id"));
                    if(contactInDb.size() == 0) {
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

                        // Only newly inserted contacts are broadcast as saved; the update branch
                        // sends no such broadcast.
                        database.contactDao().addContact(contact);
                        broadcastContactSaved(contact);
                    } else {
                        ContactEntity contact = contactInDb.get(0);
                        // The logo is downloaded again for existing contacts on every run, even if
                        // unchanged.
                        contact.setImageFileName(saveImageFromUrl(logoUrl, imageFileName));
                        contact.setName(resultObject.getString("name"));
                        contact.setPhone(resultObject.getString("phone"));
                        contact.setPaidNumber(resultObject.getString("paidPhone"));
                        contact.setWebsite(resultObject.getString("website"));
                        contact.setCategory(resultObject.getString("category"));
                        contact.setAliases(resultObject.getString("aliases"));
                        contact.setVisible(resultObject.getBoolean("visibility"));
                        contact.setCreationDateTimestamp(resultObject.getLong("creationDate"));
                        contact.setModifiedDateTimestamp(resultObject.getLong("modifiedDate"));
                        contact.setPhoneAdditionalInfo(resultObject.getString("phoneAdditionalInfo"));
                        contact.setEmail(resultObject.getString("email"));
                        contact.setProvidedBy(resultObject.getString("providedBy"));
                        contact.setNotes(resultObject.getString("externalNotes"));

                        database.contactDao().updateContact(contact);
                    }
                    // Inserted and updated entries both count toward the total that decides
                    // whether the timestamp is saved.
                    contactsUpdateSuccessfullyCount++;

                    // Integer percentage: after 3 of 7 entries, 300 / 7 gives 42.
                    int progress = (contactsUpdateSuccessfullyCount * 100) / jsonArray.length();
                    showProgress(progress);
                    broadcastProgress("Обновявам "+contactsUpdateSuccessfullyCount + " от " + jsonArray.length() + " контакта");
                } catch (Exception ex) {
                    System.err.println(ex);

                    return null;
                }
            }

            // With an empty array both counts are 0, so the timestamp is still saved.
            if(contactsUpdateSuccessfullyCount == jsonArray.length()){
                saveLastUpdateTimestamp(lastUpdateTime);
            }
        } catch (Exception ex) {
            System.err.println(ex);
        }

        return null;
    }
}
