package zenbevel.plamen.com.freeNumbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import zenbevel.plamen.com.freeNumbers.activity.MainActivity;
import zenbevel.plamen.com.freeNumbers.db.AppDatabase;

public class ContactsPageTest extends AppTest {

    @Test
    public void firstStartDownloadsListsAndSavesEveryContact() throws Exception {
        MainActivity activity = startMain();

        List<String> names = listedNames(activity);
        assertTrue(names.contains("Пощенска банка"));
        assertFalse("hidden contacts are left out", names.contains("Летище София"));
        AppDatabase database = AppDatabase.getDatabase(activity);
        waitUntil(() -> database.contactDao().countAllContacts() == server.contacts().length());
        waitUntil(() -> activity.findViewById(R.id.updateContactsProgressBar) == null);
        assertNull(activity.findViewById(R.id.progressLabel));
    }
}
