/*
 * Turns stored contact rows into list items and marks the recent ones with a localized "new" or
 * "updated" message. One cutoff is worked out before the loop, and each entity's creation and
 * change times are checked against it. Every row in a call is therefore judged against the same
 * moment.
 */
package zenbevel.plamen.com.freeNumbers;

import android.content.Context;

import java.util.Calendar;
import java.util.List;

import zenbevel.plamen.com.freeNumbers.db.ContactEntity;
import zenbevel.plamen.com.freeNumbers.model.Contact;
import zenbevel.plamen.com.freeNumbers.utils.StringUtil;

public class DataObjectHelper {

    /**
     * Appends a list row for each entity. A contact added in the last 40 days carries the "new"
     * message, one changed in that time the "updated" message.
     */
    public static void transformContacts(List<Contact> into, List<ContactEntity> from, Context context) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add handles month and year borders. For example, 40 days back from March 10 in
        // a non-leap year lands on January 29.
        calendar.add(Calendar.DATE, -40);
        long before40d = calendar.getTimeInMillis();

        for (ContactEntity entity : from) {
            Contact contact = new Contact(entity);
            contact.setPhoneAdditionalInfo(entity.getPhoneAdditionalInfo());
            // Creation wins: a contact both added and changed inside the window gets only the new
            // message and the creation flag. Null timestamps count as old, and rows matching
            // neither test carry no message.
            if (entity.getCreationDateTimestamp() != null && entity.getCreationDateTimestamp() > before40d) {
                contact.setCreationMessage(true);
                contact.setCreationOrUpdateMessage(StringUtil.getStringResource(context, R.string.newContact));
            } else if (entity.getModifiedDateTimestamp() != null && entity.getModifiedDateTimestamp() > before40d) {
                contact.setCreationOrUpdateMessage(StringUtil.getStringResource(context, R.string.updatedContact));
            }
            into.add(contact);
        }
    }
}
