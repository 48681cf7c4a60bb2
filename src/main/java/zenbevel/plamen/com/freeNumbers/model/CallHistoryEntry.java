/*
 * Mutable record of one call-history item: a contact, a long timestamp and an alternative flag,
 * filled through the no-arg constructor and setters. Until set, contact is null, timestamp is 0
 * and the flag is false.
 */
package zenbevel.plamen.com.freeNumbers.model;

public class CallHistoryEntry {
    private Contact contact;
    private long timestamp;
    private boolean isAlternative;

    public CallHistoryEntry(){}

    public Contact getContact() {
        return this.contact;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public boolean isAlternative() {
        return this.isAlternative;
    }

    public void setAlternative(boolean alternative) {
        this.isAlternative = alternative;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
