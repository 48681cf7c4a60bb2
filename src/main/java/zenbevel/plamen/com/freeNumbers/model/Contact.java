/*
 * Model for one contact, built empty for setters, from an image, name, phone and paid number, or
 * from a ContactEntity row. Besides contact data it can carry a NativeAd and a creation or update
 * message with its flag. toString picks the most detailed text the set fields allow.
 */
package zenbevel.plamen.com.freeNumbers.model;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.nativead.NativeAd;

import zenbevel.plamen.com.freeNumbers.db.ContactEntity;

public class Contact {
    private long id;
    /**
     * These two fields have package access, so other classes in the model package can read or
     * change them without the accessors.
     */
    Drawable hostedImage;
    String contactName;
    /**
     * Starts as an empty string, so an object built with the no-arg constructor takes the shorter
     * toString forms; the other constructors may overwrite it with null.
     */
    private String paidNumber = "";
    private boolean isFavorite;
    private String phone;
    private String phoneAdditionalInfo;
    private boolean isCreationMessage;
    private String creationOrUpdateMessage;
    private NativeAd nativeAd;



    public Contact(){}

    public Contact(Drawable hostedImage, String name, String phoneNumber, String paidNumber) {
        this.hostedImage = hostedImage;
        this.contactName = name;
        this.phone = phoneNumber;
        this.paidNumber = paidNumber;
    }

    public Contact(ContactEntity entity) {
        this.contactName = entity.getName();
        this.phone = entity.getPhone();
        this.paidNumber = entity.getPaidNumber();
        // getIsFavorite returns a nullable Boolean; null is mapped to false to avoid an unboxing
        // NullPointerException.
        this.isFavorite = entity.getIsFavorite() != null ? entity.getIsFavorite(): false;
        // Only this constructor sets an id; the others leave it at 0.
        this.id = entity.getId();
        // Drawable.createFromPath returns null for a null path or an undecodable file, so
        // hostedImage can be null here.
        this.hostedImage = Drawable.createFromPath(entity.getImageFileName());
    }

    public String getCreationOrUpdateMessage() {
        return this.creationOrUpdateMessage;
    }

    public Drawable getHostedImage() {
        return this.hostedImage;
    }

    public long getId() {
        return this.id;
    }

    public String getName() {
        return this.contactName;
    }

    public NativeAd getNativeAd() {
        return this.nativeAd;
    }

    public String getPaidNumber() {
        return this.paidNumber;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getPhoneAdditionalInfo() {
        return this.phoneAdditionalInfo;
    }

    public boolean isCreationMessage() {
        return this.isCreationMessage;
    }

    public boolean isFavorite() {
        return this.isFavorite;
    }

    public void setCreationMessage(boolean creationMessage) {
        this.isCreationMessage = creationMessage;
    }

    public void setCreationOrUpdateMessage(String creationOrUpdateMessage) {
        this.creationOrUpdateMessage = creationOrUpdateMessage;
    }

    public void setFavorite(boolean favorite) {
        this.isFavorite = favorite;
    }

    public void setHostedImage(Drawable hostedImage) {
        this.hostedImage = hostedImage;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.contactName = name;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void setPaidNumber(String paidNumber) {
        this.paidNumber = paidNumber;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoneAdditionalInfo(String phoneAdditionalInfo) {
        this.phoneAdditionalInfo = phoneAdditionalInfo;
    }

    @Override
    public String toString() {
        // For example, name "Bank", phone "123" and paid "0888" give "Bank - 123 --- 0888". With
        // no paid number, this gives "Bank - 123"; with neither number, just "Bank".
        if(this.paidNumber != null && !this.paidNumber.isEmpty()){
            return this.contactName + " - " + this.phone + " --- " + this.paidNumber;
        }
        if(this.phone != null && !this.phone.isEmpty()){
            return this.contactName + " - " + this.phone;
        }
        return this.contactName;
    }
}
