/*
 * Room entity for one contact row, keyed by an immutable int id. The constructor fills the id,
 * name, phone numbers, website, category, image file name, aliases and visibility. Email, notes,
 * provider details, timestamps and the two favorite flags stay null until their setters run.
 * Boolean and Long fields are wrapper types, so their getters can return null and callers must
 * unbox with care. Aliases are kept as one comma-separated string and split on demand by
 * getAliasesSet.
 */
package zenbevel.plamen.com.freeNumbers.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@Entity
public class ContactEntity {

    private String aliases = "";
    private String category;
    private Long creationDateTimestamp;
    private String email;
    private Long favoritedActionTimestamp;
    private String imageFileName;
    private Boolean isFavorite;
    private Boolean isFavoritedSyncWithOnlineDb;
    /**
     * Public and final: it is set only in the constructor and never changed, so an edited contact
     * keeps its row identity.
     */
    @PrimaryKey
    public final int id;
    private Long modifiedDateTimestamp;
    private String name;
    private String notes;
    private String paidNumber;
    private String phone;
    private String phoneAdditionalInfo;
    private String providedBy;
    private Boolean isVisible;
    private String website;

    /**
     * Takes nine values. Because id is final and has no setter, this constructor is the only way
     * to give an instance its key.
     */
    public ContactEntity(int id, String imageFileName, String name, String phone, String paidNumber, String website, String category, String aliases, Boolean isVisible) {
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.paidNumber = paidNumber;
        this.website = website;
        this.category = category;
        // Goes through the setter, which only assigns, so the stored value is exactly the
        // argument.
        setImageFileName(imageFileName);
        this.aliases=aliases;
        this.isVisible=isVisible;
    }

    public String getAliases() {
        return aliases;
    }

    /**
     * Splits on bare commas with no trimming, so "a, b,a" gives {"a", " b"}. Duplicates collapse
     * in the HashSet and split drops trailing empty pieces. An empty string yields a set holding
     * one empty string, and a null aliases value would throw here.
     */
    public Set<String> getAliasesSet() {
        Set<String> aliasesSet = new HashSet<>();
        Collections.addAll(aliasesSet,aliases.split(","));

        return aliasesSet;
    }

    public String getCategory() {
        return category;
    }

    public Long getCreationDateTimestamp() {
        return creationDateTimestamp;
    }

    public String getEmail() {
        return email;
    }

    public Long getFavoritedActionTimestamp() {
        return favoritedActionTimestamp;
    }

    public long getId() {
        return id;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public Boolean getIsFavorite() {
        return isFavorite;
    }

    public Boolean getIsFavoritedSyncWithOnlineDb() {
        return isFavoritedSyncWithOnlineDb;
    }

    public Long getModifiedDateTimestamp() {
        return modifiedDateTimestamp;
    }

    public String getName() {
        return name;
    }

    public String getNotes() {
        return notes;
    }

    public String getPaidNumber() {
        return paidNumber;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoneAdditionalInfo() {
        return phoneAdditionalInfo;
    }

    public String getProvidedBy() {
        return providedBy;
    }

    /**
     * Named getVisible and setVisible rather than after the isVisible field. The value is null
     * whenever the constructor received null.
     */
    public Boolean getVisible() {
        return isVisible;
    }

    public String getWebsite() {
        return website;
    }

    public void setAliases(String aliases) {
        this.aliases = aliases;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCreationDateTimestamp(Long creationDateTimestamp) {
        this.creationDateTimestamp = creationDateTimestamp;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFavoritedActionTimestamp(Long favoritedActionTimestamp) {
        this.favoritedActionTimestamp = favoritedActionTimestamp;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public void setIsFavorite(Boolean favorite) {
        isFavorite = favorite;
    }

    public void setIsFavoritedSyncWithOnlineDb(Boolean favoritedSyncWithOnlineDb) {
        isFavoritedSyncWithOnlineDb = favoritedSyncWithOnlineDb;
    }

    public void setModifiedDateTimestamp(Long modifiedDateTimestamp) {
        this.modifiedDateTimestamp = modifiedDateTimestamp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotes(String notes) {
        this.notes = notes;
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

    public void setProvidedBy(String providedBy) {
        this.providedBy = providedBy;
    }

    public void setVisible(Boolean visible) {
        isVisible = visible;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
