/*
 * Mutable group of contacts with a display name, a drawable resource id and a ContactCategoryEnum
 * type, filled through setters. The contacts list is stored and returned as the same reference, so
 * callers share and can change it.
 */
package zenbevel.plamen.com.freeNumbers.model;

import androidx.annotation.DrawableRes;

import java.util.List;

public class Category {
    private String name;
    @DrawableRes
    private int image;
    private List<Contact> contacts;
    private ContactCategoryEnum type;

    public List<Contact> getContacts() {
        return contacts;
    }

    public int getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public ContactCategoryEnum getType() {
        return type;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(ContactCategoryEnum type) {
        this.type = type;
    }
}
