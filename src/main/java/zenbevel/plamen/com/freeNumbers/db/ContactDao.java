package zenbevel.plamen.com.freeNumbers.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Contact queries. Lists come ordered by name; the visible list is read a page at a time.
 */
@Dao
public interface ContactDao {

    int PAGE_SIZE = 50;

    @Query("SELECT * FROM ContactEntity WHERE id = :id")
    List<ContactEntity> getContact(long id);

    /**
     * Inserts, or replaces the stored row with the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addContact(ContactEntity contact);

    @Update
    void updateContact(ContactEntity contact);

    /**
     * Contacts whose favourite flag changed locally and has not reached the online database.
     */
    @Query("SELECT * FROM ContactEntity WHERE isFavoritedSyncWithOnlineDb = 0")
    List<ContactEntity> getNotSyncedContacts();

    @Query("SELECT * FROM ContactEntity WHERE isFavorite = 1 ORDER BY name")
    List<ContactEntity> getAllFavoriteContacts();

    @Query("SELECT * FROM ContactEntity WHERE isVisible = :visible ORDER BY name LIMIT " + PAGE_SIZE)
    List<ContactEntity> getAllContactsByVisiblity(Boolean visible);

    @Query("SELECT * FROM ContactEntity WHERE isVisible = :visible ORDER BY name LIMIT " + PAGE_SIZE
            + " OFFSET :offset")
    List<ContactEntity> getAllContactsByVisiblityByOffset(Boolean visible, int offset);

    @Query("SELECT * FROM ContactEntity WHERE isVisible = :visible AND creationDateTimestamp > :since"
            + " ORDER BY creationDateTimestamp DESC")
    List<ContactEntity> getAllNewContactsByVisibility(Boolean visible, long since);

    /**
     * Changed since the given time but added before it: a contact added since then stands only
     * among the new ones.
     */
    @Query("SELECT * FROM ContactEntity WHERE isVisible = :visible AND modifiedDateTimestamp > :since"
            + " AND (creationDateTimestamp IS NULL OR creationDateTimestamp <= :since)"
            + " ORDER BY modifiedDateTimestamp DESC")
    List<ContactEntity> getAllUpdatedContactsByVisibility(boolean visible, long since);

    @Query("SELECT * FROM ContactEntity WHERE category = :category AND isVisible = :visible ORDER BY name")
    List<ContactEntity> getContactsFromCategory(String category, boolean visible);

    /**
     * The pattern carries its own wildcards, e.g. "%bank%".
     */
    @Query("SELECT * FROM ContactEntity WHERE isVisible = 1 AND (name LIKE :pattern OR phone LIKE :pattern"
            + " OR paidNumber LIKE :pattern OR aliases LIKE :pattern OR website LIKE :pattern"
            + " OR email LIKE :pattern OR phoneAdditionalInfo LIKE :pattern) ORDER BY name")
    List<ContactEntity> findContactsByString(String pattern);

    @Query("SELECT COUNT(*) FROM ContactEntity")
    long countAllContacts();
}
